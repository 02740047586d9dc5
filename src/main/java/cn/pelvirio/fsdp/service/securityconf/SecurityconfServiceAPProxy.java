/*
 * Static entry points that run security-configuration operations either in-process or through a
 * remote call, decided per request. Each method takes the current servlet request from Spring's
 * RequestContextHolder, reads the login token from the session, and asks ContextUtil.isLocalUri
 * whether its fixed URI is served here. If so, it fetches the securityconfServiceAP bean and hands
 * it a request wrapper holding the token and argument; otherwise it sends the argument through
 * ServiceCaller with the token in the query string and a fastjson TypeReference describing the
 * reply. Callers must be on a thread bound to an HTTP request.
 */
package cn.pelvirio.fsdp.service.securityconf;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSecurityconf;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.securityconf.domain.SecurityconfDomain;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SecurityconfServiceAPProxy {

	/**
	 * Private constructor so the class is used only through its static methods.
	 */
	private SecurityconfServiceAPProxy(){}

	
	/***
	 * 增加密码安全配置
	 */
	public static ReturnValueDomain<SysSecurityconf> insertSecurityconf(SysSecurityconf arg){
		String apuri="/service/pelvirio/securityconf/insertSecurityconf";
		
		// RequestContextHolder.getRequestAttributes returns null on a thread with no bound
		// request, and the chained getRequest call then throws NullPointerException.
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		// The same URI string decides the branch here and forms the remote path below, so both
		// routes must agree on it.
		if(ContextUtil.isLocalUri(request,apuri)) {
			SecurityconfServiceAP serviceap=
					BeanUtil.getBean("securityconfServiceAP",SecurityconfServiceAP.class);
				// The wrapper carries the token and argument so the in-process service reads the
				// same input it would get from a remote call.
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.insertSecurityconf(requestwrapper);
		}else {
			// The anonymous TypeReference subclass keeps the full generic type at runtime, letting
			// fastjson build the nested ReturnValueDomain<SysSecurityconf> instead of raw maps.
			ReturnValueDomain<SysSecurityconf> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<SysSecurityconf>>(){});
	
			return ret;
		}
	}
	
	/***
	 * 查询安全配置列表
	 */
	public static ReturnValueDomain<PageDomain<SysSecurityconf>> querySecurityconf(SecurityconfDomain arg){
		// Takes a SecurityconfDomain, whose pageparam and list fields carry the query input, and
		// returns one page of SysSecurityconf records.
		String apuri="/service/pelvirio/securityconf/querySecurityconf";
		
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
			SecurityconfServiceAP serviceap=
					BeanUtil.getBean("securityconfServiceAP",SecurityconfServiceAP.class);
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.querySecurityconf(requestwrapper);
		}else {
			// Here the TypeReference nests two generic levels, ReturnValueDomain around PageDomain
			// around SysSecurityconf, which a plain class literal could not express.
			ReturnValueDomain<PageDomain<SysSecurityconf>> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<PageDomain<SysSecurityconf>>>(){});
	
			return ret;
		}
	}
	
	/***
	 * 校验安全配置-适用密码相关配置
	 */
	public static ReturnValueDomain<SecurityconfDomain> verifyPasswordconf(SecurityconfDomain arg){
		// Both verify methods send and receive a SecurityconfDomain, differing only in URI and the
		// service method called.
		String apuri="/service/pelvirio/securityconf/verifyPasswordconf";
		
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
			SecurityconfServiceAP serviceap=
					BeanUtil.getBean("securityconfServiceAP",SecurityconfServiceAP.class);
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.verifyPasswordconf(requestwrapper);
		}else {
			ReturnValueDomain<SecurityconfDomain> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<SecurityconfDomain>>(){});
	
			return ret;
		}
	}
	
	/***
	 * 校验安全配置-适用密码修改时间
	 */
	public static ReturnValueDomain<SecurityconfDomain> verifyPasswordtime(SecurityconfDomain arg){
		// Same dispatch as verifyPasswordconf, aimed at the password-time check endpoint.
		String apuri="/service/pelvirio/securityconf/verifyPasswordtime";
		
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
			SecurityconfServiceAP serviceap=
					BeanUtil.getBean("securityconfServiceAP",SecurityconfServiceAP.class);
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.verifyPasswordtime(requestwrapper);
		}else {
			ReturnValueDomain<SecurityconfDomain> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<SecurityconfDomain>>(){});
	
			return ret;
		}
	}
	
	
	/**
	 * Falls back to an empty string when NonUtil.isNotNon rejects the session login; otherwise
	 * returns whatever token the login domain holds.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain=SessionUtil.getLoginDomain(request);
		
		String token="";
		if(NonUtil.isNotNon(logindomain)){
			token=logindomain.getToken();
			
		}
		return token;
	}

	

}
