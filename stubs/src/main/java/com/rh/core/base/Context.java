/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 * Settings come from platform.properties, each overridable with -Dname=value.
 */
package com.rh.core.base;

import com.rh.core.base.db.Executor;
import com.rh.core.org.UserBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上下文：设置、数据源、系统配置，以及每个线程（请求）的用户、请求、响应和变量。
 */
public class Context {
	/** 应用设置项 */
	public enum APP {
		SYSPATH
	}

	private static final Properties CONF = new Properties();
	private static final ThreadLocal<Bean> THREAD = ThreadLocal.withInitial(Bean::new);

	static {
		try (InputStream in = Context.class.getResourceAsStream("/platform.properties")) {
			CONF.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 设置项，-D 同名系统属性优先 */
	public static String conf(String name) {
		return System.getProperty(name, CONF.getProperty(name));
	}

	public static String appStr(APP key) {
		return conf(key.name());
	}

	/** 数据源，空串为默认数据源；未设置的数据源为null */
	public static Bean getDSBean(String name) {
		String url = conf("ds." + (name.isEmpty() ? "default" : name));
		return url == null ? null : new Bean(name).set("URL", url);
	}

	public static void setThread(String key, Object value) {
		THREAD.get().set(key, value);
	}

	public static String getThreadStr(String key) {
		return THREAD.get().getStr(key);
	}

	public static boolean isEmpytyThread(String key) {
		return THREAD.get().isEmpty(key);
	}

	/** 请求结束时清除线程变量 */
	public static void cleanThread() {
		THREAD.remove();
	}

	public static UserBean getUserBean() {
		return (UserBean) THREAD.get().get("@USER");
	}

	public static String getCmpy() {
		return getUserBean().getStr("CMPY_CODE");
	}

	public static HttpServletRequest getRequest() {
		return (HttpServletRequest) THREAD.get().get("@REQUEST");
	}

	public static HttpServletResponse getResponse() {
		return (HttpServletResponse) THREAD.get().get("@RESPONSE");
	}

	/** 系统配置（SY_COMM_CONFIG），没有时取缺省值 */
	public static String getSyConf(String key, String def) {
		List<Bean> rows = new Executor("", false).query("SELECT CONF_VALUE FROM SY_COMM_CONFIG WHERE CONF_KEY = ?", key);
		return rows.isEmpty() || rows.get(0).isEmpty("CONF_VALUE") ? def : rows.get(0).getStr("CONF_VALUE").trim();
	}

	public static int getSyConf(String key, int def) {
		return Integer.parseInt(getSyConf(key, String.valueOf(def)));
	}

	public static boolean getSyConf(String key, boolean def) {
		return Boolean.parseBoolean(getSyConf(key, String.valueOf(def)));
	}

	/** 默认数据源上的执行器，线程上开着事务时用其连接 */
	public static Executor getExecutor() {
		return new Executor("", true);
	}
}
