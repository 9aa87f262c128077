/*
 * Shows the log file's text and lets the user switch logging on or off, delete the log or share it
 * by email. onCreate builds one MTO_Log, wires the checkbox and both buttons to this class, and
 * fills the text view. The checkbox writes the same LOGACTIVE setting that MTO_Log.isEnabled
 * reads. The action bar's own home button and title are replaced by a custom back view that closes
 * the screen.
 */
package de.calrifen.psr.log;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.repository.MTO_AndroidSettings;

public class LogActivity extends MTO_Activity implements
		android.view.View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener {

	private TextView tvLog;
	private MTO_Log log;
	private CheckBox cbActivate;
	private Button btnDelete;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);

		configureActionBar();

		log = new MTO_Log(this);

		tvLog = (TextView) findViewById(R.id.log);
		cbActivate = (CheckBox) findViewById(R.id.log_activate);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnSend = (Button) findViewById(R.id.btn_send);

		cbActivate.setChecked(Boolean.parseBoolean(MTO_AndroidSettings
				.getPropertyValue(MTO_AndroidSettings.LOGACTIVE)));

		cbActivate.setOnCheckedChangeListener(this);
		btnDelete.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		updateLogText();
	}

	private void configureActionBar() {
		final ActionBar actionbar = getActionBar();

		actionbar.setDisplayShowHomeEnabled(false); // hide original home
													// button
		actionbar.setDisplayShowTitleEnabled(false); // hide original title
		actionbar.setDisplayShowCustomEnabled(true); // show custom title
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // show custom title layout

		View customNav = getLayoutInflater().inflate(
				R.layout.actionbar_homebutton, null);
		((TextView) customNav.findViewById(R.id.home_text)).setText(R.string.back);
		((ImageView) customNav.findViewById(R.id.home_icon))
				.setImageResource(R.drawable.ic_nav_prev_light);
		// add custom home button back to previous activity
		customNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionbar.setCustomView(customNav); // set custom view
	}

	private void updateLogText() {
		tvLog.setText(log.toString());
	}

	@Override
	public void onClick(View v) {
		// Only the delete and send buttons are registered here, so any other id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.btn_delete:
			log.delete();
			// After deletion the file is gone, so the reload shows an empty text because opening
			// the missing file throws inside toString's catch.
			updateLogText();
			break;
		case R.id.btn_send:
			log.sendEmail();
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stored as the text "true" or "false", which isEnabled parses back.
		MTO_AndroidSettings.setPropertyValue(MTO_AndroidSettings.LOGACTIVE,
				String.valueOf(isChecked));
	}

}
