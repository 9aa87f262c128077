/*
 * Lets the user synchronise, back up or restore repository data through Dropbox, with the mode
 * taken from the "dropbox_mode" intent extra. Sync looks for a sync file named after the
 * repository and a hash of the salted master password: if one is found it is downloaded and
 * imported, then the data is exported and uploaded; if not, the data is exported and uploaded
 * straight away. Backup exports the data and uploads it under a timestamped name. Restore first
 * lists backup files; picking one opens a new instance of this activity that downloads the file
 * and imports it in replace mode. Background work runs in AsyncTasks, which report back through
 * the export and import listener callbacks and share the progress dialog, the export file name and
 * the running export and import tasks.
 */
package de.calrifen.psr.sync;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.dropbox.core.v2.files.Metadata;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.repository.RepositorySettingsActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The export and import listener interfaces are what tie the steps together: onExportFinished
 * starts the upload, and onImportFinished either ends the flow or, in sync mode, starts the
 * export.
 */
public class DropboxSyncActivity extends MTO_Activity implements View.OnClickListener, MTO_XmlExport.IExportListener, MTO_XmlImport.IImportListener {
    private static final String TAG = DropboxSyncActivity.class.getSimpleName();

    /**
     * Modes
     */
    public static final int DROPBOX_SYNC = 1;
    /**
     * The mode constants are the values expected in the "dropbox_mode" extra; any other value,
     * including the default 0, matches no case in onCreate or onClick.
     */
    public static final int DROPBOX_BACKUP = 2;
    public static final int DROPBOX_RESTORE = 3;

    /**
     * Only one progress dialog is tracked: each showProgressDialog call replaces this reference,
     * and every hide or dismiss acts on the latest one.
     */
    private ProgressDialog mProgress;

    private int mMode;

    /**
     * Running export and import tasks are kept here so that onPause can cancel them.
     */
    private MTO_XmlExport mExport;
    private MTO_XmlImport mImport;
    /**
     * Dropbox path for the next upload: set to a timestamped backup name in onClick, or to the
     * sync file name by SynchronizeFile; UploadFile falls back to the sync file name when it is
     * still empty.
     */
    private String mExportFileName;

    private TextView mEmptyView;

    public static final String BACKUP_EXTENSION = ".psmobile";

    /**
     * Set in onCreateContextMenu to the long-pressed list entry and read when the delete item is
     * picked, so the context menu must be built before onContextItemSelected runs.
     */
    private Metadata mEntryToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_dropbox);

        // Show the Up button in the action bar.
        ActionBar actionbar = getActionBar();
        // The title and home icon are hidden in favour of the inflated custom view, which acts as
        // the back button.
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Set up custom action bar with home button
        LayoutInflater inflater = getLayoutInflater();
        View customActionbarView = inflater.inflate(R.layout.actionbar_homebutton, null);
        ImageView iv = (ImageView) customActionbarView.findViewById(R.id.home_icon);
        iv.setImageResource(R.drawable.ic_nav_prev_light);
        customActionbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking anywhere on the custom action bar view closes the activity rather than
                // navigating up.
                finish();
            }
        });

        actionbar.setCustomView(customActionbarView);

        // One shared button starts the work for every mode; its click handler picks the action
        // from mMode.
        Button b = (Button) findViewById(android.R.id.button1);
        b.setOnClickListener(this);

        // The mode is read once here and used again in onClick, onCreateOptionsMenu and the task
        // callbacks.
        mMode = getIntent().getIntExtra("dropbox_mode", 0);

        switch (mMode) {
            case DROPBOX_SYNC:
                //Edit the action bar
                ((TextView) customActionbarView.findViewById(R.id.home_text)).setText(R.string.sync_title);

                TextView tv = (TextView) findViewById(R.id.sync_last);
                tv.setVisibility(View.VISIBLE);

                // A stored value of 0 or less is treated as "never synced" and shown as " - ".
                if (MTO.getRepository().getLastDropboxSync() > 0) {
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.sync_lastsync),
                            MTO_Controls.getFormattedDate(MTO.getRepository().getLastDropboxSync(), true, this)));
                } else {
                    tv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.sync_lastsync), " - "));
                }

                ((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.img_dropbox_sync);
                b.setVisibility(View.VISIBLE);

                break;
            case DROPBOX_BACKUP:
                //Edit the action bar
                ((TextView) (customActionbarView.findViewById(R.id.home_text))).setText(R.string.sync_backup_title);

                ((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.img_dropbox_backup);
                b.setVisibility(View.VISIBLE);

                break;
            case DROPBOX_RESTORE:
                //Edit the action bar
                ((TextView) customActionbarView.findViewById(R.id.home_text)).setText(R.string.sync_restore_title);

                ((ImageView) findViewById(R.id.background)).setVisibility(View.INVISIBLE);
                if (((LinearLayout) findViewById(R.id.layout1)) != null) {
                    ((LinearLayout) findViewById(R.id.layout1)).setVisibility(View.GONE);
                }


                // The file path is set only by RestoreAdapter.onItemClick when it starts a new
                // instance of this activity.
                String file = getIntent().getStringExtra("restoreFile");

                // The list is loaded only when the extra is absent (null); any non-null value,
                // even an empty string, takes the import branch that shows the restore image and
                // the start button.
                if (file == null && TextUtils.isEmpty(file)) {
                    // start restore activity with file list

                    new LoadAllFiles().execute();
                } else {
                    // start restore activity with import dialog
                    ((ImageView) findViewById(R.id.background)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.img_dropbox_restore);
                    if (((LinearLayout) findViewById(R.id.layout1)) != null) {
                        ((LinearLayout) findViewById(R.id.layout1)).setVisibility(View.VISIBLE);
                    }

                    b.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * locks the current screen orientation
     */
    private void lockCurrentOrientation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any orientation that is not landscape, including an undefined one, is locked as
                // portrait, so a rotation cannot recreate the activity while a task is running.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * sets or clears the FLAG_KEEP_SCREEN_ON
     */
    private void setKeepScreenOn(final boolean keepScreenOn) {
        // Window flags are changed on the UI thread because this is called from background
        // callbacks as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepScreenOn) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing cancels the running export or import and clears the reference; an upload,
        // download or list task that is already running is not cancelled here.
        if (mExport != null) {
            mExport.cancel(true);
            mExport = null;
        }

        if (mImport != null) {
            mImport.cancel(true);
            mImport = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a pause before any progress dialog has been created.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The temporary export and import files are removed when the activity is destroyed, so
        // they do not outlast one session.
        deleteSyncFiles();
    }

    /**
     * Deletes all sync files
     */
    private void deleteSyncFiles() {
        // These four names are the private files used for export and import; onClick also clears
        // them before each action so an earlier run cannot leave data behind.
        deleteFile("psrexport.xml");
        deleteFile("psrexport.psmobile");

        deleteFile("psrimport.xml");
        deleteFile("psrimport.psmobile");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue = false;

        // The refresh menu appears only on the restore list screen, not on the screen that imports
        // a chosen file.
        if (mMode == DROPBOX_RESTORE && TextUtils.isEmpty(getIntent().getStringExtra("restoreFile"))) {
            getMenuInflater().inflate(R.menu.sync_restore_optionsmenu, menu);
            retValue = true;
        }

        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_refresh:
                // Reloading shows a new progress dialog and replaces the list adapter with a fresh
                // one.
                new LoadAllFiles().execute();
                break;
            default:
                // Do nothing
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a progress dialog and shows it
     *
     * @param initialMessage the initial message to be displayed. Use an empty {@link String} if nothing should be shown on create
     */
    private void showProgressDialog(final String initialMessage) {
        // When called from the UI thread, for example from onPreExecute, runOnUiThread runs the
        // block at once, so mProgress is already assigned when the caller returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress = new ProgressDialog(DropboxSyncActivity.this);
                // The dialog is not cancelable by default; LoadAllFiles makes its own dialog
                // cancelable afterwards.
                mProgress.setCancelable(false);
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(initialMessage);
                mProgress.show();
            }
        });
    }

    /**
     * Hides the progress dialog, clears the keep screen on flag and shows the given message as Toast
     *
     * @param toastMessage a {@link String} msg to be shown as Toast or {@code null} if no Toast is desired
     */
    private void hideProgressDialogAndPrintStatus(final String toastMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null) {
                    mProgress.dismiss();
                }

                // Each finished or failed action clears the keep-screen-on flag set in onClick;
                // the locked orientation is not released here.
                setKeepScreenOn(false);

                // Passing null or "" hides the dialog without showing a toast, as the sync success
                // and list load paths do.
                if (!TextUtils.isEmpty(toastMessage)) {
                    Toast toast = Toast.makeText(DropboxSyncActivity.this, toastMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // lock screen orientation and keep screen on
        deleteSyncFiles();

        // Orientation and screen are held before any task starts so a long transfer is not
        // interrupted by rotation or screen timeout.
        lockCurrentOrientation();
        setKeepScreenOn(true);

        switch (mMode) {
            case DROPBOX_SYNC:
                showProgressDialog(getString(R.string.sync_notification_synchronising));

                // Sync goes on in SynchronizeFile, which decides between importing an existing
                // sync file and exporting straight away.
                new SynchronizeFile().execute();
                break;
            case DROPBOX_BACKUP:
                showProgressDialog(getString(R.string.sync_notification_backup));

                // Backup names start with "/android_" instead of "/sync_", so SynchronizeFile's
                // search for the sync prefix does not match them, while LoadAllFiles still lists
                // them because they end with BACKUP_EXTENSION.
                mExportFileName = "/android_" + MTO.getRepository().getName() + "_" + MTO_SyncHelper.msToPsrDate(System.currentTimeMillis()) + BACKUP_EXTENSION;
                mExport = new MTO_XmlExport(this);
                mExport.addIExportListener(this);
                mExport.execute();

                break;
            case DROPBOX_RESTORE:
                showProgressDialog(getString(R.string.sync_notification_restore));

                String file = getIntent().getStringExtra("restoreFile");

                // With no file in the intent the restore progress dialog is shown but no task is
                // started.
                if (file != null && !TextUtils.isEmpty(file)) {
                    new DownloadAndImportFile().execute(file);
                }
                break;
        }
    }

    @Override
    public void onExportFinished(boolean successful) {
        // The upload task starts itself from its own constructor, so creating it is all that is
        // needed.
        if (successful) {
            // on success upload the file
            new UploadFile(this);
        } else {
            // Export failure ends the flow with the generic error toast.
            hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
        }
    }

    /**
     * This is called when the import is finished.
     * <p/>
     * In sync mode the export is started afterwards if the import succeeded. Otherwise the progress
     * dialog is hidden and on success the activity is finished.
     */
    @Override
    public void onImportFinished(boolean successful, String toastmessage) {
        // On success DataActivity is told through its static flags to reload and clear its back
        // stack, whatever the mode.
        if (successful) {
            // we need some directions where to jump and reload all data
            // fragments
            DataActivity.sReloadActivity = true;
            DataActivity.sClearBackstack = true;
        }

        // In sync mode a successful import is followed by exporting the merged data, which then
        // goes through onExportFinished to UploadFile and the final finish().
        if (successful && mMode == DropboxSyncActivity.DROPBOX_SYNC) {
            // import finished - now export the database
            mExport = new MTO_XmlExport(this);
            mExport.addIExportListener(this);
            mExport.execute();
        } else {
            // Failure keeps the activity open and shows the import's own message; the success path
            // finishes the activity.
            hideProgressDialogAndPrintStatus(toastmessage);

            if (successful) {
                // on success "destroy" the import activity
                finish();
            }
        }
    }

    /**
     * Downloads the given file from Dropbox and imports it if the master password matches.
     */
    private class DownloadAndImportFile extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // The task returns false without any network call when no path is given.
            boolean ret = false;

            if (params[0] != null) {

                FileOutputStream oStreamForFile = null;

                try {
                    // The download is written to the private file psrimport.xml, replacing any
                    // earlier copy.
                    oStreamForFile = openFileOutput("psrimport.xml", Context.MODE_PRIVATE);

                    DbxDownloader<FileMetadata> optionalDownloader = RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().download(params[0]);
                    // download() writes the file contents into the stream and returns the file's
                    // metadata; only the id is logged.
                    FileMetadata info = optionalDownloader.download(oStreamForFile);
                    MTO_Controls.log(TAG,
                            "The file's id is: " + info.getId());

                    // Success is flagged only after the whole download call returns; any exception
                    // leaves it false.
                    ret = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    MTO_Controls.log(TAG, "File not found");
                } catch (Exception e) {
                    e.printStackTrace();
                    MTO_Controls.log(TAG, "Something went wrong while downloading the file");
                } finally {
                    // The stream is closed in every case, so a partial download still releases the
                    // file handle.
                    if (oStreamForFile != null) {
                        try {
                            oStreamForFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            MTO_Controls.log(TAG, "Error while closing the FileOutputStream");
                        }
                    }
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Restore imports replace the current data; only a download started in sync mode
                // merges through MODE_SYNC.
                int importMode = MTO_XmlImport.MODE_REPLACE;

                if (mMode == DROPBOX_SYNC) {
                    importMode = MTO_XmlImport.MODE_SYNC;
                }

                mImport = new MTO_XmlImport(DropboxSyncActivity.this, importMode);
                mImport.addImportListener(DropboxSyncActivity.this);
                // check if master password is correct
                if (mImport.checkSyncPassword(MTO_Aes.getMasterPassword())) {
                    mImport.execute();
                } else {
                    // master password is not correct
                    AlertDialog.Builder builder = new AlertDialog.Builder(DropboxSyncActivity.this);
                    builder.setTitle(R.string.sync_import_password_title)
                            .setMessage(R.string.sync_import_password_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_import_canceled));
                                }

                            });
                    builder.create().show();
                }
            } else {
                // A failed download shows the generic error toast and leaves the activity open.
                hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
            }
        }
    }

    /**
     * Gets the filename of the sync file
     *
     * @return the filename
     */
    private String getNewSyncFileName() {
        // The master password is salted and hashed, so the file name is tied to the password
        // without containing it; a repository named "Home" gives "/sync_Home_" followed by the MD5
        // hex string and ".psmobile".
        String md5password = MTO_Checksum.getMD5FromString(MTO_SyncHelper.SYNC_SALT +
                MTO_Aes.getMasterPassword());

        // build the file name
        return "/sync_" + MTO.getRepository().getName() + "_" + md5password + DropboxSyncActivity.BACKUP_EXTENSION;
    }

    /**
     * Synchronize the Data
     *
     * This method will look if there is an existing synchronization file - if not the current data will be exported and upload to Dropbox.
     * <p/>
     * If there is already a synchronization file:
     * Import it and access the outcome
     */
    private class SynchronizeFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                boolean syncFileExists = false;
                // Only the root folder is listed ("" is the root path), so sync files in
                // subfolders are never found.
                ListFolderResult result = RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().listFolder("");

                for (Metadata metadata : result.getEntries()) {
                    String title = metadata.getName();
                    // The name matches when it starts with "sync_", the repository name, "_" and
                    // the password hash, and ends with BACKUP_EXTENSION; the first match stops the
                    // search.
                    if (title.startsWith("sync_" + MTO.getRepository().getName() + "_" + MTO_Checksum.getMD5FromString(MTO_SyncHelper.SYNC_SALT +
                            MTO_Aes.getMasterPassword())) && title.endsWith(BACKUP_EXTENSION)) {
                        syncFileExists = true;

                        break;
                    }

                }

                // The name is set before either branch so that the download here and the later
                // upload both use the exact sync file name.
                mExportFileName = getNewSyncFileName();

                // if there is no sync file on Dropbox - upload it immediately
                if (!syncFileExists) {
                    // With no existing sync file the current data is exported; onExportFinished
                    // then uploads it as the first sync file.
                    mExport = new MTO_XmlExport(DropboxSyncActivity.this);
                    mExport.addIExportListener(DropboxSyncActivity.this);
                    mExport.execute();
                } else {
                    // import the existing sync file
                    new DownloadAndImportFile().execute(mExportFileName);
                }
            } catch (Exception e) {
                // Any Dropbox or lookup error ends the sync with the generic error toast;
                // hideProgressDialogAndPrintStatus posts its work to the UI thread, so calling it
                // from the background is allowed.
                MTO_Controls.log(TAG, "Something went wrong while Synchronizing");
                hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
            }

            return null;
        }
    }

    /**
     * Uploads the exported file to Dropbox, replacing an existing file of the same name.
     * <p/>
     * If we are in {@code SYNC} mode the last sync time will be saved to the repository. Afterwards the {@link DropboxSyncActivity} will be finished.
     */
    private class UploadFile extends AsyncTask<Void, Long, Boolean> {
        /**
         * Context used to open the exported private file; the constructor receives the activity
         * itself.
         */
        private Context mContext;

        public UploadFile(Context context) {
            mContext = context;

            // Starting the task from the constructor means "new UploadFile(context)" alone begins
            // the upload.
            execute();
        }


        @Override
        protected Boolean doInBackground(Void... unused) {
            boolean ret = false;

            FileInputStream inputStream = null;
            try {
                // Opening the export file first means a missing file fails the whole upload before
                // anything is deleted on Dropbox.
                inputStream = mContext.openFileInput("psrexport.psmobile");

                // A sync that did not run SynchronizeFile first still gets the sync name; backups
                // arrive here with a timestamped name already set.
                if (TextUtils.isEmpty(mExportFileName)) {
                    mExportFileName = getNewSyncFileName();
                }

                //This will fail if the file doesn't exists, if it exists, it'll overwrite and thats what we want
                try {
                    // Any existing file at the path is deleted first; an error here, such as the
                    // file not existing, is printed and ignored so the upload still runs.
                    RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().delete(mExportFileName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // The upload starts only after a fixed three second pause following the
                    // delete; an interrupt cuts the pause short and the upload goes on.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // uploadAndFinish sends the whole stream in one request and returns the stored
                // file's metadata, whose id is logged.
                FileMetadata metadata = RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().uploadBuilder(mExportFileName)
                        .uploadAndFinish(inputStream);
                MTO_Controls.log(TAG,
                        metadata.getId());

                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                MTO_Controls.log(TAG, "Something went wrong while uploading");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        MTO_Controls.log(TAG, "InputStream couldn't be closed");
                    }
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Upload failure keeps the activity open and shows the generic error toast.
            if (!result) {
                hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
                return;
            }

            if (mMode == DropboxSyncActivity.DROPBOX_SYNC) {
                // Only a successful sync updates and saves the last sync time shown in onCreate.
                MTO.getRepository().setLastDropboxSync(System.currentTimeMillis());
                MTO.getRepository().save();

                // Sync ends without a toast, while backup ends with the export success toast; both
                // then close the activity.
                hideProgressDialogAndPrintStatus("");
            } else {
                hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_export_success));
            }

            finish();
        }
    }

    /**
     * This will load the files and add the files we have access to to an ArrayList, after that we load them onto the ListView
     */
    private class LoadAllFiles extends AsyncTask<Void, Void, RestoreAdapter> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread, so showProgressDialog has already assigned
            // mProgress and the next lines change this dialog.
            showProgressDialog(getString(R.string.sync_notification_loadingfolder));
            mProgress.setCancelable(true);
            // Cancelling the list load with the back key closes the activity; the background task
            // itself is not cancelled.
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }

        @Override
        protected RestoreAdapter doInBackground(Void... unused) {
            //This will be our list of backups
            ArrayList<FileMetadata> listitems = new ArrayList<FileMetadata>();

            try {
                // Only the root folder is listed, and each entry costs one more request to fetch
                // its revisions.
                List<Metadata> result = RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().listFolder("").getEntries();

                for (Metadata metadata : result) {
                    String fileName = metadata.getName();

                    ListRevisionsResult fileRevision = RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().listRevisions(metadata.getPathLower());

                    //Do nothing if its deleted or it's not a backup
                    if (fileRevision.getIsDeleted() || fileName == null || !fileName.endsWith(BACKUP_EXTENSION)) {
                        continue;
                    }

                    //We will cast to a FileMetadata which will give us some extra information
                    //throws a exception if we cant cast it, shouldn't happen but one never knows
                    try {
                        // Entries that are not files fail the cast and are skipped instead of
                        // aborting the loop.
                        listitems.add((FileMetadata) metadata);
                    } catch (Exception e) {
                        continue;
                    }
                }
            } catch (Exception ex) {
                // An error in the listing ends the loop early; the adapter is still built from the
                // entries collected so far, which may be none.
                ex.printStackTrace();
                MTO_Controls.log(TAG, "Dropbox Exception while loading all Dropbox files and add them to our ArrayList");
            }

            // The adapter is built on the background thread and attached to the ListView in
            // onPostExecute.
            return new RestoreAdapter(listitems);
        }

        @Override
        protected void onPostExecute(RestoreAdapter result) {
            // set list adapter
            ListView lv = (ListView) findViewById(android.R.id.list);

            // The empty view is created only once per activity, so later refreshes reuse it
            // instead of adding another view to the list's parent.
            if (mEmptyView == null) {
                mEmptyView = new TextView(DropboxSyncActivity.this);
                mEmptyView.setText(getString(R.string.sync_notification_nobackups));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mEmptyView.setLayoutParams(lp);

                float scale = getResources().getDisplayMetrics().density;
                // Converts 15 dp to pixels and rounds to nearest: density 2.0 gives 15 × 2.0 + 0.5
                // = 30.5, cast to 30 px; density 1.5 gives 23.0, cast to 23 px.
                int padding_15dp = (int) (15 * scale + 0.5f);
                mEmptyView.setPadding(padding_15dp, padding_15dp, padding_15dp, 0);
                // Starting as GONE leaves it to the ListView to show the view when the adapter is
                // empty.
                mEmptyView.setVisibility(View.GONE);

                ((ViewGroup) lv.getParent()).addView(mEmptyView);
                lv.setEmptyView(mEmptyView);
            }

            lv.setVisibility(View.VISIBLE);

            // The adapter is also the click listener, so a click reads the entry from the same
            // list it shows.
            lv.setOnItemClickListener(result);
            lv.setAdapter(result);

            // Registering the list lets a long press open the delete context menu.
            registerForContextMenu(lv);

            hideProgressDialogAndPrintStatus("");
        }
    }

    private class RestoreAdapter extends ArrayAdapter<FileMetadata> implements AdapterView.OnItemClickListener {

        /**
         * Same list the adapter was built with; onItemClick and onCreateContextMenu read entries
         * from it by position.
         */
        public ArrayList<FileMetadata> mEntries;

        public RestoreAdapter(ArrayList<FileMetadata> entries) {
            super(DropboxSyncActivity.this, R.layout.simple_listitem, entries);

            mEntries = entries;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Recycled rows are reused and only inflated when no view is passed in.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.simple_listitem, null);
            }

            String modifiedDate = "";

            // If formatting the modified date fails, the row shows the file name with an empty
            // date.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateformat_datetime));
                modifiedDate = sdf.format(mEntries.get(position).getClientModified());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(mEntries.get(position).getName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(modifiedDate);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a backup opens a new instance of this activity in restore mode with the
            // lower-case Dropbox path, which takes the import branch in onCreate.
            Intent intent = new Intent(DropboxSyncActivity.this, DropboxSyncActivity.class);
            intent.putExtra("dropbox_mode", DropboxSyncActivity.DROPBOX_RESTORE);
            intent.putExtra("restoreFile", mEntries.get(position).getPathLower());
            startActivity(intent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the file list builds this context menu; other views get just the default items.
        if (v.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            getMenuInflater().inflate(R.menu.sync_restore_contextmenu, menu);
            // The entry is taken from the adapter's list at the pressed position, so it is the
            // file shown on that row.
            mEntryToDelete = ((RestoreAdapter) ((ListView) v).getAdapter()).mEntries.get(info.position);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_delete:

                // Deleting runs in the background with the entry stored when the menu was opened.
                new DropboxFileDeleteTask().execute(mEntryToDelete);

                break;
            default:
                // Do nothing
                break;
        }

        return super.onContextItemSelected(item);
    }

    public class DropboxFileDeleteTask extends AsyncTask<Metadata, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.sync_notification_delete));
        }

        @Override
        protected Boolean doInBackground(Metadata... params) {
            Boolean b;
            try {
                // The file is deleted by its lower-case path; any failure yields false.
                RepositorySettingsActivity.SettingsListFragment.sDbxClient.files().delete(params[0].getPathLower());

                b = true;
            } catch (Exception ex) {
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                hideProgressDialogAndPrintStatus("");

                // After a successful delete the list is reloaded so the removed file disappears.
                new LoadAllFiles().execute();
            } else {
                // On failure the list is left as it was and the generic error toast is shown.
                hideProgressDialogAndPrintStatus(getString(R.string.sync_notification_error));
            }
        }

    }

}
