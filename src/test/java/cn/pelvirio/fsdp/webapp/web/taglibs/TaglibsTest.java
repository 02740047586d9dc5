/*
 * Drives the EasyUI tag classes through their start and end callbacks against a mock page context
 * and checks the markup they write into the mock response. Each test runs its tags in order on the
 * shared page, then flushes and reads the whole response once through out(). The grid test opens
 * the grid, runs its field tags, then closes it, so the header cells land inside the table. The
 * picker test sets a static context path first, and the user-info test seeds the cache before
 * rendering.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** The EasyUI tags (package taglibs) rendered against a mock page context. */
public class TaglibsTest {
	/**
	 * JUnit 4 builds a new instance per test method, so each test starts with an empty response.
	 */
	private final MockPageContext page = page();

	static MockPageContext page() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// UTF-8 lets getContentAsString return the Chinese labels and names intact.
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response);
	}

	private String out() throws Exception {
		// Flushing pushes anything the page writer still holds into the response; without it the
		// last tag's output could be missing.
		page.getOut().flush();
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	/**
	 * Only for tags with no body: it sets the page context but no parent, and ignores the codes
	 * the callbacks return.
	 */
	private void run(TagSupport tag) throws Exception {
		tag.setPageContext(page);
		tag.doStartTag();
		tag.doEndTag();
	}

	@Test
	public void gridFieldAndTreeWriteEasyuiMarkup() throws Exception {
		GridTag grid = new GridTag();
		grid.setPageContext(page);
		grid.setId("g");
		grid.setUrl("/fsdp/pelvirio/organization/queryOrgTreeGrid");
		// The grid must be started before its fields run and ended after them; the assertion on
		// the formatted column expects its cell followed directly by the closing table markup.
		grid.doStartTag();
		FieldTag field = new FieldTag();
		field.setCode("orgname");
		field.setName("组织名称");
		field.setWidth("80");
		run(field);
		FieldTag formatted = new FieldTag();
		formatted.setCode("user");
		formatted.setFormatter("fmtUser");
		run(formatted);
		grid.doEndTag();
		TreeTag tree = new TreeTag();
		tree.setId("t");
		tree.setUrl("/fsdp/pelvirio/organization/queryOrgTree");
		tree.setOnclick("f");
		tree.setOndblclick("g");
		run(tree);
		String html = out();
		assertTrue(html, html.startsWith("<table id=\"g\" class=\"easyui-datagrid\" url=\"/fsdp/pelvirio/organization/queryOrgTreeGrid\" rownumbers=\"true\" pagination=\"true\" pagesize=\"20\""));
		assertTrue(html, html.contains("'url':'/fsdp/pelvirio/organization/queryOrgTreeGrid'") && html.contains("'method':'get'"));
		assertTrue(html, html.contains("'field':'orgname'") && html.contains("code=\"orgname\" width=\"80\" edit=\"false\">组织名称</th>"));
		// With no name or width set, width and align are written as empty strings, and the
		// formatter goes in unquoted as a function reference.
		assertTrue(html, html.contains("<th data-options=\"'formatter':fmtUser,'field':'user','width':'','align':''\" code=\"user\" formatter=\"fmtUser\" edit=\"false\"></th></tr></thead></table>"));
		assertTrue(html, html.contains("<ul class=\"easyui-tree\" id=\"t\" data-options=\"") && html.contains("'url':'/fsdp/pelvirio/organization/queryOrgTree'"));
		assertTrue(html, html.contains("'onClick':f,'method':'get'") && html.contains("'onDblClick':g,'state':'open'"));
	}

	@Test
	public void pickersLoadFromTheirRoutes() throws Exception {
		// The field is static, so the value stays set for any test that runs later; the picker
		// routes are expected under this prefix.
		ServerFeature.CONTEXT_PATH = "/fsdp";
		OrgSingleSelectTag org = new OrgSingleSelectTag();
		org.setId("ow");
		// The embedded quote checks attribute escaping: the expected value is X&quot;.
		org.setIdvalue("X\"");
		run(org);
		OrgMultiSelectTag orgs = new OrgMultiSelectTag();
		orgs.setId("mw");
		orgs.setIdfield("orgids");
		run(orgs);
		UserSingleSelectTag user = new UserSingleSelectTag();
		// Run with no setters; the assertions expect the element ids built from userid.
		run(user);
		UserMultiSelectTag users = new UserMultiSelectTag();
		users.setId("uw");
		users.setIdfield("userids");
		users.setNamefield("usernames");
		run(users);
		String html = out();
		assertTrue(html, html.startsWith("<input type=\"hidden\" id=\"orgid\" name=\"orgid\" value=\"X&quot;\"/>"));
		assertTrue(html, html.contains("<ul id=\"treeow\" class=\"easyui-tree\" data-options=\"url:'/fsdp/pelvirio/organization/queryOrgTree'"));
		assertTrue(html, html.contains("<ul id=\"treemw\" class=\"easyui-tree\"") && html.contains("<select id=\"mw_select\""));
		assertTrue(html, html.contains("<div id=\"userWindow_userid\"") && html.contains("'url':'/fsdp/pelvirio/user/queryUser'"));
		// queryUser answers rows {user, stdrole, ...}: both pickers lift those fields to the row top, where their columns read them
		assertTrue(html, html.contains("'width':'auto',loadFilter:function(d){$.map(d.rows||[],function(r){$.extend(r,r.stdrole,r.user)});return d}") && html.contains("'url':'/fsdp/pelvirio/user/queryUser',loadFilter:"));
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"userids\" id=\"userids\" value=\"\"/>") && html.contains("<div id=\"uw\" class=\"easyui-window\""));
		assertTrue(html, html.contains("<table id=\"uw_grid\" class=\"easyui-datagrid\"") && html.contains("'url':'/fsdp/pelvirio/user/queryUser'"));
		// The confirm script copies the selected ids and names into the fields named by idfield
		// and namefield.
		assertTrue(html, html.contains("<select id=\"uw_select\"") && html.contains("$('#userids').val(z); $('#usernames').val(y);"));
	}

	@Test
	public void userInfoPrintsNameAndIdFromTheCache() throws Exception {
		SysUser u = new SysUser();
		u.setPersonname("张<三>");
		UserInfoDomain info = new UserInfoDomain();
		info.setUser(u);
		Map<String, UserInfoDomain> users = new HashMap<String, UserInfoDomain>();
		users.put("u1", info);
		// The tag looks up its id in this map, which is stored in the cache under the user-info
		// key.
		CacheUtil.add(DataIdentifier.USERINFO_KEY, users);
		UserInfoTag tag = new UserInfoTag();
		tag.setId("u1");
		run(tag);
		tag.setId("u2");
		// The same tag instance is reused; u2 has no entry, so only the id is written, giving the
		// escaped name plus (u1) followed by u2.
		run(tag);
		assertEquals("张&lt;三&gt;(u1)u2", out());
	}
}
