/*
 * Stores one folder or password record as a row of the "Datas" table, with its links to parent
 * records kept in "DataParents". The fields mirror the table columns. load() fills them from the
 * row matching mID and the current repository, then reloads the parent ids. save() writes them
 * back, inserting a row when mID is not positive, and then rewrites every parent link. The
 * remaining helpers build display text: the rights list, parent names, the form name and a path
 * found by walking parent links upward.
 */
package de.calrifen.psr.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;

import java.util.ArrayList;
import java.util.Locale;

public class MTO_Data  {
	
	/**
	 * Values stored in the dataType column; delete maps TYPE_PASSWORD to the password tombstone
	 * type and every other value to the folder type.
	 */
	public static final int TYPE_FOLDER									= 1;
	public static final int TYPE_PASSWORD								= 2;
	
	protected MTO_Aes mAes												= new MTO_Aes();
	
	/**
	 * Zero or negative means the record has no row yet, so save inserts instead of updating.
	 */
	private int mID														= 0;
	private String mName;
	/**
	 * Refreshed only when setName receives a non-null name, so a null name leaves the previous
	 * upper-case value in place.
	 */
	private String mNameUpperCase;
	private int mPSRID													= 0;
	/**
	 * Zero is never written by save, so the stored form column keeps its current or default value.
	 */
	private int mForm													= 0;
	private long mCreationDate											= 0;
	private long mViewDate												= 0;
	private long mChangeDate											= 0;
	private String mUuid;
	private String mDescription;
	private int mDataType												= 0;
	/**
	 * Parent record ids; setParentIds keeps the caller's list itself, and loadDataParents replaces
	 * it with a new list.
	 */
	private ArrayList<Integer> mParentIds								= new ArrayList<Integer>();
	private boolean mCanDelete											= false;
	private boolean mCanEdit											= false;
	private boolean mCanMove											= false;	
	
	/**
	 * Read is always listed first, followed by any granted rights, using localized strings.
	 */
	public String getRightsAsText(Context context) 
	{
		final Resources res = context.getResources();
		String rights = "";
		if(mCanDelete)
		{
			rights += res.getString(R.string.right_delete) + ", ";
		}
		if(mCanEdit)
		{
			rights += res.getString(R.string.right_edit) + ", ";
		}
		if(!rights.equals(""))
		{
			// Strips the trailing ", " from the last appended right, so delete and edit both
			// granted give "read, delete, edit".
			rights = res.getString(R.string.right_read) + ", " + rights.substring(0, rights.length() - 2);
		}
		else
		{
			rights = res.getString(R.string.right_read);
		}

		return rights;
	}
	
	/************************************************************************************************************************************
	 * 									public methods
	 ***********************************************************************************************************************************/
	
	public void updateViewDate() 
	{
		// Writes only the view date column of this id's row and leaves every other column
		// untouched.
		mViewDate = System.currentTimeMillis();

		final ContentValues value = new ContentValues();
		value.put("dataViewDate", mViewDate);
		
		MTO.getDatabase().getWritableDatabase().update("Datas", value, "_id=" + getID(), null);
	}

	/**
	 * Returns false when the update touched no row, when the insert failed, or when a new record
	 * has an empty name; parent links are rewritten only on success.
	 */
	protected boolean save(boolean updateChangeDate) 
	{
		boolean success = false;
		final ContentValues value = new ContentValues();

		value.put("dataName", mName);
		value.put("dataDescription", mDescription);
		value.put("dataType", mDataType);
		value.put("psrId", mPSRID);
		// With updateChangeDate false the stored mChangeDate is kept, so loading and saving again
		// does not mark the record as changed.
		value.put("dataChangeDate", updateChangeDate ? System.currentTimeMillis() : mChangeDate);
		value.put("dataCreationDate", mCreationDate);
		value.put("dataViewDate", mViewDate);
		value.put("dataCanDelete", mCanDelete);
		value.put("dataCanEdit", mCanEdit); 
		value.put("dataCanMove", mCanMove);
		if(mForm > 0)
		{
			value.put("form", mForm);
		}
		value.put("repository", MTO.getRepository().getID());
		if(mID > 0)
		{
			int rowsAffected = MTO.getDatabase().getWritableDatabase().update("Datas", value, "_id=" + mID, null);
			success = rowsAffected > 0;
		}
		else
		{
			// Replaces the value put above for new rows only, so a creation date of 0 becomes the
			// insert time.
			value.put("dataCreationDate", mCreationDate > 0 ? mCreationDate : System.currentTimeMillis());
			value.put("uuid", TextUtils.isEmpty(mUuid) ? MTO_Controls.getGuid() : mUuid);
			
			// An empty name skips the insert entirely, leaving mID at 0 and success false.
			if(!TextUtils.isEmpty(mName))
			{
				// insert returns -1 on failure, which fails the success check, and the next save
				// again takes the insert path.
				mID = (int) MTO.getDatabase().getWritableDatabase().insert("Datas", null, value);
				success =  mID > 0;
			}
		}

		if(success)
		{
			saveDataParents();
		}
		return success;
	}
	
	public void load() 
	{
		// Matches the repository as well, so an id from another repository loads nothing and
		// leaves every field unchanged.
		final String selection = "_id=" + mID + " AND repository=" + MTO.getRepository().getID();
		final Cursor c = MTO.getDatabase().getWritableDatabase().query("Datas", null, selection, null, null, null, null);
		
		if(c.moveToFirst())
		{
			setPSRID(c.getInt(c.getColumnIndex("psrId")));
			setName(c.getString(c.getColumnIndex("dataName")));
			setDescription(c.getString(c.getColumnIndex("dataDescription")));
			setDataType(c.getInt(c.getColumnIndex("dataType")));
			
			setCreationDate(c.getLong(c.getColumnIndex("dataCreationDate")));
			setViewDate(c.getLong(c.getColumnIndex("dataViewDate")));
			setChangeDate(c.getLong(c.getColumnIndex("dataChangeDate")));
			
			setForm(c.getInt(c.getColumnIndex("form")));
			
			setCanDelete(c.getInt(c.getColumnIndex("dataCanDelete")) != 0);
			setCanMove(c.getInt(c.getColumnIndex("dataCanMove")) != 0);
			setCanEdit(c.getInt(c.getColumnIndex("dataCanEdit")) != 0);
			
			setUuid(c.getString(c.getColumnIndex("uuid")));
			
			loadDataParents();
		}
		
		c.close();
	}
	
	private void saveDataParents() 
	{
		final ContentValues value = new ContentValues();

		// All existing links are removed first, so parents dropped from mParentIds disappear and
		// the list becomes the complete set.
		MTO.getDatabase().getWritableDatabase().delete("DataParents", "dataId=" + mID, null);		

		for (int i = 0; i < mParentIds.size(); i++) {
			// The same ContentValues is reused; each put overwrites both keys, so every insert
			// carries only the current pair.
			value.put("dataId", mID);
			value.put("parentId", mParentIds.get(i));
			
			MTO.getDatabase().getWritableDatabase().insert("DataParents", null, value);		
		}
	}
	
	private void loadDataParents() 
	{
		// A fresh list is created, so a list obtained earlier from getParentIds no longer reflects
		// the stored links.
		mParentIds = new ArrayList<Integer>();
		final Cursor c = MTO.getDatabase().getWritableDatabase().query("DataParents", null, "dataId=" + mID, null, null, null, null);
		
		if(c.moveToFirst())
		{
			do
			{
				mParentIds.add(c.getInt(c.getColumnIndex("parentId")));
			}while(c.moveToNext());
		}
		c.close();
	}
	
	public void delete (MTO_DeletedObject deletedObject)
	{
		// Without a supplied tombstone, one is built from this record's type, uuid, the current
		// time and the current repository.
		if(deletedObject == null)
		{
			deletedObject = new MTO_DeletedObject();
			deletedObject.setDeletedDate(System.currentTimeMillis());
			deletedObject.setObjectType(mDataType == TYPE_PASSWORD ? MTO_DeletedObject.TYPE_PASSWORD : MTO_DeletedObject.TYPE_FOLDER);
			deletedObject.setObjectUuid(mUuid);
			deletedObject.setRepositoryId(MTO.getRepository().getID());
		}
		
		// The tombstone is saved before the data row is removed.
		deletedObject.save();	

		MTO.getDatabase().getWritableDatabase().delete("Datas", "_id=" + mID, null);
	}
	
	/**
	 * Joins the names of this record's parents in the current repository, sorted
	 * case-insensitively, e.g. "Bank, Mail"; returns an empty string when there are none.
	 */
	public String getParentsString() 
	{
		String names = "";
		
		String sQry = String.format(Locale.getDefault(), "SELECT * FROM %s d INNER JOIN %s dp ON d. %s = dp. %s WHERE dp.%s = %s AND d.%s = %s ORDER BY %s COLLATE NOCASE ASC", "Datas", "DataParents", "_id", "parentId", "dataId", mID, "repository", MTO.getRepository().getID(), "dataName");
		final Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sQry, null);
		
		if(c.moveToFirst())
		{
			do
			{
				names += c.getString(c.getColumnIndex("dataName"));
				// Skipping the separator after the last row avoids a trailing ", ".
				if(!c.isLast())
				{
					names += ", ";
				}
			}while(c.moveToNext());
		}
		
		c.close();
		return names;
	}
	
	/**
	 * Returns an empty string when no Forms row has the id mForm, for example when mForm is 0.
	 */
	public String getFormName() 
	{
		String name = "";

		Cursor c = MTO.getDatabase().getReadableDatabase().query("Forms", new String[]{"_id", "formName"}, "_id=" + mForm, null, null, null, null);
		if(c.moveToFirst())
		{
			name = c.getString(c.getColumnIndex("formName"));
			c.close();
		}
		else
		{
			c.close();
		}
		
		return name;
	}
	
	/**
	 * For "Mail" whose link points to "Web", which has no link, addParentToPath returns "Web/"
	 * with separator "/", and appending the name gives "Web/Mail".
	 */
	public String getPath(String seperator) 
	{
		String sPath = "";
		sPath = addParentToPath(mID, sPath, seperator);
		sPath += mName;
		return sPath;
	}

	/**
	 * Follows only the first DataParents row of each record and prepends each parent's name plus
	 * the separator; the walk stops at a record without a link or at parent id 0.
	 */
	private String addParentToPath(int parentId, String path, String seperator) 
	{
		if(parentId != 0)
		{
			String sQry = String.format(Locale.getDefault(), "SELECT %s FROM %s WHERE %s = %s", "parentId", "DataParents", "dataId", parentId);
			Cursor c = MTO.getDatabase().getWritableDatabase().rawQuery(sQry, null);
			if(c.moveToFirst())
			{
				int newParentID = c.getInt(c.getColumnIndex("parentId"));
				path = addParentToPath(newParentID, getNameFromId(newParentID) + seperator + path, seperator);
			}
			else
			{
				// A zero id makes the recursive call return path unchanged, ending the walk.
				path = addParentToPath(0, path, seperator);
			}
		}

		return path;
	}
	
	/**
	 * Looks up any record's name regardless of repository and returns an empty string when the id
	 * is not found.
	 */
	public static String getNameFromId (int id)
	{
		String sName = "";
		
		Cursor c = MTO.getDatabase().getReadableDatabase().query("Datas", new String[]{"dataName"}, "_id=" + id, null, null, null, null);
		
		if(c.moveToFirst())
		{
			sName = c.getString(c.getColumnIndex("dataName"));
		}
		
		c.close();
		return sName;
	}
	
	/************************************************************************************************************************************
	 * 									getter / setter
	 ***********************************************************************************************************************************/
	
	public int getID()
	{
		return mID;
	}
	
	public void setID(int id)
	{
		this.mID = id;
	}
	
	public void setDataType(int type)
	{
		this.mDataType = type;
	}
	
	public int getDataType()
	{
		return mDataType;
	}
	
	public void setDescription(String description)
	{
		// A null description is stored as an empty string.
		this.mDescription = description == null ? "" : description;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setName(String name)
	{
		// A null name is stored as an empty string, which save then refuses to insert.
		this.mName = name == null ? "" : name;
		
		if(name != null)
		{
			this.mNameUpperCase = name.toUpperCase(Locale.getDefault());
		}
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getNameUpperCase()
	{
		return mNameUpperCase;
	}
	
	public ArrayList<Integer> getParentIds()
	{
		return mParentIds;
	}
	
	public void setParentIds(ArrayList<Integer> parentids)
	{
		this.mParentIds = parentids;
	}
	
	public int getPSRID()
	{
		return mPSRID;
	}
	
	public int getForm()
	{
		return mForm;
	}
	
	public void setForm(int form)
	{
		this.mForm = form;
	}
	
	public void setPSRID(int psrid)
	{
		this.mPSRID = psrid;
	}
	
	public long getViewDate()
	{
		return mViewDate;
	}
	
	public void setViewDate(long viewdate)
	{
		this.mViewDate = viewdate;
	}
	
	public long getCreationDate()
	{
		return mCreationDate;
	}
	
	public void setCreationDate(long creationdate)
	{
		this.mCreationDate = creationdate;
	}
	
	public long getChangeDate()
	{
		return mChangeDate;
	}
	
	public void setChangeDate(long changedate)
	{
		this.mChangeDate = changedate;
	}
	
	public boolean getCanDelete()
	{
		return mCanDelete;
	}
	
	public void setCanDelete(boolean candelete)
	{
		this.mCanDelete = candelete;
	}
	
	public boolean getCanEdit()
	{
		return mCanEdit;
	}
	
	public void setCanEdit(boolean canedit) 
	{
		this.mCanEdit = canedit;
	}
	
	public boolean getCanMove()
	{
		return mCanMove;
	}
	
	public void setCanMove(boolean canmove)
	{
		this.mCanMove = canmove;
	}
	
	public void setUuid(String uuid)
	{
		// A null uuid becomes an empty string, which makes save generate a new GUID when
		// inserting.
		this.mUuid = uuid == null ? "" : uuid;
	}
	
	public String getUuid()
	{
		return mUuid;
	}
	
	/**
	 * Touches only the change date of a row in the current repository; ids of 0 or below are
	 * ignored without querying.
	 */
	public static void updateChangeDate(int dataId)
	{
		if(dataId > 0)
		{
			final ContentValues value = new ContentValues();
			value.put("dataChangeDate", System.currentTimeMillis());
			MTO.getDatabase().getWritableDatabase().update("Datas", value, "_id=" + dataId + " AND repository=" + MTO.getRepository().getID(), null);
		}
	}
}
