/*
 * Carries a list of SysToken records as one serializable BaseDomain payload, with Lombok
 * generating its getter and setter.
 */
package cn.pelvirio.fsdp.service.token.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysToken;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 令牌列表
 */
@Getter
@Setter
public class TokenListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysToken> tokenlist;
}
