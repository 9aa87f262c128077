/*
 * Builds the view for a header-type field by inflating the header layout and showing the field's
 * label as its text. HEADER is the type value that getTypeAsString() maps to the header name.
 */
package de.calrifen.psr.formularfield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;

public class MTO_HeaderText {

	public static final int HEADER = 5;

	private LinearLayout       mHeader;
	private MTO_PasswordField  mField;

	public MTO_HeaderText(Context context, MTO_PasswordField field) {

		this.mField = field;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHeader    = (LinearLayout)inflater.inflate(R.xml.formfield_header, null);
		TextView view  = (TextView)this.mHeader.findViewById(R.id.formfield_header_text);

		// The label is read once, here; later label changes do not reach this view.
		view.setText(this.mField.getLabel());
	}

	public View getView() {
		return this.mHeader;
	}

}
