/*
 * Checks whether a file or directory exists at the given path.
 */
package com.nearme.network.util;

import java.io.File;

public class FileUtil {

	public static boolean exists2(String path) {
		return new File(path).exists();
	}
}
