/*
 * Drives the system-parameter page routes and the configure service routes against a running
 * server, and checks the JSON result codes and descriptions that come back. The form helper posts
 * name/value pairs to a sysparam page route, and configure posts a JSON argument together with the
 * sign-in token. Tests that create parameters or configure types give them a name unique to the
 * test instance and delete them at the end. The log-level test sets INFO again once its checks
 * pass. The user-parameter test fills the ConfigureUtil caches itself from the load routes before
 * it reads through them.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

/** System parameters under /pelvirio/sysparam, the log level, configure types with their business log, user parameters. */
public class SysParamIT {
	private final Http http = new Http();
	/**
	 * JUnit builds a new instance for each test method, and System.nanoTime differs each time, so
	 * names created by different tests and runs don't collide.
	 */
	private final String name = "IT" + System.nanoTime();
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
		// The form calls below pass no token, so this list-page visit with the token has to come
		// first in every test.
		http.get("pelvirio/sysparam/list?token=" + token);
	}

	/**
	 * nv alternates field names and values, for example "paramname", name; the reply text is
	 * parsed as a JSON object.
	 */
	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form("pelvirio/sysparam/" + path, nv));
	}

	private JSONObject configure(String op, String json) throws Exception {
		// The json strings passed here use fastjson's lenient syntax, with unquoted keys and
		// single-quoted values.
		return http.service("service/pelvirio/configure/" + op, JSON.parseObject(json), token);
	}

	@Test
	public void viewsShow() throws Exception {
		// Each page is checked only for a route or function name it must contain; paramid 1012 is
		// the record that the log-level test also reads.
		assertTrue(http.get("pelvirio/sysparam/list").contains("querysysparam"));
		assertTrue(http.get("pelvirio/sysparam/addpage").contains("addSysParam"));
		assertTrue(http.get("pelvirio/sysparam/modifyindex?paramid=1012").contains("modifySysParam"));
	}

	@Test
	public void sysParamAddModifyDelete() throws Exception {
		// With no paramvalue the add is refused with the empty-value message before the valid add
		// is tried.
		assertEquals("参数值不能为空", form("addSysParam", "configtypeid", "CFG03", "paramname", name, "datatype", "STRING").getString("resultdesc"));
		assertEquals("新增系统配置数据成功", form("addSysParam", "configtypeid", "CFG03", "paramname", name, "paramvalue", "1", "datatype", "STRING").getString("resultdesc"));
		// The new id is found by querying on the unique name and taking the first grid row, and
		// every later step keys off it.
		String id = form("querysysparam", "paramname", name).getJSONArray("rows").getJSONObject(0).getString("paramid");
		assertEquals("更新系统配置数据成功", form("modifySysParam", "paramid", id, "configtypeid", "CFG03", "paramname", name, "paramvalue", "2", "datatype", "STRING").getString("resultdesc"));
		// Reading the record back by id proves the modify stored 2, not just that it reported
		// success.
		assertEquals("2", form("querySysParamById", "paramid", id).getJSONObject("object").getString("paramvalue"));
		assertEquals("删除配置数据成功", form("deleteSysParam", "id", id).getString("resultdesc"));
		// After the delete, the same lookup reports no data for the id.
		assertEquals("根据参数标识查询无数据", form("querySysParamById", "paramid", id).getString("resultdesc"));
	}

	@Test
	public void logLevelIsSetAndStored() throws Exception {
		// setloglevel stores the level in parameter 1012, as the read-back on the next line
		// confirms.
		assertEquals("SUCCESS", form("setloglevel", "paramvalue", "WARN").getString("resultcode"));
		assertEquals("WARN", form("querySysParamById", "paramid", "1012").getJSONObject("object").getString("paramvalue"));
		// Puts the level back to INFO; this runs only when both assertions above passed.
		form("setloglevel", "paramvalue", "INFO");
	}

	@Test
	public void configureTypeWritesItsBusinessLog() throws Exception {
		// A configure type without configtypename is refused with the name-required message.
		assertEquals("配置类型名称不能为空", configure("addconfigure", "{configurelist:[{configtypelvl:'系统级'}]}").getString("resultdesc"));
		assertEquals("新增数据配置类型成功", configure("addconfigure", "{configurelist:[{configtypename:'" + name + "',configtypelvl:'系统级'}]}").getString("resultdesc"));
		// The unique name locates the new type, giving the optsn and configtypeid that the server
		// assigned.
		JSONObject type = configure("queryconfigure", "{sysconfigure:{configtypename:'" + name + "'}}").getJSONObject("object").getJSONArray("datalist").getJSONObject(0);
		// The type's optsn ties it to exactly one business-log row, read through the log page
		// route, which records the operation and the signed-in operator.
		JSONObject grid = JSON.parseObject(http.get("pelvirio/log/queryBusiLog?optsn=" + type.getString("optsn")));
		assertEquals(1, grid.getIntValue("total"));
		assertEquals("新增数据配置类型", grid.getJSONArray("rows").getJSONObject(0).getString("opcode"));
		assertEquals("超级管理员", grid.getJSONArray("rows").getJSONObject(0).getString("optrname"));
		assertEquals("删除数据配置类型成功", configure("deleteconfigure", "{configurelist:[{configtypeid:'" + type.getString("configtypeid") + "'}]}").getString("resultdesc"));
	}

	@Test
	public void userParamOverridesSystemParam() throws Exception {
		// A user-level type is needed, since the user-parameter routes below work on it.
		configure("addconfigure", "{configurelist:[{configtypename:'" + name + "',configtypelvl:'用户级'}]}");
		String typeid = configure("queryconfigure", "{sysconfigure:{configtypename:'" + name + "'}}").getJSONObject("object").getJSONArray("datalist").getJSONObject(0).getString("configtypeid");
		// Two parameters go in: 主题 with 蓝, which the user later overrides, and 字号 with 12, which
		// is left alone.
		configure("insertsysparam", "{configureparamlist:[{configtypeid:'" + typeid + "',paramname:'主题',paramvalue:'蓝',datatype:'STRING'},{configtypeid:'" + typeid + "',paramname:'字号',paramvalue:'12',datatype:'STRING'}]}");
		// queryuserparam without a userid is refused.
		assertEquals("用户ID不能为空", configure("queryuserparam", "{}").getString("resultdesc"));
		// The user's copy of 主题 has its own paramid, which the update uses to set 红.
		String paramid = configure("queryuserparam", "{userid:'superuser',configtypeid:'" + typeid + "',paramname:'主题'}").getJSONArray("object").getJSONObject(0).getString("paramid");
		assertEquals("更新用户配置数据成功", configure("updateuserparam", "{configureuserparamlist:[{paramid:'" + paramid + "',paramvalue:'红'}]}").getString("resultdesc"));

		// the caches as FrameworkServiceListener fills them, from the program's load routes
		CacheUtil.add(ConfigureUtil.CONFIGUREDATA_IDENTIFIER, configure("loadconfigure", "{}").getObject("object", new TypeReference<HashMap<String, List<SysConfigureparam>>>() {}));
		// Both caches are loaded after the update, so the user cache already holds 红.
		CacheUtil.add(ConfigureUtil.CONFIGUREUSERDATA_IDENTIFIER, configure("loaduserconfigure", "{}").getObject("object", new TypeReference<HashMap<String, List<SysConfigureuserparam>>>() {}));
		// superuser gets the overridden 红, 字号 still reads 12, and a user with no entries gets the
		// type's own value 蓝.
		assertEquals("红", ConfigureUtil.getParamByName(name, "主题", "superuser"));
		assertEquals("12", ConfigureUtil.getParamByName(name, "字号", "superuser"));
		assertEquals("蓝", ConfigureUtil.getParamByName(name, "主题", "nosuchuser"));

		JSONObject reset = null;
		// resetuserparam answers the user's parameters; the loop picks the 主题 row of this test's
		// type.
		for (Object p : configure("resetuserparam", "{userid:'superuser'}").getJSONObject("object").getJSONArray("datalist")) {
			if (typeid.equals(((JSONObject) p).getString("configtypeid")) && "主题".equals(((JSONObject) p).getString("paramname"))) reset = (JSONObject) p;
		}
		// If no row matched, reset is still null and this line throws NullPointerException, which
		// fails the test.
		assertEquals("蓝", reset.getString("paramvalue"));
		// Deleting the type is the cleanup, and its result isn't checked.
		configure("deleteconfigure", "{configurelist:[{configtypeid:'" + typeid + "'}]}");
	}
}
