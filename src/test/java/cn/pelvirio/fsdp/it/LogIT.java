/*
 * Checks the log pages under pelvirio/log with GET requests that carry the token. It covers the
 * login log after a fresh sign-in, and a business log row written through the service and then
 * found by its serial. It also checks the system log grid shape and the list view page. Each test
 * signs in itself.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Logs under /pelvirio/log: login log of the month, business log, system log, the list view. */
public class LogIT {
	private final Http http = new Http();

	@Test
	public void loginLogShowsTheSignInJustMade() throws Exception {
		String token = http.signin();
		JSONArray rows = JSON.parseObject(http.get("pelvirio/log/queryLoginLog?token=" + token)).getJSONArray("rows");
		// Exactly one row is expected, the sign-in made above, and it must show superuser as
		// online.
		assertEquals(1, rows.size());
		assertEquals("superuser", rows.getJSONObject(0).getString("userid"));
		assertEquals("超级管理员", rows.getJSONObject(0).getString("username"));
		assertEquals("在线", rows.getJSONObject(0).getString("state"));
	}

	@Test
	public void busiLogShowsTheRowAddBusilogWrote() throws Exception {
		String token = http.signin();
		// nanoTime makes the serial unique, so the later query returns only this row.
		String optsn = "LOGIT" + System.nanoTime();
		JSONObject log = new JSONObject();
		log.put("optsn", optsn);
		log.put("opcode", "LOGIT");
		log.put("opname", "日志测试");
		log.put("optrid", "superuser");
		log.put("token", token);
		assertEquals("新增业务日志成功", http.service("service/pelvirio/log/addbusilog", log, token).getString("resultdesc"));
		JSONObject grid = JSON.parseObject(http.get("pelvirio/log/queryBusiLog?token=" + token + "&optsn=" + optsn));
		assertEquals(1, grid.getIntValue("total"));
		// The row shows the display name for optrid superuser.
		assertEquals("超级管理员", grid.getJSONArray("rows").getJSONObject(0).getString("optrname"));
	}

	@Test
	public void systemLogAnswersAGridAndTheListViewShows() throws Exception {
		String token = http.signin();
		JSONObject grid = JSON.parseObject(http.get("pelvirio/log/querySystemLog?token=" + token));
		assertTrue(grid.containsKey("total") && grid.containsKey("rows"));
		// The list page is fetched without a token. It must answer 200 and refer to queryLoginLog.
		assertTrue(http.get("pelvirio/log/logloginlist").contains("queryLoginLog"));
		assertEquals(200, http.status);
	}
}
