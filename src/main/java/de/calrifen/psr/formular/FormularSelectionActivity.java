/*
 * Shows the forms of the current repository in a list fragment, with a search box in the options
 * menu that filters them by name, and opens a chosen form either in a detail pane beside the list
 * or in its own activity. Loading runs off the main thread in FormularLoader, which queries the
 * Forms table and hands a cursor adapter, or null when nothing matches, to the list. The static
 * flag sReloadFormularList is set by FormularEditActivity after saving; onResume reloads the list
 * once when it is set and then clears it. The list fragment is added only when none is present
 * yet.
 */
package de.calrifen.psr.formular;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;

public class FormularSelectionActivity extends MTO_Activity
{
	/**
	 * Static, so it is shared by every instance of this activity; reset right after the reload so
	 * one change triggers at most one reload.
	 */
	public static boolean sReloadFormularList = false;

	/**
	 * The custom view replaces title and icon, and tapping it finishes the activity;
	 * setDisplayOptions sets the whole flag set at once, leaving only DISPLAY_SHOW_CUSTOM active.
	 */
	private void setupActionbar()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setIcon(R.drawable.ic_search);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
		((TextView) customView.findViewById(R.id.home_text)).setText(R.string.form_management);
		((ImageView) customView.findViewById(R.id.home_icon)).setImageResource(R.drawable.ic_nav_prev_light);

		customView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FormularSelectionActivity.this.finish();
			}
		});

		actionbar.setCustomView(customView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formularselection);

		setupActionbar();

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the old list fragment, so adding one
		// unconditionally would stack a second list in the container.
		if (fm.findFragmentById(R.id.form_list) == null)
		{
			fm.beginTransaction()
					.add(R.id.form_list, new FormularListFragment())
					.commit();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Other screens only set the flag; the reload happens here when this screen comes back to
		// the front.
		if (sReloadFormularList)
		{
			refreshUi(false);
			sReloadFormularList = false;
		}
	}

	/**
	 * With hideDetail true, the detail fragment is removed first, but only in layouts that contain
	 * the detail container; the list is then reloaded unfiltered if it exists.
	 */
	public void refreshUi(boolean hideDetail)
	{
		FragmentManager fm = getSupportFragmentManager();

		if (hideDetail && findViewById(R.id.form_detail) != null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(getSupportFragmentManager().findFragmentById(R.id.form_detail));
			ft.commit();
		}

		if (fm.findFragmentById(R.id.form_list) != null)
			((FormularListFragment) fm.findFragmentById(R.id.form_list)).loadList();
	}

	/**
	 * Lists the forms, reacts to taps on them and adds the add and search items to the options
	 * menu.
	 */
	public static class FormularListFragment
			extends ListFragment
			implements AdapterView.OnItemClickListener
	{

		EditText mSearchEdit;
		private ImageView mFormInfo;

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// Needed so onCreateOptionsMenu is called and the add and search items appear.
			setHasOptionsMenu(true);

			// The info image exists only in some layouts; it is hidden while a form is already
			// shown in the detail pane, for example after a rotation, and shown otherwise.
			if (getActivity().findViewById(R.id.img_formular) != null)
			{
				mFormInfo = (ImageView) getActivity().findViewById(R.id.img_formular);
				if (getActivity().getSupportFragmentManager().findFragmentById(R.id.form_detail) instanceof FormularActivity.FormularFragment)
				{
					mFormInfo.setVisibility(View.GONE);
					getActivity().findViewById(R.id.gradient).setVisibility(View.GONE);
				}
				else
				{
					mFormInfo.setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.gradient).setVisibility(View.VISIBLE);
				}
			}

			setEmptyText(getString(R.string.form_empty));
			getListView().setOnItemClickListener(this);
			loadList();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			inflater.inflate(R.menu.formularselection_optionsmenu, menu);
			addSearchView(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
				// No formId extra is passed, so FormularEditActivity reads 0 and starts a new
				// form.
				case R.id.mi_formular_add:
					Intent intent = new Intent(getActivity(), FormularEditActivity.class);
					startActivity(intent);
					break;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Both expand callbacks return true so the search item really expands and collapses;
		 * collapsing also hides the keyboard.
		 */
		private void addSearchView(Menu menu)
		{
			MenuItem search = menu.findItem(R.id.mi_search);
			mSearchEdit = (EditText) search.getActionView().findViewById(R.id.search);
			search.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
			{
				@Override
				public boolean onMenuItemActionExpand(MenuItem item)
				{
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item)
				{
					hideSoftKeyboard();
					return true;
				}
			});
			mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean handled = false;
					// Some keyboards send Enter instead of the search action. An empty query
					// leaves the list as it is, but the event still counts as handled. Other
					// editor actions come without a key event.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH)
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					{
						String query = mSearchEdit.getText().toString();

						if (!TextUtils.isEmpty(query))
						{
							// Shows the progress indicator until onPostExecute sets the filtered
							// adapter.
							setListShown(false);
							new FormularLoader().execute(query);
						}
						handled = true;
					}
					return handled;
				}
			});
			// setCompoundDrawables draws with the bounds already on the drawable, so they are set
			// to the intrinsic size first.
			final Drawable clearIcon = getResources().getDrawable(R.drawable.ic_content_remove);
			clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
			mSearchEdit.setCompoundDrawables(null, null, clearIcon, null);
			mSearchEdit.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean handled = false;

					// Beruehrung auf dem Loeschen-Symbol am rechten Rand leert die Suche
					if ((event.getAction() == MotionEvent.ACTION_DOWN)
							&& (event.getX() > (mSearchEdit.getMeasuredWidth() - mSearchEdit.getPaddingRight() - clearIcon.getIntrinsicWidth())))
					{
						// With a measured width of 400, right padding of 8 and an icon 48 wide, a
						// touch at x above 344 counts as a tap on the icon and clears the search.
						mSearchEdit.setText("");
						loadList();
						hideSoftKeyboard();
						handled = true;
					}
					return handled;
				}
			});
		}

		/**
		 * Hide the soft keyboard.
		 */
		final void hideSoftKeyboard()
		{
			if (mSearchEdit != null)
			{
				mSearchEdit.clearFocus();
				InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (keyboard != null)
					keyboard.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
			}
		}

		/**
		 * Runs the loader without a parameter, so the search stays empty and all forms of the
		 * repository are listed.
		 */
		public void loadList()
		{
			setListShown(false);
			new FormularLoader().execute();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The detail container is present only in the two-pane layout; otherwise a separate
			// FormularActivity is started.
			if (getActivity().findViewById(R.id.form_detail) != null)
			{
				if (mFormInfo != null)
				{
					mFormInfo.setVisibility(View.GONE);
					getActivity().findViewById(R.id.gradient).setVisibility(View.GONE);
				}

				// Row ids come from the _id column of the cursor, so only rows with a positive
				// database id open a form.
				if (id > 0)
				{
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

					FormularActivity.FormularFragment fragment = new FormularActivity.FormularFragment();
					Bundle data = new Bundle();
					// The id is stored as a long, both in the fragment arguments here and in the
					// intent below.
					data.putLong("formId", id);
					fragment.setArguments(data);

					ft.replace(R.id.form_detail, fragment);
					ft.commit();
				}
			}
			else
			{
				if (id > 0)
				{
					Intent intent = new Intent(getActivity(), FormularActivity.class);
					intent.putExtra("formId", id);
					startActivity(intent);
				}
			}
		}

		/**
		 * AsyncTask, um die Formularmasken zu laden
		 */
		class FormularLoader
				extends AsyncTask<String, Void, SimpleCursorAdapter>
		{
			/**
			 * Runs on a worker thread; a missing or finishing activity yields null without
			 * querying.
			 */
			@Override
			protected SimpleCursorAdapter doInBackground(String... params)
			{
				String search = "";
				if ((getActivity() != null) && (!getActivity().isFinishing()))
				{
					if (params.length > 0)
					{
						if (!TextUtils.isEmpty(params[0]))
							search = params[0];
					}

					// For the search "ab" the selection becomes the repository condition plus
					// formName LIKE ? with the argument "%ab%", so any name containing ab matches.
					String selection = "repository=" + MTO.getRepository().getID();
					String[] selectionArgs = null;

					if (!TextUtils.isEmpty(search))
					{
						selection += " AND formName LIKE ?";
						selectionArgs = new String[] {"%" + search + "%"};
					}

					// All columns are requested, which includes _id, the column
					// SimpleCursorAdapter needs.
					Cursor cursor = MTO.getDatabase().getReadableDatabase().query(
							"Forms",
							null,
							selection,
							selectionArgs,
							null,
							null,
							"formName COLLATE NOCASE ASC");

					// An empty result returns null instead of an adapter, so the list shows its
					// empty text. The cursor is then closed.
					if (cursor.moveToFirst())
					{
						// The cursor stays open and belongs to this adapter; onPostExecute closes
						// it when the adapter is replaced later.
						return new SimpleCursorAdapter(
								FormularListFragment.this.getActivity(),
								R.layout.formular_listitem, cursor,
								new String[] {"formName"},
								new int[] {R.id.form_name},
								0);
					}
					cursor.close();
				}
				return null;

			}

			/**
			 * Runs on the main thread; the header is added only once, checked through
			 * getHeaderViewsCount.
			 */
			@Override
			protected void onPostExecute(SimpleCursorAdapter result)
			{
				if ((getActivity() != null) && (!getActivity().isFinishing()))
				{
					// The list should now be shown.
					if (getListView().getHeaderViewsCount() == 0)
						getListView().addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.formularselection_header, null), null, false);
					// The replaced adapter's cursor is closed once the new adapter is set.
					SimpleCursorAdapter previous = (SimpleCursorAdapter) getListAdapter();
					// A null result leaves the list without an adapter, so the empty text is
					// shown.
					setListAdapter(result);
					if (previous != null)
						previous.getCursor().close();
					if (isResumed())
						setListShown(true);
					else
						setListShownNoAnimation(true);
				}
			}
		}
	}
}
