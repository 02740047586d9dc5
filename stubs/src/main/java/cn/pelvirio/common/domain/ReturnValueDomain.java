/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/** 通用返回值：resultcode为SUCCESS时成功，其它任何代码均为失败 */
public class ReturnValueDomain<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String SUCCESS = "SUCCESS";
	public static final String FAIL = "FAIL";

	private String resultcode = SUCCESS;
	private String resultdesc;
	private T object;
	private List<ResultDomain> resultlist = new ArrayList<ResultDomain>();

	public ReturnValueDomain() {
	}

	public ReturnValueDomain(String resultcode, String resultdesc) {
		this.resultcode = resultcode;
		this.resultdesc = resultdesc;
	}

	@JSONField(deserialize = false)
	public ReturnValueDomain<T> setFail(String resultdesc) {
		this.resultcode = FAIL;
		this.resultdesc = resultdesc;
		return this;
	}

	public ReturnValueDomain<T> setFail(String resultdesc, T object) {
		this.object = object;
		return setFail(resultdesc);
	}

	@JSONField(deserialize = false)
	public ReturnValueDomain<T> setSuccess(String resultdesc) {
		this.resultcode = SUCCESS;
		this.resultdesc = resultdesc;
		return this;
	}

	public ReturnValueDomain<T> setSuccess(String resultdesc, T object) {
		this.object = object;
		return setSuccess(resultdesc);
	}

	@JSONField(serialize = false, deserialize = false)
	public boolean isSuccess() {
		return SUCCESS.equals(resultcode);
	}

	@JSONField(serialize = false, deserialize = false)
	public boolean isFail() {
		return !isSuccess();
	}

	public boolean hasFail() {
		return isFail();
	}

	/** 校验信息以分号连接 */
	@JSONField(serialize = false, deserialize = false)
	public String getResultlistString() {
		StringBuilder sb = new StringBuilder();
		if (resultlist != null) {
			for (ResultDomain rd : resultlist) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(rd.getResultdesc());
			}
		}
		return sb.toString();
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultdesc() {
		return resultdesc;
	}

	public void setResultdesc(String resultdesc) {
		this.resultdesc = resultdesc;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public List<ResultDomain> getResultlist() {
		return resultlist;
	}

	public void setResultlist(List<ResultDomain> resultlist) {
		this.resultlist = resultlist;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
