/*
 * Spring controller for post-role management under service/pelvirio/rights. It has two queries:
 * one role's rights, and a paged role list. It also adds, updates and deletes roles, and adds or
 * deletes user-role links. Each write handler first checks a named right through RightUtil and
 * parses the request body with JsonUtil. It then validates required fields with ValidateUtil and
 * hands the domain object to RightsService, returning that service's result unchanged. roleadd and
 * roleupdate share rolecheck for the cross-field rules on role type, users and rights. The two
 * query handlers use no right check and instead take the orgnode from the session login when one
 * exists.
 */
package cn.pelvirio.fsdp.service.rights;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;
import cn.pelvirio.common.pojo.SysUserrole;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.util.RightUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleInfoDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleRightDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleRightNodeDomain;
import cn.pelvirio.fsdp.service.rights.domain.SysRoleListDomain;
import cn.pelvirio.fsdp.service.rights.domain.UserRoleListDomain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 岗位角色管理类
 */
@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/rights")
public class RightsServiceAP {

	/**
	 * One logger for the class; it only records the message of a failed request parse.
	 */
	private static Logger logger = LogManager.getLogger();

	/**
	 * Every handler that gets past its checks ends by returning this service's ReturnValueDomain
	 * directly.
	 */
	@Autowired
	private RightsService rightsService;

	/**
	 * 【角色权限查询】<br>
	 * <br>
	 * 如果session中存在登录信息，岗位角色所属节点orgnode取自session<br>
	 * 
	 * @param request
	 * @param inarg SysRole<br>
	 *  roleid【必传】 岗位角色ID<br>
	 *  
	 * @return ReturnValueDomain<RoleRightDomain><br>
	 * 	rolerellist 上层角色列表【本岗位角色继承的岗位角色】<br>
	 * 	userrolelist 普通用户、授权用户列表<br>
	 * 	rolerightlist 当前岗位角色权限列表
	 */
	@Proxy(method = "rolerightquery", inarg = "SysRole", outarg = "ReturnValueDomain<RoleRightDomain>")
	@ResponseBody
	@RequestMapping("/rolerightquery")
	public ReturnValueDomain<RoleRightDomain> rolerightquery(HttpServletRequest request) {
		// Used only to report a parse failure; on the other paths the method returns the
		// validation result or the service result.
		ReturnValueDomain<RoleRightDomain> ret = new ReturnValueDomain<RoleRightDomain>();

		// 解析请求参数
		SysRole sysrole = null;
		try {
			// Any parse exception ends the request here, and its message becomes the fail
			// description.
			sysrole = JsonUtil.request2Domain(request, SysRole.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}

		// 检查必要参数
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// The third argument is false for fields documented as required and true for the optional
		// usercount, so roleid must be present here.
		items.add(new ValidateItem("roleid", "岗位角色ID", false, DataType.STRING));

		// On failure the validator's own result, with its description, is sent back as the
		// response.
		ReturnValueDomain<RoleRightDomain> validret = ValidateUtil.check(sysrole, items);
		if (validret.hasFail())
			return validret;

		// 获取登录信息
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);

		// 设置orgnode
		if (NonUtil.isNotNon(logindomain)) {// 如果Session中存在登录session
			// Unlike rolequery, the session orgnode here replaces whatever orgnode the client
			// sent.
			sysrole.setOrgnode(logindomain.getOrgnode());// 将登录信息中的orgnode设置到请求参数中
		}

		// logindomain is passed even when no session login was found, so the service receives null
		// in that case.
		return rightsService.rolerightquery(sysrole, logindomain);
	}

	/**
	 * 【岗位角色查询】<br>
	 * <br>
	 * 如果传递的orgnode为空【非必传】，则会从session中获取orgnode<br>
	 * @param request
	 * @param inarg RoleQueryDomain<br>
	 * 	sysrole 岗位角色查询条件<br>
	 * 		orgnode【非必传】 维护节点编码<br>
	 * 
	 * @return ReturnValueDomain<PageDomain<RoleInfoDomain>><br>
	 */
	@Proxy(method = "rolequery", inarg = "RoleQueryDomain", outarg = "ReturnValueDomain<PageDomain<RoleInfoDomain>>")
	@ResponseBody
	@RequestMapping("/rolequery")
	public ReturnValueDomain<PageDomain<RoleInfoDomain>> rolequery(HttpServletRequest request) {
		// Carries only the parse failure; success and other outcomes come from the service.
		ReturnValueDomain<PageDomain<RoleInfoDomain>> ret = new ReturnValueDomain<PageDomain<RoleInfoDomain>>();
		// 解析请求参数
		RoleQueryDomain rolequerydomain = null;
		try {
			rolequerydomain = JsonUtil.request2Domain(request, RoleQueryDomain.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}
		
		// The session is consulted only when the client left orgnode blank, so a client-supplied
		// orgnode is kept.
		if (NonUtil.isNon(rolequerydomain.getSysrole().getOrgnode())) {// 如果配置参数中的orgnode为空
			LoginDomain logindomain = SessionUtil.getLoginDomain(request);// 获取登录信息
			if (NonUtil.isNotNon(logindomain)) {// 如果Session中存在登录session
				// With no session login the orgnode stays blank and the query is passed on
				// unchanged.
				rolequerydomain.getSysrole().setOrgnode(logindomain.getOrgnode());// 将默认的orgnode设置到请求参数中
			}
		}
		
		// No field validation is done on this path before the service call.
		return rightsService.rolequery(rolequerydomain);
	}

	/**
	 * 【岗位角色新增】
	 * 
	 * @param request
	 * @param inarg RoleRightDomain<br>
	 * 	sysrole 岗位角色【必传】<br>
	 * 		rolename 岗位角色名称【必传】<br>
	 * 		rolelvl 岗位角色等级【必传】<br>
	 * 		roletype 岗位类型【必传】<br>
	 * 		orgid 组织岗位【岗位类型为【组织岗位角色】时必传】<br>
	 * 		usercount 人数限制【非必传】<br>
	 * 	rolerellist 上层角色列表【非必传，岗位类型为【标准岗位角色】时不能配置】<br>
	 * 	userrolelist 普通用户、授权用户列表【非必传】<br>
	 * 		userid 用户id【必传】<br>
	 * 		type 用户岗位关系【必传】<br>
	 * 			基本岗位<br>
	 * 			兼任岗位<br>
	 * 	rolerightlist 岗位角色权限列表【非必传】<br>
	 * 		岗位角色权限 rightid【必传】<br>
	 * 
	 * @return ReturnValueDomain<String><br>
	 */
	@Proxy(method = "roleadd", inarg = "RoleRightDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/roleadd")
	public ReturnValueDomain<String> roleadd(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// The right is checked before the body is parsed, so a caller without FSDP_ROLE_02 is
		// refused without the request being read.
		if (!RightUtil.checkRight(request, "FSDP_ROLE_02")) {// 岗位角色新增权限（FSDP_ROLE_02）
			return ret.setFail("无岗位角色新增权限");// 提示没有权限
		}

		// 解析请求参数
		RoleRightDomain rolerightdomain = null;
		try {
			rolerightdomain = JsonUtil.request2Domain(request, RoleRightDomain.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}

		// Only the nested sysrole is validated field by field; the three lists are left to
		// rolecheck.
		SysRole sysrole = rolerightdomain.getSysrole();

		// 检查必要参数
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("rolename", "岗位角色名称", false, DataType.STRING));
		items.add(new ValidateItem("rolelvl", "岗位角色等级", false, DataType.STRING));
		items.add(new ValidateItem("roletype", "岗位角色类型", false, DataType.STRING));
		// usercount is optional, but when present it must pass as an integer.
		items.add(new ValidateItem("usercount", "人数限制", true, DataType.INTEGER));

		ReturnValueDomain<String> validret = ValidateUtil.check(sysrole, items);
		if (validret.hasFail())
			return validret;
		
		// 检查岗位角色
		ReturnValueDomain<String> checkret = rolecheck(rolerightdomain);
		if (checkret.hasFail())
			return ret.setFail(checkret.getResultdesc());

		return rightsService.roleadd(rolerightdomain);
	}

	/**
	 * 岗位角色校验
	 * @param rolerightdomain
	 * @return ret
	 */
	private ReturnValueDomain<String> rolecheck(RoleRightDomain rolerightdomain) {
		// Rules are tested in order, and the first one broken returns its message; later rules are
		// then not checked.
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();	
		
		// Shared by roleadd and roleupdate, which both pass in the same RoleRightDomain shape.
		SysRole sysrole = rolerightdomain.getSysrole();
		List<SysRolerel> rolerellist = rolerightdomain.getRolerellist();
		List<SysUserrole> userrolelist = rolerightdomain.getUserrolelist();
		List<RoleRightNodeDomain> rolerightlist = rolerightdomain.getRolerightslist();
		
		// 岗位角色类型为组织岗位角色，必须选择组织节点
		if (sysrole.getRoletype().equals("组织岗位角色")) {
			if (NonUtil.isNon(sysrole.getOrgid())) {// 如果配置组织岗位为空
				return ret.setFail("岗位角色类型为【组织岗位角色】时，必须选择组织节点");
			}
		}
		
		// 岗位角色类型为标准岗位角色，不能配置上层岗位角色
		if (sysrole.getRoletype().equals("标准岗位角色")) {
			// Any non-empty parent-role list is rejected for a standard role; an empty list
			// passes.
			if (rolerellist.size() > 0) {// 如果有配置上层岗位角色
				return ret.setFail("岗位角色类型为【标准岗位角色】时，不能继承其他岗位角色");
			}
		}
		
		// 如果配置普通用户、授权用户列表
		if (NonUtil.isNotNon(userrolelist)) {

			// 检查必要参数
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			// Each user-role entry must carry a userid and a type.
			items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
			items.add(new ValidateItem("type", "用户岗位类型", false, DataType.STRING));
		
			// checkForList validates every element. On failure, getResultlistString joins the
			// per-item messages into the description.
			ReturnValueDomain<String> validret = ValidateUtil.checkForList(userrolelist, items);
			if (validret.hasFail())
				return validret.setFail(validret.getResultlistString());
		
			// 检查岗位关系类型为 基本岗位、兼任岗位
			for (SysUserrole userrole : userrolelist) {
				// 判断岗位
				if (userrole.getType().equals("基本岗位") || userrole.getType().equals("兼任岗位")) {
					// An entry whose type is one of the two allowed labels moves on to the next
					// entry.
					continue;
				}
				// The first entry with any other type fails the whole check. For types [基本岗位, X],
				// the second entry triggers this.
				return ret.setFail("岗位角色类型错误，只能是【基本岗位、兼任岗位】");
			} 
		}
		
		// 如果配置岗位角色权限
		if (NonUtil.isNotNon(rolerightlist)) {

			// 检查必要参数
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			// Each right entry needs only a rightid; no other right field is checked here.
			items.add(new ValidateItem("rightid", "权限ID", false, DataType.STRING));
	
			ReturnValueDomain<String> validret = ValidateUtil.checkForList(rolerightlist, items);
			if (validret.hasFail())
				return validret.setFail(validret.getResultlistString());
		}

		// Reaching here means every configured rule passed; the message is ignored by both
		// callers, which only test hasFail.
		return ret.setSuccess("角色校验成功");
	}
	
	/**
	 * 【岗位角色修改】
	 * 
	 * @param request
	 * @param inarg RoleRightDomain<br>
	 * 	sysrole 岗位角色【必传】<br>
	 * 		roleid 岗位编码【必传】<br>
	 * 		rolename 岗位角色名称【必传】<br>
	 * 		rolelvl 岗位角色等级【必传】<br>
	 * 		roletype 岗位类型【必传】<br>
	 * 		orgid 配置组织岗位【岗位类型为【组织岗位角色】时必传】<br>
	 * 		usercount 人数限制【非必传】<br>
	 * 		state 状态【必传】<br>
	 * 	rolerellist 上层角色列表【非必传，岗位类型为【标准岗位角色】时不能配置】<br>
	 * 	userrolelist 普通用户、授权用户列表【非必传】<br>
	 * 		userid 用户编码【必传】<br>
	 * 		type 用户岗位关系【必传】<br>
	 * 			基本岗位<br>
	 * 			兼任岗位<br>
	 * 	rolerightlist 岗位角色权限列表【非必传】<br>
	 * 		岗位角色权限 rightid【必传】<br>
	 * 
	 * @return ReturnValueDomain<String><br>
	 */
	@Proxy(method = "roleupdate", inarg = "RoleRightDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/roleupdate")
	public ReturnValueDomain<String> roleupdate(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// Same flow as roleadd, but gated by FSDP_ROLE_03.
		if (!RightUtil.checkRight(request, "FSDP_ROLE_03")) {// 岗位角色修改权限（FSDP_ROLE_03）
			return ret.setFail("无岗位角色修改权限");// 提示没有权限
		}

		// 解析请求参数
		RoleRightDomain rolerightdomain = null;
		try {
			rolerightdomain = JsonUtil.request2Domain(request, RoleRightDomain.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}
		
		SysRole sysrole = rolerightdomain.getSysrole();

		// 检查必要参数
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Update adds roleid and state to roleadd's required fields; the rest of the list matches.
		items.add(new ValidateItem("roleid", "岗位角色ID", false, DataType.STRING));
		items.add(new ValidateItem("rolename", "岗位角色名称", false, DataType.STRING));
		items.add(new ValidateItem("rolelvl", "岗位角色等级", false, DataType.STRING));
		items.add(new ValidateItem("roletype", "岗位角色类型", false, DataType.STRING));
		items.add(new ValidateItem("usercount", "人数限制", true, DataType.INTEGER));
		items.add(new ValidateItem("state", "状态", false, DataType.STRING));

		ReturnValueDomain<String> validret = ValidateUtil.check(sysrole, items);
		if (validret.hasFail())
			return validret;

		// 检查岗位角色
		ReturnValueDomain<String> checkret = rolecheck(rolerightdomain);
		if (checkret.hasFail())
			return ret.setFail(checkret.getResultdesc());

		// The service receives the whole domain, including all three lists.
		return rightsService.roleupdate(rolerightdomain);
	}
	
	/**
	 * 【岗位角色删除】
	 * 
	 * @param request
	 * @param inarg SysRoleListDomain<br>
	 * 	rolelist 岗位角色列表<br>
	 * 		roleid 岗位角色id【必传】<br>
	 * 
	 * @return ReturnValueDomain<String><br>
	 */
	@Proxy(method = "roledelete", inarg = "SysRoleListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/roledelete")
	public ReturnValueDomain<String> roledelete(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// Deletion is gated by FSDP_ROLE_04 before parsing.
		if (!RightUtil.checkRight(request, "FSDP_ROLE_04")) {// 岗位角色删除权限（FSDP_ROLE_04）
			return ret.setFail("无岗位角色删除权限");// 提示没有权限
		}
		
		// 解析请求参数
		SysRoleListDomain rolelistdomain = null;
		try {
			rolelistdomain = JsonUtil.request2Domain(request, SysRoleListDomain.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}

		// A batch delete: every role in this list is validated and passed on together.
		List<SysRole> sysrolelist = rolelistdomain.getRolelist();
		
		// 检查必要参数
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("roleid", "岗位角色ID", false, DataType.STRING));
		
		// Every listed role must carry a roleid, or the validator's result is returned and nothing
		// is deleted.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(sysrolelist, items);
		if (validret.hasFail())
			return validret;
		
		// 调用服务层
		ret = rightsService.roledelete(rolelistdomain);
		// The service result is returned as the response.
		return ret;
	}
	
	/**
	 * 【岗位角色与用户关系新增】<br>
	 * 
	 * @param request
	 * @param inarg UserRoleListDomain<br>
	 * 	userrolelist 用户岗位列表<br>
	 * 		userid 用户ID【必传】<br>
	 * 		roleid 岗位角色id【必传】<br>
	 * 		type 类型【必传】<br>
	 * 			基本岗位<br>
	 * 			兼任岗位<br>
	 * 
	 * @return ReturnValueDomain<String><br>
	 */
	@Proxy(method = "userroleadd", inarg = "UserRoleListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/userroleadd")
	public ReturnValueDomain<String> userroleadd(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Gated by FSDP_ROLE_06 before the body is read.
		if (!RightUtil.checkRight(request, "FSDP_ROLE_06")) {// 岗位角色与用户关系新增权限（FSDP_ROLE_06）
			return ret.setFail("无岗位角色与用户关系新增权限");// 提示没有权限
		}
		
		// 解析请求参数
		UserRoleListDomain userrolelistdomain = null;
		try {
			userrolelistdomain = JsonUtil.request2Domain(request, UserRoleListDomain.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}
		
		// 检查必要参数
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// All three fields are required on each entry; userid and roleid identify the link, and
		// type sets its kind.
		items.add(new ValidateItem("userid", "用户编码", false, DataType.STRING));
		items.add(new ValidateItem("roleid", "岗位角色编码", false, DataType.STRING));
		items.add(new ValidateItem("type", "岗位类型", false, DataType.STRING));
		
		// The list is taken from the domain twice, once for validation and once for the type loop
		// below.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(userrolelistdomain.getUserrolelist(), items);
		if (validret.hasFail())
			return validret;
		
		// 检查岗位关系类型为 基本岗位、兼任岗位
		for (SysUserrole userrole : userrolelistdomain.getUserrolelist()) {
			// 判断岗位
			if (userrole.getType().equals("基本岗位") || userrole.getType().equals("兼任岗位")) {
				// An allowed type moves on to the next entry; the labels are the same two that
				// rolecheck accepts.
				continue;
			}
			// The first entry with another type fails the whole batch before the service is
			// called.
			return ret.setFail("岗位角色类型错误，只能是【基本岗位、兼任岗位】");
		}
		
		// The service gets the whole validated list in one call.
		return rightsService.userroleadd(userrolelistdomain); 
	}
	
	/**
	 * 【岗位角色与用户关系删除】<br>
	 * 
	 * @param request
	 * @param inarg UserRoleListDomain<br>
	 * 	userrolelist 用户岗位列表<br>
	 * 		userid 用户ID【必传】<br>
	 * 		roleid 岗位角色id【必传】<br>
	 * 
	 * @return ReturnValueDomain<String><br>
	 */
	@Proxy(method = "userroledelete", inarg = "UserRoleListDomain", outarg = "ReturnValueDomain<String>") 
	@ResponseBody
	@RequestMapping("/userroledelete")
	public ReturnValueDomain<String> userroledelete(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Gated by FSDP_ROLE_07 before parsing.
		if (!RightUtil.checkRight(request, "FSDP_ROLE_07")) {// 岗位角色与用户关系删除权限（FSDP_ROLE_07）
			return ret.setFail("无岗位角色与用户关系删除权限");// 提示没有权限
		}
		
		// 解析请求参数
		UserRoleListDomain userrolelistdomain = null;
		try {
			userrolelistdomain = JsonUtil.request2Domain(request, UserRoleListDomain.class);// 请求参数转换为对象
		} catch (Exception e) {
			logger.error(e.getMessage());
			return ret.setFail(e.getMessage());
		}
		
		// 检查必要参数
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Deletion needs only userid and roleid per entry; type is not required.
		items.add(new ValidateItem("userid", "用户编码", false, DataType.STRING));
		items.add(new ValidateItem("roleid", "岗位角色编码", false, DataType.STRING));
		
		// A failure here returns the validator's result directly, unlike rolecheck's callers.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(userrolelistdomain.getUserrolelist(), items);
		if (validret.hasFail())
			return validret;
		
		// No type check is done before the service call on this path.
		return rightsService.userroledelete(userrolelistdomain);
	}
}
