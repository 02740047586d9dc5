/*
 * Finds the current login for a request by token or session, stores a login in the session with a
 * ticket cookie, and clears both on logout.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 会话工具类
 */
public class SessionUtil {

	/**
	 * 获取登陆的对象
	 * @param request 请求
	 * @return 登陆的对象
	 */
	public static LoginDomain getLoginDomain(HttpServletRequest request) {
		String token = TokenUtil.parsetoken(request);
		// A token that is present but not in TokenUtil gives null without looking at the session;
		// a login that is found is also copied into the session.
		if (NonUtil.isNotNon(token)) {
			LoginDomain logindomain = TokenUtil.query(token);
			if (NonUtil.isNotNon(logindomain)) {
				request.getSession().setAttribute(ServerFeature.LOGINDOMAIN_KEY, logindomain);
				return logindomain;
			}
		}
		else {
			LoginDomain login = (LoginDomain) request.getSession().getAttribute(ServerFeature.LOGINDOMAIN_KEY);
			if (NonUtil.isNotNon(login)) {
				return login;
			}
		}
		return null;
	}

	public static void saveLoginDomain(HttpServletRequest request, HttpServletResponse response, LoginDomain login) {
		HttpSession session = request.getSession(true);
		session.setAttribute(ServerFeature.LOGINDOMAIN_KEY, login);

		Cookie cookie = new Cookie("ticket", login.getToken());
		cookie.setPath("/");
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
	}

	public static void invalidate(HttpServletRequest request, HttpServletResponse response) {
		// A null value with max age zero and the same path tells the browser to delete the ticket
		// cookie.
		Cookie cook = new Cookie("ticket", null);
		cook.setPath("/");
		cook.setMaxAge(0);
		response.addCookie(cook);

		// getSession creates a session if none exists, so invalidate always has one to end.
		HttpSession session = request.getSession();
		session.invalidate();
	}

}
