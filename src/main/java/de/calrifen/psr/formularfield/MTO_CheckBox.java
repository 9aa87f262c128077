/*
 * Wraps an inflated CheckBox bound to an MTO_PasswordField whose value is "1" when checked. The
 * initial state is read from the field, and each toggle writes "1" or "0" back and marks the field
 * changed. getView hands the widget to the form layout.
 */
package de.calrifen.psr.formularfield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;

public class MTO_CheckBox {
	private MTO_PasswordField mField;
	private CheckBox mCheckBox;
	
	/**
	 * Type code for checkbox fields.
	 */
	public static final int CHECKBOX = 2;
	
	public MTO_CheckBox(Context context, MTO_PasswordField field) {
		mField = field;
		mCheckBox = (CheckBox)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_checkbox, null);
		// Any value other than "1", such as "0" or "", shows unchecked.
		if (mField.getValue().equals("1"))
			mCheckBox.setChecked(true);
		else
			mCheckBox.setChecked(false);
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// change checkbox status
				mField.setValue(isChecked ? "1" : "0");
				mField.setHasChanged(true);
			}
		});
	}

	public View getView() {
		return mCheckBox;
	}
}
