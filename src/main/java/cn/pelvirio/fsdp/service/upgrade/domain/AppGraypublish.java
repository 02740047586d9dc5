/*
 * Plain Lombok data bean whose four fields, the upgrade time included, are all strings, so no date
 * or state parsing happens here.
 */
package cn.pelvirio.fsdp.service.upgrade.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 灰度发布对象（tb_sys_graypublish）
 */
@Getter
@Setter
public class AppGraypublish extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String appid; // 应用标识
	private String objid; // 升级对象
	private String state; // 状态
	private String upgradetime; // 升级时间
}
