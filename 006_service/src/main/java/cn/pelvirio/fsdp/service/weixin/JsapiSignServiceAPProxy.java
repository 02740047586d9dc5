/*
 * Forwards a JsapiSignDomain to the remote querysign service through ServiceCaller and returns the
 * typed ReturnValueDomain unchanged. querysign takes the HTTP request bound to the current thread,
 * getToken reads the session login from it, and that token is appended to the service URI.
 */
package cn.pelvirio.fsdp.service.weixin;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.common.weixin.JsapiSignDomain;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class JsapiSignServiceAPProxy
{
    private JsapiSignServiceAPProxy()
    {
        
    }
    
    public static ReturnValueDomain<JsapiSignDomain> querysign(JsapiSignDomain arg)
    {
        String apuri = "service/pelvirio/weixin/querysign";
        
        // Needs a Spring request context on this thread, since getRequestAttributes returns null
        // outside one and this line then throws.
        HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        
        ReturnValueDomain<JsapiSignDomain> ret = ServiceCaller.call(apuri+"?token="+token,
                                                        arg,
                                     new TypeReference<ReturnValueDomain<JsapiSignDomain>>()
                                     {});
        return ret;
    }
    
    
    private static String getToken(HttpServletRequest request)
    {
    	LoginDomain logindomain = SessionUtil.getLoginDomain(request);
    	
    	// Without a session login the token stays empty, so the URI ends in "?token=" with no
    	// value.
    	String token = "";
    	if(NonUtil.isNotNon(logindomain))
    	{
    		token = logindomain.getToken();
    	}
    	
    	return token;
    }
}
