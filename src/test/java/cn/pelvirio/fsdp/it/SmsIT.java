/*
 * Integration tests for SMS: queued messages, immediate template sends, verification codes, SMS
 * identity records and password-reset messages. Before each test the super user signs in, and
 * service calls carry that token. Delivery is checked two ways: outbox reads the last
 * tab-separated line kept for a number, and sentState polls tb_sys_smshis through Http.sql. Both
 * poll, because the record may appear only after the request has returned. Random phone numbers
 * keep each test's rows and outbox files apart.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** SMS through the gateway stand-in CCPRestSDK (it keeps each message in <fsdp.sms.outbox, default /tmp/fsdp/sms>/<number>.log), SMS codes, and the user service's SMS. */
public class SmsIT {
	private final Http http = new Http();
	/**
	 * Six upper-cased UUID characters: addUser builds its user code from them, and queued contents
	 * include them so the count query matches only this run.
	 */
	private final String suffix = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
	private String token;

	@Before
	public void signin() throws Exception {
		// Runs before every test, so token always holds a fresh super-user token.
		token = http.signin();
	}

	private static String phone(String prefix) {
		// Adds nine digits: 100000000 plus a value below 900000000 gives 100000000 to 999999999,
		// so prefix "13" yields 13100000000 up to 13999999999.
		return prefix + (100000000 + new Random().nextInt(900000000));
	}

	/**
	 * Parses the JSON text and posts it to a service route with the super-user token.
	 */
	private JSONObject service(String path, String json) throws Exception {
		return http.service(path, JSON.parseObject(json), token);
	}

	/** The last message the gateway stand-in kept for a number (time, sid, template, datas, app@host:port), waiting up to 10 s. */
	private static String[] outbox(String phoneno) throws Exception {
		// The directory comes from the fsdp.sms.outbox system property and falls back to
		// /tmp/fsdp/sms.
		File log = new File(System.getProperty("fsdp.sms.outbox", "/tmp/fsdp/sms"), phoneno + ".log");
		// 50 tries of 200 ms make the 10 s wait; if the file never appears, readAllLines throws
		// and the test fails.
		for (int i = 0; i < 50 && !log.isFile(); i++) Thread.sleep(200);
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		// Only the last line is used, so an earlier message to the same number cannot satisfy a
		// check.
		return lines.get(lines.size() - 1).split("\t");
	}

	/** The state SmsListener recorded in tb_sys_smshis for a number (waits up to 10 s). */
	private static String sentState(String phoneno) throws Exception {
		String state = null;
		// The loop stops at the first non-null state; after 50 empty polls it returns null, which
		// fails any equality check.
		for (int i = 0; i < 50 && (state = Http.sql("SELECT state FROM tb_sys_smshis WHERE phoneno=?", phoneno)) == null; i++) Thread.sleep(200);
		return state;
	}

	/** Adds a user of the default role with this phone through the page route; answers its user code. */
	private String addUser(String phoneno) throws Exception {
		String code = "SMS" + suffix;
		http.get("pelvirio/user/userlist?token=" + token);
		// Password, phone and email all go through Http.encode on this route; the later sign-in
		// sends the password plain.
		assertEquals("用户新增成功", JSON.parseObject(http.form("pelvirio/user/addUser", "usercode", code, "loginpasswd", Http.encode("Abc@12345"), "personname", "用户" + code,
				"gender", "男", "effdate", "2020-01-01", "expdate", "2099-01-01", "phoneno", Http.encode(phoneno), "email", Http.encode(code + "@example.com"),
				"roleid", "defaultrole", "roleids", "")).getString("resultdesc"));
		return code;
	}

	private String signin(String account, String passwd) throws Exception {
		JSONObject auth = new JSONObject();
		auth.put("account", account);
		auth.put("passwd", passwd);
		return http.service("service/pelvirio/login/localauth", auth, null).getJSONObject("object").getString("token");
	}

	@Test
	public void queuedMessagesAreSentOnePerNumber() throws Exception {
		// The 13 and 15 prefixes give numbers the gateway accepts; the 12 prefix gives one it
		// refuses, as the assertions below show.
		String p1 = phone("13"), p2 = phone("15"), refused = phone("12");
		// The first entry puts two numbers in one phoneno field, separated by a full-width comma,
		// and each number gets its own history row.
		assertEquals("短信发送成功", service("service/pelvirio/sms/add", "{\"smslist\":[{\"phoneno\":\"" + p1 + "，" + p2 + "\",\"smscontent\":\"队列" + suffix + "\"},"
				+ "{\"phoneno\":\"" + refused + "\",\"smscontent\":\"队列" + suffix + "\"}]}").getString("resultdesc"));
		assertEquals("发送成功", sentState(p1));
		assertEquals("发送成功", sentState(p2));
		String[] sent = outbox(p2);
		// Queued sends go out with template 7, and the message content is the data field.
		assertEquals("7", sent[2]);
		assertEquals("队列" + suffix, sent[3]);
		assertEquals("local-app-id@127.0.0.1:8883", sent[4]);
		// Once sent, no row with this content remains in tb_sys_sms.
		assertEquals("0", Http.sql("SELECT COUNT(*) FROM tb_sys_sms WHERE smscontent=?", "队列" + suffix));
		// the gateway refuses a number that is no mobile number: recorded as failed with its answer
		assertEquals("发送失败", sentState(refused));
		assertEquals("号码格式错误：" + refused, Http.sql("SELECT remark FROM tb_sys_smshis WHERE phoneno=?", refused));
		// A three-digit number is refused at once with a format error and is never queued.
		assertEquals("接收号码格式错误", service("service/pelvirio/sms/add", "{\"smslist\":[{\"phoneno\":\"123\",\"smscontent\":\"x\"}]}").getString("resultdesc"));
	}

	@Test
	public void queryListsMessagesNotYetDue() throws Exception {
		String p = phone("13");
		// An effdate far in the future keeps the message waiting in the queue.
		service("service/pelvirio/sms/add", "{\"smslist\":[{\"phoneno\":\"" + p + "\",\"smscontent\":\"以后\",\"effdate\":\"2099-01-01 00:00:00\"}]}");
		JSONObject page = service("service/pelvirio/sms/query", "{\"syssms\":{\"phoneno\":\"" + p + "\"},\"pageparam\":{\"pageindex\":1,\"rownumperpage\":10}}").getJSONObject("object");
		assertEquals(1, page.getIntValue("rowcount"));
		// The queued message shows the pending state text.
		assertEquals("待发送", page.getJSONArray("datalist").getJSONObject(0).getString("state"));
	}

	@Test
	public void ytxSendGoesOutAtOnce() throws Exception {
		String p = phone("18");
		// Template 3 with two content items: the data field joins them with a vertical bar, giving
		// "a|b".
		assertEquals("短信发送成功", service("service/pelvirio/sms/ytxsmssend", "{\"phoneno\":\"" + p + "\",\"templateid\":\"3\",\"content\":[\"a\",\"b\"]}").getString("resultdesc"));
		String[] sent = outbox(p);
		assertEquals("3", sent[2]);
		assertEquals("a|b", sent[3]);
		// The sid kept in the outbox is also stored as smsid in tb_sys_sms_his.
		assertEquals(sent[1], Http.sql("SELECT smsid FROM tb_sys_sms_his WHERE phoneno=?", p));
		// Here the format error includes the rejected number in its text.
		assertEquals("号码格式错误：123", service("service/pelvirio/sms/ytxsmssend", "{\"phoneno\":\"123\",\"templateid\":\"3\",\"content\":[\"a\"]}").getString("resultdesc"));
	}

	@Test
	public void smsCodeIsSentAndAcceptedOnce() throws Exception {
		String p = phone("13");
		// The code goes to the phone of the signed-in user, so a user with this number is created
		// and signed in first.
		String usertoken = signin(addUser(p), "Abc@12345");
		String sessionid = "S" + suffix;
		// The code is tied to the opcode and sessionid pair, which each validation call repeats.
		assertEquals("短信验证码已发送", JSON.parseObject(http.form("pelvirio/oper/smscode?token=" + usertoken, "opcode", "IT", "sessionid", sessionid)).getString("resultdesc"));
		// The whole message must match the pattern; group 1 captures the six digits.
		Matcher m = Pattern.compile("您的验证码为：(\\d{6})，10分钟内有效").matcher(outbox(p)[3]);
		assertTrue(m.matches());
		String check = "{\"opcode\":\"IT\",\"sessionid\":\"" + sessionid + "\",\"verifycode\":\"%s\"}";
		assertEquals("验证码错误", service("service/pelvirio/oper/validation", String.format(check, "x")).getString("resultdesc"));
		// The right code passes once; sending it again gets the expired text, so a code is
		// accepted only once.
		assertEquals("验证码校验成功", service("service/pelvirio/oper/validation", String.format(check, m.group(1))).getString("resultdesc"));
		assertEquals("验证码已失效，请重新获取", service("service/pelvirio/oper/validation", String.format(check, m.group(1))).getString("resultdesc"));
		// the super user has no phone number; the business code is required
		assertEquals("用户未登记手机号码", service("service/pelvirio/oper/smscode", "{\"opcode\":\"IT\",\"sessionid\":\"" + sessionid + "\"}").getString("resultdesc"));
		assertEquals("业务代码不能为空", service("service/pelvirio/oper/smscode", "{\"sessionid\":\"" + sessionid + "\"}").getString("resultdesc"));
	}

	@Test
	public void smsIdentityIsStored() throws Exception {
		// Counting before the insert lets the check below work on a table that already has rows.
		String before = Http.sql("SELECT COUNT(*) FROM tb_sys_smsidentity");
		assertEquals("生成短息验证码成功!", service("service/pelvirio/smsidentity/insertSmsidentity", "{\"account\":\"admin\",\"codetype\":\"短信\"}").getString("resultdesc"));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(Http.sql("SELECT COUNT(*) FROM tb_sys_smsidentity")));
		// The row with the highest smsid carries userid superuser for account admin.
		assertEquals("superuser", Http.sql("SELECT userid FROM tb_sys_smsidentity ORDER BY smsid DESC LIMIT 1"));
		// Without account the insert is refused.
		assertEquals("用户账户不能为空", service("service/pelvirio/smsidentity/insertSmsidentity", "{\"codetype\":\"短信\"}").getString("resultdesc"));
	}

	@Test
	public void passwordResetSmsCarriesTheNewPassword() throws Exception {
		String p = phone("13"), code = addUser(p);
		String userid = Http.sql("SELECT userid FROM tb_sys_user WHERE usercode=?", code);
		// loginpasswd is sent as 1, but the message carries an eight-character password, and that
		// one is used to sign in below.
		assertEquals("修改密码成功", service("service/pelvirio/user/password", "{\"userlist\":[{\"userid\":\"" + userid + "\",\"usercode\":\"" + code + "\",\"phoneno\":\"" + p
				+ "\",\"loginpasswd\":\"1\"}]}").getString("resultdesc"));
		Matcher m = Pattern.compile("你的密码已重置为：(.{8})").matcher(outbox(p)[3]);
		assertTrue(m.matches());
		// A non-empty token shows that the password from the message signs in.
		assertTrue(signin(code, m.group(1)).length() > 0);
	}
}
