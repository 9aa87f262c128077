/*
 * Appends text lines to a log file in the app folder, reads it back whole, deletes it, and hands
 * it to an email chooser as an attachment. Writing follows open, then any number of add calls,
 * then close; add is silently skipped whenever open failed or was not called, because the writer
 * stays null. When open finds no file and logging is enabled, it first fills the device fields
 * through RecoltInformations and writes the header built by CreateInformationString, so each new
 * file starts with that block.
 */
package de.calrifen.psr.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.repository.MTO_AndroidSettings;
import de.calrifen.psr.sync.file.MTO_Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MTO_Log {

	public final static String LOGFILE_NAME = "psrlog.txt";

	private FileOutputStream fos;
	private OutputStreamWriter osw;
	private Context context;
	private File file;

	public MTO_Log(Context ctx) {
		this.context = ctx;

		// file stays null when the folder is missing; open and sendEmail then fail on the null file
		// inside their catch, delete returns false and toString an empty string.
		if (MTO_Files.getPsrFolder() != null
				&& MTO_Files.getPsrFolder().exists())
			file = new File(MTO_Files.getPsrFolder(), LOGFILE_NAME);
	}

	public void open() {
		fos = null;
		osw = null;
		try {

			// Must be computed before the stream is created on the next line, because creating it
			// makes the file exist; isEnabled only gates the header, since later add calls write
			// regardless.
			boolean whenCreateFile = !file.exists() && isEnabled();

			// Append mode keeps earlier entries instead of truncating the file.
			fos = new FileOutputStream(file, true);
			osw = new OutputStreamWriter(fos);

			if (whenCreateFile) {
				RecoltInformations(context);
				add(CreateInformationString());
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void add(String value) {
		if (osw != null)
			try {
				// The writer buffers characters, so text may only reach the file once close runs.
				osw.write(value + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public void close() {

		if (osw != null) {
			try {
				// The writer is closed before the stream so its buffered characters are flushed
				// into the stream while it is still open.
				osw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		MTO_Files.refreshFileSystem(context);
	}

	public void sendEmail() {

		// The context passed to the constructor must be an Activity, since startActivity is called
		// on it by cast.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@mailer.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Android Log");
		try {
			// If building the URI fails, the chooser is still started, just without an attachment.
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + file.getAbsolutePath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		((Activity) context).startActivity(Intent.createChooser(intent,
				"Send mail..."));
	}

	public boolean delete() {

		// Returns true only when an existing file was actually removed.
		if (file != null && file.exists())
			return file.delete();
		return false;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		FileInputStream fis = null;
		BufferedReader reader = null;
		if (file == null)
			return sb.toString();
		try {
			fis = new FileInputStream(file);
			// The file is read in chunks of up to 1024 characters; only the count actually read is
			// appended, so for a 2500-character file the loop typically appends 1024, 1024 and
			// then 452 characters before read returns -1.
			char[] data = new char[1024];

			reader = new BufferedReader(new InputStreamReader(fis), data.length);

			int read = 0;
			while ((read = reader.read(data)) != -1) {
				sb.append(new String(data, 0, read));
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return sb.toString();
	}

	public boolean isEnabled() {
		boolean enabled;
		try {
			// An unset or unparseable setting, or an exception from the lookup, leaves logging
			// disabled.
			enabled = Boolean.parseBoolean(MTO_AndroidSettings
					.getPropertyValue(MTO_AndroidSettings.LOGACTIVE));
		} catch (Exception e) {
			enabled = false;
			e.printStackTrace();
		}

		return enabled;
	}

	public String getAvailableInternalMemorySize() {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product cannot overflow int; for example, 1,000,000 blocks
		// of 4096 bytes give 4,096,000,000 bytes, formatted as a readable size.
		return Formatter.formatFileSize(context, availableBlocks * blockSize);
	}

	private String VersionName;
	private String PackageName;
	private String PhoneModel;
	private String AndroidVersion;
	private String Board;
	private String Brand;
	private String Device;
	private String Display;
	private String FingerPrint;
	private String Host;
	private String ID;
	private String Model;
	private String Product;
	private String Tags;
	private String Type;
	private String User;

	/**
	 * All assignments sit in one try, so if the package lookup fails every field, including the
	 * Build values, stays null.
	 */
	void RecoltInformations(Context context) {
		// récolte des informations:
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			VersionName = pi.versionName;
			PackageName = pi.packageName;
			PhoneModel = android.os.Build.MODEL;

			AndroidVersion = android.os.Build.VERSION.RELEASE;
			Board = android.os.Build.BOARD;
			Brand = android.os.Build.BRAND;
			Device = android.os.Build.DEVICE;
			Display = android.os.Build.DISPLAY;
			FingerPrint = android.os.Build.FINGERPRINT;
			Host = android.os.Build.HOST;
			ID = android.os.Build.ID;
			Model = android.os.Build.MODEL;
			Product = android.os.Build.PRODUCT;
			Tags = android.os.Build.TAGS;
			Type = android.os.Build.TYPE;
			User = android.os.Build.USER;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Reads the fields filled by RecoltInformations; called without it first, those entries print
	 * as "null".
	 */
	public String CreateInformationString() {

		StringBuilder ReturnVal = new StringBuilder();
		ReturnVal.append("Device Information \n");
		ReturnVal.append(("Version : " + VersionName + "\n"));
		ReturnVal.append(("Package : " + PackageName + "\n"));
		ReturnVal.append(("Phone Model" + PhoneModel + "\n"));
		ReturnVal.append(("Android Version : " + AndroidVersion + "\n"));
		ReturnVal.append(("Board : " + Board + "\n"));
		ReturnVal.append(("Brand : " + Brand + "\n"));
		ReturnVal.append(("Device : " + Device + "\n"));
		ReturnVal.append(("Display : " + Display + "\n"));
		ReturnVal.append(("Finger Print : " + FingerPrint + "\n"));
		ReturnVal.append(("Host : " + Host + "\n"));
		ReturnVal.append(("ID : " + ID + "\n"));
		ReturnVal.append(("Model : " + Model + "\n"));
		ReturnVal.append(("Product : " + Product + "\n"));
		ReturnVal.append(("Tags : " + Tags + "\n"));
		ReturnVal.append(("Time : " + MTO_Controls.getStringDateTime() + "\n"));
		ReturnVal.append(("Type : " + Type + "\n"));
		ReturnVal.append(("User : " + User + "\n"));
		ReturnVal.append(("Available Internal memory : " + getAvailableInternalMemorySize() + "\n"));
		ReturnVal.append("\n" + "Repository Information \n");
		ReturnVal.append(("App Version: " + context.getString(R.string.app_version_name) + "\n"));
		ReturnVal.append(("Repository Hashtype: "
				+ MTO.getRepository().getHashType() + "\n"));
		ReturnVal.append(("Repository Type: "
				+ MTO.getRepository().getType() + "\n"));

		// The three trailing newlines leave blank lines between the header and the log lines
		// appended after it.
		ReturnVal.append(MTO.getRepository().getStatistic(
				context.getResources()) + "\n\n\n");
		return ReturnVal.toString();
	}

}
