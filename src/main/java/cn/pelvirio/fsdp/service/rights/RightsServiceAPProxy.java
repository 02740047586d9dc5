/*
 * Static entry points for role-right lookup; for role query, add, update and delete; and for
 * user-role add and delete, each routed in-process or remotely. Each method reads the bound
 * servlet request from Spring's RequestContextHolder and takes the session token through getToken.
 * If ContextUtil.isLocalUri accepts the method's path, the rightsServiceAP bean receives an
 * HttpServletRequestWrapper built from the request, token and argument. Otherwise
 * ServiceCaller.call sends the argument to that path with the token as a query parameter, and
 * decodes the reply through a fastjson TypeReference. The seven methods share this shape and
 * differ in path, argument type, target method and result type.
 */
package cn.pelvirio.fsdp.service.rights;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleInfoDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleRightDomain;
import cn.pelvirio.fsdp.service.rights.domain.SysRoleListDomain;
import cn.pelvirio.fsdp.service.rights.domain.UserRoleListDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 角色权限服务代理类
 * 
 */
public class RightsServiceAPProxy {
	private RightsServiceAPProxy() {
		// 防止被实例化
	}

	/**
	 * 角色权限查询
	 * 
	 * @param arg
	 * @return
	 */
	public static ReturnValueDomain<RoleRightDomain> rolerightquery(SysRole arg) {
		// The path has no leading slash. The same string goes to ContextUtil.isLocalUri and, with
		// the token appended, to ServiceCaller.call.
		String apuri = "service/pelvirio/rights/rolerightquery";
		// The caller must be on a thread bound to an HTTP request. Otherwise getRequestAttributes
		// returns null and the following getRequest call throws.
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			// The bean is looked up by name on every call, because the class holds no fields to
			// cache it in.
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.rolerightquery(requestwrapper);
		} else {
			// For example, with token abc the remote URL is
			// service/pelvirio/rights/rolerightquery?token=abc; with no login the token parameter
			// is empty.
			ReturnValueDomain<RoleRightDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<RoleRightDomain>>() {
			});
			return ret;
		}
	}

	/**
	 * 查询角色信息
	 * 
	 * param RoleQueryDomain arg return
	 */
	public static ReturnValueDomain<PageDomain<RoleInfoDomain>> rolequery(RoleQueryDomain arg) {
		// Takes a RoleQueryDomain and returns a page of RoleInfoDomain, so the TypeReference below
		// has to spell out the full nested generic type for the remote reply to decode into those
		// classes.
		String apuri = "service/pelvirio/rights/rolequery";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			// The local branch returns whatever the service bean returns, with no further handling
			// here.
			return serviceap.rolequery(requestwrapper);
		} else {
			ReturnValueDomain<PageDomain<RoleInfoDomain>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<PageDomain<RoleInfoDomain>>>() {
			});
			return ret;
		}
	}

	/**
	 * 增加角色信息
	 * 
	 * param RoleRightDomain arg return
	 */
	public static ReturnValueDomain<String> roleadd(RoleRightDomain arg) {
		// Role add, update and delete all return a ReturnValueDomain of String. Add and update
		// take a RoleRightDomain, the same type rolerightquery returns, while delete takes a
		// SysRoleListDomain.
		String apuri = "service/pelvirio/rights/roleadd";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.roleadd(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {
			});
			return ret;
		}
	}

	/**
	 * 修改角色信息
	 * 
	 * param RoleRightDomain arg return
	 */
	public static ReturnValueDomain<String> roleupdate(RoleRightDomain arg) {
		// Matches roleadd except for the path and the target method roleupdate.
		String apuri = "service/pelvirio/rights/roleupdate";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.roleupdate(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {
			});
			return ret;
		}
	}

	/**
	 * 删除角色信息
	 * 
	 * param SysRoleListDomain arg return
	 */
	public static ReturnValueDomain<String> roledelete(SysRoleListDomain arg) {
		// Both branches receive the SysRoleListDomain unchanged; this proxy does no checks on the
		// list before routing it.
		String apuri = "service/pelvirio/rights/roledelete";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.roledelete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {
			});
			return ret;
		}
	}

	/**
	 * 增加用户角色
	 * 
	 * param UserRoleListDomain arg return
	 */
	public static ReturnValueDomain<String> userroleadd(UserRoleListDomain arg) {
		// User-role add and delete both take a UserRoleListDomain and differ only in path and
		// target method.
		String apuri = "service/pelvirio/rights/userroleadd";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.userroleadd(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {
			});
			return ret;
		}
	}

	/**
	 * 删除用户角色
	 * 
	 * param UserRoleListDomain arg return
	 */
	public static ReturnValueDomain<String> userroledelete(UserRoleListDomain arg) {
		String apuri = "service/pelvirio/rights/userroledelete";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			RightsServiceAP serviceap = (RightsServiceAP) BeanUtil.getBean("rightsServiceAP", RightsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.userroledelete(requestwrapper);
		} else {
			// The decoded ReturnValueDomain is handed straight back to the caller.
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {
			});
			return ret;
		}
	}

	/**
	 * 从session中获取token，如果session中没有则置""
	 * 
	 * @param request
	 * @return
	 */
	private static String getToken(HttpServletRequest request) {
		// Same lookup as the person proxy: the empty default stands unless NonUtil.isNotNon
		// accepts the login domain, whose token is then returned unchanged.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		if (NonUtil.isNotNon(logindomain)) {
			token = logindomain.getToken();
		}
		return token;
	}
}
