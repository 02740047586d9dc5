/*
 * Forwards security-configuration calls from the current web request to service endpoints under
 * service/pelvirio/securityconf. Each public static method fixes its endpoint path, takes the
 * current HttpServletRequest from Spring's RequestContextHolder, and gets the session token
 * through getToken. It then passes the path with a token query parameter, the argument and a
 * fastjson TypeReference to ServiceCaller.call, and returns that result unchanged. Calls must run
 * on a thread bound to a servlet request, because RequestContextHolder.getRequestAttributes()
 * returns null otherwise and the cast chain then throws a NullPointerException.
 */
package cn.pelvirio.fsdp.service.securityconf;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSecurityconf;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.securityconf.domain.SecurityconfDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 作用:securityconf的AP代理, 一个AP方法对应一个已存在的API方法<br>
 */
public class SecurityconfServiceAPProxy
{  
    /**
     * The constructor is private because the class offers only static methods and is never
     * instantiated.
     */
    private SecurityconfServiceAPProxy()
    {
    }      
    
    public static ReturnValueDomain<SysSecurityconf> insertSecurityconf(SysSecurityconf arg)
    {
        String apuri = "service/pelvirio/securityconf/insertSecurityconf";
        
        // The cast to ServletRequestAttributes assumes a servlet environment; under any other
        // RequestAttributes type it throws a ClassCastException.
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        // The token is attached to the URI instead of the body, so the body carries only the
        // SysSecurityconf argument.
        String token = getToken(request);
        
        // The anonymous TypeReference subclass keeps the full generic type
        // ReturnValueDomain<SysSecurityconf>, which a plain class literal would erase.
        ReturnValueDomain<SysSecurityconf> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<SysSecurityconf>>() {});
        
        return ret;
    }

    public static ReturnValueDomain<PageDomain<SysSecurityconf>> querySecurityconf(SecurityconfDomain arg)
    {
        String apuri = "service/pelvirio/securityconf/querySecurityconf";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        // The flow is the same as in insertSecurityconf. Here the TypeReference spells out all
        // three generic levels, ReturnValueDomain, PageDomain and SysSecurityconf, so the paged
        // rows keep their element type.
        ReturnValueDomain<PageDomain<SysSecurityconf>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<PageDomain<SysSecurityconf>>>() {});
        
        return ret;
    }
    
    public static ReturnValueDomain<SecurityconfDomain> verifyPasswordconf(SecurityconfDomain arg)
    {
        String apuri = "service/pelvirio/securityconf/verifyPasswordconf";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        // verifyPasswordconf and verifyPasswordtime differ only in their endpoint path; both send
        // and expect SecurityconfDomain.
        ReturnValueDomain<SecurityconfDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<SecurityconfDomain>>() {});
        
        return ret;
    }
    
    public static ReturnValueDomain<SecurityconfDomain> verifyPasswordtime(SecurityconfDomain arg)
    {
        String apuri = "service/pelvirio/securityconf/verifyPasswordtime";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        ReturnValueDomain<SecurityconfDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<SecurityconfDomain>>() {});
        
        return ret;
    }

    /**
     * Looks up the LoginDomain that SessionUtil finds for this request and returns its token. When
     * NonUtil.isNotNon reports no login, it returns an empty string, so the URI ends in "?token="
     * with nothing after it.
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
