/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * java.net.HttpURLConnection上的HTTP调用。系统属性 fsdp.hostmap = "host=http://127.0.0.1:port,..."：
 * 主机在表中的请求改发到对应地址（保留原路径与查询串），用于把外部服务指向本地替身。
 */
public class HttpClientUtil {
	private static final Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);
	public static final String HOSTMAP = "fsdp.hostmap";

	/** GET并按type解析JSON；失败或无法解析时返回null */
	public static <T> T httpGetJson(String url, TypeReference<T> type) {
		HttpClientResponse resp = execute("GET", url, null, null, null);
		return parse(resp, type);
	}

	/** GET并返回应答文本；非2xx或失败时返回null */
	public static String httpGetString(String url) {
		HttpClientResponse resp = execute("GET", url, null, null, null);
		return resp.isSuccess() ? resp.getBody() : null;
	}

	static <T> T parse(HttpClientResponse resp, TypeReference<T> type) {
		String body = resp.getBody();
		if (body != null && body.trim().length() > 0) {
			try {
				return JSON.parseObject(body, type);
			} catch (RuntimeException e) {
				logger.error("应答无法解析为JSON: {} ({})", body, e.getMessage());
			}
		}
		return null;
	}

	static HttpClientResponse execute(String method, String url, Map<String, String> headers, String contenttype, byte[] body) {
		String target = mapUrl(url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				if (contenttype != null) {
					conn.setRequestProperty("Content-Type", contenttype);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body == null ? new byte[0] : body);
				out.close();
			}
			int code = conn.getResponseCode();
			byte[] data = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
			return new HttpClientResponse(code, conn.getResponseMessage(), new String(data, charset(conn.getContentType())), data);
		} catch (IOException e) {
			logger.error("HTTP请求失败: {} {}", method, target, e);
			return new HttpClientResponse(-1, e.toString(), null, null);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 按fsdp.hostmap改写地址 */
	static String mapUrl(String url) {
		String hostmap = System.getProperty(HOSTMAP);
		if (hostmap == null || hostmap.trim().length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			for (String entry : hostmap.split(",")) {
				int eq = entry.indexOf('=');
				if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(u.getHost())) {
					String base = entry.substring(eq + 1).trim();
					while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
					return base + u.getPath() + (u.getQuery() == null ? "" : "?" + u.getQuery());
				}
			}
		} catch (IOException e) {
			// 非法地址原样使用，由调用时报错
		}
		return url;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in == null) {
			return bos.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}

	private static Charset charset(String contenttype) {
		if (contenttype != null) {
			for (String p : contenttype.split(";")) {
				p = p.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(p.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
