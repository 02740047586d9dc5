/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysLoginlog extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String loginid;
	private String userid;
	private String username;
	private String ipaddr;
	private String referipaddr;
	private String loginsource;
	private String logindate;
	private String state;
	private String logouttype;
	private String logoutdate;
	private String remark;
	private String logindatebegin;
	private String logindateend;
}
