/*
 * Spring MVC controller that exposes user-management endpoints and mostly delegates to
 * UserService. Every handler first turns the request body into a domain object with
 * JsonUtil.request2Domain and returns a failure result if that parsing throws. Write operations
 * then check each SysUser's fields against a ValidateItem list before calling the service. The
 * Excel import checks every row and resolves role names to ids, and it inserts only when no row
 * failed. The Excel export pages one batch of users into an xlsx file and returns the file's
 * location.
 */
package cn.pelvirio.fsdp.service.user;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ResultDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.common.excel.ExcelUtil;
import cn.pelvirio.common.excel.HeaderDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysOpenuser;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.pojo.SysUserrole;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.file.FileServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;
import cn.pelvirio.fsdp.service.user.domain.UserImportExportDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserQueryDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Singleton scope means one instance serves all requests concurrently. It is workable because the
 * only fields are the logger and the injected service, and per-request data stays in locals.
 */
@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/user")
public class UserServiceAP {
	
	/**
	 * Used only to record request-parsing failures and Excel write failures, with the exception
	 * attached.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Does all persistence and lookups. This class only parses, validates and assembles the inputs
	 * it passes in.
	 */
	@Autowired
	private UserService userService;
	
	/**
	 * Paged user query guarded by permission FSDP_USER_01. The result type comes straight from
	 * userService.query.
	 */
	@Proxy(method = "query", inarg ="UserQueryDomain", outarg = "ReturnValueDomain<PageDomain<UserInfoDomain>>")
	@Permission(permission = "FSDP_USER_01")
	@ResponseBody
	@RequestMapping(value="/query")
	public ReturnValueDomain<PageDomain<UserInfoDomain>> query(HttpServletRequest request) {
		// Created only so the parse-failure path has an object to fill. On success it is replaced
		// by the service's result.
		ReturnValueDomain<PageDomain<UserInfoDomain>> ret = new ReturnValueDomain<PageDomain<UserInfoDomain>>();
		UserQueryDomain userquerydomain = null;
		
		try {
			userquerydomain = JsonUtil.request2Domain(request, UserQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// When the request has a user filter but no orgnode, the orgnode is filled from the
		// caller's login token so the query is scoped to that node. With no filter, no token, or a
		// token that TokenUtil.query cannot resolve, the orgnode stays empty.
		if(NonUtil.isNotNon(userquerydomain.getSysuser()) && NonUtil.isNon(userquerydomain.getSysuser().getOrgnode())){
			String token = TokenUtil.parsetoken(request);
			LoginDomain logindomain = token == null ? null : TokenUtil.query(token);
			if(NonUtil.isNotNon(logindomain) && NonUtil.isNotNon(userquerydomain.getSysuser())) 
				userquerydomain.getSysuser().setOrgnode(logindomain.getOrgnode());
		}
		
		ret = userService.query(userquerydomain);
		return ret;
	}

	@Proxy(method = "queryBySelect", inarg ="SysUser", outarg = "ReturnValueDomain<List<SysUser>>")
	@ResponseBody
	@RequestMapping(value="/querybyselect")
	public ReturnValueDomain<List<SysUser>> queryBySelect(HttpServletRequest request) {
		ReturnValueDomain<List<SysUser>> ret = new ReturnValueDomain<List<SysUser>>();
		SysUser userdomain = null;
		
		try {
			userdomain = JsonUtil.request2Domain(request, SysUser.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		ret = userService.queryBySelect(userdomain);
		return ret;
	}
	
	/**
	 * Same shape as queryBySelect: no permission annotation and no validation before delegating.
	 */
	@Proxy(method = "queryByUsercode", inarg ="SysUser", outarg = "ReturnValueDomain<List<SysUser>>")
	@ResponseBody
	@RequestMapping(value="/querybyusercode")
	public ReturnValueDomain<List<SysUser>> queryByUsercode(HttpServletRequest request) {
		ReturnValueDomain<List<SysUser>> ret = new ReturnValueDomain<List<SysUser>>();
		SysUser userdomain = null;
		
		try {
			userdomain = JsonUtil.request2Domain(request, SysUser.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		ret = userService.queryByUsercode(userdomain);
		return ret;
	}

	/**
	 * Creates users under permission FSDP_USER_02. Importexcel funnels into the same
	 * userService.add call.
	 */
	@Proxy(method = "add", inarg ="UserInfoListDomain", outarg = "ReturnValueDomain<String>")
	@Permission(permission = "FSDP_USER_02")
	@ResponseBody
	@RequestMapping(value="/add")
	public ReturnValueDomain<String> add(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		UserInfoListDomain userinfolist = null;
		
		try {
			userinfolist = JsonUtil.request2Domain(request, UserInfoListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// Validation runs on the SysUser inside each UserInfoDomain. The role fields of
		// UserInfoDomain are not checked here.
		List<SysUser> sysuserlist = new ArrayList<SysUser>();
		for(UserInfoDomain userinfo:userinfolist.getUserlist())
			sysuserlist.add(userinfo.getUser());
		
		// Each item names a SysUser property, a display label used in messages, a boolean flag and
		// a DataType. The DataType selects the format check, such as DATE, IDCARD, CELLPHONE,
		// EMAIL or POSTCODE.
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		
		items.add(new ValidateItem("usercode", "用户编码", false, DataType.STRING));
		items.add(new ValidateItem("effdate", "生效日期", false, DataType.DATE));
		items.add(new ValidateItem("expdate", "失效日期", false, DataType.DATE));
		items.add(new ValidateItem("loginpasswd", "登录密码", false, DataType.STRING));
		items.add(new ValidateItem("busipasswd", "交易密码", true, DataType.STRING));
		items.add(new ValidateItem("authcode", "身份认证码", true, DataType.STRING));
		items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
		items.add(new ValidateItem("personname", "姓名", false, DataType.STRING));
		items.add(new ValidateItem("gender", "性别", false, DataType.STRING));
		items.add(new ValidateItem("idnumber", "身份证号码", true, DataType.IDCARD));
		items.add(new ValidateItem("phoneno", "手机号码", true, DataType.CELLPHONE));
		items.add(new ValidateItem("email", "邮箱", true, DataType.EMAIL));
		items.add(new ValidateItem("postcode", "邮编", true, DataType.POSTCODE));
		items.add(new ValidateItem("address", "地址", true, DataType.STRING));
		items.add(new ValidateItem("photofile", "照片文件名", true, DataType.STRING));
		
		// A failed check is returned to the caller as-is, so userService.add is never reached with
		// an invalid list.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(sysuserlist, items);
		if(validret.isFail()) return validret;
		
		return userService.add(userinfolist);
	}

	/**
	 * Updates users under permission FSDP_USER_03. Compared with add, the rule list adds userid
	 * and state and drops loginpasswd and busipasswd.
	 */
	@Proxy(method = "update", inarg ="UserInfoListDomain", outarg = "ReturnValueDomain<String>")
	@Permission(permission = "FSDP_USER_03")
	@ResponseBody
	@RequestMapping(value="/update")
	public ReturnValueDomain<String> update(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		UserInfoListDomain userinfolist = null;
		
		try {
			userinfolist = JsonUtil.request2Domain(request, UserInfoListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<SysUser> sysuserlist = new ArrayList<SysUser>();
		for(UserInfoDomain userinfo:userinfolist.getUserlist())
			sysuserlist.add(userinfo.getUser());
		
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		
		items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
		items.add(new ValidateItem("usercode", "用户编码", false, DataType.STRING));
		items.add(new ValidateItem("effdate", "生效日期", false, DataType.DATE));
		items.add(new ValidateItem("expdate", "失效日期", false, DataType.DATE));
		items.add(new ValidateItem("authcode", "身份认证码", true, DataType.STRING));
		items.add(new ValidateItem("state", "状态", false, DataType.STRING));
		items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
		items.add(new ValidateItem("personname", "姓名", false, DataType.STRING));
		items.add(new ValidateItem("gender", "性别", false, DataType.STRING));
		items.add(new ValidateItem("idnumber", "身份证号码", true, DataType.IDCARD));
		items.add(new ValidateItem("phoneno", "手机号码", true, DataType.CELLPHONE));
		items.add(new ValidateItem("email", "邮箱", true, DataType.EMAIL));
		items.add(new ValidateItem("postcode", "邮编", true, DataType.POSTCODE));
		items.add(new ValidateItem("address", "地址", true, DataType.STRING));
		items.add(new ValidateItem("photofile", "照片文件名", true, DataType.STRING));
		
		// The same short-circuit as in add: the service only sees lists that passed every rule.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(sysuserlist, items);
		if(validret.isFail()) return validret;
		
		return userService.update(userinfolist);
	}

	/**
	 * Deletes users under permission FSDP_USER_04. Only the userid of each listed user is checked.
	 */
	@Proxy(method = "delete", inarg ="UserListDomain", outarg = "ReturnValueDomain<SysUser>")
	@Permission(permission = "FSDP_USER_04")
	@ResponseBody
	@RequestMapping(value="/delete")
	public ReturnValueDomain<SysUser> delete(HttpServletRequest request) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		UserListDomain userlistdomain = null;
		
		try {
			userlistdomain = JsonUtil.request2Domain(request, UserListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
		
		// Validates the SysUser list directly, because UserListDomain carries SysUser objects
		// rather than UserInfoDomain wrappers.
		ReturnValueDomain<SysUser> validret = ValidateUtil.checkForList(userlistdomain.getUserlist(), items);
		if(validret.isFail()) return validret;
		
		return userService.delete(userlistdomain);
	}
	
	/**
	 * Password operation under permission FSDP_USER_08. Both userid and usercode must pass for
	 * every listed user.
	 */
	@Proxy(method = "password", inarg ="UserListDomain", outarg = "ReturnValueDomain<SysUser>")
	@Permission(permission = "FSDP_USER_08")
	@ResponseBody
	@RequestMapping(value="/password")
	public ReturnValueDomain<SysUser> password(HttpServletRequest request) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		UserListDomain userlistdomain = null;
		
		try {
			userlistdomain = JsonUtil.request2Domain(request, UserListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
		items.add(new ValidateItem("usercode", "用户编码", false, DataType.STRING));
		
		ReturnValueDomain<SysUser> validret = ValidateUtil.checkForList(userlistdomain.getUserlist(), items);
		if(validret.isFail()) return validret;
		
		return userService.password(userlistdomain);
	}

	/**
	 * Locks users under permission FSDP_USER_05. Only userid is validated.
	 */
	@Proxy(method = "lock", inarg ="UserListDomain", outarg = "ReturnValueDomain<SysUser>")
	@Permission(permission = "FSDP_USER_05")
	@ResponseBody
	@RequestMapping(value="/lock")
	public ReturnValueDomain<SysUser> lock(HttpServletRequest request) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		UserListDomain userlistdomain = null;
		
		try {
			userlistdomain = JsonUtil.request2Domain(request, UserListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
		
		ReturnValueDomain<SysUser> validret = ValidateUtil.checkForList(userlistdomain.getUserlist(), items);
		if(validret.isFail()) return validret;
		
		return userService.lock(userlistdomain);
	}

	/**
	 * Unlocks users under permission FSDP_USER_06. Only userid is validated.
	 */
	@Proxy(method = "unlock", inarg ="UserListDomain", outarg = "ReturnValueDomain<SysUser>")
	@Permission(permission = "FSDP_USER_06")
	@ResponseBody
	@RequestMapping(value="/unlock")
	public ReturnValueDomain<SysUser> unlock(HttpServletRequest request) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		UserListDomain userlistdomain = null;
		
		try {
			userlistdomain = JsonUtil.request2Domain(request, UserListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
		
		ReturnValueDomain<SysUser> validret = ValidateUtil.checkForList(userlistdomain.getUserlist(), items);
		if(validret.isFail()) return validret;
		
		return userService.unlock(userlistdomain);
	}
	
	/**
	 * Looks up a user by open-account data. It has no permission annotation and no validation.
	 */
	@Proxy(method = "querybyopenid", inarg ="SysOpenuser", outarg = "ReturnValueDomain<SysUser>")
	@ResponseBody
	@RequestMapping(value="/querybyopenid")
	public ReturnValueDomain<SysUser> querybyopenid(HttpServletRequest request) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		SysOpenuser openuser = null;
		
		try {
			openuser = JsonUtil.request2Domain(request, SysOpenuser.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		return userService.querybyopenid(openuser);
	}
	
	/**
	 * Bulk user creation from an uploaded spreadsheet. It carries the same permission as add,
	 * because it ends in userService.add.
	 */
	@Proxy(method = "importexcel", inarg = "SysEntityfile", outarg = "ReturnValueDomain<FileImportResultDomain>")
	@Permission(permission = "FSDP_USER_02")
	@ResponseBody
	@RequestMapping(value="/importexcel")
	public ReturnValueDomain<FileImportResultDomain> importexcel(HttpServletRequest request){
		ReturnValueDomain<FileImportResultDomain> ret = new ReturnValueDomain<FileImportResultDomain>();
		SysEntityfile entityfile = null;
		
		try {
			entityfile = JsonUtil.request2Domain(request, SysEntityfile.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// Resolves the upload record by its id. A null result, a failed result and an empty object
		// all give the same failure.
		ReturnValueDomain<SysEntityfile> queryfileret = FileServiceAPProxy.queryById(entityfile);
		if(NonUtil.isNon(queryfileret) || queryfileret.isFail() || NonUtil.isNon(queryfileret.getObject()))
			return ret.setFail("导入文件查询失败");
		entityfile = (SysEntityfile)queryfileret.getObject();
		
		// The path joins the upload root, the record's filepath, and fileid followed directly by
		// filetype. For example, root /up, filepath u, fileid abc and filetype .xlsx give
		// /up/u/abc.xlsx, so filetype must carry its own dot.
		String uploadpath = ConfigureUtil.getParamByName("系统基本参数", "上传路径");
		String filename = uploadpath + File.separator + entityfile.getFilepath() + 
				File.separator + entityfile.getFileid() + entityfile.getFiletype();
		
		int rowcount = 0;
		int successcount = 0;
		List<ResultDomain> faillist = new ArrayList<ResultDomain>();
		
		// Maps each spreadsheet column position to a UserImportExportDomain property. Column 0 is
		// read into usercode, 1 into personname, and so on up to column 7 (email).
		List<HeaderDomain> headerlist = new ArrayList<HeaderDomain>();
		headerlist.add(new HeaderDomain("0", "usercode", "用户账号"));
		headerlist.add(new HeaderDomain("1", "personname", "用户姓名"));
		headerlist.add(new HeaderDomain("2", "loginpasswd", "登录密码"));
		headerlist.add(new HeaderDomain("3", "stdrolename", "基本岗位角色"));
		headerlist.add(new HeaderDomain("4", "otherrolename", "兼任岗位角色"));
		headerlist.add(new HeaderDomain("5", "gender", "性别"));
		headerlist.add(new HeaderDomain("6", "phoneno", "联系电话"));
		headerlist.add(new HeaderDomain("7", "email", "邮箱"));
		
		// Yields one bean per data row. Its size becomes rowcount, which is later compared with
		// successcount.
		List<UserImportExportDomain> datalist = ExcelUtil.readExcel(filename, headerlist, UserImportExportDomain.class);
		rowcount = datalist.size();
		// Incremented before use, so the first data row is reported as row 2, which is the sheet
		// row after a single header row.
		int rownum = 1;
		
		for(UserImportExportDomain uid:datalist){
			rownum = rownum + 1;
			
			// The rules are rebuilt for every row. Otherrolename and email are not listed because
			// they get separate or no checks.
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("usercode", "用户编码", false, DataType.STRING));
			items.add(new ValidateItem("personname", "用户姓名", false, DataType.STRING));
			items.add(new ValidateItem("loginpasswd", "登录密码", false, DataType.STRING));
			items.add(new ValidateItem("stdrolename", "基本岗位角色", false, DataType.STRING));
			items.add(new ValidateItem("gender", "性别", false, DataType.STRING));
			items.add(new ValidateItem("phoneno", "联系电话", false, DataType.STRING));
			
			// A failing row is recorded with its row number and skipped. Later rows are still
			// checked, so one pass reports every bad row.
			ReturnValueDomain<String> validret = ValidateUtil.check(uid, items);
			if(validret.isFail()){
				faillist.add(new ResultDomain().setFail("[行号:" + rownum + "]" + validret.getResultdesc()));
				continue;
			}
			
			String gender = uid.getGender();
			// Gender must be exactly one of the two literal strings. Any other spelling fails the
			// row.
			if(!(gender.equals("男") || gender.equals("女"))){
				faillist.add(new ResultDomain().setFail("[行号:" + rownum + "]性别错误"));
				continue;
			}
			
			// The role name is resolved to an id and stored back on the row bean, so the build
			// loop below can use it without a second lookup.
			String stdroleid = userService.getRoleid(uid.getStdrolename());
			if(NonUtil.isNon(stdroleid)){
				faillist.add(new ResultDomain().setFail("[行号:" + rownum + "]标准角色名称错误"));
				continue;
			}
			uid.setStdroleid(stdroleid);
			
			String otherroleid = null;
			String otherrolename = uid.getOtherrolename();
			// The secondary role is optional. It is looked up only when a name is present, and an
			// unknown name fails the row.
			if(NonUtil.isNotNon(otherrolename)){
				otherroleid = userService.getRoleid(otherrolename);
				if(NonUtil.isNon(otherroleid)){
					faillist.add(new ResultDomain().setFail("[行号:" + rownum + "]兼任角色名称错误"));
					continue;
				}
				uid.setOtherroleid(otherroleid);
			}
			
			// Counts only rows that passed every check above, since each failure path hits
			// continue first.
			successcount = successcount + 1;
		}
		
		// All or nothing: one bad row blocks the whole import. For example, 10 rows with 2
		// failures return rowcount 10, successcount 8, failcount 2 and two messages, and nothing
		// is inserted.
		if(successcount != rowcount){
			FileImportResultDomain importresult = new FileImportResultDomain();
			importresult.setRowcount(rowcount);
			importresult.setSuccesscount(successcount);
			importresult.setFailcount(rowcount - successcount);
			importresult.setFaillist(faillist);
			return ret.setFail("导入数据合法性校验不通过", importresult);
		}
		
		
		// Second pass, reached only when every row is valid. It turns each row into the
		// UserInfoDomain shape that add expects.
		List<UserInfoDomain> userlist = new ArrayList<UserInfoDomain>();
		for(UserImportExportDomain uid:datalist){
			String usercode = uid.getUsercode();
			String personname = uid.getPersonname();
			String loginpasswd = uid.getLoginpasswd();
			String stdroleid = uid.getStdroleid();
			String otherroleid = uid.getOtherroleid();
			String gender = uid.getGender();
			String phoneno = uid.getPhoneno();
			String email = uid.getEmail();
			
			SysUser user = new SysUser();
			user.setUsercode(usercode);
			user.setPersonname(personname);
			user.setLoginpasswd(loginpasswd);
			user.setGender(gender);
			user.setPhoneno(phoneno);
			user.setEmail(email);
			// The sheet has no date columns, so fixed effective and expiry date strings are
			// written for every imported user.
			user.setEffdate("2014-01-01");
			user.setExpdate("2099-01-01");
			
			UserInfoDomain userinfo = new UserInfoDomain();
			SysUserrole stdrole = new SysUserrole();
			stdrole.setRoleid(stdroleid);
			// Always a list, empty when the row had no secondary role, so the service never
			// receives a null otherrolelist.
			List<SysUserrole> otherrolelist = new ArrayList<SysUserrole>();
			if(NonUtil.isNotNon(otherroleid)){
				SysUserrole otherrole = new SysUserrole();
				otherrole.setRoleid(otherroleid);
				otherrolelist.add(otherrole);
			}
			userinfo.setUser(user);
			userinfo.setStdrole(stdrole);
			userinfo.setOtherrolelist(otherrolelist);
			
			userlist.add(userinfo);
		}
		
		UserInfoListDomain userinfolist = new UserInfoListDomain();
		userinfolist.setUserlist(userlist);
		// All rows go to the service in one call. A service failure is reported with its
		// description and no counts.
		ReturnValueDomain<String> oneret = userService.add(userinfolist);
		if(oneret.isFail()) return ret.setFail("导入失败:" + oneret.getResultdesc());
		// On this path every row passed, so failcount is 0 and faillist is empty.
		FileImportResultDomain importresult = new FileImportResultDomain();
		importresult.setRowcount(rowcount);
		importresult.setSuccesscount(successcount);
		importresult.setFailcount(rowcount - successcount);
		importresult.setFaillist(faillist);
		return ret.setSuccess("导入成功", importresult);
	}

	/**
	 * Exports users under FSDP_USER_01, the same permission as query, and reuses
	 * userService.query.
	 */
	@Permission(permission = "FSDP_USER_01")
	@Proxy(method = "exportexcel", inarg = "UserQueryDomain", outarg = "ReturnValueDomain<SysEntityfile>")
	@ResponseBody
	@RequestMapping(value="/exportexcel")
	public ReturnValueDomain<SysEntityfile> exportexcel(HttpServletRequest request){
		ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
		UserQueryDomain userquerydomain = null;
		
		try {
			userquerydomain = JsonUtil.request2Domain(request, UserQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// Fetches page 0 with ServerFeature.EXPORT_MAXSIZE rows per page. Users beyond that count
		// are left out of the file.
		PageParamDomain pageparam = new PageParamDomain();
		pageparam.setRownumperpage(ServerFeature.EXPORT_MAXSIZE);
		pageparam.setPageindex(0);
		userquerydomain.setPageparam(pageparam);
		
		// Unlike query, a resolved token here replaces any orgnode the caller supplied, not just
		// an empty one.
		String token = TokenUtil.parsetoken(request);
		LoginDomain logindomain = token == null ? null : TokenUtil.query(token);
		
		if(NonUtil.isNotNon(logindomain)) 
			userquerydomain.getSysuser().setOrgnode(logindomain.getOrgnode());
		
		//查询待导出数据
		ReturnValueDomain<PageDomain<UserInfoDomain>> userqueryret = userService.query(userquerydomain);
		// Only the current page's datalist is used. Total-count information in the PageDomain is
		// ignored.
		List<UserInfoDomain> userinfolist = ((PageDomain<UserInfoDomain>)userqueryret.getObject()).getDatalist();
		
		List<UserImportExportDomain> userlist = new ArrayList<UserImportExportDomain>();
		for(UserInfoDomain uid:userinfolist){
			SysUser user = uid.getUser();
			
			// Only the standard role is exported, and the organisation name is read from that role
			// record, not from the user.
			SysUserrole userrole = uid.getStdrole();
			
			UserImportExportDomain uied = new UserImportExportDomain();
			uied.setUsercode(user.getUsercode());
			uied.setPersonname(user.getPersonname());
			uied.setOrgname(userrole.getOrgname());
			uied.setStdrolename(userrole.getRolename());
			uied.setPhoneno(user.getPhoneno());
			uied.setEmail(user.getEmail());
			uied.setState(user.getState());
			uied.setEffdate(user.getEffdate());
			uied.setExpdate(user.getExpdate());
			
			userlist.add(uied);
		}
		
		// The export layout differs from the import layout. It adds orgname, state and dates, and
		// has no password or gender column.
		List<HeaderDomain> headerlist = new ArrayList<HeaderDomain>();
		headerlist.add(new HeaderDomain("0", "usercode", "用户编号"));
		headerlist.add(new HeaderDomain("1", "personname", "用户姓名"));
		headerlist.add(new HeaderDomain("2", "orgname", "所属机构"));
		headerlist.add(new HeaderDomain("3", "stdrolename", "基本角色"));
		headerlist.add(new HeaderDomain("4", "phoneno", "联系电话"));
		headerlist.add(new HeaderDomain("5", "email", "邮箱"));
		headerlist.add(new HeaderDomain("6", "state", "状态"));
		headerlist.add(new HeaderDomain("7", "effdate", "生效时间"));
		headerlist.add(new HeaderDomain("8", "expdate", "失效时间"));
		
		// Files are grouped into one folder per day under WEBAPP_HOME/download, using the yyyyMMdd
		// format.
		String filepath = ServerFeature.WEBAPP_HOME + File.separator 
				+ "download" + File.separator + DateUtil.getNowTime("yyyyMMdd");
		// A random UUID name keeps concurrent exports on the same day from overwriting each other.
		String filename = UUID.randomUUID().toString() + ".xlsx";
		try {
			ExcelUtil.writeExcel(filepath + File.separator + filename, headerlist, userlist);
		} catch (Exception e) {
			logger.error("生成excel文件失败", e);
			return ret.setFail("生成excel文件失败:" + e.getMessage());
		}
		// Returns the generated name and directory, not a stored file id, so the caller builds the
		// download location from these two values.
		SysEntityfile entityfile = new SysEntityfile();
		entityfile.setFilename(filename);
		entityfile.setFilepath(filepath);
		return ret.setSuccess("生成excel文件成功", entityfile);
	}

	/**
	 * Checks a usercode against the configured super-administrator list. It has no permission
	 * annotation.
	 */
	@Proxy(method = "isSuperUser", inarg = "SysUser", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/issuperuser")
	public ReturnValueDomain<String> isSuperUser(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysUser user = null; 
		
		try {
			user = JsonUtil.request2Domain(request, SysUser.class);
		} catch (Exception e) {
			logger.error("参数解析异常", e);
			return ret.setFail("参数解析异常:" + e.getMessage());
		}
		
		
		// A missing body or an empty usercode is reported as a failure, not as a non-super user.
		if(NonUtil.isNon(user) || NonUtil.isNon(user.getUsercode()))
			return ret.setFail("用户编码为空");
		// Both sides are upper-cased, so usercode admin matches a configured value ADMIN.
		String usercode = user.getUsercode().toUpperCase();
		List<SysConfigureparam> list = ConfigureUtil.getParamlist("超级管理员账号");
		// Returns success on the first match. An empty list or no match falls through to the
		// failure result.
		for(SysConfigureparam param:list){
			if(usercode.equals(param.getParamvalue().toUpperCase()))
				return ret.setSuccess("是超级管理员账号");
		}
		return ret.setFail("非超级管理员");
	}
	
	/**
	 * Creates an open-account user with no permission annotation and no validation. The parsed
	 * OpenAccountDomain goes straight to the service.
	 */
	@Proxy(method = "addOpenUser", inarg ="OpenAccountDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/addopenuser")
	public ReturnValueDomain<String> addOpenUser(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		OpenAccountDomain openaccount = null;
		
		try {
			openaccount = JsonUtil.request2Domain(request, OpenAccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		return userService.addopenuser(openaccount);
	}
	
}
