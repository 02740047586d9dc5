/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysSyslog extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String syslogid;
	private String optsn;
	private String classname;
	private String exceptiontype;
	private String exceptioncontent;
	private String logtime;
	private String opttime;
	private String remark;
	private String logtimebegin;
	private String logtimeend;
}
