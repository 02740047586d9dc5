/*
 * Carries one verification code with its business code, session id, optsn and creation time;
 * Lombok generates the accessors that the proxy callers use.
 */
package cn.pelvirio.fsdp.service.oper.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作验证码（图形/短信）；optsn 为业务来源
 */
@Getter
@Setter
public class OperCodeDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String opcode; // 业务代码
	private String verifycode; // 验证码
	private String sessionid; // 会话标识
	private String optsn; // 业务来源
	private Date createtime; // 生成时间
}
