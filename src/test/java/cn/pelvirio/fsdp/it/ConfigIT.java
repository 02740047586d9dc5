/*
 * Integration test of a user changing their own profile, password and photo name through the
 * config routes. Before each test the admin client creates a fresh user under a random code and a
 * second client signs in as that user. Each test then checks, through the admin's user query, that
 * changes landed on that user and not on admin.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Own profile and password under /pelvirio/config, as a user made through the user routes. */
public class ConfigIT {
	private final Http admin = new Http();
	private final Http http = new Http();
	/**
	 * C plus the first six UUID hex characters uppercased, for example C3F9A1B, fresh for each
	 * test instance so added users do not clash.
	 */
	private final String code = "C" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();

	@Before
	public void addUserAndSignIn() throws Exception {
		admin.get("pelvirio/user/userlist?token=" + admin.signin());
		assertEquals("用户新增成功", UserIT.addUser(admin, code, "Abc@12345", "defaultrole", ""));
		// Opening configpage with the new user's token proves the sign-in worked and that the page
		// shows this user's code.
		assertTrue(http.get("pelvirio/config/configpage?token=" + signin("Abc@12345").getJSONObject("object").getString("token")).contains(code));
	}

	private JSONObject signin(String passwd) throws Exception {
		JSONObject auth = new JSONObject();
		auth.put("account", code);
		auth.put("passwd", passwd);
		return http.service("service/pelvirio/login/localauth", auth, null);
	}

	/**
	 * Sends the old password as lastbptime and the new one as both lastlptime and loginpasswd,
	 * each through Http.encode; more appends extra name/value pairs, such as a verify code, after
	 * those six entries.
	 */
	private String modifypassword(String old, String passwd, String... more) throws Exception {
		String[] nv = { "lastbptime", Http.encode(old), "lastlptime", Http.encode(passwd), "loginpasswd", Http.encode(passwd) };
		String[] all = new String[nv.length + more.length];
		System.arraycopy(nv, 0, all, 0, nv.length);
		System.arraycopy(more, 0, all, nv.length, more.length);
		return JSON.parseObject(http.form("pelvirio/config/modifypassword", all)).getString("resultdesc");
	}

	@Test
	public void modifyOwnProperties() throws Exception {
		assertEquals("修改成功！重新登录生效", JSON.parseObject(http.form("pelvirio/config/modifyproperty", "gender", "女", "phoneno", UserIT.phone(),
				"email", "new" + code + "@example.com", "postcode", "100000", "address", "北京")).getString("resultdesc"));
		JSONObject user = JSON.parseObject(admin.form("pelvirio/user/queryUser", "usercode", code)).getJSONArray("rows").getJSONObject(0).getJSONObject("user");
		assertEquals("new" + code + "@example.com", user.getString("email"));
		assertEquals("北京", user.getString("address"));
		JSONObject person = new JSONObject();
		person.put("personid", "admin");
		person.put("address", "上海" + code);
		// Even with personid set to admin, the update must land on the signed-in user, as the two
		// queries below check.
		assertEquals("修改成功！重新登录生效", http.service("service/pelvirio/config/config", person, signin("Abc@12345").getJSONObject("object").getString("token")).getString("resultdesc"));
		assertFalse(admin.form("pelvirio/user/queryUser", "usercode", "admin").contains("上海" + code));
		assertTrue(admin.form("pelvirio/user/queryUser", "usercode", code).contains("上海" + code));
	}

	@Test
	public void modifyOwnPassword() throws Exception {
		assertTrue(http.get("pelvirio/config/updatepasswd").contains("pelvirio/config/modifypassword"));
		// A request naming opcode and verifycode is checked against a verify code and rejected as
		// expired before any password rule applies.
		assertEquals("验证码已失效，请重新获取", modifypassword("Abc@12345", "New@12345", "opcode", "modifypassword", "verifycode", "abcd", "sessionid", code));
		assertEquals("原密码不正确，请重新输入！", modifypassword("wrong", "New@12345"));
		assertEquals("密码至少8位，且由数字、字母与特殊字符组成！", modifypassword("Abc@12345", "abc12345"));
		assertEquals("修改密码成功，请用新密码重新登录", modifypassword("Abc@12345", "New@12345"));
		// After the change the old password fails to sign in and the new one succeeds; reusing it
		// then hits the rule against the last five passwords.
		assertEquals("FAIL", signin("Abc@12345").getString("resultcode"));
		assertEquals("SUCCESS", signin("New@12345").getString("resultcode"));
		assertEquals("修改的密码在最近5次修改内已用，请重新输入新密码！", modifypassword("New@12345", "New@12345"));
	}

	@Test
	public void uploadImageNameOfUser() throws Exception {
		JSONObject person = new JSONObject();
		person.put("personid", "admin");
		// As in modifyOwnProperties, personid admin is sent, but the photo name must end up on the
		// test user only.
		person.put("photofile", "F" + code + ".png");
		assertEquals("上传成功！", http.service("service/pelvirio/config/uploadimg", person, signin("Abc@12345").getJSONObject("object").getString("token")).getString("resultdesc"));
		assertTrue(admin.form("pelvirio/user/queryUser", "usercode", code).contains("\"photofile\":\"F" + code + ".png\""));
		assertFalse(admin.form("pelvirio/user/queryUser", "usercode", "admin").contains("F" + code + ".png"));
	}
}
