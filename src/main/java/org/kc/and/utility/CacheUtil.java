/*
 * Creates uniquely named files in the app's cache directory and deletes files there, either all of
 * them or by extension.
 */
package org.kc.and.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class CacheUtil {
	
	public static File getCacheFile(Context c, String extension) throws IOException {
		SecureRandom random = new SecureRandom();
		// 130 random bits in base 32 give a name of up to 26 characters, and createTempFile adds
		// its own digits after it.
		String name = new BigInteger(130, random).toString(32);
		return getCacheFile(c, name, extension);
	}
	
	public static File getCacheFile(Context c, String name, String extension) throws IOException {
		File cacheDir = c.getCacheDir();
		// Adds the dot, so "ics" and ".ics" both give the suffix ".ics".
		if(!extension.startsWith("."))
			extension = "."+extension;
		return File.createTempFile(name, extension, cacheDir);
	}
	
	public static void clearCache(Context c) {
		clearCache(c, "");
	}
	
	public static void clearCache(Context c, String extension) {
		File cacheDir = c.getCacheDir();
		if(cacheDir.isDirectory()) {
		    String[] myFiles = cacheDir.list();
		    for (int i=0; i<myFiles.length; i++) {
		        File myFile = new File(cacheDir, myFiles[i]); 
		        if(extension.isEmpty() || myFile.getName().endsWith("."+extension))
		        	myFile.delete();
		    }
		}
	}

}
