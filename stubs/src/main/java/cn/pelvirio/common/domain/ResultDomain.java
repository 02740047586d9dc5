/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Getter;
import lombok.Setter;

/** 单条校验/导入结果 */
@Getter
@Setter
public class ResultDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String resultcode;
	private String resultdesc;

	@JSONField(deserialize = false)
	public ResultDomain setFail(String resultdesc) {
		this.resultcode = ReturnValueDomain.FAIL;
		this.resultdesc = resultdesc;
		return this;
	}
}
