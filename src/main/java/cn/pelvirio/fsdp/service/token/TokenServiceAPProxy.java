/*
 * Routes token operations (paged query, delete, generate and refresh) either to the TokenServiceAP
 * bean in this process or to a remote endpoint through ServiceCaller, choosing per call with
 * ContextUtil.isLocalUri. Each method takes the thread-bound request and the caller's own login
 * token from the session. Locally it passes both, with the argument, in an
 * HttpServletRequestWrapper; remotely it appends the token to the URI and decodes the reply into a
 * typed ReturnValueDomain.
 */
package cn.pelvirio.fsdp.service.token;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.token.domain.TokenListDomain;
import cn.pelvirio.fsdp.service.token.domain.TokenQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 令牌服务代理：本地时直接调用 TokenServiceAP，否则经 ServiceCaller 远程调用。
 */
public class TokenServiceAPProxy {

	/**
	 * Blocks instantiation; all behaviour is in static methods.
	 */
	private TokenServiceAPProxy() {
	}

	/**
	 * 分页查询令牌
	 */
	public static ReturnValueDomain<PageDomain<SysToken>> query(TokenQueryDomain arg) {
		// Used both to decide the local route and as the remote path.
		String apuri = "service/pelvirio/token/query";
		// Requires a request bound to the current thread, otherwise getRequestAttributes returns
		// null and this line throws.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TokenServiceAP serviceap = BeanUtil.getBean("tokenServiceAP", TokenServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// The TypeReference subclass carries PageDomain<SysToken> into fastjson so page rows
			// come back as SysToken objects.
			ReturnValueDomain<PageDomain<SysToken>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysToken>>>() {});
			return ret;
		}
	}

	/**
	 * 删除令牌
	 */
	public static ReturnValueDomain<String> delete(TokenListDomain arg) {
		String apuri = "service/pelvirio/token/delete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TokenServiceAP serviceap = BeanUtil.getBean("tokenServiceAP", TokenServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.delete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 生成令牌
	 */
	public static ReturnValueDomain<String> genToken(SysToken arg) {
		// The caller's own session token goes into the URI, while the SysToken argument travels
		// separately as the payload.
		String apuri = "service/pelvirio/token/gentoken";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TokenServiceAP serviceap = BeanUtil.getBean("tokenServiceAP", TokenServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.genToken(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 刷新令牌
	 */
	public static ReturnValueDomain<String> refreshToken(SysToken arg) {
		// The URI segment is refresh, not refreshtoken, so it does not follow the method name.
		String apuri = "service/pelvirio/token/refresh";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TokenServiceAP serviceap = BeanUtil.getBean("tokenServiceAP", TokenServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.refreshToken(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * A session without a LoginDomain yields an empty string, so the token query parameter is
	 * present but empty instead of holding the text "null".
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
