/*
 * Deletes the entries directly inside a directory. A null, missing or non-directory argument does
 * nothing, and each delete's result is ignored.
 */
package com.galbenix.gq.manager;

import java.io.File;

public class DataCleanManager {

	/**
	 * Deletes what lies directly inside the directory; a sub-directory that is not empty stays.
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
