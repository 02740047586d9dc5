/*
 * Renders each widget tag of this package against a Spring mock page context and compares the HTML
 * it writes with the expected markup. page() builds a context whose response encodes UTF-8. run()
 * gives a tag that context and calls doStartTag and doEndTag. out() flushes the writer, reads the
 * response text and swaps in a fresh context, so each check sees only the markup written since the
 * last read. The dictionary test fills the process-wide CacheUtil entry under
 * DataIdentifier.STATICDATA_KEY before rendering the select, radio and checkbox tags, and clears
 * it again at the end.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** The pelvirio widget tags (package taglibs2) rendered against a mock page context. */
public class Taglibs2Test {
	/**
	 * Shared by the helpers and every tag in a test; out() replaces it after each read, so a tag
	 * must be given the current value before it renders.
	 */
	private MockPageContext page = page();

	/**
	 * Without the UTF-8 encoding, getContentAsString would not return the Chinese labels intact.
	 */
	static MockPageContext page() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response);
	}

	private String out() throws Exception {
		// Flushes first so that text still held in the JSP writer reaches the response before it
		// is read.
		page.getOut().flush();
		String html = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
		// A fresh context means the next tag's output starts from an empty response.
		page = page();
		return html;
	}

	/**
	 * Runs a tag with no body; the return values of doStartTag and doEndTag are ignored.
	 */
	private String run(TagSupport tag) throws Exception {
		tag.setPageContext(page);
		tag.doStartTag();
		tag.doEndTag();
		return out();
	}

	/**
	 * The name goes into attrname, which the select and radio tags show as text; the value goes
	 * into attrvalue, which they use as the code.
	 */
	private static SysStaticdata data(String name, String value) {
		SysStaticdata d = new SysStaticdata();
		d.setAttrname(name);
		d.setAttrvalue(value);
		return d;
	}

	@Test
	public void gridFieldTreeLabelChooseFileWriteTheirMarkup() throws Exception {
		GridTag grid = new GridTag();
		grid.setPageContext(page);
		grid.setId("g");
		grid.setUrl("/fsdp/pelvirio/organization/queryOrgTreeGrid");
		// The field tags below are ended between the grid's start and end, and their header cells
		// appear inside the grid's table, so this order matters.
		grid.doStartTag();
		FieldTag check = new FieldTag();
		check.setCode("orgid");
		check.setCheckbox("true");
		check.setPageContext(page);
		// Field tags only get the page context and doEndTag; the grid's doEndTag writes the whole
		// table.
		check.doEndTag();
		FieldTag field = new FieldTag();
		field.setCode("orgname");
		field.setName("组织名称");
		field.setPageContext(page);
		field.doEndTag();
		grid.doEndTag();
		// Attributes not set here come out as defaults, e.g. pagesize="10" and pagination="true";
		// the checkbox field gets a fixed 20px header cell.
		assertEquals("<table id=\"g\" class=\"pelvirio-datagrid\" colortr=\"pelvirio-colortr\" url=\"/fsdp/pelvirio/organization/queryOrgTreeGrid\" rownumbers=\"true\" pagination=\"true\" pagesize=\"10\" oncerequest=\"false\" servorder=\"false\" scrollload=\"false\"><thead><tr>"
				+ "<th class=\"pelvirio-check\" style=\"width:20px;\" checkbox=\"true\" code=\"orgid\"><input type=\"checkbox\" value=\"\" style=\"display:block;\"/></th>"
				+ "<th code=\"orgname\" edit=\"false\">组织名称</th></tr></thead></table><script>$(function() {pelvirio.getgrid(\"g\").load();});</script>", out());

		TreeTag tree = new TreeTag();
		tree.setId("t");
		tree.setUrl("/fsdp/pelvirio/organization/queryorgtree");
		tree.setAsync("true");
		assertEquals("<ul id=\"t\" url=\"/fsdp/pelvirio/organization/queryorgtree\" state=\"open\" async=\"true\" class=\"tree\"></ul><script>$(function() {pelvirio.gettree(\"t\");});</script>", run(tree));

		LabelTag label = new LabelTag();
		label.setLabel("组织名称");
		assertEquals("<span class=\"pelvirio-label-title\">组织名称</span><span class=\"pelvirio-label-info\"></span>", run(label));

		ChooseTag choose = new ChooseTag();
		choose.setId("orgid");
		choose.setLabel("组织");
		choose.setRequired("true");
		choose.setOnclick("pick()");
		String html = run(choose);
		// required="true" adds the red star before the label.
		assertTrue(html, html.startsWith("<span class=\"common-title\"><font color=red>*</font>组织</span><input type=\"hidden\" id=\"orgid\" name=\"orgid\" value=\"\">"));
		// The visible input takes the id plus "name" ("orgidname"); the button runs the onclick
		// text as given.
		assertTrue(html, html.contains("id=\"orgidname\" name=\"orgidname\" value=\"\" onfocus=\"pelvirio.showhintinfo(this);\">") && html.contains("value=\"选择\" onclick=\"pick()\">"));

		FileTag file = new FileTag();
		file.setId("f");
		file.setValue("F1");
		html = run(file);
		assertTrue(html, html.startsWith("<input type=\"hidden\" id=\"f\" name=\"f\" value=\"F1\" editable=\"true\""));
		// The script declares a variable named after the id, here fFileControl.
		assertTrue(html, html.endsWith("var fFileControl=pelvirio.getFileControl('f');});</script>"));
	}

	@Test
	public void dictionaryTagsShowTheEntriesOfTheirType() throws Exception {
		Map<String, List<SysStaticdata>> dict = new HashMap<String, List<SysStaticdata>>();
		dict.put("性别", Arrays.asList(data("男", "1"), data("女", "2")));
		// The cache is process-wide state, so this entry stays visible to later code until it is
		// cleared at the end of the test.
		CacheUtil.add(DataIdentifier.STATICDATA_KEY, dict);

		SelectTag select = new SelectTag();
		select.setId("gender");
		select.setDatasource("性别");
		select.setSelectedvalue("2");
		String html = run(select);
		// Selected value "2" is looked up in the list, so the display div shows "女".
		assertTrue(html, html.contains("<input type=\"hidden\" id=\"gender\" name=\"gender\" value=\"2\"><div class=\"pelvirio-select\" id=\"gender_name\">女</div>"));
		assertTrue(html, html.contains("<ul><li for=\"gender\" value='1' val='1'>男</li><li for=\"gender\" value='2' val='2'>女</li></ul>"));

		RadioTag radio = new RadioTag();
		radio.setId("r");
		radio.setDatasource("性别");
		radio.setSelectedvalue("1");
		assertEquals("<div class=\"pelvirio-radio-div\"><input name=\"r\" id=\"r\" type=\"hidden\" value=\"1\">"
				+ "<label class=\"pelvirio-radio-checked\" for=\"r\" value=\"1\">男</label><label class=\"pelvirio-radio-label\" for=\"r\" value=\"2\">女</label></div>", run(radio));

		CheckBoxTag box = new CheckBoxTag();
		box.setId("c");
		box.setDatasource("性别");
		box.setSelectedvalue("女");
		// Unlike radio, the checkbox writes the entry name into value and the code as label text,
		// so the selected value "女" is matched against names.
		assertEquals("<div class=\"pelvirio-checkbox-div\" ><input type=\"hidden\" id=\"c\" name=\"c\" value=\"女\">"
				+ "<label class=\"pelvirio-checkbox-label\" for=\"c\" value=\"男\">1</label><label class=\"pelvirio-checkbox-checked\" for=\"c\" value=\"女\">2</label></div>", run(box));

		// an unknown type: the list is empty; without the dictionary cache: the tag's own message
		select.setDatasource("无此类型");
		// The same instance renders again, keeping its id and selected value; only the type
		// changed.
		html = run(select);
		assertTrue(html, html.contains("<ul></ul>") && !html.contains("<li"));
		CacheUtil.add(DataIdentifier.STATICDATA_KEY, null);
		// With the cache entry removed, the select writes only its error span and no list at all.
		assertEquals("<span style=\"color:red; \">数据字典类型不存在！</span>", run(select));
	}
}
