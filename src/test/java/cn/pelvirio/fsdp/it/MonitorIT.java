/*
 * Checks the monitoring routes against a running server by signing in through Http, making some
 * traffic, then reading the JSON grids that the query routes return. The SQL and service grids
 * take the token as a parameter. The online-list test puts the token on one page request first,
 * then runs its queries without one through the same client. Several checks match substrings of
 * the raw JSON or rely on row order, so the sort parameters matter.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Monitoring under /pelvirio/monitor: timed SQL, timed service calls, online tokens and the views. */
public class MonitorIT {
	private final Http http = new Http();

	@Test
	public void sqlMonitorListsTheStatementsJdbcTemplateTimed() throws Exception {
		String token = http.signin();
		JSONObject grid = JSON.parseObject(http.get("pelvirio/monitor/querySql?token=" + token + "&desc=begintime&rows=100"));
		assertTrue(grid.getIntValue("total") > 0);
		// The pattern yyMM gives four digits, two for the year and two for the month, so the
		// sign-in's statement against this month's login-log table must show up among the timed
		// SQL.
		String month = new SimpleDateFormat("yyMM").format(new Date());
		assertTrue(grid.getJSONArray("rows").toJSONString().contains("tb_sys_loginlog_" + month));
	}

	@Test
	public void serviceMonitorListsTheCallsOfAToken() throws Exception {
		String token = http.signin();
		http.service("service/pelvirio/token/gentokenid", null, token);
		http.service("service/pelvirio/token/querytoken", null, token);
		// asc=begintime sorts oldest first, so row 0 must be the gentokenid call made first; a
		// size of exactly 2 means only the two calls made with this token are listed.
		JSONObject grid = JSON.parseObject(http.get("pelvirio/monitor/queryService?token=" + token + "&asc=begintime"));
		JSONArray rows = grid.getJSONArray("rows");
		assertEquals(2, rows.size());
		assertTrue(rows.getJSONObject(0).getString("serviceap").endsWith("service/pelvirio/token/gentokenid"));
		assertTrue(rows.getJSONObject(1).getString("serviceap").endsWith("service/pelvirio/token/querytoken"));
	}

	@Test
	public void onlineSortsByLoginTimeAscendingOrDescending() throws Exception {
		http.get("pelvirio/monitor/onlinelist?token=" + http.signin());
		String first = http.signin();
		// Sleeping past one second keeps the two login times apart even if they are stored to the
		// second.
		Thread.sleep(1100);
		String second = http.signin();
		// rows=100000 keeps every online token on one page, so both new tokens can be found in the
		// answer.
		String asc = http.get("pelvirio/monitor/queryOnline?asc=logintime&rows=100000");
		assertTrue(asc.indexOf(first) >= 0 && asc.indexOf(first) < asc.indexOf(second));
		String desc = http.get("pelvirio/monitor/queryOnline?desc=logintime&rows=100000");
		assertTrue(desc.indexOf(second) >= 0 && desc.indexOf(second) < desc.indexOf(first));
		// Under descending order the newest login, the one signin just made, comes first, and its
		// usercode must be admin.
		assertEquals("admin", JSON.parseObject(desc).getJSONArray("rows").getJSONObject(0).getString("usercode"));
	}

	@Test
	public void monitorViewsShow() throws Exception {
		// Only this first request carries the token; the views in the loop are fetched without it.
		http.get("pelvirio/monitor/sqllist?token=" + http.signin());
		for (String v : new String[] { "sqllist/querySql", "servicelist/queryService", "onlinelist/queryOnline", "loginerrorlist/loginerrornum" }) {
			// Each entry is view/route: the part before the slash is requested, and the part after
			// it must appear in the page, with status 200.
			assertTrue(v, http.get("pelvirio/monitor/" + v.split("/")[0]).contains(v.split("/")[1]));
			assertEquals(200, http.status);
		}
	}
}
