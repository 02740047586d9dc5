/*
 * Spring MVC interceptor that guards and times service calls. preHandle stores the start time on
 * the request and lets through paths that ServerConfigUtil.hasNoToken accepts; all others require
 * a token. If the session holds no LoginDomain, the token is checked by the SSO proxy and the
 * result cached in TokenUtil. A rejection writes an empty body and stops the handler.
 * afterCompletion reads the stored start time and, unless service monitoring is switched off,
 * sends a SysMonitorservice record with token and timing to the logService bean.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysMonitorservice;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.log.LogService;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.sso.SsoLoginServiceAPProxy;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 拦截器--统计SERVICE接口数据
 *
 */
public class FrameworkInterceptor extends HandlerInterceptorAdapter {

    public static boolean SYSINIT = false;

    private static Logger logger = LoggerFactory.getLogger(FrameworkInterceptor.class);

    /**
     * Request attribute key linking the start time set in preHandle to the cost computed in
     * afterCompletion.
     */
    private static String TOKEN_BEGINEDATE = "TOKEN_BEGINDATE";

    private static String SSOAPURI = "service/pelvirio/sso/auth";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        //-----------------------start--------------------------------------------
        if (!SYSINIT) {
            SYSINIT = true;
            ContextUtil.initContext(request);
        }
        request.setCharacterEncoding(ServerFeature.CHARACTER_ENCODING);
        response.setCharacterEncoding(ServerFeature.CHARACTER_ENCODING);
        response.setContentType("text/html;charset=UTF-8");

        //-----------------------设置开始时间--------------------------------------------
        request.setAttribute(TOKEN_BEGINEDATE, new Date());
        //-----------------------读取配置信息--------------------------------------------
        ServiceConfig serviceconfig = ServerConfigUtil.getServiceConfig();
        String uri = request.getRequestURI();
        logger.debug(uri);
        //-----------------------uri包含免认证配置 可以放行（与TokenInterceptor同一规则）--------------------------------------------
        boolean hasexist = ServerConfigUtil.hasNoToken(request.getServletPath());
        //-----------------------放行--------------------------------------------
        if (hasexist) {
            return super.preHandle(request, response, handler);
        }
        //--------------提取token----------------------------------------------
        String token = TokenUtil.parsetoken(request);
        // The token is required here even when the session already holds a login, unlike
        // FrameworkFilter, which checks the session first.
        if (NonUtil.isNon(token)) {
            outfail(response);
            return false;
        }
        //--------------提取loginDomain----------------------------------------------
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        //-----------------------没有登录信息时 远程验证token--------------------------------------------
        if (NonUtil.isNon(logindomain)) {
            //-----------------------认证功能本身 拒绝--------------------------------------------
            if (ContextUtil.isLocalUri(request, SSOAPURI)) {
                outfail(response);
                return false;
            }
            SysToken systoken = new SysToken();
            systoken.setToken(token);
            ReturnValueDomain<LoginDomain> ssoret = SsoLoginServiceAPProxy.queryauthbytoken(systoken);
            if (!ssoret.isSuccess()) {
                outfail(response);
                return false;
            }
            //-----------------------记录到本地 存放Token与LongDomain关系--------------------------------------------
            TokenUtil.add(token, ssoret.getObject());
        }
        return super.preHandle(request, response, handler);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Logging is skipped only when servicemonitor is set to something other than "true". If
        // NonUtil treats the config or that value as empty, the checks fall through and the call
        // is logged. Example: false skips, while true or an absent value logs.
        ServiceConfig serviceconfig = ServerConfigUtil.getServiceConfig();
        if (NonUtil.isNotNon(serviceconfig)) {
            if (NonUtil.isNotNon(serviceconfig.getServicemonitor())) {
                if (!"true".equals(serviceconfig.getServicemonitor())) {
                    return;
                }
            }
        }
        String token = TokenUtil.parsetoken(request);
        // Spring calls afterCompletion only for interceptors whose preHandle returned true, and
        // every such path in preHandle set this attribute first.
        Date beginDate = (Date) request.getAttribute(TOKEN_BEGINEDATE);
        Date endDate = new Date();
        int cost = (int) (endDate.getTime() - beginDate.getTime());
        String uri = request.getRequestURI();
        // Both the service name and the access point are recorded as the raw request URI.
        String serviceap = uri;
        String servicename = uri;
        SysMonitorservice monitorservice = new SysMonitorservice();
        monitorservice.setServicename(servicename);
        monitorservice.setServiceap(serviceap);
        monitorservice.setToken(token);
        monitorservice.setBegintime(DateUtil.format(beginDate, "yyyy-MM-dd HH:mm:ss.SSS"));
        monitorservice.setEndtime(DateUtil.format(endDate, "yyyy-MM-dd HH:mm:ss.SSS"));
        monitorservice.setCost(cost);
        //------------------------------------------------------
        LogService logService = BeanUtil.getBean("logService", LogService.class);
        logService.addservicelog(monitorservice);
    }

    /**
     * 容器解析后的请求路径（已解码，不含路径参数）
     *
     * @param request
     */
    private static String requestPath(HttpServletRequest request) {
        String path = request.getServletPath();
        String pathinfo = request.getPathInfo();
        if (pathinfo != null) {
            path = path + pathinfo;
        }
        return request.getContextPath() + path;
    }

    /**
     * 鉴权不通过
     *
     * @param response
     * @throws Exception
     */
    private void outfail(HttpServletResponse response) throws Exception {
        // Writes an empty body and closes the writer, so the client gets no content; the caller
        // then returns false so the handler is not run.
        PrintWriter out = response.getWriter();
        out.print("");
        out.close();
    }

}
