/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.base.db;

import com.rh.core.base.Context;
import com.rh.core.base.TipException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * 事务：每个线程一个连接栈，begin 在数据源上开连接（该数据源已开时加入），end 回滚未提交的并关闭最外层。
 */
public class Transaction {
	private static final Map<String, JdbcConnectionPool> POOLS = new ConcurrentHashMap<>();
	/** 栈元素：连接、数据源、是否最外层 */
	private static final ThreadLocal<Deque<Object[]>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

	/** 从数据源取一个自动提交的连接 */
	static Connection open(String ds) throws SQLException {
		return POOLS.computeIfAbsent(ds, name -> JdbcConnectionPool.create(Context.getDSBean(name).getStr("URL"), "sa", ""))
				.getConnection();
	}

	/** 线程上最内层的事务连接，没有时为null */
	static Connection current() {
		Object[] top = OPEN.get().peek();
		return top == null ? null : (Connection) top[0];
	}

	public static void begin(String ds) {
		for (Object[] open : OPEN.get()) {
			if (open[1].equals(ds)) {
				OPEN.get().push(new Object[] { open[0], ds, false });
				return;
			}
		}
		try {
			Connection conn = open(ds);
			conn.setAutoCommit(false);
			OPEN.get().push(new Object[] { conn, ds, true });
		} catch (SQLException e) {
			throw new TipException(e.getMessage());
		}
	}

	public static void commit() {
		try {
			current().commit();
		} catch (SQLException e) {
			throw new TipException(e.getMessage());
		}
	}

	public static void end() {
		Object[] top = OPEN.get().pop();
		if ((Boolean) top[2]) {
			try (Connection conn = (Connection) top[0]) {
				conn.rollback();
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				throw new TipException(e.getMessage());
			}
		}
	}
}
