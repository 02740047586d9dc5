/*
 * Forwards the smsidentity insert call from the current web request to
 * service/pelvirio/smsidentity/insertSmsidentity. The request comes from RequestContextHolder, the
 * session token from getToken, and ServiceCaller.call receives the path with the token, the
 * SysSmsidentity argument and a TypeReference. The method must run on a thread bound to a servlet
 * request.
 */
package cn.pelvirio.fsdp.service.smsidentity;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSmsidentity;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 作用:smsidentity的AP代理, 一个AP方法对应一个已存在的API方法<br>
 */
public class SmsidentityServiceAPProxy
{  
    /**
     * The constructor is private because only static members are offered.
     */
    private SmsidentityServiceAPProxy()
    {
    }      
    
    public static ReturnValueDomain<SmsidentityDomain> insertSmsidentity(SysSmsidentity arg)
    {
        String apuri = "service/pelvirio/smsidentity/insertSmsidentity";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        // The argument type is SysSmsidentity, but the TypeReference asks for a
        // ReturnValueDomain<SmsidentityDomain>, so the sent type and the returned type differ.
        ReturnValueDomain<SmsidentityDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<SmsidentityDomain>>() {});
        
        return ret;
    }

   

    /**
     * Yields the session LoginDomain's token, or an empty string when NonUtil.isNotNon finds no
     * login.
     */
    private static String getToken(HttpServletRequest request)
    {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        
        String token;
        
        if(NonUtil.isNotNon(logindomain))
        {
            token = logindomain.getToken();
        }
        else
        {
            token = "";
        }
        
        return token;
    }
}
