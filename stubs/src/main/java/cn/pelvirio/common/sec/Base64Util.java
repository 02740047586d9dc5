/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.sec;

import java.util.Base64;

public class Base64Util {
	/** 标准Base64解码 */
	public static byte[] decode(String str) {
		return Base64.getDecoder().decode(str.trim());
	}
}
