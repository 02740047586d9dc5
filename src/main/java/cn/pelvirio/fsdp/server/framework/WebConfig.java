/*
 * Holds web settings: the lists of action and resource entries and a map of index page settings.
 */
package cn.pelvirio.fsdp.server.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * web的配置项目
 */
public class WebConfig {

	/** 首页展示的对应设置 */
	private Map<String, String> indexpage = new HashMap<String, String>();

	/** action列表 */
	private List<String> actionlist;
	/** resource列表 */
	private List<String> resoucelist;

	public List<String> getActionlist() {
		return actionlist;
	}

	public void setActionlist(List<String> actionlist) {
		this.actionlist = actionlist;
	}

	public List<String> getResoucelist() {
		return resoucelist;
	}

	public void setResoucelist(List<String> resoucelist) {
		this.resoucelist = resoucelist;
	}

	/**
	 * The map is created with the object and has no setter; callers fill it through the returned
	 * map itself.
	 */
	public Map<String, String> getIndexpage() {
		return indexpage;
	}

}
