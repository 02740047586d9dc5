/*
 * Lombok bean for one online user: account, name and login time, the time held as a string rather
 * than a date.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 在线用户（token 在 BaseDomain 中）
 */
@Getter
@Setter
public class OnlineUserDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String usercode; // 用户账号
	private String username; // 用户姓名
	private String logintime; // 登录时间
}
