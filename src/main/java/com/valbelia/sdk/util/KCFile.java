package com.valbelia.sdk.util;

import android.os.Environment;

import java.io.File;

public class KCFile {
	/**
	 * Makes the "sinuRTC" folder on external storage, where the engine writes its log.
	 */
	public static void CreateFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "sinuRTC");
		if (!folder.exists() && !folder.mkdirs()) {
			KCLog.e("CreateFolder fail = " + folder.getAbsolutePath());
		}
	}
}
