/*
 * Stores one field of a password entry as a row in the PasswordFields table and builds the
 * on-screen editor row for it. Data enters through load, getAllPasswordFields or the converters,
 * which copy settings from a template MTO_FormField. The read methods can decrypt the value with
 * the master password. Data leaves through savePasswordField, which updates the row when
 * mPasswordFieldsID is above zero and otherwise inserts under mPasswordID. mPasswordFieldsID is
 * the key that load, save and delete all use, so it must be set before load or delete.
 * getFieldView picks an editor widget by field type and adds a settings button;
 * getColoredCharacters colors the characters of a value for display.
 */
package de.calrifen.psr.password;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.MTO_DeletedObject;
import de.calrifen.psr.formularfield.MTO_CheckBox;
import de.calrifen.psr.formularfield.MTO_DateEdit;
import de.calrifen.psr.formularfield.MTO_EditDecimal;
import de.calrifen.psr.formularfield.MTO_EditMemo;
import de.calrifen.psr.formularfield.MTO_EditNumber;
import de.calrifen.psr.formularfield.MTO_EditPassword;
import de.calrifen.psr.formularfield.MTO_EditText;
import de.calrifen.psr.formularfield.MTO_FormField;
import de.calrifen.psr.formularfield.MTO_HeaderText;
import de.calrifen.psr.formularfield.MTO_Spinner;

import java.io.Serializable;
import java.util.ArrayList;

public class MTO_PasswordField extends MTO_FormField implements Serializable
{
  /**
   * Fixed stream version for Java serialization of this class.
   */
  private static final long serialVersionUID = -3201530585028438149L;

	/**
	 * Row _id in PasswordFields; savePasswordField treats zero or less as not yet stored and takes
	 * the insert path.
	 */
	private int mPasswordFieldsID;
	private boolean mNewField;
	
	/**
	 * Written to and read from the custom column as an int, where any nonzero value is true.
	 */
	private boolean mCustomField;
	/**
	 * Owning password's id; filters getAllPasswordFields, the append-position query and the name
	 * check, and an insert happens only when it is above zero.
	 */
	private int mPasswordID;
	/**
	 * Per-instance cipher helper; savePasswordField encrypts the value with it and load decrypts
	 * with it.
	 */
	private MTO_Aes mAes = new MTO_Aes();
	/**
	 * Holds plaintext or stored ciphertext depending on the flag passed to load; setValue never
	 * leaves it null.
	 */
	private String mValue = "";
	private String mElementID = "";
	private String mElementName = "";
	
	private boolean mHasChanged;
	
	// Reference to the view of this field
	public View mFieldView;
	
	/**
	 * Removes this PasswordField from database
	 */
	public void deletePasswordField(MTO_DeletedObject deletedObject)
	{
		// With no tombstone supplied, builds one from this field's uuid, the current time, the
		// form-field type and the current repository id.
		if (deletedObject == null)
		{
	    deletedObject = new MTO_DeletedObject();
	    deletedObject.setDeletedDate(System.currentTimeMillis());
	    deletedObject.setObjectType(MTO_DeletedObject.TYPE_FORMFIELD);
	    deletedObject.setObjectUuid(this.getUuid());
	    deletedObject.setRepositoryId(MTO.getRepository().getID());
		}
		// The tombstone is saved before the row is deleted, whether it was passed in or built
		// here.
		deletedObject.save();
    // Deletes by key only; this object keeps its id and data, so saving it again would take the
    // update path.
    MTO.getDatabase().getWritableDatabase().delete("PasswordFields", "_id=" + mPasswordFieldsID, null);
	}
	
	/**
	 * Save this password field in database
	 * encryptedValue - if set true, value wil be encrypted before saving it
	 */
	public void savePasswordField(boolean updateChangeDate, boolean encryptedValue)
	{
    // The same column set serves update and insert; only the insert path adds creation date and
    // uuid.
    ContentValues values = new ContentValues();
    
    // Save the field
    values.put("passwordFieldActive", super.getActive());                // boolean
    // Text columns go through sqlEncode, which load and getAllPasswordFields reverse with
    // sqlDecode; uuid, policyUuid and value are written without it.
    values.put("passwordFieldAllowedChars", MTO_Controls.sqlEncode(super.getAllowedChars()));  // string
    values.put("passwordFieldCheckPasswordPolicy", super.getCheckPasswordPolicy()); // boolean
    values.put("passwordFieldDefaultValue", MTO_Controls.sqlEncode(super.getDefaultValue()));        // string
    values.put("passwordFieldDescription", MTO_Controls.sqlEncode(super.getDescription()));   // String
    values.put("passwordFieldIsEmail", super.getIsEmail());              // boolean
    values.put("passwordFieldIsURL", super.getIsURL());                  // boolean
    values.put("passwordFieldItems", MTO_Controls.sqlEncode(super.getItems()));                // String
    values.put("passwordFieldLabel", MTO_Controls.sqlEncode(super.getLabel()));                // String
    values.put("passwordFieldMandatory", super.getMandatory());          // boolean
    values.put("passwordFieldMask", MTO_Controls.sqlEncode(super.getMask()));                  // String
    values.put("passwordFieldMaxLength", super.getMaxLength());          // Integer
    values.put("passwordFieldMinLength", super.getMinLength());          // Integer
    values.put("passwordFieldName", MTO_Controls.sqlEncode(super.getName()));                  // String
    values.put("passwordFieldPosition", super.getPosition());            // Integer
    values.put("passwordFieldProtected", super.getProtected());          // boolean
    values.put("passwordFieldType", super.getType());                    // Integer
    values.put("passwordFieldIsTelefon", super.getIsTel());              // boolean
    // A policy id of zero or less is replaced by the repository's default policy.
    values.put("policyId", super.getPolicyId() > 0 ? super.getPolicyId() : MTO.getRepository().getDefaultPolicy());
    // An empty or null policy uuid is replaced by a fixed fallback uuid.
    values.put("policyUuid", TextUtils.isEmpty(super.getPolicyUuid()) ? "03C20CD4-3F0C-40BF-939F-EDCF239E5E8E" : super.getPolicyUuid());
    values.put("passwordFieldGeneratePassword", super.getGeneratePassword());
    // With updateChangeDate false the stored change date is kept, so rewriting a row does not mark
    // it as edited.
    values.put("passwordFieldChangeDate", updateChangeDate ? System.currentTimeMillis() : super.getChangeDate()); // long

    // Save the password
    values.put("value", (encryptedValue && !TextUtils.isEmpty(mValue) ? mAes.encryptWithMasterPassword(mValue) : mValue)); // String
    // The value put just above is encrypted only when encryptedValue is true and mValue is not
    // empty, so an empty value is stored as an empty string.
    values.put("password", getPasswordID());                             // Integer
    values.put("passwordFieldElementId", MTO_Controls.sqlEncode(getElementID()));                  // String
    values.put("passwordFieldElementName", MTO_Controls.sqlEncode(getElementName()));                // String
    values.put("custom", getCustomField());                              // Boolean
    
    // Update/Create Entry and get data
    if(mPasswordFieldsID > 0)
    {
      // Update existing entry
      MTO.getDatabase().getWritableDatabase().update("PasswordFields", values, "_id=" + mPasswordFieldsID, null);
    }
    else if(mPasswordID > 0)
    {
    	// A negative position means append after the existing fields of this password; for example
    	// siblings at 0, 1 and 2 give position 3.
    	if (super.getPosition() < 0)
    	{
        // Runs before the insert, so the new row itself is not counted in the maximum.
        String qry = "SELECT max(passwordFieldPosition)+1 FROM PasswordFields WHERE password = " + mPasswordID;
        Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(qry, null);
        if (c.moveToFirst())
        {
        	// The position is written back to the object and to values, so both agree after the
        	// insert.
        	super.setPosition(c.getInt(0));
          values.put("passwordFieldPosition", super.getPosition());            // Integer
        }
        c.close();
    	}
    	
      // Create new entry
      values.put("passwordFieldCreationDate", super.getCreationDate() > 0 ? super.getCreationDate() : System.currentTimeMillis()); // long
      // Keeps an existing uuid, else generates a new GUID, so converted template fields get fresh
      // ones.
      values.put("uuid", TextUtils.isEmpty(super.getUuid()) ? MTO_Controls.getGuid() : super.getUuid());
      // The insert is skipped when a sibling already has this name; mPasswordFieldsID then stays
      // at or below zero. Insert returns -1 on failure, which is stored as the id.
      if(!this.checkIfNameExists())
        this.mPasswordFieldsID = (int)MTO.getDatabase().getWritableDatabase().insert("PasswordFields", null, values);
    }
	}
	
	/**
	 * Loads this password field from database
	 */
	public void load(boolean decryptValue)
	{
    // Selects by mPasswordFieldsID, so callers must set it before calling.
    Cursor c = MTO.getDatabase().getReadableDatabase().query("PasswordFields",
                                                 null,
                                                 "_id=" + mPasswordFieldsID,
                                                 null,
                                                 null,
                                                 null,
                                                 null);
    // With no matching row every field keeps its previous value.
    if(c != null && c.moveToFirst())
    {
      // Booleans are stored as ints; any nonzero value reads as true.
      super.setActive(c.getInt(c.getColumnIndex("passwordFieldActive")) != 0);
      super.setAllowedChars(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldAllowedChars"))));
      super.setCheckPasswordPolicy(c.getInt(c.getColumnIndex("passwordFieldCheckPasswordPolicy")) != 0);
      super.setDefaultValue(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldDefaultValue"))));
      super.setDescription(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldDescription"))));
      super.setIsEmail(c.getInt(c.getColumnIndex("passwordFieldIsEmail")) != 0);
      super.setIsURL(c.getInt(c.getColumnIndex("passwordFieldIsURL")) != 0);
      super.setItems(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldItems"))));
      super.setLabel(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldLabel"))));
      super.setMandatory(c.getInt(c.getColumnIndex("passwordFieldMandatory")) != 0);
      super.setMask(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldMask"))));
      super.setMaxLength(c.getInt(c.getColumnIndex("passwordFieldMaxLength")));
      super.setMinLength(c.getInt(c.getColumnIndex("passwordFieldMinLength")));
      super.setName(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldName"))));
      super.setPosition(c.getInt(c.getColumnIndex("passwordFieldPosition")));
      super.setProtected(c.getInt(c.getColumnIndex("passwordFieldProtected")) != 0);
      super.setType(c.getInt(c.getColumnIndex("passwordFieldType")));
      super.setIsTel(c.getInt(c.getColumnIndex("passwordFieldIsTelefon")) != 0);
      super.setCreationDate(c.getLong(c.getColumnIndex("passwordFieldCreationDate")));
      super.setChangeDate(c.getLong(c.getColumnIndex("passwordFieldChangeDate")));
      // uuid and policy uuid are read raw, matching how savePasswordField writes them without
      // sqlEncode.
      super.setUuid(c.getString(c.getColumnIndex("uuid")));
      super.setPolicyId(c.getInt(c.getColumnIndex("policyId")));
      super.setPolicyUuid(c.getString(c.getColumnIndex("policyUuid")));
      super.setGeneratePassword(c.getInt(c.getColumnIndex("passwordFieldGeneratePassword")) != 0);
      mCustomField = c.getInt(c.getColumnIndex("custom")) != 0;
      mPasswordID = c.getInt(c.getColumnIndex("password"));
      mElementID = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldElementId")));
      mElementName = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldElementName")));
      // Assigned directly rather than through setValue, so setValue's null-to-empty mapping does
      // not apply here; with decryptValue false the stored text, possibly ciphertext, is kept as
      // is.
      mValue = (decryptValue ? mAes.decryptWithMasterPassword(c.getString(c.getColumnIndex("value"))) : c.getString(c.getColumnIndex("value")));
    }
    c.close();
	}
	
	/**
	 * Loads all password fields of password
	 * @param pwdId
	 * @return
	 */
	public static ArrayList<MTO_PasswordField> getAllPasswordFields(int pwdId, boolean decryptValue)
	{
		// One cipher helper serves every row of the result.
		MTO_Aes aes = new MTO_Aes();
		ArrayList<MTO_PasswordField> formfields = new ArrayList<MTO_PasswordField>();
		// Sorted by passwordFieldPosition ascending, so the list is in display order.
		Cursor c = MTO.getDatabase().getReadableDatabase().query(
                          "PasswordFields",
                          null,
                          "password=" + pwdId,
                          null,
                          null,
                          null,
                          "passwordFieldPosition");
		
		if(c.moveToFirst())
		{
			// The loop is bounded by the row count, with moveToNext at its end advancing the
			// cursor.
			for(int i = 0; i < c.getCount(); i++)
			{
				MTO_PasswordField formfield = new MTO_PasswordField();
				
				// Unlike load, the row _id is copied, so each returned field can later be saved or
				// deleted by key.
				formfield.setPasswordFieldsID(c.getInt(c.getColumnIndex("_id")));
				formfield.setActive(c.getInt(c.getColumnIndex("passwordFieldActive")) != 0);
				formfield.setAllowedChars(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldAllowedChars"))));
				formfield.setCheckPasswordPolicy(c.getInt(c.getColumnIndex("passwordFieldCheckPasswordPolicy")) != 0);
				formfield.setDefaultValue(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldDefaultValue"))));
		    formfield.setDescription(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldDescription"))));
		    formfield.setIsEmail(c.getInt(c.getColumnIndex("passwordFieldIsEmail")) != 0);
		    formfield.setIsURL(c.getInt(c.getColumnIndex("passwordFieldIsURL")) != 0);
		    formfield.setItems(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldItems"))));
		    formfield.setLabel(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldLabel"))));
		    formfield.setMandatory(c.getInt(c.getColumnIndex("passwordFieldMandatory")) != 0);
		    formfield.setMask(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldMask"))));
		    formfield.setMaxLength(c.getInt(c.getColumnIndex("passwordFieldMaxLength")));
		    formfield.setMinLength(c.getInt(c.getColumnIndex("passwordFieldMinLength")));
		    formfield.setName(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldName"))));
		    formfield.setPosition(c.getInt(c.getColumnIndex("passwordFieldPosition")));
		    formfield.setProtected(c.getInt(c.getColumnIndex("passwordFieldProtected")) != 0);
		    formfield.setType(c.getInt(c.getColumnIndex("passwordFieldType")));
		    formfield.setIsTel(c.getInt(c.getColumnIndex("passwordFieldIsTelefon")) != 0);
		    formfield.setPasswordID(c.getInt(c.getColumnIndex("password")));
		    // Passes through setValue, so a null result becomes an empty string.
		    formfield.setValue((decryptValue ? aes.decryptWithMasterPassword(c.getString(c.getColumnIndex("value"))) : c.getString(c.getColumnIndex("value"))));
		    formfield.setElementID(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldElementId"))));
		    formfield.setElementName(MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("passwordFieldElementName"))));
				formfield.setCustomField(c.getInt(c.getColumnIndex("custom")) != 0);
		    formfield.setCreationDate(c.getLong(c.getColumnIndex("passwordFieldCreationDate")));
		    formfield.setChangeDate(c.getLong(c.getColumnIndex("passwordFieldChangeDate")));
		    formfield.setUuid(c.getString(c.getColumnIndex("uuid")));
		    formfield.setPolicyId(c.getInt(c.getColumnIndex("policyId")));
		    formfield.setPolicyUuid(c.getString(c.getColumnIndex("policyUuid")));
		    formfield.setGeneratePassword(c.getInt(c.getColumnIndex("passwordFieldGeneratePassword")) != 0);
		    
				formfields.add(formfield);
				c.moveToNext();
			}
		}
		c.close();
		return formfields;
	}
	
	/**
	 * Converts a FormField to a PasswordField
	 * @param field - The FormField
	 * @return - The converted PasswordField
	 */
	public static MTO_PasswordField convertFormFieldToPasswordField(MTO_FormField field)
	{
		// Copies template settings only; the row id, password id and uuid stay unset. The caller
		// must set the password id before saving, and the save then inserts with a new uuid.
		MTO_PasswordField passwordfield = new MTO_PasswordField();
		
		passwordfield.setActive(field.getActive());
		passwordfield.setAllowedChars(field.getAllowedChars());
		passwordfield.setCheckPasswordPolicy(field.getCheckPasswordPolicy());
		passwordfield.setDefaultValue(field.getDefaultValue());
		passwordfield.setDescription(field.getDescription());
		// FormID and PSRID are copied but savePasswordField does not write them.
		passwordfield.setFormID(field.getFormID());
		passwordfield.setIsEmail(field.getIsEmail());
		passwordfield.setIsURL(field.getIsURL());
		passwordfield.setItems(field.getItems());
		passwordfield.setLabel(field.getLabel());
		passwordfield.setMandatory(field.getMandatory());
		passwordfield.setMask(field.getMask());
		passwordfield.setMaxLength(field.getMaxLength());
		passwordfield.setMinLength(field.getMinLength());
		passwordfield.setName(field.getName());
		passwordfield.setPosition(field.getPosition());
		passwordfield.setProtected(field.getProtected());
		passwordfield.setPSRID(field.getPSRID());
		passwordfield.setType(field.getType());
		passwordfield.setIsTel(field.getIsTel());
		passwordfield.setCreationDate(field.getCreationDate());
		passwordfield.setChangeDate(field.getChangeDate());
		passwordfield.setPolicyId(field.getPolicyId());
		passwordfield.setPolicyUuid(field.getPolicyUuid());
		passwordfield.setGeneratePassword(field.getGeneratePassword());
		// The starting value is the template's default, or an empty string when the template has
		// none.
		if (field.getDefaultValue() != null)
			passwordfield.setValue(field.getDefaultValue());
		else
			passwordfield.setValue("");
		
		return passwordfield;
	}
	
	/**
	 * Converts an ArrayList with FormFields to an ArrayList with PasswordFields
	 * @param fields
	 * @return
	 */
	public static ArrayList<MTO_PasswordField> convertFormFieldsToPasswordFields(ArrayList<MTO_FormField> fields)
	{
		ArrayList<MTO_PasswordField> passwordfields = new ArrayList<MTO_PasswordField>();
		
		// Keeps input order and yields one password field per template field.
		for (int i=0; i<fields.size(); i++)
		{
			passwordfields.add(convertFormFieldToPasswordField(fields.get(i)));
		}
		
		return passwordfields;
	}
	
	/**
	 * Creates the view for this field and returns the view
	 * @param context - Context
	 * @param index - position of this field
	 * @return - the view
	 */
	public View getFieldView(Context context, int index)
	{
		// Inflates a fresh row each call; the editor is placed in the password_view container
		// inside it.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout)inflater.inflate(R.layout.passwordedit_content, null);
		LinearLayout viewholder = (LinearLayout)v.findViewById(R.id.password_view);
		// Header fields get no label text, since the header widget presents the field itself.
		if (getType() != MTO_HeaderText.HEADER)
			((TextView)v.findViewById(R.id.password_field_name)).setText(getLabel());
		
		// Inflate different views for fieldtypes
		switch (super.getType())
		{
			// Each case wraps this field in its widget class and uses that widget's view. The view
			// id is set to index so the caller can find editors by position. A type that matches
			// no case leaves mFieldView as it was.
			case MTO_EditText.EDITTEXT: // Text
				MTO_EditText edit = new MTO_EditText(context, this);
				mFieldView = edit.getView();
				mFieldView.setId(index);
				break;
			case MTO_EditPassword.PASSWORDEDIT: // Password
				MTO_EditPassword pwd = new MTO_EditPassword(context, this);
				mFieldView = pwd.getView();
				mFieldView.setId(index);
				break;
			case MTO_CheckBox.CHECKBOX: // CheckBox
				MTO_CheckBox cb = new MTO_CheckBox(context, this);
				mFieldView = cb.getView();
				mFieldView.setId(index);
				break;
			case MTO_Spinner.SPINNER: // ComboBox
				MTO_Spinner spinner = new MTO_Spinner(context, this);
				mFieldView = spinner.getView();
				mFieldView.setId(index);
				break;
			case MTO_DateEdit.DATE: // Date
				MTO_DateEdit date = new MTO_DateEdit(context, this);
				mFieldView = date.getView();
				mFieldView.setId(index);
				break;
			case MTO_HeaderText.HEADER: // Header
				// Headers are marked inactive whenever their view is built.
				this.setActive(false);
				MTO_HeaderText header = new MTO_HeaderText(context, this);
				mFieldView = header.getView();
				mFieldView.setId(index);
				break;
			case MTO_EditMemo.MEMO: // Memo
				MTO_EditMemo memo = new MTO_EditMemo(context, this);
				mFieldView = memo.getView();
				mFieldView.setId(index);
				break;
			case MTO_EditDecimal.DECIMAL: // Decimal
				MTO_EditDecimal decimal = new MTO_EditDecimal(context, this);
				mFieldView = decimal.getView();
				mFieldView.setId(index);
				break;
			case MTO_EditNumber.NUMBER: // Number
				MTO_EditNumber number = new MTO_EditNumber(context, this);
				mFieldView = number.getView();
				mFieldView.setId(index);
				break;
		}

		// Settings Button
		ImageButton menu = new ImageButton(context);
		menu.setImageResource(R.drawable.ic_overflow);
		menu.setBackgroundColor(0);
		menu.setFocusable(false);
		menu.setFocusableInTouchMode(false);
		// The listener receives mFieldView as it stands after the switch.
		menu.setOnClickListener(new PasswordHelper.PasswordFieldSettingsListener(context, this, mFieldView));	
		// The field named "Name" keeps the button's space but hides it; INVISIBLE, unlike GONE,
		// keeps the layout aligned with other rows.
		if (super.getName().equals("Name"))
			menu.setVisibility(View.INVISIBLE);
		
		// Only modify the view related stuff if mFieldView isn't null
		if (mFieldView != null)
		{
			// Weights 2 and 15 set how the container shares its space between the editor and the
			// button.
			mFieldView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			menu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 15));
			
			// The tag lets code holding only the button reach this field.
			menu.setTag(this);

			viewholder.addView(mFieldView);
			viewholder.addView(menu);
		}
		
		// Returns the outer row; when no editor was built it holds only the label.
		return v;
	}
	
	
	
	/**
	 * Get the ElementID for this PasswordField
	 * @return
	 */
	public String getElementID()
	{
		return mElementID;
	}
	
	/**
	 * Sets the ElementID for this PasswordField
	 * @param elementid
	 */
	public void setElementID(String elementid)
	{
		// Null becomes an empty string, so sqlEncode on save always receives text.
		mElementID = (elementid == null ? "" : elementid);
	}
	
	/**
	 * Gets the ElementName for this PasswordField
	 * @return
	 */
	public String getElementName()
	{
		return mElementName;
	}
	
	/**
	 * Sets the ElementName for this PasswordField
	 * @param elementname
	 */
	public void setElementName(String elementname)
	{
		// Null becomes an empty string, matching setElementID.
		mElementName = (elementname == null ? "" : elementname);
	}
	
	/**
	 * Gets the PasswordID of this password field
	 * @return - The passwordID
	 */
	public int getPasswordID()
	{
		return mPasswordID;
	}
	
	/**
	 * Sets the PasswordID for this password field
	 * @param passwordid - The PasswordID
	 */
	public void setPasswordID(int passwordid)
	{
		mPasswordID = passwordid;
	}
	
	/**
	 * Get the value for this PasswordField
	 * @return
	 */
	public String getValue()
	{
		return mValue;
	}
	
	/**
	 * Sets the value for this PasswordField
	 * @param value
	 */
	public void setValue(String value)
	{
		// Null becomes an empty string, so getValue never returns null unless load assigned null
		// directly.
		mValue = (value == null ? "" : value);
	}
	
	/**
	 * Gets the database ID for this password field
	 * @return The database ID
	 */
	public int getPasswordFieldsID()
	{
		return mPasswordFieldsID;
	}
	
	/**
	 * Sets the database ID for this password field
	 * @param passwordfieldsid
	 */
	public void setPasswordFieldsID(int passwordfieldsid)
	{
		// Sets the key used by load, savePasswordField and deletePasswordField.
		mPasswordFieldsID = passwordfieldsid;
	}
	
	/**
	 * Returns true if it is a new field
	 * @return New field
	 */
	public boolean getNewField()
	{
		return mNewField;
	}
	
	/**
	 * Sets the field to be a new field
	 * @param newfield
	 */
	public void setNewField(boolean newfield)
	{
		mNewField = newfield;
	}
	
	/**
	 * Returns true if this is a custom password field
	 * @return custom field
	 */
	public boolean getCustomField()
	{
		return mCustomField;
	}

	/**
	 * Sets whether this password field is a custom field
	 */
	public void setCustomField(boolean customfield)
	{
		mCustomField = customfield;
	}
	
	public boolean getHasChanged()
	{
		return mHasChanged;
	}
	
	public void setHasChanged(boolean hasChanged)
	{
		this.mHasChanged = hasChanged;
	}
	
	/**
	 * Check if entry name already exists
	 * @return					- true if name already exists, false if name doesn't exist
	 */
	public boolean checkIfNameExists()
	{
		// Scans every field of mPasswordID with a case-sensitive match; a row already stored for
		// this field would match itself, so the check only guards the insert path.
		boolean nameFound = false;
		Cursor c;
		
		String selection = "SELECT _id, passwordFieldName FROM PasswordFields WHERE password=" + mPasswordID;
		c = MTO.getDatabase().getReadableDatabase().rawQuery(selection, null);
		
		// Check entry names
		if(c.moveToFirst())
		{
			do
			{
				// Compares the raw column text against the unencoded name.
				if(c.getString(c.getColumnIndex("passwordFieldName")).equals(super.getName()))
				{
					nameFound = true;
				}
			} while(c.moveToNext());
		}
		
		c.close();
		
		return nameFound;
	}
	
	public static Spannable getColoredCharacters(String text)
	{
		// Colors each character with its own span: digits get one color, any character that is
		// neither a digit nor a letter gets another, and letters stay uncolored. For example
		// "ab1!" colors '1' over 2..3 and '!' over 3..4. Exclusive spans do not grow when text is
		// inserted at their edges.
		Spannable sp = new SpannableString(text);
		for (int i=0; i<sp.length(); i++)
		{
			char c = sp.charAt(i);
			if (Character.isDigit(c))
				sp.setSpan(new ForegroundColorSpan(0xFF6868F0), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Numbers - Blue
			else if (!Character.isLetter(c))
				sp.setSpan(new ForegroundColorSpan(0xFFF06868), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Special Characters - Red
		}
		return sp;
	}
}
