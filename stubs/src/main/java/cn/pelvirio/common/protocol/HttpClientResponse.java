/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.protocol;

import java.io.Serializable;

/** HTTP应答：code为HTTP状态码，连接失败时为-1 */
public class HttpClientResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private String body;
	private byte[] data;

	HttpClientResponse(int code, String message, String body, byte[] data) {
		this.code = code;
		this.message = message;
		this.body = body;
		this.data = data;
	}

	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getBody() {
		return body;
	}

	byte[] getData() {
		return data;
	}
}
