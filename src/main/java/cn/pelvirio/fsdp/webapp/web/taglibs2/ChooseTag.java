/*
 * Renders a picker field made of several parts. It writes a label with an optional red asterisk, a
 * hidden input for the selected value, a text box for its display text, a choose button that runs
 * the caller's onclick script, and a clear button that empties both inputs through jQuery. The two
 * inputs are tied together by id: the text box uses name, or id plus "name" when name is empty,
 * and the clear script reuses that same derived id. Three spans with the suffixes _hint_info,
 * _hint_error and _hint_right follow for client-side hints. All output is written once, in
 * doEndTag.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.non.NonUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 显示选择控件的标签
 */
public class ChooseTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String id = "";//隐藏域的ID和name，当name为空时，文本框的ID和name为#{id}name
	private String name = "";//文本框的ID和name
	private String label = "";//标签文字
	private String value = "";//隐藏域的值
	private String namevalue = "";//文本框的值
	private String onclick = "";//选择按钮的点击事件
	private String required = "";//是否必填
	private String hint = "";//提示信息
	
	
	@Override
	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}
	
	public int doEndTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("<span class=\"common-title\">");
			// Only the exact string "true" shows the asterisk; "TRUE" or "yes" do not.
			if(NonUtil.isNotNon(required)&&"true".equals(required)){
				sb.append("<font color=red>*</font>");
			}
			sb.append(label).append("</span>");
			// Only value and namevalue go through escapeAttr. The id, name, label, onclick and
			// hint are written as given, so they must already be valid markup where they land.
			sb.append("<input type=\"hidden\" id=\"").append(id).append("\" name=\"").append(id).append("\" value=\"").append(escapeAttr(value)).append("\">");
			// With id "dept" and name empty, the text box gets id and name "deptname". With name
			// "deptName", that name is used instead. Its onfocus handler calls
			// pelvirio.showhintinfo on the box.
			sb.append("<input type=\"text\" class=\"btn-back margin-left\" id=\"").append(NonUtil.isNon(name)?id+"name":name).append("\" name=\"").append(NonUtil.isNon(name)?id+"name":name)
			  .append("\" value=\"").append(escapeAttr(namevalue)).append("\"")
			  .append(" onfocus=\"pelvirio.showhintinfo(this);\"").append(">");
			sb.append("<input type=\"button\" class=\"button\" value=\"选择\"");
			if(NonUtil.isNotNon(onclick)) 
				sb.append(" onclick=\"").append(onclick).append("\"");
			sb.append(">");
			// The clear script must target the same text-box id chosen above, so any change to the
			// fallback rule has to be made in both places.
			sb.append("<input type=\"button\" class=\"button\" value=\"清空\" onclick=\"$('#").append(id)
			  .append("').val('');$('#").append(NonUtil.isNon(name)?id+"name":name).append("').val('');\" >");
			// The info span is written only when hint is set. The error and right spans are always
			// written, hidden, so client code can find them by id whatever the attributes are.
			if(NonUtil.isNotNon(hint))
				sb.append("<span id=\"").append(id).append("_hint_info\" class=\"span-info\"><span class=\"hint-info\"></span>")
				  .append(hint).append("</span>");
			sb.append("<span id=\"").append(id).append("_hint_error\" style=\"display:none\" class=\"span-info\"></span>");
			sb.append("<span id=\"").append(id).append("_hint_right\" style=\"display:none\" class=\"span-info\"></span>");
		} catch (Exception e) {
			// On failure the partial markup is discarded, and the exception text is shown in red
			// instead.
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！").append(e.toString()).append("</span>");
			e.printStackTrace();
		}
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb.toString());
		} catch (IOException e) {}
		return EVAL_PAGE;
	}

	/**
	 * Performs the same entity replacement as the sibling tags: &, <, >, " and ' become entities,
	 * and null returns null.
	 */
	private static String escapeAttr(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNamevalue() {
		return namevalue;
	}

	public void setNamevalue(String namevalue) {
		this.namevalue = namevalue;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
	
	
	
	
}
