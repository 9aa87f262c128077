/*
 * Builds the HTML page that the AirPass server sends. It reads webview.html from the assets and
 * replaces each "{enc_data}" placeholder with a Base64-encoded JSON text. The JSON is one object:
 * the settings and labels from buildJsonSettings, then a Records array with one entry per
 * password, holding its first parent folder and the fields and comments from buildJsonPassword.
 * Folder names, field values, comments and the Hash entry are encrypted with MTO_Aes under the
 * PIN, while labels, field names and flags stay plain. modifyFile changes mFile in place, so a
 * second call on the same instance finds no placeholder left and returns the same text.
 */
package de.calrifen.psr.airpass;

import static de.calrifen.psr.MTO_Controls.format;

import android.os.Build;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.crypt.MTO_Base64;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class MTO_AirPass {
	
	private MTO_Activity mActivity;
	private MTO_Aes mAes;
	private StringBuilder mFile;
	private String mPin;
	private ArrayList<MTO_Password> mPasswords;
	
	/**
	 * Neither format escapes its value, so free text from the database is passed through
	 * escapeJson first.
	 */
	private final String stringFormat = "\"%s\":\"%s\"";
	private final String intFormat = "\"%s\":%d";
	
	public MTO_AirPass(MTO_Activity activity, ArrayList<MTO_Password> passwords, String pin)
	{
		mActivity = activity;
		mPasswords = passwords;
		mPin = pin;
		mAes = new MTO_Aes();
		
		try {
			InputStream is = mActivity.getAssets().open("webview.html");
			
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			
			// The asset bytes are decoded with the platform default charset.
			mFile = new StringBuilder(new String(buffer));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String modifyFile()
	{
		replaceAll(mFile, "{enc_data}", buildJson());
		
		return mFile.toString();
	}
	
	
	
	/**
	 * The settings string ends with a comma and leaves its object open, so "Records" becomes a
	 * member of that same object and "]}" closes both. Two passwords give {…,"Records":
	 * [{"Folder":…,"Fields": […]},{…}]}, and an empty list gives "Records": [].
	 */
	public String buildJson()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(buildJsonSettings());
		
		sb.append("\"Records\": [");
		
		for (int i = 0; i < mPasswords.size(); i++) {
			sb.append("{");
			
			MTO_Password pwd = mPasswords.get(i);
			
			ArrayList<MTO_Folder> parents = pwd.getAllParentFolders(mActivity);
			// Only the first parent folder is sent. With no parent folder, the value is a single
			// unencrypted space.
			if(parents != null && parents.size() > 0)
				sb.append(format(stringFormat, "Folder", mAes.encrypt(parents.get(0).getName(), mPin, 256)) + ",");
			else
				sb.append(format(stringFormat, "Folder", " ") + ",");
			
			sb.append(buildJsonPassword(pwd));
			
			sb.append("}");
			
			// A comma is appended only between records, never after the last one.
			if(i < mPasswords.size()-1)
				sb.append(",");
		}
		
		sb.append("]}");
		
		// The whole JSON is Base64-encoded before it replaces the placeholder in the HTML.
		return MTO_Base64.encode(sb.toString(), false);
	}
	
	/**
	 * Returns an unclosed object prefix, "{" followed by key-value pairs that each end in a comma,
	 * which buildJson continues. DatabaseCloseBy is fixed at 60, and ExportDate is the time of the
	 * call.
	 */
	public String buildJsonSettings()
	{
		String jsonSettings = "{";
		String key = "Hash";
		String hash = "MATESO";
		
		// Hash is the only settings entry encrypted with the PIN; all other settings are sent as
		// plain text.
		jsonSettings += format(stringFormat, key, mAes.encrypt(hash, mPin, 256)) + ",";
		
		key = "Title";
		String title = mActivity.getString(R.string.airpass_title);
		jsonSettings += format(stringFormat, key, title) + ",";
		
		key = "DatabaseCloseBy";
		int timeout = 60;
		jsonSettings += format(intFormat, key, timeout) + ",";
		
		key = "LabelDatabase";
		String label = mActivity.getString(R.string.database);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "DatabaseName";
		String databaseName = MTO.getRepository().getName();
		// The repository name is escaped, but the string resources are inserted unescaped.
		jsonSettings += format(stringFormat, key, escapeJson(databaseName)) + ",";
		
		key = "LabelUser";
		label = mActivity.getString(R.string.airpass_device);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "UserName";
		String device = Build.MANUFACTURER.toUpperCase(Locale.getDefault()) + " " + Build.MODEL;
		jsonSettings += format(stringFormat, key, device) + ",";
		
		key = "LabelPassword";
		label = mActivity.getString(R.string.password);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelLogin";
		label = mActivity.getString(R.string.login);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelLogout";
		label = mActivity.getString(R.string.logout);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelSearchValue";
		label = mActivity.getString(R.string.airpass_searchvalue);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelSearch";
		label = mActivity.getString(R.string.search);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelBack";
		label = mActivity.getString(R.string.back);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelExportDate";
		label = mActivity.getString(R.string.airpass_created);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "ExportDate";
		String date = MTO_Controls.getFormattedDate(System.currentTimeMillis(), true, mActivity);
		jsonSettings += format(stringFormat, key, date) + ",";
		
		key = "Version";
		String version = mActivity.getString(R.string.app_version_name);
		jsonSettings += format(stringFormat, key, version) + ",";
		
		key = "LableRecordCount";
		label = mActivity.getString(R.string.airpass_record_count);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "load_wait";
		label = mActivity.getString(R.string.airpass_wait);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "WrongPass";
		label = mActivity.getString(R.string.airpass_wrong_password);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "LabelComments";
		label = mActivity.getString(R.string.airpass_comments);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "MainTableCol1";
		label = mActivity.getString(R.string.airpass_maintablecol1);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "MainTableCol2";
		label = mActivity.getString(R.string.airpass_maintablecol2);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "MainTableCol3";
		label = mActivity.getString(R.string.airpass_maintablecol3);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "MainTableCol4";
		label = mActivity.getString(R.string.airpass_maintablecol4);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "MainTableCol5";
		label = mActivity.getString(R.string.airpass_maintablecol5);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "DetailTableCol1";
		label = mActivity.getString(R.string.airpass_detailtablecol1);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		key = "DetailTableCol2";
		label = mActivity.getString(R.string.airpass_detailtablecol2);
		jsonSettings += format(stringFormat, key, label) + ",";
		
		return jsonSettings;
	}
	
	/**
	 * Returns "Fields": [...] and, if present, ,"Comments":"..." without surrounding braces,
	 * because buildJson adds the braces and the Folder entry. Boolean flags become 1 or 0, so a
	 * mandatory URL field gives "FieldMandatory":1,"FieldIsURL":1.
	 */
	public String buildJsonPassword(MTO_Password pwd)
	{
		StringBuilder sb = new StringBuilder();
		
		String key = "";
		ArrayList<MTO_PasswordField> fields = MTO_PasswordField.getAllPasswordFields(pwd.getPasswordID(), true);
		
		key = "Fields";
		sb.append("\"" + key + "\": [");
		
		for (int i = 0; i < fields.size(); i++) {
			MTO_PasswordField field = fields.get(i);
			
			sb.append("{");
			
			key = "FieldName";
			String pair = format(stringFormat, key, escapeJson(field.getName()));
			sb.append(pair + ",");
			
			key = "FieldType";
			int number = field.getType();
			sb.append(format(intFormat, key, number) + ",");
			
			key = "FieldLabel";
			pair = format(stringFormat, key, escapeJson(field.getLabel()));
			sb.append(pair + ",");
			
			key = "FieldMandatory";
			number = (field.getMandatory()) ? 1 : 0;
			sb.append(format(intFormat, key, number) + ",");
			
			key = "FieldIsURL";
			number = (field.getIsURL()) ? 1 : 0;
			sb.append(format(intFormat, key, number) + ",");
			
			key = "FieldIsEmail";
			number = (field.getIsEmail()) ? 1 : 0;
			sb.append(format(intFormat, key, number) + ",");
			
			key = "FieldIsCustom";
			number = (field.getCustomField()) ? 1 : 0;
			sb.append(format(intFormat, key, number) + ",");
			
			key = "FieldProtected";
			number = (field.getProtected()) ? 1 : 0;
			sb.append(format(intFormat, key, number) + ",");
			
			key = "value";
			// Only the field value is encrypted; name, label, type and flags stay readable.
			pair = format(stringFormat, key, mAes.encrypt(field.getValue(), mPin, 256));
			sb.append(pair);
			
			sb.append("}");
			
			if(i < fields.size()-1)
				sb.append(",");
		}
		
		sb.append("]");
		
		// The Comments key is left out entirely when the comments are null or empty.
		if(!TextUtils.isEmpty(pwd.getComments()))
		{
			key = "Comments";
			sb.append(",");
			sb.append(format(stringFormat, key, mAes.encrypt(pwd.getComments(), mPin, 256)));
		}
		
		return sb.toString();
	}
	
	/**
	 * Escapes a text for use inside a double-quoted JSON string. Quote and backslash get a
	 * backslash; control and non-ASCII chars become \\uXXXX, as the Base64 step keeps only
	 * the low byte of each char.
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replaces every occurrence of the literal target string
	 * in the source StringBuilder with the given replacement.
	 *
	 * @param sb source
	 * @param target the literal string to search for
	 * @param replacement the string to put in place of each occurrence
	 */
	public static void replaceAll(StringBuilder sb,String target,String replacement){
		int i=sb.indexOf(target);
		while(i!=-1){
			sb.replace(i, i+target.length(), replacement);
			// The search restarts after the inserted text, so a replacement that contains the
			// target is not matched again. Replacing "a" with "aa" in "a" moves i to 2, and
			// indexOf then returns -1.
			i+=replacement.length();
			i=sb.indexOf(target,i);
		}
	}
}
