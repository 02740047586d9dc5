/*
 * Integration tests of the to-do registry, the desktop layout and the server info page, each using
 * one Http client signed in by http.signin. Several form and get calls send no token, so each test
 * first opens a page with one on the same client.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** To-do items, the desktop layout and the server info. */
public class DeskIT {
	private final Http http = new Http();

	@Test
	public void todoItems() throws Exception {
		String token = http.signin();
		// Counts rows before and after so the check holds whatever to-dos already exist: two added
		// items must raise the count by exactly two.
		String before = Http.sql("SELECT count(*) FROM tb_sys_todo");
		JSONObject todo = JSON.parseObject("{\"todolist\":[{\"serviceclass\":\"cn.test.TodoSvc\",\"todoname\":\"审批\",\"terminal\":\"WEB\"},{\"serviceclass\":\"cn.test.TodoSvc\",\"todoname\":\"复核\",\"terminal\":\"WEB\"}]}");
		assertEquals("新增代办信息成功!", http.service("service/pelvirio/todo/addTodo", todo, token).getString("resultdesc"));
		assertEquals(Integer.parseInt(before) + 2, Integer.parseInt(Http.sql("SELECT count(*) FROM tb_sys_todo")));
		// The form calls below pass no token, so this page is opened with it first.
		http.get("pelvirio/deskmode/queryusermode?token=" + token);
		// rows=1 asks for a single row, yet total must still equal the whole table count.
		JSONObject page = JSON.parseObject(http.form("pelvirio/todo/queryTodo", "rows", "1"));
		assertEquals(Http.sql("SELECT count(*) FROM tb_sys_todo"), page.getString("total"));
		JSONObject row = page.getJSONArray("rows").getJSONObject(0);
		assertEquals("cn.test.TodoSvc", row.getString("serviceclass"));
		JSONObject del = JSON.parseObject("{\"todolist\":[{}]}");
		assertEquals("待办注册ID不能为空", http.service("service/pelvirio/todo/deleteTodo", del, token).getString("resultdesc"));
		del.getJSONArray("todolist").getJSONObject(0).put("todoid", row.getString("todoid"));
		assertEquals("删除代办信息成功!", http.service("service/pelvirio/todo/deleteTodo", del, token).getString("resultdesc"));
		// Reusing the add payload without terminal checks that field's required-value message.
		todo.getJSONArray("todolist").getJSONObject(0).remove("terminal");
		assertEquals("终端不能为空", http.service("service/pelvirio/todo/addTodo", todo, token).getString("resultdesc"));
	}

	/** The layout set (d<column>,<modeid>;...) comes back on the user's next queryusermode; questsysmode lists every mode. */
	@Test
	public void desktopLayout() throws Exception {
		assertEquals("DM01", JSON.parseArray(http.get("pelvirio/deskmode/questsysmode?token=" + http.signin())).getJSONObject(0).getString("modeid"));
		// Layout d2,DM01;d1,DM02; puts DM01 in column 2 and DM02 in column 1, and queryusermode
		// must return them in that order.
		assertEquals("SUCCESS", JSON.parseObject(http.form("pelvirio/deskmode/setlayout", "layout", "d2,DM01;d1,DM02;")).getString("resultcode"));
		JSONArray modes = JSON.parseArray(http.get("pelvirio/deskmode/queryusermode"));
		assertEquals("DM01:2 DM02:1", modes.getJSONObject(0).getString("modeid") + ":" + modes.getJSONObject(0).getString("modecolumn") + " "
				+ modes.getJSONObject(1).getString("modeid") + ":" + modes.getJSONObject(1).getString("modecolumn"));
	}

	@Test
	public void serverInfo() throws Exception {
		JSONObject info = JSON.parseObject(http.get("pelvirio/server/systeminfo?token=" + http.signin()));
		URL base = new URL(Http.BASE);
		JSONArray rows = info.getJSONArray("rows");
		// Three rows in order, host, port and Java version; host and port must match the base URL,
		// and the version need only start with a digit.
		assertEquals(3, info.getIntValue("total"));
		assertEquals(base.getHost() + ":" + base.getPort(), rows.getJSONObject(0).getString("value") + ":" + rows.getJSONObject(1).getString("value"));
		assertTrue(rows.getJSONObject(2).getString("value").matches("\\d.*"));
	}
}
