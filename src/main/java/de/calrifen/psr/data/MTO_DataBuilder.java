/*
 * Builds the SQLite cursor for one list screen: the constructor fixes the list mode, parent id,
 * search text and geo flag, and getListData picks the query for that mode. Every query is limited
 * to the repository returned by MTO.getRepository() at call time, adds a form column through an
 * MTO_Controls sub-select and sorts by dataName with Android's LOCALIZED collation. A non-empty
 * search text is bound as the single ? of a LIKE on dataName, and an empty one drops that clause.
 * In geo mode the favourites cursor is read, filtered by distance to the current location and
 * replaced by a new query. The caller owns the returned cursor and must close it.
 */
package de.calrifen.psr.data;

import android.database.Cursor;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.geofav.MTO_GeoFav;
import de.calrifen.psr.password.MTO_Password;

import java.util.ArrayList;
import java.util.Locale;

public class MTO_DataBuilder {
	
	private MTO_Activity activity;
	/**
	 * Holds one of the DataActivity TAB_ constants; any other value makes getListData return null.
	 */
	private int mListMode;
	/**
	 * Read only in TAB_PASSWORD mode: a value above 0 lists the children of that parent, and 0 or
	 * less lists the top-level entries.
	 */
	private int mParentId;
	/**
	 * Must not be null, because every query calls equals on it. The empty string means no filter;
	 * any other text is bound to LIKE as it is, so it only matches part of a name if the caller
	 * puts SQL wildcards in it.
	 */
	private String mSearch;
	/**
	 * Only read in TAB_FAVORITES mode.
	 */
	private boolean mGeofav;
	
	public MTO_DataBuilder(MTO_Activity activity, int listmode, int parentId, String search, boolean geofav) {
		this.activity = activity;
		this.mListMode = listmode;
		this.mParentId = parentId;
		this.mSearch = search;
		this.mGeofav = geofav;
	}
	
	/**
	 * Returns null for an unknown list mode; any other result is an open cursor that the caller
	 * must close.
	 */
	public Cursor getListData() {
		Cursor cursor = null;
		switch (mListMode) {
		case DataActivity.TAB_ALLPASSWORDS:
			cursor = queryAllPasswords();
			break;
		case DataActivity.TAB_FAVORITES:
			cursor = queryFavorites();
			if (mGeofav) {
				// Replaces the favourites cursor with a narrower one; the first cursor is read
				// and closed there.
				cursor = queryGeoFavs(cursor);
			}
			break;
		case DataActivity.TAB_BOOKMARKS:
			cursor = queryBookmarks();
			break;
		case DataActivity.TAB_PASSWORD:
			if (mParentId > 0) {
				cursor = queryPasswordParents();
			} else {
				cursor = queryPasswords();
			}
			break;
		default:
			break;
		}
		
		return cursor;
	}
	
	/**
	 * Top-level entries: the NOT IN sub-select drops every data row whose id appears as dataId in
	 * DataParents. The LEFT JOIN keeps data rows with no Passwords row, with null pw columns, and
	 * there is no dataType filter, so every type is listed.
	 */
	private Cursor queryPasswords() {
		String queryString = "";
		String[] args = null;
		if (mSearch.equals("")) {
			queryString = String.format(Locale.getDefault(),
							 "SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s NOT IN (SELECT DISTINCT %s FROM %s) ORDER BY %s COLLATE LOCALIZED ASC",
							 "d._id AS data_id, d.dataName, d.dataType, d.dataDescription, d.repository, pw._id, pw.dataID",
					 		MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
							 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
							 "Datas d",
							 	"Passwords pw",
							 "data_id",
							 "pw.dataID",
							 "d.repository",
							 	MTO.getRepository().getID(),
							 "data_id",
						 		"dataId",
						 		"DataParents",
							 "d.dataName");
		} else {
			queryString = String.format(Locale.getDefault(),
					 			"SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s LIKE ? AND %s NOT IN (SELECT DISTINCT %s FROM %s) ORDER BY %s COLLATE LOCALIZED ASC",
					 		    "d._id AS data_id, d.dataName, d.dataType, d.dataDescription, d.repository, pw._id, pw.dataID",
					 		    MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
							 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
							 "Datas d",
							 	"Passwords pw",
							 "data_id",
							 "pw.dataID",
							 "d.repository",
							 	MTO.getRepository().getID(),
							 "d.dataName",
							 "data_id",
						 		"dataId", 
						 		"DataParents",
							 "d.dataName");
			// The LIKE ? is the only placeholder, so args holds just the search text; in the
			// empty-search branch args stays null, which rawQuery accepts for SQL without
			// placeholders.
			args = new String[] { mSearch };
		}
		return MTO.getDatabase().getReadableDatabase().rawQuery(queryString, args);			
	}
	
	/**
	 * Children of mParentId: the second LEFT JOIN adds the DataParents link of each row, and the
	 * WHERE on dp.parentId keeps only rows linked to that parent. Unlike queryPasswords, this
	 * query has no dataType filter and no check for other parents.
	 */
	private Cursor queryPasswordParents() {
		String queryString = "";
		String[] args = null;
		if (mSearch.equals("")) {
			queryString = String.format(Locale.getDefault(),
					    	"SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s = %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s = %s ORDER BY %s COLLATE LOCALIZED ASC",
					    	"d._id AS data_id,  d.dataName, d.dataDescription, d.dataType, d.repository, pw.dataID, pw._id, dp.dataId, dp.parentId",
						 	MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
						 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
						 "Datas d",
						 	"Passwords pw",
						 "data_id",
						 "pw.dataID",
						 "DataParents dp",
						 "data_id",
						 "dp.dataId",
						 "dp.parentId",
					 		mParentId,
					 	"d.repository", 
					 		MTO.getRepository().getID(), 
					 	"d.dataName");
		} else {
			queryString = String.format(Locale.getDefault(),
							"SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s = %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s LIKE ? ORDER BY %s COLLATE LOCALIZED ASC",
							"d._id AS data_id,  d.dataName, d.dataDescription, d.dataType, d.repository, pw.dataID, pw._id, dp.dataId, dp.parentId",
						 MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
						 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
						 "Datas d",
						 	"Passwords pw",
						 "data_id",
						 "pw.dataID",
						 "DataParents dp",
						 "data_id",
						 "dp.dataId",
						 "dp.parentId",
					 		mParentId,
					 	"d.repository", 
					 		MTO.getRepository().getID(), 
					 	"d.dataName", 
					 	"d.dataName");
			// Bound to the single LIKE ?; both dataName arguments above fill the LIKE column and
			// the ORDER BY column.
			args = new String[] { mSearch };
		}
		return MTO.getDatabase().getReadableDatabase().rawQuery(queryString, args);
	}
	
	/**
	 * Flat list of every entry whose dataType equals MTO_Data.TYPE_PASSWORD, whatever folder it
	 * sits in, because DataParents is not consulted.
	 */
	private Cursor queryAllPasswords()
	{
		String queryString = "";
		String[] args = null;
		if (mSearch.equals("")) {
			queryString = String.format(Locale.getDefault(),
								"SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s = %s ORDER BY %s COLLATE LOCALIZED ASC",
								"d._id AS data_id, d.dataType, d.dataName, d.repository, pw._id, pw.dataID",
							 MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
							 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
							 "Datas d",
							 	"Passwords pw",
							 "data_id",
							 "pw.dataID",
							 "d.repository",
							 	MTO.getRepository().getID(),
							 "d.dataType",
							 	MTO_Data.TYPE_PASSWORD,
							 "d.dataName");
		} else {
			queryString = String.format(Locale.getDefault(),
							"SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s LIKE ? ORDER BY %s COLLATE LOCALIZED ASC",
							"d._id AS data_id, d.dataType, d.dataName, d.repository, pw._id, pw.dataID",
							 MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
							 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
							 "Datas d",
							 	"Passwords pw",
							 "data_id",
							 "pw.dataID",
							 "d.repository",
							 	MTO.getRepository().getID(),
							 "d.dataType",
							 	MTO_Data.TYPE_PASSWORD,
							 "d.dataName",
							 "d.dataName");
			args = new String[] { mSearch };
		}
		return MTO.getDatabase().getReadableDatabase().rawQuery(queryString, args);			
	}
	
	/**
	 * The INNER JOIN needs a Passwords row for each entry, and pw.isFav must be 1. The
	 * geoFavLatitude and geoFavLongitude columns are selected so that queryGeoFavs can read them
	 * from this cursor.
	 */
	private Cursor queryFavorites() {
		String queryString = "";
		String[] args = null;
		if (mSearch.equals("")) {
			queryString = String.format(Locale.getDefault(),
							"SELECT %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s = %s ORDER BY %s COLLATE LOCALIZED ASC",
							"d._id AS data_id, d.repository, d.dataType, d.dataName, pw._id, pw.isFav, pw.geoFavLatitude, pw.geoFavLongitude",
						 	MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
						 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
						 "Datas d",
						 	"Passwords pw",
						 "data_id",
						 "pw.dataID",
						 "d.repository",
						 	MTO.getRepository().getID(),
						 "pw.isFav",
						 	"1",
						 "d.dataType",
						 	MTO_Data.TYPE_PASSWORD,
						 "d.dataName");
		} else {
			queryString = String.format(Locale.getDefault(),
							"SELECT %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s = %s AND %s LIKE ? ORDER BY %s COLLATE LOCALIZED ASC",
							"d._id AS data_id, d.repository, d.dataType, d.dataName, pw._id, pw.isFav, pw.geoFavLatitude, pw.geoFavLongitude",
						 	MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
						 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
						 "Datas d",
						 	"Passwords pw",
						 "data_id",
						 "pw.dataID",
						 "d.repository",
						 	MTO.getRepository().getID(),
						 "pw.isFav",
						 	"1",
						 "d.dataType",
						 	MTO_Data.TYPE_PASSWORD,
						 "d.dataName",
						 "d.dataName");
			args = new String[] { mSearch };
		}
		return MTO.getDatabase().getReadableDatabase().rawQuery(queryString, args);
	}
	
	/**
	 * Consumes and closes the incoming cursor, so the caller must use only the returned one. An
	 * empty incoming cursor makes moveToFirst false, which leaves both id lists empty.
	 */
	private Cursor queryGeoFavs(Cursor cursor) {
		
		MTO_GeoFav geoFav = new MTO_GeoFav(activity);
		ArrayList<Integer> favs = new ArrayList<Integer>();
		String queryString = "";
		
		// collect favorites that have geo coordinates
		if (cursor.moveToFirst()) {
			do {
				// Both coordinates must be non-empty; TextUtils.isEmpty also treats a SQL NULL,
				// read back as a null String, as empty, so such favourites are skipped.
				if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("geoFavLatitude")))
						&& !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("geoFavLongitude")))) {
					
					favs.add(cursor.getInt(cursor.getColumnIndex("data_id")));
					
				}
			} while (cursor.moveToNext());
		}
		
		// check favs if it is in geo radius
		ArrayList<Integer> geoFavList = new ArrayList<Integer>();
		for (int i = 0; i < favs.size(); i++) {
			// Each candidate is loaded by its data_id, one load per favourite with coordinates, so
			// that compareToCurrentLocation gets a full MTO_Password object.
			MTO_Password password = new MTO_Password();
			password.setID(favs.get(i));
			password.load(false);
			if (geoFav.compareToCurrentLocation(password)) {
				geoFavList.add(favs.get(i));
			}
		}
		
		// Repeats the favourites conditions without the LIKE clause and adds the id condition
		// built by getAndStatement from the entries that passed the location check.
		queryString =  String.format(Locale.getDefault(),
				"SELECT %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s = %s %s ORDER BY %s COLLATE LOCALIZED ASC",
				"d._id AS data_id, d.repository, d.dataType, d.dataName, pw._id, pw.isFav, pw.geoFavLatitude, pw.geoFavLongitude",
			 	MTO_Controls.getSubSelectSQLString("url", "value", "PasswordFields", "pw._id=password AND passwordFieldName=\"URL\""),
			 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
			 "Datas d",
			 	"Passwords pw",
			 "data_id",
			 "pw.dataID",
			 "d.repository",
			 	MTO.getRepository().getID(),
			 "pw.isFav",
			 	"1",
			 "d.dataType",
			 	MTO_Data.TYPE_PASSWORD,
			 	getAndStatement(geoFavList),
			 "d.dataName");
		
		// The first cursor is closed before the variable is pointed at the new result, since
		// nothing else holds a reference to it.
		cursor.close();
		cursor = MTO.getDatabase().getReadableDatabase().rawQuery(queryString, null);
		
		return cursor;
	}
	
	/**
	 * Builds the extra WHERE text from the id list. For [5, 9] the result is " AND data_id = 0 OR
	 * data_id = 5 OR data_id = 9"; an empty list gives only " AND data_id = 0".
	 */
	private String getAndStatement(ArrayList<Integer> list) {
		String s = " AND data_id = 0";

		for (int i = 0; i < list.size(); i++){
			s += " OR data_id = " + list.get(i);
		}
		return s;
	}
	
	/**
	 * One row per URL field: PasswordFields is joined on the password id, and the row is kept only
	 * when passwordFieldIsURL is 1, its value (aliased url) is not empty and the field name
	 * (aliased pwfname) is 'URL'. A password with several such fields yields several rows. The url
	 * comes from pf.value, so only the form sub-select is added.
	 */
	private Cursor queryBookmarks() {
		String queryString = "";
		String[] args = null;
		if (mSearch.equals("")) {
			queryString = String.format(Locale.getDefault(),
					"SELECT %s, %s FROM %s LEFT JOIN %s ON %s = %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s = 1 AND %s <> \"\" AND %s = 'URL' ORDER BY %s COLLATE LOCALIZED ASC",
					 "d._id AS data_id, d.dataName, d.dataType, d.repository, pw.dataID, pw._id, pf.passwordFieldName AS pwfname, pf.value AS url",
				 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
				 "Datas d",
				 	"Passwords pw",
				 "data_id",
				 "pw.dataID",
				 "PasswordFields pf",
				 "pw._id",
				 "pf.password",
				 "d.repository",
				 	MTO.getRepository().getID(),
				 "d.dataType",
				 	MTO_Data.TYPE_PASSWORD,
				 "pf.passwordFieldIsURL",
				 "url",
				 "pwfname",
				 "d.dataName");
		} else {
		queryString = String.format(Locale.getDefault(),
				"SELECT %s, %s FROM %s LEFT JOIN %s ON %s = %s LEFT JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s = 1 AND %s <> \"\" AND %s = 'URL' AND %s LIKE ? ORDER BY %s COLLATE LOCALIZED ASC",
				 "d._id AS data_id, d.dataName, d.dataType, d.repository, pw.dataID, pw._id, pf.passwordFieldName AS pwfname, pf.value AS url",
			 	MTO_Controls.getSubSelectSQLString("form", "formName", "Forms", "_id= d.form"),
			 "Datas d",
			 	"Passwords pw",
			 "data_id",
			 "pw.dataID",
			 "PasswordFields pf",
			 "pw._id",
			 "pf.password",
			 "d.repository",
			 	MTO.getRepository().getID(),
			 "d.dataType",
			 	MTO_Data.TYPE_PASSWORD,
			 "pf.passwordFieldIsURL",
			 "url",
			 "pwfname",
			 "d.dataName", 
			 "d.dataName");
		// Bound to the single LIKE ? on dataName.
		args = new String[] { mSearch };
		}
		return MTO.getDatabase().getReadableDatabase().rawQuery(queryString, args);
	}
}
