/*
 * Runs a background thread that, once started, calls TokenService.clearExpToken about once a
 * minute to delete expired tokens. initialize must be called to start it and destory to stop it.
 * The volatile isRunning flag is the state those two methods share with the worker thread.
 */
package cn.pelvirio.fsdp.service.token;

import cn.pelvirio.common.bean.BeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Token清理定时器。 定时清理数据库过期Token
 */
public class TokenListener {
    private final Logger logger    = LoggerFactory.getLogger(getClass());
    private volatile boolean isRunning = false;
    private String       clearTimes;

    /**
     * @return the clearTimes
     */
    public String getClearTimes() {
        return clearTimes;
    }

    /**
     * @param clearTimes the clearTimes to set
     */
    public void setClearTimes(String clearTimes) {
        this.clearTimes = clearTimes;
    }

    public void initialize() {
        isRunning = true;
        start();
    }

    public void destory() {
        isRunning = false;
    }

    /**
     * 启动定时器
     */
    private void start() {
        new Thread() {
            public void run() {
                // The flag is checked only before each sleep. So after destory, one more cleanup
                // still runs when the current 60-second sleep ends, and then the loop exits.
                while (isRunning) {
                    try {
                        Thread.sleep(60 * 1000);
                    }
                    catch (InterruptedException e) {
                        //什么都不做
                    }
                    logger.debug("开始清理token！");
                    // The bean is fetched through BeanUtil on every pass rather than kept in a
                    // field.
                    TokenService tService = (TokenService) BeanUtil.getBean(
                        "tokenService", TokenService.class);
                    tService.clearExpToken();

                }
            }
        }.start();
    }
}
