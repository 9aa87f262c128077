/*
 * Creates or edits a password entry held in the static PasswordHelper.sPassword, with its fields
 * in PasswordHelper.sPasswordFields, so unsaved edits survive when the activity is recreated.
 * onCreate reads the parent folder id and data id from the intent, initializeFields loads or
 * creates the entry, and setupLayout builds the screen: a header, one view per field, and a footer
 * with the comment and a folder picker. Edits set mDataChanged or a field's own changed flag, and
 * the back key asks to save only when one of them is set. savePassword validates every field
 * first, then stores the entry, removed fields and new or changed fields, and tells other screens
 * to reload.
 */
package de.calrifen.psr.password;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.formularfield.FormularFieldActivity;
import de.calrifen.psr.formularfield.MTO_DateEdit;
import de.calrifen.psr.formularfield.MTO_FormField;
import de.calrifen.psr.formularfield.MTO_Policy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class PasswordEditActivity extends MTO_Activity implements View.OnClickListener, TextWatcher{
	/**
	 * Request code for FormularFieldActivity; onActivityResult rebuilds the layout only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int RESULTCODE_FORMULARFIELD = 1;
	/**
	 * 0 marks an entry not yet stored; any other value is the id loaded in initializeFields.
	 * Bundle.getInt yields 0 for a missing key, so a missing "dataId" extra also opens a new
	 * entry.
	 */
	private int mDataId;
	/**
	 * For a new entry, this folder's form supplies the default fields and the preselected folder.
	 */
	private int mParentId;
	private LinearLayout mLayout;
	private RelativeLayout mHeaderView;
	private LayoutInflater mInflater;
	private MTO_Folder mFolder;
	/**
	 * Lets the anonymous listeners build dialogs, since inside them `this` is the listener, not
	 * the activity.
	 */
	private Activity mActivity = this;
	/**
	 * Set by the favorite toggle, comment edits, a confirmed folder choice, field removal and a
	 * created field; somethingChanged combines it with the per-field flags.
	 */
	private boolean mDataChanged;
	/**
	 * Removed fields wait here and are deleted from storage only when an existing entry is saved.
	 */
	private ArrayList<MTO_PasswordField> mFieldsToDelete = new ArrayList<MTO_PasswordField>();
	/**
	 * Kept so onOptionsItemSelected can swap the favorite icon after a toggle.
	 */
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedBundleInstance){
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_passwordedit);
		
		mInflater = getLayoutInflater();
		
		// The intent must carry an extras bundle; without one this call chain fails before any
		// field is read.
		mParentId = this.getIntent().getExtras().getInt("parentFolderId");
		mDataId = this.getIntent().getExtras().getInt("dataId");
        
        // A null bundle means a fresh start, so only then is the field list rebuilt from storage
        // or the form; on recreation the static list with its unsaved edits is kept.
        initializeFields(savedBundleInstance == null);
        // false because mLayout holds no views yet that would need removing.
        setupLayout(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Without changes the key falls through to the default handling; with changes the dialog
	    // takes over and the key is consumed by returning true.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && somethingChanged()) {
	      	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	      	builder.setTitle(getString(R.string.notification_backkey_save_title, getString(R.string.password))).setMessage(R.string.notification_backkey_save_message);
        	builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	// If validation fails, savePassword has already shown a toast and the screen
                	// stays open so the field can be corrected.
                	if(savePassword()){
	        			finish();
	        		}
				}
	        });
	        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
                	// Discards the edits; for a new entry onDestroy then drops the static entry
                	// because the activity is finishing.
                	dialog.dismiss();
        			finish();
				}
	        });
   
	        AlertDialog alert = builder.create();
	        alert.show();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Einlesen des für diese Activity vorgesehenen Menüs
		mMenu = menu;
		getMenuInflater().inflate(R.menu.passwordedit_optionsmenu, mMenu);  
		//Icon für Favoriten zur Laufzeit setzen
		mMenu.findItem(R.id.mi_favorite).setIcon(PasswordHelper.sPassword.getIsFav() ? R.drawable.ic_favorite_light : R.drawable.ic_nofavorite);
		return super.onCreateOptionsMenu(mMenu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		switch(item.getItemId()){
		case R.id.mi_favorite:
			// Only the in-memory entry changes here; it is written to storage when savePassword
			// runs.
			PasswordHelper.sPassword.setIsFav(!PasswordHelper.sPassword.getIsFav());
			mMenu.findItem(R.id.mi_favorite).setIcon(PasswordHelper.sPassword.getIsFav() ? R.drawable.ic_favorite_light : R.drawable.ic_nofavorite);
			mDataChanged = true;
			break;
		default: 
			// Unhandled items return false directly instead of going to the superclass.
			handled = false;
			break;
		}
		return handled;
	}
	
	/**
	 * Once result is true it stays true, so this returns mDataChanged OR any field's changed flag.
	 * Example: mDataChanged false, flags [false, true, false] gives false, true, true. With an
	 * empty list the result is mDataChanged.
	 */
	private boolean somethingChanged(){
		boolean result = mDataChanged;
		
		for(MTO_PasswordField field : PasswordHelper.sPasswordFields){
			if(result || field.getHasChanged()){
				result = true;
			}
			else{
				result = false;
			}
		}
		
		return result;
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    	// Its effect is to make the bundle passed to onCreate non-null on recreation, so
    	// initializeFields is told not to reload the fields.
    	outState.putBoolean("stateSaved", true);
    }
	
	@Override
    protected void onDestroy(){
    	super.onDestroy();
    	
    	// A new, unsaved password is dropped when the screen closes for good, not when it is only
    	// recreated; an existing one stays in PasswordHelper.
    	if(mDataId == 0 && isFinishing()){
    		PasswordHelper.sPassword = null;
    	}
    }
	
	/**
	 * loadfields is true only on a fresh start; on recreation the static entry and field list are
	 * reused.
	 */
	private void initializeFields(boolean loadfields){
		if(mDataId == 0){
        	//Daten neu anlegen, also keine ID
        	if(loadfields || PasswordHelper.sPassword == null){
        		// A new entry object is made on a fresh start, or when onDestroy cleared the
        		// static one; otherwise the in-progress entry is kept.
        		PasswordHelper.sPassword = new MTO_Password();
        	}
        	// The parent folder is loaded even on recreation, because the header, folder picker
        	// and savePassword all read mFolder.
        	mFolder = new MTO_Folder();
			mFolder.setID(mParentId);
			mFolder.load();
			
			ArrayList<MTO_FormField> mFormFields = MTO_FormField.getAllFormFields(mFolder.getForm());
			
			if(loadfields){
				// The fields of a new entry come from the parent folder's form.
				PasswordHelper.sPasswordFields = MTO_PasswordField.convertFormFieldsToPasswordFields(mFormFields);
			}
    	}
    	else{
    		//Laden, da Activity neu gestartet
    		if(PasswordHelper.sPassword == null || PasswordHelper.sPassword.getPasswordID() == 0){
				// The entry is loaded by id only if none is held or the held one has no password
				// id; otherwise the in-memory copy and its edits are reused.
				PasswordHelper.sPassword = new MTO_Password();
				PasswordHelper.sPassword.setID(mDataId);
				PasswordHelper.sPassword.load(true);
    		}
    		
    		if(loadfields){
				// On a fresh start the stored fields are read by the entry's password id.
				PasswordHelper.sPasswordFields = MTO_PasswordField.getAllPasswordFields(PasswordHelper.sPassword.getPasswordID(), true);
    		}
		}
	}
	
	/**
	 * recreate true clears the existing views first and is used after a field was created; mLayout
	 * is only assigned in the branch below, so it needs an earlier call that found a field list.
	 */
	public void setupLayout(boolean recreate){
		//actionbar settings
	   	final ActionBar actionbar = getActionBar();

	   	actionbar.setDisplayShowHomeEnabled(false);
	   	actionbar.setDisplayShowTitleEnabled(false);
	   	actionbar.setDisplayShowCustomEnabled(true);
	   	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

	   	// Inflate a custom action bar view to serve as the "Up" affordance.    	
	   	final View homeView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
	   	// The home view saves and closes; failed validation leaves the screen open.
	   	homeView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
        		if(savePassword()){
        			finish();
        		}
			}
		});
	   	
		actionbar.setCustomView(homeView);
		
		if(recreate){
			mLayout.removeAllViews();
		}
		
		//Daten vollständig geladen
	   	if (PasswordHelper.sPasswordFields != null){
	   		mLayout = (LinearLayout) findViewById(R.id.password_edit);
	   		
	   		// The header is inflated once and reused on rebuilds so its views are not created
	   		// again.
	   		if(mHeaderView != null){
	   			mLayout.addView(mHeaderView);
	   		}
	   		else{
	   			mLayout.addView(createHeaderView());
	   		}
	   		
	   		mLayout.addView(addFormFields());
	   		mLayout.addView(addFormFieldsFooter());
	   		
	   		// Positions are renumbered to list order after every build, e.g. after appending a
	   		// field they run 0 to n-1 again.
	   		for(int i = 0; i < PasswordHelper.sPasswordFields.size(); i++){
	   			PasswordHelper.sPasswordFields.get(i).setPosition(i);
	   		}
	   	}
	}
	
	/**
	 * A new entry shows its parent folder's form name and the current time as both dates; an
	 * existing one shows its stored form name and dates.
	 */
	private RelativeLayout createHeaderView(){
		mHeaderView = (RelativeLayout) mInflater.inflate(R.layout.header, null);
		ImageView mImage = (ImageView) mHeaderView.findViewById(R.id.header_icon);
		mImage.setBackgroundResource(R.drawable.ic_password_detail);
		TextView mBottomLine = (TextView) mHeaderView.findViewById(R.id.header_bottomline);
		mBottomLine.setText(getString(R.string.formfields).toUpperCase(Locale.getDefault()));
		
		TextView formName = (TextView) mHeaderView.findViewById(R.id.header_title);
		TextView creationDate = (TextView) mHeaderView.findViewById(R.id.header_creationdate);
		TextView changeDate = (TextView) mHeaderView.findViewById(R.id.header_changedate);
		
		if(mDataId == 0){
			formName.setText(mFolder.getFormName());
			// The string resources are format patterns that take the formatted date as their one
			// argument.
			creationDate.setText(String.format(Locale.getDefault(), getResources().getString(R.string.creationdate), MTO_Controls.getFormattedDate(System.currentTimeMillis(), true, this)));
			changeDate.setText(String.format(Locale.getDefault(), getResources().getString(R.string.changedate), MTO_Controls.getFormattedDate(System.currentTimeMillis(), true, this)));
		}
		else{
			formName.setText(PasswordHelper.sPassword.getFormName());
			creationDate.setText(String.format(Locale.getDefault(), getResources().getString(R.string.creationdate), MTO_Controls.getFormattedDate(PasswordHelper.sPassword.getCreationDate(), true, this)));
			changeDate.setText(String.format(Locale.getDefault(), getResources().getString(R.string.changedate), MTO_Controls.getFormattedDate(PasswordHelper.sPassword.getChangeDate(), true, this)));
		}
		
		return mHeaderView;
	}
	
	/**
	 * Field views are added in list order, each given its index in the list.
	 */
	private LinearLayout addFormFields(){
		LinearLayout datalayout = new LinearLayout(this);
		datalayout.setId(R.id.id_passwordedit_datalayout);
   		datalayout.setOrientation(LinearLayout.VERTICAL);
   		
		for(int i = 0; i < PasswordHelper.sPasswordFields.size(); i++){
			datalayout.addView(PasswordHelper.sPasswordFields.get(i).getFieldView(this, i));
	    }
		
		return datalayout;
	}
	
	private LinearLayout addFormFieldsFooter(){
		LinearLayout footerlayout = (LinearLayout) mInflater.inflate(R.layout.passwordedit_footer, null);
		
		Button btnAddField = (Button) footerlayout.findViewById(R.id.password_field_add);
		btnAddField.setOnClickListener(this);
		
		TextView comments = (TextView) footerlayout.findViewById(R.id.password_comment_title);
		comments.setText(getResources().getString(R.string.comments).toUpperCase(Locale.getDefault()));
		
		// The listener is attached only after the stored comment is set, so restoring the text
		// does not set mDataChanged.
		if(PasswordHelper.sPassword.getComments() != null){
			((EditText) footerlayout.findViewById(R.id.password_comment)).setText(PasswordHelper.sPassword.getComments());
		}
		
		((EditText) footerlayout.findViewById(R.id.password_comment)).addTextChangedListener(this);
		
		TextView folder =(TextView) footerlayout.findViewById(R.id.password_folder_title);
		folder.setText(getResources().getString(R.string.folder).toUpperCase(Locale.getDefault()));
		
		// Fills the folder editor inside this footer before the footer is returned.
		getFoldersView(footerlayout);
		
		return footerlayout;
	}
	
	/**
	 * Builds the folder picker's arrays from the full folder list and shows the names of the
	 * entry's current folders.
	 */
	private void getFoldersView(LinearLayout footerlayout){
		//full list of folders
    	ArrayList<MTO_Folder> folders = MTO_Folder.getAllFolders(false);
    	
    	//current folders: those of the parent IDs held in memory, so a rebuild of the layout
    	//keeps the choice made in the folder dialog
    	ArrayList<MTO_Folder> currentfolders;
    	
    	// A new entry with no folder chosen yet starts in its parent folder; otherwise the stored
    	// parent ids decide, so a rebuild keeps an earlier choice from the dialog.
    	if(mDataId == 0 && PasswordHelper.sPassword.getParentIds().isEmpty()){
    		currentfolders = new ArrayList<MTO_Folder>();
    		currentfolders.add(mFolder);
    	}
    	else{
    		currentfolders = PasswordHelper.sPassword.getFoldersFromParentsId();
    	}
    	
    	//add data to dialog
    	boolean baSelectedFolders[] = new boolean[folders.size()];
   		// The three arrays share indexes with the full folder list; Java initializes the boolean
   		// array to all false.
   		CharSequence csaFolderNames[] = new CharSequence[folders.size()];
   		int iaFolderIds[] = new int[folders.size()];
   		String currentFolders = "";
   		
   		for(int i = 0; i < folders.size(); i++){
   			csaFolderNames[i] = folders.get(i).getName();
   			iaFolderIds[i] = folders.get(i).getID();
   			
   			// Matching is by id. Each match is checked, recorded in the entry's parent ids if
   			// missing, so a new entry's default folder is stored, and joined into the label, e.g.
   			// "Work, Private".
   			for(int j = 0; j < currentfolders.size(); j++){
   				if(folders.get(i).getID() == currentfolders.get(j).getID()){
   					if(!PasswordHelper.sPassword.getParentIds().contains(currentfolders.get(j).getID())){
						PasswordHelper.sPassword.getParentIds().add(currentfolders.get(j).getID());
					}
   					
   					baSelectedFolders[i] = true;
   					if(!currentFolders.equals("")){
   						currentFolders += ", ";	
   					}
   					
   					currentFolders += currentfolders.get(j).getName();
   				}
   			}
   		}
      	
	   	//do needed settings and add click listener
	   	EditText edtFolders = (EditText)footerlayout.findViewById(R.id.password_folder);
	   	// No input type and no key listener keep the keyboard from editing the text; it changes
	   	// only through the dialog.
	   	edtFolders.setInputType(InputType.TYPE_NULL);
	   	edtFolders.setHint(getResources().getString(R.string.folder));
	   	edtFolders.setText(currentFolders);
	   	edtFolders.setKeyListener(null);
	   	// The listener holds these same arrays, so checkbox changes in the dialog write straight
	   	// into baSelectedFolders.
	   	edtFolders.setOnTouchListener(new FolderEditOnClickListener(edtFolders, baSelectedFolders, csaFolderNames, iaFolderIds));
	}
	
	// Inner Class
	private class FolderEditOnClickListener implements View.OnTouchListener{
		private EditText mEditFolder;
		private boolean mSelectedFolders[];
		private CharSequence mFolderNames[];
		private int mFolderIds[];
		
		public FolderEditOnClickListener(EditText edtFolder, boolean[] selectedfolders, CharSequence[] foldernames, int[] folderids){
			mEditFolder = edtFolder;
			mSelectedFolders = selectedfolders;
			mFolderNames = foldernames;
			mFolderIds = folderids;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The dialog opens on touch-down only; returning false lets the EditText process the
			// touch as well.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(getResources().getString(R.string.folder_select));
				builder.setMultiChoiceItems(mFolderNames, mSelectedFolders, new DialogInterface.OnMultiChoiceClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mSelectedFolders[which] = isChecked;
					}
				});
	     
				builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
		       
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String checkedFolderNames = "";
						// Confirming replaces the parent ids with exactly the checked folders, in
						// list order; with none checked the list is empty and the field is blank.
						PasswordHelper.sPassword.getParentIds().clear();
						for(int i = 0; i < mSelectedFolders.length; i++){
							if(mSelectedFolders[i]){
								PasswordHelper.sPassword.getParentIds().add(mFolderIds[i]);
								if(!checkedFolderNames.equals("")){
									checkedFolderNames += ", ";									
								}
								
								checkedFolderNames += mFolderNames[i];
							}
						}
		       
						mEditFolder.setText(checkedFolderNames);
						mEditFolder.clearFocus();
						// Tells DataActivity that this entry's folders changed.
						DataActivity.sPasswordMoved = true;
						mDataChanged = true;
					}
				});
	     
				builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
	
					@Override
					public void onCancel(DialogInterface dialog) {
						mEditFolder.clearFocus();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
	       
			return false;
		}
	}
	
	//Speichert das Passwort
	private boolean savePassword(){
		// Returns false and saves nothing when any validation fails.
		boolean result = true;
		if(checkPlausibilities()){
    		// Only new entries get creation and view timestamps, the parent folder's form and the
    		// delete, edit and move permissions.
    		if(mDataId == 0){
    			PasswordHelper.sPassword.setCreationDate(System.currentTimeMillis());
    			PasswordHelper.sPassword.setViewDate(System.currentTimeMillis());
    			PasswordHelper.sPassword.setForm(mFolder.getForm());
    			PasswordHelper.sPassword.setCanDelete(true);
    			PasswordHelper.sPassword.setCanEdit(true);
    			PasswordHelper.sPassword.setCanMove(true);
    		}
    		
    		PasswordHelper.sPassword.setComments(((EditText)findViewById(R.id.password_comment)).getText().toString());
    		// The entry's name is the first field's value, so the field list must not be empty.
    		PasswordHelper.sPassword.setName(PasswordHelper.sPasswordFields.get(0).getValue());
    		// The entry is saved before its fields so it has a password id to attach them to.
    		PasswordHelper.sPassword.save(true, true);
    		
    		// Deletion applies only to existing entries; fields removed from a new entry were
    		// never stored.
    		if(mFieldsToDelete.size() > 0 && mDataId > 0){
    			for(MTO_PasswordField field : mFieldsToDelete){
    				field.deletePasswordField(null);
    			}
    		}
    		
    		for(int i = 0; i < PasswordHelper.sPasswordFields.size(); i++){
    			PasswordHelper.sPasswordFields.get(i).setPasswordID(PasswordHelper.sPassword.getPasswordID());
    			
    			// Only changed fields and fields without a stored id (id <= 0) are written;
    			// clearing the flag afterwards stops a later back press from asking to save them
    			// again.
    			if(PasswordHelper.sPasswordFields.get(i).getHasChanged() || PasswordHelper.sPasswordFields.get(i).getID() <= 0){
	    			PasswordHelper.sPasswordFields.get(i).savePasswordField(true, true);
	    			PasswordHelper.sPasswordFields.get(i).setHasChanged(false);
    			}
    		}
    		
    		// Flags the list screen to reload, and the password screen too unless the device
    		// counts as xlarge.
    		DataActivity.sReloadListFragment = true;
    		PasswordActivity.sReloadFragment = !MTO.isXlarge(this);
		}
		else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Fields without a view are skipped. The ternaries keep result false once any check fails, but
	 * all five checks still run for that field, so each failing one shows its toast; the loop then
	 * stops. Example: a field failing both min length and mask shows two toasts.
	 */
	private boolean checkPlausibilities(){
		boolean result = true;
		
		for(int i = 0; i < PasswordHelper.sPasswordFields.size(); i++){
			if(PasswordHelper.sPasswordFields.get(i).mFieldView != null){
				result = checkMandatory(PasswordHelper.sPasswordFields.get(i)) ? result : false;
				result = checkMinLength(PasswordHelper.sPasswordFields.get(i)) ? result : false;
				result = checkAllowedChars(PasswordHelper.sPasswordFields.get(i)) ? result : false;
				result = checkPasswordPolicy(PasswordHelper.sPasswordFields.get(i)) ? result : false;
				result = checkFieldMask(PasswordHelper.sPasswordFields.get(i)) ? result : false;
			}
			
			if(!result){
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Runs only when the field asks for it; a non-empty message from MTO_Policy means the value
	 * fails and is shown as a toast.
	 */
	private boolean checkPasswordPolicy(MTO_PasswordField field){
		boolean valid = true;
		
		if(field.getCheckPasswordPolicy()){
			MTO_Policy policy = new MTO_Policy(getResources(), field.getPolicyId());
			String msg = policy.checkPassword(field.getValue());
			
			if(!TextUtils.isEmpty(msg)){
				valid = false;
				createToast(msg);
			}
		}
		
		return valid;
	}
	
	private boolean checkMinLength(MTO_PasswordField field){
		boolean valid = true;
		
		// Counts the characters shown in the EditText, not the stored value. Example: min length 8
		// and text "abc" (3) fails.
		if(field.mFieldView instanceof EditText){
			if(field.getMinLength() > ((EditText)field.mFieldView).getText().toString().length()){
				if(field.mFieldView != null){
					field.mFieldView.requestFocus();
				}
				
				valid = false;
				createToast(String.format(Locale.getDefault(), getResources().getString(R.string.password_plausibility_minlength), field.getLabel(), field.getMinLength()));
			}
		}
		
		return valid;
	}
	
	private boolean checkMandatory(MTO_PasswordField field){
		boolean valid = true;
		
		// A field named "Name" is mandatory whatever its flag says; an empty value fails.
		if((field.getName().equals("Name") || field.getMandatory()) && field.getValue().equals("")){
			if(field.mFieldView != null){
				field.mFieldView.requestFocus();
			}
			
			valid = false;
			createToast(String.format(Locale.getDefault(), getResources().getString(R.string.password_plausibility_mandatory), field.getLabel()));
		}
		
		return valid;
	}
	
	private boolean checkFieldMask(MTO_PasswordField field){
		boolean valid = true;
		
		String mask = field.getMask();
		
		// Pattern.matches requires the whole value to match the mask as a regex, e.g. mask
		// "[0-9]+" rejects "12a"; an empty value or empty mask skips the check.
		if(mask != null && field.getValue() != null && !field.getValue().equals("") && !mask.equals("") && !Pattern.matches(mask, field.getValue())){
			if(field.mFieldView != null){
        		field.mFieldView.requestFocus();
        	}
			
			valid = false;
			createToast(String.format(Locale.getDefault(), getResources().getString(R.string.password_plausibility_mask), field.getLabel(), field.getMask()));
		}
		
		return valid;
	}
	
	private boolean checkAllowedChars(MTO_PasswordField field){
		boolean valid = true;
		String allowedchars = field.getAllowedChars();
		
		if(allowedchars != null && !allowedchars.equals("") && field.getValue() != null){
			// Every character of the value must occur in the allowed string; the first one that
			// does not, such as 'd' in "abd" when "abc" is allowed, ends the loop with a single
			// toast.
			for(int i = 0; i < field.getValue().length(); i++){
				if(!allowedchars.contains(String.valueOf(field.getValue().charAt(i)))){
					field.mFieldView.requestFocus();
					
					valid = false;
					createToast(String.format(Locale.getDefault(), getResources().getString(R.string.password_plausibility_allowedchars), field.getLabel(), field.getAllowedChars()));
					break;
				}
			}
		}
		
		return valid;		
	}
	
	/**
	 * Shows validation messages briefly in the middle of the screen.
	 */
	private void createToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
        
		// The add-field button in the footer is the only view this activity registers with itself
		// as click listener.
		case R.id.password_field_add:
			showAddFieldDialog();
			break;

		default:
			break;
		}  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if(resultCode == RESULT_OK){
	    	switch(requestCode){
	    	case RESULTCODE_FORMULARFIELD:
	  	    	mDataChanged = true;
	    		// A field was created in FormularFieldActivity, so the whole layout is rebuilt
	    		// from the updated list and the change is remembered for the back key.
	    		setupLayout(true);
	    		break;
	    	default:
	    		break;
			}
		}
	}
	
	/**
	 * Collects the form fields of the entry's folders whose names are not already used by one of
	 * its fields.
	 */
	private void showAddFieldDialog(){
		// Uses the current parent ids, so folders confirmed in the folder dialog change which
		// fields are offered.
		ArrayList<MTO_Folder> folders = PasswordHelper.sPassword.getFoldersFromParentsId();
		ArrayList<MTO_FormField> fields;
		ArrayList<MTO_FormField> fieldsToDisplay = new ArrayList<MTO_FormField>();
		boolean bFieldExisting;
		
		for(int i = 0; i < folders.size(); i++){
			fields = MTO_FormField.getAllFormFields(folders.get(i).getForm());
			
			for(int j = 0; j < fields.size(); j++){
				bFieldExisting = false;
				
				for(int k = 0; k < PasswordHelper.sPasswordFields.size(); k++){
					if(fields.get(j).getName().equals(PasswordHelper.sPasswordFields.get(k).getName())){
						bFieldExisting = true;
						break;
					}
				}
				
				if(!bFieldExisting){
					fieldsToDisplay.add(fields.get(j));
				}
			}
		}
		
		createAddFieldDialog(fieldsToDisplay);
	}
	
	private void createAddFieldDialog(ArrayList<MTO_FormField> fieldsToDisplay){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // The adapter is passed both as list and as click listener, so selecting an item is
        // handled by PasswordHelper.AddFieldDialogAdapter.
        PasswordHelper.AddFieldDialogAdapter adapter = new PasswordHelper.AddFieldDialogAdapter(this, 0, fieldsToDisplay);

        builder.setAdapter(adapter, adapter).setTitle(getResources().getString(R.string.field_add));
        
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
			}
    	});
        
        builder.setNeutralButton(getResources().getString(R.string.password_field_create), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// start activity to provide form field
				Intent intent = new Intent(mActivity, FormularFieldActivity.class);
				// Passes the entry id (0 for an unsaved new entry) and the current field count as
				// position, so the created field goes at the end of the list.
				intent.putExtra("customFieldMode", FormularFieldActivity.MODE_PASSWORDFIELD);
				intent.putExtra("passwordId", PasswordHelper.sPassword.getID());
				intent.putExtra("fieldPos", PasswordHelper.sPasswordFields.size());
				startActivityForResult(intent, RESULTCODE_FORMULARFIELD);
			}
    	});
        
        AlertDialog dialog = builder.show();
        dialog.show();
	}
	
	@Override
    protected Dialog onCreateDialog(int id){
		// Only the date dialog id gets a picker, opened at today's date, with the same listener
		// handling date selection and dismissal; other ids return null.
		DatePickerDialog dp = null;
		
    	switch(id){
    	case MTO_DateEdit.DateEditFocusChangeListener.DATE_DIALOG_ID:
    		final Calendar c = Calendar.getInstance();
    		MTO_DateEdit.DateEditFocusChangeListener.DateSetListener DateSetListener = new MTO_DateEdit.DateEditFocusChangeListener.DateSetListener();
    		dp = new DatePickerDialog(this, DateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    		dp.setOnDismissListener(DateSetListener);
    		break;
    	}
    	
    	return dp;
    }
	
	/**
	 * Marks the screen as changed; the field is deleted from storage only when an existing entry
	 * is saved.
	 */
	public void addFieldtoDelete(MTO_PasswordField field){
  	  	mDataChanged = true;
		mFieldsToDelete.add(field);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This watcher is attached only to the comment field, so any comment edit marks the data
		// as changed.
		mDataChanged = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
