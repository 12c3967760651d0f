/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv.dict;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.base.db.Executor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 字典：列表字典（DICT_TYPE 1）的项在 SY_SERV_DICT_ITEM；树形字典（DICT_TYPE 2）读一张表，
 * 条件加线程变量 THREAD_DICT_EXT_WHERE，每项为表的行加 ID、NAME、PID。
 */
public class DictMgr {
	/** 字典定义，没有时为null */
	public static Bean getDict(String dictId) {
		List<Bean> rows = new Executor("", false).query("SELECT * FROM SY_SERV_DICT WHERE DICT_ID = ?", dictId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 列表字典的项，按 ITEM_ORDER */
	public static List<Bean> getItemList(Bean dict) {
		return new Executor("", false).query("SELECT * FROM SY_SERV_DICT_ITEM WHERE DICT_ID = ? ORDER BY ITEM_ORDER",
				dict.getStr("DICT_ID"));
	}

	/** 树形字典的一项，没有时为null */
	public static Bean getItem(String dictId, String itemId) {
		for (Bean node : nodes(dictId)) {
			if (node.getStr("ID").equals(itemId)) {
				return node;
			}
		}
		return null;
	}

	/** 顶层节点，展开 level 层 */
	public static List<Bean> getTreeList(String dictId, int level) {
		List<Bean> nodes = nodes(dictId);
		Set<String> ids = new HashSet<String>();
		for (Bean node : nodes) {
			ids.add(node.getStr("ID"));
		}
		List<Bean> tops = new ArrayList<Bean>();
		for (Bean node : nodes) {
			if (!ids.contains(node.getStr("PID"))) {
				tops.add(withChildren(nodes, node, level));
			}
		}
		return tops;
	}

	/** pid 的子节点，展开 level 层；未知的 pid 没有子节点 */
	public static List<Bean> getTreeList(String dictId, String pid, int level) {
		return children(nodes(dictId), pid, level);
	}

	private static List<Bean> children(List<Bean> nodes, String pid, int level) {
		List<Bean> children = new ArrayList<Bean>();
		for (Bean node : nodes) {
			if (node.getStr("PID").equals(pid)) {
				children.add(withChildren(nodes, node, level));
			}
		}
		return children;
	}

	/** 下层被截断的节点带空的 CHILD，树控件据此可展开 */
	private static Bean withChildren(List<Bean> nodes, Bean node, int level) {
		if (level > 1) {
			List<Bean> children = children(nodes, node.getStr("ID"), level - 1);
			if (!children.isEmpty()) {
				node.set("CHILD", children);
			}
			return node;
		}
		for (Bean child : nodes) {
			if (child.getStr("PID").equals(node.getStr("ID"))) {
				node.set("CHILD", new ArrayList<Bean>());
				break;
			}
		}
		return node;
	}

	private static List<Bean> nodes(String dictId) {
		Bean dict = getDict(dictId);
		List<Bean> nodes = new Executor("", false).query("SELECT * FROM " + dict.getStr("TABLE_NAME") + " WHERE 1=1 "
				+ dict.getStr("TABLE_WHERE") + " " + Context.getThreadStr("THREAD_DICT_EXT_WHERE") + " ORDER BY "
				+ dict.getStr("ORDER_FIELD"));
		for (Bean node : nodes) {
			node.set("ID", node.getStr(dict.getStr("ID_FIELD"))).set("NAME", node.getStr(dict.getStr("NAME_FIELD")))
					.set("PID", node.getStr(dict.getStr("PID_FIELD")));
		}
		return nodes;
	}
}
