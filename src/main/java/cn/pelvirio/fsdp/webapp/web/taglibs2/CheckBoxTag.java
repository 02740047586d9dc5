/*
 * Renders a group of checkboxes from the static-data dictionary cached under
 * DataIdentifier.STATICDATA_KEY. doEndTag looks up the list for datasource and writes one label
 * per entry, marking the entries whose attrname appears in the comma-separated selectedvalue. The
 * raw selectedvalue string is also kept in a hidden input named by id, and every label points to
 * that input through its for attribute. The tag has no body: the container sets the three
 * attributes, doStartTag skips the body, and doEndTag writes all the output.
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
 * 数据字典复选框标签类
 */
public class CheckBoxTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String id = "";//HTML标签的ID
	private String datasource = "";//数据字典来源的编码值
	private String selectedvalue = "";//选中的值，多个值用逗号隔开
	
	@Override
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
	
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		try {
			// The value is split once, before the loop. "a,c" gives ["a","c"]. Matching is exact
			// and case-sensitive, so "a, c" leaves " c" with its space and matches nothing.
			String[] selectedvaluearr = selectedvalue.split(",");
			sb.append("<div class=\"pelvirio-checkbox-div\" >");
			// The whole selected string goes into the hidden input after escapeAttr, keeping its
			// comma-joined order, so client code reading this field sees the same list.
			sb.append("<input type=\"hidden\" id=\""+id+"\" name=\""+id+"\" value=\""+escapeAttr(selectedvalue)+"\">");
			//获取数据源
			@SuppressWarnings("rawtypes")
			Map<String,List> dataMap = (Map<String,List>)CacheUtil.query(DataIdentifier.STATICDATA_KEY);
			// If nothing is cached under the key, dataMap is null and this line throws. The catch
			// below then turns the output into the error span.
			List<SysStaticdata> list = dataMap.get(datasource);//根据数据源标识符获取SysStaticdata列表
			if(NonUtil.isNotNon(list)){
				for (SysStaticdata option : list) {
					// When the selection is empty, every option gets the unchecked class and the
					// array is not scanned. With selectedvalue "a,c" and entries a, b, c, the
					// classes come out as checked, label, checked.
					if(NonUtil.isNotNon(selectedvalue)){
						boolean ischecked = false;
						for (String onevalue : selectedvaluearr) {
							if(onevalue.equals(option.getAttrname())){
								ischecked = true;
								break;
							}
						}
						if(ischecked){
							sb.append("<label class=\"pelvirio-checkbox-checked\" for=\""+id+"\" value=\""+option.getAttrname()+"\">"+option.getAttrvalue()+"</label>");
						}else{
							sb.append("<label class=\"pelvirio-checkbox-label\" for=\""+id+"\" value=\""+option.getAttrname()+"\">"+option.getAttrvalue()+"</label>");
						}
					}else{
						sb.append("<label class=\"pelvirio-checkbox-label\" for=\""+id+"\" value=\""+option.getAttrname()+"\">"+option.getAttrvalue()+"</label>");
					}
				}
			}
			sb.append("</div>");
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the buffer drops the partly built div, so only the error span is printed.
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">数据字典不存在！</span>");
		}
		JspWriter out = pageContext.getOut();
		try {
			// Any write failure is ignored, and the page goes on.
			out.print(sb.toString());
		} catch (IOException e) {}
		return EVAL_PAGE;
	}
	
	/**
	 * Replaces &, <, >, " and ' with entities so the text can sit inside a double-quoted
	 * attribute. For example, a"b becomes a&quot;b. Other characters are copied unchanged, and
	 * null returns null.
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

}
