/*
 * Web settings returned by ServerConfigUtil.getWebConfig: three string sets and the ticket
 * validation URL that PelvirioSsoFilter reads at init.
 */
package cn.pelvirio.fsdp.server.util;

import java.util.Set;

public class WebConfig {

	private Set<String> actionlist;
	private Set<String> resourcelist;
	private Set<String> actionstartlist;
	/**
	 * Either an HTTP endpoint or "class:" followed by an IPelvirioSsoAuth class name; see
	 * PelvirioSsoFilter.localauth.
	 */
	private String ssologinurl;

	public Set<String> getActionlist() {
		return actionlist;
	}

	public void setActionlist(Set<String> actionlist) {
		this.actionlist = actionlist;
	}

	public Set<String> getResourcelist() {
		return resourcelist;
	}

	public void setResourcelist(Set<String> resourcelist) {
		this.resourcelist = resourcelist;
	}

	public Set<String> getActionstartlist() {
		return actionstartlist;
	}

	public void setActionstartlist(Set<String> actionstartlist) {
		this.actionstartlist = actionstartlist;
	}

	public String getSsologinurl() {
		return ssologinurl;
	}

	public void setSsologinurl(String ssologinurl) {
		this.ssologinurl = ssologinurl;
	}

}
