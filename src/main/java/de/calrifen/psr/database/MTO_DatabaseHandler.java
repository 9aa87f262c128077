/*
 * Creates and opens the app's SQLite database and brings it up to the schema version stored in the
 * last entry of MTO_DatabaseValues.UpdateQueries.UPDATECOMMANDS. A fresh install runs onCreate,
 * which builds every table, while an existing file at a lower version runs onUpgrade, which hands
 * the database to each update command in turn. Each time a writable connection is opened, onOpen
 * enables foreign key enforcement so that the ON DELETE CASCADE and SET NULL rules in the table
 * definitions take effect. close() closes the held mDatabase, if it is set, before the helper's
 * own close.
 */
package de.calrifen.psr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.calrifen.psr.MTO_Controls;

/**
 * The {@link MTO_DatabaseHandler} class handles database creation and upgrade
 * processes.
 */
public class MTO_DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Connection closed by close() when non-null; the shown code never assigns it.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Log tag passed to MTO_Controls.log, equal to the simple class name.
	 */
	private static final String TAG = MTO_DatabaseHandler.class.getSimpleName();

	/**
	 * Create a new instance of this Database Handler.
	 * 
	 * @param context
	 *            The Application Context in which this Database gets used.
	 */
	public MTO_DatabaseHandler(Context context) {
		// The schema version is the version field of the last UPDATECOMMANDS entry, so appending a
		// command with a higher version makes SQLiteOpenHelper call onUpgrade on existing files.
		// An empty array would throw ArrayIndexOutOfBoundsException here. A null cursor factory
		// means the default cursor is used.
		super(context, MTO_DatabaseValues.DATABASE_NAME, null,
				MTO_DatabaseValues.UpdateQueries.UPDATECOMMANDS[MTO_DatabaseValues.UpdateQueries.UPDATECOMMANDS.length - 1].version);
	}
	
	@Override
    public void close() {
        // The null check keeps close() from throwing when mDatabase was never set.
        if(mDatabase != null) {
            mDatabase.close();
        }
        super.close();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when no database file exists yet; later schema changes must also be added as
		// update commands, or upgraded installs will differ from fresh ones.
		MTO_Controls.log(TAG, "Create Database");
		// SQLite accepts a foreign key to Repositories before that table exists, because
		// references are checked only when rows change, so the creation order here does not
		// matter.
		db.execSQL("CREATE TABLE Policies (_id INTEGER PRIMARY KEY AUTOINCREMENT, psrId INTEGER, uuid VARCHAR(38), selectNumbers BOOLEAN, selectLowerChars BOOLEAN, allCharCategories BOOLEAN, minLength INTEGER, forbidSpace BOOLEAN, selectMinChar INTEGER, selectCharCategories BOOLEAN, defineForbiddenChars BOOLEAN, selectUpperChars BOOLEAN, points INTEGER, selectSpecialChars BOOLEAN, forbiddenChars VARCHAR(255), name VARCHAR(255), desc VARCHAR(255), repository INTEGER, FOREIGN KEY(repository) REFERENCES Repositories(_id) ON DELETE CASCADE);");

		// repType is the only NOT NULL column, defaulting to 0 when an insert omits it.
		db.execSQL("CREATE TABLE Repositories (_id INTEGER PRIMARY KEY AUTOINCREMENT, repHash VARCHAR(255), repHashType INTEGER, repName VARCHAR(255), repErrorLoginCount INTEGER, repLastSync INTEGER, repLockDate INTEGER, " +
                "repType INTEGER DEFAULT 0 NOT NULL, repLastOpened INTEGER," +
                "repAirPassPort INTEGER, repCopyClipboard BOOLEAN, repGeoFavArea INTEGER, repInactiveLock BOOLEAN, repLoginAttempts INTEGER, " +
                "repSyncPort INTEGER, repSyncIp VARCHAR(255), repAutoFill BOOLEAN, " +
                "repDropboxLastSync INTEGER, repGoogleDriveLastSync INTEGER, repFileLastSync INTEGER, " +
                "repDropboxEnabled BOOLEAN, repGoogleDriveEnabled BOOLEAN, repAirPassEnabled BOOLEAN, " +
                "repSyncDBName VARCHAR(255), repDefaultPolicy INTEGER, repGeneratePolicy INTEGER, repHideCoupon BOOLEAN, repInactiveTime INTEGER, " +
                "repClipboardClearTime INTEGER, repDropboxUser VARCHAR(255), repDriveUser VARCHAR(255), repColorPasswords BOOLEAN, repSyncUUID VARCHAR(255));");

        // Deleting a Form sets form to NULL here instead of removing the data row, while deleting
        // a Repository removes all of its Datas rows.
        db.execSQL("CREATE TABLE Datas (_id INTEGER PRIMARY KEY AUTOINCREMENT, dataDescription BLOB, dataName VARCHAR(255), dataType INTEGER, psrId INTEGER, dataViewDate INTEGER, dataChangeDate INTEGER, dataCreationDate INTEGER, form INTEGER, repository INTEGER, dataCanDelete BOOLEAN, dataCanEdit BOOLEAN, dataCanMove BOOLEAN, uuid VARCHAR(255), FOREIGN KEY(form) REFERENCES Forms(_id) ON DELETE SET NULL, FOREIGN KEY(repository) REFERENCES Repositories(_id) ON DELETE CASCADE);");

		// Link table without a primary key, so the same dataId and parentId pair can be stored
		// twice; rows disappear when either referenced Datas row is deleted.
		db.execSQL("CREATE TABLE DataParents (dataId INTEGER, parentId INTEGER, FOREIGN KEY(dataId) REFERENCES Datas(_id) ON DELETE CASCADE, FOREIGN KEY(parentId) REFERENCES Datas(_id) ON DELETE CASCADE);");

		db.execSQL("CREATE TABLE Forms (_id INTEGER PRIMARY KEY AUTOINCREMENT, formContent VARCHAR(255), formDescription BLOB, formName VARCHAR(255), psrId INTEGER, repository INTEGER, formCreationDate INTEGER, formChangeDate INTEGER, uuid VARCHAR(255), FOREIGN KEY(repository) REFERENCES Repositories(_id) ON DELETE CASCADE);");

		db.execSQL("CREATE TABLE Folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, folderType INTEGER, dataId INTEGER, FOREIGN KEY(dataId) REFERENCES Datas(_id) ON DELETE CASCADE);");

		// Deleting a Datas row cascades to its Passwords row, and from there to its
		// PasswordFields.
		db.execSQL("CREATE TABLE Passwords (_id INTEGER PRIMARY KEY AUTOINCREMENT, comments BLOB, passTags VARCHAR(255), isFav BOOLEAN, geoFavLatitude FLOAT, geoFavLongitude FLOAT, dataID INTEGER, FOREIGN KEY(dataID) REFERENCES Datas(_id) ON DELETE CASCADE);");

        // SQLite stores BOOLEAN as an integer, so DEFAULT 1 makes passwordFieldGeneratePassword
        // true when an insert leaves it out.
        db.execSQL("CREATE TABLE PasswordFields (_id INTEGER PRIMARY KEY AUTOINCREMENT, custom boolean, value VARCHAR(255), password INTEGER, passwordFieldActive BOOLEAN, passwordFieldAllowedChars VARCHAR(255), passwordFieldCheckPasswordPolicy BOOLEAN, passwordFieldDefaultValue VARCHAR(255), passwordFieldDescription BLOB, passwordFieldIsEmail BOOLEAN, passwordFieldIsURL BOOLEAN, passwordFieldItemNames BLOB, passwordFieldItems BLOB, passwordFieldLabel VARCHAR(255), passwordFieldMandatory BOOLEAN, passwordFieldMask BLOB, passwordFieldMaxLength INTEGER, passwordFieldMinLength INTEGER, passwordFieldName VARCHAR(50), passwordFieldPosition INTEGER, passwordFieldProtected BOOLEAN, passwordFieldType INTEGER, passwordFieldIsTelefon BOOLEAN, passwordFieldElementId VARCHAR(255), passwordFieldElementName VARCHAR(255), passwordFieldCreationDate INTEGER, passwordFieldChangeDate INTEGER, uuid VARCHAR(255), policyId INTEGER, policyUuid VARCHAR(38), passwordFieldGeneratePassword BOOLEAN DEFAULT 1, FOREIGN KEY(password) REFERENCES Passwords(_id) ON DELETE CASCADE);");
		
		// Rows go away with their Folders row, which itself is removed with its Datas row.
		db.execSQL("CREATE TABLE FolderCustomFields (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder INTEGER, folderFieldActive BOOLEAN, folderFieldAllowedChars VARCHAR(255), folderFieldCheckPasswordPolicy BOOLEAN, folderFieldDefaultValue VARCHAR(255), folderFieldDescription BLOB, folderFieldIsEmail BOOLEAN, folderFieldIsURL BOOLEAN, folderFieldItemNames BLOB, folderFieldItems BLOB, folderFieldLabel VARCHAR(255), folderFieldMandatory BOOLEAN, folderFieldMask BLOB, folderFieldMaxLength INTEGER, folderFieldMinLength INTEGER, folderFieldName VARCHAR(50), folderFieldPosition INTEGER, folderFieldProtected BOOLEAN, folderFieldIsTelefon BOOLEAN, folderFieldType INTEGER, FOREIGN KEY(folder) REFERENCES Folders(_id) ON DELETE CASCADE);");
		
		db.execSQL("CREATE TABLE FormFields (_id INTEGER PRIMARY KEY AUTOINCREMENT, psrId INTEGER, form INTEGER, formFieldActive BOOLEAN, formFieldAllowedChars VARCHAR(255), formFieldCheckPasswordPolicy BOOLEAN, formFieldDefaultValue VARCHAR(255), formFieldDescription BLOB, formFieldIsEmail BOOLEAN, formFieldIsURL BOOLEAN, formFieldItemNames BLOB, formFieldItems BLOB, formFieldLabel VARCHAR(255), formFieldMandatory BOOLEAN, formFieldMask BLOB, formFieldMaxLength INTEGER, formFieldMinLength INTEGER, formFieldName VARCHAR(50), formFieldPosition INTEGER, formFieldProtected BOOLEAN, formFieldIsTelefon BOOLEAN, formFieldType INTEGER, formFieldCreationDate INTEGER, formFieldChangeDate INTEGER, uuid VARCHAR(255), policyId INTEGER, policyUuid VARCHAR(38), formFieldGeneratePassword BOOLEAN DEFAULT 1, FOREIGN KEY(form) REFERENCES Forms(_id) ON DELETE CASCADE);");
        // Deleting one Repository row removes its Policies, Datas, Forms, DeletedPasswords and
        // AndroidSettings rows, and through Datas and Forms also their dependent rows.
        db.execSQL("CREATE TABLE DeletedPasswords (_id INTEGER PRIMARY KEY AUTOINCREMENT,deletedDate INTEGER, objectUUID VARCHAR(38), objectType INTEGER, repository INTEGER, FOREIGN KEY(repository) REFERENCES Repositories(_id) ON DELETE CASCADE);");

        db.execSQL("CREATE TABLE AndroidSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT,propertyName VARCHAR(50), propertyValue VARCHAR(50), repId INTEGER, FOREIGN KEY(repId) REFERENCES Repositories(_id) ON DELETE CASCADE);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are only logged here.
		MTO_Controls.log(TAG, "Database Upgrade from Version " + oldVersion + " to " + newVersion);

		// Every command is executed in array order with the same database; the loop does not
		// itself compare oldVersion or newVersion.
		for (int i = 0; i < MTO_DatabaseValues.UpdateQueries.UPDATECOMMANDS.length; i++) {
			MTO_DatabaseValues.UpdateQueries.UPDATECOMMANDS[i].execute(db);
		}
	}
 
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);    
  
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
