/*
 * Lombok bean for one message-to-user record: both ids and the send time as strings, all null
 * until set.
 */
package cn.pelvirio.fsdp.service.message.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 消息发送记录（tb_sys_messageuser）
 */
@Getter
@Setter
public class SysMessageUserDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String messageid; // 消息标识
	private String userid; // 用户标识
	private String sendtime; // 发送时间
}
