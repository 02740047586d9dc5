/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** 文件导入结果 */
@Getter
@Setter
public class FileImportResultDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private int rowcount;
	private int successcount;
	private int failcount;
	private List<ResultDomain> faillist;
}
