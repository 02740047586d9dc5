/*
 * Keeps the login ticket in a cookie named "ticket" and the LoginDomain in the session under
 * SSO_USERTICKET. Lookup order is the "ticket" parameter, then the "token" parameter, then the
 * cookie, so a ticket in the URL takes priority over a stored cookie.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 票据工具
 *
 */
public class TicketUtil {

    /**
     * 登录上下文在Session中的Key
     */
    public final static String SSO_USERTICKET = "LOGINDOMAIN_KEY";

    /**
     * 获取登录票据
     *
     * @param request HttpServletRequest
     * @return 登录票据
     */
    public static String getTicket(HttpServletRequest request) {
        // 第一次取参数ticket (ticket参数)
        String ticket = request.getParameter("ticket");
        if (NonUtil.isNotNon(ticket)) {
            return ticket;
        }

        // 第二次取参数ticket (token参数)
        ticket = request.getParameter("token");
        if (NonUtil.isNotNon(ticket)) {
            return ticket;
        }

        // 第三次取Cookie ticket (ticket参数)
        Cookie[] cookies = request.getCookies();
        // If no cookie is named "ticket", the value returned is the empty or null token parameter
        // left from the check above.
        if (NonUtil.isNotNon(cookies)) {
            for (Cookie cookie : cookies) {
                String name = cookie.getName();
                String value = cookie.getValue();
                if (name.equals("ticket")) {
                    return value;
                }
            }
            return ticket;
        } else {
            return ticket;
        }
    }

    /**
     * 写入登录票据
     *
     * @param response HttpServletResponse
     * @param ticket   票据
     */
    public static void setTicket(HttpServletResponse response, String ticket) {
        // Path "/" makes the cookie visible to the whole host, and HttpOnly keeps it from scripts.
        // No max age is set, so it lasts only for the browser session.
        Cookie cookie = new Cookie("ticket", ticket);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }

    /**
     * 删除登录票据
     *
     * @param response HttpServletResponse
     */
    public static void deleteTicket(HttpServletResponse response) {
        // A cookie with the same name and path and a max age of 0 tells the browser to remove the
        // stored one.
        Cookie cook = new Cookie("ticket", null);
        cook.setPath("/");
        cook.setMaxAge(0);
        response.addCookie(cook);
    }

    /**
     * 从Session中获取WEB登录上下文 LoginDomain
     *
     * @param request HttpServletRequest
     * @return WEB登录上下文 LoginDomain
     */
    public static LoginDomain getLoginDomain(HttpServletRequest request) {
        // getSession() creates a session if there is none, so a new visitor gets an empty session
        // and a null result.
        LoginDomain logindomain = (LoginDomain) request.getSession().getAttribute(SSO_USERTICKET);
        return logindomain;
    }

    /**
     * 将WEB登录上下文 LoginDomain 写入Session
     *
     * @param request      HttpServletRequest
     * @param logindomain WEB登录上下文 LoginDomain
     */
    public static void setLoginDomain(HttpServletRequest request, LoginDomain logindomain) {
        request.getSession(true).setAttribute(SSO_USERTICKET, logindomain);
    }

    /**
     * 获取当前登录账号
     *
     * @param request HttpServletRequest
     * @return 当前登录账号
     */
    public static String getAccount(HttpServletRequest request) {
        LoginDomain logindomain = getLoginDomain(request);
        // Reads the user code through the session LoginDomain and its sysuser.
        return logindomain.getSysuser().getUsercode();
    }

}
