/*
 * Screens requests for dangerous input in two steps. The decoded query string is rejected if it
 * has any of the characters < > ' ". After that, only URIs listed in the cached cross-action map
 * have their parameters checked. Each decoded parameter name and value is then searched, ignoring
 * case, for the URI's own comma-separated list, or for the default list when none is set. A false
 * result means reject; the illegal page path is for callers to show.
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

/**
 * XSS攻击防护
 */
public class SecurityUtil {

	/** 查询串中禁止出现的危险字符 */
	private static String dangerchars = "<>'\"";

	/** 危险字符或字符串 */
	private static String[] crosses = new String[] { "|", "&", ";", "$", "%", "@", "'", "\"", "<", ">", "(", ")",
			"+", "\n", "\r", ",", "\\", "Eval", "Document", "Cookie", "Javascript", "Script", "onerror", "iframe" };

	/**
	 * 安全验证
	 */
	public static boolean securityCheck(HttpServletRequest request) throws IOException {
		String requestUrl = request.getQueryString(); // get请求拦截非法请求
		if (NonUtil.isNotNon(requestUrl)) {
			// Decoding first means encoded forms are caught too, for example %3Cscript decodes to
			// <script and is rejected because of <.
			requestUrl = URLDecoder.decode(requestUrl, "UTF-8");
			int clength = dangerchars.length();
			for (int i = 0; i < clength; i++) {
				if (requestUrl.indexOf(dangerchars.charAt(i)) != -1) { // 非法请求
					return false;
				}
			}
		}
		// The context path is removed so the key matches how the cross-action map is stored, for
		// example /ctx/user/save becomes /user/save.
		String uri = request.getRequestURI().replace(ServerFeature.CONTEXT_PATH, "");
		Map<String, SysCrossaction> crossmap = (Map<String, SysCrossaction>) CacheUtil.query(ServerFeature.CROSS_KEY);
		// No map in the cache, or no entry for this URI, means no parameter check.
		if (NonUtil.isNon(crossmap)) {
			return true;
		}
		SysCrossaction cross = crossmap.get(uri);
		if (NonUtil.isNon(cross)) {
			return true;
		}
		String[] danger = crosses;
		// A configured list replaces the defaults entirely, for example "<,script" checks only
		// those two strings.
		if (NonUtil.isNotNon(cross.getDangerstr())) {
			danger = cross.getDangerstr().split(",");
		}
		Enumeration paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			String paramValue = request.getParameter(paramName);
			paramName = URLDecoder.decode(paramName, "UTF-8");
			paramValue = URLDecoder.decode(paramValue, "UTF-8");
			for (String dangerstr : danger) {
				// The check ignores case, so "Script" in the defaults also catches "SCRIPT" and
				// "script".
				if (paramName.toLowerCase().indexOf(dangerstr.toLowerCase()) != -1) { // 参数名中存在危险字符
					return false;
				}
				else if (paramValue.toLowerCase().indexOf(dangerstr.toLowerCase()) != -1) { // 参数值中存在危险字符
					return false;
				}
			}
		}
		return true;
	}

	public static String getIllegalpage() {
		String illegalpage = "/common/error-pages/illegal.jsp";
		return illegalpage;
	}

}
