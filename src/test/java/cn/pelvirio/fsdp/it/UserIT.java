/*
 * Exercises user management end to end: the /pelvirio/user pages and form routes, Excel export and
 * import, person records, and the sso, user and person service routes, each checked by its reply
 * text or JSON. Before every test the class signs in and opens the user list with the token; after
 * that, form posts carry no token while service calls pass it. User codes join a per-test letter
 * with a random suffix drawn for each instance, so tests and runs don't clash. addUser and phone
 * are static and take what they need as arguments; userinfo finds a user through the queryUser
 * grid and insists on exactly one match.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Users under /pelvirio/user, their import and export, persons, and the service routes behind them. */
public class UserIT {
	private final Http http = new Http();
	/**
	 * These are the first six hex characters of a random UUID, upper-cased; the first dash sits at
	 * position 8, so it never appears.
	 */
	private final String suffix = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
		// Opening the user list with the token is checked here and precedes every form call in the
		// tests.
		assertTrue(http.get("pelvirio/user/userlist?token=" + token).contains("pelvirio/user/queryUser"));
	}

	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	static String phone() {
		// nextInt(90000000) yields 0 to 89999999, so the added part runs from 10000000 to 99999999
		// and the result is always 139 followed by eight digits.
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/** Adds a user through the page route (phone, e-mail and password encoded as the page does); answers the reply text. */
	static String addUser(Http http, String usercode, String passwd, String roleid, String roleids) throws Exception {
		// roleid is the standard role and roleids the part-time ones; the phone is random on each
		// call, and the e-mail is built from usercode.
		return JSON.parseObject(http.form("pelvirio/user/addUser", "usercode", usercode, "loginpasswd", Http.encode(passwd), "personname", "用户" + usercode,
				"gender", "男", "effdate", "2020-01-01", "expdate", "2099-01-01", "phoneno", Http.encode(phone()), "email", Http.encode(usercode + "@example.com"),
				"roleid", roleid, "roleids", roleids)).getString("resultdesc");
	}

	/** The user's row of queryUser (UserInfoDomain). */
	private JSONObject userinfo(String usercode) throws Exception {
		JSONObject grid = form("pelvirio/user/queryUser", "usercode", usercode);
		// Exactly one grid row must match, so a missing or ambiguous code fails here rather than
		// at a later field lookup.
		assertEquals(1, grid.getIntValue("total"));
		return grid.getJSONArray("rows").getJSONObject(0);
	}

	@Test
	public void viewsOpen() throws Exception {
		assertTrue(http.get("pelvirio/user/addpage").contains("pelvirio/user/addUser"));
		assertTrue(http.get("pelvirio/user/chooseuser").contains("pelvirio/user/querybyselect"));
		// resetpasswd echoes the userid parameter into an input value.
		assertTrue(http.get("pelvirio/user/resetpasswd?userid=U1&usercode=C1").contains("value=\"U1\""));
		assertTrue(http.get("pelvirio/user/detailindex").contains("用户详情"));
		assertTrue(http.get("pelvirio/user/modifyindex").contains("pelvirio/user/modifyUser"));
	}

	@Test
	public void addAndQueryUsers() throws Exception {
		String code = "A" + suffix;
		// superrole is the standard role and defaultrole the part-time one; their names appear as
		// stdrole and otherrolelist below.
		assertEquals("用户新增成功", addUser(http, code, "Abc@12345", "superrole", "defaultrole"));
		JSONObject info = userinfo(code);
		JSONObject user = info.getJSONObject("user");
		assertEquals(code + "@example.com", user.getString("email"));
		assertEquals("超级管理员", info.getJSONObject("stdrole").getString("rolename"));
		assertEquals("普通用户", info.getJSONArray("otherrolelist").getJSONObject(0).getString("rolename"));
		String userid = user.getString("userid");
		assertEquals(code, form("pelvirio/user/queryuserbyid", "userid", userid).getJSONObject("object").getJSONArray("datalist").getJSONObject(0).getJSONObject("user").getString("usercode"));
		// querybyselect finds the user by person name sent as usercode; adding a userid filter
		// that holds the code rather than an id leaves no match.
		assertEquals(userid, form("pelvirio/user/querybyselect", "usercode", "用户" + code).getJSONArray("object").getJSONObject(0).getString("userid"));
		assertEquals(0, form("pelvirio/user/querybyselect", "usercode", "用户" + code, "userid", code).getJSONArray("object").size());
		// A comma-separated usercode list looks up two users at once, the new one and admin.
		assertEquals(2, form("pelvirio/user/querybyusercode", "usercode", code + ",admin").getJSONArray("object").size());
		// failures: existing code, missing name, part-time role equal to the standard one
		assertEquals("用户编码【" + code + "】已存在", addUser(http, code.toLowerCase(), "Abc@12345", "superrole", ""));
		// personname is omitted, so the add is refused with the name-required message.
		assertEquals("姓名不能为空", form("pelvirio/user/addUser", "usercode", "B" + suffix, "loginpasswd", Http.encode("Abc@12345"), "gender", "男",
				"effdate", "2020-01-01", "expdate", "2099-01-01", "roleid", "superrole").getString("resultdesc"));
		// The same role as both standard and part-time is refused; the expected text carries the
		// quote and comma exactly as the server returns them.
		assertEquals("提示','兼职岗位不能包含基本岗位，请重新选择！", addUser(http, "B" + suffix, "Abc@12345", "superrole", "superrole"));
	}

	@Test
	public void modifyUserAndShowIt() throws Exception {
		String code = "M" + suffix;
		addUser(http, code, "Abc@12345", "superrole", "");
		JSONObject user = userinfo(code).getJSONObject("user");
		String userid = user.getString("userid");
		// fields alternates names and values, so index 3 is the usercode value, which is replaced
		// later; the roles are swapped against the add.
		String[] fields = { "userid", userid, "usercode", code, "personid", user.getString("personid"), "personname", "改名" + suffix, "gender", "女",
				"effdate", "2020-01-01", "expdate", "2099-01-01", "state", "有效", "phoneno", Http.encode(user.getString("phoneno")), "roleid", "defaultrole",
				"roleids", "superrole" };
		assertEquals("用户信息修改成功", form("pelvirio/user/modifyUser", fields).getString("resultdesc"));
		String detail = http.get("pelvirio/user/queryUserDetail?userid=" + userid);
		// The detail page shows the new name and both role names after the swap.
		assertTrue(detail.contains("改名" + suffix) && detail.contains("普通用户") && detail.contains("超级管理员"));
		assertTrue(http.get("pelvirio/user/queryUserModify?userid=" + userid).contains("value=\"改名" + suffix + "\""));
		// Changing the code to admin, which already exists, is refused.
		fields[3] = "admin";
		assertEquals("用户编码【admin】已存在", form("pelvirio/user/modifyUser", fields).getString("resultdesc"));
	}

	/** Password reset (the SMS with the new password goes out only where the SMS adapter bean is there), lock, unlock, delete. */
	@Test
	public void resetLockUnlockAndDelete() throws Exception {
		String code = "L" + suffix;
		addUser(http, code, "Abc@12345", "defaultrole", "");
		String userid = userinfo(code).getJSONObject("user").getString("userid");
		// After the reset, the original password no longer signs in.
		assertEquals("修改密码成功", form("pelvirio/user/password", "userid", userid, "usercode", code, "loginpasswd", "1").getString("resultdesc"));
		JSONObject auth = new JSONObject();
		auth.put("account", code);
		auth.put("passwd", "Abc@12345");
		assertEquals("FAIL", http.service("service/pelvirio/login/localauth", auth, null).getString("resultcode"));
		// superuser is refused both for password reset and for locking.
		assertEquals("superuser为系统保留用户, 不容许操作", form("pelvirio/user/password", "userid", "superuser", "usercode", "superuser", "loginpasswd", "1").getString("resultdesc"));
		assertEquals("用户锁定成功", form("pelvirio/user/lockUser", "userid", userid, "locktype", "lock").getString("resultdesc"));
		// A locked user's state reads 锁定 and an unlocked one's 有效.
		assertEquals("锁定", userinfo(code).getJSONObject("user").getString("state"));
		assertEquals("用户解锁成功", form("pelvirio/user/lockUser", "userid", userid, "locktype", "unlock").getString("resultdesc"));
		assertEquals("有效", userinfo(code).getJSONObject("user").getString("state"));
		assertEquals("superuser为系统保留用户, 不容许操作", form("pelvirio/user/lockUser", "userid", "superuser", "locktype", "lock").getString("resultdesc"));
		assertEquals("用户删除成功", form("pelvirio/user/deleteUser", "id", userid).getString("resultdesc"));
		assertEquals(0, form("pelvirio/user/queryUser", "usercode", code).getIntValue("total"));
	}

	/** A user made through the routes whose role holds no permission is refused the @Permission routes, by page and by service. */
	@Test
	public void userWithoutPermissionIsRefused() throws Exception {
		String code = "N" + suffix;
		assertEquals("用户新增成功", addUser(http, code, "Abc@12345", "defaultrole", ""));
		JSONObject auth = new JSONObject();
		auth.put("account", code);
		auth.put("passwd", "Abc@12345");
		// The new user's own token comes from localauth, and a second Http keeps its requests
		// apart from the admin's.
		String other = http.service("service/pelvirio/login/localauth", auth, null).getJSONObject("object").getString("token");
		Http http2 = new Http();
		http2.get("pelvirio/user/userlist?token=" + other);
		// The page route answers with the ILLEGAL_REQUEST code, and the service routes below
		// answer with the illegal-request message.
		assertEquals("ILLEGAL_REQUEST", JSON.parseObject(http2.form("pelvirio/user/queryUser")).getString("resultcode"));
		// The unprivileged user tries to delete superuser.
		JSONObject list = JSON.parseObject("{\"userlist\":[{\"userid\":\"superuser\",\"usercode\":\"admin\"}]}");
		assertEquals("非法请求!", http2.service("service/pelvirio/user/delete", list, other).getString("resultdesc"));
		for (String route : new String[] { "user/exportexcel", "question/update", "question/deal", "question/delete", "question/exportexcel", "login/openauth" }) {
			assertEquals(route, "非法请求!", http2.service("service/pelvirio/" + route, new JSONObject(), other).getString("resultdesc"));
		}
	}

	@Test
	public void exportUsers() throws Exception {
		String code = "E" + suffix;
		addUser(http, code, "Abc@12345", "superrole", "");
		http.get("pelvirio/user/exportUser?usercode=" + code);
		assertEquals(200, http.status);
		// http.body holds the raw bytes of the xlsx reply.
		XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(http.body));
		Sheet sheet = wb.getSheetAt(0);
		assertEquals("用户编号", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals(code, sheet.getRow(1).getCell(0).getStringCellValue());
		// Row 0 is the header; column 3 of the first data row holds the standard role name.
		assertEquals("超级管理员", sheet.getRow(1).getCell(3).getStringCellValue());
		wb.close();
	}

	/** The Excel file is registered through the file service (Http.upload), then importUser adds its rows. */
	@Test
	public void importUsers() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// The first row is the header; I1 gets a standard role and a part-time role, and I2 only a
		// standard role.
		String[][] rows = { { "用户账号", "用户姓名", "登录密码", "基本岗位角色", "兼任岗位角色", "性别", "联系电话", "邮箱" },
				{ "I1" + suffix, "导入一", "Abc@12345", "超级管理员", "普通用户", "男", phone(), "" },
				{ "I2" + suffix, "导入二", "Abc@12345", "普通用户", "", "女", phone(), "" } };
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				// Empty strings get no cell at all, so the e-mail and the blank part-time role are
				// left without cells.
				if (!rows[r][c].isEmpty()) row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		wb.write(bo);
		wb.close();
		// The upload answers the file id that importUser reads the rows from.
		String fileid = http.upload("users.xlsx", bo.toByteArray(), token);
		JSONObject ret = form("pelvirio/user/importUser", "fileid", fileid);
		assertEquals("导入成功", ret.getString("resultdesc"));
		assertEquals(2, ret.getJSONObject("object").getIntValue("successcount"));
		assertEquals("普通用户", userinfo("I1" + suffix).getJSONArray("otherrolelist").getJSONObject(0).getString("rolename"));
		// Importing the same file again fails on I1, whose code now exists.
		assertEquals("导入失败:用户编码【I1" + suffix + "】已存在", form("pelvirio/user/importUser", "fileid", fileid).getString("resultdesc"));
	}

	@Test
	public void personRecords() throws Exception {
		String personid = "PIT" + suffix;
		JSONObject person = new JSONObject();
		person.put("personid", personid);
		person.put("personname", "人员" + suffix);
		person.put("gender", "男");
		JSONObject arg = new JSONObject();
		// The array holds person itself, so the address added later goes out with modify and
		// delete through the same arg.
		arg.put("personlist", new JSONArray().fluentAdd(person));
		assertEquals("新增人员信息成功!", http.service("service/pelvirio/person/insertPerson", arg, token).getString("resultdesc"));
		person.put("address", "北京");
		assertEquals("修改人员信息成功!", http.service("service/pelvirio/person/modifyPerson", arg, token).getString("resultdesc"));
		JSONObject query = new JSONObject();
		// The query sends the whole person, address included.
		query.put("person", person);
		assertEquals("北京", http.service("service/pelvirio/person/queryPerson", query, token).getJSONObject("object").getJSONArray("datalist").getJSONObject(0).getString("address"));
		assertEquals("删除人员信息成功!", http.service("service/pelvirio/person/deletePerson", arg, token).getString("resultdesc"));
		person.remove("personname");
		// With personname removed, the insert is refused with the name-required message.
		assertEquals("人员名称不能为空", http.service("service/pelvirio/person/insertPerson", arg, token).getString("resultdesc"));
	}

	/** The single-sign-on user routes (the same jobs as user/*), issuperuser, and the open-platform account routes. */
	@Test
	public void ssoSuperAndOpenUserRoutes() throws Exception {
		String code = "S" + suffix;
		// The same user, stdrole and otherrolelist shape that the add route takes, here with a
		// standard role and no part-time roles.
		JSONObject info = JSON.parseObject("{\"user\":{\"personname\":\"单点\",\"gender\":\"男\",\"effdate\":\"2020-01-01\",\"expdate\":\"2099-01-01\",\"loginpasswd\":\"Abc@12345\"},"
				+ "\"stdrole\":{\"roleid\":\"defaultrole\"},\"otherrolelist\":[]}");
		info.getJSONObject("user").put("usercode", code);
		JSONObject add = new JSONObject();
		add.put("userlist", new JSONArray().fluentAdd(info));
		assertEquals("用户新增成功", http.service("service/pelvirio/sso/useradd", add, token).getString("resultdesc"));
		JSONObject found = userinfo(code).getJSONObject("user");
		String userid = found.getString("userid");
		// user is the object held inside add, so these puts change what the update sends.
		JSONObject user = info.getJSONObject("user");
		user.put("userid", userid);
		user.put("personid", found.getString("personid"));
		user.put("state", "有效");
		user.put("personname", "单点改");
		assertEquals("用户信息修改成功", http.service("service/pelvirio/sso/userupdate", add, token).getString("resultdesc"));
		// One list drives lock, unlock, password and delete, in that order; the delete comes last
		// so the earlier steps still find the user.
		JSONObject list = JSON.parseObject("{\"userlist\":[{\"usercode\":\"" + code + "\",\"loginpasswd\":\"1\"}]}");
		list.getJSONArray("userlist").getJSONObject(0).put("userid", userid);
		assertEquals("用户锁定成功", http.service("service/pelvirio/sso/userlock", list, token).getString("resultdesc"));
		assertEquals("用户解锁成功", http.service("service/pelvirio/sso/userunlock", list, token).getString("resultdesc"));
		assertEquals("修改密码成功", http.service("service/pelvirio/sso/userpassword", list, token).getString("resultdesc"));
		assertEquals("用户删除成功", http.service("service/pelvirio/sso/userdelete", list, token).getString("resultdesc"));

		// ADMIN in upper case is recognised as the super administrator, while the code of the user
		// just deleted is not.
		assertEquals("是超级管理员账号", http.service("service/pelvirio/user/issuperuser", JSON.parseObject("{\"usercode\":\"ADMIN\"}"), token).getString("resultdesc"));
		assertEquals("非超级管理员", http.service("service/pelvirio/user/issuperuser", JSON.parseObject("{\"usercode\":\"" + code + "\"}"), token).getString("resultdesc"));
		JSONObject open = JSON.parseObject("{\"nickname\":\"昵称\",\"gender\":\"男\",\"platform\":\"WEIXIN\"}");
		open.put("openid", "open" + suffix);
		assertEquals("新增第三方账号用户信息成功", http.service("service/pelvirio/user/addopenuser", open, token).getString("resultdesc"));
		// The open account is found again by openid, and its usercode equals the openid given.
		assertEquals("open" + suffix, http.service("service/pelvirio/user/querybyopenid", open, token).getJSONObject("object").getString("usercode"));
	}
}
