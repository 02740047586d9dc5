/*
 * Lombok bean read by SimpleMailSender.sendHtmlMail. validate, read through isValidate, switches
 * SMTP authentication with userName and password. An empty port leaves the port property out. In
 * the to and cc lists each ';' is turned into ',' before parsing. Each attachment entry is
 * resolved to a file on disk.
 */
package cn.pelvirio.fsdp.service.email.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysSysfile;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 邮件发送信息（服务器、账号、收件人、内容、附件）
 */
@Getter
@Setter
public class MailSenderInfoDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String mailServerHost; // 邮件服务器地址
	private String mailServerPort; // 邮件服务器端口
	private String userName; // 登录用户名
	private String password; // 登录密码
	private boolean validate; // 是否需要身份验证
	private String fromAddress; // 发件人
	private String toAddress; // 收件人（;分隔）
	private String ccAddress; // 抄送（;分隔）
	private String subject; // 主题
	private String content; // 内容（HTML）
	private List<SysSysfile> attachFileNames; // 附件
}
