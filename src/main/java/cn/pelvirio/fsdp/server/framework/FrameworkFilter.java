/*
 * Servlet filter that gates every web request. The first request runs one-time setup under a class
 * lock: context capture, configuration load and the reflective webapp startup class. Each request
 * then passes a security check and gets no-cache headers unless it is a script or stylesheet. It
 * is let through if it is the index page or ends with a configured token-free resource or action.
 * Anything else needs a LoginDomain in the session or a token the SSO proxy accepts, which is then
 * cached in TokenUtil and the session; failures redirect to the index page.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SecurityUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.sso.SsoLoginServiceAPProxy;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用过滤<br>
 * 用来实现用户认证，权限拦截
 *
 */
public class FrameworkFilter implements Filter {
    //防止多次调用该方法，导致系统加载多次；
    //SYSINIT=false 说明系统未初始化 否则已经初始化过 一次初始化即可；
    public static volatile boolean SYSINIT = false;
    //记录日志
    private static Logger logger = LoggerFactory.getLogger(FrameworkFilter.class);
    //sso认证
    private static String SSOAPURI = "service/pelvirio/sso/auth";

    public void init(FilterConfig fConfig) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {
        //-----------------start------------------------------
        //初始化
        if (!SYSINIT) {
            // Double-checked locking on the volatile flag lets only one thread run setup, while
            // later requests skip the lock.
            synchronized (FrameworkFilter.class) {
                if (!SYSINIT) {
                    //初始化Request/Response
                    ContextUtil.initContext((HttpServletRequest) req);
                    ServletContext context = req.getServletContext();
                    //初始化Webapp
                    sysinit(context);
                    // Set only after sysinit returns. If it throws, a later request retries,
                    // though ServerConfigUtil.loadConfig will not reload because its own flag is
                    // already set.
                    SYSINIT = true;
                }
            }
        }

        //获取Webapp配置 以备后续使用；
        WebConfig webappconfig = ServerConfigUtil.getWebConfig();
        // Text of the fsdpguidepage element inside indexpage in webapp.xml. It is used both as the
        // path let through and as the redirect target.
        String indexpage = (String) webappconfig.getIndexpage().get("fsdpguidepage");
        List<String> actionlist = webappconfig.getActionlist();
        List<String> resourcelist = webappconfig.getResoucelist();
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        //安全校验
        if (!SecurityUtil.securityCheck(request)) {
            response.sendRedirect(request.getContextPath() + SecurityUtil.getIllegalpage());
            return;
        }
        // uri is the raw request URI, used for the cache rule and the bare-context check; path is
        // the container-decoded path, used for whitelist matching. Both are lowercased, so
        // matching ignores case.
        String uri = request.getRequestURI().toLowerCase();
        String path = requestPath(request).toLowerCase();
        logger.debug(uri);
        // reset clears headers and buffered output, so the headers below must be set after it.
        response.reset();
        request.setCharacterEncoding(ServerFeature.CHARACTER_ENCODING);
        //---------------------start--------------------------
        //不允许缓存
        if (!uri.endsWith(".js") && !uri.endsWith(".css")) {
            response.setHeader("Cache-Control", "no-store");
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", 0);
        }
        //---------------------end--------------------------
        boolean notoken = false;
        //跳转登录页面放行
        if (!path.endsWith(indexpage)) {
            //----------------------访问资源类型的请求排除配置的资源请求----------------------
            for (String resource : resourcelist) {
                if (path.endsWith(resource.toLowerCase())) {
                    notoken = true;
                    break;
                }
            }
            //----------------------访问动作类型的请求排除配置的动作请求----------------------
            for (String action : actionlist) {
                if (path.endsWith(action.toLowerCase())) {
                    notoken = true;
                    break;
                }
            }
        } else {
            notoken = true;
        }
        //----------------------放行----------------------------------------------
        if (notoken) {
            chain.doFilter(request, response);
            return;
        }
        //---------------------uri与项目路径相同----------------------------------
        String contextpath = req.getServletContext().getContextPath().toLowerCase();
        // The trailing slash is removed so that /app/ and /app both count as the bare context path
        // and are sent to the index page.
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        if (uri.equals(contextpath)) {
            response.sendRedirect(request.getContextPath() + indexpage);
            return;
        }
        //----------------------提取loginDomain----------------------------------------------
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        //没有登录信息时 则重新登录
        if (NonUtil.isNon(logindomain)) {
            //--------------登录认证是本地处理，直接返回--------------------------------------
            if (ContextUtil.isLocalUri(request, SSOAPURI)) {
                response.sendRedirect(request.getContextPath() + indexpage);
                return;
            }
            //--------------提取token----------------------------------------------
            String token = TokenUtil.parsetoken(request);
            if (NonUtil.isNon(token)) {
                response.sendRedirect(request.getContextPath() + indexpage);
                return;
            }
            //--------------远程验证token----------------------------------------------
            SysToken systoken = new SysToken();
            systoken.setToken(token);
            ReturnValueDomain<LoginDomain> ssoret = SsoLoginServiceAPProxy.queryauthbytoken(systoken);
            if (!ssoret.isSuccess()) {
                response.sendRedirect(request.getContextPath() + indexpage);
                return;
            }
            //--------------存放Token与LongDomain关系----------------------------------------------
            TokenUtil.add(token, ssoret.getObject());
            //--------------存放LongDomain到Session----------------------------------------------
            request.getSession().setAttribute(ServerFeature.LOGINDOMAIN_KEY, ssoret.getObject());
        }
        //---------------------end--------------------------------------------
        //交给后续过滤链处理
        chain.doFilter(request, response);
    }

    /**
     * 容器解析后的请求路径（已解码，不含路径参数）
     *
     * @param request
     */
    private static String requestPath(HttpServletRequest request) {
        // Example: context /app, servlet path /service and path info /a/b give /app/service/a/b;
        // without path info the result is /app/service.
        String path = request.getServletPath();
        String pathinfo = request.getPathInfo();
        if (pathinfo != null) {
            path = path + pathinfo;
        }
        return request.getContextPath() + path;
    }

    /**
     * 应用初始化
     *
     * @param context
     */
    private static void sysinit(ServletContext context) {
        logger.error("应用初始化 - 开始");
        //contextpath
        ServerFeature.CONTEXT_PATH = context.getContextPath();
        //项目绝对路径
        ServerFeature.WEBAPP_HOME = context.getRealPath("");
        //加载配置 方便后面使用；把Xml里面的数据加载进内存
        ServerConfigUtil.loadConfig();
        try {
            //反射调用startup方法
            Class<FrameworkStartup> startcls = (Class<FrameworkStartup>) Class.forName(ServerFeature.WEBAPP_STARTUP);
            FrameworkStartup startup = startcls.newInstance();
            startup.startup(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        logger.error("应用初始化 - 完成");
    }


}
