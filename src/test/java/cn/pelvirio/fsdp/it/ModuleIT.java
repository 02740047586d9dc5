/*
 * Walks through add, modify, query and delete for modules, module rights and rights-view nodes
 * using the web form routes. Only the first request of each test carries the token; the later
 * posts carry only the cookies the client kept. A UUID-based name lets the query find the row just
 * added. That row's id then drives modify, the edit page check and delete. Seeded ids such as
 * FSDP, FSDP_ROLE, FSDP_USER and FSDP_ROLE_02 must exist.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Modules (/pelvirio/module), module rights (/pelvirio/rights) and the rights view tree (/pelvirio/rightsview). */
public class ModuleIT {
	private final Http http = new Http();

	private JSONObject form(String path, String... nv) throws Exception {
		return JSON.parseObject(http.form(path, nv));
	}

	@Test
	public void addModifyQueryDeleteModule() throws Exception {
		// The add page, fetched with the token, must refer to module/add.
		assertTrue(http.get("pelvirio/module/addpage?token=" + http.signin()).contains("module/add"));
		// The first entry in the package list must be the seeded base package.
		assertEquals("FSDP基础平台", form("pelvirio/module/querypackage").getJSONArray("object").getJSONObject(0).getString("packagename"));
		String name = "模块" + UUID.randomUUID().toString().substring(0, 8);
		assertEquals("功能模块新增成功", form("pelvirio/module/add", "packageid", "FSDP", "modulename", name, "state", "有效", "version", "1.0").getString("resultdesc"));
		// An add without modulename is refused.
		assertEquals("功能模块名称不能为空", form("pelvirio/module/add", "packageid", "FSDP", "state", "有效", "version", "1.0").getString("resultdesc"));
		String id = form("pelvirio/module/query", "modulename", name).getJSONArray("rows").getJSONObject(0).getString("moduleid");
		assertEquals("功能模块更新成功", form("pelvirio/module/modify", "moduleid", id, "packageid", "FSDP", "modulename", name + "2", "state", "有效", "version", "1.1").getString("resultdesc"));
		// The edit page shows the new name as an input value.
		assertTrue(http.get("pelvirio/module/queryId?moduleid=" + id).contains("value=\"" + name + "2\""));
		assertEquals("功能模块删除成功", form("pelvirio/module/delete", "id", id).getString("resultdesc"));
		// After the delete, a query on the id finds no rows.
		assertEquals(0, form("pelvirio/module/query", "moduleid", id).getIntValue("total"));
	}

	@Test
	public void addModifyQueryDeleteModuleRight() throws Exception {
		http.get("pelvirio/rights/queryModuleForAdd?token=" + http.signin());
		// This route answers with a redirect, which the client does not follow. So the Location
		// header is checked and the page is fetched separately.
		assertTrue(http.location.contains("/fsdp/rights/add.jsp"));
		// The add page must offer FSDP_ROLE as a module option.
		assertTrue(http.get("fsdp/rights/add.jsp").contains("value=\"FSDP_ROLE\""));
		String name = "权力" + UUID.randomUUID().toString().substring(0, 8);
		assertEquals("模块功能权限新增成功", form("pelvirio/rights/add", "moduleid", "FSDP_ROLE", "rightname", name).getString("resultdesc"));
		assertEquals("权限名称不能为空", form("pelvirio/rights/add", "moduleid", "FSDP_ROLE").getString("resultdesc"));
		String id = form("pelvirio/rights/query", "rightname", name).getJSONArray("rows").getJSONObject(0).getString("rightid");
		// Modify moves the right to FSDP_USER, and the edit page must then show that as the
		// selected option.
		assertEquals("模块功能权限更新成功", form("pelvirio/rights/modify", "rightid", id, "moduleid", "FSDP_USER", "rightname", name + "2").getString("resultdesc"));
		String page = http.get("pelvirio/rights/queryId?rightid=" + id);
		assertTrue(page.contains("value=\"" + name + "2\"") && page.contains("value=\"FSDP_USER\" selected"));
		assertEquals("模块功能权限删除成功", form("pelvirio/rights/delete", "id", id).getString("resultdesc"));
		assertEquals(0, form("pelvirio/rights/query", "rightid", id).getIntValue("total"));
	}

	/** Nodes linked to module rights come back as a tree grid under their parent. */
	@Test
	public void addModifyQueryDeleteRightsViewNode() throws Exception {
		http.get("pelvirio/rightsview/queryForAdd?token=" + http.signin());
		assertTrue(http.location.contains("/fsdp/rightsview/add.jsp"));
		assertTrue(http.get("fsdp/rightsview/add.jsp").contains("value=\"FSDP_ROLE_02\""));
		String top = "RV" + UUID.randomUUID().toString().substring(0, 8), child = top + "_1";
		// Adds a top node with parent 0, then a child under it.
		assertEquals("权限视图新增成功", form("pelvirio/rightsview/add", "viewid", "WEB应用", "nodeid", top, "nodename", "顶层", "parentnodeid", "0", "orderseq", "30", "isnavigation", "是").getString("resultdesc"));
		assertEquals("权限视图新增成功", form("pelvirio/rightsview/add", "viewid", "WEB应用", "nodeid", child, "nodename", "子节点", "parentnodeid", top, "orderseq", "1", "isnavigation", "否").getString("resultdesc"));
		// An add without nodename is refused.
		assertEquals("节点名称不能为空", form("pelvirio/rightsview/add", "viewid", "WEB应用", "nodeid", top + "_2").getString("resultdesc"));
		// Links the child to the right FSDP_ROLE_02 and its entry path.
		assertEquals("权限视图更新成功", form("pelvirio/rightsview/modify", "viewid", "WEB应用", "nodeid", child, "nodename", "子节点2", "parentnodeid", top,
				"rightid", "FSDP_ROLE_02", "rightentry", "/pelvirio/role/addpage", "orderseq", "1", "isnavigation", "否").getString("resultdesc"));
		JSONObject node = null;
		// Scans the tree grid rows for the top node and takes its first child. If the top node is
		// absent, node stays null and the next line throws.
		for (Object r : form("pelvirio/rightsview/queryViewTreeGrid").getJSONArray("rows")) {
			if (((JSONObject) r).getString("id").equals(top)) node = ((JSONObject) r).getJSONArray("children").getJSONObject(0);
		}
		// The child must show its new name plus the linked right's name and entry path, all
		// compared as one string.
		assertEquals(child + " 子节点2 岗位角色新增 /pelvirio/role/addpage", node.getString("id") + " " + node.getString("text") + " " + node.getString("rightname") + " " + node.getString("rightentry"));
		assertTrue(http.get("pelvirio/rightsview/queryId?nodeid=" + child).contains("value=\"FSDP_ROLE_02\" data-module=\"FSDP_ROLE\" selected"));
		// Delete takes a comma-separated list of ids and removes both nodes in one call.
		assertEquals("权限删除成功", form("pelvirio/rightsview/delete", "id", top + "," + child).getString("resultdesc"));
		assertTrue(!form("pelvirio/rightsview/queryViewTreeGrid").getString("rows").contains(top));
	}
}
