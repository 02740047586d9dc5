/*
 * Reads system parameters and static-data entries back out of the CacheUtil maps stored under
 * SYSPARAM_KEY and STATICDATA_KEY. getStaticdatavalue builds on getStaticdatalist to find one
 * attribute within a type.
 */
package cn.pelvirio.fsdp.webapp.common.utils;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;

import java.util.List;
import java.util.Map;

public class ConfigureParamUtil {
	
	/**
	 * 根据系统参数名称获取对应的系统参数值
	 * 
	 * @param 	name 系统参数名称
	 * @return
	 */
	public static String getParam(String name){
		
		@SuppressWarnings("unchecked")
		Map<String, String> paramMap = (Map<String, String>) CacheUtil.query(DataIdentifier.SYSPARAM_KEY);
		return paramMap.get(name);
	}

	public static List<SysStaticdata> getStaticdatalist(String typename){
		Map<String, List<SysStaticdata>> dataMap = (Map<String, List<SysStaticdata>>) CacheUtil.query(DataIdentifier.STATICDATA_KEY); 

		// Returns null when NonUtil treats the cached map as absent, for example before
		// refreshStaticData has run.
		if (NonUtil.isNon(dataMap)){
			return null;
		}
		List<SysStaticdata> datalist = dataMap.get(typename);
		return datalist;
	}

	public static String getStaticdatavalue(String typename, String attrname) {
		List<SysStaticdata> datalist = getStaticdatalist(typename);
		
		if (NonUtil.isNon(datalist)){
			return "";
		}
		
		// Linear scan in which the first matching attrname wins. An unknown type or attribute
		// yields "" rather than null, and attrname must be non-null because equals is called on
		// it.
		for(SysStaticdata data : datalist){
			if(attrname.equals(data.getAttrname())){
				return data.getAttrvalue();
			}
		}
		return "";
	}
}
