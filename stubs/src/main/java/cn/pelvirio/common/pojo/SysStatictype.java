/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysStatictype extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String typeid;
	private String typename;
	private String typedesc;
	private String configtype;
	private String lvl;
	private String moduleid;
	private String modulename;
	private String datatype;
	private String minlength;
	private String maxlength;
	private String remark;
}
