/*
 * Drives the app through Robolectric from the main screen into an entry, then exercises the
 * built-in browser's auto-fill and field bar, the quick-access overlay service and the AirPass
 * page server. The RecordingWebView shadow appends each URL passed to loadUrl to a static list,
 * which is emptied before each test, so loaded and last read the URLs and injected scripts in load
 * order. Page behaviour is played back by pageLoads, which calls the WebViewClient's start and
 * finish hooks, and by callPage, which invokes methods of the "psr" JavaScript interface by
 * reflection. The AirPass tests pick a free port, fake a Wi-Fi address, fetch the served page over
 * loopback and decrypt its embedded data with the PIN the screen shows.
 */
package de.calrifen.psr.airpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.browser.BrowserActivity;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.crypt.MTO_Base64;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.quickaccess.QuickAccessService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UseElsewhereJobsTest.RecordingWebView.class)
public class UseElsewhereJobsTest
{
	/** The WebView shadow that keeps every URL the app loads, not only the last one. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		/**
		 * Static, so it is shared by every WebView in the process; clearLoaded empties it before
		 * each test, otherwise size checks such as the expected count of three loads would also
		 * count earlier tests' URLs.
		 */
		static final List<String> sLoaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url)
		{
			// Recorded before delegating, so the base shadow still tracks the last loaded URL for
			// getLastLoadedUrl.
			sLoaded.add(url);
			super.loadUrl(url);
		}
	}

	/**
	 * Master password for every repository the tests create.
	 */
	private static final String SECRET = "Abc123xyz!";

	@Before
	public void clearLoaded()
	{
		RecordingWebView.sLoaded.clear();
	}

	@Test
	public void openUrlLoadsThePageAutoFillsAndTheFieldBarStoresTheBox() throws Exception
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		MTO_Password entry = AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com");
		PasswordActivity entryScreen = openEntry(main, entry);

		// Index 3 picks the fourth field row below the list headers; the loaded URL shows that
		// this row holds the entry's address.
		BrowserActivity browser = openUrl(entryScreen, 3);
		WebView web = (WebView) browser.findViewById(R.id.browser);
		assertEquals("http://mail.example.com", shadowOf(web).getLastLoadedUrl());

		// Finishing the page makes the browser inject a script that collects the page's forms; its
		// answer is then played back through webAnalyse.
		pageLoads(web, "http://mail.example.com/");
		assertTrue(last().startsWith("javascript:(function() {var forms"));
		// Records are separated by "###" and values by ";". The user box has the id "login-user",
		// so it is filled through getElementById; the password box has an empty id and the name
		// "pass", so it is filled through getElementsByName("pass")[0], as the next two assertions
		// expect.
		callPage(web, "webAnalyse", "0;email;login-user;user###0;password;;pass###");
		assertEquals("javascript:(document.getElementById(\"login-user\").value = \"anna\")", loaded(-2));
		assertEquals("javascript:(document.getElementsByName(\"pass\")[0].value = \"s3cret\")", last());

		// No element is stored for the entry's fields, so the field bar is offered; the test with
		// stored elements expects it to be GONE.
		assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_fieldbar).getVisibility());
		// Stepping the bar once makes its insert button name the user name field.
		browser.findViewById(R.id.browser_next).performClick();
		Button field = (Button) browser.findViewById(R.id.browser_field);
		assertEquals(browser.getString(R.string.browser_insert_field, browser.getString(R.string.formfield_mobilepassword_username)),
				field.getText().toString());
		// Inserting writes the value into the focused element and then asks the page for that
		// element's data; the elementData call plays back its id, name and type.
		field.performClick();
		assertEquals("javascript:(document.activeElement.value = \"anna\")", loaded(-2));
		assertTrue(last().contains("psr.elementData(document.activeElement.id"));
		callPage(web, "elementData", "login-user", "user", "email");

		// a link to another site: nothing is filled in there, and its calls change no assignment
		int scripts = RecordingWebView.sLoaded.size();
		pageLoads(web, "http://news.example.org/");
		callPage(web, "webAnalyse", "0;text;q;q###0;password;pw;pw###");
		callPage(web, "elementData", "q", "q", "text");
		// Neither the foreign page's analysis nor its elementData call led to any script.
		assertEquals(scripts, RecordingWebView.sLoaded.size());
		// a page of the entry's site under a subdomain is filled in
		pageLoads(web, "https://www.mail.example.com/login");
		// Only the URLs loaded since the foreign site are searched, so the fill script found here
		// comes from the subdomain page and uses the stored element id.
		assertTrue(RecordingWebView.sLoaded.subList(scripts, RecordingWebView.sLoaded.size()).toString().contains("\"login-user\").value = \"anna\""));
		AppDriver.close(browser);

		// Exactly one stored field ties UserName to the element id played back on the entry's own
		// site.
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM PasswordFields WHERE passwordFieldName = ? AND passwordFieldElementId = ?",
				"UserName", "login-user"));
	}

	@Test
	public void quickAccessShowsTheEntryCopiesAValueAndLocksAfterLogout()
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		PasswordActivity entryScreen = openEntry(main, AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com"));

		// The overlay is the last view the service added to the window manager.
		View window = startQuickAccess(entryScreen);
		assertEquals("Mail", ((TextView) window.findViewById(R.id.tv_quickaccess_title)).getText().toString());
		List<Button> buttons = buttons(window);
		assertEquals(entryScreen.getString(R.string.formfield_mobilepassword_username), buttons.get(0).getText().toString());
		assertEquals(entryScreen.getString(R.string.formfield_mobilepassword_password), buttons.get(1).getText().toString());

		// The second button copies the password's plain value to the clipboard.
		buttons.get(1).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("s3cret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Logging out while the overlay is still shown: the overlay stays, but its title switches
		// to the locked text with the repository name and its buttons are disabled.
		AppDriver.close(entryScreen);
		AppDriver.comeBack(main);
		shadowOf(main).clickMenuItem(R.id.mi_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertEquals(main.getString(R.string.quickaccess_title_locked, "Privat"),
				((TextView) window.findViewById(R.id.tv_quickaccess_title)).getText().toString());
		assertFalse(buttons.get(1).isEnabled());
	}

	@Test
	public void airPassForOneEntryServesThePageOnceWithThePinAndRenewServesItAgain() throws Exception
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		// The port must be in the repository before AirPass starts, or the server would not use
		// it.
		int port = usePort();
		PasswordActivity entryScreen = openEntry(main, AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com"));
		// A second entry is saved so that serving only the opened entry can be told apart from
		// serving all of them.
		AppDriver.saveEntry("Bank", "bert", "geheim", "bank.example.com");
		// The shown URL is built from the faked Wi-Fi address, not from the loopback address the
		// test connects to.
		wifi(true);

		shadowOf(entryScreen).clickMenuItem(R.id.mi_airpass);
		AirPassActivity airPass = AppDriver.startNext(entryScreen);
		String shown = ((TextView) airPass.findViewById(R.id.url)).getText().toString();
		Matcher m = Pattern.compile("http://192\\.168\\.0\\.23:" + port + "\nPIN: (\\d+)").matcher(shown);
		assertTrue(shown, m.matches());
		String pin = m.group(1);

		String page = get(port);
		assertTrue(page.contains("<input type=\"password\" id=\"pin\""));
		JSONObject data = pageData(page);
		// The Hash value decrypts to a fixed marker only with the right PIN; appending a digit to
		// the PIN gives some other text.
		assertEquals("MATESO", new MTO_Aes().decrypt(data.getString("Hash"), pin, 256));
		assertFalse("MATESO".equals(new MTO_Aes().decrypt(data.getString("Hash"), pin + "1", 256)));
		assertEquals("Privat", data.getString("DatabaseName"));
		JSONArray records = data.getJSONArray("Records");
		assertEquals(1, records.length());
		assertEquals("Passwords", new MTO_Aes().decrypt(records.getJSONObject(0).getString("Folder"), pin, 256));
		// values joins the non-empty decrypted field values, here name, user, password and URL.
		assertEquals("Mail anna s3cret mail.example.com", values(records.getJSONObject(0), pin));

		// After the first request the server stops and the renew button appears; a second
		// connection is refused, so ConnectException is the expected outcome and the catch is left
		// empty.
		AppDriver.idle(0);
		assertEquals(View.VISIBLE, airPass.findViewById(R.id.renew).getVisibility());
		try
		{
			get(port);
			fail("the server still answers after the first request");
		}
		catch (ConnectException e)
		{
		}

		airPass.findViewById(R.id.renew).performClick();
		// Renew serves the page again on the same port, and the old PIN still decrypts it.
		assertEquals("Mail anna s3cret mail.example.com", values(pageData(get(port)).getJSONArray("Records").getJSONObject(0), pin));
	}

	@Test
	public void airPassForAllEntriesListsEveryEntry() throws Exception
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		int port = usePort();
		AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com");
		// The empty URL decrypts to an empty string, which values leaves out, so this record reads
		// "Bank bert geheim".
		MTO_Password bank = AppDriver.saveEntry("Bank", "bert", "geheim", "");
		MTO_PasswordField pinField = MTO_PasswordField.getAllPasswordFields(bank.getPasswordID(), true).get(2);
		// Quotes and a non-ASCII sign in the label must survive the page's JSON and Base64
		// encoding unchanged.
		pinField.setLabel("Online \"Banking\" PIN (€)");
		pinField.savePasswordField(true, true);
		AppDriver.comeBack(main);
		wifi(true);

		shadowOf(main).clickMenuItem(R.id.mi_airpass);
		AirPassActivity airPass = AppDriver.startNext(main);
		// Everything up to and including "PIN: " is removed; (?s) lets .* cross the newline after
		// the URL.
		String pin = ((TextView) airPass.findViewById(R.id.url)).getText().toString().replaceAll("(?s).*PIN: ", "");

		JSONArray records = pageData(get(port)).getJSONArray("Records");
		List<String> all = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < records.length(); i++)
		{
			all.add(values(records.getJSONObject(i), pin));
			labels.add(records.getJSONObject(i).getJSONArray("Fields").getJSONObject(2).getString("FieldLabel"));
		}
		assertTrue(all.toString(), all.contains("Mail anna s3cret mail.example.com"));
		assertTrue(all.toString(), all.contains("Bank bert geheim"));
		// Exactly the two saved entries are served.
		assertEquals(2, all.size());
		assertTrue(labels.toString(), labels.contains("Online \"Banking\" PIN (€)"));
	}

	@Test
	public void aStoredElementIsFilledDirectlyAndTheFieldBarIsNotOffered() throws Exception
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		MTO_Password entry = AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com");
		ArrayList<MTO_PasswordField> fields = MTO_PasswordField.getAllPasswordFields(entry.getPasswordID(), true);
		// Field 1 gets an element id and field 2 an element name, as the browser's own assignment
		// would store them.
		fields.get(1).setElementID("login-user");
		fields.get(1).savePasswordField(true, true);
		fields.get(2).setElementName("pass");
		fields.get(2).savePasswordField(true, true);

		BrowserActivity browser = openUrl(openEntry(main, entry), 3);
		WebView web = (WebView) browser.findViewById(R.id.browser);
		pageLoads(web, "http://mail.example.com/");

		// Three loads: the entry's URL and the two fill scripts. No form-analysis script is
		// injected when the elements are already known.
		assertEquals(3, RecordingWebView.sLoaded.size());
		assertEquals("javascript:(document.getElementById(\"login-user\").value = \"anna\")", loaded(-2));
		assertEquals("javascript:(document.getElementsByName(\"pass\")[0].value = \"s3cret\")", last());
		assertEquals(View.GONE, browser.findViewById(R.id.browser_fieldbar).getVisibility());
	}

	@Test
	public void autoFillLeavesAPageWithoutAUserAndPasswordBoxAlone() throws Exception
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		BrowserActivity browser = openUrl(openEntry(main, AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com")), 3);
		WebView web = (WebView) browser.findViewById(R.id.browser);
		pageLoads(web, "http://mail.example.com/");
		int scripts = RecordingWebView.sLoaded.size();

		// One record is a text box and the other a password box whose first value is 1 and whose
		// name is empty; neither this answer nor an empty one leads to a fill.
		callPage(web, "webAnalyse", "0;text;q;q###1;password;pin;###");
		callPage(web, "webAnalyse", "");
		assertEquals(scripts, RecordingWebView.sLoaded.size());
	}

	@Test
	public void afterARotationBackStillGoesBackInTheBrowser()
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		PasswordActivity entryScreen = openEntry(main, AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com"));
		tapOpenUrl(entryScreen, 3);
		// The browser is built from the intent the entry screen started, so it gets the same
		// extras, and setup runs it to the resumed state.
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(entryScreen).getNextStartedActivity()).setup();
		// recreate replaces the activity as a rotation does; controller.get returns the new
		// instance.
		controller.recreate();
		BrowserActivity browser = controller.get();
		WebView web = (WebView) browser.findViewById(R.id.browser);
		// Two history entries, so the WebView can go back.
		shadowOf(web).pushEntryToHistory("http://mail.example.com/");
		shadowOf(web).pushEntryToHistory("http://mail.example.com/inbox");

		// A full key press, down then up: the browser goes back once and does not finish.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(browser.isFinishing());
	}

	@Test
	public void aUrlInAnEntryWithoutTextFieldsOpensTheBrowser()
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		MTO_Password entry = AppDriver.saveEntry("Notes", "", "", "notes.example.com");
		for (MTO_PasswordField field : MTO_PasswordField.getAllPasswordFields(entry.getPasswordID(), true))
		{
			// Every field of the entry is switched to type 6, which leaves the entry with only its
			// stored URL to open.
			field.setType(6);
			field.savePasswordField(true, true);
		}
		// Without the reload flag, coming back would keep the list built before the field types
		// changed.
		DataActivity.sReloadListFragment = true;
		AppDriver.comeBack(main);
		ListView list = listWith(main.getWindow().getDecorView(), entry.getID());
		for (int i = 0; i < list.getChildCount(); i++)
			if (Integer.valueOf(entry.getID()).equals(list.getChildAt(i).getTag(R.id.id_dataid)))
				list.getChildAt(i).findViewById(R.id.datalist_webicon).performClick();
		// Item 0 of the dialog that the web icon opens starts the browser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		BrowserActivity browser = AppDriver.startNext(main);
		assertEquals("http://notes.example.com", shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
	}

	@Test
	public void anAddressWithoutADotIsSearchedFor()
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		BrowserActivity browser = openUrl(openEntry(main, AppDriver.saveEntry("Bank", "bert", "geheim", "bank")), 3);
		// "bank" contains no dot, so it is sent to a web search as the query instead of being
		// loaded as an address.
		assertEquals("http://www.google.com/search?q=bank", shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
	}

	@Test
	public void quickAccessPutsEveryUserAndPasswordFieldFirst()
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		MTO_Password entry = AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com");
		ArrayList<MTO_PasswordField> fields = MTO_PasswordField.getAllPasswordFields(entry.getPasswordID(), true);
		// A custom password field is inserted at index 3; renumbering every field's position and
		// saving all of them keeps the stored order the same as the list order.
		MTO_PasswordField second = new MTO_PasswordField();
		second.setName("PW");
		second.setLabel("Second password");
		second.setType(1);
		second.setActive(true);
		second.setCustomField(true);
		second.setValue("pin42");
		second.setPasswordID(entry.getPasswordID());
		fields.add(3, second);
		for (int i = 0; i < fields.size(); i++)
		{
			fields.get(i).setPosition(i);
			fields.get(i).savePasswordField(true, true);
		}

		List<String> labels = new ArrayList<String>();
		for (Button b : buttons(startQuickAccess(openEntry(main, entry))))
			labels.add(b.getText().toString());
		// The second password is listed before Name and URL even though its stored position comes
		// after other fields.
		assertEquals("[User name, Password, Second password, Name, URL]", labels.toString());
	}

	@Test
	public void quickAccessWithoutAnInactivityTimeOnlyTellsSo()
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		// An inactivity time of 0 makes quick access refuse: only a message dialog is shown and no
		// service is started.
		MTO.getRepository().setInactiveTime(0);
		MTO.getRepository().save();
		PasswordActivity entryScreen = openEntry(main, AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com"));

		shadowOf(entryScreen).clickMenuItem(R.id.mi_quickaccess);
		assertEquals(entryScreen.getString(R.string.quickaccess_unusable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void airPassWithWifiOffStartsNoServer() throws Exception
	{
		DataActivity main = AppDriver.createRepository(AppDriver.launcher(), "Privat", R.id.hashtype_pwd, SECRET);
		int port = usePort();
		PasswordActivity entryScreen = openEntry(main, AppDriver.saveEntry("Mail", "anna", "s3cret", "mail.example.com"));
		wifi(false);

		shadowOf(entryScreen).clickMenuItem(R.id.mi_airpass);
		AirPassActivity airPass = AppDriver.startNext(entryScreen);
		// With Wi-Fi off the screen reports it, hides the URL, and nothing listens on the port.
		assertEquals(airPass.getString(R.string.notification_wifi_disabled), ((TextView) airPass.findViewById(R.id.info)).getText().toString());
		assertEquals(View.INVISIBLE, airPass.findViewById(R.id.url).getVisibility());
		try
		{
			get(port);
			fail("a server answers with Wi-Fi off");
		}
		catch (ConnectException e)
		{
		}
	}

	/** Taps the entry in the main screen's list; returns its screen with the fields loaded. */
	private static PasswordActivity openEntry(DataActivity main, MTO_Password entry)
	{
		// The entry may be saved after the list was built, so the main screen comes back first and
		// the row is then polled for.
		AppDriver.comeBack(main);
		// Up to 200 tries, each with a 10 ms sleep and an idle step; the row is found by its
		// data-id tag.
		for (int tries = 0; tries < 200; tries++)
		{
			ListView list = listWith(main.getWindow().getDecorView(), entry.getID());
			if (list != null)
			{
				for (int i = 0; i < list.getChildCount(); i++)
					if (Integer.valueOf(entry.getID()).equals(list.getChildAt(i).getTag(R.id.id_dataid)))
						list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				PasswordActivity entryScreen = AppDriver.startNext(main);
				// The entry screen's field list must show more than two rows before the screen is
				// handed back.
				waitFor(entryScreen, android.R.id.list, 2);
				return entryScreen;
			}
			pause();
		}
		throw new AssertionError("entry not listed");
	}

	private static ListView listWith(View view, int dataId)
	{
		// Only lists that are shown count; populateItems makes Robolectric create the rows so
		// their tags can be read.
		if (view instanceof ListView && view.isShown())
		{
			shadowOf((ListView) view).populateItems();
			for (int i = 0; i < ((ListView) view).getChildCount(); i++)
				if (Integer.valueOf(dataId).equals(((ListView) view).getChildAt(i).getTag(R.id.id_dataid)))
					return (ListView) view;
		}
		// Depth-first search over the view tree; the first shown list holding a row tagged with
		// dataId wins, and null means none was found.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				ListView found = listWith(((ViewGroup) view).getChildAt(i), dataId);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits until the list has more than {@code minCount} rows (the loaders run on background threads). */
	private static ListView waitFor(Activity activity, int listId, int minCount)
	{
		for (int tries = 0; tries < 200; tries++)
		{
			ListView list = (ListView) activity.findViewById(listId);
			// The count must be strictly greater than minCount, so asking for index + 1 guarantees
			// a row at that index.
			if (list != null && list.getAdapter() != null && list.getCount() > minCount)
			{
				shadowOf(list).populateItems();
				return list;
			}
			pause();
		}
		throw new AssertionError("list not loaded");
	}

	private static void pause()
	{
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored instead of swallowed, and the idle step still runs.
			Thread.currentThread().interrupt();
		}
		AppDriver.idle(10);
	}

	/** Taps the field at {@code index} of the entry screen and picks "open URL". */
	private static BrowserActivity openUrl(PasswordActivity entryScreen, int index)
	{
		tapOpenUrl(entryScreen, index);
		return AppDriver.startNext(entryScreen);
	}

	private static void tapOpenUrl(PasswordActivity entryScreen, int index)
	{
		ListView list = waitFor(entryScreen, android.R.id.list, index + 1);
		// Header rows come first in the list, so the field index is shifted by their number.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// Item 1 of the field's action dialog is "open URL".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	private static void callPage(WebView web, String method, String... args) throws Exception
	{
		Object psr = shadowOf(web).getJavascriptInterface("psr");
		// Each argument is a String, so the parameter types array is filled with String.class;
		// getDeclaredMethod needs the exact signature.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = psr.getClass().getDeclaredMethod(method, types);
		// Lets the method be called even when it is not public.
		m.setAccessible(true);
		m.invoke(psr, (Object[]) args);
	}

	/** What the browser engine reports while it loads a page. */
	private static void pageLoads(WebView web, String url)
	{
		// Start first, then finish, in the order the engine reports them.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	private static String loaded(int fromEnd)
	{
		// fromEnd is negative: -1 is the last URL, -2 the one before it.
		return RecordingWebView.sLoaded.get(RecordingWebView.sLoaded.size() + fromEnd);
	}

	private static String last()
	{
		return loaded(-1);
	}

	private static View startQuickAccess(PasswordActivity entryScreen)
	{
		shadowOf(entryScreen).clickMenuItem(R.id.mi_quickaccess);
		// The service is not started for real; its intent is taken from the recorded start and a
		// service is built from it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(intent);
		// Creates the service and delivers one start command with flags 0 and start id 1, which
		// shows the overlay.
		QuickAccessService service = Robolectric.buildService(QuickAccessService.class, intent).create().startCommand(0, 1).get();
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		return views.get(views.size() - 1);
	}

	private static List<Button> buttons(View window)
	{
		LinearLayout fields = (LinearLayout) window.findViewById(R.id.quickaccess_fields);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < fields.getChildCount(); i++)
			if (fields.getChildAt(i) instanceof Button)
				buttons.add((Button) fields.getChildAt(i));
		return buttons;
	}

	/** Sets the AirPass port in the repository, as its settings row does, to a port that is free now. */
	private static int usePort() throws IOException
	{
		// Port 0 lets the system choose a free port, and the socket is closed at once so the app
		// can bind that port.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		MTO.getRepository().setAirPassPort(port);
		MTO.getRepository().save();
		return port;
	}

	private static void wifi(boolean on) throws Exception
	{
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Sets both the enabled state and a connection whose address is what AirPass reports.
		wm.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.23"));
		shadowOf(wm).setConnectionInfo(info);
	}

	private static String get(int port) throws IOException
	{
		// Connects through loopback; with no server listening, openStream throws ConnectException,
		// which the tests expect.
		InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until end of stream, then decodes the whole body as UTF-8 so non-ASCII labels come
		// out intact.
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** Decodes the page's data as its script does (atob, then JSON). */
	private static JSONObject pageData(String page) throws Exception
	{
		// The data is the quoted string assigned to encData in the page; the test fails if the
		// page has none.
		Matcher m = Pattern.compile("var encData = \"([^\"]*)\";").matcher(page);
		assertTrue(m.find());
		return new JSONObject(MTO_Base64.decode(m.group(1), false));
	}

	/** The record's field values, decrypted with the PIN as the page does, joined by blanks. */
	private static String values(JSONObject record, String pin) throws Exception
	{
		JSONArray fields = record.getJSONArray("Fields");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length(); i++)
		{
			// Each value is decrypted with the PIN and key size 256; an empty result adds nothing,
			// and the blank goes only between non-empty values.
			String value = new MTO_Aes().decrypt(fields.getJSONObject(i).getString("value"), pin, 256);
			if (value.length() > 0)
				sb.append(sb.length() > 0 ? " " : "").append(value);
		}
		return sb.toString();
	}
}
