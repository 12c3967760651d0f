/*
 * Covers the field map, fetching finished items from the second database into originals
 * (DA_ORIGINAL_FILE), and archiving originals into records. Most tests map fields with relation,
 * then call fetchData, gdSelect, gdAll or related actions and read tables on both databases. flag
 * reads O_FLAG; in these tests 1 means waiting, 2 archived and 4 set aside.
 */
package com.rh.da.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rh.core.base.Bean;
import com.rh.da.ServerTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 字段对应、从OA提取、归档。
 */
public class SyncJobsTest extends ServerTest {
	/**
	 * TemporaryFolder gives each test a fresh directory that is removed afterwards; it holds the
	 * contract content file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 建字段对应，并把原始件字段对到来源字段：原始件字段、来源字段交替 */
	private void relation(String fileServ, String servId, String... map) throws Exception {
		// Saving the relation creates one item per original field; the loop then points the chosen
		// ones at source fields.
		String rel = save("DA_ORIGINAL_RELATION", "FILE_SERV", fileServ, "SERV_ID", servId);
		for (int i = 0; i < map.length; i += 2) {
			// The item save splits "CODE-来源" into code and name, as relationItemSplitsCodeAndName
			// checks.
			save("DA_ORIGINAL_RELATION_ITEM", "_PK_", relationItem(rel, map[i]), "WEIZL_ITEM", map[i + 1] + "-来源");
		}
	}

	/** 字段对应中原始件字段的对应项ID */
	private static String relationItem(String rel, String oItemCode) {
		// get(0) throws when the relation has no item for that field.
		return rows("SELECT RI_ID FROM DA_ORIGINAL_RELATION_ITEM WHERE R_ID = ? AND O_ITEM_CODE = ?", rel, oItemCode).get(0)
				.getStr("RI_ID");
	}

	/** 待归档的公文原始件；同名参数取第一个，所以 params 在前 */
	private String original(String title, String... params) throws Exception {
		List<String> all = new ArrayList<String>(List.of(params));
		// O_FLAG 1 is the waiting state that archive actions pick up.
		all.addAll(List.of("O_SERV_NAME", "公文", "O_FLAG", "1", "TITLE", title, "GW_YEAR", "2017"));
		return save("DA_ORIGINAL_FILE_GW", all.toArray(new String[0]));
	}

	private static String flag(String oId) {
		return rows("SELECT O_FLAG FROM DA_ORIGINAL_FILE WHERE O_ID = ?", oId).get(0).getStr("O_FLAG");
	}

	private void conf(String key, String value) throws Exception {
		// The config key is the primary key, so saving again replaces the value.
		save("SY_COMM_CONFIG", "_PK_", key, "CONF_VALUE", value);
	}

	@Test
	public void savingARelationCreatesOneItemPerFieldOnce() throws Exception {
		String rel = save("DA_ORIGINAL_RELATION", "FILE_SERV", "DA_ORIGINAL_FILE_GW", "SERV_ID", "DA_GONGWEN", "SYS_ID", "OA",
				"TABLE_NAME", "OA_GW_GONGWEN");
		// Saving the relation again must not add items, and the items keep the first save's
		// SYS_ID.
		save("DA_ORIGINAL_RELATION", "_PK_", rel, "SYS_ID", "OA2");

		Map<String, Bean> items = new HashMap<String, Bean>();
		// Keyed by original field code, so one entry per field.
		for (Bean item : rows("SELECT * FROM DA_ORIGINAL_RELATION_ITEM WHERE R_ID = ?", rel)) {
			items.put(item.getStr("O_ITEM_CODE"), item);
		}
		int columns = rows("SELECT COUNT(*) N FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'DA_ORIGINAL_FILE'").get(0).getInt("N");
		// One item per column of DA_ORIGINAL_FILE, plus one more.
		assertEquals(columns + 1, items.size());
		// TITLE is linked (S_FLAG 1) and carries service, system and table from the first save.
		assertEquals("1 DA_GONGWEN OA OA_GW_GONGWEN", items.get("TITLE").getStr("S_FLAG") + " " + items.get("TITLE").getStr("SERV_ID")
				+ " " + items.get("TITLE").getStr("SYS_ID") + " " + items.get("TITLE").getStr("TABLE_NAME"));
		for (String unlinked : new String[] { "S_USER", "O_FLAG", "O_VIEW", "O_S_TNAME" }) {
			// These four fields stay unlinked, S_FLAG 2.
			assertEquals(unlinked, 2, items.get(unlinked).getInt("S_FLAG"));
		}
		// O_S_TNAME arrives already mapped to S_TNAME.
		assertEquals("S_TNAME 拟稿部门", items.get("O_S_TNAME").getStr("WEIZL_ITEM_CODE") + " " + items.get("O_S_TNAME").getStr("WEIZL_ITEM_NAME"));
	}

	@Test
	public void relationItemSplitsCodeAndName() throws Exception {
		// The part after the first dash becomes the name and a third part is dropped; a leading
		// dash leaves both code and name empty.
		String[] ids = { save("DA_ORIGINAL_RELATION_ITEM", "WEIZL_ITEM", "GW_CODE-文号"),
				save("DA_ORIGINAL_RELATION_ITEM", "WEIZL_ITEM", "A01-名称-多余"), save("DA_ORIGINAL_RELATION_ITEM", "WEIZL_ITEM", "-无编码") };
		String[] expected = { "GW_CODE 文号", "A01 名称", " " };
		for (int i = 0; i < ids.length; i++) {
			Bean item = rows("SELECT * FROM DA_ORIGINAL_RELATION_ITEM WHERE RI_ID = ?", ids[i]).get(0);
			assertEquals(expected[i], item.getStr("WEIZL_ITEM_CODE") + " " + item.getStr("WEIZL_ITEM_NAME"));
		}

		String rel = save("DA_ORIGINAL_RELATION", "FILE_SERV", "DA_ORIGINAL_FILE_GW", "SERV_ID", "DA_GONGWEN");
		// A value without a dash is taken whole as the code, and the name is filled from the
		// service field, 拟稿部门.
		String answer = call("DA_ORIGINAL_RELATION_ITEM.save", "_PK_", relationItem(rel, "O_S_TNAME"), "WEIZL_ITEM", "S_TNAME");
		assertTrue(answer, answer.contains("WEIZL_ITEM_CODE=S_TNAME") && answer.contains("WEIZL_ITEM_NAME=拟稿部门"));
	}

	@Test
	public void sourceFieldsToMapAreIndexedOrWorkflowOnes() throws Exception {
		// Five items come back sorted by code; the two workflow fields have empty names.
		assertEquals("{_DATA_=[{ITEM_CODE=GW_CODE, ITEM_NAME=文号}, {ITEM_CODE=GW_YEAR, ITEM_NAME=年度}, "
				+ "{ITEM_CODE=S_WF_INST, ITEM_NAME=}, {ITEM_CODE=S_WF_STATE, ITEM_NAME=}, {ITEM_CODE=TITLE, ITEM_NAME=标题}]}",
				call("DA_ORIGINAL_RELATION_ITEM.getServItem", "SERV_ID", "DA_GONGWEN"));
	}

	@Test
	public void fetchDocumentsWithTheirFilesAndOpinions() throws Exception {
		relation("DA_ORIGINAL_FILE_GW", "DA_GONGWEN", "TITLE", "TITLE", "GW_YEAR", "GW_YEAR");
		// G1 is a sent document with a sign time and G2 a received one with a begin time; both are
		// finished, S_WF_STATE 2.
		save("DA_GONGWEN", "GW_ID", "G1", "TITLE", "发文", "GW_YEAR", "2017", "TMPL_CODE", "OA_GW_TMPL_FW",
				"GW_SIGN_TIME", "2017-03-04 10:00:00", "GW_SECRET", "10", "S_WF_STATE", "2");
		save("DA_GONGWEN", "GW_ID", "G2", "TITLE", "收文", "GW_YEAR", "2017", "TMPL_CODE", "OA_GW_TMPL_SW",
				"GW_BEGIN_TIME", "2017-05-06 10:00:00", "GW_SECRET", "1", "S_WF_STATE", "2");
		// G3 is unfinished and G4 is from 2016, so neither may be fetched.
		save("DA_GONGWEN", "GW_ID", "G3", "TITLE", "在办", "GW_YEAR", "2017", "S_WF_STATE", "1");
		save("DA_GONGWEN", "GW_ID", "G4", "TITLE", "往年", "GW_YEAR", "2016", "S_WF_STATE", "2");
		save("OA_COMM_FILE", "FILE_NAME", "正文.doc", "DATA_ID", "G1");
		save("SY_COMM_MIND", "DATA_ID", "G1", "MIND_CONTENT", "同意");
		// A batch size of one makes the remaining documents need further calls.
		conf("DA_FETCH_DATA_COUNT", "1");

		String fetch = "DA_ORIGINAL_FILE_GW.fetchData";
		// The first call takes one and reports one left, the second takes the last, the third
		// finds none.
		assertEquals("{MOREOVER_COUNT=1, FETCH_COUNT=1, _MSG_=OK,}", call(fetch, "GW_YEAR", "2017"));
		assertEquals("{MOREOVER_COUNT=0, FETCH_COUNT=1, _MSG_=OK,}", call(fetch, "GW_YEAR", "2017"));
		assertEquals("{MOREOVER_COUNT=0, FETCH_COUNT=0, _MSG_=OK,}", call(fetch, "GW_YEAR", "2017"));
		List<Bean> originals = rows("SELECT * FROM DA_ORIGINAL_FILE ORDER BY TITLE");
		assertEquals(2, originals.size());
		Bean sent = originals.get(0);
		// GW_DATE comes from the sign time for sent and the begin time for received, as yyyyMMdd.
		// GW_SECRET 10 shows as 秘密 and 1 as 普通, and the creator name is 管理员. O_DATA_ID keeps the
		// source ID.
		assertEquals("发文 20170304 秘密 1 管理员 G1", sent.getStr("TITLE") + " " + sent.getStr("GW_DATE") + " " + sent.getStr("SECRET")
				+ " " + sent.getStr("O_FLAG") + " " + sent.getStr("O_S_UNAME") + " " + sent.getStr("O_DATA_ID"));
		assertEquals("收文 20170506 普通", originals.get(1).getStr("TITLE") + " " + originals.get(1).getStr("GW_DATE") + " "
				+ originals.get(1).getStr("SECRET"));
		// The attachment is copied under the original's O_ID with SERV_ID DA_ORIGINAL_FILE, and
		// the opinion into DA_ORIGINAL_MIND.
		Bean file = rows("SELECT * FROM SY_COMM_FILE WHERE DATA_ID = ?", sent.getStr("O_ID")).get(0);
		assertEquals("正文.doc DA_ORIGINAL_FILE", file.getStr("FILE_NAME") + " " + file.getStr("SERV_ID"));
		assertEquals("同意", rows("SELECT * FROM DA_ORIGINAL_MIND WHERE DATA_ID = ?", sent.getStr("O_ID")).get(0).getStr("MIND_CONTENT"));
		Bean source = oaRows("SELECT * FROM OA_GW_GONGWEN WHERE GW_ID = 'G1'").get(0);
		// The source row in the OA database is marked fetched with a time; unfetched G3 stays 0.
		assertTrue(source.getInt("GW_ARCV_TYPE") == 1 && source.isNotEmpty("GW_ARCV_TIME"));
		assertEquals(0, oaRows("SELECT * FROM OA_GW_GONGWEN WHERE GW_ID = 'G3'").get(0).getInt("GW_ARCV_TYPE"));
	}

	@Test
	public void fetchScopeFollowsTheUsersArchiveRole() throws Exception {
		relation("DA_ORIGINAL_FILE_GW", "DA_GONGWEN", "TITLE", "TITLE");
		// ORG1_CWK is a second department of ORG1, ORG2 a separate organisation.
		save("SY_ORG_DEPT", "DEPT_CODE", "ORG1_CWK", "DEPT_NAME", "财务科", "DEPT_PCODE", "ORG1", "ODEPT_CODE", "ORG1");
		save("SY_ORG_DEPT", "DEPT_CODE", "ORG2", "DEPT_NAME", "子公司", "ODEPT_CODE", "ORG2");
		String[][] users = { { "same", "ORG1_BGS" }, { "dept", "ORG1_CWK" }, { "org", "ORG2" } };
		for (String[] user : users) {
			save("SY_ORG_USER", "USER_CODE", user[0], "DEPT_CODE", user[1], "CMPY_CODE", "CMPY1");
		}
		for (String user : new String[] { "admin", "same", "dept", "org" }) {
			// Each user creates one finished document titled with their own code.
			save("DA_GONGWEN", "TITLE", user, "S_WF_STATE", "2", "_USER_", user);
		}

		String fetch = "DA_ORIGINAL_FILE_GW.fetchData";
		// Without an archive role only admin's own document is fetched.
		assertTrue(call(fetch).contains("FETCH_COUNT=1,"));
		// The department role adds the document of the ORG1_BGS user.
		save("SY_ORG_ROLE_USER", "ROLE_CODE", "DA_TDEPT_ADMIN", "USER_CODE", "admin");
		assertTrue(call(fetch).contains("FETCH_COUNT=1,"));
		assertEquals(List.of("admin", "same"), titles());
		// The organisation role adds the ORG1_CWK document; the ORG2 one is never fetched, so the
		// next call finds none.
		save("SY_ORG_ROLE_USER", "ROLE_CODE", "DA_ODEPT_ADMIN", "USER_CODE", "admin");
		assertTrue(call(fetch).contains("FETCH_COUNT=1,"));
		assertTrue(call(fetch).contains("FETCH_COUNT=0,"));
		assertEquals(List.of("admin", "dept", "same"), titles());
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Bean row : rows("SELECT TITLE FROM DA_ORIGINAL_FILE ORDER BY TITLE")) {
			titles.add(row.getStr("TITLE"));
		}
		return titles;
	}

	@Test
	public void fetchContractsCopiesStoredContentAndArchivesThem() throws Exception {
		relation("DA_ORIGINAL_FILE_CT", "DA_CONTRACT", "TITLE", "CT_TITLE", "DA_YEAR", "CT_YEAR");
		// With this setting the fetch copies the stored content file to a new path.
		conf("DA_COPY_BI_FILE", "true");
		save("DA_CONTRACT", "CT_ID", "C1", "CT_TITLE", "采购合同", "CT_YEAR", "2018", "CT_SECRET", "2");
		// C2 is still in workflow and C3 is already marked fetched, so only C1 qualifies.
		save("DA_CONTRACT", "CT_ID", "C2", "CT_TITLE", "在审", "CT_YEAR", "2018", "S_WF_INST", "W1", "S_WF_STATE", "1");
		save("DA_CONTRACT", "CT_ID", "C3", "CT_TITLE", "已取", "CT_YEAR", "2018", "ARCV_TYPE", "1");
		Path content = Files.writeString(tmp.newFile().toPath(), "合同正文");
		save("OA_COMM_FILE", "DATA_ID", "C1", "FILE_PATH", content.toString());

		assertTrue(call("DA_ORIGINAL_FILE_CT.fetchData", "CT_YEAR", "2018").contains("FETCH_COUNT=1,"));
		Bean original = rows("SELECT * FROM DA_ORIGINAL_FILE").get(0);
		// CT_SECRET 2 shows as 秘密, and the service name is 合同.
		assertEquals("采购合同 2018 秘密 合同", original.getStr("TITLE") + " " + original.getStr("DA_YEAR") + " "
				+ original.getStr("SECRET") + " " + original.getStr("O_SERV_NAME"));
		Bean file = rows("SELECT * FROM SY_COMM_FILE WHERE DATA_ID = ?", original.getStr("O_ID")).get(0);
		// A new path with the same content: the file was copied, not linked.
		assertNotEquals(content.toString(), file.getStr("FILE_PATH"));
		assertEquals("合同正文", Files.readString(Paths.get(file.getStr("FILE_PATH"))));
		assertEquals(1, oaRows("SELECT ARCV_TYPE FROM OA_CT_CONTRACT WHERE CT_ID = 'C1'").get(0).getInt("ARCV_TYPE"));

		String dir = save("DA_DIR", "CAT_ID", wenshu());
		// The target directory has no code rule, so DA_CODE is only the four-digit number 0001.
		call("DA_ORIGINAL_FILE_CT.gdSelect", "O_IDS", original.getStr("O_ID"), "P_ID", dir, "DA_TERM", "永久");
		Bean da = rows("SELECT * FROM DA_WENSHU").get(0);
		assertEquals("采购合同 2018 0001", da.getStr("TITLE") + " " + da.getStr("DA_YEAR") + " " + da.getStr("DA_CODE"));
		// The contract file moves under DA_HETONG_BASE.
		assertEquals(1, rows("SELECT * FROM SY_COMM_FILE WHERE SERV_ID = 'DA_HETONG_BASE' AND DATA_ID = ?", da.getStr("DA_ID")).size());
	}

	@Test
	public void fetchSealFormsTakesAttachmentsAndSealedMainTextFirst() throws Exception {
		relation("DA_ORIGINAL_FILE_YY", "DA_YYSPD", "TITLE", "YY_TITLE", "YY_CODE", "YY_CODE", "DA_YEAR", "YY_YEAR");
		save("DA_YYSPD", "YY_ID", "Y1", "YY_TITLE", "用印", "YY_CODE", "YY-1", "YY_YEAR", "2019");
		save("OA_COMM_FILE", "FILE_NAME", "附件", "DATA_ID", "Y1", "FILE_CAT", "FUJIAN");
		save("OA_COMM_FILE", "FILE_ID", "FS", "FILE_NAME", "盖章后");
		save("OA_COMM_FILE", "FILE_ID", "FY1", "FILE_NAME", "盖章前");
		save("OA_COMM_FILE", "FILE_ID", "FY2", "FILE_NAME", "未盖章");
		// FY1 has the sealed version FS; FY2 has only its unsealed file.
		save("OA_YY_YYSPD_FILE", "YYID", "Y1", "SEALED_FILE_ID", "FS", "YY_FILE_ID", "FY1");
		save("OA_YY_YYSPD_FILE", "YYID", "Y1", "YY_FILE_ID", "FY2");

		assertTrue(call("DA_ORIGINAL_FILE_YY.fetchData", "YY_YEAR", "2019").contains("FETCH_COUNT=1,"));
		String oId = rows("SELECT O_ID FROM DA_ORIGINAL_FILE WHERE O_SERV_NAME = '用印审批单'").get(0).getStr("O_ID");
		List<String> files = new ArrayList<String>();
		for (Bean file : rows("SELECT * FROM SY_COMM_FILE WHERE DATA_ID = ? ORDER BY FILE_NAME", oId)) {
			files.add(file.getStr("FILE_NAME") + " " + file.getStr("FILE_CAT"));
		}
		// FS replaces FY1, so 盖章前 is not copied while FY2 is; main texts get ZHENGWEN and the
		// attachment FUJIAN.
		assertEquals(List.of("未盖章 ZHENGWEN", "盖章后 ZHENGWEN", "附件 FUJIAN"), files);

		String dir = save("DA_DIR", "CAT_ID", wenshu());
		call("DA_ORIGINAL_FILE_YY.gdSelect", "O_IDS", oId, "P_ID", dir, "DA_TERM", "永久");
		Bean da = rows("SELECT * FROM DA_WENSHU").get(0);
		// YY_CODE lands in GW_CODE, and the drafter is the creator, 管理员.
		assertEquals("YY-1 2019 管理员", da.getStr("GW_CODE") + " " + da.getStr("DA_YEAR") + " " + da.getStr("DRAFT_USER"));
		// All three files move under DA_YONGYIN_BASE.
		assertEquals(3, rows("SELECT * FROM SY_COMM_FILE WHERE SERV_ID = 'DA_YONGYIN_BASE' AND DATA_ID = ?", da.getStr("DA_ID")).size());
	}

	@Test
	public void archiveSelectedNumbersAndCodesThemByTheDirectorysRule() throws Exception {
		// The spaces after the commas are trimmed when the rule is read.
		String dir = save("DA_DIR", "CAT_ID", wenshu(), "CODE_RULE_VAL", "FONDS_ID, DA_YEAR, DA_TERM");
		// In the 永久 group the highest number is 7; the 10年 record holds 20.
		save("DA_WENSHU", "P_ID", dir, "DA_YEAR", "2017", "DA_TERM", "永久", "DA_NUM", "7");
		save("DA_WENSHU", "P_ID", dir, "DA_YEAR", "2017", "DA_TERM", "10年", "DA_NUM", "20");
		String a = original("公文一", "O_DATA_ID", "G1");
		String b = original("公文二", "O_DATA_ID", "G2");
		// c is not selected and must stay at 1.
		String c = original("未选", "O_DATA_ID", "G3");
		save("SY_COMM_FILE", "SERV_ID", "DA_ORIGINAL_FILE", "DATA_ID", a, "FILE_NAME", "正文");
		save("DA_ORIGINAL_MIND", "DATA_ID", a, "MIND_CONTENT", "同意");

		assertEquals("{_MSG_=OK,}", call("DA_ORIGINAL_FILE_GW.gdSelect", "O_IDS", a + "," + b, "P_ID", dir, "DA_TERM", "永久"));
		List<Bean> das = rows("SELECT * FROM DA_WENSHU WHERE DATA_ID IS NOT NULL ORDER BY DA_NUM");
		assertEquals(2, das.size());
		// Numbers continue from 7 within the 永久 group, ignoring 20 from 10年, giving 8 and 9 after
		// the prefix J001-2017-永久-.
		assertEquals("J001-2017-永久-0008 J001-2017-永久-0009", das.get(0).getStr("DA_CODE") + " " + das.get(1).getStr("DA_CODE"));
		// Which original got 8 is not fixed, so the G1 record is picked by DATA_ID.
		Bean first = das.get(0).getStr("DATA_ID").equals("G1") ? das.get(0) : das.get(1);
		// FONDS_ID holds the fonds number J001 and FONDS_NAME its name from the default fonds;
		// P_ID and DA_TERM come from the request.
		assertEquals("公文一 " + dir + " J001 示范全宗 永久", first.getStr("TITLE") + " " + first.getStr("P_ID") + " "
				+ first.getStr("FONDS_ID") + " " + first.getStr("FONDS_NAME") + " " + first.getStr("DA_TERM"));
		// Attachments move from DA_ORIGINAL_FILE to DA_DANGAN_BASE, and opinions to DA_MIND.
		assertEquals("正文", rows("SELECT * FROM SY_COMM_FILE WHERE SERV_ID = 'DA_DANGAN_BASE' AND DATA_ID = ?",
				first.getStr("DA_ID")).get(0).getStr("FILE_NAME"));
		assertEquals("同意", rows("SELECT * FROM DA_MIND WHERE DATA_ID = ?", first.getStr("DA_ID")).get(0).getStr("MIND_CONTENT"));
		assertEquals("2 2 1", flag(a) + " " + flag(b) + " " + flag(c));
	}

	@Test
	public void archiveAllIntoAVolumeTakesTheVolumesCode() throws Exception {
		wenshu();
		String dir = save("DA_DIR", "CAT_ID", save("DA_CATEGORY", "SERV_ID", "DA_VOLUME_DA_WENSHU"), "CODE_RULE_VAL", "DA_YEAR");
		String volume = save("DA_VOLUME", "P_ID", dir, "DA_CODE", "J001-2017-V1");
		// With false, archived items get DA_NUM 0 and their code is the volume code plus -0000.
		conf("DA_GD_SET_DEFAULT_NUM", "false");
		String a = original("一");
		String b = original("二");
		String notToArchive = original("不归档", "O_FLAG", "4");
		// A waiting original of another service, which gdAll on the GW service must leave alone.
		String contract = save("DA_ORIGINAL_FILE_CT", "O_SERV_NAME", "合同", "O_FLAG", "1");

		// V_ID and V_NUM put every archived item into the volume.
		call("DA_ORIGINAL_FILE_GW.gdAll", "P_ID", dir, "DA_TERM", "永久", "V_ID", volume, "V_NUM", "1");
		List<Bean> das = rows("SELECT * FROM DA_WENSHU WHERE V_ID = ? AND DA_CODE = 'J001-2017-V1-0000' AND DA_NUM = 0", volume);
		assertEquals(2, das.size());
		// Only the waiting GW originals move to 2; the set-aside one stays 4 and the contract 1.
		assertEquals("2 2 4 1", flag(a) + " " + flag(b) + " " + flag(notToArchive) + " " + flag(contract));
	}

	@Test
	public void notArchivingAndRestoringMoveTheFlag() throws Exception {
		save("SY_ORG_USER", "USER_CODE", "u2", "DEPT_CODE", "ORG1_BGS");
		String a = original("一");
		String b = original("二");
		// This original belongs to u2 rather than the calling user.
		String others = original("他人的", "_USER_", "u2");
		String restored = original("恢复", "O_FLAG", "4");

		// Only the selected original moves to 4.
		call("DA_ORIGINAL_FILE_GW.gdSelectNot", "O_IDS", a);
		assertEquals("4 1 1", flag(a) + " " + flag(b) + " " + flag(others));
		// gdAllNot sets aside the caller's remaining originals; u2's stays at 1.
		call("DA_ORIGINAL_FILE_GW.gdAllNot");
		assertEquals("4 4 1", flag(a) + " " + flag(b) + " " + flag(others));
		// restoreDel takes a comma list and brings both back to 1.
		call("DA_ORIGINAL_FILE_GW.restoreDel", "_PK_", a + "," + restored);
		assertEquals("1 4 1 1", flag(a) + " " + flag(b) + " " + flag(others) + " " + flag(restored));
	}

	@Test
	public void originalsQueryCountsAfresh() throws Exception {
		original("一");
		original("二");
		save("DA_ORIGINAL_FILE_CT", "O_SERV_NAME", "合同", "O_FLAG", "1");
		// ALLNUM is sent as 99 but the reply reports 2, counting only GW originals and not the
		// contract.
		assertTrue(call("DA_ORIGINAL_FILE_GW.query", "ALLNUM", "99").endsWith("_PAGE_={ALLNUM=2}}"));
	}
}
