/*
 * Renders a client-side data grid in two halves around the tag body. doStartTag writes the opening
 * table, with the grid settings as attributes, followed by <thead><tr>. It returns
 * EVAL_BODY_INCLUDE, so header cells from the body, such as FieldTag output, go straight into that
 * row. doEndTag then closes the row, head and table, and adds a jQuery ready script that finds the
 * grid by id and calls load(), so load runs only after the page and all its columns are in place.
 * The two methods work as a pair: the markup is complete only once doEndTag has closed what
 * doStartTag opened.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.non.NonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 自定义表格标签
 */
public class GridTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	private String id = "";//ID
	private String url = "";//表格的请求地址
	private String pagination = "true";//是否显示分页
	/**
	 * This is text, not a number. It is written as is, for the client grid to interpret.
	 */
	private String pagesize = "10";//页大小（每页记录数）
	
	private String className = "pelvirio-datagrid";//表格样式
	
	private String colortr = "pelvirio-colortr";//行样式
	
	private String rownumbers = "true";//是否显示行号
	
	private String oncerequest = "false";//是否只Ajax请求一次
	
	private String updateurl = "";//数据更新的请求地址
	
	private String servorder = "false";//是否进行服务器排序
	
	private String expand = "";//扩展参数
	
	private String selecttype = "";//选择类型，单选radiobox，多选checkbox，默认为空
	
	private String scrollload = "false";//滚动加载,默认是false
	
	private String callback = "";//回调函数
	
	/**
	 * request is set from pageContext at the start of doStartTag.
	 */
	public HttpServletRequest request = null;
    public HttpServletResponse response = null;
	
	
	@Override
	public int doStartTag() throws JspException {
		request = (HttpServletRequest) pageContext.getRequest();
        try {  
            JspWriter out = pageContext.getOut(); 
            
            StringBuffer html = new StringBuffer("");
            
            // class, colortr and pagination are always written; the rest appear only when isNotNon
            // accepts them. With id "grid1", url "/list" and the other defaults, the output begins
            // <table id="grid1" class="pelvirio-datagrid" colortr="pelvirio-colortr" url="/list".
            html.append("<table id=\""+id+"\"");
            html.append(" class=\""+className+"\"");//一定要配置class就是样式
            html.append(" colortr=\""+colortr+"\"");
            if(NonUtil.isNotNon(url)){
            	html.append(" url=\""+url+"\"");
            }
            if(NonUtil.isNotNon(rownumbers)){
            	html.append(" rownumbers=\""+rownumbers+"\"");
            }
            html.append(" pagination=\""+pagination+"\"");
            if(NonUtil.isNotNon(pagesize)){
            	html.append(" pagesize=\""+pagesize+"\"");
            }
            if(NonUtil.isNotNon(oncerequest)){
            	html.append(" oncerequest=\""+oncerequest+"\"");
            }
            if(NonUtil.isNotNon(updateurl)){
            	html.append(" updateurl=\""+updateurl+"\"");
            }
            if(NonUtil.isNotNon(servorder)){
            	html.append(" servorder=\""+servorder+"\"");
            }
            if(NonUtil.isNotNon(expand)){
            	html.append(" expand=\""+expand+"\"");
            }
            if(NonUtil.isNotNon(selecttype)){
            	html.append(" selecttype=\""+selecttype+"\"");
            }
            if(NonUtil.isNotNon(scrollload)){
            	html.append(" scrollload=\""+scrollload+"\"");
            }
            if(NonUtil.isNotNon(callback)){
            	html.append(" callback=\""+callback+"\"");
            }
            // The <tr> is left open so the body's header cells land in it; doEndTag closes it.
            html.append("><thead><tr>");
            
            out.print( html.toString());   
            out.flush();
        	
        }catch (Exception e) {
            e.printStackTrace();
        }
		// EVAL_BODY_INCLUDE writes the body unbuffered, in order, between this output and the
		// output of doEndTag.
		return EVAL_BODY_INCLUDE;
	}
	
	
	/**
	 * 标签结束
	 * <script>$(function(){pelvirio.getgrid("grid111").load();});</script>
	 * 在表格后输出渲染表格的脚本
	 */
	@Override
	public int doEndTag() throws JspException {
		
		 try {  
			 	JspWriter out = pageContext.getOut();  
			 	// The closing order mirrors the opening in doStartTag: </tr>, then </thead>, then
			 	// </table>. The id goes inside a double-quoted script string, so it must not
			 	// contain a double quote.
			 	out.print("</tr>");
	            out.print("</thead>");
	            out.print("</table>");
	            out.print("<script>$(function() {pelvirio.getgrid(\""+id+"\").load();});</script>");
	            out.flush();
	            
	     }catch (Exception e) {
	            // Errors are only logged, and EVAL_PAGE is returned either way.
	            e.printStackTrace();
	     }  
		return EVAL_PAGE;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public String getSelecttype() {
		return selecttype;
	}

	public void setSelecttype(String selecttype) {
		this.selecttype = selecttype;
	}


	public String getScrollload() {
		return scrollload;
	}


	public void setScrollload(String scrollload) {
		this.scrollload = scrollload;
	}


	public String getCallback() {
		return callback;
	}


	public void setCallback(String callback) {
		this.callback = callback;
	}

}
