/*
 * Resolves the request's token through TokenUtil and returns its login, or null when there is no
 * token or no stored login.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import javax.servlet.http.HttpServletRequest;

public class SessionUtil {

	public static LoginDomain getLoginDomain(HttpServletRequest request) {
		String token = TokenUtil.parsetoken(request);
		LoginDomain logindomain = token == null ? null : TokenUtil.query(token);
		return logindomain;
	}

}
