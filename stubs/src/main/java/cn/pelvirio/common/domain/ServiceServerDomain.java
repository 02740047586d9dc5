/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** 服务所在服务器 */
@Getter
@Setter
public class ServiceServerDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serverip;
	private int serverport;
	private String servercontextpath;
}
