/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysBusilog extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String opcode;
	private String opname;
	private String opttime;
	private String optrid;
	private String optrname;
	private String opdesc;
	private String remark;
	private String opttimebegin;
	private String opttimeend;
}
