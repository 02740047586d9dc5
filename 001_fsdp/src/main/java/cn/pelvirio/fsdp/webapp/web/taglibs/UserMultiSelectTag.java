package cn.pelvirio.fsdp.webapp.web.taglibs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class UserMultiSelectTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The default id is "w" plus the creation time in milliseconds, so tags created in the same
	 * millisecond get the same id.
	 */
	private String id = "w"+System.currentTimeMillis();
	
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
	private String url = "pelvirio/organization/queryOrgTree";
	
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
	    System.out.println("36"+namefield);
	    
	    
	    return EVAL_PAGE;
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
