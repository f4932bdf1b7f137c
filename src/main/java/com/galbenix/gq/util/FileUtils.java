/*
 * Resolves and creates the app's storage directories and writes downloaded bytes into them.
 * getDirPath places each named directory under a gq folder on external storage when that is
 * mounted, otherwise under the app's internal cache directory, and creates it on every call.
 * saveIcon and saveComment write into the icon and comments directories that image loading later
 * reads.
 */
package com.galbenix.gq.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	public static String getCacheDir() {
		return getDirPath("cache");
	}



	public static String getIconDir() {
		return getDirPath("icon");
	}

	public static String getCommentsDir() {
		return getDirPath("comments");
	}

	private static String getDirPath(String dirName) {
		StringBuilder sb = new StringBuilder();
		String dir=null;
		// Example: with storage mounted, getIconDir() gives <external root>/gq/icon; without it,
		// <app cache dir>/icon, with no gq level.
		if (isSdCardMounted()) {
			sb.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			sb.append(File.separator);
			sb.append("gq");
			sb.append(File.separator).append(dirName);
			dir = sb.toString();
		} else {
			sb.append(ToastUtil.getContext().getCacheDir().getAbsolutePath());
			sb.append(File.separator).append(dirName);
			dir = sb.toString();
		}
		File fDir=new File(dir);
		if(!fDir.exists()||!fDir.isDirectory()){
			fDir.mkdirs();
		}
		return dir;
	}
	public static byte[] bitmapToBytes(Bitmap bitmap) {  
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    return baos.toByteArray();
	}  
	/**
	 * 判断sd卡是否可用
	 * 
	 * @return
	 */
	private static boolean isSdCardMounted() {
		// 获取扩展存储设备的状态
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Overwrites any file of the same name in the icon directory. On any failure it logs,
	 * recreates the directory and returns false. Nothing is retried.
	 */
	public static boolean saveIcon(byte[] byteArray, String fileName){
		try {
			File iconFile=new File(getIconDir()+"/"+fileName);
			// try-with-resources closes the stream even when write throws, before the catch below
			// runs.
			try (FileOutputStream fos=new FileOutputStream(iconFile)) {
				fos.write(byteArray);
				fos.flush();
			}
			return true;
		} catch (Exception e) {
			Log.e("FileUtils", "getIconDir()="+getIconDir()+",fileName="+fileName);
			File iconDir=new File(getIconDir());
			if(!iconDir.exists()||!iconDir.isDirectory()){
				iconDir.mkdirs();
			}
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Works like saveIcon but writes to the comments directory. Failures are logged and return false.
	 */
	public static boolean saveComment(byte[] byteArray, String fileName){
		try {
			File commentFile=new File(getCommentsDir()+"/"+fileName);
			try (FileOutputStream fos=new FileOutputStream(commentFile)) {
				fos.write(byteArray);
				fos.flush();
			}
			return true;
		} catch (Exception e) {
			Log.e("FileUtils", "fileName="+fileName);
			e.printStackTrace();
			return false;
		}
	}


}
