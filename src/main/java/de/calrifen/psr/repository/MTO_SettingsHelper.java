/*
 * Models one settings row by holding a preference code, a type code and a string value. It maps
 * the code to a localized label and persists edits. save() dispatches on the preference code.
 * Repository-backed cases parse and normalize mValue, write it into the object returned by
 * MTO.getRepository() and call its save(). Most numeric cases then read the stored value back into
 * mValue, so the caller shows what was kept. Quick-access cases write through MTO_AndroidSettings
 * instead. Unparsable numbers fall back to 0, or to 1.0 for the size factor. Some inputs trigger a
 * centered Toast through the held Context.
 */
package de.calrifen.psr.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.R;

public class MTO_SettingsHelper {

	/**
	 * Used for string lookups, toasts and shared preferences, so it must be non-null before
	 * calling getPreferenceName or any save case that toasts.
	 */
	private Context				context;

	/**
	 * One of the CAT_ or PREF_ codes below. It selects the branch taken in both getPreferenceName
	 * and save.
	 */
	public int					mPreference			= 0;
	/**
	 * One of the PREFTYPE_ codes. None of this class's methods read it.
	 */
	public int					mPreferenceType		= 0;
	/**
	 * Raw text of the setting. save may rewrite it into the normalized or stored form.
	 */
	private String				mValue				= "";

	/**
	 * Category codes step by ten (0x01, 0x0A, 0x14 and so on up to 0x50), and most preference
	 * codes sit in the slots just after their category. Every code must differ from the others
	 * used in the same switch, because Java rejects duplicate case labels.
	 */
	public static final int		CAT_DATABASE		= 0x01;
	public static final int		CAT_SECURITY		= 0x0A;
	public static final int		CAT_SYNC_WLAN		= 0x14;
	public static final int		CAT_SYNC_DROPBOX	= 0x1E;
	public static final int		CAT_GENERAL			= 0x28;
	public static final int		CAT_INFO			= 0x32;
	public static final int		CAT_SYNC_DRIVE		= 0x3C;
	public static final int		CAT_QUICKACCESS		= 0x46;
	public static final int		CAT_SYNC_FILE		= 0x50;

	public static final int		PREF_DATABASE_NAME				= 0x02;
	public static final int		PREF_DATABASE_DESTROY_ATTEMPTS	= 0x03;
	public static final int		PREF_DATABASE_DESTROY_DATE		= 0x04;
	public static final int		PREF_DATABASE_PASSWORD			= 0x05;
	public static final int		PREF_DATABASE_STATISTIC			= 0x06;
	public static final int		PREF_DATABASE_MULTI				= 0x07;

	public static final int		PREF_SECURITY_INACTIVITY			= 0x0B;
	public static final int		PREF_SECURITY_WEBAUTOFILL			= 0x0C;
	public static final int		PREF_SECURITY_INACTIVITY_TIME		= 0x0E;
	public static final int		PREF_SECURITY_CLIPBOARDCLEAR_TIME	= 0x0F;

	public static final int		PREF_SYNC_WLAN_LAST		= 0x15;
	public static final int		PREF_SYNC_WLAN_IP		= 0x16;
	public static final int		PREF_SYNC_WLAN_PORT		= 0x17;
	public static final int		PREF_SYNC_WLAN_START	= 0x18;

	public static final int		PREF_SYNC_DROPBOX_AUTHENTICATE	= 0x1F;
	public static final int		PREF_SYNC_DROPBOX_DISCONNECT	= 0x20;
	public static final int		PREF_SYNC_DROPBOX_BACKUP		= 0x21;
	public static final int		PREF_SYNC_DROPBOX_RESTORE		= 0x22;
	public static final int		PREF_SYNC_DROPBOX_SYNC			= 0x23;
	public static final int		PREF_SYNC_DROPBOX_DEACTIVATED	= 0x24;

	public static final int		PREF_SYNC_FILE_BACKUP		= 0x51;
	public static final int		PREF_SYNC_FILE_RESTORE		= 0x52;
	public static final int		PREF_SYNC_FILE_SYNC			= 0x53;

	public static final int		PREF_SYNC_DRIVE_AUTHENTICATE	= 0x3D;
	public static final int		PREF_SYNC_DRIVE_DISCONNECT		= 0x3E;
	public static final int		PREF_SYNC_DRIVE_BACKUP			= 0x3F;
	public static final int		PREF_SYNC_DRIVE_RESTORE			= 0x40;
	public static final int		PREF_SYNC_DRIVE_SYNC			= 0x41;
	public static final int		PREF_SYNC_DRIVE_DEACTIVATED		= 0x42;
	public static final int		PREF_SYNC_DRIVE_SERVICE_DEPRECATED	= 0x43;

	public static final int		PREF_GENERAL_GEOFAV_AREA		= 0x2A;
	public static final int		PREF_GENERAL_FORMMANAGEMENT		= 0x2B;
	public static final int		PREF_GENERAL_COLOREDPASSWORDS	= 0x2D;
	public static final int		PREF_GENERAL_AIRPASS_PORT		= 0x29;
	public static final int		PREF_INFO_HELP					= 0x2C;

	public static final int		PREF_INFO_APPNAME	= 0x33;
	public static final int		PREF_INFO_VERSION	= 0x34;
	public static final int		PREF_INFO_LEGAL		= 0x35;
	public static final int		PREF_INFO_COUPON	= 0x36;
	public static final int		PREF_INFO_LICENSE	= 0x37;
	public static final int		PREF_INFO_RATE		= 0x38;
	public static final int		PREF_INFO_LOG_DISPLAY = 0x3A;

	public static final int		PREF_QUICKACCESS_BROWSER			= 0x47;
	public static final int		PREF_QUICKACCESS_BROWSER_DELAY		= 0x48;
	public static final int		PREF_QUICKACCESS_SIZE_FACTOR		= 0x49;
	public static final int		PREF_QUICKACECSS_CLOSETIME			= 0x4A;

	/**
	 * Type codes start at 0x64, above every category and preference code.
	 */
	public static final int		PREFTYPE_HEADER		= 0x64;
	public static final int		PREFTYPE_EDITTEXT	= 0x65;
	public static final int		PREFTYPE_EDITNUMBER	= 0x66;
	public static final int		PREFTYPE_EDITDECIMAL = 0x67;
	public static final int		PREFTYPE_CHECKBOX	= 0x69;
	public static final int		PREFTYPE_BUTTON		= 0x6A;
	public static final int		PREFTYPE_DATE		= 0x6B;
	public static final int		PREFTYPE_INFO		= 0x6E;

	/**
	 * Stores the arguments without checks. save needs a non-null value for the name, boolean, IP,
	 * air-pass and size-factor cases, which call methods on it. The integer parses turn null into
	 * 0 through NumberFormatException.
	 */
	public MTO_SettingsHelper(Context context, int preference, int preferencetype, String value) {
		this.context = context;
		this.mPreference = preference;
		this.mPreferenceType = preferencetype;
		this.mValue = value;
	}



	public void setValue(String value) {
		this.mValue = value;
	}

	/**
	 * Null, "0" and the literal text "null" all read back as "". For example, a port saved as 0
	 * leaves mValue "0", so the field shows empty.
	 */
	public String getValue() {
		if (mValue != null && !mValue.equals("0") && !mValue.equals("null")) {
			return this.mValue;
		} else {
			return "";
		}
	}

	/**
	 * Categories and preferences share one switch. Codes with no case, such as PREF_DATABASE_MULTI
	 * or PREF_SYNC_DRIVE_DEACTIVATED, yield "". The Dropbox, Drive and file sync actions reuse the
	 * same connect, backup, restore and sync strings.
	 */
	public String getPreferenceName() {
		String name;
		switch (mPreference) {
		case CAT_DATABASE:
			name = context.getString(R.string.settings_database);
			break;
		case CAT_INFO:
			name = context.getString(R.string.settings_info);
			break;
		case PREF_DATABASE_NAME:
			name = context.getString(R.string.settings_database_name);
			break;
		case PREF_DATABASE_DESTROY_ATTEMPTS:
			name = context.getString(R.string.settings_database_destroyattempts);
			break;
		case PREF_DATABASE_DESTROY_DATE:
			name = context.getString(R.string.settings_database_destroydate);
			break;
		case PREF_DATABASE_PASSWORD:
			name = context.getString(R.string.settings_database_password);
			break;
		case PREF_DATABASE_STATISTIC:
			name = context.getString(R.string.settings_database_statistic_title);
			break;
		case CAT_SECURITY:
			name = context.getString(R.string.settings_security);
			break;
		case PREF_SECURITY_INACTIVITY:
			name = context.getString(R.string.settings_security_inactivity);
			break;
		case PREF_SECURITY_INACTIVITY_TIME:
			name = context.getString(R.string.settings_security_inactivity_time);
			break;
		case PREF_SECURITY_WEBAUTOFILL:
			name = context.getString(R.string.settings_security_autowebentry);
			break;
		case PREF_SECURITY_CLIPBOARDCLEAR_TIME:
			name = context.getString(R.string.settings_security_clipboardclear_time);
			break;
		case CAT_SYNC_WLAN:
			name = context.getString(R.string.settings_sync);
			break;
		case PREF_SYNC_WLAN_LAST:
			name = context.getString(R.string.settings_sync_last);
			break;
		case PREF_SYNC_WLAN_IP:
			name = context.getString(R.string.settings_sync_ip);
			break;
		case PREF_SYNC_WLAN_PORT:
			name = context.getString(R.string.settings_sync_port);
			break;
		case PREF_SYNC_WLAN_START:
			name = context.getString(R.string.settings_sync_start);
			break;
		case CAT_SYNC_DROPBOX:
			// This category label is a fixed literal rather than a string resource, so it is not
			// localized.
			name = "Dropbox";
			break;
		case PREF_SYNC_DROPBOX_AUTHENTICATE:
			name = context.getString(R.string.sync_connect);
			break;
		case PREF_SYNC_DROPBOX_DISCONNECT:
			name = context.getString(R.string.sync_disconnect);
			break;
		case PREF_SYNC_DROPBOX_BACKUP:
			name = context.getString(R.string.sync_backup_title);
			break;
		case PREF_SYNC_DROPBOX_RESTORE:
			name = context.getString(R.string.sync_restore_title);
			break;
		case PREF_SYNC_DROPBOX_SYNC:
			name = context.getString(R.string.sync_title);
			break;
		case PREF_INFO_APPNAME:
			name = context.getString(R.string.app_name);
			break;
		case PREF_INFO_VERSION:
			name = context.getString(R.string.settings_info_version);
			break;
		case PREF_INFO_LEGAL:
			name = context.getString(R.string.settings_info_legal);
			break;
		case PREF_INFO_COUPON:
			name = context.getString(R.string.settings_info_coupon);
			break;
		case PREF_INFO_LICENSE:
			name = context.getString(R.string.license);
			break;
		case PREF_INFO_RATE:
			name = context.getString(R.string.settings_info_rate);
			break;
		case PREF_INFO_LOG_DISPLAY:
			name = context.getString(R.string.settings_info_display_log);
			break;
		case CAT_SYNC_DRIVE:
			name = context.getString(R.string.sync_drive);
			break;
		case PREF_SYNC_DRIVE_AUTHENTICATE:
			name = context.getString(R.string.sync_connect);
			break;
		case PREF_SYNC_DRIVE_DISCONNECT:
			name = context.getString(R.string.sync_disconnect);
			break;
		case PREF_SYNC_DRIVE_BACKUP:
			name = context.getString(R.string.sync_backup_title);
			break;
		case PREF_SYNC_DRIVE_RESTORE:
			name = context.getString(R.string.sync_restore_title);
			break;
		case PREF_SYNC_DRIVE_SYNC:
			name = context.getString(R.string.sync_title);
			break;
		case CAT_SYNC_FILE:
			name = context.getString(R.string.sync_file);
			break;
		case PREF_SYNC_FILE_BACKUP:
			name = context.getString(R.string.sync_backup_title);
			break;
		case PREF_SYNC_FILE_RESTORE:
			name = context.getString(R.string.sync_restore_title);
			break;
		case PREF_SYNC_FILE_SYNC:
			name = context.getString(R.string.sync_title);
			break;
		case CAT_GENERAL:
			name = context.getString(R.string.settings_general);
			break;
		case PREF_GENERAL_GEOFAV_AREA:
			name = context.getString(R.string.settings_general_geofav_radius);
			break;
		case PREF_GENERAL_FORMMANAGEMENT:
			name = context.getString(R.string.settings_general_form);
			break;
		case PREF_GENERAL_COLOREDPASSWORDS:
			name = context.getString(R.string.settings_general_coloredpasswords);
			break;
		case PREF_GENERAL_AIRPASS_PORT:
			name = context.getString(R.string.settings_general_airpass_port);
			break;
		case PREF_INFO_HELP:
			name = context.getString(R.string.settings_general_help);
			break;
		case CAT_QUICKACCESS:
			name = context.getString(R.string.quickaccess);
			break;
		case PREF_QUICKACCESS_BROWSER:
			name = context.getString(R.string.quickaccess_setting_browser);
			break;
		case PREF_QUICKACCESS_BROWSER_DELAY:
			name = context.getString(R.string.quickaccess_setting_browser_delay);
			break;
		case PREF_QUICKACCESS_SIZE_FACTOR:
			name = context.getString(R.string.quickaccess_setting_size_factor);
			break;
		case PREF_QUICKACECSS_CLOSETIME:
			name = context.getString(R.string.quickaccess_setting_close_time);
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * Codes without a case here, including categories and button-style entries, do nothing. Only
	 * the repository-backed cases call MTO.getRepository().save().
	 */
	public void save() {
		switch (this.mPreference) {
		case PREF_DATABASE_NAME:
			// Apostrophes are stripped before the name is validated, so the stored name never
			// contains one.
			this.mValue = mValue.replaceAll("'", "");
			// If the name already exists or is empty, mValue reverts to the current repository
			// name, a toast explains why, and nothing is saved. Otherwise the name is applied, the
			// stored hash is cleared, and the repository is saved.
			switch (MTO_Repository.checkDatabaseName(this.mValue)) {
			case MTO_Repository.ERRORCODE_DATABASE_NAME_EXISTING:
				this.mValue = MTO.getRepository().getName();
				Toast name_existing = Toast.makeText(this.context, R.string.notification_name_existing, Toast.LENGTH_LONG);
				name_existing.setGravity(Gravity.CENTER, 0, 0);
				name_existing.show();
				break;
			case MTO_Repository.ERRORCODE_DATABASE_NAME_EMPTY:
				this.mValue = MTO.getRepository().getName();
				Toast name_empty = Toast.makeText(this.context, R.string.notification_name_empty, Toast.LENGTH_LONG);
				name_empty.setGravity(Gravity.CENTER, 0, 0);
				name_empty.show();
				break;
			default:
				MTO.getRepository().setName(this.mValue);
				MTO.getRepository().setHash("");
				MTO.getRepository().save();
				break;
			}
			break;
		case PREF_DATABASE_DESTROY_ATTEMPTS:
			try {
				int loginAttempts = Integer.parseInt(this.mValue);
				// Values of 2 or less, including negatives, become 0 and show a toast. Larger
				// values are capped at 999. For example, "1" gives 0 with a toast, "1500" gives
				// 999, and "abc" gives 0 without a toast.
				if (loginAttempts <= 2) {
					loginAttempts = 0;
					Toast loginattempts_message = Toast.makeText(this.context, R.string.notification_loginattempts_message,
							Toast.LENGTH_LONG);
					loginattempts_message.setGravity(Gravity.CENTER, 0, 0);
					loginattempts_message.show();
				}
				loginAttempts = Math.min(loginAttempts, 999);
				MTO.getRepository().setLoginAttempts(loginAttempts);
			} catch (NumberFormatException e) {
				MTO.getRepository().setLoginAttempts(0);
			}
			MTO.getRepository().save();
			// Reading the count back means mValue shows the clamped value, e.g. "999" after
			// entering "1500".
			this.mValue = String.valueOf(MTO.getRepository().getLoginAttempts());
			break;
		case PREF_DATABASE_DESTROY_DATE:
			try {
				// The lock date is parsed as a long, and unparsable text stores 0L.
				MTO.getRepository().setLockDate(Long.parseLong(this.mValue));
			} catch (NumberFormatException e) {
				MTO.getRepository().setLockDate(0L);
			}
			MTO.getRepository().save();
			this.mValue = String.valueOf(MTO.getRepository().getLockDate());
			break;
		case PREF_SECURITY_INACTIVITY:
			// Only the exact text "true" enables the option. Anything else, including "TRUE",
			// disables it.
			MTO.getRepository().setInactiveLock(this.mValue.equals("true"));
			MTO.getRepository().save();
			break;
		case PREF_SECURITY_WEBAUTOFILL:
			MTO.getRepository().setWebAutoFill(this.mValue.equals("true"));
			MTO.getRepository().save();
			break;
		case PREF_SECURITY_INACTIVITY_TIME:
			try {
				// Same parse-or-zero pattern as the other integer settings, with no range check
				// before storing.
				MTO.getRepository().setInactiveTime(Integer.parseInt(this.mValue));
			} catch (NumberFormatException e) {
				MTO.getRepository().setInactiveTime(0);
			}
			MTO.getRepository().save();
			this.mValue = String.valueOf(MTO.getRepository().getInactiveTime());
			break;
		case PREF_SECURITY_CLIPBOARDCLEAR_TIME:
			try {
				MTO.getRepository().setClearClipboardTime(Integer.parseInt(this.mValue));
			} catch (NumberFormatException e) {
				MTO.getRepository().setClearClipboardTime(0);
			}
			MTO.getRepository().save();
			this.mValue = String.valueOf(MTO.getRepository().getClearClipboardTime());
			break;
		case PREF_SYNC_WLAN_IP:
			this.mValue = this.mValue.replace(" ", "");
			MTO.getRepository().setSyncIp(this.mValue);
			MTO.getRepository().save();
			this.mValue = MTO.getRepository().getSyncIp();
			break;
		case PREF_SYNC_WLAN_PORT:
			try {
				MTO.getRepository().setSyncPort(Integer.parseInt(this.mValue));
			} catch (NumberFormatException e) {
				MTO.getRepository().setSyncPort(0);
			}
			MTO.getRepository().save();
			this.mValue = String.valueOf(MTO.getRepository().getSyncPort());
			break;
		case PREF_GENERAL_GEOFAV_AREA:
			try {
				MTO.getRepository().setGeoFavArea(Integer.parseInt(this.mValue));
			} catch (NumberFormatException e) {
				MTO.getRepository().setGeoFavArea(0);
			}
			MTO.getRepository().save();
			this.mValue = String.valueOf(MTO.getRepository().getGeoFavArea());
			break;
		case PREF_GENERAL_COLOREDPASSWORDS:
			MTO.getRepository().setColoredPasswords(this.mValue.equals("true"));
			MTO.getRepository().save();
			break;
		case PREF_GENERAL_AIRPASS_PORT:
			try {
				// a special input toggles a hidden option flag instead of setting the port
				if (mValue.equals("SPECIAL_CODE_PLACEHOLDER")) {
					SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("options", Context.MODE_PRIVATE);
					// If the flag is already set, the whole "options" preferences file is cleared,
					// not just this key. Otherwise the flag is set to true. commit() writes both
					// changes synchronously.
					if (preferences.getBoolean("ylBETgZqP", false)) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.clear();
						edit.commit();
					} else {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("ylBETgZqP", true);
						edit.commit();
					}
					// This break leaves the outer switch, so the repository is neither saved nor
					// read back, and mValue keeps the entered text.
					break;
				} else {
					MTO.getRepository().setAirPassPort(Integer.parseInt(this.mValue));
				}
			} catch (NumberFormatException e) {
				// Any other non-numeric input stores port 0.
				MTO.getRepository().setAirPassPort(0);
			}
			MTO.getRepository().save();
			this.mValue = String.valueOf(MTO.getRepository().getAirPassPort());
			break;
		case PREF_QUICKACCESS_BROWSER:
			// The value goes through as text. MTO_AndroidSettings.setPropertyValue ignores an
			// empty string, so an empty value leaves the stored setting unchanged.
			MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_BROWSER, String.valueOf(this.mValue));
			break;
		case PREF_QUICKACCESS_BROWSER_DELAY:
			try {
				// The parse only validates the input, and the entered text is stored unchanged,
				// e.g. "05" stays "05". Text that fails to parse, such as " 5" with a space,
				// stores "0".
				Integer.parseInt(this.mValue);
				MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_BROWSER_DELAY, this.mValue);
			} catch (NumberFormatException e) {
				MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_BROWSER_DELAY, String.valueOf(0));
			}
			break;
		case PREF_QUICKACCESS_SIZE_FACTOR:
			try {
				// A comma is accepted as the decimal separator, and the result is clamped to the
				// range 0.8–2.0. For example, "2,5" becomes 2.5 and is stored as "2.0", while
				// "0,5" is stored as "0.8".
				this.mValue = this.mValue.replace(',', '.');
				double sizefactor = Double.parseDouble(this.mValue);
				if (sizefactor > 2.0) {
					sizefactor = 2.0;
				} else if (sizefactor < 0.8) {
					sizefactor = 0.8;
				}
				// Only the stored copy is clamped. mValue keeps the unclamped text, e.g. "3" while
				// "2.0" is saved.
				MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_SIZE_FACTOR, String.valueOf(sizefactor));
			} catch (NumberFormatException e) {
				MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_SIZE_FACTOR, String.valueOf(1.0));
			}
			break;
		case PREF_QUICKACECSS_CLOSETIME:
			try {
				// Like the browser delay, the valid text is stored as entered. Invalid input
				// stores "0" here, whereas MTO_AndroidSettings falls back to 30 only when no row
				// exists.
				Integer.parseInt(this.mValue);
				MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_CLOSETIME, this.mValue);
			} catch (NumberFormatException e) {
				MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.QUICKACCESS_CLOSETIME, String.valueOf(0));
			}
		}
	}
}
