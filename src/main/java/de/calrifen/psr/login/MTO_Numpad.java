/*
 * Wires a phone-style keypad layout so that taps turn into digit and delete events. The
 * constructor looks up the eleven key views inside the given layout, puts a digit and a letter
 * group on each digit key, and registers this object as the click handler of every key. onClick
 * maps the tapped view's id to a digit or to delete, gives haptic feedback on that key, and then
 * calls every registered listener in the order it was added. enableNumpad switches all eleven keys
 * on or off together.
 */
package de.calrifen.psr.login;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrifen.psr.R;

import java.util.ArrayList;

public class MTO_Numpad implements View.OnClickListener {
	/**
	 * Root layout that every key is looked up in; it must contain all the numpad ids, since
	 * findViewById returns null for a missing id and the next call on that key would then throw.
	 */
	private LinearLayout mNumPad;
	private LinearLayout mNum0;
	private LinearLayout mNum1;
	private LinearLayout mNum2;
	private LinearLayout mNum3;
	private LinearLayout mNum4;
	private LinearLayout mNum5;
	private LinearLayout mNum6;
	private LinearLayout mNum7;
	private LinearLayout mNum8;
	private LinearLayout mNum9;
	private LinearLayout mNumDel;

	
	/**
	 * An ArrayList keeps duplicates, so a listener added twice receives each event twice, and one
	 * remove call takes away only one of those entries.
	 */
	private ArrayList<INumpadListener> mNumpadListener = new ArrayList<>();

	/**
	 * Callbacks run from onClick, so they run on the thread that dispatches view clicks.
	 */
	public interface INumpadListener {
		public void onDigitPressed(int digit);

		public void onDeletePressed();
	}
	/**
	 * All key fields are filled before the constructor returns, so enableNumpad and the click
	 * handling can be used at once.
	 */
	public MTO_Numpad(LinearLayout numPad) {
		mNumPad = numPad;
		prepareNumpad();
	}

	/**
	 * Numpad Methoden
	 */
	public void enableNumpad(boolean enable) {
		// A disabled view does not deliver clicks, so turning the keys off stops all listener
		// calls until they are turned on again; the root layout itself is left as it is.
		mNum1.setEnabled(enable);
		mNum2.setEnabled(enable);
		mNum3.setEnabled(enable);
		mNum4.setEnabled(enable);
		mNum5.setEnabled(enable);
		mNum6.setEnabled(enable);
		mNum7.setEnabled(enable);
		mNum8.setEnabled(enable);
		mNum9.setEnabled(enable);
		mNum0.setEnabled(enable);

		mNumDel.setEnabled(enable);
	}

	private void prepareNumpad() {
		
		// Each key has a large digit label and a small letter label. Keys 1 and 0 carry no
		// letters, so their second label is set to empty.
		mNum1 = (LinearLayout) mNumPad.findViewById(R.id.numpad1);
		((TextView) mNum1.findViewById(R.id.numpad1_text1)).setText("1");
		((TextView) mNum1.findViewById(R.id.numpad1_text2)).setText("");
		mNum1.setOnClickListener(this);

		mNum2 = (LinearLayout) mNumPad.findViewById(R.id.numpad2);
		((TextView) mNum2.findViewById(R.id.numpad2_text1)).setText("2");
		((TextView) mNum2.findViewById(R.id.numpad2_text2)).setText("ABC");
		mNum2.setOnClickListener(this);

		mNum3 = (LinearLayout) mNumPad.findViewById(R.id.numpad3);
		((TextView) mNum3.findViewById(R.id.numpad3_text1)).setText("3");
		((TextView) mNum3.findViewById(R.id.numpad3_text2)).setText("DEF");
		mNum3.setOnClickListener(this);

		mNum4 = (LinearLayout) mNumPad.findViewById(R.id.numpad4);
		((TextView) mNum4.findViewById(R.id.numpad4_text1)).setText("4");
		((TextView) mNum4.findViewById(R.id.numpad4_text2)).setText("GHI");
		mNum4.setOnClickListener(this);

		mNum5 = (LinearLayout) mNumPad.findViewById(R.id.numpad5);
		((TextView) mNum5.findViewById(R.id.numpad5_text1)).setText("5");
		((TextView) mNum5.findViewById(R.id.numpad5_text2)).setText("JKL");
		mNum5.setOnClickListener(this);

		mNum6 = (LinearLayout) mNumPad.findViewById(R.id.numpad6);
		((TextView) mNum6.findViewById(R.id.numpad6_text1)).setText("6");
		((TextView) mNum6.findViewById(R.id.numpad6_text2)).setText("MNO");
		mNum6.setOnClickListener(this);

		mNum7 = (LinearLayout) mNumPad.findViewById(R.id.numpad7);
		((TextView) mNum7.findViewById(R.id.numpad7_text1)).setText("7");
		((TextView) mNum7.findViewById(R.id.numpad7_text2)).setText("PQRS");
		mNum7.setOnClickListener(this);

		mNum8 = (LinearLayout) mNumPad.findViewById(R.id.numpad8);
		((TextView) mNum8.findViewById(R.id.numpad8_text1)).setText("8");
		((TextView) mNum8.findViewById(R.id.numpad8_text2)).setText("TUV");
		mNum8.setOnClickListener(this);

		mNum9 = (LinearLayout) mNumPad.findViewById(R.id.numpad9);
		((TextView) mNum9.findViewById(R.id.numpad9_text1)).setText("9");
		((TextView) mNum9.findViewById(R.id.numpad9_text2)).setText("WXYZ");
		mNum9.setOnClickListener(this);

		mNum0 = (LinearLayout) mNumPad.findViewById(R.id.numpad0);
		((TextView) mNum0.findViewById(R.id.numpad0_text1)).setText("0");
		((TextView) mNum0.findViewById(R.id.numpad0_text2)).setText("");
		mNum0.setOnClickListener(this);

		// The delete key only gets a click handler; none of its labels are set here, so its look
		// comes from the layout.
		mNumDel = (LinearLayout) mNumPad.findViewById(R.id.numpadDel);
		mNumDel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This object is set as the handler only on the eleven keys above, so every id that
		// reaches it matches one case.
		switch (v.getId()) {
		case R.id.numpad1:
			// Feedback is given on the pressed key before any listener runs. For example, tapping
			// numpad7 vibrates that key and then passes 7 to each listener.
			mNum1.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(1);
			break;
		case R.id.numpad2:
			mNum2.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(2);
			break;
		case R.id.numpad3:
			mNum3.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(3);
			break;
		case R.id.numpad4:
			mNum4.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(4);
			break;
		case R.id.numpad5:
			mNum5.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(5);
			break;
		case R.id.numpad6:
			mNum6.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(6);
			break;
		case R.id.numpad7:
			mNum7.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(7);
			break;
		case R.id.numpad8:
			mNum8.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(8);
			break;
		case R.id.numpad9:
			mNum9.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(9);
			break;
		case R.id.numpad0:
			mNum0.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDigitPressed(0);
			break;

		case R.id.numpadDel:
			mNumDel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			notifyDeletePressed();
			break;
		}
	}

	public void addINumpadListener(INumpadListener toAdd) {
		mNumpadListener.add(toAdd);
	}

	public void removeINumpadListener(INumpadListener toRemove) {
		mNumpadListener.remove(toRemove);
	}

	private void notifyDigitPressed(int digit)
	{
		// Listeners must not add or remove listeners from inside a callback, because the ArrayList
		// iterator would then throw ConcurrentModificationException.
		for (INumpadListener hl : mNumpadListener)
			hl.onDigitPressed(digit);
	}

	private void notifyDeletePressed()
	{
		for (INumpadListener hl : mNumpadListener)
			hl.onDeletePressed();
	}
}
