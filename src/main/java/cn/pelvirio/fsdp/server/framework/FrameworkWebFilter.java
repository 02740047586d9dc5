/*
 * Gates every request on a security check once the server has finished initializing, and publishes
 * its login and index URIs from its init parameters. init copies both parameters into
 * ServerFeature. doFilter lets requests through unchecked while ServerFeature.SERVERINITFLAG is
 * false. After that it calls SecurityUtil.securityCheck and, on failure, answers Ajax callers with
 * a failure body and redirects all others.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.server.util.RequestUtil;
import cn.pelvirio.fsdp.server.util.SecurityUtil;

import java.io.IOException;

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

@SuppressWarnings("all")
public class FrameworkWebFilter implements Filter {

    private final  Logger logger = LoggerFactory.getLogger ( this.getClass () );
    private static String loginUri;

    @Override
    public void init(FilterConfig fConfig) throws ServletException {
        // A missing init parameter yields null, which is stored in ServerFeature as is.
        loginUri = fConfig.getInitParameter("loginUri");
        String indexUri = fConfig.getInitParameter("indexUri");
        ServerFeature.LOGINURI = loginUri;
        ServerFeature.INDEXURI = indexUri;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        /** 框架初始化完成,再进行如下操作 */
        if(!ServerFeature.SERVERINITFLAG) {
            chain.doFilter ( req, res );
            return;
        }

        if (!SecurityUtil.securityCheck(request)) {
            if (RequestUtil.isAjaxRequest(request)) {
                ReturnValueDomain<String> ret = new ReturnValueDomain();
                ret.setFail("非法请求!");
                // The status code is left at its default, so the Ajax caller sees the failure only
                // in the written body.
                response.getWriter().write(ret.toString());
                return;
            }
            // The illegal page path is appended to the context path, e.g. "/app" plus
            // "/illegal.jsp" gives "/app/illegal.jsp".
            response.sendRedirect(request.getContextPath()+ SecurityUtil.getIllegalpage());
            return;
        }
        chain.doFilter(request, response);
    }
}
