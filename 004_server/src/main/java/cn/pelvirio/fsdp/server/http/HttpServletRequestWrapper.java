/*
 * Wraps a request so that its body and its token parameter come from values given to the
 * constructor. The body becomes the JSON form of a given object, and getParameter("token") returns
 * the given token. All other parameters pass through to the wrapped request.
 */
package cn.pelvirio.fsdp.server.http;

import cn.pelvirio.common.non.NonUtil;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * token解析包装类，将token转换为参数传入
 */
public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {

	private HttpServletRequest request;

	private String token;

	/**
	 * Object serialized as the request body; with the one-argument constructor it stays null, so
	 * the body is empty.
	 */
	private Object object;

	public HttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
		this.request = request;
	}

	public HttpServletRequestWrapper(HttpServletRequest request, String token, Object object) {
		super(request);
		this.request = request;
		this.token = token;
		this.object = object;
	}

	/**
	 * Builds a new stream on each call, so the body can be read more than once. For example an
	 * object with name "a" gives {"name":"a"} encoded as UTF-8. Only the single-byte read method
	 * is overridden.
	 */
	public ServletInputStream getInputStream() {
		// 以对象的json内容作为请求体
		String json = "";
		if (NonUtil.isNotNon(object)) {
			json = JSON.toJSONString(object);
		}
		ServletInputStream newstream = null;
		try {
			final ByteArrayInputStream bais = new ByteArrayInputStream(json.getBytes("UTF-8"));
			newstream = new ServletInputStream() {
				@Override
				public int read() throws IOException {
					return bais.read();
				}
			};
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return newstream;
	}

	public String getParameter(String name) {
		// The stored token always wins, even when it is null, so a token sent in the real query
		// string is hidden from callers.
		if (name.equals("token")) {
			return token;
		}
		return request.getParameter(name);
	}

}
