/*
 * Renders an easyui-tree as an empty ul element whose data-options attribute is built from the
 * tag's string attributes. The container sets the attributes through the setters, and then
 * doEndTag calls addProperty. addProperty puts the options into a map and serializes it with
 * fastjson. It then strips the braces, swaps double quotes for single ones, and unquotes the
 * onClick and onDblClick values so the browser reads them as function names. Any exception while
 * the markup is built is replaced by a red error span, and doEndTag returns EVAL_PAGE on every
 * path.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.common.non.NonUtil;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TreeTag extends TagSupport {
	private static final long serialVersionUID = 3408276515071928L;
	/**
	 * There is no default, and fastjson drops null map values unless told otherwise, so an unset
	 * url leaves the url option out.
	 */
	private String url = null;
	private String method = "get";
	private String animate = "false";
	private String checkbox = null;
	private String onclick = "";//点击事件名称
	
	private String ondblclick = "";
	private String state = "open";
	private String id = "";
	/**
	 * addProperty only emits lines, checkbox, onClick and onDblClick when they are non-blank after
	 * trimming. animate, url, method and state are put in the map unconditionally.
	 */
	private String lines = "";

	@SuppressWarnings("unused")
	public int doStartTag() throws JspException 
	{
		 return EVAL_PAGE;
	    
	}
	
	public int doEndTag() throws JspException 
	{
	    StringBuffer sb = new StringBuffer();
	    try{
	    	// The ul has no children because easyui fills the tree from the url option. With the
	    	// defaults and url "tree/data", the attribute reads like
	    	// 'animate':'false','method':'get','state':'open','url':'tree/data', in whatever order
	    	// the map yields.
	    	sb.append("<ul class=\"easyui-tree\" id=\""+this.id+"\" "+"data-options=\""+this.addProperty()+"\">" +
	    			"</ul>");
	    }catch(Exception ex)
	    {
	    	// Clearing the buffer discards any partial markup, so only the error span is printed.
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
	 * 生成 easyui-tree 的 data-options 属性串，事件属性的值以函数名形式输出（不带引号）
	 */
	@SuppressWarnings("unchecked")
	public String addProperty(){
		String dataoption = null;
		Map map = new HashMap();
		map.put("animate", this.animate);//--Boolean---是否显示拖动效果
		map.put("url", this.url);//---String---远程加载树数据URL
		map.put("method", this.method);//--String---加载URL时使用的HTTP方法
		map.put("state", this.state);//--String--节点状态
		if(lines!=null && lines.trim().length()>0)
			map.put("lines", this.lines);//--boolean false--是否显示树线条
		if(ondblclick!=null && ondblclick.trim().length()>0)
		map.put("onDblClick",this.ondblclick);//function--当双击节点时触发，参数：node，节点数据对象。
		if(this.checkbox!=null && this.checkbox.trim().length()>0)
		map.put("checkbox", this.checkbox);//--Boolean---是否显示复选框
		if(this.onclick!=null && this.onclick.trim().length()>0)
		map.put("onClick",this.onclick);//--function--当节点被点击时触发，参数：node，节点对象。 
		// A HashMap keeps no insertion order, so the unquoting below finds each key by its text
		// rather than its position.
		dataoption = JSON.toJSONString(map);
		System.out.println("===="+dataoption);
		
		if(dataoption!=null){
			// Once the braces are removed, a bare list of 'key':'value' pairs is left, which
			// easyui reads as an object literal inside the double-quoted HTML attribute. Double
			// quotes inside values also become single quotes here.
			dataoption = dataoption.replace("{","").replace("}", "").replace("\"", "'");
			if(NonUtil.isNotNon(this.onclick)){
		        String formatter = "'onClick':";
		        // Splits the text at the onClick key so its value, up to the next entry (",'") or the
		        // end, is written without quotes, as a function reference. For example,
		        // 'onClick':'f','method':'get' becomes 'onClick':f,'method':'get'. Text before the
		        // key is kept as is.
		        String el = dataoption.substring(0,dataoption.indexOf(formatter)+formatter.length());
		        int end = dataoption.indexOf(",'", el.length());
		        if(end == -1) end = dataoption.length();
		        String em = dataoption.substring(el.length(),end).replace("'", "");
		        String es = dataoption.substring(end,dataoption.length());
		        dataoption = el+em+es;
			}
			
			// Unquotes onDblClick the same way, working on the text already changed above.
			if(NonUtil.isNotNon(this.ondblclick)){
		        String formatter = "'onDblClick':";
		        String el = dataoption.substring(0,dataoption.indexOf(formatter)+formatter.length());
		        int end = dataoption.indexOf(",'", el.length());
		        if(end == -1) end = dataoption.length();
		        String em = dataoption.substring(el.length(),end).replace("'", "");
		        String es = dataoption.substring(end,dataoption.length());
		        dataoption = el+em+es;
			}
		}
		
		return dataoption;
	}
	
	

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getAnimate() {
		return animate;
	}

	public void setAnimate(String animate) {
		this.animate = animate;
	}

	public String getCheckbox() {
		return checkbox;
	}

	public void setCheckbox(String checkbox) {
		this.checkbox = checkbox;
	}

	public String getOndblclick() {
		return ondblclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLines() {
		return lines;
	}

	public void setLines(String lines) {
		this.lines = lines;
	}
	
	
	
}
