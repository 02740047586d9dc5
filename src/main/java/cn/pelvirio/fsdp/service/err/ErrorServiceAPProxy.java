/*
 * Routes the error-code page query either to the in-process ErrorServiceAP bean or to a remote
 * service, choosing by ContextUtil.isLocalUri on the service path. Both routes carry the login
 * token taken from the session of the request bound to the current thread, so query must run
 * inside a web request.
 */
package cn.pelvirio.fsdp.service.err;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysError;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.err.domain.ErrorQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 错误码服务代理：本地时直接调用 ErrorServiceAP，否则经 ServiceCaller 远程调用。
 */
public class ErrorServiceAPProxy {

	/**
	 * No instances; the class only holds static calls.
	 */
	private ErrorServiceAPProxy() {
	}

	/**
	 * 分页查询错误码
	 */
	public static ReturnValueDomain<PageDomain<SysError>> query(ErrorQueryDomain arg) {
		String apuri = "service/pelvirio/error/query";
		// RequestContextHolder returns null outside a request-bound thread, and the cast and
		// getRequest then throw.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			ErrorServiceAP serviceap = BeanUtil.getBean("errorServiceAP", ErrorServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// The token goes in the query string. TypeReference keeps the nested generic types so
			// fastjson can rebuild the PageDomain of SysError.
			ReturnValueDomain<PageDomain<SysError>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysError>>>() {});
			return ret;
		}
	}

	private static String getToken(HttpServletRequest request) {
		// With no login the token is empty, so a remote call goes out with "?token=" and nothing
		// after it.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
