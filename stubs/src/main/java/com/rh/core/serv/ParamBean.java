/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.org.UserBean;

/**
 * 服务的请求参数：请求的参数加上服务ID（serv）。
 */
public class ParamBean extends Bean {
	private static final long serialVersionUID = 1L;

	public ParamBean(String servId) {
		set("serv", servId);
	}

	public String getServId() {
		return getStr("serv");
	}

	/** 没有主键即为新增 */
	public boolean getAddFlag() {
		return isEmpty("_PK_");
	}

	/** 修改前的数据 */
	public Bean getSaveOldData() {
		Object old = get("_OLDBEAN_");
		return old instanceof Bean ? (Bean) old : new Bean();
	}

	/** 当前操作的用户 */
	public UserBean getDoUserBean() {
		return Context.getUserBean();
	}

	/** 分页信息，没有时按请求中的 ALLNUM 新建 */
	public Bean getQueryPage() {
		if (!(get("_PAGE_") instanceof Bean)) {
			Bean page = new Bean();
			if (isNotEmpty("ALLNUM")) {
				page.set("ALLNUM", getInt("ALLNUM"));
			}
			set("_PAGE_", page);
		}
		return (Bean) get("_PAGE_");
	}
}
