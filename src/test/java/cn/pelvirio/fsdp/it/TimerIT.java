/*
 * Tests timer tasks end to end: tasks are added through the timer service route, the scheduler
 * runs them, and each run is read back from the task's log through querylog. runOnce adds a task,
 * finds its assigned id by a unique name, polls until a first run is logged, then deletes it, in
 * that order. assertRun wraps runOnce with a cron from soon and checks the state and message of
 * the first logged run. Several tests seed or inspect database rows through Http.sql before and
 * after a run. The last two tests use the /pelvirio/timer pages and form routes instead of the
 * service routes.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Timer tasks: the /pelvirio/timer screens, the service routes, and each platform timer method run by the scheduler. */
public class TimerIT {
	private final Http http = new Http();
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
	}

	/**
	 * The add and delete routes both take a timertasklist array, so one task is wrapped in a
	 * singleton list.
	 */
	private JSONObject tasks(JSONObject task) {
		JSONObject arg = new JSONObject();
		arg.put("timertasklist", Collections.singletonList(task));
		return arg;
	}

	/**
	 * Reads the first page of up to 100 logged runs for the task id; an empty array means no run
	 * has been logged yet.
	 */
	private JSONArray runs(String id) throws Exception {
		JSONObject arg = JSON.parseObject("{\"timertask\":{\"id\":\"" + id + "\"},\"pageparam\":{\"pageindex\":1,\"rownumperpage\":100}}");
		return http.service("service/pelvirio/timer/querylog", arg, token).getJSONObject("object").getJSONArray("datalist");
	}

	/** Waits up to 15 s for the task's first recorded run. */
	private void awaitRun(String id) throws Exception {
		// 75 polls 200 ms apart make the 15 s; on timeout it returns quietly and leaves the
		// caller's later assertions to fail.
		for (int i = 0; i < 75 && runs(id).isEmpty(); i++) Thread.sleep(200);
	}

	/** Adds a task through the service route, waits for its first run, deletes it; answers the task id. */
	private String runOnce(String beanname, String method, String cron) throws Exception {
		// The nanoTime suffix makes the name unique, which is how the task's id is found after the
		// add.
		String name = "it-" + method + "-" + System.nanoTime();
		JSONObject task = JSON.parseObject("{\"beanname\":\"" + beanname + "\",\"method\":\"" + method + "\"}");
		task.put("name", name);
		task.put("cron", cron);
		assertEquals("SUCCESS", http.service("service/pelvirio/timer/add", tasks(task), token).getString("resultcode"));
		// The add reply isn't used for the id; the full task list is scanned for the unique name
		// instead.
		for (Object o : http.service("service/pelvirio/timer/query", null, token).getJSONObject("object").getJSONArray("datalist")) {
			if (name.equals(((JSONObject) o).getString("name"))) task.put("id", ((JSONObject) o).getString("id"));
		}
		awaitRun(task.getString("id"));
		// The task is deleted only after a run was seen or the wait ran out, so a test's later
		// checks see a finished run.
		assertEquals("SUCCESS", http.service("service/pelvirio/timer/delete", tasks(task), token).getString("resultcode"));
		return task.getString("id");
	}

	/** A cron that fires once, four seconds from now (so runs of one task never overlap). */
	private static String soon() {
		// "s m H" gives the second, minute and hour 4 s ahead, then every day and month with any
		// weekday; at 10:15:30 this yields "34 15 10 * * ?", which next matches a day later.
		return new SimpleDateFormat("s m H").format(new Date(System.currentTimeMillis() + 4000)) + " * * ?";
	}

	private void assertRun(String beanname, String method, String state, String retmsg) throws Exception {
		// The test's assertions read the first row of the task's log.
		JSONObject run = runs(runOnce(beanname, method, soon())).getJSONObject(0);
		// The whole run record is the assertion message, so a failure shows state and retmsg
		// together.
		assertEquals(run.toJSONString(), state, run.getString("state"));
		assertTrue(run.toJSONString(), run.getString("retmsg").contains(retmsg));
	}

	@Test
	public void timerTestRunsAndStopsOnceDeleted() throws Exception {
		// An every-second cron; runOnce returns once the first run is logged and the task is
		// deleted.
		String id = runOnce("cn.pelvirio.fsdp.service.timer.TimerTest", "test", "* * * * * ?");
		Thread.sleep(1100);
		// The count is taken 1.1 s after the delete, so that a run already under way is counted,
		// then compared 1.5 s later to show no new runs were logged.
		int n = runs(id).size();
		assertEquals("执行测试成功", runs(id).getJSONObject(0).getString("retmsg"));
		Thread.sleep(1500);
		assertEquals(n, runs(id).size());
	}

	@Test
	public void failingMethodIsRecordedAsFailed() throws Exception {
		// A bare class name and a method that doesn't exist; the run is logged as FAIL, and retmsg
		// names the bean and method.
		assertRun("TimerTest", "nosuch", "FAIL", "TimerTest.nosuch()");
	}

	@Test
	public void tokenCleanTimer() throws Exception {
		assertRun("cn.pelvirio.fsdp.service.timertask.TokenCleanTimer", "cleanToken", "SUCCESS", "共清理TOKEN");
	}

	@Test
	public void loginErrorCleanTimerEmptiesTheErrorLog() throws Exception {
		JSONObject arg = JSON.parseObject("{\"account\":\"admin\",\"passwd\":\"wrong\"}");
		// A wrong password for admin writes at least one row into tb_sys_loginerrlog, which the
		// next line confirms.
		assertEquals("账号或密码错误", http.service("service/pelvirio/login/localauth", arg, null).getString("resultdesc"));
		assertFalse("0".equals(Http.sql("SELECT count(*) FROM tb_sys_loginerrlog WHERE account = 'admin'")));
		assertRun("cn.pelvirio.fsdp.service.timertask.LoginErrorCleanTimer", "cleanLoginError", "SUCCESS", "清理登录错误信息成功");
		// The whole table must be empty afterwards, not just the admin rows.
		assertEquals("0", Http.sql("SELECT count(*) FROM tb_sys_loginerrlog"));
	}

	@Test
	public void codeCleanTimer() throws Exception {
		assertRun("cn.pelvirio.fsdp.service.timertask.CodeCleanTimer", "clearnCode", "SUCCESS", "验证码清理完成");
	}

	@Test
	public void autoCreateTableTimer() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// 86400000 ms is one day, so this seeds a tb_it_ table carrying yesterday's yyyyMMdd
		// suffix for the timer to work from.
		Http.sql("CREATE TABLE IF NOT EXISTS tb_it_" + day.format(new Date(System.currentTimeMillis() - 86400000L)) + " (id INT PRIMARY KEY)");
		assertRun("cn.pelvirio.fsdp.service.timertask.AutoCreateTableTimer", "create", "SUCCESS", "自动建表执行完成");
		// yesterday's daily table is copied to today's
		assertEquals("1", Http.sql("SELECT COUNT(*) FROM information_schema.tables WHERE table_name = ?", "tb_it_" + day.format(new Date())));
	}

	@Test
	public void jsapiSignTimerRunIsRecorded() throws Exception {
		// Only that a run was logged is checked, whatever its state or message.
		assertFalse(runs(runOnce("cn.pelvirio.fsdp.service.weixin.JsapiSignTimer", "sign", soon())).isEmpty());
	}

	@Test
	public void messageDeleteTimeoutMovesOldMessagesToHistory() throws Exception {
		String id = "ITOLD" + System.nanoTime();
		// A message dated eight days back, with its recipient row, is old enough for deleteTimeout
		// to move both into the _his tables.
		Http.sql("INSERT INTO tb_sys_message VALUES (?, 'web', 'old', 'old', 'user', now() - INTERVAL 8 DAY, '有效', '0', 'superuser')", id);
		Http.sql("INSERT INTO tb_sys_messageuser VALUES (?, 'superuser', now())", id);
		assertRun("cn.pelvirio.fsdp.service.message.MessageService", "deleteTimeout", "SUCCESS", "超时消息删除成功");
		assertEquals("0", Http.sql("SELECT count(*) FROM tb_sys_message WHERE messageid = ?", id));
		assertEquals("1", Http.sql("SELECT count(*) FROM tb_sys_message_his WHERE messageid = ?", id));
		assertEquals("0", Http.sql("SELECT count(*) FROM tb_sys_messageuser WHERE messageid = ?", id));
		assertEquals("1", Http.sql("SELECT count(*) FROM tb_sys_messageuser_his WHERE messageid = ?", id));
	}

	/** The grid views load EasyUI, which fetches their rows. */
	@Test
	public void screensShow() throws Exception {
		// The list page needs the token; the later pages in this test are opened through the same
		// Http.
		http.get("pelvirio/timer/list?token=" + token);
		assertEquals(200, http.status);
		assertTrue(http.text().contains("pelvirio/timer/query"));
		assertTrue(http.text().contains("jquery.easyui.min.js"));
		// TIMER05 is an existing task that the modify, detail and log pages are opened for.
		for (String page : new String[] { "addpage", "modifypage?id=TIMER05", "detail?id=TIMER05", "timelogpage?id=TIMER05" }) {
			http.get("pelvirio/timer/" + page);
			assertEquals(page, 200, http.status);
		}
		// http.text() now holds the last page opened, timelogpage.
		assertTrue(http.text().contains("jquery.easyui.min.js"));
	}

	@Test
	public void webRoutesAddQueryModifyLogDelete() throws Exception {
		http.get("pelvirio/timer/list?token=" + token);
		// This cron has five fields, not the six used elsewhere, and the add is refused with the
		// cron-error message.
		assertTrue(http.form("pelvirio/timer/add", "name", "x", "beanname", "TimerTest", "method", "test", "cron", "0 0 1 * *").contains("CRON表达式错误"));
		String name = "it-web-" + System.nanoTime();
		assertTrue(http.form("pelvirio/timer/add", "name", name, "beanname", "TimerTest", "method", "test", "cron", "0 0 3 * * ?").contains("定时器新增成功"));
		String id = null;
		// As in runOnce, the id is found by scanning the grid rows for the unique name.
		for (Object o : JSON.parseObject(http.form("pelvirio/timer/query")).getJSONArray("rows")) {
			if (name.equals(((JSONObject) o).getString("name"))) id = ((JSONObject) o).getString("id");
		}
		// the row keeps its beanname, and so does the rescheduled job
		String cron = soon();
		assertTrue(http.form("pelvirio/timer/modify", "id", id, "name", name + "b", "beanname", "NoSuchBean", "method", "test", "cron", cron).contains("定时器修改成功"));
		JSONObject task = JSON.parseObject(http.form("pelvirio/timer/querybyid", "id", id)).getJSONObject("object");
		// Name, beanname and cron are joined into one string so one assertion compares all three.
		assertEquals(name + "b TimerTest " + cron, task.getString("name") + " " + task.getString("beanname") + " " + task.getString("cron"));
		// The modified cron comes from soon, so a first run should be logged within the wait.
		awaitRun(id);
		assertEquals("执行测试成功", runs(id).getJSONObject(0).getString("retmsg"));
		// This needs TIMER05 to have at least one logged run on the server.
		assertTrue(JSON.parseObject(http.form("pelvirio/timer/querylog", "id", "TIMER05")).getIntValue("total") > 0);
		assertTrue(http.form("pelvirio/timer/delete", "id", id).contains("定时器删除成功"));
		// After the delete, querybyid finds no task for the id.
		assertEquals("查询无数据", JSON.parseObject(http.form("pelvirio/timer/querybyid", "id", id)).getString("resultdesc"));
	}
}
