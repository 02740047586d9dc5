/*
 * Drives the app management routes end to end over HTTP as a signed-in user, giving each test
 * instance a randomly named app so runs do not collide. Page routes answer JSON carrying a
 * resultdesc message, and service routes take a JSON body plus the token. The version test
 * publishes formal 1.5 and gray 2, keeps one gray target, and traces which version each target is
 * offered. The import test builds an Excel sheet in memory, uploads it and imports it as gray
 * targets.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Apps under /pelvirio/app: catalogue, versions, gray targets and the client's version check. */
public class AppIT {
	/**
	 * One client per test instance; its state carries from signin into every later call of the
	 * test.
	 */
	private final Http http = new Http();
	/**
	 * The first eight characters of a random UUID make the app name unique enough for the query in
	 * addApp to find this app.
	 */
	private final String name = "应用" + UUID.randomUUID().toString().substring(0, 8);
	private String token;

	/**
	 * Posts alternating name/value pairs as a form and parses the reply as a JSON object.
	 */
	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	/**
	 * Runs before each test; later form calls carry no token of their own and come after this page
	 * visit made with it.
	 */
	@Before
	public void signin() throws Exception {
		token = http.signin();
		http.get("pelvirio/app/applist?token=" + token);
	}

	/** Adds an app through the page route; answers its id. */
	private String addApp() throws Exception {
		// Relies on the query by the fresh random name putting this app in the first row.
		assertEquals("新增应用成功", form("pelvirio/app/add", "appname", name, "appdesc", "描述").getString("resultdesc"));
		return form("pelvirio/app/query", "appname", name).getJSONArray("rows").getJSONObject(0).getString("appid");
	}

	/**
	 * Returns the rows as JSON text so tests can compare exact content or search it for ids.
	 */
	private String grays(String appid) throws Exception {
		return form("pelvirio/app/querygray", "appid", appid).getJSONArray("rows").toJSONString();
	}

	@Test
	public void pages() throws Exception {
		// Each page is checked only for the route it posts to or links; A1 is any appid, and the
		// detail page must echo it into its version-query link.
		assertTrue(http.get("pelvirio/app/applist").contains("pelvirio/app/query"));
		assertTrue(http.get("pelvirio/app/appadd").contains("pelvirio/app/add"));
		assertTrue(http.get("pelvirio/app/apppublishpage?appid=A1").contains("pelvirio/app/addappversion"));
		assertTrue(http.get("pelvirio/app/addgraypage?appid=A1").contains("pelvirio/app/importgray"));
		assertTrue(http.get("pelvirio/app/appdetailpage?appid=A1").contains("pelvirio/app/queryappversion?appid=A1"));
	}

	@Test
	public void addUpdateDelete() throws Exception {
		String appid = addApp();
		assertEquals("更新应用信息成功", form("pelvirio/app/update", "appid", appid, "appname", name, "appdesc", "新描述").getString("resultdesc"));
		assertEquals("新描述", form("pelvirio/app/querybyid", "appid", appid).getJSONObject("object").getString("appdesc"));
		// A missing appname is answered with a message rather than an error status.
		assertEquals("app名称不能为空", form("pelvirio/app/add", "appdesc", "x").getString("resultdesc"));
		assertEquals("应用删除成功", form("pelvirio/app/delete", "id", appid).getString("resultdesc"));
		// After delete, the id lookup answers a not-found message instead of the object.
		assertEquals("未查到应用信息", form("pelvirio/app/querybyid", "appid", appid).getString("resultdesc"));
	}

	/** A client is told of a newer version published to all, or of a gray one when the app's gray list holds it; the offer is recorded. */
	@Test
	public void checkOffersNewerVersionToAllOrToItsGrayList() throws Exception {
		String appid = addApp();
		// Version 1.5 is published as a formal release for every client, and version 2 as a gray
		// release.
		assertEquals("新增安装包成功", form("pelvirio/app/addappversion", "appid", appid, "version", "1.5", "versiontype", "正式版本").getString("resultdesc"));
		assertEquals("新增安装包成功", form("pelvirio/app/addappversion", "appid", appid, "version", "2", "versiontype", "灰度版本").getString("resultdesc"));
		// A non-numeric version such as v3 is refused, so only the two numeric versions are
		// counted below.
		assertEquals("版本号必须为数字", form("pelvirio/app/addappversion", "appid", appid, "version", "v3").getString("resultdesc"));
		assertEquals(2, form("pelvirio/app/queryappversion", "appid", appid).getIntValue("total"));
		// counterstr gives the row count, and each field name ends in the separator and its row
		// index, so rows 0 and 1 add dev1 and dev2.
		assertEquals("新增灰度目标成功", form("pelvirio/app/addgray", "counterstr", "2", "indexstr", "0", "seperator", "_",
				"objid_0", "dev1", "appid_0", appid, "objid_1", "dev2", "appid_1", appid).getString("resultdesc"));
		assertEquals("灰度目标删除成功", form("pelvirio/app/deletegray", "appid", appid, "objid", "dev2").getString("resultdesc"));
		// Only dev1 is left, and its row holds exactly appid and objid.
		assertEquals("[{\"appid\":\"" + appid + "\",\"objid\":\"dev1\"}]", grays(appid));
		// dev1 at 1 is on the gray list, so it is offered gray 2. dev2 at 1 gets only formal 1.5.
		// dev2 at 1.5 gets no object. dev1 at 2 is told there is no newer version.
		assertEquals("2", check(appid, "1", "dev1").getJSONObject("object").getString("version"));
		assertEquals("1.5", check(appid, "1", "dev2").getJSONObject("object").getString("version"));
		assertNull(check(appid, "1.5", "dev2").get("object"));
		assertEquals("无更新版本", check(appid, "2", "dev1").getString("resultdesc"));
		JSONObject rec = new JSONObject();
		rec.put("objid", "dev1");
		JSONObject query = new JSONObject();
		query.put("upgraderec", rec);
		// The checks on dev1 left an upgrade record, read here as the first datalist row and
		// expected to be marked checked.
		JSONObject upgraded = http.service("service/pelvirio/app/queryupgraderec", query, token).getJSONObject("object").getJSONArray("datalist").getJSONObject(0);
		assertEquals("版本已检查", upgraded.getString("state"));
	}

	/**
	 * Version goes as a string, yet the results above rank 1.5 below 2 as numbers.
	 */
	private JSONObject check(String appid, String version, String objid) throws Exception {
		JSONObject arg = new JSONObject();
		arg.put("appid", appid);
		arg.put("version", version);
		arg.put("objid", objid);
		return http.service("service/pelvirio/app/check", arg, token);
	}

	/** An Excel list of gray targets (first column, under a header row) goes up through the file service, then importgray adds it. */
	@Test
	public void importGrayList() throws Exception {
		String appid = addApp();
		// Builds the workbook in memory: row 0 is a header, and rows 1 and 2 hold g1 and g2 in
		// column A.
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		String[] rows = { "灰度目标", "g1", "g2" };
		for (int r = 0; r < rows.length; r++) sheet.createRow(r).createCell(0).setCellValue(rows[r]);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		wb.write(bo);
		wb.close();
		// The upload answers a file id, which importgray then reads as hisid.
		String fileid = http.upload("gray.xlsx", bo.toByteArray(), token);
		JSONObject ret = form("pelvirio/app/importgray", "appid", appid, "hisid", fileid);
		assertEquals("导入成功", ret.getString("resultdesc"));
		// Two successes, not three: the header row is not counted as a target.
		assertEquals(2, ret.getJSONObject("object").getIntValue("successcount"));
		assertTrue(grays(appid).contains("g1") && grays(appid).contains("g2"));
	}
}
