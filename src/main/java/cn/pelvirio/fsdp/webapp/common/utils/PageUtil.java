/*
 * Converts the grid's page and rows request parameters into a PageParamDomain, and wraps a result
 * list with its total into the total/rows map returned to list views.
 */
package cn.pelvirio.fsdp.webapp.common.utils;

import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.non.NonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PageUtil {

	public static Map<String, Object> build(Object object, long total){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("total", total);
		map.put("rows", object);
		return map;
	}

	public static PageParamDomain getPageParam(HttpServletRequest request){
		PageParamDomain page = new PageParamDomain();
		String pageindex = request.getParameter("page");
		String rownumperpage = request.getParameter("rows");
		// Absent values default to page 1 with 20 rows. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		if (NonUtil.isNon(pageindex)){
			pageindex = "1";
		}
		if (NonUtil.isNon(rownumperpage)){
			rownumperpage = "20";
		}
		page.setPageindex(Integer.valueOf(pageindex));
		page.setRownumperpage(Integer.valueOf(rownumperpage));
		return page;
	}
}
