/*
 * Contract for a pluggable ticket check that PelvirioSsoFilter loads by class name when its
 * validation URL starts with "class:"; the account field carries the ticket.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPelvirioSsoAuth {
	public ReturnValueDomain<LoginDomain> auth(HttpServletRequest request, HttpServletResponse response, AccountDomain accountdomain);
}
