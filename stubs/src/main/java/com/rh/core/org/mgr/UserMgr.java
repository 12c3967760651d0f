/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.org.mgr;

import com.rh.core.base.Bean;
import com.rh.core.base.db.Executor;
import com.rh.core.org.UserBean;

import java.util.List;

/**
 * 用户和角色。
 */
public class UserMgr {
	public static UserBean getUser(String userCode) {
		List<Bean> rows = new Executor("", false).query("SELECT U.*, T.DEPT_NAME TDEPT_NAME, T.ODEPT_CODE, O.DEPT_NAME ODEPT_NAME"
				+ " FROM SY_ORG_USER U LEFT JOIN SY_ORG_DEPT T ON T.DEPT_CODE = U.DEPT_CODE"
				+ " LEFT JOIN SY_ORG_DEPT O ON O.DEPT_CODE = T.ODEPT_CODE WHERE U.USER_CODE = ?", userCode);
		return rows.isEmpty() ? null : new UserBean(rows.get(0));
	}

	/** 用户是否有逗号分隔的角色之一 */
	public static boolean existInRoles(String userCode, String roleCodes) {
		for (String role : roleCodes.split(",")) {
			if (!new Executor("", false).query("SELECT 1 FROM SY_ORG_ROLE_USER WHERE USER_CODE = ? AND ROLE_CODE = ?",
					userCode, role.trim()).isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
