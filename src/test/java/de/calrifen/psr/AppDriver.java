package de.calrifen.psr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.folder.FolderEditActivity;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.formularfield.MTO_FormField;
import de.calrifen.psr.login.LockscreenActivity;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.repository.MTO_Repository;
import de.calrifen.psr.repository.MTO_SettingsHelper;
import de.calrifen.psr.repository.RepositorySelectionActivity;
import de.calrifen.psr.repository.RepositorySettingsActivity;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the app as a user would: the launcher, its dialogs, the lock screen, and the screens that one screen
 * starts from another.
 */
public final class AppDriver
{
	private AppDriver()
	{
	}

	private static final Map<Activity, ActivityController<?>> sControllers = new WeakHashMap<Activity, ActivityController<?>>();

	public static RepositorySelectionActivity launcher()
	{
		return show(Robolectric.buildActivity(RepositorySelectionActivity.class));
	}

	private static <T extends Activity> T show(ActivityController<T> controller)
	{
		T activity = controller.setup().get();
		sControllers.put(activity, controller);
		return activity;
	}

	/** Brings a screen that another one covered back to the front (stop, then restart, which starts it, and resume). */
	public static void comeBack(Activity activity)
	{
		sControllers.get(activity).pause().stop().restart().resume();
		idle(0);
	}

	/** The user leaves the app (home key): the screen in front is paused and stopped. */
	public static void toBackground(Activity activity)
	{
		sControllers.get(activity).pause().stop();
		idle(0);
	}

	/** The user returns to the app left with {@link #toBackground} (restart() runs onStart as well). */
	public static void toForeground(Activity activity)
	{
		sControllers.get(activity).restart().resume();
		idle(0);
	}

	/** The user leaves a screen for good (back): it is paused, stopped and destroyed. */
	public static void close(Activity activity)
	{
		activity.finish();
		sControllers.get(activity).pause().stop().destroy();
		idle(0);
	}

	/** Runs the main looper for the given time (the lock screen answers after posted delays). */
	public static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds and shows the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		return (T) show(Robolectric.buildActivity((Class<Activity>) classOf(intent), intent));
	}

	private static Class<?> classOf(Intent intent)
	{
		try
		{
			return Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Hands the result of a finished child to the parent that started it for a result. */
	public static void returnResult(Activity child, Activity parent)
	{
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(0);
	}

	/** Enters a secret on the lock screen: a password, the digits of a PIN, or a pattern as cell numbers 1-9. */
	public static void enterSecret(LockscreenActivity lock, String secret)
	{
		int type = lock.getIntent().getIntExtra("type", 0);
		if (type == 1)
		{
			for (char digit : secret.toCharArray())
			{
				int id = lock.getResources().getIdentifier("numpad" + digit, "id", lock.getPackageName());
				lock.findViewById(id).performClick();
			}
		}
		else if (type == 2)
		{
			drawPattern((LockPatternView) lock.findViewById(R.id.lock_pattern), secret);
		}
		else
		{
			EditText input = (EditText) lock.findViewById(R.id.lockscreen_input);
			input.setText(secret);
			input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		}
		idle(400);
	}

	private static void drawPattern(LockPatternView view, String cells)
	{
		view.layout(0, 0, 300, 300);
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length(); i++)
		{
			int cell = cells.charAt(i) - '1';
			float x = 50 + 100 * (cell % 3), y = 50 + 100 * (cell / 3);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
			if (i == cells.length() - 1)
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/**
	 * Unlocks on the lock screen that {@code parent} started (entered once for VERIFY, twice for CREATE) and hands
	 * its result back. Returns the lock screen.
	 */
	public static LockscreenActivity unlock(Activity parent, String secret)
	{
		LockscreenActivity lock = startNext(parent);
		enterSecret(lock, secret);
		if (lock.getIntent().getIntExtra("mode", 0) == de.calrifen.psr.login.MTO_Lockscreen.CREATE)
			enterSecret(lock, secret);
		if (lock.isFinishing())
			returnResult(lock, parent);
		return lock;
	}

	/** Launcher menu "create", the name and lock type in its dialog, then the secret twice; returns the main screen. */
	public static <T extends Activity> T createRepository(RepositorySelectionActivity launcher, String name, int hashTypeButton, String secret)
	{
		AlertDialog dialog = openCreateDialog(launcher, name, hashTypeButton);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		unlock(launcher, secret);
		return startNext(launcher);
	}

	public static AlertDialog openCreateDialog(RepositorySelectionActivity launcher, String name, int hashTypeButton)
	{
		shadowOf(launcher).clickMenuItem(R.id.mi_database_create);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.repository_name)).setText(name);
		dialog.findViewById(hashTypeButton).performClick();
		return dialog;
	}

	/** Taps the repository at {@code position} in the launcher's list, enters the secret; returns the main screen or null. */
	public static <T extends Activity> T login(RepositorySelectionActivity launcher, int position, String secret)
	{
		tapListItem(repositoryList(launcher), position);
		LockscreenActivity lock = unlock(launcher, secret);
		return lock.isFinishing() ? AppDriver.<T>startNext(launcher) : null;
	}

	public static ListView repositoryList(RepositorySelectionActivity launcher)
	{
		ListView list = (ListView) launcher.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	public static void tapListItem(ListView list, int position)
	{
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Long-press on a list row, then the context menu item {@code itemId}. */
	public static boolean contextMenu(Activity activity, final ListView list, final int position, int itemId)
	{
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(position));
		return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			}
		});
	}

	/** Main screen menu "create", "Folder", then name and form in the edit screen and its home button; back on the main screen. */
	public static void newFolder(DataActivity main, String name, String form)
	{
		shadowOf(main).clickMenuItem(R.id.mi_create);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		FolderEditActivity edit = startNext(main);
		((EditText) edit.findViewById(R.id.folder_name)).setText(name);
		Spinner forms = (Spinner) edit.findViewById(R.id.folder_form);
		for (int i = 0; i < forms.getCount(); i++)
		{
			Cursor row = (Cursor) forms.getItemAtPosition(i);
			if (form.equals(row.getString(row.getColumnIndex("formName"))))
				forms.setSelection(i);
		}
		edit.getActionBar().getCustomView().performClick();
		if (!edit.isFinishing())
			throw new AssertionError("folder " + name + " not saved");
		comeBack(main);
	}

	/** Counts rows with a query of the app's database. */
	public static int count(String sql, String... args)
	{
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sql, args);
		try
		{
			c.moveToFirst();
			return c.getInt(0);
		}
		finally
		{
			c.close();
		}
	}

	/** The first column of the first row of a query of the app's database, or null. */
	public static String string(String sql, String... args)
	{
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sql, args);
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	public static View view(Activity activity, int id)
	{
		return activity.findViewById(id);
	}

	/** Runs the main looper until the condition holds (the app's tasks work on other threads); fails after a minute. */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			idle(0);
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** Main screen menu "settings"; returns the settings screen once its list has the row with the preference number. */
	public static RepositorySettingsActivity openSettings(Activity main, int preference)
	{
		shadowOf(main).clickMenuItem(R.id.mi_settings);
		RepositorySettingsActivity settings = startNext(main);
		waitFor(() -> settingsRow(settings, preference) >= 0);
		return settings;
	}

	/** The position of the row with the preference number in the settings list, or -1 (the list is built by a background task). */
	public static int settingsRow(Activity settings, int preference)
	{
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (((MTO_SettingsHelper) list.getAdapter().getItem(i)).mPreference == preference)
				return i;
		return -1;
	}

	/** Waits for the settings row with the preference number and taps it. */
	public static void tapSettingsRow(Activity settings, int preference)
	{
		waitFor(() -> settingsRow(settings, preference) >= 0);
		tapListItem((ListView) settings.findViewById(android.R.id.list), settingsRow(settings, preference));
		idle(0);
	}

	/** Creates an unlocked repository with a password in code, as the launcher does, and opens it. */
	public static MTO_Repository newRepository(String name, String secret)
	{
		MTO_Repository repository = new MTO_Repository();
		repository.setName(name);
		repository.setHashType(MTO_Repository.HASHTYPE_PWD);
		MTO.setRepository(repository);
		MTO_Aes.setMasterPassword(secret);
		repository.setType(MTO_Repository.TYPE_SINGLE);
		repository.setHash("");
		repository.createDefaultDatabase(RuntimeEnvironment.getApplication());
		return repository;
	}

	/** Saves a new entry in the folder "Mobile Passwords" as the entry screen does; the values fill its form's fields in order. */
	public static MTO_Password saveEntry(String... values)
	{
		MTO_Folder folder = null;
		for (MTO_Folder f : MTO_Folder.getAllFolders(false))
			if (MTO_Repository.GUID_FOLDER_MOBILEPASSWORDS.equals(f.getUuid()))
				folder = f;
		ArrayList<MTO_PasswordField> fields = MTO_PasswordField.convertFormFieldsToPasswordFields(MTO_FormField.getAllFormFields(folder.getForm()));
		for (int i = 0; i < values.length; i++)
			fields.get(i).setValue(values[i]);

		MTO_Password entry = new MTO_Password();
		entry.setCreationDate(System.currentTimeMillis());
		entry.setViewDate(System.currentTimeMillis());
		entry.setForm(folder.getForm());
		entry.setCanDelete(true);
		entry.setCanEdit(true);
		entry.setCanMove(true);
		entry.getParentIds().add(folder.getID());
		entry.setComments("");
		entry.setName(values[0]);
		entry.save(true, true);
		for (MTO_PasswordField field : fields)
		{
			field.setPasswordID(entry.getPasswordID());
			field.savePasswordField(true, true);
		}
		DataActivity.sReloadListFragment = true;
		return entry;
	}
}
