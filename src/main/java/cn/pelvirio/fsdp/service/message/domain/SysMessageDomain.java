package cn.pelvirio.fsdp.service.message.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 消息（tb_sys_message）；userid 为接收用户，hisid 为入历史流水
 */
@Getter
@Setter
public class SysMessageDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String messageid; // 消息标识
	private String apptype; // 应用类型
	private String title; // 标题
	private String content; // 内容
	private String scope; // 范围（all/user）
	private String createtime; // 创建时间
	private String state; // 状态
	private String optsn; // 操作流水
	private String optrid; // 操作人
	private String userid; // 接收用户
	private String hisid; // 历史流水
}
