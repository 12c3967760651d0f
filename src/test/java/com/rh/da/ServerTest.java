/*
 * Starts the application once per JVM on two in-memory H2 databases, and rebuilds both schemas
 * from their seed scripts before each test. Helpers call service actions over HTTP by path and
 * read rows straight from either database. Subclasses chain save and call, and use wenshu for the
 * shared category and fonds.
 */
package com.rh.da;

import com.rh.core.Main;
import com.rh.core.base.Bean;
import com.rh.core.base.db.Executor;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * 测试基类：在本进程内以内存数据库启动平台替身，每个测试前重建两个数据库，经 HTTP 调用服务。
 */
public abstract class ServerTest {
	private static Server server;
	private static String base;
	/** 请求带的 Referer */
	protected String referer = "http://localhost/page";

	@BeforeClass
	public static void startServer() throws Exception {
		// @BeforeClass runs for every subclass; the null check keeps one server across all test
		// classes.
		if (server == null) {
			// Port 0 lets the system choose a free port; the real one is read back from the first
			// connector.
			System.setProperty("port", "0");
			// DB_CLOSE_DELAY=-1 keeps an in-memory database alive when its last connection closes,
			// so data survives between requests.
			System.setProperty("ds.default", "jdbc:h2:mem:default;DB_CLOSE_DELAY=-1");
			System.setProperty("ds.jdbc/oa", "jdbc:h2:mem:oa;DB_CLOSE_DELAY=-1");
			server = Main.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		}
	}

	@Before
	public void freshDatabases() {
		// Dropping everything and rerunning the scripts gives every test the same starting data
		// whatever the order.
		new Executor("", false).execute("DROP ALL OBJECTS");
		new Executor("jdbc/oa", false).execute("DROP ALL OBJECTS");
		Main.init("", "platform.sql", "da.sql");
		Main.init("jdbc/oa", "oa.sql");
	}

	/** 调用 path（如 DA_DIR.query），参数为键、值交替，返回应答的文本 */
	protected String call(String path, String... params) throws Exception {
		return new String(send(path, params).body(), StandardCharsets.UTF_8);
	}

	protected HttpResponse<byte[]> send(String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Params are key, value pairs; only values are URL-encoded, and an odd count fails on
		// params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest req = HttpRequest.newBuilder(URI.create(base + path + ".do" + query)).header("Referer", referer).build();
		return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofByteArray());
	}

	/** 保存一条数据，返回其ID */
	protected String save(String servId, String... params) throws Exception {
		return id(call(servId + ".save", params));
	}

	protected static String id(String answer) {
		// Takes the first _PK_ in the reply, e.g. "{_PK_=abc, N=1}" gives abc; null when absent.
		Matcher m = Pattern.compile("_PK_=([^,}]*)").matcher(answer);
		return m.find() ? m.group(1) : null;
	}

	/** 默认数据库上的查询 */
	protected static List<Bean> rows(String sql, Object... args) {
		return new Executor("", false).query(sql, args);
	}

	protected static List<Bean> oaRows(String sql, Object... args) {
		return new Executor("jdbc/oa", false).query(sql, args);
	}

	/** 类别“文书”（DA_WENSHU）、本单位全宗 J001，返回类别ID */
	protected String wenshu() throws Exception {
		// The default fonds J001 for ORG1 is what later tests expect in codes and printouts.
		save("DA_FONDS_NUMBER", "FONDS_NUMBER", "J001", "FONDS_NAME", "示范全宗", "ODEPT_CODE", "ORG1", "FONDS_DEFAULT", "1");
		return save("DA_CATEGORY", "CAT_NAME", "文书", "SERV_ID", "DA_WENSHU");
	}
}
