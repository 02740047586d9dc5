/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** 分页结果 */
@Getter
@Setter
public class PageDomain<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<T> datalist;
	private long rowcount;
	private int pagecount;
	private int pageindex;
	private int rownumperpage;
	private PageParamDomain pageParam;

	/** 同时带上页码与每页行数 */
	public void setPageParam(PageParamDomain pageParam) {
		this.pageParam = pageParam;
		if (pageParam != null) {
			this.pageindex = pageParam.getPageindex();
			this.rownumperpage = pageParam.getRownumperpage();
		}
	}
}
