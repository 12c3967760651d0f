/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv;

import com.rh.core.base.Bean;
import com.rh.core.base.TipException;
import com.rh.core.base.db.Executor;

import java.util.List;

public class ServUtils {
	/** 从默认数据库读服务定义 */
	public static ServDefBean getServDef(String servId) {
		Executor platform = new Executor("", false);
		List<Bean> rows = platform.query("SELECT * FROM SY_SERV WHERE SERV_ID = ?", servId);
		if (rows.isEmpty()) {
			throw new TipException("服务不存在：" + servId);
		}
		ServDefBean servDef = new ServDefBean(rows.get(0));
		for (Bean column : new Executor(servDef.getDataSource(), false).query("SELECT COLUMN_NAME ITEM_CODE, 1 ITEM_TYPE"
				+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION", servDef.getTable())) {
			servDef.getAllItems().put(column.getStr("ITEM_CODE"), column);
		}
		for (Bean item : platform.query("SELECT * FROM SY_SERV_ITEM WHERE SERV_ID = ? ORDER BY ITEM_ORDER", servId)) {
			Bean column = servDef.getAllItems().get(item.getStr("ITEM_CODE"));
			if (column == null) {
				servDef.getAllItems().put(item.getStr("ITEM_CODE"), item);
			} else {
				column.putAll(item);
			}
		}
		return servDef;
	}
}
