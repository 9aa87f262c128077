/*
 * Whole-number field for a form: inflates the number EditText, shows the label as hint and the
 * stored value as text, and copies every edit into the field while marking it changed. A positive
 * maximum length from the field definition limits input. getView returns the widget for the form
 * layout.
 */
package de.calrifen.psr.formularfield;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;

/**
 * This class loads the layout for a number edit from
 * xml ressource and returns a view for the formular.
 * After init, read mEditNumber.
 */
public class MTO_EditNumber {
	private MTO_PasswordField mField;
	private EditText mEditNumber;
	
	/**
	 * Type code for number fields.
	 */
	public static final int NUMBER = 8;
	
	public MTO_EditNumber(Context context, MTO_PasswordField field) {
		mField = field;
		mEditNumber = (EditText)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_edittext_number, null);
		mEditNumber.setHint(mField.getLabel());
		mEditNumber.setText(mField.getValue());
		// Registered after setText so the initial value does not count as a change.
		mEditNumber.addTextChangedListener(new EditTextWatcher());
		setPlausibilities(field);
	}

	private class EditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The value stays text; any numeric restriction comes from the inflated layout, not
			// from this code.
			mField.setValue(s.toString());
			mField.setHasChanged(true);
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	public View getView() {
		return mEditNumber;
	}
	
	/**
	 * Sets plausibilities.
	 * 
	 * @param field							The field definition
	 */
	private void setPlausibilities(MTO_PasswordField field) {
		// A positive max length caps the digit count, e.g. 4 allows up to "9999", and the filter
		// replaces any set in the layout; 0 or less leaves input unlimited.
		if (field.getMaxLength() > 0)
			mEditNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
	}
}
