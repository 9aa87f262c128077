/*
 * Multi-line memo field for a form: inflates the memo EditText, shows the label as hint and the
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
 * This class loads the layout for a memo edit from
 * xml ressource and returns a view for the formular.
 * After init, read mEditMemo.
 */
public class MTO_EditMemo {
	private MTO_PasswordField mField;
	private EditText mEditMemo;
	
	/**
	 * Type code for memo fields.
	 */
	public static final int MEMO = 6;
	
	public MTO_EditMemo(Context context, MTO_PasswordField field) {
		mField = field;
		mEditMemo = (EditText)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_memo, null);
		mEditMemo.setHint(mField.getLabel());
		mEditMemo.setText(mField.getValue());
		// Attached after the initial setText, so loading the stored value leaves the changed flag
		// alone.
		mEditMemo.addTextChangedListener(new EditTextWatcher());
		setPlausibilities(field);
	}

	private class EditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The whole text, line breaks included, becomes the field value on every keystroke.
			mField.setValue(s.toString());
			mField.setHasChanged(true);
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	public View getView() {
		return mEditMemo;
	}
	
	/**
	 * Sets plausibilities.
	 * 
	 * @param field							The field definition
	 */
	private void setPlausibilities(MTO_PasswordField field) {
		// Only a positive max length applies a limit, e.g. 500 allows at most 500 characters, and
		// the new filter array replaces filters set in the layout.
		if (field.getMaxLength() > 0)
			mEditMemo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
	}
}
