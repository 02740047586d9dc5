/*
 * Spring controller exposing the role and permission endpoints under service/pelvirio/permission.
 * Every handler follows the same path: it parses the JSON request body into a domain object with
 * JsonUtil.request2Domain, returns a failure result if parsing throws, and checks the required
 * fields with ValidateUtil. It then either answers directly or passes the object to the injected
 * PermissionService. Login data is read through TokenUtil. checkPermission and getPermissionTree
 * work from the logged-in user's cached permission list. roleadd and roleupdate run the same
 * cross-field checks through rolecheck before they delegate.
 */
package cn.pelvirio.fsdp.service.permission;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.domain.TreeNodeDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysModulepermission;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;
import cn.pelvirio.common.pojo.SysUserrole;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionDomain;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionNodeDomain;
import cn.pelvirio.fsdp.service.permission.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.permission.domain.SysRoleListDomain;
import cn.pelvirio.fsdp.service.permission.domain.UserRoleListDomain;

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
 * 角色权限模块处理类
 */
@Controller
@Scope("singleton")
@RequestMapping(value = "service/pelvirio/permission")
public class PermissionServiceAP {
	/**
	 * Every handler uses this logger only to record the exception when the request body cannot be
	 * parsed into its domain object.
	 */
	private final Logger	logger	= LoggerFactory.getLogger(this.getClass());

	/**
	 * 角色权限管理功能对象
	 */
	@Autowired
	private PermissionService service;

	/**
	 * 权限检查
	 * 
	 * @param request
	 *            请求参数
	 * @return 检查结果
	 */
	@Proxy(method = "checkPermission", inarg = "SysModulepermission", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/checkpermission")
	public ReturnValueDomain<String> checkPermission(HttpServletRequest request) {
		// Each exit reuses this one result object, and setFail or setSuccess fills it in before it
		// is returned.
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 将请求报文转成对象
		SysModulepermission permission = null;
		try {
			permission = JsonUtil.request2Domain(request, SysModulepermission.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// permissionid carries a comma-separated list of permission IDs to test. An empty ID or an
		// unparsable body is refused before any login lookup happens.
		if (NonUtil.isNon(permission) || NonUtil.isNon(permission.getPermissionid()))
			return ret.setFail("您无此权限");

		// The permissions are read from the login data bound to this request, not from the request
		// body, so the caller can only ask about the current user's own permissions.
		LoginDomain login = TokenUtil.get(request);

		if (NonUtil.isNon(login))
			return ret.setFail("您无此权限");

		List<UserPermissionViewDomain> permissionlist = login.getUserpermissionlist();
		if (NonUtil.isNon(permissionlist))
			return ret.setFail("您无此权限");

		// The permissionname field is used here as the check mode ("and" or "or"), not as a
		// permission name. Without it, the request is refused.
		if (NonUtil.isNon(permission.getPermissionname()))
			return ret.setFail("您无此权限");

		// The mode is lowercased, so "OR" and "And" are accepted. Any value other than "and" or
		// "or" runs the loop but reaches neither success branch, so it always fails.
		String checktype = permission.getPermissionname().toLowerCase();

		String permissionids = permission.getPermissionid();

		// The IDs are not trimmed. "A, B" therefore looks up " B" with its leading space.
		// String.split also drops trailing empty pieces, so "A,B," yields two IDs.
		String[] permissionAry = permissionids.split(",");
		int counter = 0;
		// counter holds how many requested IDs appear anywhere in the user's list. The inner break
		// makes each requested ID count at most once, even if the user's list repeats it. A
		// repeated requested ID is counted once for each repetition.
		for (String permissionid : permissionAry) {
			for (UserPermissionViewDomain domain : permissionlist) {
				if (permissionid.equals(domain.getPermissionid())) {
					counter++;
					break;
				}
			}
			// In "or" mode the first match returns at once. For IDs "A,B" where the user holds
			// only B: after A the counter is 0, and after B it is 1, so the check passes.
			if ("or".equals(checktype) && counter >= 1)
				return ret.setSuccess("权限检查通过");

		}
		// "and" mode passes only when every listed ID matched. With "A,B" and a user holding only
		// B, the counter is 1 and the length is 2, so the check fails.
		if ("and".equals(checktype) && counter == permissionAry.length)
			return ret.setSuccess("权限检查通过");

		return ret.setFail("您无此权限");
	}

	/**
	 * 查询指定岗位角色的权限
	 * 
	 * @param request
	 *            请求参数
	 * @return 查询结果
	 */
	@Permission(permission = "FSDP_ROLE_08")
	@Proxy(method = "rolepermissionquery", inarg = "SysRole", outarg = "ReturnValueDomain<RolePermissionDomain>")
	@ResponseBody
	@RequestMapping(value = "/rolepermissionquery")
	public ReturnValueDomain<RolePermissionDomain> rolePermissionQuery(HttpServletRequest request) {
		ReturnValueDomain<RolePermissionDomain> ret = new ReturnValueDomain<RolePermissionDomain>();

		// 将请求报文转成对象
		SysRole sysrole = null;
		try {
			sysrole = JsonUtil.request2Domain(request, SysRole.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// 添加参数校验字段
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// roleid is the only field checked, as a string, before the service query runs.
		items.add(new ValidateItem("roleid", "岗位角色ID", false, DataType.STRING));

		ReturnValueDomain<RolePermissionDomain> validret = ValidateUtil.check(sysrole, items);
		if (validret.isFail()) {
			return validret;
		}
		// 如果当前登录用户信息不为空，赋值操作用户信息
		String token = TokenUtil.parsetoken(request);
		// The token is looked up only when one was parsed. When a login is found, its orgnode
		// always replaces any orgnode the client sent. The login, which may be null, is also
		// passed on to the service.
		LoginDomain logindomain = (null == token) ? null : TokenUtil.query(token);
		if (NonUtil.isNotNon(logindomain)) {
			sysrole.setOrgnode(logindomain.getOrgnode());
		}
		return this.service.rolePermissionQuery(sysrole, logindomain);

	}

	/**
	 * 查询用户岗位角色
	 * 
	 * @param request
	 *            角色参数
	 * @return 查询结果
	 */
	@Permission(permission = "FSDP_ROLE_01")
	@Proxy(method = "rolequery", inarg = "RoleQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysRole>>")
	@ResponseBody
	@RequestMapping(value = "/rolequery")
	public ReturnValueDomain<PageDomain<SysRole>> rolequery(HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysRole>> ret = new ReturnValueDomain<PageDomain<SysRole>>();

		// 将请求报文转成对象
		RoleQueryDomain rolequerydomain = null;
		try {
			rolequerydomain = JsonUtil.request2Domain(request, RoleQueryDomain.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// Unlike rolePermissionQuery, the login's orgnode is filled in only when the request left
		// orgnode empty, so an explicit orgnode from the client is kept.
		if (NonUtil.isNon(rolequerydomain.getSysrole().getOrgnode())) {

			// 如果当前登录用户信息不为空，赋值当前登录用户操作组织节点
			String token = TokenUtil.parsetoken(request);
			LoginDomain logindomain = (null == token) ? null : TokenUtil.query(token);
			if (NonUtil.isNotNon(logindomain)) {
				rolequerydomain.getSysrole().setOrgnode(logindomain.getOrgnode());
			}
		}
		return this.service.rolequery(rolequerydomain);

	}

	/**
	 * 查询岗位角色
	 * 
	 * @param request
	 *            请求参数
	 * @return 角色列表
	 */
	@Proxy(method = "queryBySelect", inarg = "SysRole", outarg = "ReturnValueDomain<List<SysRole>>")
	@ResponseBody
	@RequestMapping(value = "/querybyselect")
	public ReturnValueDomain<List<SysRole>> queryBySelect(HttpServletRequest request) {
		ReturnValueDomain<List<SysRole>> ret = new ReturnValueDomain<List<SysRole>>();

		// 将请求报文转成对象
		SysRole roledomain = null;
		try {
			roledomain = JsonUtil.request2Domain(request, SysRole.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// The parsed role goes to the service as-is. No field validation or login lookup happens
		// here.
		return this.service.queryBySelect(roledomain);

	}

	/**
	 * 查询岗位角色
	 * 
	 * @param request
	 *            请求参数
	 * @return 角色
	 */
	@Proxy(method = "queryByRoleid", inarg = "SysRole", outarg = "ReturnValueDomain<List<SysRole>>")
	@ResponseBody
	@RequestMapping(value = "/querybyroleid")
	public ReturnValueDomain<List<SysRole>> queryByRoleid(HttpServletRequest request) {
		ReturnValueDomain<List<SysRole>> ret = new ReturnValueDomain<List<SysRole>>();

		// 将请求报文转成对象
		SysRole roledomain = null;
		try {
			roledomain = JsonUtil.request2Domain(request, SysRole.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// Like queryBySelect, this passes the parsed role straight through without validation.
		return this.service.queryByRoleid(roledomain);

	}

	/**
	 * 添加岗位角色
	 * 
	 * @param request
	 *            带有岗位角色的权限管理类
	 * @return 添加结果
	 */
	@Permission(permission = "FSDP_ROLE_02")
	@Proxy(method = "roleadd", inarg = "RolePermissionDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/roleadd")
	public ReturnValueDomain<String> roleadd(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 将请求报文转成对象
		RolePermissionDomain rolepermissiondomain = null;
		try {
			rolepermissiondomain = JsonUtil.request2Domain(request, RolePermissionDomain.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// Only the nested SysRole is field-checked here. The lists inside the domain are checked
		// later in rolecheck.
		SysRole sysrole = rolepermissiondomain.getSysrole();

		// 添加参数校验字段
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("rolename", "岗位角色名称", false, DataType.STRING));
		items.add(new ValidateItem("rolelvl", "岗位角色等级", false, DataType.STRING));
		items.add(new ValidateItem("roletype", "岗位角色类型", false, DataType.STRING));
		items.add(new ValidateItem("usercount", "人数限制", true, DataType.INTEGER));

		// Field validation must come before rolecheck, because rolecheck calls
		// getRoletype().equals and relies on roletype having passed this check.
		ReturnValueDomain<String> validret = ValidateUtil.check(sysrole, items);
		if (validret.isFail()) {
			return validret;
		}

		// 角色数据校验
		ReturnValueDomain<String> checkret = this.rolecheck(rolepermissiondomain);
		if (checkret.isFail()) {
			// Only the description is copied across, so the caller gets a fresh failure carrying
			// rolecheck's message.
			return ret.setFail(checkret.getResultdesc());
		}

		return this.service.roleadd(rolepermissiondomain);

	}

	/**
	 * Applies the cross-field rules shared by roleadd and roleupdate and returns the first failure
	 * it finds. Nothing is written, so the service is called only after this returns success.
	 */
	private ReturnValueDomain<String> rolecheck(RolePermissionDomain rolepermissiondomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		SysRole sysrole = rolepermissiondomain.getSysrole();
		List<SysRolerel> rolerellist = rolepermissiondomain.getRolerellist();
		List<SysUserrole> userrolelist = rolepermissiondomain.getUserrolelist();
		List<RolePermissionNodeDomain> rolepermissionlist = rolepermissiondomain.getRolepermissionlist();

		// An organisation-type role ("组织岗位角色") must name an orgid. For other types, orgid is not
		// checked.
		if (sysrole.getRoletype().equals("组织岗位角色") && NonUtil.isNon(sysrole.getOrgid())) {
			return ret.setFail("岗位角色类型为【组织岗位角色】时，必须选择组织节点");
		}

		// A standard-type role ("标准岗位角色") may not list roles to inherit from. For this type,
		// rolerellist is read with size(), not through NonUtil.
		if (sysrole.getRoletype().equals("标准岗位角色") && rolerellist.size() > 0) {
			return ret.setFail("岗位角色类型为【标准岗位角色】时，不能继承其他岗位角色");
		}

		// The user-role entries are checked only when the list is present. Each entry needs userid
		// and type, and type must be "基本岗位" or "兼任岗位".
		if (NonUtil.isNotNon(userrolelist)) {
			// 添加参数校验字段 键值
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
			items.add(new ValidateItem("type", "用户岗位类型", false, DataType.STRING));

			ReturnValueDomain<String> validret = ValidateUtil.checkForList(userrolelist, items);
			if (validret.isFail()) {
				// The result is relabelled with getResultlistString, so the message carries the
				// per-entry validation results from checkForList.
				return validret.setFail(validret.getResultlistString());
			}
			for (SysUserrole userrole : userrolelist) {
				if (!userrole.getType().equals("基本岗位") && !userrole.getType().equals("兼任岗位")) {
					return ret.setFail("岗位角色类型错误，只能是【基本岗位、兼任岗位】");
				}
			}

		}
		// Each permission node that is supplied must carry a permissionid. Node IDs are not
		// checked here.
		if (NonUtil.isNotNon(rolepermissionlist)) {
			// 添加参数校验字段 键值
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("permissionid", "权限ID", false, DataType.STRING));

			ReturnValueDomain<String> validret = ValidateUtil.checkForList(rolepermissionlist, items);
			if (validret.isFail()) {
				return validret.setFail(validret.getResultlistString());
			}
		}

		return ret.setSuccess("角色校验成功");
	}

	/**
	 * 修改岗位角色
	 * 
	 * @param request
	 *            待修改的岗位角色信息
	 * @return 修改结果
	 */
	@Permission(permission = "FSDP_ROLE_03")
	@Proxy(method = "roleupdate", inarg = "RolePermissionDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/roleupdate")
	public ReturnValueDomain<String> roleupdate(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 将请求报文转成对象
		RolePermissionDomain rolepermissiondomain = null;
		try {
			rolepermissiondomain = JsonUtil.request2Domain(request, RolePermissionDomain.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		SysRole sysrole = rolepermissiondomain.getSysrole();

		// 添加参数校验字段
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// An update checks the same fields as roleadd, plus roleid to identify the row and state.
		items.add(new ValidateItem("roleid", "岗位角色ID", false, DataType.STRING));
		items.add(new ValidateItem("rolename", "岗位角色名称", false, DataType.STRING));
		items.add(new ValidateItem("rolelvl", "岗位角色等级", false, DataType.STRING));
		items.add(new ValidateItem("roletype", "岗位角色类型", false, DataType.STRING));
		items.add(new ValidateItem("usercount", "人数限制", true, DataType.INTEGER));
		items.add(new ValidateItem("state", "状态", false, DataType.STRING));

		ReturnValueDomain<String> validret = ValidateUtil.check(sysrole, items);
		if (validret.isFail()) {
			return validret;
		}

		// 角色数据校验
		ReturnValueDomain<String> checkret = this.rolecheck(rolepermissiondomain);
		if (checkret.isFail()) {
			return ret.setFail(checkret.getResultdesc());
		}

		return this.service.roleupdate(rolepermissiondomain);

	}

	/**
	 * 删除指定岗位角色信息
	 * 
	 * @param request
	 *            待删除的岗位角色
	 * @return 删除结果
	 */
	@Permission(permission = "FSDP_ROLE_04")
	@Proxy(method = "roledelete", inarg = "SysRoleListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/roledelete")
	public ReturnValueDomain<String> roledelete(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 将请求报文转成对象
		SysRoleListDomain rolelistdomain = null;
		try {
			rolelistdomain = JsonUtil.request2Domain(request, SysRoleListDomain.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// A batch delete takes a list of roles, and every entry must carry a roleid before
		// anything is passed to the service.
		List<SysRole> sysrolelist = rolelistdomain.getRolelist();
		// 添加参数校验字段 键值
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("roleid", "岗位角色ID", false, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(sysrolelist, items);
		if (validret.isFail()) {
			return validret;
		}
		// The service result replaces the local result object and is returned unchanged.
		ret = this.service.roledelete(rolelistdomain);
		return ret;

	}

	/**
	 * 设定用户的岗位角色
	 * 
	 * @param request
	 *            为用户添加指定的角色
	 * @return 添加结果
	 */
	@Permission(permission = "FSDP_ROLE_06")
	@Proxy(method = "userroleadd", inarg = "UserRoleListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/userroleadd")
	public ReturnValueDomain<String> userroleadd(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 将请求报文转成对象
		UserRoleListDomain userrolelistdomain = null;
		try {
			userrolelistdomain = JsonUtil.request2Domain(request, UserRoleListDomain.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// 添加参数校验字段
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("userid", "用户编码", false, DataType.STRING));
		items.add(new ValidateItem("roleid", "岗位角色编码", false, DataType.STRING));
		items.add(new ValidateItem("type", "岗位类型", false, DataType.STRING));

		// Every entry needs userid, roleid and type. type is then limited to the same two values
		// that rolecheck enforces for role-embedded user links.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(userrolelistdomain.getUserrolelist(), items);
		if (validret.isFail()) {
			return validret;
		}
		for (SysUserrole userrole : userrolelistdomain.getUserrolelist()) {
			if (!userrole.getType().equals("基本岗位") && !userrole.getType().equals("兼任岗位")) {
				return ret.setFail("岗位角色类型错误，只能是【基本岗位、兼任岗位】");
			}
		}

		return this.service.userroleadd(userrolelistdomain);

	}

	/**
	 * 取消用户角色
	 * 
	 * @param request
	 *            待取消的用户角色
	 * @return 删除结果
	 */
	@Permission(permission = "FSDP_ROLE_07")
	@Proxy(method = "userroledelete", inarg = "UserRoleListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/userroledelete")
	public ReturnValueDomain<String> userroledelete(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 将请求报文转成对象
		UserRoleListDomain userrolelistdomain = null;
		try {
			userrolelistdomain = JsonUtil.request2Domain(request, UserRoleListDomain.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// 添加参数校验字段
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// A removal needs only userid and roleid per entry. Unlike userroleadd, type is neither
		// required nor checked.
		items.add(new ValidateItem("userid", "用户编码", false, DataType.STRING));
		items.add(new ValidateItem("roleid", "岗位角色编码", false, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(userrolelistdomain.getUserrolelist(), items);
		if (validret.isFail()) {
			return validret;
		}
		return this.service.userroledelete(userrolelistdomain);

	}

	/**
	 * 查询登录用户权限树，并勾选指定角色已有的权限
	 * 
	 * @param request
	 *            角色参数
	 * @return 权限树节点
	 */
	@Proxy(method = "getPermissiontree", inarg = "SysRole", outarg = "ReturnValueDomain<List<TreeNodeDomain>>")
	@RequestMapping(value = "/getpermissiontree")
	@ResponseBody
	public ReturnValueDomain<List<TreeNodeDomain>> getPermissionTree(HttpServletRequest request) {

		ReturnValueDomain<List<TreeNodeDomain>> ret = new ReturnValueDomain<List<TreeNodeDomain>>();

		// 将请求报文转成对象
		SysRole sysrole = null;
		try {
			sysrole = JsonUtil.request2Domain(request, SysRole.class);
		} catch (Exception e) {
			this.logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// 获取登录用户信息
		LoginDomain login = TokenUtil.get(request);
		// Without login data, no tree can be built, because the nodes come only from the logged-in
		// user's own permissions.
		if (NonUtil.isNon(login)) {
			return ret.setFail("获取登录用户信息失败");
		}

		// 将查询到的权限转为树节点
		List<TreeNodeDomain> list = new ArrayList<TreeNodeDomain>();
		TreeNodeDomain treenode;
		// One node is built per permission the user holds: id is nodeid, pid is parentnodeid, and
		// the permissionid is carried in the orgnode field. Every node starts expanded and
		// unchecked.
		List<UserPermissionViewDomain> userpermissionlist = login.getUserpermissionlist();
		for (UserPermissionViewDomain permissionview : userpermissionlist) {
			treenode = new TreeNodeDomain();
			treenode.setId(permissionview.getNodeid());
			treenode.setPid(permissionview.getParentnodeid());
			treenode.setOrgnode(permissionview.getPermissionid());
			treenode.setName(permissionview.getNodename());
			treenode.setOpen("true");
			treenode.setChecked(false);
			list.add(treenode);
		}
		// With no role in the request, the user's full tree is returned with nothing checked.
		if (NonUtil.isNon(sysrole) || NonUtil.isNon(sysrole.getRoleid())) {
			return ret.setSuccess("角色权限查询成功", list);
		}
		// 查询指定角色权限列表
		ReturnValueDomain<RolePermissionDomain> rolepret = this.service.rolePermissionQuery(sysrole, login);
		// The role query gets the full login object as its second argument, the same way
		// rolePermissionQuery passes the token's login data.
		if (rolepret.isFail()) {
			return ret.setFail(rolepret.getResultdesc());
		}

		RolePermissionDomain rolepermissiondomain = rolepret.getObject();
		// If the role has no domain or no permission nodes, the unchecked tree is still returned
		// as a success.
		if (NonUtil.isNon(rolepermissiondomain)) {
			return ret.setSuccess("角色权限查询成功", list);
		}

		List<RolePermissionNodeDomain> rolepermissionslist = rolepermissiondomain.getRolepermissionlist();

		if (NonUtil.isNon(rolepermissionslist)) {
			return ret.setSuccess("角色权限查询成功", list);
		}
		// Each tree node is marked checked if any of the role's permission nodes has the same
		// nodeid. Role permissions that are absent from the user's own tree are never added.
		// Example: with user nodes 1, 2 and 3 and role nodes 2 and 5, only node 2 is checked.
		for (TreeNodeDomain treenode2 : list) {

			for (RolePermissionNodeDomain rolepermissionnode : rolepermissionslist) {
				if (!treenode2.getId().equals(rolepermissionnode.getNodeid())) {
					continue;
				}
				treenode2.setChecked(true);
				break;
			}

		}

		return ret.setSuccess("角色权限查询成功", list);

	}

}
