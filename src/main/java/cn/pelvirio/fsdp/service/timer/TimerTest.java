/*
 * A component with one method that logs a debug line and returns a fixed success result. It has no
 * side effects, which makes it a harmless target for a scheduled task.
 */
package cn.pelvirio.fsdp.service.timer;

import cn.pelvirio.common.domain.ReturnValueDomain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TimerTest {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	public ReturnValueDomain<String> test(){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		logger.debug("timer test");
		return ret.setSuccess("执行测试成功");
	}
	 
}
