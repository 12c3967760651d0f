/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv;

import com.rh.core.base.Bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 服务定义：SY_SERV 的行；字段为表的列（ITEM_TYPE 1）合并 SY_SERV_ITEM 的设置，加上虚拟字段（ITEM_TYPE 3）。
 */
public class ServDefBean extends Bean {
	private static final long serialVersionUID = 1L;
	private final LinkedHashMap<String, Bean> items = new LinkedHashMap<String, Bean>();

	ServDefBean(Bean row) {
		super(row);
	}

	public LinkedHashMap<String, Bean> getAllItems() {
		return items;
	}

	/** 表字段 */
	public List<Bean> getTableItems() {
		List<Bean> tableItems = new ArrayList<Bean>();
		for (Bean item : items.values()) {
			if (item.getInt("ITEM_TYPE") == 1) {
				tableItems.add(item);
			}
		}
		return tableItems;
	}

	public Bean getItem(String itemCode) {
		return items.get(itemCode);
	}

	public String getPKey() {
		return getStr("SERV_PKEY");
	}

	/** 数据源，空串为默认数据源 */
	public String getDataSource() {
		return getStr("SERV_DATA_SOURCE");
	}

	public String getServDefWhere() {
		return getStr("SERV_SQL_WHERE");
	}

	public String getServExpressionWhere() {
		return getStr("SERV_EXPR_WHERE");
	}

	String getTable() {
		return getStr("TABLE_VIEW");
	}
}
