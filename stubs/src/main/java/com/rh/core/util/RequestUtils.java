/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestUtils {
	/** URL解码（UTF-8） */
	public static String decodeStr(String str) {
		return URLDecoder.decode(str, StandardCharsets.UTF_8);
	}

	/** 设置下载文件名 */
	public static void setDownFileName(HttpServletRequest req, HttpServletResponse res, String fileName) {
		res.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
				+ URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
	}
}
