package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * APP版本（tb_app_appversion）；objid 为版本检查的目标对象
 */
@Getter
@Setter
public class AppversionDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String versionid; // 版本标识
	private String version; // 版本号
	private String fileid; // 安装包文件
	private String publisher; // 发布人
	private String publishtime; // 发布时间
	private String demand; // 升级要求
	private String versiontype; // 版本类型
	private String uptype; // 升级类型
	private String appid; // APP标识
	private String content; // 版本说明
	private String platform; // 平台
	private String tag; // 标签
	private String objid; // 目标对象
}
