/*
 * Runs one of three file-based data flows chosen by the "mode" intent extra: backup, restore or
 * sync. onCreate builds the screen for the mode. The start button then launches an asynchronous
 * XML export or import. The export and import listener callbacks route back by the same mode to
 * finish-up methods that copy files between app-private storage and the PSR folder. Sync chains an
 * import of the existing sync file into an export that overwrites it. The progress dialog,
 * importFile and fileList are the state shared across these steps.
 */
package de.calrifen.psr.sync.file;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.sync.MTO_Checksum;
import de.calrifen.psr.sync.MTO_SyncHelper;
import de.calrifen.psr.sync.MTO_XmlExport;
import de.calrifen.psr.sync.MTO_XmlImport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class FileSyncActivity extends MTO_Activity implements View.OnClickListener,
		MTO_XmlExport.IExportListener, AdapterView.OnItemClickListener, MTO_XmlImport.IImportListener {

	/**
	 * Values of the "mode" intent extra; the same constant picks the branch in onCreate, onClick,
	 * onExportFinished and onImportFinished, so all four must agree.
	 */
	public static final int MODE_BACKUP = 0;
	public static final int MODE_RESTORE = 1;
	public static final int MODE_SYNC = 2;

	/**
	 * Set once in onCreate and never changed, so every later callback follows the flow chosen at
	 * start.
	 */
	private int mode;

	private MTO_XmlExport xmlExport;
	private MTO_XmlImport xmlImport;
	/**
	 * Chosen by a list tap in restore or by startSync; startRestore and syncImportFinished read it
	 * later, so it must be set before start is pressed.
	 */
	private File importFile;

	/**
	 * At most one dialog is kept; showProgressDialog dismisses any previous one before replacing
	 * it.
	 */
	private ProgressDialog progress;

	private ImageView image;
	private TextView lastSync;
	private TextView file;
	private TextView info;
	private Button start;
	private ListView restoreList;
	/**
	 * In restore it holds every .psmobile file in the PSR folder; in sync the exact-name filter
	 * lets it hold zero or one file.
	 */
	private List<File> fileList;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		setContentView(R.layout.activity_sync_file);

		// A missing extra falls back to MODE_BACKUP.
		mode = getIntent().getIntExtra("mode", MODE_BACKUP);

		configurateActionBar();

		// Without an existing PSR folder no views are looked up and no mode is set up, so the
		// screen stays empty and start is never wired.
		if ((MTO_Files.getPsrFolder() != null)
				&& MTO_Files.getPsrFolder().exists()) {
			MTO_Files.refreshFileSystem(this);

			image = (ImageView) findViewById(R.id.background);
			lastSync = (TextView) findViewById(R.id.sync_last);
			file = (TextView) findViewById(R.id.sync_file);
			info = (TextView) findViewById(R.id.sync_info);
			start = (Button) findViewById(R.id.start);

			switch (mode) {
			case MODE_BACKUP:
				modeBackup();
				break;

			case MODE_RESTORE:
				modeRestore();
				break;

			case MODE_SYNC:
				modeSync();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the temporary export and import files left in private storage whichever flow ran.
		deleteSyncFiles();
	}

	/**
	 * Returns file name for backup / sync
	 * 
	 * @return String
	 */
	private String getFileName() {
		String ret = "";

		switch (mode) {
		case MODE_BACKUP:
			// Timestamped name, so each backup adds a new file, e.g. repository "Home" gives
			// "/android_Home_<psr date>.psmobile".
			ret = "/android_" + MTO.getRepository().getName() + "_"
					+ MTO_SyncHelper.msToPsrDate(System.currentTimeMillis())
					+ ".psmobile";
			break;

		case MODE_SYNC:
			// Fixed name derived from the repository name and an MD5 of the salt plus master
			// password. The same repository and password always hit the same file, so each sync
			// overwrites it. modeSync's filter rebuilds this name without the leading slash to
			// find it.
			ret = "/sync_" + MTO.getRepository().getName() + "_"
					+ MTO_Checksum.getMD5FromString(MTO_SyncHelper.SYNC_SALT
							+ MTO_Aes.getMasterPassword()) + ".psmobile";
			break;
		}

		// Stays empty in restore mode, which never calls this method.
		return ret;
	}

	/**
	 * Create custom ActionBar
	 */
	private void configurateActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionbarview = getLayoutInflater().inflate(
				R.layout.actionbar_homebutton, null);

		TextView title = (TextView) actionbarview.findViewById(R.id.home_text);
		title.setText(getActionbarTitle());

		ImageView image = (ImageView) actionbarview
				.findViewById(R.id.home_icon);
		image.setImageResource(R.drawable.ic_nav_prev_light);

		// The whole custom view acts as the back button and simply closes the activity.
		actionbarview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aArg0) {
				finish();
			}
		});

		actionbar.setCustomView(actionbarview);
	}

	/**
	 * Returns Actionbar title
	 * 
	 * @return String
	 */
	private String getActionbarTitle() {
		String ret;

		switch (mode) {
		case MODE_BACKUP:
			ret = getString(R.string.sync_backup_title);
			break;

		case MODE_RESTORE:
			ret = getString(R.string.sync_restore_title);
			break;

		case MODE_SYNC:
			ret = getString(R.string.sync_title);
			break;

		// Only reached for an unknown mode value.
		default:
			ret = getString(R.string.back);
		}

		return ret;
	}

	private void modeBackup() {
		image.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText(R.string.sync_file_info_backup);

		start.setVisibility(View.VISIBLE);
		start.setOnClickListener(this);
	}

	/**
	 * Start XML Export
	 */
	private void startBackup() {
		// Orientation is locked before the async work starts so a rotation cannot recreate the
		// activity mid-task and drop the listener state.
		lockCurrentOrientation();
		showProgressDialog(getString(R.string.sync_notification_backup));
		xmlExport = new MTO_XmlExport(this);
		xmlExport.addIExportListener(this);
		// Completion arrives via onExportFinished, which routes to backupFinished because mode is
		// MODE_BACKUP.
		xmlExport.execute(new Boolean[] {});
	}

	private void backupFinished(boolean aSuccsess) {
		if (aSuccsess) {
			// The exporter's result is read from the app-private file "psrexport.psmobile" and
			// copied to the PSR folder under the timestamped backup name.
			File targetfile = getFileStreamPath("psrexport.psmobile");

			if (MTO_Files.copyFile(targetfile.getAbsolutePath(), MTO_Files
					.getPsrFolder().getAbsolutePath(), getFileName())) {
				MTO_Files.refreshFileSystem(this);
				hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_export_success));
			} else {
				hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
			}
		} else {
			hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
		}
	}

	private void modeRestore() {
		restoreList = (ListView) findViewById(R.id.file_list);
		restoreList.setVisibility(View.VISIBLE);

		// Lists only names ending in ".psmobile", so both backups and sync files appear.
		fileList = Arrays.asList(MTO_Files.getPsrFolder().listFiles(
				new FilenameFilter() {

					@Override
					public boolean accept(File aDir, String aName) {
						return aName.endsWith(".psmobile");
					}
				}));

		// With no matching files the list stays empty and only the "no files" text shows.
		if ((fileList != null) && (fileList.size() > 0)) {
			ArrayAdapter<File> listadapter = new FilesListAdapter(this,
					fileList);
			restoreList.setAdapter(listadapter);
			restoreList.setOnItemClickListener(this);
		} else {
			info.setVisibility(View.VISIBLE);
			info.setText(R.string.sync_file_restore_nofiles);
		}
	}

	/**
	 * Swaps the list for the confirmation view; a name that no longer exists on disk leaves the
	 * list shown and start unwired.
	 */
	private void modeRestoreFileSelected(String aName) {
		if (!TextUtils.isEmpty(aName)) {
			importFile = new File(MTO_Files.getPsrFolder().getAbsolutePath()
					+ "/" + aName);

			if (importFile.exists()) {
				restoreList.setVisibility(View.GONE);

				info.setVisibility(View.VISIBLE);
				info.setText(R.string.sync_file_info_restore);

				file.setVisibility(View.VISIBLE);
				file.setText(aName);

				image.setVisibility(View.VISIBLE);

				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(this);
			}
		}
	}

	private void startRestore() {
		lockCurrentOrientation();
		showProgressDialog(getString(R.string.sync_notification_import));

		// The chosen file is copied into private storage as "psrimport.xml", which the importer
		// reads. A failed copy skips the import and only shows the error toast.
		boolean backupSuccess = MTO_Files.copyFile(importFile
				.getAbsolutePath(), getFilesDir().getAbsolutePath()
				+ File.separator, "psrimport.xml");

		if (backupSuccess) {
			// MODE_REPLACE is passed so the import replaces the current data instead of merging as
			// sync does.
			xmlImport = new MTO_XmlImport(this, MTO_XmlImport.MODE_REPLACE);
			xmlImport.addImportListener(this);
			xmlImport.execute(new Void[] {});
		} else {
			hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
		}
	}

	private void modeSync() {
		image.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		info.setText(R.string.sync_file_info_sync);
		file.setVisibility(View.VISIBLE);

		start.setVisibility(View.VISIBLE);
		start.setOnClickListener(this);

		// Matches only the exact sync file name for the current repository and master password; a
		// different password yields a different hash and finds nothing.
		fileList = Arrays.asList(MTO_Files.getPsrFolder().listFiles(
				new FilenameFilter() {

					@Override
					public boolean accept(File aDir, String aName) {
						return aName.equals(String.format("sync_%s_%s.psmobile",
								MTO.getRepository().getName(),
								MTO_Checksum.getMD5FromString(MTO_SyncHelper.SYNC_SALT
										+ MTO_Aes.getMasterPassword())));
					}
				}));

		long lastsync = MTO.getRepository().getLastFileSync();
		String sync = "";

		// Zero means no file sync was recorded yet, shown as " - ".
		if (lastsync > 0) {
			sync = MTO_Controls.getFormattedDate(lastsync, true, this);
		} else {
			sync = " - ";
		}

		lastSync.setText(getString(R.string.sync_lastsync, sync));
		lastSync.setVisibility(View.VISIBLE);
	}

	/**
	 * Imports an existing sync file first, otherwise exports directly
	 */
	private void startSync() {
		lockCurrentOrientation();
		showProgressDialog(getString(R.string.sync_notification_synchronising));

		// If a sync file exists it is imported first, in MODE_SYNC, and the export follows from
		// syncImportFinished. Otherwise the current data is exported straight away to create the
		// file.
		if ((fileList != null) && (fileList.size() > 0)) {
			// fileList holds at most this one match, so index 0 is the sync file.
			importFile = new File(MTO_Files.getPsrFolder(), fileList.get(0)
					.getName());

			boolean backupSuccess = MTO_Files.copyFile(importFile
					.getAbsolutePath(), getFilesDir().getAbsolutePath()
					+ File.separator, "psrimport.xml");

			if (backupSuccess) {
				xmlImport = new MTO_XmlImport(this, MTO_XmlImport.MODE_SYNC);
				xmlImport.addImportListener(this);
				xmlImport.execute(new Void[] {});
			} else {
				hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
			}
		} else {
			xmlExport = new MTO_XmlExport(this);
			xmlExport.addIExportListener(this);
			xmlExport.execute(new Boolean[] {});
		}
	}

	private void restoreImportFinished(boolean aSuccess, String aToastMessage) {
		hideProgressDialogAndPrintStatus(aToastMessage);

		// These flags are set and the activity closes on success and failure alike; the toast
		// carries the importer's own message.
		DataActivity.sClearBackstack = true;
		DataActivity.sReloadActivity = true;

		finish();
	}

	private void syncExportFinished(boolean aSuccess) {
		if (aSuccess) {
			// Writes the fresh export over the fixed sync file name in the PSR folder.
			boolean success = MTO_Files.copyFile(getFileStreamPath(
					"psrexport.psmobile").getAbsolutePath(), MTO_Files
					.getPsrFolder().getAbsolutePath(), getFileName());

			if (success) {
				hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_sync_success));

				DataActivity.sClearBackstack = true;
				DataActivity.sReloadActivity = true;

				MTO_Files.refreshFileSystem(this);

				// The last-sync time is only recorded and saved after the sync file was written,
				// so a failed sync leaves the old date shown.
				MTO.getRepository().setLastFileSync(System.currentTimeMillis());
				MTO.getRepository().save();

				finish();
			} else {
				hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
			}
		} else {
			hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
		}
	}

	@Override
	public void onClick(View aArg0) {
		// Only the start button is handled; the action bar view has its own listener.
		if (aArg0.getId() == R.id.start) {
			switch (mode) {
			case MODE_BACKUP:
				startBackup();
				break;

			case MODE_RESTORE:
				startRestore();
				break;

			case MODE_SYNC:
				startSync();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onExportFinished(boolean aResult) {
		// Restore never exports, so only backup and sync handle this callback.
		switch (mode) {
		case MODE_BACKUP:
			backupFinished(aResult);
			break;

		case MODE_SYNC:
			syncExportFinished(aResult);
			break;

		default:
			break;
		}
	}

	/**
	 * Open modal dialog to display progress to user
	 * 
	 * @param aInitialMessage
	 *            Message to display in the beginning of progress
	 */
	private void showProgressDialog(final String aInitialMessage) {
		// Posted to the UI thread so callers on any thread can use it; the flag and dialog are
		// changed there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
				}

				setKeepScreenOn(true);

				progress = new ProgressDialog(FileSyncActivity.this);
				// Not cancelable, so the user cannot dismiss it while the task runs.
				progress.setCancelable(false);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setMessage(aInitialMessage);
				progress.show();
			}
		});
	}

	/**
	 * Destroys / hides the progress dialog and shows a toast message to the
	 * user
	 * 
	 * @param aToastMessage
	 *            Message to display
	 */
	private void hideProgressDialogAndPrintStatus(final String aToastMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
				}

				setKeepScreenOn(false);

				// An empty message still closes the dialog and restores screen timeout, just
				// without a toast.
				if (!TextUtils.isEmpty(aToastMessage)) {
					Toast toast = Toast.makeText(FileSyncActivity.this,
							aToastMessage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Lock current orientation so it can't change while sync / backup is
	 * running
	 */
	private void lockCurrentOrientation() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Maps the current configuration to a fixed landscape or portrait request; any
				// non-landscape value, including undefined, locks portrait.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> aAdapterView, View aView,
			int aPosition, long aId) {
		// Guards against a position beyond the list before reading the file name.
		if ((fileList != null) && (fileList.size() > aPosition)) {
			modeRestoreFileSelected(fileList.get(aPosition).getName());
		}
	}

	@Override
	public void onImportFinished(boolean aResult, String aToastMessage) {
		// Backup never imports, so only restore and sync handle this callback.
		switch (mode) {
		case MODE_RESTORE:
			restoreImportFinished(aResult, aToastMessage);
			break;

		case MODE_SYNC:
			syncImportFinished(aResult, aToastMessage);
			break;

		default:
			break;
		}
	}

	/**
	 * Keep the screen on or allow it to turn off
	 * 
	 * @param aKeepOn
	 *            true to keep on / false to be able to do screen off
	 */
	private void setKeepScreenOn(boolean aKeepOn) {
		// Window errors are printed and ignored so a flag change cannot stop the progress handling
		// that calls it.
		try {
			if (aKeepOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void syncImportFinished(boolean aSuccess, String aToastMessage) {
		if (aSuccess) {
			// Copies the sync file into "psrimport.xml" once more, and only starts the export that
			// overwrites the sync file if this copy succeeds. On import failure the importer's
			// message is shown and nothing is exported.
			boolean backupSuccess = MTO_Files.copyFile(importFile
					.getAbsolutePath(), getFilesDir().getAbsolutePath()
					+ File.separator, "psrimport.xml");

			if (backupSuccess) {
				xmlExport = new MTO_XmlExport(this);
				xmlExport.addIExportListener(this);
				xmlExport.execute(new Boolean[] {});
			} else {
				hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
			}
		} else {
			hideProgressDialogAndPrintStatus(aToastMessage);
		}
	}

	/**
	 * Removes four fixed names from private storage; deleteFile just returns false for any that do
	 * not exist.
	 */
	private void deleteSyncFiles() {
		deleteFile("psrexport.xml");
		deleteFile("psrexport.psmobile");
		deleteFile("psrimport.xml");
		deleteFile("psrimport.psmobile");
	}

	/**
	 * Adapter to show files in ListView
	 */
	public class FilesListAdapter extends ArrayAdapter<File> {

		/**
		 * Activity context used to inflate the rows
		 */
		private Context context;

		/**
		 * Files to list
		 */
		private List<File> files;

		/**
		 * Initializes the Context and Files
		 * 
		 * @param aContext
		 * @param aFiles
		 */
		public FilesListAdapter(Context aContext, List<File> aFiles) {
			// The same list is kept in files so getView can read each entry by position.
			super(aContext, R.layout.simple_listitem, aFiles);
			context = aContext;
			files = aFiles;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			View row = aConvertView;

			// A recycled row is reused when given; a new one is inflated only when convertView is
			// null.
			if (row == null) {
				row = ((Activity) context).getLayoutInflater().inflate(
						R.layout.simple_listitem, null);
			}

			TextView text1 = (TextView) row.findViewById(android.R.id.text1);
			// The first line shows the file name; the second shows its last-modified time through
			// the app's date formatter.
			text1.setText(files.get(aPosition).getName());

			TextView text2 = (TextView) row.findViewById(android.R.id.text2);
			text2.setText(MTO_Controls.getFormattedDate(files.get(aPosition)
					.lastModified(), true, context));

			return row;
		}
	}
}
