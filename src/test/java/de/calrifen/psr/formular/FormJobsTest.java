/*
 * Robolectric tests that drive the app's form screens as a user would: openForms creates a
 * repository through AppDriver and opens the form list from the settings. The other helpers chain
 * from there: new or opened form, then field editor, fill, save, and comeBack to the screen below.
 * Results are checked both on the screens and through SQL counts from AppDriver.count. The only
 * shared state is mMain, which openForms sets. newEntryInFolderWithForm and openEntry therefore
 * need openForms to have run first in the same test.
 */
package de.calrifen.psr.formular;

import static de.calrifen.psr.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.data.DataFragment;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.formularfield.FormularFieldActivity;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.password.PasswordEditActivity;
import de.calrifen.psr.repository.RepositorySettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings > forms: the list of forms, a new form and its fields, their edits and deletion, and the fields a new
 * entry of a folder with that form shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest
{
	/**
	 * Counts the fields of the form named WLAN; tests append further AND conditions to narrow the
	 * count to one field.
	 */
	private static final String WLAN_FIELDS = "SELECT COUNT(*) FROM FormFields WHERE form = (SELECT _id FROM Forms WHERE formName = 'WLAN')";

	/**
	 * Main screen of the repository created by openForms; the entry helpers return to it to reach
	 * the folder and entry tabs.
	 */
	private DataActivity mMain;

	@Test
	public void listShowsTheFourDefaultFormsAndSearchFiltersThem()
	{
		FormularSelectionActivity forms = openForms();
		assertEquals(Arrays.asList("Credit card", "Customer card", "Password", "PIN"), formNames(forms));

		// Each search waits until the list changes, so "card" narrows the four names to two and
		// "Bank" empties it.
		search(forms, "card");
		assertEquals(Arrays.asList("Credit card", "Customer card"), formNames(forms));
		search(forms, "Bank");
		assertEquals(0, formNames(forms).size());

		// the keyboard's "done" key comes without a key event and leaves the list as it is
		EditText box = (EditText) shadowOf(forms).getOptionsMenu().findItem(R.id.mi_search).getActionView().findViewById(R.id.search);
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(0, formNames(forms).size());
	}

	@Test
	public void newFormWlanGetsItsDefaultFieldsAndAnSsidField()
	{
		FormularSelectionActivity forms = openForms();
		FormularEditActivity edit = newForm(forms, "WLAN");
		// A new form starts with three fields before any field is added; the test expects them in
		// this order.
		assertEquals(Arrays.asList("Description", "User name", "Password"), fieldLabels(edit));

		FormularFieldActivity field = addField(edit);
		fill(field, "SSID", "SSID");
		save(field);
		assertTrue(field.isFinishing());
		AppDriver.comeBack(edit);
		assertEquals(Arrays.asList("Description", "User name", "Password", "SSID"), fieldLabels(edit));
		save(edit);
		AppDriver.comeBack(forms);
		// The list reloads after the editor closes, so the test polls until a fifth name appears
		// instead of reading it at once.
		waitFor(() -> formNames(forms).size() == 5);

		assertTrue(formNames(forms).contains("WLAN"));
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Forms WHERE formName = ?", "WLAN"));
		assertEquals(4, AppDriver.count(WLAN_FIELDS));
		// Of the four WLAN fields, the test expects only the default Password field to be stored
		// with type 1.
		assertEquals(1, AppDriver.count(WLAN_FIELDS + " AND formFieldName = ? AND formFieldType = 1", "Password"));
	}

	@Test
	public void newFormSavedByAddFieldIsStoredOnceWhenTheScreenTurns()
	{
		FormularSelectionActivity forms = openForms();
		shadowOf(forms).clickMenuItem(R.id.mi_formular_add);
		// Built through a controller rather than AppDriver.startNext so that the screen can be
		// recreated below.
		ActivityController<FormularEditActivity> screen = Robolectric.buildActivity(FormularEditActivity.class, shadowOf(forms).getNextStartedActivity()).setup();
		((EditText) screen.get().findViewById(R.id.form_name)).setText("WLAN");
		FormularFieldActivity field = addField(screen.get());
		fill(field, "SSID", "SSID");
		save(field);

		// Recreating the editor after a field was added must neither lose the fields nor store the
		// form a second time; the count of one WLAN row below checks the latter.
		screen.recreate();
		AppDriver.idle(0);
		assertEquals(Arrays.asList("Description", "User name", "Password", "SSID"), fieldLabels(screen.get()));
		save(screen.get());
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Forms WHERE formName = ?", "WLAN"));
		assertEquals(4, AppDriver.count(WLAN_FIELDS));
	}

	@Test
	public void listFieldKeepsItsItems()
	{
		FormularEditActivity edit = newForm(openForms(), "WLAN");
		FormularFieldActivity field = addField(edit);
		fill(field, "Band", "Band");
		((Spinner) field.findViewById(R.id.formfield_type)).setSelection(3);
		// Spinner position 3 is expected to be saved as formFieldType 3 and to show the item
		// editors.
		AppDriver.idle(0);
		assertEquals(View.VISIBLE, field.findViewById(R.id.field_spinner_items).getVisibility());
		// Two clicks add two item boxes, which the next lines reach by the ids 0 and 1, their
		// positions.
		field.findViewById(R.id.field_add).performClick();
		field.findViewById(R.id.field_add).performClick();
		((EditText) field.findViewById(0)).setText("2.4 GHz");
		((EditText) field.findViewById(1)).setText("5 GHz");
		save(field);
		AppDriver.comeBack(edit);

		// Items are stored joined with a trailing newline each, so "2.4 GHz" and "5 GHz" become
		// "2.4 GHz\n5 GHz\n".
		assertEquals(1, AppDriver.count(WLAN_FIELDS + " AND formFieldName = ? AND formFieldType = 3 AND formFieldItems = ?", "Band", "2.4 GHz\n5 GHz\n"));
		FormularFieldActivity again = tapField(edit, "Band");
		assertEquals(View.VISIBLE, again.findViewById(R.id.field_spinner_items).getVisibility());
		// Reopening the field rebuilds the item boxes from the stored list, with the second item
		// again at id 1.
		assertEquals("5 GHz", ((EditText) again.findViewById(1)).getText().toString());

		// an entry picks "5 GHz", then its own list loses that item, as a sync may store it: copy copies nothing
		PasswordEditActivity entry = newEntryInFolderWithForm("Home", "WLAN");
		((EditText) fieldInput(entry, 0)).setText("Home router");
		((Spinner) fieldInput(entry, 3)).setSelection(1);
		save(entry);
		// After this update the entry's list holds one item, while its stored pick was the second
		// one at position 1.
		MTO.getDatabase().getWritableDatabase().execSQL("UPDATE PasswordFields SET passwordFieldItems = ? WHERE passwordFieldName = ?", new Object[] { "2.4 GHz\n", "Band" });

		PasswordActivity view = openEntry("Home router");
		ListView rows = (ListView) view.findViewById(android.R.id.list);
		AppDriver.tapListItem(rows, 4);
		AppDriver.idle(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.idle(0);
		// The test expects a clipboard with no primary clip at all after the copy is picked.
		assertFalse(((ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
	}

	@Test
	public void editedFieldKeepsItsPlaceAndFlags()
	{
		FormularEditActivity edit = openFormEditor(openForms(), "Password");
		FormularFieldActivity field = tapField(edit, "User name");
		fill(field, "Login", "UserName");
		((RadioButton) field.findViewById(R.id.formfield_tel)).setChecked(true);
		save(field);
		AppDriver.comeBack(edit);
		// The renamed field stays in its second place rather than moving to the end.
		assertEquals(Arrays.asList("Name", "Login", "Password", "URL"), fieldLabels(edit));
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM FormFields WHERE formFieldLabel = ? AND formFieldIsTelefon = 1", "Login"));

		// Saving again without changes must keep the telephone flag, so still exactly one row has
		// it.
		field = tapField(edit, "Login");
		assertTrue(((RadioButton) field.findViewById(R.id.formfield_tel)).isChecked());
		save(field);
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM FormFields WHERE formFieldLabel = ? AND formFieldIsTelefon = 1", "Login"));
	}

	@Test
	public void nameFieldKeepsNameAndTypeAndCannotBeDeleted()
	{
		FormularFieldActivity name = tapField(openFormEditor(openForms(), "Password"), "Name");
		// The Name field is locked: neither its name nor its type can be edited, and its discard
		// item is hidden.
		assertFalse(name.findViewById(R.id.formfield_name).isEnabled());
		assertFalse(name.findViewById(R.id.formfield_type).isEnabled());
		assertFalse(shadowOf(name).getOptionsMenu().findItem(R.id.mi_discard).isVisible());
	}

	@Test
	public void deletedFieldAndFormLeaveTombstonesAndEntriesKeepTheirData()
	{
		FormularSelectionActivity forms = openForms();
		createWlanWithSsid(forms);
		PasswordEditActivity entry = newEntryInFolderWithForm("Home", "WLAN");
		((EditText) fieldInput(entry, 0)).setText("Home router");
		save(entry);
		assertTrue(entry.isFinishing());
		// One value row per WLAN field: the three default fields plus SSID give 4.
		int values = AppDriver.count("SELECT COUNT(*) FROM PasswordFields");
		assertEquals(4, values);

		FormularEditActivity edit = openFormEditor(forms, "WLAN");
		FormularFieldActivity field = tapField(edit, "SSID");
		shadowOf(field).clickMenuItem(R.id.mi_discard);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertTrue(field.isFinishing());
		assertEquals(3, AppDriver.count(WLAN_FIELDS));
		// Deleting the field leaves one tombstone row of objectType 2, besides removing the field
		// from FormFields.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DeletedPasswords WHERE objectType = 2"));
		edit.finish();

		FormularActivity form = openForm(forms, "WLAN");
		shadowOf(form).clickMenuItem(R.id.mi_formular_discard);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertTrue(form.isFinishing());
		AppDriver.comeBack(forms);
		waitFor(() -> formNames(forms).size() == 4);

		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Forms WHERE formName = ?", "WLAN"));
		// With the WLAN form gone, 18 is the field count the test expects from the default forms
		// alone.
		assertEquals(18, AppDriver.count("SELECT COUNT(*) FROM FormFields"));
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DeletedPasswords WHERE objectType = 1"));
		// The entry survives the deletion of its form, with its form reference set to NULL.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataType = 2 AND dataName = ? AND form IS NULL", "Home router"));
		// The entry's value rows are not removed with the form, so the count taken before the
		// deletions still holds.
		assertEquals(values, AppDriver.count("SELECT COUNT(*) FROM PasswordFields"));
	}

	@Test
	public void fieldNameTakenInTheFormOrEmptyCaptionIsRefused()
	{
		FormularEditActivity edit = openFormEditor(openForms(), "Password");
		FormularFieldActivity field = addField(edit);
		fill(field, "Login", "username");
		save(field);
		// "username" is refused as an existing name although "Login" was given as its caption, so
		// the name check here does not depend on letter case.
		assertEquals(field.getString(R.string.formfield_plausibility_name_existing), ShadowToast.getTextOfLatestToast());
		assertFalse(field.isFinishing());

		// An empty caption is refused even with a name that is otherwise free.
		fill(field, "", "Login");
		save(field);
		assertEquals(field.getString(R.string.formfield_plausibility_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(field.isFinishing());

		// Once both values are acceptable, the same editor saves and closes, and one "Number" row
		// appears in the Password form.
		fill(field, "Number", "Number");
		save(field);
		assertTrue(field.isFinishing());
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM FormFields WHERE formFieldName = ? AND form = (SELECT _id FROM Forms WHERE formName = ?)", "Number", "Password"));
	}

	@Test
	public void formWithoutNameIsRefused()
	{
		FormularEditActivity edit = newForm(openForms(), "");
		// Adding a field to a form without a name shows a notice and opens no field editor.
		edit.findViewById(R.id.form_fields_add).performClick();
		assertEquals(edit.getString(R.string.notification_name_empty), ShadowToast.getTextOfLatestToast());
		// No activity was started, so no field editor screen was opened.
		assertNull(shadowOf(edit).getNextStartedActivity());
		save(edit);
		assertFalse(edit.isFinishing());
		// Saving the nameless form leaves the editor open, and the four default forms stay the
		// only ones.
		assertEquals(4, AppDriver.count("SELECT COUNT(*) FROM Forms"));
	}

	@Test
	public void generatorWithEveryChosenCharForbiddenShowsNoPassword()
	{
		openForms();
		// the generate policy as the desktop program may write it: digits are forbidden
		MTO.getDatabase().getWritableDatabase().execSQL("UPDATE Policies SET defineForbiddenChars = 1, forbiddenChars = ? WHERE _id = ?", new Object[] { "0123456789", MTO.getRepository().getGeneratePolicy() });
		// Depends on the Policies row changed just above; the entry editor is opened only after
		// that change.
		PasswordEditActivity entry = newEntryInFolderWithForm("Home", "Password");
		EditText box = (EditText) fieldInput(entry, 2).findViewById(R.id.edt_password);
		// A down event at x 1000, y 1 on the password box; the test expects it to open the
		// generator dialog.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 1, 0));
		Dialog generator = ShadowDialog.getLatestDialog();
		((CheckBox) generator.findViewById(R.id.upper)).setChecked(false);
		((CheckBox) generator.findViewById(R.id.lower)).setChecked(false);
		// With upper and lower case unchecked, the digits are the only chosen characters, and all
		// of them are forbidden, so no password can be built and the box stays empty.
		assertEquals("", ((EditText) generator.findViewById(R.id.generated_pwd)).getText().toString());
	}

	@Test
	public void newEntryInAFolderWithFormWlanShowsItsFields()
	{
		createWlanWithSsid(openForms());
		PasswordEditActivity entry = newEntryInFolderWithForm("Home", "WLAN");

		// The entry editor's header shows the name of the folder's form.
		assertEquals("WLAN", ((TextView) entry.findViewById(R.id.header_title)).getText().toString());
		assertEquals(Arrays.asList("Description", "User name", "Password", "SSID"), entryLabels(entry));
	}

	// ---- steps

	private FormularSelectionActivity openForms()
	{
		// Creates a new repository for each test; mMain keeps its main screen for the entry
		// helpers.
		mMain = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, "Abc123xyz!");
		// The settings row 43 is passed to AppDriver as it stands, both to open the settings and
		// to tap the row.
		RepositorySettingsActivity settings = AppDriver.openSettings(mMain, 43);
		AppDriver.tapSettingsRow(settings, 43);
		FormularSelectionActivity forms = AppDriver.startNext(settings);
		// The list loads after the screen starts, so the helper waits for the four default forms
		// before returning.
		waitFor(() -> formNames(forms).size() == 4);
		return forms;
	}

	private static ListView formList(Activity forms)
	{
		return (ListView) forms.findViewById(android.R.id.list);
	}

	/** The names the list shows below its header. */
	private static List<String> formNames(Activity forms)
	{
		ListView list = formList(forms);
		// populateItems lays out the rows so that getChildAt can read them; starting at the header
		// count skips rows that are not forms.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.form_name)).getText().toString());
		return names;
	}

	private static void search(FormularSelectionActivity forms, String query)
	{
		MenuItem item = shadowOf(forms).getOptionsMenu().findItem(R.id.mi_search);
		item.expandActionView();
		EditText edit = (EditText) item.getActionView().findViewById(R.id.search);
		edit.setText(query);
		// The list before the search is kept so that the wait ends only once the list differs; a
		// query must therefore change what is shown.
		List<String> before = formNames(forms);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> !formNames(forms).equals(before));
	}

	private static FormularEditActivity newForm(FormularSelectionActivity forms, String name)
	{
		shadowOf(forms).clickMenuItem(R.id.mi_formular_add);
		FormularEditActivity edit = AppDriver.startNext(forms);
		((EditText) edit.findViewById(R.id.form_name)).setText(name);
		return edit;
	}

	private static FormularActivity openForm(FormularSelectionActivity forms, String name)
	{
		// List positions count the header rows, so the header count is added to the form's index
		// among the names.
		int position = formList(forms).getHeaderViewsCount() + formNames(forms).indexOf(name);
		AppDriver.tapListItem(formList(forms), position);
		FormularActivity form = AppDriver.startNext(forms);
		assertNotNull(form);
		return form;
	}

	private static FormularEditActivity openFormEditor(FormularSelectionActivity forms, String name)
	{
		FormularActivity form = openForm(forms, name);
		shadowOf(form).clickMenuItem(R.id.mi_formular_edit);
		return AppDriver.startNext(form);
	}

	private static void createWlanWithSsid(FormularSelectionActivity forms)
	{
		// Makes the WLAN form with its three default fields plus SSID and returns once the form
		// list shows it.
		FormularEditActivity edit = newForm(forms, "WLAN");
		FormularFieldActivity field = addField(edit);
		fill(field, "SSID", "SSID");
		save(field);
		AppDriver.comeBack(edit);
		save(edit);
		AppDriver.comeBack(forms);
		waitFor(() -> formNames(forms).contains("WLAN"));
	}

	private static FormularFieldActivity addField(FormularEditActivity edit)
	{
		edit.findViewById(R.id.form_fields_add).performClick();
		return AppDriver.startNext(edit);
	}

	private static List<String> fieldLabels(FormularEditActivity edit)
	{
		ListView list = (ListView) edit.findViewById(R.id.form_fields);
		// Unlike the form list, this list has no header rows, so label indexes equal list
		// positions, which tapField relies on.
		shadowOf(list).populateItems();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.field_name)).getText().toString());
		return labels;
	}

	private static FormularFieldActivity tapField(FormularEditActivity edit, String label)
	{
		// The label's index in fieldLabels is used directly as the list position to tap.
		AppDriver.tapListItem((ListView) edit.findViewById(R.id.form_fields), fieldLabels(edit).indexOf(label));
		return AppDriver.startNext(edit);
	}

	private static void fill(FormularFieldActivity field, String caption, String name)
	{
		((EditText) field.findViewById(R.id.formfield_caption)).setText(caption);
		((EditText) field.findViewById(R.id.formfield_name)).setText(name);
	}

	/** Taps the action bar's home button, which saves and closes these editors. */
	private static void save(Activity activity)
	{
		// idle(0) lets the work queued by the click, such as the database write and finish, run
		// before the caller checks it.
		activity.getActionBar().getCustomView().performClick();
		AppDriver.idle(0);
	}

	/** Folders tab: a new folder with the form, then All tab: create, the folder picked; returns the entry editor. */
	private PasswordEditActivity newEntryInFolderWithForm(String folder, String form)
	{
		// Returns to the main screen first, since the caller may still be on a settings or form
		// screen.
		AppDriver.comeBack(mMain);
		mMain.getActionBar().setSelectedNavigationItem(DataActivity.TAB_PASSWORD);
		AppDriver.idle(0);
		AppDriver.newFolder(mMain, folder, form);
		mMain.getActionBar().setSelectedNavigationItem(DataActivity.TAB_ALLPASSWORDS);
		AppDriver.idle(0);
		shadowOf(mMain).clickMenuItem(R.id.mi_create);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Items of the folder picker are MTO_Folder objects, matched by name; each match is
		// clicked.
		ListAdapter folders = pick.getListView().getAdapter();
		for (int i = 0; i < folders.getCount(); i++)
			if (folder.equals(((MTO_Folder) folders.getItem(i)).getName()))
				shadowOf(pick).clickOnItem(i);
		// Picking the folder starts the entry editor, which must exist or the test fails here.
		PasswordEditActivity entry = AppDriver.startNext(mMain);
		assertNotNull(entry);
		return entry;
	}

	/** All tab: taps the entry with the name; returns the screen that shows it. */
	private PasswordActivity openEntry(String name)
	{
		AppDriver.comeBack(mMain);
		mMain.getActionBar().setSelectedNavigationItem(DataActivity.TAB_ALLPASSWORDS);
		AppDriver.idle(0);
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// page position, which finds the All tab's list.
		ListView list = ((DataFragment) mMain.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + DataActivity.TAB_ALLPASSWORDS)).getListView();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.datalist_text1);
			// Rows without this text view are skipped; a row whose name matches is tapped.
			if (text != null && name.equals(text.getText().toString()))
				AppDriver.tapListItem(list, i);
		}
		AppDriver.idle(0);
		// The tap only queues the start; after it is taken, idle runs the new screen's setup
		// before it is returned.
		PasswordActivity view = AppDriver.startNext(mMain);
		AppDriver.idle(0);
		return view;
	}

	private static ViewGroup entryFields(PasswordEditActivity entry)
	{
		return (ViewGroup) entry.findViewById(R.id.id_passwordedit_datalayout);
	}

	private static List<String> entryLabels(PasswordEditActivity entry)
	{
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < entryFields(entry).getChildCount(); i++)
			labels.add(((TextView) entryFields(entry).getChildAt(i).findViewById(R.id.password_field_name)).getText().toString());
		return labels;
	}

	private static View fieldInput(PasswordEditActivity entry, int index)
	{
		// Within its row, each input carries its row index as its view id, so index 3 finds the
		// fourth field's input.
		return ((LinearLayout) entryFields(entry).getChildAt(index)).findViewById(index);
	}
}
