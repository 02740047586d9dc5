/*
 * Turns an error code into a ReturnValueDomain using the SysError map cached under SYSERROR. A
 * known code copies its code and message into the result. An unknown code yields a generic fail
 * result.
 */
package cn.pelvirio.fsdp.service.common.err;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysError;

import java.util.HashMap;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class ErrorUtil {

	/**
	 * 错误缓存的key
	 */
	public final static String SYSERROR="SYSERROR";
	
	public static <T> ReturnValueDomain<T> getError(String errorcode)
	{
		ReturnValueDomain<T> ret=new ReturnValueDomain<T>();
		HashMap<String,SysError> hm=(HashMap<String,SysError>)CacheUtil.query(SYSERROR);
		// The lookup key is the caller's code, while the result takes the code stored on the
		// cached SysError itself.
		SysError se=hm.get(errorcode);
		if(NonUtil.isNotNon(se))
		{
			ret.setResultcode(se.getErrorcode());
			ret.setResultdesc(se.getErrormsg());
		}
		else
		{
			ret.setFail("操作失败");
		}
		return ret;
	}
}
