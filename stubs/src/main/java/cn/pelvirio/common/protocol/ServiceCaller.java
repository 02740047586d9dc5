/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.NetStreamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.domain.ServiceServerDomain;

/**
 * 服务调用。单一war：没有服务注册表（getServerInfo总为null，代理都走本地）；相对apuri（去掉开头的'/'）
 * 拼在系统属性 fsdp.service.url（默认 http://127.0.0.1:8080/fsdp/）之后，http(s)://开头的地址原样使用。
 */
public class ServiceCaller {
	private static final Logger logger = LoggerFactory.getLogger(ServiceCaller.class);
	public static final String SERVICE_URL = "fsdp.service.url";
	private static final String JSON_TYPE = "application/json;charset=UTF-8";

	public static ServiceServerDomain getServerInfo(String apuri) {
		return null;
	}

	public static String getServiceUrl(String apuri) {
		if (apuri.startsWith("http://") || apuri.startsWith("https://")) {
			return apuri;
		}
		String base = System.getProperty(SERVICE_URL, "http://127.0.0.1:8080/fsdp/");
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		String uri = apuri;
		while (uri.startsWith("/")) {
			uri = uri.substring(1);
		}
		return base + uri;
	}

	/**
	 * POST JSON.toJSONString(arg)，按type解析应答。调用失败或应答无法解析时：
	 * type为ReturnValueDomain则返回失败的ReturnValueDomain，否则返回null。
	 */
	public static <T> T call(String apuri, Object arg, TypeReference<T> type) {
		return post(apuri, JSON_TYPE, JSON.toJSONString(arg).getBytes(StandardCharsets.UTF_8), type);
	}

	/** 无入参的POST */
	public static <T> T call(String apuri, TypeReference<T> type) {
		return post(apuri, JSON_TYPE, null, type);
	}

	/** GET，params作为查询参数；返回应答内容，非2xx时抛IOException */
	public static NetStreamDomain httpGetStream(String apuri, HashMap<String, String> params) throws Exception {
		StringBuilder url = new StringBuilder(getServiceUrl(apuri));
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) continue;
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpClientResponse resp = HttpClientUtil.execute("GET", url.toString(), null, null, null);
		if (!resp.isSuccess()) {
			throw new IOException("服务调用失败(" + resp.getCode() + "): " + url + " " + resp.getMessage());
		}
		NetStreamDomain nsd = new NetStreamDomain();
		nsd.setData(resp.getData());
		return nsd;
	}

	/** 以multipart/form-data上传各段流（字段名缺省为file） */
	public static ReturnValueDomain<FileImportResultDomain> httpPostStream(String apuri, List<NetStreamDomain> streams) throws Exception {
		String boundary = "----fsdp" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (streams != null) {
			for (NetStreamDomain s : streams) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + (s.getName() == null ? "file" : s.getName())
						+ "\"; filename=\"" + (s.getFilename() == null ? "file" : s.getFilename()) + "\"\r\nContent-Type: "
						+ (s.getContenttype() == null ? "application/octet-stream" : s.getContenttype()) + "\r\n\r\n";
				bos.write(head.getBytes(StandardCharsets.UTF_8));
				if (s.getData() != null) bos.write(s.getData());
				bos.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		bos.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return post(apuri, "multipart/form-data; boundary=" + boundary, bos.toByteArray(),
				new TypeReference<ReturnValueDomain<FileImportResultDomain>>() {});
	}

	public static HttpClientResponse httpGetString(String url) {
		return HttpClientUtil.execute("GET", url, null, null, null);
	}

	public static HttpClientResponse httpPostString(String url) {
		return HttpClientUtil.execute("POST", url, null, null, null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T post(String apuri, String contenttype, byte[] body, TypeReference<T> type) {
		String url = getServiceUrl(apuri);
		HttpClientResponse resp = HttpClientUtil.execute("POST", url, null, contenttype, body);
		T ret = HttpClientUtil.parse(resp, type);
		if (ret != null) {
			return ret;
		}
		String msg = "服务调用失败(" + resp.getCode() + "): " + url;
		logger.error("{} {}", msg, resp.getMessage());
		Type t = type.getType();
		Object raw = t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t;
		if (raw instanceof Class && ((Class<?>) raw).isAssignableFrom(ReturnValueDomain.class)) {
			return (T) new ReturnValueDomain<Object>().setFail(msg);
		}
		return null;
	}
}
