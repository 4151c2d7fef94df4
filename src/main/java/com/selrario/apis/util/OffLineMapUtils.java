/*
 * Returns the path of an amapsdk/offlineMap folder on external storage, creating both levels if
 * they are missing.
 */
package com.selrario.apis.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {
	/**
	 * 
	 * 方法描述：得到sdcard上的离线地图文件的地址
	 * @param context
	 * @return
	 * @see OffLineMapUtils
	 */
	public static String getSdCacheDir(Context context) {
		// Stays empty when external storage is not mounted, so callers must check for "" before
		// using the result.
		String sdCacheDir = "";       //sd卡路径变量
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {                   //判断是否有外部sd卡可用
			File  fileFile = Environment.getExternalStorageDirectory();         //此方法返回值为sd卡路径
			File file = new File(fileFile, "amapsdk");                      //新建一个amapsdk文件夹
			if (!file.exists()) {
				file.mkdir();                 //创建文件夹
			}
			File file_child = new File(file, "offlineMap");             //在amapsdk下面创建一个offlineMap文件夹
			if (!file_child.exists()) {
				file_child.mkdir();
			}
			// The trailing slash lets callers append a file name directly.
			sdCacheDir = file_child.toString() + "/";
		}
		return sdCacheDir;
	}
}
