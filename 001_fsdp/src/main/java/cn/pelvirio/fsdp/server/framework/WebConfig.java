/*
 * Plain holder for the webapp.xml settings that ServerConfigUtil fills and caches.
 */
package cn.pelvirio.fsdp.server.framework;

import java.util.List;

public class WebConfig {
	// token管理机制
	private String tokenmananger;
	// 开发模式
	private String developmoudle;
	// 集合
	private List<String>actionlist;
	// 资源
	private List<String>resoucelist;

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

	public String getTokenmananger() {
		return tokenmananger;
	}

	public void setTokenmananger(String tokenmananger) {
		this.tokenmananger = tokenmananger;
	}

	public String getDevelopmoudle() {
		return developmoudle;
	}

	public void setDevelopmoudle(String developmoudle) {
		this.developmoudle = developmoudle;
	}

}
