/*
 * Holds three fixed string codes that mark success, a reached call limit and a failed call; it
 * declares no instance fields of its own.
 */
package cn.pelvirio.fsdp.service.login.domain.oa;

import cn.pelvirio.common.domain.BaseDomain;

public class OAReturnCode extends BaseDomain {

    private static final long serialVersionUID = 1L;

    /**
     * 成功!
     */
    public static final String SUCCESS = "0000";

    /**
     * 接口调用已达上限！
     */
    public static final String LIMIT = "1111";

    /**
     * 接口调用失败！
     */
    public static final String FAIL = "2222";

}
