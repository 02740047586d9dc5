/*
 * Carries one app's identity, name, description and operation audit fields; it is the argument of
 * the proxy's add, update, delete, queryById and importexcel calls.
 */
package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * APP信息（tb_app_appinfo）；hisid 为导入时上传文件的标识
 */
@Getter
@Setter
public class AppinfoDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String appid; // APP标识
	private String appname; // APP名称
	private String appdesc; // APP描述
	private String remark; // 备注
	private String opuserid; // 操作人
	private String optime; // 操作时间
	private String optsn; // 操作流水
	private String hisid; // 导入文件标识
}
