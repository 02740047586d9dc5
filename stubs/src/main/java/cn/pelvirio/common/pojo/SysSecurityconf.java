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
	private Integer validday;
	private Integer minlength;
	private Integer maxlength;
	private Integer specialnum;
	private Integer capitalnum;
	private Integer lowercasenum;
	private Integer digitalnum;
	private String remark;
}
