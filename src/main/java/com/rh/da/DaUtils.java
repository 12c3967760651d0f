/*
 * Converts field values to uppercase hex so they can sit inside a tree node ID, and getDaTreeWhere
 * later splits such an ID back into a query. That query is a P_ID condition plus one equality per
 * level whose field belongs to the service. Both patterns are compiled once and shared.
 * getFieldArray splits comma-separated rules, and checkPageWhere rejects page conditions made of
 * anything but field comparisons.
 */
package com.rh.da;

import com.rh.core.base.TipException;
import com.rh.core.serv.ServDefBean;
import com.rh.da.dir.ExtSubDirDict;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 档案公用方法
 */
public class DaUtils {
	/**
	 * 树节点ID中每层的一段：___字段___编码后的值____
	 */
	private static final Pattern TREE_NODE = Pattern.compile(ExtSubDirDict.SEPERATE_TREE_NODE + "(\\w+?)"
			+ ExtSubDirDict.SEPERATE_TREE_NODE + "([0-9A-F]*)" + ExtSubDirDict.SEPERATE_TREE_NODE_BWTWEEN);
	/**
	 * 页面传来的查询条件：若干个 and 字段 比较符 '值'，值中的单引号成对
	 */
	private static final Pattern PAGE_WHERE = Pattern.compile(
			"(?i)(\\s*and\\s+\\w+\\s*(=|<>|>=|<=|>|<|like)\\s*'([^']|'')*')*\\s*");

	/**
	 * 取逗号分隔的字段编码，如子目录结构、档号规则
	 * @param rule 逗号分隔的字段编码
	 * @return 去掉空格的字段编码
	 */
	public static String[] getFieldArray(String rule) {
		// For example "SECRET, DA_YEAR" gives SECRET and DA_YEAR; rule must not be null.
		String[] fields = rule.split(",");
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}

	/**
	 * 将字段值编码为树节点ID的一部分（UTF-8字节的十六进制，不含下划线）
	 * @param value 字段值
	 * @return 编码后的值
	 */
	public static String encryTreeNodeStr(String value) {
		StringBuilder hex = new StringBuilder();
		// Every UTF-8 byte becomes two uppercase digits, e.g. "2017" gives 32303137, so quotes and
		// separators never appear in the encoded part.
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/**
	 * 根据树节点ID取查询条件：目录ID为 P_ID，其后每层的字段为服务字段时按解码后的值过滤
	 * @param treeId 目录ID，或 目录ID___字段___值____ 逐层相接
	 * @param serv 服务定义
	 * @return 查询条件，ID为空时为空串
	 */
	public static String getDaTreeWhere(String treeId, ServDefBean serv) {
		if (treeId == null || treeId.length() == 0) {
			return "";
		}
		// With no separator, or one at index 0, the whole ID is taken as the directory ID and no
		// levels are read.
		int sep = treeId.indexOf(ExtSubDirDict.SEPERATE_TREE_NODE);
		String dirId = sep > 0 ? treeId.substring(0, sep) : treeId;
		StringBuilder where = new StringBuilder(" and P_ID = '").append(dirId.replace("'", "''")).append("'");
		// Levels are matched only after the directory ID; e.g. directory D1 with one level DA_YEAR
		// = 2017 yields " and P_ID = 'D1' and DA_YEAR = '2017'" when DA_YEAR is a field of serv.
		Matcher node = TREE_NODE.matcher(treeId.substring(dirId.length()));
		while (node.find()) {
			// A level whose field is not a service item is skipped, so only field codes the
			// service defines are written into the condition.
			if (serv.getItem(node.group(1)) != null) {
				where.append(" and ").append(node.group(1)).append(" = '")
						.append(decodeTreeNodeStr(node.group(2)).replace("'", "''")).append("'");
			}
		}
		return where.toString();
	}

	private static String decodeTreeNodeStr(String hex) {
		// Integer division pairs the digits two by two, reversing encryTreeNodeStr.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * 检查页面传来的查询条件，只接受字段与值的比较
	 * @param where 查询条件
	 * @return 查询条件
	 */
	public static String checkPageWhere(String where) {
		// The whole string must match: empty passes, " and DIR_NAME = 'x'" passes, " or 1=1"
		// throws TipException.
		if (!PAGE_WHERE.matcher(where).matches()) {
			throw new TipException("查询条件不合法：" + where);
		}
		return where;
	}

	/**
	 * 档号中的件号：四位，不足补零
	 * @param num 件号
	 * @return 如 8 为 0008
	 */
	public static String getDaCodeByNum(int num) {
		// Numbers above 9999 keep all their digits, e.g. 12345 stays 12345.
		return String.format("%04d", num);
	}
}
