/*
 * Describes one static-page plan: its id, the URL it covers, where dynamic ids come from, timing
 * fields, a static flag, a filter URL, the last operator and a remark. Every field except
 * staticrate is a String, and each accessor stores or returns the value unchanged with no
 * validation.
 */
package cn.pelvirio.fsdp.service.html.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 功能:静态执行方案
 */

public class StaticPlanDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String	planid;					//静态方案ID
	private String	url;					//包含静态url
	private String	idsource;				//动态id来源
	/**
	 * The three time fields are Strings, so no date format or ordering between them is enforced
	 * here.
	 */
	private String	starttime;				//开始时间
	private String	lasttime;				//最后静态时间
	private String	opttime;				//最后操作时间
	/**
	 * An int, so a plan that never set it reads 0 rather than null; the setter accepts any value
	 * without a range check.
	 */
	private int		staticrate;				//是否执行静态化
	/**
	 * Same meaning as the filterurl field in StaticJobDomain.
	 */
	private String	filterurl;				//过滤url，静态 + 参数
	private String	optrid;					//最后操作人id
	private String	remark;					//备注

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIdsource() {
		return idsource;
	}

	public void setIdsource(String idsource) {
		this.idsource = idsource;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getOpttime() {
		return opttime;
	}

	public void setOpttime(String opttime) {
		this.opttime = opttime;
	}

	public int getStaticrate() {
		return staticrate;
	}

	public void setStaticrate(int staticrate) {
		this.staticrate = staticrate;
	}

	public String getFilterurl() {
		return filterurl;
	}

	public void setFilterurl(String filterurl) {
		this.filterurl = filterurl;
	}

	public String getOptrid() {
		return optrid;
	}

	public void setOptrid(String optrid) {
		this.optrid = optrid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
