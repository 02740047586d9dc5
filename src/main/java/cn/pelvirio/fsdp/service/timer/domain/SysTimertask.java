package cn.pelvirio.fsdp.service.timer.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 定时任务（tb_sys_timertask）；beanname 为类名，method 为无参方法名
 */
@Getter
@Setter
public class SysTimertask extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String id; // 任务标识
	private String name; // 任务名称
	private String beanname; // bean类名
	private String method; // 方法名
	private String cron; // CRON表达式
	private String optdate; // 操作时间
	private String optrid; // 操作人
	private String optsn; // 操作流水
}
