/*
 * Runs a paged query over tb_sys_crossaction for CrossServiceAP, filtering on actionid and uri
 * when the request supplies them, and wraps either the page or the error text in a
 * ReturnValueDomain.
 */
package cn.pelvirio.fsdp.service.cross;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCrossaction;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.cross.domain.SysCrossactionQueryDomain;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="singleton")
public class CrossService {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	
	public ReturnValueDomain<PageDomain<SysCrossaction>> querycross(SysCrossactionQueryDomain syscrossquery) {
		ReturnValueDomain<PageDomain<SysCrossaction>> ret = new ReturnValueDomain<PageDomain<SysCrossaction>>();
		
		// The constant 1=1 condition lets each filter be appended with a leading AND, whichever
		// filters are present.
		StringBuffer sql = new StringBuffer("SELECT * FROM tb_sys_crossaction WHERE 1=1 ");
		//查询条件
		PageParamDomain ppd = null;
		SysCrossaction syscross = null;
		if( syscrossquery != null ) {
			ppd = syscrossquery.getPageparam();
			// Only on SQL Server are the page parameters filled in by getDefault with actionid,
			// and the result is written back into the request object.
			if( jdbctemplate.isSqlserv() ) {
				ppd = PageParamDomain.getDefault(ppd, "actionid");
				syscrossquery.setPageparam(ppd);
			}
			
			syscross = syscrossquery.getCrossaction();
			// The same object is passed below as the named-parameter source, so a placeholder is
			// appended only when its field is non-empty.
			if( syscross != null ) {
				//以什么为条件，请自行添加
				if( NonUtil.isNotNon(syscross.getActionid()) )
					sql.append(" AND actionid=:actionid");
				
				if( NonUtil.isNotNon(syscross.getUri()) )
					sql.append(" AND uri=:uri");
			}
		}
		
		PageDomain<SysCrossaction> page = null;
		try {
			//分页查询
			page = jdbctemplate.queryForPage(sql.toString(), syscross, SysCrossaction.class, ppd);
		}
		catch (Exception ex) {
			logger.error("查询跨域检查数据失败", ex);
			return ret.setFail("查询跨域检查数据失败:"+ex.getMessage());
		}
		
		return ret.setSuccess("查询跨域检查数据成功", page);
	}
}
