/*
 * Checks over HTTP what the running service answers at start-up. The init data and the cross query
 * answer without a token, and a seeded static-data type can be read after sign-in. Another service
 * route refuses both a missing token and an unknown one. Each check calls the Http helper's
 * service method with a path, a JSON argument and a token, then reads resultcode and object from
 * the JSON answer.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Service start-up data that the web listener reads without a token, and the token check. */
public class ServiceStartIT {
	/**
	 * JUnit 4 builds a new instance for each test method, so every test starts with its own Http.
	 */
	private final Http http = new Http();

	@Test
	public void sysinitAnswersParamsStaticDataAndViews() throws Exception {
		JSONObject ret = http.service("service/pelvirio/login/sysinit", null, null);
		assertEquals(ret.toJSONString(), "SUCCESS", ret.getString("resultcode"));
		JSONObject init = ret.getJSONObject("object");
		assertTrue(init.getJSONArray("sysparam").toJSONString().contains("每页行数"));
		assertFalse(init.getJSONArray("staticdata").isEmpty());
		assertFalse(init.getJSONArray("userpermissionlist").isEmpty());
	}

	@Test
	public void querycrossAnswersWithoutToken() throws Exception {
		JSONObject ret = http.service("service/pelvirio/cross/querycross", new JSONObject(), null);
		assertEquals("SUCCESS", ret.getString("resultcode"));
		assertTrue(ret.getJSONObject("object").containsKey("datalist"));
	}

	@Test
	public void startupCachesHoldTheSeedRows() throws Exception {
		String token = http.signin();
		JSONObject type = new JSONObject();
		type.put("typename", "性别");
		// served from the static-data cache filled at start
		JSONArray rows = http.service("service/pelvirio/statics/querybytype", type, token).getJSONArray("object");
		// The three rows are expected in seed order, so index 0 and index 2 name the first and
		// last entries; a reordered seed breaks these checks.
		assertEquals(3, rows.size());
		assertEquals("男", rows.getJSONObject(0).getString("attrvalue"));
		assertEquals("未知", rows.getJSONObject(2).getString("attrvalue"));
	}

	@Test
	public void otherServiceWithoutValidTokenIsRefused() throws Exception {
		JSONObject arg = new JSONObject();
		arg.put("entityname", "sysuser");
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/id/queryid", arg, null).getString("resultcode"));
		assertEquals("AUTH_FAIL", http.service("service/pelvirio/id/queryid", arg, "no-such-token").getString("resultcode"));
	}
}
