/*
 * Reads and writes the two places that hold login state. One is the ticket, taken from request
 * parameters or an HttpOnly cookie named "ticket". The other is the LoginDomain kept in the HTTP
 * session under SSO_USERTICKET. PelvirioSsoFilter uses these methods to keep the cookie in step
 * with the session.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TicketUtil {

	// Session的key值
	public static final String SSO_USERTICKET = "LOGINDOMAIN_KEY";

	/**
	 * Lookup order: the ticket parameter, then the token parameter, then the first cookie named
	 * "ticket"; returns null when none is found.
	 */
	public static String getTicket(HttpServletRequest request) {
		String ticket = request.getParameter("ticket");
		if (NonUtil.isNotNon(ticket)) {
			return ticket;
		}
		ticket = request.getParameter("token");
		if (NonUtil.isNotNon(ticket)) {
			return ticket;
		}
		Cookie[] cookies = request.getCookies();
		if ((cookies == null) || (cookies.length == 0)) {
			return null;
		}
		for (Cookie cookie : cookies) {
			String name = cookie.getName();
			String value = cookie.getValue();
			// 获取名为ticket的Cookie
			if (name.equals("ticket")) {
				return value;
			}
		}
		return null;
	}

	public static void setTicket(HttpServletResponse response, String ticket) {
		// 重新种一个Cookie
		Cookie cookie = new Cookie("ticket", ticket);
		// Cookie生效路径
		cookie.setPath("/");
		// 将Cookie设置成仅http访问
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
	}

	public static void deleteTicket(HttpServletResponse response) {
		// A cookie with the same name and path and a max age of 0 tells the browser to drop it;
		// its path must match the one setTicket uses.
		Cookie cook = new Cookie("ticket", null);
		cook.setPath("/");
		cook.setMaxAge(0);
		response.addCookie(cook);
	}

	/**
	 * getSession() creates a session if none exists; the result is null when no login has been
	 * stored.
	 */
	public static LoginDomain getLoginDomain(HttpServletRequest request) {
		LoginDomain logindomain = (LoginDomain) request.getSession().getAttribute(SSO_USERTICKET);
		return logindomain;
	}

	public static void setLoginDomain(HttpServletRequest request, LoginDomain logindomain) {
		request.getSession(true).setAttribute(SSO_USERTICKET, logindomain);
	}

	/**
	 * Reads the user code from the Sysuser of the login stored in the session.
	 */
	public static String getAccount(HttpServletRequest request) {
		LoginDomain logindomain = getLoginDomain(request);
		return logindomain.getSysuser().getUsercode();
	}

}
