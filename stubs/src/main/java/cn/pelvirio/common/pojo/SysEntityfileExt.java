/* Stand-in for the maker's common library (not published): row bean written from its callers in this project. */
package cn.pelvirio.common.pojo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SysEntityfileExt extends SysEntityfile {
	private static final long serialVersionUID = 1L;

	private String temppath;
	private String chunk;
	private int chunks;
	private long chunksize;
	private boolean thumbnail;
	private String checkcode;
	private String checkdesc;
}
