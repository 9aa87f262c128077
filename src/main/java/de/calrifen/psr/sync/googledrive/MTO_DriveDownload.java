package de.calrifen.psr.sync.googledrive;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the content of a Drive file into the private import file "psrimport.xml".
 */
public class MTO_DriveDownload extends AsyncTask<File, Void, Boolean> {
	private Context context;
	private Drive service;
	private IDriveDownloadListener listener;

	public MTO_DriveDownload(Context context, Drive service, IDriveDownloadListener listener) {
		this.context = context;
		this.service = service;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(File... params) {
		if(service!=null && params.length>0 && params[0].getId()!=null) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = service.files().get(params[0].getId()).executeMediaAsInputStream();
				out = context.openFileOutput("psrimport.xml", Context.MODE_PRIVATE);
				byte[] buffer = new byte[8192];
				int len;
				while((len = in.read(buffer))!=-1) {
					out.write(buffer, 0, len);
				}
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if(in!=null)
						in.close();
					if(out!=null)
						out.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.onDownloadFinished(result);
	}

	public interface IDriveDownloadListener {
		public abstract void onDownloadFinished(boolean downloaded);
	}
}
