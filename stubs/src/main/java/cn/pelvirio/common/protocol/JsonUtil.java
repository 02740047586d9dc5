/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.protocol;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	/** 从请求体(UTF-8 JSON)解析对象；请求体为空时返回null */
	public static <T> T request2Domain(HttpServletRequest request, Class<T> cls) throws Exception {
		String json = new String(HttpClientUtil.readAll(request.getInputStream()), StandardCharsets.UTF_8);
		if (json.trim().length() == 0) {
			return null;
		}
		return JSON.parseObject(json, cls);
	}

	public static String getToken(HttpServletRequest request) {
		return request.getParameter("token");
	}
}
