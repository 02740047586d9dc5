package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** WeChat JS-SDK signature of the seeded share pages (微信公众号/分享页面URL), the ticket fetched from the stand-in of the WeChat API. */
public class WeixinIT {
	private static final String PAGE = "http://127.0.0.1:8080/fsdp/pelvirio/auth/index";
	private final Http http = new Http();

	/** the jsapi ticket the WeChat API gives the seeded app */
	private String ticket() throws Exception {
		String token = JSON.parseObject(http.get("openapi-stub/cgi-bin/token?grant_type=client_credential&appid=local-weixin-appid&secret=local-weixin-appsecret")).getString("access_token");
		return JSON.parseObject(http.get("openapi-stub/cgi-bin/ticket/getticket?access_token=" + token + "&type=jsapi")).getString("ticket");
	}

	private static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	@Test
	public void querysignSignsWithTheTicketThenAnswersFromTheCache() throws Exception {
		String token = http.signin();
		JSONObject arg = new JSONObject();
		arg.put("url", PAGE);
		JSONObject sign = http.service("service/pelvirio/weixin/querysign", arg, token).getJSONObject("object");
		assertEquals(sha1("jsapi_ticket=" + ticket() + "&noncestr=" + sign.getString("noncestr") + "&timestamp=" + sign.getString("timestamp") + "&url=" + PAGE), sign.getString("signature"));
		assertEquals(sign, http.service("service/pelvirio/weixin/querysign", arg, token).getJSONObject("object"));

		// the page route, in a session
		http.get("pelvirio/auth/index?token=" + token);
		assertEquals(sign, JSON.parseObject(http.form("pelvirio/weixin/querysign", "url", PAGE)).getJSONObject("object"));
		// a page not among the share pages: success without a signature
		JSONObject other = JSON.parseObject(http.form("pelvirio/weixin/querysign", "url", "http://127.0.0.1/other"));
		assertEquals("获取微信签名成功", other.getString("resultdesc"));
		assertNull(other.get("object"));
		// no session: the sign-in page
		Http none = new Http();
		none.form("pelvirio/weixin/querysign", "url", PAGE);
		assertTrue(none.location.contains("/pelvirio/auth/loginindex"));
	}
}
