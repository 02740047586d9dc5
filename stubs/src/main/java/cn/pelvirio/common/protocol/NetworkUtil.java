/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.protocol;

public class NetworkUtil {
	/** 对url发GET，应答200时为true */
	public static boolean isUrlConnectable(String url) {
		return HttpClientUtil.execute("GET", url, null, null, null).getCode() == 200;
	}
}
