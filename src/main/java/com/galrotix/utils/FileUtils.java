/*
 * Builds the path for a new video recording in the app's video folder, creating the folder if
 * needed; names carry the time only to the second, so two calls within one second return the same
 * path.
 */
package com.galrotix.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频文件路径
 */
public class FileUtils {

	/**
	 * 新录制视频的存放路径(按时间命名)，目录不存在时先创建
	 */
	public static String newOutgoingFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "galrotix/video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".mp4";
		return new File(dir, name).getPath();
	}

}
