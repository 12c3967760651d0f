/*
 * Resolves between archive categories in DA_CATEGORY and their SERV_ID in both directions.
 * getCatId first strips an _ARCH or _PLAT ending, so ABC_ARCH becomes ABC, and returns null when
 * no category has that service.
 */
package com.rh.da.dir;

import com.rh.core.base.Bean;
import com.rh.core.serv.ServDao;

/**
 * 档案类别相关方法
 */
public class DaCategory {
	
	public static String getServId(String catId) {
		Bean catBean = ServDao.find("DA_CATEGORY", catId);
		return catBean.getStr("SERV_ID");
	}

	public static String getCatId(String servId) {
		if (servId.endsWith("_ARCH")) {
			servId = servId.replaceAll("_ARCH", "");
		} else if (servId.endsWith("_PLAT")) {
			servId = servId.replaceAll("_PLAT", "");
		}
		Bean queryBean = new Bean().set("SERV_ID", servId);
		Bean catBean = ServDao.find("DA_CATEGORY", queryBean);
		return catBean == null ? null : catBean.getId();

	}

}
