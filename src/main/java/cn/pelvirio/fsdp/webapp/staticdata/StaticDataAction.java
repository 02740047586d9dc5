/*
 * Spring MVC controller under /pelvirio/staticdata that manages static data types and their value
 * lists. Page mappings return JSP paths, while the JSON endpoints bind request parameters into
 * SysStatictype or SysStaticsql pojos through FormUtil, wrap them in query or change domains and
 * pass them to StaticsServiceAPProxy. Add, modify, delete and import call
 * WebCacheUtil.refreshStaticData after the service call, whatever its outcome, so the web-side
 * static data cache is reloaded. A type whose configtype is "keyvalue" carries explicit value
 * rows; any other type carries a SQL definition instead. Import and export go through
 * ServiceCaller, using the token of the session's login.
 */
package cn.pelvirio.fsdp.webapp.staticdata;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.NetStreamDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.file.FileDownloadUtil;
import cn.pelvirio.common.file.FileUploadUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysStaticsql;
import cn.pelvirio.common.pojo.SysStatictype;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.statics.StaticsServiceAPProxy;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStatictypeListDomain;
import cn.pelvirio.fsdp.webapp.common.WebCacheUtil;
import cn.pelvirio.fsdp.webapp.common.utils.ConfigureParamUtil;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

@Controller
@Scope("singleton")
@RequestMapping(value="/pelvirio/staticdata")
public class StaticDataAction {
	
	@RequestMapping(value="/list")
	public String list(HttpServletRequest request) throws Exception{
		return "/fsdp/staticdata/list.jsp";
	}
	
	
	@RequestMapping(value="/modifyindex")
	public String modifyindex(HttpServletRequest request) throws Exception{
		return "/fsdp/staticdata/modify.jsp";
	}
	
	/**
	 * 查询系统静态数据表，返回静态类型表pojo DATA
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/queryStaticdata")
	@ResponseBody
	public Object queryStaticdata(HttpServletRequest request) throws Exception{
		// Type fields bound from the request act as the filter; paging comes from the same request
		// through PageUtil.
		SysStatictype type = (SysStatictype) FormUtil.request2Domain(request, SysStatictype.class);
		StaticdataQueryDomain domain = new StaticdataQueryDomain();
		domain.setType(type);
		domain.setPageparam(PageUtil.getPageParam(request));
		
		ReturnValueDomain<PageDomain<StaticdataDomain>> ret = StaticsServiceAPProxy.query(domain);
		// A failed service result is returned unchanged, so the client sees the service's own
		// message.
		if(ret.isFail()){
			return ret;
		}
		
		PageDomain<StaticdataDomain> pageDomain = ret.getObject();
		List<StaticdataDomain> list = pageDomain.getDatalist();

		List<SysStatictype> typelist = new ArrayList<SysStatictype>();
		
		// For each type, its values are rendered as an HTML select and stored in the type's
		// remark, replacing any remark it had, so the list grid can show the values as a dropdown
		// column. Each value is HTML-escaped, and String.valueOf turns a null value into the text
		// "null".
		for(StaticdataDomain staticdomain : list){
			SysStatictype statictype = staticdomain.getStatictype();
			
			List<SysStaticdata> datalist = staticdomain.getStaticdatalist();
			StringBuffer select = new StringBuffer("<select style='width:150px;'>");
			for(SysStaticdata data : datalist){
				select.append("<option>"+HtmlUtils.htmlEscape(String.valueOf(data.getAttrvalue()))+"</option>");
			}
			select.append("</select>");
			
			statictype.setRemark(select.toString());
			typelist.add(statictype);
		}
		// The row count is the service's total, not typelist's size, so pagination covers all
		// matching types rather than just this page.
		return PageUtil.build(typelist, pageDomain.getRowcount());
	}
	/*************************** add *****************************/
	
	/**
	 * 向系统静态数据表新增属性值
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/addStaticdata")
	@ResponseBody
	public Object addStaticdata(HttpServletRequest request) throws Exception{
		StaticdataDomain domain = new StaticdataDomain();
		SysStatictype statictype = (SysStatictype) FormUtil.request2Domain(request, SysStatictype.class);
		domain.setStatictype(statictype);
		
		// Only the exact string "keyvalue" selects row binding; any other configtype, including
		// null, is treated as a SQL-backed type.
		if("keyvalue".equals(statictype.getConfigtype())){
			List<SysStaticdata> staticDataList = new ArrayList<SysStaticdata>();
			String data_attrname[] = request.getParameterValues("data_attrname");
			String data_attrvalue[] = request.getParameterValues("data_attrvalue");
			String data_orderseq[] = request.getParameterValues("data_orderseq");
			String data_remark[] = request.getParameterValues("data_remark");

			// The four parameter arrays are parallel and indexed by row position; the loop length
			// comes from data_attrname alone, so the other three must have at least as many
			// entries. When no data_attrname is sent, the list stays empty. Example: two rows
			// submitted give arrays of length 2 and two SysStaticdata objects.
			for(int i=0; data_attrname != null && i<data_attrname.length; i++ ){
				SysStaticdata staticdata = new SysStaticdata();
				staticdata.setAttrname(data_attrname[i]);
				staticdata.setAttrvalue(data_attrvalue[i]);
				// A missing or blank order leaves orderseq unset; " 3 " is trimmed and parsed to
				// 3, while non-numeric text throws NumberFormatException out of the handler.
				if(data_orderseq[i] != null && data_orderseq[i].trim().length() > 0){
					staticdata.setOrderseq(Integer.parseInt(data_orderseq[i].trim()));
				}
				staticdata.setRemark(data_remark[i]);
				staticDataList.add(staticdata);
			}
			
			domain.setStaticdatalist(staticDataList);
		}else{
			//sql
			SysStaticsql sql = (SysStaticsql) FormUtil.request2Domain(request, SysStaticsql.class);
			domain.setStaticsql(sql);
		}

		
		ReturnValueDomain<String> ret = StaticsServiceAPProxy.add(domain);
		// The cache is refreshed even when the add failed; the service result is returned as is.
		WebCacheUtil.refreshStaticData(request);

		return ret;
	}

	@RequestMapping(value="/modifyStaticdata")
	@ResponseBody
	public Object modifyStaticdata(HttpServletRequest request) throws Exception{
		StaticdataDomain domain = new StaticdataDomain();
		SysStatictype statictype = (SysStatictype) FormUtil.request2Domain(request, SysStatictype.class);
		domain.setStatictype(statictype);
		
		// Binds rows exactly as addStaticdata does, so a change to the row format has to be made
		// in both methods.
		if("keyvalue".equals(statictype.getConfigtype())){
			List<SysStaticdata> staticDataList = new ArrayList<SysStaticdata>();
			String data_attrname[] = request.getParameterValues("data_attrname");
			String data_attrvalue[] = request.getParameterValues("data_attrvalue");
			String data_orderseq[] = request.getParameterValues("data_orderseq");
			String data_remark[] = request.getParameterValues("data_remark");

			for(int i=0; data_attrname != null && i<data_attrname.length; i++ ){
				SysStaticdata staticdata = new SysStaticdata();
				staticdata.setAttrname(data_attrname[i]);
				staticdata.setAttrvalue(data_attrvalue[i]);
				if(data_orderseq[i] != null && data_orderseq[i].trim().length() > 0){
					staticdata.setOrderseq(Integer.parseInt(data_orderseq[i].trim()));
				}
				staticdata.setRemark(data_remark[i]);
				staticDataList.add(staticdata);
			}
			
			domain.setStaticdatalist(staticDataList);
		}else{
			SysStaticsql sql = (SysStaticsql) FormUtil.request2Domain(request, SysStaticsql.class);
			domain.setStaticsql(sql);
		}
		
		// The whole domain, type plus rows or SQL, is sent to update; the cache is then refreshed
		// regardless of the result.
		ReturnValueDomain<String> ret = StaticsServiceAPProxy.update(domain);
		WebCacheUtil.refreshStaticData(request);
		
		return ret;
	}
	
	
	/**
	 * 根据类型标识删除静态数据类型,id为逗号分隔的多个类型标识
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/deleteStaticdata")
	@ResponseBody
	public Object deleteStaticdata(HttpServletRequest request){
		SysStatictypeListDomain domain = new SysStatictypeListDomain();
		List<SysStatictype> list = new ArrayList<SysStatictype>();
		String id = request.getParameter("id");
		// id holds comma-separated type ids, e.g. "a,b" gives two types with typeid "a" and "b"; a
		// missing id parameter makes split throw a NullPointerException.
		String[] ids = id.split(",");
		for(String idd : ids){
			SysStatictype type = new SysStatictype();
			type.setTypeid(idd);
			list.add(type);
		}
		domain.setDatalist(list);
		ReturnValueDomain<String> ret = StaticsServiceAPProxy.delete(domain);
		
		WebCacheUtil.refreshStaticData(request);
		
		return ret;
	}


	@RequestMapping(value="/queryStaticdataById")
	@ResponseBody
	public Object queryStaticdataById(HttpServletRequest request) throws Exception{
		// Uses the same query service as the list but without a page parameter, and takes only the
		// first matching type.
		ReturnValueDomain<StaticdataDomain> ret = new ReturnValueDomain<StaticdataDomain>();
		SysStatictype statictype = (SysStatictype) FormUtil.request2Domain(request, SysStatictype.class);
		
		StaticdataQueryDomain domain = new StaticdataQueryDomain();
		domain.setType(statictype);
		
		ReturnValueDomain<PageDomain<StaticdataDomain>> qret = StaticsServiceAPProxy.query(domain);
		if(qret.isFail()){
			return qret;
		}
		
		PageDomain<StaticdataDomain> pageDomain = qret.getObject();
		List<StaticdataDomain> list = pageDomain.getDatalist();
		
		// An empty result is reported as a failure rather than as a success with null data.
		if(NonUtil.isNon(list)){
			return ret.setFail("查询数据为空");
		}
		
		return ret.setSuccess("数据查询成功", list.get(0));
	}
	
	@RequestMapping(value = "/importStaticdata",method=RequestMethod.POST)
	public Object importStaticdata(HttpServletRequest request,HttpServletResponse response) throws Exception{
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		List<NetStreamDomain> streamlist = FileUploadUtil.getNetStream(request);
		
		// The uploaded streams are forwarded to the service import endpoint with the session token
		// appended as a query parameter.
		ReturnValueDomain<FileImportResultDomain> ret = ServiceCaller.httpPostStream("service/pelvirio/statics/import?token="+loginDomain.getToken(),streamlist);
		request.setAttribute("importresult", ret.getObject());

		
		WebCacheUtil.refreshStaticData(request);
		return "/fsdp/staticdata/importresult.jsp";
	}
	
	
	@RequestMapping("/exportStaticdata")
	@ResponseBody
	public Object exportStaticdata(HttpServletRequest request,HttpServletResponse response) throws Exception{
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		
		SysStatictype type = (SysStatictype) FormUtil.request2Domain(request, SysStatictype.class);
		
		// The service returns the export file's metadata; the token is passed in the URL as for
		// import.
		ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call("service/pelvirio/statics/export?token="+loginDomain.getToken(),type,
				new TypeReference<ReturnValueDomain<SysEntityfile>>(){});
		// A failure or missing file is returned as JSON instead of starting a download.
		if(ret.isFail() || ret.getObject() == null){
			return ret;
		}
		// The file is located at filepath, the platform separator and filename, and streamed into
		// the response under its filename.
		FileDownloadUtil.filedownload(ret.getObject().getFilename()
				, ret.getObject().getFilepath()+File.separator+ret.getObject().getFilename(),request, response);

		// Returning null leaves the response as already written by the download.
		return null;
	}
	
	@RequestMapping(value="/addpage")
	public Object addpage(HttpServletRequest request) throws Exception{
		return "/fsdp/staticdata/add.jsp";
	}
	
	/**
	 * 查询静态数据
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value="/loaddata")
	@ResponseBody
	public Object loadData(HttpServletRequest request)throws Exception{
		ReturnValueDomain<List<SysStaticdata>> ret = new ReturnValueDomain<List<SysStaticdata>>();
		SysStatictype type = (SysStatictype) FormUtil.request2Domain(request, SysStatictype.class);

		// Values come from ConfigureParamUtil by type name rather than from the service, and the
		// result is always marked successful.
		List<SysStaticdata> datalist = ConfigureParamUtil.getStaticdatalist(type.getTypename());

		return ret.setSuccess("静态数据加载成功", datalist);
	}
	
	
	/**
	 * 根据Sql查询静态数据
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/querybysql")
	@ResponseBody
	public Object queryBySql(HttpServletRequest request) throws Exception{
		SysStaticsql staticsql = (SysStaticsql) FormUtil.request2Domain(request, SysStaticsql.class);
		// The bound SQL definition is passed straight to the service and its result returned
		// unchanged.
		ReturnValueDomain<List<SysStaticdata>> ret = StaticsServiceAPProxy.queryBySql(staticsql);
		return ret;
	}
}
