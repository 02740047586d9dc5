/*
 * Looks up rows of tb_sys_error one page at a time and wraps the page in a success result. It
 * filters by error code and level only when those fields are set on the query's SysError.
 */
package cn.pelvirio.fsdp.service.err;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysError;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.err.domain.ErrorQueryDomain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@SuppressWarnings("unused")
@Service
@Scope("singleton")
public class ErrorService{
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	
	// 查询错误信息
	public ReturnValueDomain<PageDomain<SysError>> query(ErrorQueryDomain errorquerydomain){
		ReturnValueDomain<PageDomain<SysError>> ret = new ReturnValueDomain<PageDomain<SysError>>();		
		String sql = "select errorcode, errorlvl, errormsg from tb_sys_error";
		
		SysError syserror = errorquerydomain.getSyserror();
		PageParamDomain ppd = errorquerydomain.getPageparam();
		
		// On SQL Server, the page parameters first pass through PageParamDomain.getDefault with
		// the errorcode column, before paging.
		if(jdbctemplate.isSqlserv()) ppd = PageParamDomain.getDefault(ppd, "errorcode");
		
		StringBuffer wheresql = new StringBuffer();
		if(!NonUtil.isNon(syserror)){
			if(!NonUtil.isNon(syserror.getErrorcode())){
				wheresql.append(" errorcode=:errorcode");
			}
			if(!NonUtil.isNon(syserror.getErrorlvl())){
				// The and is added only when an errorcode condition comes first, so a level-only
				// filter gives just errorlvl=:errorlvl after where.
				if(wheresql.length() != 0) wheresql.append(" and");
				wheresql.append(" errorlvl=:errorlvl");
			}
			
			if(wheresql.length() != 0){
				sql += " where " + wheresql;
			}
		}
		
		// The named parameters :errorcode and :errorlvl take their values from syserror.
		PageDomain<SysError> pd = jdbctemplate.queryForPage(sql,syserror, SysError.class, ppd);
		
		return ret.setSuccess("\u67e5\u8be2\u6210\u529f",pd);
	}
}
