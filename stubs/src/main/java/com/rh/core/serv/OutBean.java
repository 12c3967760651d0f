/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv;

import com.rh.core.base.Bean;

import java.util.List;

/**
 * 服务返回的数据。
 */
public class OutBean extends Bean {
	private static final long serialVersionUID = 1L;

	@Override
	public OutBean set(Object key, Object value) {
		super.set(key, value);
		return this;
	}

	public OutBean setCount(int count) {
		return set("_OKCOUNT_", count);
	}

	public OutBean setData(List<?> data) {
		return set("_DATA_", data);
	}

	public OutBean setOk() {
		return set("_MSG_", "OK,");
	}

	public OutBean setError(String msg) {
		return set("_MSG_", "ERROR," + msg);
	}
}
