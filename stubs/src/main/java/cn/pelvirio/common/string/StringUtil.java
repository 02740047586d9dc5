/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.string;

public class StringUtil {
	/** 左补0至length位；已不短于length时原样返回 */
	public static String preFillZero(String str, int length) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
