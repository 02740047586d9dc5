/*
 * Wraps the id service for callers needing new keys: getID and getIntID put the entity name into a
 * SysId and ask IdService for a string or integer id, getOptsn asks it for an operation serial
 * number, and getId calls KeyUtil.getKey() without the service.
 */
package cn.pelvirio.fsdp.service.common.id;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.id.KeyUtil;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.fsdp.service.id.IdService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IDUtil {
    @Autowired
    private IdService idService;

    /**
     * 获取业务类型标识的新id
     * 
     * @param entityname
     *            业务类型标识
     * @return 新id
     */
    public String getID(String entityname) {
        SysId sysid = new SysId();
        sysid.setEntityname(entityname);
        // Only the domain's object is returned; its success flag is not read here.
        ReturnValueDomain<String> ret = idService.queryid(sysid);
        return ret.getObject();
    }
    
    /**
     * 获取业务类型标识的新id
     * 
     * @param entityname
     *            业务类型标识
     * @return 新id
     */
    public Integer getIntID(String entityname) {
        SysId sysid = new SysId();
        sysid.setEntityname(entityname);
        ReturnValueDomain<Integer> ret = idService.queryintid(sysid);
        return ret.getObject();
    }

    /**
     * 获取业务操作流水号
     * 
     * @return 业务流水号
     */
    public String getOptsn() {
        ReturnValueDomain<String> ret = idService.queryoptsn();
        return ret.getObject();
    }

    /**
     * 获取Id
     * 
     * @return Id
     */
    public String getId() {
        // Unlike the other methods, this takes no entity name and makes no IdService call.
        return KeyUtil.getKey();
    }
}
