/*
 * Wraps a list of gray-release targets, so addGrayObject and deletGray can send several targets in
 * one call.
 */
package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 灰度发布目标列表
 */
@Getter
@Setter
public class AppGraypublishListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<AppGraypublishDomain> graylist;
}
