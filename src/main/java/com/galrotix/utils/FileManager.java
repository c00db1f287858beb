/*
 * Resolves a file name inside the app's photo folder on external storage, creating the folder
 * first when it does not exist.
 */
package com.galrotix.utils;

import android.os.Environment;

import java.io.File;

/**
 * 图片文件目录管理：拍照、裁剪、保存的图片都放在同一目录
 */
public class FileManager {

	/**
	 * 图片目录下的文件，目录不存在时先创建
	 */
	public static File getPhotoFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "galrotix/photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

}
