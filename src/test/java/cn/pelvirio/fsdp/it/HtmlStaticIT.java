/*
 * Integration tests for static-page config, jobs and plans, and the backup table query, all
 * through service/pelvirio routes with a token from http.signin taken before each test. call
 * prefixes the route and sends that token; list wraps one pair as {list:[{key:value}]}, the
 * payload the add, delete and update routes take.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Page static plans and jobs (service/pelvirio/html), and the update backup of the tables tb_sys_updatebackup lists. */
public class HtmlStaticIT {
	private final Http http = new Http();
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
	}

	private JSONObject call(String route, Object arg) throws Exception {
		return http.service("service/pelvirio/" + route, arg, token);
	}

	private static JSONObject list(String key, String value) {
		JSONObject item = new JSONObject();
		item.put(key, value);
		JSONObject l = new JSONObject();
		l.put("list", new JSONArray(java.util.Collections.<Object>singletonList(item)));
		return l;
	}

	@Test
	public void staticConfigAnswersItsParams() throws Exception {
		JSONObject ret = call("html/queryStaticConfig", null);
		assertTrue(ret.toJSONString(), ret.getJSONObject("object").getJSONArray("configureparamlist").toJSONString().contains("静态页面目录"));
	}

	@Test
	public void jobIsAddedListedAndDeletedIntoItsHistory() throws Exception {
		// A random URL lets the new job be picked out of the listed jobs, whatever else is there.
		String url = "http://127.0.0.1/" + UUID.randomUUID();
		assertEquals("SUCCESS", call("html/addStaticJob", list("url", url)).getString("resultcode"));
		String jobid = null;
		for (Object o : call("html/queryStaticJob", null).getJSONObject("object").getJSONArray("list")) {
			if (url.equals(((JSONObject) o).getString("url"))) jobid = ((JSONObject) o).getString("jobid");
		}
		// Points the PLAN_LATER plan's ID source at this query so queryIdsource accepts it; the
		// next query, which no plan configures, is refused.
		Http.sql("UPDATE tb_static_plan SET idsource = 'SELECT jobid FROM tb_static_job' WHERE planid = 'PLAN_LATER'");
		assertTrue(call("html/queryIdsource", "SELECT jobid FROM tb_static_job").getJSONArray("object").contains(jobid));
		assertEquals("ID源不是静态化计划的配置", call("html/queryIdsource", "SELECT url FROM tb_static_job").getString("resultdesc"));
		assertEquals("SUCCESS", call("html/deleteStaticJob", list("jobid", jobid)).getString("resultcode"));
		assertFalse(call("html/queryStaticJob", null).toJSONString().contains(jobid));
		// Reads the history table straight from MariaDB, with the database name from fsdp.db
		// defaulting to fsdp, to check that the deleted job's URL was kept.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + System.getProperty("fsdp.db", "fsdp"), "root", "");
				PreparedStatement ps = c.prepareStatement("SELECT url FROM tb_static_job_his WHERE jobid=?")) {
			ps.setString(1, jobid);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(url, rs.getString(1));
		}
		// An empty object carries no list, so both routes answer with their no-data message.
		assertEquals("无可增加的数据", call("html/addStaticJob", new JSONObject()).getString("resultdesc"));
		assertEquals("无可删除的数据", call("html/deleteStaticJob", new JSONObject()).getString("resultdesc"));
	}

	@Test
	public void duePlansLeaveOnceUpdated() throws Exception {
		// After PLAN_HOURLY is updated, the due list must hold PLAN_EACH but neither PLAN_HOURLY
		// nor PLAN_LATER.
		assertEquals("SUCCESS", call("html/updateStaticPlan", list("planid", "PLAN_HOURLY")).getString("resultcode"));
		String due = call("html/queryStaticPlan", null).getJSONObject("object").getJSONArray("list").toJSONString();
		assertTrue(due, due.contains("PLAN_EACH"));
		assertFalse(due, due.contains("PLAN_HOURLY"));
		assertFalse(due, due.contains("PLAN_LATER"));
	}

	@Test
	public void backupQueryListsTheBackedUpTables() throws Exception {
		JSONObject arg = new JSONObject();
		// tablename works as a search term: static matches with tb_static_job first, and an
		// unknown name yields an empty list.
		arg.put("backup", JSONObject.parseObject("{\"tablename\":\"static\"}"));
		JSONArray rows = call("backup/query", arg).getJSONObject("object").getJSONArray("datalist");
		assertEquals("tb_static_job", rows.getJSONObject(0).getString("tablename"));
		arg.put("backup", JSONObject.parseObject("{\"tablename\":\"no_such_table\"}"));
		assertEquals(0, call("backup/query", arg).getJSONObject("object").getJSONArray("datalist").size());
	}
}
