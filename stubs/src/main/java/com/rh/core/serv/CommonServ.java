/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv;

import com.rh.core.base.Bean;

/**
 * 通用服务：查询和保存，以及子类可覆盖的前后处理。
 */
public class CommonServ {
	public void beforeQuery(ParamBean paramBean) {
	}

	public void beforeSave(ParamBean paramBean) {
	}

	public void afterSave(ParamBean paramBean, OutBean outBean) {
	}

	/** 查询：服务条件加 _extWhere；分页中没有 ALLNUM 时计数 */
	public OutBean query(ParamBean paramBean) {
		beforeQuery(paramBean);
		String servId = paramBean.getServId();
		ServDefBean servDef = ServUtils.getServDef(servId);
		Bean query = new Bean().set("_WHERE_", servDef.getServDefWhere() + " " + servDef.getServExpressionWhere() + " "
				+ paramBean.getStr("_extWhere"));
		Bean page = paramBean.getQueryPage();
		if (!page.contains("ALLNUM")) {
			page.set("ALLNUM", ServDao.count(servId, query));
		}
		return new OutBean().setData(ServDao.finds(servId, query)).set("_PAGE_", page);
	}

	/** 保存：没有主键时新增，否则修改；afterSave 得到保存后的数据 */
	public OutBean save(ParamBean paramBean) {
		String servId = paramBean.getServId();
		if (!paramBean.getAddFlag()) {
			paramBean.set("_OLDBEAN_", ServDao.find(servId, paramBean.getId()));
		}
		beforeSave(paramBean);
		String id = paramBean.getAddFlag() ? ServDao.create(servId, paramBean).getId()
				: ServDao.update(servId, paramBean).getId();
		OutBean outBean = new OutBean();
		outBean.putAll(ServDao.find(servId, id));
		afterSave(paramBean, outBean);
		return outBean;
	}
}
