/*
 * Holds the two sets read from webapp.xml: exact paths that skip the session check, and file
 * extensions that skip it. Both are filled lowercased by ServerConfigUtil.
 */
package cn.pelvirio.fsdp.server.util;

import java.util.Set;

/**
 * fsdp-server webapp.xml 读取出的设置实体
 *
 */
public class WebConfig {

    private Set<String> actionlist;//免Session验证的Action
    private Set<String> resoucelist;//免Session验证的资源扩展名

    public Set<String> getActionlist() {
        return actionlist;
    }

    public void setActionlist(Set<String> actionlist) {
        this.actionlist = actionlist;
    }

    public Set<String> getResoucelist() {
        return resoucelist;
    }

    public void setResoucelist(Set<String> resoucelist) {
        this.resoucelist = resoucelist;
    }
}
