/*
 * Keeps a folder as a generic data row, handled by MTO_Data, plus a companion Folders row keyed by
 * that row's id through "dataId". save writes the data row first, then inserts or updates the
 * Folders row. load reads both the same way. Static helpers list the current repository's folders
 * and check whether a folder has a form.
 */
package de.calrifen.psr.folder;

import android.content.ContentValues;
import android.database.Cursor;

import de.calrifen.psr.MTO;
import de.calrifen.psr.data.MTO_Data;

import java.util.ArrayList;
import java.util.Locale;

public class MTO_Folder extends MTO_Data
{
	/**
	 * Row id in Folders, distinct from getID(), which is the data row id; it stays 0 until load
	 * finds a row or save inserts one.
	 */
	private int mFolderID;
	private int mType;
	
	@Override
	public boolean save(boolean changeHistory)
	{
		boolean blnSuccess = true;
		
		setDataType(TYPE_FOLDER);
		
		// If the data row fails to save, the Folders table is left untouched and false is
		// returned.
		if (super.save(changeHistory))
		{
			ContentValues cv = new ContentValues();
			cv.put("folderType", getType());
			cv.put("dataId", super.getID());
			
			// A known Folders row is updated; otherwise a row is inserted and its new id kept, so
			// a second save updates instead of inserting again.
			if (mFolderID > 0)
			{
				MTO.getDatabase().getWritableDatabase().update("Folders", cv, "_id=" + mFolderID, null);
			}
			else
			{
				mFolderID = (int) MTO.getDatabase().getWritableDatabase().insert("Folders", null, cv);
			}
		}
		else
		{
			blnSuccess = false;
		}
		
		return blnSuccess;
	}
	
	@Override
	public void load()
	{
		super.load();
		
		// If no Folders row has this dataId, mFolderID and mType keep their previous values, which
		// is 0 for a new object.
		Cursor c = MTO.getDatabase().getWritableDatabase().query("Folders", null, "dataId=" + super.getID(), null, null, null, null);
		if (c.moveToFirst())
		{
			mFolderID = c.getInt(c.getColumnIndex("_id"));
			mType = c.getInt(c.getColumnIndex("folderType"));
		}
		c.close();
	}
	
	/**
	 * Selects ids from Datas for the current repository and the folder type, sorted by name
	 * case-insensitively; with the flag set, only rows with form > 0. It then builds and loads one
	 * folder per id.
	 */
	public static ArrayList<MTO_Folder> getAllFolders(boolean onlyFoldersWithForm)
	{
		String strSQL;
		
		ArrayList<MTO_Folder> tmp = new ArrayList<MTO_Folder>();
		
		if (onlyFoldersWithForm)
		{
			strSQL = String.format(Locale.getDefault(), "SELECT %s FROM %s WHERE %s = %s AND %s = %s AND %s > %s ORDER BY %s COLLATE NOCASE ASC", "_id", "Datas", "repository", MTO.getRepository().getID(), "dataType", TYPE_FOLDER, "form", 0, "dataName");
		}
		else
		{
			strSQL = String.format(Locale.getDefault(), "SELECT %s FROM %s WHERE %s = %s AND %s = %s ORDER BY %s COLLATE NOCASE ASC", "_id", "Datas", "repository", MTO.getRepository().getID(), "dataType", TYPE_FOLDER, "dataName");
		}
		
		Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(strSQL, null);
		if (c.moveToFirst())
		{
			do
			{
				MTO_Folder tmpFolder = new MTO_Folder();
				tmpFolder.setID(c.getInt(c.getColumnIndex("_id")));
				tmpFolder.load();
				tmp.add(tmpFolder);
			} while (c.moveToNext());
		}
		c.close();
		
		return tmp;
	}

	/**
	 * checks if the folder with @id has a form.
	 * @param id	The id of the folder to check
	 * @return true, if there is a form, false, if there is no form defined
	 */
	public static boolean checkIfFolderHasForm(int id)
	{
		boolean toReturn;
		
		String[] arrColumns = new String[] {"_id", "form"};
		String strWhere = "_id=" + id + " AND form > 0";
		Cursor c = MTO.getDatabase().getReadableDatabase().query("Datas", arrColumns, strWhere, null, null, null, null);
		// True only when a Datas row with this id exists and its form is above 0; a missing row
		// counts as no form.
		toReturn = c.moveToFirst();
		c.close();
		
		return toReturn;
	}

	public int getFolderID()
	{
		return mFolderID;
	}
	
	public void setFolderID(int mFolderID)
	{
		this.mFolderID = mFolderID;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public void setType(int mType)
	{
		this.mType = mType;
	}
}
