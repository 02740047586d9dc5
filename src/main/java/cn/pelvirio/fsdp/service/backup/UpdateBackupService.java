/*
 * Returns one page of rows from tb_sys_updatebackup, optionally filtered by backup id and by a
 * substring of the table name. query builds the SQL text and the paging parameters from the
 * incoming query domain. It then passes both, with the domain's SysUpdatebackup as the source of
 * the named parameters, to the shared JdbcTemplate's queryForPage. Any failure is logged and
 * returned as a fail result instead of being thrown.
 */
package cn.pelvirio.fsdp.service.backup;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysUpdatebackup;
import cn.pelvirio.fsdp.service.backup.doman.UpdateBakcupQueryDomain;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class UpdateBackupService {
	private final Logger logger=LoggerFactory.getLogger(getClass());
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	
	public ReturnValueDomain<PageDomain<SysUpdatebackup>> query(UpdateBakcupQueryDomain querydomain)
	{
		ReturnValueDomain<PageDomain<SysUpdatebackup>> ret=new ReturnValueDomain<>();
		// The always-true 1=1 lets each optional filter below be appended as " AND ..." whatever
		// filters come before it.
		StringBuffer sql=new StringBuffer("SELECT * FROM tb_sys_updatebackup WHERE 1=1");
		
		//参数部份
		SysUpdatebackup sysbackup=null;
		// When querydomain is null, ppd and sysbackup stay null, so the unfiltered SQL runs with
		// null paging parameters.
		PageParamDomain ppd=null;
		if(querydomain!=null)
		{
			ppd=querydomain.getPageparam();
			
			//如果是sqlserv数据库，必须为查询添加排序条件
			if(jdbctemplate.isSqlserv())
			{
				ppd=querydomain.getPageparam();
				ppd=PageParamDomain.getDefault(ppd,"backupid");
			}
			// The same object later supplies the :backupid and :tablename values, so only
			// properties used in the appended conditions matter.
			sysbackup=querydomain.getBackup();
			if(sysbackup!=null)
			{
				if(NonUtil.isNotNon(sysbackup.getBackupid()) )
				{
					sql.append(" AND backupid=:backupid");
				}
				if(NonUtil.isNotNon(sysbackup.getTablename()))
				{
					sql.append(" AND tablename like :tablename");
					// The caller's object is changed in place, e.g. "user" becomes "%user%", so
					// reusing the same domain for a second call wraps it again.
					sysbackup.setTablename(new StringBuilder("%").append(sysbackup.getTablename()).append("%").toString());
				}
			}
		}
		PageDomain<SysUpdatebackup> page=null;
		try {
			page=jdbctemplate.queryForPage(sql.toString(), sysbackup, SysUpdatebackup.class, ppd);
		} catch (Exception ex) {
			logger.error("查询异常",ex);
			return ret.setFail("查询异常");
		}
		return ret.setSuccess("查询成功", page);
	}

}
