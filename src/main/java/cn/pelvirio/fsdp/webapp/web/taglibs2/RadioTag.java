/*
 * Renders a radio group from a cached data dictionary. doEndTag looks up the entries stored under
 * datasource and writes a hidden input carrying the current value. It then writes one label per
 * entry, giving the checked class to the entry whose value equals selectedvalue. Any exception
 * while building replaces the whole output with an error span and is logged to the servlet
 * context.
 */
package cn.pelvirio.fsdp.webapp.web.taglibs2;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 生成单选button标签
 */
public class RadioTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;
	private String id="";
	private String datasource="";//值类型
	private String selectedvalue="";//默认显示
	
	@Override
	public int doStartTag() throws JspException {
		// The tag takes no body; all markup comes from doEndTag.
		return SKIP_BODY;
	}

	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		StringBuffer sb=new StringBuffer();
		try {
			sb.append("<div class=\"pelvirio-radio-div\">");
			sb.append("<input name=\""+id+"\" id=\""+id+"\" type=\"hidden\" value=\""+selectedvalue+"\">");
			Map<String, List<SysStaticdata>> map = (Map<String, List<SysStaticdata>>) CacheUtil.query(DataIdentifier.STATICDATA_KEY);
			// A datasource with no entry yields null, which the check below skips, so only the
			// hidden input and an empty div are written.
			List<SysStaticdata> data = map.get(datasource);
			if(NonUtil.isNotNon(data)){//存在
				SysStaticdata option=null;
				for (int i = 0; i < data.size(); i++) {
					option=data.get(i);
					String name = option.getAttrname();//名称
					String value = option.getAttrvalue();//值
					// Example: with selectedvalue "1" and entries valued "0" and "1", only the
					// second label gets pelvirio-radio-checked; a null attribute value throws here
					// and leads to the error span.
					if(option.getAttrvalue().equals(selectedvalue)){
						sb.append("<label class=\"pelvirio-radio-checked\" for=\""+id+"\" value=\""+value+"\">"+name+"</label>");
					}else{
						sb.append("<label class=\"pelvirio-radio-label\" for=\""+id+"\" value=\""+value+"\">"+name+"</label>");
					}
				}
			}
			sb.append("</div>");
		} catch (Exception e) {
			pageContext.getServletContext().log("RadioTag render failed, datasource=" + datasource, e);
			sb.delete(0, sb.length());
			sb.append("<span style=\"color:red; \">数据字典类型不存在！").append("</span>");
		}
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb.toString());
		} catch (IOException e) {
			// do nothing
		}
		return EVAL_PAGE;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getSelectedvalue() {
		return selectedvalue;
	}

	public void setSelectedvalue(String selectedvalue) {
		this.selectedvalue = selectedvalue;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
