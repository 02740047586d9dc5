/*
 * Holds service settings as plain strings, some with a boolean view read from the same field. The
 * SSO sharding flag counts as on only for the exact string "true". Update backup counts as on for
 * "yes" or "config". The boolean sharding setter writes back "true" or "false", so the string and
 * boolean views always agree.
 */
package cn.pelvirio.fsdp.server.framework;

import java.util.List;

/**
 * 服务配置对象
 */
public class ServiceConfig {

	/** 是否进行单点登陆的sso表分表，值为true表示分表 */
	private String ssodbsharding;

	/** 服务监控 */
	private String servicemonitor;
	/** 数据库运行监控 */
	private String jdbcmonitor;
	/** 日志输出级别 */
	private String loglevel;
	/** 无需token验证的请求uri */
	private List<String> notokenauth;
	/** 升级备份设置，值为yes或config时表示启用 */
	private String updatebackup;

	public String getServicemonitor() {
		return servicemonitor;
	}

	public void setServicemonitor(String servicemonitor) {
		this.servicemonitor = servicemonitor;
	}

	public String getJdbcmonitor() {
		return jdbcmonitor;
	}

	public void setJdbcmonitor(String jdbcmonitor) {
		this.jdbcmonitor = jdbcmonitor;
	}

	public String getLoglevel() {
		return loglevel;
	}

	public void setLoglevel(String loglevel) {
		this.loglevel = loglevel;
	}

	public List<String> getNotokenauth() {
		return notokenauth;
	}

	public void setNotokenauth(List<String> notokenauth) {
		this.notokenauth = notokenauth;
	}

	public String getSsodbsharding() {
		return ssodbsharding;
	}

	public void setSsodbsharding(String ssodbsharding) {
		this.ssodbsharding = ssodbsharding;
	}

	/**
	 * The field must be set first: a null value makes equals throw NullPointerException, and any
	 * text other than exactly "true" (for example "TRUE") gives false.
	 */
	public boolean isSsodbsharding() {
		return ssodbsharding.equals("true");
	}

	/**
	 * Lets code such as the startup context check switch sharding off without handling strings;
	 * false stores "false", which isSsodbsharding then reads as false.
	 */
	public void setSsodbsharding(boolean ssodbsharding) {
		if (ssodbsharding) {
			this.ssodbsharding = "true";
		}
		else {
			this.ssodbsharding = "false";
		}
	}

	public String getUpdatebackup() {
		return updatebackup;
	}

	public void setUpdatebackup(String updatebackup) {
		this.updatebackup = updatebackup;
	}

	/**
	 * Needs a non-null value; for example "yes" and "config" give true, while "no" or "" give
	 * false.
	 */
	public boolean isUpdatebackup() {
		if (updatebackup.equals("yes") || updatebackup.equals("config")) {
			return true;
		}
		else {
			return false;
		}
	}

}
