package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import javax.servlet.http.HttpServletRequest;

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
		// A token takes precedence over the session, and a valid one refreshes the session
		// attribute.
		String token = TokenUtil.parsetoken(request);
		if (NonUtil.isNotNon(token)) {
			// An unknown token returns null without falling back to the session.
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

}
