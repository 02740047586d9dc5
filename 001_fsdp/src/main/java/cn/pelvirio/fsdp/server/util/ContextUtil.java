/*
 * Holds a local-URI check that answers false for every request and URI.
 */
package cn.pelvirio.fsdp.server.util;

import javax.servlet.http.HttpServletRequest;

public class ContextUtil {
	
	/**
	 * 此uri请求是否是本地服务器需要处理的URI
	 */
	public static boolean isLocalUri(HttpServletRequest request, String apuri) {
		return false;
	}

}
