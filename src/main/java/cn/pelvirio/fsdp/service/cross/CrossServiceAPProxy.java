/*
 * Runs the cross-action paging query either inside this process or through the service protocol,
 * depending on where its URI is served. querycross takes the HTTP request bound to the current
 * thread and gets the session login token via getToken. It then either hands a wrapped request to
 * the crossServiceAP bean or sends the argument to the URI with the token as a query parameter.
 */
package cn.pelvirio.fsdp.service.cross;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCrossaction;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.cross.domain.SysCrossactionQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CrossServiceAPProxy {
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private CrossServiceAPProxy () {
		
	}
	
	public static ReturnValueDomain<PageDomain<SysCrossaction>> querycross (SysCrossactionQueryDomain arg) {
		String apuri = "service/pelvirio/cross/querycross";

		// Depends on Spring's thread-bound request, so this must run on a thread that is serving
		// an HTTP request.
		ServletRequestAttributes servletrequestattributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes ();
		HttpServletRequest request = servletrequestattributes.getRequest();
		String token = getToken (request);
		// ContextUtil decides whether this URI is handled locally; the local branch skips the
		// network call.
		if (ContextUtil.isLocalUri(request, apuri)) {
			CrossServiceAP serviceap = BeanUtil.getBean ("crossServiceAP", CrossServiceAP.class);
			// Bundles the original request, the token and the query argument into the one object
			// the bean method takes.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper (request, token, arg);
			return serviceap.querycross(requestwrapper);
		} else {
			// The anonymous TypeReference keeps the full generic type for fastjson. With token abc
			// the target is service/pelvirio/cross/querycross?token=abc.
			ReturnValueDomain<PageDomain<SysCrossaction>> ret = ServiceCaller.call(apuri+"?token="+token, arg, 
					new TypeReference<ReturnValueDomain<PageDomain<SysCrossaction>>>(){});
			return ret;
		}
	}
	
	/**
	 * Gives the session login's token, or an empty string when NonUtil reports no login, which
	 * leaves a bare token= parameter.
	 */
	private static String getToken (HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain (request);
		return  NonUtil.isNotNon (logindomain) ? logindomain.getToken () : "";
	}

}
