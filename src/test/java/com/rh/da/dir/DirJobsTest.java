/*
 * Exercises the directory tree, directory service actions, categories and fonds over HTTP. Tree
 * tests ask for one LEVEL at a time with PID set to a parent ID built by node. They check names,
 * order and CHILD in the reply text. Other tests cover scoping by S_ODEPT, code paths, volume
 * directories, copying the parent company's directories and the one-default rule for fonds.
 */
package com.rh.da.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rh.core.base.Bean;
import com.rh.core.base.db.Executor;
import com.rh.da.DaUtils;
import com.rh.da.ServerTest;

import java.util.List;

import org.junit.Test;

/**
 * 目录树、目录、类别和全宗。
 */
public class DirJobsTest extends ServerTest {
	/**
	 * Path of the tree provider; call appends .do to it as to any service action.
	 */
	private static final String TREE = "@com.rh.da.dir.ExtSubDirDict.getItems";

	/** 树节点ID：目录ID后接一层字段的值 */
	private static String node(String pid, String field, String value) {
		// Builds an ID as parent ID, field, hex value and closing separator; nesting calls adds
		// one level each.
		return pid + "___" + field + "___" + DaUtils.encryTreeNodeStr(value) + "____";
	}

	@Test
	public void treeShowsDirectoriesThenRecordValuesSortedByDictionary() throws Exception {
		String cat = wenshu();
		String top = save("DA_DIR", "DIR_NAME", "文书", "CAT_ID", cat, "DIR_SORT", "1");
		String sub = save("DA_DIR", "DIR_NAME", "按密级", "CAT_ID", cat, "P_ID", top, "SUB_DIR_STRUC", "SECRET, DA_YEAR");
		save("DA_WENSHU", "P_ID", sub, "SECRET", "机密", "DA_YEAR", "2017");
		save("DA_WENSHU", "P_ID", sub, "SECRET", "秘密", "DA_YEAR", "2017");
		save("DA_WENSHU", "P_ID", sub, "SECRET", "秘密", "DA_YEAR", "2016");

		String root = call(TREE, "LEVEL", "0");
		// Level 0 lists only top directories; the child directory is fetched separately at level
		// 1.
		assertTrue(root, root.contains("NAME=文书") && root.contains("CHILD=[]") && !root.contains("按密级"));
		assertTrue(root.contains("DICT_ID=@com.rh.da.dir.ExtSubDirDict"));
		assertTrue(call(TREE, "LEVEL", "1", "PID", top).contains("NAME=按密级"));
		String secrets = call(TREE, "LEVEL", "2", "PID", sub);
		// 秘密 must come before 机密 although 机密 was saved first.
		assertTrue(secrets, secrets.indexOf("NAME=秘密") < secrets.indexOf("NAME=机密") && secrets.contains("CHILD=[]"));
		String years = call(TREE, "LEVEL", "3", "PID", node(sub, "SECRET", "秘密"));
		// Years under the 秘密 node come in ascending order, and at this last level CHILD=[] must
		// not appear.
		assertTrue(years, years.indexOf("NAME=2016") < years.indexOf("NAME=2017") && !years.contains("CHILD=[]"));
		// Year node IDs extend the secret node ID, so the whole path travels in one ID.
		assertTrue(years.contains("ID=" + node(node(sub, "SECRET", "秘密"), "DA_YEAR", "2016")));
	}

	@Test
	public void treeNodeIdsCarryQuotedChineseValues() throws Exception {
		String cat = wenshu();
		String dir = save("DA_DIR", "DIR_NAME", "按题名", "CAT_ID", cat, "SUB_DIR_STRUC", "TITLE,DA_YEAR");
		save("DA_WENSHU", "P_ID", dir, "TITLE", "O'Neil 的报告", "DA_YEAR", "2017");
		save("DA_WENSHU", "P_ID", dir, "TITLE", "其他", "DA_YEAR", "2016");
		// Later calls send the archive list page as Referer; values must still show.
		referer = "http://localhost/DA_WENSHU_ARCH.list";

		assertTrue(call(TREE, "LEVEL", "1", "PID", dir).contains("NAME=O'Neil 的报告"));
		// The apostrophe travels hex-encoded in PID; only the 2017 record has that title, so 2016
		// must not show.
		String years = call(TREE, "LEVEL", "2", "PID", node(dir, "TITLE", "O'Neil 的报告"));
		assertTrue(years, years.contains("NAME=2017") && !years.contains("2016"));
	}

	@Test
	public void valuesOfAFieldWithATreeDictionaryStillShow() throws Exception {
		// Written straight into SY_SERV_ITEM so DUTY has the DA_DIR_MANAGE dictionary; raw values
		// must still appear.
		new Executor("", false).execute("INSERT INTO SY_SERV_ITEM (SERV_ID, ITEM_CODE, DICT_ID) VALUES ('DA_WENSHU', 'DUTY', 'DA_DIR_MANAGE')");
		String dir = save("DA_DIR", "DIR_NAME", "按责任者", "CAT_ID", wenshu(), "SUB_DIR_STRUC", "DUTY");
		save("DA_WENSHU", "P_ID", dir, "DUTY", "办公室");
		assertTrue(call(TREE, "LEVEL", "1", "PID", dir).contains("NAME=办公室"));
	}

	@Test
	public void directoriesAreScopedToTheOrganisation() throws Exception {
		save("DA_DIR", "DIR_NAME", "本单位目录");
		// The first directory takes the calling user's organisation, the second is put in ORG2.
		save("DA_DIR", "DIR_NAME", "他单位目录", "S_ODEPT", "ORG2");

		String own = call(TREE, "LEVEL", "0");
		assertTrue(own.contains("本单位目录") && !own.contains("他单位目录"));
		// ODEPT_CODE switches the organisation the tree is built for.
		String other = call(TREE, "LEVEL", "0", "ODEPT_CODE", "ORG2");
		assertTrue(other.contains("他单位目录") && !other.contains("本单位目录"));
		// _extWhere adds a condition to the tree query; the matching directory must still be
		// listed.
		assertTrue(call(TREE, "LEVEL", "0", "_extWhere", " and DIR_NAME = '他单位目录'").contains("他单位目录"));

		String list = call("DA_DIR.query");
		assertTrue(list.contains("本单位目录") && !list.contains("他单位目录"));
		// On query the extra condition shows the other organisation's directory and hides the own
		// one.
		list = call("DA_DIR.query", "_extWhere", " and S_ODEPT='ORG2'");
		assertTrue(list.contains("他单位目录") && !list.contains("本单位目录"));
	}

	@Test
	public void codePathOfTheCategorysDirectory() throws Exception {
		String cat = wenshu();
		String top = save("DA_DIR", "DIR_NAME", "文书", "CAT_ID", cat, "DIR_LEVEL", "1", "CODE_PATH", "T^");
		save("DA_DIR", "DIR_NAME", "下级", "CAT_ID", cat, "DIR_LEVEL", "2", "CODE_PATH", "T^S^");
		save("DA_DIR", "DIR_NAME", "他单位", "CAT_ID", cat, "DIR_LEVEL", "1", "CODE_PATH", "O^", "S_ODEPT", "ORG2");

		// DA_WENSHU_ARCH resolves to the DA_WENSHU category; only the own level-1 directory is
		// returned, with its CODE_PATH and ID.
		assertEquals("{CODE_PATH=T^, ID=" + top + "}", call("DA_DIR.getCodePath", "SERV_ID", "DA_WENSHU_ARCH"));
		assertTrue(call("DA_DIR.getCodePath", "SERV_ID", "DA_WENSHU", "S_ODEPT", "ORG2").contains("CODE_PATH=O^"));
		// A service with no category gives an empty bean.
		assertEquals("{}", call("DA_DIR.getCodePath", "SERV_ID", "DA_JIJIAN"));
	}

	@Test
	public void categoryOfADirectoryOrTreeNode() throws Exception {
		String cat = wenshu();
		String dir = save("DA_DIR", "DIR_NAME", "文书", "CAT_ID", cat);
		String expected = "{SERV_ID=DA_WENSHU, CAT_NAME=文书, CAT_ID=" + cat + "}";
		assertEquals(expected, call("DA_DIR.getDirCateServ", "DIR_ID", dir));
		// A node ID two levels deep resolves through its leading directory ID to the same
		// category.
		assertEquals(expected, call("DA_DIR.getDirCateServ", "DIR_ID", node(node(dir, "DA_YEAR", "2017"), "SECRET", "秘密")));
	}

	@Test
	public void indexedFieldsOfAService() throws Exception {
		String items = call("DA_DIR.getServItem", "SERV_NAME", "DA_WENSHU");
		// Exactly five items are returned; DA_TERM is among them, DA_NUM is not.
		assertTrue(items, items.startsWith("{_OKCOUNT_=5,") && items.contains("{ITEM_CODE=DA_TERM, ITEM_NAME=保管期限}"));
		assertFalse(items.contains("DA_NUM"));
	}

	@Test
	public void volumeDirectoriesOfTheOrganisation() throws Exception {
		String cat = save("DA_CATEGORY", "CAT_NAME", "文书案卷", "SERV_ID", "DA_VOLUME_DA_WENSHU");
		String a = save("DA_DIR", "DIR_NAME", "案卷一", "CAT_ID", cat);
		String b = save("DA_DIR", "DIR_NAME", "案卷二", "CAT_ID", cat);
		// The other organisation's volume directory and the own non-volume directory must both
		// stay out of the result.
		save("DA_DIR", "DIR_NAME", "他单位案卷", "CAT_ID", cat, "S_ODEPT", "ORG2");
		save("DA_DIR", "DIR_NAME", "文件目录", "CAT_ID", wenshu());

		String where = call("DA_DIR_V.findServDir", "THIS_SERV_ID", "DA_WENSHU_ARCH", "USER_ODEPT", "ORG1");
		// The order of the two IDs is not fixed, so both orders pass.
		assertTrue(where, where.equals("{WHERE_STR='" + a + "','" + b + "'}") || where.equals("{WHERE_STR='" + b + "','" + a + "'}"));
		// An organisation with no volume directories gives an empty WHERE_STR.
		assertEquals("{WHERE_STR=}", call("DA_DIR_V.findServDir", "THIS_SERV_ID", "DA_WENSHU_ARCH", "USER_ODEPT", "ORG9"));
	}

	@Test
	public void copyParentDirectoriesWithNewIds() throws Exception {
		// ORG2 sits under ORG1 and u2 works in it, so ORG1 is u2's parent company.
		save("SY_ORG_DEPT", "DEPT_CODE", "ORG2", "DEPT_NAME", "子公司", "DEPT_PCODE", "ORG1", "ODEPT_CODE", "ORG2");
		save("SY_ORG_USER", "USER_CODE", "u2", "DEPT_CODE", "ORG2");
		// For the default user the parent company has no directories yet.
		assertEquals("{_MSG_=ERROR,上级公司没有目录}", call("DA_DIR.copyParDir"));
		save("DA_DIR", "DIR_ID", "P", "DIR_NAME", "文书", "DIR_LEVEL", "1", "CODE_PATH", "P^");
		save("DA_DIR", "DIR_ID", "C", "DIR_NAME", "年度", "DIR_LEVEL", "2", "P_ID", "P", "CODE_PATH", "P^C^", "CODE_RULE_VAL", "DA_YEAR");
		// Directories now exist, but ORG2 has no fonds, so copying is refused.
		assertEquals("{_MSG_=ERROR,请设置本单位全宗信息！}", call("DA_DIR.copyParDir", "_USER_", "u2"));
		String fonds = save("DA_FONDS_NUMBER", "FONDS_NUMBER", "J002", "ODEPT_CODE", "ORG2", "_USER_", "u2");

		assertEquals("{_MSG_=OK,}", call("DA_DIR.copyParDir", "_USER_", "u2"));
		List<Bean> copies = rows("SELECT * FROM DA_DIR WHERE S_ODEPT = 'ORG2' ORDER BY DIR_LEVEL");
		String newTop = copies.get(0).getStr("DIR_ID");
		// Copies get new IDs and CODE_PATH rebuilt from them: top X gets X^, child Y gets X^Y^,
		// and P_ID points to the new top.
		assertEquals(newTop + "^", copies.get(0).getStr("CODE_PATH"));
		assertEquals(newTop, copies.get(1).getStr("P_ID"));
		assertEquals(newTop + "^" + copies.get(1).getStr("DIR_ID") + "^", copies.get(1).getStr("CODE_PATH"));
		assertEquals("DA_YEAR", copies.get(1).getStr("CODE_RULE_VAL"));
		// The copies take the ORG2 fonds just saved as FONDS_ID.
		assertTrue(!newTop.equals("P") && fonds.equals(copies.get(1).getStr("FONDS_ID")));
		// Once the organisation has directories, a second copy is refused.
		assertEquals("{_MSG_=ERROR,本机构已经存在目录，不能复制上级公司目录}", call("DA_DIR.copyParDir", "_USER_", "u2"));
	}

	@Test
	public void savingADefaultFondsMakesTheFormerOneNonDefault() throws Exception {
		String first = save("DA_FONDS_NUMBER", "FONDS_NUMBER", "J001", "ODEPT_CODE", "ORG1", "FONDS_DEFAULT", "1");
		String other = save("DA_FONDS_NUMBER", "FONDS_NUMBER", "J009", "ODEPT_CODE", "ORG2", "FONDS_DEFAULT", "1");
		save("DA_FONDS_NUMBER", "FONDS_NUMBER", "J003", "ODEPT_CODE", "ORG1", "FONDS_DEFAULT", "2");
		// Another ORG1 default must push the first down to 2, while the ORG2 default stays.
		String second = save("DA_FONDS_NUMBER", "FONDS_NUMBER", "J002", "ODEPT_CODE", "ORG1", "FONDS_DEFAULT", "1");
		// Saves that change only the name must leave the default flags as they are.
		save("DA_FONDS_NUMBER", "_PK_", second, "FONDS_NAME", "改名");
		save("DA_FONDS_NUMBER", "_PK_", first, "FONDS_NAME", "旧全宗");

		List<Bean> defaults = rows("SELECT FONDS_ID FROM DA_FONDS_NUMBER WHERE FONDS_DEFAULT = 1 ORDER BY FONDS_NUMBER");
		assertEquals(2, defaults.size());
		assertEquals(second, defaults.get(0).getStr("FONDS_ID"));
		assertEquals(other, defaults.get(1).getStr("FONDS_ID"));
		// The former default is stored as 2, the non-default value used here.
		assertEquals(2, rows("SELECT FONDS_DEFAULT FROM DA_FONDS_NUMBER WHERE FONDS_ID = ?", first).get(0).getInt("FONDS_DEFAULT"));
	}

	@Test
	public void fondsOfAnOrganisation() throws Exception {
		wenshu();
		assertEquals("{FONDS_NUMBER=J001, FONDS_NAME=示范全宗}", call("DA_FONDS_NUMBER.getFonds", "ODEPT_CODE", "ORG1"));
		// An organisation without fonds gives a zero count.
		assertEquals("{_OKCOUNT_=0}", call("DA_FONDS_NUMBER.getFonds", "ODEPT_CODE", "ORG9"));
	}
}
