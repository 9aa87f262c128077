/*
 * Loads, in the background, the untrashed files inside the Drive folder titled "Password Safe and
 * Repository" and shows them in the given list. doInBackground first resolves that folder with
 * getPasswordSafeFolder, then lists its children into an MTO_DriveFilesAdapter. onPostExecute, on
 * the UI thread, attaches the adapter and reports success to IDriveFilesListener. The loader is
 * also the list's click listener and hands the tapped File to that same listener.
 */
package de.calrifen.psr.sync.googledrive;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.List;

public class MTO_DriveFilesListLoader extends AsyncTask<Void, Void, MTO_DriveFilesAdapter> implements AdapterView.OnItemClickListener {
	private Context context;
	private Drive service;
	private ListView list;
	private IDriveFilesListener listener;
	
	public MTO_DriveFilesListLoader(Context context, Drive service, ListView list, IDriveFilesListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		this.service = service;
	}	

	/**
	 * Reads every result page and keeps the last folder seen, so pages [A, B] then [C] give C.
	 * With no match, or on an error before one, the result is an empty File whose id is unset,
	 * never null.
	 */
	private File getPasswordSafeFolder() {
		String search = String.format("trashed = false and mimeType = '%s' and title = '%s'","application/vnd.google-apps.folder","Password Safe and Repository");
		File folder = new File();
		try {
			Drive.Files.List request = service.files().list().setQ(search);
	        do {
	        	FileList files = request.execute();
	            for(File file:files.getItems()) {
	            	folder = file;
	            }	
	            request.setPageToken(files.getNextPageToken());
	        } 
	        while (request.getPageToken()!=null && request.getPageToken().length()>0);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return folder;
	}	
	
	@Override
	protected MTO_DriveFilesAdapter doInBackground(Void... params) {
		MTO_DriveFilesAdapter adapter = null;
		if(service!=null) {
			File psrFolder = getPasswordSafeFolder();
			if(psrFolder!=null) {
				String search = String.format("trashed = false and '%s' in parents", psrFolder.getId());
				try {
					// Only the first result page is read, so any further children are not listed.
					FileList files = service.files().list().setQ(search).execute();
					List<File> items = files.getItems();
					if(items!=null) {
						adapter = new MTO_DriveFilesAdapter(context, items);
					}
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return adapter;
	}
	
	@Override
	protected void onPostExecute(MTO_DriveFilesAdapter result) {
		if(result!=null) {
			list.setAdapter(result);
			list.setOnItemClickListener(this);
			list.setVisibility(View.VISIBLE);
			((Activity) context).registerForContextMenu(list);
		}
		// Runs whether or not loading worked, so the caller learns of a failure too.
		listener.onFilesLoaded(result!=null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) parent.getItemAtPosition(position); 
		listener.onFileSelected(file);
	}
	
	public interface IDriveFilesListener {
		public abstract void onFileSelected(File file);
		public abstract void onFilesLoaded(boolean loaded);
	}
}
