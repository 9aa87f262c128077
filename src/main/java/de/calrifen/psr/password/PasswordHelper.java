/*
 * Holds the password-edit state as static fields and supplies the dialogs that change it: a
 * confirm-delete dialog, an adapter listing form fields to add, and a per-field action menu. Each
 * change edits the shared sPasswordFields list, then casts the context to PasswordEditActivity and
 * calls setupLayout(true) to redraw, so these helpers only work when shown from that activity.
 */
package de.calrifen.psr.password;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.formularfield.MTO_FormField;

import java.util.ArrayList;
import java.util.Collections;

public class PasswordHelper {
	public static MTO_Password sPassword;
	/**
	 * Shared, ordered list of the fields being edited; every dialog here changes it in place, so
	 * it must be set before any of them runs.
	 */
	public static ArrayList<MTO_PasswordField> sPasswordFields;
	public static int sPasswordFragmentId;

	/**
	 * Asks for confirmation first; only on OK is the field dropped from the list, queued in the
	 * activity for deletion and the layout rebuilt, while Cancel changes nothing.
	 */
	public static void DeleteField(final Context context, final MTO_PasswordField field) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.password_field_delete_title).setMessage(R.string.password_field_delete).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				sPasswordFields.remove(field);
				((PasswordEditActivity) context).addFieldtoDelete(field);
				((PasswordEditActivity) context).setupLayout(true);
			}
		});
		AlertDialog alert = dialog.show();
		alert.show();
	}

	/**
	 * Lists candidate form fields in a dialog and is also that dialog's click listener, so which
	 * is an index into the same mFields list the rows are built from.
	 */
	public static class AddFieldDialogAdapter extends ArrayAdapter<MTO_FormField> implements DialogInterface.OnClickListener {
		private ArrayList<MTO_FormField> mFields;
		private MTO_Activity activity;

		public AddFieldDialogAdapter(MTO_Activity activity, int textViewResourceId, ArrayList<MTO_FormField> objects) {
			super(activity, textViewResourceId, objects);
			this.activity = activity;
			mFields = objects;
		}

		@Override
		public MTO_FormField getItem(int position) {
			return mFields.get(position);
		}

		@Override
		public int getCount() {
			return mFields.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the form field's own ID, not its position.
			return mFields.get(position).getID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			FieldHolder holder;

			MTO_FormField field = mFields.get(position);

			// Inflates only when no recycled row is given; recycled rows carry their FieldHolder
			// as tag, so the view lookups happen once per row view.
			if (row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.passwordedit_addfield_listitem, null);

				holder = new FieldHolder();
				holder.tvFieldName = (TextView) row.findViewById(R.id.field_name);
				holder.tvFormName = (TextView) row.findViewById(R.id.field_form);

				row.setTag(holder);
			} else {
				holder = (FieldHolder) row.getTag();
			}

			holder.tvFieldName.setText(field.getName());
			holder.tvFormName.setText(field.getFormName());
			return row;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The chosen form field is converted, flagged as new and appended at the end of the
			// list before the layout is rebuilt.
			MTO_PasswordField field = MTO_PasswordField.convertFormFieldToPasswordField(mFields.get(which));
			field.setNewField(true);
			sPasswordFields.add(field);
			((PasswordEditActivity) activity).setupLayout(true);
		}

	}

	static class FieldHolder {
		TextView tvFieldName;
		TextView tvFormName;
	}

	/**
	 * Opens an action menu for one field; view is that field's input widget, cleared directly when
	 * it is an EditText.
	 */
	public static class PasswordFieldSettingsListener implements View.OnClickListener {
		Context context;
		MTO_PasswordField field;
		View view;

		public PasswordFieldSettingsListener(Context context, MTO_PasswordField field, View view) {
			this.context = context;
			this.field = field;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			String[] menuItems = { context.getString(R.string.passwordfield_delete_content), context.getString(R.string.passwordfield_move_up), context.getString(R.string.passwordfield_move_down),
					context.getString(R.string.passwordfield_delete) };
			ListAdapter fieldAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, menuItems);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.passwordfield_action, field.getLabel()));
			builder.setCancelable(true);
			builder.setAdapter(fieldAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Case numbers follow the order of menuItems, so reordering that array changes
					// which action runs.
					switch (item) {
					case 0:	// Delete content
						field.setValue("");
						if (view instanceof EditText) {
							((EditText) view).setText("");
						}
						break;
					case 1:	// Move up
						// getPosition() is used as the list index, and the swap exchanges this
						// field with the entry before it.
						if (field.getPosition() > 1) {
							Collections.swap(sPasswordFields, field.getPosition(), field.getPosition() - 1);
							((PasswordEditActivity) context).setupLayout(true);
						}
						break;
					case 2:	// Move down
						// The bound keeps position + 1 inside the list, e.g. with 5 fields only
						// positions below 4 move down.
						if (field.getPosition() < (sPasswordFields.size() - 1)) {
							Collections.swap(sPasswordFields, field.getPosition(), field.getPosition() + 1);
							((PasswordEditActivity) context).setupLayout(true);
						}
						break;
					case 3:	// Delete field
						DeleteField(context, field);
						break;
					}
				}
			});
			AlertDialog dialog = builder.show();
			dialog.show();
		}
	};

}
