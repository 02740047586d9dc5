/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysRole extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String orgid;
	private String orgname;
	private String roleid;
	private String rolename;
	private String rolelvl;
	private String roletype;
	private String dutydesc;
	private Integer usercount;
	private String state;
	private String remark;
}
