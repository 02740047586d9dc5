/*
 * Wraps a grid header. doStartTag prints an opening table with its attributes and data-options
 * followed by <thead><tr>, and doEndTag prints the closing </tr></thead></table>, so the two calls
 * work as a pair around whatever is output between them. The table's class defaults to
 * easyui-datagrid. getDataOption serializes size, url, paging, toolbar and fixed settings such as
 * method 'get' with fastjson, then strips braces and swaps quotes so the text fits a double-quoted
 * attribute. Every setting is a string set by attribute, and failures are printed to the stack
 * trace rather than thrown.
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
 * 自定义标签（表格属性封装）
 */
public class GridTag extends TagSupport {

	private static final long serialVersionUID = 1L;
	
	private String width = "auto";//宽度
	private String height = "400";//高度
	private String title = "列表";//标题名称
	/**
	 * Only the exact string "false" keeps fit out of data-options; any other value is passed
	 * through as a quoted string.
	 */
	private String fit = "true";//是否自动充满粉饰-true
	private String collapsible = "false";//是否可折叠-false
	private String id = "";//id
	private String url = "";//请求数据地址
	private String style = "";//样式
	/**
	 * Always written as a plain pagination attribute, but added to data-options only when it is
	 * not exactly "false".
	 */
	private String pagination = "true";//是否分页
	private String pagesize = "20";//页面记录数
	/**
	 * Copied into data-options as given, so the default gives 'toolbar':''.
	 */
	private String toolbar = "";
	private String iconcls = "";
	private String className = "";
	private String colortr = "";//重新定义tr颜色
	/**
	 * Only the plain rownumbers attribute carries this value; data-options always holds rownumbers
	 * 'true'.
	 */
	private String rownumbers = "true";
	private String oncerequest = "false";//是否一次请求
	private String updateurl = "";//行内编辑提交地址
	private String servorder = "false";//是否后台排序
	
	
	public HttpServletRequest request = null;
	public HttpServletResponse response = null;

	@Override
	public int doStartTag() throws JspException {
			request=(HttpServletRequest)this.pageContext.getRequest();
		try{
			JspWriter out = pageContext.getOut();
			StringBuffer html = new StringBuffer("");
			html.append("<table id=\"").append(id).append("\"");
			// A non-empty className replaces the default easyui-datagrid class instead of adding
			// to it.
			if(NonUtil.isNotNon(className)){
				html.append(" class=\"").append(className).append("\"");
			}else{
				html.append(" class=\"easyui-datagrid\"");
			}
			if(NonUtil.isNotNon(colortr)){
				html.append(" colortr=\"").append(colortr).append("\"");
			}
			if(NonUtil.isNotNon(url)){
				html.append(" url=\"").append(url).append("\"");
			}
			
			if(NonUtil.isNotNon(rownumbers)){
				html.append(" rownumbers=\"").append(rownumbers).append("\"");
			}
			html.append(" pagination=\"").append(pagination).append("\"");
			if(NonUtil.isNotNon(pagesize)){
				html.append(" pagesize=\"").append(pagesize).append("\"");
			}
			if(NonUtil.isNotNon(oncerequest)){
				html.append(" oncerequest=\"").append(oncerequest).append("\"");
			}
			if(NonUtil.isNotNon(updateurl)){
				html.append(" updateurl=\"").append(updateurl).append("\"");
			}
			if(NonUtil.isNotNon(servorder)){
				html.append(" servorder=\"").append(servorder).append("\"");
			}
			
			// url and pagination can appear both here and as plain attributes before it.
			html.append(" data-options=\"").append(getDataOption()).append("\"");
			html.append("><thead><tr>");
			out.print(html.toString());
			out.flush();
		}catch(Exception e){
			// Exceptions are only printed to the stack trace. The text is printed after it is
			// fully built, so a failure here writes no opening table and the page still continues.
			e.printStackTrace();
		}
		return TagSupport.EVAL_PAGE;
	}

	@Override
	public int doEndTag() throws JspException {
		try{
			JspWriter out = pageContext.getOut();
			// These close the table, thead and tr opened in doStartTag, and they are printed even
			// if that call wrote nothing.
			out.print("</tr>");
			out.print("</thead>");
			out.print("</table>");
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
		return TagSupport.EVAL_PAGE;
	}


	/**
	 * Values stay strings except singleSelect, so defaults give entries such as 'height':'400' and
	 * 'singleSelect':false, in HashMap order.
	 */
	public String getDataOption(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("width", width);
		map.put("height", height);
		map.put("url", url);
		map.put("iconCls", iconcls);
		map.put("rownumbers", "true");
		map.put("collapsible", collapsible);
		map.put("singleSelect", false);
		map.put("pageSize", pagesize);
		
		if(!"false".equals(pagination)){
			map.put("pagination", pagination);
		}
		if(!"false".equals(fit)){
			map.put("fit", fit);
		}
		map.put("method", "get");
		map.put("toolbar", toolbar);
		String dataoption = JSON.toJSONString(map);
		if(dataoption != null){
			// Unlike FieldTag, no value is unquoted here, so every string value stays quoted; a
			// toolbar of tb becomes 'toolbar':'tb'.
			dataoption = dataoption.replace("{", "").replace("}", "").replace("\"", "'");
		}
		return dataoption;
	}
	public String getRownumbers() {
		return rownumbers;
	}
	public void setRownumbers(String rownumbers) {
		this.rownumbers = rownumbers;
	}
	public String getColortr() {
		return colortr;
	}
	public void setColortr(String colortr) {
		this.colortr = colortr;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPagesize() {
		return pagesize;
	}
	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}
	public String getToolbar() {
		return toolbar;
	}
	public void setToolbar(String toolbar) {
		this.toolbar = toolbar;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFit() {
		return fit;
	}
	public void setFit(String fit) {
		this.fit = fit;
	}
	public String getCollapsible() {
		return collapsible;
	}
	public void setCollapsible(String collapsible) {
		this.collapsible = collapsible;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPagination() {
		return pagination;
	}
	public void setPagination(String pagination) {
		this.pagination = pagination;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getIconcls() {
		return iconcls;
	}
	public void setIconcls(String iconcls) {
		this.iconcls = iconcls;
	}
	public String getOncerequest() {
		return oncerequest;
	}
	public void setOncerequest(String oncerequest) {
		this.oncerequest = oncerequest;
	}
	public String getUpdateurl() {
		return updateurl;
	}
	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}
	public String getServorder() {
		return servorder;
	}
	public void setServorder(String servorder) {
		this.servorder = servorder;
	}



}
