/*
 * Prints a user's display text for the id attribute. It looks the id up in the cached user map
 * stored under DataIdentifier.USERINFO_KEY and writes the person name followed by the id in
 * parentheses. When no entry is found, it writes the bare id instead, HTML-escaped either way.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class UserInfoTag extends TagSupport{
	private static final long serialVersionUID = -7597875445278866284L;
	private String id = "";
	
	public int doStartTag() throws JspException 
	{
		 return EVAL_PAGE;
	    
	}
	
	public int doEndTag() throws JspException 
	{
		String userinfotext = null;
		@SuppressWarnings("unchecked")
		Map<String,UserInfoDomain> userinfomap = (Map)CacheUtil.query(DataIdentifier.USERINFO_KEY);
		UserInfoDomain uid = userinfomap.get(id);
		if(NonUtil.isNon(uid)){
			userinfotext = id;
		}else{
			// For personname "Admin" and id "u01", this gives Admin(u01).
			userinfotext = uid.getUser().getPersonname()+"("+id+")";
		}
	    JspWriter out = this.pageContext.getOut();
	    try {
	      // Both the name and the id are escaped, since either one may carry markup characters.
	      out.print(escapeHtml(userinfotext));
	    }
	    catch (IOException ex)
	    {
	    }
	    return EVAL_PAGE;
	}

	/**
	 * Escapes & < > " and ', so "A&B" becomes "A&amp;B". Null passes through as null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
}
