/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysConfigureuserparam extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String paramid;
	private String paramname;
	private String paramvalue;
	private String configtypeid;
	private String configtypename;
	private String configtypelvl;
	private String userid;
	private String username;
	private String optsn;
	private String remark;
}
