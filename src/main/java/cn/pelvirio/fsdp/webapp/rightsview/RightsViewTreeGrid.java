/*
 * Recursive tree node for a rights view; children holds nested nodes of the same type, and the
 * isnavigation flag is kept as text.
 */
package cn.pelvirio.fsdp.webapp.rightsview;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 权限视图树节点（queryViewTreeGrid 返回的 rows）
 */
@Getter
@Setter
public class RightsViewTreeGrid {

	private String id;
	private String name;
	private String text;
	private String rightname;
	private String rightentry;
	private String isnavigation;
	private List<RightsViewTreeGrid> children;
}
