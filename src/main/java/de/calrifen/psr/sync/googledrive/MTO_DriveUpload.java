/*
 * Uploads the local export file psrexport.psmobile into the Drive folder titled "Password Safe and
 * Repository", creating that folder first if needed. doInBackground resolves the folder, then for
 * each given File either updates a remote file of the same title or inserts a new one.
 * onPostExecute passes the outcome to IDriveUploadListener on the UI thread.
 */
package de.calrifen.psr.sync.googledrive;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.Arrays;

public class MTO_DriveUpload extends AsyncTask<File, Void, Boolean> {
	private Context context;
	private Drive service;
    private IDriveUploadListener listener;
	
    public MTO_DriveUpload(Context context, Drive service, IDriveUploadListener listener) {    	
    	this.context = context;
    	this.listener = listener;
    	this.service = service;
    }
    
	/**
	 * Reads all result pages and keeps the last match. If there is none, a new folder is inserted
	 * and its returned metadata used. On an IOException the result may still have an unset id,
	 * which doInBackground checks.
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
	        // Create the folder if it does not exist yet
	        if(TextUtils.isEmpty(folder.getId())) {
	        	folder.setTitle("Password Safe and Repository");
	        	folder.setMimeType("application/vnd.google-apps.folder");
	        	folder = service.files().insert(folder).execute();
	        }
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return folder;
	}	
	
	@Override
	protected Boolean doInBackground(File... params) {
		if(service!=null) {
			File psrFolder = getPasswordSafeFolder();
			// An unset folder id means the lookup or creation failed, so nothing is uploaded.
			if(TextUtils.isEmpty(psrFolder.getId())) {
				return false;
			}
			for(int i=0; i<params.length; i++) {	
				try {
					File file = params[i];
					// Each entry uploads the same content, read from the app's private file
					// storage as text/plain.
					FileContent mediaContent = new FileContent("text/plain", context.getFileStreamPath("psrexport.psmobile")); 
					// The parent only takes effect on an insert; when a remote match replaces file
					// below, that match's own metadata is sent instead.
					file.setParents(Arrays.asList(new ParentReference().setId(psrFolder.getId())));
					FileList files = service.files().list().setQ(String.format("trashed = false and title = '%s'", file.getTitle())).execute();
					// A match is updated, the last one if several share the title (as the sync
					// downloads the last one). No match inserts a new file.
					if(files.getItems()!=null && files.getItems().size()>0) {
						file = files.getItems().get(files.getItems().size()-1);
					}
					if(TextUtils.isEmpty(file.getId())) {
						service.files().insert(file, mediaContent).execute();
					}
					else {
						service.files().update(file.getId(), file, mediaContent).execute();
					}
					// Returns after the first upload that succeeds; a later entry is tried only if
					// an earlier one threw an IOException.
					return true;
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		listener.onUploadFinished(result);
	}
	
	public interface IDriveUploadListener {
		public abstract void onUploadFinished(boolean uploaded);
	}
}
