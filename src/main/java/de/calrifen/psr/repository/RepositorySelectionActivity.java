/*
 * The launcher screen: it lists repositories from the shared database, and creates, opens and
 * deletes them. A chosen or new repository goes into MTO first, because the lockscreen and
 * onActivityResult read it from there. A good lockscreen result stores the master password, saves
 * the repository and starts DataActivity. A destroy result deletes the database, and any other
 * result clears MTO again. The nested fragment builds the list on creation, after a delete, and
 * once after sReloadRepositoryList is set.
 */
package de.calrifen.psr.repository;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.login.MTO_Lockscreen;

import java.util.ArrayList;

/**
 * Launcher: lists the repositories, creates, deletes and opens them (login through the
 * lockscreen, then DataActivity).
 */
public class RepositorySelectionActivity extends MTO_Activity
{
	/**
	 * MTO_Activity.onActivityResult returns early for this screen, so these codes are handled only
	 * here.
	 */
	private static final int REQUEST_LOGIN = 1, REQUEST_CREATE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repository_selection);

		FragmentManager fm = getSupportFragmentManager();
		// After a rotation the fragment manager restores the fragment, so a new one is added only
		// when none exists.
		if (fm.findFragmentById(R.id.repository_selection) == null)
		{
			fm.beginTransaction().add(R.id.repository_selection, new RepositorySelectionFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.repository_selection_optionsmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.mi_database_create)
		{
			showCreationDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showCreationDialog()
	{
		final View v = getLayoutInflater().inflate(R.layout.activity_repository_creation, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_repository_create).setView(v)
				.setPositiveButton(R.string.save, null).setNegativeButton(R.string.cancel, null).show();

		// set here so that a rejected name keeps the dialog open
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				// Apostrophes are removed before the check; e.g. "Bob's" becomes "Bobs".
				String name = ((EditText) v.findViewById(R.id.repository_name)).getText().toString().replaceAll("'", "");
				// Only the two codes below reject a name; any other result counts as valid.
				switch (MTO_Repository.checkDatabaseName(name))
				{
				case MTO_Repository.ERRORCODE_DATABASE_NAME_EXISTING:
					showToast(R.string.notification_name_existing);
					break;
				case MTO_Repository.ERRORCODE_DATABASE_NAME_EMPTY:
					showToast(R.string.notification_name_empty);
					break;
				default:
					int hashType;
					switch (((RadioGroup) v.findViewById(R.id.repository_hashtype)).getCheckedRadioButtonId())
					{
					case R.id.hashtype_code:
						hashType = MTO_Repository.HASHTYPE_CODE;
						break;
					case R.id.hashtype_pattern:
						hashType = MTO_Repository.HASHTYPE_PATTERN;
						break;
					// With no radio button checked, password is the hash type.
					default:
						hashType = MTO_Repository.HASHTYPE_PWD;
						break;
					}
					dialog.dismiss();

					// the lockscreen reads the new repository (name) through MTO
					MTO_Repository repository = new MTO_Repository();
					repository.setName(name);
					repository.setHashType(hashType);
					MTO.setRepository(repository);
					// The repository is not saved yet; that happens in onActivityResult with
					// REQUEST_CREATE, once the lockscreen has returned the new password.
					new MTO_Lockscreen(RepositorySelectionActivity.this, hashType, MTO_Lockscreen.CREATE, REQUEST_CREATE, 0, true, 0);
					break;
				}
			}
		});
	}

	private void login(MTO_Repository repository)
	{
		MTO.setRepository(repository);

		// A lock date of 0 means no date is set. A date in the past deletes the repository instead
		// of asking for the password.
		if (repository.getLockDate() > 0 && repository.getLockDate() < System.currentTimeMillis())
		{
			destroyRepository(repository, R.string.notification_destroy_date_reached);
		}
		else
		{
			new MTO_Lockscreen(this, repository.getHashType(), MTO_Lockscreen.VERIFY, REQUEST_LOGIN,
					repository.getLoginAttempts(), false, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		MTO_Repository repository = MTO.getRepository();
		// Results are also ignored when MTO holds no repository.
		if (repository == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_CREATE))
			return;

		if (resultCode == Activity.RESULT_OK)
		{
			// The lockscreen returns the entered password in the extra "value". It becomes the
			// master password before the repository is created or saved and before DataActivity
			// starts.
			MTO_Aes.setMasterPassword(data.getStringExtra("value"));
			if (requestCode == REQUEST_CREATE)
			{
				repository.setType(MTO_Repository.TYPE_SINGLE);
				repository.setHash("");
				// saves the repository first, then its policies, forms and folders
				repository.createDefaultDatabase(this);
			}
			else
			{
				// This is the time shown in the list; sReloadRepositoryList below refreshes it
				// when the user comes back.
				repository.setLastOpened(System.currentTimeMillis());
				repository.save();
			}

			RepositorySelectionFragment.sReloadRepositoryList = true;
			DataActivity.sClearBackstack = true;
			startActivity(new Intent(this, DataActivity.class));
		}
		else if (data != null && data.getBooleanExtra("destroyDatabase", false))
		{
			// The lockscreen reports the reached limit of failed attempts through the
			// "destroyDatabase" extra.
			destroyRepository(repository, R.string.notification_destroy_attempts_reached);
		}
		else
		{
			// On cancel no repository stays open, so MTO_Activity.onResume shows no lockscreen.
			MTO.setRepository(null);
		}
	}

	private void destroyRepository(MTO_Repository repository, int messageId)
	{
		// The database is deleted and MTO cleared, the user is told why, and the list is reloaded
		// so the entry disappears.
		repository.deleteDatabase();
		MTO.setRepository(null);
		showToast(messageId);
		((RepositorySelectionFragment) getSupportFragmentManager().findFragmentById(R.id.repository_selection)).loadList();
	}

	private void showToast(int messageId)
	{
		Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static class RepositorySelectionFragment extends ListFragment
	{
		/**
		 * Set by screens that change a repository row (error count, logout); onResume reloads the
		 * list once.
		 */
		public static boolean sReloadRepositoryList;

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			setEmptyText(getString(R.string.repository_empty));
			registerForContextMenu(getListView());
			loadList();
		}

		@Override
		public void onResume()
		{
			super.onResume();
			if (sReloadRepositoryList)
			{
				// The flag is reset before loading, so one set flag causes exactly one reload.
				sReloadRepositoryList = false;
				loadList();
			}
		}

		void loadList()
		{
			ArrayList<MTO_Repository> repositories = new ArrayList<MTO_Repository>();
			// Only ids are queried, sorted by repName. Each row is then loaded on its own, and
			// rows whose load fails are left out.
			Cursor c = MTO.getDatabase().getReadableDatabase()
					.query("Repositories", new String[]{"_id"}, null, null, null, null, "repName");
			while (c.moveToNext())
			{
				MTO_Repository repository = new MTO_Repository();
				if (repository.load(c.getInt(0)))
					repositories.add(repository);
			}
			c.close();
			setListAdapter(new RepositoryAdapter(repositories));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id)
		{
			((RepositorySelectionActivity) getActivity()).login((MTO_Repository) l.getItemAtPosition(position));
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			getActivity().getMenuInflater().inflate(R.menu.repository_selection_contextmenu, menu);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item)
		{
			if (item.getItemId() == R.id.mi_database_delete)
			{
				// The position of the long-pressed row comes from the context menu info.
				int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
				((MTO_Repository) getListView().getItemAtPosition(position)).deleteDatabase();
				// The list is reloaded at once so the deleted entry disappears.
				loadList();
				return true;
			}
			return super.onContextItemSelected(item);
		}

		private class RepositoryAdapter extends ArrayAdapter<MTO_Repository>
		{
			RepositoryAdapter(ArrayList<MTO_Repository> repositories)
			{
				super(getActivity(), R.layout.repository_selection_listitem, repositories);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Recycled rows are reused; every field is set again below, so no old value stays.
				if (convertView == null)
				{
					convertView = getActivity().getLayoutInflater().inflate(R.layout.repository_selection_listitem, parent, false);
				}
				MTO_Repository repository = getItem(position);
				// getHashType is the index here: 0 is password, 1 is PIN, 2 is pattern.
				int[] hashTypes = {R.string.password, R.string.pin, R.string.pattern};

				((TextView) convertView.findViewById(R.id.repository)).setText(repository.getName());
				((TextView) convertView.findViewById(R.id.repository_hashtype)).setText(hashTypes[repository.getHashType()]);
				((TextView) convertView.findViewById(R.id.repository_lastopened)).setText(
						MTO_Controls.getFormattedDate(repository.getLastOpened(), true, getActivity()));

				TextView errors = (TextView) convertView.findViewById(R.id.repository_errorlogin);
				errors.setText(getString(R.string.repository_error_count) + " " + repository.getErrorLoginCount());
				// The error line shows only after at least one failed login.
				errors.setVisibility(repository.getErrorLoginCount() > 0 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		}
	}
}
