/*
 * Offers email query and send operations that run in-process or over the service protocol. Each
 * method takes the request bound to the current thread and gets the session token via getToken. It
 * then asks ContextUtil whether its URI is local. A local URI makes the method fetch the
 * emailServiceAP bean and pass it a wrapper holding request, token and argument. Otherwise
 * ServiceCaller sends the argument to the URI with the token in the query string.
 */
package cn.pelvirio.fsdp.service.email;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEmail;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.email.domain.EmailListDomain;
import cn.pelvirio.fsdp.service.email.domain.EmailQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class EmailServiceAPProxy {
	
	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private EmailServiceAPProxy () {
		
	}

	/**
	 * Returns one page of SysEmail records that match the query domain.
	 */
	public static ReturnValueDomain<PageDomain<SysEmail>> query (EmailQueryDomain arg) {
		String apuri = "/service/pelvirio/email/query";

		// Spring's RequestContextHolder supplies the request, so the caller must be on a thread
		// serving an HTTP request.
		ServletRequestAttributes servletrequestattributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes ();
		HttpServletRequest request = servletrequestattributes.getRequest();
		String token = getToken (request);
		// A local URI sends the call straight to the bean; a remote one goes through
		// ServiceCaller.
		if (ContextUtil.isLocalUri(request, apuri)) {
			EmailServiceAP serviceap = BeanUtil.getBean ("emailServiceAP", EmailServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper (request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// For token abc this calls /service/pelvirio/email/query?token=abc. The TypeReference
			// keeps PageDomain's element type for fastjson.
			ReturnValueDomain<PageDomain<SysEmail>> ret = ServiceCaller.call(apuri+"?token="+token, arg, 
					new TypeReference<ReturnValueDomain<PageDomain<SysEmail>>>(){});
			return ret;
		}		
	}
	
	/**
	 * Sends the emails in the list domain and returns a string result, by the same local-or-remote
	 * route as query.
	 */
	public static ReturnValueDomain<String> send(EmailListDomain arg) {
		String apuri = "/service/pelvirio/email/send";

		ServletRequestAttributes servletrequestattributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes ();
		HttpServletRequest request = servletrequestattributes.getRequest();
		String token = getToken (request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			EmailServiceAP serviceap = BeanUtil.getBean ("emailServiceAP", EmailServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper (request, token, arg);
			return serviceap.send(requestwrapper);
		} else {
			// With no login the token is empty, so the URI ends in ?token= with nothing after it.
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, 
					new TypeReference<ReturnValueDomain<String>>(){});
			return ret;
		}
	}
	
	/**
	 * Returns the session login's token, or an empty string when NonUtil finds no login domain.
	 */
	private static String getToken (HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain (request);
		return  NonUtil.isNotNon (logindomain) ? logindomain.getToken () : "";
	}

}
