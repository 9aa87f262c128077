/*
 * Drives the app end to end under Robolectric through the lock screen: creating repositories with
 * a password, PIN or pattern, logging in, counting and limiting wrong secrets, destroy dates,
 * changing the master password and the idle lock. Each test starts from the repository launcher
 * opened in startApp, and the helpers at the end chain screens through AppDriver by starting the
 * next activity, entering a secret and handing its result back to the caller. Assertions read the
 * lock screen's status text and query the database directly, so they check both what the user sees
 * and what was stored. The static repository, master password, idle timer and activity count are
 * shared app state, reset before each test.
 */
package de.calrifen.psr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.repository.MTO_Repository;
import de.calrifen.psr.repository.MTO_SettingsHelper;
import de.calrifen.psr.repository.RepositorySelectionActivity;
import de.calrifen.psr.repository.RepositorySettingsActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockscreenJobsTest
{
	/**
	 * Master password of the password-type repositories; in the miss tests any other string
	 * entered counts as a wrong secret.
	 */
	private static final String PASSWORD = "Abc123xyz!";

	/**
	 * Repository selection screen the helpers tap and return results to; replaced when a test
	 * plays a restart, so the helpers follow the new launcher.
	 */
	private RepositorySelectionActivity mLauncher;

	@Before
	public void startApp()
	{
		// the app's statics outlive a test in the shared sandbox
		MTO.setRepository(null);
		// Drops the master password a former test logged in with, before the launcher starts.
		MTO_Aes.setMasterPassword("");
		// A timer left from a former test could otherwise fire during this test's idle calls.
		if (MTO_Activity.idletimer != null)
			MTO_Activity.idletimer.cancel();
		// The count of started screens starts at zero; onlyInFront and the idle tests rely on the
		// value it holds.
		MTO_Activity.activity_count = 0;
		mLauncher = AppDriver.launcher();
	}

	// ---- jobs

	@Test
	public void aPinRepositoryOpensWithItsPinAndRefusesAnother()
	{
		// A PIN repository with secret 4711, logged out so the launcher lists it locked and
		// tapping it opens the lock screen.
		logout(AppDriver.<DataActivity>createRepository(mLauncher, "Konto", R.id.hashtype_code, "4711"));

		LockscreenActivity lock = tapRepository();
		AppDriver.enterSecret(lock, "1234");
		// A wrong PIN shows the error first; after the 2 s pause the prompt comes back with
		// attempt 2 appended, as no destroy limit is set.
		assertEquals(lock.getString(R.string.lockscreen_code_error), status(lock));
		AppDriver.idle(2000);
		assertEquals(lock.getString(R.string.lockscreen_code_insert) + lock.getString(R.string.lockscreen_login_attempt, 2), status(lock));

		AppDriver.enterSecret(lock, "4711");
		// The result goes to the launcher, which opens DataActivity with the PIN as the master
		// password.
		AppDriver.returnResult(lock, mLauncher);
		assertEquals("4711", MTO_Aes.getMasterPassword());
		assertTrue(AppDriver.startNext(mLauncher) instanceof DataActivity);
	}

	@Test
	public void aPatternRepositoryOpensWithItsPatternAndRefusesAnother()
	{
		logout(AppDriver.<DataActivity>createRepository(mLauncher, "Muster", R.id.hashtype_pattern, "12369"));
		// stored() reads the row back from the database, so this checks the saved hash type rather
		// than the in-memory repository.
		assertEquals(MTO_Repository.HASHTYPE_PATTERN, (int) stored().getHashType());

		LockscreenActivity lock = tapRepository();
		AppDriver.enterSecret(lock, "74123");
		assertEquals(lock.getString(R.string.lockscreen_pattern_error), status(lock));
		AppDriver.idle(2000);
		assertEquals(lock.getString(R.string.lockscreen_pattern_insert) + lock.getString(R.string.lockscreen_login_attempt, 2), status(lock));

		AppDriver.enterSecret(lock, "12369");
		AppDriver.returnResult(lock, mLauncher);
		// For a pattern the master password is checked through checkLoginPassword instead of being
		// compared to the entered digits.
		assertTrue(MTO.getRepository().checkLoginPassword(MTO_Aes.getMasterPassword()));
		assertTrue(AppDriver.startNext(mLauncher) instanceof DataActivity);
	}

	@Test
	public void threeWrongSecretsDeleteTheRepositoryWhenSettingsSayThree()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		// Sets the destroy limit to 3 in the settings while logged in, then logs out.
		setDestroyAttempts(main, "3");
		logout(main);

		LockscreenActivity lock = tapRepository();
		// Miss i of 3: the screen is open before each miss; after the second the status reads
		// attempt 3 of 3, and the third miss finishes the lock screen.
		for (int i = 1; i <= 3; i++)
		{
			assertFalse(lock.isFinishing());
			AppDriver.enterSecret(lock, "wrong" + i);
			AppDriver.idle(2000);
			if (i == 2)
				assertEquals(lock.getString(R.string.lockscreen_password_insert) + lock.getString(R.string.lockscreen_login_attempt_of, 3, 3), status(lock));
		}
		assertTrue(lock.isFinishing());
		// Handing the result to the launcher deletes the repository and shows the destroy toast.
		AppDriver.returnResult(lock, mLauncher);

		assertEquals(mLauncher.getString(R.string.notification_destroy_attempts_reached), ShadowToast.getTextOfLatestToast());
		// Both tables are empty, so the delete covers the Datas rows too; the list and the current
		// repository are cleared as well.
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Datas"));
		assertEquals(0, AppDriver.repositoryList(mLauncher).getCount());
		assertNull(MTO.getRepository());
	}

	@Test
	public void changingTheMasterPasswordToAPinAndBackReencryptsTheEntries()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		// One entry with an encrypted field, so re-encryption can be checked on a real value.
		addEntry("Bank", "s3cret");
		// Names taken before the change must come back equal after each switch.
		ArrayList<String> names = dataNames();
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);

		// List item 1 switches to a PIN: the hash type is stored, only the new secret logs in, and
		// the field decrypts with 4711 at key size 256 but not with the old password.
		changeMasterPassword(settings, 1, PASSWORD, "4711");
		assertEquals(MTO_Repository.HASHTYPE_CODE, (int) stored().getHashType());
		assertTrue(stored().checkLoginPassword("4711"));
		assertFalse(stored().checkLoginPassword(PASSWORD));
		assertEquals("s3cret", new MTO_Aes().decrypt(fieldValue(), "4711", 256));
		assertNotEquals("s3cret", new MTO_Aes().decrypt(fieldValue(), PASSWORD, 256));
		assertEquals(names, dataNames());

		// List item 0 switches back to a password; the field decrypts with the password again and
		// the names stay.
		changeMasterPassword(settings, 0, "4711", PASSWORD);
		assertEquals(MTO_Repository.HASHTYPE_PWD, (int) stored().getHashType());
		assertTrue(stored().checkLoginPassword(PASSWORD));
		assertFalse(stored().checkLoginPassword("4711"));
		assertEquals("s3cret", new MTO_Aes().decrypt(fieldValue(), PASSWORD, 256));
		assertEquals(names, dataNames());
	}

	@Test
	public void idlePastTheInactiveTimeAsksForTheSecretAgain()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		// Only the main screen counts as started, so sending it to the background starts the idle
		// countdown.
		onlyInFront();

		AppDriver.toBackground(main);
		// After 29 s the password is still set; 2 s more, 31 s in all, clear it, so the inactive
		// time lies between the two.
		AppDriver.idle(29000);
		assertEquals(PASSWORD, MTO_Aes.getMasterPassword());
		AppDriver.idle(2000);
		assertFalse(MTO_Aes.isMasterPasswordSet());

		AppDriver.toForeground(main);
		// Back in front, the lock screen opens in VERIFY mode; unlocking restores the password and
		// main stays open.
		LockscreenActivity lock = AppDriver.unlock(main, PASSWORD);
		assertEquals(MTO_Lockscreen.VERIFY, lock.getIntent().getIntExtra("mode", 0));
		assertEquals(PASSWORD, MTO_Aes.getMasterPassword());
		assertFalse(main.isFinishing());
	}

	// ---- rules under the jobs

	@Test
	public void creatingRefusesAShortPatternAndARepeatThatDiffers()
	{
		// A pattern of 4 points is refused as too short; 5 points ask for a repeat, and a repeat
		// that differs resets to the create prompt after the pause.
		AlertDialog dialog = AppDriver.openCreateDialog(mLauncher, "Muster", R.id.hashtype_pattern);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LockscreenActivity lock = AppDriver.startNext(mLauncher);
		AppDriver.enterSecret(lock, "1236");
		assertEquals(lock.getString(R.string.lockscreen_pattern_error_minimum), status(lock));
		AppDriver.idle(2000);
		AppDriver.enterSecret(lock, "12369");
		assertEquals(lock.getString(R.string.lockscreen_pattern_repeat), status(lock));
		AppDriver.enterSecret(lock, "12365");
		assertEquals(lock.getString(R.string.lockscreen_pattern_error_repetition), status(lock));
		AppDriver.idle(2000);
		assertEquals(lock.getString(R.string.lockscreen_pattern_create), status(lock));
		assertFalse(lock.isFinishing());

		// A PIN of 4 digits goes straight to the repeat prompt, and a differing repeat resets the
		// same way.
		dialog = AppDriver.openCreateDialog(mLauncher, "Konto", R.id.hashtype_code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		lock = AppDriver.startNext(mLauncher);
		AppDriver.enterSecret(lock, "4711");
		assertEquals(lock.getString(R.string.lockscreen_code_repeat), status(lock));
		AppDriver.enterSecret(lock, "4712");
		assertEquals(lock.getString(R.string.lockscreen_code_error_repetition), status(lock));
		AppDriver.idle(2000);
		assertEquals(lock.getString(R.string.lockscreen_code_create), status(lock));
		assertFalse(lock.isFinishing());
		// Neither failed creation stored a repository.
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
	}

	@Test
	public void missesOutliveBackAndTheRightSecretClearsThem()
	{
		// Two misses of three, then back: the count of 2 is stored and the launcher row shows its
		// error marker.
		LockscreenActivity lock = twoMissesOfThree();
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lock.isFinishing());
		AppDriver.returnResult(lock, mLauncher);
		AppDriver.comeBack(mLauncher);
		assertEquals(2, stored().getErrorLoginCount().intValue());
		TextView errors = (TextView) AppDriver.repositoryList(mLauncher).getChildAt(0).findViewById(R.id.repository_errorlogin);
		assertEquals(View.VISIBLE, errors.getVisibility());

		lock = tapRepository();
		// Reopening shows attempt 3 of 3, so leaving did not reset the misses.
		assertEquals(lock.getString(R.string.lockscreen_password_insert) + lock.getString(R.string.lockscreen_login_attempt_of, 3, 3), status(lock));
		// back while typing in the field: the lock screen takes it
		lock.findViewById(R.id.lockscreen_input).requestFocus();
		// dispatchKeyEventPreIme returns true when the lock screen takes back before the input
		// method; it finishes the screen like the plain back above.
		assertTrue(lock.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(lock.isFinishing());
		AppDriver.returnResult(lock, mLauncher);

		// The right password opens the repository and resets the stored miss count to 0.
		lock = tapRepository();
		AppDriver.enterSecret(lock, PASSWORD);
		AppDriver.returnResult(lock, mLauncher);
		assertTrue(AppDriver.startNext(mLauncher) instanceof DataActivity);
		assertEquals(0, stored().getErrorLoginCount().intValue());
	}

	@Test
	public void missesOutliveLeavingTheLockByHomeAndTheLimitStillHolds()
	{
		LockscreenActivity lock = twoMissesOfThree();
		// Home instead of back; the count is already in the database before the restart.
		AppDriver.toBackground(lock);
		assertEquals(2, stored().getErrorLoginCount().intValue());

		// the process ends and the app starts again from the launcher
		MTO.setRepository(null);
		// With the repository cleared and a new launcher, only the database state carries over.
		mLauncher = AppDriver.launcher();
		lock = tapRepository();
		assertEquals(lock.getString(R.string.lockscreen_password_insert) + lock.getString(R.string.lockscreen_login_attempt_of, 3, 3), status(lock));
		// The third miss after the restart reaches the limit of 3 and deletes the repository.
		AppDriver.enterSecret(lock, "wrong3");
		AppDriver.idle(2000);
		assertTrue(lock.isFinishing());
		AppDriver.returnResult(lock, mLauncher);
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
	}

	@Test
	public void aPassedDestroyDateDeletesTheRepositoryOnTheNextLogin()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		// Picks yesterday in the destroy date picker; the stored lock date must then lie in the
		// past.
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertTrue(stored().getLockDate() < System.currentTimeMillis());
		settings.finish();
		logout(main);

		// Tapping the listed repository starts no lock screen: the passed date deletes it at once
		// with a toast.
		AppDriver.tapListItem(AppDriver.repositoryList(mLauncher), 0);
		assertNull(shadowOf(mLauncher).getNextStartedActivity());
		assertEquals(mLauncher.getString(R.string.notification_destroy_date_reached), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
		assertEquals(0, AppDriver.repositoryList(mLauncher).getCount());
	}

	@Test
	public void theSettingsCheckNeitherShowsNorEnforcesTheDestroyLimit()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		setDestroyAttempts(main, "3");
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		// List item 1 opens a lock screen from the settings to check the current secret.
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		LockscreenActivity lock = AppDriver.startNext(settings);
		// Three misses with limit 3 would destroy at login; here the screen stays open, shows
		// plain attempt 4 without a limit, and the repository remains.
		for (int i = 1; i <= 3; i++)
		{
			AppDriver.enterSecret(lock, "wrong" + i);
			AppDriver.idle(2000);
		}
		assertFalse(lock.isFinishing());
		assertEquals(lock.getString(R.string.lockscreen_password_insert) + lock.getString(R.string.lockscreen_login_attempt, 4), status(lock));
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
	}

	@Test
	public void anOutsideScreenFromSettingsOrTheLockTurnedOffKeepsTheRepositoryOpen()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		onlyInFront();

		// The rate row starts an outside VIEW intent; 31 s in the background leave the password
		// set, and the count is 1 again in front.
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_INFO_RATE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
		AppDriver.toBackground(settings);
		AppDriver.idle(31000);
		assertEquals(PASSWORD, MTO_Aes.getMasterPassword());
		AppDriver.toForeground(settings);
		assertEquals(1, MTO_Activity.activity_count);

		// The inactivity row may not be listed yet, so wait until settingsRow finds it, then
		// populate the list so its child views exist.
		AppDriver.waitFor(() -> AppDriver.settingsRow(settings, MTO_SettingsHelper.PREF_SECURITY_INACTIVITY) >= 0);
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		// Unticking the inactivity lock: another 31 s in the background keep the password.
		list.getChildAt(AppDriver.settingsRow(settings, MTO_SettingsHelper.PREF_SECURITY_INACTIVITY)).findViewById(R.id.settings_checkbox).performClick();
		assertFalse(MTO.getRepository().getInactiveLock());
		AppDriver.toBackground(settings);
		AppDriver.idle(31000);
		assertEquals(PASSWORD, MTO_Aes.getMasterPassword());
	}

	@Test
	public void backOnTheInactivityLockClosesTheRepository()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		onlyInFront();
		AppDriver.toBackground(main);
		AppDriver.idle(31000);
		AppDriver.toForeground(main);

		// After 31 s away the lock screen is next; back on it finishes main, clears the repository
		// and starts the launcher, with the repository kept in the database.
		LockscreenActivity lock = AppDriver.startNext(main);
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.returnResult(lock, main);
		assertTrue(main.isFinishing());
		assertNull(MTO.getRepository());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RepositorySelectionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
	}

	// ---- steps

	/** Robolectric stops neither the covered launcher nor the finished lock screens: only the screen in front counts as started. */
	private static void onlyInFront()
	{
		MTO_Activity.activity_count = 1;
	}

	private void logout(DataActivity main)
	{
		// Logout asks for confirmation; the positive button confirms, then the launcher comes back
		// to the front.
		shadowOf(main).clickMenuItem(R.id.mi_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.comeBack(mLauncher);
	}

	private LockscreenActivity tapRepository()
	{
		// These tests keep one repository, so row 0 is it.
		AppDriver.tapListItem(AppDriver.repositoryList(mLauncher), 0);
		return AppDriver.startNext(mLauncher);
	}

	/** A locked repository destroyed after three misses: its lock screen after two wrong secrets. */
	private LockscreenActivity twoMissesOfThree()
	{
		DataActivity main = AppDriver.createRepository(mLauncher, "Privat", R.id.hashtype_pwd, PASSWORD);
		setDestroyAttempts(main, "3");
		logout(main);

		LockscreenActivity lock = tapRepository();
		AppDriver.enterSecret(lock, "wrong1");
		AppDriver.idle(2000);
		AppDriver.enterSecret(lock, "wrong2");
		AppDriver.idle(2000);
		return lock;
	}

	private static String status(LockscreenActivity lock)
	{
		// The lock screen's info text, where prompts, errors and attempt counts appear.
		return ((TextView) lock.findViewById(R.id.lockscreen_info)).getText().toString();
	}

	private static void setDestroyAttempts(DataActivity main, String attempts)
	{
		// Enters the count in the dialog's text field and confirms; idle lets the save run before
		// the settings screen is finished.
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(attempts);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		settings.finish();
	}

	/** Settings row 5, the new lock type in its list, the current secret, then the new one twice. */
	private static void changeMasterPassword(RepositorySettingsActivity settings, int type, String current, String secret)
	{
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		// type is the position in the lock type list: the tests use 0 for a password and 1 for a
		// PIN.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		AppDriver.unlock(settings, current);
		AppDriver.unlock(settings, secret);
	}

	private static MTO_Repository stored()
	{
		// Loads a fresh repository from the first Repositories row, so values come from the
		// database rather than MTO's object; throws if the table is empty.
		MTO_Repository repository = new MTO_Repository();
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery("SELECT _id FROM Repositories", null);
		c.moveToFirst();
		repository.load(c.getInt(0));
		c.close();
		return repository;
	}

	private static void addEntry(String name, String value)
	{
		// The entry is saved first so its id can link the field.
		MTO_Password entry = new MTO_Password();
		entry.setName(name);
		entry.setComments("note");
		entry.setPassTags("tag");
		assertTrue(entry.save(true, true));
		MTO_PasswordField field = new MTO_PasswordField();
		field.setName("Password");
		field.setPasswordID(entry.getPasswordID());
		field.setValue(value);
		field.savePasswordField(true, true);
	}

	private static String fieldValue()
	{
		// The first stored field value, still encrypted; finally closes the cursor even when the
		// table is empty and getString throws.
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery("SELECT value FROM PasswordFields", null);
		try
		{
			c.moveToFirst();
			return c.getString(0);
		}
		finally
		{
			c.close();
		}
	}

	private static ArrayList<String> dataNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Ordered by _id so two lists compare by position.
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery("SELECT dataName FROM Datas ORDER BY _id", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}
}
