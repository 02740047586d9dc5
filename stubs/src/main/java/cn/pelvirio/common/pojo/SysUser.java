/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysUser extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String userid;
	private String usercode;
	private String personid;
	private String effdate;
	private String expdate;
	private String state;
	private String loginpasswd;
	private String busipasswd;
	private String authcode;
	private String createtime;
	private String lastbptime;
	private String lastlptime;
	private String remark;
	private String personname;
	private String gender;
	private String idnumber;
	private String phoneno;
	private String email;
	private String postcode;
	private String address;
	private String photofile;
	private String effdatebegin;
	private String effdateend;
	private String expdatebegin;
	private String expdateend;
	private String createtimebegin;
	private String createtimeend;
}
