/*
 * Holds a file id together with the time a random code was generated for it, adding both to the
 * fields inherited from BaseDomain.
 */
package cn.pelvirio.fsdp.service.file.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.Date;

public class EntityfileCode extends BaseDomain {

	private static final long serialVersionUID = 1L;

	// 文件id
	private String fileid;
	// 随机码生成时间
	private Date   createtime;
	

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public Date getCreatetime() {
		return createtime;
	}

	/**
	 * Keeps the caller's Date object itself rather than a copy, so later changes to that Date show
	 * here.
	 */
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	
	
}
