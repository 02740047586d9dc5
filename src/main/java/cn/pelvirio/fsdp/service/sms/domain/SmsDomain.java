/*
 * Data for one templated SMS: the phone number, the template id and an array of parameter values,
 * with accessors from Lombok.
 */
package cn.pelvirio.fsdp.service.sms.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 容联云通讯模板短信
 */
@Getter
@Setter
public class SmsDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String phoneno; // 手机号码
	private String templateid; // 模板编号
	private String[] content; // 模板参数
}
