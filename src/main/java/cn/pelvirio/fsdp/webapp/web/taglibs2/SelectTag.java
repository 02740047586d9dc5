/*
 * Renders a dropdown list from a cached data dictionary, either single-choice or multi-choice.
 * doEndTag picks the builder from type, and both builders read the entries stored under
 * datasource. Each emits a hidden input holding selectedvalue, a display div with the chosen
 * names, a hidden list of items and three hint spans tied to id. Any exception from a builder,
 * including a null type or a null result from the cache query, is replaced by one error span.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 下拉列表框标签
 */
public class SelectTag extends TagSupport {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 1L;
	// id标志
	private String id = "";

	// 数据字典类型
	private String datasource = "";

	// 第一次加载时要选择的值
	private String selectedvalue = "";

	// 样式
	private String style = "";

	// 下拉列表框类型，single-单选；其他-多选
	private String type = "single";

	// 提示
	private String hint = "";

	/**
	 * Used as both value and val of the extra leading item; only the single-choice builder reads
	 * it.
	 */
	private String defaultkey = "";// 默认值的key

	/**
	 * Text of that extra item; the item is written only when this passes NonUtil.isNotNon, and the
	 * multi-choice builder ignores both fields.
	 */
	private String defaultvalue = "";// 默认显示的value

	public int doStartTag() throws JspException {
		// The tag takes no body; output is written in doEndTag.
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		try {
			// Only the exact string "single" selects the single builder; any other value,
			// including an empty one, gives the multi-choice list.
			if (type.equals("single")) {// 单选
				sb.append(getSingleSelect());
			} else {// 多选
				sb.append(getMultiSelect());
			}
		} catch (Exception e) {
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">数据字典类型不存在！")
					.append("</span>");
		}
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb.toString());
		} catch (IOException e) {
			// do nothing
		}
		return EVAL_PAGE;
	}

	@SuppressWarnings("unchecked")
	public String getSingleSelect() throws JspException {
		Map<String, List<SysStaticdata>> map = (Map<String, List<SysStaticdata>>) CacheUtil
				.query(DataIdentifier.STATICDATA_KEY);
		List<SysStaticdata> list = map.get(datasource);
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"pelvirio-select-list\"");
		if (NonUtil.isNotNon(style)) {
			sb.append(" style=\"")
				.append(style)
				.append("\"");
		}
		sb.append(">");
		sb.append(
				"<input type=\"hidden\" id=\"" + id + "\" name=\"" + id
						+ "\" value=\"" + selectedvalue + "\">");// 隐藏域
		// 获取默认显示的名字
		String selectedname = "";
		// The display text is the name of the first entry whose value equals selectedvalue; with
		// no match it stays empty while the hidden input still holds selectedvalue.
		if (NonUtil.isNotNon(list)) {
			for (SysStaticdata option : list) {
				if (option.getAttrvalue().equals(selectedvalue)) {
					selectedname = option.getAttrname();
					break;
				}
			}
		}
		// The display div and the list container take ids built from id with the _name and
		// _namediv suffixes; the list container starts hidden.
		sb.append("<div class=\"pelvirio-select\" id=\"" + id + "_name\">"
				+ selectedname + "</div>");
		sb.append("<div class=\"pelvirio-select-con\" id=\"" + id
				+ "_namediv\" style=\"display:none\">");
		sb.append("<ul>");
		// 如果存在默认值
		if (NonUtil.isNotNon(defaultvalue)) {
			// The default item is appended before the dictionary entries, so it is the first
			// choice in the list.
			sb.append("<li for=\"" + id + "\" value='" + defaultkey
					+ "' val='" + defaultkey + "'>"
					+ defaultvalue + "</li>");
		}
		if (NonUtil.isNotNon(list)) {
			for (SysStaticdata option : list) {
				// Attribute values here use single quotes, unlike the double quotes in the
				// multi-choice items.
				sb.append("<li for=\"" + id + "\" value='"
						+ option.getAttrvalue() + "' val='"
						+ option.getAttrvalue() + "'>"
						+ option.getAttrname() + "</li>");
			}
		}
		sb.append("</ul></div></div>");
		sb.append("<span for=\"" + id + "\" class=\"pelvirio-hint-info\">"
				+ hint + "</span>");
		sb.append("<span for=\"" + id
				+ "\" class=\"pelvirio-hint-error\"></span>");
		sb.append("<span for=\"" + id
				+ "\" class=\"pelvirio-hint-right\"></span>");
		System.out.println(sb.toString());
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public String getMultiSelect() {
		// Example: "2,1" splits into "2" and "1"; an empty selectedvalue splits into one empty
		// string, which matches only an entry whose value is empty.
		String[] selectedvaluearr = selectedvalue.split(",");
		Map<String, List<SysStaticdata>> map = (Map<String, List<SysStaticdata>>) CacheUtil
				.query(DataIdentifier.STATICDATA_KEY);
		List<SysStaticdata> list = map.get(datasource);
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"pelvirio-select-list\"");
		if (NonUtil.isNotNon(style)) {
			sb.append(" style=\"")
				.append(style)
				.append("\"");
		}
		sb.append(">");
		sb.append(
				"<input type=\"hidden\" id=\"" + id + "\" name=\"" + id
						+ "\" value=\"" + selectedvalue + "\">");// 隐藏域
		// 获取默认显示的名字
		String selectedname = "";
		// Names are joined in dictionary order, not selection order: with entries 1=A, 2=B, 3=C
		// and selectedvalue "2,1", the display reads "A,B".
		if (NonUtil.isNotNon(list)) {
			for (SysStaticdata option : list) {
				for (String onevalue : selectedvaluearr) {
					if (option.getAttrvalue().equals(onevalue)) {
						if (selectedname.length() > 0) {
							selectedname += ",";
						}
						selectedname += option.getAttrname();
						// Stops at the first match, so a value repeated in the selection names its
						// entry only once.
						break;
					}
				}
			}
		}
		sb.append("<div class=\"pelvirio-select\" id=\"" + id + "_name\">"
				+ selectedname + "</div>");
		sb.append("<div class=\"pelvirio-select-con\" id=\"" + id
				+ "_namediv\" style=\"display:none\">");
		sb.append("<ul>");
		if (NonUtil.isNotNon(list)) {
			// Each entry gets a marker span whose class shows whether its value is among the
			// selected ones; in the example above entries 1 and 2 get pelvirio-select-multiple-yes
			// and entry 3 gets pelvirio-select-multiple.
			for (SysStaticdata option : list) {// 是否选中
				boolean ischecked = false;
				for (String onevalue : selectedvaluearr) {
					if (onevalue.equals(option.getAttrvalue())) {
						ischecked = true;
						break;
					}
				}
				if (ischecked) {
					sb.append("<li for=\""
							+ id
							+ "\" value=\""
							+ option.getAttrvalue()
							+ "\" val=\""
							+ option.getAttrvalue()
							+ "\"><span class=\"pelvirio-select-multiple-yes\"></span>"
							+ option.getAttrname() + "</li>");
				} else {
					sb.append("<li for=\""
							+ id
							+ "\" value=\""
							+ option.getAttrvalue()
							+ "\" val=\""
							+ option.getAttrvalue()
							+ "\"><span class=\"pelvirio-select-multiple\"></span>"
							+ option.getAttrname() + "</li>");
				}
			}
		}
		sb.append("</ul></div></div>");
		sb.append("<span for=\"" + id + "\" class=\"pelvirio-hint-info\">"
				+ hint + "</span>");
		// The error and right hint spans are written empty.
		sb.append("<span for=\"" + id
				+ "\" class=\"pelvirio-hint-error\"></span>");
		sb.append("<span for=\"" + id
				+ "\" class=\"pelvirio-hint-right\"></span>");
		return sb.toString();
	}

	// get、set
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getSelectedvalue() {
		return selectedvalue;
	}

	public void setSelectedvalue(String selectedvalue) {
		this.selectedvalue = selectedvalue;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getDefaultkey() {
		return defaultkey;
	}

	public void setDefaultkey(String defaultkey) {
		this.defaultkey = defaultkey;
	}

	public String getDefaultvalue() {
		return defaultvalue;
	}

	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

}
