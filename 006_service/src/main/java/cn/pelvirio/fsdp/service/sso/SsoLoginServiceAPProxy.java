/*
 * Forwards single-sign-on login, logout and login-state calls from the current web request to
 * endpoints under service/pelvirio/sso. Each public method fixes its path, takes the current
 * HttpServletRequest from RequestContextHolder, and adds the session token from getToken as a
 * token query parameter. It then calls ServiceCaller.call with a body and a TypeReference naming
 * the expected ReturnValueDomain type. Four methods take no argument and send an empty string as
 * the body. All of them need a request bound to the current thread.
 */
package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 作用:Sso用户登录AP代理, 一个AP方法对应一个已存在的API方法<br>
 */
public class SsoLoginServiceAPProxy
{
    /**
     * The constructor is private because the class is used only through its static methods.
     */
    private SsoLoginServiceAPProxy()
    {
    }

    /**
     * Sends the AccountDomain to ssoauth and expects a LoginDomain back. If no LoginDomain is in
     * the session yet, the token sent is empty.
     */
    public static ReturnValueDomain<LoginDomain> ssoauth(AccountDomain arg)
    {
        String apuri = "service/pelvirio/sso/ssoauth";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }
    
    /**
     * Has the same shape as ssoauth but targets the auth endpoint; both take an AccountDomain and
     * return a LoginDomain.
     */
    public static ReturnValueDomain<LoginDomain> auth(AccountDomain arg)
    {
        String apuri = "service/pelvirio/sso/auth";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }
    
    /**
     * Differs from auth in its argument, an OpenAccountDomain, while still expecting a LoginDomain
     * result.
     */
    public static ReturnValueDomain<LoginDomain> openauth(OpenAccountDomain arg)
    {
        String apuri = "service/pelvirio/sso/openauth";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }

    /**
     * No argument is taken, so an empty string is sent as the body; the request is identified only
     * by the token in the URI.
     */
    public static ReturnValueDomain<String> quit()
    {
        String apuri = "service/pelvirio/sso/quit";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<String> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                "", new TypeReference<ReturnValueDomain<String>>() {});

        return ret;
    }

    /**
     * Sends no body and relies on the session token to ask for the current LoginDomain.
     */
    public static ReturnValueDomain<LoginDomain> queryauth()
    {
        String apuri = "service/pelvirio/sso/queryauth";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                "", new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }
    
    /**
     * Sends two tokens: the SysToken argument goes in the body, while the current session's token,
     * possibly empty, goes in the URI.
     */
    public static ReturnValueDomain<LoginDomain> queryauthbytoken(SysToken arg)
    {
        String apuri = "service/pelvirio/sso/queryauthbytoken";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }
    
    /**
     * The TypeReference names List<SysLoginerrlog> inside ReturnValueDomain, so the entries come
     * back as SysLoginerrlog objects rather than untyped maps.
     */
    public static ReturnValueDomain<List<SysLoginerrlog>> queryloginerror()
    {
        String apuri = "service/pelvirio/sso/queryloginerror";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<List<SysLoginerrlog>> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                "", new TypeReference<ReturnValueDomain<List<SysLoginerrlog>>>() {});

        return ret;
    }
    
    /**
     * Sends an empty body with only the session token and expects a ReturnValueDomain<String>
     * result.
     */
    public static ReturnValueDomain<String> clearloginerror()
    {
        String apuri = "service/pelvirio/sso/clearloginerror";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);
        
        ReturnValueDomain<String> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                "", new TypeReference<ReturnValueDomain<String>>() {});

        return ret;
    }
    
    /**
     * 生成登录领域对象
     * @param accountdomain
     */
    public static ReturnValueDomain<LoginDomain> genLoginDomain(AccountDomain accountdomain)
    {
        // The method name says genLoginDomain, but the endpoint path is lowercase genlogindomain;
        // renaming one does not rename the other.
        String apuri = "service/pelvirio/sso/genlogindomain";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                accountdomain, new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }
    
    /**
     * 研发人员登录
     * @param accountdomain
     */
    public static ReturnValueDomain<LoginDomain> devauth(AccountDomain accountdomain)
    {
        // Follows the same flow as genLoginDomain but targets devauth; both send the AccountDomain
        // and expect a LoginDomain.
        String apuri = "service/pelvirio/sso/devauth";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<LoginDomain> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                accountdomain, new TypeReference<ReturnValueDomain<LoginDomain>>() {});

        return ret;
    }

    /**
     * Provides the token for every method above: the session LoginDomain's token, or an empty
     * string when NonUtil.isNotNon reports no login.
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
