/*
 * Forwards single-sign-on user-management calls from the current web request to endpoints under
 * service/pelvirio/sso. Each public method takes the current HttpServletRequest from
 * RequestContextHolder, attaches the session token from getToken as a query parameter, and passes
 * the argument with a TypeReference to ServiceCaller.call. Add and update send a
 * UserInfoListDomain and expect a String result. Delete, password, lock and unlock send a
 * UserListDomain and expect a SysUser. Each call must run on a thread bound to a servlet request.
 */
package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserListDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 作用:Sso用户管理AP代理, 一个AP方法对应一个已存在的API方法<br>
 */
public class SsoUserServiceAPProxy
{
    /**
     * The constructor is private because the class provides only static methods.
     */
    private SsoUserServiceAPProxy()
    {
    }

    /**
     * Sends a UserInfoListDomain to useradd and returns the ReturnValueDomain<String> that
     * ServiceCaller.call yields.
     */
    public static ReturnValueDomain<String> useradd(UserInfoListDomain arg)
    {
        String apuri = "service/pelvirio/sso/useradd";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<String> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<String>>() {});

        return ret;
    }

    /**
     * Takes the same argument and result types as useradd; only the userupdate path differs.
     */
    public static ReturnValueDomain<String> userupdate(UserInfoListDomain arg)
    {
        String apuri = "service/pelvirio/sso/userupdate";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<String> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<String>>() {});

        return ret;
    }
    
    /**
     * Switches to a UserListDomain argument and expects a ReturnValueDomain<SysUser>, so one
     * SysUser comes back for a list input.
     */
    public static ReturnValueDomain<SysUser> userdelete(UserListDomain arg)
    {
        String apuri = "service/pelvirio/sso/userdelete";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<SysUser> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<SysUser>>() {});

        return ret;
    }
    
    /**
     * Differs from userdelete only in its endpoint path; the types are the same.
     */
    public static ReturnValueDomain<SysUser> userpassword(UserListDomain arg)
    {
        String apuri = "service/pelvirio/sso/userpassword";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<SysUser> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<SysUser>>() {});

        return ret;
    }
    
    /**
     * Uses the same UserListDomain-to-SysUser shape with the userlock path.
     */
    public static ReturnValueDomain<SysUser> userlock(UserListDomain arg)
    {
        String apuri = "service/pelvirio/sso/userlock";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<SysUser> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<SysUser>>() {});

        return ret;
    }
    
    /**
     * Mirrors userlock with the userunlock path and the same types.
     */
    public static ReturnValueDomain<SysUser> userunlock(UserListDomain arg)
    {
        String apuri = "service/pelvirio/sso/userunlock";

        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String token = getToken(request);

        ReturnValueDomain<SysUser> ret =
            ServiceCaller.call(apuri + "?token=" + token,
                arg, new TypeReference<ReturnValueDomain<SysUser>>() {});

        return ret;
    }

    /**
     * Returns the session LoginDomain's token when NonUtil.isNotNon finds one, otherwise an empty
     * string, which still goes out in the URI.
     */
    private static String getToken(HttpServletRequest request)
    {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);

        String token;

        if (NonUtil.isNotNon(logindomain))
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
