/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.base;

/**
 * 提示给用户的异常。
 */
public class TipException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TipException(String msg) {
		super(msg);
	}
}
