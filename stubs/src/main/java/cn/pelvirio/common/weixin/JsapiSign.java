/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.weixin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/** 微信JS-SDK签名：signature = SHA-1("jsapi_ticket=..&noncestr=..&timestamp=..&url=..")，小写十六进制 */
public class JsapiSign {

	public static JsapiSignDomain sign(String jsapi_ticket, String url) {
		String noncestr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);
		String str = "jsapi_ticket=" + jsapi_ticket + "&noncestr=" + noncestr + "&timestamp=" + timestamp + "&url=" + url;
		JsapiSignDomain jsd = new JsapiSignDomain();
		jsd.setUrl(url);
		jsd.setNoncestr(noncestr);
		jsd.setTimestamp(timestamp);
		jsd.setSignature(sha1(str));
		return jsd;
	}

	private static String sha1(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
