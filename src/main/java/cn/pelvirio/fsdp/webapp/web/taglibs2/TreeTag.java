/*
 * JSP tag that writes an empty ul element carrying its settings as plain HTML attributes, then a
 * script that hands that list to pelvirio.gettree once the page is ready. doStartTag emits the
 * list and lets the tag body render after it, and doEndTag appends the script keyed by the same
 * id. The container sets the attributes through the setters before doStartTag runs, so id is what
 * links the markup to the script.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.non.NonUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 树查询
 */
public class TreeTag extends TagSupport {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = 3408276515071928L;

	// 请求地址
	private String url = null;

	// 点击事件
	private String onclick = "";

	// 树的状态，默认open-展开状态
	private String state = "open";

	// id标志
	private String id = "";

	// 是否有连接线
	private String lines = "";

	// 选择类型
	private String selecttype = "";

	// 设置class样式，为空时使用tree
	private String className = "";

	// 异步请求模式启用，true-启用，false-不启用
	private String async = "false";

	/**
	 * Builds the markup in a buffer so that an exception midway can discard the partial tag and
	 * print a red error span instead.
	 */
	public int doStartTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		try {
			// id is written even when empty, because the script in doEndTag passes it to
			// pelvirio.gettree.
			sb.append("<ul id=\"" + id + "\"");
			if (NonUtil.isNotNon(url)) {
				sb.append(" url=\"").append(url).append("\"");
			}
			if (NonUtil.isNotNon(selecttype)) {
				sb.append(" selecttype=\"").append(selecttype).append("\"");
			}
			if (NonUtil.isNotNon(onclick)) {
				sb.append(" onclick=\"").append(onclick).append("\"");
			}
			// state and async start as open and false, so they are written unless a page sets them
			// to a value isNotNon rejects.
			if (NonUtil.isNotNon(state)) {
				sb.append(" state=\"").append(state).append("\"");
			}
			if (NonUtil.isNotNon(lines)) {
				sb.append(" lines=\"").append(lines).append("\"");
			}
			if (NonUtil.isNotNon(async)) {
				sb.append(" async=\"").append(async).append("\"");
			}
			if (NonUtil.isNotNon(className)) {
				sb.append(" class=\"").append(className).append("\"");
			} else {
				sb.append(" class=\"tree\"");
			}
			sb.append("></ul>");
		} catch (Exception e) {
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">标签错误，请联系系统管理员！")
					.append(e.toString()).append("</span>");
			e.printStackTrace();
		}
		// Write failures are ignored, and EVAL_BODY_INCLUDE then lets the tag body render between
		// this list and the script doEndTag prints.
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb.toString());
		} catch (IOException e) {
			// do nothing
		}
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Prints an inline script that calls pelvirio.gettree with this tag's id once the DOM is
	 * ready, then flushes; errors only go to the stack trace and the page continues.
	 */
	public int doEndTag() throws JspException {
		try {
			JspWriter out = pageContext.getOut();
			out.print("<script>"
					+ "$(function() {pelvirio.gettree(\"" + id
					+ "\");});</script>");
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getSelecttype() {
		return selecttype;
	}

	public void setSelecttype(String selecttype) {
		this.selecttype = selecttype;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAsync() {
		return async;
	}

	public void setAsync(String async) {
		this.async = async;
	}

}
