/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.org;

import com.rh.core.base.Bean;
import com.rh.core.org.mgr.OrgMgr;

/**
 * 用户：SY_ORG_USER 的行，加上部门（T）和机构（O）的编码、名称。
 */
public class UserBean extends Bean {
	private static final long serialVersionUID = 1L;

	public UserBean(Bean row) {
		super(row);
	}

	public String getCode() {
		return getStr("USER_CODE");
	}

	public String getName() {
		return getStr("USER_NAME");
	}

	public String getTDeptCode() {
		return getStr("DEPT_CODE");
	}

	public String getTDeptName() {
		return getStr("TDEPT_NAME");
	}

	public String getODeptCode() {
		return getStr("ODEPT_CODE");
	}

	public String getODeptName() {
		return getStr("ODEPT_NAME");
	}

	public DeptBean getODeptBean() {
		return OrgMgr.getDept(getODeptCode());
	}
}
