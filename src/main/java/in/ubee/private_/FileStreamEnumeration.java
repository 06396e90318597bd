/*
 * Hands out open input streams over a list of files, one file at a time. hasMoreElements opens the
 * next readable file into the look-ahead slot, and nextElement first closes the previous stream,
 * then returns the look-ahead one. At most two streams are open at once.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

public class FileStreamEnumeration implements Enumeration {	
	
	private static final String TAG = LogHelper.tagFor(FileStreamEnumeration.class);
	
	private final List files;
	private FileInputStream current;
	private FileInputStream next;
	private int index;

	public FileStreamEnumeration(final List files) {
		this.files = files;
		this.current = null;
		this.next = null;
		this.index = 0;
	}
	
	private void openNextFile(){
		// A file that cannot be opened is skipped, so the loop goes on until one opens or the list
		// runs out.
		while (this.next == null && this.index < this.files.size()) {
			try {
				this.next = new FileInputStream((File)files.get(this.index++));
			} catch (FileNotFoundException exc) {
				if (Config.geofenceDebug) {
					Log.e(TAG, "Error opening file", exc);
				}
				this.next = null;
			}
		}
	}
	
	/**
	 * Returns null unless hasMoreElements has just opened a stream. The last stream returned is
	 * closed only by a later call.
	 */
	public FileInputStream nextStream(){
		
		if (this.current != null) {
			try {
				this.current.close();
			} catch (IOException exc) {
				if (Config.geofenceDebug) {
					Log.e(TAG, "Error closing file", exc);
				}
			}
		}
		this.current = this.next;
		this.next = null;
		
		return this.current;
	}
	
	public long totalLength(){
		long totalLength = 0;
		for (int index = 0; index < this.files.size(); ++index) {
			totalLength += ((File)this.files.get(index)).length();
		}
		return totalLength;
	}
	
	@Override
	public boolean hasMoreElements() {
		if (this.next == null) {
			this.openNextFile();
		}
		return (this.next != null);
	}

	@Override
	public Object nextElement() {
		return this.nextStream();
	}
}
