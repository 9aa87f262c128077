/*
 * Writes the current repository to an XML backup file on a background thread, then reports success
 * or failure to registered listeners. doInBackground can first clear this repository's rows from
 * the Forms and Datas tables, then hands off to buildXmlForRepository. That method opens the
 * output, writes fixed sections in order through the shared mOsw writer, closes the streams, and
 * on success passes the temporary file to MTO_Checksum to produce FILENAME. The add methods only
 * append fragments, so they must run between createExportFile and the stream closing. The log is
 * opened in the constructor and closed when the export ends, so each instance covers one export.
 */
package de.calrifen.psr.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Activity;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.MTO_Data;
import de.calrifen.psr.data.MTO_DeletedObject;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.formular.MTO_Formular;
import de.calrifen.psr.formularfield.MTO_FormField;
import de.calrifen.psr.formularfield.MTO_Policy;
import de.calrifen.psr.log.MTO_Log;
import de.calrifen.psr.password.MTO_Password;
import de.calrifen.psr.password.MTO_PasswordField;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The Boolean parameter is the delete-first flag, no progress is published, and the Void result
 * carries nothing, so the outcome reaches callers only through IExportListener.
 */
public class MTO_XmlExport extends AsyncTask<Boolean, Integer, Void> {
	/**
	 * Callback for the end of an export; isOk is true only when every section was written, and
	 * failures while closing the streams do not change it.
	 */
	public interface IExportListener {

		void onExportFinished(boolean isOk);
	}
	/**
	 * Final export name, produced by the checksum step from the temporary XML file.
	 */
	public static final String FILENAME = "psrexport.psmobile";
	/**
	 * Name of the plain XML file written in app-private storage before the checksum step.
	 */
	public static final String FILENAME_TEMP = "psrexport.xml";

	private MTO_Aes mAes;
	private MTO_Activity activity;

	/**
	 * Both streams are set by createExportFile and stay null if opening fails; every add method
	 * writes through mOsw.
	 */
	private FileOutputStream mFos;
	private OutputStreamWriter mOsw;
	/**
	 * Created anew for each export and used to turn form and folder IDs into the psrID and UUID
	 * values written as references.
	 */
	private MTO_SyncHelper helper;
	private MTO_Log log;
	private ArrayList<IExportListener> exportListener;

	/**
	 * When non-empty, the XML goes to this path instead of FILENAME_TEMP in private storage.
	 */
	private String fileName;

	/**
	 * Opens the log at once when logging is enabled, so it stays open until buildXmlForRepository
	 * closes it.
	 */
	public MTO_XmlExport(MTO_Activity activity) {
		super();
		this.exportListener = new ArrayList<IExportListener>();
		this.activity = activity;
		mAes = new MTO_Aes();
		log = new MTO_Log(this.activity);
		if (log.isEnabled())
			log.open();
	}

	public void addIExportListener(IExportListener ifa) {
		exportListener.add(ifa);
	}

	public void removeIExportListener(IExportListener ifa) {
		exportListener.remove(ifa);
	}

	/**
	 * Runs on the thread that calls it; an onExportFinished that adds or removes a listener
	 * changes the ArrayList during iteration and makes the fail-fast iterator throw.
	 */
	private void notifyExportFinished(boolean isOk) {
		IExportListener tmp = null;
		Iterator<IExportListener> it = exportListener.iterator();
		while (it.hasNext()) {
			tmp = it.next();
			tmp.onExportFinished(isOk);
		}
	}

	/**
	 * Builds child elements for the sync UUID, ANDROID_ID, device, upper-cased manufacturer plus
	 * model, Android release and app version, then encrypts the whole concatenation with the
	 * master password, passing 256 to encrypt. Only the ciphertext sits inside the device element.
	 */
	public String buildDeviceInformation() {
		String uuid = "<repSyncUUID>" + MTO.getRepository().getSyncUuid() + "</repSyncUUID>";
		String deviceId = "<id>" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "</id>";
		String device = "<name>" + Build.DEVICE + "</name>";
		String model = "<model>" + Build.MANUFACTURER.toUpperCase(Locale.getDefault()) + " " + Build.MODEL + "</model>";
		String system = "<system>Android " + Build.VERSION.RELEASE + "</system>";
		String version = "<version>" + activity.getResources().getString(R.string.app_version_name) + "</version>";

		return "<device>" + mAes.encrypt(uuid + deviceId + device + model + system + version, MTO_Aes.getMasterPassword(), 256) + "</device>";
	}

	@Override
	protected Void doInBackground(Boolean... params) {

		// Null or empty params mean no deletion; only an explicit true in the first slot clears
		// data.
		boolean deleteAllDataFirst = params != null && params.length > 0 && params[0];
		if (deleteAllDataFirst) {
			// delete all data
			MTO.getDatabase().getWritableDatabase().delete("Forms", "repository=" + MTO.getRepository().getID(), null);
			MTO.getDatabase().getWritableDatabase().delete("Datas", "repository=" + MTO.getRepository().getID(), null);
		}

		buildXmlForRepository();

		return null;
	}

	/**
	 * Each entry is the current time, a tab, then the message; nothing is built when logging is
	 * disabled.
	 */
	private void log(String value) {
		if (log.isEnabled()) {
			log.add(String.format("%s\t%s", MTO_Controls.getFormattedTime(true), value));
		}
	}

	/**
	 * Sections are written in a fixed order: header, repository, deleted objects, policies, forms,
	 * folders, passwords and footer. Forms and fields refer to policy UUIDs, and folders and
	 * passwords refer to form psrID and UUID.
	 */
	private void buildXmlForRepository() {
		boolean isSuccessful = false;
		log("#### start export " + MTO_Controls.getFormattedDate(System.currentTimeMillis(), false, activity));
		helper = new MTO_SyncHelper();

		// Opening errors are caught inside createExportFile, leaving mOsw null; the first write in
		// addXmlHeader then throws, which the catch below turns into a failed export.
		createExportFile();
		try {
			log("add header");
			addXmlHeader();
			log("add repository");
			addRepository();
			log("add deleted objects");
			addDeletedObjects();
			log("add policies");
			addPolicies();
			log("add forms");
			addForms();
			log("add folders");
			addFolders();
			log("add passwords");
			addPasswords();
			log("add footer");
			addXmlFooter();
			isSuccessful = true;
		} catch (Exception e) {
			e.printStackTrace();
			log("error while exporting: " + e.toString());
		}

		// The writer is closed first so its buffered characters are flushed into mFos; closing
		// mFos first would drop them.
		if (mOsw != null) {
			try {
				mOsw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mFos != null) {
			try {
				mFos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This step runs only after both streams are closed, so the checksum covers the complete
		// temporary file. A failed export makes no export file out of the truncated XML.
		if (isSuccessful) {
			log("Adding checksum to file");
			MTO_Checksum.addChecksumToFile(activity, FILENAME_TEMP, FILENAME);
		}
		// Listeners are called from the background thread, after the checksum step, with the same
		// flag that decided whether it ran.
		notifyExportFinished(isSuccessful);
		log("#### Export finished\n\n\n");
		// Closing the log here means the instance's log is finished after one export.
		if (log.isEnabled())
			log.close();
	}

	/**
	 * create export file
	 */
	private void createExportFile() {

		mFos = null;
		mOsw = null;

		try {
			// TextUtils.isEmpty treats null and "" alike, so an unset fileName selects the private
			// temporary file.
			if (TextUtils.isEmpty(fileName))
				mFos = activity.openFileOutput(FILENAME_TEMP, Context.MODE_PRIVATE);
			else
				mFos = new FileOutputStream(fileName);
			mOsw = new OutputStreamWriter(mFos);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the root element, which stays open until addXmlFooter; version and os are fixed
	 * attribute values.
	 */
	private void addXmlHeader() throws IOException {
		mOsw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		mOsw.write("<xmlBackup version=\"12\" os=\"Android\">");
	}

	/**
	 * Dates go through msToPsrDate, free text through xmlEncode, and booleans become 1 or 0; the
	 * id gets the "Repositories_" prefix, so repository ID 5 is written as "Repositories_5".
	 */
	private void addRepository() throws IOException {
		mOsw.write("<Repository>");
		mOsw.write("<id>Repositories_" + MTO.getRepository().getID() + "</id>");
		mOsw.write("<lastSync>" + MTO_SyncHelper.msToPsrDate(MTO.getRepository().getLastSync()) + "</lastSync>");
		mOsw.write("<lastDropboxSync>" + MTO_SyncHelper.msToPsrDate(MTO.getRepository().getLastDropboxSync()) + "</lastDropboxSync>");
		mOsw.write("<lastGoogleDriveSync>" + MTO_SyncHelper.msToPsrDate(MTO.getRepository().getLastGoogleDriveSync()) + "</lastGoogleDriveSync>");
		mOsw.write("<repErrorLoginCount>" + MTO.getRepository().getErrorLoginCount() + "</repErrorLoginCount>");
		mOsw.write("<repHash>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getHash(false)) + "</repHash>");
		mOsw.write("<repHashType>" + MTO.getRepository().getHashType() + "</repHashType>");
		mOsw.write("<repLastOpen>" + MTO_SyncHelper.msToPsrDate(MTO.getRepository().getLastOpened()) + "</repLastOpen>");
		mOsw.write("<repLockDate>" + MTO_SyncHelper.msToPsrDate(MTO.getRepository().getLockDate()) + "</repLockDate>");
		mOsw.write("<repLockTrys>" + MTO.getRepository().getLoginAttempts() + "</repLockTrys>");
		mOsw.write("<repName>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getName()) + "</repName>");
		mOsw.write("<repType>" + MTO.getRepository().getType() + "</repType>");
		mOsw.write("<repDropboxEnabled>" + (MTO.getRepository().getDropboxEnabled() ? 1 : 0) + "</repDropboxEnabled>");
		mOsw.write("<repGoogleDriveEnabled>" + (MTO.getRepository().getGoogleDriveEnabled() ? 1 : 0) + "</repGoogleDriveEnabled>");
		mOsw.write("<repAirPassEnabled>" + (MTO.getRepository().getAirPassEnabled() ? 1 : 0) + "</repAirPassEnabled>");
		mOsw.write("<repSyncIP>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getSyncIp()) + "</repSyncIP>");
		mOsw.write("<repSyncPort>" + MTO.getRepository().getSyncPort() + "</repSyncPort>");
		mOsw.write("<repSyncDBName>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getSyncDbName()) + "</repSyncDBName>");
		mOsw.write("<repSyncUuid>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getSyncUuid()) + "</repSyncUuid>");
		mOsw.write("<repWebAutofill>" + (MTO.getRepository().getWebAutoFill() ? 1 : 0) + "</repWebAutofill>");
		mOsw.write("<repDropboxUser>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getDropboxUser()) + "</repDropboxUser>");
		mOsw.write("<repDriveUser>" + MTO_SyncHelper.xmlEncode(MTO.getRepository().getDriveUser()) + "</repDriveUser>");
		mOsw.write("<repColorPasswords>" + (MTO.getRepository().isColoredPasswords() ? 1 : 0) + "</repColorPasswords>");
		mOsw.write("</Repository>");
	}

	private void addForms() throws IOException {

		// Each form becomes a Form element with its field list nested inside, all wrapped in one
		// Forms element even when the list is empty.
		ArrayList<MTO_Formular> forms = MTO_Formular.getAllForms();

		mOsw.write("<Forms>");

		for (int i = 0; i < forms.size(); i++) {
			MTO_Formular f = forms.get(i);

			log("add form " + f.getName());

			// Entries whose name is null or empty are skipped whole, with no Form element written.
			if (f == null || TextUtils.isEmpty(f.getName()))
				continue;

			// uuid and psrID are inserted as attributes without encoding, and changeDate appears
			// both as an attribute and as a child element.
			mOsw.write(String.format(Locale.getDefault(), "<Form uuid=\"%s\" psrID=\"%s\" changeDate=\"%s\" >", f.getUuid(), f.getPsrID(), MTO_SyncHelper.msToPsrDate(f.getChangeDate())));

			mOsw.write("<formName>" + MTO_SyncHelper.xmlEncode(f.getName()) + "</formName>");

			mOsw.write("<formContent>" + MTO_SyncHelper.xmlEncode(f.getContent()) + "</formContent>");

			mOsw.write("<formDescription>" + MTO_SyncHelper.xmlEncode(f.getDesc()) + "</formDescription>");
			mOsw.write("<creationDate>" + MTO_SyncHelper.msToPsrDate(f.getCreationDate()) + "</creationDate>");
			mOsw.write("<changeDate>" + MTO_SyncHelper.msToPsrDate(f.getChangeDate()) + "</changeDate>");

			// Called between the form's own elements and its closing tag, so the Fields block ends
			// up inside that Form.
			addFormFields(f.getID());

			mOsw.write("</Form>");
		}

		mOsw.write("</Forms>");
	}

	/**
	 * Writes one Field element per field of the given form, skipping entries with an empty name,
	 * inside a Fields wrapper.
	 */
	private void addFormFields(int pFormularID) throws IOException {

		ArrayList<MTO_FormField> fields = MTO_FormField.getAllFormFields(pFormularID);

		mOsw.write("<Fields>");

		for (int i = 0; i < fields.size(); i++) {

			MTO_FormField field = fields.get(i);

			log("add field " + field.getName());

			if (field == null || TextUtils.isEmpty(field.getName()))
				continue;

			mOsw.write(String.format(Locale.getDefault(), "<Field uuid=\"%s\" psrID=\"%s\" changeDate=\"%s\">", field.getUuid(), field.getPSRID(), MTO_SyncHelper.msToPsrDate(field
					.getChangeDate())));
			mOsw.write("<fieldActive>" + (field.getActive() ? 1 : 0) + "</fieldActive>");
			mOsw.write("<fieldAllowedChars>" + MTO_SyncHelper.xmlEncode(field.getAllowedChars()) + "</fieldAllowedChars>");
			mOsw.write("<fieldCheckPasswordPolicy>" + (field.getCheckPasswordPolicy() ? 1 : 0) + "</fieldCheckPasswordPolicy>");
			mOsw.write("<fieldDefaultValue>" + MTO_SyncHelper.xmlEncode(field.getDefaultValue()) + "</fieldDefaultValue>");
			mOsw.write("<fieldDescription>" + MTO_SyncHelper.xmlEncode(field.getDescription()) + "</fieldDescription>");
			mOsw.write("<fieldIsEmail>" + (field.getIsEmail() ? 1 : 0) + "</fieldIsEmail>");
			mOsw.write("<fieldIsTelefon>" + (field.getIsTel() ? 1 : 0) + "</fieldIsTelefon>");
			mOsw.write("<fieldIsURL>" + (field.getIsURL() ? 1 : 0) + "</fieldIsURL>");
			mOsw.write("<fieldItemNames>" + MTO_SyncHelper.xmlEncode(field.getItemNames()) + "</fieldItemNames>");
			mOsw.write("<fieldItems>" + MTO_SyncHelper.xmlEncode(field.getItems()) + "</fieldItems>");
			mOsw.write("<fieldLabel>" + MTO_SyncHelper.xmlEncode(field.getLabel()) + "</fieldLabel>");
			mOsw.write("<fieldMandatory>" + (field.getMandatory() ? 1 : 0) + "</fieldMandatory>");
			mOsw.write("<fieldMask>" + MTO_SyncHelper.xmlEncode(field.getMask()) + "</fieldMask>");
			mOsw.write("<fieldMaxLength>" + field.getMaxLength() + "</fieldMaxLength>");
			mOsw.write("<fieldMinLength>" + field.getMinLength() + "</fieldMinLength>");
			mOsw.write("<fieldName>" + MTO_SyncHelper.xmlEncode(field.getName()) + "</fieldName>");
			mOsw.write("<fieldPosition>" + field.getPosition() + "</fieldPosition>");
			mOsw.write("<fieldProtected>" + (field.getProtected() ? 1 : 0) + "</fieldProtected>");
			mOsw.write("<fieldType>" + field.getType() + "</fieldType>");
			mOsw.write("<creationDate>" + MTO_SyncHelper.msToPsrDate(field.getCreationDate()) + "</creationDate>");
			mOsw.write("<changeDate>" + MTO_SyncHelper.msToPsrDate(field.getChangeDate()) + "</changeDate>");

			mOsw.write("<fieldGeneratePassword>" + (field.getGeneratePassword() ? 1 : 0) + "</fieldGeneratePassword>");
			mOsw.write("<fieldPolicyID>" + field.getPolicyId() + "</fieldPolicyID>");
			// The policy is written both by numeric ID and by encoded UUID, matching the Policy
			// elements written earlier.
			mOsw.write("<fieldPolicyUUID>" + MTO_SyncHelper.xmlEncode(field.getPolicyUuid()) + "</fieldPolicyUUID>");

			mOsw.write("</Field>");
		}

		mOsw.write("</Fields>");
	}

	private void addFolders() throws IOException {

		ArrayList<MTO_Folder> folders = MTO_Folder.getAllFolders(false);

		mOsw.write("<Folders>");

		for (int i = 0; i < folders.size(); i++) {

			MTO_Folder f = folders.get(i);

			log("add folder " + f.getName());

			if (f == null || TextUtils.isEmpty(f.getName()))
				continue;

			mOsw.write(String.format(Locale.getDefault(), "<Folder uuid=\"%s\" psrID=\"%s\" changeDate=\"%s\" >", f.getUuid(), f.getPSRID(), MTO_SyncHelper.msToPsrDate(f.getChangeDate())));

			// The folder name is encrypted with the master password instead of being XML-encoded,
			// and the description is always written empty.
			mOsw.write("<dataName>" + mAes.encryptWithMasterPassword(f.getName()) + "</dataName>");
			mOsw.write("<dataDescription></dataDescription>");
			mOsw.write("<creationDate>" + MTO_SyncHelper.msToPsrDate(f.getCreationDate()) + "</creationDate>");
			mOsw.write("<viewDate>" + MTO_SyncHelper.msToPsrDate(f.getViewDate()) + "</viewDate>");
			mOsw.write("<changeDate>" + MTO_SyncHelper.msToPsrDate(f.getChangeDate()) + "</changeDate>");

			// The folder's form ID is turned into the form's psrID and UUID through the helper, so
			// the reference matches the Form attributes written before.
			mOsw.write("<form_psrID>" + helper.getPsrIdFromFormId(f.getForm()) + "</form_psrID>");
			mOsw.write("<form_uuid>" + helper.getFormUuid(f.getForm()) + "</form_uuid>");
			mOsw.write("<canDelete>" + (f.getCanDelete() ? 1 : 0) + "</canDelete>");
			mOsw.write("<canEdit>" + (f.getCanEdit() ? 1 : 0) + "</canEdit>");
			mOsw.write("<canMove>" + (f.getCanMove() ? 1 : 0) + "</canMove>");
			mOsw.write("<folderType>" + f.getType() + "</folderType>");
			// Appends a Parents block inside this Folder before its closing tag.
			addParents(f.getParentIds(), f);
			mOsw.write("</Folder>");
		}

		mOsw.write("</Folders>");
	}

	private void addPasswords() throws IOException {

		// Each password yields a Password element holding its own data, its parent folders and its
		// field values, in that order.
		ArrayList<MTO_Password> passwords = MTO_Password.getAllPasswords(false);

		mOsw.write("<Passwords>");

		for (int i = 0; i < passwords.size(); i++) {

			MTO_Password pwd = passwords.get(i);

			log("add password " + pwd.getName());

			if (pwd == null || TextUtils.isEmpty(pwd.getName()))
				continue;

			mOsw.write(String.format(Locale.getDefault(), "<Password uuid=\"%s\" psrID=\"%s\" changeDate=\"%s\" >", pwd.getUuid(), pwd.getPSRID(), MTO_SyncHelper.msToPsrDate(pwd
					.getChangeDate())));
			// Encrypted like folder names; dataDescription stays empty here as well.
			mOsw.write("<dataName>" + mAes.encryptWithMasterPassword(pwd.getName()) + "</dataName>");
			mOsw.write("<dataDescription></dataDescription>");
			mOsw.write("<creationDate>" + MTO_SyncHelper.msToPsrDate(pwd.getCreationDate()) + "</creationDate>");
			mOsw.write("<viewDate>" + MTO_SyncHelper.msToPsrDate(pwd.getViewDate()) + "</viewDate>");
			mOsw.write("<changeDate>" + MTO_SyncHelper.msToPsrDate(pwd.getChangeDate()) + "</changeDate>");

			mOsw.write("<form_psrID>" + helper.getPsrIdFromFormId(pwd.getForm()) + "</form_psrID>");
			mOsw.write("<form_uuid>" + helper.getFormUuid(pwd.getForm()) + "</form_uuid>");
			mOsw.write("<canDelete>" + (pwd.getCanDelete() ? 1 : 0) + "</canDelete>");
			mOsw.write("<canEdit>" + (pwd.getCanEdit() ? 1 : 0) + "</canEdit>");
			mOsw.write("<canMove>" + (pwd.getCanMove() ? 1 : 0) + "</canMove>");
			// Coordinates are written as their raw string form, with no encoding or date
			// conversion.
			mOsw.write("<geoFavLatitude>" + pwd.getGeoFavLatitude() + "</geoFavLatitude>");
			mOsw.write("<geoFavLongitude>" + pwd.getGeoFavLongitude() + "</geoFavLongitude>");
			mOsw.write("<comments>" + MTO_SyncHelper.xmlEncode(pwd.getComments()) + "</comments>");
			mOsw.write("<isFav>" + (pwd.getIsFav() ? 1 : 0) + "</isFav>");
			mOsw.write("<passTags>" + MTO_SyncHelper.xmlEncode(pwd.getPassTags()) + "</passTags>");

			addParents(pwd.getParentIds(), pwd);

			// The fields are loaded by the password ID, not the data ID used for parents.
			addPasswordFields(pwd.getPasswordID());

			mOsw.write("</Password>");

		}

		mOsw.write("</Passwords>");
	}

	/**
	 * Writes one Parent element per parent folder ID, giving the folder's UUID from the helper and
	 * its psrID.
	 */
	private void addParents(ArrayList<Integer> parentIds, MTO_Data d) throws IOException {

		MTO_Folder tmpFolder = new MTO_Folder();

		mOsw.write("<Parents>");

		for (int i = 0; i < parentIds.size(); i++) {

			log("add parent " + tmpFolder.getName() + " to " + d.getName());

			// One MTO_Folder object is reused: each ID is set and loaded again, so its fields
			// always reflect the current parent.
			tmpFolder.setID(parentIds.get(i));
			tmpFolder.load();

			// A parent whose loaded name is empty, such as an ID that loads nothing, is skipped
			// without a Parent element.
			if (tmpFolder == null || TextUtils.isEmpty(tmpFolder.getName()))
				continue;

			mOsw.write("<Parent>");
			mOsw.write("<uuid>" + helper.getDataUuid(tmpFolder.getID()) + "</uuid>");
			mOsw.write("<psrID>" + tmpFolder.getPSRID() + "</psrID>");
			mOsw.write("</Parent>");
		}

		mOsw.write("</Parents>");
	}

	/**
	 * Writes the stored field values of one password, with each Field carrying value, element and
	 * definition data.
	 */
	private void addPasswordFields(int pPasswordID) throws IOException {

		ArrayList<MTO_PasswordField> pFields = MTO_PasswordField.getAllPasswordFields(pPasswordID, false);

		mOsw.write("<Fields>");

		for (int i = 0; i < pFields.size(); i++) {

			MTO_PasswordField pField = pFields.get(i);

			log("add password field " + pField.getName());

			if (pField == null || TextUtils.isEmpty(pField.getName()))
				continue;

			// The name goes into a double-quoted attribute, so it is escaped with
			// TextUtils.htmlEncode, which also escapes quote characters; the child elements use
			// xmlEncode.
			mOsw.write(String.format(Locale.getDefault(), "<Field uuid=\"%s\" name=\"%s\" changeDate=\"%s\" >", pField.getUuid(), TextUtils.htmlEncode(pField.getName()), MTO_SyncHelper.msToPsrDate(pField
					.getChangeDate())));
			mOsw.write("<custom>" + (pField.getCustomField() ? 1 : 0) + "</custom>");
			mOsw.write("<elementID>" + MTO_SyncHelper.xmlEncode(pField.getElementID()) + "</elementID>");
			mOsw.write("<elementName>" + MTO_SyncHelper.xmlEncode(pField.getElementName()) + "</elementName>");
			mOsw.write("<value>" + MTO_SyncHelper.xmlEncode(pField.getValue()) + "</value>");
			mOsw.write("<psrID>" + pField.getPSRID() + "</psrID>");
			mOsw.write("<fieldActive>" + (pField.getActive() ? 1 : 0) + "</fieldActive>");
			mOsw.write("<fieldAllowedChars>" + MTO_SyncHelper.xmlEncode(pField.getAllowedChars()) + "</fieldAllowedChars>");
			mOsw.write("<fieldCheckPasswordPolicy>" + (pField.getCheckPasswordPolicy() ? 1 : 0) + "</fieldCheckPasswordPolicy>");
			mOsw.write("<fieldDefaultValue>" + MTO_SyncHelper.xmlEncode(pField.getDefaultValue()) + "</fieldDefaultValue>");
			mOsw.write("<fieldDescription>" + MTO_SyncHelper.xmlEncode(pField.getDescription()) + "</fieldDescription>");
			mOsw.write("<fieldIsEmail>" + (pField.getIsEmail() ? 1 : 0) + "</fieldIsEmail>");
			mOsw.write("<fieldIsTelefon>" + (pField.getIsTel() ? 1 : 0) + "</fieldIsTelefon>");
			mOsw.write("<fieldIsURL>" + (pField.getIsURL() ? 1 : 0) + "</fieldIsURL>");
			mOsw.write("<fieldItemNames>" + MTO_SyncHelper.xmlEncode(pField.getItemNames()) + "</fieldItemNames>");
			mOsw.write("<fieldItems>" + MTO_SyncHelper.xmlEncode(pField.getItems()) + "</fieldItems>");
			mOsw.write("<fieldLabel>" + MTO_SyncHelper.xmlEncode(pField.getLabel()) + "</fieldLabel>");
			mOsw.write("<fieldMandatory>" + (pField.getMandatory() ? 1 : 0) + "</fieldMandatory>");
			mOsw.write("<fieldMask>" + MTO_SyncHelper.xmlEncode(pField.getMask()) + "</fieldMask>");
			mOsw.write("<fieldMaxLength>" + pField.getMaxLength() + "</fieldMaxLength>");
			mOsw.write("<fieldMinLength>" + pField.getMinLength() + "</fieldMinLength>");
			mOsw.write("<fieldName>" + MTO_SyncHelper.xmlEncode(pField.getName()) + "</fieldName>");
			mOsw.write("<fieldPosition>" + pField.getPosition() + "</fieldPosition>");
			mOsw.write("<fieldProtected>" + (pField.getProtected() ? 1 : 0) + "</fieldProtected>");
			mOsw.write("<fieldType>" + pField.getType() + "</fieldType>");
			mOsw.write("<creationDate>" + MTO_SyncHelper.msToPsrDate(pField.getCreationDate()) + "</creationDate>");
			mOsw.write("<changeDate>" + MTO_SyncHelper.msToPsrDate(pField.getChangeDate()) + "</changeDate>");
			mOsw.write("<fieldGeneratePassword>" + (pField.getGeneratePassword() ? 1 : 0) + "</fieldGeneratePassword>");
			mOsw.write("<fieldPolicyID>" + pField.getPolicyId() + "</fieldPolicyID>");
			mOsw.write("<fieldPolicyUUID>" + MTO_SyncHelper.xmlEncode(pField.getPolicyUuid()) + "</fieldPolicyUUID>");
			mOsw.write("</Field>");
		}
		mOsw.write("</Fields>");
	}

	/**
	 * Writes one self-closing DeletedObject per record with type, UUID and deletion date.
	 */
	private void addDeletedObjects() throws IOException {
		ArrayList<MTO_DeletedObject> deletedObjects = MTO_DeletedObject.getAllDeletedObjects();

		mOsw.write("<DeletedObjects>");
		for (int i = 0; i < deletedObjects.size(); i++) {
			log("add deleted object");
			MTO_DeletedObject deletedObject = deletedObjects.get(i);
			// Deleted objects are never skipped, because there is no name check in this loop.
			mOsw.write(String.format(Locale.getDefault(), "<DeletedObject type=\"%s\" uuid=\"%s\" deleted=\"%s\" />", deletedObject.getObjectType(), deletedObject.getObjectUuid(),
					MTO_SyncHelper.msToPsrDate(deletedObject.getDeletedDate())));

		}
		mOsw.write("</DeletedObjects>");
	}

	private void addPolicies() throws IOException {
		// Policies are loaded with the app resources and written ahead of the forms whose fields
		// refer to them.
		ArrayList<MTO_Policy> policies = MTO_Policy.getAllPolicies(activity.getResources());
		mOsw.write("<Policies>");

		for (int i = 0; i < policies.size(); i++) {

			MTO_Policy p = policies.get(i);

			log("add policy " + p.getName());

			if (p == null || TextUtils.isEmpty(p.getName()))
				continue;

			// The changeDate attribute is the export time, not a stored change date, so it differs
			// on every export.
			mOsw.write(String.format(Locale.getDefault(), "<Policy uuid=\"%s\" psrID=\"%s\" changeDate=\"%s\">", p.getUuid(), p.getPsrId(), MTO_SyncHelper.msToPsrDate(System
					.currentTimeMillis())));

			// Only the policy whose ID equals the repository's default gets 1; with default 3 and
			// policies 1 and 3, policy 3 gets 1 and policy 1 gets 0.
			mOsw.write("<policyDefault>" + (MTO.getRepository().getDefaultPolicy() == p.getId() ? 1 : 0) + "</policyDefault>");
			mOsw.write("<policySelectNumbers>" + (p.isSelectNumbers() ? 1 : 0) + "</policySelectNumbers>");
			mOsw.write("<policySelectLowerChars>" + (p.isSelectLowerChars() ? 1 : 0) + "</policySelectLowerChars>");
			mOsw.write("<policyAllCharCategories>" + (p.isAllCharCategories() ? 1 : 0) + "</policyAllCharCategories>");
			mOsw.write("<policyMinLength>" + p.getMinLength() + "</policyMinLength>");
			mOsw.write("<policyForbidSpace>" + (p.isForbidSpace() ? 1 : 0) + "</policyForbidSpace>");
			mOsw.write("<policySelectMinChar>" + p.getSelectMinChar() + "</policySelectMinChar>");
			mOsw.write("<policySelectCharCategories>" + (p.isSelectCharCategories() ? 1 : 0) + "</policySelectCharCategories>");
			mOsw.write("<policyDefineForbiddenChars>" + (p.isDefineForbiddenChars() ? 1 : 0) + "</policyDefineForbiddenChars>");
			mOsw.write("<policySelectUpperChars>" + (p.isSelectUpperChars() ? 1 : 0) + "</policySelectUpperChars>");
			mOsw.write("<policyPoints>" + p.getPoints() + "</policyPoints>");
			mOsw.write("<policySelectSpecialChars>" + (p.isSelectSpecialChars() ? 1 : 0) + "</policySelectSpecialChars>");
			mOsw.write("<policyForbiddenChars>" + MTO_SyncHelper.xmlEncode(p.getForbiddenChars()) + "</policyForbiddenChars>");
			mOsw.write("<policyName>" + MTO_SyncHelper.xmlEncode(p.getName()) + "</policyName>");
			mOsw.write("<policyDesc>" + MTO_SyncHelper.xmlEncode(p.getDesc()) + "</policyDesc>");

			mOsw.write("</Policy>");
		}

		mOsw.write("</Policies>");
	}

	/**
	 * Closes the root opened in addXmlHeader; this is reached only when every earlier section was
	 * written without an exception.
	 */
	private void addXmlFooter() throws IOException {
		mOsw.write("</xmlBackup>");
	}
}
