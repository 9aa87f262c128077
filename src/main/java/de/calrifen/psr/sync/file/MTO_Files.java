package de.calrifen.psr.sync.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folder "PSR" on external storage (backups, sync files, log) and file copies.
 */
public class MTO_Files {

	private static final String PSR_FOLDER = "PSR";

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder, created if needed; null if external storage is not mounted.
	 */
	public static File getPsrFolder() {
		if (!isExternalStorageAvailable())
			return null;
		File folder = new File(Environment.getExternalStorageDirectory(), PSR_FOLDER);
		folder.mkdirs();
		return folder;
	}

	/**
	 * Copies srcPath to dstDir + dstName, overwriting it; false on any error.
	 */
	public static boolean copyFile(String srcPath, String dstDir, String dstName) {
		try {
			InputStream in = new FileInputStream(srcPath);
			try {
				OutputStream out = new FileOutputStream(dstDir + dstName);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1)
						out.write(buffer, 0, count);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Lets the media scanner index the files of the folder, so they show up over USB and to
	 * other apps.
	 */
	public static void refreshFileSystem(Context context) {
		File folder = getPsrFolder();
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null || files.length == 0)
			return;
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = files[i].getAbsolutePath();
		MediaScannerConnection.scanFile(context, paths, null, null);
	}
}
