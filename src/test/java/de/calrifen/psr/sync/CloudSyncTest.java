package de.calrifen.psr.sync;

import static de.calrifen.psr.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.repository.MTO_Repository;
import de.calrifen.psr.repository.MTO_SettingsHelper;
import de.calrifen.psr.repository.RepositorySettingsActivity;
import de.calrifen.psr.standin.DriveServer;
import de.calrifen.psr.standin.DropboxServer;
import de.calrifen.psr.sync.googledrive.DriveActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Dropbox and Google Drive jobs driven from the Settings rows against the local stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
	private static final String NAME = "Privat";
	private static final String SECRET = "Abc123xyz!";
	private static final String DROPBOX_USER = "Bob Example";
	private static final String DRIVE_USER = "bob@example.org";
	private static final String DRIVE_FOLDER = "Password Safe and Repository";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private DriveServer mDrive;
	private DropboxServer mDropbox;
	/**
	 * Settings screen of the current device. It is rebuilt by newDevice().
	 */
	private ActivityController<RepositorySettingsActivity> mSettings;

	@Before
	public void setUp() throws Exception {
		mDrive = new DriveServer(mTmp.newFolder("drive"));
		mDropbox = new DropboxServer(mTmp.newFolder("dropbox"), DROPBOX_USER);
		System.setProperty(DriveActivity.ROOT_URL_PROPERTY, mDrive.getUrl());
		System.setProperty(MTO_DropboxHost.URL_PROPERTY, mDropbox.getUrl());
		newDevice();
	}

	@After
	public void tearDown() {
		mDrive.stop();
		// Failure tests stop the Dropbox server and set the field to null themselves.
		if (mDropbox != null)
			mDropbox.stop();
		System.clearProperty(DriveActivity.ROOT_URL_PROPERTY);
		System.clearProperty(MTO_DropboxHost.URL_PROPERTY);
		RepositorySettingsActivity.SettingsListFragment.sDbxClient = null;
		AuthActivity.result = null;
		MTO.setRepository(null);
		MTO_Aes.setMasterPassword("");
	}

	// ---- Dropbox

	@Test
	public void connectAndDisconnectDropbox() throws Exception {
		connectDropbox();
		assertEquals(DROPBOX_USER, MTO.getRepository().getDropboxUser());

		tapRow(32);
		// Once unlinked, the connect row 31 comes back. The stored user becomes empty and the
		// static client is dropped.
		waitFor(() -> position(31) >= 0);
		assertEquals("", MTO.getRepository().getDropboxUser());
		assertNull(RepositorySettingsActivity.SettingsListFragment.sDbxClient);
	}

	@Test
	public void dropboxBackupStoresFileOnServer() throws Exception {
		connectDropbox();
		Activity backup = runFromSettings(33);
		File[] files = mDropbox.getFolder().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("android_Privat_.+\\.psmobile"));
		assertTrue(read(files[0]).contains("<repName>Privat</repName>"));
		assertEquals(backup.getString(R.string.sync_notification_export_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dropboxRestoreListsAndImportsPickedFile() throws Exception {
		connectDropbox();
		runFromSettings(33);
		addFolder("Bank");
		// A file that is not a backup is put next to the backup. The list must offer only the
		// backup.
		Files.write(new File(mDropbox.getFolder(), "notes.txt").toPath(), "x".getBytes());

		Activity list = openFromSettings(34);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		AppDriver.tapListItem(lv, 0);
		idle();
		Activity restore = AppDriver.startNext(list);
		restore.findViewById(android.R.id.button1).performClick();
		waitFor(restore::isFinishing);
		// "Bank" was added after the backup, so the restore removes it and leaves the four folders
		// of a new repository.
		assertEquals(0, folders("Bank"));
		assertEquals(4, folders(null));
	}

	@Test
	public void dropboxRestoreRefusesOtherMasterPassword() throws Exception {
		connectDropbox();
		runFromSettings(33);
		// The backup was written under SECRET. Changing the password afterwards makes the restore
		// refuse the file.
		changeMasterPassword();

		Activity list = openFromSettings(34);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		AppDriver.tapListItem(lv, 0);
		idle();
		Activity restore = AppDriver.startNext(list);
		restore.findViewById(android.R.id.button1).performClick();
		assertPasswordRefused(restore);
	}

	@Test
	public void dropboxSyncUploadsThenMerges() throws Exception {
		connectDropbox();
		addFolder("Bank");
		runFromSettings(35);
		File remote = new File(mDropbox.getFolder(), syncFileName());
		assertTrue(read(remote).contains("<repName>Privat</repName>"));
		assertTrue(MTO.getRepository().getLastDropboxSync() > 0);

		String first = read(remote);

		// A second device with the same name and password. Its sync merges the first device's
		// "Bank" with its own "Mail", and it replaces the single remote file instead of adding
		// one.
		newDevice();
		connectDropbox();
		addFolder("Mail");
		runFromSettings(35);
		assertEquals(1, folders("Bank"));
		assertEquals(1, folders("Mail"));
		assertFalse(first.equals(read(remote)));
		assertEquals(1, mDropbox.getFolder().listFiles().length);

		// a sync file cut short is reported and left as it is, not overwritten
		String merged = read(remote);
		// The last 20 characters are cut off, so the checksum no longer matches. The wait also
		// ends if the screen closes, so a run where the toast never appears still stops waiting.
		String damaged = merged.substring(0, merged.length() - 20);
		Files.write(remote.toPath(), damaged.getBytes(StandardCharsets.UTF_8));
		Activity sync = openFromSettings(35);
		sync.findViewById(android.R.id.button1).performClick();
		String message = sync.getString(R.string.sync_notification_error_crc_sync);
		waitFor(() -> sync.isFinishing() || message.equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(damaged, read(remote));
	}

	@Test
	public void dropboxBackupFailureIsReported() throws Exception {
		connectDropbox();
		// The server is gone before Start, so the upload fails.
		mDropbox.stop();
		mDropbox = null;
		Activity backup = openFromSettings(33);
		backup.findViewById(android.R.id.button1).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(backup.getString(R.string.sync_notification_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dropboxSyncFailureIsReported() throws Exception {
		connectDropbox();
		mDropbox.stop();
		mDropbox = null;
		assertSyncFailureReported(openFromSettings(35));
	}

	// ---- Google Drive

	@Test
	public void connectAndDisconnectDrive() throws Exception {
		connectDrive();
		assertEquals(DRIVE_USER, MTO.getRepository().getDriveUser());

		tapRow(62);
		waitFor(() -> position(61) >= 0);
		assertEquals("", MTO.getRepository().getDriveUser());
	}

	@Test
	public void driveSignInCanceledKeepsUnlinked() throws Exception {
		tapRow(61);
		// Row 61 starts DriveActivity for a result. That activity in turn starts the framework's
		// account picker.
		ShadowActivity.IntentForResult started = shadowOf(mSettings.get()).getNextStartedActivityForResult();
		DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, started.intent).setup().get();
		ShadowActivity.IntentForResult picker = shadowOf(drive).getNextStartedActivityForResult();
		// Cancelling the picker closes DriveActivity as cancelled and leaves no Drive user stored.
		shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertTrue(drive.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(drive).getResultCode());
		assertTrue(TextUtils.isEmpty(MTO.getRepository().getDriveUser()));
	}

	@Test
	public void driveBackupStoresFileOnServer() throws Exception {
		connectDrive();
		Activity backup = runFromSettings(63);
		File[] files = new File(mDrive.getFolder(), DRIVE_FOLDER).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("android_Privat_.+\\.psmobile"));
		assertTrue(read(files[0]).contains("<repName>Privat</repName>"));
		assertEquals(backup.getString(R.string.sync_notification_export_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void driveRestoreListsAndImportsPickedFile() throws Exception {
		connectDrive();
		runFromSettings(63);
		addFolder("Bank");
		// The file lies in the Drive root and not in DRIVE_FOLDER, so it must not be listed.
		Files.write(new File(mDrive.getFolder(), "elsewhere.psmobile").toPath(), "x".getBytes());

		DriveActivity restore = (DriveActivity) openFromSettings(64);
		ListView lv = (ListView) restore.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		AppDriver.tapListItem(lv, 0);
		idle();
		// Unlike Dropbox, tapping the item starts the restore directly, with no confirm screen in
		// between.
		waitFor(restore::isFinishing);
		assertEquals(0, folders("Bank"));
		assertEquals(4, folders(null));
	}

	@Test
	public void driveRestoreWithoutFolderShowsNotFound() throws Exception {
		connectDrive();
		// No backup was made, so DRIVE_FOLDER does not exist. The list stays empty and its empty
		// view shows the not-found text.
		DriveActivity restore = (DriveActivity) openFromSettings(64);
		ListView lv = (ListView) restore.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());
		TextView empty = (TextView) lv.getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(restore.getString(R.string.sync_drive_files_notfound), empty.getText().toString());
	}

	@Test
	public void driveRestoreRefusesOtherMasterPassword() throws Exception {
		connectDrive();
		runFromSettings(63);
		changeMasterPassword();

		DriveActivity restore = (DriveActivity) openFromSettings(64);
		ListView lv = (ListView) restore.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		AppDriver.tapListItem(lv, 0);
		idle();
		assertPasswordRefused(restore);
	}

	@Test
	public void driveSyncUploadsThenMerges() throws Exception {
		connectDrive();
		addFolder("Bank");
		runFromSettings(65);
		File remote = new File(new File(mDrive.getFolder(), DRIVE_FOLDER), syncFileName());
		assertTrue(read(remote).contains("<repName>Privat</repName>"));
		assertTrue(MTO.getRepository().getLastGoogleDriveSync() > 0);

		String first = read(remote);

		newDevice();
		connectDrive();
		addFolder("Mail");
		runFromSettings(65);
		assertEquals(1, folders("Bank"));
		assertEquals(1, folders("Mail"));
		// Merging changed the remote file. It is still the only file in the folder.
		assertFalse(first.equals(read(remote)));
		assertEquals(1, new File(mDrive.getFolder(), DRIVE_FOLDER).listFiles().length);
	}

	@Test
	public void driveSyncFailureIsReported() throws Exception {
		connectDrive();
		// With the Drive server stopped, the sync's requests fail.
		mDrive.stop();
		assertSyncFailureReported(openFromSettings(65));
	}

	// ---- steps

	/**
	 * A fresh repository, unlocked as the launcher does it, and its Settings screen.
	 */
	private void newDevice() {
		Context context = RuntimeEnvironment.getApplication();
		// The previous device's database is deleted first. On the first call there is no
		// repository yet.
		if (MTO.getRepository() != null)
			MTO.getRepository().deleteDatabase();
		RepositorySettingsActivity.SettingsListFragment.sDbxClient = null;
		AuthActivity.result = null;
		// Stored preferences are cleared and the app is set up again, so the new repository starts
		// without the old device's links.
		context.getSharedPreferences("prefs", 0).edit().clear().commit();
		MTO.init(context);
		AppDriver.newRepository(NAME, SECRET);

		mSettings = Robolectric.buildActivity(RepositorySettingsActivity.class).setup();
		// The Settings list may fill later, so the wait lasts until both connect rows are shown.
		waitFor(() -> position(31) >= 0 && position(61) >= 0);
	}

	/**
	 * Row 31, the SDK's AuthActivity, the browser's redirect back with the token, then the
	 * return to Settings.
	 */
	private void connectDropbox() {
		tapRow(31);
		Intent authIntent = shadowOf(mSettings.get()).getNextStartedActivity();
		ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
		idle();
		Intent browser = shadowOf(auth.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String state = browser.getData().getQueryParameter("state");
		auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:"
				+ "&oauth_token_secret=local-token&uid=4711&state=" + state)));
		assertTrue(auth.get().isFinishing());
		// Pausing and resuming Settings is what makes it read the auth result. The wait ends once
		// row 32 shows the user and the sync row 35 exists.
		mSettings.pause().resume();
		waitFor(() -> DROPBOX_USER.equals(value(32)) && position(35) >= 0);
	}

	/**
	 * Row 61, DriveActivity without mode, the account picked in the framework's chooser, and the
	 * result handed back to Settings.
	 */
	private void connectDrive() {
		tapRow(61);
		ShadowActivity.IntentForResult started = shadowOf(mSettings.get()).getNextStartedActivityForResult();
		DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, started.intent).setup().get();
		ShadowActivity.IntentForResult picker = shadowOf(drive).getNextStartedActivityForResult();
		// The picker returns the account name. DriveActivity's own result is then handed to
		// Settings, as the framework would do.
		shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, DRIVE_USER));
		assertTrue(drive.isFinishing());
		shadowOf(mSettings.get()).receiveResult(started.intent, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
		waitFor(() -> DRIVE_USER.equals(value(62)) && position(65) >= 0);
	}

	/**
	 * Opens the Dropbox or Drive screen of the row, starts it and waits until it closes.
	 */
	private Activity runFromSettings(int row) {
		Activity activity = openFromSettings(row);
		activity.findViewById(android.R.id.button1).performClick();
		// Success closes the job's screen, so the wait ends there.
		waitFor(activity::isFinishing);
		return activity;
	}

	private Activity openFromSettings(int row) {
		tapRow(row);
		return AppDriver.startNext(mSettings.get());
	}

	private void assertPasswordRefused(Activity activity) {
		String message = activity.getString(R.string.sync_import_password_message);
		// The dialog may appear after loading, so the wait checks both that a dialog exists and
		// that it has the password message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.sync_notification_import_canceled), ShadowToast.getTextOfLatestToast());
		// After the refusal, the screen stays open and the four folders are unchanged.
		assertFalse(activity.isFinishing());
		assertEquals(4, folders(null));
	}

	/**
	 * Starts the sync with the server down: the progress dialog goes and the error is shown.
	 */
	private void assertSyncFailureReported(Activity sync) {
		sync.findViewById(android.R.id.button1).performClick();
		String message = sync.getString(R.string.sync_notification_error);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed sync records no time. Only one service is linked in each test, so both times
		// must still be 0.
		assertTrue(MTO.getRepository().getLastDropboxSync() == 0 && MTO.getRepository().getLastGoogleDriveSync() == 0);
	}

	private void changeMasterPassword() {
		assertTrue(MTO.getRepository().changePassword(MTO_Repository.HASHTYPE_PWD, "Other987pwd!"));
	}

	private static void addFolder(String name) {
		MTO_Folder folder = new MTO_Folder();
		folder.setName(name);
		folder.setCanDelete(true);
		folder.setCanEdit(true);
		folder.setCanMove(true);
		assertTrue(folder.save(true));
	}

	private static String syncFileName() {
		return "sync_" + NAME + "_" + MTO_Checksum.getMD5FromString(MTO_SyncHelper.SYNC_SALT + SECRET) + ".psmobile";
	}

	/**
	 * Folders of the open repository, all or those with the name.
	 */
	private static int folders(String name) {
		// Folders are the dataType 1 rows of the current repository. The name filter and its
		// argument are added only when a name is given.
		String sql = "SELECT COUNT(*) FROM Datas WHERE dataType = 1 AND repository = ?" + (name == null ? "" : " AND dataName = ?");
		String id = String.valueOf(MTO.getRepository().getID());
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sql, name == null ? new String[] { id } : new String[] { id, name });
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			// The cursor is closed even when reading it fails.
			c.close();
		}
	}

	private ListView settingsList() {
		return (ListView) mSettings.get().findViewById(android.R.id.list);
	}

	private int position(int preference) {
		// Returns the list position of a preference row, or a negative value when that row is not
		// shown.
		return AppDriver.settingsRow(mSettings.get(), preference);
	}

	private String value(int preference) {
		int position = position(preference);
		// Returns null for a row that is not shown, otherwise the value displayed in it.
		return position < 0 ? null : ((MTO_SettingsHelper) settingsList().getAdapter().getItem(position)).getValue();
	}

	private void tapRow(int preference) {
		int position = position(preference);
		// The assertion message names the missing preference.
		assertTrue("no settings row " + preference, position >= 0);
		AppDriver.tapListItem(settingsList(), position);
		idle();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void idle() {
		AppDriver.idle(0);
	}
}
