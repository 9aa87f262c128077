package de.calrifen.psr.sync.googledrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.api.services.drive.model.File;

import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;

import java.util.List;

/**
 * Rows of the Drive restore list: title and modified date of each file.
 */
public class MTO_DriveFilesAdapter extends ArrayAdapter<File> {
	private Context context;

	public MTO_DriveFilesAdapter(Context context, List<File> items) {
		super(context, R.layout.simple_listitem, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_listitem, parent, false);
		}
		File file = getItem(position);
		String modifiedDate = "";
		if(file.getModifiedDate()!=null) {
			modifiedDate = MTO_Controls.getFormattedDate(file.getModifiedDate().getValue(), true, context);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(modifiedDate);
		return convertView;
	}
}
