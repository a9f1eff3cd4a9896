/*
 * Each public insert method passes its arguments to the private insert in the order of its
 * comma-separated column list, and insert pairs them by index. The three call tables share
 * CALL_COLUMNS and differ only in the columns appended to it, while the spare table has its own
 * list. Calling open first is optional, since insert opens the database lazily; after close, the
 * next insert reopens it.
 */
package com.obnedor.apparcrm.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.apparcrm.helper.DatabaseHelper;

/**
 * Stores the call lists the server sends (pending, allocation, claim) and the spare requests. A
 * row whose key is already stored replaces it. Inserts reopen the database when it was closed, as
 * the sync service inserts after closing this adapter.
 */
public class PendingDBAapter {

	/**
	 * Twenty-three columns. Their order must match the parameter order of the call insert methods,
	 * because values are matched to names by position.
	 */
	private static final String CALL_COLUMNS = "PAGE_NUMBER,GUID,TICKET_NUMBER,ATM_ID,BANK_NAME,CALL_DATE,LATITUDE,"
			+ "LONGITUDE,SEVERITY,RES_TIME,RESOL_TIME,C_ACTIVITY,LOCK_ACTIVITY,CALL_ACCEPTED,STAGE,STAGE_DATE,"
			+ "TOTAL_CALLS,TOTAL_PAGES,CALL_TYPE,SUBCALL_TYPE,SUBSTATUS,ADDRESS,QUESTION_CHECK";

	private final DatabaseHelper dbHelper;
	/**
	 * Null until open; insert checks it both for null and for having been closed.
	 */
	private SQLiteDatabase db;

	public PendingDBAapter(Context context) {
		// Same database name and version as SyncDBAdapter, so both adapters read and write one
		// database file.
		dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
	}

	public PendingDBAapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper's database; db still refers to it, and isOpen then reports false,
		// which is what makes insert reopen.
		dbHelper.close();
	}

	/** Inserts the values into the named columns, in order; a repeated key replaces the row. */
	private long insert(String table, String columns, String... values) {
		if (db == null || !db.isOpen()) {
			open();
		}
		// Split on bare commas, so column lists must have no spaces after the commas or the names
		// would not match.
		String[] names = columns.split(",");
		ContentValues row = new ContentValues();
		// Loops over the names, not the values: extra values are ignored and too few values throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < names.length; i++) {
			row.put(names[i], values[i]);
		}
		// Returns the new row id, or -1 on error; under CONFLICT_REPLACE a stored row with the
		// same unique key is deleted before the insert, so the replaced row gets a new row id.
		return db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertEntry(String pageNumber, String guid, String ticketNumber, String atmId, String bankName,
			String callDate, String latitude, String longitude, String severity, String resTime, String resolTime,
			String cActivity, String lockActivity, String callAccepted, String stage, String stageDate,
			String totalCalls, String totalPages, String callType, String subCallType, String subStatus,
			String address, String questionCheck, String frCallType, String frSubCallType, String frSubStatus) {
		// Twenty-six values: the 23 shared columns plus FR_CALL_TYPE, FR_SUBCALL_TYPE and
		// FR_SUBSTATUS.
		return insert(DatabaseHelper.DATABASE_TABLE_PENDING, CALL_COLUMNS + ",FR_CALL_TYPE,FR_SUBCALL_TYPE,FR_SUBSTATUS",
				pageNumber, guid, ticketNumber, atmId, bankName, callDate, latitude, longitude, severity, resTime,
				resolTime, cActivity, lockActivity, callAccepted, stage, stageDate, totalCalls, totalPages, callType,
				subCallType, subStatus, address, questionCheck, frCallType, frSubCallType, frSubStatus);
	}

	public long insertAllocationEntry(String pageNumber, String guid, String ticketNumber, String atmId,
			String bankName, String callDate, String latitude, String longitude, String severity, String resTime,
			String resolTime, String cActivity, String lockActivity, String callAccepted, String stage,
			String stageDate, String totalCalls, String totalPages, String callType, String subCallType,
			String subStatus, String address, String questionCheck, String spareRequested, String activityDate) {
		// Twenty-five values: the shared columns plus SP_REQ and ACT_DATE.
		return insert(DatabaseHelper.DATABASE_TABLE_ALLOCATION, CALL_COLUMNS + ",SP_REQ,ACT_DATE",
				pageNumber, guid, ticketNumber, atmId, bankName, callDate, latitude, longitude, severity, resTime,
				resolTime, cActivity, lockActivity, callAccepted, stage, stageDate, totalCalls, totalPages, callType,
				subCallType, subStatus, address, questionCheck, spareRequested, activityDate);
	}

	/** ACTIVITY_CODE is the key: one ticket may have several claim rows. */
	public long insertClaimEntry(String pageNumber, String guid, String ticketNumber, String atmId, String bankName,
			String callDate, String latitude, String longitude, String severity, String resTime, String resolTime,
			String cActivity, String lockActivity, String callAccepted, String stage, String stageDate,
			String totalCalls, String totalPages, String callType, String subCallType, String subStatus,
			String address, String questionCheck, String spareRequested, String activityDate, String qrCode,
			String activityCode) {
		// Twenty-seven values: the shared columns plus SP_REQ, ACT_DATE, QR_CODE and
		// ACTIVITY_CODE, in that order.
		return insert(DatabaseHelper.DATABASE_TABLE_PENDING_CLAIM, CALL_COLUMNS + ",SP_REQ,ACT_DATE,QR_CODE,ACTIVITY_CODE",
				pageNumber, guid, ticketNumber, atmId, bankName, callDate, latitude, longitude, severity, resTime,
				resolTime, cActivity, lockActivity, callAccepted, stage, stageDate, totalCalls, totalPages, callType,
				subCallType, subStatus, address, questionCheck, spareRequested, activityDate, qrCode, activityCode);
	}

	public long insertSpareEntry(String ticketNo, String requestNo, String requestDate, String partNo,
			String partDescription, String quantity, String serialized, String itemCode, String consumable,
			String inwardQty) {
		// Ten columns, one for each parameter, in parameter order.
		return insert(DatabaseHelper.TBL_SPARE_REQUEST,
				"TICKET_NO,REQUEST_NO,REQ_DATE,PART_NO,PART_DES,QTY,SERIALIZED,ITEM_CODE,CONSUMABLE,INWARD_QTY",
				ticketNo, requestNo, requestDate, partNo, partDescription, quantity, serialized, itemCode,
				consumable, inwardQty);
	}
}
