/*
 * Plain Lombok request bean for an upgrade check; version is the one double field, so a value like
 * 1.10 equals 1.1, unlike a string comparison.
 */
package cn.pelvirio.fsdp.service.upgrade.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 升级检查：客户端传 appid/objid/version，返回安装包（tb_sys_appupgradeinspkg）
 */
@Getter
@Setter
public class AppUpgrade extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String appid; // 应用标识
	private String versiontype; // 版本类型
	private double version; // 版本号（数值比较）
	private String objid; // 升级对象
}
