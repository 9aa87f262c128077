/*
 * Shared helpers for the sync code: converting between epoch milliseconds and a fourteen-digit
 * day-month-year-hour-minute-second text, escaping text for XML and back, lenient number and tag
 * parsing, and mapping sync keys to local row ids. The id lookups try the uuid first and fall back
 * to a psrId or name only when that finds nothing, returning 0 when no row matches. Static methods
 * need no instance; the database lookups are instance methods that query MTO.getDatabase()
 * directly, most limited to the repository from MTO.getRepository().
 */
package de.calrifen.psr.sync;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import de.calrifen.psr.MTO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MTO_SyncHelper {

	public final static String SYNC_SALT = "aaMP1TKX%8F0<UuwX4lQi%58wMz2pGIwkD4lSH(jI,2Hu;Ey!Y#atd4PtP8hrhCTlieyH4*1k1zMkfkHF6Tnyj*KFPUb:L?KWhUt" ;  	
		
	/**
	 * 0 becomes the empty string, which psrDateToMs turns back into 0; milliseconds are dropped
	 * and the device's default time zone is used.
	 */
	public static CharSequence msToPsrDate(long ms) {
		// Locale.US keeps the digits ASCII whatever the device's language, as other devices and the
		// desktop program read them; HH is the hour 00-23, as Android's kk wrote it
		return ms == 0 ?
				"" :
				new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(ms);
	}
	
	/**
	 * Reads fixed positions: day 0-1, month 2-3, year 4-7, hour 8-9, minute 10-11, second 12-13,
	 * in the default time zone as msToPsrDate writes them. Null, empty, shorter or unparsable text
	 * gives 0; characters past the fourteenth are ignored.
	 */
	public static long psrDateToMs(String psrDate) {
		if(!TextUtils.isEmpty(psrDate)) {
			int day = 0;
			int month = 0;
			int year = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			try {
				day = Integer.parseInt(psrDate.substring(0, 2));
				month = Integer.parseInt(psrDate.substring(2, 4));
				year = Integer.parseInt(psrDate.substring(4, 8));
				hour = Integer.parseInt(psrDate.substring(8, 10));
				minute = Integer.parseInt(psrDate.substring(10, 12));
				second = Integer.parseInt(psrDate.substring(12, 14));
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			
			Calendar cal = Calendar.getInstance();
			// Calendar months start at 0, hence month - 1; the calendar is lenient, so a month of
			// 13 rolls into the next year rather than failing, and MILLISECOND is cleared because
			// set keeps the current time's milliseconds.
			cal.set(year, month - 1, day, hour, minute, second);
			cal.set(Calendar.MILLISECOND, 0);
			
			return cal.getTimeInMillis();
			
		} else {
			return 0;
		}
	}
	
	/**
	 * The empty string means the id has no form in the current repository.
	 */
	public String getPsrIdFromFormId(int formId) {
		String psrId = "";
		String projection[] = {"_id", "psrId"};
		Cursor cursor = MTO.getDatabase().getReadableDatabase().query("Forms", 
                projection,
                "_id=" + formId + " AND " + "repository" + "=" + MTO.getRepository().getID(),
                null, null, null, null);
		
		if (cursor.moveToFirst())
		{
			psrId = String.valueOf(cursor.getInt(cursor.getColumnIndex("psrId")));
		}
		
		cursor.close();
		
		return psrId;
	}
	
	/**
	 * The ampersand goes first so the references added by the later replacements are not escaped
	 * again; null is returned unchanged.
	 */
	public static String xmlEncode(String text) {
		if(text != null) {
			text = text.replace("&", "&amp;");
			text = text.replace("'", "&#39;");
			text = text.replace("<", "&#60;");
			text = text.replace(">", "&#62;");
			text = text.replace("Ã„", "&#196;");
			text = text.replace("Ã–", "&#214;");
			text = text.replace("Ãœ", "&#220;");
			text = text.replace("Ã¤", "&#228;");
			text = text.replace("Ã¶", "&#246;");
			text = text.replace("Ã¼", "&#252;");
			text = text.replace("ÃŸ", "&#223;");
			text = text.replace("\n", "&#10;");
		}
		return text;
	}
	
	/**
	 * &amp; is decoded last so an escaped reference stays literal: the text &#60; encodes to
	 * &amp;#60;, which no earlier replacement matches, and the last step yields &#60; rather than
	 * <.
	 */
	public static String xmlDecode(String text) {
		if(text != null) {
			text = text.replace("&#10;", "\n");
			text = text.replace("&#39;", "'");
			text = text.replace("&#60;", "<");
			text = text.replace("&#62;", ">");
			text = text.replace("&#196;", "Ã„");
			text = text.replace("&#214;", "Ã–");
			text = text.replace("&#220;", "Ãœ");
			text = text.replace("&#228;", "Ã¤");
			text = text.replace("&#246;", "Ã¶");
			text = text.replace("&#252;", "Ã¼");
			text = text.replace("&#223;", "ÃŸ");
			text = text.replace("&amp;", "&");
		}
		return text;
	}
	
	/**
	 * Null, empty or unparsable text, including values beyond the int range, gives 0 silently.
	 */
	public static int getIntValue(String value) {
		int id = 0;
		try {
			if(!TextUtils.isEmpty(value)) {
				id = Integer.parseInt(value);
			}
		} catch (NumberFormatException e) {}
		return id;
	}
	
	/**
	 * Unlike getIntValue, null and empty text reach parseLong, whose exception is printed before 0
	 * is returned.
	 */
	public static long getLongValue(String value) {
		long id = 0;
		try {
			id = Long.parseLong(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Takes the first matching element at any depth, not only a direct child, and decodes its
	 * whole text content; a missing tag gives the empty string.
	 */
	public static String getTextValue(String tag, Element element) {
		String value = "";
		NodeList nodelist = element.getElementsByTagName(tag);
		if (nodelist != null && nodelist.getLength() > 0) {
			Element subElement = (Element) nodelist.item(0);
			value = xmlDecode(subElement.getTextContent());
		}
		return value;
	}
	
	/**
	 * Empty string when the form id has no row in the current repository.
	 */
	public String getFormUuid(int formId) {
		String uuid = "";
		
		String[] projection = {"uuid"};
		String whereClause = "_id = " + formId + " AND " + "repository" + " = " + MTO.getRepository().getID();
		Cursor cursor = MTO.getDatabase().getReadableDatabase().query("Forms", projection, whereClause, null, null, null, null);
		if(cursor.moveToFirst()) {
			uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		}
		cursor.close();
		
		return uuid;
	}
	
	/**
	 * As getFormUuid, for the Datas table.
	 */
	public String getDataUuid(int dataId) {
		String uuid = "";
		
		String[] projection = {"uuid"};
		String whereClause = "_id = " + dataId + " AND " + "repository" + " = " + MTO.getRepository().getID();
		Cursor cursor = MTO.getDatabase().getReadableDatabase().query("Datas", projection, whereClause, null, null, null, null);
		if(cursor.moveToFirst()) {
			uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		}
		cursor.close();
		
		return uuid;
	}
	
	/**
	 * Both steps are limited to the current repository and, when dataType is above 0, to that
	 * type. The uuid is quoted with sqlEscapeString; the numbers go into the SQL directly. With an
	 * empty uuid and psrId 7 only the psrId query runs; an empty uuid with psrId 0 returns 0
	 * without a query.
	 */
	public int getDataId(String uuid, int psrId, int dataType) {
		int id = 0;
		String[] projection = {"_id"};
		Cursor cursor = null;
		String whereClause = "";
		
		if(!TextUtils.isEmpty(uuid)) {
			whereClause = "uuid = " + DatabaseUtils.sqlEscapeString(uuid) + " AND " + "repository" + " = " + MTO.getRepository().getID();
			if(dataType > 0) {
				whereClause += " AND dataType = " + dataType;
			}
			cursor = MTO.getDatabase().getReadableDatabase().query("Datas", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		
		if(id == 0 && psrId > 0) {
			whereClause = "psrId = " + psrId + " AND " + "repository" + " = " + MTO.getRepository().getID();
			if(dataType > 0) {
				whereClause += " AND dataType = " + dataType;
			}
			cursor = MTO.getDatabase().getReadableDatabase().query("Datas", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		
		if(cursor != null) cursor.close();
		
		return id;
	}
	
	/**
	 * As getDataId on Forms, without the type filter.
	 */
	public int getFormId(String uuid, int psrId) {
		int id = 0;
		String[] projection = {"_id"};
		Cursor cursor = null;
		String whereClause = "";
		
		if(!TextUtils.isEmpty(uuid)) {
			whereClause = "uuid = " + DatabaseUtils.sqlEscapeString(uuid) + " AND " + "repository" + " = " + MTO.getRepository().getID();
			cursor = MTO.getDatabase().getReadableDatabase().query("Forms", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		
		if(id == 0 && psrId > 0) {
			whereClause = "psrId = " + psrId + " AND " + "repository" + " = " + MTO.getRepository().getID();
			cursor = MTO.getDatabase().getReadableDatabase().query("Forms", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		
		if(cursor != null) cursor.close();
		
		return id;
	}
	
	/**
	 * FormFields is not limited to a repository here; a formId above 0 adds form = formId to both
	 * steps, so formId 12 and uuid u first query form = 12 AND uuid ='u', while formId 0 uses the
	 * uuid alone.
	 */
	public int getFormFieldId(int formId, String uuid, int psrId) {
		int id = 0;
		String[] projection = {"_id"};
		Cursor cursor = null;
		String whereClause = "";
		if(formId > 0) {
			whereClause = "form" + " = " + formId;
		}
		if(!TextUtils.isEmpty(uuid)) {
			if(!TextUtils.isEmpty(whereClause)) whereClause += " AND ";
			whereClause += "uuid =" + DatabaseUtils.sqlEscapeString(uuid);
			cursor = MTO.getDatabase().getReadableDatabase().query("FormFields", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		if(id == 0 && psrId > 0) {
			// the fallback keeps the form condition but not the uuid condition that found nothing
			whereClause = formId > 0 ? "form" + " = " + formId + " AND " : "";
			whereClause += "psrId = " + psrId;
			cursor = MTO.getDatabase().getReadableDatabase().query("FormFields", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		if(cursor != null) cursor.close();
		
		return id;
	}
	
	/**
	 * As getFormFieldId on PasswordFields, with the field name as the fallback key, passed as a
	 * bound argument.
	 */
	public int getPasswordFieldId(int passwordId, String uuid, String name) {
		int id = 0;
		String[] projection = {"_id"};
		Cursor cursor = null;
		String whereClause = "";
		if(passwordId > 0) {
			whereClause = "password" + " = " + passwordId;
		}
		if(!TextUtils.isEmpty(uuid)) {
			if(!TextUtils.isEmpty(whereClause)) whereClause += " AND ";
			whereClause += "uuid = " + DatabaseUtils.sqlEscapeString(uuid);
			cursor = MTO.getDatabase().getReadableDatabase().query("PasswordFields", projection, whereClause, null, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		if(id == 0 && !TextUtils.isEmpty(name)) {
			// the fallback keeps the password condition but not the uuid condition that found nothing
			whereClause = passwordId > 0 ? "password" + " = " + passwordId + " AND " : "";
			whereClause += "passwordFieldName = ?";
			cursor = MTO.getDatabase().getReadableDatabase().query("PasswordFields", projection, whereClause, new String[] { name }, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		if(cursor != null) cursor.close();
		
		return id;
	}
	
	/**
	 * As getFormId on Policies, with psrId as the first parameter.
	 */
	public int getPolicyId(int psrId, String uuid) {
		int id = 0;
		String[] projection = {"_id"};
		Cursor cursor = null;
		String whereClause = "";
		if(!TextUtils.isEmpty(uuid)) {
			whereClause = "uuid = " + DatabaseUtils.sqlEscapeString(uuid) + " AND " + "repository = " + MTO.getRepository().getID();
			cursor = MTO.getDatabase().getReadableDatabase().query("Policies", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		if(id == 0 && psrId > 0) {
			whereClause = "psrId = " + psrId + " AND " + "repository = " + MTO.getRepository().getID();
			cursor = MTO.getDatabase().getReadableDatabase().query("Policies", projection, whereClause, null, null, null, null);
			if(cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} else {
				id = 0;
			}
		}
		if(cursor != null) cursor.close();
		
		return id;
	}
	
	/**
	 * Table and column go into the SQL unquoted, so an unknown name makes the query throw; a
	 * missing row gives 0.
	 */
	public long getChangeDateFromTable(String table, String column, int id) {
		long date = 0;
		
		String[] projection = {column};
		String whereClause = "_id = " + id;
		Cursor cursor = MTO.getDatabase().getReadableDatabase().query(table, projection, whereClause, null, null, null, null);
		if(cursor.moveToFirst()) {
			date = cursor.getLong(cursor.getColumnIndex(column));
		}
		cursor.close();
		
		return date;
	}
	
	/**
	 * 1 stays 1 and 3 becomes 2; every other code, 2 included, gives 0.
	 */
	public static int getSyncHashTypeImport(int hashType) {
		int type = 0;
		switch(hashType) {
		case 1:
			type = 1;
			break;
		case 3:
			type = 2;
			break;
		}
		
		return type;
	}
}
