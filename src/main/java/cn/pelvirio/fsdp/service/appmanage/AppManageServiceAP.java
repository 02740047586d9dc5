/*
 * Exposes HTTP handlers for app records, app versions, gray-release target objects, upgrade
 * records and client version checks, each a thin layer over AppManageService. Each handler first
 * parses the request into a domain object with JsonUtil and returns a failure result if that parse
 * throws. Most handlers then check required fields with ValidateUtil and return the service's
 * ReturnValueDomain as is. Only add and addAppVersion read the caller's LoginDomain through
 * TokenUtil. The excel import finds an uploaded file through FileServiceAPProxy, reads its first
 * column as gray targets and passes them to the same service call the gray-add route uses, while
 * check writes an upgrade record after a successful check that returned a version.
 */
package cn.pelvirio.fsdp.service.appmanage;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ResultDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.common.excel.ExcelUtil;
import cn.pelvirio.common.excel.HeaderDomain;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishListDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppUpgraderecDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppUpgraderecQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionQueryDomain;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.file.FileServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A single shared instance serves every request, and its only fields are the logger and the
 * injected service, so handlers keep all per-request data in locals.
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/app")
public class AppManageServiceAP {
	/**
	 * Records the parse exception with its stack trace before a handler returns a failure, since
	 * the response carries only the message text.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Every handler except the file lookup in importexcel ends in a call on this service, and the
	 * controller does no persistence of its own.
	 */
	@Autowired
	private AppManageService appService;
	@Permission (permission = "FSDP_APP_01")
	@Proxy(method = "query", inarg = "AppinfoQueryDomain", outarg = "ReturnValueDomain<PageDomain<AppinfoDomain>>")
    @ResponseBody
	@RequestMapping("/query")
	public ReturnValueDomain<PageDomain<AppinfoDomain>> query(HttpServletRequest request){
		// Used only to carry a parse failure; on success the service's own result object is
		// returned in its place.
		ReturnValueDomain<PageDomain<AppinfoDomain>> ret = new ReturnValueDomain<PageDomain<AppinfoDomain>>();
		AppinfoQueryDomain querydomain = null;
		try {
			querydomain = JsonUtil.request2Domain(request, AppinfoQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// The parsed query goes to the service with no field checks, so paging and filter rules
		// are left entirely to the service.
		return appService.query(querydomain);
	}
	
	@Permission (permission = "FSDP_APP_01")
	@Proxy(method = "queryById", inarg = "AppinfoDomain", outarg = "ReturnValueDomain<AppinfoDomain>")
    @ResponseBody
	@RequestMapping("/querybyid")
	public ReturnValueDomain<AppinfoDomain> queryById(HttpServletRequest request){
		ReturnValueDomain<AppinfoDomain> ret = new ReturnValueDomain<AppinfoDomain>();
		AppinfoDomain appinfo = null;
		try {
			appinfo = JsonUtil.request2Domain(request, AppinfoDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// No field is checked before the lookup, so the service receives whatever fields the
		// request held.
		return appService.queryById(appinfo);
	}
	
	@Permission (permission = "FSDP_APP_02")
	@Proxy(method = "add", inarg = "AppinfoDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
	@RequestMapping("/add")
	public ReturnValueDomain<String> add(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		AppinfoDomain appinfo = null;
		try {
			appinfo = JsonUtil.request2Domain(request, AppinfoDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// ValidateUtil.checkForList works on lists, so the single parsed app is wrapped in a
		// one-element list; update, delete and addAppVersion use the same wrapping.
		List<AppinfoDomain> list = new ArrayList<AppinfoDomain>();
		list.add(appinfo);
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Only appname is checked on add; appid is not among the checked fields here, unlike
		// update and delete.
		items.add(new ValidateItem("appname", "app名称", false, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(list, items);
		if(validret.isFail()){
			// The validation result is returned directly, so its own failure message reaches the
			// caller without being rewritten.
			return validret;
		}
		
		// The caller's login data is read from the request token and handed to the service with
		// the app; update and delete pass no login data.
		LoginDomain logindomain = TokenUtil.get(request);
		return appService.add(appinfo, logindomain);
	}
	
	@Permission (permission = "FSDP_APP_03")
	@Proxy(method = "update", inarg = "AppinfoDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
	@RequestMapping("/update")
	public ReturnValueDomain<String> update(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		AppinfoDomain appinfo = null;
		try {
			appinfo = JsonUtil.request2Domain(request, AppinfoDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<AppinfoDomain> list = new ArrayList<AppinfoDomain>();
		list.add(appinfo);
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Both appid, which picks the record to change, and appname are checked before the service
		// call.
		items.add(new ValidateItem("appid", "app标识", false, DataType.STRING));
		items.add(new ValidateItem("appname", "app名称", false, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(list, items);
		if(validret.isFail()){
			return validret;
		}
		return appService.update(appinfo);
	}	
	
	@Permission (permission = "FSDP_APP_04")
	@Proxy(method = "delete", inarg = "AppinfoDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
	@RequestMapping("/delete")
	public ReturnValueDomain<String> delete(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		AppinfoDomain appinfo = null;
		try {
			appinfo = JsonUtil.request2Domain(request, AppinfoDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<AppinfoDomain> list = new ArrayList<AppinfoDomain>();
		list.add(appinfo);
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Only appid is checked, since that alone picks the record to remove.
		items.add(new ValidateItem("appid", "app标识", false, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(list, items);
		if(validret.isFail()){
			return validret;
		}
		return appService.delete(appinfo);
	}

	
	@Permission (permission = "FSDP_APP_05")
	@Proxy(method = "queryAppVersion", inarg = "AppversionQueryDomain", outarg = "ReturnValueDomain<PageDomain<AppversionDomain>>")
    @ResponseBody
	@RequestMapping("/queryappversion")
	public ReturnValueDomain<PageDomain<AppversionDomain>> queryAppUpgrade(HttpServletRequest request) {
		ReturnValueDomain<PageDomain<AppversionDomain>> ret = new ReturnValueDomain<PageDomain<AppversionDomain>>();
		AppversionQueryDomain querydomain = null;
		try {
			querydomain = JsonUtil.request2Domain(request, AppversionQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		return appService.queryAppVersion(querydomain);
	}
	@Permission (permission = "FSDP_APP_06")
	@Proxy(method = "addAppVersion", inarg = "AppversionDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
	@RequestMapping("/addappversion")
	public ReturnValueDomain<String> addAppVersion(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		AppversionDomain appversion = null;
		try {
			appversion = JsonUtil.request2Domain(request, AppversionDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<AppversionDomain> list = new ArrayList<AppversionDomain>();
		list.add(appversion);
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Seven fields are checked, with appid and version passed false as the third argument and
		// the other five true; versiontype and uptype share the label 升级类型, so messages about
		// either field show the same label.
		items.add(new ValidateItem("appid", "APP标识", true, DataType.STRING));
		items.add(new ValidateItem("version", "版本号", false, DataType.DECIMAL));
		items.add(new ValidateItem("fileid", "APP安装包", true, DataType.STRING));
		items.add(new ValidateItem("demand", "升级要求", true, DataType.STRING));
		items.add(new ValidateItem("versiontype", "升级类型", true, DataType.STRING));
		items.add(new ValidateItem("uptype", "升级类型", true, DataType.STRING));
		items.add(new ValidateItem("platform", "平台", true, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(list, items);
		if(validret.isFail()){
			return validret;
		}
		// The login data goes to the service together with the version, as it does in add.
		LoginDomain logindomain = TokenUtil.get(request);
		return appService.addAppVersion(appversion, logindomain);
	}
	@Permission (permission = "FSDP_APP_07")
	@Proxy(method = "addGrayObject", inarg = "AppGraypublishListDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
	@RequestMapping("/addgrayobject")
	public ReturnValueDomain<String> addGrayObject(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		AppGraypublishListDomain listdomain = null;
		try {
			listdomain = JsonUtil.request2Domain(request, AppGraypublishListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// These rules are applied to each entry of graylist rather than to the wrapper object, so
		// every listed target is checked for appid and objid.
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("appid", "app标识", false, DataType.STRING));
		items.add(new ValidateItem("objid", "灰度目标", true, DataType.STRING));
		// graylist is read straight from the parsed wrapper, and a failure from checkForList stops
		// the whole batch before the service is called.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(listdomain.getGraylist(), items);
		if(validret.isFail()){
			return validret;
		}
		return appService.addGrayObject(listdomain);
	}	
	@Permission (permission = "FSDP_APP_08")
	@Proxy(method = "deletGray", inarg = "AppGraypublishListDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
	@RequestMapping("/deletgray")
	public ReturnValueDomain<String> deletGray(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		AppGraypublishListDomain listdomain = null;
		try {
			listdomain = JsonUtil.request2Domain(request, AppGraypublishListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("appid", "app标识", false, DataType.STRING));
		items.add(new ValidateItem("objid", "灰度目标", true, DataType.STRING));
		// The same appid and objid rules as addGrayObject apply to every entry of the list sent
		// for removal.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(listdomain.getGraylist(), items);
		if(validret.isFail()){
			return validret;
		}
		return appService.deleteGray(listdomain);
	}
	
	@Proxy(method = "queryGray", inarg = "AppGraypublishQueryDomain", outarg = "ReturnValueDomain<PageDomain<AppGraypublishDomain>>")
    @ResponseBody
	@RequestMapping("/querygray")
	public ReturnValueDomain<PageDomain<AppGraypublishDomain>> queryGray(HttpServletRequest request){
		ReturnValueDomain<PageDomain<AppGraypublishDomain>> ret = new ReturnValueDomain<PageDomain<AppGraypublishDomain>>();
		AppGraypublishQueryDomain querydomain = null;
		try {
			querydomain = JsonUtil.request2Domain(request, AppGraypublishQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		return appService.queryGray(querydomain);
	}
	
	
	
	@Permission (permission = "FSDP_APP_09")
	@Proxy(method = "importexcel", inarg = "AppinfoDomain", outarg = "ReturnValueDomain<FileImportResultDomain>")
    @ResponseBody
	@RequestMapping("/importexcel")
	public ReturnValueDomain<FileImportResultDomain> importexcel(HttpServletRequest request){
		ReturnValueDomain<FileImportResultDomain> ret = new ReturnValueDomain<FileImportResultDomain>();
		AppinfoDomain appinfo = null;
		try {
			appinfo = JsonUtil.request2Domain(request, AppinfoDomain.class);
		} catch (Exception e) {
			logger.error("参数解析异常", e);
			return ret.setFail("参数解析异常");
		}
		
		// This appid is stamped on every row read from the file, so the sheet itself only needs to
		// list targets.
		String appid = appinfo.getAppid();
		
		SysEntityfile entityfile = new SysEntityfile();
		// hisid from the request is used as the file id of the uploaded spreadsheet.
		entityfile.setFileid(appinfo.getHisid());
		ReturnValueDomain<SysEntityfile> queryfileret = FileServiceAPProxy.queryById(entityfile);
		entityfile = queryfileret.getObject();
		// A failed lookup and a successful lookup that returns no record both end the import
		// before any path is built.
		if(queryfileret.isFail() || entityfile == null){
			return ret.setFail("导入文件查询失败");
		}
		
		// The upload root is read from configuration under the group 系统基本参数 and the name 上传路径.
		String uploadpath = ConfigureUtil.getParamByName("系统基本参数", "上传路径");
		// For example, a root of /data/up, filepath apps, fileid F1 and filetype .xlsx give
		// /data/up/apps/F1.xlsx where the separator is /; filetype is joined to the id with no
		// separator between them.
		String filename = uploadpath + File.separator + entityfile.getFilepath() + File.separator + entityfile.getFileid() + entityfile.getFiletype();
		int rowcount = 0;
		int successcount = 0;
		List<ResultDomain> faillist = new ArrayList<ResultDomain>();
		List<HeaderDomain> headerlist = new ArrayList<HeaderDomain>();
		// Column index 0 of the sheet is mapped to objid, and no other column is read.
		headerlist.add(new HeaderDomain("0", "objid", "灰度目标"));
		List<AppGraypublishDomain> datalist = ExcelUtil.readExcel(filename, headerlist, AppGraypublishDomain.class);
		rowcount = datalist.size();
		// Every row read is counted as a success before the service call, so failcount below
		// equals rowcount minus itself, which is zero, and faillist stays empty on success.
		successcount = rowcount;
		for(AppGraypublishDomain appgray : datalist){
			appgray.setAppid(appid);
		}
		AppGraypublishListDomain listdomain = new AppGraypublishListDomain();
		listdomain.setGraylist(datalist);
		// All rows go to the service in one call; on failure no counts are returned and the
		// service's resultdesc is appended to the failure message.
		ReturnValueDomain<String> oneret = appService.addGrayObject(listdomain);
		if(oneret.isFail()){
			return ret.setFail("导入失败:" + oneret.getResultdesc());
		}
		
		FileImportResultDomain importresult = new FileImportResultDomain();
		importresult.setRowcount(rowcount);
		importresult.setSuccesscount(successcount);
		importresult.setFailcount(rowcount - successcount);
		importresult.setFaillist(faillist);
		return ret.setSuccess("导入成功", importresult);
	}
	@Proxy(method = "queryUpgraderec", inarg = "AppUpgraderecQueryDomain", outarg = "ReturnValueDomain<PageDomain<AppUpgraderecDomain>>")
    @ResponseBody
	@RequestMapping("/queryupgraderec")
	public ReturnValueDomain<PageDomain<AppUpgraderecDomain>> queryUpgraderec(HttpServletRequest request){
		ReturnValueDomain<PageDomain<AppUpgraderecDomain>> ret = new ReturnValueDomain<PageDomain<AppUpgraderecDomain>>();
		AppUpgraderecQueryDomain querydomain = null;
		try {
			querydomain = JsonUtil.request2Domain(request, AppUpgraderecQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		return appService.queryUpgraderec(querydomain);
	}
	
	/**
	 * Returns the service's version check result for the submitted AppversionDomain and records the
	 * offered version for the object. No login data is read here.
	 */
	@Proxy(method = "check", inarg = "AppversionDomain", outarg = "ReturnValueDomain<AppversionDomain>")
    @ResponseBody
	@RequestMapping("/check")
	public ReturnValueDomain<AppversionDomain> check(HttpServletRequest request){
		// Only a parse failure returns this object; otherwise it is replaced by the service result
		// below.
		ReturnValueDomain<AppversionDomain> ret = new ReturnValueDomain<AppversionDomain>();
		AppversionDomain appversion = null;
		try {
			appversion = JsonUtil.request2Domain(request, AppversionDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// No field validation runs before the check, so the service sees the request exactly as
		// parsed.
		ret = appService.check(appversion);
		// 有可更新版本时记录该目标的更新状态
		if (ret.isSuccess() && ret.getObject() != null) {
			// objid comes from the request and versionid from the version the service returned;
			// the null check above keeps this dereference from throwing.
			AppUpgraderecDomain upgraderec = new AppUpgraderecDomain();
			upgraderec.setObjid(appversion.getObjid());
			upgraderec.setVersionid(ret.getObject().getVersionid());
			upgraderec.setState("版本已检查");
			// The result of upgradeRec is not inspected, so the caller receives the same check
			// response whether or not the record is written.
			appService.upgradeRec(upgraderec);
		}
		return ret;
	}
}
