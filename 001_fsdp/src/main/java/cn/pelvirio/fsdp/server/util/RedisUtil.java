/*
 * Wraps Redis storage under string keys: every key gets a fixed header prefix, values are written
 * and read through value operations, and expiry and deletion go through the template.
 */
package cn.pelvirio.fsdp.server.util;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Component;

@Component
public class RedisUtil {

    private static String KEYHEADER = "WEBAPP";

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Resource(name = "redisTemplate")
    private ValueOperations<String, Object> valueOps;

    public void setObject(String key, Object obj) {
	valueOps.set(KEYHEADER + key, obj);
	// Expiry is applied after the write, so each set restarts a one-hour (3600 s) lifetime for
	// that key.
	redisTemplate.expire(KEYHEADER + key, 3600L, TimeUnit.SECONDS);
    }

    public Object getObject(String key) {
	return valueOps.get(KEYHEADER + key);
    }

    public void delete(String key) {
	redisTemplate.delete(KEYHEADER + key);
    }

}
