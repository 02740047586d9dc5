/*
 * Renders a file-upload control as a hidden input whose attributes carry the whole configuration.
 * It then adds a script that, once the document is ready, calls pelvirio.getFileControl with the
 * same id. The Java side does no checking or parsing: each option is copied onto the input as text
 * when NonUtil.isNotNon accepts it, for the client control to read. value, the data the control
 * loads, is the only option that is escaped. All output is produced in doEndTag, and the shared id
 * ties the input to the script.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.non.NonUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 文件控件标签
 */
public class FileTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	private String id = "";//隐藏input的ID
	private String value = "";//进行加载的数据
	private String onclick = "";//点击事件
	private String showicon = "true";//是否显示图标，配置属性（showicon）:true或false，默认true
	private String showname = "true";//是否显示文件名字，配置属性（showname）:true或false，默认true
	private String showsize = "true";//是否显示文件大小，配置属性（showsize）:true或false，默认true
	private String onuploadcomplete = "";//上传完成回调函数，配置属性（onuploadcomplete）
	private String filter = "";//文件类型过滤的规则，配置属性（filter）：例如：jpg|gif|png
	private String multiupload = "true";//是否多文件上传（true & false），配置属性（multiupload）
	private String multidown = "false";//是否多文件下载（true & false），配置属性（multidown）默认为false
	private String editable = "true";//是否可编辑（true & false），配置属性（editable）默认为true
	private String deletecallback = "";//删除的回调，配置属性（deletecallback）
	private String width = "";//组件的宽度，例如：100px，50%，配置属性（width）
	private String height = "";//组件的高度，例如：100px，50%，配置属性（height）
	private String entityid = "";//实体ID，配置属性（entityid）
	private String oninitcomplete = "";//初始化回调函数，配置属性（oninitcomplete）
	/**
	 * The defaults "-1" and "none" are plain strings. Nothing here parses sizes such as 100MB; the
	 * text reaches the page as is.
	 */
	private String maxfilesize = "-1";//单个文件上传最大限制，配置属性（maxfilesize）：例如：100MB，1MB，100K，默认为-1
	private String standard = "none";//文件类型图标
	
	/**
	 * Both are empty by default. Like every option after id and value, they are written only when
	 * isNotNon accepts them.
	 */
	private String fwidth = "";//文件类型图标的宽度
	private String fheight = "";//文件类型图标的高度
	
	@Override
	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	@Override
	public int doEndTag() throws JspException {
		
		StringBuffer sb = new StringBuffer();
		try {
			// id is used three times: as the input's id, as its name for form submission, and
			// inside the script below. It has no default, so if it is unset the script becomes var
			// FileControl=pelvirio.getFileControl('').
			sb.append("<input type=\"hidden\" id=\"").append(id).append("\" name=\"").append(id).append("\"");
			// value is the only option passed through escapeAttr; for example, a"b is written as
			// a&quot;b.
			if(NonUtil.isNotNon(value))
				sb.append(" value=\"").append(escapeAttr(value)).append("\"");
			// The order of these checks only sets the attribute order in the markup. Each option
			// is independent, and an empty one does not affect the others.
			if(NonUtil.isNotNon(editable))
				sb.append(" editable=\"").append(editable).append("\"");
			if(NonUtil.isNotNon(showicon))
				sb.append(" showicon=\"").append(showicon).append("\"");
			if(NonUtil.isNotNon(showname))
				sb.append(" showname=\"").append(showname).append("\"");
			if(NonUtil.isNotNon(showsize))
				sb.append(" showsize=\"").append(showsize).append("\"");
			if(NonUtil.isNotNon(filter))
				sb.append(" filter=\"").append(filter).append("\"");
			if(NonUtil.isNotNon(multiupload))
				sb.append(" multiupload=\"").append(multiupload).append("\"");
			if(NonUtil.isNotNon(multidown))
				sb.append(" multidown=\"").append(multidown).append("\"");
			if(NonUtil.isNotNon(onclick))
				sb.append(" onclick=\"").append(onclick).append("\"");
			if(NonUtil.isNotNon(onuploadcomplete))
				sb.append(" onuploadcomplete=\"").append(onuploadcomplete).append("\"");
			if(NonUtil.isNotNon(deletecallback))
				sb.append(" deletecallback=\"").append(deletecallback).append("\"");
			if(NonUtil.isNotNon(width))
				sb.append(" width=\"").append(width).append("\"");
			if(NonUtil.isNotNon(height))
				sb.append(" height=\"").append(height).append("\"");
			if(NonUtil.isNotNon(entityid))
				sb.append(" entityid=\"").append(entityid).append("\"");
			if(NonUtil.isNotNon(oninitcomplete))
				sb.append(" oninitcomplete=\"").append(oninitcomplete).append("\"");
			if(NonUtil.isNotNon(maxfilesize))
				sb.append(" maxfilesize=\"").append(maxfilesize).append("\"");
			if(NonUtil.isNotNon(standard))
				sb.append(" standard=\"").append(standard).append("\"");
			
			// fwidth and fheight follow the same pattern. Adding an option means a field, its
			// getter and setter, and one more check here.
			if(NonUtil.isNotNon(fwidth))
				sb.append(" fwidth=\"").append(fwidth).append("\"");
			if(NonUtil.isNotNon(fheight))
				sb.append(" fheight=\"").append(fheight).append("\"");
			
			sb.append(">");
			sb.append("<script language=\"javascript\">");
			sb.append("$(document.body).ready(function(){");
			// With id "attach", the callback gets var
			// attachFileControl=pelvirio.getFileControl('attach');. The id is spliced into a
			// variable name and into a single-quoted string, so it must be a valid identifier
			// fragment without quotes, or the script will not parse. The variable is local to the
			// ready callback.
			sb.append("var ").append(id).append("FileControl=pelvirio.getFileControl('").append(id).append("');");
			sb.append("});");
			sb.append("</script>");
			
		} catch (Exception e) {
			// On any exception the partial input is discarded, and the exception text is shown in
			// red in place of the control.
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！").append(e.toString()).append("</span>");
			e.printStackTrace();
		}
		
		JspWriter out = pageContext.getOut();
		try {
			// Write errors are swallowed, and the tag still returns EVAL_PAGE.
			out.print(sb.toString());
		} catch (IOException e) {}
		return EVAL_PAGE;
	}

	/**
	 * Encodes &, <, >, " and ' as entities for a double-quoted attribute. All other characters,
	 * including non-ASCII ones, are copied unchanged, and null returns null.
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getShowicon() {
		return showicon;
	}

	public void setShowicon(String showicon) {
		this.showicon = showicon;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getShowsize() {
		return showsize;
	}

	public void setShowsize(String showsize) {
		this.showsize = showsize;
	}

	public String getOnuploadcomplete() {
		return onuploadcomplete;
	}

	public void setOnuploadcomplete(String onuploadcomplete) {
		this.onuploadcomplete = onuploadcomplete;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getMultiupload() {
		return multiupload;
	}

	public void setMultiupload(String multiupload) {
		this.multiupload = multiupload;
	}

	public String getMultidown() {
		return multidown;
	}

	public void setMultidown(String multidown) {
		this.multidown = multidown;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getDeletecallback() {
		return deletecallback;
	}

	public void setDeletecallback(String deletecallback) {
		this.deletecallback = deletecallback;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	public String getOninitcomplete() {
		return oninitcomplete;
	}

	public void setOninitcomplete(String oninitcomplete) {
		this.oninitcomplete = oninitcomplete;
	}

	public String getMaxfilesize() {
		return maxfilesize;
	}

	public void setMaxfilesize(String maxfilesize) {
		this.maxfilesize = maxfilesize;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getFwidth() {
		return fwidth;
	}

	public void setFwidth(String fwidth) {
		this.fwidth = fwidth;
	}

	public String getFheight() {
		return fheight;
	}

	public void setFheight(String fheight) {
		this.fheight = fheight;
	}

}
