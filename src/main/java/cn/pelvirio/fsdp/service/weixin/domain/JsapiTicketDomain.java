/*
 * Lombok bean holding one string, the ticket value taken from a jsapi_ticket response.
 */
package cn.pelvirio.fsdp.service.weixin.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 微信 jsapi_ticket 接口返回
 */
@Getter
@Setter
public class JsapiTicketDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String ticket;
}
