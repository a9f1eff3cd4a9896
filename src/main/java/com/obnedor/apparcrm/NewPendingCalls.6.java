package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import org.ksoap2.serialization.SoapObject;

public class NewPendingCalls extends Activity {

	private static String METHOD_NAME_REPAIR = "RepairCompleted";
	private static String METHOD_NAME_STATUS = "UpdateActivity";
	private static String NAMESPACE;
	private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
	private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
	private static String URL;
	DatabaseHelper dbHelper;
	String guid, fromDate, toDate, callType,  field, wildCard, fieldText, displayCalls,
			page_number, subcallType, address, substatus;
	LinearLayout llCloudSync;
	TextView tvPendingForUpdate;

	/**
	 * Sends a pending call update (first stage or call closure) to the server
	 * and refreshes the local pending-calls table afterwards.
	 */
	public class UpdateFromDB extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogbar;
		/**
		 * These are set in doInBackground and read again in onPostExecute, which needs whichStage
		 * and the ticket number to pick which local rows to reset.
		 */
		String whichStage = null,guidValue = null, getTicketNumber = null, getStageLevel = null, getNetworkStatus = null,
				getStageLevelDate = null,getCashRet=null, getCameraStatus=null,getReason=null,getBitmap=null,getImageName=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogbar = new ProgressDialog(NewPendingCalls.this);
			progressDialogbar.setMessage(getResources().getString(R.string.please_wait));
			// The dialog cannot be dismissed by the user, so the screen stays blocked until
			// onPostExecute finishes.
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String pendinglist = null;
			try {
				// FirstStage reads only indexes 0 to 5, so six params are enough for that stage.
				whichStage = params[0];
				guidValue = params[1];
				getTicketNumber = params[2];
				getStageLevel = params[3];
				getNetworkStatus = params[4];
				getStageLevelDate = params[5];

					if (whichStage.equals("FirstStage")) {
						/*********** to upload the status *************/
						SoapObject request = new SoapObject(NAMESPACE,
								METHOD_NAME_STATUS);
						System.out.println("FIRST STAGE UPDATING TO SERVER");
						request.addProperty("guid", guidValue);
						request.addProperty("SRNo", getTicketNumber);
						request.addProperty("Action", getStageLevel);
						request.addProperty("NetworkStatus", getNetworkStatus);
						request.addProperty("ActivityDate", getStageLevelDate);

						Log.i("PendingCals ", " SRNo "+getTicketNumber);
						Log.i("PendingCals ", " Action "+getStageLevel);
						Log.i("PendingCals ", " NetworkStatus "+getNetworkStatus);
						Log.i("PendingCals ", " ActivityDate "+getStageLevelDate);

						pendinglist = new Connection().checkprogress(request,
								SOAP_ACTION_STATUS, URL);
					}

				else if (whichStage.equals("CloseStage")) {
						// CloseStage expects at least 19 params, indexes 0 to 18, in the order
						// read below; fewer throws, which the catch turns into a null result.
						Log.i("PendingCalls", "Traced Using "+params[11]);
						// CLOSED CALL
						SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
						request.addProperty("guid", params[1]);
						request.addProperty("SrNo", params[2]);
						request.addProperty("ResponseCategory", params[3]);
						request.addProperty("Comments", params[4]);
						request.addProperty("SparesUsed", params[5]);
						request.addProperty("NetworkStatus", params[6]);
						request.addProperty("ActivityDate", params[7]);
						request.addProperty("EngineerOnSite", params[8]);
						request.addProperty("latitude", params[9]);
						request.addProperty("longitude", params[10]);
						request.addProperty("TracedUsing", params[11]);
						request.addProperty("ReturnVisit", params[12]);
						request.addProperty("TravelKMs", params[13]);
						request.addProperty("UnProductiveVisit", params[14]);
						request.addProperty("SubStatus", params[15]);
						request.addProperty("IdleHours", params[16]);
						request.addProperty("IdleMiniutes", params[17]);
						request.addProperty("IdleReason", params[18]);

						pendinglist = new Connection().checkprogress(request,
								SOAP_ACTION_REPAIR, URL);
						System.out.println("Close call Result "+pendinglist);
					}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a short params array, ends with pendinglist still null,
				// and onPostExecute still runs with that result.
				return pendinglist;
			}

			try {
				System.out.println("pendinglist = " + pendinglist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pendinglist;
		}

		@Override
		protected void onPostExecute(String result) {

			SQLiteDatabase readDB = dbHelper.getReadableDatabase();
			if (whichStage.equals("FirstStage")) {

				// An empty STAGE takes this ticket out of the "Stage != ''" count below, so it no
				// longer shows as pending for update.
				readDB.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
						new Object[] { getTicketNumber });
				System.out.println("FIRST STAGE TABLE UPDATED");

				// The list is reloaded with the activity's current filter fields, passed in this
				// fixed order.
				String[] params = { guid, fromDate, toDate, callType,
						field, wildCard, fieldText, displayCalls,
						page_number, subcallType, address, substatus };

					System.out.println("Online mode");
					LoadingProcess listArgs = new LoadingProcess();
					listArgs.execute(params);

					 questionnaire questionnaireCall = new questionnaire();
					 questionnaireCall.execute();

			}
			else if (whichStage.equals("CloseStage")) {

				// This empties the whole closecall table, not only the rows for this ticket.
				readDB.execSQL("DELETE FROM closecall");
				readDB.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
						new Object[] { getTicketNumber });

				System.out.println("Close STAGE TABLE UPDATED");

				String[] params = { guid, fromDate, toDate, callType,
						field, wildCard, fieldText, displayCalls,
						page_number, subcallType, address, substatus };


					System.out.println("Online mode");
					LoadingProcess listArgs = new LoadingProcess();
					listArgs.execute(params);

					 questionnaire questionnaireCall = new questionnaire();
					 questionnaireCall.execute();
			}

			readDB.close();

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Rows whose Stage is NULL are not counted either, since a comparison with NULL is
			// never true in SQL.
			Cursor c1 = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
			Log.i("PendingCalls", "Pending For Update "+c1);
			// Count(*) yields a single row; the count itself is in its first column
			int pendingCount = c1.moveToFirst() ? c1.getInt(0) : 0;
			// At zero the sync bar is hidden, and the counter text keeps its old value.
			if(pendingCount > 0)
				tvPendingForUpdate.setText(Integer.toString(pendingCount));
			else
				llCloudSync.setVisibility(View.GONE);
			db.close();

			progressDialogbar.dismiss();
		}
	}

}
