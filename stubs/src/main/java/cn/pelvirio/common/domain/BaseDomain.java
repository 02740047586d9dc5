/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;

import lombok.Getter;
import lombok.Setter;

/** 所有域对象的基类 */
@Getter
@Setter
public class BaseDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String token;
	private String orgnode;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
