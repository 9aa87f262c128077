/*
 * Runs a WLAN sync with the configured host. Starting the sync sends device information. Each
 * reply handed to onTcpReceived is matched by the tag it contains and usually answered by a fresh
 * MTO_Tcp connection carrying the next message, so the protocol is a chain of one-message
 * connections. Local data is exported with MTO_XmlExport and the host's data is imported with
 * MTO_XmlImport. A modal spinner, a locked orientation and the keep-screen-on flag are set
 * together when the sync starts and cleared together in dismissProgress. A finished import stamps
 * the sync time, sets RESULT_OK and closes the screen.
 */
package de.calrifen.psr.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The UI helpers below post their work through runOnUiThread, so the TCP, export and import
 * callbacks can call them on any thread.
 */
public class WlanSyncActivity extends MTO_Activity implements MTO_Tcp.ITcpListener,
		 MTO_XmlExport.IExportListener, MTO_XmlImport.IImportListener {
	
	private static final String TAG = WlanSyncActivity.class.getSimpleName();
	/**
	 * Points at the activity itself, so the anonymous Runnables can reach it for toasts and file
	 * deletion.
	 */
	private Context mContext = this;
	/**
	 * Holds only the latest connection; createConnection overwrites it on every protocol step, so
	 * onPause cancels just that one.
	 */
	private MTO_Tcp mTcp;
	private ProgressDialog mProgress;
	/**
	 * Created in prepareSync to build the first message, then reused by exportData; it must still
	 * be set when the export starts.
	 */
	private MTO_XmlExport mXmlBuilder;
	private MTO_XmlImport mXmlImport;
	public static final int REQUEST_SYNC_SUCCESSFUL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sync_wlan);
		setupActionbar();
		initializeViews();
		Button syncstart = (Button)this.findViewById(R.id.sync_start);
		syncstart.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				prepareSync();
			}
		});
	}

	/**
	 * Leaving the screen aborts the sync. Each task is cancelled and its field set to null, and
	 * dismissing the progress also releases the orientation and screen locks.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mTcp != null) {
			mTcp.cancel(true);
			mTcp = null;
		}
		if (mXmlBuilder != null) {
			mXmlBuilder.cancel(true);
			mXmlBuilder = null;
		}
		if (mXmlImport != null) {
			mXmlImport.cancel(true);
			mXmlImport = null;
		}
		if (mProgress != null) {
			dismissProgress();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Temporary files go even when a sync ended without finishing.
		deleteSyncFiles();
		super.onDestroy();
	}
	
	/**
	 * Clears the four private working files of the export and import; files that do not exist are
	 * skipped by deleteFile, so this can run before any sync.
	 */
	private void deleteSyncFiles() {
		this.deleteFile("psrexport.xml");
		this.deleteFile("psrexport.psmobile");
		this.deleteFile("psrimport.xml");
		this.deleteFile("psrimport.psmobile");
	}
	
	@SuppressLint("InflateParams")
	private void setupActionbar() {
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		@SuppressLint("InflateParams")
		View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
		((TextView)customView.findViewById(R.id.home_text)).setText(R.string.sync_wlan);
		((ImageView)customView.findViewById(R.id.home_icon)).setImageResource(R.drawable.ic_nav_prev_light);
		// Tapping the custom home view finishes the activity, acting as a back button.
		customView.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				WlanSyncActivity.this.finish();				
			}
		});
		actionbar.setCustomView(customView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Wi-Fi is rechecked on every resume, so the start button appears after the user enables
		// Wi-Fi and comes back.
		wifiEnabled();
	}
	
	/**
	 * Runs only when a sync IP is set. Stale files are cleared, the exporter is created and its
	 * device information is sent as the first message, expecting a <connect> reply. Then the
	 * orientation is locked, the spinner is shown and the screen is kept on.
	 */
	private void prepareSync() {
		if (!TextUtils.isEmpty(MTO.getRepository().getSyncIp())) {
			deleteSyncFiles();
            mXmlBuilder = new MTO_XmlExport(this);
            createConnection(mXmlBuilder.buildDeviceInformation());
			lockCurrentOrientation();
			prepareProgressDialog();
			setKeepScreenOn(true);
		} else {
			createToast(this.getResources().getString(R.string.sync_notification_invalidip));
		}
	}
	
	/**
	 * Fills the labels from the repository. finalizeSync calls this again so the new last-sync
	 * time shows.
	 */
	private void initializeViews() {
		TextView ip = (TextView)this.findViewById(R.id.sync_ip);
		ip.setText(String.format(Locale.getDefault(), this.getResources().getString(R.string.sync_ipaddress), 
                MTO.getRepository().getSyncIp()));
		
		String devIp = MTO_Controls.getIPAddress(true);
		TextView deviceIp = (TextView)this.findViewById(R.id.sync_device_ip);
		// An empty device address hides its label instead of showing a blank value.
		if (devIp.equals("")) {
            deviceIp.setVisibility(View.GONE);
        } else {
            deviceIp.setText(String.format(Locale.getDefault(), this.getResources().getString(R.string.sync_locale_ipaddress),
                    devIp));
        }
		
		TextView port = (TextView)this.findViewById(R.id.sync_port);
		port.setText(String.format(Locale.getDefault(), this.getResources().getString(R.string.sync_port),
                MTO.getRepository().getSyncPort()));
		
		TextView lastsync = (TextView)this.findViewById(R.id.sync_last);
		// A last-sync time of zero or less means no sync yet, and the label shows " - ".
		if (MTO.getRepository().getLastSync() > 0)
			lastsync.setText(String.format(Locale.getDefault(), this.getResources().getString(R.string.sync_lastsync), 
                    MTO_Controls.getFormattedDate(MTO.getRepository().getLastSync(), true, this.mContext)));
		else
			lastsync.setText(String.format(Locale.getDefault(), this.getResources().getString(R.string.sync_lastsync), " - "));
	}
	
	/**
	 * Pins the current orientation because a rotation would normally recreate the activity,
	 * passing through onPause, which cancels the sync.
	 */
	private void lockCurrentOrientation() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Every protocol step uses a new MTO_Tcp task with exactly one message, and this activity
	 * listens for its reply.
	 */
	private void createConnection(String message) {
		MTO_Controls.log(TAG, "Creating new Socket Connection with message " + message);
		mTcp = new MTO_Tcp(this, MTO.getRepository().getSyncIp(), 
				MTO.getRepository().getSyncPort(), message);
        mTcp.addITcpListener(this);
        mTcp.execute();
	}
	
	/**
	 * Records the current time as the last sync and persists it.
	 */
	private void updateRepository() {
        MTO.getRepository().setLastSync(System.currentTimeMillis());
        MTO.getRepository().save();
	}
	
	private void prepareProgressDialog() {
		mProgress = new ProgressDialog(this);
		// Not cancelable, so only dismissProgress closes it while the exchange runs.
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(this.getResources().getString(R.string.sync_notification_preparation));
		showProgress();
	}
	
	private void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn)
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } 
	
	private void showProgress() {
		this.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				mProgress.show();
			}
		});
	}
	
	/**
	 * An empty title leaves the current message in place. mProgress must already exist, which
	 * prepareProgressDialog ensures.
	 */
	private void updateProgress(final String title) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!title.equals(""))
					mProgress.setMessage(title);				
			}
		});
	}
	
	/**
	 * Undoes all three locks from prepareSync, so every path that ends a sync goes through here.
	 */
	private void dismissProgress() {
		this.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				mProgress.dismiss();
				WlanSyncActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				setKeepScreenOn(false);
			}
		});
	}
	
	/**
	 * Dispatches on the reply's tag, and the first matching branch wins. A null or unrecognised
	 * reply ends the sync, and any exception shows the generic error toast.
	 */
	@Override
	public void onTcpReceived(String response) {
		try {
            if (response != null) {
            	MTO_Controls.log(TAG, "Received TCP response: " + response);
                if (response.contains("<connect>")) {
                	// received <connect> string + type
                	String temp = response.replace("<connect>", "").replace("</connect>", "");
            		int type = 0;
            		try {
            			type = Integer.parseInt(temp);
            		} catch (NumberFormatException e) {}
            		// Only a positive host type that differs from the local one asks for a
            		// multi-user export. For example, host 2 and local 1 opens the dialog, while
            		// host 0 or an unparsable value goes straight to a plain export.
            		if (type != MTO.getRepository().getType() && type > 0) {
                		AlertDialog.Builder builder = new AlertDialog.Builder(this);
                		builder.setTitle(R.string.sync_multi_title)
                		.setMessage(R.string.sync_multi_msg)
    	        		.setCancelable(false)
    	        		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {				
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							// Cancelling ends the sync locally; no message is sent to the
    							// host.
    							dismissProgress();
    						}
    					})
    					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {				
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							// onPause() drops the export builder and so ends the sync; a
    							// confirmation after that has nothing left to export
    							if (mXmlBuilder != null)
    								exportData(true);
    						}
    					});
                		
                		// The dialog is built here but shown on the UI thread.
                		this.runOnUiThread(new Runnable() {						
    						@Override
    						public void run() {									
    							builder.create().show();
    						}
    					});
                	} else {
                		exportData(false);
                	}
                } else if (response.contains("<SyncStart>")) {
                    // received <SyncStart>, check the sync status
                	checkSync();
                } else if (response.endsWith("</SyncRun>")) {
                    // received </SyncRun> with XML, get the title value and update progress
                	checkSync();
                	// A running-sync reply both polls again and updates the spinner text from the
                	// decoded XML's title.
                	getProgressDataFromXml(MTO_SyncHelper.xmlDecode(response));
                } else if (response.contains("<SyncReady>")) {
                    // received <SyncReady>, create new socket connection with an <GetSyncXML> string
                	createConnection("<GetSyncXML>");                                               	
                } else if (response.contains("SyncCancel")) {
                	// received SyncCancel
                	createToast(this.getResources().getString(R.string.sync_notification_error_canceled));
                	dismissProgress();
                } else if (response.endsWith("</xmlBackup>")) {
                	// received </xmlBackup>, create new socket connection with a string to set the current sync status to <SyncXMLReceived>
                	createConnection("<SyncXMLReceived>");
                } else if (response.contains("<StartImport>")) {
                	// received <StartImport>, start the import
                	importData(response);
                } else if (response.contains("<SyncEnd>")) {
                	// Ends the progress without finalizeSync, so no sync time is stored and the
                	// screen stays open.
                	dismissProgress();
                } else if (response.contains("<WrongPassword>")) {
                	// received <WrongPassword> 
                	createToast(this.getResources().getString(R.string.sync_notification_error_password));
                	dismissProgress();
                } else if (response.contains("<WrongDatabase>")) {
                	// received <WrongDatabase>
                	createToast(this.getResources().getString(R.string.sync_notification_error_database));
                	dismissProgress();
                } else {
                	dismissProgress();
                }
            } else {
            	dismissProgress();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	dismissProgress();
        	createToast(this.getResources().getString(R.string.sync_notification_error));
        }
	}
	
	/**
	 * Polls the host's status with <SyncCheck>; the answer comes back through onTcpReceived.
	 */
	private void checkSync() {
		createConnection("<SyncCheck>");
	}
	
	/**
	 * Parses on its own thread, which is why the title goes through updateProgress to reach the UI
	 * thread.
	 */
	private void getProgressDataFromXml(final String xml) {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				Element root = null;
		    	try {	    		
		    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    		try {
		    			// DOCTYPE declarations are refused where the parser allows it.
		    			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    		} catch (ParserConfigurationException e) {
		    			// parser does not support the feature, at least do not expand entities
		    			factory.setExpandEntityReferences(false);
		    		}
		    		DocumentBuilder docbuilder = factory.newDocumentBuilder();		    		
		    		InputSource is = new InputSource();
		    		is.setCharacterStream(new StringReader(xml));	    		
		    		Document doc = docbuilder.parse(is);

		    		doc.getDocumentElement().normalize();
		    		
		    		root = doc.getDocumentElement(); 
		    		    	    	
		    	} catch (ParserConfigurationException e) {			
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {					
					e.printStackTrace();
				}
		    			    	
		    	// A parse failure leaves root null, and the spinner keeps its previous text.
		    	if (root != null) {
			    	String title = MTO_SyncHelper.getTextValue("title", root);
			    	// update title on Progressdialog
			    	updateProgress(title);
		    	}
			}
		}).start();	
	}
	
	/**
	 * Shows either the Wi-Fi notice or the start button, never both.
	 */
	private boolean wifiEnabled() {
		boolean enabled = false;
		WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			this.findViewById(R.id.sync_wifi_disabled).setVisibility(View.VISIBLE);
			this.findViewById(R.id.sync_start).setVisibility(View.GONE);			
		} else {
			this.findViewById(R.id.sync_wifi_disabled).setVisibility(View.GONE);
			this.findViewById(R.id.sync_start).setVisibility(View.VISIBLE);
			enabled = true;
		}
		return enabled;
	}
		
	/**
	 * The listener is registered before execute, so the result reaches onExportFinished. multiUser
	 * carries the user's confirmation from the type-mismatch dialog.
	 */
	private void exportData(boolean multiUser) {
		updateProgress(this.getResources().getString(R.string.sync_notification_export));
		mXmlBuilder.addIExportListener(this);
		mXmlBuilder.execute(multiUser);
	}
	
	/**
	 * A new importer runs in replace mode; the reply text is not passed to it.
	 */
	private void importData(@SuppressWarnings("unused") final String xml) {
		updateProgress(this.getResources().getString(R.string.sync_notification_import));
		mXmlImport = new MTO_XmlImport(this, MTO_XmlImport.MODE_REPLACE);
		mXmlImport.addImportListener(this);
		mXmlImport.execute();
	}
	
	/**
	 * A finished export tells the host with <sendFile>. A failed one ends the sync without a
	 * toast.
	 */
	@Override
	public void onExportFinished(boolean successful) {
		if (successful) {
			MTO_Controls.log(TAG, "Exporting data successful");
			createConnection("<sendFile>");
		} else {			
			MTO_Controls.log(TAG, "Error while exporting data");
			dismissProgress();
		}
	}
	
	/**
	 * Success and failure both lead to finalizeSync, and a toast appears only for a non-empty
	 * message.
	 */
	@Override
	public void onImportFinished(boolean successful, String toastmessage) {
		if (successful) {
			MTO_Controls.log(TAG, "Importing data successful");
		} else {
			MTO_Controls.log(TAG, "Error while importing data");
		}
		if (!TextUtils.isEmpty(toastmessage))
			createToast(toastmessage);
		finalizeSync();
	}
	
	/**
	 * Steps in order: end the progress, stamp the time, refresh the labels, report RESULT_OK,
	 * delete the working files, set DataActivity's static flags, then finish.
	 */
	private void finalizeSync() {
		dismissProgress();
		updateRepository();
		this.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				WlanSyncActivity.this.initializeViews();
			}
		});
		this.setResult(Activity.RESULT_OK);		
		// delete the sync files
		mContext.deleteFile("psrexport.xml");
		mContext.deleteFile("psrexport.psmobile");
		mContext.deleteFile("psrimport.xml");
		mContext.deleteFile("psrimport.psmobile");
		DataActivity.sClearBackstack = true;
		DataActivity.sReloadActivity = true;
		this.finish();
	}
	
	@Override
	public void onTcpError() {
		// Connection failures show their own toast and end the sync.
		createToast(this.getResources().getString(R.string.sync_notification_error_tcp));
		dismissProgress();
	}
		
	/**
	 * Centred short toast, posted to the UI thread so background callbacks can use it.
	 */
	private void createToast(final String message) {
		this.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				Toast toast= Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});		
	}
}
