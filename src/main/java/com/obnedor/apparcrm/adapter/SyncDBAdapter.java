/*
 * One private insert pairs a comma-separated column list with values by position, storing Integer
 * values as integers and all others as strings. It writes with CONFLICT_REPLACE, so a stored row
 * with the same key is deleted before the insert. Deletes go through delete with bound arguments.
 * Both go through database(), which opens lazily, so callers may write without calling open and
 * after close.
 */
package com.obnedor.apparcrm.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.apparcrm.helper.DatabaseHelper;

/**
 * Writes the lookup lists, the engineer and part masters, the questionnaire, the attachments, the
 * spares of a close and the offline job queue (tbl_save_jobs). A row whose key is already stored
 * replaces it. Writes reopen the database when it was closed.
 */
public class SyncDBAdapter {

	/**
	 * Built with the same name and version as PendingDBAapter's helper, so both adapters work on
	 * one database file.
	 */
	private final DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public SyncDBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
	}

	public SyncDBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Every write passes through here, so a write after close reopens the database.
	 */
	private SQLiteDatabase database() {
		if (db == null || !db.isOpen()) {
			open();
		}
		return db;
	}

	/** Inserts the values into the named columns, in order; a repeated key replaces the row. */
	private long insert(String table, String columns, Object... values) {
		String[] names = columns.split(",");
		ContentValues row = new ContentValues();
		for (int i = 0; i < names.length; i++) {
			// Values must be Integer, String or null: only Integer stays numeric (QTY,
			// SYNC_COUNT), and a null fails instanceof and is cast to String, which stores SQL
			// NULL.
			if (values[i] instanceof Integer) {
				row.put(names[i], (Integer) values[i]);
			} else {
				row.put(names[i], (String) values[i]);
			}
		}
		// Returns the new row id, or -1 on error.
		return database().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private int delete(String table, String where, String... whereArgs) {
		// Arguments bind in order to the ? marks in where; a null where deletes every row of the
		// table.
		return database().delete(table, where, whereArgs);
	}

	public long insertRecords(String key, String subVal, String def, String frSubVal) {
		return insert(DatabaseHelper.DATABASE_TABLE_SYNC, "KEYS,SUBVALS,DEFS,FR_SUBVALS", key, subVal, def, frSubVal);
	}

	public long insertFields(String fieldId, String fieldValue, String fieldDef) {
		return insert(DatabaseHelper.DATABASE_TABLE_FIELD, "FIELDID,FIELDVALUES,FIELDDEF", fieldId, fieldValue, fieldDef);
	}

	public long insertSubStatus(String subStatus, String frSubStatus) {
		return insert(DatabaseHelper.TBL_SUB_STATUS, "SUBSTATUS,FR_SUBSTATUS", subStatus, frSubStatus);
	}

	public long insertIdleReason(String idleReason, String frValue) {
		return insert(DatabaseHelper.TBL_IDLE_REASON, "IDLE_REASON,FR_VALUE", idleReason, frValue);
	}

	public long insertCallRejectedReason(String reason, String frValue) {
		return insert(DatabaseHelper.TBL_CALLREJECTED_REASON, "CALL_REASON,FR_VALUE", reason, frValue);
	}

	public long insertFollowup(String status, String frValue) {
		return insert(DatabaseHelper.TBL_FOLLOWUP_STATUS, "F_SUBSTATUS,FR_VALUE", status, frValue);
	}

	public long insertEngMaster(String cseCode, String cseName) {
		return insert(DatabaseHelper.TBL_ENG_MASTER, "CSE_CODE,CSE_NAME", cseCode, cseName);
	}

	public long insertPartlist(String moduleCode, String module, String model, String description, String imgDir) {
		return insert(DatabaseHelper.TBL_PARTS, "MODULE_CODE,MODULE,MODEL,DESCRIPTION,IMG_DIR",
				moduleCode, module, model, description, imgDir);
	}

	public long insertSaveSpareUsed(String ticketNo, String moduleCode, String module, String desc, String serialNo,
			int qty) {
		// Six values; qty is an int and is boxed to Integer, so it is stored as an integer.
		return insert(DatabaseHelper.TBL_SAVE_SPAREUSED, "TICKET_NO,MODULE_CODE,MODULE,DESCS,SERIAL_NO,QTY",
				ticketNo, moduleCode, module, desc, serialNo, qty);
	}

	public int deleteSaveSpareUsed(String ticketNo) {
		// Removes all used-spare rows of one ticket, for example before its spares are written
		// again.
		return delete(DatabaseHelper.TBL_SAVE_SPAREUSED, "TICKET_NO=?", ticketNo);
	}

	public long insertSaveSpareConsume(String ticketNo, String requestNo, String partNo, String partDes, String qty,
			String serialized, String itemCode, String consumable, String isChecked) {
		return insert(DatabaseHelper.TBL_SPARE_CONSUME,
				"TICKET_NO,REQUEST_NO,PART_NO,PART_DES,QTY,SERIALIZED,ITEM_CODE,CONSUMABLE,IS_CHECKED",
				ticketNo, requestNo, partNo, partDes, qty, serialized, itemCode, consumable, isChecked);
	}

	public int deleteSpareConsume() {
		// No where clause, so every ticket's consume rows are removed.
		return delete(DatabaseHelper.TBL_SPARE_CONSUME, null);
	}

	public int deleteSpareConsumeWithTicketNo(String ticketNo) {
		return delete(DatabaseHelper.TBL_SPARE_CONSUME, "TICKET_NO=?", ticketNo);
	}

	public long insertFileAttachments(String ticketNo, String imagePath, String imageName, String comments,
			String isCameraImage, String atmId, String isImageUploaded, String source, int syncCount, String claimNo,
			String name, String mail) {
		// Twelve values; syncCount is the only integer, the rest are strings.
		return insert(DatabaseHelper.TABLE_FILE_ATTACH, "TICKET_NO,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,"
				+ "ATM_ID,IS_IMAGE_UPLOADED,SOURCE,SYNC_COUNT,CLAIM_NO,NAME,MAIL", ticketNo, imagePath, imageName,
				comments, isCameraImage, atmId, isImageUploaded, source, syncCount, claimNo, name, mail);
	}

	public long insertQuestionnaireFileAttachments(String ticketNo, String questionCode, String imagePath,
			String imageName, String comments, String isCameraImage, String atmId) {
		return insert(DatabaseHelper.TABLE_QUESTIONNAIRE_FILE_ATTACH,
				"TICKET_NO,QUESTION_CODE,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,ATM_ID",
				ticketNo, questionCode, imagePath, imageName, comments, isCameraImage, atmId);
	}

	public long insertIntoAllQuestions(String questionCode, String question, String answersType,
			String mandatoryValues, String questionType) {
		return insert(DatabaseHelper.TABLE_QUESTIONNARE_LIST,
				"QUESTION_CODE,QUESTION,ANSWERS_TYPE,MANADATORY_VALUES,QUESTION_TYPE",
				questionCode, question, answersType, mandatoryValues, questionType);
	}

	public long insertIntoAllAnswers(String questionCode, String question, String answers, String mandatoryAnswer,
			String comments) {
		return insert(DatabaseHelper.TABLE_ANSWERS_OF_QUESTIONNAIRE,
				"QUESTION_CODE,QUESTION,ANSWERS,MANDATORY_ANSWER,COMMENTS",
				questionCode, question, answers, mandatoryAnswer, comments);
	}

	public int deleteAllAnswers() {
		// Clears the answers of every question, not just those of one ticket.
		return delete(DatabaseHelper.TABLE_ANSWERS_OF_QUESTIONNAIRE, null);
	}

	/**
	 * Queues one job for ChkUpdatesService to upload with BulkOfflineSaveJobs; col1…col31 go to
	 * COL1…COL31 in order.
	 */
	public long insertSaveJobs(String userName, String guid, String tblName, int syncCount, String col1, String col2,
			String col3, String col4, String col5, String col6, String col7, String col8, String col9, String col10,
			String col11, String col12, String col13, String col14, String col15, String col16, String col17,
			String col18, String col19, String col20, String col21, String col22, String col23, String col24,
			String col25, String col26, String col27, String col28, String col29, String col30, String col31) {
		// Builds "USERNAME,GUID,TBL_NAME,SYNC_COUNT,COL1,...,COL31": 35 names for the 35 values
		// below.
		StringBuilder columns = new StringBuilder("USERNAME,GUID,TBL_NAME,SYNC_COUNT");
		for (int i = 1; i <= 31; i++) {
			columns.append(",COL").append(i);
		}
		// Here syncCount is an Integer and col1 to col31 are strings.
		return insert(DatabaseHelper.TBL_SAVE_JOBS, columns.toString(), userName, guid, tblName, syncCount, col1,
				col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13, col14, col15, col16, col17,
				col18, col19, col20, col21, col22, col23, col24, col25, col26, col27, col28, col29, col30, col31);
	}

	/**
	 * Clears the queue of rows that carry no job (no table name). ChkUpdatesService calls it right
	 * after handing the first row to the upload: that row and every other queued job stay until the
	 * server takes them, when the service deletes them by ROWNO.
	 */
	public int deleteSaveJobs() {
		// Matches a NULL table name and an empty one; the single "" binds to the one ? mark.
		return delete(DatabaseHelper.TBL_SAVE_JOBS, "TBL_NAME IS NULL OR TBL_NAME=?", "");
	}
}
