/*
 * Writes and reads one UTF-8 string in a single file on external storage, through one shared
 * instance. saveRecord replaces the whole file and getRecord returns all of it.
 */
package com.eltara.golemon;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Backs the game's record up to Configs.RECORD_PATH on external storage. Without mounted storage both
 * calls throw.
 */
public class FileRecord {
	private static final FileRecord recorder = new FileRecord();

	public static FileRecord getRecorder() {
		return recorder;
	}

	public void saveRecord(String record) throws IOException {
		FileOutputStream out = new FileOutputStream(getFile());
		try {
			out.write(record.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public String getRecord() throws IOException {
		File file = getFile();
		// The buffer is sized from the file's length at this moment, and readFully fills it
		// exactly; a missing file fails already in FileInputStream.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	/**
	 * Checked on every call, so both operations throw IOException while storage is unmounted and
	 * never touch the path.
	 */
	private File getFile() throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			throw new IOException("external storage not mounted");
		return new File(Environment.getExternalStorageDirectory(), Configs.RECORD_PATH);
	}
}
