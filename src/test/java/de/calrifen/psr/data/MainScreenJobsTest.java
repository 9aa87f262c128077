/*
 * Drives the main data screen of a newly created repository: its four tabs, search, folder
 * creation, viewing, editing and deleting, logout and the back key. Before each test, AsyncTasks
 * are made to run inline, and the static back stack and current location are reset so one test's
 * state does not reach the next. Entries are written directly through MTO_Password and
 * MTO_PasswordField, and refresh then sets the reload flag and brings the screen back so the lists
 * rebuild. list finds a tab's fragment by the pager's tag and populates its rows before names or
 * tap read them; database state is checked with SQL through AppDriver.count.
 */
package de.calrifen.psr.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.folder.FolderActivity;
import de.calrifen.psr.folder.FolderEditActivity;
import de.calrifen.psr.formularfield.MTO_FormField;
import de.calrifen.psr.geofav.MTO_GeoFav;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.repository.RepositorySelectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest
{
	/**
	 * Tab indexes are pager positions and form part of each fragment's tag in list.
	 */
	private static final int ALL = 0, FAV = 1, WEB = 2, FOLDERS = 3;

	private RepositorySelectionActivity mLauncher;

	@Before
	public void startLauncher()
	{
		// the lists load in AsyncTasks: run them in place, so a load is done once the looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Both fields are static and would otherwise keep values from the previous test.
		DataFragment.sBackStack = null;
		MTO_GeoFav.sCurrentLocation = null;
		mLauncher = AppDriver.launcher();
	}

	@Test
	public void tabsShowTheEntriesAndAFolderOpensItsChildrenAndBackGoesUp()
	{
		DataActivity main = create("Privat");
		int passwords = folderId("Passwords");
		entry("Gmail", "mail.google.com", true, passwords);
		entry("Notes", "", false, passwords);
		entry("Visa", null, false, folderId("Credit cards"));
		refresh(main);

		assertEquals(Arrays.asList("Gmail", "Notes", "Visa"), names(list(main, ALL)));
		assertEquals(Arrays.asList("Gmail"), names(list(main, FAV)));
		assertEquals(Arrays.asList("Gmail"), names(list(main, WEB)));
		select(main, FOLDERS);
		// A new repository has these four folders, in this order.
		assertEquals(Arrays.asList("Credit cards", "Customer cards", "Passwords", "PINs"), names(list(main, FOLDERS)));

		// Opening a folder lists its children under a parent header; back returns to the root,
		// where the header is gone and no logout dialog is shown.
		tap(list(main, FOLDERS), "Passwords");
		assertEquals(Arrays.asList("Gmail", "Notes"), names(list(main, FOLDERS)));
		assertEquals(main.getString(R.string.data_parent, "Passwords"), parentHeader(main));
		pressBack(main);
		assertEquals(Arrays.asList("Credit cards", "Customer cards", "Passwords", "PINs"), names(list(main, FOLDERS)));
		assertEquals(0, list(main, FOLDERS).getHeaderViewsCount());
		assertEquals(0, showing(main.getString(R.string.data_disconnect_title)));
	}

	@Test
	public void searchFiltersByNameAndNoHitGivesAnEmptyList()
	{
		DataActivity main = create("Privat");
		int passwords = folderId("Passwords");
		entry("Gmail", "mail.google.com", false, passwords);
		entry("Hotmail", "hotmail.com", false, passwords);
		entry("Visa", null, false, folderId("Credit cards"));
		refresh(main);

		search(main, "mail");
		// "mail" matches by name in the middle of the word, so both Gmail and Hotmail stay; "zzz"
		// leaves no rows at all.
		assertEquals(Arrays.asList("Gmail", "Hotmail"), names(list(main, ALL)));
		search(main, "zzz");
		assertEquals(0, list(main, ALL).getCount());

		select(main, FOLDERS);
		tap(list(main, FOLDERS), "Passwords");
		search(main, "hot");
		// Inside an open folder, the search only covers that folder's children.
		assertEquals(Arrays.asList("Hotmail"), names(list(main, FOLDERS)));
	}

	@Test
	public void createAFolderWithAFormAtTheRootAndAFolderInsideIt()
	{
		DataActivity main = create("Privat");
		select(main, FOLDERS);
		AppDriver.newFolder(main, "Bank", "Credit card");
		// The folder row has dataType 1, the chosen form and all three permission flags set.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Datas d JOIN Folders f ON f.dataId = d._id WHERE dataName = 'Bank' AND dataType = 1"
				+ " AND form = (SELECT _id FROM Forms WHERE formName = 'Credit card') AND dataCanDelete = 1 AND dataCanEdit = 1 AND dataCanMove = 1"));
		// No DataParents row means the folder sits at the root.
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM DataParents WHERE dataId = ?", String.valueOf(folderId("Bank"))));
		assertTrue(names(list(main, FOLDERS)).contains("Bank"));

		tap(list(main, FOLDERS), "Bank");
		AppDriver.newFolder(main, "Cards", "Credit card");
		// A folder created while Bank is open gets Bank as its parent and does not appear at the
		// root.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DataParents WHERE dataId = ? AND parentId = ?", String.valueOf(folderId("Cards")), String.valueOf(folderId("Bank"))));
		assertEquals(Arrays.asList("Cards"), names(list(main, FOLDERS)));
		pressBack(main);
		assertFalse(names(list(main, FOLDERS)).contains("Cards"));
	}

	@Test
	public void viewAFolderAndEditItsName()
	{
		DataActivity main = create("Privat");
		select(main, FOLDERS);
		AppDriver.newFolder(main, "Bank", "Credit card");
		tap(list(main, FOLDERS), "Bank");

		FolderActivity view = showFolder(main);
		assertEquals("Bank", text(view, R.id.header_title));
		assertEquals("Credit card", text(view, R.id.folder_form));
		// The expected date strings come from the stored millisecond values, formatted the way the
		// app formats them.
		assertEquals(view.getString(R.string.creationdate, date(view, "SELECT dataCreationDate FROM Datas WHERE dataName = 'Bank'")),
				text(view, R.id.header_creationdate));
		assertEquals(view.getString(R.string.changedate, date(view, "SELECT dataChangeDate FROM Datas WHERE dataName = 'Bank'")),
				text(view, R.id.header_changedate));

		shadowOf(view).clickMenuItem(R.id.mi_folder_edit);
		FolderEditActivity edit = AppDriver.startNext(view);
		assertEquals("Bank", ((EditText) edit.findViewById(R.id.folder_name)).getText().toString());
		((EditText) edit.findViewById(R.id.folder_name)).setText("Bank & Co");
		// The action bar's custom view acts as the save button; a valid name saves and finishes
		// the edit screen.
		edit.getActionBar().getCustomView().performClick();
		assertTrue(edit.isFinishing());
		AppDriver.comeBack(view);
		assertEquals("Bank & Co", text(view, R.id.header_title));

		view.finish();
		AppDriver.comeBack(main);
		assertEquals(main.getString(R.string.data_parent, "Bank & Co"), parentHeader(main));
		pressBack(main);
		assertTrue(names(list(main, FOLDERS)).contains("Bank & Co"));
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataName = 'Bank & Co' AND form = (SELECT _id FROM Forms WHERE formName = 'Credit card')"));
	}

	/** Children linked only to the deleted folder come to the root; one with another parent stays in that one. */
	@Test
	public void deleteAFolderWritesATombstoneAndItsOnlyChildrenComeToTheRoot()
	{
		DataActivity main = create("Privat");
		select(main, FOLDERS);
		AppDriver.newFolder(main, "Bank", "Credit card");
		tap(list(main, FOLDERS), "Bank");
		AppDriver.newFolder(main, "Cards", "Credit card");
		int bank = folderId("Bank");
		entry("Visa", null, false, bank);
		// Gmail has two parents, Bank and Passwords, so it must stay in Passwords after Bank is
		// deleted.
		entry("Gmail", "mail.google.com", false, bank, folderId("Passwords"));
		String uuid = value("SELECT uuid FROM Datas WHERE _id = " + bank);

		FolderActivity view = showFolder(main);
		shadowOf(view).clickMenuItem(R.id.mi_folder_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertTrue(view.isFinishing());
		AppDriver.comeBack(main);

		// The deleted folder leaves a DeletedPasswords row with objectType 3 and its UUID, while
		// its Datas and Folders rows are gone.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DeletedPasswords WHERE objectType = 3 AND objectUUID = ?", uuid));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE _id = ?", String.valueOf(bank)));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Folders WHERE dataId = ?", String.valueOf(bank)));
		// Cards and Visa, which had only Bank as parent, now sit at the root.
		assertEquals(Arrays.asList("Cards", "Credit cards", "Customer cards", "Passwords", "PINs", "Visa"), names(list(main, FOLDERS)));
		tap(list(main, FOLDERS), "Passwords");
		assertEquals(Arrays.asList("Gmail"), names(list(main, FOLDERS)));
	}

	@Test
	public void anEmptyFolderNameIsRefused()
	{
		DataActivity main = create("Privat");
		select(main, FOLDERS);
		// Row count before the attempt, which must be unchanged at the end.
		int folders = AppDriver.count("SELECT COUNT(*) FROM Datas");
		shadowOf(main).clickMenuItem(R.id.mi_create);
		// Item 1 of the create dialog opens the folder edit screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		FolderEditActivity edit = AppDriver.startNext(main);

		edit.getActionBar().getCustomView().performClick();
		assertEquals(edit.getString(R.string.notification_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.folder_name)).setText("B");
		((EditText) edit.findViewById(R.id.folder_name)).setText("");
		pressBack(edit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertEquals(edit.getString(R.string.notification_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(folders, AppDriver.count("SELECT COUNT(*) FROM Datas"));
	}

	@Test
	public void logoutReturnsToTheLauncherList()
	{
		DataActivity main = create("Privat");
		logout(main);

		// Logout clears the open repository, the master password and the back stack, and the
		// launcher lists the one repository.
		assertTrue(main.isFinishing());
		assertNull(MTO.getRepository());
		assertFalse(MTO_Aes.isMasterPasswordSet());
		assertNull(DataFragment.sBackStack);
		AppDriver.comeBack(mLauncher);
		ListView repositories = AppDriver.repositoryList(mLauncher);
		assertEquals(1, repositories.getCount());
		assertEquals("Privat", ((TextView) repositories.getChildAt(0).findViewById(R.id.repository)).getText().toString());
	}

	/** Back on a list tab asks once and leaves a folder open on the folder tab alone. */
	@Test
	public void backOnAListTabAsksOnceToLogOut()
	{
		DataActivity main = create("Privat");
		pressBack(main);
		assertEquals(1, showing(main.getString(R.string.data_disconnect_title)));
		// The negative button dismisses the question and keeps the screen open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.idle(0);

		select(main, FOLDERS);
		tap(list(main, FOLDERS), "Passwords");
		select(main, ALL);
		pressBack(main);
		assertEquals(1, showing(main.getString(R.string.data_disconnect_title)));
		// The folder opened on the folder tab is still on the back stack after back was pressed on
		// the list tab.
		assertEquals(2, DataFragment.sBackStack.size());
		assertFalse(main.isFinishing());
	}

	@Test
	public void theListsShowOnlyTheOpenRepository()
	{
		DataActivity main = create("Privat");
		entry("Gmail", "mail.google.com", true, folderId("Passwords"));
		logout(main);
		AppDriver.comeBack(mLauncher);

		main = create("Work");
		// The second repository shows none of the first one's entries, only its own default
		// folders.
		assertEquals(0, list(main, ALL).getCount());
		assertEquals(Arrays.asList(), names(list(main, FAV)));
		assertEquals(0, list(main, WEB).getCount());
		assertEquals(Arrays.asList("Credit cards", "Customer cards", "Passwords", "PINs"), names(list(main, FOLDERS)));
	}

	/** The GeoFav list keeps only the favourites near the current fix. */
	@Test
	public void geoFavShowsOnlyTheFavouritesNearby()
	{
		DataActivity main = create("Privat");
		int passwords = folderId("Passwords");
		// Home and Gmail share one place and Office lies far away; Bank is a favourite with no
		// place, and Gmail is not a favourite.
		bind(entry("Home", "", true, passwords), "52.52", "13.40");
		bind(entry("Office", "", true, passwords), "48.13", "11.57");
		bind(entry("Gmail", "", false, passwords), "52.52", "13.40");
		entry("Bank", "", true, passwords);
		refresh(main);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.5201);
		here.setLongitude(13.4001);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		select(main, FAV);
		// Before the location filter, the favourites tab shows every favourite, with or without a
		// place.
		assertEquals(Arrays.asList("Bank", "Home", "Office"), names(list(main, FAV)));
		list(main, FAV).findViewById(R.id.button_right).performClick();
		AppDriver.idle(0);
		// The fix at 52.5201, 13.4001 is next to Home's place; Office is too far, and Bank has no
		// place, so only Home is left.
		assertEquals(Arrays.asList("Home"), names(list(main, FAV)));
	}

	private DataActivity create(String name)
	{
		DataActivity main = AppDriver.createRepository(mLauncher, name, R.id.hashtype_pwd, "Abc123xyz!");
		// Lets the lists finish loading before the screen is used.
		AppDriver.idle(0);
		return main;
	}

	private static void logout(DataActivity main)
	{
		shadowOf(main).clickMenuItem(R.id.mi_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
	}

	private static FolderActivity showFolder(DataActivity main)
	{
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.mi_display_folder).isVisible());
		shadowOf(main).clickMenuItem(R.id.mi_display_folder);
		return AppDriver.startNext(main);
	}

	private static void pressBack(Activity activity)
	{
		// A full press, down then up, followed by idling so dialogs and list changes are in place.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle(0);
	}

	private static void search(DataActivity main, String query)
	{
		EditText edit = (EditText) shadowOf(main).getOptionsMenu().findItem(R.id.mi_search).getActionView().findViewById(R.id.search);
		edit.setText(query);
		// The IME search action is what starts the search; typing alone is not enough here.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.idle(0);
	}

	private static void select(DataActivity main, int tab)
	{
		main.getActionBar().setSelectedNavigationItem(tab);
		AppDriver.idle(0);
	}

	/** As after saving an entry elsewhere: the edit screen sets the reload flag and the main screen comes back. */
	private static void refresh(DataActivity main)
	{
		DataActivity.sReloadListFragment = true;
		AppDriver.comeBack(main);
	}

	private static ListView list(DataActivity main, int tab)
	{
		// The tag follows the "android:switcher:<pager id>:<position>" pattern under which pager
		// fragments are added.
		DataFragment fragment = (DataFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		ListView list = fragment.getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> names(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.datalist_text1);
			// Rows without this text view, such as headers, are skipped.
			if (text != null)
				names.add(text.getText().toString());
		}
		return names;
	}

	private static void tap(ListView list, String name)
	{
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.datalist_text1);
			if (text != null && text.getText().toString().equals(name))
			{
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				AppDriver.idle(0);
				return;
			}
		}
		// The failure message lists the names that were on screen.
		throw new AssertionError(name + " not in " + names(list));
	}

	private static String parentHeader(DataActivity main)
	{
		return ((TextView) list(main, FOLDERS).findViewById(R.id.data_parent_name)).getText().toString();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only shown AlertDialogs whose title matches exactly, so a repeated question would
	 * count 2.
	 */
	private static int showing(String title)
	{
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
				n++;
		return n;
	}

	private static int folderId(String name)
	{
		// AppDriver.count returns the query's first column, here the folder's id, restricted to
		// the open repository.
		return AppDriver.count("SELECT _id FROM Datas WHERE dataType = 1 AND dataName = ? AND repository = " + MTO.getRepository().getID(), name);
	}

	private static String value(String sql)
	{
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sql, null);
		// Reads the first column of the first row as a string.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	private static String date(Activity activity, String sql)
	{
		return MTO_Controls.getFormattedDate(Long.parseLong(value(sql)), true, activity);
	}

	/** Saves an entry in the first folder's form as the edit screen does: the entry, then its form's fields. */
	private static int entry(String name, String url, boolean fav, int... parents)
	{
		// The entry takes its form from its first parent folder.
		int form = AppDriver.count("SELECT form FROM Datas WHERE _id = ?", String.valueOf(parents[0]));
		MTO_Password password = new MTO_Password();
		password.setName(name);
		password.setForm(form);
		password.setIsFav(fav);
		password.setCanDelete(true);
		password.setCanEdit(true);
		password.setCanMove(true);
		for (int parent : parents)
			password.getParentIds().add(parent);
		// The entry must be saved first, so its password id exists for the fields saved after it.
		password.save(true, true);
		for (MTO_PasswordField field : MTO_PasswordField.convertFormFieldsToPasswordFields(MTO_FormField.getAllFormFields(form)))
		{
			// Only Name and URL receive values; the form's other fields are saved with their
			// default values.
			if (field.getName().equals("Name"))
				field.setValue(name);
			if (field.getName().equals("URL"))
				field.setValue(url);
			field.setPasswordID(password.getPasswordID());
			field.savePasswordField(true, true);
		}
		return password.getID();
	}

	/** Binds an entry to a place as the GeoFav screen does. */
	private static void bind(int dataId, String latitude, String longitude)
	{
		MTO_Password password = new MTO_Password();
		password.setID(dataId);
		// The entry is loaded by id first, so saving it again keeps its other values.
		password.load(true);
		password.setGeoFavLatitude(latitude);
		password.setGeoFavLongitude(longitude);
		password.save(true, true);
	}
}
