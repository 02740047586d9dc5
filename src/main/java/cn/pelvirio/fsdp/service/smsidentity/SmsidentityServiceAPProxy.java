/*
 * Routes an insert of a SysSmsidentity either to the in-process SmsidentityServiceAP bean or to a
 * remote service, and gives the caller the same ReturnValueDomain either way. The method reads the
 * current request from Spring's RequestContextHolder and takes a token from the session login, so
 * it must run on a thread bound to a web request.
 */
package cn.pelvirio.fsdp.service.smsidentity;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * AP接口简单封装出一个Proxy，便于做具体接口使用.<br>
 * 非本地地址时，通过封装好的参数发送到中心调用服务.<br>
 * 本地地址时，产生一个Request包装之后调用AP层.<br>
 * 调用方式都相同<br>
 */
public class SmsidentityServiceAPProxy{

	private SmsidentityServiceAPProxy(){
	}
	
	
public static ReturnValueDomain<cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain> insertSmsidentity(cn.pelvirio.common.pojo.SysSmsidentity arg
		){

	String apuri="/service/pelvirio/smsidentity/insertSmsidentity";
	// Throws NullPointerException when no request is bound to the current thread, because
	// getRequestAttributes then returns null.
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		// When ContextUtil judges the path local, the request, token and argument are wrapped and
		// passed straight to the AP bean, with no network call.
		if(ContextUtil.isLocalUri(request,apuri)) {
		SmsidentityServiceAP serviceap = (SmsidentityServiceAP)BeanUtil.getBean("smsidentityServiceAP", SmsidentityServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.insertSmsidentity(requestwrapper);
		}
	
	 // Otherwise the token is appended as a query parameter; with an empty token the URI ends in
	 // "?token=". The anonymous TypeReference keeps the generic return type at runtime so the
	 // response can be parsed into it.
	 ReturnValueDomain<cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain>>() {});
	return ret;
				
					}
	
	/**
	 * Returns the login domain's token, or an empty string when NonUtil finds no login domain in
	 * the session.
	 */
	private static String getToken(HttpServletRequest request){
	    	LoginDomain logindomain = SessionUtil.getLoginDomain(request);
	    	
	    	String token;
	    	
	    	if(NonUtil.isNotNon(logindomain)) {
	    		token=logindomain.getToken();
	    	}else {
	    		token="";
	    	}
	    	return token;
	    }
	}
