/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.id;

import java.util.UUID;

public class KeyUtil {
	/** 32位唯一键（不带横线的UUID） */
	public static String getKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
