/*
 * Shows a lock screen that either checks a password, four-digit PIN or 3x3 pattern against the
 * current repository, or has the user enter a new one twice. onCreate reads mode, type and attempt
 * limits from the launching intent, then builds one of three layouts. Input from the numpad,
 * hardware keys, the keyboard action, the forward icon or the pattern view flows into verify or
 * create, or into their pattern counterparts. Wrong verify attempts are counted, saved to the
 * repository at once and shown in the status line, and reaching the limit finishes with a cancel
 * result carrying destroyDatabase. Success returns the entered value with RESULT_OK, or a checksum
 * text for patterns, and most error messages revert to mStatusText after two seconds through
 * delayed handler posts.
 */
package de.calrifen.psr.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.formularfield.MTO_Policy;
import de.calrifen.psr.repository.MTO_Repository;
import de.calrifen.psr.repository.RepositorySelectionActivity;
import de.calrifen.psr.sync.MTO_Checksum;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.List;

public class LockscreenActivity extends MTO_Activity implements MTO_Numpad.INumpadListener, LockPatternView.OnPatternListener
{

	private LockPatternView mPattern;
	/**
	 * Chosen by setupActivity's switch, where any value matching no hash type gets the password
	 * layout; later checks compare mType directly.
	 */
	private int mType = 0;
	private int mLoginAttempts = 0;
	/**
	 * Wrong verify attempts so far: seeded from the repository's stored count in VERIFY mode,
	 * incremented by checkErrorLogins and written back on each failure and on back navigation.
	 */
	private int mIncorrectLogins;
	/**
	 * Zero means no limit, either because the intent's disableTries extra is true or because the
	 * repository reports zero.
	 */
	private int mMaxLoginAttempts;
	/**
	 * VERIFY or CREATE from MTO_Lockscreen; onEnterPressed and onDigitPressed take the create path
	 * for anything but VERIFY, while onPatternDetected acts only on these two values.
	 */
	private int mMode;
	/**
	 * Only created for the PIN layout, and lockInput only touches it when mType is the PIN type.
	 */
	private MTO_Numpad mNumpad;

	private TextView mStatus;
	/**
	 * Captured once after layout so setDefaultText and the repeat prompts can undo the red error
	 * color.
	 */
	private int mDefaultColor;
	/**
	 * Text that setDefaultText restores after a timed error; callers save the current status or a
	 * prompt into it before showing an error.
	 */
	private String mStatusText;
	/**
	 * Holds the typed password or PIN; the pattern layout never assigns it.
	 */
	private EditText mValue;
	/**
	 * While true, the keyboard action and forward-icon taps do not submit; lockInput sets it for
	 * two seconds outside PIN mode.
	 */
	private boolean mLockKeyboard;
	/**
	 * In CREATE mode this holds the first entry awaiting confirmation, and the empty string means
	 * the next entry is the first. For patterns it holds the generated checksum text, not the
	 * cells.
	 */
	private String mValueToVerify;
	/**
	 * Stays null for the PIN layout, so the policy branches in onEnterPressed are skipped there.
	 */
	private MTO_Policy mPolicy;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedBundleInstance)
	{
		super.onCreate(savedBundleInstance);

		// Extras must be read first, because setupActivity depends on mType, mMode and
		// mMaxLoginAttempts.
		getDataFromIntent(getIntent());
		setupActivity();
	}

	private void getDataFromIntent(Intent intent)
	{
		// A missing extra yields 0, and setupActivity sends any type that matches no hash type to
		// the password layout.
		mMode = intent.getIntExtra("mode", 0);
		mType = intent.getIntExtra("type", 0);
		mLoginAttempts = intent.getIntExtra("tries", 0);

		// disableTries overrides the repository limit with zero, which means unlimited attempts.
		if (intent.getBooleanExtra("disableTries", false))
			mMaxLoginAttempts = 0;
		else
			mMaxLoginAttempts = MTO.getRepository().getLoginAttempts();
	}

	private void setupActivity()
	{
		// define the type of the activity: 0 password, 1 PIN, 2 pattern
		switch (mType)
		{
		case MTO_Repository.HASHTYPE_PWD:
			typePassword();
			break;
		case MTO_Repository.HASHTYPE_CODE:
			typePin();
			break;
		case MTO_Repository.HASHTYPE_PATTERN:
			typePattern();
			break;
		default:
			typePassword();
			break;
		}

		// Reset so that create and createPattern start with the first entry.
		mValueToVerify = "";
		// Must run after the type method, because mStatus is only assigned inside it.
		mDefaultColor = mStatus.getTextColors().getDefaultColor();

		// When earlier failures are stored, replace the plain prompt with one naming the next
		// attempt number; otherwise keep the prompt the type method set.
		if (updateLoginAttempts())
			setDefaultText();
	}

	/****************************************
	 * Activity PIN
	 */
	private void typePin()
	{
		// PIN layout: the numpad reports digits and deletes through this activity's
		// INumpadListener methods.
		setContentView(R.layout.activity_lockscreen_code);
		mNumpad = new MTO_Numpad((LinearLayout) findViewById(R.id.numpad));
		mNumpad.addINumpadListener(this);
		((TextView) findViewById(R.id.lockscreen_name)).setText(MTO.getRepository().getName());
		mStatus = (TextView) findViewById(R.id.lockscreen_info);
		mValue = (EditText) findViewById(R.id.lockscreen_input);

		if (mMode == MTO_Lockscreen.CREATE)
		{
			mStatus.setText(R.string.lockscreen_code_create);
		}
		else
		{
			mStatus.setText(R.string.lockscreen_code_insert);
			// Only the verify path loads the stored failure count; in CREATE mode it stays zero,
			// so updateLoginAttempts leaves the prompt alone.
			mIncorrectLogins = MTO.getRepository().getErrorLoginCount();
		}
	}

	/****************************************
	 * Activity PASSWORD
	 */

	private void typePassword()
	{
		// Keeps the keyboard open and lets the layout shrink above it, since typing is the only
		// input on this layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.activity_lockscreen_password);

		((TextView) findViewById(R.id.lockscreen_name)).setText(MTO.getRepository().getName());
		mStatus = (TextView) findViewById(R.id.lockscreen_info);
		mValue = (EditText) findViewById(R.id.lockscreen_input);

		mValue.setSingleLine(true);
		mValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mValue.setTransformationMethod(new PasswordTransformationMethod());
		// The next action serves as submit; the editor listener below turns it into
		// onEnterPressed.
		mValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		mValue.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// The action is not consumed while input is locked.
				if ((!mLockKeyboard) && (actionId == EditorInfo.IME_ACTION_NEXT))
				{
					onEnterPressed();
					handled = true;
				}
				return handled;
			}
		});
		mPolicy = new MTO_Policy(getResources());
		// The watcher is only attached when load succeeds, so live policy feedback needs a
		// policyId extra that loads. The cast below requires the layout's input view to be an
		// MTO_EditTextBackButton.
		if (mPolicy.load(getIntent().getIntExtra("policyId", 0)))
		{
			mValue.addTextChangedListener(new PolicyWatcher());
		}
		((MTO_EditTextBackButton) mValue).setOnBackButtonListener(new MTO_EditTextBackButton.IOnBackButtonListener()
		{
			@Override
			public boolean OnEditTextBackButton()
			{

				// Back in VERIFY saves the failure count, asks the repository list to reload and
				// cancels; in CREATE the activity just finishes without setting a result here.
				if (mMode == MTO_Lockscreen.VERIFY)
				{
					MTO.getRepository().setErrorLoginCount(mIncorrectLogins);
					MTO.getRepository().save();
					RepositorySelectionActivity.RepositorySelectionFragment.sReloadRepositoryList = true;
					setResult(RESULT_CANCELED);
				}
				if (!isFinishing())
				{
					finish();
				}
				return true;
			}
		});

		final Drawable forwardIcon = getResources().getDrawable(R.drawable.ic_nav_forward_light);
		// setCompoundDrawables draws nothing without explicit bounds, so they are set to the
		// icon's intrinsic size.
		forwardIcon.setBounds(0, 0, forwardIcon.getIntrinsicWidth(), forwardIcon.getIntrinsicHeight());
		mValue.setCompoundDrawables(null, null, forwardIcon, null);

		// a tap on the forward icon acts like enter
		mValue.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean handled = false;
				// Index 2 is the right drawable, and the hit area is one icon width just inside
				// the right padding. Example: width 600, padding 20 and icon 48 accept touches
				// with x over 532. Such taps are consumed even while locked, so they never reach
				// the text field.
				if (mValue.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getX() > mValue.getMeasuredWidth() - mValue.getPaddingRight() - forwardIcon.getIntrinsicWidth())
				{
					if (!mLockKeyboard)
					{
						onEnterPressed();
					}
					handled = true;
				}
				return handled;
			}
		});

		if (mMode == MTO_Lockscreen.CREATE)
		{
			mStatus.setText(R.string.lockscreen_password_create);
		}
		else
		{
			mStatus.setText(R.string.lockscreen_password_insert);
			mIncorrectLogins = MTO.getRepository().getErrorLoginCount();
		}
	}

	/****************************************
	 * Activity PATTERN
	 */

	private void typePattern()
	{
		// Both the window feature and the theme must be applied before setContentView;
		// requestWindowFeature throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Alp_Theme_Dark);
		setContentView(R.layout.activity_lockscreen_pattern);

		((TextView) findViewById(R.id.lockscreen_name)).setText(MTO.getRepository().getName());
		mStatus = (TextView) findViewById(R.id.lockscreen_info);

		mPolicy = new MTO_Policy(getResources());
		// The policy is loaded here but only consulted in createPattern, and only when its id is
		// positive.
		mPolicy.load(getIntent().getIntExtra("policyId", 0));

		mPattern = (LockPatternView) findViewById(R.id.lock_pattern);
		mPattern.setOnPatternListener(this);

		if (mMode == MTO_Lockscreen.CREATE)
		{
			mStatus.setText(R.string.lockscreen_pattern_create);
		}
		else
		{
			mStatus.setText(R.string.lockscreen_pattern_insert);
			mIncorrectLogins = MTO.getRepository().getErrorLoginCount();
		}
	}

	private void verifyPattern(List<LockPatternView.Cell> pattern)
	{
		// checkLoginPassword receives the generated text, so verify and create must build it the
		// same way from the cells.
		String value = generateTextFromPattern(pattern);

		if (MTO.getRepository().checkLoginPassword(value))
		{
			// Success clears the saved failure count before returning the value.
			MTO.getRepository().setErrorLoginCount(0);
			MTO.getRepository().save();
			passToParent(value);
		}
		else
		{
			// Disabling the view keeps new patterns out while the error shows; the delayed post
			// restores the prompt and enables it again.
			mPattern.setEnabled(false);
			mPattern.clearPattern();
			setErrorText(getString(R.string.lockscreen_pattern_error));
			checkErrorLogins();

			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() 
	        {
	            public void run() 
	            {
	        		setDefaultText();
	        		mPattern.setEnabled(true);
	            }
	        }, 2000L);
		}
	}

	private void createPattern(List<LockPatternView.Cell> pattern)
	{
		// First drawing: store it and ask for a repetition. Second drawing: compare with the
		// stored text.
		if (TextUtils.isEmpty(mValueToVerify))
		{
			mValueToVerify = generateTextFromPattern(pattern);
			// check the code for policy
			if (mPolicy != null && mPolicy.getId() > 0)
			{
				// An empty message from checkPassword means the policy passes; otherwise the first
				// entry is discarded and the message shows for two seconds.
				String message = mPolicy.checkPassword(mValueToVerify);
				if (!message.equals(""))
				{
					mValueToVerify = "";
					// Saves the create prompt so setDefaultText brings it back.
					mStatusText = mStatus.getText().toString();
					mStatus.setText(message);
		            mStatus.setTextColor(Color.RED);
		    		// switch back
		            Handler handler = new Handler();
		            handler.postDelayed(new Runnable() 
		            {
		                @Override
						public void run() 
		                {
		        			setDefaultText();
		                 }
		               }, 2000L);
		            
		            return;
				}
			}
			
			mPattern.clearPattern();
			mStatus.setText(R.string.lockscreen_pattern_repeat);
			mStatus.setTextColor(mDefaultColor);
		}
		else
		{
			String p = generateTextFromPattern(pattern);

			// The same cells in the same order produce the same text, so string equality confirms
			// the repetition.
			if (mValueToVerify.equals(p))
			{
				passToParent(p);
			}
			else
			{
					// After a mismatch both entries are dropped and the restore text is the create
					// prompt, so the user starts over from the first drawing.
					mStatusText = getString(R.string.lockscreen_pattern_create);
					setErrorText(getString(R.string.lockscreen_pattern_error_repetition));
	    			// switch back
					Handler handler = new Handler();
			        handler.postDelayed(new Runnable() 
			        {
			            public void run() 
			            {
			        		setDefaultText();
			            }
			        }, 2000L);

					mValueToVerify = "";
					mPattern.clearPattern();
				}
		}
	}

	private String generateTextFromPattern(List<LockPatternView.Cell> pattern)
	{
		String plain = "";

		// Each cell appends one of nine tokens in row-major order: row 0 gives P1 to P3, row 1
		// gives P4 to P6 and row 2 gives P7 to P9. A row or column outside 0..2 adds nothing.
		// Example: cells (0,0), (1,1), (2,2) give P1+P5+P9, while the reverse order gives
		// P9+P5+P1, a different text.
		for (LockPatternView.Cell c : pattern)
		{
			if (c.getRow() == 0)
			{
				if (c.getColumn() == 0)
				{
					plain += MTO_Lockscreen.P1;
				}
				else if (c.getColumn() == 1)
				{
					plain += MTO_Lockscreen.P2;
				}
				else if (c.getColumn() == 2)
				{
					plain += MTO_Lockscreen.P3;
				}
			}
			else if (c.getRow() == 1)
			{
				if (c.getColumn() == 0)
				{
					plain += MTO_Lockscreen.P4;
				}
				else if (c.getColumn() == 1)
				{
					plain += MTO_Lockscreen.P5;
				}
				else if (c.getColumn() == 2)
				{
					plain += MTO_Lockscreen.P6;
				}
			}
			else if (c.getRow() == 2)
			{
				if (c.getColumn() == 0)
				{
					plain += MTO_Lockscreen.P7;
				}
				else if (c.getColumn() == 1)
				{
					plain += MTO_Lockscreen.P8;
				}
				else if (c.getColumn() == 2)
				{
					plain += MTO_Lockscreen.P9;
				}
			}
		}

		// salt and hash
		plain = MTO_Checksum.getMD5FromString("a66.fdgldS5Rs4678y4v3RjhWr1TFGtR2T.uEI6745nxB857v56,cDS5CsFtt2Sgfrr,ssdS" + plain);

		// Both pattern paths pass this checksum of a fixed prefix plus the token string to the
		// repository and to the caller, never the cell list.
		return plain;
	}

	/**
	 * Reached from the keyboard action and the forward icon. With a positive policy id, nothing
	 * happens here when the policy check fails; any feedback comes from PolicyWatcher.
	 */
	private void onEnterPressed()
	{
		if (mMode == MTO_Lockscreen.VERIFY)
		{
			// check code/password for unlocking
			if ((mPolicy != null) && (mPolicy.getId() > 0))
			{
				// only proceed if the policy check passes
				if (mPolicy.checkPassword(mValue.getText().toString()).equals(""))
				{
					verify(mValue.getText().toString());
				}
			}
			else
			{
				verify(mValue.getText().toString());
			}
		}
		else
		{
			// check code/password for policy
			if ((mPolicy != null) && (mPolicy.getId() > 0))
			{
				// only proceed if the policy check passes
				if (mPolicy.checkPassword(mValue.getText().toString()).equals(""))
				{
					create(mValue.getText().toString());
				}
			}
			else
			{
				create(mValue.getText().toString());
			}
		}
	}

	/**
	 * Runs the policy on every non-empty edit and shows its message in red; clearing the field
	 * leaves the last message in place.
	 */
	private class PolicyWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (!TextUtils.isEmpty(s))
			{
				mStatus.setText(mPolicy.checkPassword(s.toString()));
	            mStatus.setTextColor(Color.RED);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}

	/**
	 * Two-step entry for password and PIN: the first call stores the value, clears the field and
	 * shows the repeat prompt in the default color; the second compares after 300 ms.
	 */
	private void create(final String value)
	{
		if (mValueToVerify.equals(""))
		{
			mValueToVerify = value;
			mValue.setText("");

			if (mType == MTO_Repository.HASHTYPE_CODE)
			{
				mStatus.setText(R.string.lockscreen_code_repeat);
				mStatus.setTextColor(mDefaultColor);
			}
			else
			{
				mStatus.setText(R.string.lockscreen_password_repeat);
				mStatus.setTextColor(mDefaultColor);
			}
		}
		else
		{
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() 
	        {
				public void run() 
				{
					if (value.equals(mValueToVerify))
					{
						passToParent(value);
					}
					else
					{
						if (mType == MTO_Repository.HASHTYPE_CODE)
						{
							setErrorText(getString(R.string.lockscreen_code_error_repetition));
						}
						else
						{
							setErrorText(getString(R.string.lockscreen_password_error_repetition));
						}
			    		// Both entries are cleared so the next input starts the first step again.
			    		mValue.setText("");
			    		mValueToVerify = "";
			    		// lock for repetition ;-)
						lockInput();
			    		// switch back
						Handler handler = new Handler();
				        // Posted after lockInput's own restore, so the create prompt set here is
				        // the text that remains once both two-second timers have run.
				        handler.postDelayed(new Runnable() 
				        {
				            public void run() 
				            {
				        		if (mType == MTO_Repository.HASHTYPE_CODE)
				    			{
				        			mStatusText = getString(R.string.lockscreen_code_create);
				    			}
				    			else
				    			{
				    				mStatusText = getString(R.string.lockscreen_password_create);
				    			}
				        		setDefaultText();
				    		}
				        }, 2000L);
			    	}
				} 
	        }, 300L);
		}

	}

	private void verify(final String value)
	{

		// validate the password
		Handler handler = new Handler();
        // The check is deferred by 300 ms, and lockInput, called right after posting, already
        // blocks further input, so the entered value stays visible briefly before a failure clears
        // it.
        handler.postDelayed(new Runnable() 
        {
            public void run() 
            {
        		if (MTO.getRepository().checkLoginPassword(value))
        		{
    				// Success resets the stored failure count before the value is returned.
    				MTO.getRepository().setErrorLoginCount(0);
    				MTO.getRepository().save();
    				passToParent(value);
        		}
        		else
        		{
            		mValue.setText("");
            		if (mType == MTO_Repository.HASHTYPE_CODE)
            		{
            			setErrorText(getString(R.string.lockscreen_code_error));
            		}
            		else
            		{
            			setErrorText(getString(R.string.lockscreen_password_error));
            		}
            		// Updates mStatusText to name the next attempt, which lockInput's two-second
            		// restore then displays; it may also finish the activity.
            		checkErrorLogins();
            	}
            }
        }, 300L);

		lockInput();
		
	}

	private void checkErrorLogins()
	{
		mIncorrectLogins++;
		// stored at once, so the count outlives leaving the screen without back
		MTO.getRepository().setErrorLoginCount(mIncorrectLogins);
		MTO.getRepository().save();
		updateLoginAttempts();

		// check for login error
		if (mMaxLoginAttempts > 0 && mIncorrectLogins >= mMaxLoginAttempts)
		{
			// Example: with a limit of 3 and two stored failures, the third wrong entry raises the
			// count to 3, which meets the limit and finishes with destroyDatabase set. A limit of
			// 0 never triggers this.
			Intent data = new Intent();
			data.putExtra("destroyDatabase", true);
			setResult(RESULT_CANCELED, data);
			if (!isFinishing())
			{
				finish();
			}
		}
	}

	/**
	 * Returns false and leaves mStatusText untouched when no failures are recorded. Otherwise it
	 * builds the type's prompt plus an attempt string for the failure count plus one. Example: 2
	 * failures and a limit of 5 format the attempt-of string with 3 and 5, and with no limit only
	 * 3 is passed.
	 */
	private boolean updateLoginAttempts()
	{
		boolean result = true;

		if (mIncorrectLogins > 0)
		{
			if (mType == MTO_Repository.HASHTYPE_CODE)
			{
				if (mMaxLoginAttempts > 0)
					mStatusText = getString(R.string.lockscreen_code_insert) + getString(R.string.lockscreen_login_attempt_of, (mIncorrectLogins + 1), mMaxLoginAttempts);
				else
					mStatusText = getString(R.string.lockscreen_code_insert) + getString(R.string.lockscreen_login_attempt, (mIncorrectLogins + 1));
			}
			else if (mType == MTO_Repository.HASHTYPE_PWD)
			{
				if (mMaxLoginAttempts > 0)
					mStatusText = getString(R.string.lockscreen_password_insert) + getString(R.string.lockscreen_login_attempt_of, (mIncorrectLogins + 1), mMaxLoginAttempts);
				else
					mStatusText = getString(R.string.lockscreen_password_insert) + getString(R.string.lockscreen_login_attempt, (mIncorrectLogins + 1));
			}
			else if (mType == MTO_Repository.HASHTYPE_PATTERN)
			{
				if (mMaxLoginAttempts > 0)
					mStatusText = getString(R.string.lockscreen_pattern_insert) + getString(R.string.lockscreen_login_attempt_of, (mIncorrectLogins + 1), mMaxLoginAttempts);
				else
					mStatusText = getString(R.string.lockscreen_pattern_insert) + getString(R.string.lockscreen_login_attempt, (mIncorrectLogins + 1));
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	/**
	 * PIN mode disables the numpad; other types set mLockKeyboard, which the editor and touch
	 * listeners check. Either way input returns after two seconds together with the restored
	 * prompt.
	 */
	private void lockInput()
	{
		// lock input
		if (mType == MTO_Repository.HASHTYPE_CODE)
		{
			mNumpad.enableNumpad(false);
    		// switch back
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() 
	        {
	        	public void run() 
	        	{
	    			mNumpad.enableNumpad(true);
	        		setDefaultText();
	        	}
	        }, 2000L);
		}
		else
		{
			mLockKeyboard = true;
			// switch back
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
	     	{
				public void run() 
	        	{
	        		mLockKeyboard = false;
	    			setDefaultText();
	        	}
	        }, 2000L);
		}
	}

	private void setDefaultText()
	{
		// Reverses setErrorText: shows the saved text in the captured default color.
		mStatus.setText(mStatusText);
		mStatus.setTextColor(mDefaultColor);
	}

	private void setErrorText(String error)
	{
		mStatus.setText(error);
		mStatus.setTextColor(Color.RED);
	}

	private void passToParent(String sValue)
	{
		// Reuses the launching intent, so the caller gets its own extras back plus value, which is
		// the checksum text for patterns.
		Intent intent = getIntent();

		intent.putExtra("value", sValue);

		setResult(RESULT_OK, intent);
		// The guard skips a second finish when the activity is already closing.
		if (!isFinishing())
		{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Same cancellation as the password field's back listener; repeats of a held key are
		// ignored, and the event still goes to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (mMode == MTO_Lockscreen.VERIFY))
		{
			MTO.getRepository().setErrorLoginCount(mIncorrectLogins);
			MTO.getRepository().save();
			RepositorySelectionActivity.RepositorySelectionFragment.sReloadRepositoryList = true;

			setResult(RESULT_CANCELED);
			if (!isFinishing())
			{
				finish();
			}
		}

		// Hardware digits and delete feed the same methods as the on-screen numpad, so a physical
		// keyboard can enter a PIN.
		if (mType == MTO_Repository.HASHTYPE_CODE)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_0:
				onDigitPressed(0);
				break;
			case KeyEvent.KEYCODE_1:
				onDigitPressed(1);
				break;
			case KeyEvent.KEYCODE_2:
				onDigitPressed(2);
				break;
			case KeyEvent.KEYCODE_3:
				onDigitPressed(3);
				break;
			case KeyEvent.KEYCODE_4:
				onDigitPressed(4);
				break;
			case KeyEvent.KEYCODE_5:
				onDigitPressed(5);
				break;
			case KeyEvent.KEYCODE_6:
				onDigitPressed(6);
				break;
			case KeyEvent.KEYCODE_7:
				onDigitPressed(7);
				break;
			case KeyEvent.KEYCODE_8:
				onDigitPressed(8);
				break;
			case KeyEvent.KEYCODE_9:
				onDigitPressed(9);
				break;
			case KeyEvent.KEYCODE_DEL:
				onDeletePressed();
				break;
			}
		}


		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDigitPressed(int digit)
	{
		// Appends the digit and submits once the field holds exactly four characters.
		mValue.setText(mValue.getText() + String.valueOf(digit));

		if (mValue.length() == 4)
		{
			if (mMode == MTO_Lockscreen.VERIFY)
			{
				verify(mValue.getText().toString());
			}
			else
			{
				create(mValue.getText().toString());
			}
		}
	}

	@Override
	public void onDeletePressed()
	{
		String value = mValue.getText().toString();

		// Deleting from an empty field does nothing.
		if (!value.equals(""))
		{
			mValue.setText(value.substring(0, value.length() - 1));
		}
	}

	@Override
	public void onPatternStart()
	{

	}

	@Override
	public void onPatternCleared()
	{

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
	{

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern)
	{
		// Patterns need more than four cells, that is at least five. Shorter ones show an error
		// for two seconds with the current prompt saved for restore, and the drawing is cleared; a
		// null pattern is ignored.
		if (mMode == MTO_Lockscreen.VERIFY)
		{
			if (pattern != null)
			{
				if (pattern.size() > 4)
				{
					verifyPattern(pattern);
				}
				else
				{
						mStatusText = mStatus.getText().toString();
						setErrorText(getString(R.string.lockscreen_pattern_error_minimum));
		    			// switch back
						Handler handler = new Handler();
				        handler.postDelayed(new Runnable() 
				        {
				            public void run() 
				            {
				        		setDefaultText();
				            }
				        }, 2000L);	       
				        
						mPattern.clearPattern();
				}
			}
		}
		else if (mMode == MTO_Lockscreen.CREATE)
		{
			if (pattern != null)
			{
				if (pattern.size() > 4)
				{
					createPattern(pattern);
				}
				else
				{
					mStatusText = mStatus.getText().toString();
					setErrorText(getString(R.string.lockscreen_pattern_error_minimum));
	    			// switch back
					Handler handler = new Handler();
			        handler.postDelayed(new Runnable() 
			        {
			            public void run() 
			            {
			        		setDefaultText();
			            }
			        }, 2000L);
			        
					mPattern.clearPattern();
				}
			}
		}
	}
}
