/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.base.db.Executor;
import com.rh.core.org.UserBean;
import com.rh.core.util.DateUtils;
import com.rh.core.util.Lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 服务数据的读写。查询Bean：普通键为相等条件（列表值为 IN），_WHERE_ 原样接在 WHERE 1=1 后，
 * _SELECT_ 代替 *，_ORDER_ 排序，_ROWNUM_ 限制行数。在线程上最内层的事务连接上执行，没有时用服务的数据源。
 */
public class ServDao {
	public static Bean find(String servId, String id) {
		return find(servId, new Bean().set(ServUtils.getServDef(servId).getPKey(), id));
	}

	/** 第一行，没有时为null */
	public static Bean find(String servId, Bean query) {
		List<Bean> rows = finds(servId, new Bean(query).set("_ROWNUM_", 1));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static List<Bean> finds(String servId, Bean query) {
		ServDefBean servDef = ServUtils.getServDef(servId);
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT ").append(query.isEmpty("_SELECT_") ? "*" : query.getStr("_SELECT_"))
				.append(" FROM ").append(servDef.getTable()).append(where(query, args));
		if (query.isNotEmpty("_ORDER_")) {
			sql.append(" ORDER BY ").append(query.getStr("_ORDER_"));
		}
		if (query.getInt("_ROWNUM_") > 0) {
			sql.append(" FETCH FIRST ").append(query.getInt("_ROWNUM_")).append(" ROWS ONLY");
		}
		List<Bean> rows = new Executor(servDef.getDataSource(), true).query(sql.toString(), args.toArray());
		for (Bean row : rows) {
			if (row.contains(servDef.getPKey())) {
				row.setId(row.getStr(servDef.getPKey()));
			}
		}
		return rows;
	}

	public static int count(String servId, Bean query) {
		ServDefBean servDef = ServUtils.getServDef(servId);
		List<Object> args = new ArrayList<Object>();
		return new Executor(servDef.getDataSource(), true).query("SELECT COUNT(*) C FROM " + servDef.getTable()
				+ where(query, args), args.toArray()).get(0).getInt("C");
	}

	/**
	 * 新增：只写表的列；主键取主键列、getId() 或新的UUID；表有而数据为空的系统字段取当前用户。
	 */
	public static Bean create(String servId, Bean data) {
		ServDefBean servDef = ServUtils.getServDef(servId);
		String pkey = servDef.getPKey();
		String id = data.isNotEmpty(pkey) ? data.getStr(pkey) : data.isNotEmpty("_PK_") ? data.getId() : Lang.getUUID();
		UserBean user = Context.getUserBean();
		Bean sys = new Bean().set("S_USER", user.getCode()).set("S_TDEPT", user.getTDeptCode())
				.set("S_TNAME", user.getTDeptName()).set("S_ODEPT", user.getODeptCode()).set("S_CMPY", Context.getCmpy())
				.set("S_ATIME", DateUtils.getDatetime());
		Bean row = new Bean();
		for (Bean item : servDef.getTableItems()) {
			String column = item.getStr("ITEM_CODE");
			Object value = data.isNotEmpty(column) ? data.get(column) : sys.get(column);
			if (value != null) {
				row.set(column, value);
			}
		}
		row.set(pkey, id);
		new Executor(servDef.getDataSource(), true).execute("INSERT INTO " + servDef.getTable() + " ("
				+ String.join(",", row.keySet().toArray(new String[0])) + ") VALUES ("
				+ String.join(",", Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
		return row.setId(id);
	}

	/** 按主键修改 */
	public static Bean update(String servId, Bean data) {
		updates(servId, data, new Bean().set(ServUtils.getServDef(servId).getPKey(), data.getId()));
		return data;
	}

	/** 按条件修改：只写表的列，主键列不改，空串存为空值；没有可写的列时不执行 */
	public static int updates(String servId, Bean setBean, Bean whereBean) {
		ServDefBean servDef = ServUtils.getServDef(servId);
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		for (Bean item : servDef.getTableItems()) {
			String column = item.getStr("ITEM_CODE");
			if (setBean.contains(column) && !column.equals(servDef.getPKey())) {
				sql.append(sql.length() == 0 ? "" : ",").append(column).append(" = ?");
				args.add(setBean.isEmpty(column) ? null : setBean.get(column));
			}
		}
		if (sql.length() == 0) {
			return 0;
		}
		String where = where(whereBean, args);
		return new Executor(servDef.getDataSource(), true).execute("UPDATE " + servDef.getTable() + " SET " + sql + where,
				args.toArray());
	}

	private static String where(Bean query, List<Object> args) {
		StringBuilder sql = new StringBuilder(" WHERE 1=1");
		for (Map.Entry<Object, Object> entry : query.entrySet()) {
			String key = entry.getKey().toString();
			if (key.startsWith("_")) {
				continue;
			}
			if (entry.getValue() instanceof Collection) {
				Collection<?> values = (Collection<?>) entry.getValue();
				sql.append(" AND ").append(key).append(" IN (")
						.append(String.join(",", Collections.nCopies(values.size(), "?"))).append(")");
				args.addAll(values);
			} else {
				sql.append(" AND ").append(key).append(" = ?");
				args.add(entry.getValue());
			}
		}
		return sql.append(' ').append(query.getStr("_WHERE_")).toString();
	}
}
