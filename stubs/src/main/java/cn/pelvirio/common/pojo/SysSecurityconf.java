/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysSecurityconf extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String passwdtype;
	private int validday;
	private int minlength;
	private int maxlength;
	private int specialnum;
	private int capitalnum;
	private int lowercasenum;
	private int digitalnum;
	private String remark;
}
