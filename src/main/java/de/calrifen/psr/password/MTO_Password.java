/*
 * Adds password-specific fields (comments, tags, favourite flag, geo coordinates) to a base data
 * record, keeping them in a Passwords row joined to the base record by dataID. save writes the
 * base record through super.save first, then inserts or updates the Passwords row; load follows
 * the same order when reading. The static finders query for matching record ids in the current
 * repository, then create and load one instance per id, which costs one more query per row. The
 * encrypt and decrypt flags decide whether comments and tags pass through mAes.
 */
package de.calrifen.psr.password;

import android.content.ContentValues;
import android.database.Cursor;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.data.MTO_Data;
import de.calrifen.psr.folder.MTO_Folder;

import java.util.ArrayList;

public class MTO_Password extends MTO_Data {
	private int mPasswordID;
	private String mComments;
	private String mPassTags;
	private String mGeoFavLatitude;
	private String mGeoFavLongitude;
	private boolean mIsFav;

	public boolean save(boolean encrypt, boolean updateChangeTime)
	{
		// data type 2 marks a password entry
		setDataType(TYPE_PASSWORD);
		// The base record's id is the dataID key of the Passwords row, so nothing is written
		// unless the base save succeeds and gives a positive id.
		if (!super.save(updateChangeTime) || getID() <= 0) return false;
		ContentValues data = new ContentValues();
		// Only comments and tags pass through mAes; the flag and coordinates are stored as given.
		// Data saved with encrypt true must be loaded with decrypt true.
		data.put("comments", encrypt ? mAes.encryptWithMasterPassword(mComments) : mComments);
		data.put("passTags", encrypt ? mAes.encryptWithMasterPassword(mPassTags) : mPassTags);
		data.put("dataID", getID());
		data.put("isFav", mIsFav);
		data.put("geoFavLatitude", mGeoFavLatitude);
		data.put("geoFavLongitude", mGeoFavLongitude);
		// A positive mPasswordID, set by an earlier insert or load, means the row already exists.
		// Otherwise insert stores the new row id, or -1 on error as SQLiteDatabase defines.
		if (mPasswordID > 0)
			MTO.getDatabase().getWritableDatabase().update("Passwords", data, "dataID=" + getID(), null);
		else
			mPasswordID = (int) MTO.getDatabase().getWritableDatabase().insert("Passwords", null, data);
		return true;
	}
	
	public void load(boolean decrypt)
	{
		// getID must already be set through setID, because both the base load and the query below
		// use it.
		super.load();
		Cursor passwordCursor = MTO.getDatabase().getWritableDatabase().query("Passwords", null, "dataID=" + getID(), null, null, null, null);
		// If there is no Passwords row, the fields keep whatever values they had before.
		if (passwordCursor.moveToFirst())
		{
			mPasswordID = passwordCursor.getInt(passwordCursor.getColumnIndex("_id"));
			mComments = (decrypt ? mAes.decryptWithMasterPassword(passwordCursor.getString(passwordCursor.getColumnIndex("comments"))) : passwordCursor.getString(passwordCursor.getColumnIndex("comments")));
			mPassTags = (decrypt ? mAes.decryptWithMasterPassword(passwordCursor.getString(passwordCursor.getColumnIndex("passTags"))) : passwordCursor.getString(passwordCursor.getColumnIndex("passTags")));
			// The boolean saved by save is stored as an integer, so 1 reads back as true.
			mIsFav = passwordCursor.getInt(passwordCursor.getColumnIndex("isFav")) == 1;
			mGeoFavLatitude = passwordCursor.getString(passwordCursor.getColumnIndex("geoFavLatitude"));
			mGeoFavLongitude = passwordCursor.getString(passwordCursor.getColumnIndex("geoFavLongitude"));
		}
		passwordCursor.close();
	}
	
	public ArrayList<MTO_Folder> getAllParentFolders(MTO_Activity activity){
		ArrayList<MTO_Folder> parenFolderlist = new ArrayList<MTO_Folder>();
		// One DataParents row per parent folder, each loaded with its own query; a password with
		// no parents gives an empty list.
		Cursor parents = MTO.getDatabase().getReadableDatabase().query("DataParents", null, "dataId=" + this.getID(), null,
				null, null, null);
		if (parents.moveToFirst())
			do {
				MTO_Folder parentFolder = new MTO_Folder();
				parentFolder.setID(parents.getInt(parents.getColumnIndex("parentId")));
				parentFolder.load();
				parenFolderlist.add(parentFolder);
			} while (parents.moveToNext());
		parents.close();
		return parenFolderlist;
	}
	
	public ArrayList<MTO_Folder> getFoldersFromParentsId(){
		ArrayList<MTO_Folder> parenFolderlist = new ArrayList<MTO_Folder>();
		// Uses the parent id list held on this object instead of the database, so it also shows
		// parent ids that have not been saved yet.
		for(int i=0; i<this.getParentIds().size();i++){
			MTO_Folder parentFolder = new MTO_Folder();
			parentFolder.setID(this.getParentIds().get(i));
			parentFolder.load();
			parenFolderlist.add(parentFolder);
		}
		return parenFolderlist;
	}
	
	public static ArrayList<MTO_Password> getAllPasswords(boolean decrypt)
	{
		ArrayList<MTO_Password> passwordList = new ArrayList<MTO_Password>();
		// The inner join leaves out base records that have no Passwords row.
		String query = "SELECT d._id FROM Datas d INNER JOIN Passwords p ON d._id= p.dataID " +
				"WHERE d.dataType=2 AND repository=" + MTO.getRepository().getID();
		// Any failure is only printed, and the caller gets the passwords loaded up to that point.
		try {
			Cursor cursor = MTO.getDatabase().getReadableDatabase().rawQuery(query, null);		
			if (cursor.moveToFirst())
				do {
					MTO_Password password = new MTO_Password();
					password.setID(cursor.getInt(cursor.getColumnIndex("_id")));
					password.load(decrypt);
					passwordList.add(password);
				} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return passwordList;
	}
	
	public static ArrayList<MTO_Password> getAllPasswordsForParent(int parent, boolean decrypt)
	{
		ArrayList<MTO_Password> passwordList = new ArrayList<MTO_Password>();
		String query;

		// For example, parent 5 selects the records that DataParents links to folder 5 in the
		// current repository. A parent of 0 or less selects the records that appear in no
		// DataParents row.
		if(parent > 0){
			query = MTO_Controls.format("SELECT dp.%s, d.%s FROM %s dp INNER JOIN %s d ON %s = %s WHERE %s = %d AND %s = %d", "dataId", "_id", "DataParents", "Datas", "_id", "dataId", "parentId", parent, "repository", MTO.getRepository().getID());
		}else{
			// passwords without any parent folder
			query = MTO_Controls.format("SELECT %s FROM %s WHERE %s = %d AND %s = %d AND %s NOT IN (SELECT DISTINCT %s FROM %s)", "_id", "Datas", "repository", MTO.getRepository().getID(), "dataType", TYPE_PASSWORD, "_id", "dataId", "DataParents");
		}
		try {
			Cursor cursor = MTO.getDatabase().getReadableDatabase().rawQuery(query, null);		
			if (cursor.moveToFirst())
				do {
					MTO_Password password = new MTO_Password();
					password.setID(cursor.getInt(cursor.getColumnIndex("_id")));
					password.load(decrypt);
					passwordList.add(password);
				} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return passwordList;
	}
	
	public static ArrayList<MTO_Password> getAllFavorites(boolean decrypt)
	{
		ArrayList<MTO_Password> passwordList = new ArrayList<MTO_Password>();
		// isFav = 1 matches the integer that a true favourite flag is stored as.
		String query = MTO_Controls.format("SELECT d.%s FROM %s d INNER JOIN %s p ON d.%s = p.%s WHERE d.%s = %d AND p.%s = 1", "_id", "Datas", "Passwords", "_id", "dataID", "repository", MTO.getRepository().getID(), "isFav");
		try {
			Cursor cursor = MTO.getDatabase().getReadableDatabase().rawQuery(query, null);		
			if (cursor.moveToFirst())
				do {
					MTO_Password password = new MTO_Password();
					password.setID(cursor.getInt(cursor.getColumnIndex("_id")));
					password.load(decrypt);
					passwordList.add(password);
				} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return passwordList;
	}

	public static int getPasswordIdFromDataId(int dataId){
		// Stays 0 when no Passwords row has this dataID; if there are several, the first one is
		// used.
		int passwordId = 0;
		Cursor passwordcursor = MTO.getDatabase().getReadableDatabase().query("Passwords", new String[] { "_id", "dataID" } , "dataID=" + dataId, null, null, null, null);
		if(passwordcursor.moveToFirst()){
			passwordId = passwordcursor.getInt(passwordcursor.getColumnIndex("_id"));
		}
		passwordcursor.close();
		return passwordId;
	}
	
	public int getPasswordID()
	{
		return mPasswordID;
	}

	public void setPasswordID(int passwordID)
	{
		mPasswordID = passwordID;
	}

	public String getComments() {
		return mComments;
	}

	public void setComments(String comments) {
		// Null becomes an empty string, so save always has a string to store or encrypt.
		mComments = (comments == null ? "" : comments);
	}

	public String getPassTags() {
		return mPassTags;
	}

	public void setPassTags(String passtags) {
		mPassTags = (passtags == null ? "" : passtags);
	}
	
	public boolean getIsFav()
	{
		return mIsFav;
	}

	public void setIsFav(boolean isfav)
	{
		mIsFav = isfav;
	}
	
	public String getGeoFavLongitude()
	{
		return mGeoFavLongitude;
	}

	public void setGeoFavLongitude(String value)
	{
		// Unlike comments and tags, the coordinates are stored as given, null included.
		mGeoFavLongitude = value;
	}
	
	public String getGeoFavLatitude()
	{
		return mGeoFavLatitude;
	}

	public void setGeoFavLatitude(String value)
	{
		mGeoFavLatitude = value;
	}

}
