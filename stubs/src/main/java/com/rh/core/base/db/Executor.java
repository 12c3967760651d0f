/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.base.db;

import com.rh.core.base.Bean;
import com.rh.core.base.TipException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL执行器：在数据源上执行带参数的SQL；inTrans 时线程上开着的事务连接优先。
 */
public class Executor {
	private final String ds;
	private final boolean inTrans;

	public Executor(String ds, boolean inTrans) {
		this.ds = ds;
		this.inTrans = inTrans;
	}

	/** 查询，每行一个Bean，键为大写列名，空值不放 */
	public List<Bean> query(String sql, Object... args) {
		Connection trans = inTrans ? Transaction.current() : null;
		try (Connection own = trans == null ? Transaction.open(ds) : null;
				PreparedStatement ps = prepare(trans == null ? own : trans, sql, args);
				ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Bean> rows = new ArrayList<Bean>();
			while (rs.next()) {
				Bean row = new Bean();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					if (rs.getObject(i) != null) {
						row.set(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new TipException(e.getMessage());
		}
	}

	/** 执行更新，返回影响的行数 */
	public int execute(String sql, Object... args) {
		Connection trans = inTrans ? Transaction.current() : null;
		try (Connection own = trans == null ? Transaction.open(ds) : null;
				PreparedStatement ps = prepare(trans == null ? own : trans, sql, args)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new TipException(e.getMessage());
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}
}
