/*
 * Spring MVC controller that reports a few server facts as JSON. systeminfo reads SystemInfo for
 * the current request and builds one name/value/group row each for service name, port and Java
 * version, then returns them through PageUtil.build with the row count as the total.
 */
package cn.pelvirio.fsdp.webapp.server;

import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;
import cn.pelvirio.fsdp.webapp.common.utils.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 服务器信息控制器
 *
 */
@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/server")
public class ServerAction {
	
	@RequestMapping(value = "/systeminfo")
	@ResponseBody
	public Object systeminfo(HttpServletRequest request)throws Exception{
		SystemInfo systeminfo = SystemInfo.getInstance(request);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	
		// Each row gets a fresh HashMap; reusing one map would make every list entry the same
		// object holding only the last values.
		Map<String,String> map = new HashMap<String,String>();
		map.put("name", "服务名");
		map.put("value", systeminfo.getServer_name());
		map.put("group", "Web服务");
		list.add(map);
		map = new HashMap<String,String>();
		map.put("name", "端口");
		map.put("value", String.valueOf(systeminfo.getServer_port()));
		map.put("group", "Web服务");
		list.add(map);
		
		map = new HashMap<String,String>();
		map.put("name", "java版本");
		map.put("value", String.valueOf(systeminfo.getJava_version()));
		map.put("group", "Java信息");
		list.add(map);
		
		// The total passed is list.size(), so the result always reports 3 rows.
		return PageUtil.build(list,list.size());
	}
	  
}
