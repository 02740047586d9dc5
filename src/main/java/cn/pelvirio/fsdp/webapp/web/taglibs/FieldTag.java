/*
 * Renders one grid header cell as a <th> element when the tag closes, from string attributes the
 * JSP container sets through the setters. doEndTag builds one of two cells. The first is a
 * checkbox column. The second is a normal column: its data-options text comes from getDataOption,
 * followed by the optional class, width, align, formatter and edit attributes and then the header
 * text. getDataOption turns width, field, align and formatter into a fastjson string reshaped to
 * sit inside the attribute, and leaves the formatter value unquoted so it reads as a function
 * name.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.common.non.NonUtil;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 自定义标签（表格属性字段）
 */
public class FieldTag extends TagSupport {

	private static final long serialVersionUID = 1L;
	
	private String code = "";//表格字段
	private String name = "";//字段名称
	private String width = "";//字段宽度
	private String align = "";//对齐方式
	private String formatter = "";//格式化函数
	/**
	 * Only the exact, case-sensitive string "true" selects the checkbox column in doEndTag; any
	 * other value renders a normal column.
	 */
	private String checkbox = "false";//是否支持checkbox
	private String className = "";//class对应css
	/**
	 * Only "true" adds the sort button after the header text.
	 */
	private String order = "false";//是否排序
	private String edit = "false";//是否编辑
	
	public HttpServletRequest request = null;
	public HttpServletResponse response = null;

	@Override
	public int doStartTag() throws JspException {
		// Nothing is written at the start; the whole cell is printed in doEndTag.
		return TagSupport.EVAL_PAGE;
	}

	@Override
	public int doEndTag() throws JspException {
		try{
			JspWriter out = pageContext.getOut();
			StringBuffer html = new StringBuffer("");
			// The checkbox column uses a fixed field 'ck' and ignores width, align, formatter,
			// className, order and edit; only code and name reach its markup.
			if("true".equals(checkbox)){//当为复选框时
				html.append("<th data-options=\"field:'ck',checkbox:true\" class=\"check\" checkbox=\"true\" code=\""+code+"\"><input type=\"checkbox\" value=\"\" />").append(name).append("</th>");
			}else{
				html.append("<th data-options=\""+getDataOption()+"\" code=\""+code+"\"");
			
				if(NonUtil.isNotNon(className)){
					html.append(" class=\""+className+"\"");
				}
				if(NonUtil.isNotNon(width)){
					html.append(" width=\""+width+"\"");
				}
				if(NonUtil.isNotNon(align)){
					html.append(" align=\""+align+"\"");
				}
				if(NonUtil.isNotNon(formatter)){
					html.append(" formatter=\""+formatter+"\"");
				}
				if(NonUtil.isNotNon(edit)){
					html.append(" edit=\""+edit+"\"");
				}
				
				html.append(">").append(name);
				if("true".equals(order)){
					html.append("&nbsp;<input type=\"button\" class=\"asc\" title=\"点击排序\"/>");
				}
				html.append("</th>");
			}
			out.print(html.toString());
			out.flush();
		}catch(Exception e){
			// Any failure, such as an exception thrown inside getDataOption, becomes a
			// JspException. Printing happens only after the string is built, so a failure writes
			// nothing for this cell.
			throw new JspException(e);
		}
		return TagSupport.EVAL_PAGE;
	}

	public String getDataOption(){
		Map<String,Object> map = new HashMap<String,Object>();
		// Key order in the output follows the HashMap, not these put calls. Empty values are kept,
		// so with defaults the result holds entries such as 'align':''.
		map.put("width", width);
		map.put("field", code);
		map.put("align", align);
		map.put("formatter", formatter);
		String dataoption = JSON.toJSONString(map);
		if(dataoption != null){
			// Stripping the braces leaves a bare comma-separated list, and single quotes let it
			// sit inside the double-quoted data-options attribute; the replacements apply to
			// characters inside the values too.
			dataoption = dataoption.replace("{", "").replace("}", "").replace("\"", "'");
			if(NonUtil.isNotNon(formatter)){
				//去掉formatter值两侧的引号，使其作为函数名引用
				String formatter = "'formatter':"; 
				// This splice unquotes the formatter value up to the next entry (",'"), so an entry
				// must follow it. Otherwise indexOf gives -1 and substring throws. Example:
				// 'formatter':'fmtAge','field':'age' becomes 'formatter':fmtAge,'field':'age'.
				String formt = dataoption.substring(0,dataoption.indexOf(formatter)+formatter.length());
				// The search for ",'" starts right after the key, so the first comma-quote after
				// it bounds the value.
				String formts = dataoption.substring(dataoption.indexOf(formatter)+formatter.length(), dataoption.indexOf(",'", formt.length())).replace("'", "");
				String lastt = dataoption.substring(dataoption.indexOf(",'", formt.length()),dataoption.length());
				dataoption = new StringBuilder(formt).append(formts).append(lastt).toString();
			}
		}
		return dataoption;
	}

	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getFormatter() {
		return formatter;
	}
	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
	public String getCheckbox() {
		return checkbox;
	}
	public void setCheckbox(String checkbox) {
		this.checkbox = checkbox;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getEdit() {
		return edit;
	}
	public void setEdit(String edit) {
		this.edit = edit;
	}
	
	
}
