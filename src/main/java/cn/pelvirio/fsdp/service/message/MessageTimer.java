/*
 * Wakes every thread registered in MESSAGE_MAP so that each waiting long-poll request queries
 * again. The static running flag makes a call return at once while another pass is still
 * iterating.
 */
package cn.pelvirio.fsdp.service.message;

import cn.pelvirio.common.cache.CacheUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MessageTimer {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private static boolean running = false;
	
	public void schedule() {
		logger.debug("消息触发器执行");
		if (running) {
			return;
		}
		running = true;
		Object obj = CacheUtil.query("MESSAGE_MAP");
		if (obj == null) {
			running = false;
			return;
		}
		ConcurrentHashMap<String, Thread> messagemap = (ConcurrentHashMap<String, Thread>) obj;
		
		Iterator<String> ite = messagemap.keySet().iterator();
		while (ite.hasNext()) {
			String token = ite.next();
			Thread t = messagemap.get(token);
			if (t == null) {
				continue;
			}
			// notify must hold the thread's monitor, the same one the waiter uses in wait.
			synchronized (t) {
				t.notify();
			}
		}
		
		running = false;
	}
}
