/*
 * Tests the password policy. The form routes under pelvirio/securityconf read and save one rule
 * for each passwdtype, and the service routes check a password against its rule and a user's
 * password against its validity period. The seeded login-password rule is expected to allow 365
 * days and need at least six characters.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The password policy under /pelvirio/securityconf and the service routes that apply it. */
public class SecurityconfIT {
	private final Http http = new Http();

	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	@Test
	public void queryAndSavePolicy() throws Exception {
		assertTrue(http.get("pelvirio/securityconf/list?token=" + http.signin()).contains("pelvirio/securityconf/querySecurityconf"));
		assertTrue(http.get("pelvirio/securityconf/editindex").contains("pelvirio/securityconf/insertSecurityconf"));
		assertEquals(365, form("pelvirio/securityconf/querySecurityconf", "passwdtype", "登录密码").getJSONArray("rows").getJSONObject(0).getIntValue("validday"));
		// A rule for six digits only: length 6 to 6, six digits, and no other character classes;
		// querybyid then reads digitalnum back.
		assertEquals("新增密码规则配置信息成功!", form("pelvirio/securityconf/insertSecurityconf", "passwdtype", "交易密码", "validday", "30", "minlength", "6",
				"maxlength", "6", "specialnum", "0", "capitalnum", "0", "lowercasenum", "0", "digitalnum", "6").getString("resultdesc"));
		assertEquals(6, form("pelvirio/securityconf/querybyid", "passwdtype", "交易密码").getJSONObject("object").getIntValue("digitalnum"));
		// Leaving out validday brings back the required-field text.
		assertEquals("有效天数不能为空", form("pelvirio/securityconf/insertSecurityconf", "passwdtype", "交易密码", "minlength", "6", "maxlength", "6",
				"specialnum", "0", "capitalnum", "0", "lowercasenum", "0", "digitalnum", "6").getString("resultdesc"));
		assertEquals("无此密码类型的配置信息", form("pelvirio/securityconf/querybyid", "passwdtype", "无此类型").getString("resultdesc"));
	}

	@Test
	public void verifyPasswordAndItsAge() throws Exception {
		String token = http.signin();
		JSONObject arg = JSON.parseObject("{\"passwdtype\":\"登录密码\",\"passwd\":\"abc\"}");
		// abc has three characters, under the minimum of six; abc123 passes.
		assertEquals("密码最小长度不能小于6", http.service("service/pelvirio/securityconf/verifyPasswordconf", arg, token).getString("resultdesc"));
		arg.put("passwd", "abc123");
		assertEquals("密码验证成功!", http.service("service/pelvirio/securityconf/verifyPasswordconf", arg, token).getString("resultdesc"));
		arg.remove("passwd");
		assertEquals("密码不能为空", http.service("service/pelvirio/securityconf/verifyPasswordconf", arg, token).getString("resultdesc"));
		// verifyPasswordtime checks the user's password age: superuser is still within its period,
		// and an unknown user gets the not-found text.
		arg.put("userid", "superuser");
		assertEquals("未过期", http.service("service/pelvirio/securityconf/verifyPasswordtime", arg, token).getString("resultdesc"));
		arg.put("userid", "nobody");
		assertEquals("用户不存在", http.service("service/pelvirio/securityconf/verifyPasswordtime", arg, token).getString("resultdesc"));
	}
}
