/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.valid;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** 校验项：属性名、中文描述、是否可为空、数据类型 */
@Getter
@Setter
public class ValidateItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String desc;
	private boolean nullable;
	private DataType datatype;

	public ValidateItem(String name, String desc, boolean nullable, DataType datatype) {
		this.name = name;
		this.desc = desc;
		this.nullable = nullable;
		this.datatype = datatype;
	}
}
