/*
 * Presents a cursor of stored entries as an alphabetically sectioned list, putting one header row
 * before the first entry of each initial letter that occurs. Each time a non-null cursor is set,
 * initializeIndexer builds three shared structures from it: the used section numbers in ascending
 * order, each section's offset (the number of headers before it) and each header's list position.
 * getCount, getItem, getItemViewType and getView map list positions to cursor positions through
 * these structures, subtracting the section's offset plus one for its own header. Entry rows show
 * a name, optional form text and a decrypted URL. The web icon offers an internal or external
 * browser, and the external path may also start the quick access service with the entry's fields.
 */
package de.calrifen.psr.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.calrifen.psr.MTO;
import de.calrifen.psr.R;
import de.calrifen.psr.browser.BrowserActivity;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.formularfield.MTO_CheckBox;
import de.calrifen.psr.formularfield.MTO_DateEdit;
import de.calrifen.psr.formularfield.MTO_HeaderText;
import de.calrifen.psr.formularfield.MTO_Spinner;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.quickaccess.QuickAccessData;
import de.calrifen.psr.quickaccess.QuickAccessService;
import de.calrifen.psr.repository.MTO_AndroidSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Section numbers are indexes into the indexer's alphabet string, so 0 stands for '#', 1 for 'A'
 * and 26 for 'Z'.
 */
public class MTO_DataAdapter extends SimpleCursorAdapter implements SectionIndexer {

	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HEADER = 1;
	/**
	 * Must match the number of distinct values returned by getItemViewType, so recycled views are
	 * only handed back for rows of the same type.
	 */
	private static final int TYPE_COUNT = 2;

	private LayoutInflater mInflater;
	private int mListMode;
	private MTO_Aes mAes = new MTO_Aes();
	private AlphabetIndexer mIndexer;
	/**
	 * A TreeMap, so key iteration runs in ascending section order; after indexing it maps each
	 * used section to its header's list position.
	 */
	private Map<Integer, Integer> mSectionToPosition;
	/**
	 * Maps each used section to the number of header rows that come before it in the list.
	 */
	private Map<Integer,Integer> mSectionToOffset;
	/**
	 * Used section numbers in ascending order; the index of a section in this array equals its
	 * offset.
	 */
	private int[] mUsedSectionNumbers;

	/**
	 * Initializes a new data adapter.
	 * 
	 * @param context The current context.
	 * @param c The cursor from the query.
	 * @param listmode The current list mode.
	 */
	public MTO_DataAdapter(Context context, Cursor c, int listmode) {
		// The layout and column mapping are passed to the base adapter, but rows are built by the
		// overridden getView.
		super(context, R.layout.data_item, c, new String[] { "dataName" },
				new int[] { R.id.datalist_text1 }, 0);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListMode = listmode;
		// With a null cursor the index structures stay unset until swapCursor receives a non-null
		// cursor.
		if (c != null)
			initializeIndexer(c);
	}

	/**
	 * Indexes the current cursor data in order to offer sectioning abilities.
	 * 
	 * @param cursor The current cursor.
	 */
	@SuppressLint("UseSparseArrays")
	private void initializeIndexer(Cursor cursor) {
		mIndexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndex("dataName"), "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		// Determine the section headers position and offset.
		mSectionToPosition = new TreeMap<Integer, Integer>();
		mSectionToOffset = new HashMap<Integer,Integer>();

		// The base count is the raw cursor row count; this adapter's own getCount cannot be used
		// here because it depends on the arrays built below.
		int itemCount = super.getCount();

		// Determine section header positions.
		if (mIndexer != null) {
			// Walking backwards lets the last put for each section be its smallest position. For
			// example, with Apple, Avocado and Banana, A ends at 0 and B at 2.
			for (int i = itemCount - 1; i >= 0; i--) {
				int section;
				try {
					section = mIndexer.getSectionForPosition(i);
				} catch (Exception e) {
					// A failed lookup files the row under section 0, the '#' section.
					section = 0;
					e.printStackTrace();
				}
				mSectionToPosition.put(section, i);
			}
		}

		// Calculate section header offsets.
		int offset = 0;
		// Because keys come in ascending order, offset both counts the headers placed so far and
		// indexes the array.
		mUsedSectionNumbers = new int[mSectionToPosition.keySet().size()];
		for (Integer itemHeader : mSectionToPosition.keySet()) {
			mSectionToOffset.put(itemHeader, offset);
			mUsedSectionNumbers[offset] = itemHeader;
			offset++;
		}
		// Shifts each first-entry position by its offset to get the header's list position: {A:0,
		// B:2} with offsets {A:0, B:1} becomes {A:0, B:3}. This gives the rows A-header, Apple,
		// Avocado, B-header, Banana.
		for (Integer itemHeader : mSectionToPosition.keySet()) {
			mSectionToPosition.put(itemHeader,
					mSectionToPosition.get(itemHeader) + mSectionToOffset.get(itemHeader));
		}
	}

	/**
	 * Swaps the old cursor for the new one.
	 * 
	 * @param cursor The new cursor.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// The base swap comes first so that initializeIndexer reads the new cursor's count.
		Cursor temp = super.swapCursor(cursor);
		// A null cursor keeps the old index structures, but getCount then returns 0 because the
		// base count is 0.
		if (cursor != null)
			initializeIndexer(cursor);
		return temp;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Determines the view type (section header or data item) for the given position.
	 * 
	 * @param position The position of the item in the list.
	 * @return TYPE_HEADER or TYPE_NORMAL the determined view type.
	 */
	@Override
	public int getItemViewType(int position) {
		int sectionHeaderPosition;
		try {
			// A row is a header exactly when it sits at the header position of the section it
			// belongs to.
			sectionHeaderPosition = getPositionForSection(getSectionForPosition(position));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, position 0 is treated as the header position.
			sectionHeaderPosition = 0;
		}
		return position == sectionHeaderPosition ? TYPE_HEADER : TYPE_NORMAL;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled per row, which keeps header rows from
		// being clicked.
		return false;
	}

	/**
	 * Determines whether the item at the given position is enabled or not.
	 * 
	 * @param position The position of the item in the list.
	 * @return TRUE, if the item is enabled, FALSE otherwise.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public int getCount() {
		// Adds one header row per used section, for example 3 entries in 2 sections give 5 rows.
		// An empty cursor returns 0 without reading the section array.
		return super.getCount() != 0 ? (super.getCount() + mUsedSectionNumbers.length) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Converts the list position to the cursor position. For example, Banana at list position
		// 4 in section B with offset 1 gives 4 - 1 - 1 = 2. Headers yield null.
		return getItemViewType(position) == TYPE_NORMAL ? super.getItem(position
				- mSectionToOffset.get(getSectionForPosition(position)) - 1) : null;
	}

	/**
	 * Holds the child views of a list item.
	 */
	public class ViewHolder {
		public TextView mText1;
		public TextView mText2;
		public TextView mText3;
		public TextView mHeader;
		public ImageView mExtraIcon;
		public ImageView mWeb;
	}

	/**
	 * Creates the view for the given list position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final int type = getItemViewType(position);

			ViewHolder holder;
			if (convertView == null) {
				// No convert view, so create a new view.
				holder = new ViewHolder();
				switch (type) {
				case TYPE_NORMAL:
					// The bookmark layout binds only mText1, mText3 and mWeb. mText2 and
					// mExtraIcon stay null in holders built for it.
					if (mListMode == DataActivity.TAB_BOOKMARKS) {
						convertView = mInflater.inflate(R.layout.data_item_web, null, false);
						holder.mText1 = (TextView) convertView.findViewById(R.id.datalist_text1);
						holder.mText3 = (TextView) convertView.findViewById(R.id.datalist_text2);
						holder.mWeb = (ImageView) convertView.findViewById(R.id.datalist_webicon);
					} else {
						convertView = mInflater.inflate(R.layout.data_item, null, false);
						holder.mText1 = (TextView) convertView.findViewById(R.id.datalist_text1);
						holder.mText2 = (TextView) convertView.findViewById(R.id.datalist_text2);
						holder.mText3 = (TextView) convertView.findViewById(R.id.datalist_text3);
						holder.mExtraIcon = (ImageView) convertView.findViewById(R.id.datalist_extraicon);
						holder.mWeb = (ImageView) convertView.findViewById(R.id.datalist_webicon);
					}
					/* If not running on Honeycomb or higher. */
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						/* Set list item padding. */
						convertView.setPadding(15, 12, 25, 12);
					break;

				case TYPE_HEADER:
					convertView = mInflater.inflate(R.layout.data_header, null, false);
					/* If not running on Honeycomb or higher. */
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						/* Set section header padding. */
						convertView.setPadding(15, 0, 25, 0);
					holder.mHeader = (TextView) convertView.findViewById(R.id.datalist_header);
					break;
				}
				// The holder is stored under a keyed tag so the plain tag slot stays free, and so
				// the holder can be fetched from reused views.
				convertView.setTag(R.id.id_viewholder, holder);
			} else
				// If a convert view exists, reuse the existing view holder.
				holder = (ViewHolder) convertView.getTag(R.id.id_viewholder);
			// A reused view may have been hidden by a failed build below, so it is shown again.
			convertView.setVisibility(View.VISIBLE);

			switch (type) {
			case TYPE_NORMAL:
				// Normal list view items mean data items,
				// so go to the appropriate cursor position.
				mCursor.moveToPosition(position - mSectionToOffset.get(getSectionForPosition(position)) - 1);
				// A fresh entry object is filled from the row just selected. Its final fields are
				// captured by the click listeners below.
				final MTO_Password password = new MTO_Password();
				password.setID(mCursor.getInt(mCursor.getColumnIndex("data_id")));
				password.setName(mCursor.getString(mCursor.getColumnIndex("dataName")));
				password.setDataType(mCursor.getInt(mCursor.getColumnIndex("dataType")));
				password.setPasswordID(mCursor.getInt(mCursor.getColumnIndex("_id")));
				final String form = mCursor.getString(mCursor.getColumnIndex("form"));
				// The URL column is stored encrypted and is decrypted with the master password on
				// every bind.
				final String url = mAes.decryptWithMasterPassword(mCursor.getString(mCursor
						.getColumnIndex("url")));

				// Every entry row, folder or not, carries its data id as a keyed tag.
				convertView.setTag(R.id.id_dataid, password.getID());
				// Folder rows show only the name and the extra icon.
				if (password.getDataType() == MTO_Data.TYPE_FOLDER) {
					holder.mText1.setText(password.getName());
					holder.mText2.setVisibility(View.GONE);
					holder.mText3.setVisibility(View.GONE);
					holder.mExtraIcon.setVisibility(View.VISIBLE);
					holder.mWeb.setVisibility(View.GONE);
				} else if (password.getPasswordID() > 0) {
					holder.mText1.setText(password.getName());
					if (mListMode != DataActivity.TAB_BOOKMARKS) {
						if (TextUtils.isEmpty(form))
							holder.mText2.setVisibility(View.GONE);
						else {
							holder.mText2.setText(form);
							holder.mText2.setVisibility(View.VISIBLE);
						}
						holder.mExtraIcon.setVisibility(View.GONE);
					}
					if (mListMode == DataActivity.TAB_FAVORITES) {
						holder.mExtraIcon.setImageResource(R.drawable.ic_fav_list);
						holder.mExtraIcon.setVisibility(View.VISIBLE);
						holder.mExtraIcon.setPadding(0, 8, 0, 0);
						RelativeLayout.LayoutParams extraIcon = (RelativeLayout.LayoutParams) holder.mExtraIcon
								.getLayoutParams();
						// In favorites mode the icon is pinned to the top of the row, with 8
						// pixels of top padding.
						extraIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						holder.mExtraIcon.setLayoutParams(extraIcon);
					}

					if (!TextUtils.isEmpty(url)) {
						holder.mText3.setText(url);
						holder.mText3.setVisibility(View.VISIBLE);
						holder.mWeb.setVisibility(View.VISIBLE);
						// The listener is replaced on every bind, so a recycled row opens the URL
						// of the entry it currently shows.
						holder.mWeb.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle(R.string.password_action_choose);
								builder.setCancelable(true);
								List<String> items = new ArrayList<String>();
								items.add(mContext.getString(R.string.password_action_openurl));
								items.add(mContext.getString(R.string.password_action_openurl_extern));
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
										android.R.layout.simple_list_item_1, items);
								builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										// Open in the internal browser
										if (i == 0) {
											// On extra-large screens the browser fragment replaces
											// the detail pane inside the current activity.
											// Otherwise a separate BrowserActivity is started with
											// the same values as extras.
											if (MTO.isXlarge((Activity) mContext)) {
												((DataActivity) mContext).displayDetailImage(false);

												Bundle args = new Bundle();
												args.putInt("dataId", password.getID());
												args.putInt("passwordId", password.getPasswordID());
												args.putString("passwordName", password.getName());
												args.putBoolean("showFieldBar", false);
												args.putString("url", url);

												BrowserActivity.BrowserFragment browser = new BrowserActivity.BrowserFragment();
												browser.setArguments(args);

												FragmentTransaction ft = ((FragmentActivity) mContext)
														.getSupportFragmentManager().beginTransaction();
												ft.replace(R.id.data_detail, browser);
												ft.commit();
											} else {
												Intent openURL = new Intent(mContext, BrowserActivity.class);
												openURL.putExtra("dataId", password.getID());
												openURL.putExtra("passwordId", password.getPasswordID());
												openURL.putExtra("passwordName", password.getName());
												openURL.putExtra("showFieldBar", false);
												openURL.putExtra("url", url);
												mContext.startActivity(openURL);
											}
										}
										// Open in an external browser
										else if (i == 1) {
											try {
												String openurl = url;
												if (!url.startsWith("http://") && !url.startsWith("https://"))
													openurl = "http://" + url;
												Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(openurl));
												mContext.startActivity(browse);
												// Quick access starts only after the browser intent
												// was launched. If the launch throws, quick access
												// is skipped.
												startQuickAccess(password.getPasswordID());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
								final AlertDialog dialog = builder.show();
								dialog.show();
							}
						});
					} else {
						// Rows without a URL clear and hide the URL line and the web icon.
						holder.mText3.setText("");
						holder.mText3.setVisibility(View.GONE);
						holder.mWeb.setVisibility(View.GONE);
					}
				}
				break;

			case TYPE_HEADER:
				// Section headers are given by the data adapter.
				final String header = (String) getSections()[getSectionForPosition(position)];
				holder.mHeader.setText(header);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// If the failure came before any view existed, a blank view is created so a non-null
			// view is still returned.
			if (convertView == null)
				convertView = new View(mContext);
			
			// Hide the item that could not be built.
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void startQuickAccess(int passwordID) {
		// Runs only when the repository's inactive time is positive and the quick access browser
		// setting parses as true.
		if (MTO.getRepository().getInactiveTime() > 0
				&& Boolean.parseBoolean(MTO_AndroidSettings.getPropertyValue(MTO_AndroidSettings.QUICKACCESS_BROWSER))) {
			// Field values are collected into parcelable QuickAccessData items, each value
			// encrypted again with the master password before it is sent.
			ArrayList<MTO_PasswordField> fields = MTO_PasswordField.getAllPasswordFields(passwordID, true);
			Intent quickaccess = new Intent(mContext, QuickAccessService.class);
			ArrayList<QuickAccessData> data = new ArrayList<QuickAccessData>();

			// Field types 2 to 5 carry no value for quick access.
			for (MTO_PasswordField field : fields)
				if (field.getType() != MTO_CheckBox.CHECKBOX
						&& field.getType() != MTO_Spinner.SPINNER
						&& field.getType() != MTO_DateEdit.DATE
						&& field.getType() != MTO_HeaderText.HEADER && !TextUtils.isEmpty(field.getValue()))
					data.add(new QuickAccessData(field.getPosition(), field.getName(), field.getLabel(),
							new MTO_Aes().encryptWithMasterPassword(field.getValue())));

			// The service receives the list under the extra key "data".
			quickaccess.putParcelableArrayListExtra("data", data);
			mContext.startService(quickaccess);
		}
	}

	@Override
	public int getPositionForSection(int section) {
		int position;
		try {
			// A section without entries resolves to the next used section's header. With A and B
			// used, '#' maps to position 0 and any letter after B maps to getCount().
			if (!mSectionToOffset.containsKey(section)) {
				// Find the next used section.
				int i = 0;
				int maxLength = mUsedSectionNumbers.length;
				while (i < maxLength && section > mUsedSectionNumbers[i])
					i++;
				if (i == maxLength)
					position = getCount();
				else
					position = mIndexer.getPositionForSection(mUsedSectionNumbers[i])
							+ mSectionToOffset.get(mUsedSectionNumbers[i]);
			} else {
				// A used section's header position is the indexer's cursor position plus the
				// section's offset, for example B gives 2 + 1 = 3.
				position = mIndexer.getPositionForSection(section) + mSectionToOffset.get(section);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, position 0 is returned.
			position = 0;
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section;
		try {
			int i = 0;
			int maxLength = mUsedSectionNumbers.length;
		    // Counts how many headers lie at or before the position. Position 2 passes only A's
		    // header at 0, so i becomes 1 and the section is A. Position 4 also passes B's header
		    // at 3, giving B.
		    while (i < maxLength && (position >= mSectionToPosition.get(mUsedSectionNumbers[i])))
		    	i++;
			// A position before the first header is assigned to the first used section.
			if (i == 0)
				section = mUsedSectionNumbers[i];
			else
				section = mUsedSectionNumbers[i - 1];
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, section 0 is returned.
			section = 0;
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		// Null is returned until a non-null cursor has been indexed.
		return mIndexer != null ? mIndexer.getSections() : null;
	}
}
