/*
 * Edits one custom field's definition in one of two modes, chosen by the "customFieldMode" intent
 * extra. In password-field mode a new MTO_PasswordField is appended to the shared
 * PasswordHelper.sPasswordFields list. In the other mode an MTO_FormField is loaded from and saved
 * to the database. onCreate builds the model before getLayoutViews copies it into the widgets, and
 * the custom action-bar view acts as the save button, which runs checkPlausibilities and copies
 * the widget state into the model only if that passes. Spinner type 3 shows editable value rows
 * stored newline-separated as items, and type 1 shows the password options.
 */
package de.calrifen.psr.formularfield;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.formular.FormularActivity;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.password.PasswordHelper;

import java.util.Locale;

public class FormularFieldActivity extends MTO_Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Form field model, set only when mMode is not MODE_PASSWORDFIELD; null in password-field
	 * mode.
	 */
	private MTO_FormField mField;
	/**
	 * Password custom field model, set only in MODE_PASSWORDFIELD; always a fresh object, never
	 * loaded.
	 */
	private MTO_PasswordField mPasswordField;
	/**
	 * From the "customFieldMode" extra; any other value, including the default 0, selects the
	 * form-field branch.
	 */
	private int mMode;
	
	public static final int MODE_PASSWORDFIELD = 1;
	
	private EditText edtCaption, edtName, edtDefaultValue;
	private Spinner spType;
	private RadioButton rbUrl, rbEmail, rbTel;
	private CheckBox cbGeneratePassword, cbCheckPolicy;
	private Button btnAddSpinnerItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formularfield);
		
		mMode = getIntent().getIntExtra("customFieldMode", 0);
		
		switch (mMode) {
		case MODE_PASSWORDFIELD:
			mPasswordField = new MTO_PasswordField();
			mPasswordField.setCustomField(true);
			// No load happens for a password field, so its name stays null and checkFieldExisting
			// always scans the whole shared list.
			mPasswordField.setPasswordID(getIntent().getIntExtra("passwordId", 0));
			break;
		default:
			mField = new MTO_FormField();
			mField.setFormID(getIntent().getIntExtra("formId", 0));
			// The "fieldId" extra defaults to -1 when absent and is set before
			// loadFormFieldFromDatabase so that call sees it.
			mField.setID(getIntent().getIntExtra("fieldId", -1));
			mField.loadFormFieldFromDatabase();
		}
		
		// Must run after the model exists because getLayoutViews copies mField values into the
		// widgets.
		getLayoutViews();
		setupHeader();
		// Editing "Name"-field not allowed
    	if (mMode != MODE_PASSWORDFIELD && mField.getName() != null && mField.getName().equals("Name"))
    		modifyLayoutForName();
	}

	/**
	 * Only name and type are locked for the "Name" field; caption and default value stay editable.
	 */
	private void modifyLayoutForName() {
		edtName.setEnabled(false);
		spType.setEnabled(false);
	}

	private void getLayoutViews() {
		edtCaption = (EditText)findViewById(R.id.formfield_caption);
		edtName = (EditText)findViewById(R.id.formfield_name);
		edtDefaultValue = (EditText)findViewById(R.id.formfield_default);
		spType = (Spinner)findViewById(R.id.formfield_type);
		// Registered before setSelection below, so loading a stored type also toggles the
		// list-items and password-options sections.
		spType.setOnItemSelectedListener(this);
		rbUrl = (RadioButton)findViewById(R.id.formfield_url);
		rbEmail = (RadioButton)findViewById(R.id.formfield_email);
		rbTel = (RadioButton)findViewById(R.id.formfield_tel);
		cbGeneratePassword = (CheckBox)findViewById(R.id.cb_generate_password);
		cbCheckPolicy = (CheckBox)findViewById(R.id.cb_check_policy);
		btnAddSpinnerItem = (Button)findViewById(R.id.field_add);
		btnAddSpinnerItem.setOnClickListener(this);
		
		// Only the form-field mode prefills; in password-field mode the widgets keep their layout
		// defaults.
		if (mField != null) {
			edtCaption.setText(mField.getLabel());
			edtName.setText(mField.getName());
			edtDefaultValue.setText(mField.getDefaultValue());
			// The stored type is used as the spinner position, while saving uses the selected item
			// ID as the type, so the spinner order defines the type codes (1 marks protected with
			// password options, 3 holds a value list).
			spType.setSelection(mField.getType());
			rbUrl.setChecked(mField.getIsURL());
			rbEmail.setChecked(mField.getIsEmail());
			rbTel.setChecked(mField.getIsTel());
			cbGeneratePassword.setChecked(mField.getGeneratePassword());
			cbCheckPolicy.setChecked(mField.getCheckPasswordPolicy());
			if (mField.getItems() != null) loadSpinnerItems();
		}
		
		((TextView)findViewById(R.id.formfield_password_options_title)).setText(getString(R.string.formfield_password_options).toUpperCase(Locale.getDefault()));
		edtCaption.requestFocus();
	}

	private void loadSpinnerItems() {
		LinearLayout parent = (LinearLayout)findViewById(R.id.fields);
		// Items are newline-separated, e.g. "a\nb\n" splits into ["a", "b"] because String.split
		// drops trailing empty strings, giving two rows.
		String[] items = mField.getItems().split("\n");
		for (int i = 0; i < items.length; i++)
			parent.addView(createSpinnerItemRow(parent.getChildCount(), items[i]));
	}

	private void setupHeader() {
		ActionBar actionbar = getActionBar();
    	actionbar.setDisplayShowHomeEnabled(false);
    	actionbar.setDisplayShowTitleEnabled(false);
    	actionbar.setDisplayShowCustomEnabled(true);
    	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	// The whole inflated view is the click target that saves and closes.
    	View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
    	
    	customView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failed validation the activity stays open; checkPlausibilities has already
				// shown a toast.
				if (checkPlausibilities()) {
					if (mMode == MODE_PASSWORDFIELD) savePasswordField();
					else saveField();
					finish();
				}
			}
		});
    	
    	actionbar.setCustomView(customView);
    	((TextView)findViewById(R.id.formfield_title)).setText(getString(R.string.formfield).toUpperCase(Locale.getDefault()));
    	((TextView)findViewById(R.id.field_title)).setText(getString(R.string.formfield_listitems).toUpperCase(Locale.getDefault()));
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.formularfield_optionsmenu, menu);
        // Editing "Name"-field not allowed, don't allow deleting!
        if (mMode != MODE_PASSWORDFIELD && mField != null && mField.getName() != null && mField.getName().equals("Name"))
        		menu.findItem(R.id.mi_discard).setVisible(false);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		// deleteField only opens a confirmation dialog; the menu event still falls through to
    		// super.
    		case R.id.mi_discard: deleteField(); break;
    	}
		return super.onOptionsItemSelected(item);
	}
	
	/**
     * Asks the user before deleting field.
     */
    private void deleteField() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.formfield_delete_title))
			   .setMessage(getResources().getString(R.string.formfield_delete));
		
    	builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mMode == MODE_PASSWORDFIELD)
					mPasswordField.deletePasswordField(null);
				else
					mField.deleteField(null);
				// Finishes only after confirming; the negative button just cancels the dialog and
				// editing continues.
				finish();
			}
		});
    	
    	builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
		});
    	
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }
    
    /**
     * Called when creating a new field or editing an existing field. 
     * 
     * @return	True when plausibilities are fulfilled.
     */
    private boolean checkPlausibilities() {
    	boolean back = false;
    	
    	// Name and caption filled in?
    	if (edtName.getText().toString().equals("") || edtCaption.getText().toString().equals("")) {
    		Toast toast = Toast.makeText(FormularFieldActivity.this, getResources().getString(R.string.formfield_plausibility_name_empty), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    	} else if (checkFieldExisting()) {
    		Toast toast = Toast.makeText(FormularFieldActivity.this, getResources().getString(R.string.formfield_plausibility_name_existing), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    		edtName.requestFocus();
    	} else
    		back = true;
    	
    	return back;
    }
    
    /**
     * Checks is field name exists in current form already
     * 
     * @return	Field exists already?
     */
    private boolean checkFieldExisting() {
    	// In both modes, a name equal (case-sensitive) to the field's current name skips the
    	// check, so re-saving an unchanged name passes.
    	if (mMode == MODE_PASSWORDFIELD) {
    		if (mPasswordField.getName() == null ||
    				!mPasswordField.getName().equals(edtName.getText().toString())) {
    			for (int i = 0; i < PasswordHelper.sPasswordFields.size(); i++)
    				if (PasswordHelper.sPasswordFields.get(i).getName().equalsIgnoreCase(edtName.getText().toString()))
    					return true;
    		}
    	} else {
    		if (mField.getName() == null || !mField.getName().equals(edtName.getText().toString())) {
    			String[] columns = {"_id", "formFieldName", "form"};
    			// Limited to the current form, so the same name in another form is accepted;
    			// COLLATE NOCASE makes the match case-insensitive.
    			String selection = "form=" + mField.getFormID() + " AND formFieldName = ? COLLATE NOCASE";	// same field name in other form is allowed!
    			Cursor c = MTO.getDatabase().getReadableDatabase().query("FormFields", columns, selection, new String[] { edtName.getText().toString() }, null, null, null);
    			// True when at least one row in this form already has that name.
    			boolean existing = c.moveToFirst();
    			c.close();
    			return existing;
    		}	
    	}
    	return false;
    }
	
	/**
	 * Copies widget state into the new password field and marks it new; nothing is written to the
	 * database here, the caller learns of it through RESULT_OK.
	 */
	private void savePasswordField() {
		mPasswordField.setLabel(edtCaption.getText().toString());
		mPasswordField.setName(edtName.getText().toString());
		mPasswordField.setDefaultValue(edtDefaultValue.getText().toString());
		mPasswordField.setIsURL(rbUrl.isChecked());
		mPasswordField.setIsEmail(rbEmail.isChecked());
		mPasswordField.setIsTel(rbTel.isChecked());
		mPasswordField.setType((int)spType.getSelectedItemId());
		mPasswordField.setNewField(true);
		mPasswordField.setCheckPasswordPolicy(cbCheckPolicy.isChecked());
		mPasswordField.setGeneratePassword(cbGeneratePassword.isChecked());
		mPasswordField.setActive(true);
		// A field is protected exactly when type 1 is selected.
		mPasswordField.setProtected((int)spType.getSelectedItemId() == MTO_EditPassword.PASSWORDEDIT);
		// The "fieldPos" extra, -1 when the caller does not pass a position.
		mPasswordField.setPosition(getIntent().getIntExtra("fieldPos", -1));
		// Items are collected only for type 3; other types keep whatever items the model already
		// holds.
		if (mPasswordField.getType() == MTO_Spinner.SPINNER) saveSpinnerItems();
		
		// After this, later checkFieldExisting calls also compare against this field's name.
		PasswordHelper.sPasswordFields.add(mPasswordField);
		
		setResult(RESULT_OK);
	}
	
    private void saveField() {
    	mField.setLabel(edtCaption.getText().toString());
		mField.setName(edtName.getText().toString());
		mField.setDefaultValue(edtDefaultValue.getText().toString());
		mField.setIsURL(rbUrl.isChecked());
		mField.setIsEmail(rbEmail.isChecked());
		mField.setIsTel(rbTel.isChecked());
		mField.setType((int)spType.getSelectedItemId());
		mField.setCheckPasswordPolicy(cbCheckPolicy.isChecked());
		mField.setGeneratePassword(cbGeneratePassword.isChecked());
		mField.setActive(true);
		mField.setProtected((int)spType.getSelectedItemId() == MTO_EditPassword.PASSWORDEDIT);
		mField.setPosition(getIntent().getIntExtra("fieldPos", -1));
		if (mField.getType() == MTO_Spinner.SPINNER) saveSpinnerItems();
		
		// The flag tells FormularFragment to rebuild the form after this activity closes.
		mField.save(true);
		FormularActivity.FormularFragment.sReloadFormular = true;
	}
    
    private void saveSpinnerItems() {
    	LinearLayout parent = (LinearLayout)findViewById(R.id.fields);
		String names = "";
		// Only LinearLayout rows count, and every EditText in them adds its text plus "\n"; rows
		// "a", "" and "b" give "a\n\nb\n".
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof LinearLayout) {
				LinearLayout row = (LinearLayout)parent.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++)
					if (row.getChildAt(j) instanceof EditText)
						names += ((EditText)row.getChildAt(j)).getText() + "\n";
			}
		}
		if (mMode == MODE_PASSWORDFIELD) mPasswordField.setItems(names);
		else mField.setItems(names);
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Uses the selected item ID, matching how saveField derives the type.
		if (spType.getSelectedItemId() == MTO_Spinner.SPINNER)
			findViewById(R.id.field_spinner_items).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.field_spinner_items).setVisibility(View.GONE);
		if (spType.getSelectedItemId() == MTO_EditPassword.PASSWORDEDIT) {
			findViewById(R.id.formfield_password_options).setVisibility(View.VISIBLE);
			findViewById(R.id.formfield_generate_password).setVisibility(View.VISIBLE);
			findViewById(R.id.formfield_check_policy).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.formfield_password_options).setVisibility(View.GONE);
			findViewById(R.id.formfield_generate_password).setVisibility(View.GONE);
			findViewById(R.id.formfield_check_policy).setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onClick(View v) {
		// The only click handled here is adding an empty value row at the end.
		if (v.getId() == btnAddSpinnerItem.getId()) {
			LinearLayout parent = (LinearLayout)findViewById(R.id.fields);
			parent.addView(createSpinnerItemRow(parent.getChildCount(), ""));
		}
	}
	
	/**
	 * The index only sets the hint number and the EditText ID, e.g. index 2 gives hint "<value> 3"
	 * and ID 2.
	 */
	private View createSpinnerItemRow(int index, String text) {
		LinearLayout row = new LinearLayout(FormularFieldActivity.this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		EditText edtitem = new EditText(FormularFieldActivity.this);
		edtitem.setHint(getString(R.string.value) + " " + (index+1));
		edtitem.setText(text);
		edtitem.setId(index);
		// Width MATCH_PARENT with weight 2 makes the text fill the row beside the delete button.
		edtitem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
		row.addView(edtitem);
		ImageButton del = new ImageButton(FormularFieldActivity.this);
		del.setImageResource(R.drawable.ic_content_remove);
		del.setBackgroundColor(Color.TRANSPARENT);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout parent = (LinearLayout)findViewById(R.id.fields);
				// Removes the button's whole row; the remaining rows keep their old hint numbers
				// and IDs.
				parent.removeView((View)v.getParent());
			}
		});
		row.addView(del);
		return row;
	}
}
