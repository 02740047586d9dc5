/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.weixin;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/** 微信JS-SDK签名结果 */
@Getter
@Setter
public class JsapiSignDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String url;
	private String noncestr;
	private String timestamp;
	private String signature;
}
