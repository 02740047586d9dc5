/*
 * Gives static lookups over data kept in CacheUtil under the identifier constants: configuration
 * parameters grouped by type, per-user parameters that fall back to the global ones, and static
 * data grouped by type name. Only refreshStaticData loads anything. It queries StaticsService and
 * stores the static-data map in the cache. The other readers only read the cache and return null,
 * or an empty string for getStaticdatavalue, when an entry, type or name is absent.
 */
package cn.pelvirio.fsdp.service.common.configure;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.fsdp.service.statics.StaticsService;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigureUtil {

	public final static String CONFIGUREDATA_IDENTIFIER="CONFIGUREDATA";
	public final static String CONFIGUREUSERDATA_IDENTIFIER="CONFIGUREUSERDATA";
	public final static String SYSID_IDENTIFIER="SYSID_IDENTIFIER";
	public final static String UPDATEBACKUP_IDENTIFIER="UPDATEBACKUP_IDENTIFIER";
	public final static String STATICDATA_IDENTIFIER="STATICDATA_IDENTIFIER";
	
	/**
	 * 根据类型及名称
	 * @param typename
	 * @param paramname
	 * @return
	 */
	public static String getParamByName(String typename,String paramname)
	{
		// The cache entry maps a type name to that type's parameter list; a missing entry returns
		// null.
		HashMap<String,List<SysConfigureparam>> hm=(HashMap<String, List<SysConfigureparam>>) CacheUtil.query(CONFIGUREDATA_IDENTIFIER);
		if(NonUtil.isNon(hm))
		{
			return null;
		}
		List<SysConfigureparam> list=hm.get(typename);
		if(NonUtil.isNon(list))
		{
			return null;
		}
		for(SysConfigureparam sc:list)
		{
			// The first parameter whose name equals paramname exactly wins; later duplicates are
			// never seen.
			if(sc.getParamname().equals(paramname))
			{
				return sc.getParamvalue();
			}
		}
		return null;
	}
	
	/**
	 * 根据参数类型获取这一类参数
	 * @param typename
	 * @return
	 */
	public static List<SysConfigureparam> getParamlist(String typename)
	{
		HashMap<String,List<SysConfigureparam>> hm=(HashMap<String, List<SysConfigureparam>>) CacheUtil.query(CONFIGUREDATA_IDENTIFIER);
		if(NonUtil.isNon(hm))
		{
			return null;
		}
		List<SysConfigureparam> list=hm.get(typename);
		return list;
	}
	
	
	/**
	 * 获取用户参数中的参数，如果用户参数中没有，则取全局中的参数值
	 * @param typename
	 * @param paramname
	 * @param userid
	 * @return
	 */
	public static String getParamByName(String typename,String paramname,String userid)
	{
		HashMap<String,List<SysConfigureuserparam>> hm=(HashMap<String, List<SysConfigureuserparam>>) CacheUtil.query(CONFIGUREUSERDATA_IDENTIFIER);
		if(NonUtil.isNon(hm))
		{
			return getParamByName(typename,paramname);
		}
		List<SysConfigureuserparam> list=hm.get(typename);
		if(NonUtil.isNon(list))
		{
			return getParamByName(typename,paramname);
		}
		for(SysConfigureuserparam sc:list)
		{
			if(sc.getParamname().equals(paramname)&&sc.getUserid().equals(userid))
			{
				return sc.getParamvalue();
			}
		}
		
		return getParamByName(typename,paramname);
	}
	public static List<SysConfigureparam> getParamByType(String typename)
	{
		return null;
	}
	
	public static List<SysConfigureparam> getParamByType(String typename,String userid)
	{
		return null;
	}
	
    /**
     * synchronized keeps two refreshes from running together. The whole map is built before the
     * single CacheUtil.add call.
     */
    public static synchronized void refreshStaticData(){
    	PageParamDomain pageparam=new PageParamDomain(0, -1);
		StaticdataQueryDomain querydomain=new StaticdataQueryDomain();
		querydomain.setPageparam(pageparam);
		
    	StaticsService staticsService =(StaticsService)BeanUtil.getBean("staticsService", StaticsService.class);
		// The static data is fetched through the Spring bean named staticsService, so this works
		// only once the application context holds that bean.
		ReturnValueDomain<PageDomain<StaticdataDomain>> queryret=staticsService.query(querydomain);
		
    	List<StaticdataDomain> dataList=queryret.getObject().getDatalist();
    	Map<String, List<SysStaticdata>> dataMap=new HashMap<String, List<SysStaticdata>>();
        for(StaticdataDomain data: dataList){
        	// When two entries share a type name, the later one in the list replaces the earlier
        	// one.
        	dataMap.put(data.getTypename(), data.getStaticdatalist());
        }
    	CacheUtil.add(STATICDATA_IDENTIFIER, dataMap);
    }
    
    /**
     * 根据 类型名称 获取对应的静态数据列表
     * @param typename
     * @return
     */
    public static List<SysStaticdata> getStaticdatalist(String typename){
    	// Returns null until refreshStaticData has stored the map, or when the type is absent from
    	// it.
    	Map<String, List<SysStaticdata>> dataMap=(Map<String, List<SysStaticdata>>) CacheUtil.query(STATICDATA_IDENTIFIER);
    	if(NonUtil.isNon(dataMap)){
    		return null;
    	}
    	List<SysStaticdata> datalist=dataMap.get(typename);
    	return datalist;
    }
    
    /**
     * 根据 类型名称、静态数据的名称 获取对应的静态数据的值
     * @param typename 类型名称 
     * @param attrname 静态数据的名称
     * @return
     */
    public static String getStaticdatavalue(String typename, String attrname){
    	// Unlike the other lookups, this returns an empty string rather than null when the type or
    	// name is not found.
    	List<SysStaticdata> datalist=getStaticdatalist(typename);
    	if(NonUtil.isNon(datalist)){
    		return "";
    	}
        for(SysStaticdata data: datalist){
            // Calling equals on attrname means attrname must be non-null; data entries with a null
            // name simply never match.
            if(attrname.equals(data.getAttrname())){
		        return data.getAttrvalue();
        	}
        }
        return "";
    }
	
	
}
