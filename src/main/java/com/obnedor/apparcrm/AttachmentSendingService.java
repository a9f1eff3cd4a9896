package com.obnedor.apparcrm;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obnedor.apparcrm.helper.AttachmentConnection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Uploads the queued attachments (file_attachments and tbl_questionnaire_file_attached) one by
 * one. A row leaves its queue when the server answers with a Result; any other answer keeps it
 * for the next start. The service stops once a pass over the queues is done.
 */
public class AttachmentSendingService extends Service {

	private static final String TAG = "AttachmentSendingService";
	private static String SOAP_ACTION_UPLOAD = "Synergy.CRM/UploadAttachment";
	private static String METHOD_NAME_UPLOAD = "UploadAttachment";

	DatabaseHelper dbHelper;
	SharedPreferences preferences;
	String guid, URL;
	// A start that arrives while a pass runs asks for one more pass, so a row queued meanwhile
	// is not left behind.
	boolean sending, startedAgain;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sending) {
			startedAgain = true;
		} else {
			sending = true;
			new UploadAttachments().execute();
		}
		return START_NOT_STICKY;
	}

	public class UploadAttachments extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			guid = preferences.getString("GUID", "");
			URL = preferences.getString("URL_LINK", "");
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("Select * from file_attachments", null);
			while (cursor.moveToNext()) {
				if (upload(cursor.getString(cursor.getColumnIndex("TICKET_NO")),
						cursor.getString(cursor.getColumnIndex("ATM_ID")),
						cursor.getString(cursor.getColumnIndex("IMAGE_PATH")),
						cursor.getString(cursor.getColumnIndex("SOURCE")),
						cursor.getString(cursor.getColumnIndex("COMMENTS")))) {
					sqLiteDatabase.execSQL("DELETE FROM file_attachments WHERE SRNO=?",
							new Object[]{cursor.getString(cursor.getColumnIndex("SRNO"))});
				}
			}
			cursor.close();

			// Questionnaire images name their question in the comments.
			cursor = sqLiteDatabase.rawQuery("Select * from tbl_questionnaire_file_attached", null);
			while (cursor.moveToNext()) {
				if (upload(cursor.getString(cursor.getColumnIndex("TICKET_NO")),
						cursor.getString(cursor.getColumnIndex("ATM_ID")),
						cursor.getString(cursor.getColumnIndex("IMAGE_PATH")),
						"Questionnaire",
						cursor.getString(cursor.getColumnIndex("QUESTION_CODE")))) {
					sqLiteDatabase.execSQL("DELETE FROM tbl_questionnaire_file_attached WHERE SRNO=?",
							new Object[]{cursor.getString(cursor.getColumnIndex("SRNO"))});
				}
			}
			cursor.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			sending = false;
			if (startedAgain) {
				startedAgain = false;
				sending = true;
				new UploadAttachments().execute();
			} else {
				stopSelf();
			}
		}
	}

	/**
	 * Sends one file with its ticket and source. True only when the server answers with a
	 * Result.
	 */
	boolean upload(String ticketNo, String atmId, String path, String source, String comments) {
		try {
			SoapObject request = new SoapObject(Utils.NAMESPACE, METHOD_NAME_UPLOAD);
			request.addProperty("guid", guid);
			request.addProperty("TicketNo", ticketNo);
			request.addProperty("ATMID", atmId);
			request.addProperty("FileName", new File(path).getName());
			request.addProperty("Source", source);
			request.addProperty("Comments", comments);
			request.addProperty("FileData", readFile(path));
			String response = new AttachmentConnection().checkprogress(request, SOAP_ACTION_UPLOAD, URL);
			Log.i(TAG, "Upload " + path + " = " + response);
			return new JSONObject(response).has("Result");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The file's bytes; none when it cannot be read, which the server refuses. */
	byte[] readFile(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
