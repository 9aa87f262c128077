/*
 * Shows one form and its list of fields. The activity sets up an action bar back button and adds
 * FormularFragment, passing the "formId" extra as an argument. The fragment reloads the form and
 * its fields in onResume only while the static sReloadFormular flag is set. onActivityCreated sets
 * that flag and onResume clears it; because it is public and static, it can also be set from
 * outside to force a refresh. The options menu opens the edit screen, or deletes the form after a
 * confirmation. FormFieldAdapter shows each field's label and type name using a view holder.
 */
package de.calrifen.psr.formular;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.formularfield.MTO_FormField;

import java.util.ArrayList;
import java.util.Locale;

public class FormularActivity extends MTO_Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
        ((ImageView) customView.findViewById(R.id.home_icon)).setImageResource(R.drawable.ic_nav_prev_light);
        customView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        actionbar.setCustomView(customView);
        
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when none exists; after recreation the fragment manager
		// restores the old one, so no duplicate is stacked.
		if (fm.findFragmentById(android.R.id.content) == null)
		{
			FormularFragment formularFragment = new FormularFragment();
			Bundle arguments = new Bundle();
			// Read as a long with default 0, then cast to int when the form is loaded in onResume.
			arguments.putLong("formId", getIntent().getLongExtra("formId", 0));
			formularFragment.setArguments(arguments);
			fm.beginTransaction().add(android.R.id.content,	formularFragment).commit();
		}
	}
	
	public static class FormularFragment extends Fragment
	{
		MTO_Formular mFormular;
		
		public static boolean sReloadFormular = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.activity_formular, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			// Setting the flag here makes the first onResume load the form.
			sReloadFormular = true;
		}

		@Override
		public void onResume()
		{
			super.onResume();
			
			// The reload creates a fresh MTO_Formular from the argument, then fills the action bar
			// title, the header, and the field list.
			if (sReloadFormular)
			{
				mFormular = new MTO_Formular();
				mFormular.setID((int) getArguments().getLong("formId", 0));
				mFormular.load();
				final FragmentActivity activity = getActivity();
				((TextView) activity.getActionBar().getCustomView().findViewById(R.id.home_text)).setText(mFormular.getName());
				
				((ImageView) activity.findViewById(R.id.header_icon)).setImageResource(R.drawable.ic_form_detail);
				((TextView) activity.findViewById(R.id.header_title)).setText(mFormular.getName());
				((TextView) activity.findViewById(R.id.header_creationdate)).setText(getString(R.string.creationdate, MTO_Controls.getFormattedDate(mFormular.getCreationDate(), true, activity)));
				((TextView) activity.findViewById(R.id.header_changedate)).setText(getString(R.string.changedate, MTO_Controls.getFormattedDate(mFormular.getChangeDate(), true, activity)));
				((TextView) activity.findViewById(R.id.header_bottomline)).setText(getString(R.string.formfields).toUpperCase(Locale.getDefault()));
				
				ListView lv = (ListView) activity.findViewById(R.id.form_fields);
				// Resource 0 is passed because getView inflates its own row layout.
				lv.setAdapter(new FormFieldAdapter(activity, 0, MTO_FormField.getAllFormFields(mFormular.getID())));
				
				sReloadFormular = false;
			}
		}
		
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			// The menu is inflated only when its edit item is missing, so the items are not added
			// twice.
			if (menu.findItem(R.id.mi_formular_edit) == null) inflater.inflate(R.menu.formular_optionsmenu, menu);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			boolean toReturn;
			
			switch (item.getItemId())
			{
			case R.id.mi_formular_edit:
				final Intent i = new Intent(getActivity(), FormularEditActivity.class);
				i.putExtra("formId", mFormular.getID());
				startActivity(i);
				toReturn = true;
				break;
			case R.id.mi_formular_discard:
				deleteFormular();
				toReturn = true;
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
				break;
			}
			
			return toReturn;
		}

		private void deleteFormular()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.form_delete_title))
				   .setMessage(getResources().getString(R.string.form_delete));
			builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// After deleting, a host FormularSelectionActivity refreshes its list
					// directly; in any other host a reload flag is set and the activity closes.
					mFormular.delete(null);
					
					// reload the formular list
					if (getActivity() instanceof FormularSelectionActivity)
					{
						((FormularSelectionActivity) getActivity()).refreshUi(true);
					}
					else
					{
						FormularSelectionActivity.sReloadFormularList = true;
						getActivity().finish();
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		/**
		 * Serves the field list it was given: count, items, and ids all come from mFields, and
		 * each item id is the field's database id.
		 */
		public static class FormFieldAdapter extends ArrayAdapter<MTO_FormField>
		{
			private Context mContext;
			private ArrayList<MTO_FormField> mFields;

			public FormFieldAdapter(Context context, int resource, ArrayList<MTO_FormField> objects)
			{
				super(context, resource, objects);
				this.mContext = context;
				this.mFields = objects;
			}

			@Override
			public int getCount()
			{
				return mFields.size();
			}

			@Override
			public MTO_FormField getItem(int position)
			{
				return mFields.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return mFields.get(position).getID();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// New rows are inflated and get a FieldHolder tag; recycled rows reuse their
				// holder, so the lookups run once per row view. mContext must be an Activity for
				// the cast below.
				View row = convertView;
				FieldHolder holder = null;
				MTO_FormField field = mFields.get(position);
				
				if (row == null)
				{
					LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
					row = inflater.inflate(R.layout.formularedit_listitem, parent, false);
					holder = new FieldHolder();
					holder.tvFieldName = (TextView) row.findViewById(R.id.field_name);
					holder.tvFieldType = (TextView) row.findViewById(R.id.field_type);
					
					row.setClickable(true);
					row.setFocusable(true);
					row.setEnabled(true);
					
					row.setTag(holder);
				}
				else
				{
					holder = (FieldHolder) row.getTag();
				}
				
				holder.tvFieldName.setText(field.getLabel());
				holder.tvFieldType.setText(field.getTypeAsString(mContext).toUpperCase(Locale.getDefault()));
				
				return row;
			}
		}
		
		/**
		 * Caches a row's two text views between getView calls.
		 */
		static class FieldHolder
		{
			TextView tvFieldName;
			TextView tvFieldType;
		}
	}
}
