/*
 * Renders an organization picker when the tag closes. It writes a hidden input for the chosen ids
 * and a read-only text input for their names that opens a modal easyui window. That window holds a
 * tree loaded by GET and a multi-select list. Double-clicking a tree node adds it to the list and
 * double-clicking a list option removes it; the confirm button writes the list into both inputs
 * and closes the window. The generated scripts find elements by idfield, namefield and id. The
 * whole markup is buffered and printed in one call, with an inline error message in its place if
 * building fails.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class OrgMultiSelectTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Set once per instance at construction; two instances created in the same millisecond get the
	 * same value. It names the window and prefixes the tree (tree+id) and list (id+_select)
	 * element ids.
	 */
	private String id = "w"+System.currentTimeMillis();//id
	private String title = "选择组织机构";
	/**
	 * Used as the hidden input's id and name and as a jQuery selector in the confirm script, so it
	 * must be unique on the page.
	 */
	private String idfield="orgid";//组织机构id
	private String idvalue="";
	private String namevalue="";
	private String namefield="orgname";//组织机构名称
	private String datatype="";
	private String msg="";
	private String style = "";//样式
	/**
	 * No setter exists for url here, so the tree always loads from this path under
	 * ServerFeature.CONTEXT_PATH.
	 */
	private String url = "pelvirio/organization/queryOrgTree";//机构获取地址
	
	public HttpServletRequest request = null;
	@Override
	public int doStartTag() throws JspException {
		return TagSupport.EVAL_PAGE;
	}

	@Override
	public int doEndTag() throws JspException {
		request=(HttpServletRequest)this.pageContext.getRequest();
		StringBuffer sb=new StringBuffer();
		System.out.println("36"+namefield);
		// Appended before the try, yet the catch clears the whole buffer, so a failure drops this
		// input too.
		sb.append("<input type=\"hidden\" id=\""+idfield+"\" name=\""+idfield+"\" value=\""+escapeAttr(idvalue)+"\"/>");
		
		String bgimage= "background-image: url('"+request.getContextPath()+"/resource/images/icon/ui-scroll-pane-table.png')"+";" +
				"background-repeat: no-repeat;background-position: right;";
		try{
			//文本框
			sb.append("<input type=\"text\" id=\""+namefield+"\" name=\""+namefield+"\" value=\""+escapeAttr(namevalue)+"\"");
			sb.append(" onclick=\"$('#"+id+"').window('open')\"");
			
			// The icon declarations come first, so declarations in the caller's style come later
			// and win on conflict.
			String nameStyle=bgimage+style;
			
			sb.append(" style=\""+nameStyle+"\"");
			sb.append(" readonly=\"readonly\""); //文本框只读
			if(NonUtil.isNotNon(datatype)){
				sb.append(" datatype=\""+datatype+"\"");
			}
			if(NonUtil.isNotNon(msg)){
				sb.append(" msg=\""+msg+"\"");
			}
			sb.append("/>");
			
			//窗口html
			sb.append("<div id=\""+id+"\" class=\"easyui-window\" title=\""+title+"（双击选择/移出）\" data-options=\"modal:true,closed:true,"
					+ "iconCls:'icon-save',resizable:false\"");
			
			sb.append("style=\"width:500px;height:450px;padding:5px;\">");
				sb.append("<div class=\"easyui-layout\" data-options=\"fit:true\">");
					//右侧已选
					sb.append("<div data-options=\"region:'east',split:false\" style=\"width:150px;padding-left:5px;\"   border=\"false\">");
						sb.append("<select id=\""+id+"_select\" name=\""+id+"_select\" ondblclick=\"javascript:(function(){$('#"+id+"_select option:selected').remove(); })()\" " +
								"style=\"width:145px;height: 373px;border: 1px #ccc solid;\" multiple=\"multiple\">");
						sb.append("</select>");
					sb.append("</div>");
					//左侧树
					sb.append("<div data-options=\"region:'center'\" style=\"padding:10px;\">");
						sb.append("<ul id=\"tree"+id+"\" class=\"easyui-tree\" data-options=\"url:'"+ServerFeature.CONTEXT_PATH+"/"+url+"',method:'get',animate:true,onDblClick:function(){");
						
						// The loop compares every option value with node.id and returns false on a
						// match, so a node already listed is not added twice; double-clicking node
						// 5 twice leaves one option.
						sb.append("var node = $('#tree"+id+"').tree('getSelected');"+
			              "if (node){ for(var i=0;i<$('#"+id+"_select option').length;i++){"+
			              "if($('#"+id+"_select').get(0).options[i].value == node.id){return false;}}"+
			              " var option=$('<option></option>');"+ "option.val(node.id);"
	                      +"option.text(node.text);option.dblclick(function(){});"
	                      +"$('#"+id+"_select').append(option)}}\"></ul>");
	                      
					sb.append("</div>");
					//底部
					sb.append("<div data-options=\"region:'south',border:false\" style=\"text-align:right;padding:5px 0 0;overflow: hidden;\">");
						sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-ok'\" ");
						// Confirm rebuilds both inputs from every listed option, each followed by
						// a comma: options 1 'A' and 5 'B' set the hidden input to 1,5, and the
						// text input to A,B,.
						sb.append("href=\"javascript:void(0)\" onclick=\"javascript:(function(){ var x=document.getElementById('"+id+"_select');var y=''; var z='';for (i=0;i<x.length;i++){y+=x.options[i].text+',';z+=x.options[i].value+',';}  $('#"+idfield+"').val(z); $('#"+namefield+"').val(y); })();" +
								"$('#"+id+"').window('close');\" style=\"width:80px\">确定</a>&nbsp;");
						sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-cancel'\" ");
						sb.append("href=\"javascript:void(0)\" onclick=\"$('#"+id+"').window('close')\" style=\"width:80px\">取消</a>");
					sb.append("</div>");
				sb.append("</div>");
			sb.append("</div>");
			
		}catch(Exception e){
			// On failure, the partial markup is replaced by a red message holding the exception
			// text.
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！"+e.toString()+"</span>");
			e.printStackTrace();
		}
		JspWriter out = pageContext.getOut();
		try {
			// An IOException from printing is ignored and the tag still returns EVAL_PAGE.
			out.print(sb.toString());
		} catch (IOException e) {
		}
		
		
		System.out.println(""+namefield);
		return TagSupport.EVAL_PAGE;
	}

	/**
	 * Escapes the five characters that can end or break a single- or double-quoted HTML attribute.
	 * For example, a"b becomes a&quot;b. A null input returns null, which the concatenation above
	 * prints as "null".
	 */
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
