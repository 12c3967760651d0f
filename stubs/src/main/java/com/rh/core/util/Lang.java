/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.util;

import java.util.UUID;

public class Lang {
	/** 32位的唯一ID */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
