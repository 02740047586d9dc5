/*
 * Spring singleton that stores, reads and deletes Redis values under keys prefixed with "SERVICE";
 * each stored value lives one hour.
 */
package cn.pelvirio.fsdp.server.util;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class RedisUtil {

	/**
	 * The prefix is joined with no separator, so key "abc" becomes "SERVICEabc".
	 */
	private static String KEYHEADER = "SERVICE";

	@Autowired
	private RedisTemplate<String, String> redisTemplate;

	@Resource(name = "redisTemplate")
	private ValueOperations<String, Object> valueOps;

	public void setObject(String key, Object obj) {
		//写入数据，1小时后过期
		valueOps.set(KEYHEADER+key, obj);
		// The expiry must follow the set: the write replaces any earlier timeout, and setting one
		// on a key that does not exist has no effect.
		redisTemplate.expire(KEYHEADER+key, 3600L, TimeUnit.SECONDS);
	}

	public Object getObject(String key) {
		return valueOps.get(KEYHEADER+key);
	}
	
	public void delete(String key) {
		redisTemplate.delete(KEYHEADER+key);
	}

}
