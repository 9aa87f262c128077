/*
 * Drives the repository selection screen end to end under Robolectric. Each test starts a launcher
 * through AppDriver and creates or opens a repository, then checks the database tables, the list
 * rows, toasts or the next started activity. Database checks go through AppDriver.count with bound
 * arguments. Repositories are matched by name through the REPO subquery.
 */
package de.calrifen.psr.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.AppDriver;
import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.login.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepositoryJobsTest
{
	/**
	 * Subquery that turns a repository name, bound to its ?, into the _id the other tables
	 * reference, so each count covers only that repository.
	 */
	private static final String REPO = "(SELECT _id FROM Repositories WHERE repName = ?)";

	@Test
	public void createListsTheRepositoryWithItsDefaults()
	{
		RepositorySelectionActivity launcher = AppDriver.launcher();
		DataActivity main = AppDriver.createRepository(launcher, "Privat", R.id.hashtype_pwd, "Abc123xyz!");

		assertNotNull(main);
		assertEquals(1, AppDriver.count("SELECT COUNT(*) FROM Repositories WHERE repName = ?", "Privat"));
		// A new repository is expected to come with three policies, four forms and four Datas rows
		// of dataType 1.
		assertEquals(3, AppDriver.count("SELECT COUNT(*) FROM Policies WHERE repository = " + REPO, "Privat"));
		assertEquals(4, AppDriver.count("SELECT COUNT(*) FROM Forms WHERE repository = " + REPO, "Privat"));
		assertEquals(4, AppDriver.count("SELECT COUNT(*) FROM Datas WHERE dataType = 1 AND repository = " + REPO, "Privat"));
		assertTrue(MTO.getRepository().checkLoginPassword("Abc123xyz!"));

		main.finish();
		// The list is read only after the main screen is finished and the launcher resumed, so it
		// reflects the stored repository.
		AppDriver.comeBack(launcher);
		ListView list = AppDriver.repositoryList(launcher);
		assertEquals(1, list.getCount());
		assertEquals("Privat", ((TextView) list.getChildAt(0).findViewById(R.id.repository)).getText().toString());
	}

	@Test
	public void unlockOpensTheMainScreenAndAWrongPasswordStaysWithTheAttemptText()
	{
		RepositorySelectionActivity launcher = AppDriver.launcher();
		AppDriver.createRepository(launcher, "Privat", R.id.hashtype_pwd, "Abc123xyz!").finish();
		// Resetting the in-memory master password before unlocking means the check at the end can
		// only pass if the lock screen sets it again.
		MTO_Aes.setMasterPassword("");
		AppDriver.comeBack(launcher);

		AppDriver.tapListItem(AppDriver.repositoryList(launcher), 0);
		LockscreenActivity lock = AppDriver.startNext(launcher);
		AppDriver.enterSecret(lock, "wrong");
		assertTrue(!lock.isFinishing());
		// The info text is read after idling 2500 ms. After one wrong try it is expected to be the
		// insert prompt followed by the attempt text formatted with 2.
		AppDriver.idle(2500);
		assertEquals(lock.getString(R.string.lockscreen_password_insert) + lock.getString(R.string.lockscreen_login_attempt, 2),
				((TextView) lock.findViewById(R.id.lockscreen_info)).getText().toString());

		AppDriver.enterSecret(lock, "Abc123xyz!");
		AppDriver.returnResult(lock, launcher);
		DataActivity main = AppDriver.startNext(launcher);
		assertEquals("Abc123xyz!", MTO_Aes.getMasterPassword());
		assertEquals(4, main.getActionBar().getTabCount());
		assertNotNull((ViewPager) main.findViewById(R.id.pager));
	}

	@Test
	public void anEmptyOrExistingNameIsRefused()
	{
		RepositorySelectionActivity launcher = AppDriver.launcher();
		AppDriver.createRepository(launcher, "Privat", R.id.hashtype_pwd, "Abc123xyz!").finish();

		// An empty name must show the empty-name toast and leave the dialog open. A duplicate name
		// shows the existing-name toast and starts no activity.
		AlertDialog dialog = AppDriver.openCreateDialog(launcher, "", R.id.hashtype_pwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(launcher.getString(R.string.notification_name_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog = AppDriver.openCreateDialog(launcher, "Privat", R.id.hashtype_pwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(launcher.getString(R.string.notification_name_existing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheRepositoryAndItsRows()
	{
		RepositorySelectionActivity launcher = AppDriver.launcher();
		AppDriver.createRepository(launcher, "Privat", R.id.hashtype_pwd, "Abc123xyz!").finish();
		AppDriver.comeBack(launcher);

		ListView list = AppDriver.repositoryList(launcher);
		// The delete item is expected to be handled and to remove the repository together with its
		// rows in every related table.
		assertTrue(AppDriver.contextMenu(launcher, list, 0, R.id.mi_database_delete));

		assertEquals(0, AppDriver.repositoryList(launcher).getCount());
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Repositories"));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Datas"));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Forms"));
		assertEquals(0, AppDriver.count("SELECT COUNT(*) FROM Policies"));
	}
}
