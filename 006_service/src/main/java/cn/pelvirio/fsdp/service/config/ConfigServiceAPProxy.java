/*
 * Sends a user's password change, image upload and personal settings to paths under
 * service/pelvirio/config, each carrying the login token from the current session. Each public
 * method takes the servlet request bound to the current thread and has getToken read the token
 * from the session's LoginDomain. It appends that token as the token query parameter and passes
 * the argument to ServiceCaller.call, which returns the reply decoded as
 * ReturnValueDomain<String>. The class keeps no fields, so the three calls share no state and may
 * run in any order.
 */
package cn.pelvirio.fsdp.service.config;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ConfigServiceAPProxy {

    /**
     * Private so the class is used only through its static methods.
     */
    private ConfigServiceAPProxy() {
    }

    @SuppressWarnings("unused")
	public static ReturnValueDomain<String> modifypassword(SysUser arg) {
    	String apuri = "service/pelvirio/config/modifypassword";
        // RequestContextHolder holds a request only for the thread serving it; outside one,
        // requestAttributes is null and getRequest throws NullPointerException.
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<String>>() {
				});
    	return ret;
    }

    @SuppressWarnings("unused")
	public static ReturnValueDomain<String> uploadimg(SysPerson arg) {
    	String apuri = "service/pelvirio/config/uploadimg";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<String>>() {
				});
    	return ret;
    }
    
    @SuppressWarnings("unused")
	public static ReturnValueDomain<String> config(SysPerson arg) {
    	String apuri = "service/pelvirio/config/config";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<String>>() {
				});
    	return ret;
    }
    
    private static String getToken(final HttpServletRequest request){
        String token;
        final LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        // When NonUtil.isNotNon rejects the login domain, the token falls back to an empty string,
        // so the URL ends in ?token= with no value.
        if(NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }else{
            token = "";
        }
        return token;
    }
}
