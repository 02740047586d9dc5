/*
 * Tests function permissions and the permission-view tree through the form routes under
 * pelvirio/permission, each test opening with a page request that carries a fresh sign-in token.
 * checkpermission takes a comma list of permission ids and reads permissionname as the mode, and
 * or or. The add, modify, query and delete tests use ids with a random suffix, and end by checking
 * that the rows are gone.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Function permissions and permission views under /pelvirio/permission. */
public class PermissionIT {
	private final Http http = new Http();

	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	@Test
	public void checkPermissionAndOr() throws Exception {
		http.get("pelvirio/permission/moduleview?token=" + http.signin());
		// With and, every id must be held: FSDP_ROLE_01 with FSDP_USER_01 passes, while NONE makes
		// the set fail; with or, one held id is enough.
		assertEquals("权限检查通过", form("pelvirio/permission/checkpermission", "permissionid", "FSDP_ROLE_01,FSDP_USER_01", "permissionname", "and").getString("resultdesc"));
		assertEquals("您无此权限", form("pelvirio/permission/checkpermission", "permissionid", "NONE,FSDP_USER_01", "permissionname", "and").getString("resultdesc"));
		assertEquals("权限检查通过", form("pelvirio/permission/checkpermission", "permissionid", "NONE,FSDP_USER_01", "permissionname", "or").getString("resultdesc"));
	}

	@Test
	public void moduleviewPageRedirects() throws Exception {
		http.get("pelvirio/permission/moduleview?token=" + http.signin());
		// moduleview answers 302 with a Location pointing at the JSP, which is then fetched
		// directly.
		assertEquals(302, http.status);
		assertTrue(http.location.contains("/fsdp/permission/moduleview.jsp"));
		assertTrue(http.get("fsdp/permission/moduleview.jsp").contains("rightsview/queryViewTreeGrid"));
	}

	/** A new permission is granted to superrole; deleting it removes it. */
	@Test
	public void addModifyQueryDeletePermission() throws Exception {
		http.get("pelvirio/permission/moduleview?token=" + http.signin());
		// The id is T_ followed by the first eight characters of a random UUID.
		String id = "T_" + UUID.randomUUID().toString().substring(0, 8);
		assertEquals("权限新增成功", form("pelvirio/permission/add", "permissionid", id, "moduleid", "FSDP_ROLE", "permissionname", "测试权限").getString("resultdesc"));
		// Adding the same id again brings back the duplicate text, which names the id.
		assertEquals("权限ID【" + id + "】已经存在！", form("pelvirio/permission/add", "permissionid", id, "moduleid", "FSDP_ROLE", "permissionname", "测试权限").getString("resultdesc"));
		assertEquals("权限更新成功", form("pelvirio/permission/modify", "permissionid", id, "moduleid", "FSDP_USER", "permissionname", "测试权限2").getString("resultdesc"));
		JSONObject row = form("pelvirio/permission/query", "permissionid", id).getJSONArray("rows").getJSONObject(0);
		// After the move to module FSDP_USER, the query shows that module's name.
		assertEquals("用户管理", row.getString("modulename"));
		assertEquals(1, form("pelvirio/permission/querymodulepermission", "moduleid", "FSDP_USER", "permissionname", "测试权限2").getIntValue("total"));
		// A missing permissionname is rejected with the service's name-required text.
		assertEquals("功能模块名称不能为空", form("pelvirio/permission/add", "permissionid", id + "x", "moduleid", "FSDP_ROLE").getString("resultdesc"));
		assertEquals("权限删除成功", form("pelvirio/permission/delete", "id", id).getString("resultdesc"));
		assertEquals(0, form("pelvirio/permission/query", "permissionid", id).getIntValue("total"));
	}

	@Test
	public void addModifyQueryDeletePermissionView() throws Exception {
		http.get("pelvirio/permission/moduleview?token=" + http.signin());
		// The first view listed is the one the node below is added to.
		assertEquals("WEB应用", form("pelvirio/permission/queryview").getJSONArray("object").getJSONObject(0).getString("viewid"));
		String node = "N_" + UUID.randomUUID().toString().substring(0, 8);
		assertEquals("权限视图新增成功", form("pelvirio/permission/permissionviewadd", "viewid", "WEB应用", "nodeid", node, "nodename", "测试节点",
				"parentnodeid", "FSDP_MENU", "permissionid", "FSDP_USER_01", "orderseq", "20", "isnavigation", "否").getString("resultdesc"));
		assertEquals("节点ID不能为空", form("pelvirio/permission/permissionviewadd", "viewid", "WEB应用", "nodename", "x").getString("resultdesc"));
		assertEquals("权限视图更新成功", form("pelvirio/permission/permissionviewmodify", "viewid", "WEB应用", "nodeid", node, "nodename", "测试节点2",
				"parentnodeid", "FSDP_MENU", "permissionid", "FSDP_USER_01", "orderseq", "21", "isnavigation", "否").getString("resultdesc"));
		// The view query answers the node with the name of its permission FSDP_USER_01.
		JSONObject view = form("pelvirio/permission/queryperimissionview", "nodeid", node).getJSONArray("object").getJSONObject(0);
		assertEquals("测试节点2", view.getString("nodename"));
		assertEquals("用户查询", view.getString("permissionname"));
		// Deleting a view node answers with the same text as deleting a permission.
		assertEquals("权限删除成功", form("pelvirio/permission/permissionviewdelete", "id", node).getString("resultdesc"));
		assertEquals(0, form("pelvirio/permission/queryperimissionview", "nodeid", node).getJSONArray("object").size());
	}
}
