/*
 * Exercises sign-in through the web pages and through the service routes, checking redirects, the
 * ticket cookie, the login-error counter and picture codes. The web checks follow the Http
 * helper's location and cookies after each get or form post. The service checks pass the token
 * from signin() and read resultcode or resultdesc. One test uses a second Http signed in as
 * administrator to clear and read the error counter while the anonymous Http makes the failed
 * attempts.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Web sign-in and sign-out, the service sign-in APIs, picture codes. */
public class SigninIT {
	private final Http http = new Http();

	/**
	 * Builds the account and passwd argument shared by the service sign-in routes.
	 */
	private static JSONObject account(String account, String passwd) {
		JSONObject arg = new JSONObject();
		arg.put("account", account);
		arg.put("passwd", passwd);
		return arg;
	}

	@Test
	public void webSigninShowsUserAndLogoutEndsIt() throws Exception {
		String page = http.get("pelvirio/auth/loginindex");
		assertTrue(page.contains("/pelvirio/auth/login\"") && page.contains("crypto-js.js"));
		assertTrue(http.websignin().contains("/pelvirio/auth/index"));
		// The ticket cookie set by web sign-in also serves as the service token: gettoken returns
		// it, and after logout queryauth refuses it.
		String token = http.cookies.get("ticket");
		assertTrue(http.get("pelvirio/auth/index").contains("超级管理员（admin）"));
		assertTrue(http.get("pelvirio/auth/myview").contains("系统管理"));
		assertEquals(token, JSON.parseObject(http.get("pelvirio/auth/gettoken")).getJSONObject("object").getString("token"));
		http.get("pelvirio/auth/httplogin");
		assertTrue(http.location.contains("/pelvirio/auth/index"));

		// After logout both the page session and the saved token are checked: index redirects to
		// the sign-in page, and queryauth with the old token fails.
		http.get("pelvirio/auth/logout");
		assertTrue(http.location.contains("/pelvirio/auth/loginindex"));
		http.get("pelvirio/auth/index");
		assertTrue(http.location.contains("/pelvirio/auth/loginindex"));
		assertEquals("未登录", JSON.parseObject(http.get("pelvirio/auth/gettoken")).getString("resultdesc"));
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/login/queryauth", null, token).getString("resultcode"));
	}

	@Test
	public void failedWebSigninShowsTextAndCounts() throws Exception {
		Http admin = new Http();
		admin.websignin();
		// The counter is cleared first so rows holds only this test's account; the two failed
		// posts that follow then give errornum 2.
		admin.get("pelvirio/auth/clearLoginerrornum");
		for (int i = 0; i < 2; i++) {
			// Each failed post redirects back to the sign-in page instead of answering an error
			// body, and the unknown account is still counted.
			http.form("pelvirio/auth/login", "account", Http.encode("h7-ghost"), "passwd", "wrong");
			assertTrue(http.location.contains("/pelvirio/auth/loginindex"));
		}
		assertTrue(http.get("pelvirio/auth/loginindex").contains("账号或密码错误"));
		JSONArray rows = JSON.parseObject(admin.get("pelvirio/auth/loginerrornum")).getJSONArray("rows");
		assertEquals(1, rows.size());
		assertEquals("h7-ghost", rows.getJSONObject(0).getString("account"));
		assertEquals(2, rows.getJSONObject(0).getIntValue("errornum"));
		assertEquals("SUCCESS", JSON.parseObject(admin.get("pelvirio/auth/clearLoginerrornum")).getString("resultcode"));
		assertEquals(0, JSON.parseObject(admin.get("pelvirio/auth/loginerrornum")).getIntValue("total"));
	}

	@Test
	public void errorPagesAndDeveloperLogin() throws Exception {
		// Each error view must render with status 200 itself.
		for (String e : new String[] { "403", "404", "500", "illegal" }) {
			http.get("pelvirio/auth/" + e);
			assertEquals(e, 200, http.status);
		}
		// no <developeruser> in fsdp2.xml: the code refuses
		assertEquals("非法请求", JSON.parseObject(http.form("pelvirio/auth/developerlogin", "account", "admin")).getString("resultdesc"));
		assertEquals("非法请求", http.service("service/pelvirio/login/devlocalauth", account("admin", null), null).getString("resultdesc"));
	}

	@Test
	public void serviceSigninTokenAndQuit() throws Exception {
		assertEquals("账号或密码错误", http.service("service/pelvirio/login/localauth", account("admin", "wrong"), null).getString("resultdesc"));
		// When both account and passwd are empty, both messages come back joined by a semicolon,
		// account first.
		assertEquals("账号不能为空;密码不能为空", http.service("service/pelvirio/login/localauth", account("", ""), null).getString("resultdesc"));
		String token = http.signin();
		assertEquals("admin", http.service("service/pelvirio/login/queryauth", null, token).getJSONObject("object").getJSONObject("sysuser").getString("usercode"));
		JSONObject log = new JSONObject();
		log.put("appname", "h7");
		assertEquals("SUCCESS", http.service("service/pelvirio/login/addAppLog", log, token).getString("resultcode"));
		assertEquals("SUCCESS", http.service("service/pelvirio/login/loginerror", null, token).getString("resultcode"));
		assertEquals("SUCCESS", http.service("service/pelvirio/login/clearloginerrornum", null, token).getString("resultcode"));
		// quit ends the token, so the same queryauth that answered just above now fails.
		assertEquals("SUCCESS", http.service("service/pelvirio/login/quit", null, token).getString("resultcode"));
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/login/queryauth", null, token).getString("resultcode"));
	}

	@Test
	public void pictureCodeIsKeptAndChecked() throws Exception {
		http.get("pelvirio/oper/graphicscode?opcode=login&sessionid=h7-pic");
		// The picture-code route answers image bytes; the first two bytes, 0xFF 0xD8, are the JPEG
		// start marker.
		assertTrue(http.body.length > 2 && (http.body[0] & 0xff) == 0xff && (http.body[1] & 0xff) == 0xd8);
		// Without opcode the route answers plain text instead of an image.
		assertEquals("业务代码不能为空", http.get("pelvirio/oper/graphicscode?sessionid=h7-pic"));
		String token = http.signin();
		JSONObject code = new JSONObject();
		code.put("opcode", "login");
		code.put("sessionid", "h7-pic");
		code.put("verifycode", "wrong");
		assertEquals("验证码错误", http.service("service/pelvirio/oper/validation", code, token).getString("resultdesc"));
		// a sign-in that carries a picture code has it checked
		JSONObject arg = account("admin", "admin123");
		arg.put("sessionid", "h7-pic");
		arg.put("verifycode", "wrong");
		assertEquals("验证码错误", http.service("service/pelvirio/login/localauth", arg, null).getString("resultdesc"));
	}
}
