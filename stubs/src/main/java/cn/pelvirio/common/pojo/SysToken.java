/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysToken extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String tokenid;
	private String exptime;
	private String iplimit;
	private String userid;
	private String url;
	private String opentoken;
	private String tokentype;
	private String createtime;
}
