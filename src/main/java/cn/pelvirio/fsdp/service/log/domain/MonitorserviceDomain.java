/*
 * Plain bean holding the filter fields for a monitored-service call log query: a monitor id, a
 * service name, the AP system name, a token, a time window kept as strings and a minimum and
 * maximum cost. Each field is set and read only through its accessor pair, with no validation or
 * conversion.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 类描述：监控服务调用日志查询实体类
 *
 */
public class MonitorserviceDomain extends BaseDomain {
	/**
	 * 类的序列化ID
	 */
	private static final long serialVersionUID = 1L;

	/** 监控ID **/
	private String moinitorid;

	/** 服务名称 **/
	private String servicename;
	// 服务所在AP系统
	private String serviceap;

	/**
	 * Exposed through an override of BaseDomain.getToken, so code that holds a BaseDomain reads
	 * this field.
	 */
	private String token;
	// 开始时间
	private String begintime;
	// 结束时间
	private String endtime;
	// 消耗时间（min)
	private Integer costmin;
	// 消耗时间（max)
	private Integer costmax;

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

	@Override
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returned exactly as stored, and no date parsing happens in this class.
	 */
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

	/**
	 * May be null when no lower cost bound was given.
	 */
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
