/*
 * List adapter for choosing a folder: each row shows the folder name above its path joined with "
 * > ". Its filter does a case-insensitive substring match on folder names against a full copy
 * taken at the first filtering, then refills the adapter with the matches.
 */
package de.calrifen.psr.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.calrifen.psr.R;
import de.calrifen.psr.folder.MTO_Folder;

import java.util.ArrayList;
import java.util.Locale;

public class MTO_FolderSelectionAdapter extends ArrayAdapter<MTO_Folder> implements Filterable {
	
	private Context mContext;
	private ArrayList<MTO_Folder> mFolders;
	/**
	 * Full list copied on the first filter call; every later filter starts from this copy rather
	 * than from the subset currently shown.
	 */
	private ArrayList<MTO_Folder> mOriginalFolders;
	
	public MTO_FolderSelectionAdapter(Context context, ArrayList<MTO_Folder> folders) {
		super(context, 0, folders);
		mContext = context;
		mFolders = folders;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MTO_Folder folder = mFolders.get(position);
		ViewHolder holder = null;

		if (row == null) {
			// The cast requires the context passed to the constructor to be an Activity.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.simple_listitem, parent, false);

			// View-Holder Pattern
			holder = new ViewHolder();
			holder.foldername = (TextView) row.findViewById(android.R.id.text1);
			holder.formular = (TextView) row.findViewById(android.R.id.text2);
		} else {
			// A recycled row already carries the holder that was set as its tag below.
			holder = (ViewHolder) row.getTag();
		}

		holder.foldername.setText(folder.getName());
		holder.formular.setText(folder.getPath(" > "));

		row.setTag(holder);

		return row;
	}
	
	@Override
	public Filter getFilter() {
		
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<MTO_Folder> filteredFolders = new ArrayList<MTO_Folder>();

				if (mOriginalFolders == null) {
					mOriginalFolders = new ArrayList<MTO_Folder>(mFolders);
				}

				// A null or empty constraint restores the full snapshot.
				if (constraint == null || constraint.length() == 0) {

					results.count = mOriginalFolders.size();
					results.values = mOriginalFolders;
				} else {
					// The constraint is upper-cased in the default locale and matched as a
					// substring, so "ab" becomes "AB" and keeps every folder whose
					// getNameUpperCase value contains "AB".
					constraint = constraint.toString().toUpperCase(Locale.getDefault());

					for (int i = 0; i < mOriginalFolders.size(); i++) {
						if (mOriginalFolders.get(i).getNameUpperCase().contains(constraint.toString())) {
							filteredFolders.add(mOriginalFolders.get(i));
						}
					}

					results.count = filteredFolders.size();
					results.values = filteredFolders;

				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Filter calls this on the UI thread after performFiltering. The adapter's
				// contents are cleared and re-added from the result, then the list view is
				// notified.
				mFolders = (ArrayList<MTO_Folder>) results.values;
				MTO_FolderSelectionAdapter.this.clear();
				for (int i = 0; i < mFolders.size(); i++) {
					MTO_FolderSelectionAdapter.this.add(mFolders.get(i));
				}
				MTO_FolderSelectionAdapter.this.notifyDataSetChanged();
			}
		};

		return filter;
	}

	private class ViewHolder {

		TextView foldername;
		TextView formular;
	}
}
