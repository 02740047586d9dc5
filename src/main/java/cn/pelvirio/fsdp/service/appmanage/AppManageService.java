/*
 * Spring singleton service that reads and writes apps, their versions, gray-release targets and
 * upgrade records by building named-parameter SQL over a shared JdbcTemplate. Each write that
 * creates a row puts the database's own current time into its timestamp column, using SYSDATE on
 * Oracle, CURRENT TIMESTAMP on DB2 and NOW() elsewhere. Most writes rethrow failures as
 * TransactionException so their @Transactional boundary can roll back, while queries and
 * upgradeRec log the error and return a failure result instead. The check method ties the tables
 * together: a gray-release version is offered only to objects listed in tb_app_graypublish for
 * that app, and everyone else falls back to the newest "正式版本" row.
 */
package cn.pelvirio.fsdp.service.appmanage;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCount;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishListDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppUpgraderecDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppUpgraderecQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionQueryDomain;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * App管理
 */
@Service
@Scope("singleton")
public class AppManageService {
	private final Logger logger=LoggerFactory.getLogger(getClass());
	/**
	 * Every call passes a domain object next to SQL with :name placeholders, so the placeholder
	 * names must match that object's properties.
	 */
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	/**
	 * Supplies generated ids by key, such as "appinfo" or "appversionid", and the optsn value.
	 */
	@Autowired
	private IDUtil idutil;

	/**
	 * 新增App
	 * @param appinfo  App信息
	 * @param logindomain 登录信息
	 */
	@Transactional
	public ReturnValueDomain<String> add(AppinfoDomain appinfo,LoginDomain logindomain){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		StringBuilder sql=new StringBuilder(300);
		sql.append("INSERT INTO tb_app_appinfo ")
			.append("(appid, appname, appdesc, remark, opuserid, optime, optsn) ")
			.append("VALUES ")
			.append("(:appid, :appname, :appdesc, :remark, :opuserid, ");
		// The timestamp function is appended between the :opuserid and :optsn placeholders, so the
		// column list and the value order stay aligned.
		if(jdbctemplate.isOracle()){
			sql.append("SYSDATE");
		}else if(jdbctemplate.isDb2()){
			sql.append("CURRENT TIMESTAMP");
		}else{
			sql.append("NOW()");
		}
		sql.append(", :optsn)");
		// The id, optsn and operator are set here and overwrite anything the caller put in
		// appinfo, and logindomain.getSysuser() must be non-null.
		appinfo.setAppid(idutil.getID("appinfo"));
		appinfo.setOptsn(idutil.getOptsn());
		appinfo.setOpuserid(logindomain.getSysuser().getUserid());
		try{
			jdbctemplate.update(sql.toString(), appinfo);
		}catch(Exception e){
			logger.error("新增应用失败",e);
			// TransactionException is unchecked, because the method declares no throws, so
			// throwing it rather than returning a failure lets Spring roll the insert back.
			throw new TransactionException(e);
		}
		return ret.setSuccess("新增应用成功");
	}
	
	/**
	 * 查询App
	 * @param appinfoquery 查询App
	 */
	public ReturnValueDomain<PageDomain<AppinfoDomain>> query(AppinfoQueryDomain appinfoquery){
		ReturnValueDomain<PageDomain<AppinfoDomain>> ret=new ReturnValueDomain<PageDomain<AppinfoDomain>>();
		StringBuilder sql=new StringBuilder(200);
		sql.append("SELECT appid, appname, remark, appdesc, opuserid, optime, optsn ")
			.append("FROM tb_app_appinfo ")
			.append("WHERE 1=1");
		AppinfoDomain appinfo=null;
		PageParamDomain pageparam=null;
		// With a null query object, both the filter object and the page parameters stay null and
		// the query runs without a name filter.
		if(NonUtil.isNotNon(appinfoquery)){
			pageparam=appinfoquery.getPageparam();
			appinfo=appinfoquery.getAppinfo();
			if(NonUtil.isNotNon(appinfo) && NonUtil.isNotNon(appinfo.getAppname())){
				sql.append(" AND appname like :appname");
				// The name is wrapped for a contains match, for example "pay" becomes "%pay%", and
				// this changes the caller's object in place.
				appinfo.setAppname(new StringBuilder("%").append(appinfo.getAppname()).append("%").toString());
			}
		}
		PageDomain<AppinfoDomain> page=null;
		try {
			page=jdbctemplate.queryForPage(sql.toString(), appinfo, AppinfoDomain.class, pageparam);
		}catch(Exception e){
			logger.error("查询应用失败",e);
			return ret.setFail("查询应用失败");
		}
		return ret.setSuccess("查询应用成功", page);
	}
	
	/**
	 * 根据Id查询App信息
	 * @param appinfo 查询参数
	 */
	public ReturnValueDomain<AppinfoDomain> queryById(AppinfoDomain appinfo) {
		ReturnValueDomain<AppinfoDomain> ret=new ReturnValueDomain<AppinfoDomain>();
		String sql="SELECT appid, appname, remark, appdesc, opuserid, optime, optsn FROM tb_app_appinfo WHERE appid=:appid";
		try{
			// Only the first returned row is used, and an empty result gives a failure result
			// rather than an exception.
			List<AppinfoDomain> list=jdbctemplate.query(sql, appinfo, AppinfoDomain.class);
			if(NonUtil.isNon(list)){
				return ret.setFail("未查到应用信息");
			}
			ret.setObject(list.get(0));
		}catch(Exception e){
			logger.error("应用查询异常",e);
			return ret.setFail("应用查询异常");
		}
		
		return ret.setSuccess("应用查询成功");
	}

	/**
	 * 修改App
	 * @param appinfo 修改内容
	 */
	@Transactional
	public ReturnValueDomain<String> update(AppinfoDomain appinfo){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		// Only appname and appdesc change, while remark, opuserid, optime and optsn keep their
		// stored values.
		String sql="UPDATE tb_app_appinfo SET appname=:appname,appdesc=:appdesc WHERE appid=:appid";
		try{
			jdbctemplate.update(sql, appinfo);
		}catch(Exception e){
			logger.error("更新应用信息失败",e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("更新应用信息成功");
	}
	
	/**
	 * 删除应用
	 * @param appinfo 应用信息
	 */
	@Transactional
	public ReturnValueDomain<String> delete(AppinfoDomain appinfo){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		String sql;
		try{
			// Order matters because the upgrade-record delete finds its rows through
			// tb_app_appversion, so versions must still exist when it runs and are deleted last.
			sql="DELETE FROM tb_app_appinfo WHERE appid=:appid";
			jdbctemplate.update(sql, appinfo);
			sql="DELETE FROM tb_app_graypublish WHERE appid=:appid";
			jdbctemplate.updateNohis(sql, appinfo);
			// MySQL needs the "DELETE A FROM ..." form to delete through a table alias, and other
			// databases take the alias directly after the table name.
			if(jdbctemplate.isMysql()){
				sql="DELETE A FROM tb_app_upgraderec A WHERE EXISTS(SELECT 1 FROM tb_app_appversion where appid=:appid and versionid = A.versionid)";
			}else{
				sql="DELETE FROM tb_app_upgraderec A WHERE EXISTS(SELECT 1 FROM tb_app_appversion where appid=:appid and versionid = A.versionid)";
			}
			jdbctemplate.updateNohis(sql,appinfo);
			sql="DELETE FROM tb_app_appversion WHERE appid=:appid";
			jdbctemplate.update(sql, appinfo);
		}catch(Exception e){
			logger.error("应用删除异常",e);
			throw new TransactionException(e);
		}

		return ret.setSuccess("应用删除成功");
	}

	/**
	 * 新增版本包
	 * @param appversion 新增内容
	 * @param logindomain 登录信息
	 */
	@Transactional
	public ReturnValueDomain<String> addAppVersion(AppversionDomain appversion,LoginDomain logindomain){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		StringBuilder sql=new StringBuilder(300);
		sql.append("INSERT INTO tb_app_appversion")
			.append("(versionid, version, fileid, publisher, publishtime, demand, versiontype, uptype, appid, content, platform, tag) ")
			.append("VALUES (")
			.append(":versionid, :version, :fileid, :publisher, ");
		if(jdbctemplate.isOracle()){
			sql.append("SYSDATE");
		}else if(jdbctemplate.isDb2()){
			sql.append("CURRENT TIMESTAMP");
		}else{
			sql.append("NOW()");
		}
		sql.append(", :demand, :versiontype, :uptype, :appid, :content, :platform, :tag)");
		// The publisher comes from the login user and versionid is generated here, while
		// publishtime comes from the database clock.
		appversion.setPublisher(logindomain.getSysuser().getUserid());
		appversion.setVersionid(idutil.getID("appversionid"));
		try{
			jdbctemplate.update(sql.toString(), appversion);
		}catch(Exception e){
			logger.error("新增安装包失败",e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("新增安装包成功");
	}
	
	/**
	 * 查询版本包
	 * @param querydomain 查询内容
	 */
	public ReturnValueDomain<PageDomain<AppversionDomain>> queryAppVersion(AppversionQueryDomain querydomain){
		ReturnValueDomain<PageDomain<AppversionDomain>> ret=new ReturnValueDomain<PageDomain<AppversionDomain>>();
		StringBuffer sql=new StringBuffer(
				"SELECT versionid, version, fileid, publisher, publishtime, demand, versiontype, uptype, appid, content, platform, tag ");
		// The appid condition is always present, so results are limited to the app named in the
		// query object.
		sql.append("FROM tb_app_appversion WHERE appid=:appid");
		AppversionDomain appversion=null;
		PageParamDomain pageparam=null;
		if(NonUtil.isNotNon(querydomain)){
			pageparam=querydomain.getPageparam();
			appversion=querydomain.getAppversion();
			if(NonUtil.isNotNon(appversion)){
				if(NonUtil.isNotNon(appversion.getVersiontype())){
					sql.append(" AND versiontype=:versiontype");
				}
				if(NonUtil.isNotNon(appversion.getUptype())){
					sql.append(" AND uptype=:uptype");
				}
				if(NonUtil.isNotNon(appversion.getTag())){
					sql.append(" AND tag like :tag");
					// The tag becomes a contains pattern, for example "beta" becomes "%beta%", and
					// the caller's object is changed in place.
					appversion.setTag(new StringBuilder("%").append(appversion.getTag()).append("%").toString());
				}
			}
		}
		// Newest publications come first on each page.
		sql.append(" ORDER BY publishtime DESC");
		PageDomain<AppversionDomain> page=null;
		try {
			page=jdbctemplate.queryForPage(sql.toString(), appversion, AppversionDomain.class, pageparam);
		}catch(Exception e){
			logger.error("应用版本发布查询失败",e);
			return ret.setFail("应用版本发布查询失败");
		}
		return ret.setSuccess("应用版本发布查询成功", page);
	}
	
	/**
	 * 新增灰度目标
	 * @param listdomain 新增灰度内容
	 */
	@Transactional
	public ReturnValueDomain<String> addGrayObject(AppGraypublishListDomain listdomain){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		// A null wrapper and an empty list both return a failure result before any SQL runs.
		if(NonUtil.isNon(listdomain)){
			return ret.setFail("无可增加的灰度目标");
		}
		List<AppGraypublishDomain> list=listdomain.getGraylist();
		if(NonUtil.isNon(list)){
			return ret.setFail("无可增加的灰度目标");
		}
		StringBuilder sql=new StringBuilder(300);
		// INSERT ... SELECT adds a row only if appid exists in tb_app_appinfo and the (objid,
		// appid) pair is not already present, so an unknown app or a repeated pair inserts nothing
		// and raises no error.
		sql.append("INSERT INTO tb_app_graypublish (objid, appid) ")
		.append("SELECT :objid, A.appid ")
		.append("FROM tb_app_appinfo A ")
		.append("WHERE A.appid=:appid ")
		.append("AND NOT EXISTS(SELECT 1 FROM tb_app_graypublish WHERE objid=:objid and appid=A.appid)");
		try{
			// The statement runs once per list element, with each element supplying :objid and
			// :appid.
			jdbctemplate.batchUpdate(sql.toString(), list);
		}catch(Exception e){
			logger.error("新增灰度目标失败",e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("新增灰度目标成功");
	}
	
	/**
	 * 查询灰度目标
	 * @param querydomain 查询内容
	 */
	public ReturnValueDomain<PageDomain<AppGraypublishDomain>> queryGray(AppGraypublishQueryDomain querydomain){
		ReturnValueDomain<PageDomain<AppGraypublishDomain>> ret=new ReturnValueDomain<PageDomain<AppGraypublishDomain>>();
		StringBuffer sql=new StringBuffer("SELECT objid, appid FROM tb_app_graypublish WHERE 1=1");
		AppGraypublishDomain appgray=null;
		PageParamDomain pageparam=null;
		if(NonUtil.isNotNon(querydomain)){
			pageparam=querydomain.getPageparam();
			appgray=querydomain.getAppgray();
			// Only appid can narrow the result, and any objid in the filter object is ignored.
			if(NonUtil.isNotNon(appgray) && NonUtil.isNotNon(appgray.getAppid())){
				sql.append(" AND appid=:appid");
			}
		}
		PageDomain<AppGraypublishDomain> page=null;
		try {
			page=jdbctemplate.queryForPage(sql.toString(), appgray, AppGraypublishDomain.class, pageparam);
		}catch(Exception e){
			logger.error("查询灰度目标失败",e);
			return ret.setFail("查询灰度目标失败");
		}
		return ret.setSuccess("查询灰度目标成功", page);
	}

	/**
	 * 删除灰度目标
	 * @param listdomain 待删除内容
	 */
	@Transactional
	public ReturnValueDomain<String> deleteGray(AppGraypublishListDomain listdomain){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		if(NonUtil.isNon(listdomain)){
			return ret.setFail("无可删除的灰度目标");
		}
		List<AppGraypublishDomain> list=listdomain.getGraylist();
		if(NonUtil.isNon(list)){
			return ret.setFail("无可删除的灰度目标");
		}
		// Each list element removes its exact (objid, appid) pair, and a pair that does not exist
		// simply deletes nothing.
		String sql="DELETE FROM tb_app_graypublish WHERE objid=:objid and appid =:appid";
		try {
			jdbctemplate.batchUpdateNohis(sql, list);
		}catch(Exception e){
			logger.error("灰度目标删除失败",e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("灰度目标删除成功");
	}
	
	/**
	 * 查询更新记录
	 * @param querydomain 查询内容
	 */
	public ReturnValueDomain<PageDomain<AppUpgraderecDomain>> queryUpgraderec(AppUpgraderecQueryDomain querydomain){
		ReturnValueDomain<PageDomain<AppUpgraderecDomain>> ret=new ReturnValueDomain<PageDomain<AppUpgraderecDomain>>();
		StringBuffer sql=new StringBuffer("SELECT uprecid, objid, state, upgradetime, versionid FROM tb_app_upgraderec WHERE 1=1");
		AppUpgraderecDomain upgraderec=null;
		PageParamDomain pageparam=null;
		if(NonUtil.isNotNon(querydomain)){
			pageparam=querydomain.getPageparam();
			upgraderec=querydomain.getUpgraderec();
			if(NonUtil.isNotNon(upgraderec)){
				if(NonUtil.isNotNon(upgraderec.getObjid())){
					sql.append(" AND objid=:objid");
				}
				if(NonUtil.isNotNon(upgraderec.getVersionid())){
					sql.append(" AND versionid=:versionid");
				}
			}
		}
		PageDomain<AppUpgraderecDomain> page=null;
		try {
			page=jdbctemplate.queryForPage(sql.toString(), upgraderec, AppUpgraderecDomain.class, pageparam);
		}catch(Exception e){
			logger.error("APP更新记录查询失败",e);
			return ret.setFail("APP更新记录查询失败");
		}
		return ret.setSuccess("APP更新记录查询成功", page);
	}
	
	/**
	 * 更新结果操作
	 * @param upgraderec 更新结果
	 */
	@Transactional
	public ReturnValueDomain<String> upgradeRec(AppUpgraderecDomain upgraderec){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		// A record without a target object is treated as nothing to log and still reports success.
		if(NonUtil.isNon(upgraderec.getObjid())){
			return ret.setSuccess("目标为空，无需增加更新记录");
		}
		StringBuilder sql=new StringBuilder(300);
		// The count over (versionid, objid) decides between inserting a new record and updating
		// the existing one, so each pair keeps one upgrade record.
		sql.append("SELECT COUNT(*) AS count FROM tb_app_upgraderec WHERE versionid=:versionid AND objid=:objid");
		try {
			SysCount count=(SysCount)jdbctemplate.queryForObject(sql.toString(), upgraderec, SysCount.class);
			// The buffer is cleared so the insert or update statement replaces the count SQL.
			sql.setLength(0);
			if(count.getCount()==0){
				// A first report for this pair gets a fresh uprecid, and later reports only
				// refresh state and upgradetime.
				upgraderec.setUprecid(idutil.getID("appuprecid"));
				sql.append("INSERT INTO tb_app_upgraderec(uprecid, objid, state, upgradetime, versionid) VALUES (:uprecid, :objid, :state, ");
				if(jdbctemplate.isOracle()){
					sql.append("SYSDATE");
				}else if(jdbctemplate.isDb2()){
					sql.append("CURRENT TIMESTAMP");
				}else{
					sql.append("NOW()");
				}
				sql.append(", :versionid)");
			}else{
				sql.append("UPDATE tb_app_upgraderec SET state=:state,upgradetime=");
				if(jdbctemplate.isOracle()){
					sql.append("SYSDATE");
				}else if(jdbctemplate.isDb2()){
					sql.append("CURRENT TIMESTAMP");
				}else{
					sql.append("NOW()");
				}
				sql.append(" WHERE objid=:objid AND versionid=:versionid");
			}
			jdbctemplate.updateNohis(sql.toString(), upgraderec);
		}catch(Exception e){
			logger.error("更新结果记录异常",e);
			// Unlike the other @Transactional writes, a failure here is returned as a failure
			// result instead of being thrown.
			return ret.setFail("更新结果记录异常");
		}
		return ret.setSuccess("记录更新状态 成功");
	}
	
	/**
	 * 版本检查
	 * @param appversion 检查内容
	 */
	public ReturnValueDomain<AppversionDomain> check(AppversionDomain appversion){
		ReturnValueDomain<AppversionDomain> ret=new ReturnValueDomain<AppversionDomain>();
		StringBuilder sql=new StringBuilder(300);
		sql.append("SELECT versionid, version, fileid, publisher, publishtime, demand, versiontype, uptype, appid, content, platform, tag FROM tb_app_appversion ")
			.append("WHERE appid=:appid AND version>:version");
		if(NonUtil.isNotNon(appversion.getTag())){
			sql.append(" AND tag=:tag");
		}
		// Descending order puts the highest candidate version at index 0.
		sql.append(" ORDER BY version DESC");
		List<AppversionDomain> verlist=null;
		try {
			verlist=jdbctemplate.query(sql.toString(), appversion, AppversionDomain.class);
		}catch(Exception e){
			logger.error("APP版本检查异常",e);
			return ret.setFail("APP版本检查异常");
		}
		if(NonUtil.isNon(verlist)){
			// No newer version is still a success, with no object attached.
			return ret.setSuccess("无更新版本");
		}
		AppversionDomain upappver=verlist.get(0);
		// When the highest newer version is "正式版本", every caller receives it, gray target or not.
		if("正式版本".equals(upappver.getVersiontype())){
			return ret.setSuccess("版本升级检查成功", upappver);
		}
		// A higher version that is not "正式版本" is returned only if the caller's objid is registered
		// as a gray target for this app.
		if(NonUtil.isNotNon(appversion.getObjid())){
			sql.setLength(0);
			sql.append("SELECT COUNT(*) AS count FROM tb_app_graypublish WHERE appid=:appid AND objid=:objid");
			AppGraypublishDomain appgray=new AppGraypublishDomain();
			appgray.setAppid(appversion.getAppid());
			appgray.setObjid(appversion.getObjid());
			SysCount count=(SysCount)jdbctemplate.queryForObject(sql.toString(), appgray, SysCount.class);
			if(count.getCount()>0){
				return ret.setSuccess("版本升级检查成功", upappver);
			}
		}
		// Other callers get the highest "正式版本" among the newer versions, for example gray 3.0,
		// "正式版本" 2.0 and a caller on 1.0 gives 2.0, and with no such row the object is left unset.
		for(AppversionDomain newapp:verlist){
			if("正式版本".equals(newapp.getVersiontype())){
				ret.setObject(newapp);
				break;
			}
		}
		return ret.setSuccess("版本升级检查成功");
	}
}
