/*
 * Forwards six SSO user operations (add, update, delete, password, lock and unlock) either to the
 * local SsoUserServiceAP bean or to a remote service. Every method follows one pattern. It reads
 * the current request from Spring's RequestContextHolder, takes the session token and asks
 * ContextUtil whether the operation's path is served locally. It then either wraps the request,
 * token and argument for a direct bean call, or sends the argument through ServiceCaller with the
 * token in the query string. Add and update take a UserInfoListDomain and return a String result;
 * the other four take a UserListDomain and return a SysUser. The class holds no state and cannot
 * be instantiated.
 */
package cn.pelvirio.fsdp.service.sso;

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
public class SsoUserServiceAPProxy{

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private SsoUserServiceAPProxy(){
	}
	
	
public static ReturnValueDomain<java.lang.String> useradd(cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain arg
		){

	// This path has no leading slash. The same string is both tested by isLocalUri and prefixed to
	// the remote call, so changing it changes both routes.
	String apuri="service/pelvirio/sso/useradd";
	// Throws NullPointerException when no request is bound to the current thread, because
	// getRequestAttributes then returns null.
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		// Local route: request, token and argument go into the wrapper, and the AP method is
		// called directly in this process.
		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoUserServiceAP serviceap = (SsoUserServiceAP)BeanUtil.getBean("ssoUserServiceAP", SsoUserServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.useradd(requestwrapper);
		}
	
	 // Remote route: the anonymous TypeReference keeps ReturnValueDomain<String> at runtime so
	 // ServiceCaller can parse the response into it. An empty token yields a URI ending in
	 // "?token=".
	 ReturnValueDomain<java.lang.String> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<java.lang.String>>() {});
	return ret;
				
					}
	
public static ReturnValueDomain<java.lang.String> userupdate(cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain arg
		){

	// Same flow as useradd; only the path and the AP method differ.
	String apuri="service/pelvirio/sso/userupdate";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoUserServiceAP serviceap = (SsoUserServiceAP)BeanUtil.getBean("ssoUserServiceAP", SsoUserServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.userupdate(requestwrapper);
		}
	
	 ReturnValueDomain<java.lang.String> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<java.lang.String>>() {});
	return ret;
				
					}
	
/**
 * Takes a UserListDomain rather than the UserInfoListDomain of add and update, and returns SysUser
 * instead of String.
 */
public static ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> userdelete(cn.pelvirio.fsdp.service.user.domain.UserListDomain arg
		){

	String apuri="service/pelvirio/sso/userdelete";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoUserServiceAP serviceap = (SsoUserServiceAP)BeanUtil.getBean("ssoUserServiceAP", SsoUserServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.userdelete(requestwrapper);
		}
	
	 // The TypeReference type argument must match the declared return type here, or the parsed
	 // result would not fit what callers receive.
	 ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.common.pojo.SysUser>>() {});
	return ret;
				
					}
	
/**
 * Same pattern as userdelete, with its own path and AP method.
 */
public static ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> userpassword(cn.pelvirio.fsdp.service.user.domain.UserListDomain arg
		){

	String apuri="service/pelvirio/sso/userpassword";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoUserServiceAP serviceap = (SsoUserServiceAP)BeanUtil.getBean("ssoUserServiceAP", SsoUserServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.userpassword(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.common.pojo.SysUser>>() {});
	return ret;
				
					}
	
/**
 * Same pattern as userdelete; lock and unlock differ only in path and target method.
 */
public static ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> userlock(cn.pelvirio.fsdp.service.user.domain.UserListDomain arg
		){

	String apuri="service/pelvirio/sso/userlock";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoUserServiceAP serviceap = (SsoUserServiceAP)BeanUtil.getBean("ssoUserServiceAP", SsoUserServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.userlock(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.common.pojo.SysUser>>() {});
	return ret;
				
					}
	
/**
 * Mirrors userlock, with its own path and AP method.
 */
public static ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> userunlock(cn.pelvirio.fsdp.service.user.domain.UserListDomain arg
		){

	String apuri="service/pelvirio/sso/userunlock";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoUserServiceAP serviceap = (SsoUserServiceAP)BeanUtil.getBean("ssoUserServiceAP", SsoUserServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.userunlock(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.common.pojo.SysUser> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.common.pojo.SysUser>>() {});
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
