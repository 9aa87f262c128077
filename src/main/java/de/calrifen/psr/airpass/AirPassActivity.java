/*
 * Shows a screen that, while Wi-Fi is on, runs a small HTTP server on the repository's AirPass
 * port and displays the device address and a generated PIN. onCreate picks which passwords to send
 * from the intent extras. onResume starts the server, and onPause and onDestroy stop it. The first
 * request is answered with the page built by MTO_AirPass, after which the server stops itself and
 * the renew button lets the user start another one. mServer, mPasswords and mPin are shared
 * between the UI thread and the server's serve callback.
 */
package de.calrifen.psr.airpass;

import android.app.ActionBar;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.formularfield.MTO_Policy;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.PasswordHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

public class AirPassActivity extends MTO_Activity {

	public static final String TAG = AirPassActivity.class.getSimpleName();

	private AirPassHandler mServer;
	/**
	 * Starting value only; onCreate replaces it with the repository setting, and onResume, which
	 * starts the server, runs after onCreate.
	 */
	private int mPort = 11002;
	private ImageView mImg;
	private TextView mInfo;
	private TextView mUrl;
	private Button mRenew;
	private int mPwdId;
	private int mParentId;
	private int mListMode;
	private ArrayList<MTO_Password> mPasswords;
	/**
	 * Set by each successful wifiEnabled call and handed to MTO_AirPass, which encrypts the page
	 * data with it.
	 */
	private String mPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_airpass);

		mImg = (ImageView) findViewById(R.id.img_airpass);
		mInfo = (TextView) findViewById(R.id.info);
		mUrl = (TextView) findViewById(R.id.url);
		mRenew = (Button) findViewById(R.id.renew);
		mRenew.setVisibility(View.INVISIBLE);
		// Any running server is stopped before a new one is made on the same mPort. The PIN is not
		// regenerated here, so a renewed server uses the PIN already shown.
		mRenew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if(mServer != null) {
						mServer.stop();
						mServer = null;
					}
					mServer = new AirPassHandler();
					mUrl.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
					mUrl.setVisibility(View.INVISIBLE);
				}
			}
		});

		setupActionBar();

		mPort = MTO.getRepository().getAirPassPort();

		// A missing passwordId or parentId gives 0, and a missing listMode gives -1.
		mPwdId = getIntent().getIntExtra("passwordId", 0);
		mParentId = getIntent().getIntExtra("parentId", 0);
		mListMode = getIntent().getIntExtra("listMode", -1);

		mPasswords = new ArrayList<MTO_Password>();
		switch (mListMode) {
		case DataActivity.TAB_ALLPASSWORDS:
			mPasswords = MTO_Password.getAllPasswords(true);
			break;
		
		case DataActivity.TAB_FAVORITES:
			mPasswords = MTO_Password.getAllFavorites(true);
			break;
			
		// Bookmarks leave the list empty, so the page gets an empty Records array.
		case DataActivity.TAB_BOOKMARKS:
			break;
			
		case DataActivity.TAB_PASSWORD:
			mPasswords = MTO_Password.getAllPasswordsForParent(mParentId, true);
			break;

		default:
			// Reuses the shared PasswordHelper.sPassword if one is set; otherwise it loads the
			// password with mPwdId and stores it there for later use.
			if(PasswordHelper.sPassword == null)
			{
				PasswordHelper.sPassword = new MTO_Password();
				PasswordHelper.sPassword.setID(mPwdId);
				PasswordHelper.sPassword.load(true);
			}
			mPasswords.add(PasswordHelper.sPassword);
			break;
		}
	}

	private void setupActionBar()
	{
		final ActionBar actionbar = getActionBar();

		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View v = getLayoutInflater().inflate(R.layout.actionbar_homebutton, new LinearLayout(actionbar.getThemedContext()), false);

		TextView text = (TextView) v.findViewById(R.id.home_text);
		text.setText(R.string.airpass);

		ImageView icon = (ImageView) v.findViewById(R.id.home_icon);
		icon.setImageResource(R.drawable.ic_nav_prev_light);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirPassActivity.this.finish();
			}
		});

		actionbar.setCustomView(v);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// wifiEnabled also refreshes mPin and the displayed URL, so every resume shows a new PIN
		// before the server starts.
		if(wifiEnabled())
		{
			try {
				mServer = new AirPassHandler();
				MTO_Controls.log(TAG, "Server started");
			} catch (IOException e) {
				e.printStackTrace();
				mUrl.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Setting the field to null after stopping means onDestroy, or a serve call that already
		// stopped the server, does not stop it twice.
		if(mServer != null) {
			mServer.stop();
			mServer = null;
			MTO_Controls.log(TAG, "Server stopped");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mServer != null) {
			mServer.stop();
			mServer = null;
			MTO_Controls.log(TAG, "Server stopped");
		}
	}

	public boolean wifiEnabled() 
	{
		WifiManager wfManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if(wfManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
		{
			mInfo.setText(R.string.notification_wifi_disabled);
			mUrl.setVisibility(View.INVISIBLE);
		}
		else
		{
			WifiInfo wifiInfo = wfManager.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();

			// getIpAddress holds the first octet in the low byte, so the shifts read from low to
			// high. For example, 0x0501A8C0 gives 192.168.1.5.
			String ipString = String.format(Locale.getDefault(), "%d.%d.%d.%d",(ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));

			mPin = generatePin();
			mInfo.setText(R.string.airpass_info);
			mUrl.setText("http://" + ipString + ":" + mPort + "\n" + getString(R.string.airpass_pin, mPin));
			mUrl.setVisibility(View.VISIBLE);

			return true;
		}

		return false;
	}

	/**
	 * Loads the PIN policy by its fixed UUID. If no policy is found (id not above 0), the PIN is
	 * the empty string.
	 */
	private String generatePin()
	{
		MTO_Policy pinPolicy = new MTO_Policy(getResources());
		pinPolicy.setUuid("43DB5EAD-FA09-457D-83F6-1F41C5CF217C");
		pinPolicy.loadByUuid();

		String pin = "";

		if(pinPolicy.getId() > 0)
		{
			pin = pinPolicy.generatePassword();
		}

		return pin;
	}

	/**
	 * The constructor opens the server on mPort with the current directory as root, then resets
	 * the status image and hides the renew button on the UI thread.
	 */
	public class AirPassHandler extends HttpServer
	{
		public AirPassHandler() throws IOException {
			super(mPort, new File("."));

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mImg.setImageResource(R.drawable.img_airpass);
					mRenew.setVisibility(View.INVISIBLE);
				}
			});
		}

		@Override
		public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
			MTO_AirPass airPass = new MTO_AirPass(AirPassActivity.this, mPasswords, mPin);

			String msg = airPass.modifyFile();

			Response res = new Response("200 OK", "text/html", msg);

			if(mServer != null)
			{
				mServer.stop();
				mServer = null;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mImg.setImageResource(R.drawable.img_airpass_check);
						mRenew.setVisibility(View.VISIBLE);
					}
				});
			}
			return res;
		}
	}
}
