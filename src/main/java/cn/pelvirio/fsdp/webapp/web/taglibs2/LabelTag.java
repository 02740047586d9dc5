/*
 * Wraps a tag's body in a labelled layout. doStartTag writes a title span holding the label and
 * then opens an info span. doEndTag closes that span after the container has included the body.
 * The two methods must run as a pair, because the opening span stays unclosed until the end tag
 * writes it.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.non.NonUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 左侧标题
 */
public class LabelTag extends TagSupport {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 1L;
	// 标签
	private String label = "";

	public int doStartTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class=\"pelvirio-label-title\">");
		if (NonUtil.isNotNon(label)) {
			sb.append(label);
		}
		sb.append("</span>");
		sb.append("<span class=\"pelvirio-label-info\">");
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb.toString());
		} catch (IOException e) {
			// do nothing
		}
		// Body content is emitted between the open info span and the closing tag that doEndTag
		// writes.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("</span>");//值区
		} catch (Exception e) {
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！")
					.append(e.toString()).append("</span>");
			e.printStackTrace();
		}
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb.toString());
		} catch (IOException e) {
			// do nothing
		}
		return EVAL_PAGE;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
