/*
 * An in-app browser activity whose fragment shows a WebView with an address bar and fills web
 * login forms from a stored entry's password fields. The activity copies its intent extras into
 * the fragment's arguments, and the fragment reads them in onActivityCreated, loads the URL and
 * wires a field bar that pastes the selected field's value into the focused page element. Injected
 * scripts call back through the interface registered as "psr": elementData binds the current field
 * to the element just filled, and webAnalyse receives a scan of form inputs and fills username and
 * password. onPageStarted writes mPageUrl and mExecuteAsked, which those callbacks read to decide
 * whether filling is allowed. Element assignments are saved when the fragment pauses.
 */
package de.calrifen.psr.browser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.data.MTO_Data;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.password.PasswordActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * JavaScriptInterface methods are handed to page scripts through addJavascriptInterface in
 * setupBrowser.
 */
@SuppressLint("JavascriptInterface")
public class BrowserActivity extends MTO_Activity {
	/**
	 * The fragment in android.R.id.content, either newly added or found again after the activity
	 * is recreated.
	 */
	private BrowserFragment	mFragment;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);

		// FEATURE_PROGRESS enables the window progress bar that ChromeClient drives; window
		// features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		// Passing only DISPLAY_SHOW_CUSTOM replaces every display flag, so the address bar layout
		// is the action bar's only content.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		View customView = getLayoutInflater().inflate(R.layout.actionbar_browser_addressbar, null);
		actionbar.setCustomView(customView);
		
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is only created when none exists yet; after recreation the FragmentManager
		// has restored it. Every extra is copied even when absent, so ints arrive as 0 and the
		// fragment's -1 defaults never apply.
		if (fm.findFragmentById(android.R.id.content) == null) {
			mFragment = new BrowserFragment();
			Bundle data = new Bundle();
			data.putInt("dataId", getIntent().getIntExtra("dataId", 0));
			data.putInt("passwordId", getIntent().getIntExtra("passwordId", 0));
			data.putString("passwordName", getIntent().getStringExtra("passwordName"));
			data.putBoolean("showFieldBar", getIntent().getBooleanExtra("showFieldBar", false));
			data.putString("url", getIntent().getStringExtra("url"));
			mFragment.setArguments(data);
			fm.beginTransaction().add(android.R.id.content, mFragment).commit();
		} else {
			mFragment = (BrowserFragment) fm.findFragmentById(android.R.id.content);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees the key first; only keys it does not handle reach the default activity
		// handling.
		if (mFragment != null && mFragment.onKeyDown(keyCode, event)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Used both by BrowserActivity and inside other activities whose layout supplies the URL bar
	 * and navigation row.
	 */
	public static class BrowserFragment extends Fragment	implements View.OnClickListener {
	
		WebView								mBrowser;
		EditText							mSearch;
		Drawable							mSearchIcon;
		Menu								mMenu;
	
		private Button						mField;
		/**
		 * Index into mFields of the field the bar shows; prev and next keep it within 0 to size-1.
		 */
		private int							mFieldIndex;
		private ArrayList<MTO_PasswordField>	mFields;
		private int							mDataId;
		/**
		 * Set by elementData once a field is bound to a page element; makes onPause save all
		 * fields.
		 */
		private boolean						mFieldAssigned;
		private String						mUrl;
		private MenuItem					mFieldBarMenuItem;
		/**
		 * Written on the UI thread in onPageStarted and read by JavaScript interface callbacks,
		 * which run on another thread, hence volatile.
		 */
		private volatile String				mPageUrl;
		/**
		 * True only after the user picks execute entry on the current page; lets webAnalyse fill
		 * even when the host does not match an entry URL.
		 */
		private volatile boolean			mExecuteAsked;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_browser, container, false);
		}
	
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// The WebView is found through the activity, so the fragment's layout must already be
			// attached, which holds by onActivityCreated.
			mBrowser = (WebView) getActivity().findViewById(R.id.browser);
			
			setupAddressbar();
	
			mDataId = getArguments().getInt("dataId", -1);
	
			// mFields may be null here; the null check only guards the filtering step.
			mFields = MTO_PasswordField.getAllPasswordFields(getArguments().getInt("passwordId", -1), true);
	
			if (mFields != null) {
				removeUnavailableFields();
			}
			
			// mUrl is resolved after the address bar is set up, so the bar shows the real address
			// only once onPageStarted writes it.
			mUrl = getValidUrl(getArguments().getString("url"));
	
			setupBrowser();
			// setupBrowser registers the clients and starts loading; fillButtonWithFields then
			// labels the field bar with the first field.
			fillButtonWithFields();
			
			setHasOptionsMenu(true);
		}
		
		private void setupAddressbar() {
			// Inside BrowserActivity the URL bar is the action bar custom view; otherwise the host
			// layout provides it along with a navigation row that is made visible.
			if (getActivity() instanceof BrowserActivity) {
				mSearch = (EditText) getActivity().getActionBar().
						  getCustomView().findViewById(R.id.url_bar);
			} else {
				mSearch = (EditText) getActivity().findViewById(R.id.browser_url_bar);
				getActivity().findViewById(R.id.browser_navigation).setVisibility(View.VISIBLE);
			}
			
			mSearch.setText(mUrl);
			Selection.setSelection(mSearch.getText(), 0);
			mSearchIcon = getResources().getDrawable(R.drawable.ic_refresh);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set or the icon
            // would have no size.
            mSearchIcon.setBounds(0, 0, mSearchIcon.getIntrinsicWidth(), mSearchIcon.getIntrinsicHeight());
            mSearch.setCompoundDrawables(null, null, mSearchIcon, null);
			
			mSearch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mSearch.getCompoundDrawables()[2] == null)
                    {
                         return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_DOWN)
                    {
                         return false;
                    }
                    // The icon occupies the rightmost icon-width pixels inside the right padding;
                    // with width 600, padding 16 and a 48 pixel icon, touches at x above 536 count
                    // as pressing it.
                    if (event.getX() > mSearch.getMeasuredWidth() - mSearch.getPaddingRight()
                                                                  - mSearchIcon.getIntrinsicWidth()) {
                    	
                    	// While focused the icon is a clear button; otherwise it is a reload
                    	// button.
                    	if(mSearch.hasFocus()) {
                    		mSearch.setText("");
                    	} else {
                    		// Fixing the minimum height stops the bar shrinking when the icon is
                    		// removed; onPageFinished puts the icon back, so its absence marks a
                    		// load in progress.
                    		mSearch.setMinHeight(mSearch.getHeight());
	                        mSearch.setCompoundDrawables(null, null, null, null);
	                        mBrowser.reload();
                    	}
                    	
                        return true;
                    } else {
                         return false;
                    }
                }
            });

			// Enter loads the typed text through getValidUrl; an empty bar gets the current page
			// URL back. Returning false lets the key continue to normal handling.
			mSearch.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event != null && mBrowser != null) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							if (!TextUtils.isEmpty(mSearch.getText().toString())) {
								mBrowser.loadUrl(getValidUrl(mSearch.getText().toString()));
							} else {
								mSearch.setText(mBrowser.getUrl());
							}
						}
					}
					return false;
				}
			});
			
			mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Menu items are only hidden and shown when hosted by BrowserActivity.
					if (hasFocus) {
						/* Hide all menu items while the URL bar has focus */
						if (mMenu != null && getActivity() instanceof BrowserActivity) {
							for (int i = 0; i < mMenu.size(); i++) {
								mMenu.getItem(i).setVisible(false);
							}
						}
						
						/* Switch icon to clear */
						mSearchIcon = getResources().getDrawable(R.drawable.ic_content_remove);
			            mSearchIcon.setBounds(0, 0, mSearchIcon.getIntrinsicWidth(), 
			            							mSearchIcon.getIntrinsicHeight());
			            mSearch.setCompoundDrawables(null, null, mSearchIcon, null);
					} else {
						/* Show the menu items again */
						if (mMenu != null && getActivity() instanceof BrowserActivity) {
							for (int i = 0; i < mMenu.size(); i++) {
								mMenu.getItem(i).setVisible(true);
							}
						}
						
						/* Restore the URL if the URL bar was left empty */
						if(TextUtils.isEmpty(mSearch.getText().toString())) {
							mSearch.setText(mBrowser.getUrl());
						}
						
						/* Switch icon to reload */
						mSearchIcon = getResources().getDrawable(R.drawable.ic_refresh);
			            mSearchIcon.setBounds(0, 0, mSearchIcon.getIntrinsicWidth(), 
			            		mSearchIcon.getIntrinsicHeight());
			            mSearch.setCompoundDrawables(null, null, mSearchIcon, null);
			            
			            /* Show beginning of URL by scrolling to position 0 */
			            mSearch.setSelection(0);
					}
				}
			});
		}

		@Override
		public void onPause() {
			super.onPause();
			// Saves the element assignments made by elementData and raises the PasswordActivity
			// flag.
			if (mFieldAssigned) {
				PasswordActivity.sReloadFragment = true;
				updateFields();
			}
		}
	
		final String getValidUrl(String url) {
			String googleSearch = "http://www.google.com/search?q=%s";
			
			if (TextUtils.isEmpty(url)) {
				url = String.format(Locale.getDefault(), googleSearch, 
						getArguments().getString("passwordName"));
			} 
			if (!url.contains(".")) {
				url = String.format(Locale.getDefault(), googleSearch, url);
			}
			
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			
			return url;
		}
	
		/**
		 * Keeps only fields of type 0 or 1, in place; i is decremented after a removal so the
		 * element shifted into slot i is checked too, e.g. types [0,2,3,1] become [0,1].
		 */
		private void removeUnavailableFields() {
			for (int i = 0; i < mFields.size(); i++) {
				if (mFields.get(i).getType() > 1) {
					mFields.remove(i);
					i--;
				}
			}
		}

		/* True when the page is on the host of one of the entry's URL fields, or on a subdomain of it */
		private boolean isEntrySite(String url) {
			// A null URL or one without a host yields false without looking at the fields.
			String host = url == null ? null : Uri.parse(url).getHost();
			for (int i = 0; host != null && i < mFields.size(); i++) {
				String site = mFields.get(i).getValue();
				String siteHost = TextUtils.isEmpty(site) ? null : Uri.parse(site.contains("://") ? site : "http://" + site).getHost();
				if (mFields.get(i).getIsURL() && siteHost != null
						&& (host.equalsIgnoreCase(siteHost) || host.toLowerCase(Locale.ROOT).endsWith("." + siteHost.toLowerCase(Locale.ROOT)))) {
					return true;
				}
			}
			return false;
		}

		/* Escapes a value for use inside a double-quoted JavaScript string */
		private static String escapeJs(String value) {
			// Null stays null, which then concatenates into the scripts as the text null.
			if (value == null) {
				return null;
			}
			// Backslashes are doubled first so the backslashes added for quotes and line breaks
			// are not doubled again; a"b becomes a\"b.
			return value.replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r");
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.browser_optionsmenu, menu);
			// Kept so the URL bar focus listener can hide and show every item.
			mMenu = menu;
			mFieldBarMenuItem = menu.findItem(R.id.mi_fieldbar);
			menu.findItem(R.id.mi_close).setVisible(getActivity() instanceof BrowserActivity);
			// setFieldBar toggles, so this shows the bar only if the layout starts with it hidden.
			if (getArguments().getBoolean("showFieldBar", false)) {
				setFieldBar();
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.mi_navback:
				if (mBrowser.canGoBack()) {
					mBrowser.goBack();
				}
				break;
			case R.id.mi_navforward:
				if (mBrowser.canGoForward()) {
					mBrowser.goForward();
				}
				break;
			case R.id.mi_fieldbar:
				setFieldBar();
				break;
			case R.id.mi_execute_entry:
				if (mBrowser != null) {
					// Cleared again by the next onPageStarted, so the override covers only the
					// current page.
					mExecuteAsked = true;
					automaticEntry();
				}
				break;
			case R.id.mi_copyurl:
				copyUrl();
				break;
			case R.id.mi_close:
				getActivity().finish();
				break;
			case R.id.mi_maximize:
				// Opens a full BrowserActivity with the same arguments and the current page URL,
				// and hides this item.
				item.setVisible(false);
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("dataId", getArguments().getInt("dataId", 0));
				intent.putExtra("passwordId", getArguments().getInt("passwordId", 0));
				intent.putExtra("passwordName", getArguments().getString("passwordName"));
				intent.putExtra("showFieldBar", getArguments().getBoolean("showFieldBar", false));
				intent.putExtra("url", mBrowser.getUrl());
				startActivity(intent);
				break;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Back first takes focus off the URL bar, then walks web history, and finishes the
		 * activity once there is none. Only back on ACTION_DOWN returns true.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
					if (mSearch.hasFocus()) {
						mSearch.clearFocus();
						return true;
					}
	                if (mBrowser.canGoBack()) {
	                    mBrowser.goBack();
	                } else { 
	                    getActivity().finish();
	                }
	                return true;
	            }
	        }
	        return false;
	    }
		
	
		/**
		 * Writes the current page URL into every URL field and saves each one.
		 */
		private void copyUrl() {
			for (int i = 0; i < mFields.size(); i++) {
				if (mFields.get(i).getIsURL()) {
					MTO_PasswordField field = mFields.get(i);
					field.setValue(mBrowser.getUrl());
					field.savePasswordField(true, true);
					PasswordActivity.sReloadFragment = true;
				}
			}
		}
	
		/**
		 * Updates the change date of the data item, then saves every field, including element IDs
		 * and names set by elementData.
		 */
		private void updateFields() {
			MTO_Data.updateChangeDate(mDataId);
			for (int i = 0; i < mFields.size(); i++) {
				mFields.get(i).savePasswordField(true, true);
			}
		}
	
		/**
		 * Toggles the field bar and the menu title to match; needs mFieldBarMenuItem, so the
		 * options menu must have been created first.
		 */
		private void setFieldBar() {
			LinearLayout fieldrow = (LinearLayout) getActivity().findViewById(R.id.browser_fieldbar);
			if (fieldrow.getVisibility() == View.VISIBLE) {
				fieldrow.setVisibility(View.GONE);
				mFieldBarMenuItem.setTitle(R.string.browser_fieldbar_show);
			} else {
				fieldrow.setVisibility(View.VISIBLE);
				mFieldBarMenuItem.setTitle(R.string.browser_fieldbar_hide);
			}
		}
	
		@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
		private void setupBrowser() {
	
			WebSettings settings = mBrowser.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			// Stops the WebView from keeping form input of its own.
			settings.setSaveFormData(false);
			settings.setUseWideViewPort(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				settings.setDisplayZoomControls(false);
			}
	
			// The name psr must match the psr.elementData and psr.webAnalyse calls in the injected
			// scripts.
			mBrowser.addJavascriptInterface(new JavaScriptInterface(), "psr");
			mBrowser.setWebViewClient(new WebClient());
			mBrowser.setWebChromeClient(new ChromeClient());
			// Loading starts only after the clients are set, so the first page's callbacks reach
			// WebClient.
			mBrowser.loadUrl(mUrl);
		}
		
		private class ChromeClient extends WebChromeClient {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so
					// 50 becomes 5000.
					activity.setProgress(progress * 100);
				}
			}
		}
	
		private void fillButtonWithFields() {
			ImageButton prev = (ImageButton) getActivity().findViewById(R.id.browser_prev);
			ImageButton next = (ImageButton) getActivity().findViewById(R.id.browser_next);
			mField = (Button) getActivity().findViewById(R.id.browser_field);
			ImageButton hide = (ImageButton) getActivity().findViewById(R.id.browser_hide);
	
			prev.setOnClickListener(this);
			next.setOnClickListener(this);
			mField.setOnClickListener(this);
			hide.setOnClickListener(this);
	
			// With no fields the button keeps its layout text.
			if (!mFields.isEmpty()) {
				mField.setText(getString(R.string.browser_insert_field, mFields.get(mFieldIndex).getLabel()));
			}
		}
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.browser_prev:
				// prev and next stop at the list ends instead of wrapping around.
				if (mFieldIndex > 0) {
					mFieldIndex--;
					mField.setText(getString(R.string.browser_insert_field, mFields.get(mFieldIndex).getLabel()));
				}
				break;
			case R.id.browser_next:
				if (mFieldIndex < mFields.size() - 1) {
					mFieldIndex++;
					mField.setText(getString(R.string.browser_insert_field, mFields.get(mFieldIndex).getLabel()));
				}
				break;
			case R.id.browser_field:
				if (!mFields.isEmpty()) {
					// Pasting also triggers elementData, binding this field to the focused
					// element.
					pasteValueIntoFocusedField(mFields.get(mFieldIndex).getValue());
				}
				break;
			case R.id.browser_hide:
				setFieldBar();
				break;
			}
		}
	
		private void fillFieldByName(final String name, final String value) {
			// Called from the JavaScript interface thread; the WebView must be used on the UI
			// thread. A detached fragment has no activity, so nothing happens.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!TextUtils.isEmpty(name) && value != null && mBrowser != null) {
							// Fills only the first element with that name.
							String javascript = "document.getElementsByName(\"" + escapeJs(name) + "\")[0].value = \"" + escapeJs(value) + "\"";
							mBrowser.loadUrl("javascript:(" + javascript + ")");
						}
					}
				});
			}
		}
	
		private void fillFieldById(final String id, final String value) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						if (!TextUtils.isEmpty(id) && value != null && mBrowser != null) {
							String javascript = "document.getElementById(\"" + escapeJs(id) + "\").value = \"" + escapeJs(value) + "\"";
							mBrowser.loadUrl("javascript:(" + javascript + ")");
						}
					}
				});
			}
		}
	
		private void pasteValueIntoFocusedField(String value) {
			if (mBrowser != null) {
				// Two scripts run in order: the first sets the focused element's value, the second
				// reports that element's id, name and type to elementData. An element without an
				// id reports an empty string, so only its name is kept and used later.
				String javascript = "document.activeElement.value = \"" + escapeJs(value) + "\"";
				mBrowser.loadUrl("javascript:(" + javascript + ")");
				javascript = "psr.elementData(document.activeElement.id, document.activeElement.name, document.activeElement.type)";
				mBrowser.loadUrl("javascript:(" + javascript + ")");
			}
		}
	
		/**
		 * Fills in all saved fields for the currently loaded URL using their
		 * assigned element ID or name. If no field has such an assignment,
		 * the page is analysed for login forms instead.
		 */
		private void automaticEntry() {
			// The element ID wins over the name; each field with either assignment gets its own
			// script, and webAnalyse is tried only when no field has one.
			boolean loginAssigned = false;
	
			if (mFields != null) {
				for (int i = 0; i < mFields.size(); i++) {
					if (!mFields.get(i).getElementID().equals("")) {
						loginAssigned = true;
						String javascript = "document.getElementById(\"" + escapeJs(mFields.get(i).getElementID()) + "\").value = \""
								+ escapeJs(mFields.get(i).getValue()) + "\"";
						mBrowser.loadUrl("javascript:(" + javascript + ")");
					} else if (!mFields.get(i).getElementName().equals("")) {
						loginAssigned = true;
						String javascript = "document.getElementsByName(\"" + escapeJs(mFields.get(i).getElementName())
								+ "\")[0].value = \"" + escapeJs(mFields.get(i).getValue()) + "\"";
						mBrowser.loadUrl("javascript:(" + javascript + ")");
					}
				}
	
				if (!loginAssigned) {
					webAnalyse();
				}
			}
		}
	
		/**
		 * Analyzes the current website for forms with textfields of type: text,
		 * password and email. Returns this information to the JavaScript
		 * interface, whose webAnalyse method fills the found textfields with
		 * the username and password respectively.
		 */
		private void webAnalyse() {
	
			// Builds one entry per text, password or email input as formIndex;type;id;name###,
			// e.g. a form 0 with a text input id user and a password input named pw gives
			// 0;text;user;###0;password;;pw###.
			String script = "function() {"
					+ "var forms = document.getElementsByTagName('form');"
					+ "var s = '';"
					+ "for(var i=0; i<forms.length;i++){"
							+ "for(var j=0; j<forms[i].elements.length; j++){"
									+ "if(forms[i].elements[j].type == 'text' || forms[i].elements[j].type == 'password' || forms[i].elements[j].type == 'email'){"
									+ " s = s + i + ';' + forms[i].elements[j].type + ';' + forms[i].elements[j].id + ';' + forms[i].elements[j].name + '###'"
									+ "}"
							+ "}"
					+ "};"
					+ "psr.webAnalyse(s);"
					+ "}()";
	
			if (mBrowser != null) {
				mBrowser.loadUrl("javascript:(" + script + ")");
			}
		}
	
		/**
		 * Its methods are called by page scripts on a WebView background thread, not the UI
		 * thread.
		 */
		private class JavaScriptInterface {
			@JavascriptInterface
			public void elementData(String id, String name, String type) {
				// Binding is refused unless the page loaded at onPageStarted is on the entry's
				// site.
				if (!isEntrySite(mPageUrl)) {
					return;
				}
				if (id != null) {
					// Any field already holding this id or name loses it, so one element is bound
					// to at most one field.
					clearAllAssignments(id);
					mFields.get(mFieldIndex).setElementID(id);
				}
				
				if (name != null) {
					clearAllAssignments(name);
					mFields.get(mFieldIndex).setElementName(name);
				}
	
				mFieldAssigned = true;
			}
	
			@JavascriptInterface
			private void clearAllAssignments(String name) {
				for (int i = 0; i < mFields.size(); i++) {
					if (mFields.get(i).getElementID().equals(name)) {
						mFields.get(i).setElementID("");
					}
					if (mFields.get(i).getElementName().equals(name)) {
						mFields.get(i).setElementName("");
					}
				}
				removeUnavailableFields();
			}
			
			@JavascriptInterface
			public void webAnalyse(String s) {
				// Fills only with an explicit execute request or on the entry's site, and only
				// when the fields named UserName and Password both have values.
				if(!TextUtils.isEmpty(s) && (mExecuteAsked || isEntrySite(mPageUrl))) {
					int i;
					String username = "", password = "";
					
					for (i = 0; i < mFields.size(); i++) {
						if (mFields.get(i).getName().equals("UserName")) {
							username = mFields.get(i).getValue();
						}else if (mFields.get(i).getName().equals("Password")) {
							password = mFields.get(i).getValue();
						}
					}
					
					if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
						return;
					}
					
					String formPos = "";
					String[] element_info_user = null, element_info_password = null;
					
					String[] elements = s.split("###");
					for(i = 0; i < elements.length; i++) {	
						
						if(!TextUtils.isEmpty(elements[i])) {
							// The -1 limit keeps trailing empty parts, so the id and name slots
							// exist even when blank.
							String[] element_info = elements[i].split(";", -1);
							
							// A new form index drops earlier candidates, so user and password must
							// come from the same form. For
							// 0;text;q;###1;email;;mail###1;password;pw;### form 0's q is dropped,
							// mail and pw are chosen and the scan stops.
							if(!formPos.equals(element_info[0])) {
								formPos = element_info[0];
								element_info_user = null;
								element_info_password = null;
							}
							
							if(element_info.length > 1) {
								if(element_info[1].equals("text") || element_info[1].equals("email")) {
									element_info_user = element_info;
								} else if(element_info[1].equals("password")) {
									element_info_password = element_info;
								}
							}
							
							if(element_info_user != null && element_info_password != null)
								break;
						}
					}

					if(element_info_user != null && element_info_password != null) {
						// An element's id is preferred; its name is used only when the id is
						// blank, and with neither that value is not filled.
						if(!TextUtils.isEmpty(element_info_user[2])) {
							fillFieldById(element_info_user[2], username);
						} else if(!TextUtils.isEmpty(element_info_user[3])) {
							fillFieldByName(element_info_user[3], username);
						}
						
						if(!TextUtils.isEmpty(element_info_password[2])) {
							fillFieldById(element_info_password[2], password);
						} else if(!TextUtils.isEmpty(element_info_password[3])) {
							fillFieldByName(element_info_password[3], password);
						}
					}
				}
			}
		}
		
		class WebClient extends WebViewClient {
			EditText mUserName;
			EditText mPassword;
	
			@Override
			public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
				// Asks for HTTP authentication credentials; login passes the typed values to the
				// handler, cancel aborts the request.
				View authentication = getActivity().getLayoutInflater().inflate(
						R.layout.browser_authentication_dialog, null);
	
				mUserName = (EditText) authentication.findViewById(R.id.auth_user);
				mPassword = (EditText) authentication.findViewById(R.id.auth_password);
	
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
				builder.setTitle(R.string.browser_auth_required)
				.setView(authentication).setPositiveButton(R.string.login, 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed(mUserName.getText().toString(), mPassword.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handler.cancel();
						dialog.dismiss();
					}
				});
	
				builder.create().show();
			}
	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default returns false, so the WebView follows links itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
	
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				if(mSearch != null) {
	                 // Restores the icon removed by a reload from the URL bar.
	                 mSearch.setCompoundDrawables(null, null, mSearchIcon, null);
	            }
				
				// Automatic filling needs the repository setting on and the finished URL on the
				// entry's site.
				if(MTO.getRepository().getWebAutoFill() && isEntrySite(url)) {
					automaticEntry();
				}
				
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
					view.requestFocus(View.FOCUS_DOWN);
				}
			}
	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Captured for the JavaScript callbacks; the explicit execute flag resets for
				// every new page.
				mPageUrl = url;
				mExecuteAsked = false;
				
				if(mSearch != null) {
                    mSearch.setText(url);
                    mSearch.setSelection(0);
                }
			}
	
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				
			}
		}
	}
}
