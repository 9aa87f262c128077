/*
 * Shows the details of one folder data row, chosen by the "dataId" intent extra, in a fragment
 * placed in the activity's content area. The fragment loads the folder, records a view date, and
 * fills header, rights and form fields from it. Its options menu opens FolderEditActivity or
 * deletes the folder after a confirmation dialog. The static sReloadFolderFragment flag lets other
 * screens ask for a reload on the next onResume.
 */
package de.calrifen.psr.folder;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.formular.MTO_Formular;
import de.calrifen.psr.repository.MTO_Repository;

import java.util.Locale;

public class FolderActivity extends MTO_Activity {    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hides the default title and icon so only the custom back view appears.
		ActionBar actionbar = getActionBar();
    	actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                        
        View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
        ((ImageView)customView.findViewById(R.id.home_icon)).setImageResource(R.drawable.ic_nav_prev_light);                                        
        
        // The custom view acts as the back button and ends this activity.
        customView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderActivity.this.finish();
			}
        });
        actionbar.setCustomView(customView);	
        
		FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the framework restores the existing fragment, so a second
        // one is added only when none is present.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	FolderFragment fragment = new FolderFragment();
        	Bundle data = new Bundle();
        	
        	// Fails with a NullPointerException if the intent has no extras; a missing "dataId"
        	// key gives 0.
        	data.putInt("dataId", getIntent().getExtras().getInt("dataId"));
        	fragment.setArguments(data);
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }		
	}		
	                           
	/**
	 * Static nested class, because the framework recreates fragments through their no-argument
	 * constructor.
	 */
	public static class FolderFragment extends Fragment {	    
		MTO_Folder mFolder;
		/**
		 * Shared by all instances; set to true to make the next onResume reload mFolder and
		 * rebuild the layout, after which it is reset.
		 */
		public static boolean sReloadFolderFragment = false;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
			return inflater.inflate(R.layout.activity_folder, container, false);
		}	
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			mFolder = new MTO_Folder();
			// Falls back to id 0 when the argument is absent.
			mFolder.setID(this.getArguments().getInt("dataId", 0));
			mFolder.load();
			
			// Runs on each onActivityCreated, so the view date is refreshed after a recreation
			// too.
			mFolder.updateViewDate();			
			
			setHasOptionsMenu(true);
			setupLayout();		
		}	
		
		@Override
		public void onResume() {
			super.onResume();

			if(sReloadFolderFragment) {
				sReloadFolderFragment = false;
				mFolder.load();
				reloadUi();
			}
		}
	
		public void reloadUi() {
			setupLayout();			
		}
		
		/**
		 * Looks up views through the activity, which works because the fragment's layout sits in
		 * the activity's content area; it must run after mFolder.load().
		 */
		private void setupLayout() {
			FragmentActivity activity = getActivity();
			
			((ImageView) activity.findViewById(R.id.header_icon))
				.setBackgroundResource(R.drawable.ic_folder_detail);
			
			((TextView) activity.findViewById(R.id.header_title))
				.setText(mFolder.getName());
			
			((TextView) activity.findViewById(R.id.header_creationdate))
				.setText(String.format(Locale.getDefault(), getResources().getString(R.string.creationdate),
						MTO_Controls.getFormattedDate(mFolder.getCreationDate(),true, getActivity())));
			
			((TextView) activity.findViewById(R.id.header_changedate))
				.setText(String.format(Locale.getDefault(), getResources().getString(R.string.changedate),
						MTO_Controls.getFormattedDate(mFolder.getChangeDate(),true, getActivity())));
			
			((TextView) activity.findViewById(R.id.header_bottomline))
				.setText(getString(R.string.folder_data).toUpperCase(Locale.getDefault()));	
			
			// Rights are only shown for repositories of type 1
			if(MTO.getRepository().getType() == MTO_Repository.TYPE_MULTI) {
				TextView rightsTitle = ((TextView) getActivity().findViewById(R.id.folder_rights_title));
				rightsTitle.setText(getString(R.string.rights).toUpperCase(Locale.getDefault()));
				rightsTitle.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.folder_rights_divider).setVisibility(View.VISIBLE);
				
				TextView rights = ((TextView) getActivity().findViewById(R.id.folder_rights));
				rights.setText(mFolder.getRightsAsText(getActivity()));
				rights.setVisibility(View.VISIBLE);				
			}
			
			// The folder stores only the form id, so the form is loaded to show its name.
			MTO_Formular formular = new MTO_Formular();									
			formular.setID(mFolder.getForm());
			formular.load();
		
			// The home text in the action bar shows the folder name only on non-xlarge screens.
			if(!MTO.isXlarge(activity)) {
				((TextView)activity.getActionBar().getCustomView().findViewById(R.id.home_text)).setText(mFolder.getName());
			}
			
			TextView form = ((TextView) getActivity().findViewById(R.id.folder_form));
			form.setText(formular.getName());						
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {			
			// Inflates only once, even when the menu is rebuilt with the items already present.
			if(menu.findItem(R.id.mi_folder_delete) == null) {
				inflater.inflate(R.menu.folder_optionsmenu, menu);
			}
		
			// Items are hidden, not removed, according to the folder's rights.
			if(!mFolder.getCanDelete()) {
				menu.findItem(R.id.mi_folder_delete).setVisible(false);
			}
			
			if(!mFolder.getCanEdit()) {
				menu.findItem(R.id.mi_folder_edit).setVisible(false);
			}
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {									
			switch (item.getItemId()) {
			case R.id.mi_folder_edit:
				Intent intent = new Intent(getActivity(), FolderEditActivity.class);
				intent.putExtra("dataId", mFolder.getID());				
				startActivity(intent);
				break;
			
			case R.id.mi_folder_delete:
				deleteFolder();
				break;
			}
	
			return super.onOptionsItemSelected(item);
		}
		
		private void deleteFolder() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
			builder.setTitle(getResources().getString(R.string.folder_delete_title))
			.setMessage(getResources().getString(R.string.folder_delete));
	
			builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After deletion, a hosting DataActivity is told to refresh and drop this
					// fragment; otherwise a static flag is set on DataActivity and this activity
					// finishes.
					mFolder.delete(null);
									
					if(getActivity() instanceof DataActivity) {
						((DataActivity) getActivity()).notifyDataRefreshed(true);	
						((DataActivity) getActivity()).notifyFolderDeleted(); //To actually remove this fragment from UI						
					} else {
						DataActivity.sFolderDeleted = true;												
						getActivity().finish();
					}
				}
			});
			
			// Cancel only dismisses the dialog and leaves the folder untouched.
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
	
			AlertDialog dialog = builder.create();
			dialog.show();
		} 		
	}		
}
