/*
 * Builds the path of the shared account file under external storage, creating its directory when
 * needed.
 */
package com.sdk.util;

import android.os.Environment;

import java.io.File;

// 各游戏共用的帐号文件，放在 SD 卡固定目录
public class BPFileHelper {
	private static final String ACCOUNT_DIR = ".bpsdk/account";
	private static final String ACCOUNT_FILE = "accounts.dat";

	public static File getAccountFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), ACCOUNT_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, ACCOUNT_FILE);
	}

	public static boolean accountFileExist() {
		// Even a check for the file creates the directory, through getAccountFile.
		return getAccountFile().exists();
	}
}
