/*
 * Shows a floating system-alert overlay with one button per credential field; tapping a button
 * decrypts that value with the master password and puts it on the clipboard, optionally clearing
 * it later. The constructor builds everything in order: inflate views, size them by the size
 * factor, add the window, wire drag and close handling, read repository and close-time settings,
 * register as master-password listener, build buttons, start the auto-close countdown. Dragging,
 * scrolling and copying all restart that countdown, and lock changes reported to passwordSet
 * disable the buttons.
 */
package de.calrifen.psr.quickaccess;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.crypt.MTO_Aes.IMasterPasswordListener;
import de.calrifen.psr.repository.MTO_AndroidSettings;
import de.calrifen.psr.repository.RepositorySelectionActivity;

import java.util.ArrayList;

/**
 * NewApi is suppressed because calls newer than the minimum level sit behind SDK_INT checks in
 * setupSize and copyToClipboard.
 */
@SuppressLint("NewApi")
public class QuickAccessWindow implements IMasterPasswordListener,
		OnClickListener {

	/**
	 * Same list object the constructor receives until setupFields replaces it with the reordered
	 * copy; modifyFields removes entries from that original list.
	 */
	private ArrayList<QuickAccessData> windowFields;
	private WindowManager wm;
	private Context context;
	private View view;
	private String windowTitle;
	private WindowManager.LayoutParams params;
	private TextView title;
	private TextView closetime;
	private ImageView close;
	/**
	 * timer clears the clipboard after a copy; closeTimer counts down to removing the window.
	 */
	private CountDownTimer timer;
	private CountDownTimer closeTimer;
	/**
	 * Repository name captured at creation; onDbLocked compares against it to notice that another
	 * repository is open.
	 */
	private String repName;
	private int repClearClipboardTime;
	/**
	 * Seconds until the window closes itself; 0 or a non-numeric setting disables auto-close.
	 */
	private int closeTime;

	// Touch offset used while dragging the window
	private float downX;
	private float downY;

	/**
	 * User size multiplier; every dimension below is scaled by it and capped at twice its base
	 * value.
	 */
	private double factor;

	public QuickAccessWindow(Context c, ArrayList<QuickAccessData> fields) {

		context = c;
		this.windowFields = fields;

		view = LayoutInflater.from(context).inflate(
				R.layout.window_quickaccess, null);
		close = (ImageView) view.findViewById(R.id.img_quickaccess_close);
		title = (TextView) view.findViewById(R.id.tv_quickaccess_title);
		closetime = (TextView) view.findViewById(R.id.tv_quickaccess_closetime);

		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Window-Params
		params = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,

				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,

				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

				// Transparent
				PixelFormat.TRANSLUCENT);

		// With no gravity, params.x and params.y place the window directly, and both setupSize and
		// the drag handler write them; the flags above keep the overlay from taking focus and let
		// touches outside it reach the app behind.
		params.gravity = Gravity.NO_GRAVITY;

		Display display = wm.getDefaultDisplay();
		setupSize(display);

		// The window is shown before the fields are built, so buttons added later appear in the
		// already visible window.
		wm.addView(view, params);

		close.setOnClickListener(this);

		// This listener makes your view movable on the screen.

		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// Stores the finger's offset from the window origin, e.g. window x 100 and
					// finger 150 give downX 50; a move to 300 then places the window at 250.
					downX = event.getRawX() - params.x;

					downY = event.getRawY() - params.y;

					handled = true;
					break;

				case MotionEvent.ACTION_UP:
					handled = true;
					break;

				case MotionEvent.ACTION_MOVE:
					// Each drag step restarts the auto-close countdown.
					configCloseTimer();
					params.x = Math.round(event.getRawX() - downX);

					params.y = Math.round(event.getRawY() - downY);

					wm.updateViewLayout(view, params);

					handled = true;
					break;

				default:
					break;

				}
				return handled;
			}

		});

		HorizontalScrollView sv = (HorizontalScrollView) view
				.findViewById(R.id.sv_quickaccess);
		
		sv.setOnTouchListener( new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				configCloseTimer();
				// Returning false leaves the event to the scroll view, so it still scrolls while
				// the touch only extends the countdown.
				return false;
			}
		});

		// Get Repository
		repName = MTO.getRepository().getName();
		repClearClipboardTime = MTO.getRepository().getClearClipboardTime();
		closeTime = 0;
		try {
			// A missing or non-numeric setting makes parseInt throw, leaving closeTime at 0.
			closeTime = Integer.parseInt(MTO_AndroidSettings
					.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_CLOSETIME));
		} catch (NumberFormatException e) {
			closeTime = 0;
		}

		MTO_Aes.addMasterPasswordListener(this);

		// Needs factor from setupSize and the inflated views, so it must follow them.
		setupFields();

		// Runs after closeTime is read; called earlier it would see 0 and start nothing.
		configCloseTimer();
	}

	private void setupSize(Display display) {

		// Get screen size
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Starts the window a third of the way down, e.g. 640 px on a 1920 px tall screen; the
			// older display API is used below API 13.
			params.y = display.getHeight() / 3;
		} else {
			Point size = new Point();
			display.getSize(size);
			params.y = size.y / 3;
		}

		factor = 1;
		try {
			factor = Double.parseDouble(MTO_AndroidSettings
					.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_SIZE_FACTOR));

		} catch (NumberFormatException e) {
			factor = 1;
		}

		// Set textSize
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) Math.min(12
				* factor, 24));
		// Text is 12 sp times factor, capped at 24, e.g. factor 1.5 gives 18 sp and factor 3 gives
		// 24 sp.
		closetime.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) Math.min(
				12 * factor, 24));

		// Layout size
		float scale = context.getResources().getDisplayMetrics().density;
		// Width is 160 dp times factor, capped at 320 dp, then converted to pixels with rounding;
		// factor 1.5 at density 2 gives 240 dp, which is 480 px.
		int w = (int) (Math.min(160 * factor, 320) * scale + 0.5f);

		HorizontalScrollView sv = (HorizontalScrollView) view
				.findViewById(R.id.sv_quickaccess);
		sv.setLayoutParams(new LinearLayout.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Icon size
		close.setLayoutParams(new LinearLayout.LayoutParams((int) (Math.min(
				15 * factor, 30) * scale + 0.5f), (int) (Math.min(15 * factor,
				30) * scale + 0.5f)));
	}

	private void configCloseTimer() {
		// Restarting replaces any running countdown, so only the newest one can close the window.
		if (closeTime > 0) {

			if (closeTimer != null) {
				closeTimer.cancel();
			}

			closetime.setText(String.valueOf(closeTime));

			closeTimer = new CountDownTimer(closeTime * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division shows whole seconds left.
					closetime.setText(String.valueOf(millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {

					// wm is set to null after removal so the view is not removed a second time.
					if (wm != null && view != null) {
						wm.removeView(view);
						wm = null;
					}
				}
			}.start();
		}
	}

	private void setupFields() {

		// Reordering happens first so the indexes and list size used by addButton match the new
		// list.
		windowFields = modifyFields();

		title.setText(windowTitle);

		for (int i = 0; i < windowFields.size(); i++) {
			addButton(windowFields.get(i), i);
		}
	}

	/**
	 * This method sorts the given arraylist, so the username is first and a possible password second.
	 * 
	 * In addition the name which is stored in the object is used as title
	 * 
	 * @return  The sorted ArrayList
	 */
	private ArrayList<QuickAccessData> modifyFields() {
		for (int i = 0; i < windowFields.size(); i++) {
			// The title comes from the field named exactly "Name", decrypted; with several matches
			// the last one wins, and with none windowTitle stays unset.
			if (windowFields.get(i).name.equals("Name")) {
				windowTitle = new MTO_Aes().decryptWithMasterPassword(windowFields
						.get(i).value);
			}
		}

		ArrayList<QuickAccessData> temp = new ArrayList<QuickAccessData>();

		for (int i = 0; i < windowFields.size(); i++) {

			QuickAccessData d = windowFields.get(i);

			if (d.name.equalsIgnoreCase("UserName")
					|| d.name.equalsIgnoreCase("User")
					|| d.name.equalsIgnoreCase("Benutzer")) {
				// Matched entries move to temp and leave windowFields; i-- keeps the next entry
				// from being skipped after the shift.
				temp.add(d);
				windowFields.remove(i);
				i--;
			}

		}

		for (int i = 0; i < windowFields.size(); i++) {

			QuickAccessData d = windowFields.get(i);

			if (d.name.equalsIgnoreCase("Password")
					|| d.name.equalsIgnoreCase("Passwort")
					|| d.name.equalsIgnoreCase("Pwd")
					|| d.name.equalsIgnoreCase("PW")) {
				temp.add(d);
				windowFields.remove(i);
				i--;
			}

		}

		// Remaining fields keep their original order, e.g. [Name, Password, User, URL] becomes
		// [User, Password, Name, URL].
		for (QuickAccessData d : windowFields) {
			temp.add(d);
		}

		return temp;
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is registered with this listener.
		switch (v.getId()) {
		case R.id.img_quickaccess_close:
			if (closeTimer != null) {
				closeTimer.cancel();
			}
			wm.removeView(view);
			wm = null;
			break;
		}
	}

	/**
	 * Adds a Button for the given data to the windows layout. This Button
	 * should copy the data to the clipboard on click
	 * 
	 * @param d
	 *            Data, which will be clipped
	 */
	private void addButton(final QuickAccessData d, int i) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Button height is 35 dp times factor, capped at 70 dp.
		int h = (int) (Math.min(35 * factor, 70) * scale + 0.5f);
		Button b = new Button(context);
		b.setText(d.label);
		b.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, h));
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) Math.min(14 * factor,
				28));
		b.setEllipsize(TruncateAt.END);
		b.setSingleLine(true);
		b.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.button_transparent));
		b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAccessWindow.this.copyToClipboard(d);
			}
		});
		((LinearLayout) view.findViewById(R.id.quickaccess_fields))
				.addView(b);
		
		// A thin separator follows every button but the last, so i must index the same list whose
		// size is checked here.
		if( i < windowFields.size()-1 ){
			int vw = (int) (1 * scale + 0.5f);
			int margin = (int) (Math.min(8 * factor, 16)* scale + 0.5f);
			View v = new View( context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( vw, LinearLayout.LayoutParams.MATCH_PARENT );
			lp.topMargin = margin;
			lp.bottomMargin =margin;
			v.setBackgroundColor(context.getResources().getColor(R.color.quickaccess_border));
			v.setLayoutParams(lp);
			
			((LinearLayout) view.findViewById(R.id.quickaccess_fields)).addView(v);
		}
	}

	@Override
	public void passwordSet() {
		// Called on master-password changes; the window counts as locked when no master password
		// is set.
		onDbLocked(!MTO_Aes.isMasterPasswordSet());
	}

	private void onDbLocked(boolean dbLocked) {
		// A repository other than the one at creation also locks the window, since the stored
		// values belong to repName.
		if (dbLocked
				|| !MTO.getRepository().getName()
						.equals(repName)) {
			title.setTextColor(context.getResources().getColor(
					R.color.quickaccess_warning));
			title.setText(context.getString(
					R.string.quickaccess_title_locked,
					repName));
			disableButtons(true);
		} else {
			title.setTextColor(context.getResources().getColor(
					R.color.quickaccess));
			title.setText(windowTitle);
			disableButtons(false);
		}
	}

	private void disableButtons(boolean disabled) {
		LinearLayout l = (LinearLayout) view
				.findViewById(R.id.quickaccess_fields);
		for (int i = 0; i < l.getChildCount(); i++) {
			// Only buttons are toggled; the separator views share this layout.
			if (l.getChildAt(i) instanceof Button) {
				((Button) l.getChildAt(i)).setEnabled(!disabled);
			}
		}
	}

	/**
	 * Copies the given data to the clipboard
	 * 
	 * @param d
	 *            The Data which will be copied
	 */
	@SuppressLint("NewApi")
	private void copyToClipboard(final QuickAccessData d) {
		
		// extend closeTime
		configCloseTimer();
		
		// Check for master password
		if (!TextUtils.isEmpty(MTO_Aes.getMasterPassword())) {
			// The clear timer of an earlier copy must not clear this value
			if (timer != null) {
				// Cancelling first stops an earlier clear timer from wiping the value copied now.
				timer.cancel();
			}
			// reset idletimer
			if (MTO.getRepository().getInactiveTime() > 0) {
				if (MTO_Activity.idletimer != null) {
					MTO_Activity.idletimer.cancel();
				}
				// A copy counts as activity, so the idle lock timer restarts.
				MTO_Activity.startLockTimer();
			}
			// Below API 11 only the text clipboard exists; newer levels use ClipData.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				final ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(new MTO_Aes().decryptWithMasterPassword(d.value));
				if (repClearClipboardTime > 0) {
					// This branch uses the clear time read at creation, while the branch below
					// reads the repository's current value.
					timer = new CountDownTimer(repClearClipboardTime * 1000,
							1000) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							clipboard.setText("");
						}
					}.start();
					showToast(context.getString(
							R.string.password_action_copyclipboard_notification_time,
							d.label, MTO.getRepository().getClearClipboardTime()));

				} else {
					showToast(context.getString(
							R.string.password_action_copyclipboard_notification,
							d.label));
				}
			} else {
				final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(d.label,
						new MTO_Aes().decryptWithMasterPassword(d.value));
				clipboard.setPrimaryClip(clip);
				if (MTO.getRepository().getClearClipboardTime() > 0) {
					timer = new CountDownTimer(MTO.getRepository()
							.getClearClipboardTime() * 1000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							clipboard
									.setPrimaryClip(ClipData.newPlainText("", ""));
						}
					}.start();
					showToast(context
							.getString(
									R.string.password_action_copyclipboard_notification_time,
									d.label,
									MTO.getRepository()
											.getClearClipboardTime()));

				} else {
					showToast(context.getString(
							R.string.password_action_copyclipboard_notification,
							d.label));
				}
			}
		} else {
			// Without a master password nothing is copied, and the user is sent to repository
			// selection instead, with NEW_TASK so the start also works from a non-activity
			// context.
			showToast(context.getString(R.string.quickaccess_locked,
					repName));
			// Start login activity
			context.startActivity(new Intent(context,
					RepositorySelectionActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	/**
	 * Displays a Toast with the given text
	 * 
	 * @param text
	 *            The text to display in the toast
	 */
	private void showToast(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// The toast goes 50 dp below the top only while the window's y is positive; a window
		// dragged to y 0 or above gets the default toast position.
		if (params.y > 0) {
			float scale = context.getResources().getDisplayMetrics().density;
			toast.setGravity(Gravity.TOP, 0, (int) (50 * scale + 0.5f));
		}
		toast.show();
	}
}
