/*
 * Stateless helpers used across screens. They cover column values, subselect SQL text, date and
 * time text, debug logging, locale-fixed formatting, GUIDs, the device IP address and a one-button
 * dialog.
 */
package de.calrifen.psr;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by all screens.
 */
public class MTO_Controls {

	/**
	 * Values are stored through ContentValues, so no escaping is needed: text is kept as it is.
	 */
	public static String sqlEncode(String value) {
		return value;
	}

	/**
	 * Inverse of sqlEncode; NULL columns give "".
	 */
	public static String sqlDecode(String value) {
		return value == null ? "" : value;
	}

	public static String getSubSelectSQLString(String alias, String column, String table, String where) {
		// Builds text only; every part goes in as given. E.g. ("n", "name", "T", "_id=1") gives
		// "(SELECT name FROM T WHERE _id=1) AS n".
		return "(SELECT " + column + " FROM " + table + " WHERE " + where + ") AS " + alias;
	}

	public static String getFormattedDate(long ms, boolean withTime, Context context) {
		// The pattern comes from string resources, so the date layout follows the app's
		// translations.
		String pattern = context.getString(withTime ? R.string.dateformat_datetime : R.string.dateformat_date);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
	}

	public static String getFormattedDate(int year, int month, int day, Context context) {
		Calendar calendar = Calendar.getInstance();
		// clear() removes the current time of day, so the result is midnight of the given day.
		calendar.clear();
		// Calendar months start at 0, so callers pass 1 to 12; e.g. month 3 becomes 2, which is
		// March.
		calendar.set(year, month - 1, day);
		return getFormattedDate(calendar.getTimeInMillis(), false, context);
	}

	public static String getFormattedTime(boolean withSeconds) {
		// Locale.US keeps Western digits whatever the device language is.
		return new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm", Locale.US).format(new Date());
	}

	public static String getStringDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static void log(String tag, String msg) {
		// String.valueOf turns a null tag or message into "null", so Log.d never receives null.
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static String format(String format, Object... args) {
		// Locale.US fixes '.' as the decimal mark; e.g. ("%.1f", 1.5) gives "1.5" even on a German
		// device.
		return String.format(Locale.US, format, args);
	}

	public static String getGuid() {
		// A random UUID as 36 upper-case characters with hyphens.
		return UUID.randomUUID().toString().toUpperCase(Locale.US);
	}

	/**
	 * The first address of a non-loopback interface, IPv4 or IPv6; "" if there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address.isLoopbackAddress())
						continue;
					if (useIPv4 && address instanceof Inet4Address)
						return address.getHostAddress();
					if (!useIPv4 && address instanceof Inet6Address) {
						String ip = address.getHostAddress();
						// An IPv6 host address can end in a zone after '%'; e.g. "fe80::1%wlan0"
						// gives "fe80::1".
						int zone = ip.indexOf('%');
						return zone < 0 ? ip : ip.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			// If listing the interfaces fails, the method falls through to "".
			e.printStackTrace();
		}
		return "";
	}

	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
