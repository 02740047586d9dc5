/*
 * Holds one app upgrade record linking a target object to a version, with the state and time of
 * its upgrade, all kept as strings.
 */
package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * APP更新记录（tb_app_upgraderec）
 */
@Getter
@Setter
public class AppUpgraderecDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String uprecid; // 更新记录标识
	private String objid; // 目标对象
	private String state; // 状态
	private String upgradetime; // 更新时间
	private String versionid; // 版本标识
}
