/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** 一段二进制流（上传的文件部分或下载的内容） */
@Getter
@Setter
public class NetStreamDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String filename;
	private String contenttype;
	private byte[] data;
}
