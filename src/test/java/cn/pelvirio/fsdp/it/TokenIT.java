/*
 * Checks API tokens through the /pelvirio/token page routes and the /service/pelvirio/token
 * service routes, by result codes and descriptions. The call helper builds a flat JSON argument
 * from alternating keys and values and sends it with a sign-in token. A one-time token is gone
 * after one use, while a timed one survives repeated use until its expiry has passed. The expiry
 * test moves a token's expiry back with JDBC straight against the local MariaDB, then polls until
 * the server no longer finds it.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** API tokens: the /pelvirio/token screens and routes, one-time and timed tokens of /service/pelvirio/token. */
public class TokenIT {
	private final Http http = new Http();

	private JSONObject call(String route, String token, String... kv) throws Exception {
		JSONObject arg = new JSONObject();
		// kv alternates keys and values; an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) arg.put(kv[i], kv[i + 1]);
		return http.service("service/pelvirio/token/" + route, arg, token);
	}

	@Test
	public void webAddQueryRefreshDelete() throws Exception {
		// Signing in and opening addindex with the token comes first; the later page and form
		// calls pass no token.
		assertTrue(http.get("pelvirio/token/addindex?token=" + http.signin()).contains("token/add"));
		assertTrue(http.get("pelvirio/token/index").contains("token/query"));
		// The tokenid is left empty, and the reply's object is the token that was created.
		String t = JSON.parseObject(http.form("pelvirio/token/add", "tokenid", "", "tokentype", "时效性", "userid", "superuser")).getString("object");
		JSONObject grid = JSON.parseObject(http.form("pelvirio/token/query", "tokenid", t));
		assertEquals("时效性", grid.getJSONArray("rows").getJSONObject(0).getString("tokentype"));
		// Refresh answers a new token in object, and the old one drops out of the grid.
		JSONObject refreshed = JSON.parseObject(http.form("pelvirio/token/refresh", "tokenid", t));
		assertEquals("Token刷新完成", refreshed.getString("resultdesc"));
		String n = refreshed.getString("object");
		assertEquals(0, JSON.parseObject(http.form("pelvirio/token/query", "tokenid", t)).getIntValue("total"));
		// The delete route takes the token itself as id.
		assertEquals("token删除成功", JSON.parseObject(http.form("pelvirio/token/delete", "id", n)).getString("resultdesc"));
		assertEquals(0, JSON.parseObject(http.form("pelvirio/token/query", "tokenid", n)).getIntValue("total"));
	}

	@Test
	public void oneTimeTokenWorksOnceTimedOneAgain() throws Exception {
		String token = http.signin();
		String once = call("gentoken", token, "tokentype", "一次性", "userid", "superuser").getString("object");
		assertEquals("一次性", call("querytoken", token, "token", once).getJSONObject("object").getString("tokentype"));
		assertEquals("Token使用完成", call("usetoken", token, "token", once).getString("resultdesc"));
		JSONObject used = call("usetoken", token, "token", once);
		assertEquals("FAIL", used.getString("resultcode"));
		assertEquals("无此Token信息", used.getString("resultdesc"));
		// gentokenid supplies an id, and gentoken is given it without a tokentype.
		String timed = call("gentoken", token, "token", call("gentokenid", token).getString("object")).getString("object");
		// An empty token is refused with the same no-such-token message as a used one.
		assertEquals("无此Token信息", call("usetoken", token, "token", "").getString("resultdesc"));
		// Two successful uses in a row show that this token isn't consumed by use.
		assertEquals("SUCCESS", call("usetoken", token, "token", timed).getString("resultcode"));
		assertEquals("SUCCESS", call("usetoken", token, "token", timed).getString("resultcode"));
	}

	/** The listener deletes expired timed tokens once a minute; the token's expiry is moved into the past in the database. */
	@Test
	public void expiredTimedTokenIsClearedAndRefused() throws Exception {
		String token = http.signin();
		String timed = call("gentoken", token, "userid", "superuser").getString("object");
		// The fsdp.db system property picks the database, defaulting to fsdp, on the local port
		// 3306.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + System.getProperty("fsdp.db", "fsdp"), "root", "");
				PreparedStatement ps = c.prepareStatement("UPDATE tb_sys_token SET exptime=NOW() - INTERVAL 1 MINUTE WHERE token=?")) {
			ps.setString(1, timed);
			// Exactly one row must change, proving the token is stored under that value.
			assertEquals(1, ps.executeUpdate());
		}
		// 75 s leaves room for the once-a-minute cleanup; the loop polls every 2 s and stops as
		// soon as querytoken no longer succeeds.
		long end = System.currentTimeMillis() + 75000;
		while (call("querytoken", token, "token", timed).getString("resultcode").equals("SUCCESS") && System.currentTimeMillis() < end) {
			Thread.sleep(2000);
		}
		// The check runs even if the time ran out, so a token that was never cleared fails here.
		JSONObject used = call("usetoken", token, "token", timed);
		assertEquals("FAIL", used.getString("resultcode"));
		assertEquals("无此Token信息", used.getString("resultdesc"));
	}
}
