/*
 * Exercises the repository settings screen and the screens reached from it. Settings rows are
 * tapped and their dialogs filled and confirmed. Values are then checked both in the reopened list
 * and in a repository reloaded from the database. Helpers wrap the repeated steps: reading a row's
 * value or checkbox, entering text, adding an entry from the first tab, reading a tab's list and
 * building fixed locations. AsyncTasks run inline and AppDriver.idle flushes pending work after
 * each action, so assertions see finished saves, exports and location searches.
 */
package de.calrifen.psr.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.geofav.GeoFavActivity;
import de.calrifen.psr.geofav.MTO_GeoFav;
import de.calrifen.psr.log.LogActivity;
import de.calrifen.psr.log.MTO_Log;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.password.PasswordEditActivity;
import de.calrifen.psr.sync.file.FileSyncActivity;
import de.calrifen.psr.sync.file.MTO_Files;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
	/**
	 * Master password for every repository created here; the rename test checks it still unlocks
	 * after a rename.
	 */
	private static final String SECRET = "Abc123xyz!";

	@Before
	public void runTasksAtOnce()
	{
		// Runs each AsyncTask on the calling thread, so exports and searches started by a click
		// have finished before the next line checks their results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static DataActivity newRepository(String name)
	{
		return AppDriver.createRepository(AppDriver.launcher(), name, R.id.hashtype_pwd, SECRET);
	}

	/**
	 * Finishes the settings screen, resumes the main screen and opens settings again. The rows are
	 * then built anew from stored values rather than from what the old screen still holds.
	 */
	private static RepositorySettingsActivity reopen(DataActivity main, RepositorySettingsActivity settings)
	{
		settings.finish();
		AppDriver.comeBack(main);
		return AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
	}

	private static ListView list(RepositorySettingsActivity settings)
	{
		// populateItems makes the shadow ListView create child views from its adapter, so
		// getChildAt can reach the rows.
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	private static String shown(RepositorySettingsActivity settings, int preference)
	{
		ListView list = list(settings);
		// AppDriver.settingsRow maps a preference constant to its child index; the row's
		// settings_value text is what the user sees.
		return ((TextView) list.getChildAt(AppDriver.settingsRow(settings, preference)).findViewById(R.id.settings_value)).getText().toString();
	}

	private static CheckBox box(RepositorySettingsActivity settings, int preference)
	{
		ListView list = list(settings);
		return (CheckBox) list.getChildAt(AppDriver.settingsRow(settings, preference)).findViewById(R.id.settings_checkbox);
	}

	/** Taps a text row, types the value into its dialog and confirms. */
	private static void enter(RepositorySettingsActivity settings, int preference, String value)
	{
		AppDriver.tapSettingsRow(settings, preference);
		// The dialog opened by the tap is the latest one. Text rows are expected to open an
		// AlertDialog whose view is the EditText typed into.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work posted by the confirm click, so the value is saved and the row
		// refreshed before the caller asserts.
		AppDriver.idle(0);
	}

	private static MTO_Repository stored()
	{
		// A fresh instance loaded by the current id reads what was persisted, separate from the
		// repository object held by MTO.
		MTO_Repository repository = new MTO_Repository();
		repository.load(MTO.getRepository().getID());
		return repository;
	}

	/**
	 * Depth-first search in child order. Returns the view itself if it is an EditText, else the
	 * first one found below it, or null when the tree has none.
	 */
	private static EditText firstEditText(View view)
	{
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** All tab: create, pick the folder, type the name into the first field, save with the home button. */
	private static void addEntry(DataActivity main, String folder, String name)
	{
		shadowOf(main).clickMenuItem(R.id.mi_create);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter folders = dialog.getListView().getAdapter();
		// Clicks every folder in the chooser whose name equals the wanted one, which opens the
		// edit screen for a new entry in that folder.
		for (int i = 0; i < folders.getCount(); i++)
			if (((MTO_Folder) folders.getItem(i)).getName().equals(folder))
				shadowOf(dialog).clickOnItem(i);
		PasswordEditActivity edit = AppDriver.startNext(main);
		firstEditText(edit.findViewById(R.id.id_passwordedit_datalayout)).setText(name);
		// The action bar's custom view acts as the home button that saves the entry. idle and
		// comeBack then return control to the main screen.
		edit.getActionBar().getCustomView().performClick();
		AppDriver.idle(0);
		AppDriver.comeBack(main);
	}

	private static ListView tabList(DataActivity main, int tab)
	{
		main.getActionBar().setSelectedNavigationItem(tab);
		AppDriver.idle(0);
		// Pager fragments are looked up under the tag FragmentPagerAdapter gives them:
		// android:switcher, the pager id and the tab position.
		ListFragment fragment = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		ListView list = fragment.getListView();
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Counts only children tagged with an id_dataid, so rows without an entry behind them are not
	 * counted.
	 */
	private static int entryRows(ListView list)
	{
		shadowOf(list).populateItems();
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag(R.id.id_dataid) != null)
				rows++;
		return rows;
	}

	/**
	 * Builds a network-provider fix at the given coordinates, stamped with the current time.
	 */
	private static Location at(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Same fix as at() but reported by the GPS provider, for tests where only GPS is enabled.
	 */
	private static Location gpsAt(double latitude, double longitude)
	{
		Location location = at(latitude, longitude);
		location.setProvider(LocationManager.GPS_PROVIDER);
		return location;
	}

	/** All tab: opens the first entry and marks it as favourite. */
	private static PasswordActivity openFavourite(DataActivity main)
	{
		ListView all = tabList(main, 0);
		int pos = 0;
		// Skips leading rows that carry no id_dataid tag, so the click lands on the first real
		// entry.
		while (all.getChildAt(pos).getTag(R.id.id_dataid) == null)
			pos++;
		all.performItemClick(all.getChildAt(pos), pos, all.getItemIdAtPosition(pos));
		PasswordActivity entry = AppDriver.startNext(main);
		AppDriver.idle(0);
		// The opened entry is returned after its favourite menu item is clicked, so callers start
		// from a favourite entry.
		shadowOf(entry).clickMenuItem(R.id.mi_favorite);
		return entry;
	}

	@Test
	public void eachKindOfSettingIsStoredAndShownAfterReopening()
	{
		DataActivity main = newRepository("Privat");
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		assertEquals("Privat", shown(settings, MTO_SettingsHelper.PREF_DATABASE_NAME));
		assertTrue(box(settings, MTO_SettingsHelper.PREF_QUICKACCESS_BROWSER).isChecked());
		// Defaults of a new repository: its name, the quick access browser box checked and a close
		// time of 30.
		assertEquals("30", shown(settings, MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME));

		// Several inputs are malformed on purpose and checked after reopening. The apostrophe is
		// expected to be dropped, 5000 attempts capped at 999, the spaces in the address removed
		// and 1,5 shown as 1.5.
		enter(settings, MTO_SettingsHelper.PREF_DATABASE_NAME, "Fam'ilie");
		enter(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS, "5000");
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MAY is month index 4, so 17 May 2031 must come back as 17.05.2031, both on
		// screen and from the stored lock date.
		picker.updateDate(2031, Calendar.MAY, 17);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		// Each checkbox is clicked once. After reopening, autofill, inactivity and the browser box
		// are expected unchecked and coloured passwords checked.
		box(settings, MTO_SettingsHelper.PREF_SECURITY_WEBAUTOFILL).performClick();
		box(settings, MTO_SettingsHelper.PREF_SECURITY_INACTIVITY).performClick();
		enter(settings, MTO_SettingsHelper.PREF_SECURITY_INACTIVITY_TIME, "120");
		enter(settings, MTO_SettingsHelper.PREF_SECURITY_CLIPBOARDCLEAR_TIME, "45");
		enter(settings, MTO_SettingsHelper.PREF_SYNC_WLAN_IP, "192.168. 0.7 ");
		enter(settings, MTO_SettingsHelper.PREF_SYNC_WLAN_PORT, "12001");
		enter(settings, MTO_SettingsHelper.PREF_GENERAL_AIRPASS_PORT, "12002");
		box(settings, MTO_SettingsHelper.PREF_GENERAL_COLOREDPASSWORDS).performClick();
		box(settings, MTO_SettingsHelper.PREF_QUICKACCESS_BROWSER).performClick();
		enter(settings, MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME, "15");
		enter(settings, MTO_SettingsHelper.PREF_QUICKACCESS_SIZE_FACTOR, "1,5");

		settings = reopen(main, settings);
		assertEquals("Familie", shown(settings, MTO_SettingsHelper.PREF_DATABASE_NAME));
		assertEquals("999", shown(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS));
		assertEquals("17.05.2031", shown(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE));
		assertFalse(box(settings, MTO_SettingsHelper.PREF_SECURITY_WEBAUTOFILL).isChecked());
		assertFalse(box(settings, MTO_SettingsHelper.PREF_SECURITY_INACTIVITY).isChecked());
		assertEquals("120", shown(settings, MTO_SettingsHelper.PREF_SECURITY_INACTIVITY_TIME));
		assertEquals("45", shown(settings, MTO_SettingsHelper.PREF_SECURITY_CLIPBOARDCLEAR_TIME));
		assertEquals("192.168.0.7", shown(settings, MTO_SettingsHelper.PREF_SYNC_WLAN_IP));
		assertEquals("12001", shown(settings, MTO_SettingsHelper.PREF_SYNC_WLAN_PORT));
		assertEquals("12002", shown(settings, MTO_SettingsHelper.PREF_GENERAL_AIRPASS_PORT));
		assertTrue(box(settings, MTO_SettingsHelper.PREF_GENERAL_COLOREDPASSWORDS).isChecked());
		assertFalse(box(settings, MTO_SettingsHelper.PREF_QUICKACCESS_BROWSER).isChecked());
		assertEquals("15", shown(settings, MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME));
		assertEquals("1.5", shown(settings, MTO_SettingsHelper.PREF_QUICKACCESS_SIZE_FACTOR));

		// The repository reloaded from the database must hold the same cleaned values, not just
		// the rows on screen.
		MTO_Repository repository = stored();
		assertEquals("Familie", repository.getName());
		assertEquals(999, repository.getLoginAttempts());
		assertEquals("17.05.2031", MTO_Controls.getFormattedDate(repository.getLockDate(), false, settings));
		assertEquals(120, repository.getInactiveTime());
		assertEquals("192.168.0.7", repository.getSyncIp());
	}

	@Test
	public void renameChecksTheNameAndKeepsTheMasterPasswordWorking()
	{
		RepositorySelectionActivity launcher = AppDriver.launcher();
		AppDriver.createRepository(launcher, "Arbeit", R.id.hashtype_pwd, SECRET);
		DataActivity main = AppDriver.createRepository(launcher, "Privat", R.id.hashtype_pwd, SECRET);
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);

		// Renaming to the other repository's name is refused with a toast, and the row keeps
		// Privat.
		enter(settings, MTO_SettingsHelper.PREF_DATABASE_NAME, "Arbeit");
		assertEquals(settings.getString(R.string.notification_name_existing), ShadowToast.getTextOfLatestToast());
		assertEquals("Privat", shown(settings, MTO_SettingsHelper.PREF_DATABASE_NAME));
		// Two apostrophes alone are refused as an empty name, which fits apostrophes being
		// stripped from names.
		enter(settings, MTO_SettingsHelper.PREF_DATABASE_NAME, "''");
		assertEquals(settings.getString(R.string.notification_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("Privat", stored().getName());

		// After a successful rename the stored repository must still accept the master password
		// and reject one that differs in its last character.
		enter(settings, MTO_SettingsHelper.PREF_DATABASE_NAME, "Zuhause");
		assertTrue(stored().checkLoginPassword(SECRET));
		assertFalse(stored().checkLoginPassword("Abc123xyz?"));
	}

	@Test
	public void outOfRangeValuesAreTurnedOffCappedOrReset()
	{
		DataActivity main = newRepository("Privat");
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);

		// A value of 2 attempts is refused with a toast and the setting is turned off: 0 is stored
		// and the row shows nothing.
		enter(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS, "2");
		assertEquals(settings.getString(R.string.notification_loginattempts_message), ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored().getLoginAttempts());
		assertEquals("", shown(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS));

		// The size factor is held between 0.8 and 2.0: 3 is stored as 2.0 and 0.5 as 0.8.
		enter(settings, MTO_SettingsHelper.PREF_QUICKACCESS_SIZE_FACTOR, "3");
		assertEquals("2.0", MTO_AndroidSettings.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_SIZE_FACTOR));
		enter(settings, MTO_SettingsHelper.PREF_QUICKACCESS_SIZE_FACTOR, "0.5");
		assertEquals("0.8", MTO_AndroidSettings.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_SIZE_FACTOR));

		// Confirming the picker without changing it is expected to store a lock date later than
		// now. The neutral button clears it to 0 and leaves the row empty.
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertTrue(stored().getLockDate() > System.currentTimeMillis());
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_NEUTRAL).performClick();
		AppDriver.idle(0);
		assertEquals(0, stored().getLockDate());
		assertEquals("", shown(settings, MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE));
	}

	@Test
	public void quickAccessSettingsWorkWithADeviceLanguageOfOtherDigits()
	{
		DataActivity main = newRepository("Privat");
		Locale locale = Locale.getDefault();
		// Switches the default locale to Persian, whose number formatting uses other digits. The
		// close time must still show 30 and round-trip 15.
		Locale.setDefault(new Locale("fa"));
		try
		{
			RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
			assertEquals("30", shown(settings, MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME));
			enter(settings, MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME, "15");
			settings = reopen(main, settings);
			assertEquals("15", shown(settings, MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME));
		}
		finally
		{
			// Restored in finally so later tests in the same JVM do not run under the Persian
			// locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void statisticsCountEntriesFoldersAndForms()
	{
		DataActivity main = newRepository("Privat");
		addEntry(main, "Passwords", "Gmail");

		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);
		// The statistic is expected to count the one added entry plus the four folders and four
		// forms a new repository starts with.
		assertEquals("1 passwords, 4 folders, 4 forms", shown(settings, MTO_SettingsHelper.PREF_DATABASE_STATISTIC));
	}

	@Test
	public void logViewerShowsTheLogOfAnExportAndDeletesIt()
	{
		// Storage is mounted while the repository and settings are created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataActivity main = newRepository("Privat");
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);

		// the storage is removed while the settings are shown: no app folder, an empty log, and
		// delete does nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_INFO_LOG_DISPLAY);
		LogActivity log = AppDriver.startNext(settings);
		assertEquals("", ((TextView) log.findViewById(R.id.log)).getText().toString());
		log.findViewById(R.id.btn_delete).performClick();
		log.finish();
		// Storage is mounted again. The log is still expected to be empty until log_activate is
		// clicked on this visit.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver.comeBack(settings);

		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_INFO_LOG_DISPLAY);
		log = AppDriver.startNext(settings);
		assertEquals("", ((TextView) log.findViewById(R.id.log)).getText().toString());
		log.findViewById(R.id.log_activate).performClick();
		log.finish();
		AppDriver.comeBack(settings);

		// A file backup started from settings is the export whose markers the log must then hold.
		// With inline AsyncTasks it completes within idle(0).
		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_SYNC_FILE_BACKUP);
		FileSyncActivity backup = AppDriver.startNext(settings);
		backup.findViewById(R.id.start).performClick();
		AppDriver.idle(0);
		backup.finish();
		AppDriver.comeBack(settings);

		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_INFO_LOG_DISPLAY);
		log = AppDriver.startNext(settings);
		assertTrue(((CheckBox) log.findViewById(R.id.log_activate)).isChecked());
		String text = ((TextView) log.findViewById(R.id.log)).getText().toString();
		// The log is expected to open with device information, include the statistic with no
		// entries yet and hold both export markers.
		assertTrue(text, text.startsWith("Device Information"));
		assertTrue(text, text.contains("0 passwords, 4 folders, 4 forms"));
		assertTrue(text, text.contains("#### start export"));
		assertTrue(text, text.contains("#### Export finished"));

		// Delete must clear both the shown text and the log file in the app folder.
		log.findViewById(R.id.btn_delete).performClick();
		assertEquals("", ((TextView) log.findViewById(R.id.log)).getText().toString());
		assertFalse(new File(MTO_Files.getPsrFolder(), MTO_Log.LOGFILE_NAME).exists());
	}

	@Test
	public void helpAndLicenceOpenInTheHelpScreen()
	{
		DataActivity main = newRepository("Privat");
		RepositorySettingsActivity settings = AppDriver.openSettings(main, MTO_SettingsHelper.PREF_DATABASE_PASSWORD);

		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_INFO_HELP);
		HelpActivity help = AppDriver.startNext(settings);
		// Help and licence use the same HelpActivity; each must load its own URL resource and show
		// its own title.
		assertEquals(settings.getString(R.string.help_url), shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
		assertEquals(settings.getString(R.string.help), ((TextView) help.getActionBar().getCustomView().findViewById(R.id.home_text)).getText().toString());
		// Clicking the custom action bar view finishes the help screen.
		help.getActionBar().getCustomView().performClick();
		assertTrue(help.isFinishing());
		AppDriver.comeBack(settings);

		AppDriver.tapSettingsRow(settings, MTO_SettingsHelper.PREF_INFO_LICENSE);
		HelpActivity licence = AppDriver.startNext(settings);
		assertEquals(settings.getString(R.string.license_url), shadowOf((WebView) licence.findViewById(R.id.help_webview)).getLastLoadedUrl());
		assertEquals(settings.getString(R.string.license), ((TextView) licence.getActionBar().getCustomView().findViewById(R.id.home_text)).getText().toString());
	}

	@Test
	public void geoFavListsTheFavouriteNearItsPlaceOnly()
	{
		DataActivity main = newRepository("Privat");
		addEntry(main, "Passwords", "Gmail");
		PasswordActivity entry = openFavourite(main);

		// Only the network provider is enabled and given a last known fix, so the geo favourite
		// search finds that position.
		ShadowLocationManager locations = shadowOf((LocationManager) entry.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(52.52, 13.40));
		shadowOf(entry).clickMenuItem(R.id.mi_geofav);
		GeoFavActivity geo = AppDriver.startNext(entry);
		AppDriver.idle(0);
		assertEquals(geo.getString(R.string.geofav_status_found), ((TextView) geo.findViewById(R.id.geofav_status)).getText().toString());
		// The address row is expected to show the not-found text while the status shows found.
		assertEquals(geo.getString(R.string.geofav_status_notfound), ((TextView) geo.findViewById(R.id.geofav_address)).getText().toString());
		geo.findViewById(R.id.geofav_bind).performClick();
		assertEquals(geo.getString(R.string.geofav_unbind), ((TextView) geo.findViewById(R.id.geofav_bind)).getText().toString());
		// Binding stores the fix on the favourite row; the longitude 13.40 is matched as the text
		// 13.4.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Passwords WHERE isFav = 1 AND geoFavLatitude = ? AND geoFavLongitude = ?", "52.52", "13.4"));
		geo.finish();
		entry.finish();
		AppDriver.comeBack(main);

		// A fix about 0.0003 degrees away still counts as near, and refreshing the favourites tab
		// with button_right lists the entry.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(52.5203, 13.4003));
		ListView favourites = tabList(main, 1);
		favourites.findViewById(R.id.button_right).performClick();
		AppDriver.idle(0);
		assertEquals(1, entryRows(favourites));

		// Moving 0.01 degrees of latitude away makes the same refresh show no entry, while
		// button_left shows it again.
		locations.simulateLocation(at(52.53, 13.40));
		favourites.findViewById(R.id.button_right).performClick();
		AppDriver.idle(0);
		assertEquals(0, entryRows(favourites));
		favourites.findViewById(R.id.button_left).performClick();
		AppDriver.idle(0);
		assertEquals(1, entryRows(favourites));
		// After the repeated refreshes exactly one MTO_GeoFav listener must be registered with the
		// network provider.
		int registered = 0;
		for (LocationListener listener : locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER))
			if (listener instanceof MTO_GeoFav)
				registered++;
		assertEquals(1, registered);
	}

	@Test
	public void geoFavSearchesAgainAfterLeavingTheScreenAndAfterUnbinding()
	{
		DataActivity main = newRepository("Privat");
		addEntry(main, "Passwords", "Gmail");
		PasswordActivity entry = openFavourite(main);
		ShadowLocationManager locations = shadowOf((LocationManager) entry.getSystemService(Context.LOCATION_SERVICE));
		// Only GPS is enabled, so the search can finish only through the simulated GPS fix.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		shadowOf(entry).clickMenuItem(R.id.mi_geofav);
		GeoFavActivity geo = AppDriver.startNext(entry);
		// left and come back to while still searching, only GPS on
		AppDriver.toBackground(geo);
		// Sending the screen to the background and back during the search must not stop it. The
		// GPS fix that follows still yields the found status.
		AppDriver.toForeground(geo);
		locations.simulateLocation(gpsAt(52.52, 13.40));
		AppDriver.idle(0);
		assertEquals(geo.getString(R.string.geofav_status_found), ((TextView) geo.findViewById(R.id.geofav_status)).getText().toString());
		geo.findViewById(R.id.geofav_bind).performClick();
		AppDriver.close(geo);

		// elsewhere now: unbind the saved place, then bind the current one
		locations.simulateLocation(gpsAt(48.14, 11.58));
		shadowOf(entry).clickMenuItem(R.id.mi_geofav);
		geo = AppDriver.startNext(entry);
		AppDriver.idle(0);
		geo.findViewById(R.id.geofav_bind).performClick();
		AppDriver.idle(0);
		geo.findViewById(R.id.geofav_bind).performClick();
		// Exactly one row must carry the new coordinates after rebinding.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Passwords WHERE geoFavLatitude = ? AND geoFavLongitude = ?", "48.14", "11.58"));
	}
}
