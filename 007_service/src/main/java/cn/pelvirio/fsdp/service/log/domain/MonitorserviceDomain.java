/*
 * Plain bean of service-monitoring properties with getters and setters and no logic of its own;
 * nothing here checks ranges or formats, so values pass through exactly as callers set them.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 服务监控日志domain对象
 */
public class MonitorserviceDomain extends BaseDomain{

	private static final long serialVersionUID = 1L;
	
	private String moinitorid;//唯一标识
	private String servicename;//服务名称
	private String serviceap;//服务包路径类名
	private String token;
	/**
	 * Kept as strings, so no date format is enforced here; whatever the caller supplies is stored
	 * as is.
	 */
	private String begintime;//开始时间区间
	private String endtime;//结束时间区间
	/**
	 * Integer rather than int, so an unset bound stays null instead of defaulting to 0.
	 */
	private Integer costmin;//最小耗时
	private Integer costmax;//最大耗时

	public String getMoinitorid() {
		return moinitorid;
	}
	public void setMoinitorid(String moinitorid) {
		this.moinitorid = moinitorid;
	}
	public String getServicename() {
		return servicename;
	}
	public void setServicename(String servicename) {
		this.servicename = servicename;
	}
	public String getServiceap() {
		return serviceap;
	}
	public void setServiceap(String serviceap) {
		this.serviceap = serviceap;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public Integer getCostmin() {
		return costmin;
	}
	public void setCostmin(Integer costmin) {
		this.costmin = costmin;
	}
	public Integer getCostmax() {
		return costmax;
	}
	public void setCostmax(Integer costmax) {
		this.costmax = costmax;
	}

}
