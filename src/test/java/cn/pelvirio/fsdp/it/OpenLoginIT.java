/*
 * Tests third-party sign-in for the WEIXIN, QQ and WEIBO platforms through the login service
 * routes, the form route pelvirio/auth/openlogin and the browser callbacks. Each test makes a
 * fresh code so that its first sign-in creates a user. It then reuses the same code to check that
 * a second sign-in reaches that same user, while the fixed REFUSED code brings back each
 * platform's failure text. Results are checked through the returned sysuser, the queryauth route
 * and direct SQL on the user and open-user tables.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Social sign-in (WeChat, QQ, Weibo) against the stand-in of their APIs that the war serves (fsdp.hostmap). */
public class OpenLoginIT {
	/**
	 * The server refuses this code, and each platform answers with its own failure text, which is
	 * asserted word for word below.
	 */
	private static final String REFUSED = "bad-code";
	private final Http http = new Http();

	private static String fresh() {
		// nanoTime keeps codes distinct between calls in one run, so a first sign-in never meets a
		// user already bound to that code.
		return "c" + System.nanoTime();
	}

	private static String usercode(JSONObject ret) {
		// Reads object.sysuser.usercode; if a call failed and its answer carries no object, this
		// throws NullPointerException instead of failing an assertion.
		return ret.getJSONObject("object").getJSONObject("sysuser").getString("usercode");
	}

	private JSONObject code(String route, String code) throws Exception {
		JSONObject arg = new JSONObject();
		arg.put("code", code);
		// No token is sent, because these routes sign the caller in rather than require a sign-in.
		return http.service("service/pelvirio/login/" + route, arg, null);
	}

	/** first sign-in creates and binds the user, the second signs the same user in; a refused code gets the failure text */
	private void firstThenSecond(String route, String platform, String refusedtext) throws Exception {
		String code = fresh();
		JSONObject first = code(route, code);
		String user = usercode(first);
		// The token from the first sign-in must resolve to the same user through queryauth.
		assertEquals(user, usercode(http.service("service/pelvirio/login/queryauth", null, first.getJSONObject("object").getString("token"))));
		// The expected userid equals the usercode, and the row is looked up by an openid equal to
		// that usercode, so all three are one value for a created user.
		assertEquals(user, Http.sql("SELECT userid FROM tb_sys_openuser WHERE openid = ? AND platform = ?", user, platform));
		JSONObject second = code(route, code);
		assertEquals(user, usercode(second));
		// Reusing the code gives a new token, and the count below shows that no second user row
		// was made.
		assertFalse(first.getJSONObject("object").getString("token").equals(second.getJSONObject("object").getString("token")));
		assertEquals("1", Http.sql("SELECT count(*) FROM tb_sys_user WHERE usercode = ?", user));
		assertEquals(refusedtext, code(route, REFUSED).getString("resultdesc"));
	}

	@Test
	public void weixinlogin() throws Exception {
		firstThenSecond("weixinlogin", "WEIXIN", "errorcode=40029,errmsg=invalid code");
	}

	@Test
	public void qqlogin() throws Exception {
		firstThenSecond("qqlogin", "QQ", "账号不能为空;昵称不能为空");
	}

	@Test
	public void weibologin() throws Exception {
		firstThenSecond("weibologin", "WEIBO", "账号不能为空;昵称不能为空");
	}

	@Test
	public void openloginByState() throws Exception {
		String code = fresh();
		// The state field picks the same handler as the dedicated route, so one code must give the
		// same user both ways; the same code is reused across all three platforms.
		assertEquals(usercode(code("weixinlogin", code)), usercode(JSON.parseObject(http.form("pelvirio/auth/openlogin", "state", "WEIXIN", "code", code))));
		assertEquals(usercode(code("qqlogin", code)), usercode(JSON.parseObject(http.form("pelvirio/auth/openlogin", "state", "QQ", "code", code))));
		assertEquals(usercode(code("weibologin", code)), usercode(JSON.parseObject(http.form("pelvirio/auth/openlogin", "state", "WEIBO", "code", code))));
		assertEquals("errorcode=40029,errmsg=invalid code", JSON.parseObject(http.form("pelvirio/auth/openlogin", "state", "WEIXIN", "code", REFUSED)).getString("resultdesc"));
		// A state that names no known platform is rejected with the service's text.
		assertEquals("未知平台，非法登录请求!", JSON.parseObject(http.form("pelvirio/auth/openlogin", "state", "OTHER", "code", code)).getString("resultdesc"));
	}

	@Test
	public void qqAndWeiboCallbacksSignThePageIn() throws Exception {
		for (String route : new String[] { "qqlogin", "weibologin" }) {
			String code = fresh();
			// Each callback gets a new Http, so its redirect and following page use their own
			// session with no earlier sign-in.
			Http browser = new Http();
			browser.get("pelvirio/auth/" + route + "?code=" + code);
			// On success the callback redirects to index, which shows the usercode in full-width
			// brackets; code(route, code) signs in again with the same code only to learn that
			// usercode.
			assertTrue(browser.location.contains("/pelvirio/auth/index"));
			assertTrue(browser.get("pelvirio/auth/index").contains("（" + usercode(code(route, code)) + "）"));
			Http refused = new Http();
			refused.get("pelvirio/auth/" + route + "?code=" + REFUSED);
			// On refusal the callback redirects to the login page, which shows the failure text.
			assertTrue(refused.location.contains("/pelvirio/auth/loginindex"));
			assertTrue(refused.get("pelvirio/auth/loginindex").contains("账号不能为空;昵称不能为空"));
		}
	}

	@Test
	public void openauthTrustsASignedInCaller() throws Exception {
		JSONObject account = new JSONObject();
		account.put("openid", "app" + System.nanoTime());
		account.put("platform", "QQ");
		account.put("nickname", "app user");
		// Without a token openauth answers AUTH_FAIL; with one, the given openid becomes the
		// usercode.
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/login/openauth", account, null).getString("resultcode"));
		String token = http.signin();
		assertEquals(account.getString("openid"), usercode(http.service("service/pelvirio/login/openauth", account, token)));
		assertEquals(account.getString("openid"), usercode(http.service("service/pelvirio/sso/openauth", account, token)));
		assertEquals(account.getString("openid"), http.service("service/pelvirio/user/querybyopenid", account, token).getJSONObject("object").getString("usercode"));
		// Removing nickname makes sso/openauth reject the account with the missing-nickname text.
		account.remove("nickname");
		assertEquals("昵称不能为空", http.service("service/pelvirio/sso/openauth", account, token).getString("resultdesc"));

		JSONObject url = new JSONObject();
		url.put("platform", "WEIXIN");
		url.put("loginsource", "http://127.0.0.1/back");
		// The authorize URL carries the appid set up for WEIXIN and the loginsource,
		// percent-encoded, as redirect_uri.
		assertTrue(http.service("service/pelvirio/login/openauthurl", url, null).getString("object")
				.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=local-weixin-appid&response_type=code&scope=snsapi_base&redirect_uri=http%3A%2F%2F127.0.0.1%2Fback"));
		url.put("platform", "OTHER");
		assertEquals("未知平台，无法获取授权URL!", http.service("service/pelvirio/login/openauthurl", url, null).getString("resultdesc"));
	}
}
