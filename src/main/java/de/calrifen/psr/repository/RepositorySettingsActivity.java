/*
 * Shows the current repository's settings as a grouped list and lets the user edit them, start
 * sync, backup and restore screens, and link or unlink Dropbox and Google Drive. The activity
 * hosts a ListFragment. Its SettingsLoader builds the rows off the UI thread from
 * MTO.getRepository() and MTO_AndroidSettings. SettingsAdapter draws each row by its preference
 * type and routes clicks to text dialogs, a date picker or button actions. The Dropbox client
 * lives in a static field and is built in onResume from a stored token or a just-finished OAuth
 * flow. A password change takes two lockscreen results: request 1 verifies the current credential
 * and request 2 creates the new one.
 */
package de.calrifen.psr.repository;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.formular.FormularSelectionActivity;
import de.calrifen.psr.log.LogActivity;
import de.calrifen.psr.login.MTO_Lockscreen;
import de.calrifen.psr.sync.DropboxSyncActivity;
import de.calrifen.psr.sync.MTO_DropboxHost;
import de.calrifen.psr.sync.WlanSyncActivity;
import de.calrifen.psr.sync.file.FileSyncActivity;
import de.calrifen.psr.sync.file.MTO_Files;
import de.calrifen.psr.sync.googledrive.DriveActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RepositorySettingsActivity extends MTO_Activity
{

	/**
	 * Hash type picked in the change-password dialog. It is static so that the activity's
	 * onActivityResult can read it after the fragment's dialog has closed: first to choose which
	 * CREATE lockscreen to open, then to pass to changePassword.
	 */
	static int mChangeToHashType;
	/**
	 * Set by the date picker's reset button so that onDateSet, if it fires afterwards, does not
	 * overwrite the "0" that reset just saved. It is cleared each time a picker opens.
	 */
	static boolean mDontSaveDate;
	/**
	 * First visible list position and the pixel offset of its top edge. Both are captured on touch
	 * and on pause, and restored after every reload in SettingsLoader.onPostExecute. Being static,
	 * they outlive the activity instance.
	 */
	static int sScrollPosition;
	static int sScrollTop;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repository_settings);

		// Static fields keep their values from a previous instance, so a fresh activity resets
		// them to open the list at the top.
		sScrollPosition = 0;
		sScrollTop = 0;

		// Change Home Actionbar
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces every display flag with only DISPLAY_SHOW_CUSTOM, so the
		// custom view below is the only thing the action bar shows.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View v = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
		((TextView) v.findViewById(R.id.home_text)).setText(R.string.settings);
		((ImageView) v.findViewById(R.id.home_icon)).setImageResource(R.drawable.ic_nav_prev_light);

		// The whole custom home view acts as a back button and closes the settings screen.
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		actionbar.setCustomView(v);

		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the existing fragment, so a
		// second list is added only when none is found.
		if (fm.findFragmentById(R.id.repository_settings) == null)
		{
			SettingsListFragment fragment = new SettingsListFragment();
			fm.beginTransaction().add(R.id.repository_settings, fragment).commit();
		}
	}

	public static class SettingsListFragment extends ListFragment
	{
		/**
		 * App key passed to Auth.startOAuth2Authentication when the user links a Dropbox account.
		 */
		private static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
		/**
		 * Name of the private SharedPreferences file that holds the Dropbox access token and the
		 * one-time migration flag.
		 */
		private static final String ACCOUNT_PREFS_NAME = "prefs";
		private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
		private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
		/**
		 * Preference flag that defaults to true; while true, checkDropboxApiUpdate wipes the
		 * stored Dropbox link and then writes false.
		 */
		private static final String DROPBOX_API_UPDATE = "UpdateToDropboxApiV2";

		/**
		 * Dropbox Client
		 */
		public static DbxClientV2 sDbxClient;
		/**
		 * mActivityCountIncremented records that MTO_Activity.activity_count was raised before
		 * leaving for an outside screen (browser, store, Dropbox login). onResume lowers the count
		 * once and clears the flag, so each increment is balanced by exactly one decrement.
		 */
		boolean mActivityCountIncremented, mAuthenticateDropbox = false;

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// Runs before the first onResume, so any stale username or token is gone before
			// onResume reads the stored key.
			checkDropboxApiUpdate();
			setEmptyText(getString(R.string.settings_empty));
			displayCoupon();

			// Records the scroll position on every touch. It returns false so the list still
			// scrolls and handles clicks normally.
			getListView().setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					sScrollPosition = getListView().getFirstVisiblePosition();
					// The first child's top gives the pixel offset to restore; an empty list has
					// no children and uses 0.
					sScrollTop = getListView().getChildCount() > 0 ? getListView().getChildAt(0).getTop() : 0;
					return false;
				}
			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode)
			{
			// Request 2 is the DriveActivity started by the Drive authenticate row. On success the
			// list is rebuilt so the linked drive user and its actions appear.
			case 2:
				if (resultCode == Activity.RESULT_OK)
				{
					setListShown(false);
					new SettingsLoader().execute();
				}
				break;
			}
		}

		@Override
		public void onPause()
		{
			super.onPause();
			// Saved here so the reload triggered by the next onResume returns to the same spot.
			sScrollPosition = getListView().getFirstVisiblePosition();
			sScrollTop = getListView().getChildCount() > 0 ? getListView().getChildAt(0).getTop() : 0;
		}

		/**
		 * Shows the coupon banner unless the repository's hide flag is set. A tap in the top 12%
		 * of the banner's height closes it; a tap lower down opens the coupon URL in a browser.
		 * Both hide the banner for good, save the repository, and reload the list so that the
		 * "coupon" row, added only while the banner is hidden, appears.
		 */
		private void displayCoupon()
		{
			if (!MTO.getRepository().getHideCoupon())
			{
				final ImageView coupon = (ImageView) getActivity().findViewById(R.id.coupon);
				coupon.setVisibility(View.VISIBLE);
				coupon.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// The height calculation uses integer arithmetic before it becomes a
						// double: a 500 px banner gives 6000/100 = 60, so taps at y ≤ 60 close it.
						// A 99 px banner gives 1188/100 = 11.
						double cancelHeight = v.getHeight() * 12 / 100;
						if (event.getY() <= cancelHeight)
						{
							coupon.setVisibility(View.GONE);
							MTO.getRepository().setHideCoupon(true);
							MTO.getRepository().save();
							setListShown(false);
							new SettingsLoader().execute();
							return true;
						}
						else if (event.getY() > cancelHeight)
						{
							// Raised before leaving for the browser; onResume lowers it again
							// through mActivityCountIncremented.
							MTO_Activity.activity_count++;
							mActivityCountIncremented = true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_coupon_url)));
							startActivity(browserIntent);
							coupon.setVisibility(View.GONE);
							MTO.getRepository().setHideCoupon(true);
							MTO.getRepository().save();
							setListShown(false);
							new SettingsLoader().execute();
							// Returns false here, unlike the close branch, which consumes the
							// touch with true.
							return false;
						}
						return false;
					}
				});
			}
		}

		@Override
		public void onResume()
		{
			super.onResume();

			// The client is static, so it is built at most once per process until a disconnect
			// sets it back to null.
			if (sDbxClient == null)
			{
				// A stored token takes priority. Otherwise Auth.getOAuth2Token returns the token
				// from an OAuth flow that has just finished, or null if none has.
				String accessToken = getKey();
				if (accessToken == null)
					accessToken = Auth.getOAuth2Token();
				if (accessToken != null)
				{
					try
					{
						DbxRequestConfig config = new DbxRequestConfig("passwordsafe/android_app");
						sDbxClient = new DbxClientV2(config, accessToken);
						// When MTO_DropboxHost is set, the default client is replaced by the one
						// it creates from the same config and token.
						if (MTO_DropboxHost.isSet())
							sDbxClient = MTO_DropboxHost.newClient(config, accessToken);

						// Persisting the token lets later starts rebuild the client without
						// logging in again.
						storeKeys(accessToken);

						// Fetches the account display name in the background; the task's
						// onPostExecute reloads the list to show it.
						new CloudUserNamesTask().execute();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				}
			}

			// Balances the increment made before an outside screen was opened.
			if (mActivityCountIncremented)
			{
				MTO_Activity.activity_count--;
				mActivityCountIncremented = false;
			}
			// Every resume rebuilds the list, so changes made in launched screens appear on
			// return.
			setListShown(false);
			new SettingsLoader().execute();
		}

		/**
		 * One-time migration. The flag defaults to true, so on the first run it blanks the stored
		 * Dropbox username, clears the preference file and then writes false. The order matters:
		 * clearKeys wipes the whole file, so writing the flag before it would erase the flag and
		 * repeat the migration on every start.
		 */
		private void checkDropboxApiUpdate()
		{
			try
			{
				SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
				boolean update = prefs.getBoolean(DROPBOX_API_UPDATE, true);
				if (update)
				{
					MTO.getRepository().setDropboxUser("");
					MTO.getRepository().save();
					clearKeys();
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean(DROPBOX_API_UPDATE, false);
					edit.commit();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Returns null when no token is stored, which onResume treats as the cue to try
		 * Auth.getOAuth2Token.
		 */
		private String getKey()
		{
			SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
			return prefs.getString(ACCESS_KEY_NAME, null);
		}

		private void storeKeys(String key)
		{
			SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(ACCESS_KEY_NAME, key);
			edit.commit();
		}

		/**
		 * Removes every entry in the file, including the migration flag. After this,
		 * checkDropboxApiUpdate treats the next fragment creation as a first run.
		 */
		private void clearKeys()
		{
			SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.clear();
			edit.commit();
		}

		/**
		 * Reads the linked account's display name on a background thread and saves it as the
		 * repository's Dropbox user. It needs sDbxClient to be non-null. On any Dropbox error the
		 * name is left unchanged, and the list is reloaded either way.
		 */
		private class CloudUserNamesTask extends AsyncTask<Void, Void, String>
		{
			@Override
			protected String doInBackground(Void... arg0)
			{
				try
				{
					FullAccount account = sDbxClient.users().getCurrentAccount();
					String userName = account.getName().getDisplayName();
					// used to store dropbox username
					MTO.getRepository().setDropboxUser(userName);
					MTO.getRepository().save();
				}
				catch (DbxApiException e)
				{
					e.printStackTrace();
				}
				catch (DbxException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// Reloads the list regardless of success, without first hiding it.
				new SettingsLoader().execute();
			}
		}

		/**
		 * Builds the settings rows and their adapter. The constructor runs on the caller's thread
		 * and snapshots the Dropbox username there, so a name saved later shows only after the
		 * next loader runs. doInBackground builds the adapter, and onPostExecute attaches it and
		 * restores the scroll position.
		 */
		class SettingsLoader extends AsyncTask<Void, Void, SettingsAdapter>
		{
			String mDropboxUser;

			public SettingsLoader()
			{
				mDropboxUser = MTO.getRepository().getDropboxUser();
			}

			/**
			 * A last-sync value of 0 or less shows the "never" text; any positive value is
			 * formatted by MTO_Controls.
			 */
			private String getLastSyncFormatted()
			{
				String lastSync;
				if (MTO.getRepository().getLastSync() > 0)
					lastSync = MTO_Controls.getFormattedDate(MTO.getRepository().getLastSync(), true, getActivity());
				else
					lastSync = getString(R.string.settings_sync_last_never);

				return lastSync;
			}

			/**
			 * The order of the adds is the order of the list. Each group starts with a header row,
			 * which SettingsAdapter relies on to hide dividers. Which rows appear depends on
			 * repository type: multi-user repositories get the multi-user info row but no destroy
			 * settings, file section or form management. Dropbox and Drive actions appear for
			 * single repositories or when enabled for the repository.
			 */
			private ArrayList<MTO_SettingsHelper> initializeSettings()
			{
				ArrayList<MTO_SettingsHelper> settings = new ArrayList<MTO_SettingsHelper>();

				// Database
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_DATABASE, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_DATABASE_STATISTIC, MTO_SettingsHelper.PREFTYPE_INFO, MTO.getRepository().getStatistic(getResources())));
				if (MTO.getRepository().getType() == MTO_Repository.TYPE_MULTI)
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_DATABASE_MULTI, MTO_SettingsHelper.PREFTYPE_INFO, getString(R.string.settings_database_multiuser)));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_DATABASE_NAME, MTO_SettingsHelper.PREFTYPE_EDITTEXT, MTO.getRepository().getName()));
				// Destroy attempts and destroy date exist only for single repositories. The date
				// is stored as a millisecond string that the adapter formats.
				if (MTO.getRepository().getType() == MTO_Repository.TYPE_SINGLE)
				{
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS, MTO_SettingsHelper.PREFTYPE_EDITNUMBER, String.valueOf(MTO.getRepository().getLoginAttempts())));
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE, MTO_SettingsHelper.PREFTYPE_DATE, String.valueOf(MTO.getRepository().getLockDate())));
				}
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_DATABASE_PASSWORD, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));

				// Functionality Settings
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_SECURITY, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SECURITY_WEBAUTOFILL, MTO_SettingsHelper.PREFTYPE_CHECKBOX, String.valueOf(MTO.getRepository().getWebAutoFill())));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SECURITY_INACTIVITY, MTO_SettingsHelper.PREFTYPE_CHECKBOX, String.valueOf(MTO.getRepository().getInactiveLock())));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SECURITY_INACTIVITY_TIME, MTO_SettingsHelper.PREFTYPE_EDITNUMBER, String.valueOf(MTO.getRepository().getInactiveTime())));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SECURITY_CLIPBOARDCLEAR_TIME, MTO_SettingsHelper.PREFTYPE_EDITNUMBER, String.valueOf(MTO.getRepository().getClearClipboardTime())));

				// Synchronisation
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_SYNC_WLAN, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				// The value is the last-sync text plus a newline and the sync database name when
				// one is set, otherwise a single space. With no sync ever run and no name, it is
				// the "never" text followed by " ".
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_WLAN_LAST, MTO_SettingsHelper.PREFTYPE_INFO, getLastSyncFormatted() + (!TextUtils.isEmpty(MTO.getRepository().getSyncDbName()) ? "\n" + MTO.getRepository().getSyncDbName() : " ")));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_WLAN_IP, MTO_SettingsHelper.PREFTYPE_EDITTEXT, String.valueOf(MTO.getRepository().getSyncIp())));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_WLAN_PORT, MTO_SettingsHelper.PREFTYPE_EDITNUMBER, String.valueOf(MTO.getRepository().getSyncPort())));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_WLAN_START, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));

				// File backup and sync
				if (MTO.getRepository().getType() == MTO_Repository.TYPE_SINGLE && MTO_Files.isExternalStorageAvailable())
				{
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_SYNC_FILE, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_FILE_BACKUP, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_FILE_RESTORE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_FILE_SYNC, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
				}

				// Dropbox
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_SYNC_DROPBOX, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				// The account counts as linked only when a username is stored and the static
				// client exists. If either is missing, the authenticate row is shown. The
				// disconnect row carries the username as its displayed value.
				if (MTO.getRepository().getType() == MTO_Repository.TYPE_SINGLE || MTO.getRepository().getDropboxEnabled())
				{
					// Dropbox is enabled
					if (TextUtils.isEmpty(mDropboxUser) || sDbxClient == null)
						// User is not linked to a Dropbox
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DROPBOX_AUTHENTICATE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
					else
					{
						// User is linked to a Dropbox
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DROPBOX_DISCONNECT, MTO_SettingsHelper.PREFTYPE_BUTTON, mDropboxUser));
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DROPBOX_BACKUP, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DROPBOX_RESTORE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DROPBOX_SYNC, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
					}
				}
				else
				{
					// Dropbox is disabled
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DROPBOX_DEACTIVATED, MTO_SettingsHelper.PREFTYPE_INFO, getString(R.string.sync_dropbox_disabled)));
				}

				// Google Drive
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_SYNC_DRIVE, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				// For Google Drive, the linked state depends only on whether a drive user name is
				// stored.
				if (MTO.getRepository().getType() == MTO_Repository.TYPE_SINGLE || MTO.getRepository().getGoogleDriveEnabled())
				{
					// Google Drive is enabled
					if (TextUtils.isEmpty(MTO.getRepository().getDriveUser()))
						// User is not linked to a google drive
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DRIVE_AUTHENTICATE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
					else
					{
						// User is linked to a google drive
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DRIVE_DISCONNECT, MTO_SettingsHelper.PREFTYPE_BUTTON, MTO.getRepository().getDriveUser()));
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DRIVE_BACKUP, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DRIVE_RESTORE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
						settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DRIVE_SYNC, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
					}
				}
				else
				{
					// Google Drive is disabled
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_SYNC_DRIVE_DEACTIVATED, MTO_SettingsHelper.PREFTYPE_INFO, getString(R.string.sync_drive_disabled)));
				}

				// AirPass
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_GENERAL, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_GENERAL_AIRPASS_PORT, MTO_SettingsHelper.PREFTYPE_EDITNUMBER, String.valueOf(MTO.getRepository().getAirPassPort())));
				// Form management is listed for every repository type except multi-user.
				if (MTO.getRepository().getType() != MTO_Repository.TYPE_MULTI)
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_GENERAL_FORMMANAGEMENT, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_GENERAL_COLOREDPASSWORDS, MTO_SettingsHelper.PREFTYPE_CHECKBOX, String.valueOf(MTO.getRepository().isColoredPasswords())));

				// Quick Access Settings
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_QUICKACCESS, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				// The quick access values come from MTO_AndroidSettings rather than from the
				// repository.
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_QUICKACCESS_BROWSER, MTO_SettingsHelper.PREFTYPE_CHECKBOX, MTO_AndroidSettings.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_BROWSER)));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_QUICKACECSS_CLOSETIME, MTO_SettingsHelper.PREFTYPE_EDITNUMBER, MTO_AndroidSettings.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_CLOSETIME)));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_QUICKACCESS_SIZE_FACTOR, MTO_SettingsHelper.PREFTYPE_EDITTEXT, MTO_AndroidSettings.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_SIZE_FACTOR)));

				// Help and Support
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.CAT_INFO, MTO_SettingsHelper.PREFTYPE_HEADER, ""));
				// The coupon row appears only while the banner is hidden, giving a way to bring it
				// back.
				if (MTO.getRepository().getHideCoupon())
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_COUPON, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_HELP, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_LICENSE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_RATE, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));

				if (MTO_Files.isExternalStorageAvailable())
					settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_LOG_DISPLAY, MTO_SettingsHelper.PREFTYPE_BUTTON, ""));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_APPNAME, MTO_SettingsHelper.PREFTYPE_INFO, getString(R.string.settings_info_copyright, Calendar.getInstance().get(Calendar.YEAR))));
				settings.add(new MTO_SettingsHelper(getActivity(), MTO_SettingsHelper.PREF_INFO_VERSION, MTO_SettingsHelper.PREFTYPE_INFO, getString(R.string.app_version_name)));

				return settings;
			}

			/**
			 * Builds the whole row list on the worker thread. It returns null when the activity is
			 * gone or finishing, and onPostExecute repeats that check before using the result.
			 */
			@Override
			protected SettingsAdapter doInBackground(Void... params)
			{
				if (getActivity() != null && !getActivity().isFinishing())
					return new SettingsAdapter(getActivity(), 0, initializeSettings());
				else
					return null;
			}

			@Override
			protected void onPostExecute(SettingsAdapter result)
			{
				// The fragment may have been detached while the task ran, so nothing is attached
				// unless the activity is still alive.
				if (getActivity() != null && !getActivity().isFinishing())
				{
					setListAdapter(result);
					getListView().setDividerHeight(0);
					// The adapter also serves as the list's item click listener.
					getListView().setOnItemClickListener(result);
					// Animates the list in only when the fragment is resumed; otherwise it appears
					// without animation.
					if (isResumed())
						setListShown(true);
					else
						setListShownNoAnimation(true);
					// Restores the position last captured on touch or pause, so reloads do not
					// jump back to the top.
					getListView().setSelectionFromTop(sScrollPosition, sScrollTop);
				}
			}
		}

		/**
		 * Draws each MTO_SettingsHelper row according to its preference type and handles taps.
		 * Every edit writes through setting.setValue and setting.save, then calls
		 * notifyDataSetChanged to redraw.
		 */
		class SettingsAdapter extends ArrayAdapter<MTO_SettingsHelper> implements AdapterView.OnItemClickListener
		{
			Context mContext;
			private LayoutInflater mInflater;
			private ArrayList<MTO_SettingsHelper> mSettings;

			public SettingsAdapter(Context context, int textViewResourceId, ArrayList<MTO_SettingsHelper> settings)
			{
				super(context, textViewResourceId, settings);
				mContext = context;
				// The context must be an Activity, or the cast fails; the loader passes
				// getActivity().
				mInflater = ((Activity) mContext).getLayoutInflater();
				mSettings = settings;
			}

			@Override
			public MTO_SettingsHelper getItem(int position)
			{
				// Reads from the same list that was handed to the superclass.
				return mSettings.get(position);
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A new row is inflated on every call and convertView is ignored. Because rows are
				// never reused, state set for one row, such as red text or a hidden divider, never
				// carries over to another.
				View row;
				final MTO_SettingsHelper currentSetting = mSettings.get(position);
				switch (currentSetting.mPreferenceType)
				{
				// Header rows are made clickable themselves, so the row takes the tap and the
				// list's item click does not reach them. The title is upper-cased in the default
				// locale.
				case MTO_SettingsHelper.PREFTYPE_HEADER:
					row = mInflater.inflate(R.layout.settings_category, null);
					row.setClickable(true);
					row.setFocusable(true);
					row.setEnabled(true);
					((TextView) row.findViewById(R.id.settings_category)).setText(currentSetting.getPreferenceName().toUpperCase(Locale.getDefault()));
					break;

				case MTO_SettingsHelper.PREFTYPE_CHECKBOX:
					// The checked state is set from the value "true" before the listener is
					// attached, so filling the row does not trigger a save. After that, each
					// toggle saves "true" or "false" at once, without reloading the list.
					row = mInflater.inflate(R.layout.settings_listitem_checkbox, null);
					((TextView) row.findViewById(R.id.settings_name)).setText(currentSetting.getPreferenceName());
					((CheckBox) row.findViewById(R.id.settings_checkbox)).setChecked(currentSetting.getValue().equals("true"));
					((CheckBox) row.findViewById(R.id.settings_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton checkbox, boolean state)
						{
							currentSetting.setValue(String.valueOf(state));
							currentSetting.save();
						}
					});
					break;

				// Info rows show the name and value greyed out and hide the name when it is empty.
				// The row is disabled at the end, so it does not react to taps.
				case MTO_SettingsHelper.PREFTYPE_INFO:
					row = mInflater.inflate(R.layout.settings_listitem, null);
					row.setClickable(true);
					row.setFocusable(true);
					row.setEnabled(true);
					((TextView) row.findViewById(R.id.settings_name)).setText(currentSetting.getPreferenceName());
					((TextView) row.findViewById(R.id.settings_name)).setEnabled(false);
					if (TextUtils.isEmpty(currentSetting.getPreferenceName()))
						((TextView) row.findViewById(R.id.settings_name)).setVisibility(View.GONE);
					((TextView) row.findViewById(R.id.settings_value)).setEnabled(false);
					((TextView) row.findViewById(R.id.settings_value)).setText(currentSetting.getValue());
					((TextView) row.findViewById(R.id.settings_value)).setVisibility(View.VISIBLE);
					row.setEnabled(false);
					break;

				// This branch handles the edit, date and button types. A value is shown only when
				// it is non-empty. A date value is parsed as milliseconds and formatted, so any
				// non-empty string there must be a valid long.
				default:
					row = mInflater.inflate(R.layout.settings_listitem, null);
					((TextView) row.findViewById(R.id.settings_name)).setText(currentSetting.getPreferenceName());
					if (!currentSetting.getValue().equals(""))
					{
						if (currentSetting.mPreferenceType == MTO_SettingsHelper.PREFTYPE_DATE)
							((TextView) row.findViewById(R.id.settings_value)).setText(MTO_Controls.getFormattedDate(Long.parseLong(currentSetting.getValue()), false, mContext));
						else
							((TextView) row.findViewById(R.id.settings_value)).setText(currentSetting.getValue());
						// The destroy attempts and destroy date values are drawn in warning red.
						if (currentSetting.mPreference == MTO_SettingsHelper.PREF_DATABASE_DESTROY_ATTEMPTS || currentSetting.mPreference == MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE)
							((TextView) row.findViewById(R.id.settings_value)).setTextColor(mContext.getResources().getColor(R.color.warning_red));
						((TextView) row.findViewById(R.id.settings_value)).setVisibility(View.VISIBLE);
					}
					break;
				}

				// For all settings views except categories, hide the divider
				// if a category or nothing follows
				if (currentSetting.mPreferenceType != MTO_SettingsHelper.PREFTYPE_HEADER && (mSettings.size() <= position + 1 || mSettings.get(position + 1).mPreferenceType == MTO_SettingsHelper.PREFTYPE_HEADER))
					row.findViewById(R.id.settings_list_divider).setVisibility(View.INVISIBLE);
				// Applying the divider rule above: the password button is followed by the security
				// header, so its divider is hidden. The last row, where size <= position + 1, also
				// hides its divider.
				return row;
			}

			/**
			 * Only the edit, date and button types react to a tap. Header, info and checkbox rows
			 * fall through the switch and do nothing.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// No header views are added to the list, so a list position maps directly to an
				// index in this adapter's list.
				MTO_SettingsHelper clickedSetting = (MTO_SettingsHelper) getListView().getItemAtPosition(position);
				if (clickedSetting != null)
					switch (clickedSetting.mPreferenceType)
					{
					case MTO_SettingsHelper.PREFTYPE_EDITNUMBER:
						editTextClick(clickedSetting, MTO_SettingsHelper.PREFTYPE_EDITNUMBER);
						break;

					case MTO_SettingsHelper.PREFTYPE_EDITTEXT:
						editTextClick(clickedSetting, MTO_SettingsHelper.PREFTYPE_EDITTEXT);
						break;

					case MTO_SettingsHelper.PREFTYPE_EDITDECIMAL:
						editTextClick(clickedSetting, MTO_SettingsHelper.PREFTYPE_EDITDECIMAL);
						break;

					case MTO_SettingsHelper.PREFTYPE_DATE:
						dateEditClick(clickedSetting);
						break;

					case MTO_SettingsHelper.PREFTYPE_BUTTON:
						buttonClick(clickedSetting);
						break;
					}
			}

			/**
			 * The picker starts one year from today, or at the stored date when the value is
			 * non-empty. A stored "0", as written by reset, is non-empty and opens the picker at
			 * the epoch date. c.set changes only year, month and day, so the saved milliseconds
			 * keep the time of day of the starting calendar.
			 */
			private void dateEditClick(final MTO_SettingsHelper setting)
			{
				// Cleared on every open, so a reset in an earlier dialog does not block saving in
				// this one.
				mDontSaveDate = false;
				final Calendar c = Calendar.getInstance();
				c.set(c.get(Calendar.YEAR) + 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

				if (!setting.getValue().equals(""))
					c.setTimeInMillis(Long.parseLong(setting.getValue()));

				DatePickerDialog dp = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
				{
					public void onDateSet(DatePicker datePicker, int year, int month, int day)
					{
						// Skipped after a reset so the "0" written by the reset button stays.
						if (!mDontSaveDate)
						{
							c.set(year, month, day);
							setting.setValue(String.valueOf(c.getTimeInMillis()));
							setting.save();
							notifyDataSetChanged();
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

				// The neutral button stores "0" and sets mDontSaveDate before saving and
				// redrawing.
				dp.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.reset), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						mDontSaveDate = true;
						setting.setValue("0");
						setting.save();
						notifyDataSetChanged();
					}
				});
				dp.setCancelable(true);
				// Only the destroy date picker shows an explanatory message.
				if (setting.mPreference == MTO_SettingsHelper.PREF_DATABASE_DESTROY_DATE)
					dp.setMessage(getString(R.string.settings_database_destroydate_message));
				dp.show();
			}

			/**
			 * Dispatches a button row by its preference id. Most ids launch a screen with a mode
			 * extra; others change repository state and reload the list.
			 */
			private void buttonClick(MTO_SettingsHelper setting)
			{
				switch (setting.mPreference)
				{
				case MTO_SettingsHelper.PREF_SYNC_FILE_BACKUP:
					Intent fileBackup = new Intent(getActivity(), FileSyncActivity.class);
					fileBackup.putExtra("mode", FileSyncActivity.MODE_BACKUP);
					startActivity(fileBackup);
					break;

				case MTO_SettingsHelper.PREF_SYNC_FILE_RESTORE:
					Intent fileRestore = new Intent(getActivity(), FileSyncActivity.class);
					fileRestore.putExtra("mode", FileSyncActivity.MODE_RESTORE);
					startActivity(fileRestore);
					break;

				case MTO_SettingsHelper.PREF_SYNC_FILE_SYNC:
					Intent fileSync = new Intent(getActivity(), FileSyncActivity.class);
					fileSync.putExtra("mode", FileSyncActivity.MODE_SYNC);
					startActivity(fileSync);
					break;

				case MTO_SettingsHelper.PREF_SYNC_WLAN_START:
					// WLAN sync starts only with a non-empty IP and a port above 0; otherwise a
					// centred toast is shown.
					if (MTO.getRepository().getSyncIp() != null && !MTO.getRepository().getSyncIp().equals("") && MTO.getRepository().getSyncPort() > 0)
						startActivity(new Intent(mContext, WlanSyncActivity.class));
					else
					{
						Toast toast = Toast.makeText(mContext, getString(R.string.settings_sync_notification), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					break;

				// Starts the Dropbox OAuth flow. sDbxClient is still null when the user returns,
				// so onResume picks up the new token through Auth.getOAuth2Token.
				case MTO_SettingsHelper.PREF_SYNC_DROPBOX_AUTHENTICATE:
					MTO_Activity.activity_count++;
					mActivityCountIncremented = true;
					mAuthenticateDropbox = true;
					Auth.startOAuth2Authentication(getActivity(), DROPBOX_APP_KEY);
					break;

				// Local state is cleared first, in its own try block. The token revoke follows,
				// and any exception from it is caught, including one from a null client. Either
				// way the disconnect still completes locally and the list shows the authenticate
				// row again.
				case MTO_SettingsHelper.PREF_SYNC_DROPBOX_DISCONNECT:
					try
					{
						// Clear our stored keys
						clearKeys();
						MTO.getRepository().setDropboxUser("");
						MTO.getRepository().save();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						sDbxClient.auth().tokenRevoke();
					}
					catch (DbxApiException e)
					{
						e.printStackTrace();
					}
					catch (DbxException e)
					{
						e.printStackTrace();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// Both the key and the client are gone, so the next onResume finds no token to
					// rebuild from.
					sDbxClient = null;
					setListShown(false);
					new SettingsLoader().execute();
					break;

				case MTO_SettingsHelper.PREF_SYNC_DROPBOX_BACKUP:
					Intent intent = new Intent(getActivity(), DropboxSyncActivity.class);
					intent.putExtra("dropbox_mode", DropboxSyncActivity.DROPBOX_BACKUP);
					startActivity(intent);
					break;

				case MTO_SettingsHelper.PREF_SYNC_DROPBOX_RESTORE:
					intent = new Intent(getActivity(), DropboxSyncActivity.class);
					intent.putExtra("dropbox_mode", DropboxSyncActivity.DROPBOX_RESTORE);
					startActivity(intent);
					break;

				case MTO_SettingsHelper.PREF_SYNC_DROPBOX_SYNC:
					intent = new Intent(getActivity(), DropboxSyncActivity.class);
					intent.putExtra("dropbox_mode", DropboxSyncActivity.DROPBOX_SYNC);
					startActivity(intent);
					break;

				case MTO_SettingsHelper.PREF_SYNC_DRIVE_AUTHENTICATE:
					try
					{
						// Started with request 2, which the fragment's onActivityResult answers
						// with a reload.
						startActivityForResult(new Intent(getActivity(), DriveActivity.class), 2);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					break;

				// Unlinking Drive only blanks the stored drive user; the list then shows the
				// authenticate row.
				case MTO_SettingsHelper.PREF_SYNC_DRIVE_DISCONNECT:
					MTO.getRepository().setDriveUser("");
					MTO.getRepository().save();
					setListShown(false);
					new SettingsLoader().execute();

					break;

				case MTO_SettingsHelper.PREF_SYNC_DRIVE_BACKUP:
					intent = new Intent(getActivity(), DriveActivity.class);
					intent.putExtra("mode", DriveActivity.DRIVE_BACKUP);
					startActivity(intent);
					break;

				case MTO_SettingsHelper.PREF_SYNC_DRIVE_RESTORE:
					intent = new Intent(getActivity(), DriveActivity.class);
					intent.putExtra("mode", DriveActivity.DRIVE_RESTORE);
					startActivity(intent);
					break;

				case MTO_SettingsHelper.PREF_SYNC_DRIVE_SYNC:
					intent = new Intent(getActivity(), DriveActivity.class);
					intent.putExtra("mode", DriveActivity.DRIVE_SYNC);
					startActivity(intent);
					break;

				case MTO_SettingsHelper.PREF_DATABASE_PASSWORD:
					changePassword();
					break;

				case MTO_SettingsHelper.PREF_GENERAL_FORMMANAGEMENT:
					startActivity(new Intent(mContext, FormularSelectionActivity.class));
					break;

				case MTO_SettingsHelper.PREF_INFO_HELP:
					Intent inte = new Intent(mContext, HelpActivity.class);
					inte.putExtra("title", getString(R.string.help));
					inte.putExtra("url", getString(R.string.help_url));
					startActivity(inte);
					break;

				// Clears the hide flag, reloads the list (which drops the coupon row) and shows
				// the banner again.
				case MTO_SettingsHelper.PREF_INFO_COUPON:
					MTO.getRepository().setHideCoupon(false);
					MTO.getRepository().save();
					setListShown(false);
					new SettingsLoader().execute();
					displayCoupon();
					break;

				case MTO_SettingsHelper.PREF_INFO_LICENSE:
					Intent in = new Intent(mContext, HelpActivity.class);
					in.putExtra("title", getString(R.string.license));
					in.putExtra("url", getString(R.string.license_url));
					startActivity(in);
					break;

				// Tries a market: link first and falls back to the web store page if no app
				// handles it. The counter is raised before either attempt.
				case MTO_SettingsHelper.PREF_INFO_RATE:
					MTO_Activity.activity_count++;
					mActivityCountIncremented = true;
					String appName = getActivity().getApplication().getPackageName();
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
					}
					catch (ActivityNotFoundException ex)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
					}
					break;

				case MTO_SettingsHelper.PREF_INFO_LOG_DISPLAY:
					startActivity(new Intent(getActivity(), LogActivity.class));
					break;

				default:
					break;
				}
			}

			/**
			 * Lists password, PIN and pattern for single repositories, and only password and
			 * pattern for other types. The chosen type is stored in mChangeToHashType. The current
			 * credential is then verified on a VERIFY lockscreen for the repository's present hash
			 * type, and the activity's onActivityResult continues the flow.
			 */
			private void changePassword()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.settings_database_password_title);
				String[] items;
				if (MTO.getRepository().getType() == MTO_Repository.TYPE_SINGLE)
					items = new String[] { getString(R.string.password), getString(R.string.pin), getString(R.string.pattern) };
				else
					items = new String[] { getString(R.string.password), getString(R.string.pattern) };
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case 0:
							mChangeToHashType = MTO_Repository.HASHTYPE_PWD;
							break;

						case 1:
							// Index 1 depends on the list shown: in a single repository it is PIN
							// (HASHTYPE_CODE), in other types it is pattern. Index 2 exists only
							// in the single list.
							mChangeToHashType = (MTO.getRepository().getType() == MTO_Repository.TYPE_SINGLE) ? MTO_Repository.HASHTYPE_CODE : MTO_Repository.HASHTYPE_PATTERN;
							break;

						case 2:
							mChangeToHashType = MTO_Repository.HASHTYPE_PATTERN;
							break;
						}

						// The verify screen is opened with 1 here, and the CREATE screens in the
						// activity's onActivityResult with 2, matching the two request codes
						// handled there.
						new MTO_Lockscreen((Activity) mContext, MTO.getRepository().getHashType(), MTO_Lockscreen.VERIFY, 1, 0, true, 0);
					}
				});
				builder.show();

			}

			/**
			 * Opens a dialog prefilled with the current value. Number input accepts only digits.
			 * Decimal input accepts digits, '.' and ',' on Honeycomb and later, and no filter is
			 * applied on older versions. Plain text has no restriction. Confirm saves only when
			 * the text differs, so "5" to "10" saves while leaving "5" does nothing; an emptied
			 * field is saved as the empty string.
			 */
			private void editTextClick(final MTO_SettingsHelper setting, int type)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(setting.getPreferenceName());

				// Set an EditText view to get user input
				final EditText input = new EditText(mContext);
				input.setText(setting.getValue());

				switch (type)
				{
				case MTO_SettingsHelper.PREFTYPE_EDITNUMBER:
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
					break;
				case MTO_SettingsHelper.PREFTYPE_EDITDECIMAL:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						input.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
					}
					break;
				}
				builder.setView(input);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (!setting.getValue().equals(input.getText().toString()))
						{
							setting.setValue(input.getText().toString());
							setting.save();
							notifyDataSetChanged();
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.show();
				// Focuses the input after the dialog is shown.
				input.requestFocus();
			}
		}
	}

	/**
	 * Continues the password change started in changePassword; only RESULT_OK results are acted
	 * on. Request 1 means the current credential was verified, so a CREATE lockscreen opens for
	 * the chosen type. Request 2 carries the new credential in the "value" extra, which
	 * changePassword applies with mChangeToHashType. An OK result for request 2 is expected to
	 * carry data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 2:
				MTO.getRepository().changePassword(mChangeToHashType, data.getStringExtra("value"));
				break;

			case 1:
				switch (mChangeToHashType)
				{
				case MTO_Repository.HASHTYPE_PWD:
					// Password and pattern screens receive the repository's default policy when
					// its type is above 0, and 0 otherwise. The PIN screen always receives 0.
					new MTO_Lockscreen(this, MTO_Repository.HASHTYPE_PWD, MTO_Lockscreen.CREATE, 2, 0, true, (MTO.getRepository().getType() > 0 ? MTO.getRepository().getDefaultPolicy() : 0));
					break;

				case MTO_Repository.HASHTYPE_CODE:
					new MTO_Lockscreen(this, MTO_Repository.HASHTYPE_CODE, MTO_Lockscreen.CREATE, 2, 0, true, 0);
					break;

				case MTO_Repository.HASHTYPE_PATTERN:
					new MTO_Lockscreen(this, MTO_Repository.HASHTYPE_PATTERN, MTO_Lockscreen.CREATE, 2, 0, true, (MTO.getRepository().getType() > 0 ? MTO.getRepository().getDefaultPolicy() : 0));

					break;
				}
				break;
			}
		}
	}
}
