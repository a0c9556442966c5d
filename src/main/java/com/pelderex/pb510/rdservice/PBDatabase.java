/*
 * Keeps a device's local state in an SQLite database of six tables. The registration and
 * synchronization tables hold rows found by serial number, while the config, iteration,
 * safetynet-check and web-server tables are addressed through a fixed marker value instead of a
 * key. SQLiteOpenHelper builds the schema in onCreate and migrates older files in onUpgrade. Rows
 * enter through InsertData, which routes on DatabaseDetails.TableName(), and are then changed by
 * the Update methods and read back by the Get methods. Each data method opens the database, runs
 * one insert, update or query, and closes the cursor and database in a finally block. Failures are
 * caught inside the method and show up only as false, null, an empty string or a sentinel number.
 */
package com.pelderex.pb510.rdservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Database Handler class
public class PBDatabase extends SQLiteOpenHelper {
  /**
   * Name of the database file the helper opens; changing it makes the app start on a new, empty
   * database instead of migrating the existing one.
   */
  private static final String DATABASE_NAME = "management_client";
  /**
   * Schema version handed to SQLiteOpenHelper. When the stored version is lower, onUpgrade runs
   * with this as newVersion, so a stored 1 takes the full migration branch and a stored 2 takes
   * the else branch. Raising it needs a matching branch in onUpgrade.
   */
  private static final int DATABASE_VERSION = 3;

  /**
   * Public, mutable status codes: already-deregistered is 2 and success is 1, while
   * registration_failure is never assigned here and so holds Java's default int value 0.
   */
  public static int device_already_deregistered = 2;
  public static int registration_failure;
  public static int registration_success = 1;


  /**
   * Only records the file name and version; nothing is opened or created until the first
   * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
   */
  public PBDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Auto-increment primary key shared by all six tables; no method here reads it or filters on it.
   */
  private static final String COLUMN_ID = "id";

  /**
   * Signed public key column of the registration table, written by InsertData,
   * UpdateRegistrationStatus and UpdateRegistrationKey and read by GetDeviceRegistrationDetails.
   */
  private static final String COLUMN_SIGNED_PUBLIC = "signed_public_key";

  /**
   * Holds the same text as COLUMN_DATE below, so both constants name one "date" column;
   * UpdateSafetynetCheck and GetIsSafetynetCheckedForDate use COLUMN_DATE on the safetynet table,
   * which was created with this constant, and still reach the same column.
   */
  private static final String COLUMN_CURRENT_DATE = "date";

  /**
   * Safetynet-check table storing a date and a flag string, addressed through COLUMN_UNIQUE_SAFETY
   * holding its own name as a marker value.
   */
  public static final String TABLE_SAFETYNET_CHECK = "safetynet_check";
  private static final String COLUMN_UNIQUE_SAFETY = "safety_unique";
  private static final String COLUMN_IS_SAFETYNET_CHECKED = "isSafetynetChecked";

  /**
   * Web server status table; InsertData has no branch for it, so UpdateWebServerStatus inserts the
   * marker row itself when an update matches nothing.
   */
  public static final String TABLE_WEB_SERVER = "web_server";
  private static final String COLUMN_UNIQUE_WEBSERVER = "webserver_unique";
  private static final String COLUMN_WEBSERVER_STATUS = "web_server_status";

  /**
   * Table name exactly as stored in the schema; every CREATE, query and update goes through this
   * constant, so its text must stay unchanged for existing databases to match.
   */
  public static final String TABLE_REGISTRATION = "device_regitration";
  private static final String COLUMN_DATE = "date";
  private static final String COLUMN_SERIALNUMBER = "serial_number";
  private static final String COLUMN_UUID = "uuid";
  private static final String COLUMN_REGISTRATION_STATUS = "registration_status";
  private static final String COLUMN_KEY_EXPIRY_DATE = "key_expiry_date";
  private static final String COLUMN_KEY_CREATED_DATE = "key_created_date";
  private static final String COLUMN_CUSTOMER_CODE = "customer_code";

  /**
   * Synchronization table with rows located by serial number; besides the sync date and flag it
   * holds the customer name, code and locking settings read by GetCustomerDetails and
   * isLockingRequired.
   */
  public static final String TABLE_DEVICE_SYNC = "device_synchronization";
  private static final String COLUMN_SYNCH = "synch";
  private static final String COLUMN_CUST_NAME = "cust_name";
  private static final String COLUMN_CUST_CODE = "cust_code";
  private static final String COLUMN_LOCKING_TYPE = "locking_type";
  private static final String COLUMN_LOCKING_REQUIRED = "locking_required";

  /**
   * Configuration table: inserts tag the row with COLUMN_CONFIG_UNIQUE, updates match on that tag,
   * and every read takes the first row of an unfiltered query.
   */
  public static final String TABLE_CONFIG = "config_table";
  /**
   * Column name that doubles as its own marker value: InsertData stores the text "config" in it
   * and each config update uses WHERE config = "config", so only rows inserted through InsertData
   * are ever updated.
   */
  private static final String COLUMN_CONFIG_UNIQUE = "config";
  private static final String COLUMN_UIDAI_PREPRODUCTION_KEY = "UIDAI_PreProduction_key";
  private static final String COLUMN_UIDAI_PRODUCTION_KEY = "UIDAI_Production_key";
  private static final String COLUMN_UIDAI_STAGING_KEY = "UIDAI_Staging_key";
  private static final String COLUMN_POLICY = "key_policy";
  private static final String COLUMN_CONNECTION_TIMOUT = "connection_timeout";
  private static final String COLUMN_IS_TIME_SYNCH = "time_synch";
  private static final String COLUMN_IS_DEVICE_IN_USE = "device_in_use";
  private static final String COLUMN_DIAGNOSTIC_REPORT = "diag_report";
  private static final String COLUMN_SAFETYNET_CHECK = "safetynet_checked";
  private static final String COLUMN_SAFETYNET_REQURIED = "safetynet_required";
  private static final String COLUMN_PACKAGE_NAME = "package_name";
  private static final String COLUMN_HOST_NAME = "host_name";

  /**
   * Iteration table holding a date and three iteration strings, following the same marker-row
   * pattern as the config table through COLUMN_UNIQUE_KEY_ITERATION.
   */
  public static final String TABLE_ITERATION = "iteration_table";
  private static final String COLUMN_UNIQUE_KEY_ITERATION = "iteration";

  /**
   * These iteration columns are TEXT, so values go in and come out as strings and any numeric
   * meaning is left to callers.
   */
  private static final String COLUMN_UPDATE_ITERATION = "update_iteration";
  private static final String COLUMN_KEYROTATION_ITERATION = "key_rotation_iteration";
  private static final String COLUMN_SERIALNUMBER_CONFIGURATION_ITERATION = "serialnumber_config_iteration";

  // Creating Tables
  @Override
  public void onCreate(SQLiteDatabase db) {

    // Registration schema: status is INTEGER, everything else TEXT. signed_public_key and
    // customer_code come last; customer_code is also added by onUpgrade, so onCreate and onUpgrade
    // have to describe the same final set of columns.
    String CREATE_REGISTRATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_REGISTRATION + "(" + COLUMN_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SERIALNUMBER + " TEXT, " + COLUMN_UUID + " TEXT, "
        + COLUMN_REGISTRATION_STATUS + " INTEGER," + COLUMN_KEY_EXPIRY_DATE + " TEXT, " + COLUMN_KEY_CREATED_DATE
        + " TEXT,"+ COLUMN_SIGNED_PUBLIC + " TEXT,"+ COLUMN_CUSTOMER_CODE + " TEXT)";

    // Synchronization schema. synch is declared TEXT, so an int written by
    // UpdateDeviceSynchronization is stored as text, and getInt in GetDeviceSynchronizationDetails
    // converts it back to a number.
    String CREATE_SYNCHRONIZATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_SYNC + "(" + COLUMN_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SERIALNUMBER + " TEXT, " + COLUMN_DATE + " TEXT, "
        + COLUMN_SYNCH + " TEXT, " + COLUMN_CUST_NAME + " TEXT, "+ COLUMN_CUST_CODE + " TEXT,"+ COLUMN_LOCKING_TYPE
        + " TEXT,"+ COLUMN_LOCKING_REQUIRED + " TEXT)";

    // Config schema. The last three columns are the ones onUpgrade adds to version 1 databases,
    // but here safetynet_required and host_name carry no DEFAULT, so a newly created database
    // holds NULL in them until a value is written.
    String CREATE_CONFIGURATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + "(" + COLUMN_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CONFIG_UNIQUE + " TEXT, " + COLUMN_UIDAI_PRODUCTION_KEY
        + " TEXT, " + COLUMN_UIDAI_PREPRODUCTION_KEY + " TEXT, " + COLUMN_UIDAI_STAGING_KEY + " TEXT,"
        + COLUMN_CONNECTION_TIMOUT + " TEXT," + COLUMN_POLICY + " TEXT," + COLUMN_IS_TIME_SYNCH + " INTEGER,"
        + COLUMN_IS_DEVICE_IN_USE + " INTEGER,"+ COLUMN_DIAGNOSTIC_REPORT + " TEXT,"+ COLUMN_SAFETYNET_CHECK
        + " INTEGER,"+ COLUMN_SAFETYNET_REQURIED + " INTEGER,"+ COLUMN_HOST_NAME + " TEXT,"+ COLUMN_PACKAGE_NAME
        + " TEXT)";

    // Iteration schema: marker column, date and three iteration strings, all TEXT.
    String CREATE_ITERATION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ITERATION + "(" + COLUMN_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_UNIQUE_KEY_ITERATION + " TEXT,"+ COLUMN_CURRENT_DATE + " TEXT,"
        + COLUMN_UPDATE_ITERATION + " TEXT," + COLUMN_KEYROTATION_ITERATION + " TEXT,"
        + COLUMN_SERIALNUMBER_CONFIGURATION_ITERATION + " TEXT)";


    // Safetynet-check schema, repeated word for word in onUpgrade for version 1 databases; the two
    // copies must change together.
    String CREATE_SAFETYNET_CHECK = "CREATE TABLE IF NOT EXISTS " + TABLE_SAFETYNET_CHECK + "(" + COLUMN_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_UNIQUE_SAFETY + " TEXT,"+ COLUMN_CURRENT_DATE + " TEXT,"
        + COLUMN_IS_SAFETYNET_CHECKED + " TEXT)";

    // Web server schema, likewise repeated at the end of onUpgrade.
    String CREATE_WEB_SERVER = "CREATE TABLE IF NOT EXISTS " + TABLE_WEB_SERVER + "(" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_UNIQUE_WEBSERVER + " TEXT,"
            + COLUMN_WEBSERVER_STATUS + " TEXT)";



    // No table refers to another and each statement uses IF NOT EXISTS, so the order of these
    // calls does not matter and running them again leaves existing tables and rows untouched.
    db.execSQL(CREATE_REGISTRATION_TABLE);
    db.execSQL(CREATE_SYNCHRONIZATION_TABLE);
    db.execSQL(CREATE_CONFIGURATION_TABLE);
    db.execSQL(CREATE_ITERATION_TABLE);
    db.execSQL(CREATE_SAFETYNET_CHECK);
    db.execSQL(CREATE_WEB_SERVER);


  }

  /**
   * SQLiteOpenHelper calls this inside its own transaction when the stored version is lower than
   * DATABASE_VERSION; if a statement throws, the transaction is not committed and the stored
   * version stays where it was.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A version 1 database lacks the three newer config columns, the safetynet table and
    // customer_code, so all of them are added here. Any other older version gets only
    // customer_code. Each ALTER adds a column exactly once; running it against a table that
    // already has the column makes SQLite throw. Every older version gets the web server table.
    if(oldVersion == 1){
      // Existing config rows get 1 here, which isSafetyNetCheckRequiredOrNot reads back as the
      // text "1" and, not being "N", treats as required.
      db.execSQL("ALTER TABLE "+TABLE_CONFIG+" ADD COLUMN " +COLUMN_SAFETYNET_REQURIED+" INTEGER DEFAULT 1");
      // Existing config rows receive this default host text; GetHostNames returns it until
      // UpdateConfig writes a non-empty host_name.
      db.execSQL("ALTER TABLE "+TABLE_CONFIG+" ADD COLUMN " +COLUMN_HOST_NAME+" TEXT DEFAULT 'PBABAS100TAB'");
      // No default here, so migrated config rows hold NULL and GetPackageNames returns null for
      // them rather than "".
      db.execSQL("ALTER TABLE "+TABLE_CONFIG+" ADD COLUMN " +COLUMN_PACKAGE_NAME+" TEXT");
      // IF NOT EXISTS keeps this from failing when the safetynet table is already present.
      db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SAFETYNET_CHECK + "(" + COLUMN_ID
          + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_UNIQUE_SAFETY + " TEXT,"+ COLUMN_CURRENT_DATE + " TEXT,"
          + COLUMN_IS_SAFETYNET_CHECKED + " TEXT)");
      // Registration rows that existed before the upgrade get NULL customer_code, so
      // GetCaptureCustomerCode returns null for them until UpdateRegistrationStatus writes a
      // non-empty code.
      db.execSQL("ALTER TABLE "+TABLE_REGISTRATION+" ADD COLUMN " +COLUMN_CUSTOMER_CODE+" TEXT");
    }
    else if(oldVersion < newVersion ){
      // With DATABASE_VERSION at 3 this branch is reached only for a stored version 2. The
      // condition always holds when SQLiteOpenHelper calls onUpgrade, since it does so only for a
      // lower stored version.
      db.execSQL("ALTER TABLE "+TABLE_REGISTRATION+" ADD COLUMN " +COLUMN_CUSTOMER_CODE+" TEXT");

    }
    // IF NOT EXISTS keeps this statement from failing where the web server table already exists.
    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WEB_SERVER + "(" + COLUMN_ID
        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_UNIQUE_WEBSERVER + " TEXT,"
        + COLUMN_WEBSERVER_STATUS + " TEXT)");


  }



  // ---------------------- Insert Routing Begins
  // ---------------------------------

  protected boolean InsertData(DatabaseDetails databaseDetails) {
    // Stays false for an empty, null or unknown table name, for a registration or sync row missing
    // its required fields, and for any exception, so a caller cannot tell these cases apart.
    boolean insert = false;
    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      // Opened before the table name is checked, so even a rejected call opens the database and
      // then closes it again in the finally block.
      db = this.getWritableDatabase();
      // compareTo(...) == 0 is an exact, case-sensitive match, the same test as equals; the web
      // server table has no branch, so its name also falls through to false.
      if (databaseDetails.TableName() != null && !databaseDetails.TableName().isEmpty()) {
        if (databaseDetails.TableName().compareTo(TABLE_REGISTRATION) == 0) {
          // The serial number is required because every later update and read of this table finds
          // the row by it; the other fields are written as given, null included.
          if (databaseDetails.SerialNumber() != null && !databaseDetails.SerialNumber().isEmpty()) {
            contentValues = new ContentValues();
            contentValues.put(COLUMN_SERIALNUMBER, databaseDetails.SerialNumber());
            contentValues.put(COLUMN_UUID, databaseDetails.UUID());
            contentValues.put(COLUMN_REGISTRATION_STATUS, databaseDetails.RegisterStatus());
            contentValues.put(COLUMN_KEY_EXPIRY_DATE, databaseDetails.CertExpiryDate());
            contentValues.put(COLUMN_KEY_CREATED_DATE, databaseDetails.CertCreateDate());
            contentValues.put(COLUMN_SIGNED_PUBLIC, databaseDetails.SignedPublicKey());
            contentValues.put(COLUMN_CUSTOMER_CODE, databaseDetails.capture_CustomerCode());
            // insert returns the new row ID, or -1 when it fails; AUTOINCREMENT IDs start at 1, so
            // success > 0 separates the two.
            long success = db.insert(TABLE_REGISTRATION, null, contentValues);
            if (success > 0) {
              insert = true;
            } else {
              insert = false;
            }
          }
        } else if (databaseDetails.TableName().compareTo(TABLE_DEVICE_SYNC) == 0) {
          // Both serial number and date must be non-empty; an empty date alone rejects the row
          // even when the serial is present.
          if (databaseDetails.SerialNumber() != null && !databaseDetails.SerialNumber().isEmpty()
              && databaseDetails.Date() != null && !databaseDetails.Date().isEmpty()) {
            contentValues = new ContentValues();
            contentValues.put(COLUMN_SERIALNUMBER, databaseDetails.SerialNumber());
            contentValues.put(COLUMN_DATE, databaseDetails.Date());
            contentValues.put(COLUMN_SYNCH, databaseDetails.IsSynch());
            contentValues.put(COLUMN_CUST_NAME, databaseDetails.CustName());
            contentValues.put(COLUMN_CUST_CODE, databaseDetails.CustCode());
            contentValues.put(COLUMN_LOCKING_TYPE, databaseDetails.LockingType());
            contentValues.put(COLUMN_LOCKING_REQUIRED, databaseDetails.LockingRequired());
            long success = db.insert(TABLE_DEVICE_SYNC, null, contentValues);
            if (success > 0) {
              insert = true;
            } else {
              insert = false;
            }
          }
        } else if (databaseDetails.TableName().compareTo(TABLE_CONFIG) == 0) {
          // Config inserts have no required fields and each call adds another row; reads then use
          // whichever row the unfiltered query returns first, while updates change every row
          // carrying the marker.
          contentValues = new ContentValues();
          contentValues.put(COLUMN_CONFIG_UNIQUE, COLUMN_CONFIG_UNIQUE);
          contentValues.put(COLUMN_UIDAI_PRODUCTION_KEY, databaseDetails.UIDAIProductionKey());
          contentValues.put(COLUMN_UIDAI_PREPRODUCTION_KEY, databaseDetails.UIDAIPreProductionKey());
          contentValues.put(COLUMN_UIDAI_STAGING_KEY, databaseDetails.UIDAIStagingKey());
          contentValues.put(COLUMN_POLICY, databaseDetails.KeyPolicy());
          contentValues.put(COLUMN_CONNECTION_TIMOUT, databaseDetails.ConnectionTimeout());
          contentValues.put(COLUMN_IS_TIME_SYNCH, databaseDetails.isTimeSynch());
          contentValues.put(COLUMN_DIAGNOSTIC_REPORT, databaseDetails.DiagnosticReport());
          contentValues.put(COLUMN_SAFETYNET_CHECK, databaseDetails.SafetynetChecked());
          contentValues.put(COLUMN_PACKAGE_NAME, databaseDetails.PackageName());
          contentValues.put(COLUMN_SAFETYNET_REQURIED, databaseDetails.SafetynetRequired());
          contentValues.put(COLUMN_HOST_NAME, databaseDetails.host_name());
          long success = db.insert(TABLE_CONFIG, null, contentValues);
          if (success > 0) {
            insert = true;
          } else {
            insert = false;
          }
        } else if (databaseDetails.TableName().compareTo(TABLE_ITERATION) == 0) {
          contentValues = new ContentValues();
          // Tags the row with the iteration marker, which the four Update...ForManualOperation
          // methods use to find it; without an insert here those updates match nothing.
          contentValues.put(COLUMN_UNIQUE_KEY_ITERATION, COLUMN_UNIQUE_KEY_ITERATION);
          contentValues.put(COLUMN_CURRENT_DATE, databaseDetails.currentDate());
          contentValues.put(COLUMN_KEYROTATION_ITERATION, databaseDetails.keyrotation_iteration());
          contentValues.put(COLUMN_UPDATE_ITERATION, databaseDetails.update_iteration());
          contentValues.put(COLUMN_SERIALNUMBER_CONFIGURATION_ITERATION, databaseDetails.serialNumber_iteration());

          long success = db.insert(TABLE_ITERATION, null, contentValues);
          if (success > 0) {
            insert = true;
          } else {
            insert = false;
          }
        }
        else if (databaseDetails.TableName().compareTo(TABLE_SAFETYNET_CHECK) == 0) {
          contentValues = new ContentValues();
          contentValues.put(COLUMN_UNIQUE_SAFETY, COLUMN_UNIQUE_SAFETY);
          // Stored under COLUMN_CURRENT_DATE, the same "date" column that
          // GetIsSafetynetCheckedForDate filters on and GetDateOfSafetynet reads; the date is not
          // checked, so a null Date() stores NULL.
          contentValues.put(COLUMN_CURRENT_DATE, databaseDetails.Date());
          contentValues.put(COLUMN_IS_SAFETYNET_CHECKED, databaseDetails.isSafetynetChecked());

          long success = db.insert(TABLE_SAFETYNET_CHECK, null, contentValues);
          if (success > 0) {
            insert = true;
          } else {
            insert = false;
          }
        }


      }

    } catch (Exception e) {
    } finally {
      // Runs whether the insert succeeded, was skipped or threw, so the values and database are
      // released on every path.
      if (contentValues != null) {
        contentValues.clear();
      }
      // Closing after every call means the next getReadableDatabase or getWritableDatabase reopens
      // the file; every method below follows the same open, use, close pattern.
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return insert;
  }

  // ---------------------- Insert Routing Ends
  // ---------------------------------

  // ---------------------- Capture Customer Code Routing Begins
  // ---------------------------------

  protected String GetCaptureCustomerCode(String serialno) {
    // Starts as "" so that no matching row or an exception gives an empty string, while a matching
    // row with NULL customer_code gives null.
    String captureCustomerCode = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // String.valueOf turns a null serial into the text "null", so a null argument does not throw
      // and matches only a row stored with that text.
      cursor = db.query(TABLE_REGISTRATION, new String[]{COLUMN_CUSTOMER_CODE}, COLUMN_SERIALNUMBER + "=?",
              new String[]{String.valueOf(serialno)}, null, null, null, null);
      if (cursor != null) {
        // moveToFirst returns false on an empty cursor, and the getCount check below keeps
        // getString from running when there is no row; with several rows for one serial only the
        // first is read.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          captureCustomerCode = cursor.getString(0);
        }

      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return captureCustomerCode;
  }



  // ---------------------- Capture Customer Code Routing Ends
  // -------------------------------------

  // ---------------------- Capture Diagnostic Report Status Routing Begins
  // ---------------------------------

  protected String GetDiagnosticReportStatus() {
    // Reads the first config row without a filter; no row or an exception gives "", and a NULL
    // diag_report gives null.
    String report = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_DIAGNOSTIC_REPORT}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          report = cursor.getString(0);
        }

      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return report;
  }

  // ---------------------- Capture Diagnostic Report Status Routing Ends
  // -------------------------------------

  // ---------------------- Update Diagnostic Report Status Routing Begins
  // ---------------------------------

  protected boolean UpdateDiagnosticReportStatus(String report) {
    boolean update = false;
    // A null or empty report returns false without opening the database; a non-empty one replaces
    // diag_report on every marker-tagged config row.
    if (report != null) {

      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        if (!report.isEmpty()) {
          db = this.getWritableDatabase();
          contentValues = new ContentValues();
          if (report != null && !report.isEmpty()) {
            contentValues.put(COLUMN_DIAGNOSTIC_REPORT, report);
          }

          // update returns the number of rows changed, so zero means no config row was ever
          // inserted through InsertData and nothing is written.
          long success = db.update(TABLE_CONFIG, contentValues, COLUMN_CONFIG_UNIQUE + "=?",
              new String[]{COLUMN_CONFIG_UNIQUE});
          if (success > 0) {
            update = true;
          }
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  // ---------------------- Update Diagnostic Report Status Routing Ends
  // ---------------------------------

  // ---------------------- Update Registration Routing Begins
  // ---------------------------------

  protected boolean UpdateRegistrationStatus(String serialno, int regstatus, String certexpdate, String keycreatedate,
      String signedPublicKey,String UUID, String customerCode) {
    // A null serial returns false before the database is opened.
    boolean update = false;
    if (serialno != null) {

      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        // Status is always written, while each of the other values is only written when non-empty,
        // so passing "" or null keeps that column as it was. For example, status 1 with only a new
        // key sets registration_status and signed_public_key and leaves UUID, dates and customer
        // code alone.
        contentValues.put(COLUMN_REGISTRATION_STATUS, regstatus);
        if (certexpdate != null && !certexpdate.isEmpty()) {
          contentValues.put(COLUMN_KEY_EXPIRY_DATE, certexpdate);
        }
        if (keycreatedate != null && !keycreatedate.isEmpty()) {
          contentValues.put(COLUMN_KEY_CREATED_DATE, keycreatedate);
        }
        if (signedPublicKey != null && !signedPublicKey.isEmpty()) {
          contentValues.put(COLUMN_SIGNED_PUBLIC, signedPublicKey);
        }
        if (UUID != null && !UUID.isEmpty()) {
          contentValues.put(COLUMN_UUID, UUID);
        }
        if (customerCode != null && !customerCode.isEmpty()) {
          contentValues.put(COLUMN_CUSTOMER_CODE, customerCode);
        }


        // Every row with this serial number is updated; true means at least one matched.
        long success = db.update(TABLE_REGISTRATION, contentValues, COLUMN_SERIALNUMBER + "=?",
            new String[]{String.valueOf(serialno)});
        if (success > 0) {
          update = true;
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  // ---------------------- Update Registration Routing Ends
  // ---------------------------------

  // ---------------------- Update Registration Key Routing Begins
  // ---------------------------------

  protected boolean UpdateRegistrationKey(String serialno, String signedPublicKey) {
    boolean update = false;
    if (serialno != null) {

      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        // Written unconditionally, so a null key sets the column to NULL instead of leaving it
        // unchanged as UpdateRegistrationStatus would.
        contentValues.put(COLUMN_SIGNED_PUBLIC, signedPublicKey);
        long success = db.update(TABLE_REGISTRATION, contentValues, COLUMN_SERIALNUMBER + "=?",
            new String[]{String.valueOf(serialno)});
        if (success > 0) {
          update = true;
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  // ---------------------- Update Registration Key Routing Ends
  // ---------------------------------

  // ---------------------- Locking Required Routing Begins
  // ---------------------------------

  protected String isLockingRequired(String serialno) {
    // Returns "" when no sync row exists for the serial or on error, and otherwise the stored
    // text, which can be null; the column is TEXT, so callers compare strings.
    String lockingRequired = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_DEVICE_SYNC, new String[]{COLUMN_LOCKING_REQUIRED}, COLUMN_SERIALNUMBER + "=?",
          new String[]{String.valueOf(serialno)}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          lockingRequired = cursor.getString(0);
        }

      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return lockingRequired;
  }

  // ---------------------- Locking Required Routing Ends
  // -------------------------------------

  // ---------------------- Update Device Synchronization Routing Begins
  // ---------------------------------

  protected boolean UpdateDeviceSynchronization(String serialno, String currentdate, String Locktype,
      String lockingRequired, int synch) {
    // A null serial returns false without opening the database.
    boolean update = false;
    if (serialno != null) {
      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        if (currentdate != null && !currentdate.isEmpty()) {
          contentValues.put(COLUMN_DATE, currentdate);
        }
        if (Locktype != null && !Locktype.isEmpty()) {
          contentValues.put(COLUMN_LOCKING_TYPE, Locktype);
        }
        if (lockingRequired != null && !lockingRequired.isEmpty()) {
          contentValues.put(COLUMN_LOCKING_REQUIRED, lockingRequired);
        }
        // synch is always written, while date, lock type and locking-required are written only
        // when non-empty, so a call with all three empty still updates the synch flag.
        contentValues.put(COLUMN_SYNCH, synch);
        long success = db.update(TABLE_DEVICE_SYNC, contentValues, COLUMN_SERIALNUMBER + "=?",
            new String[]{String.valueOf(serialno)});
        if (success > 0) {
          update = true;
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  // ---------------------- Update Device Synchronization Routing Ends
  // ---------------------------------

  // ---------------------- Update All Synchronization Routing Begins
  // ---------------------------------

  protected boolean UpdateAllDeviceSynchronization(int synch) {

    boolean update = false;

    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      db = this.getWritableDatabase();
      contentValues = new ContentValues();
      contentValues.put(COLUMN_SYNCH, synch);
      // A null where clause matches every sync row, so this sets the flag for all devices at once;
      // true means the table held at least one row.
      long success = db.update(TABLE_DEVICE_SYNC, contentValues, null, null);
      if (success > 0) {
        update = true;
      }
    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  // ---------------------- Update AllDevice Synchronization Routing Ends
  // ---------------------------------

  // ---------------------- Update KeyPolicy Routing Begins
  // ---------------------------------

  protected boolean UpdateDeviceKeyPolicy(String keyPolicy) {

    boolean update = false;

    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      db = this.getWritableDatabase();
      contentValues = new ContentValues();
      // Written even when null or empty, so this can clear the key policy, whereas UpdateConfig
      // skips an empty KeyPolicy.
      contentValues.put(COLUMN_POLICY, keyPolicy);
      long success = db.update(TABLE_CONFIG, contentValues, COLUMN_CONFIG_UNIQUE + "=?",
          new String[]{COLUMN_CONFIG_UNIQUE});
      if (success > 0) {
        update = true;
      }
    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  // ---------------------- Update KeyPolicy Routing Ends
  // ---------------------------------

  // ---------------------- Update Device In Use Routing Begins
  // ---------------------------------

  protected boolean UpdateDeviceInUse(int status) {

    boolean update = false;
    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      db = this.getWritableDatabase();
      contentValues = new ContentValues();
      // A negative status leaves the values empty; Android's update rejects empty ContentValues
      // with an IllegalArgumentException, which the catch turns into false without touching the
      // row.
      if (status >= 0) {
        contentValues.put(COLUMN_IS_DEVICE_IN_USE, status);
      }
      long success = db.update(TABLE_CONFIG, contentValues, COLUMN_CONFIG_UNIQUE + "=?",
          new String[]{COLUMN_CONFIG_UNIQUE});
      if (success > 0) {
        update = true;
      }
    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  // ---------------------- Update Device In Use Routing Ends
  // ---------------------------------

  // ---------------------- Update Customer Details Routing Begins
  // ---------------------------------

  protected boolean UpdateCustDetails(String CustName, String CustCode, String serialNo) {

    boolean update = false;
    ContentValues contentValues = null;
    SQLiteDatabase db = null;

    try {
      db = this.getWritableDatabase();
      contentValues = new ContentValues();
      // Null or empty name and code are skipped; if both are skipped the values are empty,
      // Android's update throws, and the method returns false.
      if (CustName != null && !CustName.isEmpty()) {
        contentValues.put(COLUMN_CUST_NAME, CustName);
      }
      if (CustCode != null && !CustCode.isEmpty()) {
        contentValues.put(COLUMN_CUST_CODE, CustCode);
      }
      // serialNo is not null-checked here; a null becomes the text "null" via String.valueOf and
      // matches only a row stored with that text.
      long success = db.update(TABLE_DEVICE_SYNC, contentValues, COLUMN_SERIALNUMBER + "=?",
          new String[]{String.valueOf(serialNo)});
      if (success > 0) {
        update = true;
      }
    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  // ---------------------- Update Customer Details Routing Ends
  // -------------------------------------

  // ---------------------- Update Config Routing Begins
  // ---------------------------------

  protected boolean UpdateConfig(String UIDAIProduction, String UIDAIPreProduction, String UIDAIStaging,
      String KeyPolicy, String ConnTimeOut, int TimeSynch, int SafetynetCheck, String host_name, String package_name, String safetynet_required) {
    boolean update = false;
    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      // The update runs only if one of the three keys or the timeout is non-empty, or either int
      // is zero or more; a call carrying only KeyPolicy, host_name, package_name or
      // safetynet_required returns false without writing. Example: TimeSynch -1, SafetynetCheck
      // -1, all keys empty and host_name set returns false.
      if ((UIDAIProduction != null && !UIDAIProduction.isEmpty())
          || (UIDAIPreProduction != null && !UIDAIPreProduction.isEmpty())
          || (UIDAIStaging != null && !UIDAIStaging.isEmpty()) || (ConnTimeOut != null && !ConnTimeOut.isEmpty())
          || (TimeSynch >= 0)|| (SafetynetCheck >= 0)) {
        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        if (UIDAIProduction != null && !UIDAIProduction.isEmpty()) {
          contentValues.put(COLUMN_UIDAI_PRODUCTION_KEY, UIDAIProduction);
        }
        if (UIDAIPreProduction != null && !UIDAIPreProduction.isEmpty()) {
          contentValues.put(COLUMN_UIDAI_PREPRODUCTION_KEY, UIDAIPreProduction);
        }
        if (UIDAIStaging != null && !UIDAIStaging.isEmpty()) {
          contentValues.put(COLUMN_UIDAI_STAGING_KEY, UIDAIStaging);
        }
        if (KeyPolicy != null && !KeyPolicy.isEmpty()) {
          contentValues.put(COLUMN_POLICY, KeyPolicy);
        }
        if (ConnTimeOut != null && !ConnTimeOut.isEmpty()) {
          contentValues.put(COLUMN_CONNECTION_TIMOUT, ConnTimeOut);
        }
        // Negative ints mean leave the column as it is; 0 is a real value and is written.
        if (TimeSynch >= 0) {
          contentValues.put(COLUMN_IS_TIME_SYNCH, TimeSynch);
        }
        if (SafetynetCheck >= 0) {
          contentValues.put(COLUMN_SAFETYNET_CHECK, SafetynetCheck);
        }
        // Stored as a string into an INTEGER-affinity column; SQLite keeps non-numeric text such
        // as "N" as text, which is what isSafetyNetCheckRequiredOrNot compares against.
        if(safetynet_required != null && !safetynet_required.isEmpty()){
          contentValues.put(COLUMN_SAFETYNET_REQURIED, safetynet_required);
        }
        if(package_name != null && !package_name.isEmpty()){
          contentValues.put(COLUMN_PACKAGE_NAME, package_name);
        }
        if(host_name != null && !host_name.isEmpty()){
          contentValues.put(COLUMN_HOST_NAME, host_name);
        }
        // Returns false when no marker-tagged config row exists; this method never inserts one.
        long success = db.update(TABLE_CONFIG, contentValues, COLUMN_CONFIG_UNIQUE + "=?",
            new String[]{COLUMN_CONFIG_UNIQUE});
        if (success > 0) {
          update = true;
        }
      }
    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  // ---------------------- Update Config Routing Ends
  // ---------------------------------

  /**
   * Registration details of the device with the given serial number.
   */

  protected DatabaseDetails GetDeviceRegistrationDetails(String serialno) {
    // Null means no row for the serial or an error; customer_code is not read here and comes from
    // GetCaptureCustomerCode instead.
    DatabaseDetails databaseDetails = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_REGISTRATION, new String[]{COLUMN_SERIALNUMBER, COLUMN_UUID, COLUMN_REGISTRATION_STATUS,
              COLUMN_KEY_EXPIRY_DATE, COLUMN_KEY_CREATED_DATE, COLUMN_SIGNED_PUBLIC}, COLUMN_SERIALNUMBER + "=?",
          new String[]{String.valueOf(serialno)}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          databaseDetails = new DatabaseDetails();
          databaseDetails.SerialNumber(cursor.getString(0));
          databaseDetails.UUID(cursor.getString(1));
          databaseDetails.RegisterStatus(cursor.getInt(2));
          databaseDetails.CertExpiryDate(cursor.getString(3));
          databaseDetails.CertCreateDate(cursor.getString(4));
          databaseDetails.SignedPublicKey(cursor.getString(5));
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return databaseDetails;
  }

  /**
   * Synchronization details of the device with the given serial number.
   */

  protected DatabaseDetails GetDeviceSynchronizationDetails(String serialno) {
    DatabaseDetails databaseDetails = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // Only serial, date and the synch flag are read into the result; the customer and locking
      // columns of the sync row are not queried here.
      cursor = db.query(TABLE_DEVICE_SYNC, new String[]{COLUMN_SERIALNUMBER, COLUMN_DATE, COLUMN_SYNCH},
          COLUMN_SERIALNUMBER + "=?", new String[]{String.valueOf(serialno)}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          databaseDetails = new DatabaseDetails();
          databaseDetails.SerialNumber(cursor.getString(0));
          databaseDetails.Date(cursor.getString(1));
          databaseDetails.IsSynch(cursor.getInt(2));
        }
      }
    } catch (Exception e) {
      // Returning from the catch still runs the finally block, so the cursor and database are
      // closed on this path too.
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return databaseDetails;
  }

  /**
   * UIDAI key details from the config table.
   */

  protected DatabaseDetails GetUIDAIKeyDetails() {
    DatabaseDetails databaseDetails = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // Reads the three keys from the first config row; null when the table is empty or the query
      // fails.
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_UIDAI_PRODUCTION_KEY, COLUMN_UIDAI_PREPRODUCTION_KEY,
              COLUMN_UIDAI_STAGING_KEY}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          databaseDetails = new DatabaseDetails();
          databaseDetails.UIDAIProductionKey(cursor.getString(0));
          databaseDetails.UIDAIPreProductionKey(cursor.getString(1));
          databaseDetails.UIDAIStagingKey(cursor.getString(2));
        }
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return databaseDetails;
  }

  /**
   * Key policy from the config table.
   */

  protected String GetKeyPolicy() {
    // Starts as null, so an empty config table, an error and a NULL column all give null, whereas
    // GetDiagnosticReportStatus starts from "".
    String keypolicy = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_POLICY}, null, null, null, null, null);

      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          keypolicy = cursor.getString(0);
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return keypolicy;
  }

  /**
   * Connection timeout from the config table.
   */

  protected String GetConnectionTimeout() {
    // The timeout is stored as TEXT and returned unparsed; null for no row or an error.
    String timeout = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_CONNECTION_TIMOUT}, null, null, null, null, null);

      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          timeout = cursor.getString(0);
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return timeout;
  }

  /**
   * Time synch flag from the config table.
   */

  protected int GetTimeSynch() {
    // 0 is returned both for a stored 0 and when no config row exists or the query fails, so
    // callers cannot tell these apart.
    int timesync = 0;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_IS_TIME_SYNCH}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          timesync = cursor.getInt(0);
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return timesync;
  }

  // ---------------------- Update Iteration Routing Begins
  // ---------------------------------
  protected boolean UpdateCurrentDateForManualOperation(String mCurrentDate) {
    // A null or empty date returns false without opening the database; the three iteration setters
    // below use the same guard.
    boolean update = false;
    if (mCurrentDate != null) {
      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        if (!mCurrentDate.isEmpty()) {
          db = this.getWritableDatabase();
          contentValues = new ContentValues();
          contentValues.put(COLUMN_CURRENT_DATE, mCurrentDate);
          // Matches on the iteration marker, so nothing is written until InsertData has created
          // the iteration row.
          long success = db.update(TABLE_ITERATION, contentValues, COLUMN_UNIQUE_KEY_ITERATION + "=?",
              new String[]{COLUMN_UNIQUE_KEY_ITERATION});
          if (success > 0) {
            update = true;
          }
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  /**
   * Replaces update_iteration on the marker-tagged iteration row, with the same guards and result
   * as the date setter above.
   */
  protected boolean UpdateupdateIterationForManualOperation(String mUpdateIteration) {
    boolean update = false;
    if (mUpdateIteration != null) {

      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        if (!mUpdateIteration.isEmpty()) {
          db = this.getWritableDatabase();
          contentValues = new ContentValues();
          contentValues.put(COLUMN_UPDATE_ITERATION, mUpdateIteration);
          long success = db.update(TABLE_ITERATION, contentValues, COLUMN_UNIQUE_KEY_ITERATION + "=?",
              new String[]{COLUMN_UNIQUE_KEY_ITERATION});
          if (success > 0) {
            update = true;
          }
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  /**
   * Same pattern as the setters above, applied to key_rotation_iteration.
   */
  protected boolean UpdateKeyRotationIterationForManualOperation(String mkeyRotationIteration) {
    boolean update = false;
    if (mkeyRotationIteration != null) {

      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        if (!mkeyRotationIteration.isEmpty()) {
          db = this.getWritableDatabase();
          contentValues = new ContentValues();
          contentValues.put(COLUMN_KEYROTATION_ITERATION, mkeyRotationIteration);
          long success = db.update(TABLE_ITERATION, contentValues, COLUMN_UNIQUE_KEY_ITERATION + "=?",
              new String[]{COLUMN_UNIQUE_KEY_ITERATION});
          if (success > 0) {
            update = true;
          }
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }

  /**
   * Same pattern as the setters above, applied to serialnumber_config_iteration.
   */
  protected boolean UpdateSerialNumberIterationForManualOperation(String mSerialNumberConfigIteration) {
    boolean update = false;
    if (mSerialNumberConfigIteration != null) {

      ContentValues contentValues = null;
      SQLiteDatabase db = null;
      try {
        if (!mSerialNumberConfigIteration.isEmpty()) {
          db = this.getWritableDatabase();
          contentValues = new ContentValues();
          contentValues.put(COLUMN_SERIALNUMBER_CONFIGURATION_ITERATION, mSerialNumberConfigIteration);
          long success = db.update(TABLE_ITERATION, contentValues, COLUMN_UNIQUE_KEY_ITERATION + "=?",
              new String[]{COLUMN_UNIQUE_KEY_ITERATION});
          if (success > 0) {
            update = true;
          }
        }
      } catch (Exception e) {
      } finally {
        if (contentValues != null) {
          contentValues.clear();
        }
        if (db != null && db.isOpen()) {
          db.close();
        }
      }
    }

    return update;
  }
  // ---------------------- Update Iteration Routing Ends
  // ---------------------------------


  // ---------------------- Update Safetynet Check Routing Begins
  // ---------------------------------

  protected boolean UpdateSafetynetCheck(String date, String isSafetynetChecked) {
    boolean update = false;
    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      db = this.getWritableDatabase();
      contentValues = new ContentValues();
      if (date != null && !date.isEmpty()) {
        // COLUMN_DATE has the same text as COLUMN_CURRENT_DATE, so this writes the date column the
        // safetynet table was created with.
        contentValues.put(COLUMN_DATE, date);
      }
      if (isSafetynetChecked != null && !isSafetynetChecked.isEmpty()) {
        contentValues.put(COLUMN_IS_SAFETYNET_CHECKED, isSafetynetChecked);
      }
      // Skipping the update when both inputs are empty avoids Android's exception on empty values
      // and reports true, since there was nothing to change; with values, true needs an existing
      // marker row, and none is inserted here.
      if(contentValues.size() > 0){
        long success = db.update(TABLE_SAFETYNET_CHECK, contentValues, COLUMN_UNIQUE_SAFETY + "=?",
            new String[]{COLUMN_UNIQUE_SAFETY});
        if (success > 0) {
          update = true;
        }
      }
      else {
        update = true;
      }

    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  // ---------------------- Update Safetynet Check Routing Ends
  // ---------------------------------

  // ---------------------- Update Web Server Status Check Routing Begins
  // ---------------------------------

  protected boolean UpdateWebServerStatus(String status) {
    boolean update = false;
    ContentValues contentValues = null;
    SQLiteDatabase db = null;
    try {
      db = this.getWritableDatabase();
      contentValues = new ContentValues();
      // A null or empty status leaves the values empty, and that case returns true without
      // touching the table.
      if (status != null && !status.isEmpty()) {
        contentValues.put(COLUMN_WEBSERVER_STATUS, status);
      }
      if(contentValues.size() > 0){
        long success = db.update(TABLE_WEB_SERVER, contentValues, COLUMN_UNIQUE_WEBSERVER + "=?",
                new String[]{COLUMN_UNIQUE_WEBSERVER});
        if (success > 0) {
          update = true;
        }
      }
      else {
        update = true;
      }

      // No existing row was updated, so insert one
      if (!update){
        // New ContentValues so the marker column is included; status is non-empty here, because an
        // empty status already set update to true. Example: the first call with "1" on a new
        // database updates zero rows, then inserts the marker row with "1"; the next call updates
        // that row.
        contentValues = new ContentValues();
        contentValues.put(COLUMN_UNIQUE_WEBSERVER, COLUMN_UNIQUE_WEBSERVER);
        contentValues.put(COLUMN_WEBSERVER_STATUS, status);
        long success = db.insert(TABLE_WEB_SERVER, null, contentValues);

        if (success > 0) {
          update = true;
        }
      }
    } catch (Exception e) {
    } finally {
      if (contentValues != null) {
        contentValues.clear();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return update;
  }

  /**
   * Returns "0" when no row exists or the query fails.
   */
  public String GetWebServerStatus() {
    Cursor cursor = null;
    SQLiteDatabase db = null;
    String webServerStatus = "0";
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_WEB_SERVER, new String[]{COLUMN_WEBSERVER_STATUS}, COLUMN_UNIQUE_WEBSERVER + "=?",
              new String[]{COLUMN_UNIQUE_WEBSERVER}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          // A marker row whose status is NULL returns null, not "0".
          webServerStatus = cursor.getString(0);
        }

      }
    }  catch (Exception e) {

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return webServerStatus;
  }
  // ---------------------- Update Web Server Status Check Routing Ends
  // ---------------------------------




  // ---------------------- Capture current date For
  // Manual_Operation_Excecuted Routing Begins ---------------------------------
  protected String GetCurrentDateForManualOperation() {
    String currentdateformanualoperation = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // Reads the date from the first iteration row without a marker filter; null for no row, an
      // error or a NULL date.
      cursor = db.query(TABLE_ITERATION, new String[]{COLUMN_CURRENT_DATE}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          currentdateformanualoperation = cursor.getString(0);
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return currentdateformanualoperation;
  }
  // ---------------------- Capture current date For Manual_Operation_Excecuted
  // Routing Ends ---------------------------------

  // ---------------------- Capture Update iteration For
  // Manual_Operation_Excecuted Routing begin ---------------------------------
  protected String GetUpdateIterationForManualOperation() {
    String updateiterationmanualoperation = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // Same first-row read as the date getter, for update_iteration; null covers no row, an error
      // and a NULL value alike.
      cursor = db.query(TABLE_ITERATION, new String[]{COLUMN_UPDATE_ITERATION}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          updateiterationmanualoperation = cursor.getString(0);
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return updateiterationmanualoperation;
  }
  // ---------------------- Capture Update iteration For
  // Manual_Operation_Excecuted Routing Ends ---------------------------------

  // ---------------------- Capture Key rotation iteration For
  // Manual_Operation_Excecuted Routing begin ---------------------------------
  protected String GetKeyRotationIterationForManualOperation() {
    String keyrotationiterationmanualoperation = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // Same first-row read, for key_rotation_iteration.
      cursor = db.query(TABLE_ITERATION, new String[]{COLUMN_KEYROTATION_ITERATION}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          keyrotationiterationmanualoperation = cursor.getString(0);
        }
      }
    } catch (Exception e) {

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return keyrotationiterationmanualoperation;
  }
  // ---------------------- Capture Key rotation iteration For
  // Manual_Operation_Excecuted Routing Ends ---------------------------------

  // ---------------------- Capture SerialNumber_Configuration iteration For
  // Manual_Operation_Excecuted Routing begin ---------------------------------
  protected String GetSerialNumberConfigIterationForManualOperation() {
    String serialnumberconfigurationiterationmanualoperation = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_ITERATION, new String[]{COLUMN_SERIALNUMBER_CONFIGURATION_ITERATION}, null, null, null,
          null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          serialnumberconfigurationiterationmanualoperation = cursor.getString(0);
        }
      }
    } catch (Exception e) {
     // Returns null from the catch, which equals the default anyway; finally still closes the
     // cursor and database.
     return null;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return serialnumberconfigurationiterationmanualoperation;
  }
  // ---------------------- Capture SerialNumber_Configuration iteration For
  // Manual_Operation_Excecuted Routing Ends ---------------------------------


  // ---------------------- Routing Safetynet Check begin ----------------------------
  protected boolean isSafetyNetCheckRequiredOrNot() {
    // Starts empty so that a missing config row falls through to the required answer below.
    String safetynetRequired = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_SAFETYNET_REQURIED}, null, null, null,
          null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          safetynetRequired = cursor.getString(0);
        }
      }
    } catch (Exception e) {
      // A failed query counts the check as required; finally still closes the cursor and database
      // before true is returned.
      return true;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    // Only the exact text "N" turns the check off; null, empty, "n", "1" or any other value means
    // required. For example, a version 1 database migrated with DEFAULT 1 reads "1" and returns
    // true.
    if(safetynetRequired != null && !safetynetRequired.isEmpty()){
      if(safetynetRequired.equals("N")){
        return false;
      }
      else {
        return true;
      }
    }
    else {
      return true;
    }


  }
  // ---------------------- Routing Safetynet check  ends ----------------------------


  // ---------------------- Routing package name begin ----------------------------
  protected String GetPackageNames() {
    // Empty string for no row or an error, but null when the row exists and package_name is NULL,
    // as for migrated version 1 databases.
    String packagename = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_PACKAGE_NAME}, null, null, null,
          null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          packagename = cursor.getString(0);
        }
      }
    } catch (Exception e) {
      return "";
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return packagename;


  }
  // ---------------------- Routing package name ends ----------------------------



  // ---------------------- Routing Host Names begin ----------------------------
  protected String GetHostNames() {
    // Same shape as GetPackageNames for host_name: migrated version 1 rows return the default set
    // in onUpgrade, rows from onCreate return null until a host name is written.
    String hostname = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_HOST_NAME}, null, null, null,
          null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          hostname = cursor.getString(0);
        }
      }
    } catch (Exception e) {
      return "";
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return hostname;


  }
  // ---------------------- Routing Host Names ends ----------------------------




  // ---------------------- Routing IsSafetynet Checked begin ----------------------------
  protected int GetSafetynetCheckedorNot() {
    // -1 marks no config row or a failed query; UpdateConfig skips negative SafetynetCheck values,
    // so -1 cannot be stored through it.
    int SafetynetCheck = -1;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_SAFETYNET_CHECK}, null, null, null,
          null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
         SafetynetCheck = cursor.getInt(0);
        }
      }
    } catch (Exception e) {
      return -1;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }

    return SafetynetCheck;
  }
  // ---------------------- Routing Safetynet Check ends ----------------------------


  // ---------------------- Capture Is Device In use Routing Starts
  // -----------------------------

  protected int isDeviceInUse() {
    // 0 for no row or an error, the same as a stored 0; UpdateDeviceInUse writes this column.
    int inUse = 0;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_CONFIG, new String[]{COLUMN_IS_DEVICE_IN_USE}, null, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          inUse = cursor.getInt(0);
        }

      }
    } catch (Exception e) {

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return inUse;
  }

  // ---------------------- Capture Is Devicein use Routing Ends -----------------------------

  /**
   * Customer details of the device with the given serial number.
   */

  protected CustomerDetails GetCustomerDetails(String serialno) {
    CustomerDetails customerDetails = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_DEVICE_SYNC, new String[]{COLUMN_CUST_NAME, COLUMN_CUST_CODE, COLUMN_LOCKING_TYPE},
          COLUMN_SERIALNUMBER + "=?", new String[]{String.valueOf(serialno)}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        // The object is created as soon as the cursor exists, so an unknown serial yields an empty
        // CustomerDetails rather than null; null comes only from an exception.
        customerDetails = new CustomerDetails();
        if (cursor.getCount() > 0) {
          customerDetails.CustName(cursor.getString(0));
          customerDetails.CustCode(cursor.getString(1));
          customerDetails.LockingType(cursor.getString(2));

        }
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return customerDetails;
  }
  /**
   * Counts config rows by running SELECT * and taking the cursor's row count; 0 means no config
   * row has been inserted yet and -1 means the query failed.
   */
  protected int GetConfigTableCount() {

    String countQuery = "SELECT  * FROM " + TABLE_CONFIG;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    int count =0;
    try {
      db = this.getReadableDatabase();
      cursor = db.rawQuery(countQuery, null);
      count = cursor.getCount();
    } catch (Exception e){
      count = -1;

    } finally {
      if(cursor != null && !cursor.isClosed()){
        cursor.close();
      }
      if(db != null && db.isOpen()){
        db.close();
      }
    }
    return count;
  }

  /**
   * Returns the safetynet flag stored for this exact date string, or "N" when no row carries that
   * date or on error.
   */
  protected String GetIsSafetynetCheckedForDate(String dateForSafetynet){
    String isSafetynetChecked = "N";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      // Exact text match on the date column, so the argument must be formatted the same way as the
      // stored date; no marker filter is applied, so any row with that date counts and the first
      // one's flag is returned, which may be null.
      cursor = db.query(TABLE_SAFETYNET_CHECK, new String[]{COLUMN_IS_SAFETYNET_CHECKED}, COLUMN_DATE+"=?", new String[] {String.valueOf(dateForSafetynet)}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          isSafetynetChecked = cursor.getString(0);
        }

      }
    } catch (Exception e) {

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return isSafetynetChecked;
  }

  protected String GetDateOfSafetynet(){
    // Returns "" for no marker row or an error, and null for a marker row whose date is NULL.
    String date = "";
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = this.getReadableDatabase();
      cursor = db.query(TABLE_SAFETYNET_CHECK, new String[]{COLUMN_DATE}, COLUMN_UNIQUE_SAFETY+"=?", new String[] {COLUMN_UNIQUE_SAFETY}, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
          date = cursor.getString(0);
        }
        else {
          // Returning inside the try still runs finally, so the cursor and database are closed
          // before "" is returned.
          return "";
        }
      }
    } catch (Exception e) {
      return "";

    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return date;
  }
}
