/*
 * Integration tests that drive question feedback records through the page routes and the JSON
 * service routes, checking the result texts the server returns. Each test instance has a random
 * title, so a title query finds its own records and not rows left by other runs. The page-route
 * tests open the list page with a fresh sign-in token before posting forms. The export test reads
 * the exported workbook from disk and adds a row to a copy. It uploads both the altered copy and
 * the untouched file to the import route.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Questions under /pelvirio/question and the service routes behind them, with their Excel export and import. */
public class QuestionIT {
	/**
	 * Each test instance has its own Http helper, so any session state it keeps is shared only by
	 * the calls within one test method.
	 */
	private final Http http = new Http();
	/**
	 * Eight characters of a random UUID make the title unique per instance, so byTitle and the
	 * title queries reach only this test's records.
	 */
	private final String title = "问题" + UUID.randomUUID().toString().substring(0, 8);

	/**
	 * Posts alternating name/value strings to a page route and parses the answer as JSON.
	 */
	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	/**
	 * Takes the first row of the title query and throws if no row matches; with a unique title,
	 * that row is the record this test added.
	 */
	private JSONObject byTitle() throws Exception {
		return form("pelvirio/question/query", "title", title).getJSONArray("rows").getJSONObject(0);
	}

	@Test
	public void pages() throws Exception {
		// Only the list request carries a token, from a fresh sign-in; the later page requests
		// send none.
		assertTrue(http.get("pelvirio/question/list?token=" + http.signin()).contains("pelvirio/question/query"));
		assertTrue(http.get("pelvirio/question/addpage").contains("pelvirio/question/add"));
		// Q1 need not exist, because only the route named inside the rendered page is checked.
		assertTrue(http.get("pelvirio/question/modifypage?questionid=Q1").contains("pelvirio/question/modify"));
		assertTrue(http.get("pelvirio/question/dealpage?questionid=Q1").contains("pelvirio/question/deal"));
		assertTrue(http.get("pelvirio/question/detail?questionid=Q1").contains("pelvirio/question/querybyid"));
	}

	/** add, modify, deal (marked 已处理 under the signed-in user), delete; the service's texts for missing fields. */
	@Test
	public void addModifyDealDelete() throws Exception {
		// The list page is opened with a sign-in token before any form post, and the dealt record
		// later shows superuser as opuserid.
		http.get("pelvirio/question/list?token=" + http.signin());
		// The pairs alternate field name and value, as form expects.
		String[] q = { "title", title, "questiondesc", "描述", "happentime", "2024-01-02 10:00:00", "initiator", "superuser" };
		assertEquals("问题反馈新增成功", form("pelvirio/question/add", q).getString("resultdesc"));
		String id = byTitle().getString("questionid");
		// A newly added question starts with the pending status text.
		assertEquals("待处理", form("pelvirio/question/querybyid", "questionid", id).getJSONObject("object").getString("status"));
		assertEquals("问题反馈修改成功", form("pelvirio/question/modify", "questionid", id, "title", title, "questiondesc", "新描述", "happentime",
				"2024-01-02 10:00:00", "initiator", "superuser", "status", "待处理").getString("resultdesc"));
		assertEquals("问题反馈处理成功", form("pelvirio/question/deal", "questionid", id, "dealman", "superuser", "dealdesc", "已修复").getString("resultdesc"));
		JSONObject dealt = byTitle();
		// The four fields are joined into one string, so a single failed assertion shows all of
		// them.
		assertEquals("已处理 新描述 已修复 superuser", dealt.getString("status") + " " + dealt.getString("questiondesc") + " " + dealt.getString("dealdesc") + " " + dealt.getString("opuserid"));
		// The only field posted is unrelated, so the service reports every missing required field
		// in this order, joined by semicolons.
		assertEquals("标题不能为空;问题描述不能为空;问题发生时间不能为空;问题发起人不能为空", form("pelvirio/question/add", "remark", "x").getString("resultdesc"));
		assertEquals("问题标识不能为空", form("pelvirio/question/deal", "dealdesc", "x").getString("resultdesc"));
		// The delete route takes the record key under the name id, not questionid.
		assertEquals("问题反馈删除成功", form("pelvirio/question/delete", "id", id).getString("resultdesc"));
		// After the delete, querybyid returns the empty-result text instead of an object.
		assertEquals("查询数据为空", form("pelvirio/question/querybyid", "questionid", id).getString("resultdesc"));
	}

	/** The file exportexcel writes goes up through the file service and importexcel adds its rows again; the list pages them. */
	@Test
	public void exportedFileImportsAgain() throws Exception {
		String token = http.signin();
		// The service add takes its records as a list under sysquestionlist; the title is added
		// afterwards so the JSON literal can stay constant.
		JSONObject add = JSON.parseObject("{\"sysquestionlist\":[{\"questiondesc\":\"d\",\"happentime\":\"2024-01-02 10:00:00\",\"initiator\":\"superuser\",\"opuserid\":\"superuser\"}]}");
		add.getJSONArray("sysquestionlist").getJSONObject(0).put("title", title);
		assertEquals("问题反馈新增成功", http.service("service/pelvirio/question/add", add, token).getString("resultdesc"));
		JSONObject query = JSON.parseObject("{\"sysquestion\":{}}");
		query.getJSONObject("sysquestion").put("title", title);
		// The export returns where it wrote the workbook, split into filepath and filename.
		JSONObject file = http.service("service/pelvirio/question/exportexcel", query, token).getJSONObject("object");
		File f = new File(file.getString("filepath"), file.getString("filename"));
		// relative while the web start-up (stopped by the licence refusal) leaves WEBAPP_HOME unset: Tomcat's working dir
		f = f.isAbsolute() ? f : new File(System.getProperty("buildDir", "target") + "/cargo/configurations/tomcat9x", f.getPath());
		XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(f.toPath()));
		// Row index 2 is the sheet's third row, reported as row 3 by the import. Only its first
		// cell gets the title, so the row has no description.
		wb.getSheetAt(0).createRow(2).createCell(0).setCellValue(title);
		ByteArrayOutputStream bad = new ByteArrayOutputStream();
		wb.write(bad);
		JSONObject entityfile = new JSONObject();
		entityfile.put("fileid", http.upload("bad.xlsx", bad.toByteArray(), token));
		String refused = http.service("service/pelvirio/question/importexcel", entityfile, token).toJSONString();
		// The refusal must name row 3's missing description and say nothing of row 2, the exported
		// record; the whole answer becomes the failure message.
		assertTrue(refused, refused.contains("[行号:3]问题描述不能为空") && !refused.contains("[行号:2]"));
		// The untouched exported file is uploaded again under a new file id.
		String fileid = http.upload("q.xlsx", Files.readAllBytes(f.toPath()), token);
		entityfile.put("fileid", fileid);
		JSONObject ret = http.service("service/pelvirio/question/importexcel", entityfile, token);
		assertEquals("导入成功", ret.getString("resultdesc"));
		// The clean file yields exactly one successful row.
		assertEquals(1, ret.getJSONObject("object").getIntValue("successcount"));
		// Two records now carry the title: the one added through the service and its imported
		// copy.
		assertEquals(2, http.service("service/pelvirio/question/query", query, token).getJSONObject("object").getIntValue("rowcount"));
		http.get("pelvirio/question/list?token=" + token);
		// Page 2 with one row per page: the total is still 2 and the page holds a single row.
		JSONObject page2 = form("pelvirio/question/query", "title", title, "page", "2", "rows", "1");
		assertEquals("2 1", page2.getString("total") + " " + page2.getJSONArray("rows").size());
	}
}
