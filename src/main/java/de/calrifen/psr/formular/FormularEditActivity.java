package de.calrifen.psr.formular;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.R;
import de.calrifen.psr.formularfield.FormularFieldActivity;
import de.calrifen.psr.formularfield.MTO_EditPassword;
import de.calrifen.psr.formularfield.MTO_EditText;
import de.calrifen.psr.formularfield.MTO_FormField;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Editor for one form mask and its field list. Id 0 from the intent means a new form that has no
 * database row yet.
 */
public class FormularEditActivity extends MTO_Activity implements AdapterView.OnItemClickListener
{
	private MTO_Formular mFormular;
	private ArrayList<MTO_FormField> mFields;
	private EditText edtFormName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formularedit);

		// The form is loaded once here, but the field list is rebuilt in onResume, so fields
		// edited in FormularFieldActivity show up after returning. A recreated screen takes the id
		// from its saved state, so a new form saved in the meantime is not inserted twice.
		mFormular = new MTO_Formular();
		mFormular.setID(savedInstanceState != null ? savedInstanceState.getInt("formId") : getIntent().getIntExtra("formId", 0));
		mFormular.load();

		// GUI- Felder initialisieren
		setupHeader();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("formId", mFormular.getID());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Liste mit den Feldern neu laden
		setupFieldList();
	}

	/**
	 * Button in der ActionBar fuer die Navigation nach oben einrichten
	 */
	private void setupHeader()
	{
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View customView = getLayoutInflater().inflate(R.layout.actionbar_homebutton, null);
		customView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkPlausibilities())
				{
					saveFormular();
					finish();
				}
			}
		});

		actionbar.setCustomView(customView);

		// Werte initial setzen
		((TextView) findViewById(R.id.form_fields_title)).setText(getString(R.string.formfields).toUpperCase(Locale.getDefault()));

		// Felder initialisieren
		edtFormName = (EditText) findViewById(R.id.form_name);
		edtFormName.setText(mFormular.getName());
	}

	/**
	 * Liste mit den Feldern der Eingabemaske laden
	 */
	private void setupFieldList()
	{
		// With id 0 no stored field can belong to the form, so for a new form the list holds only
		// the three default fields added below.
		mFields = MTO_FormField.getAllFormFields(mFormular.getID());

		// falls eine neue Formularmaske angelegt wird, werden einige
		// Standardfelder angezeigt
		if (mFormular.getID() == 0)
		{
			MTO_FormField descriptionfield = new MTO_FormField();
			descriptionfield.setLabel(getResources().getString(R.string.formfield_description_title));
			descriptionfield.setName("Name");
			descriptionfield.setType(MTO_EditText.EDITTEXT);
			descriptionfield.setActive(true);
			mFields.add(descriptionfield);

			MTO_FormField username = new MTO_FormField();
			username.setLabel(getResources().getString(R.string.formfield_username_title));
			username.setName("UserName");
			username.setType(MTO_EditText.EDITTEXT);
			username.setActive(true);
			mFields.add(username);

			MTO_FormField password = new MTO_FormField();
			password.setLabel(getResources().getString(R.string.formfield_password_title));
			password.setName("Password");
			// Type 1 is used for the password default and type 0 for the text-like defaults.
			password.setType(MTO_EditPassword.PASSWORDEDIT);
			password.setActive(true);
			mFields.add(password);
		}

		// Liste anzeigen
		FieldsAdapter adapter = new FieldsAdapter(this, R.layout.formularedit_listitem, mFields);
		ListView lv = (ListView) findViewById(R.id.form_fields);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// Feld hinzufuegen
		Button addField = (Button) findViewById(R.id.form_fields_add);
		addField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(FormularEditActivity.this, FormularFieldActivity.class);

				// Wenn das Formular noch nicht gespeichert ist, muss es vorher gespeichert
				// werden, damit uebergeben wird, welchem Formular das Feld zugeordnet ist
				if (mFormular.getID() == 0)
				{
					if (checkPlausibilities())
					{
						saveFormular();
						intent.putExtra("formId", mFormular.getID());
						startActivity(intent);
					}
				}
				else
				{
					intent.putExtra("formId", mFormular.getID());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Formular speichern
	 */
	private void saveFormular()
	{
		// An update keeps the old row id. An insert sets mID from insert(), which the loop below
		// then copies into every field.
		mFormular.setName(edtFormName.getText().toString());
		mFormular.save(true);

		// jedes Feld dem Formular zuordnen und speichern
		for (int i = 0; i < mFields.size(); i++)
		{
			// Every listed field, including defaults that were never stored, is written with the
			// current form id.
			mFields.get(i).setFormID(mFormular.getID());
			mFields.get(i).save(true);
		}

		// die Maske soll neu geladen werden
		FormularSelectionActivity.sReloadFormularList = true;
		FormularActivity.FormularFragment.sReloadFormular = true;
	}

	/**
	 * Eingabewerte auf Plausibilitaet pruefen
	 */
	private boolean checkPlausibilities()
	{
		boolean valid = false;

		// Only an empty name is rejected; a name of blanks passes. On failure the user gets a
		// toast and the field gets focus.
		if (edtFormName.getText().toString().equals(""))
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.notification_name_empty), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			edtFormName.requestFocus();
		}
		else
		{
			valid = true;
		}

		return valid;
	}

	/**
	 * Aktion beim klicken auf einen Eintrag in der Feldliste
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, FormularFieldActivity.class);

		// Wenn das Formular noch nicht gespeichert ist, muss es vorher gespeichert
		// werden, damit uebergeben wird, welchem Formular das Feld zugeordnet ist
		if (mFormular.getID() == 0)
		{
			if (checkPlausibilities())
			{
				// After the first save the fields hold their database ids, so the id is read from
				// mFields here instead of from the stale adapter id parameter.
				saveFormular();
				intent.putExtra("formId", mFormular.getID());
				intent.putExtra("fieldId", mFields.get(position).getID());
				// fieldPos is the field's own stored position, so an edited field keeps its place.
				intent.putExtra("fieldPos", mFields.get(position).getPosition());
				startActivity(intent);
			}
		}
		else
		{
			intent.putExtra("formId", mFormular.getID());
			// For a stored form the adapter's item id is the field's database id, cast to int as
			// the field editor expects.
			intent.putExtra("fieldId", (int) id);
			intent.putExtra("fieldPos", mFields.get(position).getPosition());
			startActivity(intent);
		}
	}

	/**
	 * ViewHolder Pattern fuer die ListView der Felder
	 */
	static class FieldHolder
	{
		TextView tvFieldName;
		TextView tvFieldType;
	}

	/**
	 * Adapter fuer die ListView mit den Feldern
	 */
	private class FieldsAdapter
			extends ArrayAdapter<MTO_FormField>
	{
		private Context mContext;
		private int mLayoutResourceId;
		private ArrayList<MTO_FormField> mFields;

		public FieldsAdapter(Context context, int layoutResourceId, ArrayList<MTO_FormField> fields)
		{
			super(context, layoutResourceId, fields);
			mContext = context;
			mFields = fields;
			mLayoutResourceId = layoutResourceId;
		}

		@Override
		public int getCount()
		{
			return mFields.size();
		}

		@Override
		public MTO_FormField getItem(int position)
		{
			return mFields.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item ids are the database ids of the fields, which onItemClick passes on as fieldId.
			// Unsaved defaults have id 0 until saved.
			return mFields.get(position).getID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			final MTO_FormField field = mFields.get(position);

			FieldHolder holder;

			// The holder is cached in the row tag, so a recycled row skips the lookups.
			if (row == null)
			{
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				row = inflater.inflate(mLayoutResourceId, parent, false);

				holder = new FieldHolder();
				holder.tvFieldName = (TextView) row.findViewById(R.id.field_name);
				holder.tvFieldType = (TextView) row.findViewById(R.id.field_type);

				row.setTag(holder);
			}
			else
			{
				holder = (FieldHolder) row.getTag();
			}

			holder.tvFieldName.setText(field.getLabel());
			holder.tvFieldType.setText(field.getTypeAsString(mContext).toUpperCase(Locale.getDefault()));

			return row;
		}
	}
}
