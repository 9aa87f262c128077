/*
 * Builds a plain single-line form field: an EditText prefilled from an MTO_PasswordField, limited
 * by the field's max length, with each edit written back to the field. The static getActionDialog
 * lists actions chosen by the field's kind: copy is always first, then either two browser actions
 * for a URL, one email action, or message and call actions for a phone number. The kind checks run
 * in that order, so only the first matching kind adds entries. Each action is a ChooseActionHelper
 * carrying an id, and ChooseActionAdapter dispatches a chosen action by that id to the
 * PasswordFragment.
 */
package de.calrifen.psr.formularfield;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.password.PasswordHelper;

import java.util.ArrayList;

public class MTO_EditText {

	public static final int							EDITTEXT	= 0;

	private EditText								mEditText;
	private MTO_PasswordField						mField;

	public MTO_EditText(Context context, MTO_PasswordField field)
	{
		mField = field;
		
		// The layout's root must itself be an EditText for this cast to succeed.
		mEditText = (EditText) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_edittext, null);

		mEditText.setHint(mField.getLabel());
		mEditText.setText(mField.getValue());
		// Attached after setText so the initial fill does not mark the field as changed.
		mEditText.addTextChangedListener(new EditTextWatcher());
		
		//	Sets plausibilities
		setPlausibilities(field);
	}

	public View getView() {
		return mEditText;
	}

	private void setPlausibilities(MTO_PasswordField field) {
		// A max length of 0 or less means no limit; with 32, typed or pasted input is cut off at
		// 32 characters. setFilters replaces any filters the layout set.
		if(field.getMaxLength () > 0)
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.getMaxLength())});
	}

	public static void getActionDialog(Context context, MTO_PasswordField field)
	{
		Resources res = context.getResources();
		ArrayList<ChooseActionHelper> helper = new ArrayList<ChooseActionHelper>();
		helper.add(new ChooseActionHelper(ChooseActionHelper.COPY, res.getString(R.string.password_action_copyclipboard)));
		
		// Because this is an else-if chain, a field flagged as both URL and email gets only the
		// URL actions.
		if (field.getIsURL()) {
			helper.add(new ChooseActionHelper(ChooseActionHelper.URL, res.getString(R.string.password_action_openurl)));
			helper.add(new ChooseActionHelper(ChooseActionHelper.URLEXTERN, res.getString(R.string.password_action_openurl_extern)));
		} else
		if (field.getIsEmail()) {
			helper.add(new ChooseActionHelper(ChooseActionHelper.EMAIL, res.getString(R.string.password_action_sendemail)));
		} else
		if (field.getIsTel()) {
			// Message is added before call, so it is listed first.
			helper.add(new ChooseActionHelper(ChooseActionHelper.SMS, res.getString(R.string.password_action_messagenumber)));
			helper.add(new ChooseActionHelper(ChooseActionHelper.TEL, res.getString(R.string.password_action_callnumber)));
		}
		
		// create the builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// set dialog message
		builder.setTitle(R.string.password_action_choose);
		builder.setCancelable(true);
		ChooseActionAdapter adapter = new ChooseActionAdapter(context, android.R.id.text1, helper);
		// Must precede any click, since onClick reads mField.
		adapter.setField(field);
		builder.setAdapter(adapter, adapter);
		// create alert dialog
		AlertDialog dialog = builder.show();
		dialog.show();
	}

	/**
	 * The context must be a FragmentActivity, as getView and onClick cast it.
	 */
	public static class ChooseActionAdapter extends ArrayAdapter<ChooseActionHelper> implements DialogInterface.OnClickListener {

		private Context mContext;
		private ArrayList<ChooseActionHelper> mActions;
		private MTO_PasswordField mField;
		
		public ChooseActionAdapter(Context context, int textViewResourceId, ArrayList<ChooseActionHelper> actions) {
			super(context, textViewResourceId, actions);
			mContext = context;
			mActions = actions;
		}
		
		public void setField(MTO_PasswordField field)
		{
			mField = field;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ChooseActionFieldHolder holder = null;
			ChooseActionHelper helper = mActions.get(position);
			
			if(row == null)
			{
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				row = inflater.inflate(android.R.layout.simple_list_item_1, null);
				
				holder = new ChooseActionFieldHolder();
				holder.tvAction = (TextView) row.findViewById(android.R.id.text1);
				
				row.setTag(holder);
			}
			else
			{
				holder = (ChooseActionFieldHolder)row.getTag();
			}
			
			holder.tvAction.setText(helper.getText());

			return row;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
			PasswordActivity.PasswordFragment fragment = (PasswordActivity.PasswordFragment) fm.findFragmentById(PasswordHelper.sPasswordFragmentId);
			
			if (fragment != null) {
				// The clicked position picks the helper, and its id picks the action, so the list
				// can differ per field kind without breaking dispatch.
				ChooseActionHelper item = mActions.get(which);
				switch (item.getId())
				{
					case ChooseActionHelper.COPY:
						fragment.copyToClipboard(mField.getLabel(), mField.getValue());
						break;

					case ChooseActionHelper.URL:
						fragment.openBrowser(mField.getValue());
						break;

					case ChooseActionHelper.URLEXTERN:
						fragment.openBrowserExtern(mField.getValue());
						break;

					case ChooseActionHelper.EMAIL:
						fragment.sendEmail(mField.getValue());
						break;
						
					case ChooseActionHelper.TEL:
						fragment.callNumber(mField.getValue());
					break;
					
					case ChooseActionHelper.SMS:
						fragment.sendTextMessage(mField.getValue());
					break;
						
					default:
						break;
				}
	        }
		}
	}
	
	static class ChooseActionFieldHolder 
	{
		TextView tvAction;
	}
	
	/**
	 * Pairs an action id with its display label; ids 0 to 5 are matched in
	 * ChooseActionAdapter.onClick.
	 */
	public static class ChooseActionHelper
	{
		public static final int COPY = 0;
		public static final int URL = 1;
		public static final int URLEXTERN = 2;
		public static final int EMAIL = 3;
		public static final int TEL = 4;
		public static final int SMS = 5;
		
		private int mId;
		private String mText;
		
		public ChooseActionHelper(int id, String text)
		{
			mId = id;
			mText = text;
		}
		
		public int getId()
		{
			return mId;
		}
		public String getText()
		{
			return mText;
		}
	}
	
	private class EditTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// s holds the full current text, so the field always receives the complete value, not
			// just the changed part.
			mField.setValue(s.toString());
			mField.setHasChanged(true);
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
		}
	}
}
