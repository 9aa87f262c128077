/*
 * Turns a form field's newline-separated item list into a drop-down spinner, and offers a
 * one-action dialog that copies the field's chosen item to the clipboard. The field's value always
 * holds the index of the chosen item as a string, not its text. The constructor writes that index
 * back whenever the user picks an item. It also restores the selection from the stored index.
 * getActionDialog reads the same index to find the item text to copy.
 */
package de.calrifen.psr.formularfield;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import de.calrifen.psr.R;
import de.calrifen.psr.password.MTO_PasswordField;
import de.calrifen.psr.password.PasswordActivity;
import de.calrifen.psr.password.PasswordHelper;

/**
 * Helper class to show an spinner view item on the form fragment
 */
public class MTO_Spinner
{
  public static final int SPINNER = 3;
  /**
   * Inflated from the form field layout and handed out by getView, so the caller adds this exact
   * instance to its form.
   */
  private Spinner mSpinner;
  private MTO_PasswordField mField;

  public MTO_Spinner(final Context ctx, MTO_PasswordField spinnerField)
  {
    mField = spinnerField;
    LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mSpinner = (Spinner) li.inflate(R.xml.formfield_spinner, null);

    // Items are separated by newlines, so "a\nb\nc" gives three entries whose positions are 0, 1
    // and 2.
    String[] items = mField.getItems().split("\n");
    if (items != null && items.length > 0)
    {
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, items);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mSpinner.setAdapter(adapter);

      mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
          // The position is stored, not the label: picking "b" in the example above stores "1" and
          // flags the field as changed so the form knows to save it.
          mField.setValue(String.valueOf(position));
          mField.setHasChanged(true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
      });

      // An empty stored value means nothing was chosen yet, so the spinner keeps its default first
      // entry.
      if (mSpinner.getCount() > 0 && !mField.getValue().equals(""))
      {
        int i = 0;
        try
        {
          // A value that is not a number is only logged, and i stays 0, so the first entry is
          // selected.
          i = Integer.parseInt(mField.getValue());
        }
        catch (NumberFormatException e)
        {
          e.printStackTrace();
        }

        // A stored index at or beyond the item count, such as "5" with three items, is ignored
        // rather than selected.
        if (mSpinner.getCount() > i)
          mSpinner.setSelection(i);
      }
    }
  }
  
  /**
   * get action dialog for this formfield
   * 
   * @param context      calling context
   * @param field        the formfield
   */
  public static void getActionDialog(final Context context, final MTO_PasswordField field)
  {
    // Only one action exists, so the click handler below only has to handle position 0.
    String[] actions = { context.getString(R.string.password_action_copyclipboard) };
    ArrayAdapter<String> actionAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
        android.R.id.text1, actions);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.password_action_choose);
    builder.setCancelable(true);
    builder.setAdapter(actionAdapter, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
          case 0:
          {
            // The cast requires the calling context to be a FragmentActivity, since the password
            // fragment is looked up through its support fragment manager.
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            PasswordActivity.PasswordFragment fragment = (PasswordActivity.PasswordFragment) fm.findFragmentById(PasswordHelper.sPasswordFragmentId);
            if (fragment != null)
            {
              try
              {
                // The stored index is turned back into the item text: value "2" with items
                // "x\ny\nz" copies "z" under the field's label. An index at or beyond the item
                // count, as after the list was shortened, copies nothing.
                String[] items = field.getItems().split("\n");
                if (items != null && items.length > Integer.parseInt(field.getValue()))
                  fragment.copyToClipboard(field.getLabel(), items[Integer.parseInt(field.getValue())]);
              }
              catch (NumberFormatException e)
              {
              }
              catch (NullPointerException e)
              {
              }
            }
            break;
          }
        }
      }
    });
    AlertDialog dialog = builder.show();
    dialog.show();
  }

  /**
   * Returns the spinner created in the constructor; it has no parent until the caller attaches it.
   */
  public View getView()
  {
    return mSpinner;
  }
}
