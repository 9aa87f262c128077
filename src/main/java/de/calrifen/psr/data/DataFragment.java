package de.calrifen.psr.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.geofav.MTO_GeoFav;

import java.util.ArrayList;

/**
 * Fragment displaying the data for the different tabs of the main activity
 */
public class DataFragment extends ListFragment
		implements DataActivity.IOnBackKeyListener, DataActivity.IOnDataListener {
	/**
	 * Reference to the {@link DataActivity}
	 */
	private DataActivity mActivity;
	/**
	 * The type of data list displayed by this fragment
	 */
	private int mListType;
	/**
	 * The used data adapter for this list
	 */
	private MTO_DataAdapter mAdapter;
	/**
	 * The scroll position of this list
	 */
	private int mScrollPosition;
	/**
	 * The scroll-top position of this list
	 */
	private int mScrollTop;
	/**
	 * The parent-view mappings
	 */
	public static ArrayList<MTO_BackStackEntry> sBackStack;
	/**
	 * Flag determing whether to disable the back-key or not
	 */
	private boolean mDisableBackKey;
	/**
	 * Flag determining whether the list has to re-load on back or not
	 */
	private boolean mReloadOnBack;
	/**
	 * The parent layout of this list
	 */
	private View mParentLayout;
	/**
	 * Whether the GeoFav list is enabled or not
	 */
	private boolean mGeoFavEnabled;
	/**
	 * The header-view for the GeoFav list
	 */
	private View mFavBar;
	/**
	 * The search edit-text
	 */
	private EditText mSearchEdit;

	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);

		// Initialize
		if (icicle != null) {
			mScrollPosition = icicle.getInt("scrollPosition");
			mScrollTop = icicle.getInt("scrollTop");
		} else {
			mScrollPosition = 0;
			mScrollTop = 0;
		}
		// Must run before the loader task, because the list view's padding and touch handling are
		// set here.
		setupListView();
		mActivity = (DataActivity) getActivity();
		// Tab modes as used here: 0 all passwords, 1 GeoFav, 2 bookmarks, 3 folder view. Only the
		// folder view listens for back-keys and uses the folder levels of the back-stack.
		mListType = getArguments().getInt("listmode", 0);
		mActivity.addOnDataListener(this);
		switch (mListType) {
		case DataActivity.TAB_ALLPASSWORDS:
			setEmptyText(getResources().getString(R.string.data_allpasswords_empty));
			break;
		case DataActivity.TAB_FAVORITES:
			mGeoFavEnabled = false;
			break;
		case DataActivity.TAB_BOOKMARKS:
			setEmptyText(getResources().getString(R.string.data_bookmarks_empty));
			break;
		case DataActivity.TAB_PASSWORD:
			mActivity.addOnBackKeyListener(this);
			break;
		}
		// sBackStack is static and shared by every DataFragment, so it survives fragment
		// re-creation. Its bottom entry is a fresh MTO_Data, and it must never be emptied, since
		// callers read size() - 1.
		if (sBackStack == null) {
			// Initialize the back-stack if it's null
			sBackStack = new ArrayList<MTO_BackStackEntry>();
			sBackStack.add(new MTO_BackStackEntry(new MTO_Data()));
		}
		setHasOptionsMenu(true);
		if (isResumed())
			setListShown(false);
		else
			setListShownNoAnimation(false);
		// Start the loader-task
		new ListLoaderTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Backup the scroll data
		mScrollTop = getListView().getChildAt(0) == null ? 0 : getListView().getChildAt(0).getTop();
		mScrollPosition = getListView().getFirstVisiblePosition();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		// Backup the scroll data
		out.putInt("scrollPosition", getListView().getFirstVisiblePosition());
		out.putInt("scrollTop",
				getListView().getChildAt(0) == null ? 0 : getListView().getChildAt(0).getTop());
	}

	/**
	 * Inflates a new or returns the previous created GeoFav-header view for this
	 * list.
	 */
	private View getFavBar() {
		if (mFavBar == null) {
			mFavBar = getActivity().getLayoutInflater().inflate(R.layout.data_geofav,
					null, false);
			final Button allFav = (Button) mFavBar.findViewById(R.id.button_left);
			final Button geoFav = (Button) mFavBar.findViewById(R.id.button_right);
			final LinearLayout geoData = (LinearLayout) mFavBar
					.findViewById(R.id.address);
			// Setup the selection state
			if (mGeoFavEnabled) {
				geoFav.setBackgroundResource(R.drawable.button_right_selected);
				allFav.setBackgroundResource(R.drawable.button_left);
				geoData.setVisibility(View.VISIBLE);
			} else {
				allFav.setBackgroundResource(R.drawable.button_left_selected);
				geoFav.setBackgroundResource(R.drawable.button_right);
				geoData.setVisibility(View.GONE);
			}
			allFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFavSwitched(false);
					allFav.setBackgroundResource(R.drawable.button_left_selected);
					geoFav.setBackgroundResource(R.drawable.button_right);
					geoData.setVisibility(View.GONE);
				}
			});
			geoFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFavSwitched(true);
					geoFav.setBackgroundResource(R.drawable.button_right_selected);
					allFav.setBackgroundResource(R.drawable.button_left);
					geoData.setVisibility(View.VISIBLE);
				}
			});
		}
		return mFavBar;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		addSearchView(menu);
	}

	/**
	 * Setup the list-view
	 */
	@SuppressLint("NewApi")
	private void setupListView() {
		// Get the pixel-density factor
		final float scale = getResources().getDisplayMetrics().density;
		// Calculate sizes for pre-Honeycomb devices
		int padding_5dp = (int) (5 * scale + 0.5f);
		int padding_15dp = 0;
		int padding_25dp = 0;
		// Check whether it's a Honeycomb or up device
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Update sizes
			padding_15dp = (int) (15 * scale + 0.5f);
			padding_25dp = (int) (25 * scale + 0.5f);
		}
		// Apply the paddings to the list view
		getListView().setPadding(padding_15dp, padding_5dp, padding_25dp, padding_5dp);
		getListView().setFastScrollEnabled(true);
		getListView().setFooterDividersEnabled(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			getListView().setFastScrollAlwaysVisible(true);
		getListView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Hide the keyboard
				hideSoftKeyboard();
				// Return false because we didn't consumed this touch-event
				return false;
			}
		});
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// Backup the scroll data
		mScrollTop = getListView().getChildAt(0) == null ? 0
				: getListView().getChildAt(0).getTop();
		mScrollPosition = getListView().getFirstVisiblePosition();
		// Check whether an item is selected or not
		if (view.getTag(R.id.id_dataid) != null) {
			final int clickedID = (Integer) view.getTag(R.id.id_dataid);
			// Check whether we have an adapter or not
			if (mAdapter != null && clickedID > 0) {
				final MTO_Data item = new MTO_Data();
				item.setID(clickedID);
				item.load();
				// Check whether the item is a folder or a password
				if (item.getDataType() == MTO_Data.TYPE_FOLDER) {
					mDisableBackKey = true;
					if (isResumed())
						setListShown(false);
					else
						setListShownNoAnimation(false);
					// Update back-stack
					sBackStack.get(sBackStack.size() - 1).setCursor(
							mAdapter.getCursor());
					sBackStack.add(new MTO_BackStackEntry(item));
					// Null the current adapter to free up memory
					mAdapter = null;
					// Reload the list
					new ListLoaderTask().execute();
					// Update the action-bar items
					mActivity.supportInvalidateOptionsMenu();
				} else {
					// Reset the detail-image for the dual-pane view
					((DataActivity) getActivity()).displayDetailImage(false);
					// Calling this will select the list-item, only uses if this
					// activity is using the dual-pane mode
					getListView().setItemChecked(position, true);
					// Bookmarks open their website, everything else shows the
					// password
					if (mListType == DataActivity.TAB_BOOKMARKS)
						view.findViewById(R.id.datalist_webicon).performClick();
					else
						mActivity.showPassword(item.getID(),
								sBackStack.get(sBackStack.size() - 1).getId(),
								item.getName());
				}
			}
		} else {
			// Rows without a data-id tag can only act as the "go up" header.
			if (view.getId() == R.id.data_parent)
				// Up navigation button clicked
				onBackPressed();
		}
	}

	/**
	 * Add the search-view
	 */
	public void addSearchView(Menu menu) {
		// Get the search-item and find the embedded edit-text
		final MenuItem search = menu.findItem(R.id.mi_search);
		mSearchEdit = (EditText) search.getActionView().findViewById(R.id.search);
		search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					// Request focus if API supports it
					mSearchEdit.requestFocus();
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Hide the keyboard
				hideSoftKeyboard();
				return true;
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Check whether the correct button was pressed or not
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					final String searchQuery = mSearchEdit.getText().toString();
					// Check whether we have an adapter or not
					if (mAdapter != null && !TextUtils.isEmpty(searchQuery)) {
						if (isResumed())
							setListShown(false);
						else
							setListShownNoAnimation(false);
						// Reload the list
						new ListLoaderTask().execute(searchQuery);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		// Get a "remove" icon for the "clear-search" button
		final Drawable clearIcon = getResources().getDrawable(
				R.drawable.ic_content_remove);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		mSearchEdit.setCompoundDrawables(null, null, clearIcon, null);
		// Set an on-touch listener for checking whether the user hit the clear
		// icon
		mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Get the compound drawable of the edit-text
				final Drawable searchDrawable = mSearchEdit.getCompoundDrawables()[2];
				boolean returnValue = false;
				// Only proceed if the "clear search" button was hit
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getX() > (mSearchEdit.getMeasuredWidth()
								- mSearchEdit.getPaddingRight() - clearIcon
									.getIntrinsicWidth())) {
					// Clear the search query
					mSearchEdit.setText("");
					// Hide the keyboard
					hideSoftKeyboard();
					// Reload the list
					if (isResumed())
						setListShown(false);
					else
						setListShownNoAnimation(false);
					new ListLoaderTask().execute();
					returnValue = true;
				}
				return returnValue;
			}
		});
	}

	/**
	 * Hides the software keyboard
	 */
	private void hideSoftKeyboard() {
		if (mSearchEdit != null) {
			// Hide the keyboard
			mSearchEdit.clearFocus();
			final InputMethodManager mgr = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null)
				mgr.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Check whether we're allowed to act on this back-press
		if (!mDisableBackKey) {
			if (mListType == DataActivity.TAB_PASSWORD
					&& sBackStack.size() > 1) {
				// Blocks further back-presses while the stack is popped; it is cleared below, or
				// by the loader when it finishes on the reload path.
				mDisableBackKey = true;
				// Remove the last mapping
				sBackStack.remove(sBackStack.size() - 1);
				// Check whether the list has to (re-) load it's data or not
				if (mReloadOnBack) {
					if (isResumed())
						setListShown(false);
					else
						setListShownNoAnimation(false);
					new ListLoaderTask().execute();
				} else {
					// Update the list's cursor, closing the left level's one, and refresh it
					mAdapter.changeCursor(sBackStack
							.get(sBackStack.size() - 1).getCursor());
					mAdapter.notifyDataSetChanged();
				}
				// Clear the search-string if we were searching before
				if (!TextUtils.isEmpty(sBackStack.get(
						sBackStack.size() - 1).getSearchQuery()))
					mSearchEdit.setText("");
				mDisableBackKey = false;
				// Update the list-header if we're going up a level
				if (sBackStack.size() > 1)
					((TextView) mParentLayout.findViewById(R.id.data_parent_name))
							.setText(getString(R.string.data_parent,
									sBackStack.get(sBackStack.size() - 1).getName()));
				else {
					// Back at the root, so any pending reload need has been met.
					mReloadOnBack = false;
					// Remove the list's header
					getListView().removeHeaderView(mParentLayout);
				}
			} else {
				mReloadOnBack = false;
				// Disconnect this activity
				mActivity.disconnect();
			}
		}
		// Update the action-bar items
		mActivity.supportInvalidateOptionsMenu();
	}

	@Override
	public void onDataChanged() {
		// Check whether we've searched before or not
		if (!TextUtils.isEmpty(sBackStack.get(
				sBackStack.size() - 1).getSearchQuery()))
			// We've searched before, so set the reload-flag to true
			mReloadOnBack = true;
		// Reload the list
		setListShown(false);
		new ListLoaderTask().execute();
	}

	@Override
	public void onTabChanged(boolean reloadNeeded) {
		((DataActivity) getActivity()).supportInvalidateOptionsMenu();
		hideSoftKeyboard();
		if (reloadNeeded)
			onDataChanged();
	}

	@Override
	public void onFolderDeleted() {
		// Check whether the current folder was deleted
		if (mListType == DataActivity.TAB_PASSWORD
				&& sBackStack.size() > 1) {
			// Re-load the list
			mReloadOnBack = true;
			// Drops the deleted folder's level, so the reload shows its parent.
			sBackStack.remove(sBackStack.size() - 1);
			// Update parent information with new go-up data
			if (mParentLayout != null) {
				if (sBackStack.size() > 1)
					((TextView) mParentLayout.findViewById(R.id.data_parent_name))
							.setText(getString(R.string.data_parent,
									sBackStack.get(sBackStack.size() - 1).getName()));
				else
					getListView().removeHeaderView(mParentLayout);
			}
			if (isResumed())
				setListShown(false);
			else
				setListShownNoAnimation(false);
			new ListLoaderTask().execute();
		}
	}

	@Override
	public void onPasswordMoved() {
		// Password was moved to another folder
		mReloadOnBack = true;
	}

	@Override
	public void onFolderChanged() {
		mReloadOnBack = true;
		// Re-load the folders of the back-stack in the folder-view
		if (mListType == DataActivity.TAB_PASSWORD) {
			// Folder names in the header come from these entries, so each one is re-read.
			for (MTO_BackStackEntry entry : sBackStack) {
				entry.getData().load();
			}
		}
		if (isResumed())
			setListShown(false);
		else
			setListShownNoAnimation(false);
		new ListLoaderTask().execute();
	}

	/**
	 * Task for asynchronously loading this list
	 */
	private class ListLoaderTask
			extends AsyncTask<String, Void, MTO_DataAdapter> {
		@Override
		protected MTO_DataAdapter doInBackground(
				String... searchQueries) {
			MTO_DataAdapter resultAdapter = null;
			// Only load while the activity is still alive
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Set on the worker thread and cleared in onPostExecute, so back-presses are
				// ignored while a load runs. If the activity is finishing, the flag is left
				// unchanged.
				mDisableBackKey = true;
				String searchQuery = "";
				// Check if it's a search query
				if (searchQueries.length > 0
						&& !TextUtils.isEmpty(searchQueries[0]))
					// Build a content-provider-friendly search-string
					searchQuery = "%" + searchQueries[0] + "%";
				// Build the data-adapter
				final MTO_DataBuilder res = new MTO_DataBuilder(
						(MTO_Activity) getActivity(), mListType,
						sBackStack.get(sBackStack.size() - 1).getId(),
						searchQuery, mGeoFavEnabled);
				resultAdapter = new MTO_DataAdapter(getActivity(),
						res.getListData(), mListType);
			}
			return resultAdapter;
		}

		@Override
		protected void onPostExecute(MTO_DataAdapter result) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Remove the list's header
				if (getListView().getHeaderViewsCount() > 0
						&& mParentLayout != null)
					getListView().removeHeaderView(mParentLayout);
				// Check whether it's the GeoFav list and add the header if
				// needed
				if (mListType == DataActivity.TAB_FAVORITES
						&& getListView().getHeaderViewsCount() == 0) {
					// The adapter is cleared before adding a header view, because older list views
					// reject headers once an adapter is set.
					setListAdapter(null);
					getListView().addHeaderView(getFavBar());
				}
				// Check whether we're in the folder-view and add the header if
				// needed
				if (mListType == DataActivity.TAB_PASSWORD
						&& sBackStack.size() > 1
						&& getListView().getHeaderViewsCount() == 0) {
					setListAdapter(null);
					// Inflate the header from XML
					mParentLayout = getActivity().getLayoutInflater()
							.inflate(R.layout.data_parent, null, false);
					// Update the folder-name textview
					((TextView) mParentLayout.findViewById(R.id.data_parent_name))
							.setText(getString(
									R.string.data_parent,
									sBackStack.get(
											sBackStack.size() - 1).getName()));
					// Add the header to the list
					getListView().addHeaderView(mParentLayout);
				}
				// The old adapter is replaced here without closing its cursor; folder levels keep
				// their cursor in the back-stack entry so going back can reuse it.
				mAdapter = result;
				getListView().setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				if (isResumed())
					setListShown(true);
				else
					setListShownNoAnimation(true);
				// Check whether to scroll to the correct position
				getListView().setSelectionFromTop(mScrollPosition,
						mScrollTop);
				mDisableBackKey = false;
			}
		}
	}

	/**
	 * Class for mapping a particular data-entry (back-stack level) to it's
	 * corresponding cursor
	 */
	public static class MTO_BackStackEntry {
		/**
		 * The cursor
		 */
		private Cursor mCursor;
		/**
		 * The folder mapped to this data-entry
		 */
		private MTO_Data mData;
		/**
		 * The search-query in this data-entry
		 */
		private String mSearchQuery;

		/**
		 * Constructor
		 */
		public MTO_BackStackEntry(MTO_Data folder) {
			mData = folder;
		}

		/**
		 * Returns the folder for this mapping
		 */
		public MTO_Data getData() {
			return mData;
		}

		/**
		 * Returns the id for this mapping's folder
		 * 
		 * @return id
		 */
		public int getId() {
			return mData.getID();
		}

		/**
		 * Returns the folder-name for this mapping's folder
		 * 
		 * @return name
		 */
		public String getName() {
			return mData.getName();
		}

		/**
		 * Returns the search-string for this mapping
		 * 
		 * @return search-query
		 */
		public String getSearchQuery() {
			return mSearchQuery;
		}

		/**
		 * Sets the search-component for this mapping
		 */
		public void setSearchQuery(String newValue) {
			mSearchQuery = newValue;
		}

		/**
		 * Sets the cursor for this mapping
		 */
		public void setCursor(Cursor newValue) {
			mCursor = newValue;
		}

		/**
		 * Returns the cursor for this mapping
		 * 
		 * @return cursor
		 */
		public Cursor getCursor() {
			return mCursor;
		}
	}

	public void onFavSwitched(boolean newValue) {
		mGeoFavEnabled = newValue;
		if (mGeoFavEnabled) {
			// This is kept before the address lookup, which reads MTO_GeoFav.sCurrentLocation.
			new MTO_GeoFav(getActivity());
			if (mFavBar != null) {
				final TextView label = (TextView) mFavBar.findViewById(R.id.tv_address);
				label.setText(R.string.geofav_status_search);
				new MTO_GeoFav.AddressFinder(getActivity(), label,
						MTO_GeoFav.sCurrentLocation, true).execute();
			}
		}
		if (isResumed())
			setListShown(false);
		else
			setListShownNoAnimation(false);
		// Start the loader-task
		new ListLoaderTask().execute();
	}
}
