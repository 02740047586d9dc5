/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.excel;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** Excel列：index列号(从0开始)，code属性名，name表头 */
@Getter
@Setter
public class HeaderDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String index;
	private String code;
	private String name;

	public HeaderDomain(String index, String code, String name) {
		this.index = index;
		this.code = code;
		this.name = name;
	}
}
