package cn.pelvirio.fsdp.service.sms.adapter;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.pojo.SysUser;

import java.util.List;

/**
 * 短息接入适配器接口
 */
public interface ISmsAdapter {
	
	/**
	 * 初始化短信对象
	 * @return
	 */
	public ReturnValueDomain<String> init();
	
	/**
	 * 发送短信
	 * 
	 * @param sysuser
	 * @param syssms
	 * @return
	 */
	public ReturnValueDomain<String> send(SysUser sysuser,SysSms syssms);
	
	/**
	 * 收短信
	 * 
	 * @return
	 */
	public ReturnValueDomain<List<SysSms>> recv();

}
