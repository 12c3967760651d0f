/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.util.lang;

public class Assert {
	public static void notNull(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("不能为空");
		}
	}
}
