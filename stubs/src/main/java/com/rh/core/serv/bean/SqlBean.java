/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv.bean;

import com.rh.core.base.Bean;

import java.util.Arrays;

/**
 * 查询条件：普通键为相等条件，列表值为 IN 条件，_WHERE_ 原样拼接。
 */
public class SqlBean extends Bean {
	private static final long serialVersionUID = 1L;

	public SqlBean and(String field, Object value) {
		set(field, value);
		return this;
	}

	public SqlBean andIn(String field, Object... values) {
		set(field, Arrays.asList(values));
		return this;
	}

	public SqlBean appendWhere(String where) {
		set("_WHERE_", getStr("_WHERE_") + where);
		return this;
	}

	public SqlBean selects(String select) {
		set("_SELECT_", select);
		return this;
	}

	public SqlBean asc(String field) {
		set("_ORDER_", field);
		return this;
	}
}
