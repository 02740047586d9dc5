/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysPerson extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String personid;
	private String personname;
	private String gender;
	private String idnumber;
	private String phoneno;
	private String email;
	private String postcode;
	private String address;
	private String photofile;
	private String remark;
}
