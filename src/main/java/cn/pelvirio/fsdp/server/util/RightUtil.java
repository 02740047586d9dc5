/*
 * Checks whether the logged-in user of a request holds a right, by exact match of the right id
 * against the user's right list.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.UserRightViewDomain;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限工具方法，判断是否具有某一个权限
 */
public class RightUtil {

	/**
	 * 判断是否具有某一个权限
	 * @param request 请求
	 * @param rightid 权限id
	 * @return true表示有，false表示没有
	 */
	public static boolean checkRight(HttpServletRequest request, String rightid) {
		// Expects a request with a login, found by token or session as SessionUtil does.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		for (UserRightViewDomain right : logindomain.getUserrightlist()) {
			if (rightid.equals(right.getRightid())) {
				return true;
			}
		}
		return false;
	}

}
