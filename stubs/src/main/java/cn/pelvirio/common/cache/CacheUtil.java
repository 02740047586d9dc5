/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.cache;

import java.util.concurrent.ConcurrentHashMap;

/** 进程内缓存：值按引用保存 */
public class CacheUtil {
	private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

	public static void add(String key, Object value) {
		put(key, value);
	}

	/** 不存在时返回null */
	public static Object query(String key) {
		return key == null ? null : cache.get(key);
	}

	/** 不存在时新增 */
	public static void update(String key, Object value) {
		put(key, value);
	}

	private static void put(String key, Object value) {
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}
}
