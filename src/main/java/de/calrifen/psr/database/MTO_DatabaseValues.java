/*
 * Holds the app's SQLite schema as string constants. Each nested class stands for one table and
 * gives its name, its column names and a CREATE statement built from them. Most of these classes
 * also give a DROP statement. Every table links back to Repositories through foreign keys, so one
 * repository row owns its entries, forms, policies, settings and deletion records. While SQLite
 * foreign keys are enforced, deleting that row cascades through Datas to Folders, Passwords and
 * PasswordFields, and through Forms to FormFields. UpdateQueries lists numbered SQL steps that
 * bring an older database to this layout, and each step runs only while the database's stored
 * version is below its number.
 */
package de.calrifen.psr.database;

import android.database.sqlite.SQLiteDatabase;

import de.calrifen.psr.MTO_Controls;

/**
 * Only constants and nested types live here, so callers use the class statically and never create
 * it.
 */
public class MTO_DatabaseValues {
	/**
	 * One file name is shared by every table below, so all tables and their foreign keys live in
	 * the same SQLite database.
	 */
	public static final String DATABASE_NAME = "psr.db";
	
	/**
	 * This inner class is not static, yet it may hold static fields because each one is a
	 * compile-time String constant.
	 */
	public class Repositories
	{
	    /**
	     * IF EXISTS makes the drop a no-op on a database that never had the table, so a
	     * drop-then-create sequence also works on a fresh file.
	     */
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS Repositories";
	    /**
	     * The column constants are declared further down but named through the class, which Java
	     * allows as a forward reference, and as constants their text is inlined, so this string is
	     * complete when built. It already includes every column that UpdateQueries adds to
	     * Repositories. A new database and an upgraded one therefore share all the same column
	     * names, though ALTER TABLE appends columns at the end, so their positions differ and
	     * reads must go by name.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE Repositories ("
	    		+ MTO_DatabaseValues.Repositories.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.Repositories.HASH + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Repositories.HASHTYPE + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.NAME + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Repositories.ERRORLOGINCOUNT + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.LASTSYNC + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.LOCKDATE + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.TYPE + " INTEGER DEFAULT 0 NOT NULL, "
	    		+ MTO_DatabaseValues.Repositories.LASTOPENED + " INTEGER,"
                + MTO_DatabaseValues.Repositories.AIRPASSPORT + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.COPYCLIPBOARD + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.GEOFAVAREA + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.INACTIVELOCK + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.LOGINATTEMPTS + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.SYNCPORT + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.SYNCIP + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Repositories.WEBAUTOFILL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.DROPBOXLASTSYNC + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.GOOGLEDRIVELASTSYNC + " INTEGER, "
				+ MTO_DatabaseValues.Repositories.FILELASTSYNC + " INTEGER, "
	    		+ MTO_DatabaseValues.Repositories.DROPBOXENABLED + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.GOOGLEDRIVEENABLED + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.AIRPASSENABLED + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.SYNCDBNAME + " VARCHAR(255), "
				+ MTO_DatabaseValues.Repositories.DEFAULTPOLICY + " INTEGER, "
				+ MTO_DatabaseValues.Repositories.GENERATORPOLICY + " INTEGER, "
				+ MTO_DatabaseValues.Repositories.HIDECOUPON + " BOOLEAN, "
				+ MTO_DatabaseValues.Repositories.INACTIVETIME + " INTEGER, "
				+ MTO_DatabaseValues.Repositories.CLIPBOARDCLEARTIME + " INTEGER, "
                + MTO_DatabaseValues.Repositories.DROPBOXUSER + " VARCHAR(255), "
                + MTO_DatabaseValues.Repositories.DRIVEUSER + " VARCHAR(255), "
				+ MTO_DatabaseValues.Repositories.COLOREDPASSWORDS + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Repositories.SYNCUUID + " VARCHAR(255));";
	    
	    /**
	     * Other tables' foreign keys use this constant, but the DROP and CREATE strings above
	     * spell the name literally, so a rename must touch all three.
	     */
	    public static final String TABLE_NAME = "Repositories";
	    /**
	     * Android cursor adapters look for a column named _id. With AUTOINCREMENT, SQLite never
	     * hands out the id of a deleted row again.
	     */
	    public static final String ID = "_id";
	    public static final String HASH = "repHash";
	    /**
	     * The version 10 update remaps stored values of this column: a row holding 2 becomes 0,
	     * and only afterwards a row holding 3 becomes 2.
	     */
	    public static final String HASHTYPE = "repHashType";
	    public static final String NAME = "repName";
	    /**
	     * This is the one Repositories column declared NOT NULL with a default, so an insert that
	     * leaves it out stores 0 rather than null.
	     */
	    public static final String TYPE = "repType";
	    public static final String ERRORLOGINCOUNT = "repErrorLoginCount";
	    public static final String LASTSYNC = "repLastSync";
		/**
		 * The order of these constants has no effect on the table, because the columns follow the
		 * order of the CREATE string, where this one sits near the end.
		 */
		public static final String DRIVEUSER = "repDriveUser";
	    public static final String LOCKDATE = "repLockDate";
	    public static final String LASTOPENED = "repLastOpened";
	    public static final String AIRPASSPORT = "repAirPassPort";
	    public static final String COPYCLIPBOARD = "repCopyClipboard";
	    public static final String GEOFAVAREA = "repGeoFavArea";
	    public static final String INACTIVELOCK = "repInactiveLock";
	    public static final String LOGINATTEMPTS = "repLoginAttempts";
	    public static final String SYNCPORT = "repSyncPort";
	    public static final String SYNCIP = "repSyncIp";
	    public static final String WEBAUTOFILL = "repAutoFill";
	    public static final String DROPBOXLASTSYNC = "repDropboxLastSync";
	    public static final String GOOGLEDRIVELASTSYNC = "repGoogleDriveLastSync";
	    public static final String FILELASTSYNC = "repFileLastSync";
	    public static final String DROPBOXENABLED = "repDropboxEnabled";
	    public static final String GOOGLEDRIVEENABLED = "repGoogleDriveEnabled";
	    public static final String AIRPASSENABLED = "repAirPassEnabled";
		public static final String DROPBOXUSER = "repDropboxUser";
	    /**
	     * This column and the Dropbox, Google Drive and AirPass columns above belong to the
	     * version 3 update group.
	     */
	    public static final String SYNCDBNAME = "repSyncDBName";
		public static final String DEFAULTPOLICY = "repDefaultPolicy";
		/**
		 * The constant's name differs from the column text repGeneratePolicy, which is the name
		 * the version 5 ALTER statement adds.
		 */
		public static final String GENERATORPOLICY = "repGeneratePolicy";
		public static final String HIDECOUPON = "repHideCoupon";
		public static final String INACTIVETIME = "repInactiveTime";
		public static final String CLIPBOARDCLEARTIME = "repClipboardClearTime";
	    public static final String SYNCUUID = "repSyncUUID";
		/**
		 * The constant name and the column text repColorPasswords differ here too. The column
		 * comes from version 12, the highest number in the update list.
		 */
		public static final String COLOREDPASSWORDS = "repColorPasswords";
	}
		
	/**
	 * Datas is the shared entry table: each row in Folders and Passwords points to one Datas row
	 * through dataId, and DataParents links entries to each other.
	 */
	public class Datas
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS Datas";
	    /**
	     * The two foreign keys act differently: deleting a form only sets form to null in its
	     * entries, while deleting a repository removes its entries and, through cascades, their
	     * folders, passwords and parent links. SQLite applies ON DELETE actions only on
	     * connections with foreign key enforcement switched on.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE Datas ("
	    		+ MTO_DatabaseValues.Datas.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.Datas.DESCRIPTION + " BLOB, "
	    		+ MTO_DatabaseValues.Datas.NAME + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Datas.TYPE + " INTEGER, " 
	    		+ MTO_DatabaseValues.Datas.PSRID + " INTEGER, "
	    		+ MTO_DatabaseValues.Datas.VIEWDATE + " INTEGER, "
	    		+ MTO_DatabaseValues.Datas.CHANGEDATE + " INTEGER, "  
	    		+ MTO_DatabaseValues.Datas.CREATIONDATE + " INTEGER, "
	    		+ MTO_DatabaseValues.Datas.FORM + " INTEGER, "
	    		+ MTO_DatabaseValues.Datas.REPOSITORY + " INTEGER, "
	    		+ MTO_DatabaseValues.Datas.CANDELETE + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Datas.CANEDIT + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Datas.CANMOVE + " BOOLEAN, "
	    		+ MTO_DatabaseValues.Datas.UUID + " VARCHAR(255), "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.Datas.FORM + ") REFERENCES " + MTO_DatabaseValues.Forms.TABLE_NAME + "(" + MTO_DatabaseValues.Forms.ID + ") ON DELETE SET NULL, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.Datas.REPOSITORY + ") REFERENCES " + MTO_DatabaseValues.Repositories.TABLE_NAME + "(" + MTO_DatabaseValues.Repositories.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "Datas";
	    public static final String ID = "_id";
	    public static final String DESCRIPTION = "dataDescription";
	    public static final String NAME = "dataName";
	    public static final String TYPE = "dataType";
	    /**
	     * Forms, FormFields and Policies use the same column text psrId, so a join over two of
	     * these tables must qualify the column with the table name.
	     */
	    public static final String PSRID = "psrId";
	    public static final String VIEWDATE = "dataViewDate";
	    public static final String CHANGEDATE = "dataChangeDate";
	    public static final String CREATIONDATE = "dataCreationDate";
	    public static final String FORM = "form";
	    public static final String REPOSITORY = "repository";
	    public static final String CANDELETE = "dataCanDelete";
	    public static final String CANEDIT = "dataCanEdit";
	    public static final String CANMOVE = "dataCanMove";
	    /**
	     * The same column text uuid appears in Forms, FormFields, PasswordFields and Policies, so
	     * joins must qualify it as well.
	     */
	    public static final String UUID = "uuid";
	}
	
	/**
	 * A link table without its own id: each row says that the entry in dataId sits under the entry
	 * in parentId. An entry with several parents takes one row per parent.
	 */
	public class DataParents
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS DataParents";
	    /**
	     * Both columns point at Datas._id with cascade, so deleting either the child entry or the
	     * parent entry removes the link row.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE DataParents ("
	    		+ MTO_DatabaseValues.DataParents.DATAID + " INTEGER, "
	    		+ MTO_DatabaseValues.DataParents.PARENTID + " INTEGER, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.DataParents.DATAID + ") REFERENCES " + MTO_DatabaseValues.Datas.TABLE_NAME + "(" + MTO_DatabaseValues.Datas.ID + ") ON DELETE CASCADE, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.DataParents.PARENTID + ") REFERENCES " + MTO_DatabaseValues.Datas.TABLE_NAME + "(" + MTO_DatabaseValues.Datas.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "DataParents";
	    public static final String DATAID = "dataId";
	    public static final String PARENTID = "parentId";
	}
	
	/**
	 * Forms are templates owned by a repository; their field definitions live in FormFields, and
	 * entries refer to them through Datas.form.
	 */
	public class Forms
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS Forms";
	    /**
	     * SQLite does not enforce VARCHAR lengths, so VARCHAR(255) only gives the column text
	     * affinity and longer values are still stored in full.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE Forms ("
	    		+ MTO_DatabaseValues.Forms.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.Forms.CONTENT + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Forms.DESCRIPTION + " BLOB, "
	    		+ MTO_DatabaseValues.Forms.NAME + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Forms.PSRID + " INTEGER, "
	    		+ MTO_DatabaseValues.Forms.REPOSITORY + " INTEGER, "
	    		+ MTO_DatabaseValues.Forms.CREATIONDATE + " INTEGER, "
	    		+ MTO_DatabaseValues.Forms.CHANGEDATE + " INTEGER, "  
	    		+ MTO_DatabaseValues.Forms.UUID + " VARCHAR(255), "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.Forms.REPOSITORY + ") REFERENCES " + MTO_DatabaseValues.Repositories.TABLE_NAME + "(" + MTO_DatabaseValues.Repositories.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "Forms";
	    public static final String ID = "_id";
	    public static final String CONTENT = "formContent";
	    public static final String DESCRIPTION = "formDescription";
	    public static final String NAME = "formName";
	    public static final String PSRID = "psrId";
	    public static final String REPOSITORY = "repository";
	    public static final String CREATIONDATE = "formCreationDate";
	    public static final String CHANGEDATE = "formChangeDate";
		public static final String UUID = "uuid";
	}
	
	/**
	 * Each row defines one field of a form and is removed with its form, since the form key
	 * cascades.
	 */
	public class FormFields
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS FormFields";
	    /**
	     * GENERATEPASSWORD defaults to 1 here, the same as the version 5 ALTER, so rows that never
	     * set it read 1 on both new and upgraded databases. The policy columns carry no foreign
	     * key, so deleting a policy leaves their values in place.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE FormFields ("
	    		+ MTO_DatabaseValues.FormFields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.FormFields.PSRID + " INTEGER, "
	    		+ MTO_DatabaseValues.FormFields.FORM + " INTEGER, " 
	    		+ MTO_DatabaseValues.FormFields.ACTIVE + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FormFields.ALLOWEDCHARS + " VARCHAR(255), " 
	    		+ MTO_DatabaseValues.FormFields.CHECKPASSWORDPOLICY + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FormFields.DEFAULTVALUE + " VARCHAR(255), "  
	    		+ MTO_DatabaseValues.FormFields.DESCRIPTION + " BLOB, "
	    		+ MTO_DatabaseValues.FormFields.ISEMAIL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FormFields.ISURL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FormFields.ITEMNAMES + " BLOB, " 
	    		+ MTO_DatabaseValues.FormFields.ITEMS + " BLOB, "
	    		+ MTO_DatabaseValues.FormFields.LABEL + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.FormFields.MANDATORY + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FormFields.MASK + " BLOB, " 
	    		+ MTO_DatabaseValues.FormFields.MAXLENGTH + " INTEGER, "
	    		+ MTO_DatabaseValues.FormFields.MINLENGTH + " INTEGER, "
	    		+ MTO_DatabaseValues.FormFields.NAME + " VARCHAR(50), "
	    		+ MTO_DatabaseValues.FormFields.POSITION + " INTEGER, " 
	    		+ MTO_DatabaseValues.FormFields.PROTECTED + " BOOLEAN, "    
	    		+ MTO_DatabaseValues.FormFields.ISTELEFON + " BOOLEAN, "  
	    		+ MTO_DatabaseValues.FormFields.TYPE + " INTEGER, "
	    		+ MTO_DatabaseValues.FormFields.CREATIONDATE + " INTEGER, "
	    		+ MTO_DatabaseValues.FormFields.CHANGEDATE + " INTEGER, "  
	    		+ MTO_DatabaseValues.FormFields.UUID + " VARCHAR(255), " 
	    		+ MTO_DatabaseValues.FormFields.POLICYID + " INTEGER, "
	    		+ MTO_DatabaseValues.FormFields.POLICYUUID + " VARCHAR(38), "
				+ MTO_DatabaseValues.FormFields.GENERATEPASSWORD + " BOOLEAN DEFAULT 1, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.FormFields.FORM + ") REFERENCES " + MTO_DatabaseValues.Forms.TABLE_NAME + "(" + MTO_DatabaseValues.Forms.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "FormFields";
	    public static final String ID = "_id";
	    public static final String PSRID = "psrId";
	    public static final String FORM = "form";
	    public static final String ACTIVE = "formFieldActive";
	    public static final String ALLOWEDCHARS = "formFieldAllowedChars";
	    public static final String CHECKPASSWORDPOLICY = "formFieldCheckPasswordPolicy";
	    public static final String DEFAULTVALUE = "formFieldDefaultValue";
	    public static final String DESCRIPTION = "formFieldDescription";
	    public static final String ISEMAIL = "formFieldIsEmail";
	    public static final String ISURL = "formFieldIsURL";
	    public static final String ITEMNAMES = "formFieldItemNames";
	    public static final String ITEMS = "formFieldItems";
	    public static final String LABEL = "formFieldLabel";
	    public static final String MANDATORY = "formFieldMandatory";
	    public static final String MASK = "formFieldMask";
	    public static final String MAXLENGTH = "formFieldMaxLength";
	    public static final String MINLENGTH = "formFieldMinLength";
	    public static final String NAME = "formFieldName";
	    public static final String POSITION = "formFieldPosition";
	    public static final String PROTECTED = "formFieldProtected";
	    public static final String ISTELEFON = "formFieldIsTelefon";
	    public static final String TYPE = "formFieldType";
	    public static final String CREATIONDATE = "formFieldCreationDate";
	    public static final String CHANGEDATE = "formFieldChangeDate";
	    public static final String UUID = "uuid";
	    /**
	     * PasswordFields uses the same column texts policyId and policyUuid, and the version 4
	     * update adds them to both tables.
	     */
	    public static final String POLICYID = "policyId";
	    public static final String POLICYUUID = "policyUuid";
		public static final String GENERATEPASSWORD = "formFieldGeneratePassword";
	}
	
	/**
	 * Has the same per-field columns as FormFields but hangs off a folder. It has no psrId, date,
	 * uuid, policy or generate-password columns, and no update step changes it.
	 */
	public class FolderCustomFields
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS FolderCustomFields";
	    /**
	     * The foreign key names Folders, which is declared later in this file. Java allows the
	     * qualified forward reference, and SQLite does not require the parent table to exist when
	     * this table is created.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE FolderCustomFields ("
	    		+ MTO_DatabaseValues.FolderCustomFields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.FolderCustomFields.FOLDER + " INTEGER, "
	    		+ MTO_DatabaseValues.FolderCustomFields.ACTIVE + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FolderCustomFields.ALLOWEDCHARS + " VARCHAR(255), " 
	    		+ MTO_DatabaseValues.FolderCustomFields.CHECKPASSWORDPOLICY + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FolderCustomFields.DEFAULTVALUE + " VARCHAR(255), "  
	    		+ MTO_DatabaseValues.FolderCustomFields.DESCRIPTION + " BLOB, "
	    		+ MTO_DatabaseValues.FolderCustomFields.ISEMAIL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FolderCustomFields.ISURL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FolderCustomFields.ITEMNAMES + " BLOB, " 
	    		+ MTO_DatabaseValues.FolderCustomFields.ITEMS + " BLOB, "
	    		+ MTO_DatabaseValues.FolderCustomFields.LABEL + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.FolderCustomFields.MANDATORY + " BOOLEAN, "
	    		+ MTO_DatabaseValues.FolderCustomFields.MASK + " BLOB, " 
	    		+ MTO_DatabaseValues.FolderCustomFields.MAXLENGTH + " INTEGER, "
	    		+ MTO_DatabaseValues.FolderCustomFields.MINLENGTH + " INTEGER, "
	    		+ MTO_DatabaseValues.FolderCustomFields.NAME + " VARCHAR(50), "
	    		+ MTO_DatabaseValues.FolderCustomFields.POSITION + " INTEGER, " 
	    		+ MTO_DatabaseValues.FolderCustomFields.PROTECTED + " BOOLEAN, "    
	    		+ MTO_DatabaseValues.FolderCustomFields.ISTELEFON + " BOOLEAN, "  
	    		+ MTO_DatabaseValues.FolderCustomFields.TYPE + " INTEGER, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.FolderCustomFields.FOLDER + ") REFERENCES " + MTO_DatabaseValues.Folders.TABLE_NAME + "(" + MTO_DatabaseValues.Folders.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "FolderCustomFields";
	    public static final String ID = "_id";
	    public static final String FOLDER = "folder";
	    public static final String ACTIVE = "folderFieldActive";
	    public static final String ALLOWEDCHARS = "folderFieldAllowedChars";
	    public static final String CHECKPASSWORDPOLICY = "folderFieldCheckPasswordPolicy";
	    public static final String DEFAULTVALUE = "folderFieldDefaultValue";
	    public static final String DESCRIPTION = "folderFieldDescription";
	    public static final String ISEMAIL = "folderFieldIsEmail";
	    public static final String ISURL = "folderFieldIsURL";
	    public static final String ITEMNAMES = "folderFieldItemNames";
	    public static final String ITEMS = "folderFieldItems";
	    public static final String LABEL = "folderFieldLabel";
	    public static final String MANDATORY = "folderFieldMandatory";
	    public static final String MASK = "folderFieldMask";
	    public static final String MAXLENGTH = "folderFieldMaxLength";
	    public static final String MINLENGTH = "folderFieldMinLength";
	    public static final String NAME = "folderFieldName";
	    public static final String POSITION = "folderFieldPosition";
	    public static final String PROTECTED = "folderFieldProtected";
	    public static final String ISTELEFON = "folderFieldIsTelefon";
	    public static final String TYPE = "folderFieldType";
	}

	
	/**
	 * A Folders row adds a folder type to one Datas row; deleting that entry cascades to the
	 * folder and then to its custom fields.
	 */
	public class Folders
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS Folders";
	    /**
	     * One entry can hold more than one Folders row, since dataId carries no unique constraint.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE Folders ("
	    		+ MTO_DatabaseValues.Folders.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.Folders.TYPE + " INTEGER, "
	    		+ MTO_DatabaseValues.Folders.DATAID + " INTEGER, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.Folders.DATAID + ") REFERENCES " + MTO_DatabaseValues.Datas.TABLE_NAME + "(" + MTO_DatabaseValues.Datas.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "Folders";
	    public static final String ID = "_id";
	    public static final String TYPE = "folderType";
	    public static final String DATAID = "dataId";
	}
	
	/**
	 * A Passwords row adds comments, tags, a favourite flag and a map location to one Datas row,
	 * and its fields are kept in PasswordFields.
	 */
	public class Passwords
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS Passwords";
	    /**
	     * FLOAT gives the two coordinate columns real affinity, and BOOLEAN gives the flag numeric
	     * affinity, so true and false are stored as 1 and 0.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE Passwords ("
	    		+ MTO_DatabaseValues.Passwords.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.Passwords.COMMENTS + " BLOB, "
	    		+ MTO_DatabaseValues.Passwords.PASSTAGS + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.Passwords.ISFAV + " BOOLEAN, " 
	    		+ MTO_DatabaseValues.Passwords.GEOFAVLATITUDE + " FLOAT, "
	    		+ MTO_DatabaseValues.Passwords.GEOFAVLONGITUDE + " FLOAT, "
	    		+ MTO_DatabaseValues.Passwords.DATAID + " INTEGER, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.Passwords.DATAID + ") REFERENCES " + MTO_DatabaseValues.Datas.TABLE_NAME + "(" + MTO_DatabaseValues.Datas.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    public static final String TABLE_NAME = "Passwords";
	    public static final String ID = "_id";
	    public static final String COMMENTS = "comments";
	    public static final String PASSTAGS = "passTags";
	    public static final String ISFAV = "isFav";
	    public static final String GEOFAVLATITUDE = "geoFavLatitude";
	    public static final String GEOFAVLONGITUDE = "geoFavLongitude";
	    public static final String DATAID = "dataID";
	}
	
	/**
	 * Each row is one field of a stored password. It copies the field attributes found in
	 * FormFields and adds the stored value, a custom flag and the element id and name columns.
	 */
	public class PasswordFields
	{
	    public static final String TABLE_DROP = "DROP TABLE IF EXISTS PasswordFields";
	    /**
	     * The lowercase boolean type for CUSTOM behaves like BOOLEAN, because SQLite type names
	     * are case-insensitive. GENERATEPASSWORD defaults to 1 here as it does in the version 5
	     * update.
	     */
	    public static final String TABLE_CREATE = "CREATE TABLE PasswordFields ("
	    		+ MTO_DatabaseValues.PasswordFields.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ MTO_DatabaseValues.PasswordFields.CUSTOM + " boolean, "
	    		+ MTO_DatabaseValues.PasswordFields.VALUE + " VARCHAR(255), "  
	    		+ MTO_DatabaseValues.PasswordFields.PASSWORD + " INTEGER, "
	    		+ MTO_DatabaseValues.PasswordFields.ACTIVE + " BOOLEAN, "
	    		+ MTO_DatabaseValues.PasswordFields.ALLOWEDCHARS + " VARCHAR(255), " 
	    		+ MTO_DatabaseValues.PasswordFields.CHECKPASSWORDPOLICY + " BOOLEAN, "
	    		+ MTO_DatabaseValues.PasswordFields.DEFAULTVALUE + " VARCHAR(255), "  
	    		+ MTO_DatabaseValues.PasswordFields.DESCRIPTION + " BLOB, "
	    		+ MTO_DatabaseValues.PasswordFields.ISEMAIL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.PasswordFields.ISURL + " BOOLEAN, "
	    		+ MTO_DatabaseValues.PasswordFields.ITEMNAMES + " BLOB, " 
	    		+ MTO_DatabaseValues.PasswordFields.ITEMS + " BLOB, "
	    		+ MTO_DatabaseValues.PasswordFields.LABEL + " VARCHAR(255), "
	    		+ MTO_DatabaseValues.PasswordFields.MANDATORY + " BOOLEAN, "
	    		+ MTO_DatabaseValues.PasswordFields.MASK + " BLOB, " 
	    		+ MTO_DatabaseValues.PasswordFields.MAXLENGTH + " INTEGER, "
	    		+ MTO_DatabaseValues.PasswordFields.MINLENGTH + " INTEGER, "
	    		+ MTO_DatabaseValues.PasswordFields.NAME + " VARCHAR(50), "
	    		+ MTO_DatabaseValues.PasswordFields.POSITION + " INTEGER, "
	    		+ MTO_DatabaseValues.PasswordFields.PROTECTED + " BOOLEAN, "    
	    		+ MTO_DatabaseValues.PasswordFields.TYPE + " INTEGER, "  
	    		+ MTO_DatabaseValues.PasswordFields.ISTELEFON + " BOOLEAN, "  
	    		+ MTO_DatabaseValues.PasswordFields.ELEMENTID + " VARCHAR(255), "  
	    		+ MTO_DatabaseValues.PasswordFields.ELEMENTNAME + " VARCHAR(255), "  
	    		+ MTO_DatabaseValues.PasswordFields.CREATIONDATE + " INTEGER, "
	    		+ MTO_DatabaseValues.PasswordFields.CHANGEDATE + " INTEGER, "  
	    		+ MTO_DatabaseValues.PasswordFields.UUID + " VARCHAR(255), " 
	    		+ MTO_DatabaseValues.PasswordFields.POLICYID + " INTEGER, "
	    		+ MTO_DatabaseValues.PasswordFields.POLICYUUID + " VARCHAR(38), "
				+ MTO_DatabaseValues.PasswordFields.GENERATEPASSWORD + " BOOLEAN DEFAULT 1, "
	    		+ "FOREIGN KEY(" + MTO_DatabaseValues.PasswordFields.PASSWORD + ") REFERENCES " + MTO_DatabaseValues.Passwords.TABLE_NAME + "(" + MTO_DatabaseValues.Passwords.ID + ") ON DELETE CASCADE"
	    		+ ");";
	    
	    /**
	     * Deleting a Passwords row cascades here through the password column, and deleting the
	     * entry above it cascades down two levels.
	     */
	    public static final String TABLE_NAME = "PasswordFields";
	    public static final String ID = "_id";
	    public static final String CUSTOM = "custom";
	    public static final String VALUE = "value";
	    public static final String PASSWORD = "password";
	    public static final String ACTIVE = "passwordFieldActive";
	    public static final String ALLOWEDCHARS = "passwordFieldAllowedChars";
	    public static final String CHECKPASSWORDPOLICY = "passwordFieldCheckPasswordPolicy";
	    public static final String DEFAULTVALUE = "passwordFieldDefaultValue";
	    public static final String DESCRIPTION = "passwordFieldDescription";
	    public static final String ISEMAIL = "passwordFieldIsEmail";
	    public static final String ISURL = "passwordFieldIsURL";
	    public static final String ITEMNAMES = "passwordFieldItemNames";
	    public static final String ITEMS = "passwordFieldItems";
	    public static final String LABEL = "passwordFieldLabel";
	    public static final String MANDATORY = "passwordFieldMandatory";
	    public static final String MASK = "passwordFieldMask";
	    public static final String MAXLENGTH = "passwordFieldMaxLength";
	    public static final String MINLENGTH = "passwordFieldMinLength";
	    public static final String NAME = "passwordFieldName";
	    public static final String POSITION = "passwordFieldPosition";
	    public static final String PROTECTED = "passwordFieldProtected";
	    public static final String TYPE = "passwordFieldType";
	    public static final String ISTELEFON = "passwordFieldIsTelefon";
	    public static final String ELEMENTID = "passwordFieldElementId";
	    public static final String ELEMENTNAME = "passwordFieldElementName";
	    public static final String CREATIONDATE = "passwordFieldCreationDate";
	    public static final String CHANGEDATE = "passwordFieldChangeDate";
	    public static final String UUID = "uuid";
	    public static final String POLICYID = "policyId";
	    public static final String POLICYUUID = "policyUuid";
		public static final String GENERATEPASSWORD = "passwordFieldGeneratePassword";

	}

	/**
	 * Stores free key/value settings per repository, each name and value declared as VARCHAR(50).
	 * The version 11 update creates this table with the same statement written out literally.
	 */
	public class AndroidSettings
	{
		public static final String TABLE_CREATE = "CREATE TABLE AndroidSettings ("
				+ MTO_DatabaseValues.AndroidSettings.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MTO_DatabaseValues.AndroidSettings.PROPERTYNAME + " VARCHAR(50), "
				+ MTO_DatabaseValues.AndroidSettings.PROPERTYVALUE + " VARCHAR(50), "
				+ MTO_DatabaseValues.AndroidSettings.REPID + " INTEGER, "
				+ "FOREIGN KEY(" + MTO_DatabaseValues.AndroidSettings.REPID + ") REFERENCES " + MTO_DatabaseValues.Repositories.TABLE_NAME + "(" + MTO_DatabaseValues.Repositories.ID + ") ON DELETE CASCADE"
				+ ");";

		public static final String TABLE_NAME = "AndroidSettings";
		public static final String ID = "_id";
		public static final String PROPERTYNAME = "propertyName";
		public static final String PROPERTYVALUE = "propertyValue";
		public static final String REPID = "repId";
	}

	/**
	 * The class is named DeletedObjects but the table is DeletedPasswords, so SQL must go through
	 * TABLE_NAME rather than the class name.
	 */
	public class DeletedObjects
	{
		/**
		 * The columns are qualified with the class's simple name instead of the outer class, which
		 * is another legal forward reference to constants declared below.
		 */
		public static final String TABLE_CREATE = "CREATE TABLE DeletedPasswords ("
				+ DeletedObjects.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DeletedObjects.DELETEDDATE + " INTEGER, "
				+ DeletedObjects.OBJECTUUID + " VARCHAR(38), "
				+ DeletedObjects.OBJECTTYPE + " INTEGER, "
				+ DeletedObjects.REPOSITORY + " INTEGER, "
				+ "FOREIGN KEY(" + DeletedObjects.REPOSITORY + ") REFERENCES " + MTO_DatabaseValues.Repositories.TABLE_NAME + "(" + MTO_DatabaseValues.Repositories.ID + ") ON DELETE CASCADE"
				+ ");";

		/**
		 * Each row records the uuid, type and time of a removed object together with its
		 * repository, and the rows are themselves removed when that repository is deleted.
		 */
		public static final String TABLE_NAME = "DeletedPasswords";
		public static final String ID = "_id";
		public static final String DELETEDDATE = "deletedDate";
		public static final String OBJECTUUID = "objectUUID";
		public static final String OBJECTTYPE = "objectType";
		public static final String REPOSITORY = "repository";

	}

	/**
	 * Password policies per repository. Fields and repositories refer to them by id or uuid
	 * columns that have no foreign key to this table.
	 */
	public class Policies
	{
		/**
		 * The version 4 update creates this table with identical SQL written out literally.
		 */
		public static final String TABLE_CREATE = "CREATE TABLE Policies ("
				+ Policies.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Policies.PSRID + " INTEGER, "
				+ Policies.UUID + " VARCHAR(38), "
                + Policies.SELECTNUMBERS + " BOOLEAN, "
                + Policies.SELECTLOWERCHARS + " BOOLEAN, "
                + Policies.ALLCHARCATEGORIES + " BOOLEAN, "
                + Policies.MINLENGTH + " INTEGER, "
                + Policies.FORBIDSPACE + " BOOLEAN, "
                + Policies.SELECTMINCHAR + " INTEGER, "
                + Policies.SELECTCHARCATEGORIES + " BOOLEAN, "
                + Policies.DEFINEFORBIDDENCHARS + " BOOLEAN, "
                + Policies.SELECTUPPERCHARS + " BOOLEAN, "
                + Policies.POINTS + " INTEGER, "
                + Policies.SELECTSPECIALCHARS + " BOOLEAN, "
                + Policies.FORBIDDENCHARS + " VARCHAR(255), "
				+ Policies.NAME + " VARCHAR(255), "
				+ Policies.DESC + " VARCHAR(255), "
				+ Policies.REPOSITORY + " INTEGER, "
				+ "FOREIGN KEY(" + Policies.REPOSITORY + ") REFERENCES " + MTO_DatabaseValues.Repositories.TABLE_NAME + "(" + MTO_DatabaseValues.Repositories.ID + ") ON DELETE CASCADE"
				+ ");";

		public static final String TABLE_NAME = "Policies";
		public static final String ID = "_id";
        public static final String PSRID = "psrId";
        public static final String UUID = "uuid";
		public static final String SELECTNUMBERS = "selectNumbers";
		public static final String SELECTLOWERCHARS = "selectLowerChars";
		public static final String ALLCHARCATEGORIES = "allCharCategories";
		public static final String MINLENGTH = "minLength";
		public static final String FORBIDSPACE = "forbidSpace";
		public static final String SELECTMINCHAR = "selectMinChar";
		public static final String SELECTCHARCATEGORIES = "selectCharCategories";
		public static final String DEFINEFORBIDDENCHARS = "defineForbiddenChars";
		public static final String SELECTUPPERCHARS = "selectUpperChars";
		public static final String POINTS = "points";
		public static final String SELECTSPECIALCHARS = "selectSpecialChars";
		public static final String FORBIDDENCHARS = "forbiddenChars";
		public static final String NAME = "name";
		public static final String DESC = "desc";
		public static final String REPOSITORY = "repository";

	}

	/**
	 * This class is static, unlike the table classes, and so may hold the static array below,
	 * whose elements are objects rather than compile-time constants.
	 */
	public static class UpdateQueries
	{
		/**
		 * Steps are grouped by ascending version, and the version 10 pair must stay in this order.
		 * Remapping 2 to 0 first and then 3 to 2 leaves old 3s at 2; the reverse order would push
		 * them on to 0. No step has version 8, so an upgrade from 7 to 8 executes nothing. The
		 * statements are literal text, so editing the table constants changes new databases but
		 * not these steps.
		 */
		public static final UpdateCommand[] UPDATECOMMANDS = new UpdateCommand[]
		{
				new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repDropboxLastSync\" \"INTEGER\";"),
				new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repGoogleDriveLastSync\" \"INTEGER\";"),
				new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repDropboxEnabled\" \"BOOLEAN\";"),
				new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repGoogleDriveEnabled\" \"BOOLEAN\";"),
				new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repAirPassEnabled\" \"BOOLEAN\";"),
				new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repSyncDBName\" \"VARCHAR(255)\";"),
                new UpdateCommand(3, "ALTER TABLE Repositories ADD COLUMN \"repSyncUUID\" \"VARCHAR(255)\";"),

				new UpdateCommand(4, "CREATE TABLE DeletedPasswords (_id INTEGER PRIMARY KEY AUTOINCREMENT,deletedDate INTEGER, objectUUID VARCHAR(38), objectType INTEGER, repository INTEGER, FOREIGN KEY(repository) REFERENCES Repositories(_id) ON DELETE CASCADE);"),
				new UpdateCommand(4, "CREATE TABLE Policies (_id INTEGER PRIMARY KEY AUTOINCREMENT, psrId INTEGER, uuid VARCHAR(38), selectNumbers BOOLEAN, selectLowerChars BOOLEAN, allCharCategories BOOLEAN, minLength INTEGER, forbidSpace BOOLEAN, selectMinChar INTEGER, selectCharCategories BOOLEAN, defineForbiddenChars BOOLEAN, selectUpperChars BOOLEAN, points INTEGER, selectSpecialChars BOOLEAN, forbiddenChars VARCHAR(255), name VARCHAR(255), desc VARCHAR(255), repository INTEGER, FOREIGN KEY(repository) REFERENCES Repositories(_id) ON DELETE CASCADE);"),
				new UpdateCommand(4, "ALTER TABLE FormFields ADD COLUMN \"policyId\" \"INTEGER\";"),
                new UpdateCommand(4, "ALTER TABLE FormFields ADD COLUMN \"policyUuid\" \"VARCHAR(38)\";"),
                new UpdateCommand(4, "ALTER TABLE PasswordFields ADD COLUMN \"policyId\" \"INTEGER\";"),
                new UpdateCommand(4, "ALTER TABLE PasswordFields ADD COLUMN \"policyUuid\" \"VARCHAR(38)\";"),
                new UpdateCommand(4, "ALTER TABLE Repositories ADD COlUMN \"repDefaultPolicy\" \"INTEGER\";"),

                new UpdateCommand(5, "ALTER TABLE FormFields ADD COLUMN \"formFieldGeneratePassword\" \"BOOLEAN\" DEFAULT 1;"),
                new UpdateCommand(5, "ALTER TABLE PasswordFields ADD COLUMN \"passwordFieldGeneratePassword\" \"BOOLEAN\" DEFAULT 1;"),
				new UpdateCommand(5, "ALTER TABLE Repositories ADD COLUMN \"repGeneratePolicy\" \"INTEGER\";"),
				new UpdateCommand(5, "ALTER TABLE Repositories ADD COLUMN \"repHideCoupon\" \"BOOLEAN\";"),

				new UpdateCommand(6, "ALTER TABLE Repositories ADD COLUMN \"repInactiveTime\" \"INTEGER\";"),

				new UpdateCommand(7, "ALTER TABLE Repositories ADD COLUMN \"repClipboardClearTime\" \"INTEGER\";"),

                new UpdateCommand(9, "ALTER TABLE Repositories ADD COLUMN \"repDropboxUser\" \"VARCHAR(255)\";"),
                new UpdateCommand(9, "ALTER TABLE Repositories ADD COLUMN \"repDriveUser\" \"VARCHAR(255)\";"),

				new UpdateCommand(10, "UPDATE Repositories SET repHashType = 0 WHERE repHashType = 2"),
				new UpdateCommand(10, "UPDATE Repositories SET repHashType = 2 WHERE repHashType = 3"),

				new UpdateCommand(11, "CREATE TABLE AndroidSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT,propertyName VARCHAR(50), propertyValue VARCHAR(50), repId INTEGER, FOREIGN KEY(repId) REFERENCES Repositories(_id) ON DELETE CASCADE);"),
				new UpdateCommand(11, "ALTER TABLE Repositories ADD COLUMN \"repFileLastSync\" \"INTEGER\";"),

				new UpdateCommand(12, "ALTER TABLE Repositories ADD COLUMN \"repColorPasswords\" \"BOOLEAN\";")

		};

		/**
		 * Pairs one SQL statement with the database version that introduced it, so each change
		 * runs at most once per upgrade path.
		 */
		public static class UpdateCommand
		{
			/**
			 * Target version: the statement runs only on databases whose stored version is lower
			 * than this number.
			 */
			public int version;
			/**
			 * Holds one statement, because SQLiteDatabase.execSQL runs a single statement per
			 * call.
			 */
			public String query;

			public UpdateCommand(int version, String query)
			{
				this.version = version;
				this.query = query;
			}

			// Runs the query only if the database is older than the command's version
			public void execute(SQLiteDatabase db)
			{
				// getVersion reads the version stored in the database file. With a stored version
				// of 9, the version 10, 11 and 12 commands run and those from 3 to 9 are skipped;
				// at 12, nothing runs. While the stored version stays unchanged, each call runs
				// the command again.
				if (version > db.getVersion())
				{
					// Each command has its own try, so one failing statement, such as adding a
					// column that already exists, does not stop the commands after it.
					try
					{
						// Logging before the call puts the query text just ahead of any stack
						// trace it causes.
						MTO_Controls.log("DatabaseValues", ">>>> Execute: " + this.query);
						db.execSQL(query);
					}
					catch (Exception e)
					{
						// The error is only printed and not rethrown, so the caller cannot tell a
						// failed step from a successful one, and the step is not tried again.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
