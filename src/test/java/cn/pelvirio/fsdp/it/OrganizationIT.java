/*
 * Integration tests for organizations: the page views, the JSON routes under pelvirio/organization
 * and the service routes under service/pelvirio/org, all starting from the root X. session signs
 * in and opens orglist with the token so later page calls need none; add creates an organization
 * and reads its id back by name, and find and ids walk the returned trees. tag makes names unique
 * per instance so each test can find and remove only its own rows.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Organizations: the /pelvirio/organization screens and routes, the tree after changes, /service/pelvirio/org. */
public class OrganizationIT {
	private static final String ORG = "pelvirio/organization/";
	private final Http http = new Http();
	/**
	 * Base-36 form of System.nanoTime; for example 1000000 becomes lfls, and it is appended to
	 * every name this test creates.
	 */
	private final String tag = Long.toString(System.nanoTime(), 36);

	/** Signs in and puts the login into this client's web session. */
	private String session() throws Exception {
		String token = http.signin();
		http.get(ORG + "orglist?token=" + token);
		return token;
	}

	private JSONObject post(String route, String... nv) throws Exception {
		return JSON.parseObject(http.form(ORG + route, nv));
	}

	/** Adds an organization under parent through the page route; answers its id. */
	private String add(String name, String parent) throws Exception {
		assertEquals("组织机构增加成功!", post("addOrg", "orgname", name, "parentorgid", parent, "orgtype", "部门").getString("resultdesc"));
		// queryOrgTreeGrid filtered by the unique name returns the new row first, and its orgid is
		// the answer.
		return post("queryOrgTreeGrid", "orgname", name).getJSONArray("rows").getJSONObject(0).getString("orgid");
	}

	/** The node with this id in a nested tree, or null. */
	private static JSONObject find(JSONArray nodes, String id) {
		// Depth-first search: a node matches on id, otherwise its children are searched; a null
		// children array ends that branch.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			JSONObject hit = id.equals(n.getString("id")) ? n : find(n.getJSONArray("children"), id);
			if (hit != null) return hit;
		}
		return null;
	}

	/**
	 * Joins the top-level ids, each followed by a comma, so X and Y give X,Y, and contains checks
	 * need no splitting; a null array gives an empty string.
	 */
	private static String ids(JSONArray nodes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; nodes != null && i < nodes.size(); i++) sb.append(nodes.getJSONObject(i).getString("id")).append(',');
		return sb.toString();
	}

	@Test
	public void screensOpenTheirViewsWithTheTags() throws Exception {
		session();
		assertTrue(http.get(ORG + "orglist").contains("pelvirio.getgrid(\"orggrid\").load()"));
		assertTrue(http.get(ORG + "common").contains("<ul class=\"easyui-tree\" id=\"orgeasytree\""));
		assertTrue(http.get(ORG + "addpage").contains("<input type=\"hidden\" id=\"parentorgid\" name=\"parentorgid\""));
		// modifypage must put the given orgid into its form and link the queryOrgById route.
		String modify = http.get(ORG + "modifypage?orgid=X");
		assertEquals(200, http.status);
		assertTrue(modify.contains("name=\"orgid\" value=\"X\"") && modify.contains("queryOrgById"));
	}

	@Test
	public void queriesStartFromTheRootOrganization() throws Exception {
		session();
		// The root organization has id X and parent 0, and the grid query and the trees start
		// there.
		assertEquals("根组织", post("queryOrgTreeGrid", "orgid", "X").getJSONArray("rows").getJSONObject(0).getString("orgname"));
		assertEquals("X", JSON.parseArray(http.get(ORG + "queryOrgTree")).getJSONObject(0).getString("id"));
		assertEquals("0", post("queryOrgById", "orgid", "X").getJSONObject("object").getString("parentorgid"));
		assertEquals("未查到此组织机构信息", post("queryOrgById", "orgid", "NO-SUCH-ORG").getString("resultdesc"));
		// Without an id, queryorgtree and queryorgalltree return only the root at top level, and
		// the full tree marks it open.
		assertEquals("X,", ids(post("queryorgtree").getJSONArray("object")));
		JSONArray all = post("queryorgalltree").getJSONArray("object");
		assertEquals("X,", ids(all));
		assertEquals("true", all.getJSONObject(0).getString("open"));
	}

	@Test
	public void treeAfterAddMoveAndDelete() throws Exception {
		session();
		// The three siblings must appear under X next to each other, in the order they were added.
		String a = add("组织A" + tag, "X"), b = add("组织B" + tag, "X"), c = add("组织C" + tag, "X");
		assertTrue(ids(find(JSON.parseArray(http.get(ORG + "queryOrgTree")), "X").getJSONArray("children")).contains(a + "," + b + "," + c + ","));
		assertTrue(ids(find(post("queryorgalltree").getJSONArray("object"), "X").getJSONArray("children")).contains(b + ","));
		String d = add("组织D" + tag, b);

		// B is moved under A; every tree view and B's own record must then show A as its parent.
		assertEquals("组织机构修改成功!", post("modifyOrg", "orgid", b, "orgname", "组织B" + tag, "parentorgid", a).getString("resultdesc"));
		assertEquals(b + ",", ids(find(JSON.parseArray(http.get(ORG + "queryOrgTree")), a).getJSONArray("children")));
		assertEquals(b + ",", ids(find(post("queryorgalltree").getJSONArray("object"), a).getJSONArray("children")));
		assertEquals(b + ",", ids(post("queryorgtree", "id", a).getJSONArray("object")));
		assertEquals(a, post("queryOrgById", "orgid", b).getJSONObject("object").getString("parentorgid"));

		// Deleting A and C by comma-separated ids must also remove B and D, the descendants of A,
		// from the tree.
		assertEquals("组织机构删除成功!", post("deleteOrg", "id", a + "," + c).getString("resultdesc"));
		JSONArray tree = JSON.parseArray(http.get(ORG + "queryOrgTree"));
		assertEquals(null, find(tree, a));
		assertEquals(null, find(tree, b));
		assertEquals(null, find(tree, c));
		assertEquals(null, find(tree, d));
		// tag works as a name search here, so a total of 0 means nothing this test created
		// remains.
		assertEquals(0, post("queryOrgTreeGrid", "orgname", tag).getIntValue("total"));
	}

	@Test
	public void wrongInputGetsTheServiceText() throws Exception {
		session();
		// Each call omits or repeats one field to get a specific validation text: missing name,
		// missing parent, parent equal to itself.
		assertEquals("组织节点名称不能为空", post("addOrg", "parentorgid", "X").getString("resultdesc"));
		assertEquals("父级组织节点ID不能为空", post("modifyOrg", "orgid", "X", "orgname", "根组织").getString("resultdesc"));
		assertEquals("父级组织节点与组织节点不能相同", post("modifyOrg", "orgid", "X", "orgname", "根组织", "parentorgid", "X").getString("resultdesc"));
	}

	@Test
	public void serviceRoutesQueryAddUpdateRefreshDelete() throws Exception {
		String token = http.signin();
		JSONObject org = new JSONObject();
		org.put("orgname", "组织S" + tag);
		org.put("parentorgid", "X");
		JSONObject list = new JSONObject();
		// The service routes take organizations under orglist; the same list is reused for update
		// and delete once orgid is set.
		list.put("orglist", new JSONArray().fluentAdd(org));
		assertEquals("组织机构增加成功!", http.service("service/pelvirio/org/add", list, token).getString("resultdesc"));
		JSONObject query = new JSONObject();
		query.put("sysorg", new JSONObject().fluentPut("orgname", "组织S" + tag));
		String id = http.service("service/pelvirio/org/query", query, token).getJSONObject("object").getJSONArray("datalist").getJSONObject(0).getString("orgid");
		org.put("orgid", id);
		org.put("linkman", "联系人" + tag);
		assertEquals("组织机构修改成功!", http.service("service/pelvirio/org/update", list, token).getString("resultdesc"));
		// After refreshtree the new node appears under X, and queryorgtree without an argument
		// starts at the root X.
		assertEquals("刷新组织节点树成功", http.service("service/pelvirio/org/refreshtree", null, token).getString("resultdesc"));
		assertTrue(ids(http.service("service/pelvirio/org/queryorgtree", new JSONObject().fluentPut("id", "X"), token).getJSONArray("object")).contains(id + ","));
		assertEquals("X", http.service("service/pelvirio/org/queryorgtree", null, token).getJSONArray("object").getJSONObject(0).getString("id"));
		assertEquals("组织机构删除成功!", http.service("service/pelvirio/org/delete", list, token).getString("resultdesc"));
		assertEquals(0, http.service("service/pelvirio/org/query", query, token).getJSONObject("object").getJSONArray("datalist").size());
	}
}
