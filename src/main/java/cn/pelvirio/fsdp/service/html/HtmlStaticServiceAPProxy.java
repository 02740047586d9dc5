/*
 * Seven static entry points for page-static settings and jobs, each following one pattern. Each
 * resolves the current request and reads the login token from its session. It then either fetches
 * the htmlStaticServiceAP bean and calls the same-named method with a request wrapper, or calls
 * the matching service/pelvirio/html path through ServiceCaller with the token in the query
 * string. The four queries send an empty string in place of an argument; addStaticJob,
 * deleteStaticJob and updateStaticPlan send their argument. Every method needs a request bound to
 * the calling thread.
 */
package cn.pelvirio.fsdp.service.html;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticJobListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticPlanListDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 页面静态化服务代理：本地时直接调用 HtmlStaticServiceAP，否则经 ServiceCaller 远程调用。
 */
public class HtmlStaticServiceAPProxy {

	/**
	 * No instances; all members are static.
	 */
	private HtmlStaticServiceAPProxy() {
	}

	/**
	 * 静态化参数查询服务
	 */
	public static ReturnValueDomain<SysConfigureParamListDomain> queryStaticConfig() {
		// One path both decides local versus remote and names the remote endpoint, so changing it
		// changes both the routing and the target.
		String apuri = "service/pelvirio/html/queryStaticConfig";
		// Outside a request-bound thread getRequestAttributes is null and this line throws.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			// The query takes no argument, so the wrapper and the remote body both get an empty
			// string in its place.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
			return serviceap.queryStaticConfig(requestwrapper);
		} else {
			// TypeReference keeps the generic result type so fastjson can rebuild
			// SysConfigureParamListDomain inside the ReturnValueDomain.
			ReturnValueDomain<SysConfigureParamListDomain> ret = ServiceCaller.call(apuri + "?token=" + token, "",
					new TypeReference<ReturnValueDomain<SysConfigureParamListDomain>>() {});
			return ret;
		}
	}

	/**
	 * 静态化idsource参数查询服务
	 */
	public static ReturnValueDomain<List<String>> queryIdsource() {
		// Same routing as queryStaticConfig; the result is a plain list of strings inside
		// ReturnValueDomain.
		String apuri = "service/pelvirio/html/queryIdsource";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
			return serviceap.queryIdsource(requestwrapper);
		} else {
			ReturnValueDomain<List<String>> ret = ServiceCaller.call(apuri + "?token=" + token, "",
					new TypeReference<ReturnValueDomain<List<String>>>() {});
			return ret;
		}
	}

	/**
	 * 静态化计划参数查询服务
	 */
	public static ReturnValueDomain<StaticPlanListDomain> queryStaticPlan() {
		// Same pattern, returning the plans inside a StaticPlanListDomain.
		String apuri = "service/pelvirio/html/queryStaticPlan";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
			return serviceap.queryStaticPlan(requestwrapper);
		} else {
			ReturnValueDomain<StaticPlanListDomain> ret = ServiceCaller.call(apuri + "?token=" + token, "",
					new TypeReference<ReturnValueDomain<StaticPlanListDomain>>() {});
			return ret;
		}
	}

	/**
	 * 静态化作业参数查询服务
	 */
	public static ReturnValueDomain<StaticJobListDomain> queryStaticJob() {
		// Same pattern for the job list, the type that addStaticJob and deleteStaticJob take back
		// as input, wrapped in a ReturnValueDomain.
		String apuri = "service/pelvirio/html/queryStaticJob";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
			return serviceap.queryStaticJob(requestwrapper);
		} else {
			ReturnValueDomain<StaticJobListDomain> ret = ServiceCaller.call(apuri + "?token=" + token, "",
					new TypeReference<ReturnValueDomain<StaticJobListDomain>>() {});
			return ret;
		}
	}

	/**
	 * 动态添加静态化作业
	 */
	public static ReturnValueDomain<String> addStaticJob(ReturnValueDomain<StaticJobListDomain> arg) {
		// Mutating calls forward arg itself, a ReturnValueDomain wrapping the job list, as the
		// wrapper payload or the remote body. The reply carries a String result.
		String apuri = "service/pelvirio/html/addStaticJob";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			// arg reaches the local service through the wrapper, so local and remote calls receive
			// the same input.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.addStaticJob(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 动态删除静态化作业
	 */
	public static ReturnValueDomain<String> deleteStaticJob(ReturnValueDomain<StaticJobListDomain> arg) {
		// Same routing as addStaticJob with the deleteStaticJob path and method; nothing is
		// checked here before forwarding.
		String apuri = "service/pelvirio/html/deleteStaticJob";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.deleteStaticJob(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改静态化计划
	 */
	public static ReturnValueDomain<String> updateStaticPlan(ReturnValueDomain<StaticPlanListDomain> arg) {
		// Takes a plan list rather than a job list, but forwards it exactly as the job calls do.
		String apuri = "service/pelvirio/html/updateStaticPlan";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			HtmlStaticServiceAP serviceap = BeanUtil.getBean("htmlStaticServiceAP", HtmlStaticServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.updateStaticPlan(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * Falls back to an empty token when the session has no login, so remote calls still carry an
	 * empty token parameter.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
