/*
 * Renders a single-choice organization picker when the tag closes. It writes a hidden id input and
 * a read-only name input that opens a modal easyui window. That window holds a tree loaded by GET
 * from ServerFeature.CONTEXT_PATH plus url. Double-clicking a node or pressing confirm copies the
 * selected node's id and text into the two inputs and closes the window. The generated scripts
 * look up elements through idfield, namefield and id. The markup is buffered and printed in one
 * call, and an inline error message replaces it if building fails.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class OrgSingleSelectTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Set once per instance at construction; two instances created in the same millisecond get the
	 * same value. It names the window and, prefixed with tree, the tree element.
	 */
	private String id = "w"+System.currentTimeMillis();//id
	private String title = "选择组织机构";
	private String idfield="orgid";//组织机构id
	private String idvalue="";
	private String namevalue="";
	private String namefield="orgname";//组织机构名称
	private String datatype="";
	private String msg="";
	private String style = "";//样式
	/**
	 * Settable through setUrl; it is joined to ServerFeature.CONTEXT_PATH with a slash when the
	 * tree is rendered.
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
		
		// Appended before the try, yet the catch clears the whole buffer, so a failure drops this
		// input too.
		sb.append("<input type=\"hidden\" id=\""+idfield+"\" name=\""+idfield+"\" value=\""+escapeAttr(idvalue)+"\"/>");
		
		// cursor:pointer is part of these defaults; the caller's style is appended after them and
		// wins on conflict.
		String bgimage= "background-image: url('"+request.getContextPath()+"/resource/images/icon/ui-scroll-pane-table.png')"+";" +
				"background-repeat: no-repeat;background-position: right;cursor:pointer;";
		try{
			//文本框
			sb.append("<input type=\"text\" id=\""+namefield+"\" name=\""+namefield+"\" value=\""+escapeAttr(namevalue)+"\"");
			sb.append(" onclick=\"$('#"+id+"').window('open')\"");
			sb.append(" style=\""+bgimage+style+"\"");
			sb.append(" readonly=\"readonly\""); //文本框只读
			if(NonUtil.isNotNon(datatype)){
				sb.append(" datatype=\""+datatype+"\"");
			}
			if(NonUtil.isNotNon(msg)){
				sb.append(" msg=\""+msg+"\"");
			}
			sb.append("/>");
			
			//窗口html
			sb.append("<div id=\""+id+"\" class=\"easyui-window\" title=\""+title+"（双击选择）\" data-options=\"modal:true,closed:true,"
					+ "iconCls:'icon-save',resizable:false\"");
			sb.append("style=\"width:400px;height:450px;padding:5px;\">");
				sb.append("<div class=\"easyui-layout\" data-options=\"fit:true\">");
					sb.append("<div data-options=\"region:'center'\" style=\"padding:10px;\">");
					sb.append("<ul id=\"tree"+id+"\" class=\"easyui-tree\" data-options=\"url:'"+ServerFeature.CONTEXT_PATH+"/"+url+"',method:'get',animate:true,"
							+ "onDblClick:function(){");
					// If nothing is selected the handler does nothing; otherwise it writes node.id
					// and node.text into the two inputs and closes the window, replacing any
					// earlier choice.
					sb.append("var node = $('#tree"+id+"').tree('getSelected');"+
			              "if (node){$('#"+idfield+"').val(node.id);$('#"+namefield+"').val(node.text);" +
								"$('#"+id+"').window('close')}}\"></ul>");
					sb.append("</div>");
					sb.append("<div data-options=\"region:'south',border:false\" style=\"text-align:right;padding:5px 0 0;overflow: hidden;\">");
						sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-ok'\" ");
						// Confirm repeats the double-click logic on the current tree selection, so
						// with no selection the window stays open.
						sb.append("href=\"javascript:void(0)\" onclick=\"javascript:(function(){var node = $('#tree"+id+"').tree('getSelected');if (node){$('#"+idfield+"').val(node.id);" +
								"$('#"+namefield+"').val(node.text);" +
											"$('#"+id+"').window('close')}})()\" style=\"width:80px\">确定</a>&nbsp;");
						sb.append("<a class=\"easyui-linkbutton\" data-options=\"iconCls:'icon-cancel'\" ");
						// Cancel only closes the window; both inputs keep their values.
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
		return TagSupport.EVAL_PAGE;
	}

	/**
	 * Escapes & < > " and ' so a value stays inside its attribute. For example, <x> becomes
	 * &lt;x&gt;. A null input returns null, which then prints as "null".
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
