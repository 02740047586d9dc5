package cn.pelvirio.fsdp.service.user.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户导入导出（Excel 行）
 */
@Getter
@Setter
public class UserImportExportDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String usercode; // 用户账号
	private String personname; // 用户姓名
	private String loginpasswd; // 登录密码
	private String gender; // 性别
	private String phoneno; // 联系电话
	private String email; // 邮箱
	private String stdrolename; // 基本岗位角色
	private String stdroleid; // 基本岗位角色标识
	private String otherrolename; // 兼任岗位角色
	private String otherroleid; // 兼任岗位角色标识
	private String orgname; // 所属机构
	private String state; // 状态
	private String effdate; // 生效时间
	private String expdate; // 失效时间
}
