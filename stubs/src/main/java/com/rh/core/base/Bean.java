/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 数据对象：有序的键值对，主键放在 _PK_ 下。
 */
public class Bean extends LinkedHashMap<Object, Object> {
	private static final long serialVersionUID = 1L;

	public Bean() {
	}

	public Bean(String id) {
		setId(id);
	}

	public Bean(Bean bean) {
		super(bean);
	}

	public Bean set(Object key, Object value) {
		put(key, value);
		return this;
	}

	/** 取字符串值，没有时为空串 */
	public String getStr(Object key) {
		Object value = get(key);
		return value == null ? "" : value.toString();
	}

	/** 取整数值，没有或为空时为0 */
	public int getInt(Object key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String str = getStr(key).trim();
		return str.isEmpty() ? 0 : Integer.parseInt(str);
	}

	public String getId() {
		return getStr("_PK_");
	}

	public Bean setId(String id) {
		return set("_PK_", id);
	}

	public boolean isEmpty(Object key) {
		return getStr(key).isEmpty();
	}

	public boolean isNotEmpty(Object key) {
		return !isEmpty(key);
	}

	public boolean contains(Object key) {
		return containsKey(key);
	}

	/** 取列表值，没有时为空列表 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(Object key) {
		Object value = get(key);
		return value instanceof List ? (List<T>) value : new ArrayList<T>();
	}

	public Bean copyFrom(Bean bean) {
		putAll(bean);
		return this;
	}

	public Bean copyOf() {
		return new Bean(this);
	}
}
