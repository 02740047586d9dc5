/*
 * Holds the service's settings as plain strings, plus two sets of URIs, which are filled through
 * setters and read back through getters. Only isUpdatebackup and setSsodbsharding convert between
 * text and booleans.
 */
package cn.pelvirio.fsdp.server.framework;

import java.util.Set;

/**
 * Every field is a String except the two URI sets, so callers compare text values such as "yes"
 * rather than booleans.
 */
public class ServiceConfig {
	//token管理器
	private String tokenmananger;
	//是否允许远程登录
	private String remotelogin;
	//登录来源
	private String loginsource;
	//开发者模式
	private String developeruser;
	//服务监听
	private String servicemonitor;
	//jdbc监控
	private String jdbcmonitor;
	//日志模式
	private String loglevel;
	//升级是否备份
	private String updatebackup;
	//不需要token验证的uri
	private Set<String> notokenauth;
	//不需要token验证的uri-启用之前
	private Set<String> startnotokenauth;
	//服务类型
	private String servicetype;
	/** 是否进行单点登陆的sso表分表，值为true表示分表 */
	private String ssodbsharding;
	
	public String getDeveloperuser() {
		return developeruser;
	}
	public void setDeveloperuser(String developeruser) {
		this.developeruser = developeruser;
	}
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
	public Set<String> getNotokenauth() {
		return notokenauth;
	}
	/**
	 * The setter keeps the caller's set itself rather than a copy, so later changes to that set
	 * show through getNotokenauth.
	 */
	public void setNotokenauth(Set<String> notokenauth) {
		this.notokenauth = notokenauth;
	}
	public Set<String> getStartnotokenauth() {
		return startnotokenauth;
	}
	public void setStartnotokenauth(Set<String> startnotokenauth) {
		this.startnotokenauth = startnotokenauth;
	}
	public String getUpdatebackup() {
		return updatebackup;
	}
	public void setUpdatebackup(String updatebackup) {
		this.updatebackup = updatebackup;
	}
	/**
	 * The match is case-sensitive and exact: "yes" or "config" gives true, while "YES", "no" or
	 * any other text gives false.
	 */
	public boolean isUpdatebackup() {
		if (updatebackup.equals("yes") || updatebackup.equals("config")) {
			return true;
		}
		return false;
	}
	public String getTokenmananger() {
		return tokenmananger;
	}
	public void setTokenmananger(String tokenmananger) {
		this.tokenmananger = tokenmananger;
	}
	public String getRemotelogin() {
		return remotelogin;
	}
	public void setRemotelogin(String remotelogin) {
		this.remotelogin = remotelogin;
	}
	public String getLoginsource() {
		return loginsource;
	}
	public void setLoginsource(String loginsource) {
		this.loginsource = loginsource;
	}
	public String getServicetype() {
		return servicetype;
	}
	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}
	/**
	 * Stores the flag as "true" or "false".
	 */
	public void setSsodbsharding(boolean ssodbsharding) {
		// This is the only setter that takes a boolean, and ssodbsharding has no getter among the
		// members shown.
		if (ssodbsharding) {
			this.ssodbsharding = "true";
		}
		else {
			this.ssodbsharding = "false";
		}
	}
}
