/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.org.mgr;

import com.rh.core.base.Bean;
import com.rh.core.base.db.Executor;
import com.rh.core.org.DeptBean;

import java.util.List;

/**
 * 组织机构。
 */
public class OrgMgr {
	public static DeptBean getDept(String deptCode) {
		List<Bean> rows = new Executor("", false).query("SELECT * FROM SY_ORG_DEPT WHERE DEPT_CODE = ?", deptCode);
		return rows.isEmpty() ? null : new DeptBean(rows.get(0));
	}
}
