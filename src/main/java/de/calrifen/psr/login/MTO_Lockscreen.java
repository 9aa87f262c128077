/*
 * Holds the lock screen's shared constants and starts LockscreenActivity; constructing an instance
 * immediately launches it for a result with the given options as extras.
 */
package de.calrifen.psr.login;

import android.app.Activity;
import android.content.Intent;

public class MTO_Lockscreen
{
	public static final String NUMPAD_0 = "0";
	public static final String NUMPAD_1 = "1";
	public static final String NUMPAD_2 = "2";
	public static final String NUMPAD_3 = "3";
	public static final String NUMPAD_4 = "4";
	public static final String NUMPAD_5 = "5";
	public static final String NUMPAD_6 = "6";
	public static final String NUMPAD_7 = "7";
	public static final String NUMPAD_8 = "8";
	public static final String NUMPAD_9 = "9";

	/**
	 * Tokens that generateTextFromPattern appends for the nine grid cells in row-major order;
	 * changing any of them changes the text produced for every pattern.
	 */
	public static final String P1 = "1aQ!";
	public static final String P2 = "2sW#";
	public static final String P3 = "3dE\u00a7";
	public static final String P4 = "4fR$";
	public static final String P5 = "5gT+";
	public static final String P6 = "6hZ&";
	public static final String P7 = "7jU/";
	public static final String P8 = "8kI(";
	public static final String P9 = "9lO)";

	/**
	 * Values for the mode extra, which LockscreenActivity compares to choose between checking and
	 * creating.
	 */
	public static final int VERIFY = 10;
	public static final int CREATE = 11;

	public static final int REQUESTCODE = 20;

	public MTO_Lockscreen(Activity activity, int hashType, int mode, int requestCode, int loginTries,
			boolean disableLoginAttempts, int policyId)
	{
		// These keys must match those read in LockscreenActivity. The result reaches the caller's
		// onActivityResult under requestCode, with value on success or destroyDatabase after too
		// many failures.
		Intent intent = new Intent(activity, LockscreenActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("tries", loginTries);
		intent.putExtra("type", hashType);
		intent.putExtra("disableTries", disableLoginAttempts);
		intent.putExtra("policyId", policyId);

		activity.startActivityForResult(intent, requestCode);
	}
}
