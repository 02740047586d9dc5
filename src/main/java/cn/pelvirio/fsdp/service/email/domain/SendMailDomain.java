/*
 * Declares no fields of its own; beyond serialVersionUID it holds only what BaseDomain provides.
 */
package cn.pelvirio.fsdp.service.email.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 待发送邮件（SendMailListDomain 的元素；无调用方读写成员）
 */
public class SendMailDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;
}
