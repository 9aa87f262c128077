/*
 * Holds one row of the Forms table and copies it between database and memory. load reads the row
 * whose _id equals mID within the current repository; save updates that row, or inserts a new one
 * when mID is 0 or below and stores the new key in mID; delete records the form in the
 * deleted-objects table and then removes the row. getAllForms builds one instance per row of the
 * current repository. Name, description and content are passed through sqlEncode when written and
 * sqlDecode when read.
 */
package de.calrifen.psr.formular;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.data.MTO_DeletedObject;

import java.util.ArrayList;

public class MTO_Formular
{
	/**
	 * 0 or below means the form is not stored yet; save fills it from the insert.
	 */
	private int mID; // Primaerschlüssel
	private int mPsrID; // PSR-ID
	private String mName; // Formular Name
	private String mDesc; // Formular Beschreibung
	private String mContent; // Formular Inhalt
	/**
	 * Filled by load and getAllForms only; save always writes the current repository instead.
	 */
	private int mRepository; // Wo ist das Formular abgelegt
	private long mCreationDate; // Datum der Erstellung
	private long mChangeDate; // Datum der letzen Änderung
	/**
	 * Written only on insert; delete uses it to identify the form in the deleted-objects table.
	 */
	private String mUuid; // Globally unique identifier

	/**
	 * Speichert das Formular in der Datenbank
	 */
	public void save(boolean updateChangeDate)
	{
		ContentValues values = new ContentValues();
		values.put("formName", MTO_Controls.sqlEncode(mName));
		values.put("formDescription", MTO_Controls.sqlEncode(mDesc));
		values.put("psrId", mPsrID);
		values.put("repository", MTO.getRepository().getID());
		// With false, the stored mChangeDate is written back unchanged instead of the current
		// time.
		values.put("formChangeDate", updateChangeDate ? System.currentTimeMillis() : mChangeDate);
		values.put("formContent", MTO_Controls.sqlEncode(mContent));

		// The update leaves formCreationDate and uuid untouched; they are set only on insert.
		if (mID > 0) //Update
			MTO.getDatabase().getWritableDatabase().update("Forms", values, "_id=" + mID, null);
		else
		{
			// A creation date or uuid already set is kept; otherwise the current time and a new
			// guid are used.
			values.put("formCreationDate", mCreationDate > 0 ? mCreationDate : System.currentTimeMillis());
			values.put("uuid", TextUtils.isEmpty(mUuid) ? MTO_Controls.getGuid() : mUuid);
			// insert returns the new row id, or -1 on failure, which keeps mID at or below 0.
			mID = (int) MTO.getDatabase().getWritableDatabase().insert("Forms", null, values);
		}
	}

	/**
	 * Liest die Formulardaten aus der Datenbank
	 */
	public void load()
	{
		// The repository condition means a form from another repository is not loaded; if no row
		// matches, every field keeps its current value.
		Cursor c = MTO.getDatabase().getReadableDatabase().query(
				"Forms",
				null,
				"_id=" + mID + " AND repository=" + MTO.getRepository().getID(),
				null,
				null,
				null,
				null);

		if (c.moveToFirst())
		{
			mPsrID = c.getInt(c.getColumnIndex("psrId"));
			mRepository = c.getInt(c.getColumnIndex("repository"));
			mContent = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formContent")));
			mDesc = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formDescription")));
			mName = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formName")));
			mCreationDate = c.getLong(c.getColumnIndex("formCreationDate"));
			mChangeDate = c.getLong(c.getColumnIndex("formChangeDate"));
			mUuid = c.getString(c.getColumnIndex("uuid"));
		}

		c.close();
	}

	/**
	 * Loescht das Formular und vermerkt es in der Loesch-Tabelle
	 */
	public void delete(MTO_DeletedObject deletedObject)
	{
		// A caller may pass a prepared record; otherwise one is built for this form with the
		// current time and repository.
		if (deletedObject == null)
		{
			// Das Objekt in die Lösch-Tabelle einfügen
			deletedObject = new MTO_DeletedObject();
			deletedObject.setDeletedDate(System.currentTimeMillis());
			deletedObject.setObjectType(MTO_DeletedObject.TYPE_FORM);
			deletedObject.setObjectUuid(mUuid);
			deletedObject.setRepositoryId(MTO.getRepository().getID());
		}
		deletedObject.save();

		// Formular jetzt endgueltig loeschen
		MTO.getDatabase().getWritableDatabase().delete("Forms", "_id=" + mID, null);
	}

	/**
	 * Liefert alle Formulare des aktuellen Repositorys
	 */
	public static ArrayList<MTO_Formular> getAllForms()
	{
		ArrayList<MTO_Formular> forms = new ArrayList<MTO_Formular>();

		Cursor c = MTO.getDatabase().getReadableDatabase().query(
				"Forms",
				null,
				"repository=" + MTO.getRepository().getID(),
				null,
				null,
				null,
				null);

		// Each row becomes a separate instance; the text setters turn null values into empty
		// strings.
		if (c.moveToFirst())
		{
			do
			{
				MTO_Formular form = new MTO_Formular();
				form.setID(c.getInt(c.getColumnIndex("_id")));
				form.setPsrID(c.getInt(c.getColumnIndex("psrId")));
				form.setRepository(c.getInt(c.getColumnIndex("repository")));
				form.setContent(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formContent"))));
				form.setDesc(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formDescription"))));
				form.setName(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formName"))));
				form.setCreationDate(c.getLong(c.getColumnIndex("formCreationDate")));
				form.setChangeDate(c.getLong(c.getColumnIndex("formChangeDate")));
				form.setUuid(c.getString(c.getColumnIndex("uuid")));

				forms.add(form);

			} while (c.moveToNext());
		}

		c.close();

		return forms;
	}

	public int getID()
	{
		return mID;
	}

	public void setID(int id)
	{
		mID = id;
	}

	public int getPsrID()
	{
		return mPsrID;
	}

	public void setPsrID(int psrid)
	{
		mPsrID = psrid;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		// Null is stored as an empty string, as in the other text setters.
		mContent = content == null ? "" : content;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name == null ? "" : name;
	}

	public String getDesc()
	{
		return mDesc;
	}

	public void setDesc(String desc)
	{
		mDesc = desc == null ? "" : desc;
	}

	public int getRepository()
	{
		return mRepository;
	}

	public void setRepository(int repository)
	{
		mRepository = repository;
	}

	public long getCreationDate()
	{
		return mCreationDate;
	}

	public void setCreationDate(long creationDate)
	{
		mCreationDate = creationDate;
	}

	public long getChangeDate()
	{
		return mChangeDate;
	}

	public void setChangeDate(long changeDate)
	{
		mChangeDate = changeDate;
	}

	public String getUuid()
	{
		return mUuid;
	}

	public void setUuid(String uuid)
	{
		mUuid = uuid == null ? "" : uuid;
	}

}
