/*
 * Checks the id service against seeded tb_sys_id rows: prefixed fixed-length string ids, integer
 * ids, operation serial numbers and batch reservation. It also checks the error code listing. Each
 * test signs in itself, since the class has no @Before.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** IDs from tb_sys_id batches, and error codes. */
public class IdIT {
	private final Http http = new Http();

	private static JSONObject entity(String name) {
		JSONObject arg = new JSONObject();
		arg.put("entityname", name);
		return arg;
	}

	@Test
	public void idsFollowTheConfiguredRule() throws Exception {
		String token = http.signin();
		// from the tb_sys_id batch cached at start (seed row sysuser: prefix U, idlength 20); a new id each call: the number part goes up by one
		String a = http.service("service/pelvirio/id/queryid", entity("sysuser"), token).getString("object");
		assertTrue(a, a.startsWith("U") && a.length() == 20);
		String b = http.service("service/pelvirio/id/queryid", entity("sysuser"), token).getString("object");
		// Compares the last eight characters as numbers. If a ends in 00000041, then b must end in
		// 00000042. This holds only when no other caller takes an id between the two calls.
		assertEquals(Long.parseLong(a.substring(a.length() - 8)) + 1, Long.parseLong(b.substring(b.length() - 8)));
		int i = http.service("service/pelvirio/id/queryintid", entity("sysperson"), token).getIntValue("object");
		// Integer ids for sysperson also rise by one between two calls.
		assertEquals(i + 1, http.service("service/pelvirio/id/queryintid", entity("sysperson"), token).getIntValue("object"));
		String optsn = http.service("service/pelvirio/id/queryoptsn", null, token).getString("object");
		// The serial must be 20 characters long and start with 1.
		assertTrue(optsn, optsn.startsWith("1") && optsn.length() == 20);
		// loadsysid reserves the next batch of the row (初始化ID数量 = 1000)
		int start = http.service("service/pelvirio/id/loadsysid", entity("sysrole"), token).getJSONObject("object").getJSONObject("sysrole").getIntValue("idnumber");
		// Each loadsysid call moves the row's idnumber on by the batch of 1000. For example, a
		// first answer of 5000 must be followed by 6000.
		assertEquals(start + 1000, http.service("service/pelvirio/id/loadsysid", entity("sysrole"), token).getJSONObject("object").getJSONObject("sysrole").getIntValue("idnumber"));
		// Both routes refuse an empty entity name with the same message.
		assertEquals("实体名称不能为空", http.service("service/pelvirio/id/queryid", entity(""), token).getString("resultdesc"));
		assertEquals("实体名称不能为空", http.service("service/pelvirio/id/queryintid", entity(""), token).getString("resultdesc"));
	}

	@Test
	public void errorCodesAreListed() throws Exception {
		String token = http.signin();
		JSONObject arg = new JSONObject();
		// With no filter, the listing includes AUTH_FAIL.
		assertTrue(http.service("service/pelvirio/error/query", arg, token).getJSONObject("object").getJSONArray("datalist").toJSONString().contains("AUTH_FAIL"));
		JSONObject error = new JSONObject();
		error.put("errorcode", "AUTH_FAIL");
		arg.put("syserror", error);
		JSONObject page = http.service("service/pelvirio/error/query", arg, token).getJSONObject("object");
		// Filtering on the code gives exactly one row, and its message text is compared in full.
		assertEquals(1, page.getIntValue("rowcount"));
		assertEquals("鉴权失败，登录超时或账号在其它地方登录!", page.getJSONArray("datalist").getJSONObject(0).getString("errormsg"));
	}
}
