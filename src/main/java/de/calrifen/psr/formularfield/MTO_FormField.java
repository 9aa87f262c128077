/*
 * Persists one form field definition in the FormFields table and maps stored rows back into
 * objects. save() writes every property through one ContentValues set. It updates by _id when mID
 * is positive and inserts otherwise, then keeps the new row id in mID so later saves update.
 * loadFormFieldFromDatabase() and getAllFormFields() read the same columns back; text columns pass
 * through sqlEncode on the way in and sqlDecode on the way out. Most text setters turn null into
 * an empty string, and deleteField() saves a deletion record before removing the row.
 */
package de.calrifen.psr.formularfield;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.MTO_DeletedObject;

import java.util.ArrayList;

public class MTO_FormField {

	/**
	 * Row _id; zero or below means the field is not stored yet, so save() inserts instead of
	 * updating.
	 */
	private int        mID;
	private int        mPSRID;
	private boolean    mActive;
	private String     mAllowedChars;
	private boolean    mCheckPasswordPolicy;
	private String     mDefaultValue;
	private String     mDescription;
	private boolean    mIsEmail;
	private boolean    mIsURL;
	private String     mItems;
	private String     mLabel;
	private boolean    mMandatory;
	private String     mMask;
	/**
	 * Kept unless a setter or a loaded row replaces it, so a new field saves with a maximum length
	 * of 255.
	 */
	private int        mMaxLength  = 255;			// default
	private int        mMinLength;
	private String     mName;
	/**
	 * A negative value asks save() to place a newly inserted field after the form's current last
	 * position.
	 */
	private int        mPosition;
	private boolean    mProtected;
	private int        mType;
	private int        mFormID;						// to which form belongs this formfield
	private boolean    mIsTel;
	private long       mCreationDate;
	private long       mChangeDate;
	private String     mUuid;
	/**
	 * Zero or below makes save() store the repository's default policy id instead.
	 */
	private int		   mPolicyId;
	private String     mPolicyUuid;
	/**
	 * True until a setter or a loaded row sets it otherwise.
	 */
	private boolean    mGeneratePassword = true;

	/**
	 * Maps mType to its localized display name through the type constant each control class
	 * defines; a type with no matching case returns the empty string.
	 */
	public String getTypeAsString(Context context) {

		String type = "";
		Resources resources = context.getResources();

		switch (this.mType) {
			case MTO_EditText.EDITTEXT:
				type = resources.getString(R.string.formfield_edittext);
				break;

			case MTO_EditPassword.PASSWORDEDIT:
				type = resources.getString(R.string.formfield_passwordedit);
				break;

			case MTO_CheckBox.CHECKBOX:
				type = resources.getString(R.string.formfield_checkbox);
				break;

			case MTO_Spinner.SPINNER:
				type = resources.getString(R.string.formfield_spinner);
				break;

			case MTO_DateEdit.DATE:
				type = resources.getString(R.string.formfield_date);
				break;

			case MTO_HeaderText.HEADER:
				type = resources.getString(R.string.formfield_header);
				break;

			case MTO_EditMemo.MEMO:
				type = resources.getString(R.string.formfield_memo);
				break;

			case MTO_EditDecimal.DECIMAL:
				type = resources.getString(R.string.formfield_decimal);
				break;

			case MTO_EditNumber.NUMBER:
				type = resources.getString(R.string.formfield_number);
				break;
		}

		return type;
	}

	/**
	 * With newChangeDate true the current time is written as change date; with false mChangeDate
	 * is written as it is.
	 */
	public void save(boolean newChangeDate) {

		ContentValues values = new ContentValues();

		values.put("psrId",					this.mPSRID);
		values.put("formFieldActive",		this.mActive);
		values.put("formFieldAllowedChars", MTO_Controls.sqlEncode(this.mAllowedChars));
		values.put("formFieldCheckPasswordPolicy", this.mCheckPasswordPolicy);
		values.put("formFieldDefaultValue", MTO_Controls.sqlEncode(this.mDefaultValue));
		values.put("formFieldDescription",	MTO_Controls.sqlEncode(this.mDescription));
		values.put("formFieldIsEmail",		this.mIsEmail);
		values.put("formFieldIsURL",		this.mIsURL);
		values.put("formFieldItems",		MTO_Controls.sqlEncode(this.mItems));
		values.put("formFieldLabel",		MTO_Controls.sqlEncode(this.mLabel));
		values.put("formFieldMandatory",	this.mMandatory);
		values.put("formFieldMask", 		MTO_Controls.sqlEncode(this.mMask));
		values.put("formFieldMaxLength", 	this.mMaxLength);
		values.put("formFieldMinLength", 	this.mMinLength);
		values.put("formFieldName",			MTO_Controls.sqlEncode(this.mName));
		values.put("formFieldPosition", 	this.mPosition);
		values.put("formFieldProtected", 	this.mProtected);
		values.put("formFieldType", 		this.mType);
		values.put("form",		 			this.mFormID);
		values.put("formFieldIsTelefon", 	this.mIsTel);
		values.put("formFieldChangeDate",   newChangeDate ? System.currentTimeMillis() : this.mChangeDate);
		// policyId and policyUuid fall back independently: a missing id takes the repository
		// default, while a null or empty uuid takes the fixed UUID on the next line.
		values.put("policyId",            	mPolicyId > 0 ? mPolicyId : MTO.getRepository().getDefaultPolicy());
		values.put("policyUuid",			TextUtils.isEmpty(mPolicyUuid) ? "03C20CD4-3F0C-40BF-939F-EDCF239E5E8E" : mPolicyUuid);
		values.put("formFieldGeneratePassword", mGeneratePassword);

		// The update path never touches creationDate or uuid, because both are put into values
		// only on the insert path below.
		if (this.mID > 0) {
			//
			// existing entry, update
			//
			MTO.getDatabase().getWritableDatabase().update("FormFields",values ,"_id=" + this.mID, null);
		} else {
			//
			// new entry, insert
			//
			if (this.mPosition < 0) {
				// formField has no position, need to find the highest one and add +1
				String qry = "SELECT max(formFieldPosition)+1 FROM FormFields WHERE form = " + this.mFormID;
				// The query yields one past the highest position in this form, e.g. stored
				// positions 0 to 4 give 5. That value replaces the negative position already put
				// into values, and mPosition is updated so the object matches the row.
				Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(qry,null);
				if (c.moveToFirst()) {
					this.mPosition = c.getInt(0);
					values.put("formFieldPosition",this.mPosition);
				}
				c.close();
			}
			// Creation date and uuid are filled in only when missing, so an object that already
			// carries them keeps them in the new row.
			values.put("formFieldCreationDate", mCreationDate > 0 ? mCreationDate : System.currentTimeMillis());
			values.put("uuid", TextUtils.isEmpty(mUuid) ? MTO_Controls.getGuid() : mUuid);
			// insert returns the new row id, or -1 on failure; storing it in mID turns the next
			// save() into an update.
			this.mID = (int)MTO.getDatabase().getWritableDatabase().insert("FormFields",null,values);
		}
	}

	/**
	 * Reads the row whose _id equals mID, so mID must be set first. If no row matches, every field
	 * keeps its current value, and mID itself is never reassigned. uuid and policyUuid are read
	 * without sqlDecode, matching save(), which stores them unencoded.
	 */
	public void loadFormFieldFromDatabase() {

		Cursor c = MTO.getDatabase().getReadableDatabase().query(
				"FormFields",
				null,
				"_id=" + this.mID,
				null,
				null,
				null,
				null );

		if (c.moveToFirst()) {
			this.mPSRID				= c.getInt(c.getColumnIndex("psrId"));
			// Flags are stored as integers; any nonzero value reads as true.
			this.mActive			= c.getInt(c.getColumnIndex("formFieldActive")) != 0;
			this.mAllowedChars		= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldAllowedChars")));
			this.mCheckPasswordPolicy =c.getInt(c.getColumnIndex("formFieldCheckPasswordPolicy")) != 0;
			this.mDefaultValue		= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldDefaultValue")));
			this.mDescription		= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldDescription")));
			this.mIsEmail			= c.getInt(c.getColumnIndex("formFieldIsEmail")) != 0;
			this.mIsURL				= c.getInt(c.getColumnIndex("formFieldIsURL")) != 0;
			this.mItems				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldItems")));
			this.mLabel				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldLabel")));
			this.mMandatory			= c.getInt(c.getColumnIndex("formFieldMandatory")) != 0;
			this.mMask				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldMask")));
			this.mMaxLength			= c.getInt(c.getColumnIndex("formFieldMaxLength"));
			this.mMinLength			= c.getInt(c.getColumnIndex("formFieldMinLength"));
			this.mName				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldName")));
			this.mPosition			= c.getInt(c.getColumnIndex("formFieldPosition"));
			this.mProtected			= c.getInt(c.getColumnIndex("formFieldProtected")) != 0;
			this.mType				= c.getInt(c.getColumnIndex("formFieldType"));
			this.mFormID			= c.getInt(c.getColumnIndex("form"));
			this.mIsTel				= c.getInt(c.getColumnIndex("formFieldIsTelefon")) != 0;
			this.mCreationDate		= c.getLong(c.getColumnIndex("formFieldCreationDate"));
			this.mChangeDate		= c.getLong(c.getColumnIndex("formFieldChangeDate"));
			this.mUuid				= c.getString(c.getColumnIndex("uuid"));
			this.mPolicyId          = c.getInt(c.getColumnIndex("policyId"));
			this.mPolicyUuid		= c.getString(c.getColumnIndex("policyUuid"));
			this.mGeneratePassword  = c.getInt(c.getColumnIndex("formFieldGeneratePassword")) != 0;
		}
		c.close();
	}

	/**
	 * Returns every field of the given form, ordered by position, or an empty list when the form
	 * has none. Each row is mapped with the same column rules as loadFormFieldFromDatabase(), plus
	 * _id.
	 */
	public static ArrayList<MTO_FormField> getAllFormFields(int formID) {
		ArrayList<MTO_FormField> formfields = new ArrayList<>();

		Cursor c = MTO.getDatabase().getReadableDatabase().query(
				"FormFields",
				null,
				"form=" + formID,
				null,
				null,
				null,
				"formFieldPosition"
	    );

		if (c.moveToFirst()) {
			// moveToFirst() has already placed the cursor on the first row, so each pass reads the
			// current row and then advances.
			for (int i = 0; i < c.getCount(); i++) {
				MTO_FormField formfield = new MTO_FormField();
				formfield.mID 					= c.getInt(c.getColumnIndex("_id"));
				formfield.mPSRID 				= c.getInt(c.getColumnIndex("psrId"));
				formfield.mActive 				= c.getInt(c.getColumnIndex("formFieldActive")) != 0;
				formfield.mAllowedChars 		= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldAllowedChars")));
				formfield.mCheckPasswordPolicy	= c.getInt(c.getColumnIndex("formFieldCheckPasswordPolicy")) != 0;
				formfield.mDefaultValue 		= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldDefaultValue")));
				formfield.mDescription 			= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldDescription")));
				formfield.mIsEmail 				= c.getInt(c.getColumnIndex("formFieldIsEmail")) != 0;
				formfield.mIsURL 				= c.getInt(c.getColumnIndex("formFieldIsURL")) != 0;
				formfield.mItems 				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldItems")));
				formfield.mLabel 				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldLabel")));
				formfield.mMandatory 			= c.getInt(c.getColumnIndex("formFieldMandatory")) != 0;
				formfield.mMask 				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldMask")));
				formfield.mMaxLength 			= c.getInt(c.getColumnIndex("formFieldMaxLength"));
				formfield.mMinLength 			= c.getInt(c.getColumnIndex("formFieldMinLength"));
				formfield.mName 				= MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("formFieldName")));
				formfield.mPosition 			= c.getInt(c.getColumnIndex("formFieldPosition"));
				formfield.mProtected 			= c.getInt(c.getColumnIndex("formFieldProtected")) != 0;
				formfield.mType 				= c.getInt(c.getColumnIndex("formFieldType"));
				formfield.mFormID 				= c.getInt(c.getColumnIndex("form"));
				formfield.mIsTel 				= c.getInt(c.getColumnIndex("formFieldIsTelefon")) != 0;
				formfield.mCreationDate			= c.getLong(c.getColumnIndex("formFieldCreationDate"));
				formfield.mChangeDate			= c.getLong(c.getColumnIndex("formFieldChangeDate"));
				formfield.mUuid					= c.getString(c.getColumnIndex("uuid"));
				formfield.mPolicyId				= c.getInt(c.getColumnIndex("policyId"));
				formfield.mPolicyUuid			= c.getString(c.getColumnIndex("policyUuid"));
				formfield.mGeneratePassword		= c.getInt(c.getColumnIndex("formFieldGeneratePassword")) != 0;
				formfields.add(formfield);
				c.moveToNext();
			}
		}
		// Reached on both paths, including when the form has no fields.
		c.close();
		return formfields;
	}


	/**
	 * Looks up mFormID only within the current repository and returns the empty string when the
	 * form is not found there.
	 */
	public String getFormName() {
		String result = "";

		Cursor c = MTO.getDatabase().getReadableDatabase().query(
				"Forms",
				new String[] {"_id","repository","formName"},
				"repository=" + MTO.getRepository().getID() + " AND _id=" + mFormID,
				null,
				null,
				null,
				null
		);

   		if (c.moveToFirst()) {
   			result = c.getString( c.getColumnIndex("formName") );
   		}
		c.close();

		return result;
	}

	/**
	 * A caller may pass a prepared deletion record. With null, one is built for this field's uuid,
	 * stamped with the current time and bound to the current repository. The record is saved
	 * before the row is deleted, and mID is left unchanged.
	 */
	public void deleteField(MTO_DeletedObject deletedObject) {
		if (deletedObject == null) {
			deletedObject = new MTO_DeletedObject();
			deletedObject.setDeletedDate(System.currentTimeMillis());
			deletedObject.setObjectType(MTO_DeletedObject.TYPE_FORMFIELD);
			deletedObject.setObjectUuid(mUuid);
			deletedObject.setRepositoryId(MTO.getRepository().getID());
		}
		deletedObject.save();
		MTO.getDatabase().getWritableDatabase().delete("FormFields", "_id="+this.mID,null);
	}



	public int getID() {
		return this.mID;
	}
	public void setID(int id) {
		this.mID = id;
	}

	public int getPSRID() {
		return this.mPSRID;
	}
	public void setPSRID(int psrid) {
		this.mPSRID = psrid;
	}

	public String getAllowedChars() {
		return this.mAllowedChars;
	}
	public void setAllowedChars(String allowedchars) {
		// The text setters store the empty string for null, so save() is not handed a null from
		// them; setPolicyUuid keeps null and relies on the fallback in save().
		this.mAllowedChars = allowedchars == null ? "" : allowedchars;
	}

	public String getItemNames() {
		return this.mItems;
	}
	/**
	 * Writes the same field as setItems().
	 */
	public void setItemNames(String itemnames) {
		this.mItems = itemnames  == null ? "" : itemnames;

	}

	public String getItems() {
		return this.mItems;
	}
	public void setItems(String items) {
		this.mItems = items == null ? "" : items;
	}

	public String getLabel() {
		return this.mLabel;
	}
	public void setLabel(String label) {
		this.mLabel = label  == null ? "" : label;
	}

	public String getMask() {
		return this.mMask;
	}
	public void setMask(String mask) {
		this.mMask = mask == null ? "" : mask;
	}

	public boolean getCheckPasswordPolicy() {
		return mCheckPasswordPolicy;
	}
	public void setCheckPasswordPolicy(boolean checkpasswordpolicy) {
		this.mCheckPasswordPolicy = checkpasswordpolicy;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}
	public void setDefaultValue(String defaultvalue) {
		this.mDefaultValue = defaultvalue == null ? "" : defaultvalue;
	}

	public String getDescription() {
		return this.mDescription;
	}
	public void setDescription(String description) {
		this.mDescription = description == null ? "" : description;
	}

	public int getType() {
		return this.mType;
	}
	public void setType(int type) {
		this.mType = type;
	}

	public String getName() {
		return this.mName;
	}
	public void setName(String name) {
		this.mName = name == null ? "" : name;
	}

	public boolean getMandatory() {
		return this.mMandatory;
	}
	public void setMandatory(boolean mandatory) {
		this.mMandatory = mandatory;
	}

	public int getMinLength() {
		return this.mMinLength;
	}
	public void setMinLength(int minlength) {
		this.mMinLength = minlength;
	}

	public int getMaxLength() {
		return this.mMaxLength;
	}
	public void setMaxLength(int maxlength) {
		this.mMaxLength = maxlength;
	}

	public int getPosition() {
		return this.mPosition;
	}
	public void setPosition(int position) {
		this.mPosition = position;
	}

	public boolean getProtected() {
		return this.mProtected;
	}
	public void setProtected(boolean protect) {
		this.mProtected = protect;
	}

	public boolean getActive() {
		return this.mActive;
	}
	public void setActive(boolean active) {
		this.mActive = active;
	}

	public boolean getIsURL() {
		return this.mIsURL;
	}
	public void setIsURL(boolean isurl) {
		this.mIsURL = isurl;
	}

	public boolean getIsEmail() {
		return this.mIsEmail;
	}
	public void setIsEmail(boolean isemail) {
		this.mIsEmail = isemail;
	}

	public int getFormID() {
		return this.mFormID;
	}
	public void setFormID(int formid) {
		this.mFormID = formid;
	}

	public boolean getIsTel() {
		return this.mIsTel;
	}
	public void setIsTel(boolean istel) {
		this.mIsTel = istel;
	}

	public long getCreationDate() {
		return mCreationDate;
	}

	public void setCreationDate(long creationDate) {
		this.mCreationDate = creationDate;
	}

	public long getChangeDate() {
		return mChangeDate;
	}

	public void setChangeDate(long changeDate) {
		this.mChangeDate = changeDate;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String uuid) {
		// An empty uuid makes save() generate a new GUID when it inserts.
		this.mUuid = uuid == null ? "" : uuid;
	}

	public int getPolicyId() {
		return mPolicyId;
	}

	public void setPolicyId(int policyId) {
		this.mPolicyId = policyId;
	}

	public String getPolicyUuid() {
		return mPolicyUuid;
	}

	public void setPolicyUuid(String policyUuid) {
		this.mPolicyUuid = policyUuid;
	}

	public boolean getGeneratePassword() {
		return mGeneratePassword;
	}

	public void setGeneratePassword(boolean generatePassword) {
		this.mGeneratePassword = generatePassword;
	}
}
