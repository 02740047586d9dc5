/*
 * Sends operation-code requests either straight to the local operServiceAp bean or through
 * ServiceCaller, depending on where the service path is served. Each method takes the current
 * servlet request from RequestContextHolder, so it must run on a thread bound to a web request,
 * and it reads the login token from the session. Locally, the bean gets a
 * HttpServletRequestWrapper built from the request, token and argument. Remotely, the token
 * travels as a query parameter, and fastjson's TypeReference keeps the generic return type.
 */
package cn.pelvirio.fsdp.service.oper;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.oper.domain.OperCodeDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 操作验证码服务代理：本地时直接调用 OperServiceAp，否则经 ServiceCaller 远程调用。
 */
public class OperServiceApProxy {

	private OperServiceApProxy() {
	}

	/**
	 * 发送短信验证码
	 */
	public static ReturnValueDomain<String> smscode(OperCodeDomain arg) {
		String apuri = "service/pelvirio/oper/smscode";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		// One path string does two jobs: it decides whether the call is local, and in the remote
		// branch it becomes the called URL, e.g. service/pelvirio/oper/smscode?token=abc.
		if (ContextUtil.isLocalUri(request, apuri)) {
			OperServiceAp serviceap = BeanUtil.getBean("operServiceAp", OperServiceAp.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.smscode(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 校验验证码
	 */
	public static ReturnValueDomain<Object> validation(OperCodeDomain arg) {
		String apuri = "service/pelvirio/oper/validation";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			OperServiceAp serviceap = BeanUtil.getBean("operServiceAp", OperServiceAp.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.validation(requestwrapper);
		} else {
			ReturnValueDomain<Object> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<Object>>() {});
			return ret;
		}
	}

	/**
	 * With no login in the session the token is empty, which still gives a complete URL such as
	 * service/pelvirio/oper/validation?token=.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
