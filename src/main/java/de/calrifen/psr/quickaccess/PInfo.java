/*
 * Plain holder for an app's name, package, version and icon.
 */
package de.calrifen.psr.quickaccess;

import android.graphics.drawable.Drawable;

public class PInfo {
	public String appname = "";

	public String pname = "";

	public String versionName = "";

	public int versionCode = 0;

	public Drawable icon;
}
