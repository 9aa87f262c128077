/*
 * Date field shown as an EditText that opens a date picker when focused and writes the picked date
 * back as formatted text. Every text change is mirrored into the field value and marks it changed.
 * The EditText and the listener's context are static and shared by all instances, so the focus
 * listener repoints mDateEdit at whichever view gained focus and DateSetListener writes into that
 * one. The hosting activity must build the dialog for DATE_DIALOG_ID with a DateSetListener.
 */
package de.calrifen.psr.formularfield;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;

public class MTO_DateEdit {
	private MTO_PasswordField mField;
	/**
	 * Static, so it holds the most recently created or focused date view, not this instance's own.
	 */
	private static EditText mDateEdit;
	
	public static final int DATE = 4;

	public MTO_DateEdit(Context context, MTO_PasswordField field) {
		mField = field;
		mDateEdit = (EditText)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_edittext, null);
		mDateEdit.setHint(mField.getLabel());
		// The stored value is reformatted for display, and the watcher then stores whatever text
		// is shown.
		mDateEdit.setText(MTO_DateEdit.getDateFormatted(context, mField.getValue()));
		mDateEdit.addTextChangedListener(new EditTextWatcher());
		mDateEdit.setOnFocusChangeListener(new MTO_DateEdit.DateEditFocusChangeListener(context));
	}
	
	/**
	 * Reads the value as DDMMYYYY, e.g. "24121999" gives day 24, month 12, year 1999 for
	 * MTO_Controls.getFormattedDate; input like "12.05" or anything shorter than eight characters
	 * throws, is logged, and is returned unchanged.
	 */
	public static String getDateFormatted(Context con, String date) {
		if (!date.equals("") || !date.contains(".") || !date.contains("-")) {
			try {
				int day = Integer.parseInt(date.substring(0, 2));
				int month = Integer.parseInt(date.substring(2, 4));
				int year = Integer.parseInt(date.substring(4, 8));
				date = MTO_Controls.getFormattedDate(year, month, day, con);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	private class EditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mField.setValue(s.toString());
			mField.setHasChanged(true);
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}

	public View getView() {
		return mDateEdit;
	}
	
	public static class DateEditFocusChangeListener implements View.OnFocusChangeListener {
		private static Context mContext;
		public static final int DATE_DIALOG_ID = 1;
		
		public DateEditFocusChangeListener(Context context) {
			mContext = context;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Open Datepicker when date edit field is focused
			if (hasFocus) {
				// Repoints the shared view so the date picked next lands in the field that opened
				// the dialog.
				mDateEdit = (EditText)v;
				((Activity)mContext).showDialog(DATE_DIALOG_ID);
			}
		}
		
		public static class DateSetListener implements DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, so +1 turns 0-11 into 1-12.
				mDateEdit.setText(MTO_Controls.getFormattedDate(year, monthOfYear + 1, dayOfMonth, mContext));	
				// Clearing focus lets the next tap focus the field again and reopen the picker.
				mDateEdit.clearFocus();
			}
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDateEdit.clearFocus();
				dialog.cancel();
			}
		}
    }
}
