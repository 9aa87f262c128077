/*
 * Shows a help page in a full-screen WebView, taking the page address and the action bar caption
 * from the launching Intent's "url" and "title" extras. An indeterminate progress spinner is
 * switched on while the action bar is set up and off when the page finishes loading. Tapping the
 * custom action bar view closes the activity.
 */
package de.calrifen.psr.repository;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;

public class HelpActivity extends MTO_Activity {

	private String title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of the layout inflation below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The title is read before setupActionbar runs, because that method copies it into the
		// custom action bar text.
		title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");

		setContentView(R.layout.activity_help);
		setupActionbar();

		WebView wv = (WebView) findViewById(R.id.help_webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView itself load clicked links, so navigation stays
				// inside this screen.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				HelpActivity.this.setProgressBarIndeterminateVisibility(false);
				super.onPageFinished(view, url);
			}
		});
		wv.loadUrl(url);
	}

	private void setupActionbar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		setProgressBarIndeterminateVisibility(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
		((TextView) customView.findViewById(R.id.home_text)).setText(title);
		((ImageView) customView.findViewById(R.id.home_icon)).setImageResource(R.drawable.ic_nav_prev_light);
		customView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
		actionbar.setCustomView(customView);
	}
}
