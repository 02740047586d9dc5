/*
 * Plain bean with one hand-written getter and setter per field, and no checks or conversions.
 * LoginService.sysinit passes an instance as the parameter source of a query that names
 * :loginsource, which ties that property name to the SQL. The other fields simply travel with the
 * object.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 登录账号域对象
 */
public class AccountDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private String account;//账号
	private String passwd;//密码
	private String ipaddr;//登录IP
	private String loginsource;//登录来源
	private String verifycode;//验证码
	private String sessionid;//会话编号

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public String getLoginsource() {
		return loginsource;
	}
	public void setLoginsource(String loginsource) {
		this.loginsource = loginsource;
	}
	public String getVerifycode() {
		return verifycode;
	}
	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
