/*
 * Imports an exported repository file into the local database on an AsyncTask worker thread. It
 * either replaces the current repository's forms, data and tombstones, or merges with them by
 * change date. doInBackground checks the file checksums, opens one database transaction, clears
 * tables in replace mode, and streams the XML through the inner SAX ImportHandler. The handler
 * keeps one working object per element kind and saves it when a specific opening or closing tag is
 * reached. It marks the transaction successful only in endDocument, so a parse that stops early is
 * rolled back when doInBackground ends the transaction. checkSyncPassword is a separate check that
 * compares the repository name and hash found at the start of the temporary file.
 */
package de.calrifen.psr.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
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

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the mode, crypto helper, log and listeners for one import run; an AsyncTask instance can
 * be executed only once, so each import needs a new object.
 */
public class MTO_XmlImport extends AsyncTask<Void, Integer, Void> {

	/**
	 * Opened in the constructor when logging is enabled and closed in endDocument, so one log
	 * session spans the whole parse.
	 */
	private MTO_Log log;
	/**
	 * The file that doInBackground feeds to the SAX parser.
	 */
	public static final String FILENAME = "psrimport.psmobile";
	/**
	 * Read by checkSyncPassword; doInBackground also hands both file names to the checksum check.
	 */
	public static final String FILENAME_TEMP = "psrimport.xml";
	/**
	 * In replace mode the repository's rows are deleted first and every parsed element is written,
	 * ignoring all mUpdate flags.
	 */
	public static final int MODE_REPLACE = 1;
	/**
	 * In sync mode an element is written only if it has no local copy or its changeDate attribute
	 * is newer, and no local tombstone is later than that date.
	 */
	public static final int MODE_SYNC = 2;
	/**
	 * Created in doInBackground only after the checksum check passes; ImportHandler and
	 * syncDeleted use it for every id lookup, so the handler must never run before it is set.
	 */
	private MTO_SyncHelper helper;
	private int mMode;
	public Context context;
	private MTO_Aes aes;
	private ArrayList<IImportListener> importListener = new ArrayList<IImportListener>();

	/**
	 * Opens the log right away when logging is enabled, so entries written before doInBackground
	 * runs are kept too.
	 */
	public MTO_XmlImport(Context c, int mode) {
		super();
		this.context = c;
		mMode = mode;
		aes = new MTO_Aes();
		log = new MTO_Log(c);
		if (log.isEnabled()) {
			log.open();
		}
	}

	/**
	 * adds a listener that is notified when the import has finished
	 * 
	 * @param listener
	 */
	public void addImportListener(IImportListener listener) {
		// ArrayList allows duplicates, so a listener added twice is notified twice.
		importListener.add(listener);
	}

	public void removeImportListener(IImportListener listener) {
		// Removes only the first matching entry.
		importListener.remove(listener);
	}

	public interface IImportListener {
		/*
		 * this method is called when the import has finished
		 */
		public void onImportFinished(boolean success, String toastmessage);
	}

	/**
	 * Called from doInBackground and endDocument, both on the AsyncTask worker thread, so
	 * listeners that touch views must switch to the UI thread themselves.
	 */
	public void notifyImportFinished(boolean success, String toastmessage) {
		for (IImportListener listener : importListener) {
			listener.onImportFinished(success, toastmessage);
		}
	}

	/**
	 * Each entry is the formatted time, a tab, then the message; nothing is written when logging
	 * is disabled.
	 */
	private void log(String msg) {
		if (log.isEnabled()) {
			log.add(String.format("%s\t%s", MTO_Controls.getFormattedTime(true), msg));
		}
	}

	/**
	 * this method checks if a given password matches the sync password
	 * 
	 * @param pwd
	 *            String of the user entered password
	 * @return true if the given password is the syncronisation password, otherwise false
	 */
	public boolean checkSyncPassword(String pwd) {
		// Stays false on every failure path, including a missing file, so only a successful
		// decryption that matches the name returns true.
		boolean ret = false;
		FileInputStream inputStream = null;
		BufferedReader reader = null;
		try {
			// open import file
			inputStream = context.openFileInput(FILENAME_TEMP);
			// Closing this reader also closes the wrapped stream; the second close in the finally
			// block covers the case where the reader was never built.
			reader = new BufferedReader(new InputStreamReader(inputStream), 2500);

			// read file in charbuffer
			int len = 2500;
			char[] buffer = new char[len];
			String content = "";
			// A single read fills at most the 2500-character buffer and may return fewer
			// characters, so both tag pairs must lie within what this one call returns; an empty
			// file leaves content as "".
			len = reader.read(buffer);
			if (len != -1)
				content = new String(buffer, 0, len);

			// get repName value
			int pos1 = content.indexOf("<repName>") + "<repName>".length();
			int pos2 = content.indexOf("</repName>", pos1);
			String repName = MTO_SyncHelper.xmlDecode(content.substring(pos1, pos2));

			// get repHash value
			int pos3 = content.indexOf("<repHash>") + "<repHash>".length();
			// Unlike repName, the hash text is passed to decryption without xmlDecode.
			int pos4 = content.indexOf("</repHash>", pos3);
			String repHash = content.substring(pos3, pos4);

			// check hash
			// The password is valid only if decrypting repHash with it gives back exactly the
			// decoded repName. Any decryption error also counts as a mismatch and returns false.
			String repHashNew = aes.decrypt(repHash, pwd, 256);
			if (repName.equals(repHashNew)) {
				ret = true;
			} else {
				ret = false;
			}

		} catch (Exception e) {
			// Any failure, including a missing tag that makes substring throw, is only printed,
			// and ret remains false.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// The mode is logged as its number, 1 for replace and 2 for sync.
		log("#### start import mode " + mMode + " " + MTO_Controls.getFormattedDate(System.currentTimeMillis(), false, context));

		// CRC check
		int crcCheck = MTO_Checksum.checkFileCrc(context, FILENAME_TEMP, FILENAME);
		// Result 0 means the checksum matched and the import proceeds; results 1 and 2 only log
		// and notify listeners of failure.
		if (crcCheck == 0) { // crc ok
			log("crc check successful");
			helper = new MTO_SyncHelper();
			try {
				// The factory and parser are made per run; a configuration failure is caught by
				// the ParserConfigurationException branch below.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// keep external entities out of the import where the parser supports it
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException | ParserConfigurationException e) {
					// A parser that rejects either feature only prints the stack trace, and
					// parsing continues with its default entity handling.
					e.printStackTrace();
				}
				SAXParser sp = spf.newSAXParser();

				// Opened before any deletion, so in replace mode the cleared tables and all new
				// rows are committed together or not at all.
				MTO.getDatabase().getWritableDatabase().beginTransaction();

				// Tables are cleared before parsing starts, so no element in the file is compared
				// against old local rows.
				if (mMode == MODE_REPLACE) {
					log("delete tables");

					// delete database content
					deleteDatabaseTables();
				}
												
				// start parsing
				FileInputStream inputStream = context.openFileInput(FILENAME);
				// The stream is closed once the parser is done with it, whether parsing succeeds or not.
				try {
					// Parsing is synchronous: every ImportHandler callback, including endDocument,
					// runs on this thread before parse returns.
					sp.parse(inputStream, new ImportHandler());
				} finally {
					inputStream.close();
				}
			} catch (SAXException e) {
				// Each caught failure logs and reports the generic import error; the transaction
				// stays unmarked, so the finally block rolls back all deletes and inserts. A
				// runtime exception from the handler is not caught here but still passes through
				// the finally block.
				e.printStackTrace();
				log("error while importing: " + e.toString());
				notifyImportFinished(false, context.getString(R.string.sync_notification_error_import));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyImportFinished(false, context.getString(R.string.sync_notification_error_import));
				log("error: Import file not found");
			} catch (IOException e) {
				e.printStackTrace();
				log("ioerror: " + e.toString());
				notifyImportFinished(false, context.getString(R.string.sync_notification_error_import));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				log("parser config error: " + e.toString());
				notifyImportFinished(false, context.getString(R.string.sync_notification_error_import));
			} finally {
				// Commits only if endDocument called setTransactionSuccessful; otherwise every
				// change since beginTransaction is discarded.
				if (MTO.getDatabase() != null) {
					MTO.getDatabase().getWritableDatabase().endTransaction();

				}
			}

		} else if (crcCheck == 1) {
			// Checksum result 1 reports the general sync error in both modes.
			log("crc error file");
			notifyImportFinished(false, context.getString(R.string.sync_notification_error));
		} else if (crcCheck == 2) {
			log("crc error check");
			// Checksum result 2 picks a different message for replace and sync mode.
			notifyImportFinished(false, context.getString(mMode == MODE_REPLACE ? R.string.sync_notification_error_crc : R.string.sync_notification_error_crc_sync));
		}
		return null;
	}

	/**
	 * Only rows of the current repository are removed from Forms, Datas and DeletedPasswords, so
	 * no old tombstone deletes a restored entry at the next sync. This runs inside the open
	 * transaction, so it is undone if the import fails.
	 */
	private void deleteDatabaseTables() {
		// The first two deletes build the where clause by string concatenation of the numeric id,
		// while the third binds the same id as an argument.
		MTO.getDatabase().getWritableDatabase().delete("Forms", "repository=" + MTO.getRepository().getID(), null);
		MTO.getDatabase().getWritableDatabase().delete("Datas", "repository=" + MTO.getRepository().getID(), null);		
		MTO.getDatabase().getWritableDatabase().delete("DeletedPasswords", "repository=?", new String[] { String.valueOf(MTO.getRepository().getID()) });
	}

	/**
	 * A SAX state machine: opening tags of Repository, Policy, Form, Folder and Password set
	 * mCurrentMain and mCurrentParent, nested Field and Parent tags narrow mCurrentParent, and
	 * each closing tag is routed by mCurrentParent to the matching import method. Leaf values are
	 * applied when their closing tag arrives.
	 */
	private class ImportHandler extends DefaultHandler {
		/**
		 * State codes for mCurrentMain and mCurrentParent; the values only need to differ from
		 * each other and from the default 0.
		 */
		private final int FORM = 1;
		private final int FORMFIELD = 2;
		private final int FOLDER = 3;
		private final int FOLDERPARENT = 4;
		private final int PASSWORD = 5;
		private final int PASSWORDPARENT = 6;
		private final int PASSWORDFIELD = 7;
		private final int REPOSITORY = 8;
		private final int POLICY = 9;

		/**
		 * A missing os attribute leaves mOs at its default 0, which equals OS_ANDROID.
		 */
		private static final int OS_ANDROID = 0;
		private static final int OS_IOS = 1;

		/**
		 * Working objects for the element being parsed; each is replaced at the opening tag of its
		 * next element and saved at a fixed tag, as set out in startElement and endElement.
		 */
		private MTO_Formular mForm;
		/**
		 * Folder parent links collected during the Folders section and resolved to local ids only
		 * at its closing tag, after all folders have been saved.
		 */
		private ArrayList<MTO_DataParent> mFolderParents = new ArrayList<MTO_DataParent>();
		private MTO_DataParent mPasswordParent;
		private MTO_FormField mFormField;
		private MTO_Folder mFolder;
		private MTO_Password mPassword;
		private MTO_PasswordField mPasswordField;		

		private MTO_Policy mPolicy;
		/**
		 * Shared by folder and password parents and reset at every opening Parent tag, so a parent
		 * given by uuid takes priority over a psrID that follows it in the same Parent element.
		 */
		private boolean mParentUuidFound;
		/**
		 * Collects all character data since the last closing tag and is cleared in endElement.
		 */
		private String mCurrentValue = "";
		/**
		 * Set at each opening tag and cleared at each closing tag, so container end tags reach the
		 * import methods with "" and match nothing.
		 */
		private String mCurrentTag;

		/**
		 * Decided at the opening tag of each element in sync mode; all writes test mMode !=
		 * MODE_SYNC first, so these flags are never used in replace mode.
		 */
		private boolean mUpdateForm;
		private boolean mUpdateFormField;
		private boolean mUpdateFolder;
		private boolean mUpdatePassword;
		private boolean mUpdatePasswordField;
		private boolean mUpdatePolicy;
		/**
		 * mCurrentParent drives endElement; once a child state such as FOLDERPARENT is set it
		 * stays until the next top-level opening tag, so an element's own leaf values must come
		 * before its Parent or Field children.
		 */
		private int mCurrentParent;
		/**
		 * Only consulted by the switch in startElement to decide which nested tags open child
		 * objects.
		 */
		private int mCurrentMain;
		/**
		 * Read from the xmlBackup attributes and used only to decide how repHashType is converted.
		 */
		private int mVersion;
		private int mOs;

		private ImportHandler() {
		}

		/**
		 * gets the String value of the current read element
		 */
		private String getStringValue() {
			// The literal texts "null" and "(null)" both map to "", so a missing value never
			// reaches a setter as those words.
			if (!mCurrentValue.equals("null") & !mCurrentValue.equals("(null)")) {
				return mCurrentValue;
			}
			return "";
		}

		/**
		 * set if this deleted object must be deleted
		 */
		private void syncDeleted(Attributes attributes) {
			// Applies one remote tombstone at once from its attributes; a local object is deleted
			// only if the tombstone is newer than its local change date, and an unknown type or an
			// object not found locally is ignored.
			MTO_DeletedObject deletedObject = new MTO_DeletedObject();
			deletedObject.setRepositoryId(MTO.getRepository().getID());

			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equals("type")) {
					deletedObject.setObjectType(Integer.parseInt(attributes.getValue(i)));
				} else if (attributes.getQName(i).equals("deleted")) {
					deletedObject.setDeletedDate(MTO_SyncHelper.psrDateToMs(attributes.getValue(i)));
				} else if (attributes.getQName(i).equals("uuid")) {
					deletedObject.setObjectUuid(attributes.getValue(i));
				}
			}

			// set object to be deleted only if the deleted date is after the changed date
			if (deletedObject.getObjectType() == MTO_DeletedObject.TYPE_PASSWORD) { // password
				int id = helper.getDataId(deletedObject.getObjectUuid(), 0, MTO_Data.TYPE_PASSWORD);
				if (id > 0) {
					MTO_Password item = new MTO_Password();
					item.setID(id);
					item.load();
					// Example: tombstone 5000 against local changeDate 4000 deletes the item; with
					// local changeDate 6000 the newer local edit survives.
					if (deletedObject.getDeletedDate() > item.getChangeDate()) {
						item.delete(deletedObject);
					}
				}
			} else if (deletedObject.getObjectType() == MTO_DeletedObject.TYPE_FORM) { // form
				int id = helper.getFormId(deletedObject.getObjectUuid(), 0);
				if (id > 0) {
					MTO_Formular item = new MTO_Formular();
					item.setID(id);
					item.load();
					if (deletedObject.getDeletedDate() > item.getChangeDate()) {
						item.delete(deletedObject);
					}
				}
			} else if (deletedObject.getObjectType() == MTO_DeletedObject.TYPE_FORMFIELD) { // field
				// A field uuid is first looked up as a form field and only if none is found as a
				// password field.
				int id = helper.getFormFieldId(0, deletedObject.getObjectUuid(), 0);
				if (id > 0) { // formfield
					MTO_FormField item = new MTO_FormField();
					item.setID(id);
					item.loadFormFieldFromDatabase();
					if (deletedObject.getDeletedDate() > item.getChangeDate()) {
						item.deleteField(deletedObject);
					}
				} else {
					id = helper.getPasswordFieldId(0, deletedObject.getObjectUuid(), "");
					if (id > 0) { // passwordfield
						MTO_PasswordField item = new MTO_PasswordField();
						item.setPasswordFieldsID(id);
						item.load(false);
						if (deletedObject.getDeletedDate() > item.getChangeDate()) {
							item.deletePasswordField(deletedObject);
						}
					}
				}
			} else if (deletedObject.getObjectType() == MTO_DeletedObject.TYPE_FOLDER) { // folder
				int id = helper.getDataId(deletedObject.getObjectUuid(), 0, MTO_Data.TYPE_FOLDER);
				if (id > 0) {
					MTO_Folder item = new MTO_Folder();
					item.setID(id);
					item.load();
					if (deletedObject.getDeletedDate() > item.getChangeDate()) {
						item.delete(deletedObject);
					}
				}
			}
		}

		@Override
		public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
			// Stored for the import methods, which run at the closing tag while this value is
			// still set.
			mCurrentTag = qName;

			if (mCurrentTag.equals("xmlBackup")) {
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("version")) {
						mVersion = MTO_SyncHelper.getIntValue(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("os")) {
						// Any os value other than "Android" is treated as iOS.
						if (attributes.getValue(i).equals("Android")) {
							mOs = OS_ANDROID;
						} else {
							mOs = OS_IOS;
						}
					}
				}
			}

			if (mCurrentTag.equals("Repository")) {
				mCurrentMain = REPOSITORY;
				mCurrentParent = REPOSITORY;
			} else if (mCurrentTag.equals("DeletedObject")) {
				// Tombstones are processed as they are read, so they affect local rows before
				// later elements in the same file are compared against the tombstone table.
				syncDeleted(attributes);
			} else if (mCurrentTag.equals("Policy")) {
				mCurrentMain = POLICY;
				mCurrentParent = POLICY;
				// A fresh policy per Policy element; loadByUuid then fills it from a stored policy
				// with the same uuid if one exists.
				mPolicy = new MTO_Policy(context.getResources());
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("psrID")) {
						// Integer.parseInt throws NumberFormatException on a non-numeric psrID.
						mPolicy.setPsrId(Integer.parseInt(attributes.getValue(i)));
					}
					if (attributes.getQName(i).equals("uuid")) {
						mPolicy.setUuid(attributes.getValue(i));
					}
				}

				// check if policy exists
				mPolicy.loadByUuid();

				// In sync mode a policy is written only if it was never deleted locally. Its
				// change date is not compared. In replace mode every policy is written.
				if (mMode == MODE_SYNC) {
					mUpdatePolicy = false;
					MTO_DeletedObject deletedObject = new MTO_DeletedObject();
					deletedObject.load(mPolicy.getUuid());
					mUpdatePolicy = deletedObject.getDeletedDate() <= 0;
				}
			} else if (mCurrentTag.equals("Form")) {
				// Form attributes are read here; the form itself is saved later at its opening
				// Fields tag.
				mCurrentMain = FORM;
				mCurrentParent = FORM;
				mForm = new MTO_Formular();
				// Stays 0 when the attribute is missing; then an existing local form is never
				// overwritten, since 0 > local date is false.
				long changeDate = 0;
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("changeDate")) {
						changeDate = MTO_SyncHelper.psrDateToMs(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("psrID")) {
						mForm.setPsrID(MTO_SyncHelper.getIntValue(attributes.getValue(i)));
					} else if (attributes.getQName(i).equals("uuid")) {
						mForm.setUuid(attributes.getValue(i));
					}
				}

				if (mMode == MODE_SYNC) {
					mUpdateForm = false;
					// The local id comes from the uuid or psrID; a positive id lets load bring in
					// the local changeDate for comparison.
					mForm.setID(helper.getFormId(mForm.getUuid(), mForm.getPsrID()));
					if (mForm.getID() > 0) {
						mForm.load();
						mUpdateForm = changeDate > mForm.getChangeDate();
					} else {
						mUpdateForm = true;
					}

					MTO_DeletedObject deletedObject = new MTO_DeletedObject();
					deletedObject.load(mForm.getUuid());

					// Example: local changeDate 1000, incoming 2000, tombstone 1500 gives true &&
					// 1500 <= 2000, so the form is written; with a tombstone at 2500 it is
					// skipped.
					mUpdateForm = mUpdateForm && (deletedObject.getDeletedDate() <= 0 || deletedObject.getDeletedDate() <= changeDate);
				}
			} else if (mCurrentTag.equals("Folder")) {
				// Same decision rule as for forms; the folder itself is saved at its closing tag.
				mCurrentMain = FOLDER;
				mCurrentParent = FOLDER;
				mFolder = new MTO_Folder();
				long changeDate = 0;
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("changeDate")) {
						changeDate = MTO_SyncHelper.psrDateToMs(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("psrID")) {
						mFolder.setPSRID(MTO_SyncHelper.getIntValue(attributes.getValue(i)));
					} else if (attributes.getQName(i).equals("uuid")) {
						mFolder.setUuid(attributes.getValue(i));
					}
				}

				if (mMode == MODE_SYNC) {
					mUpdateFolder = false;
					mFolder.setID(helper.getDataId(mFolder.getUuid(), mFolder.getPSRID(), MTO_Data.TYPE_FOLDER));
					if (mFolder.getID() > 0) {
						mFolder.load();
						mUpdateFolder = changeDate > mFolder.getChangeDate();
					} else {
						mUpdateFolder = true;
					}

					MTO_DeletedObject deletedObject = new MTO_DeletedObject();
					deletedObject.load(mFolder.getUuid());

					mUpdateFolder = mUpdateFolder
							&& (deletedObject.getDeletedDate() <= 0 || deletedObject.getDeletedDate() <= changeDate);
				}

			} else if (mCurrentTag.equals("Password")) {
				// Same decision rule as for forms and folders; the password itself is saved at its
				// opening Parents tag.
				mCurrentMain = PASSWORD;
				mCurrentParent = PASSWORD;
				mPassword = new MTO_Password();
				long changeDate = 0;
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equals("changeDate")) {
						changeDate = MTO_SyncHelper.psrDateToMs(attributes.getValue(i));
					} else if (attributes.getQName(i).equals("psrID")) {
						mPassword.setPSRID(MTO_SyncHelper.getIntValue(attributes.getValue(i)));
					} else if (attributes.getQName(i).equals("uuid")) {
						mPassword.setUuid(attributes.getValue(i));
					}
				}

				if (mMode == MODE_SYNC) {
					mUpdatePassword = false;
					mPassword.setID(helper.getDataId(mPassword.getUuid(), mPassword.getPSRID(), MTO_Data.TYPE_PASSWORD));
					if (mPassword.getID() > 0) {
						// Loads the stored password so its change date can be compared; the
						// incoming leaf values then overwrite the loaded ones before saving.
						mPassword.load(false);
						mUpdatePassword = changeDate > mPassword.getChangeDate();
					} else {
						mUpdatePassword = true;
					}

					MTO_DeletedObject deletedObject = new MTO_DeletedObject();
					deletedObject.load(mPassword.getUuid());

					mUpdatePassword = mUpdatePassword
							&& (deletedObject.getDeletedDate() <= 0 || deletedObject.getDeletedDate() <= changeDate);
				}

			}

			switch (mCurrentMain) {
			case FORM:
				// Saving at the opening Fields tag puts the form in the database before any Field
				// opening tag reads mForm.getID(), so form leaf elements must come before Fields.
				if (mCurrentTag.equals("Fields")) {
					if (mMode != MODE_SYNC || mUpdateForm) {
						if (mForm != null) {
							// A form without a name is never saved, in either mode.
							if (!TextUtils.isEmpty(mForm.getName())) {
								log("save form " + mForm.getName());
								mForm.save(false);
							}
						}
					}

				}

				if (mCurrentTag.equals("Field")) {
					mCurrentParent = FORMFIELD;
					mFormField = new MTO_FormField();
					// Links the field to the form saved at Fields or found by the sync lookup.
					mFormField.setFormID(mForm.getID());
					long changeDate = 0;
					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getQName(i).equals("changeDate")) {
							changeDate = MTO_SyncHelper.psrDateToMs(attributes.getValue(i));
						} else if (attributes.getQName(i).equals("psrID")) {
							mFormField.setPSRID(MTO_SyncHelper.getIntValue(attributes.getValue(i)));
						} else if (attributes.getQName(i).equals("uuid")) {
							mFormField.setUuid(attributes.getValue(i));
						}
					}

					if (mMode == MODE_SYNC) {
						mUpdateFormField = false;
						// Looks up the field within its form by uuid or psrID to decide between
						// update and insert.
						mFormField.setID(helper.getFormFieldId(mFormField.getFormID(), mFormField.getUuid(), mFormField.getPSRID()));
						if (mFormField.getID() > 0) {
							mFormField.loadFormFieldFromDatabase();
							mUpdateFormField = changeDate > mFormField.getChangeDate();
						} else {
							mUpdateFormField = true;
						}

						MTO_DeletedObject deletedObject = new MTO_DeletedObject();
						deletedObject.load(mFormField.getUuid());

						mUpdateFormField = mUpdateFormField
								&& (deletedObject.getDeletedDate() <= 0 || deletedObject.getDeletedDate() <= changeDate);
					}
				}
				break;
			case FOLDER:
				// From here on every leaf tag until the next Folder is routed to
				// importFolderParent.
				if (mCurrentTag.equals("Parent")) {
					mCurrentParent = FOLDERPARENT;
					mParentUuidFound = false;
				}
				break;
			case PASSWORD:
				// Saving at Parents puts the password in the database before its parents and
				// fields read its ids, so its own leaf values must come earlier.
				if (mCurrentTag.equals("Parents")) {
					if (mMode != MODE_SYNC || mUpdatePassword) {
						if (mPassword != null) {
							// An empty name is replaced with "No Name" so the password is always
							// stored with a label.
							if (mPassword.getName().equals("")) {
								mPassword.setName("No Name");
							}
							log("save password " + mPassword.getName());
							mPassword.save(false, false);
						}
					}

				}

				// Only one parent object is held at a time; it is saved at its closing Parent tag.
				if (mCurrentTag.equals("Parent")) {
					mCurrentParent = PASSWORDPARENT;
					mPasswordParent = new MTO_DataParent();
					mParentUuidFound = false;
				} else if (mCurrentTag.equals("Field")) {
					mCurrentParent = PASSWORDFIELD;
					mPasswordField = new MTO_PasswordField();
					// Takes the id of the password saved or loaded at Parents.
					mPasswordField.setPasswordID(mPassword.getPasswordID());
					long changeDate = 0;
					for (int i = 0; i < attributes.getLength(); i++) {
						if (attributes.getQName(i).equals("changeDate")) {
							changeDate = MTO_SyncHelper.psrDateToMs(attributes.getValue(i));
						} else if (attributes.getQName(i).equals("name")) {
							mPasswordField.setName(attributes.getValue(i));
						} else if (attributes.getQName(i).equals("uuid")) {
							mPasswordField.setUuid(attributes.getValue(i));
						}
					}

					if (mMode == MODE_SYNC) {
						mUpdatePasswordField = false;
						// Looks up an existing field by password id, uuid and name to decide
						// between update and insert.
						mPasswordField.setPasswordFieldsID(helper.getPasswordFieldId(mPasswordField.getPasswordID(), mPasswordField.getUuid(), mPasswordField.getName()));
						if (mPasswordField.getPasswordFieldsID() > 0) {
							// Loads the stored field so its change date can be compared.
							mPasswordField.load(true);
							mUpdatePasswordField = changeDate > mPasswordField.getChangeDate();
						} else {
							mUpdatePasswordField = true;
						}

						MTO_DeletedObject deletedObject = new MTO_DeletedObject();
						deletedObject.load(mPasswordField.getUuid());

						mUpdatePasswordField = mUpdatePasswordField
								&& (deletedObject.getDeletedDate() <= 0 || deletedObject.getDeletedDate() <= changeDate);
					}
				}
				break;
			}
		}

		/**
		 * the read data of a xml element
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may split one text node into several calls, so chunks are appended instead of
			// replacing the value.
			mCurrentValue += new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Folders are saved at their closing tag so all leaf values, which end before it, are
			// already applied; a folder without a name is not saved.
			if (qName.equals("Folder")) {
				if (mMode != MODE_SYNC || mUpdateFolder) {
					if (mFolder != null) {
						if (!TextUtils.isEmpty(mFolder.getName())) {
							if (mFolder.getName().equals("")) {
								mFolder.setName("No Name");
							}
							log("save folder " + mFolder.getName());
							mFolder.save(false);
						}
					}
				}
			}
			// Runs after every folder in the section is saved, so links can be resolved whatever
			// order parents and children appeared in.
			if (qName.equals("Folders")) {
				// update parent ids
				for (int i = 0; i < mFolderParents.size(); i++) {
					// Entries from a psrID always have a parent id above zero and hold psrIDs in
					// both slots. Example: folder psrID 12 with parent psrID 5 becomes (12, 5) and
					// is then rewritten to the two local ids. Entries from a uuid are resolved by
					// their guids.
					if (mFolderParents.get(i).getParentId() > 0) {
						mFolderParents.get(i).setDataId(helper.getDataId("", mFolderParents.get(i).getDataId(), MTO_Data.TYPE_FOLDER));
						mFolderParents.get(i).setParentId(helper.getDataId("", mFolderParents.get(i).getParentId(), MTO_Data.TYPE_FOLDER));
					} else {
						mFolderParents.get(i).setDataId(helper.getDataId(mFolderParents.get(i).getDataGuid(), 0, MTO_Data.TYPE_FOLDER));
						mFolderParents.get(i).setParentId(helper.getDataId(mFolderParents.get(i).getParentGuid(), 0, MTO_Data.TYPE_FOLDER));
					}
					// Each resolved link is saved at once, inside the same transaction.
					mFolderParents.get(i).save();
				}
			}
			switch (mCurrentParent) {
			case FORMFIELD:
				if (qName.equals("Field")) {
					// In sync mode the field is written only if its own comparison allowed it; a
					// field without a name is skipped.
					if (mMode != MODE_SYNC || mUpdateFormField) {
						if (mFormField != null) {
							if (!TextUtils.isEmpty(mFormField.getName())) {
								log("save formfield " + mFormField.getName() + " (type: " + mFormField.getType() + ")");
								mFormField.save(false);
							}
						}
					}
				} else {
					// Any other closing tag inside a form field is a leaf value of that field.
					importFormField();
				}
				break;
			case FORM:
				// Leaf values of the form itself; the form was already saved at Fields if it had
				// any, so values arriving later are not stored.
				importForm();
				break;
			case FOLDERPARENT:
				// In sync mode parent links of a skipped folder are not collected.
				if (mMode != MODE_SYNC || mUpdateFolder) {
					importFolderParent();
				}
				break;
			case FOLDER:
				importFolder();
				break;
			case PASSWORDFIELD:
				if (qName.equals("Field")) {
					// In sync mode both the password and the field must have passed their checks,
					// so fields of a skipped password are never written.
					if (mMode != MODE_SYNC || (mUpdatePassword && mUpdatePasswordField)) {
						if (mPassword != null) {
							if (mPasswordField != null) {
								if (!TextUtils.isEmpty(mPasswordField.getName())) {
									log("save passwordfield " + mPasswordField.getName() + " (type: " + mPasswordField.getType() + ")");
									mPasswordField.savePasswordField(false, false);
									// Cleared after saving; the next Field opening tag builds a
									// new object.
									mPasswordField = null;
								}
							}
						}
					}
				} else {
					importPasswordField();
				}
				break;
			case PASSWORD:
				importPassword();
				break;
			case PASSWORDPARENT:
				if (qName.equals("Parent")) {
					// In sync mode parent links of a skipped password are not saved.
					if (mMode != MODE_SYNC || mUpdatePassword) {
						mPasswordParent.save();
					}
				} else {
					importPasswordParent();
				}
				break;
			case REPOSITORY:
				// The shared repository object is saved once at its closing tag after all its leaf
				// values were set, in both modes.
				if (qName.equals("Repository")) {
					log("save repository");
					MTO.getRepository().save();
				} else {
					importRepository();
				}
				break;
			case POLICY:
				if (qName.equals("Policy")) {
					if (mMode != MODE_SYNC || mUpdatePolicy) {
						if (mPolicy != null) {
							if (!TextUtils.isEmpty(mPolicy.getName())) {
								log("save policy " + mPolicy.getName());
								mPolicy.save();
							}
						}
					}
				} else {
					importPolicy();
				}
				break;
			}

			// Clearing both here is what lets the next element start with an empty value and keeps
			// container tags from matching any leaf name.
			mCurrentTag = "";
			mCurrentValue = "";
		}

		private void importPolicy() {
			// Flags are true only for the exact text "1"; any other value, including an empty one,
			// gives false.
			if (mCurrentTag.equals("policySelectNumbers")) {
				mPolicy.setSelectNumbers(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policySelectLowerChars")) {
				mPolicy.setSelectLowerChars(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policyAllCharCategories")) {
				mPolicy.setAllCharCategories(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policyMinLength")) {
				mPolicy.setMinLength(MTO_SyncHelper.getIntValue(getStringValue()));
			}

			if (mCurrentTag.equals("policyForbidSpace")) {
				mPolicy.setForbidSpace(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policySelectMinChar")) {
				mPolicy.setSelectMinChar(MTO_SyncHelper.getIntValue(getStringValue()));
			}

			if (mCurrentTag.equals("policySelectCharCategories")) {
				mPolicy.setSelectCharCategories(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policyDefineForbiddenChars")) {
				mPolicy.setDefineForbiddenChars(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policySelectUpperChars")) {
				mPolicy.setSelectUpperChars(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policyPoints")) {
				mPolicy.setPoints(MTO_SyncHelper.getIntValue(getStringValue()));
			}

			if (mCurrentTag.equals("policySelectSpecialChars")) {
				mPolicy.setSelectSpecialChars(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("policyForbiddenChars")) {
				mPolicy.setForbiddenChars(MTO_SyncHelper.xmlDecode(getStringValue()));
			}

			if (mCurrentTag.equals("policyName")) {
				mPolicy.setName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}

			if (mCurrentTag.equals("policyDesc")) {
				mPolicy.setDesc(MTO_SyncHelper.xmlDecode(getStringValue()));
			}

			// Runs regardless of mUpdatePolicy. The lookup happens when this leaf ends, before the
			// closing Policy tag saves mPolicy, so it only finds a policy already stored; the
			// repository is saved right away.
			if (mCurrentTag.equals("policyDefault")) {
				if (getStringValue().equals("1")) {
					int id = helper.getPolicyId(mPolicy.getPsrId(), mPolicy.getUuid());
					if (id > 0) {
						MTO.getRepository().setDefaultPolicy(id);
						MTO.getRepository().save();
					}
				}
			}
		}

		private void importForm() {
			if (mCurrentTag.equals("formName")) {
				mForm.setName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("formContent")) {
				mForm.setContent(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("formDescription")) {
				mForm.setDesc(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("creationDate")) {
				mForm.setCreationDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			// This element sets the stored change date, while the sync decision in startElement
			// used the changeDate attribute.
			if (mCurrentTag.equals("changeDate")) {
				mForm.setChangeDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
		}

		/**
		 * Tags shared with password fields are read the same way here: "1" flags, decoded text and
		 * integer values.
		 */
		private void importFormField() {
			if (mCurrentTag.equals("fieldActive")) {
				mFormField.setActive(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldAllowedChars")) {
				mFormField.setAllowedChars(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldCheckPasswordPolicy")) {
				mFormField.setCheckPasswordPolicy(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldDefaultValue")) {
				mFormField.setDefaultValue(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldDescription")) {
				mFormField.setDescription(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldIsEmail")) {
				mFormField.setIsEmail(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldIsTelefon")) {
				mFormField.setIsTel(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldIsURL")) {
				mFormField.setIsURL(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldItemNames")) {
				mFormField.setItemNames(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldItems")) {
				mFormField.setItems(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldLabel")) {
				mFormField.setLabel(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldMandatory")) {
				mFormField.setMandatory(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldMask")) {
				mFormField.setMask(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldMaxLength")) {
				mFormField.setMaxLength(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldMinLength")) {
				mFormField.setMinLength(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldName")) {
				mFormField.setName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldPosition")) {
				mFormField.setPosition(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldProtected")) {
				mFormField.setProtected(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldType")) {
				mFormField.setType(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("creationDate")) {
				mFormField.setCreationDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("changeDate")) {
				mFormField.setChangeDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("fieldGeneratePassword")) {
				mFormField.setGeneratePassword(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldPolicyID")) {
				mFormField.setPolicyId(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldPolicyUUID")) {
				mFormField.setPolicyUuid(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
		}

		private void importFolder() {
			if (mCurrentTag.equals("psrID")) {
				mFolder.setPSRID(MTO_SyncHelper.getIntValue(getStringValue()));
			}

			if (mCurrentTag.equals("dataName")) {
				// The folder name is decrypted with the master password rather than xmlDecoded.
				mFolder.setName(aes.decryptWithMasterPassword(getStringValue()));
			}

			if (mCurrentTag.equals("canDelete")) {
				mFolder.setCanDelete(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("canEdit")) {
				mFolder.setCanEdit(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("canMove")) {
				mFolder.setCanMove(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("creationDate")) {
				mFolder.setCreationDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("viewDate")) {
				mFolder.setViewDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("changeDate")) {
				mFolder.setChangeDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("folderType")) {
				mFolder.setType(MTO_SyncHelper.getIntValue(getStringValue()));
			}

			// Whichever of form_psrID and form_uuid resolves to a positive id first is kept; a
			// later one is ignored. Forms must be saved earlier in the file for the lookup to find
			// them.
			if (mCurrentTag.equals("form_psrID")) {
				if (mFolder.getForm() <= 0) {
					mFolder.setForm(helper.getFormId("", MTO_SyncHelper.getIntValue(getStringValue())));
				}
			}
			if (mCurrentTag.equals("form_uuid")) {
				if (mFolder.getForm() <= 0) {
					mFolder.setForm(helper.getFormId(getStringValue(), 0));
				}
			}
		}

		private void importFolderParent() {
			// Builds a guid-based link from the folder's uuid, known since its opening tag, to the
			// parent uuid; an empty uuid leaves room for the psrID fallback.
			if (mCurrentTag.equals("uuid")) {
				if (!TextUtils.isEmpty(getStringValue())) {
					log("import folder parent " + mFolder.getName());
					MTO_DataParent dataParent = new MTO_DataParent();
					dataParent.setDataGuid(mFolder.getUuid());
					dataParent.setParentGuid(getStringValue());
					mFolderParents.add(dataParent);

					mParentUuidFound = true;
				}
			} else if (mCurrentTag.equals("psrID")) {
				if (!mParentUuidFound) {
					if (MTO_SyncHelper.getIntValue(getStringValue()) > 0) {
						MTO_DataParent dataParent = new MTO_DataParent();
						// Stores the folder's psrID in the data id slot; both psrIDs are turned
						// into local ids at the closing Folders tag.
						dataParent.setDataId(mFolder.getPSRID());
						dataParent.setParentId(MTO_SyncHelper.getIntValue(getStringValue())); // during import this value gets updated with correct id
						mFolderParents.add(dataParent);
					}
				}
			}
		}

		private void importPassword() {
			if (mCurrentTag.equals("psrID")) {
				mPassword.setPSRID(MTO_SyncHelper.getIntValue(getStringValue()));
			}

			if (mCurrentTag.equals("dataName")) {
				// The password name is decrypted with the master password rather than xmlDecoded.
				mPassword.setName(aes.decryptWithMasterPassword(getStringValue()));
			}

			if (mCurrentTag.equals("canDelete")) {
				mPassword.setCanDelete(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("canEdit")) {
				mPassword.setCanEdit(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("canMove")) {
				mPassword.setCanMove(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("creationDate")) {
				mPassword.setCreationDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("viewDate")) {
				mPassword.setViewDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("changeDate")) {
				mPassword.setChangeDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("comments")) {
				mPassword.setComments(MTO_SyncHelper.xmlDecode(getStringValue()));
			}

			if (mCurrentTag.equals("passTags")) {
				mPassword.setPassTags(MTO_SyncHelper.xmlDecode(getStringValue()));
			}

			if (mCurrentTag.equals("isFav")) {
				mPassword.setIsFav(getStringValue().equals("1"));
			}

			if (mCurrentTag.equals("form_psrID")) {
				if (mPassword.getForm() <= 0) {
					mPassword.setForm(helper.getFormId("", MTO_SyncHelper.getIntValue(getStringValue())));
				}
			}
			if (mCurrentTag.equals("form_uuid")) {
				if (mPassword.getForm() <= 0) {
					mPassword.setForm(helper.getFormId(getStringValue(), 0));
				}
			}

			// Coordinates are stored as raw text, without decoding.
			if (mCurrentTag.equals("geoFavLatitude")) {
				mPassword.setGeoFavLatitude(getStringValue());
			}

			if (mCurrentTag.equals("geoFavLongitude")) {
				mPassword.setGeoFavLongitude(getStringValue());
			}
		}

		private void importPasswordParent() {
			if (mCurrentTag.equals("uuid")) {
				if (!TextUtils.isEmpty(getStringValue())) {
					log("import password parent " + mPassword.getName());
					mPasswordParent.setDataId(mPassword.getID());
					// Resolves the parent folder's local id at once, so folders must already be
					// saved; the flag is set only when a folder was found, letting a later psrID
					// try again otherwise.
					mPasswordParent.setParentId(helper.getDataId(getStringValue(), 0, MTO_Data.TYPE_FOLDER));
					mParentUuidFound = mPasswordParent.getParentId() > 0;
				}
			}
			// Fallback lookup by the parent's psrID; it is skipped once a uuid lookup found a
			// folder.
			if (mCurrentTag.equals("psrID")) {
				if (!mParentUuidFound) {
					if (MTO_SyncHelper.getIntValue(getStringValue()) > 0) {
						mPasswordParent.setDataId(mPassword.getID());
						mPasswordParent.setParentId(helper.getDataId("", MTO_SyncHelper.getIntValue(getStringValue()), MTO_Data.TYPE_FOLDER));
					}
				}
			}
		}

		private void importPasswordField() {
			if (mCurrentTag.equals("custom")) {
				mPasswordField.setCustomField(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldActive")) {
				mPasswordField.setActive(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldAllowedChars")) {
				mPasswordField.setAllowedChars(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldCheckPasswordPolicy")) {
				mPasswordField.setCheckPasswordPolicy(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldDefaultValue")) {
				mPasswordField.setDefaultValue(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldDescription")) {
				mPasswordField.setDescription(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldIsEmail")) {
				mPasswordField.setIsEmail(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldIsTelefon")) {
				mPasswordField.setIsTel(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldIsURL")) {
				mPasswordField.setIsURL(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldItems")) {
				mPasswordField.setItems(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldLabel")) {
				mPasswordField.setLabel(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldMandatory")) {
				mPasswordField.setMandatory(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldMask")) {
				mPasswordField.setMask(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldMaxLength")) {
				mPasswordField.setMaxLength(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldMinLength")) {
				mPasswordField.setMinLength(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldName")) {
				mPasswordField.setName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldPosition")) {
				mPasswordField.setPosition(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldProtected")) {
				mPasswordField.setProtected(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldType")) {
				mPasswordField.setType(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			// The field value is stored as xmlDecoded text, with no decryption step here.
			if (mCurrentTag.equals("value")) {
				mPasswordField.setValue(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("elementID")) {
				mPasswordField.setElementID(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("elementName")) {
				mPasswordField.setElementName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("creationDate")) {
				mPasswordField.setCreationDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("changeDate")) {
				mPasswordField.setChangeDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}

			if (mCurrentTag.equals("fieldGeneratePassword")) {
				mPasswordField.setGeneratePassword(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("fieldPolicyID")) {
				mPasswordField.setPolicyId(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("fieldPolicyUUID")) {
				mPasswordField.setPolicyUuid(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("fieldItemNames")) {
				mPasswordField.setItemNames(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
		}

		/**
		 * Values are written straight into the shared repository object and persisted at the
		 * closing Repository tag; no change-date check applies to them.
		 */
		private void importRepository() {
			if (mCurrentTag.equals("lastSync")) {
				MTO.getRepository().setLastSync(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("repErrorLoginCount")) {
				MTO.getRepository().setErrorLoginCount(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("repHash")) {
				// The hash is stored decoded, unlike the raw text checkSyncPassword decrypts.
				MTO.getRepository().setHash(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repLastOpen")) {
				MTO.getRepository().setLastOpened(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("repLockDate")) {
				MTO.getRepository().setLockDate(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("repName")) {
				MTO.getRepository().setName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repType")) {
				MTO.getRepository().setType(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("lastDropboxSync")) {
				MTO.getRepository().setLastDropboxSync(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("lastGoogleDriveSync")) {
				MTO.getRepository().setLastGoogleDriveSync(MTO_SyncHelper.psrDateToMs(getStringValue()));
			}
			if (mCurrentTag.equals("repDropboxEnabled")) {
				MTO.getRepository().setDropboxEnabled(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("repGoogleDriveEnabled")) {
				MTO.getRepository().setGoogleDriveEnabled(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("repAirPassEnabled")) {
				MTO.getRepository().setAirPassEnabled(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("repSyncUUID")) {
				MTO.getRepository().setSyncUuid(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repSyncDBName")) {
				MTO.getRepository().setSyncDbName(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repSyncIP")) {
				MTO.getRepository().setSyncIp(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repLockTrys")) {
				MTO.getRepository().setLoginAttempts(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("repSyncPort")) {
				MTO.getRepository().setSyncPort(MTO_SyncHelper.getIntValue(getStringValue()));
			}
			if (mCurrentTag.equals("repWebAutofill")) {
				MTO.getRepository().setWebAutoFill(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("repDropboxUser")) {
				MTO.getRepository().setDropboxUser(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repDriveUser")) {
				MTO.getRepository().setDriveUser(MTO_SyncHelper.xmlDecode(getStringValue()));
			}
			if (mCurrentTag.equals("repColorPasswords")) {
				MTO.getRepository().setColoredPasswords(getStringValue().equals("1"));
			}
			if (mCurrentTag.equals("repHashType")) {
				// only files from Android without a version need the hash type converted
				if (mVersion > 0 || mOs != OS_ANDROID) {
					// Example: a file from iOS or with version above 0 keeps its hash type as
					// read; an Android file without a version, or with no xmlBackup attributes at
					// all, has it mapped through getSyncHashTypeImport.
					MTO.getRepository().setHashType(MTO_SyncHelper.getIntValue(getStringValue()));
				} else {
					MTO.getRepository().setHashType(MTO_SyncHelper.getSyncHashTypeImport(MTO_SyncHelper.getIntValue(getStringValue())));
				}
			}
		}

		/**
		 * Reached only when the whole document parsed without a fatal error, so this is the sole
		 * place the import is marked successful.
		 */
		@Override
		public void endDocument() throws SAXException {
			log("#### import finished\n\n\n");
			if (log.isEnabled()) {
				log.close();
			}
			// Marks the transaction opened in doInBackground for commit; the commit itself happens
			// in that method's finally block.
			MTO.getDatabase().getWritableDatabase().setTransactionSuccessful();
			// Listeners hear of success before doInBackground ends the transaction, and the
			// message depends on the mode.
			notifyImportFinished(true, context.getString(mMode == MODE_REPLACE ? R.string.sync_notification_import_success : R.string.sync_notification_sync_success));
		}
	}
}
