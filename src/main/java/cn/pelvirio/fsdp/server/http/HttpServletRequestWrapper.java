/*
 * Request wrapper that replaces the body with a given object serialized to JSON by fastjson as
 * UTF-8. It answers the "token" parameter with a given token and takes every other parameter from
 * the wrapped request. With the one-argument constructor, the body reads as empty and "token" as
 * null.
 */
package cn.pelvirio.fsdp.server.http;

import cn.pelvirio.common.non.NonUtil;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {

	private HttpServletRequest request;
	private String token;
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
	 * Each call serializes the object again and builds a fresh stream, so the body can be read
	 * more than once. For example, a null object gives "" and an empty stream.
	 */
	public ServletInputStream getInputStream() {
		String json = "";
		if (NonUtil.isNotNon(object)) {
			json = JSON.toJSONString(object);
		}
		ServletInputStream newstream = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(json.getBytes("UTF-8"));
			newstream = new ServletInputStream() {
				@Override
				public int read() throws IOException {
					return bais.read();
				}

				@Override
				public boolean isFinished() {
					// isFinished becomes true once every byte has been read, and at once for an
					// empty body.
					return bais.available() == 0;
				}

				@Override
				public boolean isReady() {
					// The data is already in memory, so the stream always reports ready and the
					// read listener is ignored.
					return true;
				}

				@Override
				public void setReadListener(ReadListener listener) {

				}
			};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return newstream;
	}

	@Override
	public String getParameter(String name) {
		if (name.equals("token")) {
			return token;
		} else {
			return request.getParameter(name);
		}

	}

}
