/*
 * Gives callers organization query, add, update and delete whether or not the organization service
 * runs in this process. Every method repeats one pattern: it resolves the current request, fetches
 * the session token and asks ContextUtil.isLocalUri whether its path is served here. A local path
 * calls the organizationServiceAP bean with a HttpServletRequestWrapper. Any other path goes
 * through ServiceCaller with ?token= appended to the path.
 */
package cn.pelvirio.fsdp.service.org;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.org.domain.OrganizationListDomain;
import cn.pelvirio.fsdp.service.org.domain.OrganizationQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 组织机构服务代理：本地时直接调用 OrganizationServiceAP，否则经 ServiceCaller 远程调用。
 */
public class OrganizationServiceAPProxy {

	private OrganizationServiceAPProxy() {
	}

	/**
	 * 分页查询组织机构
	 */
	public static ReturnValueDomain<PageDomain<SysOrganization>> query(OrganizationQueryDomain arg) {
		String apuri = "service/pelvirio/org/query";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			// The bean is looked up by the name organizationServiceAP on every call, so renaming
			// that bean breaks only the local branch while the remote branch keeps working.
			OrganizationServiceAP serviceap = BeanUtil.getBean("organizationServiceAP", OrganizationServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// The nested TypeReference keeps PageDomain<SysOrganization> through erasure, so the
			// rows of the page deserialize as SysOrganization objects.
			ReturnValueDomain<PageDomain<SysOrganization>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysOrganization>>>() {});
			return ret;
		}
	}

	/**
	 * 新增组织机构
	 */
	public static ReturnValueDomain<String> add(OrganizationListDomain arg) {
		// Add, update and delete share the OrganizationListDomain argument and a String result;
		// only the path and the invoked bean method differ between them.
		String apuri = "service/pelvirio/org/add";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			OrganizationServiceAP serviceap = BeanUtil.getBean("organizationServiceAP", OrganizationServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.add(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改组织机构
	 */
	public static ReturnValueDomain<String> update(OrganizationListDomain arg) {
		String apuri = "service/pelvirio/org/update";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			OrganizationServiceAP serviceap = BeanUtil.getBean("organizationServiceAP", OrganizationServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.update(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除组织机构
	 */
	public static ReturnValueDomain<String> delete(OrganizationListDomain arg) {
		String apuri = "service/pelvirio/org/delete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			OrganizationServiceAP serviceap = BeanUtil.getBean("organizationServiceAP", OrganizationServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			// The argument type matches add and update, so only the path and the bean method
			// select deletion; pointing this path at another operation would still compile.
			return serviceap.delete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * A missing session login becomes an empty string rather than null, so the URL reads
	 * service/pelvirio/org/query?token= instead of ending in the text null that string
	 * concatenation would give.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
