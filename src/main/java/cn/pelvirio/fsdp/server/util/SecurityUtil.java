/*
 * Screens request parameters for dangerous substrings. The rule for each path comes from a cached
 * map of cross-action entries, keyed by the request path with the context path removed. With no
 * map or no entry, the built-in list applies, and an entry with an empty danger string turns the
 * check off. Parameter names and values are lowercased and URL-decoded, then matched by substring,
 * and any hit fails the request.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCrossaction;
import cn.pelvirio.fsdp.server.framework.ServerFeature;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

	/**
	 * Built-in lowercase substrings, matched against lowercased input whenever no per-path entry
	 * exists.
	 */
	private static String[] crosses = new String[] { "|", "$", "@", "<", ">", "+", "\n", "\r", "eval", "document",
			"cookie", "javascript", "onerror", "iframe", "alert", "window" };

	public static boolean securityCheck(HttpServletRequest request) throws IOException {
		String uri = request.getRequestURI().replace(ServerFeature.CONTEXT_PATH, "");

		@SuppressWarnings("unchecked")
		Map<String, SysCrossaction> crossmap = (Map<String, SysCrossaction>) CacheUtil.query(ServerFeature.CROSS_KEY);
		String[] danger = null;

		if (crossmap == null) {
			danger = crosses;
		} else {
			SysCrossaction cross = crossmap.get(uri);
			if (NonUtil.isNon(cross)) {
				danger = crosses;
			} else {
				if (NonUtil.isNotNon(cross.getDangerstr())) {
					// Comma-separated and lowercased, e.g. "Eval,<" becomes [eval, <].
					danger = cross.getDangerstr().toLowerCase().split(",");
				}
			}
		}

		if (NonUtil.isNon(danger)) {
			return true;
		}

		for (Enumeration<String> paramNames = request.getParameterNames(); paramNames.hasMoreElements();) {
			String paramName = (String) paramNames.nextElement();
			String paramValue = request.getParameter(paramName);

			// An empty value skips both the value check and the name check for that parameter.
			if (NonUtil.isNon(paramValue)) {
				continue;
			}
			paramValue = paramValue.toLowerCase();
			paramValue = decode(paramValue);

			paramName = paramName.toLowerCase();
			paramName = decode(paramName);

			for (String dangerstr : danger) {
				if (paramValue.indexOf(dangerstr) != -1) {
					return false;
				}
				if (paramName.indexOf(dangerstr) != -1) {
					return false;
				}
			}
		}
		return true;
	}

	private static String decode(String value) {
		try {
			// A literal plus is escaped first so it decodes back to '+' rather than to a space. If
			// decoding fails, the lowercased input is returned as-is.
			value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {

		}
		return value;
	}

	public static String getIllegalpage() {
		return "/pelvirio/auth/illegal";
	}

}
