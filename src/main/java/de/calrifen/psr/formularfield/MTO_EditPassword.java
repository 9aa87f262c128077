/*
 * Builds an editable password form field and keeps it in sync with its MTO_PasswordField: the
 * constructor inflates a layout holding the EditText and a strength bar, then fills the text from
 * the field's value, or from MTO_Policy when the value is empty and generation is requested. After
 * that, each edit is written back to the field and the strength bar is recolored from the policy's
 * color for the current value. A touch on the right-hand icon opens MTO_PasswordGenerator on the
 * EditText. The static getActionDialog offers copy and show/hide actions for an already displayed
 * field view, and ChooseActionAdapter both lists those actions and dispatches a chosen one to the
 * PasswordFragment.
 */
package de.calrifen.psr.formularfield;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.password.MTO_PasswordGenerator;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.password.PasswordHelper;

import java.util.ArrayList;

public class MTO_EditPassword {

	public static final int						PASSWORDEDIT	= 1;
	private LinearLayout						mPassword;
	private EditText					mEditPassword;
	/**
	 * Shared model: the constructor seeds the EditText from it, and every later edit is written
	 * back into it.
	 */
	private MTO_PasswordField					mField;
	private View								mStrength;
	/**
	 * Built once from the field's policy id; used both to generate an initial password and to pick
	 * the strength color.
	 */
	private MTO_Policy							mPolicy;

	@SuppressLint("NewApi")
	public MTO_EditPassword(final Context context, MTO_PasswordField field)
	{
		mField = field;
		
		// Inflated with no parent, so the caller must attach the returned view itself via getView.
		mPassword = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.xml.formfield_edittext_password, null);
		mEditPassword = (EditText) mPassword.findViewById(R.id.edt_password);
		mStrength = mPassword.findViewById(R.id.strength);

		mEditPassword.setHint(mField.getLabel());
		// A null transformation shows the password as plain text while it is being edited.
		mEditPassword.setTransformationMethod(null);
		
		final Drawable generateIcon = context.getResources().getDrawable(R.drawable.ic_password_generate);
		// setCompoundDrawables uses the drawable's own bounds, so without this call the icon would
		// have zero size and not be drawn.
		generateIcon.setBounds(0, 0, generateIcon.getIntrinsicWidth(), generateIcon.getIntrinsicHeight());
		mEditPassword.setCompoundDrawables(null, null, generateIcon, null);
		mEditPassword.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Only the initial press is handled; returning false for everything else leaves
		        // normal EditText handling (cursor, focus) untouched.
		        if (event.getAction() != MotionEvent.ACTION_DOWN)
		            return false;
		        // Touch on the generate icon at the right edge opens the password generator
		        if (event.getX() > mEditPassword.getMeasuredWidth() - mEditPassword.getPaddingRight() - generateIcon.getIntrinsicWidth()) {
		        	new MTO_PasswordGenerator(context, mEditPassword);
		        	// Consuming the touch keeps the EditText from also acting on this press.
		        	return true;
		        } 
		        return false;
		    }
		});

		//	Setze das Password oder generiere ein neues
		mPolicy = new MTO_Policy(context.getResources(), mField.getPolicyId());
		// An empty value with generation disabled leaves the EditText blank; a generated password
		// is stored in the field as well as shown.
		if (TextUtils.isEmpty(mField.getValue())) {
			if (mField.getGeneratePassword()) {
				String generatedPassword = mPolicy.generatePassword();
				mField.setValue(generatedPassword);
				mEditPassword.setText(generatedPassword);
			}
		} else {
			mEditPassword.setText(mField.getValue());
		}
		
		// setBackground exists only from API 16, so older devices take setBackgroundDrawable; the
		// color comes from mField's value, which already holds any generated password.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mStrength.setBackgroundDrawable(MTO_PasswordGenerator.getStrengthGradient(false, mPolicy.getPasswordColor(mField.getValue())));
		} else {
			mStrength.setBackground(MTO_PasswordGenerator.getStrengthGradient(false, mPolicy.getPasswordColor(mField.getValue())));
		}
		
		// Attached only after the initial setText, so loading or generating a password does not
		// mark the field as changed.
		mEditPassword.addTextChangedListener(new EditTextWatcher());
		
		//	Sets plausibilities
		setPlausibilities(field);
	}

	public View getView() {
		return mPassword;
	}

	private void setPlausibilities(MTO_PasswordField field) {
	}

	/**
	 * Requires field.mFieldView to be a TextView; the second entry's label reflects its current
	 * state: a non-null transformation (masked) offers "show", null (plain) offers "hide". Entry
	 * order must match ACTION_COPYURL = 0 and ACTION_SHOWPASSWORD = 1.
	 */
	public static void getActionDialog(Context context, MTO_PasswordField field) {
		Resources res = context.getResources();
		TextView tv = (TextView) field.mFieldView;
		ArrayList<String> actions = new ArrayList<String>();
		actions.add(res.getString(R.string.password_action_copyclipboard));
		if (tv.getTransformationMethod() != null)
			actions.add(res.getString(R.string.password_action_showpassword));
		else
			actions.add(res.getString(R.string.password_action_hidepassword));
		
		// create the builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// set dialog message
		builder.setTitle(R.string.password_action_choose);
		builder.setCancelable(true);
		ChooseActionAdapter adapter = new ChooseActionAdapter(context, android.R.id.text1, actions);
		// Must run before any click, because onClick reads mField.
		adapter.setField(field);
		builder.setAdapter(adapter, adapter);
		// create alert dialog
		AlertDialog dialog = builder.show();
		dialog.show();
	}

	/**
	 * The context must be a FragmentActivity: getView casts it to Activity and onClick to
	 * FragmentActivity.
	 */
	public static class ChooseActionAdapter extends ArrayAdapter<String> implements DialogInterface.OnClickListener {

		private Context mContext;
		private ArrayList<String> mActions;
		private static final int ACTION_COPYURL			= 0;
		private static final int ACTION_SHOWPASSWORD	= 1;
		private MTO_PasswordField mField;
		
		public ChooseActionAdapter(Context context, int textViewResourceId, ArrayList<String> actions) {
			super(context, textViewResourceId, actions);
			mContext = context;
			mActions = actions;
		}
		
		public void setField(MTO_PasswordField field)
		{
			mField = field;
		}
		
		/**
		 * Reuses a recycled row and its holder when given one, so findViewById runs only once per
		 * new row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ChooseActionFieldHolder holder = null;
			String action = mActions.get(position);
			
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
			
			holder.tvAction.setText(action);

			return row;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
			// If no PasswordFragment is registered under that id, the click does nothing.
			PasswordActivity.PasswordFragment fragment = (PasswordActivity.PasswordFragment) fm.findFragmentById(PasswordHelper.sPasswordFragmentId);
			
			if (fragment != null)
			{
				switch (which)
				{
					case ACTION_COPYURL:
						fragment.copyToClipboard(mField.getLabel(), mField.getValue());
					break;

					case ACTION_SHOWPASSWORD:
						// Decides by comparing the label shown, fixed when the dialog opened:
						// "show" clears the transformation to reveal the text, anything else masks
						// it again.
						if (mActions.get(which).equals(mContext.getResources().getString(R.string.password_action_showpassword)))
							((TextView) mField.mFieldView).setTransformationMethod(null);
						else
							((TextView) mField.mFieldView).setTransformationMethod(new PasswordTransformationMethod());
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
	 * Each text change copies the whole current text into the field, flags it changed and
	 * recomputes the strength color.
	 */
	private class EditTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@SuppressLint("NewApi")
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			mField.setValue(s.toString());
			mField.setHasChanged(true);
			
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				mStrength.setBackgroundDrawable(MTO_PasswordGenerator.getStrengthGradient(false, mPolicy.getPasswordColor(mField.getValue())));
			} else {
				mStrength.setBackground(MTO_PasswordGenerator.getStrengthGradient(false, mPolicy.getPasswordColor(mField.getValue())));
			}
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
		}
	}
}
