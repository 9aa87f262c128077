/*
 * Hosts the main list screen: four tabbed DataFragment lists (all passwords, favorites, bookmarks,
 * folder-based passwords) in a ViewPager. On wide layouts it also has a detail pane that shows
 * password or folder fragments in place of separate activities. Other screens report changes by
 * setting the public static flags. onResume consumes each flag once and passes it on to the
 * registered IOnDataListener fragments through the notify methods. Folder navigation state lives
 * in the shared DataFragment.sBackStack, whose last entry is the folder currently shown. Creating,
 * showing folders, AirPass and menu visibility all read that last entry.
 */
package de.calrifen.psr.data;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.airpass.AirPassActivity;
import de.calrifen.psr.browser.BrowserActivity;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.folder.FolderActivity;
import de.calrifen.psr.folder.FolderEditActivity;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.password.PasswordEditActivity;
import de.calrifen.psr.repository.RepositorySelectionActivity;
import de.calrifen.psr.repository.RepositorySettingsActivity;

import java.util.ArrayList;

/**
 * Main Screen Activity which provides all lists
 */
public class DataActivity extends MTO_Activity {

    // List Modes
    public static final int TAB_ALLPASSWORDS = 0, TAB_FAVORITES = 1, TAB_BOOKMARKS = 2, TAB_PASSWORD = 3;

    // members
    private ViewPager viewpager;
    /**
     * Cached by init so the tab navigation is configured only once per activity instance.
     */
    private ActionBar actionbar;
    /**
     * Null when the layout has no detail pane. Every method branches on this to choose between
     * fragment replacement and starting a separate activity.
     */
    private RelativeLayout mDetailLayout;
    /**
     * Index of the tab to reselect in init. It is restored from the saved state and updated by
     * notifyTabChanged.
     */
    private int mSelectedTab;

    // refresh flags which are handled in onResume
    public static boolean sClearBackstack, sReloadActivity, sReloadListFragment, sPasswordMoved, sFolderDeleted,
            sFolderChanged;

    // backstack listener
    private IOnBackKeyListener onBackListener;

    // data listener
    private ArrayList<IOnDataListener> mOnDataListener = new ArrayList<DataActivity.IOnDataListener>();
    /**
     * Id of the item last shown in the detail pane. notifyDataRefreshed reuses it to rebuild the
     * detail fragment after data changes.
     */
    private int mDetailDataId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        
        // detail layout
        mDetailLayout = (RelativeLayout)findViewById(R.id.data_detail);

        // get selected tab
        try {
            if (savedInstanceState != null) {
                // Reads the index written under "tab" by onSaveInstanceState. Any failure falls
                // back to the all-passwords tab.
                mSelectedTab = savedInstanceState.getInt("tab");
            } else {
                mSelectedTab = TAB_ALLPASSWORDS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSelectedTab = TAB_ALLPASSWORDS;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionbar = getActionBar();

        // inflate menu
        getMenuInflater().inflate(R.menu.datalist_optionsmenu, menu);

        // display folder button
        if (actionbar.getSelectedNavigationIndex() == TAB_PASSWORD) {
            // The folder button appears only on the folder tab and only when the last back stack
            // entry has a positive id, which means a concrete folder is open. That same entry is
            // what mi_display_folder later opens.
            menu.findItem(R.id.mi_display_folder).setVisible(
                    DataFragment.sBackStack != null && DataFragment.sBackStack.size() > 0
                            && DataFragment.sBackStack.get(DataFragment.sBackStack.size() - 1).getId() > 0);
        }

        // display menu item for AirPass if activated
        if (MTO.getRepository().getAirPassEnabled() && isCurrentListNotEmpty()) {
            // AirPass needs the repository setting and a non-empty current list. It is never
            // offered on the bookmarks tab, for which isCurrentListNotEmpty always returns false
            // anyway.
            menu.findItem(R.id.mi_airpass).setVisible(
                    actionbar.getSelectedNavigationIndex() == TAB_PASSWORD
                            || actionbar.getSelectedNavigationIndex() == TAB_ALLPASSWORDS
                            || actionbar.getSelectedNavigationIndex() == TAB_FAVORITES);
        } else {
            menu.findItem(R.id.mi_airpass).setVisible(false);
        }

        // display create only when password list or all passwords list is active tab
        menu.findItem(R.id.mi_create).setVisible(
                actionbar.getSelectedNavigationIndex() == TAB_PASSWORD || actionbar
                        .getSelectedNavigationIndex() == TAB_ALLPASSWORDS);

        // The create item (above) is visible only on the folder and all-passwords tabs, matching
        // the two creation paths in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the folder tab, "create" asks whether to make a password or a folder inside the
        // current folder. On all-passwords there is no current folder, so the user picks a target
        // folder first.
        switch (item.getItemId()) {
            case R.id.mi_create:
                // display password creation
                if (getActionBar().getSelectedNavigationIndex() == TAB_PASSWORD)
                    createDataDialog();
                else
                    createFolderSelectionDialog();
                return true;
            // Hides the placeholder image before showing the currently open folder's details.
            case R.id.mi_display_folder:
                // disable the detail activity
                displayDetailImage(false);
                // call showFolder with current ID
                showFolder(DataFragment.sBackStack.get(DataFragment.sBackStack.size() - 1).getId(), 0);
                return true;
            // start AirPass widget configuration
            case R.id.mi_airpass:
                // Does nothing unless AirPass is enabled. The menu item is hidden in that case
                // anyway.
                configAirPass();
                return true;
            case R.id.mi_settings:
                // open settings activity
                showSettings();
                return true;
            case R.id.mi_logout:
                // logout from current repository, close repository and reset
                // uploader connection, reset master password
                disconnect();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tells AirPassActivity which list to use through "listMode" (the tab index). On the folder
     * tab it also sends "parentId": the id of the last back stack entry when the stack is deeper
     * than the root, otherwise 0. isCurrentListNotEmpty uses the same rule, so the two must stay
     * in step.
     */
    private void configAirPass() {
        if (MTO.getRepository().getAirPassEnabled()) {
            ActionBar actionbar = getActionBar();
            // create config intent
            Intent intent = new Intent(this, AirPassActivity.class);
            intent.putExtra("listMode", actionbar.getSelectedNavigationIndex());
            // add folder id if tab is password
            if (actionbar.getSelectedNavigationIndex() == TAB_PASSWORD) {
                if (DataFragment.sBackStack.size() > 1)
                    intent.putExtra("parentId", DataFragment.sBackStack.get(DataFragment.sBackStack.size() - 1).getId());
                else
                    intent.putExtra("parentId", 0);
            }
            // start config activity
            startActivity(intent);
        }
    }

    // check if the current data list is not empty
    private boolean isCurrentListNotEmpty() {
        // Any exception, such as a null back stack, makes this report an empty list, which hides
        // the AirPass item.
        try {
            switch (getActionBar().getSelectedNavigationIndex()) {
                case TAB_ALLPASSWORDS:
                    return MTO_Password.getAllPasswords(false).size() > 0;
                case TAB_FAVORITES:
                    return MTO_Password.getAllFavorites(false).size() > 0;
                case TAB_BOOKMARKS:
                    // Bookmarks always count as empty, so AirPass is never offered there.
                    return false;
                case TAB_PASSWORD:
                    // With only the root entry on the stack, parent 0 is queried. Example: stack
                    // [root, folder 7] queries parent 7.
                    int parentId = 0;
                    if (DataFragment.sBackStack.size() > 1)
                        parentId = DataFragment.sBackStack.get(DataFragment.sBackStack.size() - 1).getId();

                    return MTO_Password.getAllPasswordsForParent(parentId, false).size() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on every onResume. The null checks ensure the action bar and tabs are built only once,
     * while tab reselection and the detail image update run every time.
     */
    private void init() {
        try {
            // intialize actionbar
            if (actionbar == null) {
                actionbar = getActionBar();
                actionbar.setDisplayShowTitleEnabled(false);
                actionbar.setDisplayShowHomeEnabled(false);
                actionbar.setIcon(R.drawable.ic_search);
                actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            }

            // initialize viewpager
            if (viewpager == null) {
                viewpager = (ViewPager)findViewById(R.id.pager);
                // A limit of 4 keeps all four tab fragments alive, so their listeners stay
                // registered and each tab keeps its state while switching.
                viewpager.setOffscreenPageLimit(4);

                // initialize viewpager adapter
                MTO_DataTabsAdapter tabsadapter = new MTO_DataTabsAdapter(this, actionbar, viewpager);

                // AllPasswords Tab
                Bundle data = new Bundle();
                // The "listmode" argument tells each DataFragment which list to show. Tabs are
                // added in TAB_* order because the selected navigation index is compared directly
                // with those constants everywhere.
                data.putInt("listmode", TAB_ALLPASSWORDS);
                tabsadapter.addTab(actionbar.newTab().setIcon(R.drawable.ic_allpasswords_light), DataFragment.class, data);

                // Favorites Tab
                Bundle data1 = new Bundle();
                data1.putInt("listmode", TAB_FAVORITES);
                tabsadapter.addTab(actionbar.newTab().setIcon(R.drawable.ic_favorite_tab), DataFragment.class, data1);

                // Bookmarks Tab
                Bundle data2 = new Bundle();
                data2.putInt("listmode", TAB_BOOKMARKS);
                tabsadapter.addTab(actionbar.newTab().setIcon(R.drawable.ic_web_light), DataFragment.class, data2);

                // Passwords Tab
                Bundle data3 = new Bundle();
                data3.putInt("listmode", TAB_PASSWORD);
                tabsadapter.addTab(actionbar.newTab().setIcon(R.drawable.ic_password_light), DataFragment.class, data3);

                // reinitialize tabs
                tabsadapter.notifyDataSetChanged();
            }

            //show last used tab
            actionbar.setSelectedNavigationItem(mSelectedTab);
            
            // update detail image if detail layout exists
            if (mDetailLayout != null) {
                // only display background image if there is no PasswordFragment,
                // FolderFragment or BrowserFragment active
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The placeholder image shows only while the detail pane holds none of the
                // password, folder or browser fragments.
                displayDetailImage(!(fragmentManager.findFragmentById(R.id.data_detail) instanceof PasswordActivity.PasswordFragment)
                        && !(fragmentManager.findFragmentById(R.id.data_detail) instanceof FolderActivity.FolderFragment)
                        && !(fragmentManager.findFragmentById(R.id.data_detail) instanceof BrowserActivity.BrowserFragment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static flags are set by other screens while this activity is in the background. Each is
     * handled here and then reset so it takes effect exactly once. init must run first so the tabs
     * and listeners exist before they are notified.
     */
    @Override
    protected void onResume() {
        super.onResume();

        init();

        // backstack needs to be cleared
        if (sClearBackstack) {
            // clear item backstack and refresh activity
            DataFragment.sBackStack = null;
            // Replaces the folder navigation with a single root entry, making the folder tab start
            // again at the top level.
            DataFragment.sBackStack = new ArrayList<DataFragment.MTO_BackStackEntry>();
            DataFragment.sBackStack.add(new DataFragment.MTO_BackStackEntry(new MTO_Data()));
            // true hides the detail pane, because the item it showed may no longer be reachable.
            notifyDataRefreshed(true);

            sClearBackstack = false;
        }

        // activity needs a complete refresh
        if (sReloadActivity) {
            // A full refresh also removes the detail pane.
            notifyDataRefreshed(true);
            sReloadActivity = false;
        }

        // list fragment only needs a reload
        if (sReloadListFragment) {
            // false keeps the detail pane but rebuilds it with mDetailDataId so it shows current
            // data.
            notifyDataRefreshed(false);
            sReloadListFragment = false;
        }

        // password was moved -> notify all listeners to reload the listviews
        if (sPasswordMoved) {
            notifyPasswordMoved();
            sPasswordMoved = false;
        }

        // folder was deleted -> notify all listeners to reload the listviews
        if (sFolderDeleted) {
            notifyFolderDeleted();
            sFolderDeleted = false;
        }

        // folder was changed -> notify all listeners to reload the listviews
        if (sFolderChanged) {
            notifyFolderChanged();
            sFolderChanged = false;
        }

        // notify OptionsMenu to refresh
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // The tab index is saved after the superclass state, under the key onCreate reads
            // back.
            super.onSaveInstanceState(outState);

            // save selected tab
            outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the folder tab, back steps up the folder stack through the registered listener, and
        // returning false skips super. On every other tab, back instead asks whether to
        // disconnect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActionBar().getSelectedNavigationIndex() == TAB_PASSWORD) {
                onBackPressed();
                return false;
            } else {
                disconnect();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirmation of disconnect
     */
    public void disconnect() {
        // create confirmation dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.data_disconnect_title).setMessage(getResources().getString(R.string.data_disconnect))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // reset all neccessary data
                        DataFragment.sBackStack = null;
                        // Confirming clears the session's shared static state (back stack, client,
                        // current repository and master password), so nothing from the repository
                        // survives logout.
                        RepositorySettingsActivity.SettingsListFragment.sDbxClient = null;
                        MTO.setRepository(null);
                        MTO_Aes.setMasterPassword("");

                        // Makes the repository selection list reload when it becomes visible again
                        // after this activity finishes.
                        RepositorySelectionActivity.RepositorySelectionFragment.sReloadRepositoryList = true;
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // close the dialog
                        dialog.dismiss();
                    }
                });
        // display dialog
        builder.show();
    }

    /**
     * Display Settings activity
     */
    public void showSettings() {
        startActivity(new Intent(this, RepositorySettingsActivity.class));
    }

    /**
     * Called when a password/folder item in the DataList is clicked Start
     * PasswordActivity for the clicked element
     */
    public void showPassword(int dataId, int parentId, String name) {
        // dataId 0 means "create new inside parentId". This is allowed only if that folder has a
        // form assigned; otherwise a toast explains why nothing happens.
        if (dataId == 0) {
            // check if parentfolder has an form assigned
            if (MTO_Folder.checkIfFolderHasForm(parentId)) {
                Intent intent = new Intent(this, PasswordEditActivity.class);
                intent.putExtra("parentFolderId", parentId);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.notification_folder_unassigned), Toast.LENGTH_SHORT).show();
            }
        } else {
            // In two-pane mode the password is shown in the detail pane and its id is remembered
            // for later refreshes. Otherwise PasswordActivity is started with the same extras.
            if (mDetailLayout != null) {
                mDetailDataId = dataId;
                Bundle data = new Bundle();
                data.putInt("dataId", dataId);
                data.putString("dataName", name);
                // add detail fragment
                PasswordActivity.PasswordFragment fragment = new PasswordActivity.PasswordFragment();
                fragment.setArguments(data);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.data_detail, fragment);
                ft.commit();
            } else {
                Intent intent = new Intent(this, PasswordActivity.class);
                intent.putExtra("dataId", dataId);
                intent.putExtra("dataName", name);
                startActivity(intent);
            }
        }
    }

    /**
     * Start FolderActivity
     */
    public void showFolder(int dataId, int parentId) {
        // dataId == 0 -> new folder created
        if (dataId == 0) {
            // dataId 0 opens the editor in new-folder mode under parentId rather than showing an
            // existing folder.
            Intent intent = new Intent(this, FolderEditActivity.class);
            intent.putExtra("newFolder", true);
            intent.putExtra("parentId", parentId);
            startActivity(intent);
        } else {
            // Mirrors showPassword: two-pane layouts replace the detail fragment and record
            // mDetailDataId, while other layouts start FolderActivity.
            if (mDetailLayout != null) {
                mDetailDataId = dataId;
                Bundle data = new Bundle();
                data.putInt("dataId", dataId);
                // add detail fragment
                FolderActivity.FolderFragment fragment = new FolderActivity.FolderFragment();
                fragment.setArguments(data);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.data_detail, fragment);
                ft.commit();
            } else {
                Intent intent = new Intent(this, FolderActivity.class);
                intent.putExtra("dataId", dataId);
                startActivity(intent);
            }
        }
    }

    // display or hide detail image if device is large screen
    public void displayDetailImage(boolean visible) {
        // only on xlarge screens
        if (MTO.isXlarge(this)) {
            // Shows the gradient plus only the image matching the current tab, or hides all of
            // them when visible is false. Non-xlarge screens are left untouched.
            ActionBar actionbar = getActionBar();
            ((ImageView)findViewById(R.id.gradient)).setVisibility(visible ? View.VISIBLE : View.GONE);
            ((ImageView)findViewById(R.id.data_img_allpasswords)).setVisibility(actionbar.getSelectedNavigationIndex() == TAB_ALLPASSWORDS
                    && visible ? View.VISIBLE : View.GONE);
            ((ImageView)findViewById(R.id.data_img_favorites)).setVisibility(actionbar.getSelectedNavigationIndex() == TAB_FAVORITES
                    && visible ? View.VISIBLE : View.GONE);
            ((ImageView)findViewById(R.id.data_img_bookmarks)).setVisibility(actionbar.getSelectedNavigationIndex() == TAB_BOOKMARKS
                    && visible ? View.VISIBLE : View.GONE);
            ((ImageView)findViewById(R.id.data_img_passwords)).setVisibility(actionbar.getSelectedNavigationIndex() == TAB_PASSWORD
                    && visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Hide detail fragment
     */
    public void hideDetail() {
        // hide detail fragment when it was added
        if (getSupportFragmentManager().findFragmentById(R.id.data_detail) != null) {
            // The image is restored before the fragment is removed, so the pane never appears
            // empty. Nothing happens if no detail fragment exists.
            displayDetailImage(true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(getSupportFragmentManager().findFragmentById(R.id.data_detail));
            ft.commit();
        }
    }

    /**
     * Creates an selection dialog for an folder to put the new element in
     */
    public void createFolderSelectionDialog() {
        // set folderlist adapter with all folders
        final MTO_FolderSelectionAdapter adapter = new MTO_FolderSelectionAdapter(this, MTO_Folder.getAllFolders(true));

        // set searchview layout
        View searchlayout = getLayoutInflater().inflate(R.layout.searchview, null, false);
        // Typing in this field filters the folder adapter, so long folder lists can be narrowed
        // down.
        final EditText search = (EditText)searchlayout.findViewById(R.id.search);

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.data_folder_selection_title);
        builder.setCancelable(true);
        // set searchlayout
        builder.setView(searchlayout);
        // Choosing a folder takes the create path of showPassword (id 0) with that folder as
        // parent. The which index refers to the adapter's current, possibly filtered, items.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // create a new password in the selected folder
                showPassword(0, adapter.getItem(which).getID(), "");
            }
        });

        // set listener for fast search for folder
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter the listview
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // display dialog
        AlertDialog dialog = builder.show();
        // Resizing for the soft keyboard keeps the list usable while the search field has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getListView().setTextFilterEnabled(true);
        dialog.show();
    }

    /**
     * Creates an selection dialog to select what should be created
     */
    public void createDataDialog() {
        // The order of these labels defines the click positions: 0 creates a password and 1
        // creates a folder.
        String[] selection = {getString(R.string.data_creation_password), getString(R.string.data_creation_folder)};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, selection);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.data_creation);
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // on position 0 element will be created
                switch (which) {
                    case 0:
                        // create an element
                        showPassword(0, DataFragment.sBackStack.get(DataFragment.sBackStack.size() - 1).getId(), "");
                        // Both options use the last back stack entry as the parent, so items are
                        // created in the folder currently open on the folder tab.
                        break;
                    case 1:
                        // create an folder
                        showFolder(0, DataFragment.sBackStack.get(DataFragment.sBackStack.size() - 1).getId());
                        break;
                    default:
                        break;
                }
            }
        });

        // display dialog
        AlertDialog dialog = builder.show();
        dialog.show();
    }

    // interface for backstack - is called when backkey is pressed
    public interface IOnBackKeyListener {
        /**
         * Implemented by the active list fragment to pop its folder stack.
         */
        public void onBackPressed();
    }

    /**
     * Add BackKey Listener
     */
    public void addOnBackKeyListener(IOnBackKeyListener listener) {
        // Only one back listener is kept; a new registration replaces the previous one.
        onBackListener = listener;
    }

    /**
     * Delete BackKey Listener
     */
    public void removeIOnBackKeyListener(IOnBackKeyListener listener) {
        // Clears the listener whatever argument is passed.
        onBackListener = null;
    }

    /**
     * Back handling is left entirely to the registered listener; the superclass behaviour is not
     * invoked.
     */
    @Override
    public void onBackPressed() {
        // call listener
        onBackListener.onBackPressed();
    }

    // define the data change listener inteface
    public interface IOnDataListener {
        // data was changed -> reload the whole activity
        public abstract void onDataChanged();

        // reload DataFragment after Tab was changed
        public void onTabChanged(boolean reloadFragment);

        // folder was deleted
        public void onFolderDeleted();

        // passwords were moved -> update relationships
        public void onPasswordMoved();

        // folder name was changed -> reload listview
        public void onFolderChanged();
    }

    /**
     * Add OnDataListener
     */
    public void addOnDataListener(IOnDataListener listener) {
        // Every registered listener receives all notify calls, in the order of registration.
        mOnDataListener.add(listener);
    }

    /**
     * Delete OnDataListener
     */
    public void removeOnDataListener(IOnDataListener listener) {
        mOnDataListener.remove(listener);
    }

    /**
     * Notify all IOnDataListener to do needed operations
     * 
     * @param restartActivity
     */
    public void notifyDataRefreshed(boolean restartActivity) {
        // hide detail fragment when it exists
        if (mDetailLayout != null) {
            // A full restart removes the detail pane. Otherwise a fresh fragment of the same type
            // is built from mDetailDataId, so the pane reloads the item's current data. Other
            // detail contents, such as a browser, are left as they are.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (restartActivity)
                hideDetail();
            else {
                // show next detail
                FragmentManager fragmentManager = getSupportFragmentManager();
                Bundle data = new Bundle();
                data.putInt("dataId", mDetailDataId);
                if (fragmentManager.findFragmentById(R.id.data_detail) instanceof PasswordActivity.PasswordFragment) {
                    PasswordActivity.PasswordFragment fragment = new PasswordActivity.PasswordFragment();
                    fragment.setArguments(data);
                    ft.replace(R.id.data_detail, fragment);
                    ft.commit();
                } else if (fragmentManager.findFragmentById(R.id.data_detail) instanceof FolderActivity.FolderFragment) {
                    FolderActivity.FolderFragment fragment = new FolderActivity.FolderFragment();
                    fragment.setArguments(data);
                    ft.replace(R.id.data_detail, fragment);
                    ft.commit();
                }
            }
        }

        // notify listener that an data operation has occured
        for (IOnDataListener listener : mOnDataListener) {
            // Listeners are told only after the detail pane has been dealt with.
            listener.onDataChanged();
        }
    }

    /**
     * Notify all IOnDataListener that an folder was deleted
     */
    public void notifyFolderDeleted() {
        // notify listener that an data operation has occured
        for (IOnDataListener listener : mOnDataListener) {
            // Sent by onResume when sFolderDeleted was set.
            listener.onFolderDeleted();
        }
    }

    /**
     * Notify all IOnDataListener that passwords were moved to another folder
     */
    public void notifyPasswordMoved() {
        // notify listener that an data operation has occured
        for (IOnDataListener listener : mOnDataListener) {
            // Sent by onResume when sPasswordMoved was set, so lists can update their parent
            // relations.
            listener.onPasswordMoved();
        }
    }

    /**
     * Notify all IOnDataListener that a folder has changed
     */
    public void notifyFolderChanged() {
        // notify listener that an data operation has occured
        for (IOnDataListener listener : mOnDataListener) {
            // Sent by onResume when sFolderChanged was set, for example after a rename.
            listener.onFolderChanged();
        }
    }

    /**
     * Notify all IOnDataListener that selected tab has changed, optionally
     * dismissing the detail layout
     * 
     * @param reloadFragment
     * @param dismissDetail
     */
    public void notifyTabChanged(boolean reloadFragment, boolean dismissDetail) {
        // save selected tab to retrieve it after screen changes orientation
        mSelectedTab = actionbar.getSelectedNavigationIndex();

        // selected index has changed -> sReloadListFragment must be reseted
        sReloadListFragment = false;

        // hide detail when it exists
        if (dismissDetail) {
            // hideDetail shows the image only when a fragment existed. The following call makes
            // the image match the newly selected tab in every case.
            hideDetail();
            displayDetailImage(true);
        }

        // notify listener that an data operation has occured
        for (IOnDataListener listener : mOnDataListener) {
            // reloadFragment is passed on unchanged; each listener decides what to reload.
            listener.onTabChanged(reloadFragment);
        }
    }
}
