/*
 * Stores and reads entity file records in tb_sys_entityfile and their entity links in
 * tb_sys_entityfilerel, choosing the database's current-time function per dialect. Methods marked
 * @Transactional turn any database error into a TransactionException, so the whole change rolls
 * back. The reads log the error and return a failed result instead. queryfilepath also searches
 * tb_sys_sysfile, and queryExpiredFile selects rows by creation time and then deletes those same
 * rows by fileid.
 */
package cn.pelvirio.fsdp.service.file;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysFiledownlog;
import cn.pelvirio.common.pojo.SysSysfile;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.file.domain.EntityfileListDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("unchecked")
@Service
@Scope("singleton")
public class FileService{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private IDUtil idutil;
	
	@Transactional
	public ReturnValueDomain<SysEntityfile> addentityfile(SysEntityfile entityfile) {
		ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
		
		StringBuilder sql = new StringBuilder();

		// Only the timestamp function differs between the branches: now() for MySQL, getdate() for
		// SQL Server, CURRENT TIMESTAMP for DB2, and sysdate for any other database.
		if (jdbcTemplate.isMysql()) {
			sql.append("INSERT INTO tb_sys_entityfile (optsn, fileid, filesize, hfilesize, filepath, filetype, filename, createtime, ")
			   .append("creator, entityid, entityname, downloadcount) ")
			   .append("VALUES(:optsn, :fileid, :filesize, :hfilesize, :filepath, :filetype, :filename, now(), ")
			   .append(":creator, :entityid, :entityname, :downloadcount)");
		}else if(jdbcTemplate.isSqlserv()){
			sql.append("INSERT INTO tb_sys_entityfile (optsn, fileid, filesize, hfilesize, filepath, filetype, filename, createtime, ")
			   .append("creator, entityid, entityname, downloadcount) ")
			   .append("VALUES(:optsn, :fileid, :filesize, :hfilesize, :filepath, :filetype, :filename, getdate(), ")
			   .append(":creator, :entityid, :entityname, :downloadcount)");
		}else if (jdbcTemplate.isDb2()){
			sql.append("INSERT INTO tb_sys_entityfile (optsn, fileid, filesize, hfilesize, filepath, filetype, filename, createtime, ")
			   .append("creator, entityid, entityname, downloadcount) ")
			   .append("VALUES(:optsn, :fileid, :filesize, :hfilesize, :filepath, :filetype, :filename, CURRENT TIMESTAMP, ")
			   .append(":creator, :entityid, :entityname, :downloadcount)");
		}else {
			sql.append("INSERT INTO tb_sys_entityfile (optsn, fileid, filesize, hfilesize, filepath, filetype, filename, createtime, ")
			   .append("creator, entityid, entityname, downloadcount) ")
			   .append("VALUES(:optsn, :fileid, :filesize, :hfilesize, :filepath, :filetype, :filename, sysdate, ")
			   .append(":creator, :entityid, :entityname, :downloadcount)");
		}
		
		// A fileid supplied by the caller is kept, and only an empty one gets a new ID. This way
		// the relation insert below binds the same fileid.
		if (NonUtil.isNon(entityfile.getFileid()))
			entityfile.setFileid(idutil.getID("sysentityfile"));
		
		// Every new record starts with zero downloads and a fresh optsn, overwriting whatever the
		// caller set.
		entityfile.setDownloadcount(0L);
		entityfile.setOptsn(idutil.getOptsn());
		
		logger.info("FileService.addentityfile:{}", entityfile);
		
		try {
			// The insert binds each named column from entityfile's properties, including any the
			// caller left empty.
			jdbcTemplate.update(sql.toString(), entityfile);
			
			// 建立文件与实体的绑定
			if(NonUtil.isNotNon(entityfile.getEntityid())) {
				// The relation row is written only when entityid is set, and in the same
				// transaction, so a failed link insert also undoes the file row. The builder is
				// cleared first so it can be reused.
				sql.delete(0, sql.length());
				sql.append("INSERT INTO tb_sys_entityfilerel(entityid, fileid) VALUES (:entityid, :fileid)");
				jdbcTemplate.update(sql.toString(), entityfile);
			}
			
		} catch (Exception e) {
			logger.error("\u6587\u4ef6\u4fe1\u606f\u5165\u5e93\u5f02\u5e38", e);
			throw new TransactionException(e);
		}

		// The returned entityfile carries the generated fileid and optsn and a download count of
		// zero.
		return ret.setSuccess("\u6587\u4ef6\u4fe1\u606f\u5165\u5e93\u6210\u529f", entityfile);
	}

	// 查询实体对应的文件信息
	public ReturnValueDomain<EntityfileListDomain> query(EntityfileListDomain entityfilelist) {
		ReturnValueDomain<EntityfileListDomain> ret = new ReturnValueDomain<EntityfileListDomain>();
		
		StringBuilder sql = new StringBuilder();
		List<SysEntityfile> list = null;
		
		// 以命名参数绑定文件ID与实体ID
		Map<String, String> args = new HashMap<>();
		int index = 0;
		StringBuilder idsb = new StringBuilder();
		StringBuilder entitysb = new StringBuilder();
		// Each position i in the list yields the placeholders :fileidi and :entityidi. For
		// [{fileid 7}, {entityid 9}] this gives :fileid0 and :entityid1, with args fileid0=7 and
		// entityid1=9.
		for (SysEntityfile entityfile : entityfilelist.getFilelist()) {
			if(NonUtil.isNotNon(entityfile.getFileid())) {
				idsb.append(":fileid").append(index);
				idsb.append(",");
				args.put("fileid" + index, String.valueOf(entityfile.getFileid()));
			}
			
			if(NonUtil.isNotNon(entityfile.getEntityid())) {
				entitysb.append(":entityid").append(index);
				entitysb.append(",");
				args.put("entityid" + index, String.valueOf(entityfile.getEntityid()));
			}
			index++;
		}
		
		// 按文件ID查找
		if (idsb.length() > 0) {
			sql.append("SELECT a.fileid, a.filename, a.filetype, a.filesize, a.hfilesize, ")
			   .append("a.filepath, a.downloadcount, a.lastdownloadtime, a.createtime, ")
			   .append("a.creator, a.optsn, a.entityid from tb_sys_entityfile a ");
			// The trailing comma left by the loop is cut off with substring, giving for example
			// in(:fileid0,:fileid1).
			sql.append(new StringBuilder(" where a.fileid in(").append(idsb.toString().substring(0,idsb.length()-1)).append(")").toString());
		}
		
		if(entitysb.length() > 0) {
			// With both filters, the fileid branch keeps only files not already linked to one of
			// the given entities. The union then adds the linked rows, so such a file comes back
			// through its relation row with b.entityid.
			if(idsb.length() > 0) {
				sql.append(" AND not exists(select 1 from tb_sys_entityfilerel where fileid = a.fileid and entityid in(").append(entitysb.toString().substring(0, entitysb.length() -1)).append("))");
				sql.append(" union ");
			}
			
			// This branch takes entityid from the relation table, so a file linked to several of
			// the requested entities appears once per entity.
			sql.append("select a.fileid, a.filename, a.filetype, a.filesize, a.hfilesize, ")
		       .append("a.filepath, a.downloadcount, a.lastdownloadtime, a.createtime, ")
		       .append("a.creator, a.optsn, b.entityid ")
		       .append("from tb_sys_entityfile a, tb_sys_entityfilerel b where a.fileid = b.fileid")
		       .append(" and b.entityid in(").append(entitysb.toString().substring(0, entitysb.length() -1)).append(")");
		}

		try {
			// If no element has a fileid or an entityid, no SQL text is built and the empty string
			// goes to the template. Any exception that follows becomes a failed result.
			list = jdbcTemplate.query(sql.toString(), args, SysEntityfile.class);
		} catch (Exception e) {
			logger.error("\u67e5\u8be2\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38", e);
			return ret.setFail("\u67e5\u8be2\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38");
		}
		
		// A new domain is returned holding only the found list, and the caller's object is left as
		// it was.
		entityfilelist = new EntityfileListDomain();
		entityfilelist.setFilelist(list);

		return ret.setSuccess("\u67e5\u8be2\u6587\u4ef6\u4fe1\u606f\u6210\u529f", entityfilelist);
	}

	//对文件信息进行查询
	public ReturnValueDomain<SysEntityfile> query(SysEntityfile entityfile) {
		ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
		
		String sql = "select fileid, filename, filetype, filesize, hfilesize, "
				   + "filepath, downloadcount, lastdownloadtime, createtime, "
				   + "creator, optsn, entityid from tb_sys_entityfile where fileid=:fileid";
		SysEntityfile entityfileret = null;
		
		try {
			// Only the fileid of the argument is bound. Any exception here is logged and returned
			// as a failed result rather than thrown.
			entityfileret = (SysEntityfile) jdbcTemplate.queryForObject(sql, entityfile, SysEntityfile.class);
		} catch (Exception e) {
			logger.error("\u67e5\u8be2\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38", e);
			return ret.setFail("\u67e5\u8be2\u6587\u4ef6\u4fe1\u606f\u5f02\u5e38");
		}
		
		return ret.setSuccess("\u67e5\u8be2\u6587\u4ef6\u4fe1\u606f\u6210\u529f", entityfileret);
	}

	//添加文件下载日志记录
	@Transactional
	public ReturnValueDomain<String> adddownlog(SysFiledownlog downlog) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		// These now() defaults serve MySQL and any database not matched below, while Oracle, SQL
		// Server and DB2 swap in their own time function. This differs from addentityfile, whose
		// fallback is sysdate.
		String insertsql    = "INSERT INTO tb_sys_filedownlog(optsn, fileid, optrid, opttime, ipaddr) VALUES (:optsn, :fileid, :optrid, now(), :ipaddr)";
		String updatesql = "UPDATE tb_sys_entityfile SET downloadcount=downloadcount + 1, lastdownloadtime=now() WHERE fileid=:fileid";
		
		if(jdbcTemplate.isOracle()) {
			insertsql  = "INSERT INTO tb_sys_filedownlog(optsn, fileid, optrid, opttime, ipaddr) VALUES (:optsn, :fileid, :optrid, sysdate, :ipaddr)";
			updatesql  = "UPDATE tb_sys_entityfile SET downloadcount=downloadcount + 1, lastdownloadtime=sysdate WHERE fileid=:fileid";
		}else if(jdbcTemplate.isSqlserv()) {
			insertsql  = "INSERT INTO tb_sys_filedownlog(optsn, fileid, optrid, opttime, ipaddr) VALUES (:optsn, :fileid, :optrid, getdate(), :ipaddr)";
			updatesql  = "UPDATE tb_sys_entityfile SET downloadcount=downloadcount + 1, lastdownloadtime=getdate() WHERE fileid=:fileid";
		}else if(jdbcTemplate.isDb2()){
			insertsql  = "INSERT INTO tb_sys_filedownlog(optsn, fileid, optrid, opttime, ipaddr) VALUES (:optsn, :fileid, :optrid, CURRENT TIMESTAMP, :ipaddr)";
			updatesql  = "UPDATE tb_sys_entityfile SET downloadcount=downloadcount + 1, lastdownloadtime=CURRENT TIMESTAMP WHERE fileid=:fileid";
		}

		// Both statements run in one transaction, so an exception from either rolls back both.
		downlog.setOptsn(idutil.getOptsn());
		try {
			jdbcTemplate.update(insertsql, downlog);
			jdbcTemplate.update(updatesql, downlog);
		} catch (Exception e) {
			logger.error("\u8bb0\u5f55\u6587\u4ef6\u4e0b\u8f7d\u65e5\u5fd7\u5f02\u5e38", e);
			throw new TransactionException(e);
		}
		
		return ret.setSuccess("\u8bb0\u5f55\u6587\u4ef6\u4e0b\u8f7d\u65e5\u5fd7\u6210\u529f");
	}

	//删除文件信息
	@Transactional
	public ReturnValueDomain<String> delete(EntityfileListDomain entityfilelist) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// A missing or empty file list fails before any SQL runs.
		if (NonUtil.isNon(entityfilelist.getFilelist())) 
			return ret.setFail("\u6587\u4ef6ID\u4e3a\u7a7a");
		
		logger.info("FileService.delete:{}", entityfilelist);

		try {
			// Each element needs both a fileid and an entityid. The file row's entityid is blanked
			// and its relation row removed, while the tb_sys_entityfile row itself stays.
			String sql = "UPDATE tb_sys_entityfile SET entityid = '' WHERE fileid=:fileid AND entityid=:entityid";
			jdbcTemplate.batchUpdateNohis(sql, entityfilelist.getFilelist());
			
			sql = "DELETE from tb_sys_entityfilerel where fileid=:fileid AND entityid=:entityid";
			jdbcTemplate.batchUpdateNohis(sql, entityfilelist.getFilelist());
		} catch (Exception e) {
			logger.error("\u6587\u4ef6\u4fe1\u606f\u5220\u9664\u5f02\u5e38", e);
			throw new TransactionException(e);
		}

		return ret.setSuccess("\u6587\u4ef6\u4fe1\u606f\u5220\u9664\u6210\u529f");
	}

	//查询文件存储路径
	public ReturnValueDomain<SysSysfile> queryfilepath(String fileid) {
		ReturnValueDomain<SysSysfile> ret = new ReturnValueDomain<SysSysfile>();
		
		// 查询系统文件库
		StringBuffer sql = new StringBuffer("SELECT filename, filepath FROM tb_sys_sysfile WHERE fileid=:fileid");
		
		// 联合查询实体文件库
		sql.append(" UNION ALL ");
		// UNION ALL keeps both rows if the fileid exists in both tables. list.get(0) takes the
		// first row returned, and with no ORDER BY the database decides which row that is.
		sql.append(" SELECT filename, filepath FROM tb_sys_entityfile WHERE fileid=:fileid");
		
		// This object only binds :fileid and is then replaced by the row found.
		SysSysfile sysfile = new SysSysfile();
		sysfile.setFileid(fileid);
		
		List<SysSysfile> list = null;
		try {
			list = jdbcTemplate.query(sql.toString(), sysfile, SysSysfile.class);
		} catch (Exception e) {
			logger.error("\u6587\u4ef6\u8def\u5f84\u67e5\u8be2\u5f02\u5e38", e);
			return ret.setFail("\u6587\u4ef6\u8def\u5f84\u67e5\u8be2\u5f02\u5e38");
		}

		if (NonUtil.isNon(list))  return ret.setFail("\u6587\u4ef6\u4e0d\u5b58\u5728");
		
		sysfile = list.get(0);
		return ret.setSuccess("\u6587\u4ef6\u8def\u5f84\u67e5\u8be2\u6210\u529f", sysfile);
	}
	
	// 查询过期文件列表并删除其记录
	public ReturnValueDomain<List<SysEntityfile>> queryExpiredFile(String days){
		ReturnValueDomain<List<SysEntityfile>> ret = new ReturnValueDomain<>();
		String sql = "";
		if (jdbcTemplate.isMysql()) {
			// The comparison adds days to the current time, so a negative value reaches back in
			// time. With days of -30, the query selects rows created more than 30 days ago.
			sql = "SELECT fileid,filesize,hfilesize,optsn,downloadcount,filepath,filetype,lastdownloadtime,createtime,filename,creator,entityid,entityname,remark FROM tb_sys_entityfile a WHERE createtime < DATE_ADD(NOW(),INTERVAL :expireddays DAY)";

		} else if (jdbcTemplate.isSqlserv()) {
			sql = "SELECT fileid,filesize,hfilesize,optsn,downloadcount,filepath,filetype,lastdownloadtime,createtime,filename,creator,entityid,entityname,remark FROM tb_sys_entityfile a WHERE createtime < dateadd(day,:expireddays,getdate())";

		} else if (jdbcTemplate.isDb2()) {
			sql = "SELECT fileid,filesize,hfilesize,optsn,downloadcount,filepath,filetype,lastdownloadtime,createtime,filename,creator,entityid,entityname,remark FROM tb_sys_entityfile a WHERE createtime < CURRENT TIMESTAMP + :expireddays DAY";
		} else {
			// In the fallback branch, sysdate + n adds n days.
			sql = "SELECT fileid,filesize,hfilesize,optsn,downloadcount,filepath,filetype,lastdownloadtime,createtime,filename,creator,entityid,entityname,remark FROM tb_sys_entityfile a WHERE createtime < sysdate + :expireddays";
		}
		
		try {
			Map<String, String> args = new HashMap<>();
			args.put("expireddays", days);
			List<SysEntityfile> list = jdbcTemplate.query(sql, args, SysEntityfile.class);
			
			// 删除记录
			sql = "DELETE FROM tb_sys_entityfile WHERE fileid = :fileid";
			// The selected rows are deleted by fileid right after the select, and the list, with
			// each filepath, is still returned to the caller.
			jdbcTemplate.batchUpdate(sql, list);
			
			ret.setObject(list);
		} catch(Exception e) {
			logger.error("\u83b7\u53d6\u8fc7\u671f\u6587\u4ef6\u5931\u8d25", e);
			return ret.setFail("\u83b7\u53d6\u8fc7\u671f\u6587\u4ef6\u5931\u8d25");
		}
		
		return ret.setSuccess("\u83b7\u53d6\u8fc7\u671f\u6587\u4ef6\u6210\u529f");
	}
	
	// 绑定文件与实体
	@Transactional
	public ReturnValueDomain<String> bindEntity(EntityfileListDomain entityfilelist){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		
		// A missing or empty list fails before any SQL runs.
		if(NonUtil.isNon(entityfilelist.getFilelist())) {
			return ret.setFail("\u7ed1\u5b9a\u6570\u636e\u4e3a\u7a7a");
		}
		
		try {
			// Deleting each pair before inserting it makes a repeated binding replace its relation
			// row rather than duplicate it. tb_sys_entityfile.entityid is not touched here.
			String sql = "DELETE from tb_sys_entityfilerel where fileid=:fileid AND entityid=:entityid";
			jdbcTemplate.batchUpdateNohis(sql, entityfilelist.getFilelist());
			
			sql = "INSERT INTO tb_sys_entityfilerel(entityid, fileid) VALUES (:entityid, :fileid)";
			jdbcTemplate.batchUpdateNohis(sql, entityfilelist.getFilelist());
		}catch(Exception e) {
			logger.error("\u6587\u4ef6\u7ed1\u5b9a\u5b9e\u4f53\u5f02\u5e38", e);
			throw new TransactionException(e);
		}
		
		return ret.setSuccess("\u6587\u4ef6\u7ed1\u5b9a\u5b9e\u4f53\u6210\u529f");
	}
}
