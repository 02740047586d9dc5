/*
 * Two static helpers read request headers: one tests whether X-Requested-With marks an Ajax call,
 * and the other picks the client IP from X-Forwarded-For, then X-Real-IP, then the socket address.
 */
package cn.pelvirio.fsdp.server.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具类
 */
public class RequestUtil {

	/**
	 * 是否Ajax请求（请求头X-Requested-With为XMLHttpRequest）
	 */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}

	/**
	 * 客户端IP：X-Forwarded-For的第一个地址，否则X-Real-IP，否则remoteAddr
	 */
	public static String getRemoteIP(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.trim().length() > 0) {
			// Only the first comma-separated entry is kept; for 'a, b' it returns 'a'.
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (ip != null && ip.trim().length() > 0) {
			return ip.trim();
		}
		return request.getRemoteAddr();
	}
}
