/*
 * Integration tests for the data dictionary. Types of configtype keyvalue hold their own attribute
 * rows, while types of configtype sql take their rows from a stored query. Before each test the
 * super user signs in and the list page is opened with the token; form then posts to the
 * pelvirio/staticdata routes, and service calls carry the token. Each instance uses a type name
 * built from System.nanoTime, so lookups by name see only its own type. An export is read from the
 * raw response body, and importFile posts it back as multipart data; the answer page gives row
 * counts and row errors.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Data dictionary under /pelvirio/staticdata and service/pelvirio/statics: views, changes seen at once, SQL types, Excel export/import. */
public class StaticDataIT {
	private final Http http = new Http();
	/**
	 * nanoTime gives each test instance its own type name, such as IT123456789012.
	 */
	private final String name = "IT" + System.nanoTime();
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
		// The list page is opened with the token before any page-route post in every test.
		http.get("pelvirio/staticdata/list?token=" + token);
	}

	private JSONObject form(String path, String... nv) throws Exception {
		// Prefixes every path with pelvirio/staticdata/ and parses the answer as JSON.
		return JSON.parseObject(http.form("pelvirio/staticdata/" + path, nv));
	}

	/**
	 * Returns a type's entries as a JSON array, or null once the type is gone, as the checks after
	 * a delete expect.
	 */
	private JSONArray loaddata(String typename) throws Exception {
		return form("loaddata", "typename", typename).getJSONArray("object");
	}

	private String typeid(String typename) throws Exception {
		// Takes the first row of the name query and throws if there is none.
		return form("queryStaticdata", "typename", typename).getJSONArray("rows").getJSONObject(0).getString("typeid");
	}

	/**
	 * Puts the fixed keyvalue type fields before the given data pairs: ten type strings plus four
	 * data pairs gives 18 strings.
	 */
	private String[] keyvalue(String typename, String... data) {
		String[] type = { "typename", typename, "configtype", "keyvalue", "lvl", "系统级", "moduleid", "FSDP_STATICDATA", "datatype", "STRING" };
		String[] all = new String[type.length + data.length];
		System.arraycopy(type, 0, all, 0, type.length);
		System.arraycopy(data, 0, all, type.length, data.length);
		return all;
	}

	@Test
	public void viewsShow() throws Exception {
		assertTrue(http.get("pelvirio/staticdata/list").contains("queryStaticdata"));
		assertTrue(http.get("pelvirio/staticdata/addpage").contains("addStaticdata"));
		assertTrue(http.get("pelvirio/staticdata/modifyindex?typeid=SD01").contains("modifyStaticdata"));
	}

	@Test
	public void keyValueChangesShowAtOnce() throws Exception {
		// The data_-prefixed fields describe one attribute row.
		String[] one = { "data_attrname", "红", "data_attrvalue", "R", "data_orderseq", "1", "data_remark", "" };
		assertEquals("数据字典新增成功", form("addStaticdata", keyvalue(name, one)).getString("resultdesc"));
		// The new value shows in loaddata straight after the add.
		assertEquals("R", loaddata(name).getJSONObject(0).getString("attrvalue"));
		String id = typeid(name);
		assertEquals(name, form("queryStaticdataById", "typeid", id).getJSONObject("object").getString("typename"));

		// The modify posts a single row with the same order, and afterwards the first entry
		// carries the new name.
		String[] two = { "typeid", id, "data_attrname", "蓝", "data_attrvalue", "B", "data_orderseq", "1", "data_remark", "" };
		assertEquals("数据字典更新成功", form("modifyStaticdata", keyvalue(name, two)).getString("resultdesc"));
		assertEquals("蓝", loaddata(name).getJSONObject(0).getString("attrname"));

		assertEquals("数据字典删除成功", form("deleteStaticdata", "id", id).getString("resultdesc"));
		// After the delete, loaddata returns null and the id lookup gives the empty-result text.
		assertNull(loaddata(name));
		assertEquals("查询数据为空", form("queryStaticdataById", "typeid", id).getString("resultdesc"));
	}

	@Test
	public void sqlTypeIsFilledBySql() throws Exception {
		String sql = "select usercode, userid from tb_sys_user where userid='superuser'";
		String[] type = { "typename", name, "configtype", "sql", "lvl", "系统级", "moduleid", "FSDP_STATICDATA", "datatype", "STRING" };
		// An sql type without sqlscript is refused.
		assertEquals("SQL语句不能为空", form("addStaticdata", type).getString("resultdesc"));
		// The same ten type strings with sqlscript appended.
		String[] withsql = { type[0], type[1], type[2], type[3], type[4], type[5], type[6], type[7], type[8], type[9], "sqlscript", sql };
		assertEquals("数据字典新增成功", form("addStaticdata", withsql).getString("resultdesc"));
		// The query's second column, userid, becomes attrvalue; querybysql below shows the first
		// column, usercode, as attrname admin.
		assertEquals("superuser", loaddata(name).getJSONObject(0).getString("attrvalue"));
		assertEquals("admin", form("querybysql", "sqlscript", sql).getJSONArray("object").getJSONObject(0).getString("attrname"));
	}

	/** The SQL given is stored when a keyvalue type becomes sql, on a service update (type id on the type only) and on re-import. */
	@Test
	public void sqlTypeUpdatesStoreTheGivenSql() throws Exception {
		String a = "select usercode, userid from tb_sys_user where userid='superuser'";
		form("addStaticdata", keyvalue(name, "data_attrname", "甲", "data_attrvalue", "A", "data_orderseq", "1", "data_remark", ""));
		String id = typeid(name);
		// Changing configtype to sql with a script replaces the keyvalue row with the query's
		// result.
		String[] tosql = { "typeid", id, "typename", name, "configtype", "sql", "lvl", "系统级", "moduleid", "FSDP_STATICDATA", "datatype", "STRING", "sqlscript", a };
		assertEquals("数据字典更新成功", form("modifyStaticdata", tosql).getString("resultdesc"));
		assertEquals("superuser", loaddata(name).getJSONObject(0).getString("attrvalue"));
		// The export body, which holds this first query, is kept for the re-import at the end.
		http.get("pelvirio/staticdata/exportStaticdata?typename=" + name);
		byte[] xlsx = http.body;

		JSONObject arg = JSON.parseObject("{statictype:{typeid:'" + id + "',typename:'" + name + "',configtype:'sql',lvl:'系统级',moduleid:'FSDP_STATICDATA',datatype:'STRING'},staticsql:{}}");
		// The service update swaps the two columns, so attrvalue becomes the usercode admin.
		arg.getJSONObject("staticsql").put("sqlscript", "select userid, usercode from tb_sys_user where userid='superuser'");
		assertEquals("数据字典更新成功", http.service("service/pelvirio/statics/update", arg, token).getString("resultdesc"));
		JSONObject bytype = http.service("service/pelvirio/statics/querybytype", JSON.parseObject("{typename:'" + name + "'}"), token);
		assertEquals("admin", bytype.getJSONArray("object").getJSONObject(0).getString("attrvalue"));

		// Re-importing the earlier export brings back the first query, and attrvalue reads
		// superuser again.
		assertTrue(importFile(xlsx).contains("总行数 1，成功 1，失败 0"));
		assertEquals("superuser", loaddata(name).getJSONObject(0).getString("attrvalue"));
	}

	@Test
	public void serviceDeletesOneEntryAndAnswersByType() throws Exception {
		// Two entries, with orderseq 1 and 2, are added through the service route.
		JSONObject arg = JSON.parseObject("{statictype:{typename:'" + name + "',configtype:'keyvalue',lvl:'系统级',moduleid:'FSDP_STATICDATA',datatype:'STRING'},"
				+ "staticdatalist:[{attrname:'a',attrvalue:'1',orderseq:1},{attrname:'b',attrvalue:'2',orderseq:2}]}");
		assertEquals("SUCCESS", http.service("service/pelvirio/statics/add", arg, token).getString("resultcode"));
		// keyvaluedelete selects one entry by type id and attrname.
		JSONObject del = JSON.parseObject("{datalist:[{typeid:'" + typeid(name) + "',attrname:'a'}]}");
		assertEquals("数据字典keyvalue列表删除成功", http.service("service/pelvirio/statics/keyvaluedelete", del, token).getString("resultdesc"));
		JSONArray left = http.service("service/pelvirio/statics/querybytype", JSON.parseObject("{typename:'" + name + "'}"), token).getJSONArray("object");
		assertEquals(1, left.size());
		assertEquals("b", left.getJSONObject(0).getString("attrname"));
		// With attrvalue removed from the first entry, the add is refused with the value-required
		// text.
		arg.getJSONArray("staticdatalist").getJSONObject(0).remove("attrvalue");
		assertEquals("属性值不能为空", http.service("service/pelvirio/statics/add", arg, token).getString("resultdesc"));
	}

	@Test
	public void exportedFileImportsAgain() throws Exception {
		form("addStaticdata", keyvalue(name, "data_attrname", "甲", "data_attrvalue", "A", "data_orderseq", "1", "data_remark", ""));
		http.get("pelvirio/staticdata/exportStaticdata?typename=" + name);
		byte[] xlsx = http.body;
		// The 200 status shows the export answered normally before its body is reused.
		assertEquals(200, http.status);
		// The type is deleted first, so the import has to create it again.
		form("deleteStaticdata", "id", typeid(name));
		assertNull(loaddata(name));

		assertTrue(importFile(xlsx).contains("总行数 1，成功 1，失败 0"));
		assertEquals("A", loaddata(name).getJSONObject(0).getString("attrvalue"));
	}

	@Test
	public void importWithABadRowIsReportedFailed() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// A header row, one valid row, and one row with an empty value and the non-integer order
		// "x".
		String[][] rows = { { "类型名称", "类型描述", "配置类型", "级别", "功能模块ID", "数据类型", "最小长度", "最大长度", "属性名称", "属性值", "排序" },
				{ name, "", "keyvalue", "系统级", "FSDP_STATICDATA", "STRING", "", "", "好", "1", "1" },
				{ name, "", "keyvalue", "系统级", "FSDP_STATICDATA", "STRING", "", "", "坏", "", "x" } };
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) row.createCell(c).setCellValue(rows[r][c]);
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		wb.write(bo);
		wb.close();

		String page = importFile(bo.toByteArray());
		// Two data rows are counted, not the header: one succeeds and one fails.
		assertTrue(page, page.contains("总行数 2，成功 1，失败 1"));
		// The bad row is numbered 3, counting the header, and both of its errors are joined by a
		// semicolon.
		assertTrue(page, page.contains("[行号:3]属性值不能为空;排序必须为整数"));
		// loaddata is still null, so the valid row is not stored either when another row fails.
		assertNull(loaddata(name));
	}

	private String importFile(byte[] xlsx) throws Exception {
		// The nanoTime boundary makes it unlikely to appear inside the workbook bytes.
		String b = "----it" + System.nanoTime();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// A single part named file, with a fixed filename and no Content-Type header of its own.
		bo.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"s.xlsx\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		bo.write(xlsx);
		// The closing boundary, with trailing dashes, ends the body.
		bo.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		http.send("POST", Http.url("pelvirio/staticdata/importStaticdata"), "multipart/form-data; boundary=" + b, bo.toByteArray());
		// Returns the response as text: the import result page with its counts.
		return http.text();
	}
}
