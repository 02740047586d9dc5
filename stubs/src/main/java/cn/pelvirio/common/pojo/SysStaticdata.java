/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysStaticdata extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String typeid;
	private String attrname;
	private String attrvalue;
	private int orderseq;
	private String remark;
}
