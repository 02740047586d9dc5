/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** zTree节点（orgnode继承自BaseDomain） */
@Getter
@Setter
public class TreeNodeDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String id;
	private String pid;
	private String name;
	private String open;
	private boolean checked;
	private List<TreeNodeDomain> children;
}
