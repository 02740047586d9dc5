/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysOpenuser extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String openid;
	private String userid;
	private String platform;
	private String remark;
}
