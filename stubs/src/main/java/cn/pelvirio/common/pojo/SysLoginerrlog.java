/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/** 登录错误记录（tb_sys_loginerrlog）：每个登录账号一行，errornum为连续登录失败次数 */
@Getter
@Setter
public class SysLoginerrlog extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String account;
	private Integer errornum;
	private String ipaddr;
	private String loginsource;
	private String errtime;
}
