/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;

public class SortUtil {
	/** 排序后取一页；ppd为null或rownumperpage<=0时取全部 */
	public static <T> PageDomain<T> sortListByPage(ArrayList<T> list, Comparator<T> comparator, PageParamDomain ppd) {
		if (comparator != null) {
			Collections.sort(list, comparator);
		}
		if (ppd == null) {
			ppd = new PageParamDomain();
		}
		int rowcount = list.size();
		int pageindex = ppd.getPageindex() <= 0 ? 1 : ppd.getPageindex();
		int rows = ppd.getRownumperpage();
		PageDomain<T> pd = new PageDomain<T>();
		pd.setPageParam(ppd);
		pd.setRowcount(rowcount);
		pd.setPageindex(pageindex);
		if (rows <= 0) {
			pd.setPagecount(rowcount > 0 ? 1 : 0);
			pd.setDatalist(new ArrayList<T>(list));
			return pd;
		}
		pd.setPagecount((rowcount + rows - 1) / rows);
		int from = (int) Math.min((long) (pageindex - 1) * rows, rowcount);
		int to = Math.min(from + rows, rowcount);
		pd.setDatalist(new ArrayList<T>(list.subList(from, to)));
		return pd;
	}
}
