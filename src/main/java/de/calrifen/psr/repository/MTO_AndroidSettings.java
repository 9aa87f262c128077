/*
 * Stores per-repository key/value settings as text in the AndroidSettings table, keyed by property
 * name plus the current repository ID from MTO.getRepository(). Reading a property that has no row
 * falls back to a built-in default and tries to write that default back. setPropertyValue updates
 * an existing row and otherwise inserts one, using isPropertyExisting to choose between the two.
 */
package de.calrifen.psr.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.calrifen.psr.MTO;

import java.util.Locale;

public class MTO_AndroidSettings {

	public static final String	LOGACTIVE				= "logActive";
	public static final String	QUICKACCESS_BROWSER		= "qaBrowser";
	public static final String	QUICKACCESS_BROWSER_DELAY = "qaBrowserDelay";
	public static final String	QUICKACCESS_SIZE_FACTOR	= "qaSizeFactor";
	public static final String	QUICKACCESS_CLOSETIME	= "qaCloseTime";

	/**
	 * Returns "" for an empty name. A missing row gets its default written and returned.
	 */
	public static String getPropertyValue(String propertyName) {
		String propertyValue = "";

		if (!TextUtils.isEmpty(propertyName)) {
			final String[] projectProjection = new String[] { "propertyValue" };
			// The property name and the repository ID are bound as parameters.
			String sqlwhere = String.format(Locale.getDefault(),
					"%s = ? AND %s = ?",
					"propertyName",
					"repId");

			Cursor c = MTO.getDatabase().getReadableDatabase().query("AndroidSettings", projectProjection, sqlwhere, new String[] { propertyName, String.valueOf(MTO.getRepository().getID()) }, null, null, null);
			// On a miss, the default is returned even if the write-back fails. An unknown name
			// gets "" as its default, and setPropertyValue ignores empty values, so no row is
			// created for it.
			if (c != null && c.moveToFirst()) {
				propertyValue = c.getString(c.getColumnIndex("propertyValue"));
			} else {
				propertyValue = getDefault(propertyName);
				setPropertyValue(propertyName, getDefault(propertyName));
			}
			c.close();
		}

		return propertyValue;
	}

	/**
	 * Returns false for an empty name or an empty value, when no row changed, or when there is no
	 * row and the repository ID is 0 or below, which blocks the insert.
	 */
	public static boolean setPropertyValue(String propertyName, String propertyValue) {
		if (!TextUtils.isEmpty(propertyName) && !TextUtils.isEmpty(propertyValue)) {
			SQLiteDatabase db = MTO.getDatabase().getWritableDatabase();
			if (isPropertyExisting(propertyName)) {
				ContentValues values = new ContentValues();
				values.put("propertyValue", propertyValue);
				String sqlwhere = String.format(Locale.getDefault(),
						"%s = ? AND %s = ?",
						"propertyName",
						"repId");

				return db.update("AndroidSettings", values, sqlwhere, new String[] { propertyName, String.valueOf(MTO.getRepository().getID()) }) > 0;
			} else if (MTO.getRepository().getID() > 0) {
				ContentValues values = new ContentValues();
				values.put("propertyName", propertyName);
				values.put("propertyValue", propertyValue);
				values.put("repId", MTO.getRepository().getID());

				return db.insert("AndroidSettings", null, values) > 0;
			}
		}
		return false;
	}

	/**
	 * Defaults are stored as text, e.g. "false", "true", "0", "30" and "1.0". Any other name gets
	 * "".
	 */
	private static String getDefault(String propertyName) {
		if (!TextUtils.isEmpty(propertyName)) {
			if (propertyName.equals(LOGACTIVE))
				return String.valueOf(false);

			if (propertyName.equals(QUICKACCESS_BROWSER))
				return String.valueOf(true);

			if (propertyName.equals(QUICKACCESS_BROWSER_DELAY))
				return String.valueOf(0);

			if (propertyName.equals(QUICKACCESS_CLOSETIME))
				return String.valueOf(30);

			if (propertyName.equals(QUICKACCESS_SIZE_FACTOR))
				return String.valueOf(1.0);
		}
		return "";
	}

	/**
	 * Reports whether any row matches the name and current repository ID. The query selects only
	 * the name column, since only row presence matters.
	 */
	private static boolean isPropertyExisting(String propertyName) {
		boolean propertyExists = false;

		if (!TextUtils.isEmpty(propertyName)) {
			final String[] projectProjection = new String[] { "propertyName" };
			String sqlwhere = String.format(Locale.getDefault(),
					"%s = ? AND %s = ?",
					"propertyName",
					"repId");

			Cursor c = MTO.getDatabase().getReadableDatabase().query("AndroidSettings", projectProjection, sqlwhere, new String[] { propertyName, String.valueOf(MTO.getRepository().getID()) }, null, null, null);
			propertyExists = c.moveToFirst();
			c.close();
		}

		return propertyExists;
	}
}
