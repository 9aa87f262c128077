/*
 * Decimal-number field for a form: inflates a decimal EditText, shows the label as hint and the
 * stored value as text, and mirrors every change into the field while marking it changed. An
 * optional maximum length from the field definition limits input. getView returns the widget for
 * the form layout.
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
 * This class loads the layout for a decimal number edit from
 * xml ressource and returns a view for the formular.
 * After init, read mEditDecimal.
 */
public class MTO_EditDecimal {
	private MTO_PasswordField mField;
	private EditText mEditDecimal;
	
	/**
	 * Type code for decimal fields.
	 */
	public static final int DECIMAL = 7;
	
	public MTO_EditDecimal(Context context, MTO_PasswordField field) {
		mField = field;
		mEditDecimal = (EditText)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_edittext_decimal, null);
		mEditDecimal.setHint(mField.getLabel());
		mEditDecimal.setText(mField.getValue());
		// Added after setText, so showing the stored value does not mark the field changed.
		mEditDecimal.addTextChangedListener(new EditTextWatcher());
		setPlausibilities(field);
	}

	private class EditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Stored as raw text; no parsing into a number happens here.
			mField.setValue(s.toString());
			mField.setHasChanged(true);
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	public View getView() {
		return mEditDecimal;
	}
	
	/**
	 * Sets plausibilities.
	 * 
	 * @param field							The field definition
	 */
	private void setPlausibilities(MTO_PasswordField field) {
		// A max length of 0 or less means no limit; e.g. 10 caps input at ten characters, and
		// setFilters replaces any input filters from the layout.
		if (field.getMaxLength() > 0)
			mEditDecimal.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
	}
}
