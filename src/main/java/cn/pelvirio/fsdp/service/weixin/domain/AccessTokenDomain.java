/*
 * Lombok bean holding one string, the access_token; the field keeps the snake_case spelling of
 * that response key.
 */
package cn.pelvirio.fsdp.service.weixin.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 微信 access_token 接口返回
 */
@Getter
@Setter
public class AccessTokenDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String access_token;
}
