/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysEntityfile extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn;
	private String fileid;
	private String filename;
	private String filetype;
	private String filesize;
	private String hfilesize;
	private String filepath;
	private String createtime;
	private String creator;
	private String entityid;
	private String entityname;
	private long downloadcount;
	private String lastdownloadtime;
	private String code;
	private String remark;
}
