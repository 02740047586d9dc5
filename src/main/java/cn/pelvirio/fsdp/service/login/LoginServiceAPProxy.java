/*
 * Sends each login-related operation either to the in-process LoginServiceAP bean or to a remote
 * service endpoint. Every public method follows the same steps: fix a relative URI under
 * service/pelvirio/login, take the servlet request bound to the current thread, and read the
 * session token through getToken. It then either wraps request, token and argument in an
 * HttpServletRequestWrapper for the local bean, or posts the argument through ServiceCaller with
 * the token as a query parameter. Operations with no input send an empty string as their payload.
 * The class keeps no state, and every method must run on a thread bound to a servlet request.
 */
package cn.pelvirio.fsdp.service.login;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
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

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登录模块AP类的代理
 *
 */
public class LoginServiceAPProxy {
    /**
     * Private, so the class is only a holder of static forwarding methods and is never
     * instantiated.
     */
    private LoginServiceAPProxy() {
    }

    /**
     * 本地用户名密码登录认证
     *
     * @param arg 登录用户对象
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> localauth(final AccountDomain arg) {
        // Relative endpoint URI: it decides local versus remote handling and is also the base of
        // the remote call address.
        String apuri = "service/pelvirio/login/localauth";
        // Spring returns null from getRequestAttributes when no request is bound to the thread, so
        // calling this outside request handling throws a NullPointerException. The cast also
        // assumes a servlet-based request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // Read before branching because both paths need it: the local path puts it in the wrapper,
        // and the remote path appends it to the query string.
        String token = getToken(request);
        // When ContextUtil.isLocalUri is true, the call stays in-process and skips serialization;
        // otherwise it becomes a ServiceCaller request to the same URI.
        if (ContextUtil.isLocalUri(request, apuri)) {
            // Looked up by bean name on every call rather than cached, so the proxy holds no
            // reference between calls.
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            // The wrapper bundles the original request with the token and argument, so the bean
            // method receives the same three inputs on the local path that the remote path sends
            // over the wire.
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            // The bean's return value is handed back unchanged; the proxy adds no handling of its
            // own on either path.
            return serviceap.localauth(requestwrapper);
        } else {
            // With session token abc the address becomes
            // service/pelvirio/login/localauth?token=abc. With no login in the session it becomes
            // service/pelvirio/login/localauth?token= and the remote side receives an empty token.
            // The anonymous TypeReference keeps the full generic type so fastjson can rebuild the
            // nested LoginDomain instead of a plain map.
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 外系统登录认证
     *
     * @param arg 登录用户对象
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> openauth(final OpenAccountDomain arg) {
        // Same local-or-remote routing as localauth, but the payload is an OpenAccountDomain and
        // the endpoint is openauth.
        String apuri = "service/pelvirio/login/openauth";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.openauth(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 腾讯QQ登录认证
     *
     * @param arg 腾讯认证对象
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> qqlogin(final AuthCode arg) {
        // qqlogin, weibologin and weixinlogin all take an AuthCode and differ only in the URI and
        // the bean method they reach.
        String apuri = "service/pelvirio/login/qqlogin";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.qqlogin(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 新浪微博登录认证
     *
     * @param arg 新浪认证对象
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> weibologin(final AuthCode arg) {
        String apuri = "service/pelvirio/login/weibologin";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.weibologin(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 用户退出
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<String> quit() {
        // quit, queryauth, sysinit, loginerror, clearloginerrornum and ssologout take no argument,
        // so the token in the session is the only caller-specific input sent.
        String apuri = "service/pelvirio/login/quit";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            // With no argument, an empty string is placed in the wrapper as the payload.
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
            return serviceap.quit(requestwrapper);
        } else {
            // The remote call also sends the empty string as its body, so both paths give the bean
            // the same payload.
            ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, "",
                    new TypeReference<ReturnValueDomain<String>>() {
                    });
            return ret;
        }
    }

    /**
     * 查询用户权限
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> queryauth() {
        String apuri = "service/pelvirio/login/queryauth";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
            return serviceap.queryauth(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, "",
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 系统初始化
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<SysInitDataDomain> sysinit() {
        // The result type differs from the login methods: the remote response is deserialized into
        // SysInitDataDomain.
        String apuri = "service/pelvirio/login/sysinit";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
            return serviceap.sysinit(requestwrapper);
        } else {
            ReturnValueDomain<SysInitDataDomain> ret = ServiceCaller.call(apuri + "?token=" + token, "",
                    new TypeReference<ReturnValueDomain<SysInitDataDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 查询用户登录失败记录
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<List<SysLoginerrlog>> loginerror() {
        String apuri = "service/pelvirio/login/loginerror";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
            return serviceap.loginerror(requestwrapper);
        } else {
            // The TypeReference must spell out List<SysLoginerrlog> so that list elements come
            // back as SysLoginerrlog objects rather than generic JSON objects.
            ReturnValueDomain<List<SysLoginerrlog>> ret = ServiceCaller.call(apuri + "?token=" + token, "",
                    new TypeReference<ReturnValueDomain<List<SysLoginerrlog>>>() {
                    });
            return ret;
        }
    }

    /**
     * 清除用户登录失败次数
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<String> clearloginerrornum() {
        String apuri = "service/pelvirio/login/clearloginerrornum";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
            return serviceap.clearloginerrornum(requestwrapper);
        } else {
            ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, "",
                    new TypeReference<ReturnValueDomain<String>>() {
                    });
            return ret;
        }
    }

    /**
     * 单点登录本地认证
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> ssolocalauth(AccountDomain arg) {
        // Takes the same AccountDomain as localauth but targets the ssolocalauth endpoint and bean
        // method.
        String apuri = "service/pelvirio/login/ssolocalauth";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.ssolocalauth(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 单点登录退出
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<String> ssologout() {
        String apuri = "service/pelvirio/login/ssologout";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
            return serviceap.ssologout(requestwrapper);
        } else {
            ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, "",
                    new TypeReference<ReturnValueDomain<String>>() {
                    });
            return ret;
        }
    }

    /**
     * 研发人员本地登录认证
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> devlocalauth(AccountDomain arg) {
        // Same AccountDomain payload and routing as localauth, directed to the devlocalauth
        // endpoint and bean method.
        String apuri = "service/pelvirio/login/devlocalauth";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.devlocalauth(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 微信登录
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<LoginDomain> weixinlogin(AuthCode arg) {
        String apuri = "service/pelvirio/login/weixinlogin";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.weixinlogin(requestwrapper);
        } else {
            ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<LoginDomain>>() {
                    });
            return ret;
        }
    }

    /**
     * 记录APP日志
     *
     * @return 返回值对象
     */
    public static ReturnValueDomain<String> addAppLog(AppLog arg) {
        // Unlike the authentication calls, this returns a String result, and the AppLog argument
        // is forwarded unchanged on both paths.
        String apuri = "service/pelvirio/login/addAppLog";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            LoginServiceAP serviceap = (LoginServiceAP) BeanUtil.getBean("loginServiceAP", LoginServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.addAppLog(requestwrapper);
        } else {
            ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<String>>() {
                    });
            return ret;
        }
    }

    /**
     * 获取token
     *
     * @param request HTTP请求对象
     * @return token字符串
     */
    private static String getToken(HttpServletRequest request) {
        // Falls back to an empty string rather than null when the session holds no LoginDomain.
        // Otherwise the callers' string concatenation would put the literal text null into the
        // query, as in token=null.
        String token;
        // SessionUtil.getLoginDomain returns the login record stored with the request's session;
        // the branch below treats its absence as an anonymous caller.
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        } else {
            token = "";
        }
        return token;
    }
}
