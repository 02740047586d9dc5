/*
 * Gives callers role and permission operations whether or not the permission service runs in this
 * process. Each static method resolves the request bound to the current thread, takes the session
 * token and asks ContextUtil.isLocalUri whether its path is served here. If it is, the
 * permissionServiceAP bean receives a HttpServletRequestWrapper of request, token and argument.
 * Otherwise ServiceCaller posts the argument to the path with ?token= appended, and a
 * TypeReference fixes the generic reply type. The methods share no state beyond the request
 * context.
 */
package cn.pelvirio.fsdp.service.permission;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysModulepermission;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionDomain;
import cn.pelvirio.fsdp.service.permission.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.permission.domain.SysRoleListDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 权限服务代理：本地时直接调用 PermissionServiceAP，否则经 ServiceCaller 远程调用。
 */
public class PermissionServiceAPProxy {

	private PermissionServiceAPProxy() {
	}

	/**
	 * 校验权限
	 */
	public static ReturnValueDomain<String> checkPermission(SysModulepermission arg) {
		// Paths are all lower case, e.g. checkpermission, even where the Java method is camel
		// case, so a path cannot be derived from the method name.
		String apuri = "service/pelvirio/permission/checkpermission";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			// The SysModulepermission argument is passed through unchanged in both branches; only
			// the transport differs.
			return serviceap.checkPermission(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 查询角色权限
	 */
	public static ReturnValueDomain<RolePermissionDomain> rolepermissionquery(SysRole arg) {
		String apuri = "service/pelvirio/permission/rolepermissionquery";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			// The proxy method is named rolepermissionquery, but the local bean method is
			// rolePermissionQuery; the remote path follows the lower-case form.
			return serviceap.rolePermissionQuery(requestwrapper);
		} else {
			// The reply is a single RolePermissionDomain for the given role, the same type that
			// roleadd and roleupdate accept as their argument.
			ReturnValueDomain<RolePermissionDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<RolePermissionDomain>>() {});
			return ret;
		}
	}

	/**
	 * 分页查询角色
	 */
	public static ReturnValueDomain<PageDomain<SysRole>> rolequery(RoleQueryDomain arg) {
		String apuri = "service/pelvirio/permission/rolequery";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.rolequery(requestwrapper);
		} else {
			// The nested TypeReference keeps PageDomain<SysRole>, so each row of the page
			// deserializes as a SysRole.
			ReturnValueDomain<PageDomain<SysRole>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysRole>>>() {});
			return ret;
		}
	}

	/**
	 * 按条件查询角色
	 */
	public static ReturnValueDomain<List<SysRole>> queryBySelect(SysRole arg) {
		// queryBySelect and queryByRoleid take the same SysRole argument and return the same list
		// type. Only the path and the invoked bean method tell them apart, so swapping the two
		// paths would silently change the results.
		String apuri = "service/pelvirio/permission/querybyselect";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryBySelect(requestwrapper);
		} else {
			ReturnValueDomain<List<SysRole>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<List<SysRole>>>() {});
			return ret;
		}
	}

	/**
	 * 按角色id查询角色
	 */
	public static ReturnValueDomain<List<SysRole>> queryByRoleid(SysRole arg) {
		String apuri = "service/pelvirio/permission/querybyroleid";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryByRoleid(requestwrapper);
		} else {
			ReturnValueDomain<List<SysRole>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<List<SysRole>>>() {});
			return ret;
		}
	}

	/**
	 * 新增角色
	 */
	public static ReturnValueDomain<String> roleadd(RolePermissionDomain arg) {
		// Adding and updating both send a RolePermissionDomain, so a role and its permissions
		// travel together in one call.
		String apuri = "service/pelvirio/permission/roleadd";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.roleadd(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改角色
	 */
	public static ReturnValueDomain<String> roleupdate(RolePermissionDomain arg) {
		String apuri = "service/pelvirio/permission/roleupdate";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.roleupdate(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除角色
	 */
	public static ReturnValueDomain<String> roledelete(SysRoleListDomain arg) {
		// Deletion takes this package's SysRoleListDomain, so one call can carry several roles.
		String apuri = "service/pelvirio/permission/roledelete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PermissionServiceAP serviceap = BeanUtil.getBean("permissionServiceAP", PermissionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.roledelete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * The LoginDomain is read from the session on every call rather than cached, so a call made
	 * after login or logout in the same session uses the current token.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
