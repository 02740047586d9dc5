/*
 * Runs a background thread that clears expired tokens about once a minute, by calling the
 * "tokenService" bean's clearExpToken with the configured clearTimes value. Calling initialize
 * sets the running flag and starts the thread, and destory clears the flag so the loop stops.
 */
package cn.pelvirio.fsdp.service.login;

import cn.pelvirio.fsdp.server.util.BeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenListener {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Volatile so the worker thread sees destory's change; the flag is checked before each sleep,
	 * so a clear can still run once after destory is called mid-sleep.
	 */
	private volatile boolean isRunning = false;

	private String clearTimes;

	public String getClearTimes() {
		return this.clearTimes;
	}

	public void setClearTimes(String clearTimes) {
		this.clearTimes = clearTimes;
	}
	
	public void initialize() {
		this.isRunning = true;
		this.start();
	}
	
	public void destory() {
		this.isRunning = false;
	}
	
	private void start() {
		Thread t = new Thread() {
			@Override
			public void run() {
				while(isRunning) {
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
					}
					logger.debug("开始清理token！");
					// The bean is looked up on each pass rather than held in a field.
					TokenService tService = BeanUtil.getBean("tokenService", TokenService.class);
					tService.clearExpToken(clearTimes);
				}
			}
		};
		t.start();
	}

}
