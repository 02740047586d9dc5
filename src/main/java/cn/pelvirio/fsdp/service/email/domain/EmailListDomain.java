/*
 * Holds a list of SysEmail records in a serializable BaseDomain, with Lombok generating its getter
 * and setter.
 */
package cn.pelvirio.fsdp.service.email.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysEmail;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EmailListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;
	/**
	 * Has no initializer, so it stays null until a caller sets it.
	 */
	private List<SysEmail> emaillist;
}
