/*
 * Lombok bean of plain strings for a third-party user's identity and profile, plus the login IP
 * and source as in AccountDomain. Nothing is validated.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 第三方（微信/QQ/微博）账号登录信息
 */
@Getter
@Setter
public class OpenAccountDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String openid; // 第三方用户标识
	private String platform; // 平台
	private String nickname; // 昵称
	private String gender; // 性别
	private String photofile; // 头像
	private String ipaddr; // 登录IP
	private String loginsource; // 登录来源
}
