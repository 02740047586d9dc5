/*
 * Integration tests for single sign-on, with this program acting as both the sign-in server and a
 * client application. The browser-flow test posts credentials on the sign-in page, and the Referer
 * header decides where the redirect goes. The ticket on that redirect opens pages for a second
 * Http helper with no session, until sso logout ends it. The other test calls the sso service
 * routes directly: auth yields a token, tokens and tickets are queried, and a generated token
 * serves as a ticket for local sign-in. Quit and logout then each end their own token.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Single sign-on: the sign-in page that hands out tickets, the filter that turns a ticket into a session, the sso service routes. */
public class SsoIT {
	private final Http http = new Http();

	/**
	 * Builds the account and passwd argument shared by the auth, ticket and token routes.
	 */
	private static JSONObject account(String account, String passwd) {
		JSONObject arg = new JSONObject();
		arg.put("account", account);
		arg.put("passwd", passwd);
		return arg;
	}

	@Test
	public void ticketFromSsoSigninOpensPagesUntilSsoLogout() throws Exception {
		String back = Http.url("pelvirio/auth/index");
		// The return address is URL-encoded so it survives as one redirectUrl parameter.
		String page = Http.url("pelvirio/auth/ssologinindex?redirectUrl=" + URLEncoder.encode(back, "UTF-8"));
		assertTrue(http.get(page).contains("/pelvirio/auth/ssologin\""));
		// With no Referer set yet, valid credentials only lead back to the sign-in page, and no
		// ticket is handed out.
		http.form("pelvirio/auth/ssologin", "account", "admin", "passwd", "admin123");
		assertTrue(http.location.contains("/pelvirio/auth/ssologinindex"));
		http.headers.put("Referer", page);
		// A wrong password redirects back with redirectUrl kept, and the page then shows the error
		// text.
		http.form("pelvirio/auth/ssologin", "account", "admin", "passwd", "wrong");
		assertTrue(http.location.contains("/pelvirio/auth/ssologinindex?redirectUrl="));
		assertTrue(http.get(page).contains("账号或密码错误"));
		// A redirectUrl pointing to an outside host is not followed; the redirect returns to the
		// sign-in page.
		http.headers.put("Referer", Http.url("pelvirio/auth/ssologinindex?redirectUrl=") + URLEncoder.encode("http://example.com/app", "UTF-8"));
		http.form("pelvirio/auth/ssologin", "account", "admin", "passwd", "admin123");
		assertTrue(http.location, http.location.contains("/pelvirio/auth/ssologinindex"));
		http.headers.put("Referer", page);
		http.form("pelvirio/auth/ssologin", "account", "admin", "passwd", "admin123");
		// With the Referer of the real page, the redirect goes to back with a ticket appended.
		assertTrue(http.location.startsWith(back + "?ticket="));
		// Everything after "ticket=" (seven characters) is the ticket.
		String ticket = http.location.substring(http.location.indexOf("ticket=") + 7);

		// another application: no session, a ticket
		Http app = new Http();
		// The second helper has no session; opening the ticket URL shows the signed-in user and
		// sets the ticket as a cookie.
		assertTrue(app.get(http.location).contains("超级管理员（admin）"));
		assertEquals(ticket, app.cookies.get("ticket"));
		// A later request with no ticket in the URL still shows the user.
		assertTrue(app.get("pelvirio/auth/index").contains("超级管理员（admin）"));
		// A third, fresh helper can also read the login domain by passing the ticket as token.
		assertEquals("admin", JSON.parseObject(new Http().get("pelvirio/auth/getLoginDomain?token=" + ticket)).getJSONObject("object").getJSONObject("sysuser").getString("usercode"));

		Http none = new Http();
		// Without a session or a ticket, a protected page redirects to the sign-in page, and an
		// unknown ticket is treated the same way.
		none.get("pelvirio/auth/myview");
		assertTrue(none.location.contains("/pelvirio/auth/loginindex"));
		none.get("pelvirio/auth/index?ticket=no-such-ticket");
		assertTrue(none.location.contains("/pelvirio/auth/loginindex"));
		assertEquals("用户未登陆", JSON.parseObject(none.get("pelvirio/auth/getLoginDomain?token=no-such-ticket")).getString("resultdesc"));

		// Logout also ends the ticket for the service routes, so queryauth then returns AUTH_FAIL.
		http.get("pelvirio/auth/ssologout");
		assertTrue(http.location.contains("/pelvirio/auth/loginindex"));
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/sso/queryauth", null, ticket).getString("resultcode"));
	}

	@Test
	public void ssoServiceRoutes() throws Exception {
		assertEquals("账号或密码错误", http.service("service/pelvirio/sso/auth", account("admin", "wrong"), null).getString("resultdesc"));
		String token = http.service("service/pelvirio/sso/auth", account("admin", "admin123"), null).getJSONObject("object").getString("token");
		// queryauth takes no body; the token alone identifies the login.
		assertEquals("admin", http.service("service/pelvirio/sso/queryauth", null, token).getJSONObject("object").getJSONObject("sysuser").getString("usercode"));
		assertEquals("SUCCESS", http.service("service/pelvirio/sso/ssoauth", account("admin", "admin123"), null).getString("resultcode"));
		// The page route ssoauth takes a raw JSON body and returns the same wrong-credentials text
		// as the service route.
		http.send("POST", Http.url("pelvirio/auth/ssoauth"), "application/json", account("admin", "wrong").toJSONString().getBytes("UTF-8"));
		assertEquals("账号或密码错误", JSON.parseObject(http.text()).getString("resultdesc"));
		assertEquals("SUCCESS", http.service("service/pelvirio/sso/genlogindomain", account("admin", null), token).getString("resultcode"));
		// devauth called without a token is refused as an illegal request.
		assertEquals("非法请求", http.service("service/pelvirio/sso/devauth", account("admin", null), null).getString("resultdesc"));
		assertEquals("SUCCESS", http.service("service/pelvirio/sso/queryloginerror", null, token).getString("resultcode"));
		assertEquals("SUCCESS", http.service("service/pelvirio/sso/clearloginerror", null, token).getString("resultcode"));

		// gentoken issues a second token, gen, for admin next to the first.
		String gen = http.service("service/pelvirio/sso/gentoken", account("admin", "admin123"), token).getJSONObject("object").getString("token");
		JSONObject systoken = new JSONObject();
		systoken.put("token", gen);
		assertEquals("SUCCESS", http.service("service/pelvirio/sso/queryauthbytoken", systoken, token).getString("resultcode"));
		// An unknown token is answered as not signed in.
		systoken.put("token", "no-such-token");
		assertEquals("用户未登陆", http.service("service/pelvirio/sso/queryauthbytoken", systoken, token).getString("resultdesc"));

		// a ticket of the sso server (here this program) becomes a local login
		JSONObject ticket = account(gen, null);
		// the address comes from the setting 'SSO登录信息地址', not from the caller
		ticket.put("loginsource", Http.url("pelvirio/auth/nosuch"));
		// ssolocalauth takes the ticket in account and succeeds with gen even though loginsource
		// names a route that does not exist.
		assertEquals("SUCCESS", http.service("service/pelvirio/login/ssolocalauth", ticket, null).getString("resultcode"));
		ticket.put("account", "no-such-ticket");
		// An unknown ticket fails when the login domain is fetched.
		assertEquals("获取SSO Server logindomain失败!", http.service("service/pelvirio/login/ssolocalauth", ticket, null).getString("resultdesc"));

		// quit ends only gen; the first token stays valid until ssologout below.
		assertEquals("SUCCESS", http.service("service/pelvirio/sso/quit", null, gen).getString("resultcode"));
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/sso/queryauth", null, gen).getString("resultcode"));
		assertEquals("SUCCESS", http.service("service/pelvirio/login/ssologout", null, token).getString("resultcode"));
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/sso/queryauth", null, token).getString("resultcode"));
	}
}
