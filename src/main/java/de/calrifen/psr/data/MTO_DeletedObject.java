/*
 * Keeps records of deleted objects in the DeletedPasswords table, each with a row id, deletion
 * time, object UUID, repository id and an object type from the TYPE_ constants. load fills an
 * instance from the row matching a UUID in the current repository, save inserts or updates
 * depending on whether a row id is known, and getAllDeletedObjects returns the records of the
 * current repository.
 */
package de.calrifen.psr.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import de.calrifen.psr.MTO;

import java.util.ArrayList;

public class MTO_DeletedObject {

	private long mId;
	private long mDeletedDate;
	private String mObjectUuid;
	private int mRepositoryId;
	private int mObjectType;

	/**
	 * Values stored in the objectType column.
	 */
	public static final int TYPE_PASSWORD = 0;
	public static final int TYPE_FORM = 1;
	public static final int TYPE_FORMFIELD = 2;
	public static final int TYPE_FOLDER = 3;
	public static final int TYPE_POLICY = 4;

	public MTO_DeletedObject(){
		
	}
	
	/**
	 * Runs one query for the repository's rows, then one load query per row. Each object is filled
	 * from the first row with that UUID, so duplicate UUIDs give copies of the same record. With
	 * no rows it returns an empty list.
	 */
	public static ArrayList<MTO_DeletedObject> getAllDeletedObjects() {
		Cursor cursor = MTO.getDatabase().getReadableDatabase().query("DeletedPasswords", null, "repository=" + MTO.getRepository().getID(), null, null, null, null);
		ArrayList<MTO_DeletedObject> list = new ArrayList<MTO_DeletedObject>();
		if (cursor.moveToFirst()) {
			do {
				MTO_DeletedObject deleteObj = new MTO_DeletedObject();
				deleteObj.load(cursor.getString(cursor.getColumnIndex("objectUUID")));
				list.add(deleteObj);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Writes only the fields that are set. mObjectType starts at 0, so it is always written unless
	 * it was set to a negative value.
	 */
	public void save() {
		ContentValues values = new ContentValues();
		if (mDeletedDate > 0) {
			values.put("deletedDate", mDeletedDate);
		}
		if (!TextUtils.isEmpty(mObjectUuid)) {
			values.put("objectUUID", mObjectUuid);
		}
		if (mRepositoryId > 0) {
			values.put("repository", mRepositoryId);
		}
		if (mObjectType > -1) {
			values.put("objectType", mObjectType);
		}
		// With a positive row id the row is updated by _id; otherwise a new row is inserted and
		// its id kept. SQLiteDatabase.insert returns -1 on failure, so mId then stays non-positive
		// and the next save inserts again.
		if (mId > 0) {
			MTO.getDatabase().getWritableDatabase().update("DeletedPasswords", values, "_id=" + mId, null);
		} else {
			mId = MTO.getDatabase().getWritableDatabase().insert("DeletedPasswords", null, values);
		}
	}
	
	/**
	 * Matches on the current repository from MTO, not on mRepositoryId. If no row is found it
	 * returns false and leaves every field unchanged. String.valueOf turns a null uuid into the
	 * text "null".
	 */
	public boolean load(String uuid) {
		boolean result = false;
				
		String query = "SELECT * FROM DeletedPasswords WHERE repository=" 
				+ MTO.getRepository().getID() + " AND objectUUID= ?";
		Cursor cursor = MTO.getDatabase().getReadableDatabase().rawQuery(query, new String[] { String.valueOf(uuid) });
		if (cursor.moveToFirst()) {
			mId = cursor.getLong(cursor.getColumnIndex("_id"));
			mDeletedDate = cursor.getLong(cursor.getColumnIndex("deletedDate"));
			mObjectUuid = cursor.getString(cursor.getColumnIndex("objectUUID"));
			mObjectType = cursor.getInt(cursor.getColumnIndex("objectType"));
			mRepositoryId = cursor.getInt(cursor.getColumnIndex("repository"));
			
			result = true;
		}
		cursor.close();
		return result;
	}

	// <editor-fold defaultstate="collapsed" desc="getter & setter">
	public long getId(){
		return mId;
	}
	
	public long getDeletedDate(){
		return mDeletedDate;
	}
	
	public String getObjectUuid(){
		return mObjectUuid;
	}
	
	public int getRepositoryId(){
		return mRepositoryId;
	}
	
	public int getObjectType(){
		return mObjectType;
	}
	
	public void setId(long value){
		this.mId = value;
	}
	
	public void setDeletedDate(long value){
		this.mDeletedDate = value;
	}
	
	public void setObjectUuid(String value){
		this.mObjectUuid = value;
	}
	
	public void setRepositoryId(int value){
		this.mRepositoryId = value;
	}
	
	public void setObjectType(int value){
		this.mObjectType = value;
	}
	//</editor-fold>
}
