/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysQuestion extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String questionid;
	private String title;
	private String questiondesc;
	private String happentime;
	private String initiator;
	private String initiatorname;
	private String createtime;
	private String status;
	private String dealman;
	private String dealmanname;
	private String dealtime;
	private String dealdesc;
	private String attachment;
	private String opuserid;
	private String optime;
	private String optsn;
	private String remark;
	private String happentimebegin;
	private String happentimeend;
	private String createtimebegin;
	private String createtimeend;
	private String dealtimebegin;
	private String dealtimeend;
	private String optimebegin;
	private String optimeend;
}
