package cn.pelvirio.fsdp.service.common.log;

import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.fsdp.service.log.LogServiceAPProxy;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
public class LogUtil {

    /**
     * 添加生效业务日志
     * 
     * @param busilog
     *            业务日志
     */
    public void addBusilog(SysBusilog busilog) {
        LogServiceAPProxy.addBusilog(busilog);
    }
}
