/*
 * Removes file-download verification codes that are more than 30 minutes old from the FILECODE
 * cache map, then logs how many were removed. clearnCode always returns success, even when the
 * cache is empty.
 */
package cn.pelvirio.fsdp.service.timertask;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.file.domain.EntityfileCode;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CodeCleanTimer {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final static String FILECODE_IDENTIFIER = "FILECODE";
	
	public ReturnValueDomain<String> clearnCode(){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		cleanFileCode();
		return ret.setSuccess("验证码清理完成");
	}

	/** 
	 * 清理文件下载验证码
	 */
	@SuppressWarnings("unchecked")
	private void cleanFileCode()
	{
		Map<String,EntityfileCode> codemap = (Map<String,EntityfileCode>) CacheUtil.query(FILECODE_IDENTIFIER);
		// There is nothing to clean if the cache has no FILECODE map.
		if(NonUtil.isNon(codemap)) return;
		int codelimitminutes = 30;
		
		long ctime = Calendar.getInstance().getTimeInMillis();
		Iterator<Map.Entry<String,EntityfileCode>> entries = codemap.entrySet().iterator();
		int cleantotal = 0;
		while(entries.hasNext())
		{
			Map.Entry<String,EntityfileCode> entry = entries.next();
			EntityfileCode filecode = entry.getValue();
			// The comparison is strict: 30 minutes is 1,800,000 ms, so a code 31 minutes old is
			// removed and one exactly 30 minutes old is kept.
			if(ctime-filecode.getCreatetime().getTime()>codelimitminutes*60*1000)
			{
				// Entries are removed through the iterator, which avoids
				// ConcurrentModificationException while the loop is still walking the map.
				entries.remove();
				cleantotal++;
			}
		}
		
		logger.debug(new StringBuilder().append("完成文件下载验证码清理，共清理：").append(cleantotal).append("个").toString());
	}
}
