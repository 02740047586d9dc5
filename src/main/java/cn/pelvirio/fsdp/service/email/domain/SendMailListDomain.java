/*
 * Wraps a list of SendMailDomain entries in a serializable BaseDomain, with Lombok accessors for
 * that list.
 */
package cn.pelvirio.fsdp.service.email.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class SendMailListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;
	@Getter
	@Setter
	private List<SendMailDomain> sendmails;
		
}
