/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.org;

import com.rh.core.base.Bean;

/**
 * 部门或机构：SY_ORG_DEPT 的行。
 */
public class DeptBean extends Bean {
	private static final long serialVersionUID = 1L;

	public DeptBean(Bean row) {
		super(row);
	}

	public String getName() {
		return getStr("DEPT_NAME");
	}

	public String getODeptCode() {
		return getStr("ODEPT_CODE");
	}

	/** 上级编码 */
	public String getPcode() {
		return getStr("DEPT_PCODE");
	}
}
