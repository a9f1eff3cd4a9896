/*
 * Defines the app's local SQLite schema through Android's SQLiteOpenHelper. It holds table-name
 * constants, creates every table in onCreate, and rebuilds them in onUpgrade. The framework calls
 * onCreate when no database file exists yet. It calls onUpgrade when the stored version is lower
 * than DATABASE_VERSION. onUpgrade drops the same table names and then calls onCreate, so the two
 * methods must list the same tables.
 */
package com.obnedor.apparcrm.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each name below is used by both onCreate and onUpgrade. A table added to onCreate but not
 * dropped in onUpgrade would still exist when onCreate runs again. Its plain CREATE TABLE would
 * then throw, stopping the rest of the schema build.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "aparcrm";
	/**
	 * Raising this number makes the framework run onUpgrade on devices that hold an older version.
	 * That drops and recreates every table, so all locally stored rows are lost.
	 */
	public static final int DATABASE_VERSION = 4;
	/**
	 * FIELDID is the primary key of this table, so a plain insert of a FIELDID that is already
	 * stored is rejected by SQLite.
	 */
	public static final String DATABASE_TABLE_FIELD = "fieldtable";
	public static final String DATABASE_TABLE_SYNC = "synctable";
	public static final String DATABASE_TABLE_PENDING = "pendingcalls";
	public static final String DATABASE_TABLE_PENDING_CLAIM = "claimcalls";
	public static final String DATABASE_TABLE_REPAIR_COMPLETED = "closecall";
	public static final String TABLE_FILE_ATTACH = "file_attachments";
	public static final String TABLE_QUESTIONNAIRE_FILE_ATTACH = "tbl_questionnaire_file_attached";
	public static final String TABLE_IS_FILE_ATTACHED = "tbl_file_attached";
	public static final String TBL_PARTS = "tbl_parts";
	public static final String TBL_IDLE_REASON = "tbl_idle_reason";
	public static final String TBL_CALLREJECTED_REASON = "tbl_callrejected_reason";
	public static final String TBL_FOLLOWUP_STATUS = "tbl_followup_status";
	public static final String TBL_SUB_STATUS = "tbl_sub_status_list";
	public static final String TBL_SAVE_SPAREUSED = "tbl_save_spareused";
	public static final String TABLE_MULTI_SUBSTATUS = "tbl_substatus";
	public static final String TABLE_ANSWERS_OF_QUESTIONNAIRE = "tbl_ans_questionnaire";
	public static final String TABLE_QUESTIONNARE_LIST = "tbl_questionnaire_list";
	public static final String TBL_QUESTIONNAIRE = "tbl_questionnaire";
	public static final String TBL_SAVE_JOBS = "tbl_save_jobs";
	public static final String DATABASE_TABLE_ALLOCATION = "allocationcalls";

	public static final String TBL_ENG_MASTER = "tbl_eng_master";

	public static final String TBL_SAVE_TRAVELCLAIM = "tbl_save_travelclaim";
    public static final String TBL_SPARE_REQUEST = "tbl_spare_request";
	public static final String TBL_SPARE_CONSUME = "tbl_spare_consume";

	// The database name and version are always the class constants; the passed values are ignored.
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create sync database to store lookup value for all fields
		try
		{
			// This table has no key or unique column, so repeated KEYS values are all kept.
			// Readers get every matching row back.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_SYNC + "(KEYS TEXT, "
					+ "SUBVALS TEXT, DEFS TEXT, FR_SUBVALS TEXT)");

			String createSubStatusTable = "CREATE TABLE "
					+ TBL_SUB_STATUS + "(SUBSTATUS TEXT, FR_SUBSTATUS TEXT)";
			db.execSQL(createSubStatusTable);

			// create fields database to store fields list values for all
			// activities

			db.execSQL("CREATE TABLE " + DATABASE_TABLE_FIELD + "(FIELDID TEXT " + "PRIMARY KEY,"
					+ " FIELDVALUES TEXT, FIELDDEF TEXT)");

			// create pending table to store list of pending calls

			db.execSQL("CREATE TABLE " + DATABASE_TABLE_PENDING
					+ "(PAGE_NUMBER TEXT, GUID TEXT, " + "TICKET_NUMBER TEXT "
					+ "PRIMARY KEY, ATM_ID TEXT, " + "BANK_NAME TEXT, "
					+ "CALL_DATE TEXT, "
					+ "LATITUDE REAL,"
					+ "LONGITUDE REAL,"
					+ "SEVERITY TEXT, "
					+ "RES_TIME TEXT, "
					+ "RESOL_TIME TEXT,"
					+ "C_ACTIVITY TEXT,"
					+ "LOCK_ACTIVITY TEXT,"
					+ "CALL_ACCEPTED TEXT, "
					+ "STAGE TEXT, "
					+ "STAGE_DATE TEXT, "
					+ "TOTAL_CALLS TEXT, "
					+ "TOTAL_PAGES TEXT, "
					+ "CALL_TYPE TEXT, "
					+ "SUBCALL_TYPE TEXT, "
					+ "SUBSTATUS TEXT, "
					+ "ADDRESS TEXT, "
					+ "QUESTION_CHECK TEXT, "
					+ "FR_CALL_TYPE TEXT, "
					+ "FR_SUBCALL_TYPE TEXT, " + "FR_SUBSTATUS TEXT)");

			// No column of this table is a key, so several rows may share one TICKET_NUMBER or
			// GUID. ACTIVITY_DATE is declared datetime, which SQLite treats with numeric affinity
			// rather than as a date type.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_REPAIR_COMPLETED
					+ "(GUID TEXT," + " TICKET_NUMBER TEXT, "
					+ "PROBLEM_FIXED TEXT, " + "COMMENTS TEXT, "
					+ "SPARES_USED TEXT, " + "NETWORK_STATUS TEXT, "
					+ "ACTIVITY_DATE datetime," + " ENGINEER_LOCATION TEXT, "
					+ "LATITUDE REAL, " + "LONGITUDE REAL, "
					+ "TRACE_USING TEXT," + "RETURN_VISIT TEXT,"
					+ "TRAVELLED_KMS TEXT," + "UN_PRODUCTIVE_VISIT TEXT,"
					+ "SUB_STATUS TEXT," + "IDLE_HRS TEXT,"
					+ "IDLE_MINUTES TEXT," + "IDLE_REASON TEXT" + ")");

			// SRNO uses AUTOINCREMENT, so a number is never reused after its row is deleted. For
			// example, after rows 1 to 3 are deleted, the next row still gets 4. SYNC_COUNT is the
			// only integer counter here; every other column is text.
			db.execSQL("CREATE TABLE " + TABLE_FILE_ATTACH + "("
					+ "SRNO INTEGER PRIMARY KEY AUTOINCREMENT, " + "TICKET_NO TEXT,"
							+ "IMAGE_PATH TEXT, " + "IMAGE_NAME TEXT, "
							+ "COMMENTS TEXT," + "IS_CAMERA_IMAGE TEXT, "
							+ "ATM_ID TEXT," + "IS_IMAGE_UPLOADED TEXT,"
							+ "SOURCE TEXT," + "SYNC_COUNT INTEGER,"+"CLAIM_NO TEXT,"+"NAME TEXT,"+"MAIL TEXT" + ")");

			db.execSQL("CREATE TABLE " + TBL_IDLE_REASON + "("
					+ "IDLE_REASON TEXT, " + "FR_VALUE TEXT" + ")");

			// Besides USERNAME, GUID, TBL_NAME and SYNC_COUNT, each row carries 31 generic text
			// columns, COL1 to COL31. ROWNO autoincrements, so ordering by it returns rows in the
			// order they were inserted.
			db.execSQL("CREATE TABLE " + TBL_SAVE_JOBS + "("
					+ "ROWNO INTEGER PRIMARY KEY AUTOINCREMENT," + "USERNAME TEXT, GUID TEXT,TBL_NAME TEXT,SYNC_COUNT INTEGER,COL1 TEXT,COL2 TEXT,COL3 TEXT,COL4 TEXT,COL5 TEXT,COL6 TEXT,"
					+ "COL7 TEXT,COL8 TEXT,COL9 TEXT,COL10 TEXT,COL11 TEXT,COL12 TEXT,COL13 TEXT,COL14 TEXT,COL15 TEXT,COL16 TEXT,"
					+ "COL17 TEXT,COL18 TEXT,COL19 TEXT,COL20 TEXT,COL21 TEXT,COL22 TEXT,COL23 TEXT,COL24 TEXT,COL25 TEXT,COL26 TEXT,"
					+ "COL27 TEXT,COL28 TEXT,COL29 TEXT, COL30 TEXT, COL31 TEXT"
					+ ")");

			// ROWNO here is a plain INTEGER, not a key, so SQLite does not fill it in. Duplicate
			// values are also accepted. QTY has integer affinity, so numeric text such as "3" is
			// stored as the number 3.
			db.execSQL("CREATE TABLE " + TBL_SAVE_SPAREUSED + "("
					+ "ROWNO INTEGER," + "TICKET_NO TEXT," + "MODULE_CODE TEXT,"
					+ "MODULE TEXT," + "MODEL TEXT," + "DESCS TEXT,"
					+ "SERIAL_NO TEXT," + "QTY INTEGER" + ")");



			// The parts list has no key, so loading the same MODULE_CODE twice leaves two rows.
			db.execSQL("CREATE TABLE " + TBL_PARTS + "("
					+ "MODULE_CODE TEXT," + "MODULE TEXT,"
					+ "MODEL TEXT," + "DESCRIPTION TEXT," + "IMG_DIR TEXT"
					+ ")");

			db.execSQL("CREATE TABLE " + TBL_CALLREJECTED_REASON + "("
					+ "CALL_REASON TEXT, " + "FR_VALUE TEXT" + ")");
			db.execSQL("CREATE TABLE " + TBL_FOLLOWUP_STATUS + "("
					+ "F_SUBSTATUS TEXT, " + "FR_VALUE TEXT" + ")");


            // QTY and INWARD_QTY are TEXT, so comparisons and ORDER BY treat them as strings. For
            // example, "10" sorts before "9" unless the column is cast to a number in the query.
            db.execSQL("CREATE TABLE "
                    + TBL_SPARE_REQUEST
                    + "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT, REQUEST_NO TEXT, REQ_DATE TEXT, PART_NO TEXT, PART_DES TEXT, QTY TEXT,"
                    + "SERIALIZED TEXT, ITEM_CODE TEXT, CONSUMABLE TEXT,INWARD_QTY TEXT)");

			// IS_CHECKED is stored as text alongside the requested part details. Rows can repeat
			// TICKET_NO and REQUEST_NO freely, because only ROWNO is unique.
			db.execSQL("CREATE TABLE "
					+ TBL_SPARE_CONSUME
					+ "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT, REQUEST_NO TEXT, PART_NO TEXT, PART_DES TEXT, QTY TEXT,"
					+ "SERIALIZED TEXT, ITEM_CODE TEXT,DEFECT_SERIALNO TEXT, CONSUMABLE TEXT, IS_CHECKED TEXT)");


			// Rows are linked to a ticket only through TICKET_NO, and nothing stops the same
			// QUEST_CODE from being stored twice for one ticket.
			db.execSQL("CREATE TABLE " + TBL_QUESTIONNAIRE + "(TICKET_NO TEXT, "
					+ "QUEST_CODE TEXT, QUESTION TEXT,"
					+ " ANS_TYPE TEXT, QUES_TYPE TEXT, CATEGORY TEXT)");
			db.execSQL("CREATE TABLE "
					+ TABLE_QUESTIONNARE_LIST
					+ "(QUESTION_CODE TEXT, QUESTION TEXT, "
					+ "ANSWERS_TYPE TEXT,"
					+ "MANADATORY_VALUES TEXT, QUESTION_TYPE TEXT)");
			db.execSQL("CREATE TABLE "
					+ TABLE_ANSWERS_OF_QUESTIONNAIRE
					+ "(QUESTION_CODE TEXT,QUESTION TEXT, "
					+ "ANSWERS TEXT,MANDATORY_ANSWER TEXT,COMMENTS TEXT)");
			// TICKET_NUMBER is the primary key, so each ticket holds at most one IS_ATTACHED row.
			// A second plain insert for the same ticket is rejected.
			db.execSQL("CREATE TABLE " + TABLE_IS_FILE_ATTACHED + "("
					+ "TICKET_NUMBER TEXT PRIMARY KEY, "
					+ "IS_ATTACHED TEXT)");
			// This table has the same layout as the file-attachment table up to ATM_ID, plus a
			// QUESTION_CODE column. It has no upload, sync or claim columns.
			db.execSQL("CREATE TABLE "+TABLE_QUESTIONNAIRE_FILE_ATTACH +"(" +
					"SRNO INTEGER PRIMARY KEY AUTOINCREMENT, "+
					"TICKET_NO TEXT, "+
					"QUESTION_CODE TEXT, "+
					"IMAGE_PATH TEXT, "+
					"IMAGE_NAME TEXT, "+
					"COMMENTS TEXT,"+
					"IS_CAMERA_IMAGE TEXT, "+
					"ATM_ID TEXT"+")");



			db.execSQL("CREATE TABLE " + TABLE_MULTI_SUBSTATUS + "("
					+ "ENG_SUBSTATUS TEXT, " + "FR_SUBSTATUS TEXT)");

			// Unlike the pending and allocation tables, the key here is ACTIVITY_CODE rather than
			// TICKET_NUMBER. One ticket can therefore appear in several rows, as long as each row
			// has a different activity code.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_PENDING_CLAIM
					+ "(PAGE_NUMBER TEXT, GUID TEXT, " + "TICKET_NUMBER TEXT, "
					+ "ATM_ID TEXT, " + "BANK_NAME TEXT, "
					+ "CALL_DATE TEXT, "
					+ "LATITUDE REAL,"
					+ "LONGITUDE REAL,"
					+ "SEVERITY TEXT, "
					+ "RES_TIME TEXT, "
					+ "RESOL_TIME TEXT,"
					+ "C_ACTIVITY TEXT,"
					+ "LOCK_ACTIVITY TEXT,"
					+ "CALL_ACCEPTED TEXT, "
					+ "STAGE TEXT, "
					+ "STAGE_DATE TEXT, "
					+ "TOTAL_CALLS TEXT, "
					+ "TOTAL_PAGES TEXT, "
					+ "CALL_TYPE TEXT, "
					+ "SUBCALL_TYPE TEXT, "
					+ "SUBSTATUS TEXT, "
					+ "ADDRESS TEXT, "
					+ "QUESTION_CHECK TEXT, "
					+ "SP_REQ TEXT, "
					+ "ACT_DATE TEXT,"
					+ "QR_CODE TEXT,"
					+ "ACTIVITY_CODE TEXT PRIMARY KEY)");


			// Every column is TEXT, including TRAVEL_KMS and EXPENSE_AMOUNT. Totals need a numeric
			// cast in SQL, or parsing in code, to add up correctly.
			db.execSQL("CREATE TABLE "
					+ TBL_SAVE_TRAVELCLAIM
					+ "(TICKET_NO TEXT,EXPENSE_TYPE TEXT,TRAVEL_TYPE TEXT,TRAVEL_FROM TEXT,TRAVEL_TO TEXT,TRAVEL_KMS TEXT,EXPENSE_AMOUNT TEXT,EXPENSE_COMMENTS TEXT,RUNNINGNO TEXT,ROWVALUE TEXT)");

			// This table shares the pending table's columns up to QUESTION_CHECK, adds SP_REQ and
			// ACT_DATE, and has no FR_ columns. Like the pending table, it keeps one row per
			// TICKET_NUMBER.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_ALLOCATION
					+ "(PAGE_NUMBER TEXT, GUID TEXT, " + "TICKET_NUMBER TEXT "
					+ "PRIMARY KEY, ATM_ID TEXT, " + "BANK_NAME TEXT, "
					+ "CALL_DATE TEXT, "
					+ "LATITUDE REAL,"
					+ "LONGITUDE REAL,"
					+ "SEVERITY TEXT, "
					+ "RES_TIME TEXT, "
					+ "RESOL_TIME TEXT,"
					+ "C_ACTIVITY TEXT,"
					+ "LOCK_ACTIVITY TEXT,"
					+ "CALL_ACCEPTED TEXT, "
					+ "STAGE TEXT, "
					+ "STAGE_DATE TEXT, "
					+ "TOTAL_CALLS TEXT, "
					+ "TOTAL_PAGES TEXT, "
					+ "CALL_TYPE TEXT, "
					+ "SUBCALL_TYPE TEXT, "
					+ "SUBSTATUS TEXT, "
					+ "ADDRESS TEXT, "
					+ "QUESTION_CHECK TEXT, " + "SP_REQ TEXT, " + "ACT_DATE TEXT)");

			// The engineer master list has no key, so repeated CSE_CODE values are kept.
			db.execSQL("CREATE TABLE " + TBL_ENG_MASTER
					+ "(CSE_CODE TEXT, " + "CSE_NAME TEXT" + ")");

		}catch(SQLiteException e)
		{
			// SQLiteException is a RuntimeException subclass, so it is caught here first, and the
			// next clause takes any other exception. In both cases the error is only printed and
			// onCreate returns normally.
			e.printStackTrace();
		}catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not read. Every upgrade, for example from 2 to 4 or from 3
		// to 4, takes the same drop-everything path.
		try {
			// IF EXISTS lets a table that an older schema never had be skipped instead of raising
			// an error.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNC);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FIELD);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PENDING);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_SUB_STATUS);

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE_ATTACH);
			db.execSQL("DROP TABLE IF EXISTS "
					+ DATABASE_TABLE_REPAIR_COMPLETED);

			db.execSQL("DROP TABLE IF EXISTS " + TBL_IDLE_REASON);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_JOBS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_SPAREUSED);

			db.execSQL("DROP TABLE IF EXISTS " + TBL_PARTS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_CALLREJECTED_REASON);

			db.execSQL("DROP TABLE IF EXISTS " + TBL_FOLLOWUP_STATUS);

            db.execSQL("DROP TABLE IF EXISTS " + TBL_SPARE_REQUEST);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_SPARE_CONSUME);

			db.execSQL("DROP TABLE IF EXISTS " + TBL_QUESTIONNAIRE);

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONNARE_LIST);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_ANSWERS_OF_QUESTIONNAIRE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IS_FILE_ATTACHED);


			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_QUESTIONNAIRE_FILE_ATTACH);


			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MULTI_SUBSTATUS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PENDING_CLAIM);

			db.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_TRAVELCLAIM);

			db.execSQL("DROP TABLE IF EXISTS "
					+ DATABASE_TABLE_ALLOCATION);

			db.execSQL("DROP TABLE IF EXISTS "
					+ TBL_ENG_MASTER);

			// Recreation must come after all the drops, because onCreate uses CREATE TABLE without
			// IF NOT EXISTS. The framework runs onUpgrade inside a transaction, so the drops and
			// the recreation happen together.
			onCreate(db);
		}catch(SQLiteException e)
		{
			// As in onCreate, a failed statement is printed and onUpgrade returns normally. The
			// statements after the failing one are not run.
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

}
