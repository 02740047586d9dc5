/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.license;

import java.util.ArrayList;
import java.util.List;

import cn.pelvirio.common.domain.ReturnValueDomain;

/** 本项目中不存在任何license：校验总是失败 */
public class LicenseUtil {
	public static ReturnValueDomain<List<String>> check() {
		String reason = "license校验失败：未找到有效的license";
		List<String> lines = new ArrayList<String>();
		lines.add(reason);
		return new ReturnValueDomain<List<String>>().setFail(reason, lines);
	}
}
