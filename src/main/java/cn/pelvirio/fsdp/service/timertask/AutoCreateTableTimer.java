/*
 * Runs AutoCreateTableService.create() and reports success. Any result from create() is ignored,
 * so success is returned whenever the call doesn't throw.
 */
package cn.pelvirio.fsdp.service.timertask;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.dbtable.AutoCreateTableService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoCreateTableTimer {
	@Autowired
	private AutoCreateTableService service;

	public ReturnValueDomain<String> create(){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		service.create();
		return ret.setSuccess("自动建表执行完成");
	}
}
