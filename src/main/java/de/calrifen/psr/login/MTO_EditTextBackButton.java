/*
 * EditText that hands the back key to a listener before the input method handles it, so the lock
 * screen can cancel even while the soft keyboard is open.
 */
package de.calrifen.psr.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MTO_EditTextBackButton extends EditText
{
	
	
	public MTO_EditTextBackButton(Context context)
	{
		super(context);
	}
	
	public MTO_EditTextBackButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	
	/**
	 * Null until set; then the key goes to the normal pre-IME handling.
	 */
	IOnBackButtonListener listener;	
	
	public interface IOnBackButtonListener
	{
		//return true if event was consumed
		boolean OnEditTextBackButton();
	}
	
	public void setOnBackButtonListener(IOnBackButtonListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Only the release of back reaches the listener, so it fires once per press; a false
		// return lets the default handling continue.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (listener != null)
				{
					if (listener.OnEditTextBackButton())
						return true;
				}
			}
				
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
}
