/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.util.freemarker;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FreeMarkerUtils {
	/** 用数据填充模板文件，返回结果文本 */
	public static String parseText(String path, Object data) throws IOException, TemplateException {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
		cfg.setNumberFormat("computer");
		try (Reader in = Files.newBufferedReader(Paths.get(path))) {
			StringWriter out = new StringWriter();
			new Template(path, in, cfg).process(data, out);
			return out.toString();
		}
	}
}
