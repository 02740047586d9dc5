/*
 * Lombok bean with two string fields and no checks; both start null until set.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 第三方登录回调的授权码；state 为平台
 */
@Getter
@Setter
public class AuthCode extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String code; // 授权码
	private String state; // 平台
}
