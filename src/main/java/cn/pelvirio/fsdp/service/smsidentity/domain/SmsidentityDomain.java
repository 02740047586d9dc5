/*
 * Holds three string fields of an SMS verification request (an opcode, the account and the kind of
 * code) as a plain BaseDomain bean with getters and setters.
 */
package cn.pelvirio.fsdp.service.smsidentity.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * AP接口使用的短信验证对象，继承BaseDomain.<br>
 */
public class SmsidentityDomain extends BaseDomain{

	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Stored as given; nothing in this class checks or interprets the value.
	 */
	private String opcode;
//账号
	private String account;
//是什么种类的验证码
	private String codetype;
	public String getOpcode() {
		return opcode;
	}
	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getCodetype() {
		return codetype;
	}
	public void setCodetype(String codetype) {
		this.codetype = codetype;
	}
	
	
	
}
