/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysOrganization extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String orgid;
	private String orgname;
	private String orgtype;
	private String orgdesc;
	private String parentorgid;
	private String parentorgname;
	private String linkman;
	private String phoneno;
	private String address;
	private String remark;
}
