/*
 * Edits one folder: an existing one named by the "dataId" extra, or a new one when that extra is
 * absent and the id stays -1. It also lets the user pick the folder's form from a spinner filled
 * with the current repository's forms. onCreate loads the folder before setupLayout, because the
 * header texts, the spinner preselection and the spinner lock all read the loaded values. Edits
 * are tracked in mDataChanged by the text watcher and, for existing folders, by comparing the
 * spinner with the stored form. Saving through the action bar button or the back-key dialog
 * finishes the activity only when the name is not empty.
 */
package de.calrifen.psr.folder;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;

import java.util.Locale;

public class FolderEditActivity extends MTO_Activity implements TextWatcher
{
	private EditText edtName;
	private Spinner spFormular;
	private MTO_Folder mFolder;
	/**
	 * Parent folder id from the "parentId" extra; 0 means no parent, and then a new folder gets no
	 * parent link.
	 */
	private int mParentID;
	/**
	 * Becomes true on any name edit and never goes back to false, even if the user restores the
	 * original text.
	 */
	private boolean mDataChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folderedit);
		
		mParentID = getIntent().getExtras().getInt("parentId");
		mFolder = new MTO_Folder();
		// -1 marks a new folder; setupLayout and saveToDatabase branch on this value.
		mFolder.setID(getIntent().getIntExtra("dataId", -1));
		mFolder.load();
		setupLayout();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is intercepted, and only when there are edits; returning true keeps
		// the activity open until the user answers the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && somethingChanged())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.notification_backkey_save_title, getString(R.string.folder)))
				.setMessage(R.string.notification_backkey_save_message);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// Yes closes only after a successful save; with an empty name the save fails,
					// a toast shows, and the user stays on the screen.
					if (saveToDatabase()) finish();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// No closes without saving, dropping the edits.
					finish();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For existing folders (id > 0) this also compares the selected row's id with the stored form;
	 * for example, stored form 3 and selected id 5 give true. Because of the OR, once true it
	 * stays true. New folders rely only on name edits.
	 */
	private boolean somethingChanged()
	{
		if (mFolder.getID() > 0)
		{
			mDataChanged = mDataChanged || (spFormular.getAdapter().getItemId(spFormular.getSelectedItemPosition()) != mFolder.getForm());
		}
		
		return mDataChanged;
	}

	private void setupLayout()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
        customView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The home button saves rather than discards, and leaves only when the save
				// succeeds.
				if (saveToDatabase()) finish();
			}
		});
        actionbar.setCustomView(customView);
                
        // Existing folders show their stored name and dates; a new folder shows a placeholder
        // title and the current time for both dates.
        if (mFolder.getID() > 0 )
		{
			((TextView) findViewById(R.id.header_title)).setText(mFolder.getName());
			((TextView) findViewById(R.id.header_creationdate)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.creationdate), MTO_Controls.getFormattedDate(mFolder.getCreationDate(), true, this)));
			((TextView) findViewById(R.id.header_changedate)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.changedate), MTO_Controls.getFormattedDate(mFolder.getChangeDate(), true, this)));
		}
		else
		{
			((TextView) findViewById(R.id.header_title)).setText(R.string.folder_new);
			((TextView) findViewById(R.id.header_creationdate)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.creationdate), MTO_Controls.getFormattedDate(System.currentTimeMillis(), true, this)));
			((TextView) findViewById(R.id.header_changedate)).setText(String.format(Locale.getDefault(), getResources().getString(R.string.changedate), MTO_Controls.getFormattedDate(System.currentTimeMillis(), true, this)));
		}
        ((ImageView) findViewById(R.id.header_icon)).setBackgroundResource(R.drawable.ic_folder_detail);
        ((TextView) findViewById(R.id.header_bottomline)).setText(getString(R.string.folder_data).toUpperCase(Locale.getDefault()));
		
		edtName = (EditText) findViewById(R.id.folder_name);
		
		spFormular = (Spinner) findViewById(R.id.folder_form);
		fillSpinner();
		// Existing folders whose canMove is false get a locked form spinner.
		if (mFolder.getID() != -1 && !mFolder.getCanMove())
		{
			spFormular.setEnabled(false);
		}
		
		((TextView) findViewById(R.id.folder_form_title)).setText(getString(R.string.form).toUpperCase(Locale.getDefault()));
		
		edtName.setText(mFolder.getName());
		// The listener is added after setText, so filling in the loaded name does not count as an
		// edit.
		edtName.addTextChangedListener(this);
		edtName.requestFocus();
	}

	private void fillSpinner()
	{
		// SimpleCursorAdapter needs the "_id" column, which select-all includes. That makes the
		// spinner's item ids the Forms row ids, which somethingChanged and saveToDatabase treat as
		// form ids.
		Cursor c = MTO.getDatabase().getReadableDatabase().query("Forms",
				null, "repository=" + MTO.getRepository().getID(), null, null, null, "formName");
		// Managed: the activity deactivates the cursor on stop, requeries it on restart and closes
		// it when destroyed.
		startManagingCursor(c);
		
		String[] from = new String[] {"formName"};
		int[] to = new int[] {android.R.id.text1};
		SimpleCursorAdapter adap = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c, from, to);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFormular.setAdapter(adap);
		
		// preselect the spinner value
		int formId = mFolder.getForm();
		// Scans every row and selects the one whose _id equals the folder's form. If none matches,
		// for example form 0, the spinner keeps its first row, and a save then stores that row's
		// form id.
		if (c.moveToFirst())
		{
			do
			{
				if (c.getInt(c.getColumnIndex("_id")) == formId)
				{
					spFormular.setSelection(c.getPosition());
				}
			} while (c.moveToNext());
		}
	}
	
	/**
	 * Returns false and shows a toast when the name is empty; otherwise it fills the folder from
	 * the widgets, saves it with history, and raises reload flags.
	 */
	private boolean saveToDatabase()
	{
		boolean toReturn = true;
		if (!TextUtils.isEmpty(edtName.getText().toString()))
		{
			mFolder.setName(edtName.getText().toString());
			mFolder.setType(0);
			
			// Defaults apply to new folders only: creation and view dates set to now, a parent
			// link when mParentID is nonzero, and all three permissions granted.
			if (mFolder.getID() == -1)
			{
				mFolder.setCreationDate(System.currentTimeMillis());
				mFolder.setViewDate(System.currentTimeMillis());
				if (mParentID != 0) mFolder.getParentIds().add(mParentID);
				mFolder.setCanDelete(true);
				mFolder.setCanEdit(true);
				mFolder.setCanMove(true);
			}
			mFolder.setForm((int) spFormular.getAdapter().getItemId(spFormular.getSelectedItemPosition()));
			
			mFolder.save(true);
			
			// Static flags on the folder fragment and the data activity record that folder data
			// has changed.
			FolderActivity.FolderFragment.sReloadFolderFragment = true;
			DataActivity.sFolderChanged = true;
		}
		else
		{
			Toast toast = Toast.makeText(this, getString(R.string.notification_name_empty), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			edtName.requestFocus();
			toReturn = false;
		}
		
		return toReturn;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		mDataChanged = true;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Nothing to do
	}
}
