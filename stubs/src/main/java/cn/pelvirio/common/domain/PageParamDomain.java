/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** 分页参数：pageindex从1开始；rownumperpage<=0表示全部行；primarykey为排序列 */
@Getter
@Setter
public class PageParamDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageindex = 1;
	private int rownumperpage;
	private String primarykey;

	public PageParamDomain() {
	}

	public PageParamDomain(int pageindex, int rownumperpage) {
		this.pageindex = pageindex;
		this.rownumperpage = rownumperpage;
	}

	/** ppd为null时新建（第1页、全部行），并带上给定的排序列 */
	public static PageParamDomain getDefault(PageParamDomain ppd, String primarykey) {
		PageParamDomain ret = ppd == null ? new PageParamDomain() : ppd;
		ret.setPrimarykey(primarykey);
		return ret;
	}
}
