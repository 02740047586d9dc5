/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysViewtree extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String viewid;
	private String viewname;
	private String nodeid;
	private String nodename;
	private String parentnodeid;
	private String orderseq;
	private String moduleid;
	private String permissionid;
	private String permissionname;
	private String permissionentry;
	private String isnavigation;
	private String rightid;
	private String rightname;
	private String rightentry;
	private String remark;
}
