/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysModuleright extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String rightid;
	private String rightname;
	private String moduleid;
	private String modulename;
}
