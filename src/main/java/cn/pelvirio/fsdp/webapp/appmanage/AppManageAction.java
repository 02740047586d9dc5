/*
 * Web controller for app records, app versions and gray-publish entries. Each data mapping builds
 * a domain object from the request with FormUtil, calls the static service proxy and returns the
 * result. The three paged queries pair that filter with page parameters, pass a failed result
 * through unchanged, and otherwise convert the page into grid data. Gray entries are added in
 * batches from indexed parameter groups but deleted one per request.
 */
package cn.pelvirio.fsdp.webapp.appmanage;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.appmanage.AppManageServiceAPProxy;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishListDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * App management endpoints under /pelvirio/app. The page mappings return JSP view paths. The other
 * mappings write a ReturnValueDomain or paged grid data as the response body.
 */
@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/app")
public class AppManageAction {

	@RequestMapping("/applist")
	public String loginindex(HttpServletRequest request) throws Exception {
		return "/fsdp/app/appmanagelist.jsp";
	}

	@RequestMapping("/appadd")
	public String appadd(HttpServletRequest request) throws Exception {
		return "/fsdp/app/appmanageadd.jsp";
	}

	@RequestMapping("/apppublishpage")
	public Object jumpapppublish(HttpServletRequest request) throws Exception {
		return "/fsdp/app/apppublish.jsp";
	}

	@RequestMapping("/addgraypage")
	public Object addgraypage(HttpServletRequest request) throws Exception {
		return "/fsdp/app/addgray.jsp";
	}

	@RequestMapping("/appdetailpage")
	public Object appdetailpage(HttpServletRequest request) throws Exception {
		return "/fsdp/app/appdetail.jsp";
	}

	@RequestMapping("/query")
	@ResponseBody
	public Object query(HttpServletRequest request) throws Exception {
		AppinfoDomain app = FormUtil.request2Domain(request, AppinfoDomain.class);

		// Page parameters are read from the request separately and travel alongside the filter in
		// the query domain.
		PageParamDomain pageparam = PageUtil.getPageParam(request);
		AppinfoQueryDomain appquerydomain = new AppinfoQueryDomain();
		appquerydomain.setAppinfo(app);
		appquerydomain.setPageparam(pageparam);

		ReturnValueDomain<PageDomain<AppinfoDomain>> ret = AppManageServiceAPProxy.query(appquerydomain);
		// A failed result goes back as-is, so the client receives the service's error wrapper
		// instead of grid data.
		if (ret.isFail()) {
			return ret;
		}
		PageDomain<AppinfoDomain> page = ret.getObject();
		// The grid payload is built from the page's data list and its row count.
		return PageUtil.build(page.getDatalist(), page.getRowcount());
	}

	@RequestMapping("/querybyid")
	@ResponseBody
	public Object queryById(HttpServletRequest request) throws Exception {
		AppinfoDomain app = FormUtil.request2Domain(request, AppinfoDomain.class);

		// Returned without checking for failure, so success and error share the same wrapper shape
		// in the response.
		ReturnValueDomain<AppinfoDomain> ret = AppManageServiceAPProxy.queryById(app);
		return ret;
	}

	@RequestMapping("/queryappversion")
	@ResponseBody
	public Object queryAppVersion(HttpServletRequest request) throws Exception {
		AppversionDomain app = FormUtil.request2Domain(request, AppversionDomain.class);

		PageParamDomain pageparam = PageUtil.getPageParam(request);
		AppversionQueryDomain appquerydomain = new AppversionQueryDomain();
		appquerydomain.setAppversion(app);
		appquerydomain.setPageparam(pageparam);

		ReturnValueDomain<PageDomain<AppversionDomain>> ret = AppManageServiceAPProxy.queryAppVersion(appquerydomain);
		// Same failure pass-through and grid conversion as the app query, applied to version
		// pages.
		if (ret.isFail()) {
			return ret;
		}
		PageDomain<AppversionDomain> page = ret.getObject();
		return PageUtil.build(page.getDatalist(), page.getRowcount());
	}

	@RequestMapping("/add")
	@ResponseBody
	public Object add(HttpServletRequest request) throws Exception {
		AppinfoDomain app = FormUtil.request2Domain(request, AppinfoDomain.class);

		ReturnValueDomain<String> ret = AppManageServiceAPProxy.add(app);
		return ret;
	}

	@RequestMapping("/addappversion")
	@ResponseBody
	public Object addAppVersion(HttpServletRequest request) throws Exception {
		AppversionDomain app = FormUtil.request2Domain(request, AppversionDomain.class);

		ReturnValueDomain<String> ret = AppManageServiceAPProxy.addAppVersion(app);
		return ret;
	}

	@RequestMapping("/update")
	@ResponseBody
	public Object update(HttpServletRequest request) throws Exception {
		AppinfoDomain app = FormUtil.request2Domain(request, AppinfoDomain.class);

		ReturnValueDomain<String> ret = AppManageServiceAPProxy.update(app);
		return ret;
	}

	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request) throws Exception {
		// The id parameter is passed unparsed as the app id, and no other request field reaches
		// the service.
		String idsstr = request.getParameter("id");
		AppinfoDomain pushapp = new AppinfoDomain();
		pushapp.setAppid(idsstr);
		ReturnValueDomain<String> ret = AppManageServiceAPProxy.delete(pushapp);
		return ret;
	}

	@RequestMapping("/addgray")
	@ResponseBody
	public Object addGray(HttpServletRequest request) throws Exception {
		String counterstr = request.getParameter("counterstr");
		String indexstr = request.getParameter("indexstr");
		String seperator = request.getParameter("seperator");

		// counterstr and indexstr are converted to ints and later passed, together with seperator,
		// to the batch binding as the count and start index.
		int counter = ConvertUtil.stringToInteger(counterstr);
		int startIndex = ConvertUtil.stringToInteger(indexstr);

		int paramcount = request.getParameterMap().size();
		// The count is capped at the number of distinct parameter names, e.g. counter 50 with 12
		// parameters binds with 12.
		if (counter > paramcount) {
			counter = paramcount;
		}

		List<AppGraypublishDomain> list = FormUtil.request2Domain(request, AppGraypublishDomain.class, startIndex,
				counter, seperator);

		AppGraypublishListDomain listdomain = new AppGraypublishListDomain();
		listdomain.setGraylist(list);

		ReturnValueDomain<String> ret = AppManageServiceAPProxy.addGrayObject(listdomain);
		return ret;
	}

	@RequestMapping("/deletegray")
	@ResponseBody
	public Object deleteGray(HttpServletRequest request) throws Exception {
		AppGraypublishDomain app = FormUtil.request2Domain(request, AppGraypublishDomain.class);

		// The single bound entry is wrapped in a list because the service's delete takes a list
		// domain.
		List<AppGraypublishDomain> graylist = new ArrayList<AppGraypublishDomain>();
		graylist.add(app);
		AppGraypublishListDomain listdomain = new AppGraypublishListDomain();
		listdomain.setGraylist(graylist);

		ReturnValueDomain<String> ret = AppManageServiceAPProxy.deletGray(listdomain);
		return ret;
	}

	@RequestMapping("/querygray")
	@ResponseBody
	public Object queryGray(HttpServletRequest request) throws Exception {
		AppGraypublishDomain app = FormUtil.request2Domain(request, AppGraypublishDomain.class);

		PageParamDomain pageparam = PageUtil.getPageParam(request);
		AppGraypublishQueryDomain appquerydomain = new AppGraypublishQueryDomain();
		appquerydomain.setAppgray(app);
		appquerydomain.setPageparam(pageparam);

		ReturnValueDomain<PageDomain<AppGraypublishDomain>> ret = AppManageServiceAPProxy.queryGray(appquerydomain);
		// Same failure pass-through and grid conversion as the other paged queries, applied to
		// gray entries.
		if (ret.isFail()) {
			return ret;
		}
		PageDomain<AppGraypublishDomain> page = ret.getObject();
		return PageUtil.build(page.getDatalist(), page.getRowcount());
	}

	@RequestMapping(value = "/importgray", method = RequestMethod.POST)
	@ResponseBody
	public Object importGray(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only POST requests reach this method. The bound AppinfoDomain is the only input to
		// importexcel, and its import result is returned unchanged.
		AppinfoDomain entityfile = FormUtil.request2Domain(request, AppinfoDomain.class);

		ReturnValueDomain<FileImportResultDomain> ret = AppManageServiceAPProxy.importexcel(entityfile);
		return ret;
	}

}
