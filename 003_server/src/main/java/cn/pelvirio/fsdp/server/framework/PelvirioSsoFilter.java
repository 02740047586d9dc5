/*
 * Guards every request for single sign-on. Paths marked session-free in webapp.xml pass straight
 * through, and a request whose TicketUtil login is already present passes with its ticket cookie
 * restored. Otherwise a ticket cookie is checked by localauth, or an open-platform code is
 * exchanged by openlogin. If neither succeeds, the client is redirected to the login URL. init
 * must run first, because it fills the URLs that every other method reads and loads the webapp.xml
 * rules through ServerConfigUtil.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.HttpClientUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.ServerConfigUtil;
import cn.pelvirio.fsdp.server.util.SsoConfigUtil;
import cn.pelvirio.fsdp.server.util.TicketUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一登录验证过滤器
 *
 */
public class PelvirioSsoFilter implements Filter {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * web.xml内配置的 统一登录域地址
     */
    private static String getLoginDomainUrl;
    /**
     * web.xml内配置的 统一登录域里的 登录服务提供URL
     */
    private static String ssoServerLoginUrl;
    /**
     * web.xml内配置的 混合OA模式的 开放登录验证地址
     */
    private static String openServerLoginUrl;
    /**
     * finedosso.xml内配置的 本地登录验证地址
     */
    private String ssologinurl = null;

    @Override
    public void init(FilterConfig fConfig) throws ServletException {

        // The three init parameters go into static fields, so every instance of this filter shares
        // them and the most recent init call sets them; the local check URL is an instance field
        // read from finedosso.xml.
        getLoginDomainUrl = fConfig.getInitParameter("getLoginDomainUrl");
        ssoServerLoginUrl = fConfig.getInitParameter("ssoServerLoginUrl");
        openServerLoginUrl = fConfig.getInitParameter("openServerLoginUrl");
        // A value starting with class: makes localauth run an in-process IPelvirioSsoAuth
        // implementation; any other value is used as an HTTP endpoint.
        ssologinurl = SsoConfigUtil.getSsoLoginUrl();
        logger.debug("getLoginDomainUrl={}", getLoginDomainUrl);
        logger.debug("ssoServerLoginUrl={}", ssoServerLoginUrl);
        logger.debug("openServerLoginUrl={}", openServerLoginUrl);
        logger.debug("ssologinurl={}", ssologinurl);

        // 加载Web配置文件
        ServerConfigUtil.initInstance();
        // Loading webapp.xml here spares the first request the parse, though hasNoSession would
        // also load it on demand.
        logger.info("加载webapp.xml配置文件 -- 完成");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        //获取uri
        String uri = request.getServletPath();
        // The request URL without its query string; the query is appended below when it is used as
        // the return address for an absolute login URL.
        StringBuffer redirectUrl = request.getRequestURL();
        logger.debug(uri);

        //查看URI
        boolean hasNoSession = ServerConfigUtil.hasNoSession(uri.toLowerCase());
        // The servlet path is lowercased because the session-free names are stored lowercased.
        if (hasNoSession) {
            //免Session验证,放过
            chain.doFilter(request, response);
            return;
        } else {
            //验证Session
            LoginDomain logindomain = TicketUtil.getLoginDomain(request);
            // A LoginDomain already returned by TicketUtil counts as authenticated; the ticket
            // cookie is rewritten from its token only when the request carries no ticket.
            if (NonUtil.isNotNon(logindomain)) {
                //用户存在,放过
                
                //提取登录票据
                String ticket = TicketUtil.getTicket(request);
                if (NonUtil.isNon(ticket)) {
                    //写入登录票据
                    TicketUtil.setTicket(response, logindomain.getToken());
                }
                chain.doFilter(request, response);
                return;
            } else {
                //获取登录票据
                String ticket = TicketUtil.getTicket(request);
                
                // With no ticket, an open-platform code in the query may still log the user in
                // before falling back to a redirect.
                if (NonUtil.isNon(ticket)) {
                    // 混合OA验证
                    if (openlogin(request, response)) {
                        chain.doFilter(request, response);
                        return;
                    }
                    
                    //跳转到登录页面
                    if (ssoServerLoginUrl.startsWith("http")) {
                        String querystring = request.getQueryString();
                        if (NonUtil.isNotNon(querystring)) {
                            redirectUrl.append("?").append(querystring);
                        }
                        response.sendRedirect(ssoServerLoginUrl + "?redirectUrl=" + URLEncoder.encode(redirectUrl.toString(), "UTF-8"));
                    } else {
                        response.sendRedirect(request.getContextPath() + ssoServerLoginUrl);
                    }
                    // Returning after sendRedirect keeps the chain from running for an
                    // unauthenticated request.
                    return;

                } else {

                    //删除已经写入的ticket
                    TicketUtil.deleteTicket(response);

                    //本地登录验证
                    ReturnValueDomain<LoginDomain> ret = localauth(request, response, ticket);
                    // The ticket cookie was deleted just above, so a ticket that fails this check
                    // is not kept; on success it is written back below together with the login.
                    if (NonUtil.isNon(ret) || ret.isFail()) {
                        
                        // 混合OA验证
                        if (openlogin(request, response)) {
                            chain.doFilter(request, response);
                            return;
                        }
                        
                        //登录验证失败 跳转到登录页面
                        if (ssoServerLoginUrl.startsWith("http")) {
                            String querystring = request.getQueryString();
                            if (NonUtil.isNotNon(querystring)) {
                                redirectUrl.append("?").append(querystring);
                            }
                            response.sendRedirect(ssoServerLoginUrl + "?redirectUrl=" + URLEncoder.encode(redirectUrl.toString(), "UTF-8"));
                        } else {
                            response.sendRedirect(request.getContextPath() + ssoServerLoginUrl);
                        }
                        return;
                    } else {
                        //登录验证成功
                        logindomain = ret.getObject();

                        //写入已经登录用户信息
                        TicketUtil.setLoginDomain(request, logindomain);

                        //写入登录票据
                        TicketUtil.setTicket(response, ticket);

                        chain.doFilter(request, response);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 混合OA 开放验证 登录授权
     *
     * @param request
     * @param response
     * @return
     */
    private boolean openlogin(HttpServletRequest request, HttpServletResponse response) {
        //返回非OA登录
        if (NonUtil.isNon(openServerLoginUrl)) {
            // Open login is off when no openServerLoginUrl init parameter was given.
            return false;
        }

        //混合OA登录返回code
        String code = request.getParameter("code");
        String platform = request.getParameter("platform");
        // Both parameters are required; platform is sent to the open endpoint as its state
        // parameter.
        if (NonUtil.isNon(code) || NonUtil.isNon(platform)) {
            //无登录信息 直接返回
            return false;
        }

        //校验OA登录
        StringBuilder url = new StringBuilder(200);
        url.append(openServerLoginUrl);
        if (url.indexOf("?") == -1) {
            url.append("?");
        } else {
            url.append("&");
        }
        url.append("code=").append(encodeParam(code)).append("&state=").append(encodeParam(platform));
        ReturnValueDomain<LoginDomain> ret = HttpClientUtil.httpGetJson(url.toString(),
                new TypeReference<ReturnValueDomain<LoginDomain>>() {}
        );

        //获取返回信息
        if (NonUtil.isNon(ret) || ret.isFail()) {
            //登录验证失败 跳转到登录页面
            return false;
        }

        //本地token登录
        LoginDomain logindomain = ret.getObject();
        // The token from the open endpoint goes through the same local check as a ticket cookie,
        // so both calls must succeed before the user is let in.
        ret = localauth(request, response, logindomain.getToken());

        //获取返回信息
        if (NonUtil.isNon(ret) || ret.isFail()) {
            //登录验证失败 跳转到登录页面
            return false;
        }

        //写入已经登录用户信息
        logindomain = ret.getObject();
        // On success the login and ticket cookie are set here, so doFilter only has to continue
        // the chain.
        TicketUtil.setLoginDomain(request, logindomain);

        //写入登录票据
        TicketUtil.setTicket(response, logindomain.getToken());

        return true;
    }

    /**
     * 本地登录验证
     *
     * @param request
     * @param response
     * @param ticket
     * @return
     */
    private ReturnValueDomain<LoginDomain> localauth(HttpServletRequest request, HttpServletResponse response, String ticket) {
        ReturnValueDomain<LoginDomain> ret = null;
        LoginDomain logindomain;
        // The ticket is passed as the account name, with the configured login domain URL as its
        // source.
        AccountDomain accountdomain = new AccountDomain();
        accountdomain.setAccount(ticket);
        accountdomain.setLoginsource(getLoginDomainUrl);
        // substring(6) strips the six characters of class:, so class:com.x.MyAuth loads
        // com.x.MyAuth.
        if (ssologinurl.startsWith("class:")) {
            try {
                // A new instance is built on every call through its no-argument constructor; any
                // failure, including a missing class or one not implementing IPelvirioSsoAuth,
                // becomes a failed result instead of an exception.
                IPelvirioSsoAuth auth = (IPelvirioSsoAuth) Class.forName(ssologinurl.substring(6)).newInstance();
                ret = auth.auth(request, response, accountdomain);
            } catch (Exception e) {
                logger.error("本地登录验证异常", e);
                ret = new ReturnValueDomain<LoginDomain>();
                return ret.setFail("本地登录验证异常");
            }
            if (NonUtil.isNon(ret) || ret.isFail()) {
                return ret;
            }
            logindomain = ret.getObject();
            // An implementation may succeed without a LoginDomain; an empty one is created so the
            // token can still be attached.
            if (NonUtil.isNon(logindomain)) {
                logindomain = new LoginDomain();
            }
            // The token is set to the checked ticket, replacing whatever token the implementation
            // returned.
            logindomain.setToken(ticket);
            return ret.setSuccess("本地登录验证成功", logindomain);
        } else {
            StringBuilder url = new StringBuilder(200);
            // ssologinurl is an HTTP endpoint here; the ticket is sent both as the token query
            // parameter and inside the AccountDomain argument, with ? or & chosen by whether the
            // URL already has a query.
            if (ssologinurl.indexOf("?") == -1) {
                url.append(ssologinurl).append("?token=").append(encodeParam(ticket));
            } else {
                url.append(ssologinurl).append("&token=").append(encodeParam(ticket));
            }
            // Unlike the class: branch, the remote result is returned as it is, without its token
            // being set to the ticket.
            ret = ServiceCaller.call(url.toString(), accountdomain, new TypeReference<ReturnValueDomain<LoginDomain>>() {});
            return ret;
        }
    }

    /**
     * URL参数编码
     *
     * @param value
     * @return
     */
    private static String encodeParam(String value) {
        try {
            // Java always supports UTF-8, so the checked exception cannot occur in practice and is
            // rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
