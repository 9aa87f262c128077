/*
 * Holds one password safe's row from the Repositories table in fields that mirror its columns.
 * load(int) fills the fields from a row, and save() writes them back, updating when mID is
 * positive and inserting otherwise. changePassword re-encrypts the safe's field values, comments
 * and tags under a new password inside one transaction, then switches the static master password
 * in MTO_Aes and rebuilds the hash. setHash("") makes the hash the safe's name encrypted with the
 * master password, and checkLoginPassword tests a candidate password against that hash.
 * createDefaultDatabase saves a named instance first to get its id, then creates the default
 * policies, forms, fields and folders.
 */
package de.calrifen.psr.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;
import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.data.DataActivity;
import de.calrifen.psr.folder.MTO_Folder;
import de.calrifen.psr.formular.MTO_Formular;
import de.calrifen.psr.formularfield.MTO_FormField;
import de.calrifen.psr.formularfield.MTO_Policy;

import java.util.Locale;

public class MTO_Repository
{
   /**
    * Values for mHashType, which save() stores in repHashType and changePassword receives as its
    * hashType argument.
    */
   public static final int       HASHTYPE_PWD                  = 0;

   public static final int       HASHTYPE_CODE                 = 1;

   public static final int       HASHTYPE_PATTERN              = 2;

   /**
    * Values for mType, stored in the repType column; in this class the type is only stored, loaded
    * and returned, and no branch depends on it.
    */
   public static final int       TYPE_SINGLE                   = 0;

   public static final int       TYPE_MULTI                    = 1;

   public static final int       TYPE_SERVER                   = 2;

   /**
    * Results of checkDatabaseName, which returns -1 when neither applies, so callers can test for
    * -1 as "name usable".
    */
   public static final int       ERRORCODE_DATABASE_NAME_EXISTING = 1;

   public static final int       ERRORCODE_DATABASE_NAME_EMPTY = 2;

   // ------------------------------------
   // Pre defined folders
   // ------------------------------------
   public static final String    GUID_FOLDER_MOBILEPASSWORDS   = "C5C22205-9569-496E-8E6F-FEE8462B6D32";

   /**
    * createDefaultDatabase passes these fixed identifiers to setUuid, so the default folders of
    * every safe created there carry the same UUIDs.
    */
   public static final String    GUID_FOLDER_CREDITCARDS       = "F73C9D2B-BEB9-4490-A4E1-79A70460D771";

   public static final String    GUID_FOLDER_PIN               = "B9C12D0C-9826-4F23-B52D-EF11131BE341";

   public static final String    GUID_FOLDER_CUSTOMERCARDS     = "F1A910EE-3124-4136-9435-8B3A134C9DC8";

   // ------------------------------------
   // Pre defined form
   // ------------------------------------
   public static final String    GUID_FORM_MOBILEPASSWORDS     = "CFE0CA88-176B-4239-88D6-FBCDA9D74295";

   /**
    * The same fixed-UUID scheme applies to the four default forms; each folder above is linked to
    * the form of the same kind by form id.
    */
   public static final String    GUID_FORM_CREDITCARDS         = "A43228DE-C619-47AF-B70D-B0102E87E555";

   public static final String    GUID_FORM_PIN                 = "91CB1B6C-9C21-4147-9897-B03656433D62";

   public static final String    GUID_FORM_CUSTOMERCARDS       = "915ECA4B-1C1B-4E2B-B577-13CFBAFF1D37";

   // ------------------------------------
   // Pre defined form fields
   // ------------------------------------
   public static final String    GUID_FORMFIELD_CREDITCARDS_NAME        = "38693868-8471-4631-83ef-7bef23b27510";

   /**
    * One constant per default field of the four default forms, used by createDefaultDatabase with
    * setUuid.
    */
   public static final String    GUID_FORMFIELD_CREDITCARDS_NUMBER      = "6618e3f4-597a-4032-8446-2f52900c43af";

   public static final String    GUID_FORMFIELD_CREDITCARDS_SECURITYCODE  = "5c6a4d25-73da-43c7-a455-f4b39f778f98";

   public static final String    GUID_FORMFIELD_CREDITCARDS_PIN         = "951b3ee5-97d8-4bc7-9189-5e5252164995";

   public static final String    GUID_FORMFIELD_CREDITCARDS_OWNER       = "f8a9588c-999b-4355-b723-f18675a43498";

   public static final String    GUID_FORMFIELD_CREDITCARDS_EXPIRYDATE  = "bb04cef5-0343-42e4-a16f-fe0c7263728c";

   public static final String    GUID_FORMFIELD_PIN_NAME                = "d7c66008-0b12-46b9-adfb-99e3d2c948d4";

   public static final String    GUID_FORMFIELD_PIN_PIN                 = "076e0041-c1ff-4798-84d1-e0f372e9665d";

   public static final String    GUID_FORMFIELD_MOBILEPASSWORDS_NAME         = "84da6e71-632c-40fd-9043-058c591637ec";

   public static final String    GUID_FORMFIELD_MOBILEPASSWORDS_USER         = "ba9a3096-6fba-40e9-9455-fa2493def1bc";

   public static final String    GUID_FORMFIELD_MOBILEPASSWORDS_PASSWORD     = "eb7316bc-1ffb-4386-93ad-d18b5bc1de2b";

   public static final String    GUID_FORMFIELD_MOBILEPASSWORDS_URL          = "798b5550-c60e-40da-bebd-05a42df36ede";

   public static final String    GUID_FORMFIELD_CUSTOMERCARDS_NAME           = "02753e6f-1eee-4881-9587-f61d5b7a0fc0";

   public static final String    GUID_FORMFIELD_CUSTOMERCARDS_NUMBER         = "d7266199-210b-4dc2-9173-53976a471bbd";

   public static final String    GUID_FORMFIELD_CUSTOMERCARDS_USER           = "305ad4e6-5062-4444-8e4c-736a8e750ca1";

   public static final String    GUID_FORMFIELD_CUSTOMERCARDS_PASSWORD       = "16f8daf5-06b9-4218-96cd-0af5229ae390";

   public static final String    GUID_FORMFIELD_CUSTOMERCARDS_LOGIN          = "8b055e86-64fd-45da-bbc6-f1161c6d9291";

   public static final String    GUID_FORMFIELD_CUSTOMERCARDS_URL            = "0267e844-008b-4dcf-841f-08e8a60d9f3f";

   // ------------------------------------
   // Pre defined policy
   // ------------------------------------
   public static final String    GUID_POLICY_DEFAULT                    = "03C20CD4-3F0C-40BF-939F-EDCF239E5E8E";

   /**
    * GUID_POLICY_DEFAULT and GUID_POLICY_GENERATE mark two policies with identical rules;
    * GUID_POLICY_PIN marks the numeric PIN policy that is attached only to the PIN form's PIN
    * field.
    */
   public static final String    GUID_POLICY_GENERATE                   = "28862E4E-7BC8-464F-B8FD-545C68405E3B";

   public static final String    GUID_POLICY_PIN                        = "43DB5EAD-FA09-457D-83F6-1F41C5CF217C";

   // ------------------------------------
   // Database has fields
   // ------------------------------------
   private int                         mID;

   /**
    * Also the plaintext that the hash encrypts, so a renamed safe fails checkLoginPassword until
    * setHash("") rebuilds the hash; save() inserts a new row only when this is non-empty.
    */
   private String                      mName;                                   // Name des Passwortsafes

   /**
    * Zero means unset: getLastOpened replaces a zero value with the current time and keeps that
    * value, so save() never stores 0 here.
    */
   private long                        mLastOpened;                             // Datum des letzten öffnen der DB in ms

   /**
    * Stored ciphertext, not a digest: it holds the encrypted safe name, is written through
    * sqlEncode and is read back through sqlDecode.
    */
   private String                      mHash;                                   // Hash oder Passwort

   private int                         mHashType;                               // Type MP, PIN

   /**
    * Only stored, loaded and exposed here; incrementing it and acting on it is left to callers,
    * together with mLockDate.
    */
   private int                         mErrorLoginCount;                        // Anzahl der Fehlversuche

   private long                        mLockDate;                               // Sperrzeit bis zu diesem Zeitpunkt

   /**
    * Used for every encrypt and decrypt call in this class; the master password itself is changed
    * through the static MTO_Aes.setMasterPassword, not through this instance.
    */
   private MTO_Aes                     mAes;

   private long                        mLastSync;                               // Datum und Uhrzeit des letzten Synchronisierens

   private int                         mType;                                   // Type der DB (Single, Mobil Server)

   /**
    * createDefaultDatabase sets this to 11001, next to the AirPass port 11002, so the two defaults
    * never collide.
    */
   private int                         mSyncPort;                               // Port Nummer für Datenbankserver

   private String                      mSyncIp;                                 // IP Adresse für Datenbankserver

   private boolean                     mCopyClipboard;                          // Daten immer in das Clipboard automatisch kopieren ?

   private int                         mGeoFavArea;                             // Geolocation Radius für Favoriten

   private boolean                     mInactiveLock;                           // Lock DB on inactive activities

   private int                         mLoginAttempts;                          // Logins processed so far

   private int                         mAirPassPort;                            // Default port number for airpass

   private boolean                     mWebAutoFill;                            // Is web auto fill enabled ?

   private long                        mLastDropboxSync;                        // Last Dropbox sync date

   private long                        mLastFileSync;                           // Last File sync

   private long                        mLastGoogleDriveSync;                    // Last GoogleDrive sync date

   private boolean                     mDropboxEnabled;                         // Dropbox enabled and configured ?

   private boolean                     mGoogleDriveEnabled;                     // GoogleDrive enabled and configured ?

   private boolean                     mAirPassEnabled;                         // is AirPass server enabled ?

   /**
    * Filled by createDefaultDatabase with the id returned by the new default policy's save(), so
    * it is only valid after that policy row exists.
    */
   private int                         mDefaultPolicy;                          // id of the default policy

   private int                         mGeneratePolicy;                         // id of the generation policy

   private String                      mSyncDbName;                             // Name of the database to load when
                                                                                // repository is part of multi serverpass

   private boolean                     mHideCoupon;                             // Hide coupon for repository ?

   /**
    * createDefaultDatabase sets this to 30; only the value is kept here, and the lock itself
    * happens elsewhere.
    */
   private int                         mInactiveTime;                           // Time in seconds when the activity should close

   private String                      mSyncUuid;                               // Unique key to identify the repository on the
                                                                                // serverpass

   private int                         mClipboardClearTime;                     // Time in seconds when the coppied data
                                                                                // should be removed

   private String                      mDropboxUser;                            // complete name of the user belonging to the
                                                                                // Dropbox credentials

   private String                      mDriveUser;                              // complete name of the user belonging to the
                                                                                // drive credentials

   private boolean                     mColoredPasswords;                       // Should passwords be displayed in color
                                                                                // instead of *** ?

   public MTO_Repository()
   {
      // mID starts at 0, so a new instance counts as unsaved, and save() will insert it unless
      // load(int) or setID gives it an id first.
      this.mAes = new MTO_Aes();
   }

   /**
    * Returns true only after the transaction has been marked successful; any exception returns
    * false with every table rolled back. Each value is decrypted with the current master password
    * before the master password is switched, so the switch must come after both loops, or the
    * later rows would be decrypted with the wrong key.
    */
   public boolean changePassword(int hashType, String newPassword)
   {

      // MasterPassword für die Datenbank ändern, bedeute für alle verschlüsselte
      // Daten wird ein Neues generiert

      // Szenario
      // 1. Master Dekodieren und dann mit neuem Passwort verschlüsseln innerhalb einer Transaktion
      // 2. erst danach darf der neue Hash mit dem neuem Passwort generiert werden, aber erst wenn der
      // gesamte Container dementsprechend angepasst wurde.

      String strPwQuery = String.format(
            Locale.getDefault(),
            "SELECT %s FROM %s INNER JOIN %s ON %s = %s INNER JOIN %s ON %s = %s WHERE %s = %s",

            "d._id, d.repository, pw._id, pw.dataID, pwf._id AS pwfid ,pwf.password,pwf.value", "Datas d",
            "Passwords pw", "d._id", "pw.dataID", "PasswordFields pwf", "pw._id", "pwf.password", "d.repository",
            this.mID);

      // strPwQuery joins Datas, Passwords and PasswordFields to give one row per stored field
      // value, with the field id aliased as pwfid. This query gives one row per Passwords entry of
      // the safe, aliased as pwid. With mID 3 both WHERE clauses end in "d.repository = 3".
      String strDescQuery = String.format(Locale.getDefault(),
            "SELECT %s, %s, %s FROM %s INNER JOIN %s ON %s = %s WHERE %s = %s", "pw._id as pwid", "pw.comments",
            "pw.passTags", "Passwords pw ", "Datas d ", "pw.dataID", "d._id", "d.repository", this.getID());

      // The row updates that follow go through this one transaction, so the re-encrypted fields,
      // descriptions are committed together with the new hash or rolled back
      // together; any exception before setTransactionSuccessful leaves the stored data as it was
      // and returns false.
      MTO.getDatabase().getWritableDatabase().beginTransaction();
      // Declared outside the try so that finally can close a cursor left open when an exception
      // stops a loop midway.
      Cursor c = null;
      try
      {

         // Felder der Formulareinträge aktualisieren
         c = MTO.getDatabase().getReadableDatabase().rawQuery(strPwQuery, null);
         // False when the safe has no field values, so the loop is skipped and nothing is updated,
         // which is not an error.
         if (c.moveToFirst())
         {
            do
            {
               ContentValues content = new ContentValues();
               // The column is looked up by name on each row; the value is still encrypted with
               // the old master password at this point.
               String currentEncodePwd = c.getString(c.getColumnIndex("value"));
               // Decrypts with the current master password, then encrypts with newPassword,
               // passing the same 256 argument that checkLoginPassword passes to decrypt.
               content.put("value", mAes.encrypt(mAes.decryptWithMasterPassword(currentEncodePwd), newPassword, 256));

               // Targets the row by the pwfid alias, because both d._id and pw._id are also
               // selected and would make a plain "_id" column ambiguous.
               MTO.getDatabase().getWritableDatabase().update("PasswordFields", content,
                     "_id=" + c.getInt(c.getColumnIndex("pwfid")), null);

            } while (c.moveToNext());
         }
         // Closed before c is reused for the second query; the finally block only sees whichever
         // cursor c refers to last.
         c.close();

         // Beschreibung aktualisieren
         c = MTO.getDatabase().getReadableDatabase().rawQuery(strDescQuery, null);
         if (c.moveToFirst())
         {
            do
            {
               ContentValues content = new ContentValues();
               String currentComments = c.getString(c.getColumnIndex("comments"));
               String currentPassTags = c.getString(c.getColumnIndex("passTags"));

               // Both comments and passTags are rewritten for every entry, even when a value is
               // unchanged, because every value must move to the new key.
               content.put("comments", mAes.encrypt(mAes.decryptWithMasterPassword(currentComments), newPassword, 256));

               content.put("passTags", mAes.encrypt(mAes.decryptWithMasterPassword(currentPassTags), newPassword, 256));

               // Updates by pwid, the aliased Passwords id, within the same open transaction as
               // the field updates.
               MTO.getDatabase().getWritableDatabase().update("Passwords", content,
                     "_id=" + c.getInt(c.getColumnIndex("pwid")), null);

            } while (c.moveToNext());
         }
         c.close();

         DataActivity.sReloadActivity = true;

         // Passwort und Hash aktualisieren, ab dann sind alle Daten mit dem neuen Passwort codiert.
         MTO_Aes.setMasterPassword(newPassword);

         // An empty argument makes setHash encrypt the safe name with the master password that was
         // just switched, so the new hash decrypts to the name only with newPassword.
         this.setHash("");
         this.setHashType(hashType);
         // Writes the new hash and hash type to Repositories inside the same transaction, so a
         // safe is never left with re-encrypted data and an old hash.
         this.save();

         // Without this call endTransaction rolls back every update above; with it the field rows,
         // description rows and the hash are committed together.
         MTO.getDatabase().getWritableDatabase().setTransactionSuccessful();
      }
      catch (Exception e)
      {
         // Reached for any failure in decryption, encryption or database access; finally still
         // runs and ends the transaction without success.
         e.printStackTrace();
         return false;
      }
      finally
      {
         // Only a cursor still open after an exception needs closing here; on the normal path both
         // cursors are already closed.
         if (c != null && !c.isClosed())
            c.close();
         MTO.getDatabase().getWritableDatabase().endTransaction();
      }

      // Reached only when the try block finished and the transaction was marked successful.
      return true;
   }

   /**
    * Decrypts the stored, still encrypted hash with the candidate password and succeeds only if
    * that yields the safe name. For example, a safe named "Home" whose hash was made under master
    * password "abc" passes with "abc"; any other password gives something other than "Home".
    */
   public boolean checkLoginPassword(String sPassword)
   {
      return this.getName().equals(mAes.decrypt(this.getHash(false), sPassword, 256));
   }

   /**
    * Runs three queries and fills the localized template with the row counts in this order: Datas
    * rows of dataType 2, Datas rows of dataType 1, then the safe's Forms. With 5, 12 and 4 rows,
    * the format arguments are (5, 12, 4).
    */
   public String getStatistic(Resources res)
   {

      String strWhere = "repository=" + getID() + " AND dataType=2";

      // Only the _id column is fetched, because getCount is all that is used from each cursor.
      Cursor c = MTO.getDatabase().getReadableDatabase()
            .query("Datas", new String[]{"_id"}, strWhere, null, null, null, null, null);

      strWhere = "repository=" + getID() + " AND dataType=1";

      Cursor d = MTO.getDatabase().getReadableDatabase()
            .query("Datas", new String[]{"_id"}, strWhere, null, null, null, null, null);

      strWhere = "repository=" + getID();

      Cursor f = MTO.getDatabase().getReadableDatabase()
            .query("Forms", new String[]{"_id"}, strWhere, null, null, null, null, null);

      // The cursors are closed only after their counts are read; an exception here would leave all
      // three open.
      String strStatistic = String.format(Locale.getDefault(), res.getString(R.string.settings_database_statistic),
            c.getCount(), d.getCount(), f.getCount());

      c.close();
      d.close();
      f.close();

      return strStatistic;
   }

   /**
    * Returns -1 for a non-empty name that no Repositories row has, 1 when some row's repName
    * matches exactly, and 2 for "". A null argument throws NullPointerException at equals.
    */
   public static int checkDatabaseName(String NewName)
   {
      int iResult = -1;

      if (!NewName.equals(""))
      {
         String[] vQueryFields = new String[1];
         vQueryFields[0] = "repName";

         // The name is bound as a parameter rather than concatenated, so quotes in it cannot alter
         // the query.
         String sQueryWhere = "repName= ?";

         Cursor c = MTO.getDatabase().getWritableDatabase().query("Repositories", vQueryFields, sQueryWhere,
               new String[]{NewName}, null, null, null);

         // Only existence matters, so the first row found decides the result and duplicates make
         // no difference.
         if (c.moveToFirst())
         {
            iResult = ERRORCODE_DATABASE_NAME_EXISTING;
         }
         c.close();
      }
      else
      {
         iResult = ERRORCODE_DATABASE_NAME_EMPTY;
      }

      return iResult;
   }

   /**
    * Deletes only the Repositories row with this id; rows in other tables that refer to the safe
    * are not touched, and mID is kept, so a later save() updates nothing.
    */
   public void deleteDatabase()
   {
      MTO.getDatabase().getWritableDatabase().delete("Repositories", "_id=" + mID, null);
   }

   /**
    * Writes every field into one ContentValues keyed by the repository column names; load(int)
    * must read the same keys, so adding a setting means changing both methods.
    */
   public void save()
   {
      ContentValues c = new ContentValues();
      // Only the name and the hash go through sqlEncode, matching the sqlDecode calls in load; the
      // other strings are stored as they are.
      c.put("repName", MTO_Controls.sqlEncode(this.mName));
      c.put("repHash", MTO_Controls.sqlEncode(this.mHash));
      c.put("repHashType", this.mHashType);
      // Goes through the getter, so an unset mLastOpened of 0 is replaced with the current time
      // before it is stored.
      c.put("repLastOpened", this.getLastOpened());
      c.put("repType", this.mType);
      c.put("repLastSync", this.mLastSync);
      c.put("repErrorLoginCount", this.mErrorLoginCount);
      c.put("repLockDate", this.mLockDate);
      c.put("repAirPassPort", this.mAirPassPort);
      // Booleans are put as Boolean values; load reads them back with getInt and treats any
      // non-zero value as true.
      c.put("repCopyClipboard", this.mCopyClipboard);
      c.put("repGeoFavArea", this.mGeoFavArea);
      c.put("repInactiveLock", this.mInactiveLock);
      c.put("repLoginAttempts", this.mLoginAttempts);
      c.put("repSyncIp", this.mSyncIp);
      c.put("repSyncPort", this.mSyncPort);
      c.put("repAutoFill", this.mWebAutoFill);
      c.put("repDropboxLastSync", this.mLastDropboxSync);
      c.put("repFileLastSync", this.mLastFileSync);
      c.put("repGoogleDriveLastSync", this.mLastGoogleDriveSync);
      c.put("repDropboxEnabled", this.mDropboxEnabled);
      c.put("repGoogleDriveEnabled", this.mGoogleDriveEnabled);
      c.put("repAirPassEnabled", this.mAirPassEnabled);
      c.put("repSyncDBName", this.mSyncDbName);
      c.put("repSyncUUID", this.mSyncUuid);
      c.put("repDefaultPolicy", this.mDefaultPolicy);
      c.put("repGeneratePolicy", this.mGeneratePolicy);
      c.put("repHideCoupon", this.mHideCoupon);
      c.put("repInactiveTime", this.mInactiveTime);
      c.put("repClipboardClearTime", this.mClipboardClearTime);
      c.put("repDropboxUser", this.mDropboxUser);
      c.put("repDriveUser", this.mDriveUser);
      c.put("repColorPasswords", this.mColoredPasswords);

      // A positive id means the row exists and is updated in place; 0 or a negative id takes the
      // insert path.
      if (mID > 0)
      {
         MTO.getDatabase().getWritableDatabase().update("Repositories", c, "_id=" + mID, null);
      }
      else
      {
    	  // An empty or null name skips the insert entirely, leaving mID at 0, so
    	  // createDefaultDatabase would then link its forms to repository 0.
    	  if (!TextUtils.isEmpty(this.mName)) {
	         // SQLiteDatabase.insert returns -1 on failure, which becomes mID -1, so the next
	         // save() tries to insert again instead of updating.
	         int id = (int) MTO.getDatabase().getWritableDatabase().insert("Repositories", null, c);
	         mID = id;
    	  }
      }
   }

   /**
    * Returns false and leaves every field unchanged when no row has this id; mID is only replaced
    * when a row is found.
    */
   public boolean load(int iID)
   {
      boolean bResult = true;

      Cursor c = MTO.getDatabase().getReadableDatabase()
            .query("Repositories", null, "_id=" + iID, null, null, null, null);

      if (c.moveToFirst())
      {
         this.mID = iID;
         // Name and hash are decoded with sqlDecode, reversing the sqlEncode in save.
         this.mName = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("repName")));
         this.mHash = MTO_Controls.sqlDecode(c.getString(c.getColumnIndex("repHash")));
         this.mHashType = c.getInt(c.getColumnIndex("repHashType"));
         this.mLastOpened = c.getLong(c.getColumnIndex("repLastOpened"));
         this.mLastSync = c.getLong(c.getColumnIndex("repLastSync"));
         this.mType = c.getInt(c.getColumnIndex("repType"));
         this.mErrorLoginCount = c.getInt(c.getColumnIndex("repErrorLoginCount"));
         this.mLockDate = c.getLong(c.getColumnIndex("repLockDate"));
         this.mAirPassPort = c.getInt(c.getColumnIndex("repAirPassPort"));
         // Integer columns are turned back into booleans by treating any non-zero value as true.
         this.mCopyClipboard = (c.getInt(c.getColumnIndex("repCopyClipboard")) != 0);
         this.mGeoFavArea = c.getInt(c.getColumnIndex("repGeoFavArea"));
         this.mInactiveLock = (c.getInt(c.getColumnIndex("repInactiveLock")) != 0);
         this.mLoginAttempts = c.getInt(c.getColumnIndex("repLoginAttempts"));
         this.mSyncIp = c.getString(c.getColumnIndex("repSyncIp"));
         this.mSyncPort = c.getInt(c.getColumnIndex("repSyncPort"));
         this.mWebAutoFill = (c.getInt(c.getColumnIndex("repAutoFill")) != 0);
         this.mLastDropboxSync = c.getLong(c.getColumnIndex("repDropboxLastSync"));
         this.mLastFileSync = c.getLong(c.getColumnIndex("repFileLastSync"));
         this.mLastGoogleDriveSync = c.getLong(c.getColumnIndex("repGoogleDriveLastSync"));
         this.mDropboxEnabled = (c.getInt(c.getColumnIndex("repDropboxEnabled")) != 0);
         this.mGoogleDriveEnabled = (c.getInt(c.getColumnIndex("repGoogleDriveEnabled")) != 0);
         this.mAirPassEnabled = (c.getInt(c.getColumnIndex("repAirPassEnabled")) != 0);
         this.mSyncDbName = c.getString(c.getColumnIndex("repSyncDBName"));
         this.mSyncUuid = c.getString(c.getColumnIndex("repSyncUUID"));
         this.mDefaultPolicy = c.getInt(c.getColumnIndex("repDefaultPolicy"));
         this.mGeneratePolicy = c.getInt(c.getColumnIndex("repGeneratePolicy"));
         this.mHideCoupon = (c.getInt(c.getColumnIndex("repHideCoupon")) != 0);
         this.mInactiveTime = c.getInt(c.getColumnIndex("repInactiveTime"));
         this.mClipboardClearTime = c.getInt(c.getColumnIndex("repClipboardClearTime"));
         this.mDropboxUser = c.getString(c.getColumnIndex("repDropboxUser"));
         this.mDriveUser = c.getString(c.getColumnIndex("repDriveUser"));
         this.mColoredPasswords = (c.getInt(c.getColumnIndex("repColorPasswords")) != 0);
      }
      else
      {
         bResult = false;
      }
      c.close();

      return bResult;
   }

   public int getLoginAttempts()
   {
      return mLoginAttempts;
   }

   public void setLoginAttempts(int iLoginAttempts)
   {
      this.mLoginAttempts = iLoginAttempts;
   }

   /**
    * The call order matters. save() runs first so that mID exists before forms are linked to it,
    * and each form is saved before its fields so that getID() returns a real form id. The safe
    * needs a non-empty name, or save() does not insert and the forms get repository 0.
    */
   public void createDefaultDatabase(Context context)
   {

      // Eine neue Datenbank wurde neu angelegt und kann bereits in der DB gespeichert werden
      this.save();

      // Standard Policy
      MTO_Policy defaultPolicy = new MTO_Policy();
      defaultPolicy.setName(context.getString(R.string.repository_default_policy));
      defaultPolicy.setDesc(context.getString(R.string.repository_default_policy));
      // Minimum length 12, score 40, at least 2 of the selected categories (digits, lowercase,
      // uppercase), and no special characters; the generation policy below uses the same values.
      defaultPolicy.setMinLength(12);
      defaultPolicy.setPoints(40);
      defaultPolicy.setAllCharCategories(false);
      defaultPolicy.setSelectCharCategories(true);
      defaultPolicy.setSelectMinChar(2);
      defaultPolicy.setSelectNumbers(true);
      defaultPolicy.setSelectSpecialChars(false);
      defaultPolicy.setSelectLowerChars(true);
      defaultPolicy.setSelectUpperChars(true);
      defaultPolicy.setForbidSpace(false);
      defaultPolicy.setDefineForbiddenChars(false);
      defaultPolicy.setForbiddenChars("");
      defaultPolicy.setUuid(GUID_POLICY_DEFAULT);
      defaultPolicy.save();
      // Stores the new policy id in memory only; it reaches the database through the final save()
      // at the end of this method.
      setDefaultPolicy(defaultPolicy.getId());

      // Policy für Generation
      MTO_Policy generatePolicy = new MTO_Policy();
      generatePolicy.setName(context.getString(R.string.repository_generate_policy));
      generatePolicy.setDesc(context.getString(R.string.repository_generate_policy));
      generatePolicy.setMinLength(12);
      generatePolicy.setPoints(40);
      generatePolicy.setAllCharCategories(false);
      generatePolicy.setSelectCharCategories(true);
      generatePolicy.setSelectMinChar(2);
      generatePolicy.setSelectNumbers(true);
      generatePolicy.setSelectSpecialChars(false);
      generatePolicy.setSelectLowerChars(true);
      generatePolicy.setSelectUpperChars(true);
      generatePolicy.setForbidSpace(false);
      generatePolicy.setDefineForbiddenChars(false);
      generatePolicy.setForbiddenChars("");
      generatePolicy.setUuid(GUID_POLICY_GENERATE);
      generatePolicy.save();
      setGeneratePolicy(generatePolicy.getId());

      MTO_Policy pinPolicy = new MTO_Policy();
      pinPolicy.setName(context.getString(R.string.repository_pin_policy));
      pinPolicy.setDesc(context.getString(R.string.repository_pin_policy));
      // The PIN policy allows digits only, with minimum length 4 and score 5; its id is not stored
      // on the safe and is attached only to the PIN form's PIN field.
      pinPolicy.setMinLength(4);
      pinPolicy.setPoints(5);
      pinPolicy.setAllCharCategories(false);
      pinPolicy.setSelectCharCategories(true);
      pinPolicy.setSelectMinChar(1);
      pinPolicy.setSelectNumbers(true);
      pinPolicy.setSelectSpecialChars(false);
      pinPolicy.setSelectLowerChars(false);
      pinPolicy.setSelectUpperChars(false);
      pinPolicy.setForbidSpace(false);
      pinPolicy.setDefineForbiddenChars(false);
      pinPolicy.setForbiddenChars("");
      pinPolicy.setUuid(GUID_POLICY_PIN);
      pinPolicy.save();

      // Formular erstellen "MobilePasswords" und die mandatorischen Formular Felder
      MTO_Formular mobilePasswordForm = new MTO_Formular();
      mobilePasswordForm.setName(context.getString(R.string.form_mobilepassword_title));
      mobilePasswordForm.setDesc(context.getString(R.string.form_mobilepassword_desc));
      mobilePasswordForm.setChangeDate(System.currentTimeMillis());
      mobilePasswordForm.setRepository(mID);
      mobilePasswordForm.setUuid(GUID_FORM_MOBILEPASSWORDS);
      // Saved before its fields, because each field takes mobilePasswordForm.getID() as its form
      // id.
      mobilePasswordForm.save(true);

      MTO_FormField formMobilePWDDesc = new MTO_FormField();
      formMobilePWDDesc.setLabel(context.getString(R.string.formfield_mobilepassword_name));
      formMobilePWDDesc.setName("Name");
      formMobilePWDDesc.setDescription(context.getString(R.string.formfield_mobilepassword_name_desc));
      formMobilePWDDesc.setType(0);
      formMobilePWDDesc.setMandatory(true);
      formMobilePWDDesc.setMaxLength(255);
      // Positions start at 0 within each form and rise by one per field, giving the field order.
      formMobilePWDDesc.setPosition(0);
      formMobilePWDDesc.setProtected(false);
      formMobilePWDDesc.setActive(true);
      formMobilePWDDesc.setIsEmail(false);
      formMobilePWDDesc.setIsURL(false);
      formMobilePWDDesc.setChangeDate(System.currentTimeMillis());
      formMobilePWDDesc.setFormID(mobilePasswordForm.getID());
      formMobilePWDDesc.setUuid(GUID_FORMFIELD_MOBILEPASSWORDS_NAME);
      formMobilePWDDesc.save(true);

      MTO_FormField formMobilePWDUser = new MTO_FormField();
      formMobilePWDUser.setLabel(context.getString(R.string.formfield_mobilepassword_username));
      formMobilePWDUser.setDescription(context.getString(R.string.formfield_mobilepassword_username_desc));
      formMobilePWDUser.setName("UserName");
      formMobilePWDUser.setType(0);
      formMobilePWDUser.setMandatory(false);
      formMobilePWDUser.setMaxLength(255);
      formMobilePWDUser.setPosition(1);
      formMobilePWDUser.setProtected(false);
      formMobilePWDUser.setActive(true);
      formMobilePWDUser.setIsURL(false);
      formMobilePWDUser.setIsEmail(false);
      formMobilePWDUser.setChangeDate(System.currentTimeMillis());
      formMobilePWDUser.setFormID(mobilePasswordForm.getID());
      formMobilePWDUser.setUuid(GUID_FORMFIELD_MOBILEPASSWORDS_USER);
      formMobilePWDUser.save(true);

      MTO_FormField formMobilePWDPs = new MTO_FormField();
      // setType(1) is used here and on the security code, card PIN, PIN and customer card password
      // fields, while the plain text fields use 0.
      formMobilePWDPs.setType(1);
      formMobilePWDPs.setLabel(context.getString(R.string.formfield_mobilepassword_password));
      formMobilePWDPs.setDescription(context.getString(R.string.formfield_mobilepassword_password_desc));
      formMobilePWDPs.setName("Password");
      formMobilePWDPs.setMandatory(false);
      formMobilePWDPs.setMaxLength(255);
      formMobilePWDPs.setPosition(2);
      formMobilePWDPs.setProtected(false);
      formMobilePWDPs.setActive(true);
      formMobilePWDPs.setIsURL(false);
      formMobilePWDPs.setIsEmail(false);
      formMobilePWDPs.setChangeDate(System.currentTimeMillis());
      formMobilePWDPs.setFormID(mobilePasswordForm.getID());
      formMobilePWDPs.setUuid(GUID_FORMFIELD_MOBILEPASSWORDS_PASSWORD);
      formMobilePWDPs.save(true);

      MTO_FormField formMobilePWDUrl = new MTO_FormField();
      formMobilePWDUrl.setType(0);
      formMobilePWDUrl.setLabel(context.getString(R.string.formfield_mobilepassword_url));
      formMobilePWDUrl.setDescription(context.getString(R.string.formfield_mobilepassword_url_desc));
      formMobilePWDUrl.setName("URL");
      formMobilePWDUrl.setMandatory(false);
      // The URL fields allow 1000 characters, against 255 for the other text fields.
      formMobilePWDUrl.setMaxLength(1000);
      formMobilePWDUrl.setPosition(3);
      formMobilePWDUrl.setProtected(false);
      formMobilePWDUrl.setActive(true);
      formMobilePWDUrl.setIsURL(true);
      formMobilePWDUrl.setIsEmail(false);
      formMobilePWDUrl.setChangeDate(System.currentTimeMillis());
      formMobilePWDUrl.setFormID(mobilePasswordForm.getID());
      formMobilePWDUrl.setUuid(GUID_FORMFIELD_MOBILEPASSWORDS_URL);
      formMobilePWDUrl.save(true);

      // Formular erstellen "Creditcards" und die mandatorischen Formular Felder
      MTO_Formular formularCreditCards = new MTO_Formular();
      formularCreditCards.setName(context.getString(R.string.form_creditcard_title));
      formularCreditCards.setDesc(context.getString(R.string.form_creditcard_desc));
      formularCreditCards.setChangeDate(System.currentTimeMillis());
      formularCreditCards.setRepository(mID);
      formularCreditCards.setUuid(GUID_FORM_CREDITCARDS);
      formularCreditCards.save(true);

      MTO_FormField formCreditName = new MTO_FormField();
      formCreditName.setLabel(context.getString(R.string.formfield_creditcard_name));
      formCreditName.setName("Name");
      formCreditName.setDescription(context.getString(R.string.formfield_creditcard_name_desc));
      formCreditName.setType(0);
      formCreditName.setMandatory(true);
      formCreditName.setMaxLength(255);
      formCreditName.setPosition(0);
      formCreditName.setProtected(false);
      formCreditName.setActive(true);
      formCreditName.setIsEmail(false);
      formCreditName.setIsURL(false);
      formCreditName.setChangeDate(System.currentTimeMillis());
      formCreditName.setFormID(formularCreditCards.getID());
      formCreditName.setUuid(GUID_FORMFIELD_CREDITCARDS_NAME);
      formCreditName.save(true);

      MTO_FormField formCreditNumber = new MTO_FormField();
      formCreditNumber.setLabel(context.getString(R.string.formfield_creditcard_number));
      formCreditNumber.setName("Number");
      formCreditNumber.setDescription(context.getString(R.string.formfield_creditcard_number_desc));
      formCreditNumber.setType(0);
      formCreditNumber.setMandatory(false);
      formCreditNumber.setMaxLength(255);
      formCreditNumber.setPosition(1);
      formCreditNumber.setProtected(false);
      formCreditNumber.setActive(true);
      formCreditNumber.setIsEmail(false);
      formCreditNumber.setIsURL(false);
      formCreditNumber.setChangeDate(System.currentTimeMillis());
      formCreditNumber.setFormID(formularCreditCards.getID());
      formCreditNumber.setUuid(GUID_FORMFIELD_CREDITCARDS_NUMBER);
      formCreditNumber.save(true);

      MTO_FormField formCreditCode = new MTO_FormField();
      formCreditCode.setLabel(context.getString(R.string.formfield_creditcard_securitycode));
      formCreditCode.setName("Code");
      formCreditCode.setDescription(context.getString(R.string.formfield_creditcard_securitycode_desc));
      formCreditCode.setType(1);
      formCreditCode.setMandatory(false);
      formCreditCode.setMaxLength(255);
      formCreditCode.setPosition(2);
      formCreditCode.setProtected(false);
      formCreditCode.setActive(true);
      formCreditCode.setIsEmail(false);
      formCreditCode.setIsURL(false);
      formCreditCode.setChangeDate(System.currentTimeMillis());
      formCreditCode.setFormID(formularCreditCards.getID());
      formCreditCode.setUuid(GUID_FORMFIELD_CREDITCARDS_SECURITYCODE);
      formCreditCode.save(true);

      MTO_FormField formCreditPin = new MTO_FormField();
      formCreditPin.setLabel(context.getString(R.string.formfield_creditcard_pin));
      formCreditPin.setName("PIN");
      formCreditPin.setDescription(context.getString(R.string.formfield_creditcard_pin_desc));
      formCreditPin.setType(1);
      formCreditPin.setMandatory(false);
      formCreditPin.setMaxLength(255);
      formCreditPin.setPosition(3);
      formCreditPin.setProtected(false);
      formCreditPin.setActive(true);
      formCreditPin.setIsEmail(false);
      formCreditPin.setIsURL(false);
      formCreditPin.setChangeDate(System.currentTimeMillis());
      formCreditPin.setFormID(formularCreditCards.getID());
      formCreditPin.setUuid(GUID_FORMFIELD_CREDITCARDS_PIN);
      formCreditPin.save(true);

      MTO_FormField formCreditOwner = new MTO_FormField();
      formCreditOwner.setLabel(context.getString(R.string.formfield_creditcard_owner));
      formCreditOwner.setName("Owner");
      formCreditOwner.setDescription(context.getString(R.string.formfield_creditcard_owner_desc));
      formCreditOwner.setType(0);
      formCreditOwner.setMandatory(false);
      formCreditOwner.setMaxLength(255);
      formCreditOwner.setPosition(4);
      formCreditOwner.setProtected(false);
      formCreditOwner.setActive(true);
      formCreditOwner.setIsEmail(false);
      formCreditOwner.setIsURL(false);
      formCreditOwner.setChangeDate(System.currentTimeMillis());
      formCreditOwner.setFormID(formularCreditCards.getID());
      formCreditOwner.setUuid(GUID_FORMFIELD_CREDITCARDS_OWNER);
      formCreditOwner.save(true);

      MTO_FormField formCreditExpBox = new MTO_FormField();
      formCreditExpBox.setLabel(context.getString(R.string.formfield_creditcard_validuntil));
      formCreditExpBox.setName("Expiry");
      formCreditExpBox.setDescription(context.getString(R.string.formfield_creditcard_validuntil_desc));
      // Type 4 is used only here, and unlike the other fields no maximum length is set.
      formCreditExpBox.setType(4);
      formCreditExpBox.setMandatory(false);
      formCreditExpBox.setPosition(5);
      formCreditExpBox.setProtected(false);
      formCreditExpBox.setActive(true);
      formCreditExpBox.setIsEmail(false);
      formCreditExpBox.setIsURL(false);
      formCreditExpBox.setChangeDate(System.currentTimeMillis());
      formCreditExpBox.setFormID(formularCreditCards.getID());
      formCreditExpBox.setUuid(GUID_FORMFIELD_CREDITCARDS_EXPIRYDATE);
      formCreditExpBox.save(true);

      // Formular erstellen "PIN" und die mandatorischen Formular Felder
      MTO_Formular formularPin = new MTO_Formular();
      formularPin.setName(context.getString(R.string.form_pin_title));
      formularPin.setDesc(context.getString(R.string.form_pin_desc));
      formularPin.setChangeDate(System.currentTimeMillis());
      formularPin.setRepository(mID);
      formularPin.setUuid(GUID_FORM_PIN);
      formularPin.save(true);

      MTO_FormField formPinName = new MTO_FormField();
      formPinName.setLabel(context.getString(R.string.formfield_pin_name));
      formPinName.setName("Name");
      formPinName.setDescription(context.getString(R.string.formfield_pin_name_desc));
      formPinName.setType(0);
      formPinName.setMandatory(true);
      formPinName.setMaxLength(255);
      formPinName.setPosition(0);
      formPinName.setProtected(false);
      formPinName.setActive(true);
      formPinName.setIsEmail(false);
      formPinName.setIsURL(false);
      formPinName.setChangeDate(System.currentTimeMillis());
      formPinName.setFormID(formularPin.getID());
      formPinName.setUuid(GUID_FORMFIELD_PIN_NAME);
      formPinName.save(true);

      MTO_FormField formPinPin = new MTO_FormField();
      formPinPin.setLabel(context.getString(R.string.formfield_pin_pin));
      formPinPin.setName("PIN");
      formPinPin.setDescription(context.getString(R.string.formfield_pin_pin_desc));
      formPinPin.setType(1);
      formPinPin.setMandatory(false);
      formPinPin.setMaxLength(255);
      formPinPin.setPosition(1);
      formPinPin.setProtected(false);
      formPinPin.setActive(true);
      formPinPin.setIsEmail(false);
      formPinPin.setIsURL(false);
      formPinPin.setChangeDate(System.currentTimeMillis());
      formPinPin.setFormID(formularPin.getID());
      formPinPin.setUuid(GUID_FORMFIELD_PIN_PIN);
      // The only field in this method linked to a policy; it uses the PIN policy created above.
      formPinPin.setPolicyId(pinPolicy.getId());
      formPinPin.save(true);

      // Formular erstellen "Customercards" und die mandatorischen Formular Felder
      MTO_Formular formularCustomerCards = new MTO_Formular();
      formularCustomerCards.setName(context.getString(R.string.form_customercard_title));
      formularCustomerCards.setDesc(context.getString(R.string.form_customercard_desc));
      formularCustomerCards.setChangeDate(System.currentTimeMillis());
      formularCustomerCards.setRepository(mID);
      formularCustomerCards.setUuid(GUID_FORM_CUSTOMERCARDS);
      formularCustomerCards.save(true);

      MTO_FormField formCustomerName = new MTO_FormField();
      formCustomerName.setLabel(context.getString(R.string.formfield_customercard_name));
      formCustomerName.setName("Name");
      formCustomerName.setDescription(context.getString(R.string.formfield_customercard_name_desc));
      formCustomerName.setType(0);
      formCustomerName.setMandatory(true);
      formCustomerName.setMaxLength(255);
      formCustomerName.setPosition(0);
      formCustomerName.setProtected(false);
      formCustomerName.setActive(true);
      formCustomerName.setIsEmail(false);
      formCustomerName.setIsURL(false);
      formCustomerName.setChangeDate(System.currentTimeMillis());
      formCustomerName.setFormID(formularCustomerCards.getID());
      formCustomerName.setUuid(GUID_FORMFIELD_CUSTOMERCARDS_NAME);
      formCustomerName.save(true);

      MTO_FormField formCustomerNumber = new MTO_FormField();
      formCustomerNumber.setLabel(context.getString(R.string.formfield_customercard_number));
      formCustomerNumber.setName("Number");
      formCustomerNumber.setDescription(context.getString(R.string.formfield_customercard_number_desc));
      formCustomerNumber.setType(0);
      formCustomerNumber.setMandatory(false);
      formCustomerNumber.setMaxLength(255);
      formCustomerNumber.setPosition(1);
      formCustomerNumber.setProtected(false);
      formCustomerNumber.setActive(true);
      formCustomerNumber.setIsEmail(false);
      formCustomerNumber.setIsURL(false);
      formCustomerNumber.setChangeDate(System.currentTimeMillis());
      formCustomerNumber.setFormID(formularCustomerCards.getID());
      formCustomerNumber.setUuid(GUID_FORMFIELD_CUSTOMERCARDS_NUMBER);
      formCustomerNumber.save(true);

      MTO_FormField formCustomerLogin = new MTO_FormField();
      formCustomerLogin.setLabel(context.getString(R.string.formfield_customercard_customerlogin));
      formCustomerLogin.setName("LoginDesc");
      // Type 5 is used only here; this field is created inactive and without a description, while
      // every other default field is active.
      formCustomerLogin.setType(5);
      formCustomerLogin.setMandatory(false);
      formCustomerLogin.setMaxLength(255);
      formCustomerLogin.setPosition(2);
      formCustomerLogin.setProtected(false);
      formCustomerLogin.setActive(false);
      formCustomerLogin.setIsEmail(false);
      formCustomerLogin.setIsURL(false);
      formCustomerLogin.setChangeDate(System.currentTimeMillis());
      formCustomerLogin.setFormID(formularCustomerCards.getID());
      formCustomerLogin.setUuid(GUID_FORMFIELD_CUSTOMERCARDS_LOGIN);
      formCustomerLogin.save(true);

      MTO_FormField formCustomerCardsURL = new MTO_FormField();
      formCustomerCardsURL.setType(0);
      formCustomerCardsURL.setLabel(context.getString(R.string.formfield_customercard_url));
      formCustomerCardsURL.setDescription(context.getString(R.string.formfield_customercard_url_desc));
      formCustomerCardsURL.setName("URL");
      formCustomerCardsURL.setMandatory(false);
      formCustomerCardsURL.setMaxLength(1000);
      formCustomerCardsURL.setPosition(3);
      formCustomerCardsURL.setProtected(false);
      formCustomerCardsURL.setActive(true);
      formCustomerCardsURL.setIsURL(true);
      formCustomerCardsURL.setIsEmail(false);
      formCustomerCardsURL.setChangeDate(System.currentTimeMillis());
      formCustomerCardsURL.setFormID(formularCustomerCards.getID());
      formCustomerCardsURL.setUuid(GUID_FORMFIELD_CUSTOMERCARDS_URL);
      formCustomerCardsURL.save(true);

      MTO_FormField formCustomerCardsUserName = new MTO_FormField();
      formCustomerCardsUserName.setType(0);
      formCustomerCardsUserName.setLabel(context.getString(R.string.formfield_customercard_username));
      formCustomerCardsUserName.setDescription(context.getString(R.string.formfield_customercard_username_desc));
      formCustomerCardsUserName.setName("UserName");
      formCustomerCardsUserName.setMandatory(false);
      formCustomerCardsUserName.setMaxLength(255);
      formCustomerCardsUserName.setPosition(4);
      formCustomerCardsUserName.setProtected(false);
      formCustomerCardsUserName.setActive(true);
      formCustomerCardsUserName.setIsURL(false);
      formCustomerCardsUserName.setIsEmail(false);
      formCustomerCardsUserName.setChangeDate(System.currentTimeMillis());
      formCustomerCardsUserName.setFormID(formularCustomerCards.getID());
      formCustomerCardsUserName.setUuid(GUID_FORMFIELD_CUSTOMERCARDS_USER);
      formCustomerCardsUserName.save(true);

      MTO_FormField formCustomerCardsPwd = new MTO_FormField();
      formCustomerCardsPwd.setType(1);
      formCustomerCardsPwd.setLabel(context.getString(R.string.formfield_customercard_password));
      formCustomerCardsPwd.setDescription(context.getString(R.string.formfield_customercard_password_desc));
      formCustomerCardsPwd.setName("Password");
      formCustomerCardsPwd.setMandatory(false);
      formCustomerCardsPwd.setMaxLength(255);
      formCustomerCardsPwd.setPosition(5);
      formCustomerCardsPwd.setProtected(false);
      formCustomerCardsPwd.setActive(true);
      formCustomerCardsPwd.setIsURL(false);
      formCustomerCardsPwd.setIsEmail(false);
      formCustomerCardsPwd.setChangeDate(System.currentTimeMillis());
      formCustomerCardsPwd.setFormID(formularCustomerCards.getID());
      formCustomerCardsPwd.setUuid(GUID_FORMFIELD_CUSTOMERCARDS_PASSWORD);
      formCustomerCardsPwd.save(true);

      // Ordner erstellen "MobilePasswords" und den Formular zuordnen
      MTO_Folder mobilePasswordsFolder = new MTO_Folder();
      // Each folder is linked to its form by id and gets the same value from
      // System.currentTimeMillis for its change, creation and view dates in turn; no repository id
      // is set on the folders here.
      mobilePasswordsFolder.setType(0);
      mobilePasswordsFolder.setName(context.getString(R.string.folder_mobilepassword_title));
      mobilePasswordsFolder.setForm(mobilePasswordForm.getID());
      mobilePasswordsFolder.setCanDelete(true);
      mobilePasswordsFolder.setCanEdit(true);
      mobilePasswordsFolder.setCanMove(true);
      mobilePasswordsFolder.setChangeDate(System.currentTimeMillis());
      mobilePasswordsFolder.setCreationDate(System.currentTimeMillis());
      mobilePasswordsFolder.setViewDate(System.currentTimeMillis());
      mobilePasswordsFolder.setUuid(GUID_FOLDER_MOBILEPASSWORDS);
      mobilePasswordsFolder.save(true);

      // Ordner erstellen "Creditcard" und den Formular zuordnen
      MTO_Folder creditCardFolder = new MTO_Folder();
      creditCardFolder.setType(0);
      creditCardFolder.setName(context.getString(R.string.folder_creditcard_title));
      creditCardFolder.setForm(formularCreditCards.getID());
      creditCardFolder.setCanDelete(true);
      creditCardFolder.setCanEdit(true);
      creditCardFolder.setCanMove(true);
      creditCardFolder.setChangeDate(System.currentTimeMillis());
      creditCardFolder.setCreationDate(System.currentTimeMillis());
      creditCardFolder.setViewDate(System.currentTimeMillis());
      creditCardFolder.setUuid(GUID_FOLDER_CREDITCARDS);
      creditCardFolder.save(true);

      // Ordner erstellen "PINs" und den Formular zuordnen
      MTO_Folder pinFolder = new MTO_Folder();
      pinFolder.setType(0);
      pinFolder.setName(context.getString(R.string.folder_pin_title));
      pinFolder.setForm(formularPin.getID());
      pinFolder.setCanDelete(true);
      pinFolder.setCanEdit(true);
      pinFolder.setCanMove(true);
      pinFolder.setChangeDate(System.currentTimeMillis());
      pinFolder.setCreationDate(System.currentTimeMillis());
      pinFolder.setViewDate(System.currentTimeMillis());
      pinFolder.setUuid(GUID_FOLDER_PIN);
      pinFolder.save(true);

      // Ordner erstellen "Customercard" und den Formular zuordnen
      MTO_Folder customerCardFolder = new MTO_Folder();
      customerCardFolder.setType(0);
      customerCardFolder.setName(context.getString(R.string.folder_customercard_title));
      customerCardFolder.setForm(formularCustomerCards.getID());
      customerCardFolder.setCanDelete(true);
      customerCardFolder.setCanEdit(true);
      customerCardFolder.setCanMove(true);
      customerCardFolder.setChangeDate(System.currentTimeMillis());
      customerCardFolder.setCreationDate(System.currentTimeMillis());
      customerCardFolder.setViewDate(System.currentTimeMillis());
      customerCardFolder.setUuid(GUID_FOLDER_CUSTOMERCARDS);
      customerCardFolder.save(true);

      // Default MP Server Port
      setSyncPort(11001);

      // Default enable AirPass and set port
      setAirPassEnabled(true);
      setAirPassPort(11002);

      // Default enable locking and autofill
      setInactiveLock(true);
      setWebAutoFill(true);

      // Stored in seconds, as the field comment states, so the default is 30 seconds.
      setInactiveTime(30);

      setDropboxEnabled(true);

      setGoogleDriveEnabled(true);

      setAirPassEnabled(true);

      // Safe the new values
      this.save();
   }

   public int getID()
   {
      return mID;
   }

   public String getName()
   {
      return mName;
   }

   /**
    * With false it returns the stored ciphertext, which checkLoginPassword needs; with true it
    * decrypts that ciphertext with the current master password and gives back the safe name.
    */
   public String getHash(boolean decrypted)
   {
      String sResult = mHash;
      if (decrypted) {
         sResult = mAes.decryptWithMasterPassword(mHash);
      }
      return sResult;
   }

   /**
    * Returns the primitive field autoboxed, so the result is never null.
    */
   public Integer getHashType()
   {
      return mHashType;
   }

   /**
    * Zero means the safe was never marked opened; the first call stores the current time, so later
    * calls and save() all see that same value.
    */
   public long getLastOpened()
   {
      if (mLastOpened == 0)
      {
         mLastOpened = System.currentTimeMillis();
      }
      return mLastOpened;
   }

   public Integer getErrorLoginCount()
   {
      return mErrorLoginCount;
   }

   public long getLockDate()
   {
      return mLockDate;
   }

   public void setID(int iID)
   {
      mID = iID;
   }

   public void setName(String sName)
   {
      mName = sName;
   }

   /**
    * An empty or null argument derives the hash from the current name and master password, so
    * setName and the master password must already be final. For example, after setName("Home"),
    * setHash("") stores "Home" encrypted with the master password. Any other argument is stored as
    * given, with no check.
    */
   public void setHash(String Hash)
   {
      if(TextUtils.isEmpty(Hash)) {
         this.mHash = mAes.encryptWithMasterPassword(this.getName());
      }
      else {
         this.mHash = Hash;
      }
   }

   public void setHashType(int HashType)
   {
      mHashType = HashType;
   }

   public void setLastOpened(long ms)
   {
      mLastOpened = ms;
   }

   public void setLockDate(long ms)
   {
      mLockDate = ms;
   }

   public long getLastSync()
   {
      return mLastSync;
   }

   public void setLastSync(long mLastSync)
   {
      this.mLastSync = mLastSync;
   }

   public int getType()
   {
      return mType;
   }

   public void setType(int mType)
   {
      this.mType = mType;
   }

   public int getAirPassPort()
   {
      return mAirPassPort;
   }

   public void setAirPassPort(int iAirPort)
   {
      this.mAirPassPort = iAirPort;
   }

   public int getGeoFavArea()
   {
      return mGeoFavArea;
   }

   public void setGeoFavArea(int iGeoArea)
   {
      this.mGeoFavArea = iGeoArea;
   }

   public int getSyncPort()
   {
      return mSyncPort;
   }

   public void setSyncPort(int iSyncPort)
   {
      this.mSyncPort = iSyncPort;
   }

   public String getSyncIp()
   {
      return mSyncIp;
   }

   public void setSyncIp(String sSyncIp)
   {
      this.mSyncIp = sSyncIp;
   }

   public boolean getCopyClipboard()
   {
      return this.mCopyClipboard;
   }

   public void setCopyClipboard(boolean bCopyClipboard)
   {
      this.mCopyClipboard = bCopyClipboard;
   }

   public boolean getInactiveLock()
   {
      return this.mInactiveLock;
   }

   public void setInactiveLock(boolean bInactiveLock)
   {
      this.mInactiveLock = bInactiveLock;
   }

   public boolean getWebAutoFill()
   {
      return this.mWebAutoFill;
   }

   public void setWebAutoFill(boolean bWebAutoFill)
   {
      this.mWebAutoFill = bWebAutoFill;
   }

   public boolean getDropboxEnabled()
   {
      return mDropboxEnabled;
   }

   public void setDropboxEnabled(boolean dropboxEnabled)
   {
      this.mDropboxEnabled = dropboxEnabled;
   }

   public boolean getGoogleDriveEnabled() {
      return this.mGoogleDriveEnabled;
   }

   public void setGoogleDriveEnabled(boolean cloudDriveEnabled)
   {
      this.mGoogleDriveEnabled = cloudDriveEnabled;
   }

   public boolean getAirPassEnabled()
   {
      return mAirPassEnabled;
   }

   public void setAirPassEnabled(boolean airpassEnabled)
   {
      this.mAirPassEnabled = airpassEnabled;
   }

   public long getLastDropboxSync()
   {
      return mLastDropboxSync;
   }

   public void setLastDropboxSync(long mLastDropboxSync)
   {
      this.mLastDropboxSync = mLastDropboxSync;
   }

   public long getLastGoogleDriveSync() {
      return mLastGoogleDriveSync;
   }

   public void setLastGoogleDriveSync(long mLastGoogleDriveSync)
   {
      this.mLastGoogleDriveSync = mLastGoogleDriveSync;
   }

   public void setSyncDbName(String path)
   {
      this.mSyncDbName = path;
   }

   public String getSyncDbName()
   {
      return mSyncDbName;
   }

   public void setSyncUuid(String uuid)
   {
      this.mSyncUuid = uuid;
   }

   public String getSyncUuid()
   {
      return mSyncUuid;
   }

   public int getDefaultPolicy()
   {
      return mDefaultPolicy;
   }

   public void setDefaultPolicy(int DefaultPolicy)
   {
      this.mDefaultPolicy = DefaultPolicy;
   }

   /**
    * Unboxes its argument, so passing null throws NullPointerException.
    */
   public void setErrorLoginCount(Integer iErrorCount)
   {
      mErrorLoginCount = iErrorCount;
   }

   public int getGeneratePolicy()
   {
      return mGeneratePolicy;
   }

   public void setGeneratePolicy(int generatePolicy)
   {
      this.mGeneratePolicy = generatePolicy;
   }

   public boolean getHideCoupon()
   {
      return mHideCoupon;
   }

   public void setHideCoupon(boolean hideCoupon)
   {
      this.mHideCoupon = hideCoupon;
   }

   public int getInactiveTime()
   {
      return mInactiveTime;
   }

   public void setInactiveTime(int inactiveTime)
   {
      this.mInactiveTime = inactiveTime;
   }

   /**
    * The names differ from the field, but this reads mClipboardClearTime, stored in
    * repClipboardClearTime.
    */
   public int getClearClipboardTime()
   {
      return mClipboardClearTime;
   }

   public void setClearClipboardTime(int mClipboardClearTime)
   {
      this.mClipboardClearTime = mClipboardClearTime;
   }

   public String getDropboxUser()
   {
      return mDropboxUser;
   }

   public void setDropboxUser(String mDropboxUser)
   {
      this.mDropboxUser = mDropboxUser;
   }

   public String getDriveUser()
   {
      return this.mDriveUser;
   }

   public void setDriveUser(String sDriveUser) {
      this.mDriveUser = sDriveUser;
   }

   public long getLastFileSync()
   {
      return mLastFileSync;
   }

   /**
    * Stored in repFileLastSync by save(); only kept here, and no sync happens in this class.
    */
   public void setLastFileSync(long mLAstFileSync)
   {
      this.mLastFileSync = mLAstFileSync;
   }

   /**
    * Stored under the column name repColorPasswords, which differs from the field name.
    */
   public boolean isColoredPasswords()
   {
      return mColoredPasswords;
   }

   public void setColoredPasswords(boolean mColoredPasswords)
   {
      this.mColoredPasswords = mColoredPasswords;
   }
}
