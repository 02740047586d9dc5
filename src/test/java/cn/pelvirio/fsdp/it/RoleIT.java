/*
 * Integration tests for role management: page routes that add, modify and delete roles with
 * permission ids, and the permission tree that marks what a role holds. They also cover the
 * service routes that check a signed-in user's permissions. Role names carry a random suffix so a
 * name query finds only the role a test made. addRole posts through the page route and then
 * queries by name for the generated id, which checkedNodes and the later modify and delete calls
 * use. One test creates a user with a new role and signs in through the local auth service. It
 * then uses that user's token to see one route allowed and two refused.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Roles under /pelvirio/role, their permissions at sign-in, and the permission checks of the service routes. */
public class RoleIT {
	private final Http http = new Http();

	/**
	 * Posts alternating name/value strings to a page route and parses the answer as JSON.
	 */
	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	/** Adds an organization role holding the given permissions through the page route; answers its id. */
	private String addRole(String name, String permissionids) throws Exception {
		// The permission ids travel as one comma-separated value, such as
		// "FSDP_USER_01,FSDP_USER_02".
		assertEquals("岗位角色新增成功", form("pelvirio/role/addRole", "rolename", name, "rolelvl", "1", "roletype", "组织岗位角色", "orgid", "X", "permissionid", permissionids).getString("resultdesc"));
		// Takes the first row of the name query; the random suffix keeps that row unique within a
		// run.
		return form("pelvirio/role/queryRole", "rolename", name).getJSONArray("rows").getJSONObject(0).getString("roleid");
	}

	/**
	 * Returns the ids of tree nodes flagged checked for the role, in the order the tree lists
	 * them; getBooleanValue reads a missing flag as false.
	 */
	private List<String> checkedNodes(String roleid) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object n : form("pelvirio/permission/getpermissiontree", "roleid", roleid).getJSONArray("object")) {
			if (((JSONObject) n).getBooleanValue("checked")) ids.add(((JSONObject) n).getString("id"));
		}
		return ids;
	}

	@Test
	public void pagesAndQueries() throws Exception {
		assertTrue(http.get("pelvirio/role/rolelist?token=" + http.signin()).contains("role/queryRole"));
		assertTrue(http.get("pelvirio/role/addpage").contains("role/addRole"));
		assertTrue(http.get("pelvirio/role/modifypage?roleid=superrole").contains("role/modifyRole"));
		assertTrue(http.get("pelvirio/role/choosepost").contains("组织岗位角色"));
		assertTrue(http.get("pelvirio/role/chooserole").contains("标准岗位角色"));
		// superrole is looked up by id through both the grid query and the single-record route,
		// and both must report the same name.
		assertEquals("超级管理员", form("pelvirio/role/queryRole", "roleid", "superrole").getJSONArray("rows").getJSONObject(0).getString("rolename"));
		assertEquals("超级管理员", form("pelvirio/role/queryId", "roleid", "superrole").getJSONObject("object").getString("rolename"));
		// An unknown id returns a not-found text rather than an empty object.
		assertEquals("未查到角色信息", form("pelvirio/role/queryId", "roleid", "none").getString("resultdesc"));
		// Passing a roleid leaves that role out of the selection: defaultrole is listed and
		// superrole is not.
		String others = form("pelvirio/role/querybyselect", "roletype", "组织岗位角色", "roleid", "superrole").getString("object");
		assertTrue(others.contains("defaultrole") && !others.contains("superrole"));
		assertEquals("defaultrole", form("pelvirio/role/querybyid", "roleid", "defaultrole").getJSONArray("object").getJSONObject(0).getString("roleid"));
	}

	@Test
	public void addModifyDeleteRole() throws Exception {
		http.get("pelvirio/role/rolelist?token=" + http.signin());
		String name = "角色" + UUID.randomUUID().toString().substring(0, 8);
		String roleid = addRole(name, "FSDP_USER_01,FSDP_USER_02");
		// Right after the add, FSDP_USER_02 shows as checked in the tree.
		assertTrue(checkedNodes(roleid).contains("FSDP_USER_02"));
		// Without rolename the add is refused with the name-required text.
		assertEquals("岗位角色名称不能为空", form("pelvirio/role/addRole", "rolelvl", "1", "roletype", "组织岗位角色", "orgid", "X").getString("resultdesc"));
		assertEquals("岗位角色修改成功", form("pelvirio/role/modifyRole", "roleid", roleid, "rolename", name, "rolelvl", "2", "roletype", "组织岗位角色",
				"orgid", "X", "state", "有效", "permissionid", "FSDP_USER_01").getString("resultdesc"));
		// With only FSDP_USER_01 granted, the checked ids come back as the single node
		// FSDP_MENU_USER rather than FSDP_USER_01 itself.
		assertEquals("[FSDP_MENU_USER]", checkedNodes(roleid).toString());
		// A modify with no permissionid field leaves no node checked, as the next assertion shows.
		form("pelvirio/role/modifyRole", "roleid", roleid, "rolename", name, "rolelvl", "2", "roletype", "组织岗位角色", "orgid", "X", "state", "有效");
		assertEquals("[]", checkedNodes(roleid).toString());
		assertEquals("岗位角色删除成功", form("pelvirio/role/deleteRole", "id", roleid).getString("resultdesc"));
		// After the delete, a query by the same name totals zero.
		assertEquals(0, form("pelvirio/role/queryRole", "rolename", name).getIntValue("total"));
		// The reserved superrole cannot be deleted, and the answer names it.
		assertEquals("superrole为系统保留岗位角色, 不容许操作", form("pelvirio/role/deleteRole", "id", "superrole").getString("resultdesc"));
	}

	/** A user made through the routes with a role holding only FSDP_ROLE_01 may query roles, and is refused adding one (PermissionAspect, RightUtil). */
	@Test
	public void userGetsRolePermissionsAtSignInAndIsRefusedOthers() throws Exception {
		http.get("pelvirio/role/rolelist?token=" + http.signin());
		String suffix = UUID.randomUUID().toString().substring(0, 8);
		String roleid = addRole("查询岗位" + suffix, "FSDP_ROLE_01");
		// This route takes the password through Http.encode, while the sign-in below sends it
		// plain.
		assertEquals("用户新增成功", form("pelvirio/user/addUser", "usercode", "u" + suffix, "loginpasswd", Http.encode("pass1234"), "personname", "U",
				"gender", "男", "effdate", "2020-01-01", "expdate", "2099-01-01", "roleid", roleid).getString("resultdesc"));
		JSONObject auth = new JSONObject();
		auth.put("account", "u" + suffix);
		auth.put("passwd", "pass1234");
		JSONObject login = http.service("service/pelvirio/login/localauth", auth, null).getJSONObject("object");
		// The sign-in answer lists exactly the one permission the role holds.
		assertEquals("[\"FSDP_ROLE_01\"]", login.getJSONArray("permissionSet").toJSONString());
		String token = login.getString("token");
		JSONObject query = new JSONObject();
		query.put("sysrole", new JSONObject());
		// FSDP_ROLE_01 is enough for rolequery to succeed.
		assertEquals("SUCCESS", http.service("service/pelvirio/permission/rolequery", query, token).getString("resultcode"));
		JSONObject role = new JSONObject();
		role.put("sysrole", JSON.parseObject("{\"rolename\":\"x\",\"rolelvl\":\"1\",\"roletype\":\"组织岗位角色\",\"orgid\":\"X\"}"));
		// The same add is refused two ways: the permission route answers ILLEGAL_REQUEST, and the
		// rights route below returns a no-permission text.
		JSONObject refused = http.service("service/pelvirio/permission/roleadd", role, token);
		assertEquals("ILLEGAL_REQUEST", refused.getString("resultcode"));
		assertEquals("非法请求!", refused.getString("resultdesc"));
		assertEquals("无岗位角色新增权限", http.service("service/pelvirio/rights/roleadd", role, token).getString("resultdesc"));
	}

	/** The older rights model: the super user holds the seeded rights, so rights/roleadd passes RightUtil. */
	@Test
	public void rightsServiceAddsAndQueriesARole() throws Exception {
		String token = http.signin();
		String name = "权力角色" + UUID.randomUUID().toString().substring(0, 8);
		JSONObject role = new JSONObject();
		// The name is spliced straight into the JSON text; the first eight UUID characters are hex
		// digits, so they need no quoting.
		role.put("sysrole", JSON.parseObject("{\"rolelvl\":\"1\",\"roletype\":\"组织岗位角色\",\"orgid\":\"X\",\"rolename\":\"" + name + "\"}"));
		// rolerightslist holds the rights granted with the role, here only FSDP_ROLE_02.
		role.put("rolerightslist", JSON.parseArray("[{\"rightid\":\"FSDP_ROLE_02\"}]"));
		assertEquals("SUCCESS", http.service("service/pelvirio/rights/roleadd", role, token).getString("resultcode"));
		JSONObject query = new JSONObject();
		query.put("sysrole", JSON.parseObject("{\"rolename\":\"" + name + "\"}"));
		// rights/rolequery nests each role under sysrole inside datalist; the name is unique, so
		// the first entry is the role just added.
		String roleid = http.service("service/pelvirio/rights/rolequery", query, token).getJSONObject("object").getJSONArray("datalist").getJSONObject(0).getJSONObject("sysrole").getString("roleid");
		JSONObject sysrole = new JSONObject();
		sysrole.put("roleid", roleid);
		// rolerightquery returns the granted right together with its name text.
		assertEquals("岗位角色新增", http.service("service/pelvirio/rights/rolerightquery", sysrole, token).getJSONObject("object").getJSONArray("rolerightslist").getJSONObject(0).getString("rightname"));
	}
}
