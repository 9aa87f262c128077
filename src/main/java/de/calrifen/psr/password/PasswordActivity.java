/*
 * Shows one stored password entry as a scrolling list of its form fields, framed by a header (form
 * name and dates) and a footer (folders, comments, rights). The activity puts a PasswordFragment
 * into its content area and passes it the dataId and dataName extras. The fragment puts a fresh
 * MTO_Password into the shared PasswordHelper.sPassword. A PasswordLoader AsyncTask then loads the
 * password and its fields off the UI thread, and on the UI thread installs header, footer and
 * adapter and marks the fragment loaded. Only after loading do the options items that depend on
 * the password's permissions appear. Row clicks open a dialog chosen by field type, and public
 * helpers copy, browse, mail, dial or text a value. The static sReloadFragment flag makes the next
 * onResume rebuild everything, and onDestroy clears PasswordHelper.sPassword.
 */
package de.calrifen.psr.password;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.airpass.AirPassActivity;
import de.calrifen.psr.browser.BrowserActivity;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.formularfield.MTO_CheckBox;
import de.calrifen.psr.formularfield.MTO_DateEdit;
import de.calrifen.psr.formularfield.MTO_EditDecimal;
import de.calrifen.psr.formularfield.MTO_EditMemo;
import de.calrifen.psr.formularfield.MTO_EditNumber;
import de.calrifen.psr.formularfield.MTO_EditPassword;
import de.calrifen.psr.formularfield.MTO_EditText;
import de.calrifen.psr.formularfield.MTO_HeaderText;
import de.calrifen.psr.formularfield.MTO_Policy;
import de.calrifen.psr.formularfield.MTO_Spinner;
import de.calrifen.psr.geofav.GeoFavActivity;
import de.calrifen.psr.quickaccess.QuickAccessData;
import de.calrifen.psr.quickaccess.QuickAccessService;
import de.calrifen.psr.repository.MTO_AndroidSettings;
import de.calrifen.psr.repository.MTO_Repository;

import java.util.ArrayList;
import java.util.Locale;

public class PasswordActivity extends MTO_Activity
{
    /**
     * Static, so any screen can set it; the next PasswordFragment.onResume then runs setupFragment
     * again and resets it to false.
     */
    public static boolean sReloadFragment = false;

    /**
     * Expects the intent extras
     * <li>dataName: Name of displayed data
     * <li>dataId: id of password
     */
    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        /* setup actionbar */
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags at once, so after this only the custom view
        // is shown in the action bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        /*
         * create a view that will be displayed instead of home button (left
         * up), and set an onclick listener to trigger the finish() method of the
         * activity, click on "home" now closes activity instead of opening an
         * other.
         */
        View customView = getLayoutInflater().inflate(
                R.layout.actionbar_homebutton, null);

        // The custom view shows a back arrow in place of the app icon.
        ImageView imageView = (ImageView) customView
                .findViewById(R.id.home_icon);
        imageView.setImageResource(R.drawable.ic_nav_prev_light);
        customView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        actionbar.setCustomView(customView);

        FragmentManager fm = getSupportFragmentManager();
        // On re-creation, for example after rotation, the fragment manager has already restored
        // the fragment into the content area, so a second one is only added when none is found.
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        if (fragment == null)
        {
            fragment = new PasswordFragment();
            /*
             * give all passed parameters from bundle etc to fragment now, after
             * creation
             */
            Bundle data = new Bundle();

            // The intent must carry extras, otherwise getExtras() is null and this line throws; a
            // missing dataId key yields 0.
            data.putInt("dataId", getIntent().getExtras().getInt("dataId"));
            data.putString("dataName",
                    getIntent().getExtras().getString("dataName"));
            fragment.setArguments(data);

            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Lists the fields of PasswordHelper.sPassword, one row each, and handles row clicks itself
     * through onItemClick.
     */
    public static class PasswordFragment extends ListFragment implements
            AdapterView.OnItemClickListener
    {
        /**
         * Passed as request code when the edit screen is started from the options menu.
         */
        private static final int REQUESTCODE_REFRESH = 5;

        /**
         * Filled by PasswordLoader in the background; the adapter renders this same list object,
         * so a row's id is an index into it.
         */
        private ArrayList<MTO_PasswordField> mFields;
        /**
         * Holds only the loader started by removeLoginAssignments; onPause and the AirPass, edit
         * and delete menu handlers cancel it when it is set.
         */
        private PasswordLoader mPasswordLoader;
        private RelativeLayout mHeaderLayout;
        private LinearLayout mFooterLayout;
        /**
         * At most one clipboard-clearing countdown; a new copy cancels the previous one before
         * starting its own.
         */
        private CountDownTimer mTimer;
        /**
         * The first Menu handed to onCreateOptionsMenu, kept so item visibility can be changed
         * later from menu handlers and from row rendering.
         */
        private Menu mMenu;
        /**
         * mLoginAssigned becomes true while rendering any row whose field has an element ID or
         * element name; mLoaded becomes true only in onPostExecute after a successful load.
         */
        private boolean mLoginAssigned, mLoaded;

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            // Run here and not earlier because setup needs the activity's action bar and the
            // fragment's list view, and both exist only at this point.
            setupFragment();
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            
            // Other code that reads the shared password after this fragment is gone gets null.
            PasswordHelper.sPassword = null;
        }

        @Override
        public void onResume()
        {
            super.onResume();
            if (sReloadFragment)
            {
                // Rebuilds the list from scratch, for example after another screen has changed the
                // password and set the flag.
                setupFragment();
                sReloadFragment = false;
            }
        }

        private void setupFragment()
        {
            // Resetting this keeps the permission-dependent menu items untouched until the new
            // load completes.
            mLoaded = false;

            setupListView();
            // Shows the ListFragment's progress indicator instead of the list until onPostExecute
            // reveals it again.
            setListShown(false);

            /* initiate password */
            PasswordHelper.sPassword = new MTO_Password();
            // The shared password object is replaced on every setup, so earlier references to it
            // no longer reflect this screen.
            PasswordHelper.sPassword.setID(getArguments().getInt("dataId", 0));
            PasswordHelper.sPassword.setName(getArguments().getString(
                    "dataName"));

            // On screens that are not extra large, the title goes into the home_text view of the
            // action bar's custom view.
            if (!MTO.isXlarge(getActivity()))
            {
                ((TextView) getActivity().getActionBar().getCustomView()
                        .findViewById(R.id.home_text)).setText(PasswordHelper.sPassword
                        .getName());
            }

            /* save the id of the fragment for later lookup via the fragment manager */
            PasswordHelper.sPasswordFragmentId = getId();

            // Turns on onCreateOptionsMenu for this fragment; the items are refined once mLoaded
            // is true.
            setHasOptionsMenu(true);

            /* setup loader */
            PasswordLoader passwordLoader = new PasswordLoader();
            // This loader is only kept in a local variable, so it is never stored in
            // mPasswordLoader.
            passwordLoader.execute();
        }

        @Override
        public void onPause()
        {
            super.onPause();

            if (mPasswordLoader != null)
            {
                // Cancelling lets the pending load stop before its results are applied to a paused
                // fragment.
                mPasswordLoader.cancel(true);
                mPasswordLoader = null;
            }
        }

        private void setupListView()
        {
            /* remove adapter before adding new one */
            if (getListView() != null)
            {
                // Clearing the adapter here, and again in onPostExecute, keeps the list without an
                // adapter while header and footer views are added.
                setListAdapter(null);
            }
            float scale = getResources().getDisplayMetrics().density;
            int padding_left = 0;
            int padding_right = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Converts 12 dp to pixels, with +0.5 rounding to the nearest pixel: density 2.0
                // gives 24.5, so 24 px; density 1.5 gives 18.5, so 18 px.
                padding_left = (int) (12 * scale + 0.5f);
                padding_right = padding_left;
                // Scroll bars are drawn inside the padded edge area rather than over the rows.
                getListView().setScrollBarStyle(
                        View.SCROLLBARS_OUTSIDE_INSET);
            }
            // Below Honeycomb the list itself has no side padding; rows and header set fixed pixel
            // padding there instead.
            getListView().setPadding(padding_left, 0, padding_right, 0);

            getListView().setOnItemClickListener(this);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            if (mMenu == null)
            {
                // Later calls reuse this first menu even when another Menu is passed in.
                mMenu = menu;
            }

            // The mi_edit item serves as a marker that the resource is already inflated, so
            // repeated calls do not add duplicate items.
            if (mMenu.findItem(R.id.mi_edit) == null)
            {
                inflater.inflate(R.menu.password_optionsmenu, mMenu);
            }

            // AirPass visibility follows the repository setting on every call, whether or not
            // loading has finished.
            mMenu.findItem(R.id.mi_airpass).setVisible(
                    MTO.getRepository().getAirPassEnabled());

            // Before loading, the items below keep whatever visibility the menu resource gives
            // them.
            if (mLoaded)
            {
                // Delete and edit appear only when the loaded password grants these rights.
                mMenu.findItem(R.id.mi_delete).setVisible(PasswordHelper.sPassword.getCanDelete());
                mMenu.findItem(R.id.mi_edit).setVisible(PasswordHelper.sPassword.getCanEdit());
                mMenu.findItem(R.id.mi_quickaccess).setVisible(true);
                mMenu.findItem(R.id.mi_remove_assignments).setVisible(mLoginAssigned);
                mMenu.findItem(R.id.mi_favorite).setVisible(true);
                mMenu.findItem(R.id.mi_favorite).setIcon(
                        PasswordHelper.sPassword.getIsFav() ? R.drawable.ic_favorite_light
                                : R.drawable.ic_nofavorite);

                MenuItem geofavItem = mMenu.findItem(R.id.mi_geofav);
                // Location-based favorites are offered only for passwords that are favorites.
                geofavItem.setVisible(PasswordHelper.sPassword.getIsFav());
            }
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu)
        {
            super.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // Stays false only if a branch leaves it so; the default branch defers to the
            // superclass for unknown items.
            boolean result = false;

            switch (item.getItemId())
            {
                case R.id.mi_airpass:
                    // The running loader is cancelled before leaving for another screen.
                    if (mPasswordLoader != null
                            && mPasswordLoader.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        mPasswordLoader.cancel(true);
                    }

                    Intent airpass = new Intent(getActivity(),
                            AirPassActivity.class);
                    // The AirPass screen receives the entry ID from getID(), not getPasswordID().
                    airpass.putExtra("passwordId", PasswordHelper.sPassword.getID());
                    startActivity(airpass);
                    result = true;
                    break;
                case R.id.mi_edit:
                    /* cancel asynctask if running */
                    if (mPasswordLoader != null
                            && mPasswordLoader.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        mPasswordLoader.cancel(true);
                    }

                    Intent intent = new Intent(getActivity(),
                            PasswordEditActivity.class);
                    intent.putExtra("dataId", PasswordHelper.sPassword.getID());
                    // The edit screen is started for a result with REQUESTCODE_REFRESH.
                    startActivityForResult(intent, REQUESTCODE_REFRESH);
                    result = true;
                    break;
                case R.id.mi_favorite:
                    // Toggling a favorite off also clears both geo coordinates to empty strings
                    // and hides the geofav item. Toggling on only shows that item and leaves the
                    // coordinates unchanged.
                    if (PasswordHelper.sPassword.getIsFav())
                    {
                        mMenu.findItem(R.id.mi_favorite).setIcon(
                                R.drawable.ic_nofavorite);
                        mMenu.findItem(R.id.mi_geofav).setVisible(false);

                        PasswordHelper.sPassword.setGeoFavLatitude("");
                        PasswordHelper.sPassword.setGeoFavLongitude("");

                        PasswordHelper.sPassword.setIsFav(false);
                    }
                    else
                    {
                        mMenu.findItem(R.id.mi_favorite).setIcon(
                                R.drawable.ic_favorite_light);
                        mMenu.findItem(R.id.mi_geofav).setVisible(true);

                        PasswordHelper.sPassword.setIsFav(true);
                    }

                    // The new favorite state is persisted at once; the menu icon was already
                    // switched above.
                    PasswordHelper.sPassword.save(true, true);

                    /* reload the data list */
                    if (getActivity() instanceof DataActivity)
                    {
                        ((DataActivity) getActivity()).notifyDataRefreshed(false);
                    }
                    else
                    {
                        DataActivity.sReloadListFragment = true;
                    }
                    result = true;
                    break;
                case R.id.mi_geofav:
                    startActivity(new Intent(getActivity(), GeoFavActivity.class));

                    result = true;
                    break;
                case R.id.mi_quickaccess:
                    // false marks a manual trigger, so the quick-access browser setting is not
                    // consulted.
                    startQuickAccess(false);
                    result = true;
                    break;
                case R.id.mi_remove_assignments:
                    removeLoginAssignments();
                    // Reset here, but rendering the reloaded rows sets it true again for any field
                    // that still has an element ID or name.
                    mLoginAssigned = false;
                    if (mMenu != null)
                    {
                        mMenu.findItem(R.id.mi_remove_assignments).setVisible(false);
                    }
                    result = true;
                    break;
                case R.id.mi_delete:
                    if (mPasswordLoader != null
                            && mPasswordLoader.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        mPasswordLoader.cancel(true);
                    }

                    // The dialog does the deleting; nothing is removed until the user confirms.
                    showDeleteDialog();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
            return result;
        }
        
        /**
         * Starts QuickAccessService only when an inactivity time above zero is configured. A URL
         * click additionally needs QUICKACCESS_BROWSER to parse as true; a missing or other value
         * gives false through Boolean.parseBoolean. For example, urlClicked with the setting
         * "false" does nothing, and an inactivity time of 0 shows an explanatory message. Nothing
         * happens either while mFields is still null.
         */
        private void startQuickAccess(boolean urlClicked)
        {
            /*
             * only show quickaccess window if time is activated and either it
             * was not triggered by a url click or the qa browser is enabled
             */
            if (MTO.getRepository().getInactiveTime() > 0)
            {
                if ((urlClicked && Boolean.parseBoolean(MTO_AndroidSettings
                        .getPropertyValue(MTO_AndroidSettings.QUICKACCESS_BROWSER)))
                        || !urlClicked)
                {
                    if (mFields != null)
                    {
                        Intent quickaccess = new Intent(getActivity(),
                                QuickAccessService.class);

                        ArrayList<QuickAccessData> data = new ArrayList<QuickAccessData>();
                        // Each remaining field with a non-empty value becomes one QuickAccessData
                        // carrying its position, name, label and value.
                        for (MTO_PasswordField field : mFields)
                        {
                            /* skip checkbox, dropdown, date and header fields */
                            if ((field.getType() != MTO_CheckBox.CHECKBOX
                                    && field.getType() != MTO_Spinner.SPINNER
                                    && field.getType() != MTO_DateEdit.DATE
                                    && field.getType() != MTO_HeaderText.HEADER)
                                    && !TextUtils.isEmpty(field.getValue()))
                            {
                                // The value is encrypted with the master password before it leaves
                                // this fragment inside the intent.
                                data.add(new QuickAccessData(field.getPosition(),
                                        field.getName(), field.getLabel(),
                                        new MTO_Aes()
                                                .encryptWithMasterPassword(field
                                                        .getValue())));
                            }
                        }

                        // The collected list travels to the service as a parcelable extra named
                        // "data".
                        quickaccess.putParcelableArrayListExtra("data", data);
                        getActivity().startService(quickaccess);
                    }
                }
            }
            else
            {
                // Shown when the inactivity time is zero or negative, whether or not the call came
                // from a URL click.
                MTO_Controls.showMessage(getActivity(),
                        getString(R.string.quickaccess),
                        getString(R.string.quickaccess_unusable));
            }
        }

        /**
         * Clears the element ID and element name of every field that has either one, saves each
         * changed field, then reloads the list. mFields must already be loaded, and both getters
         * must return non-null strings for the equals checks.
         */
        private void removeLoginAssignments()
        {
            // Hides the list behind the progress indicator until the new loader's onPostExecute
            // shows it again.
            setListShown(false);

            for (int i = 0; i < mFields.size(); i++)
            {
                if (!mFields.get(i).getElementID().equals("")
                        || !mFields.get(i).getElementName().equals(""))
                {
                    mFields.get(i).setElementID("");
                    mFields.get(i).setElementName("");

                    // Only fields that actually had an assignment are saved, so untouched fields
                    // cause no writes.
                    mFields.get(i).savePasswordField(true, true);
                }
            }

            /* setup loader */
            mPasswordLoader = (PasswordLoader) new PasswordLoader().execute();
        }
        
        /**
         * Asks for confirmation before deleting PasswordHelper.sPassword. Confirming deletes it,
         * flags the data list for reload, and then either refreshes DataActivity or finishes the
         * hosting activity.
         */
        public void showDeleteDialog()
        {
            Resources res = getResources();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.password_delete_title)
                    .setMessage(res.getString(R.string.password_delete))
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(
                                        DialogInterface dialog, int which)
                                {
                                    // delete is called with a null argument.
                                    PasswordHelper.sPassword.delete(null);

                                    // The reload flag is set in both cases, before the branch
                                    // below.
                                    DataActivity.sReloadListFragment = true;
    
                                    // Inside DataActivity this fragment shares the screen with the
                                    // list, so the data list is refreshed instead of the activity
                                    // being closed.
                                    if (getActivity() instanceof DataActivity)
                                    {
                                        ((DataActivity) getActivity()).notifyDataRefreshed(true);
                                    }
                                    else
                                    {
                                        /* not inside the data activity: finish the activity */
                                        getActivity().finish();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(
                                        DialogInterface dialog, int which)
                                {
                                    // Cancelling only closes the dialog; nothing is deleted.
                                    dialog.dismiss();
                                }
                            });

            builder.show();
        }
        
        /**
         * list was clicked, ID equals the index of the field in mFields
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            /* position 0 is the header, its id is -1 */
            if (id > -1 && position > 0)
            {
                // The header takes position 0, and the list reports -1 as the id of header and
                // footer rows. A data row's id is its index in the adapter list: with one header,
                // position 3 has id 2 and maps to mFields.get(2).
                MTO_PasswordField clickedfield = mFields.get((int) id);
                // The type change is made on the shared field object, so from now on the field is
                // also treated as a password when rendered and clicked.
                if (clickedfield.getProtected())
                {
                    /* protected fields are handled like passwords */
                    clickedfield.setType(MTO_EditPassword.PASSWORDEDIT);
                }
                // Header and checkbox fields match no case, so clicking them opens no dialog.
                switch (clickedfield.getType())
                {
                    case MTO_EditText.EDITTEXT:
                        MTO_EditText.getActionDialog(getActivity(),
                                clickedfield);
                        break;
                    case MTO_EditPassword.PASSWORDEDIT:
                        /*
                         * get the text view for this view and put it into the
                         * clickedfield
                         */
                        RelativeLayout rl = (RelativeLayout) view;
                        LinearLayout ll;
                        // The inner break only leaves the inner loop, so the stored view ends up
                        // being the first TextView of the last LinearLayout child that has one.
                        for (int i = 0; i < rl.getChildCount(); i++)
                        {
                            if (rl.getChildAt(i) instanceof LinearLayout)
                            {
                                ll = (LinearLayout) (rl.getChildAt(i));
                                for (int j = 0; j < ll.getChildCount(); j++)
                                {
                                    if (ll.getChildAt(j) instanceof TextView)
                                    {
                                        clickedfield.mFieldView = (TextView) ll
                                                .getChildAt(j);
                                        break;
                                    }
                                }
                            }
                        }
                        // The password dialog receives the field with its row text view attached
                        // through mFieldView.
                        MTO_EditPassword.getActionDialog(getActivity(),
                                clickedfield);
                        break;
                    case MTO_Spinner.SPINNER:
                        MTO_Spinner.getActionDialog(getActivity(), clickedfield);
                        break;
                    // Date, memo, decimal and number fields all reuse the plain text action
                    // dialog.
                    case MTO_DateEdit.DATE:
                        MTO_EditText.getActionDialog(getActivity(),
                                clickedfield);
                        break;
                    case MTO_EditMemo.MEMO:
                        MTO_EditText.getActionDialog(getActivity(),
                                clickedfield);
                        break;
                    case MTO_EditDecimal.DECIMAL:
                        MTO_EditText.getActionDialog(getActivity(),
                                clickedfield);
                        break;
                    case MTO_EditNumber.NUMBER:
                        MTO_EditText.getActionDialog(getActivity(),
                                clickedfield);
                        break;
                }
            }
        }

        /**
         * Puts text on the system clipboard through the old text ClipboardManager below Honeycomb,
         * or as labelled ClipData from Honeycomb on. If a clear time in seconds above zero is
         * configured, a countdown empties the clipboard later and the toast names that time.
         */
        @SuppressLint("NewApi")
        public void copyToClipboard(String label, String text)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                final ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);

                if (MTO.getRepository().getClearClipboardTime() > 0)
                {
                    // A timer still running for an earlier copy would clear this one too early.
                    if (mTimer != null)
                        mTimer.cancel();
                    // The configured seconds are turned into milliseconds with one-second ticks:
                    // 30 gives a 30000 ms countdown, and the tick callback does nothing.
                    mTimer = new CountDownTimer(MTO.getRepository()
                            .getClearClipboardTime() * 1000,1000)
                    {
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        public void onFinish()
                        {
                            // The clipboard is emptied when the countdown ends, regardless of what
                            // has been copied to it since.
                            clipboard.setText("");
                        }
                    };
                    mTimer.start();

                    Toast.makeText(
                            getActivity(),
                            getString(
                                    R.string.password_action_copyclipboard_notification_time,
                                    label, MTO.getRepository()
                                            .getClearClipboardTime()),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // With no clear time set, the text stays on the clipboard, and the toast only
                    // names the label.
                    Toast.makeText(
                            getActivity(),
                            getString(
                                    R.string.password_action_copyclipboard_notification,
                                    label), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData
                        .newPlainText(label, text);
                clipboard.setPrimaryClip(clip);

                if (MTO.getRepository().getClearClipboardTime() > 0)
                {
                    // A timer still running for an earlier copy would clear this one too early.
                    if (mTimer != null)
                        mTimer.cancel();
                    mTimer = new CountDownTimer(MTO.getRepository()
                            .getClearClipboardTime() * 1000,1000)
                    {
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        public void onFinish()
                        {
                            // An empty plain-text clip replaces the current primary clip.
                            clipboard
                                    .setPrimaryClip(android.content.ClipData
                                            .newPlainText("", ""));
                        }
                    };
                    mTimer.start();

                    Toast.makeText(
                            getActivity(),
                            getString(
                                    R.string.password_action_copyclipboard_notification_time,
                                    label, MTO.getRepository()
                                            .getClearClipboardTime()),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(
                            getActivity(),
                            getString(
                                    R.string.password_action_copyclipboard_notification,
                                    label), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Opens the in-app browser for url, passing the entry ID, password ID, password name and
         * the url. The field bar is shown only when no field of this password is assigned to a
         * login element.
         */
        public void openBrowser(String url)
        {
            /*
             * if a dataactivity is running: show the browser inside its detail
             * container, otherwise start the browser activity
             */
            if (getActivity() instanceof DataActivity)
            {
                Bundle data = new Bundle();
                data.putInt("dataId", PasswordHelper.sPassword.getID());
                data.putInt("passwordId", PasswordHelper.sPassword.getPasswordID());
                data.putString("passwordName", PasswordHelper.sPassword.getName());
                data.putBoolean("showFieldBar", !mLoginAssigned);
                data.putString("url", url);

                BrowserActivity.BrowserFragment fragment = new BrowserActivity.BrowserFragment();
                fragment.setArguments(data);

                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                // Replaces whatever fragment sits in the data_detail container.
                ft.replace(R.id.data_detail, fragment);
                ft.commit();
            }
            else
            {
                Intent intent = new Intent(getActivity(),
                        BrowserActivity.class);
                intent.putExtra("dataId", PasswordHelper.sPassword.getID());
                intent.putExtra("passwordId", PasswordHelper.sPassword.getPasswordID());
                intent.putExtra("passwordName", PasswordHelper.sPassword.getName());
                intent.putExtra("showFieldBar", !mLoginAssigned);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }

        public void sendEmail(String mail)
        {
            // Opens a send chooser with the address prefilled as the recipient. No exception is
            // caught here, so with no matching app startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
            startActivity(intent);
        }
        
        public void callNumber(String number)
        {
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed. The
            // number is appended to "tel:" unescaped.
            Intent intent = new Intent(android.content.Intent.ACTION_DIAL,
                    Uri.parse("tel:" + number));
            startActivity(intent);
        }

        public void sendTextMessage(String number)
        {
            // Opens a messaging app addressed through an "sms:" URI built the same way.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("sms:" + number));
            startActivity(intent);
        }

        /**
         * Opens value in an external browser and then offers quick access as a URL click. Any
         * exception, including a null value or no activity to handle the intent, is printed and
         * swallowed; in that case quick access is not started.
         */
        public void openBrowserExtern(String value)
        {
            try
            {
                String url;
                if (value.startsWith("http://") || value.startsWith("https://"))
                {
                    url = value;
                }
                else
                {
                    url = "http://" + value;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(browserIntent);

                startQuickAccess(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Inner, non-static adapter that builds each field row; it relies on the enclosing
         * fragment for getActivity(), mLoginAssigned and mMenu.
         */
        public class MTO_PasswordAdapter extends
                ArrayAdapter<MTO_PasswordField>
        {
            /**
             * Refers to the same list object that the loader stores in the fragment's mFields.
             */
            private ArrayList<MTO_PasswordField> mFields;

            public MTO_PasswordAdapter(int layoutResourceId,
                    ArrayList<MTO_PasswordField> fields)
            {
                super(getActivity(), layoutResourceId, fields);
                this.mFields = fields;
            }

            @Override
            public void remove(MTO_PasswordField object)
            {
                super.remove(object);
            }

            @SuppressLint("NewApi")
            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent)
            {
                MTO_PasswordField field;
                // position indexes this adapter's own list, which excludes the header, so it
                // matches the row id used in onItemClick.
                field = mFields.get(position);
                View row;

                LayoutInflater inflater = getActivity()
                        .getLayoutInflater();

                // A new row is inflated on every call; convertView is never reused.
                row = inflater.inflate(R.layout.password_listitem, null);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    // Raw pixels, not dp, on pre-Honeycomb devices, where the list itself has no
                    // padding.
                    row.setPadding(12, 5, 12, 5);
                }

                TextView tvDataValue = (TextView) row
                        .findViewById(R.id.password_value);
                CheckBox cbDataValue = null;

                /* checkbox field */
                if (field.getType() == MTO_CheckBox.CHECKBOX)
                {
                    // Checkbox rows show a disabled CheckBox in place of the value text.
                    tvDataValue.setVisibility(View.GONE);
                    cbDataValue = (CheckBox) row
                            .findViewById(R.id.password_checkbox);
                    cbDataValue.setVisibility(View.VISIBLE);
                }

                // The website icon at alpha 80 of 255 marks fields assigned to a login element.
                // Rendering such a row also sets mLoginAssigned and shows the remove-assignments
                // item, so only rows that have actually been rendered have this effect.
                if (!field.getElementID().equals("")
                        || !field.getElementName().equals(""))
                {
                    Drawable img = getActivity().getResources()
                            .getDrawable(R.drawable.ic_content_website);
                    img.setAlpha(80);

                    ImageView ivLoginAssigned = (ImageView) row
                            .findViewById(R.id.login_assigned);
                    ivLoginAssigned.setImageDrawable(img);
                    ivLoginAssigned.setVisibility(View.VISIBLE);

                    mLoginAssigned = true;
                    if (mMenu != null)
                    {
                        mMenu.findItem(R.id.mi_remove_assignments).setVisible(true);
                    }
                }

                /* password field */
                if (field.getType() == MTO_EditPassword.PASSWORDEDIT
                        || field.getProtected())
                {
                    // Password and protected fields are masked in the list, and a strength
                    // gradient is colored from the field's policy and current value.
                    tvDataValue
                            .setTransformationMethod(new PasswordTransformationMethod());
                    
                    MTO_Policy policy = new MTO_Policy(getResources(), field.getPolicyId());

                    /* create gradient with color */
                    row.findViewById(R.id.password_gradient).setVisibility(
                            View.VISIBLE);
                    View strength = row.findViewById(R.id.password_strength);
                    View strengthStart = row
                            .findViewById(R.id.password_strength_start);

                    // setBackgroundDrawable is used below Jelly Bean and setBackground from Jelly
                    // Bean on; both receive the same gradients.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                    {
                        strengthStart.setBackgroundDrawable(MTO_PasswordGenerator
                                .getStrengthGradient(true,
                                        policy.getPasswordColor(
                                                field.getValue())));
                        strength.setBackgroundDrawable(MTO_PasswordGenerator
                                .getStrengthGradient(false,
                                        policy.getPasswordColor(
                                                field.getValue())));
                    }
                    else
                    {
                        strengthStart.setBackground(MTO_PasswordGenerator
                                .getStrengthGradient(true,
                                        policy.getPasswordColor(
                                                field.getValue())));
                        strength.setBackground(MTO_PasswordGenerator
                                .getStrengthGradient(false,
                                        policy.getPasswordColor(
                                                field.getValue())));
                    }
                }

                TextView tvDataName;
                /* header field */
                if (field.getType() == MTO_HeaderText.HEADER)
                {
                    // Header fields hide the value and show their label in the header text view
                    // with a separator line.
                    tvDataValue.setVisibility(View.GONE);
                    tvDataName = (TextView) row
                            .findViewById(R.id.password_header);
                    tvDataName.setVisibility(View.VISIBLE);
                    row.findViewById(R.id.password_header_line).setVisibility(
                            View.VISIBLE);

                    row.setClickable(true);
                    row.setFocusable(true);
                    row.setEnabled(true);
                }
                else
                {
                    tvDataName = (TextView) row
                            .findViewById(R.id.password_name);
                }

                // The switch uses the stored type, so a protected text field takes the default
                // branch: its plain value is set but still appears masked through the
                // transformation set above.
                switch (field.getType())
                {
                    case MTO_EditPassword.PASSWORDEDIT:
                        if (MTO.getRepository().isColoredPasswords())
                        {
                            // When the repository enables colored passwords, the value is shown
                            // character-colored through MTO_PasswordField.
                            tvDataValue.setText(MTO_PasswordField
                                    .getColoredCharacters(field.getValue()));
                        }
                        else
                        {
                            tvDataValue.setText(field.getValue());
                        }
                        tvDataName.setText(field.getLabel().toUpperCase(
                                Locale.getDefault()));
                        break;
                    case MTO_CheckBox.CHECKBOX:
                        tvDataName.setText(field.getLabel().toUpperCase(
                                Locale.getDefault()));
                        // The value "1" means checked, and any other value unchecked; the box is
                        // disabled so it cannot be toggled from the list.
                        cbDataValue.setChecked(field.getValue().equals("1"));
                        cbDataValue.setEnabled(false);
                        break;
                    case MTO_Spinner.SPINNER:
                        if (field.getItems() != null)
                        {
                            // Spinner items are newline-separated, and the value holds the
                            // selected index. With items "A\nB\nC", value "1" shows "B". A
                            // non-numeric value falls back to index 0 and shows "A", and value "5"
                            // sets no text.
                            String[] items = field.getItems().split("\n");

                            int index = 0;
                            try
                            {
                                index = Integer.parseInt(field.getValue());
                            }
                            catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                            if (items.length > index)
                            {
                                tvDataValue.setText(items[index]);
                            }
                        }
                        tvDataName.setText(field.getLabel().toUpperCase(
                                Locale.getDefault()));
                        break;
                    case MTO_DateEdit.DATE:
                        tvDataName.setText(field.getLabel().toUpperCase(
                                Locale.getDefault()));
                        // Date values are shown in the locale-dependent form produced by
                        // MTO_DateEdit.getDateFormatted.
                        tvDataValue.setText(MTO_DateEdit.getDateFormatted(
                                getActivity(), field.getValue()));
                        break;
                    default:
                        tvDataValue.setText(field.getValue());
                        tvDataName.setText(field.getLabel().toUpperCase(
                                Locale.getDefault()));
                }

                return row;
            }
        }

        /**
         * Loads the password and its fields in the background, then builds the list's header,
         * footer and adapter on the UI thread. Returning null means nothing is applied and the
         * list stays hidden behind the progress indicator.
         */
        class PasswordLoader extends AsyncTask<Void, Void, MTO_PasswordAdapter>
        {
            private PasswordLoader()
            {
            }

            @Override
            protected MTO_PasswordAdapter doInBackground(Void... params)
            {
                try
                {
                    // A detached or finishing fragment skips loading and returns null.
                    if (getActivity() != null
                            && !getActivity().isFinishing()
                            && getListView() != null)
                    {
                        // The password is loaded first, because the fields are fetched through its
                        // password ID.
                        PasswordHelper.sPassword.load(true);

                        // mFields is assigned from the background thread; row clicks and quick
                        // access read it on the UI thread.
                        mFields = MTO_PasswordField
                                .getAllPasswordFields(PasswordHelper.sPassword.getPasswordID(),
                                        true);

                        return new MTO_PasswordAdapter(
                                R.layout.password_listitem, mFields);
                    }
                }
                catch (IllegalStateException e)
                {
                    // getListView throws IllegalStateException when the content view does not
                    // exist yet; the load is then abandoned with null.
                    e.printStackTrace();
                }
                catch (NullPointerException e)
                {
                    // A null activity or password during loading also ends in a null result.
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Inflates the header only when the list has none yet, so on a reload the earlier
             * mHeaderLayout is reused and only its texts are refreshed. It is added as
             * non-selectable, which makes it position 0 with id -1 in onItemClick.
             */
            private void addHeaderViews()
            {
                if (getListView() != null
                        && getListView().getHeaderViewsCount() == 0)
                {
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    mHeaderLayout = null;
                    mHeaderLayout = (RelativeLayout) inflater.inflate(
                            R.layout.header, null);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        mHeaderLayout.setPadding(12, 8, 12, 0);
                    }

                    /* add header */
                    getListView().addHeaderView(mHeaderLayout, null,
                            false);
                }

                /* change icon */
                ImageView ivAction = (ImageView) mHeaderLayout
                        .findViewById(R.id.header_icon);
                ivAction.setBackgroundResource(R.drawable.ic_password_detail);

                /* set data*/
                TextView txtPwName = (TextView) mHeaderLayout
                        .findViewById(R.id.header_title);
                // The header title shows the name of the form the password uses, not the entry's
                // own name.
                txtPwName.setText(PasswordHelper.sPassword.getFormName());

                /* set creation date */
                ((TextView) mHeaderLayout
                        .findViewById(R.id.header_creationdate))
                        .setText(String.format(
                                Locale.getDefault(),
                                getResources().getString(R.string.creationdate),
                                MTO_Controls.getFormattedDate(
                                        PasswordHelper.sPassword.getCreationDate(), true,
                                        getActivity())));

                /* set change date */
                ((TextView) mHeaderLayout.findViewById(R.id.header_changedate))
                        .setText(String.format(
                                Locale.getDefault(),
                                getResources().getString(R.string.changedate),
                                MTO_Controls.getFormattedDate(
                                        PasswordHelper.sPassword.getChangeDate(), true,
                                        getActivity())));

                ((TextView) mHeaderLayout
                            .findViewById(R.id.header_bottomline))
                            .setText(getString(R.string.formfields)
                                    .toUpperCase(Locale.getDefault()));
            }

            /**
             * Adds the footer once, like the header, and then fills its folder, comment and rights
             * sections. Each section is only made visible here and is never hidden again.
             */
            private void addFooterViews()
            {
                if (getListView() != null
                        && getListView().getFooterViewsCount() == 0)
                {
                    LayoutInflater inflater = getActivity()
                            .getLayoutInflater();

                    mFooterLayout = null;
                    mFooterLayout = (LinearLayout) inflater.inflate(
                            R.layout.password_footer, null);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        mFooterLayout.setPadding(12, 0, 12, 0);
                    }

                    getListView().addFooterView(mFooterLayout, null, false);
                }

                /* set folders if available */
                if (!PasswordHelper.sPassword.getParentsString().equals(""))
                {
                    TextView tvDataName = (TextView) mFooterLayout
                            .findViewById(R.id.password_folder_title);
                    tvDataName.setVisibility(TextView.VISIBLE);
                    tvDataName.setText(getString(R.string.folder).toUpperCase(
                            Locale.getDefault()));

                    TextView tvFolder = (TextView) mFooterLayout
                            .findViewById(R.id.password_folder);
                    tvFolder.setText(PasswordHelper.sPassword.getParentsString());
                    tvFolder.setVisibility(View.VISIBLE);

                    /* show divider */
                    mFooterLayout.findViewById(
                            R.id.password_folder_divider).setVisibility(
                            View.VISIBLE);
                }

                /* set comment if available */
                if (!TextUtils.isEmpty(PasswordHelper.sPassword.getComments()))
                {
                    TextView tvDataName = (TextView) mFooterLayout
                            .findViewById(R.id.password_comment_title);
                    tvDataName.setVisibility(TextView.VISIBLE);
                    tvDataName.setText(getString(R.string.comments)
                            .toUpperCase(Locale.getDefault()));

                    final TextView comments = (TextView) mFooterLayout
                            .findViewById(R.id.password_comment);
                    // Tapping the comment opens a one-item chooser whose only action copies the
                    // comment text.
                    comments.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String[] selection = new String[1];

                            selection[0] = getActivity().getString(
                                    R.string.password_action_copyclipboard);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    getActivity(),
                                    android.R.layout.simple_list_item_1,
                                    android.R.id.text1, selection);

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());

                            builder.setTitle(R.string.password_action_choose);
                            builder.setCancelable(true);
                            builder.setAdapter(adapter,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            // The 'which' argument
                                            // contains the index position
                                            // of the selected item
                                            switch (which)
                                            {
                                                case 0:
                                                    // The fragment is looked up through the id saved in
                                                    // setupFragment; if none is found, nothing is
                                                    // copied.
                                                    FragmentManager fm = getActivity()
                                                            .getSupportFragmentManager();
                                                    PasswordFragment fragment = (PasswordFragment) fm
                                                            .findFragmentById(PasswordHelper.sPasswordFragmentId);
                                                    if (fragment != null)
                                                    {
                                                        fragment.copyToClipboard(
                                                                getString(R.string.comments),
                                                                comments.getText()
                                                                        .toString());
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                            AlertDialog dialog = builder.show();
                            dialog.show();
                        }
                    });

                    comments.setText(PasswordHelper.sPassword.getComments());
                    comments.setVisibility(View.VISIBLE);

                    mFooterLayout.findViewById(
                            R.id.password_comment_divider).setVisibility(
                            View.VISIBLE);
                }

                // The rights section is shown only for multi-user repositories, with the rights
                // rendered as text by the password.
                if (MTO.getRepository().getType() == MTO_Repository.TYPE_MULTI)
                {
                    TextView tvRightsTitle = (TextView) mFooterLayout
                            .findViewById(R.id.password_rights_title);
                    tvRightsTitle.setVisibility(TextView.VISIBLE);
                    tvRightsTitle.setText(getString(R.string.rights)
                            .toUpperCase(Locale.getDefault()));

                    mFooterLayout.findViewById(
                            R.id.password_rights_divider).setVisibility(
                            View.VISIBLE);

                    TextView tvRights = (TextView) mFooterLayout
                            .findViewById(R.id.password_rights);
                    tvRights.setText(PasswordHelper.sPassword
                            .getRightsAsText(getActivity()));

                    tvRights.setVisibility(TextView.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(MTO_PasswordAdapter result)
            {
                // The same liveness checks as in doInBackground are repeated, since the fragment
                // may have been detached meanwhile; a null result ends here.
                if (getActivity() != null && !getActivity().isFinishing()
                        && getListView() != null && result != null)
                {
                    // Header and footer views are added before any adapter is set.
                    addHeaderViews();
                    addFooterViews();

                    setListAdapter(null);
                    setListAdapter(result);

                    // Records the viewing of the password, and only after a successful load.
                    PasswordHelper.sPassword.updateViewDate();
    
                    /* show list */
                    if (isResumed())
                    {
                        setListShown(true);
                    }
                    else
                    {
                        setListShownNoAnimation(true);
                    }

                    mLoaded = true;
                    // Rebuilds the options menu, so onCreateOptionsMenu runs again with mLoaded
                    // true and shows the permission-dependent items.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        }
    }   
}
