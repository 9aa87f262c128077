/*
 * Records a link between a data row and a parent row in the DataParents table. Callers set the ids
 * and call save, which inserts a row holding only the two ids. It does so unless
 * entryAlreadyExisting finds that pair already joined to a Datas row of the current repository, so
 * repeated saves add nothing.
 */
package de.calrifen.psr.sync;

import android.content.ContentValues;
import android.database.Cursor;

import de.calrifen.psr.MTO;

import java.util.Locale;

public class MTO_DataParent {

	private int mDataId;
	private String mDataGuid;
	
	private int mParentId;
	private String mParentGuid;
	
	public int getDataId() {
		return mDataId;
	}
	public void setDataId(int dataid) {
		this.mDataId = dataid;
	}
	
	public String getDataGuid() {
		return mDataGuid;
	}
	public void setDataGuid(String dataGuid) {
		this.mDataGuid = dataGuid;
	}
	
	public Integer getParentId() {
		return mParentId;
	}
	public void setParentId(int parentid) {
		this.mParentId = parentid;
	}
	
	public String getParentGuid() {
		return mParentGuid;
	}
	public void setParentGuid(String parentGuid) {
		this.mParentGuid = parentGuid;
	}
	
	/**
	 * The GUID fields play no part here; the ids must be set first, since unset ones are written
	 * as 0.
	 */
	public void save() {	
		if(!entryAlreadyExisting()) {
			ContentValues values = new ContentValues();
			values.put("dataId", mDataId);
			values.put("parentId", mParentId);
			MTO.getDatabase().getWritableDatabase().insert("DataParents", null, values);
		}
	}
	
	private boolean entryAlreadyExisting() {
		boolean foundEntries = true;
		String query = String.format(Locale.getDefault(), "SELECT %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = %s AND %s = %s AND %s = %s", 
				"_id", "dataId", "parentId",
				"DataParents", "Datas", "_id", "dataId",
				"dataId", mDataId,
				"parentId", mParentId,
				"repository", MTO.getRepository().getID());
		Cursor cursor = MTO.getDatabase().getReadableDatabase().rawQuery(query, null);
		if(cursor != null && cursor.moveToFirst()) {
			cursor.close();
			foundEntries = true;
		} else {
			cursor.close();
			foundEntries = false;
		}
		
		return foundEntries;
	}
}
