/*
 * Routes an app update check either to the appUpgradeServiceAP bean in-process or to a remote
 * service. check reads the request bound to the current thread, takes the login token from its
 * session through getToken, then branches on ContextUtil.isLocalUri; the reply comes back as a
 * ReturnValueDomain of AppUpgrade either way.
 */
package cn.pelvirio.fsdp.service.upgrade;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.upgrade.domain.AppUpgrade;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AppUpgradeServiceAPProxy {

    /**
     * 私有构造函数
     */
    private AppUpgradeServiceAPProxy() {
    }

    /**
     * 检查更新
     */
    public static ReturnValueDomain<AppUpgrade> check(AppUpgrade arg) {
        String apuri = "service/pelvirio/app/check";
        // Throws NullPointerException when no request is bound to the thread, so check must run
        // inside request handling.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            AppUpgradeServiceAP serviceap = BeanUtil.getBean("appUpgradeServiceAP", AppUpgradeServiceAP.class);
            // On the local branch the AppUpgrade argument reaches the bean inside the request
            // wrapper; on the remote branch ServiceCaller sends it instead.
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.check(requestwrapper);
        } else {
            // TypeReference keeps the generic AppUpgrade type so the reply decodes into that
            // class.
            ReturnValueDomain<AppUpgrade> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<AppUpgrade>>() {
                });
            return ret;
        }
    }

    /**
     * 获取令牌
     */
    private static String getToken(HttpServletRequest request) {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        // Empty when the session holds no login, so the URL then ends in token= with no value.
        String token = "";
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }
        return token;
    }
}
