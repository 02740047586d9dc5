/*
 * Declares no fields; LoginService.addAppLog reads only its token and its toString text.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * APP日志（LoginService.addAppLog 的入参；无调用方读写成员）
 */
public class AppLog extends BaseDomain {
	private static final long serialVersionUID = 1L;
}
