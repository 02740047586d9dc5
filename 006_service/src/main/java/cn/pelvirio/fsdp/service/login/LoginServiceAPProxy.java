/*
 * Wraps each login-related operation as a static call to a remote service path and returns the
 * typed ReturnValueDomain that ServiceCaller decodes. Each public method builds its own path,
 * looks up the request bound to the current thread, and asks getToken for the token held in that
 * request's session LoginDomain. The token goes into the query string and the argument, or an
 * empty string when there is none, goes as the body. The class keeps no state of its own, so the
 * result depends only on the calling thread's request and session.
 */
package cn.pelvirio.fsdp.service.login;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.AppLog;
import cn.pelvirio.fsdp.service.login.domain.AuthCode;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;
import cn.pelvirio.fsdp.service.login.domain.SysInitDataDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 用户登陆服务远程调用代理实现类. <BR>
 * 用户登陆服务远程调用代理类,提供APIs与LoginService对应.
 * 
 */
@SuppressWarnings("deprecation")
public class LoginServiceAPProxy {

	/**
	 * Private so the class is never instantiated; every member is static and reached through the
	 * class name.
	 */
	private LoginServiceAPProxy() {
		super();
		
	}

	/**
	 * Every method below follows the same pattern. It reads the current login token, appends it as
	 * the token query parameter, and sends the argument to the matching remote path. With no login
	 * in the session the URI becomes "service/pelvirio/login/ssolocalauth?token=".
	 */
	public static ReturnValueDomain<LoginDomain> ssolocalauth(AccountDomain arg) {
		String apuri = "service/pelvirio/login/ssolocalauth";
		 // Spring returns the attributes bound to the current thread, which can be null when the
		 // call runs outside a web request, such as on a worker thread; the check below keeps such
		 // calls working with an empty token.
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 // The cast assumes the bound attributes are ServletRequestAttributes; any other
			 // implementation would throw ClassCastException here.
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		// The anonymous TypeReference subclass keeps the full generic type at runtime, so fastjson
		// builds a LoginDomain inside the ReturnValueDomain rather than a plain map.
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	/**
	 * Takes no argument: only the token tells the remote side which login the call concerns.
	 */
	public static ReturnValueDomain<String> ssologout() {
		String apuri = "service/pelvirio/login/ssologout";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		// An empty string is sent as the body because this path takes no input object.
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<String>>(){});
		return ret;
	}

	public static ReturnValueDomain<LoginDomain> localauth(AccountDomain arg) {
		String apuri = "service/pelvirio/login/localauth";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	/**
	 * Same flow as localauth with the same AccountDomain argument; only the remote path differs.
	 */
	public static ReturnValueDomain<LoginDomain> devlocalauth(AccountDomain arg) {
		String apuri = "service/pelvirio/login/devlocalauth";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	/**
	 * Takes an OpenAccountDomain instead of an AccountDomain, but otherwise runs the same token
	 * lookup and call.
	 */
	public static ReturnValueDomain<LoginDomain> openauth(OpenAccountDomain arg) {
		String apuri = "service/pelvirio/login/openauth";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	/**
	 * The three social logins here and below each send an AuthCode and differ only in their remote
	 * path.
	 */
	public static ReturnValueDomain<LoginDomain> weixinlogin(AuthCode arg) {
		String apuri = "service/pelvirio/login/weixinlogin";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	public static ReturnValueDomain<LoginDomain> qqlogin(AuthCode arg) {
		String apuri = "service/pelvirio/login/qqlogin";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	public static ReturnValueDomain<LoginDomain> weibologin(AuthCode arg) {
		String apuri = "service/pelvirio/login/weibologin";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	/**
	 * Same shape as ssologout, an empty body plus the token, aimed at a different path.
	 */
	public static ReturnValueDomain<String> quit() {
		String apuri = "service/pelvirio/login/quit";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<String>>(){});
		return ret;
	}

	/**
	 * Sends no body; whatever the remote side returns for this token comes back as a LoginDomain.
	 */
	public static ReturnValueDomain<LoginDomain> queryauth() {
		String apuri = "service/pelvirio/login/queryauth";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<LoginDomain>>(){});
		return ret;
	}

	/**
	 * The result type is SysInitDataDomain, so the response is decoded into its static data,
	 * parameter and permission lists.
	 */
	public static ReturnValueDomain<SysInitDataDomain> sysinit() {
		String apuri = "service/pelvirio/login/sysinit";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<SysInitDataDomain> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<SysInitDataDomain>>(){});
		return ret;
	}

	public static ReturnValueDomain<List<SysLoginerrlog>> loginerror() {
		String apuri = "service/pelvirio/login/loginerror";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		// The nested TypeReference makes each list element decode as a SysLoginerrlog instead of a
		// generic JSON object.
		ReturnValueDomain<List<SysLoginerrlog>> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<List<SysLoginerrlog>>>(){});
		return ret;
	}

	public static ReturnValueDomain<String> clearloginerrornum() {
		String apuri = "service/pelvirio/login/clearloginerrornum";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<String>>(){});
		return ret;
	}

	/**
	 * The one call here with no login result that still sends an object body: the AppLog is
	 * serialized as the request payload.
	 */
	public static ReturnValueDomain<String> addAppLog(AppLog arg) {
		String apuri = "service/pelvirio/login/addAppLog";
		 RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		 String token = "";
		 if(NonUtil.isNotNon(requestAttributes)) {
			 HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
			 token = getToken(request);
		 }
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>(){});
		return ret;
	}
	
	/**
	 * Reads the login object that SessionUtil keeps for this request and returns its token, or an
	 * empty string when no login is found.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token;
		if(NonUtil.isNotNon(logindomain)) {
			// The stored token is returned as is; if it is null, string concatenation in the
			// callers yields "?token=null" rather than "?token=".
			token = logindomain.getToken();
		}else {
			// An empty token keeps the URI well formed, so the remote call still goes out for an
			// anonymous session.
			token = "";
		}
		return token;
	}

}
