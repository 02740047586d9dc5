/*
 * Holds one static-page job as plain strings: the URL, its filter URL, the plan id and the output
 * file. Setters store values unchanged, null included, with no checks. Its planid and filterurl
 * fields match those in StaticPlanDomain.
 */
package cn.pelvirio.fsdp.service.html.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 功能:静态执行实例
 */

public class StaticJobDomain extends BaseDomain {
	/**
	 * Fixed version id, so Java serialization keeps matching this class while its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String	jobid;					//实例id
	private String	url;					//静态url
	private String	filterurl;				//过滤url，静态 + 参数
	private String	planid;					//静态方案ID
	private String	htmlfile;				//静态文件

	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFilterurl() {
		return filterurl;
	}
	public void setFilterurl(String filterurl) {
		this.filterurl = filterurl;
	}
	public String getPlanid() {
		return planid;
	}
	public void setPlanid(String planid) {
		this.planid = planid;
	}
	public String getHtmlfile() {
		return htmlfile;
	}
	public void setHtmlfile(String htmlfile) {
		this.htmlfile = htmlfile;
	}

}
