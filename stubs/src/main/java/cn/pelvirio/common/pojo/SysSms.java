/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysSms extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String smsid;
	private String phoneno;
	private String effdate;
	private String smscontent;
	private String state;
	private String optsn;
	private String remark;
	private String effdatebegin;
	private String effdateend;
}
