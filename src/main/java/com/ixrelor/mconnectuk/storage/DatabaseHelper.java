/*
 * Wraps an SQLCipher-encrypted SQLite database. The constructor loads SQLCipher's native
 * libraries, open() creates an OpenHelper and opens the database with the key from AppConfig,
 * query() runs raw SQL, and close() releases the helper. query() copies each row into a
 * ContentValues and decrypts selected columns through CryptoHelper. OpenHelper.onCreate builds the
 * whole schema the first time the database file is created. Calls must run in order: construct,
 * open(), then query() or execute(), then close().
 */
package com.ixrelor.mconnectuk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.CryptoHelper;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper {

	/**
	 * Static, so every DatabaseHelper instance queries whichever database the most recent open()
	 * call set; calling query() before any open() leaves it null.
	 */
	private static SQLiteDatabase database;
	private OpenHelper helper;
	private ArrayList<String> columnNames;
	/**
	 * Static and shared by all instances; onCreate empties it when a new schema is built.
	 */
	private static HashMap<String, ArrayList<String>> columnCache = new HashMap<String, ArrayList<String>>();
	private Context context;

	public DatabaseHelper(Context passedContext) {
		context = passedContext;
		// SQLCipher's native libraries must be loaded before any database is opened, which is why
		// this runs in the constructor ahead of open().
		SQLiteDatabase.loadLibs(context);
	}

	// Columns whose values are decrypted when read by a SELECT query
	private boolean isSensitiveColumn(String columnName) {
		// equalsIgnoreCase already ignores case, so "ac_no" and "AC_NO" both match.
		return columnName.toUpperCase().equalsIgnoreCase("USER_ID")
				|| columnName.toUpperCase().equalsIgnoreCase("USER_MOBILE_NO")
				|| columnName.toUpperCase().equalsIgnoreCase("USER_IMEI_NO")
				|| columnName.toUpperCase().equalsIgnoreCase("CUSTID")
				|| columnName.toUpperCase().equalsIgnoreCase("AC_NO")
				|| columnName.toUpperCase().equalsIgnoreCase("AVL_BAL")
				;
	}
	public void close() {
		helper.close();
	}

	public DatabaseHelper open() {
		// With version 1 and an empty onUpgrade, onCreate runs only when the database file does
		// not exist yet.
		helper = new OpenHelper(context, "L12c03D14e002_bob", null, 1);
		// The key from AppConfig is passed to SQLCipher, which uses it to unlock the encrypted
		// file.
		database = helper.getReadableDatabase(AppConfig.encryptionKeyText);
		// Returns this so calls can chain, e.g. new DatabaseHelper(ctx).open().query(sql).
		return this;
	}

	public ArrayList<ContentValues> query(String query) {
		return query(query, null);
	}

	/** Runs the query with its ? placeholders bound to args, in order. */
	public ArrayList<ContentValues> query(String query, String[] args) {
		ArrayList<ContentValues> resultSet = new ArrayList<ContentValues>();

		ContentValues params;
		// args may be null when the SQL has no placeholders, as the one-argument overload passes.
		Cursor cursor = database.rawQuery(query, args);
		int columnCount = cursor.getColumnCount();

		String[] columnValues = cursor.getColumnNames();
		columnNames = new ArrayList<String>();

		// The cursor starts before the first row, so the first moveToNext lands on row 0 and the
		// loop reads exactly getCount rows.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();

			params = new ContentValues();
			for (int j = 0; j < columnCount; j++) {
				columnNames.add(columnValues[j]);
				try {
					// Decryption happens only when the SQL text contains uppercase "SELECT" and
					// the column is listed in isSensitiveColumn; a lowercase "select AC_NO ..."
					// returns AC_NO exactly as stored.
					if(query.contains("SELECT") && isSensitiveColumn(columnValues[j])) {
						CryptoHelper cryptoHelper = new CryptoHelper();
						params.put(columnValues[j], cryptoHelper.decryptWithStoredKey(cursor.getString(j)));
					} else {
						params.put(columnValues[j], cursor.getString(j));
					}
				} catch (Exception ex) {
					// If reading or decrypting throws, the column's raw bytes are stored instead,
					// so one bad value does not abort the whole query.
					params.put(columnValues[j], cursor.getBlob(j));
				}
			}
			resultSet.add(params);
		}
		// Every value has already been copied into ContentValues, so the result stays usable after
		// the cursor is closed.
		cursor.close();

		return resultSet;
	}

	/** The name the passbook screen uses for query(). */
	public ArrayList<ContentValues> execute(String query) {
		// Same as query(query) with no bound arguments.
		return query(query);
	}


	public class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// columnCache is static and outlives instances, so it is emptied whenever a new schema
			// is built.
			columnCache.clear();

			// Create Holiday Master code
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS HOLIDAY( " +
							" HOL_SL \t\tTEXT NOT NULL, " +
							"HOL_DATE \t\tTEXT, " +
							"HOL_DESCN \tTEXT, " +
							"HOL_GLOBAL  \tTEXT, " +
							"HOL_KEY \t\tTEXT NOT NULL, " +
							"STATE_NAME \tTEXT NOT NULL, " +
							"PRIMARY KEY (HOL_SL,HOL_KEY,STATE_NAME)" +
							")");



			// This table has no IF NOT EXISTS, unlike HOLIDAY; onCreate only runs on a new file,
			// so it cannot already exist.
			db.execSQL("CREATE TABLE LCODEPB_FREQ( " +
					" FREQ_USERID      \t   TEXT NOT NULL, " +
					"TRAN_SERVICE         TEXT NOT NULL, " +
					"TRAN_SERVICE_COUNT   INTEGER, " +
					"TRAN_SERVICE_IMG     TEXT, " +
					"TRAN_SERVICE_LBL     TEXT, " +
					"PRIMARY KEY(FREQ_USERID,TRAN_SERVICE)" +
					")");

			db.execSQL("CREATE TABLE LCODEPB_ORDER( " +
					" FREQ_USERID      \t   TEXT NOT NULL, " +
					"TRAN_SERVICE         TEXT NOT NULL, " +
					"TRAN_SERVICE_ORDER   INTEGER, " +
					"PRIMARY KEY(FREQ_USERID,TRAN_SERVICE)" +
					")");



			// CUSTID, AC_NO and AVL_BAL in this table are among the columns query() decrypts on
			// SELECT.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ " ACCOUNT ("
					+ " CUSTID            TEXT, "
					+ "AC_BRN       \t\tTEXT, "
					+ "AC_NO         \tTEXT, "
					+ "AC_TYPE    \t\tTEXT, "
					+ "AVL_BAL \t\t\tTEXT, "
					+ "AC_NAME       \tTEXT, "
					+ "ACC_CUR_CODE      TEXT, "
					+ "PRIMARY KEY (CUSTID,AC_BRN,AC_NO,AC_TYPE)"
					+ ") ");

			db.execSQL(
					"CREATE TABLE IF NOT EXISTS "
							+ " ACCOUNT_DTL ("
							+ " AC_NO             TEXT, "
							+ "AC_LABEL          TEXT, "
							+ "AC_VALUES         TEXT, "
							+ "PRIMARY KEY (AC_NO)"
							+ ") ");

			// TRAN_DATE_YYYYMMDD and TXN_AMT_REAL store integer and real forms beside the text
			// date and amount. A second row with the same ACC_NUM, TRAN_DATE, TXN_ID and DTL_SL
			// breaks the primary key.
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS "
							+ " ACCOUNT_TRAN ("
							+ " ACC_NUM             TEXT, "
							+ "TRAN_DATE           TEXT, "
							+ "TRAN_DATE_YYYYMMDD  INTEGER, "
							+ "TXN_ID          \t  TEXT, "
							+ "TXN_DB_CR           TEXT, "
							+ "TXN_AMT          \t  TEXT, "
							+ "TXN_AMT_REAL        REAL, "
							+ "BAL_AFTER_TXN       TEXT, "
							+ "TXN_NARRATION       TEXT, "
							+ "DTL_SL       \t\t  INTEGER, "
							+ "TXN_VALUE_DATE      TEXT, "
							+ "TRAN_TYPE           TEXT, "
							+ "TRAN_SUB_TYPE       TEXT, "
							+ "INSTRUMENT_NUM      TEXT, "
							+ "TRAN_ORDERBY   \t  INTEGER, "
							+ "PRIMARY KEY (ACC_NUM,TRAN_DATE,TXN_ID,DTL_SL)"
							+ ") ");

			// Uses the same four-part key as ACCOUNT_TRAN, so each transaction row can have at
			// most one notes row.
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS "
							+ " ACCOUNT_TRAN_NOTES ("
							+ " ACC_NUM             TEXT, "
							+ "TRAN_DATE           TEXT, "
							+ "TRAN_DATE_YYYYMMDD  INTEGER, "
							+ "TXN_ID          \t  TEXT, "
							+ "TXN_NOTES        \t  TEXT, "
							+ "TXN_DB_CR           TEXT, "
							+ "TXN_AMT          \t  TEXT, "
							+ "TXN_AMT_REAL        REAL, "
							+ "TRAN_TYPE           TEXT, "
							+ "TRAN_SUB_TYPE       TEXT, "
							+ "INSTRUMENT_NUM      TEXT, "
							+ "TXN_VALUE_DATE      TEXT, "
							+ "DTL_SL              INTEGER, "
							+ "TXN_CATEGORY     \t  TEXT, "
							+ "PRIMARY KEY (ACC_NUM,TRAN_DATE,TXN_ID,DTL_SL)"
							+ ") ");

			// Create UDA account
			db.execSQL(
					"CREATE TABLE LCODEPB_UDA ( " +
							"UDA_USERID\t\tTEXT, " +
							"UDA_UDA_ACNUM\t\tTEXT, " +
							"UDA_CURRCODE\t\tTEXT, " +
							"UDA_ACOPDT\t\tTEXT, " +
							"UDA_OPBAL\t\t\tTEXT, " +
							"UDA_DRCR\t\t\tTEXT, " +
							"UDA_CLSBAL\t\tTEXT, " +
							"UDA_REMARKS\t\tTEXT, " +
							"PRIMARY KEY (UDA_USERID,UDA_UDA_ACNUM)" +
							")");

			// Create UDA Tran account
			db.execSQL(
					"CREATE TABLE LCODEPB_UDATRAN ( " +
							"UDAT_USERID\t\tTEXT, " +
							"UDAT_UDA_ACNUM\tTEXT, " +
							"UDAT_SL\t\t\tNUMBER, " +
							"UDAT_TRANDT\t\tTEXT, " +
							"UDAT_TRANAMT\t\tTEXT, "+
							"UDAT_DRCR\t\t\tTEXT, "+
							"UDAT_REMARKS\t\tTEXT, "+
							"PRIMARY KEY (UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL)"+
							")");

			db.execSQL(
					"CREATE TABLE LCODEPB_TRAN_UDANOTE( " +
							" TRAN_UDAN_ACNUM      TEXT, " +
							"TRAN_UDAN_DATE       TEXT, " +
							"TRAN_UDAN_CBSREFNUM  TEXT, " +
							"TRAN_UDAN_HEAD_CODE  TEXT, " +
							"TRAN_UDAN_NOTE       TEXT, " +
							"TRAN_UDAN_SRL        NUMBER, " +
							"PRIMARY KEY(TRAN_UDAN_ACNUM,TRAN_UDAN_DATE,TRAN_UDAN_CBSREFNUM)" +
							")");

			// ACNUM alone is the key, so each account has at most one sync record.
			db.execSQL(
					"CREATE TABLE ACNO_SYNC_DATE( " +
							" ACNUM          TEXT, " +
							"SYNC_START_DATE      TEXT, " +
							"SYNC_END_DATE        TEXT, " +
							"SYNC_MAX_DATE        TEXT, " +
							"LAST_SYNC        \t   TEXT, " +
							"LAST_TRAN_DATE\t   TEXT, " +
							"LAST_AVL_BALANCE\t   TEXT, " +
							"PRIMARY KEY(ACNUM)" +
							")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
