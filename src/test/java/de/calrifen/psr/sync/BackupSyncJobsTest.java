/*
 * Drives an open repository's Settings rows through the backup (row 81), restore (row 82), file
 * sync (row 83) and WLAN sync jobs on Robolectric, then checks the files written, the toast each
 * job ends with, and the database afterwards. Each test opens a repository with open(), and mMain,
 * the screen that returns, is where Settings is reached from. Several "phones" are several
 * repositories with the same name and master password in one process, and use() switches between
 * them. The step helpers below the tests reset the latest toast before each job, so that waiting
 * for a toast only ever sees that job's own message.
 */
package de.calrifen.psr.sync;

import static de.calrifen.psr.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.formular.MTO_Formular;
import de.calrifen.psr.formularfield.MTO_Policy;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.repository.MTO_Repository;
import de.calrifen.psr.repository.RepositorySettingsActivity;
import de.calrifen.psr.standin.desktop.DesktopPeer;
import de.calrifen.psr.sync.file.FileSyncActivity;
import de.calrifen.psr.sync.file.MTO_Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup file, restore, file sync and WLAN sync, started from the Settings rows of an open repository.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSyncJobsTest
{
	/**
	 * Repository name shared by every "phone". The sync file's name is built from it, so
	 * repositories with this name and SECRET read and write the same sync file.
	 */
	private static final String NAME = "Privat";
	/**
	 * Master password of every repository created here. It is also set again by use() and hashed
	 * into syncFileName().
	 */
	private static final String SECRET = "Abc123xyz!";

	/**
	 * Main screen returned by open(). Every Settings screen in this class is opened from it.
	 */
	private DataActivity mMain;
	/**
	 * WLAN peer of the current test, or null. Kept in a field so tearDown can stop it even after a
	 * failed assertion.
	 */
	private DesktopPeer mPeer;

	@Before
	public void setUp()
	{
		// External storage is reported as mounted before each test, which is the state the file
		// jobs run in here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown()
	{
		// Only the WLAN tests create a peer, so the field is null in all others.
		if (mPeer != null)
			mPeer.stop();
	}

	// ---- jobs

	@Test
	public void backupWritesTheFileWithItsChecksum() throws Exception
	{
		open(NAME);
		AppDriver.saveEntry("Mail", "anna");

		// Backup writes a single file named android_<repository>_<14 digits>.psmobile. Its first
		// line is the checksum of everything after that first newline.
		runFileSync(81);
		assertEquals(text(R.string.sync_notification_export_success), ShadowToast.getTextOfLatestToast());
		File[] files = MTO_Files.getPsrFolder().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("android_Privat_\\d{14}\\.psmobile"));
		String[] file = read(files[0]).split("\n", 2);
		assertEquals(MTO_Checksum.getMD5FromString(file[1]), file[0]);
		// One entry was saved. The four forms and four folders are what a new repository holds
		// besides it.
		assertEquals(1, occurrences(file[1], "<Password "));
		assertEquals(4, occurrences(file[1], "<Form "));
		assertEquals(4, occurrences(file[1], "<Folder "));
	}

	/**
	 * A phone set to Persian writes the file's dates and numbers in the digits other devices and the desktop read.
	 */
	@Test
	@Config(qualifiers = "fa")
	public void aBackupOnAPersianPhoneWritesAsciiDigits() throws Exception
	{
		open(NAME);
		// With the "fa" locale, digits could be formatted as Extended Arabic-Indic digits
		// (U+06F0–U+06F9). Both the file name and the content must use ASCII 0–9 only.
		runFileSync(81);
		File file = MTO_Files.getPsrFolder().listFiles()[0];
		assertTrue(file.getName().matches("android_Privat_[0-9]{14}\\.psmobile"));
		assertTrue(read(file).contains("<Policy uuid=\"" + MTO_Repository.GUID_POLICY_DEFAULT + "\" psrID=\"" + defaultPolicy().getPsrId() + "\""));
		assertFalse(read(file).matches("(?s).*[\u06F0-\u06F9].*"));
	}

	@Test
	public void restoreBringsBackTheExportedState()
	{
		open(NAME);
		AppDriver.saveEntry("Mail", "anna");
		// Change date as it was at backup time. Backup files keep whole seconds only, so the
		// restored value is expected to be truncated: 12345 ms becomes 12345 / 1000 * 1000 =
		// 12000.
		long changed = entry("Mail").getChangeDate();
		runFileSync(81);
		// Three changes made after the backup: an edited user, a new entry, and a flipped policy
		// flag. The restore must undo all of them.
		setUser("Mail", "bob");
		AppDriver.saveEntry("Shop", "carl");
		MTO_Policy policy = defaultPolicy();
		boolean forbidSpace = policy.isForbidSpace();
		policy.setForbidSpace(!forbidSpace);
		policy.save();

		restore(0);
		assertEquals(text(R.string.sync_notification_import_success), ShadowToast.getTextOfLatestToast());
		assertEquals("anna", user("Mail"));
		assertEquals(changed / 1000 * 1000, entry("Mail").getChangeDate());
		assertNull(user("Shop"));
		// Four folder rows (dataType 1) again, as in the backup.
		assertEquals(4, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataType = 1 AND repository = ?", repository()));
		assertEquals(forbidSpace, defaultPolicy().isForbidSpace());
	}

	/**
	 * Restore and sync copy the file into the app's storage first; when that fails, the error is shown and the
	 * progress dialog closes.
	 */
	@Test
	public void aFileThatCannotBeCopiedForRestoreOrSyncIsReported()
	{
		open(NAME);
		// A backup and a sync file are written first, so restore has a file to pick and sync has
		// one to copy.
		runFileSync(81);
		runFileSync(83);
		// mkdirs creates the temp import name as a directory with a child. A directory that is not
		// empty cannot be replaced by the copied file, so the copy step fails.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFileStreamPath(MTO_XmlImport.FILENAME_TEMP), "x").mkdirs());

		ShadowToast.reset();
		FileSyncActivity restore = startFileSync(82);
		AppDriver.tapListItem((ListView) restore.findViewById(R.id.file_list), 0);
		restore.findViewById(R.id.start).performClick();
		// Restore is not waited on until it closes, because on this error the screen stays open.
		// One idle pass lets the error toast and the dialog dismissal run.
		AppDriver.idle(0);
		assertEquals(text(R.string.sync_notification_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		startFileSync(83);
		AppDriver.idle(0);
		assertEquals(text(R.string.sync_notification_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void restoreRefusesAFileWithABrokenChecksum() throws Exception
	{
		open(NAME);
		AppDriver.saveEntry("Mail", "anna");
		runFileSync(81);
		File file = MTO_Files.getPsrFolder().listFiles()[0];
		// The same number of characters is changed in the content but the checksum line is left
		// alone. The file stays the same length, yet its checksum no longer matches.
		Files.write(file.toPath(), read(file).replace("<repName>Privat</repName>", "<repName>Privbt</repName>").getBytes(StandardCharsets.UTF_8));
		setUser("Mail", "bob");

		restore(0);
		assertEquals(text(R.string.sync_notification_error_crc), ShadowToast.getTextOfLatestToast());
		// The edit made after the backup survives, so nothing was imported from the refused file.
		assertEquals("bob", user("Mail"));
	}

	@Test
	public void fileSyncWritesTheSyncFileWhenThereIsNone() throws Exception
	{
		open(NAME);
		AppDriver.saveEntry("Mail", "anna");

		// With no sync file in the folder, the first sync only writes one, named by
		// syncFileName().
		runFileSync(83);
		assertEquals(text(R.string.sync_notification_sync_success), ShadowToast.getTextOfLatestToast());
		File file = new File(MTO_Files.getPsrFolder(), syncFileName());
		assertTrue(file.exists());
		assertEquals(1, occurrences(read(file), "<Password "));
		assertTrue(MTO.getRepository().getLastFileSync() > 0);
	}

	/**
	 * Two phones with the same repository share the sync file: each changes the entry, the later change wins on both;
	 * an entry deleted on one stays deleted on both.
	 */
	@Test
	public void fileSyncKeepsTheNewerChangeAndDeletions()
	{
		open(NAME);
		MTO_Repository phoneA = MTO.getRepository();
		AppDriver.saveEntry("Mail", "anna");
		AppDriver.saveEntry("Shop", "carl");
		runFileSync(83);

		// A second repository with the same name and password acts as phone B. Its first sync
		// takes over phone A's entries from the shared file.
		MTO_Repository phoneB = AppDriver.newRepository(NAME, SECRET);
		runFileSync(83);
		assertEquals("anna", user("Mail"));
		// later() makes B's edits newer by whole seconds, since the file keeps seconds only.
		// Without it, equal timestamps would not decide which change wins.
		later();
		setUser("Mail", "bob");
		delete("Shop");
		runFileSync(83);

		// Phone A edits again after B. A's sync merges B's deletion and keeps A's own newer user,
		// and B's next sync takes both from the file.
		use(phoneA);
		later();
		setUser("Mail", "dora");
		runFileSync(83);
		assertEquals("dora", user("Mail"));
		assertNull(user("Shop"));

		use(phoneB);
		runFileSync(83);
		assertEquals("dora", user("Mail"));
		assertNull(user("Shop"));
	}

	/**
	 * A deletion taken over from the sync file goes out again in the next file, so a third phone that has not synced
	 * since deletes the entry too, instead of writing it back.
	 */
	@Test
	public void aDeletionTakenOverBySyncIsPassedOn()
	{
		open(NAME);
		MTO_Repository phoneA = MTO.getRepository();
		AppDriver.saveEntry("Werft", "anna");
		runFileSync(83);
		MTO_Repository phoneC = AppDriver.newRepository(NAME, SECRET);
		runFileSync(83);
		// A third phone, reached only through the repository it leaves current, syncs once. Later
		// it deletes the entry.
		AppDriver.newRepository(NAME, SECRET);
		runFileSync(83);
		later();
		delete("Werft");
		runFileSync(83);

		use(phoneA);
		// A takes the deletion from the file. C has not synced since before the deletion, and its
		// sync must delete the entry rather than write it back. A's final sync shows the file no
		// longer carries the entry's old state.
		runFileSync(83);
		use(phoneC);
		runFileSync(83);
		assertNull(user("Werft"));
		use(phoneA);
		runFileSync(83);
		assertNull(user("Werft"));
	}

	@Test
	public void entriesBroughtBackByARestoreSurviveTheNextSyncs()
	{
		open(NAME);
		AppDriver.saveEntry("Bibliothek", "anna");
		runFileSync(81);
		// The deletion is made newer than the backed-up entry. The restored entry must still
		// survive the two following syncs, the first writing the file and the second reading it
		// back.
		later();
		delete("Bibliothek");

		restore(0);
		runFileSync(83);
		runFileSync(83);
		assertEquals("anna", user("Bibliothek"));
	}

	@Test
	public void wlanSyncSendsTheExportAndImportsThePeersReply() throws Exception
	{
		open(NAME);
		mPeer = new DesktopPeer(NAME, SECRET);
		RepositorySettingsActivity settings = AppDriver.openSettings(mMain, 24);
		// Rows 22 and 23 take the peer's host and port through their input dialogs.
		enterValue(settings, 22, "127.0.0.1");
		enterValue(settings, 23, String.valueOf(mPeer.getPort()));
		AppDriver.saveEntry("Mail", "anna");
		runFileSync(81);
		// The backup is regrown to a whole number of 1024-character blocks before it is handed to
		// the peer as its reply. The reply therefore ends exactly on a block boundary.
		fillWholeBlocks();
		mPeer.setBackup(read(MTO_Files.getPsrFolder().listFiles()[0]));
		// These changes happen after the peer's copy was taken. After the sync, the phone's user
		// must be the peer's again and the new entry must be gone.
		setUser("Mail", "bob");
		AppDriver.saveEntry("Shop", "carl");

		Activity wlan = startWlanSync(settings);
		waitFor(wlan::isFinishing);
		String[] sent = mPeer.getReceived().split("\n", 2);
		assertEquals(MTO_Checksum.getMD5FromString(sent[1]), sent[0]);
		// The phone sends its current export with both entries, checksummed like a backup file.
		assertEquals(2, occurrences(sent[1], "<Password "));
		assertEquals("anna", user("Mail"));
		assertNull(user("Shop"));
		assertTrue(MTO.getRepository().getLastSync() > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(wlan).getResultCode());
	}

	@Test
	public void wlanSyncShowsWhyThePeerRefusedOrWasNotReached() throws Exception
	{
		open(NAME);
		RepositorySettingsActivity settings = AppDriver.openSettings(mMain, 24);
		enterValue(settings, 22, "127.0.0.1");

		// Each peer below accepts connections but differs from the phone in one respect. Each case
		// needs its own toast, and the screen must stay open.
		mPeer = new DesktopPeer(NAME, "Other987pwd!");
		assertEquals(text(R.string.sync_notification_error_password), wlanSyncMessage(settings));
		mPeer.stop();

		mPeer = new DesktopPeer("Firma", SECRET);
		assertEquals(text(R.string.sync_notification_error_database), wlanSyncMessage(settings));
		mPeer.stop();

		// the export file cannot be written, so there is nothing to send
		mPeer = new DesktopPeer(NAME, SECRET);
		// The export file's name is turned into a non-empty directory, so the export cannot be
		// written before anything is sent.
		File export = RuntimeEnvironment.getApplication().getFileStreamPath(MTO_XmlExport.FILENAME);
		export.delete();
		assertTrue(new File(export, "x").mkdirs());
		assertEquals(text(R.string.sync_notification_error_tcp), wlanSyncMessage(settings));
		mPeer.stop();

		// A port that was bound and then released, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		enterValue(settings, 23, String.valueOf(closed.getLocalPort()));
		Activity wlan = startWlanSync(settings);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.sync_notification_error_tcp), ShadowToast.getTextOfLatestToast());
		assertFalse(wlan.isFinishing());
	}

	/**
	 * The desktop holds the database for several users; the user leaves the app while its question is open, comes back
	 * and confirms.
	 */
	@Test
	public void aMultiUserConfirmationAfterComingBackDoesNotCrash() throws Exception
	{
		open(NAME);
		RepositorySettingsActivity settings = AppDriver.openSettings(mMain, 24);
		enterValue(settings, 22, "127.0.0.1");
		try (ServerSocket desktop = multiUserDesktop())
		{
			enterValue(settings, 23, String.valueOf(desktop.getLocalPort()));
			Activity wlan = startWlanSync(settings);
			waitFor(() -> text(R.string.sync_multi_msg).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			// The screen goes to the background and comes back while the question is open. Its
			// positive button is then clicked on the dialog object held from before.
			AppDriver.toBackground(wlan);
			AppDriver.toForeground(wlan);

			question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppDriver.idle(0);
			assertFalse(wlan.isFinishing());
		}
	}

	// ---- rules under the jobs

	@Test
	public void aRestoredRepositoryKeepsItsNonAsciiNameAndPassword()
	{
		// The repository name is not ASCII. Restore must keep it with exactly one repository row
		// of that name and must keep the same master password.
		open("Büro");
		runFileSync(81);

		restore(0);
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Repositories WHERE repName = ?", "Büro"));
		assertTrue(MTO.getRepository().checkLoginPassword(SECRET));
	}

	@Test
	public void aFieldNameWithQuotesAndMarkupComesBackFromTheBackup()
	{
		open(NAME);
		AppDriver.saveEntry("Mail", "anna");
		MTO_PasswordField field = userField(entry("Mail"));
		// Quotes, an ampersand and angle brackets are all characters that XML must escape. The
		// name must come back unchanged next to its value.
		field.setName("User \"A&B\" <x>");
		field.savePasswordField(true, true);
		runFileSync(81);

		restore(0);
		assertEquals(text(R.string.sync_notification_import_success), ShadowToast.getTextOfLatestToast());
		assertTrue(MTO_PasswordField.getAllPasswordFields(entry("Mail").getPasswordID(), true).stream()
				.anyMatch(restored -> "User \"A&B\" <x>".equals(restored.getName()) && "anna".equals(restored.getValue())));
	}

	@Test
	public void aPolicyKeepsItsFlagsThroughAFileSync()
	{
		open(NAME);
		MTO_Policy policy = new MTO_Policy(RuntimeEnvironment.getApplication().getResources());
		policy.setUuid(MTO_Repository.GUID_POLICY_DEFAULT);
		policy.loadByUuid();
		policy.setForbidSpace(true);
		policy.save();

		// The first sync writes the flag to the new file. The second sync reads it back and merges
		// it, and the stored flag must still read 1.
		runFileSync(83);
		runFileSync(83);
		assertEquals(1, AppDriver.count("SELECT forbidSpace FROM Policies WHERE uuid = ? AND repository = ?", MTO_Repository.GUID_POLICY_DEFAULT,
				repository()));
	}

	@Test
	public void aFailedBackupIsReportedOnce()
	{
		open(NAME);
		// The export temp file's name becomes a directory, so the backup fails while writing.
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(MTO_XmlExport.FILENAME_TEMP).mkdirs());

		ShadowToast.reset();
		FileSyncActivity backup = startFileSync(81);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the first toast, the test waits a little and runs the main looper once more. A
		// second error toast would show up in the count here.
		pause(300);
		AppDriver.idle(0);
		assertEquals(text(R.string.sync_notification_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, MTO_Files.getPsrFolder().listFiles().length);
		assertFalse(backup.isFinishing());
	}

	// ---- steps

	private void open(String name)
	{
		// Creates a repository from the launcher with password hashing and SECRET. Afterwards that
		// repository is the current one.
		mMain = AppDriver.createRepository(AppDriver.launcher(), name, R.id.hashtype_pwd, SECRET);
	}

	private static void use(MTO_Repository repository)
	{
		// Both the current repository and the master password are static in the app, so switching
		// phones sets both.
		MTO.setRepository(repository);
		MTO_Aes.setMasterPassword(SECRET);
	}

	/**
	 * Lets the clock move on, so that the next change is newer by whole seconds (the files keep seconds).
	 */
	private static void later()
	{
		pause(2000);
	}

	private static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// Interruption becomes an unchecked exception, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private FileSyncActivity startFileSync(int row)
	{
		// A fresh Settings screen is opened each time from mMain, and the tapped row starts the
		// job's screen.
		RepositorySettingsActivity settings = AppDriver.openSettings(mMain, 24);
		AppDriver.tapSettingsRow(settings, row);
		FileSyncActivity sync = AppDriver.startNext(settings);
		// Restore must have a file picked first, so its Start is left to the caller.
		if (row != 82)
			sync.findViewById(R.id.start).performClick();
		return sync;
	}

	/**
	 * Backup (81) or sync (83): Start, then wait for its message.
	 */
	private void runFileSync(int row)
	{
		// The toast is cleared first; otherwise an earlier job's message would end the wait at
		// once.
		ShadowToast.reset();
		startFileSync(row);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * Restore (82): pick the file at the position in the list, Start, and wait until the screen closes.
	 */
	private void restore(int position)
	{
		ShadowToast.reset();
		FileSyncActivity restore = startFileSync(82);
		AppDriver.tapListItem((ListView) restore.findViewById(R.id.file_list), position);
		restore.findViewById(R.id.start).performClick();
		// Success closes the restore screen. The extra idle pass lets the success toast post.
		waitFor(restore::isFinishing);
		AppDriver.idle(0);
	}

	private Activity startWlanSync(RepositorySettingsActivity settings)
	{
		// Clears the toast so a caller's wait for a toast only sees this sync's message. Row 24
		// opens the WLAN screen.
		ShadowToast.reset();
		AppDriver.tapSettingsRow(settings, 24);
		Activity wlan = AppDriver.startNext(settings);
		wlan.findViewById(R.id.sync_start).performClick();
		return wlan;
	}

	private String wlanSyncMessage(RepositorySettingsActivity settings)
	{
		// Each peer in the refusal test listens on its own port, so row 23 is updated before every
		// start.
		enterValue(settings, 23, String.valueOf(mPeer.getPort()));
		Activity wlan = startWlanSync(settings);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(wlan.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static void enterValue(RepositorySettingsActivity settings, int row, String value)
	{
		AppDriver.tapSettingsRow(settings, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
	}

	private static MTO_Password entry(String name)
	{
		// Entries are dataType 2 rows. With no match, COALESCE turns the empty MAX into 0, which
		// is returned as null. With duplicate names, the highest id is used.
		int id = AppDriver.count("SELECT COALESCE(MAX(_id), 0) FROM Datas WHERE dataType = 2 AND dataName = ? AND repository = ?", name, repository());
		if (id == 0)
			return null;
		MTO_Password entry = new MTO_Password();
		entry.setID(id);
		entry.load(true);
		return entry;
	}

	private static MTO_PasswordField userField(MTO_Password entry)
	{
		for (MTO_PasswordField field : MTO_PasswordField.getAllPasswordFields(entry.getPasswordID(), true))
			if ("UserName".equals(field.getName()))
				return field;
		// Every entry here is expected to have a field named UserName.
		throw new AssertionError("no user field");
	}

	private static String user(String name)
	{
		MTO_Password entry = entry(name);
		// A missing entry gives null rather than failing, which lets tests check deletions.
		return entry == null ? null : userField(entry).getValue();
	}

	private static void setUser(String name, String user)
	{
		MTO_Password entry = entry(name);
		MTO_PasswordField field = userField(entry);
		// The entry is saved before its user field is changed and saved.
		entry.save(true, true);
		field.setValue(user);
		field.savePasswordField(true, true);
	}

	private static void delete(String name)
	{
		entry(name).delete(null);
	}

	/**
	 * Lengthens the description of the entries' form until the backup file fills whole blocks of 1024 characters, and
	 * leaves only that backup in the folder.
	 */
	private void fillWholeBlocks() throws Exception
	{
		File file = MTO_Files.getPsrFolder().listFiles()[0];
		MTO_Formular form = new MTO_Formular();
		form.setID(new MTO_SyncHelper().getFormId(MTO_Repository.GUID_FORM_MOBILEPASSWORDS, 0));
		form.load();
		// Pads the form description so the next backup reaches a multiple of 1024. For a file of
		// 3000 characters, 3000 % 1024 = 952, and 1024 − 952 = 72, so 72 "x" are added and the
		// file becomes 3072. For 2048 the outer % 1024 gives 0. String.valueOf turns a null
		// description into "null", which the replace removes.
		form.setDesc(String.valueOf(form.getDesc()).replace("null", "") + "x".repeat((1024 - read(file).length() % 1024) % 1024));
		form.save(true);
		// The old backup is deleted so that the regrown one is the only file in the folder, at
		// index 0.
		assertTrue(file.delete());
		runFileSync(81);
		assertEquals(0, read(MTO_Files.getPsrFolder().listFiles()[0]).length() % 1024);
	}

	/**
	 * A desktop whose database is for several users: it answers the phone's first message with its type, 1.
	 */
	private static ServerSocket multiUserDesktop() throws Exception
	{
		// Bound to loopback on a free port. Its single accept runs on a daemon thread, so a test
		// that never connects does not block the JVM.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			try (Socket socket = server.accept())
			{
				// Reads the phone's first line, then sends the type reply and closes the socket.
				new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				socket.getOutputStream().write("<connect>1</connect>".getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	private static MTO_Policy defaultPolicy()
	{
		MTO_Policy policy = new MTO_Policy(RuntimeEnvironment.getApplication().getResources());
		policy.setUuid(MTO_Repository.GUID_POLICY_DEFAULT);
		policy.loadByUuid();
		return policy;
	}

	private static String repository()
	{
		return String.valueOf(MTO.getRepository().getID());
	}

	private static String syncFileName()
	{
		// The file name depends on the repository name and a salted MD5 of the master password.
		// Phones with both in common use the same file.
		return "sync_" + NAME + "_" + MTO_Checksum.getMD5FromString(MTO_SyncHelper.SYNC_SALT + SECRET) + ".psmobile";
	}

	private static String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static int occurrences(String text, String part)
	{
		// Splitting with limit −1 keeps trailing empty pieces, so a match at the very end is
		// counted. "a<x b<x " split on "<x " gives ["a", "b", ""], and 3 − 1 = 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
