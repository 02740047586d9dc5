/*
 * Writes one table header cell per tag, in doEndTag. When checkbox is "true" it writes a
 * fixed-width select-all cell that carries only code and name. Otherwise it writes a plain cell
 * whose optional settings (class, width, align, formatter, edit, order) become markup attributes
 * for the page's grid script. Inside a GridTag body, the cell lands in the header row that GridTag
 * leaves open.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.non.NonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class FieldTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	private String code = "";
	private String name = "";
	private String width = "";
	private String align = "";
	private String formatter = "";
	
	/**
	 * Compared with "true" exactly. Any other value, including the default, takes the normal
	 * header path.
	 */
	private String checkbox = "false";
	
	private String className = "";
	
	/**
	 * order is written only as order="true", and only when the field is exactly "true". The other
	 * attributes are copied whenever NonUtil.isNotNon accepts them.
	 */
	private String order = "false";
	
	private String edit = "false";
	
	public HttpServletRequest request = null;
    public HttpServletResponse response = null;
	
	@Override
	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public int doEndTag() throws JspException {
        try {  
            JspWriter out = pageContext.getOut();
            
            StringBuffer html = new StringBuffer("");
            
        	// With checkbox "true", code "id" and name "ID", the output is <th
        	// class="pelvirio-check" style="width:20px;" checkbox="true" code="id"><input
        	// type="checkbox" value="" style="display:block;"/>ID</th>. className, width and the
        	// other settings are ignored on this path.
        	if("true".equals(checkbox)){
        		html.append("<th class=\"pelvirio-check\" style=\"width:20px;\" checkbox=\"true\" code=\""+code+"\"><input type=\"checkbox\" value=\"\" style=\"display:block;\"/>"+name+"</th>");
        	}else{
                //定义返回内容   
        		html.append("<th code=\""+code+"\"");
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
        		// edit starts as "false" and is passed through as text, so the grid script
        		// receives a string, not a boolean.
        		if(NonUtil.isNotNon(edit)){
        			html.append(" edit=\""+edit+"\"");
        		}
        		if("true".equals(order)){
        			html.append(" order=\"true\"");
        		}
        		html.append(">"+name);
        		html.append("</th>");
        	}
        	
            out.print( html.toString());   
            out.flush();
        	
        }catch (Exception e) {
            // Failures are only logged. Nothing is written for this cell, and the page goes on.
            e.printStackTrace();
        }
		return EVAL_PAGE;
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
