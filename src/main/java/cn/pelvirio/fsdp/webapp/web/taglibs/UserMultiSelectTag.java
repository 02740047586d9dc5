/*
 * Renders a user picker for a JSP page as HTML: a hidden field for the chosen user codes, a
 * read-only text field for their names, and an EasyUI modal window holding a search grid and a
 * multi-select list. doEndTag builds all the markup from the fields the setters fill, then prints
 * it; doStartTag only returns. In the window, double-clicking a grid row adds that user to the
 * list, double-clicking a list entry removes it, and the confirm button copies the list into the
 * two fields. Every element id inside the window starts with id, so several pickers can sit on one
 * page.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.fsdp.server.framework.ServerFeature;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class UserMultiSelectTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	/**
	 * When no id is set, a distinct id ("w" plus a sequence number) is generated for each rendering.
	 */
	private String id = "w"+System.currentTimeMillis();
	/**
	 * Set only by setId; while it is false, doEndTag replaces id with a generated value.
	 */
	private boolean idset = false;
	/**
	 * Static, so it is shared by every instance in the JVM and each generated id gets the next
	 * number, e.g. "w1" and then "w2".
	 */
	private static final AtomicLong SEQ = new AtomicLong();
	
	private String title = "选择人员";
	private String idfield = "userid";
	private String idvalue = "";
	private String namevalue = "";
	private String namefield = "username";
	private String datatype="";
	private String msg="";
	private String style="";
	/**
	 * There is no getter or setter for url, so no tag attribute can change it.
	 */
	private String url = "pelvirio/user/queryUser";
	
	public HttpServletRequest request = null;
	public int doStartTag() throws JspException 
	{
		 	     
		 return EVAL_PAGE;
	    
	}
	
	@SuppressWarnings("unused")
	public int doEndTag() throws JspException 
	{ 
	  request = (HttpServletRequest) this.pageContext.getRequest();
	  // The id is drawn on every call while idset is false, so a handler that renders twice still
	  // gives each window its own id.
	  if (!idset) id = "w"+SEQ.incrementAndGet();
	    StringBuffer sb = new StringBuffer();
	    System.out.println("36"+namefield);
	    try
	    {
	    // With a context path of "/app" and the default url, this gives
	    // "/app/pelvirio/user/queryUser".
	    String gridurl = ServerFeature.CONTEXT_PATH+"/"+url;
	    // idfield is both the name and the id of this input, and the confirm script finds it with
	    // a "#" selector, so it must be valid selector text.
	    sb.append(" <input type=\"hidden\" name=\""+idfield+"\" id=\""+idfield+"\" value=\""+idvalue+"\"/>");
	    // The text field is read-only, so names change only through the window that its click
	    // opens.
	    sb.append("<input type=\"text\" style=\"background-image: url('"+ServerFeature.CONTEXT_PATH+"/resource/images/icon/"
	    		+ "ui-scroll-pane-table.png');background-repeat: no-repeat;background-position: right;cursor:pointer;\""
	    		+" value=\""+namevalue+"\" id=\""+namefield+"\" name=\""+namefield+"\" readonly=\"readonly\" onclick=\"$('#"+id+"').window('open')\"/>");
	    sb.append("<div id=\""+id+"\" class=\"easyui-window\" title=\""+title+"（双击选择/移出）\" data-options=\"modal:true,closed:true,iconCls:'icon-save',resizable:false\" style=\"width:700px;height:450px;padding:1px;\">");
	    sb.append("<div class=\"easyui-layout\" data-options=\"fit:true\">");
	    //右侧已选（双击移出）
	    sb.append("<div data-options=\"region:'east',split:false\" style=\"width:150px;padding-left:5px;\" border=\"false\">");
	    // The list keeps the picked users: each option's value is the usercode and its text is the
	    // personname.
	    sb.append("<select id=\""+id+"_select\" name=\""+id+"_select\" ondblclick=\"$('#"+id+"_select option:selected').remove()\" style=\"width:145px;height:373px;border:1px #ccc solid;\" multiple=\"multiple\"></select></div>");
	    //左侧人员查询表格（双击行加入已选）
	    sb.append("<div data-options=\"region:'center'\" style=\"padding:10px;\">");
	    sb.append("<div style=\"padding:5px;height:auto\">用户编号：<input type=\"text\" style=\"width:100px;\" value=\"\" id=\""+id+"_usercode\"/>&nbsp;姓名：<input type=\"text\" style=\"width:100px;\" value=\"\" id=\""+id+"_personname\"/>&nbsp;");
	    // The search reads the two text boxes and reloads the grid with them as usercode and
	    // personname parameters.
	    sb.append("<a href=\"javascript:void(0)\" class=\"easyui-linkbutton\" data-options=\"'iconCls':'icon-search'\" onclick=\"PELVIRIO.Action.doSearch('"+id+"_grid','"+gridurl+"',{usercode: $('#"+id+"_usercode').val(), personname: $('#"+id+"_personname').val()})\">查询</a></div>");
	    // loadFilter copies each row's stdrole and user fields onto the row itself, so the columns
	    // can read usercode, personname and orgname at top level. The double-click handler returns
	    // early if any option already has the row's usercode, so a user is never listed twice.
	    sb.append("<table id=\""+id+"_grid\" class=\"easyui-datagrid\" style=\"height:330px;\" data-options=\"'method':'get','pageSize':'20','pagination':'true','rownumbers':'true','singleSelect':true,'url':'"+gridurl+"',loadFilter:function(d){$.map(d.rows||[],function(r){$.extend(r,r.stdrole,r.user)});return d},"
	    		+ "onDblClickRow:function(index,row){for(var i=0;i<$('#"+id+"_select option').length;i++){if($('#"+id+"_select').get(0).options[i].value == row.usercode){return false;}}"
	    		+ "var option=$('<option></option>');option.val(row.usercode);option.text(row.personname);$('#"+id+"_select').append(option)}\">");
	    sb.append("<thead><tr><th data-options=\"'align':'left','field':'usercode','width':'150'\">用户编号</th><th data-options=\"'align':'left','field':'personname','width':'80'\">姓名</th><th data-options=\"'align':'left','field':'orgname','width':'100'\">所属机构</th></tr></thead></table></div>");
	    //底部：确定写入"id1,id2,"/"name1,name2,"
	    sb.append("<div data-options=\"region:'south',border:false\" style=\"text-align:right;padding:5px 0 0;overflow: hidden;\">");
	    // Every entry is followed by a comma. For example, users A (a1) and B (b1) give "a1,b1,"
	    // and "A,B,", while an empty list gives empty strings.
	    sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-ok'\" href=\"javascript:void(0)\" onclick=\"javascript:(function(){ var x=document.getElementById('"+id+"_select');var y=''; var z='';for (i=0;i<x.length;i++){y+=x.options[i].text+',';z+=x.options[i].value+',';}  $('#"+idfield+"').val(z); $('#"+namefield+"').val(y); })();"
	    		+ "$('#"+id+"').window('close');\" style=\"width:80px\">确定</a>&nbsp;");
	    sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-cancel'\" href=\"javascript:void(0)\" onclick=\"$('#"+id+"').window('close')\" style=\"width:80px\">取消</a></div></div></div>");
	    }catch(Exception ex){
	    	// Drops the markup built so far, so only the error span is printed and never a
	    	// half-built window.
	    	sb.delete(0, sb.length());
	    	sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！"+ex.toString()+"</span>");
	    	ex.printStackTrace();
	    }
	    try {
	      // An IOException while writing is swallowed.
	      this.pageContext.getOut().print(sb.toString());
	    }
	    catch (IOException ex)
	    {
	    }
	    return EVAL_PAGE;
	}
	
	public String getId() {
		return id;
	}
	/**
	 * Marks the id as given, so doEndTag keeps it instead of generating one.
	 */
	public void setId(String id) {
		this.id = id;
		this.idset = true;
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
	
	
	
}
