/*
 * For each given Drive file, looks up a remote file with the same title anywhere in Drive. With no
 * remote copy it starts a local XML export, and otherwise it starts downloading the remote copy.
 * The context must be a DriveActivity, which receives the results of either task.
 */
package de.calrifen.psr.sync.googledrive;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import de.calrifen.psr.sync.MTO_XmlExport;

public class MTO_DriveSynchronisation extends AsyncTask<File, Void, Void> {
	private Context context;
	private Drive service;
	
	public MTO_DriveSynchronisation(Context context, Drive service) {
		this.context = context;
		this.service = service;
	}
	
	@Override
	protected Void doInBackground(File... params) {
		if(service!=null) {
			// An empty array does nothing and returns null.
			for(int i=0; i<params.length; i++) {	
				String search = String.format("trashed = false and title = '%s'", params[i].getTitle());
				File file = params[i];
				try {
					Drive.Files.List request = service.files().list().setQ(search);
			        // Every result page is read and the last match kept; with no match, file stays
			        // the one passed in, so its own id decides the branch below.
			        do {
			        	FileList files = request.execute();
			            for(File f:files.getItems()) {
			            	file = f;
			            }	
			            request.setPageToken(files.getNextPageToken());
			        } 
			        while (request.getPageToken()!=null && request.getPageToken().length()>0);
					DriveActivity activity = (DriveActivity)context;
					// No remote copy yet: export locally first, otherwise download the existing one
					if(TextUtils.isEmpty(file.getId())) {
						MTO_XmlExport export = new MTO_XmlExport(activity);
						export.addIExportListener(activity);
						export.execute();
					}
					else {
						MTO_DriveDownload loader = new MTO_DriveDownload(activity, service, activity);
						loader.execute(file);
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
					// The remote copy could not be looked up: end as a failed download does
					((DriveActivity)context).onDownloadFinished(false);
				}
			}
		}
		return null;
	}
}
