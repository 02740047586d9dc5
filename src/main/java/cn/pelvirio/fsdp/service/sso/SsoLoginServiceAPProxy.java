/*
 * Routes SSO login calls either to an in-process AP bean or to a remote service, so callers get a
 * ReturnValueDomain the same way in both cases. Each public method names its service path, reads
 * the request bound to the current thread, and asks getToken for the session login's token. When
 * ContextUtil reports the path as local, the SsoLoginServiceAP bean is looked up and handed a
 * wrapper of the request, token and argument. Otherwise ServiceCaller sends the argument with the
 * token appended as a query parameter. The only shared input is that thread-bound request and its
 * session; the class keeps no state of its own.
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
public class SsoLoginServiceAPProxy{

	/**
	 * Holds static calls only and is never instantiated.
	 */
	private SsoLoginServiceAPProxy(){
	}
	
	
/**
 * Every method here follows one pattern: take the current request, read the session token, then
 * call the AP bean in process when the path is local, or else send the argument remotely.
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> auth(cn.pelvirio.fsdp.service.login.domain.AccountDomain arg
		){

	// This string feeds both the local check and the remote call, so both paths change together.
	String apuri="service/pelvirio/sso/auth";
	// Throws NullPointerException when no request is bound to the current thread, such as in a
	// background task.
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	// When nobody is logged in this is an empty string, so the remote path still sends a query
	// like service/pelvirio/sso/auth?token= with no value after the equals sign.
	String token = getToken(request);

		// ContextUtil decides from the request and this path whether the AP layer runs in this
		// process, and the result picks which of the two returns below is taken.
		if(ContextUtil.isLocalUri(request,apuri)) {
		// The bean is fetched by name and type on each call; nothing is held in a field between
		// calls, which lets the class stay purely static.
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		// The wrapper bundles the original request with the token and the argument, and it is the
		// single input the AP method takes.
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.auth(requestwrapper);
		}
	
	 // The anonymous TypeReference keeps the full generic type, so fastjson builds a LoginDomain
	 // inside the result instead of a generic map.
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	// The deserialized remote result is returned as it arrives, with no status check in this
	// method.
	return ret;
				
					}
	
/**
 * Same flow as auth, but with an OpenAccountDomain body and the openauth path, so only the
 * argument type and the AP method that runs differ.
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> openauth(cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain arg
		){

	String apuri="service/pelvirio/sso/openauth";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.openauth(requestwrapper);
		}
	
	 // Only this branch sends the argument over the wire; the local branch above hands the same
	 // object to the wrapper instead.
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	return ret;
				
					}
	
/**
 * With no argument, an empty string is passed as the body on both the local and the remote path.
 */
public static ReturnValueDomain<java.lang.String> quit(){

	// The quit path takes no body, so the session token in the query string is the only caller
	// data that reaches the service.
	String apuri="service/pelvirio/sso/quit";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		// Locality is tested per path, so one method of this class may run in process while
		// another with a different path goes remote.
		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
		return serviceap.quit(requestwrapper);
		}
	
	 ReturnValueDomain<java.lang.String> ret = ServiceCaller.call(
					apuri+"?token="+token
		,""
	,new TypeReference<ReturnValueDomain<java.lang.String>>() {});
	return ret;
				}
	
/**
 * Depends only on the session token in the query string, because the body is an empty string.
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> queryauth(){

	String apuri="service/pelvirio/sso/queryauth";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
		return serviceap.queryauth(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,""
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	return ret;
				}
	
/**
 * The SysToken argument goes in the body, apart from the session token placed in the query string.
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> queryauthbytoken(cn.pelvirio.common.pojo.SysToken arg
		){

	String apuri="service/pelvirio/sso/queryauthbytoken";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.queryauthbytoken(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	return ret;
				
					}
	
/**
 * The list type is kept through TypeReference so the items come back as SysLoginerrlog rather than
 * generic maps.
 */
public static ReturnValueDomain<java.util.List<cn.pelvirio.common.pojo.SysLoginerrlog>> queryloginerror(){

	String apuri="service/pelvirio/sso/queryloginerror";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
		return serviceap.queryloginerror(requestwrapper);
		}
	
	 ReturnValueDomain<java.util.List<cn.pelvirio.common.pojo.SysLoginerrlog>> ret = ServiceCaller.call(
					apuri+"?token="+token
		,""
	,new TypeReference<ReturnValueDomain<java.util.List<cn.pelvirio.common.pojo.SysLoginerrlog>>>() {});
	return ret;
				}
	
/**
 * Shaped like quit: no argument, an empty-string body on both paths, and a String payload inside
 * the result.
 */
public static ReturnValueDomain<java.lang.String> clearloginerror(){

	String apuri="service/pelvirio/sso/clearloginerror";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
		return serviceap.clearloginerror(requestwrapper);
		}
	
	 ReturnValueDomain<java.lang.String> ret = ServiceCaller.call(
					apuri+"?token="+token
		,""
	,new TypeReference<ReturnValueDomain<java.lang.String>>() {});
	return ret;
				}
	
/**
 * 单点登录认证
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ssoauth(cn.pelvirio.fsdp.service.login.domain.AccountDomain arg
		){

	// ssoauth, genLoginDomain and devauth share auth's AccountDomain argument and LoginDomain
	// result, differing only in path and in which AP method runs.
	String apuri="service/pelvirio/sso/ssoauth";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.ssoauth(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	return ret;
				
					}
	
/**
 * 生成登录领域对象
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> genLoginDomain(cn.pelvirio.fsdp.service.login.domain.AccountDomain arg
		){

	// The path is all lower case, unlike the method name, so a search for genLoginDomain will not
	// find this remote route.
	String apuri="service/pelvirio/sso/genlogindomain";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.genLoginDomain(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	return ret;
				
					}
	
/**
 * 研发人员登录
 */
public static ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> devauth(cn.pelvirio.fsdp.service.login.domain.AccountDomain arg
		){

	String apuri="service/pelvirio/sso/devauth";
	HttpServletRequest request =  ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
	String token = getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
		SsoLoginServiceAP serviceap = (SsoLoginServiceAP)BeanUtil.getBean("ssoLoginServiceAP", SsoLoginServiceAP.class);
		HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
		return serviceap.devauth(requestwrapper);
		}
	
	 ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain> ret = ServiceCaller.call(
					apuri+"?token="+token
		,arg
	,new TypeReference<ReturnValueDomain<cn.pelvirio.fsdp.service.login.domain.LoginDomain>>() {});
	// As in the other methods, the remote result type must match the local AP method's return
	// type, since both branches return through the same signature.
	return ret;
				
					}
	
	/**
	 * Returns the login's token when NonUtil.isNotNon accepts the session login, otherwise an
	 * empty string.
	 */
	private static String getToken(HttpServletRequest request){
	    	// The session login is tested with NonUtil.isNotNon before use, so getToken is only
	    	// called on it when that check passes.
	    	LoginDomain logindomain = SessionUtil.getLoginDomain(request);
	    	
	    	String token;
	    	
	    	if(NonUtil.isNotNon(logindomain)) {
	    		token=logindomain.getToken();
	    	}else {
	    		// An empty string rather than null keeps the query concatenation clean: with null,
	    		// the remote path would read ?token=null, because Java string concatenation turns
	    		// null into that text.
	    		token="";
	    	}
	    	return token;
	    }
	}
