/*
 * Every screen extends this class, and all of them share the static counter and timer. onStart and
 * onStop move the counter, and onStop may start the lock timer. onResume opens the lockscreen when
 * a repository is open but its master password is empty. onActivityResult then either stores the
 * password the lockscreen returned, or closes the repository and goes back to the repository list.
 */
package de.calrifen.psr;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;

import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.login.LockscreenActivity;
import de.calrifen.psr.login.MTO_Lockscreen;
import de.calrifen.psr.repository.MTO_Repository;
import de.calrifen.psr.repository.RepositorySelectionActivity;

/**
 * Base of all screens: counts the started screens and locks the open repository (clears the
 * master password) when no screen has been in front for the repository's inactive time.
 */
public class MTO_Activity extends FragmentActivity {

	public static int activity_count = 0;
	public static CountDownTimer idletimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any subclass code reads MTO.getDatabase(); init builds a new handler only
		// when the application context has changed.
		MTO.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When one screen hands over to another, the new screen's onStart runs before the old
		// screen's onStop, so the count stays above zero during the switch and no lock timer
		// starts.
		activity_count++;
		// A screen coming back before the timer has run out cancels the pending lock, so the
		// master password stays.
		if (idletimer != null)
			idletimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MTO_Repository repository = MTO.getRepository();
		// The lockscreen and the repository selection handle login themselves; without this check
		// the lockscreen would open itself again on its own onResume.
		if (repository != null && !MTO_Aes.isMasterPasswordSet() && !isFinishing()
				&& !(this instanceof LockscreenActivity) && !(this instanceof RepositorySelectionActivity)) {
			new MTO_Lockscreen(this, repository.getHashType(), MTO_Lockscreen.VERIFY, MTO_Lockscreen.REQUESTCODE,
					repository.getLoginAttempts(), false, 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		activity_count--;
		startLockTimer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RepositorySelectionActivity handles lockscreen results in its own override.
		if (requestCode != MTO_Lockscreen.REQUESTCODE || this instanceof RepositorySelectionActivity)
			return;

		if (resultCode == RESULT_OK && data != null) {
			MTO_Aes.setMasterPassword(data.getStringExtra("value"));
		} else {
			MTO_Repository repository = MTO.getRepository();
			if (repository != null && data != null && data.getBooleanExtra("destroyDatabase", false))
				repository.deleteDatabase();
			MTO.setRepository(null);
			RepositorySelectionActivity.RepositorySelectionFragment.sReloadRepositoryList = true;
			startActivity(new Intent(this, RepositorySelectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}

	/**
	 * Starts the inactivity lock if no screen is in front, a repository is unlocked and its
	 * inactivity lock is on. A running timer is replaced.
	 */
	public static void startLockTimer() {
		MTO_Repository repository = MTO.getRepository();
		if (activity_count > 0 || repository == null || !MTO_Aes.isMasterPasswordSet() || !repository.getInactiveLock())
			return;
		if (idletimer != null)
			idletimer.cancel();
		// Converts seconds to milliseconds; e.g. 300 gives 300000. Because the interval equals the
		// total, only onFinish does any work.
		long time = repository.getInactiveTime() * 1000L;
		idletimer = new CountDownTimer(time, time) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// An empty master password counts as locked: isMasterPasswordSet turns false, so
				// the next onResume shows the lockscreen.
				MTO_Aes.setMasterPassword("");
			}
		};
		idletimer.start();
	}
}
