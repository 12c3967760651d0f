/*
 * Checks the HTML that print data returns for records and volumes, the Word download, and the
 * delayed deletion of template files. records and volumes build fixtures with known box and volume
 * totals. print sends type, service, tree ID and category name, and tests look for exact table
 * rows in htmlStr.
 */
package com.rh.da.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rh.da.DaUtils;
import com.rh.da.ServerTest;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.Test;

/**
 * 打印。
 */
public class PrintJobsTest extends ServerTest {
	private static final String PRINT = "@com.rh.da.print.DaPrintDataHelper.getPrintData";

	/** 本单位文书目录下的三件（两盒）和他单位的一件，返回目录ID */
	private String records() throws Exception {
		String dir = save("DA_DIR", "CAT_ID", wenshu());
		// Columns are TITLE, DA_NUM, BOX_NUM, PAGE_COUNT, SECRET, DA_TERM, DA_YEAR: box 1 holds 甲
		// with 3 pages and 乙 with 5, box 2 holds 丙 with 4.
		String[][] records = { { "甲", "1", "1", "3", "普通", "10年", "2017" }, { "乙", "2", "1", "5", "机密", "永久", "2017" },
				{ "丙", "3", "2", "4", "秘密", "30年", "2016" } };
		for (String[] r : records) {
			save("DA_WENSHU", "P_ID", dir, "TITLE", r[0], "DA_NUM", r[1], "BOX_NUM", r[2], "PAGE_COUNT", r[3], "SECRET", r[4],
					"DA_TERM", r[5], "DA_YEAR", r[6], "FONDS_NAME", "示范全宗", "DA_CODE", "J001-" + r[1]);
		}
		// The ORG2 record shares the directory and must never show in the own organisation's
		// prints.
		save("DA_WENSHU", "P_ID", dir, "TITLE", "他单位", "DA_NUM", "9", "BOX_NUM", "1", "PAGE_COUNT", "100", "SECRET", "绝密",
				"DA_TERM", "永久", "DA_YEAR", "2017", "S_ODEPT", "ORG2");
		return dir;
	}

	private String print(String type, String servId, String pid, String... params) throws Exception {
		// Caller params come first, then four fixed pairs; copyOf pads with eight nulls that
		// arraycopy fills.
		String[] all = Arrays.copyOf(params, params.length + 8);
		System.arraycopy(new String[] { "PRINT_TYPE", type, "CUR_SERV_ID", servId, "PID", pid, "CAT_NAME", "文书" }, 0, all,
				params.length, 8);
		return call(PRINT, all);
	}

	@Test
	public void everyPrintTypeFillsItsTemplateWithTheRecordsUnderATreeNode() throws Exception {
		// The node limits records to 2017, leaving 甲 and 乙, so 丙 must be absent from every type.
		String node = records() + "___DA_YEAR___" + DaUtils.encryTreeNodeStr("2017") + "____";
		String[] types = { "frontCover", "list", "beikao", "jibei", "jibeishort", "jianCover" };
		// Row i is expected in type i; e.g. the frontCover row for box 1 counts 2 items and 3 + 5
		// = 8 pages.
		String[] rows = { "<td>1</td><td>2017</td><td>示范全宗</td><td>文书</td><td>2</td><td>8</td>",
				"<td>2</td><td>J001-2</td>", "<tr><td>1</td><td>2</td><td>8</td></tr>", "<td>示范全宗</td><td>1</td><td>1</td><td>2</td>",
				"<td>示范全宗</td><td>1</td><td>1</td><td>2</td>", "<td>J001-1</td><td>甲</td>" };
		for (int i = 0; i < types.length; i++) {
			String html = print(types[i], "DA_WENSHU", node);
			assertTrue(html, html.startsWith("{htmlStr=<table") && html.contains(rows[i]) && !html.contains("丙"));
		}
		// ZI_DUAN names the filter fields; both must match, which leaves only 乙.
		String filtered = print("list", "DA_WENSHU", node, "ZI_DUAN", "SECRET,DA_TERM", "SECRET", "机密", "DA_TERM", "永久");
		assertTrue(filtered.contains("乙") && !filtered.contains("甲"));
		// An unknown type gives a plain message instead of htmlStr.
		assertEquals("未能找到打印实现类", print("cover", "DA_WENSHU", node));
	}

	@Test
	public void boxesRollUpPagesHighestSecretAndTermAndItemNumbers() throws Exception {
		String dir = records();
		String cover = print("frontCover", "DA_WENSHU", dir);
		// Per box the highest secret and longest term win: 机密 over 普通, 永久 over 10年; box 2 has only
		// 丙.
		assertTrue(cover, cover.contains("<tr><td>1</td><td>2017</td><td>示范全宗</td><td>文书</td><td>2</td><td>8</td><td>机密</td><td>永久</td></tr>"));
		assertTrue(cover.contains("<tr><td>2</td><td>2016</td><td>示范全宗</td><td>文书</td><td>1</td><td>4</td><td>秘密</td><td>30年</td></tr>"));
		String jibei = print("jibeishort", "DA_WENSHU", dir);
		// The item-number span runs 1 to 2 for box 1 and 3 to 3 for box 2.
		assertTrue(jibei, jibei.contains("<tr><td>示范全宗</td><td>1</td><td>1</td><td>2</td><td>2017</td><td>永久</td><td>2</td><td>3</td></tr>"));
		assertTrue(jibei.contains("<tr><td>示范全宗</td><td>2</td><td>3</td><td>3</td><td>2016</td><td>30年</td><td>2</td><td>3</td></tr>"));
		// A box 2 record with 6 pages in another directory must leave this directory's box 2 at 1
		// item and 4 pages.
		save("DA_WENSHU", "P_ID", "OTHER_DIR", "TITLE", "他目录", "BOX_NUM", "2", "PAGE_COUNT", "6");
		assertTrue(print("beikao", "DA_WENSHU", dir).contains("<tr><td>2</td><td>1</td><td>4</td></tr>"));
	}

	/** 案卷目录下两卷，卷内三件，返回目录ID */
	private String volumes() throws Exception {
		// Creates the fonds and the 文书 category the other fixtures also rely on.
		wenshu();
		String dir = save("DA_DIR", "CAT_ID", save("DA_CATEGORY", "CAT_NAME", "文书案卷", "SERV_ID", "DA_VOLUME_DA_WENSHU"));
		String first = save("DA_VOLUME", "P_ID", dir, "TITLE", "第一卷", "DA_NUM", "1", "SECRET", "秘密", "DA_TERM", "永久",
				"DA_YEAR", "2017", "DA_CODE", "V-1");
		String second = save("DA_VOLUME", "P_ID", dir, "TITLE", "第二卷", "DA_NUM", "2", "DA_CODE", "V-2");
		// Files join volumes by V_ID: the first volume gets 3 + 5 pages, the second 4; the last
		// file has no volume.
		save("DA_WENSHU", "V_ID", first, "TITLE", "卷内一", "DA_NUM", "1", "PAGE_COUNT", "3", "BOX_NUM", "1");
		save("DA_WENSHU", "V_ID", first, "TITLE", "卷内二", "DA_NUM", "2", "PAGE_COUNT", "5", "BOX_NUM", "2");
		save("DA_WENSHU", "V_ID", second, "TITLE", "卷内三", "DA_NUM", "1", "PAGE_COUNT", "4", "BOX_NUM", "3");
		save("DA_WENSHU", "TITLE", "卷外", "DA_NUM", "1");
		return dir;
	}

	@Test
	public void volumeServicesPrintTheirVolumes() throws Exception {
		String dir = volumes();
		String remarks = print("beikao", "DA_VOLUME_DA_WENSHU", dir);
		// beikao gives, per volume, its file count and page total.
		assertTrue(remarks, remarks.contains("<tr><td>第一卷</td><td>2</td><td>8</td></tr>") && remarks.contains("<tr><td>第二卷</td><td>1</td><td>4</td></tr>"));
		// The archive-view service ID also prints the volume cover.
		assertTrue(print("frontCover", "DA_VOLUME_DA_WENSHU_ARCH", dir).contains("<tr><td>第一卷</td><td>2017</td><td></td><td>秘密</td><td>永久</td></tr>"));
		String list = print("list", "DA_VOLUME_DA_WENSHU", dir);
		// The list follows volume numbers, V-1 before V-2.
		assertTrue(list.indexOf("<td>V-1</td><td>第一卷</td>") < list.indexOf("<td>V-2</td><td>第二卷</td>"));
	}

	@Test
	public void selectDataGivesTheFilesInTheVolumes() throws Exception {
		// For the volume service, selectData returns the files inside the volumes in order, not
		// the volumes or the file without V_ID.
		String files = call("@com.rh.da.print.DaPrintServ.selectData", "CUR_SERV_ID", "DA_VOLUME_DA_WENSHU", "PID", volumes());
		assertTrue(files, files.indexOf("卷内一") < files.indexOf("卷内二") && files.indexOf("卷内二") < files.indexOf("卷内三"));
		assertFalse(files.contains("卷外") || files.contains("第一卷"));
	}

	@Test
	public void printContentDownloadsAsAWordFile() throws Exception {
		HttpResponse<byte[]> res = send("@com.rh.da.print.DaPrintDataHelper.writeWordFile", "printContent", "<table></table>");
		assertEquals("application/msword; charset=UTF-8", res.headers().firstValue("Content-Type").get());
		assertTrue(res.headers().firstValue("Content-Disposition").get().startsWith("attachment;"));
		// The body must start with the fixed four bytes asserted here.
		assertArrayEquals(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0 }, Arrays.copyOf(res.body(), 4));
	}

	@Test
	public void templateFileIsDeletedFiveMinutesLater() throws Exception {
		File file = File.createTempFile("print", ".ftl");
		// delTemplFile runs on its own thread so the test can check the file while it waits.
		Thread delete = new Thread(() -> new DaPrintDataHelper().delTemplFile(file.getPath()));
		long start = System.currentTimeMillis();
		delete.start();
		// Just under five minutes the file must still exist, and within ten seconds more it must
		// be gone, so this test takes about five minutes.
		delete.join(299_000);
		assertTrue(file.exists());
		delete.join(10_000);
		assertFalse(file.exists());
		assertTrue(System.currentTimeMillis() - start >= 300_000);
	}
}
