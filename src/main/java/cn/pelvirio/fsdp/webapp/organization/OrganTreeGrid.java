/*
 * Recursive tree node: children holds further OrganTreeGrid nodes, and every other field, size and
 * date included, is kept as a string.
 */
package cn.pelvirio.fsdp.webapp.organization;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 组织机构树节点（queryOrgTree 返回，组织机构选择树使用 id/text/children）
 */
@Getter
@Setter
public class OrganTreeGrid {

	private String id;
	private String name;
	private String text;
	private String size;
	private String date;
	private List<OrganTreeGrid> children;
}
