/*
 * Drives password entries end to end under Robolectric: creating one in a folder, viewing, copying
 * and opening its fields, editing, moving and deleting fields, folders, favourites, deletion, and
 * the checks a save runs for a mandatory name, the password policy, field length, allowed chars
 * and mask. setUp creates a logged-in repository and keeps its DataActivity in mMain; helpers open
 * the create, view and edit screens through AppDriver and read lists by populating their
 * ListViews. Results are checked on screen and in the database, where field values, comments and
 * tags are stored encrypted and decrypted here with the master password to compare. The tests at
 * the end call MTO_Policy directly.
 */
package de.calrifen.psr.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.browser.BrowserActivity;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.data.DataFragment;
import de.calrifen.psr.formularfield.FormularFieldActivity;
import de.calrifen.psr.formularfield.MTO_Policy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest
{
	/**
	 * One stored field value by its field name; the value comes back encrypted.
	 */
	private static final String GMAIL_FIELD = "SELECT value FROM PasswordFields WHERE passwordFieldName = ?";

	/**
	 * Main data screen of the repository from setUp; the list and tap helpers read its tab
	 * fragments.
	 */
	private DataActivity mMain;

	@Before
	public void setUp()
	{
		// list loaders run on the main looper, in order, when the test idles it
		ShadowPausedAsyncTask.overrideExecutor(r -> new Handler(Looper.getMainLooper()).post(r));
		// Reset so a back stack from a former test does not carry into this one.
		DataFragment.sBackStack = null;
		mMain = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, "Abc123xyz!");
		// Lets the first list loads finish before a test reads the tabs.
		AppDriver.idle(0);
	}

	@Test
	public void addGmailInItsFolderSavesItEncryptedAndListsIt()
	{
		// Edit screen rows used here: 0 name, 1 user name, 2 password, 3 URL.
		PasswordEditActivity edit = newEntry();
		type(edit, 0, "Gmail");
		type(edit, 1, "bob");
		type(edit, 3, "mail.google.com");
		// The password box is prefilled with a generated value; it has 12 chars and passes policy
		// 0.
		String generated = passwordBox(edit, 2).getText().toString();
		save(edit);

		assertTrue(edit.isFinishing());
		assertEquals(12, generated.length());
		assertEquals("", new MTO_Policy(edit.getResources(), 0).checkPassword(generated));
		// One row of dataType 2 with this name, linked to a folder through DataParents, and 4
		// fields, one per row.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Datas d JOIN DataParents p ON p.dataId = d._id WHERE d.dataType = 2 AND d.dataName = ?", "Gmail"));
		assertEquals(4, AppDriver.count("SELECT COUNT(*) FROM PasswordFields WHERE password = (SELECT _id FROM Passwords)"));
		String stored = AppDriver.string(GMAIL_FIELD, "Password");
		// The stored password differs from the plain one and decrypts back to it.
		assertNotEquals(generated, stored);
		assertEquals(generated, decrypt(stored));
		assertEquals("bob", decrypt(AppDriver.string(GMAIL_FIELD, "UserName")));

		AppDriver.comeBack(mMain);
		// The entry shows in the folder's tab and under all passwords.
		assertEquals("[Gmail]", names(DataActivity.TAB_PASSWORD).toString());
		assertEquals("[Gmail]", names(DataActivity.TAB_ALLPASSWORDS).toString());
	}

	@Test
	public void openShowsTheFieldsDecryptedAndCopiesOpensAndShowsThem()
	{
		addGmail();
		// Clear-clipboard time of 30 s, saved so the view reads it.
		MTO.getRepository().setClearClipboardTime(30);
		MTO.getRepository().save();
		PasswordActivity view = openEntry("Gmail");
		TextView password = (TextView) row(view, 3).findViewById(R.id.password_value);
		// List positions run one ahead of these texts: position 2 is the user name, 3 the password
		// and 4 the URL, as the taps below use.
		assertEquals("[NAME=Gmail, USER NAME=bob, PASSWORD=" + password.getText() + ", URL=mail.google.com]", rowTexts(view).toString());
		assertEquals(decrypt(AppDriver.string(GMAIL_FIELD, "Password")), password.getText().toString());

		tapRow(view, 2);
		// Item 0 of the row's menu copies it; the toast names the field and the 30 s.
		clickItem(0);
		ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(view.getString(R.string.password_action_copyclipboard_notification_time, "User name", 30), ShadowToast.getTextOfLatestToast());
		// At 29 s the clip still holds the user name; at 31 s it has been replaced by an empty
		// one.
		AppDriver.idle(29000);
		assertEquals("bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		AppDriver.idle(2000);
		assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		tapRow(view, 4);
		clickItem(2);
		Intent extern = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, extern.getAction());
		assertEquals("http://mail.google.com", extern.getDataString());
		tapRow(view, 4);
		clickItem(1);
		Intent browser = shadowOf(view).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("mail.google.com", browser.getStringExtra("url"));

		// Item 1 on the password row toggles its mask: the transformation method goes to null and
		// back.
		assertTrue(password.getTransformationMethod() != null);
		tapRow(view, 3);
		clickItem(1);
		assertNull(password.getTransformationMethod());
		tapRow(view, 3);
		clickItem(1);
		assertTrue(password.getTransformationMethod() != null);
	}

	@Test
	public void editChangesAddsMovesAndDeletesFieldsAndKeepsCommentsAndTagsEncrypted()
	{
		addGmail();
		// Tags written encrypted directly, so the save below can be checked to keep them.
		MTO.getDatabase().getWritableDatabase().execSQL("UPDATE Passwords SET passTags = ?", new Object[] { new MTO_Aes().encryptWithMasterPassword("mail, google") });
		PasswordActivity view = openEntry("Gmail");
		PasswordEditActivity edit = edit(view);
		// The name row's overflow button is invisible, so it has no field menu.
		assertEquals(View.INVISIBLE, fieldRow(edit, 0).getChildAt(1).getVisibility());

		type(edit, 1, "alice");
		// Deletes the URL row after confirming, then item 0 of the add list puts an empty URL
		// field back at the end.
		fieldMenu(edit, 3, 3);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		edit.findViewById(R.id.password_field_add).performClick();
		clickItem(0);
		addCustomField(edit, "E-mail", "Mail", R.id.formfield_email);
		addCustomField(edit, "Phone", "Phone", R.id.formfield_tel);
		// Indexes 4 and 5 are the two custom fields just added after URL.
		type(edit, 4, "bob@example.org");
		type(edit, 5, "+49301234");
		// Moving index 2 up gives Name, Password, User name; moving index 1 up again leaves it
		// there, so nothing passes the name row.
		fieldMenu(edit, 2, 1);
		fieldMenu(edit, 1, 1);
		assertEquals("[Name, Password, User name, URL, E-mail, Phone]", editLabels(edit).toString());
		((EditText) edit.findViewById(R.id.password_comment)).setText("two-factor on");
		save(edit);

		assertTrue(edit.isFinishing());
		// One tombstone of type 2 for the deleted field; 6 fields now, 2 of them custom.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DeletedPasswords WHERE objectType = 2"));
		assertEquals(6, AppDriver.count("SELECT COUNT(*) FROM PasswordFields WHERE password = (SELECT _id FROM Passwords)"));
		assertEquals(2, AppDriver.count("SELECT COUNT(*) FROM PasswordFields WHERE custom = 1"));
		String comments = AppDriver.string("SELECT comments FROM Passwords");
		// Comments stored encrypted; tags come through the save unchanged.
		assertNotEquals("two-factor on", comments);
		assertEquals("two-factor on", decrypt(comments));
		assertEquals("mail, google", decrypt(AppDriver.string("SELECT passTags FROM Passwords")));

		AppDriver.returnResult(edit, view);
		AppDriver.comeBack(view);
		// URL is empty because the deleted field's value did not come back with the new one.
		assertEquals("[NAME=Gmail, PASSWORD=" + decrypt(AppDriver.string(GMAIL_FIELD, "Password")) + ", USER NAME=alice, URL=, E-MAIL=bob@example.org, PHONE=+49301234]",
				rowTexts(view).toString());
		assertEquals("two-factor on", ((TextView) view.findViewById(R.id.password_comment)).getText().toString());
		// View positions 5 and 6 are the e-mail and phone rows; item 1 sends mail, item 2 dials.
		tapRow(view, 5);
		clickItem(1);
		Intent mail = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("bob@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tapRow(view, 6);
		clickItem(2);
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+49301234", call.getDataString());
	}

	@Test
	public void twoFoldersThenOneWithAFieldOfTheSecondForm()
	{
		addGmail();
		PasswordActivity view = openEntry("Gmail");
		PasswordEditActivity edit = edit(view);
		// Ticks credit cards in addition to Passwords; the add list then offers 5 fields, and item
		// 4 is a date field whose focus opens a picker.
		AlertDialog folders = openFolders(edit);
		tickFolder(folders, edit.getString(R.string.folder_creditcard_title));
		folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		edit.findViewById(R.id.password_field_add).performClick();
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(5, add.getListView().getAdapter().getCount());
		clickItem(4);
		field(edit, 4).requestFocus();
		AppDriver.idle(0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 11 gives December and the row reads 24.12.1999.
		picker.updateDate(1999, 11, 24);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		save(edit);

		// Two folder links now, one per ticked folder.
		assertEquals(2, AppDriver.count("SELECT COUNT(*) FROM DataParents WHERE dataId = (SELECT dataID FROM Passwords)"));
		AppDriver.returnResult(edit, view);
		AppDriver.comeBack(view);
		assertEquals("Credit cards, Passwords", ((TextView) view.findViewById(R.id.password_folder)).getText().toString());
		assertEquals("VALID UNTIL=24.12.1999", rowTexts(view).get(4));

		edit = edit(view);
		folders = openFolders(edit);
		// Ticking Passwords again unticks it, leaving credit cards only.
		tickFolder(folders, edit.getString(R.string.folder_mobilepassword_title));
		folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		// Adding a field does not change the folder text, which already shows only credit cards.
		edit.findViewById(R.id.password_field_add).performClick();
		clickItem(0);
		assertEquals("Credit cards", ((EditText) edit.findViewById(R.id.password_folder)).getText().toString());
		save(edit);

		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DataParents WHERE dataId = (SELECT dataID FROM Passwords)"));
		AppDriver.returnResult(edit, view);
		AppDriver.comeBack(view);
		assertEquals("Credit cards", ((TextView) view.findViewById(R.id.password_folder)).getText().toString());
		view.finish();
		AppDriver.comeBack(mMain);
		assertEquals("[Gmail]", names(DataActivity.TAB_ALLPASSWORDS).toString());
		// The entry left the Passwords folder tab but stays under all passwords.
		assertEquals("[]", names(DataActivity.TAB_PASSWORD).toString());
	}

	@Test
	public void favouriteOnShowsInFavouritesAndOffRemovesIt()
	{
		addGmail();
		PasswordActivity view = openEntry("Gmail");
		shadowOf(view).clickMenuItem(R.id.mi_favorite);
		// count returns the query's single value, here the flag itself: 1 after the first tap, 0
		// after the second.
		assertEquals(1, AppDriver.count("SELECT isFav FROM Passwords"));
		view.finish();
		AppDriver.comeBack(mMain);
		assertEquals("[Gmail]", names(DataActivity.TAB_FAVORITES).toString());

		view = openEntry("Gmail");
		shadowOf(view).clickMenuItem(R.id.mi_favorite);
		assertEquals(0, AppDriver.count("SELECT isFav FROM Passwords"));
		view.finish();
		AppDriver.comeBack(mMain);
		assertEquals("[]", names(DataActivity.TAB_FAVORITES).toString());
	}

	@Test
	public void deleteRemovesTheEntryAndLeavesATombstone()
	{
		addGmail();
		PasswordActivity view = openEntry("Gmail");
		shadowOf(view).clickMenuItem(R.id.mi_delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);

		assertTrue(view.isFinishing());
		// Delete removes the entry, its fields and folder links, and leaves one tombstone of type
		// 0.
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataType = 2"));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM PasswordFields"));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM DataParents"));
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM DeletedPasswords WHERE objectType = 0"));
		AppDriver.comeBack(mMain);
		assertEquals("[]", names(DataActivity.TAB_ALLPASSWORDS).toString());
	}

	@Test
	public void anEmptyNameOrAPasswordBreakingThePolicyIsRefused()
	{
		PasswordEditActivity edit = newEntry();
		// Without a name the save stays on screen and a toast names the mandatory field.
		type(edit, 1, "bob");
		save(edit);
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.password_plausibility_mandatory, "Name"), ShadowToast.getTextOfLatestToast());

		type(edit, 0, "Gmail");
		// A custom field set to spinner item 1, with policy check on and generation off; it
		// appears at index 4 with an empty box.
		FormularFieldActivity field = openCustomField(edit, "PIN", "Pin");
		((android.widget.Spinner) field.findViewById(R.id.formfield_type)).setSelection(1);
		((CheckBox) field.findViewById(R.id.cb_check_policy)).setChecked(true);
		((CheckBox) field.findViewById(R.id.cb_generate_password)).setChecked(false);
		closeCustomField(field, edit);
		passwordBox(edit, 4).setText("abc");
		save(edit);
		assertFalse(edit.isFinishing());
		// The policy refuses the value with the low-points message for 12 and 40, and nothing is
		// stored.
		assertEquals(edit.getString(R.string.policies_plausi_lowpoints, 12, 40), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataType = 2"));

		// A 12-char mixed value passes and is stored under the field name Pin.
		passwordBox(edit, 4).setText("Xk4mP9qLw2Zt");
		save(edit);
		assertTrue(edit.isFinishing());
		assertEquals("Xk4mP9qLw2Zt", decrypt(AppDriver.string(GMAIL_FIELD, "Pin")));
	}

	@Test
	public void generatorGivesAMatchingPasswordAndNoneForImpossibleSettings()
	{
		PasswordEditActivity edit = newEntry();
		EditText box = passwordBox(edit, 2);
		// Length 16, points 60 and special chars are set before the output is read, so the shown
		// password matches them.
		Dialog generator = openGenerator(box);
		EditText generated = (EditText) generator.findViewById(R.id.generated_pwd);
		((SeekBar) generator.findViewById(R.id.sb_length)).setProgress(16);
		((SeekBar) generator.findViewById(R.id.sb_points)).setProgress(60);
		((CheckBox) generator.findViewById(R.id.special)).setChecked(true);
		String password = generated.getText().toString();
		generator.findViewById(R.id.ok).performClick();

		assertEquals(16, password.length());
		assertTrue(password.matches(".*[^A-Za-z0-9].*"));
		MTO_Policy policy = new MTO_Policy(edit.getResources(), MTO.getRepository().getGeneratePolicy());
		assertEquals("", policy.checkPassword(password));
		assertEquals(password, box.getText().toString());
		// The choices are saved to the repository's generate policy row as 16/60/1.
		assertEquals("16/60/1", AppDriver.string("SELECT minLength || '/' || points || '/' || selectSpecialChars FROM Policies WHERE _id = ?",
				String.valueOf(policy.getId())));

		// Length 3 with 100 points can't be met: the output stays empty, the points value turns
		// red, and cancel leaves the box as it was.
		generator = openGenerator(box);
		generated = (EditText) generator.findViewById(R.id.generated_pwd);
		((SeekBar) generator.findViewById(R.id.sb_length)).setProgress(3);
		((SeekBar) generator.findViewById(R.id.sb_points)).setProgress(100);
		assertEquals("", generated.getText().toString());
		assertEquals(Color.RED, ((TextView) generator.findViewById(R.id.points_value)).getCurrentTextColor());
		generator.findViewById(R.id.cancel).performClick();
		assertEquals(password, box.getText().toString());
	}

	@Test
	public void backWithChangesAsksBeforeTheScreenCloses()
	{
		addGmail();
		PasswordActivity view = openEntry("Gmail");
		PasswordEditActivity edit = edit(view);
		type(edit, 1, "alice");
		// A full back press, down then up; with an unsaved change a dialog asks first and the
		// screen stays.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle(0);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(edit.isFinishing());

		// Positive saves and closes; the new user name is stored.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertTrue(edit.isFinishing());
		assertEquals("alice", decrypt(AppDriver.string(GMAIL_FIELD, "UserName")));

		AppDriver.returnResult(edit, view);
		AppDriver.comeBack(view);
		edit = edit(view);
		// A favourite toggle counts as a change too: back asks again, and positive stores isFav 1.
		shadowOf(edit).clickMenuItem(R.id.mi_favorite);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle(0);
		assertFalse(edit.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertEquals(1, AppDriver.count("SELECT isFav FROM Passwords"));
	}

	/** Turning the device while a new entry is open keeps its favourite mark and its folders. */
	@Test
	public void aNewEntryKeepsItsFavouriteAndFoldersWhenTheScreenTurns()
	{
		openCreateEntry();
		// Built with its own controller so recreate can rebuild the screen as a turn would.
		ActivityController<PasswordEditActivity> screen = Robolectric.buildActivity(PasswordEditActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		PasswordEditActivity edit = screen.get();
		shadowOf(edit).clickMenuItem(R.id.mi_favorite);
		AlertDialog folders = openFolders(edit);
		tickFolder(folders, edit.getString(R.string.folder_creditcard_title));
		folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);

		// After recreate only the name is typed; the favourite and both folder links must have
		// survived.
		edit = screen.recreate().get();
		type(edit, 0, "Gmail");
		save(edit);
		assertTrue(edit.isFinishing());
		assertEquals(1, AppDriver.count("SELECT isFav FROM Passwords"));
		assertEquals(2, AppDriver.count("SELECT COUNT(*) FROM DataParents WHERE dataId = (SELECT dataID FROM Passwords)"));
	}

	@Test
	public void policyCheckReportsTheFirstRuleThatFails()
	{
		MTO_Policy policy = new MTO_Policy(mMain.getResources(), 0);
		// Each value fails a different rule: abc on points (12 of 40), an 8-char value on length
		// with 4, one with only lower case on missing classes, and the same good value once
		// forbidden chars are on.
		assertEquals(mMain.getString(R.string.policies_plausi_lowpoints, 12, 40), policy.checkPassword("abc"));
		assertEquals(mMain.getString(R.string.policies_plausi_length, 4), policy.checkPassword("Xk4!mP9q"));
		assertEquals(mMain.getString(R.string.policies_plausi_missingcategory, "digits, upper case letters"), policy.checkPassword("qhzvkwmtrbxn"));
		assertEquals("", policy.checkPassword("Xk4!mP9qLw2Z"));
		policy.setDefineForbiddenChars(true);
		policy.setForbiddenChars("!");
		assertEquals(mMain.getString(R.string.policies_plausi_notallowedchars, "!"), policy.checkPassword("Xk4!mP9qLw2Z"));
	}

	@Test
	public void generatedPasswordsKeepToTheClassesAndForbiddenChars()
	{
		MTO_Policy policy = new MTO_Policy(mMain.getResources(), MTO.getRepository().getGeneratePolicy());
		// 20 runs, as each generated password is random.
		for (int i = 0; i < 20; i++)
			assertEquals("", policy.checkPassword(policy.generatePassword()));

		policy.setSelectCharCategories(false);
		policy.setPoints(0);
		policy.setSelectUpperChars(false);
		policy.setSelectLowerChars(false);
		policy.setDefineForbiddenChars(true);
		policy.setForbiddenChars("0123456");
		// Only digits are left and 0 to 6 are forbidden, so 12 chars come from 7, 8 and 9.
		assertTrue(policy.generatePassword().matches("[789]{12}"));

		policy.setSelectNumbers(false);
		// With no class left the generator returns an empty string.
		assertEquals("", policy.generatePassword());
	}

	@Test
	public void formRulesRefuseAShortValueForbiddenCharsAndAMaskMismatch()
	{
		// Rules written into the UserName and URL form fields: min length 4, lower case only, and
		// a mask for URL.
		MTO.getDatabase().getWritableDatabase().execSQL("UPDATE FormFields SET formFieldMinLength = 4, formFieldAllowedChars = ? WHERE formFieldName = ?", new Object[] { "abcdefghijklmnopqrstuvwxyz", "UserName" });
		MTO.getDatabase().getWritableDatabase().execSQL("UPDATE FormFields SET formFieldMask = ? WHERE formFieldName = ?", new Object[] { "[a-z.]+\\.[a-z]+", "URL" });
		PasswordEditActivity edit = newEntry();
		type(edit, 0, "Gmail");
		// A 2-char name is too short, an upper-case value with a digit breaks the allowed set,
		// then a URL without a dot fails the mask; each refused save keeps the screen open.
		type(edit, 1, "bo");
		save(edit);
		assertEquals(edit.getString(R.string.password_plausibility_minlength, "User name", 4), ShadowToast.getTextOfLatestToast());

		type(edit, 1, "Bob1");
		save(edit);
		assertEquals(edit.getString(R.string.password_plausibility_allowedchars, "User name", "abcdefghijklmnopqrstuvwxyz"), ShadowToast.getTextOfLatestToast());

		type(edit, 1, "bobby");
		type(edit, 3, "gmail");
		save(edit);
		assertEquals(edit.getString(R.string.password_plausibility_mask, "URL", "[a-z.]+\\.[a-z]+"), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataType = 2"));

		type(edit, 3, "mail.google.com");
		save(edit);
		assertTrue(edit.isFinishing());
	}

	private void addGmail()
	{
		// The sample entry of the first test, saved, then the main screen back in front.
		PasswordEditActivity edit = newEntry();
		type(edit, 0, "Gmail");
		type(edit, 1, "bob");
		type(edit, 3, "mail.google.com");
		save(edit);
		AppDriver.comeBack(mMain);
	}

	private PasswordEditActivity newEntry()
	{
		openCreateEntry();
		return AppDriver.startNext(mMain);
	}

	/** Folder "Passwords" on the folder tab, then the create menu's entry item. */
	private void openCreateEntry()
	{
		// Tab selection, then idle so the tab's list loads before the tap.
		mMain.getActionBar().setSelectedNavigationItem(DataActivity.TAB_PASSWORD);
		AppDriver.idle(0);
		tapName(DataActivity.TAB_PASSWORD, mMain.getString(R.string.folder_mobilepassword_title));
		shadowOf(mMain).clickMenuItem(R.id.mi_create);
		// Item 0 of the create menu is the entry.
		clickItem(0);
	}

	private PasswordActivity openEntry(String name)
	{
		mMain.getActionBar().setSelectedNavigationItem(DataActivity.TAB_ALLPASSWORDS);
		AppDriver.idle(0);
		tapName(DataActivity.TAB_ALLPASSWORDS, name);
		PasswordActivity view = AppDriver.startNext(mMain);
		// Idle lets the view load its fields before rows are read.
		AppDriver.idle(0);
		return view;
	}

	private static PasswordEditActivity edit(PasswordActivity view)
	{
		shadowOf(view).clickMenuItem(R.id.mi_edit);
		return AppDriver.startNext(view);
	}

	private static void save(PasswordEditActivity edit)
	{
		// Save is the action bar's custom view.
		edit.getActionBar().getCustomView().performClick();
	}

	private static String decrypt(String stored)
	{
		// Decrypts with the current master password.
		return new MTO_Aes().decryptWithMasterPassword(stored);
	}

	private static void clickItem(int index)
	{
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(index);
		// Idle runs what the click posted.
		AppDriver.idle(0);
	}

	private ListView list(int tab)
	{
		// Page tag FragmentPagerAdapter gives a ViewPager page: android:switcher, the pager id,
		// then the position.
		DataFragment fragment = (DataFragment) mMain.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		AppDriver.idle(0);
		ListView list = fragment.getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private List<String> names(int tab)
	{
		ListView list = list(tab);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.datalist_text1);
			// Rows without an id_dataid tag are left out.
			if (name != null && list.getChildAt(i).getTag(R.id.id_dataid) != null)
				names.add(name.getText().toString());
		}
		return names;
	}

	private void tapName(int tab, String name)
	{
		ListView list = list(tab);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.datalist_text1);
			if (text != null && name.equals(text.getText().toString()))
			{
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				AppDriver.idle(0);
				return;
			}
		}
		// The failure message lists what the tab does show.
		throw new AssertionError(name + " not in " + names(tab));
	}

	private static ListView fieldList(PasswordActivity view)
	{
		ListView list = (ListView) view.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	private static View row(PasswordActivity view, int position)
	{
		return fieldList(view).getChildAt(position);
	}

	private static List<String> rowTexts(PasswordActivity view)
	{
		ListView list = fieldList(view);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.password_name);
			TextView value = (TextView) list.getChildAt(i).findViewById(R.id.password_value);
			if (name != null && value != null)
				texts.add(name.getText() + "=" + value.getText());
		}
		return texts;
	}

	private static void tapRow(PasswordActivity view, int position)
	{
		ListView list = fieldList(view);
		// getChildAt counts visible rows, so it equals the position only while the list starts at
		// the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		AppDriver.idle(0);
	}

	private static ViewGroup fieldRow(PasswordEditActivity edit, int index)
	{
		ViewGroup fields = (ViewGroup) edit.findViewById(R.id.id_passwordedit_datalayout);
		// Each child of the data layout holds a password_view group: child 0 the input, child 1
		// the overflow button.
		return (ViewGroup) fields.getChildAt(index).findViewById(R.id.password_view);
	}

	private static View field(PasswordEditActivity edit, int index)
	{
		return fieldRow(edit, index).getChildAt(0);
	}

	private static EditText passwordBox(PasswordEditActivity edit, int index)
	{
		return (EditText) field(edit, index).findViewById(R.id.edt_password);
	}

	private static void type(PasswordEditActivity edit, int index, String text)
	{
		View view = field(edit, index);
		// Plain fields are EditTexts; password fields wrap theirs as edt_password.
		EditText box = view instanceof EditText ? (EditText) view : (EditText) view.findViewById(R.id.edt_password);
		box.setText(text);
	}

	private static List<String> editLabels(PasswordEditActivity edit)
	{
		ViewGroup fields = (ViewGroup) edit.findViewById(R.id.id_passwordedit_datalayout);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < fields.getChildCount(); i++)
			labels.add(((TextView) fields.getChildAt(i).findViewById(R.id.password_field_name)).getText().toString());
		return labels;
	}

	/** The field's overflow menu: 0 clear, 1 up, 2 down, 3 delete. */
	private static void fieldMenu(PasswordEditActivity edit, int index, int item)
	{
		// Child 1 of the row is the overflow button.
		fieldRow(edit, index).getChildAt(1).performClick();
		clickItem(item);
	}

	private static FormularFieldActivity openCustomField(PasswordEditActivity edit, String caption, String name)
	{
		edit.findViewById(R.id.password_field_add).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppDriver.idle(0);
		FormularFieldActivity field = AppDriver.startNext(edit);
		((EditText) field.findViewById(R.id.formfield_caption)).setText(caption);
		((EditText) field.findViewById(R.id.formfield_name)).setText(name);
		return field;
	}

	private static void closeCustomField(FormularFieldActivity field, PasswordEditActivity edit)
	{
		field.getActionBar().getCustomView().performClick();
		AppDriver.returnResult(field, edit);
	}

	private static void addCustomField(PasswordEditActivity edit, String caption, String name, int kind)
	{
		FormularFieldActivity field = openCustomField(edit, caption, name);
		field.findViewById(kind).performClick();
		closeCustomField(field, edit);
	}

	private static AlertDialog openFolders(PasswordEditActivity edit)
	{
		// A touch down rather than a click opens the folder chooser.
		edit.findViewById(R.id.password_folder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void tickFolder(AlertDialog folders, String name)
	{
		ListView list = folders.getListView();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Matches by the adapter item's text.
			if (name.equals(list.getAdapter().getItem(i).toString()))
			{
				shadowOf(folders).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** Touches the generate icon at the right end of a password box. */
	private static Dialog openGenerator(EditText box)
	{
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 1, 0));
		return ShadowDialog.getLatestDialog();
	}
}
