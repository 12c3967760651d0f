/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.comm;

import com.rh.core.base.Bean;
import com.rh.core.serv.ServDao;
import com.rh.core.util.Lang;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 文件：SY_COMM_FILE 的行，内容存在 FILE_PATH 指向的文件里。
 */
public class FileMgr {
	public static Bean getFile(String fileId) {
		return ServDao.find("SY_COMM_FILE", fileId);
	}

	/** 复制文件：新ID的新行，有存储内容时复制一份 */
	public static Bean copyFile(Bean file, Bean overrides) {
		String newId = Lang.getUUID();
		Bean newFile = file.copyOf().copyFrom(overrides).set("FILE_ID", newId).setId(newId);
		Path content = Paths.get(file.getStr("FILE_PATH"));
		if (file.isNotEmpty("FILE_PATH") && Files.isRegularFile(content)) {
			try {
				newFile.set("FILE_PATH", Files.copy(content, content.resolveSibling(newId)).toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return ServDao.create("SY_COMM_FILE", newFile);
	}
}
