/*
 * Renders a user picker made of a hidden input for the chosen user code, a text input with a
 * picker icon for the person name, and an easyui modal window holding search fields and a
 * datagrid. Clicking the text input opens the window. The search link calls doSearch, which hands
 * the code and name filters to PELVIRIO.Action.doSearch for the grid. The OK link calls
 * getSelectedUser, which copies the selected row into the two inputs and closes the window. Both
 * script functions are emitted by every tag and take the field ids as arguments.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.fsdp.server.framework.ServerFeature;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class UserSingleSelectTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This defaults to "w" plus the current time in milliseconds when the tag object is created,
	 * but the markup below builds its ids from idfield and namefield.
	 */
	private String id = "w"+System.currentTimeMillis();
	
	private String title = "选择人员";
	/**
	 * idfield and namefield serve as both the element ids and the form names of the two inputs,
	 * and idfield also suffixes the window, grid and search-field ids. Two tags on one page
	 * therefore need distinct idfield values.
	 */
	private String idfield = "userid";
	private String idvalue = "";
	private String namevalue = "";
	private String namefield = "username";
	private String datatype="";
	private String msg="";
	private String style="";
	private String url = "pelvirio/user/queryUser";
	
	/**
	 * This is assigned from the page context at the start of doEndTag.
	 */
	public HttpServletRequest request = null;
	
	public int doStartTag() throws JspException 
	{
		 	     
		 return EVAL_PAGE;
	    
	}
	
	@SuppressWarnings("unused")
	public int doEndTag() throws JspException 
	{ 
	  request = (HttpServletRequest) this.pageContext.getRequest();
	  
	    StringBuffer sb = new StringBuffer();
	    try
	    {
	    	
	    System.out.println("path:"+ServerFeature.CONTEXT_PATH+"url:"+url);
	    // The preset values pass through escapeAttr, so a double quote in idvalue or namevalue
	    // cannot close the value attribute.
	    sb.append(" <input type=\"hidden\" name=\""+idfield+"\" id=\""+idfield+"\" value=\""+escapeAttr(idvalue)+"\"/>");
	    // The window, grid and search input ids end with idfield, and getSelectedUser and doSearch
	    // take the field ids as arguments, so each instance on a page keeps its own.
	    sb.append("<input type=\"text\" style=\"background-image: url('"+ServerFeature.CONTEXT_PATH+"/resource/images/icon/"
	    		+ "ui-scroll-pane-table.png');background-repeat: no-repeat;background-position: right;cursor:pointer;\""
	    		+" value=\""+escapeAttr(namevalue)+"\" id=\""+namefield+"\" name=\""+namefield+"\" onclick=\"$('#userWindow_"+idfield+"').window('open')\"/>" +
	    				"<div id=\"userWindow_"+idfield+"\" class=\"easyui-window\" title=\""+title+"\"");
	    sb.append("data-options=\"modal:true,closed:true,iconCls:'icon-save',resizable:false\"");
	    sb.append("style=\"width:550px;height:450px;padding:1px;\">");
	    sb.append("<div class=\"easyui-layout\" data-options=\"fit:true\">");
	    sb.append("<div data-options=\"region:'center'\" style=\"padding:10px;\">");
	    // With idfield "userid", the ids become tb_userid, usercode_userid and personname_userid,
	    // which doSearch reads back as 'usercode_'+k and 'personname_'+k.
	    sb.append("<div id=\"tb_"+idfield+"\" style=\"padding:5px;height:auto\"><div>用户编号：<input type=\"text\" style=\"width:120px;\" value=\"\" id=\"usercode_"+idfield+"\" name=\"usercode\"/>&nbsp; ");
	    sb.append("   姓名：<input type=\"text\" style=\"width:120px;\" value=\"\" id=\"personname_"+idfield+"\" name=\"personname\"/>&nbsp;");
	    // The grid URL is CONTEXT_PATH, a slash, then url. With a context of "/app" and the
	    // default url this gives "/app/pelvirio/user/queryUser".
	    sb.append("<a href=\"javascript:void(0)\" id=\"\" onclick=\"doSearch('"+idfield+"','"+ServerFeature.CONTEXT_PATH+"/"+url+"')\" style=\"\" class=\"easyui-linkbutton\" data-options=\"'iconCls':'icon-search'\">查询</a></div></div>"+
	    		"<table id=\"userGrid_"+idfield+"\" class=\"easyui-datagrid\" title=\"列表\" style=\"\" data-options=\"'collapsible':'false','fit':'true','height':'400','iconCls':'','method':'get','pageSize':'20','pagination':'true','rownumbers':'true','singleSelect':true,'toolbar':'','url':'"+ServerFeature.CONTEXT_PATH+"/"+url+"','width':'auto',loadFilter:function(d){$.map(d.rows||[],function(r){$.extend(r,r.stdrole,r.user)});return d}\">"+
				"<thead><tr><th data-options=\"'align':'left','field':'','formatter':'','width':''\"></th><th data-options=\"'align':'left','field':'usercode','formatter':'','width':'150'\">用户编号</th><th data-options=\"'align':'left','field':'personname','formatter':'','width':'80'\">姓名</th><th data-options=\"'align':'left','field':'orgname','formatter':'','width':'100'\">所属机构</th><th data-options=\"'align':'left','field':'phoneno','formatter':'','width':'120'\">联系方式</th></tr></thead>"+
		   "</table></div>");
	    sb.append("<div data-options=\"region:'south',border:false\" style=\"text-align:right;padding:5px 0 0;overflow: hidden;\">");
					   sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-ok'\" href=\"javascript:void(0)\" ");
					   // The OK link passes the hidden and text input ids, so getSelectedUser
					   // writes into this tag's own fields.
					   sb.append("onclick=\"getSelectedUser('"+idfield+"','"+namefield+"')\" style=\"width:80px\">确定</a>&nbsp;");
					   sb.append("  <a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-cancel'\" href=\"javascript:void(0)\" ");
					   sb.append("\t onclick=\"$('#userWindow_"+idfield+"').window('close')\" style=\"width:80px\">取消</a></div></div></div>\t");
		// Each tag instance redefines these global functions with the same body, so the last
		// definition serves every picker on the page.
		sb.append(" <script> \tfunction getSelectedUser(k,n){");
        sb.append("\tvar rows = $('#userGrid_'+k).datagrid('getSelections');");
        sb.append("\tvar usercode = \"\";");
        sb.append("\tvar personname = \"\";");
        // The loop keeps the last selected row, and with singleSelect true that is the only row.
        // With nothing selected, both inputs are set to empty strings and the window still closes.
        sb.append("\tfor(var i=0; i<rows.length; i++){");
        // usercode and personname are top-level fields because the grid's loadFilter copies each
        // row's stdrole and then user properties onto the row, with user values overriding stdrole
        // ones. d.rows||[] lets a response without rows pass.
        sb.append("\tusercode = rows[i].usercode;");
        sb.append("\tpersonname =rows[i].personname;");
        sb.append("}$(\"#\"+k).val(usercode);");
        sb.append("\t$(\"#\"+n).val(personname);");
        sb.append("$('#userWindow_'+k).window('close');");
        sb.append(" }function doSearch(k,u){  ");
        // u is the same URL the grid loads from, so a search reloads it with these two filter
        // values.
        sb.append("var param = {usercode: $('#usercode_'+k).val(), personname: $('#personname_'+k).val()};");
        sb.append("\tPELVIRIO.Action.doSearch('userGrid_'+k,u,param);");
        sb.append("} </script>");
	   }catch(Exception ex){
    	sb.delete(0, sb.length());
    	sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！"+ex.toString()+"</span>");
    	ex.printStackTrace();
    }
	    
	    JspWriter out = this.pageContext.getOut();
	    try {
	      out.print(sb.toString());
	    }
	    catch (IOException ex)
	    {
	    }
	    return EVAL_PAGE;
	}
	
	/**
	 * Replacing & first keeps the entities added by the later replacements from being escaped
	 * again, so a"b becomes a&quot;b. Null becomes an empty string, so an unset preset renders an
	 * empty value.
	 */
	private static String escapeAttr(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIdfield() {
		return idfield;
	}
	public void setIdfield(String idfield) {
		this.idfield = idfield;
	}
	public String getIdvalue() {
		return idvalue;
	}
	public void setIdvalue(String idvalue) {
		this.idvalue = idvalue;
	}
	public String getNamevalue() {
		return namevalue;
	}
	public void setNamevalue(String namevalue) {
		this.namevalue = namevalue;
	}
	public String getNamefield() {
		return namefield;
	}
	public void setNamefield(String namefield) {
		this.namefield = namefield;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
