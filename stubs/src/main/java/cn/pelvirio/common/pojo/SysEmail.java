/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysEmail extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String emailid;
	private String emailaddr;
	private String ccemailaddr;
	private String subject;
	private String emailcontent;
	private String effdate;
	private String state;
	private String optsn;
	private String remark;
	private String attachment;
	private String effdatebegin;
	private String effdateend;
}
