package org.kc.and.ical.io;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.CharBuffer;

import org.kc.and.ical.pref.Preferences;

/**
 * Reads files and exports the preferences to the SD card.
 */
public class FileManager {

	private static String TAG = FileManager.class.getSimpleName();
	
	/**
	 * Returns "" on any failure, including a missing file, so the result cannot be told apart from
	 * an empty file.
	 */
	public static String readFile(String filename){
		
		InputStream in = null;
		
		try{
			File file = new File(filename);
			if(!file.exists()){
				throw new Exception("File doesn't exist!");
			}
			
			in = new FileInputStream(file);
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			CharBuffer buffer = CharBuffer.allocate((int) file.length());
			
			// One char per byte leaves room for the whole text, which may take several reads.
			while (reader.read(buffer) > 0) {
			}
			// Limits the buffer to the text read and goes back to its start, so toString() leaves
			// out the room that multibyte characters did not use.
			buffer.flip();
			
			return buffer.toString();
			
		}catch (Exception e){ 
			Log.e(TAG, "Can't read file", e);
		}finally{
			if(in != null)
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
		}
		return "";
	}
	
	public static boolean exportPreferences(Preferences pref){
		OutputStream stream = null;
		try{
			// For a calendar named "Work" this gives "ICalSync2_Work.dat" in the storage root.
			final String filename = "ICalSync2_"+pref.getCalendarName()+".dat";
			
			File sddir = Environment.getExternalStorageDirectory();
			if(sddir==null
					|| !sddir.exists()){
				throw new Exception("No SD-Card found!");
			}
			
			File export = new File(
					sddir.getAbsolutePath() +"/"+ filename);
			
			if(export.exists())
				export.delete();
			
			// Checked again because delete() can fail without throwing. The export is aborted
			// rather than writing over the old file.
			if(export.exists()){
				throw new Exception("Can't override old file!");
			}
			
			stream = new FileOutputStream(export);
			// The text is encoded with the platform default charset.
			stream.write(pref.toString().getBytes());
			stream.flush();
			
			return true;
			
		}catch(Exception e){
			Log.e(TAG, "Failed to export settings", e);
		}finally{
			if(stream != null){
				try{
					stream.close();
				}catch(Exception e){
					// ignore
				}
			}
		}
		return false;
	}
	
}
