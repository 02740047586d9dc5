/*
 * Carries one gray-release target pairing an object with an app; used in the lists that add or
 * delete targets and in gray query results.
 */
package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 灰度发布目标（tb_app_graypublish）
 */
@Getter
@Setter
public class AppGraypublishDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String objid; // 灰度目标
	private String appid; // APP标识
}
