package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NewPendingCalls extends Activity {

	PendingDBAapter pDB;
	DatabaseHelper dbHelper;

	// variable declaration for pending spare request
	private static String NAMESPACE, URL;
	private static String METHOD_NAME_SPARE_REQ = "GetSpareConsume";
	private static String SOAP_ACTION_SPARE_REQ = "Synergy.CRM/GetSpareConsume";

	// Initiate variables for creating list
	String[] bank, ticketNo, atmid, calldate, severity, resTime, resolTime, cAct,
			callAccepted, CallType, SubCallType, SubStatus, lockActivity, Address, QuestionChk, latitude, longitude;

	// ArrayList declared which will show data in ListView
	ArrayList<String> listTicketNumber = new ArrayList<String>();
	ArrayList<String> listATMId = new ArrayList<String>();
	ArrayList<String> listBank = new ArrayList<String>();
	ArrayList<String> listCallDate = new ArrayList<String>();
	ArrayList<String> listLatitude = new ArrayList<String>();
	ArrayList<String> listLongitude = new ArrayList<String>();
	ArrayList<String> listSeverity = new ArrayList<String>();
	ArrayList<String> listResTime = new ArrayList<String>();
	ArrayList<String> listResolTime = new ArrayList<String>();
	ArrayList<String> listCurrentActivity = new ArrayList<String>();
	ArrayList<String> listLockActivity = new ArrayList<String>();
	ArrayList<String> listCallAccepted = new ArrayList<String>();
	ArrayList<String> listCallType = new ArrayList<String>();
	ArrayList<String> listSubCallType = new ArrayList<String>();
	ArrayList<String> listSubStatus = new ArrayList<String>();
	ArrayList<String> listAddress = new ArrayList<String>();
	ArrayList<String> list_ques_chk = new ArrayList<String>();
	ArrayList<String> listFrCallType = new ArrayList<String>();
	ArrayList<String> listFrSubCallType = new ArrayList<String>();
	ArrayList<String> listFrSubStatus = new ArrayList<String>();
	PendingCallsAdapter adapter;
	ListView mListView;
	TextView viewTotalPage, rec, pageNo;

	String total_Pages, totalCalls;

	/**
	 * This task sends the session guid in params[0] to GetSpareConsume over SOAP. On a
	 * "MyPendingList" reply it replaces the local tbl_spare_request rows, and on an "Exception"
	 * reply it shows an alert.
	 */
	class SpareLoadingProcess extends AsyncTask<String, String, String> {
		String pa;
		ProgressDialog progressDialogs;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String res = null;
			try {
				System.out.println("URL = " + URL);

				params[0].trim();

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SPARE_REQ);
				request.addProperty("guid", params[0]);

				Connection con = new Connection();
				// res stays null if building or sending the request throws, and onPostExecute then
				// reports that the server could not be reached.
				res = con.checkprogress(request, SOAP_ACTION_SPARE_REQ, URL);
				System.out.println("spare pending list RESULT = " + res);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				System.out.println("spare pending list Post Execute Call ");
				JSONObject obj = new JSONObject(result);
				if (obj.has("MyPendingList")) {

					// This opens the "aparcrm" database at version 4 and stores the helper in
					// dbHelper, which UpdateDBRecords also uses. The inserts below go through pDB,
					// not db1.
					dbHelper = new DatabaseHelper(NewPendingCalls.this, "aparcrm", null, 4);
					SQLiteDatabase db1 = dbHelper.getReadableDatabase();
					// Every row of tbl_spare_request is removed before the new entries go in, so
					// after a full pass the table holds only the latest "MyPendingList" reply.
					db1.execSQL("DELETE FROM tbl_spare_request");

					System.out.println("DB Delete Called");
					JSONArray jsonArray = obj.getJSONArray("MyPendingList");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonO = jsonArray.getJSONObject(i);

						// getString throws JSONException when any of these ten keys is missing.
						// The loop stops there, and entries inserted before it stay in the table.
						pDB.insertSpareEntry(jsonO.getString("TicketNo"), jsonO.getString("RequestNo"),
								jsonO.getString("RequestDate"), jsonO.getString("PartNo"),
								jsonO.getString("PartDescription"), jsonO.getString("Quantity"),
								jsonO.getString("Serialized"), jsonO.getString("Itemcode"),
								jsonO.getString("Consumable"), jsonO.getString("InwardQty"));

					}

				} else if (obj.has("Exception")) {
					String EXception = obj.getString("Exception");
					// "No Records to Display" is silent: nothing is deleted or shown, so the table
					// keeps its earlier rows.
					if (!EXception.equals("No Records to Display")) {
						// This dialog cannot be cancelled. OK opens LoginActivity with
						// FLAG_ACTIVITY_CLEAR_TOP and "finishingallact" set to "yes", then
						// overwrites the stored GUID.
						if (EXception.equals("Invalid Session")) {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(NewPendingCalls.this);
							// set the message to display
							alertbox.setMessage(EXception);
							alertbox.setCancelable(false);
							// add a neutral button to the alert box and assign
							// a
							// click listener
							alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent logini = new Intent(NewPendingCalls.this, LoginActivity.class);
									logini.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									logini.putExtra("finishingallact", "yes");
									startActivity(logini);

									SharedPreferences sharedPref = PreferenceManager
											.getDefaultSharedPreferences(NewPendingCalls.this);
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("GUID", "");
									editor.commit();

								}
							});
							// show it
							alertbox.show();
						} else {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(NewPendingCalls.this);
							// set the message to display
							alertbox.setMessage(EXception);
							alertbox.setCancelable(false);
							// add a neutral button to the alert box and assign
							// a
							// click listener
							alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							// show it
							alertbox.show();
						}
					}
				}

			} catch (JSONException e) {
				// Malformed replies are only logged, and the user sees no message.
				e.printStackTrace();

			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(NewPendingCalls.this, R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewPendingCalls.this, R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Task Name  : UpdateDBRecords
	 * Description : Loads one page of pending calls from the local database and shows it in the list
	 */
	public class UpdateDBRecords extends AsyncTask<String, String, String> {
		ProgressDialog progressDialogs;
		int columnCount = 0;
		String pnumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// If the window is no longer valid, BadTokenException is caught and the task goes
				// on loading without a dialog.
				progressDialogs = new ProgressDialog(NewPendingCalls.this);
				progressDialogs.setMessage(getResources().getString(R.string.please_wait));
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// This reads dbHelper, which is assigned in SpareLoadingProcess.onPostExecute in this
			// class. It must be non-null before this task runs.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String query = "Select * from pendingcalls where PAGE_NUMBER = ?";
			// params[0] is the page number, bound as a string and matched against PAGE_NUMBER.
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(params[0]) });
			// This is the number of rows on the page. onPostExecute rebuilds the list only when it
			// is above zero.
			columnCount = cursor.getCount();
			try {

				System.out.println("Offline mode");
				// The lists are cleared only when the page has rows. An empty page leaves the
				// previous page's data in the lists, and onPostExecute then keeps the current
				// adapter.
				if (cursor.getCount() > 0) {
					listTicketNumber.clear();
					listATMId.clear();
					listBank.clear();
					listCallDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listSeverity.clear();
					listResTime.clear();
					listResolTime.clear();

					listCallType.clear();
					listCurrentActivity.clear();
					listLockActivity.clear();
					listCallAccepted.clear();
					listSubCallType.clear();
					listSubStatus.clear();
					listAddress.clear();
					list_ques_chk.clear();
					listFrCallType.clear();
					listFrSubCallType.clear();
					listFrSubStatus.clear();

					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {

						// TOTAL_CALLS and TOTAL_PAGES are repeated on every row, and the values
						// from the last row read are the ones shown.
						String pg = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
						String tP = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
						pnumber = cursor.getString(cursor.getColumnIndex("PAGE_NUMBER"));
						total_Pages = tP;
						totalCalls = pg;

						String ticketnumber = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
						String atmID = cursor.getString(cursor.getColumnIndex("ATM_ID"));
						String bank = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
						String calldate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
						String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
						String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
						String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
						String resTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
						String resolTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));

						String cAct = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
						String lockActivity = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
						String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));
						String CallType = cursor.getString(cursor.getColumnIndex("CALL_TYPE"));
						String SubCallType = cursor.getString(cursor.getColumnIndex("SUBCALL_TYPE"));
						String SubStatus = cursor.getString(cursor.getColumnIndex("SUBSTATUS"));
						String Address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
						String QuestionCheck = cursor.getString(cursor.getColumnIndex("QUESTION_CHECK"));
						String FrCallType = cursor.getString(cursor.getColumnIndex("FR_CALL_TYPE"));
						String FrSubCallType = cursor.getString(cursor.getColumnIndex("FR_SUBCALL_TYPE"));
						String FrSubStatus = cursor.getString(cursor.getColumnIndex("FR_SUBSTATUS"));

						// All columns of a row are read before any add, so a failing read cannot
						// leave the lists with different lengths.
						listTicketNumber.add(ticketnumber);
						listATMId.add(atmID);
						listBank.add(bank);
						listCallDate.add(calldate);
						listLatitude.add(latitude);
						listLongitude.add(longitude);
						listSeverity.add(severity);
						listResTime.add(resTime);
						listResolTime.add(resolTime);
						listCallType.add(CallType);
						listCurrentActivity.add(cAct);
						listLockActivity.add(lockActivity);
						listCallAccepted.add(callAccepted);
						listSubCallType.add(SubCallType);
						listSubStatus.add(SubStatus);
						listAddress.add(Address);
						list_ques_chk.add(QuestionCheck);
						listFrCallType.add(FrCallType);
						listFrSubCallType.add(FrSubCallType);
						listFrSubStatus.add(FrSubStatus);

						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor and database are closed even when a read throws. In that case the
				// lists keep whatever rows were added before the failure.
				cursor.close();
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// These fields are only overwritten when a page has rows. After an empty page, the
				// totals and page number from the last loaded page are shown, or null if nothing
				// was loaded yet.
				viewTotalPage.setText(total_Pages);
				rec.setText(totalCalls);
				pageNo.setText(pnumber);

				if (columnCount > 0) {

					// Convert lists to arrays
					ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
					atmid = listATMId.toArray(new String[listATMId.size()]);
					bank = listBank.toArray(new String[listBank.size()]);
					calldate = listCallDate.toArray(new String[listCallDate.size()]);
					latitude = listLatitude.toArray(new String[listLatitude.size()]);
					longitude = listLongitude.toArray(new String[listLongitude.size()]);
					severity = listSeverity.toArray(new String[listSeverity.size()]);
					resTime = listResTime.toArray(new String[listResTime.size()]);
					resolTime = listResolTime.toArray(new String[listResolTime.size()]);

					CallType = listCallType.toArray(new String[listCallType.size()]);
					cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
					lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
					callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
					SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
					SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
					Address = listAddress.toArray(new String[listAddress.size()]);
					QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

					// ---------Call List Insertion ------------- //
					ArrayList<HashMap<String, String>> AllList = new ArrayList<HashMap<String, String>>();
					// Each list holds one entry per row, so index i is valid in every array and
					// list. The Fr lists are read directly because they have no array copies.
					for (int i = 0; i < ticketNo.length; i++) {

						HashMap<String, String> listMap = new HashMap<String, String>();

						listMap.put("mATMID", atmid[i]);
						listMap.put("mCallDate", calldate[i]);
						listMap.put("mBank", bank[i]);
						listMap.put("mSeverity", severity[i]);
						listMap.put("mResponseTime", resTime[i]);
						listMap.put("mResolutionTime", resolTime[i]);
						listMap.put("mCalltype", CallType[i]);
						listMap.put("mLockActivity", lockActivity[i]);
						listMap.put("mCallAcceptedIcon", callAccepted[i]);
						listMap.put("mSubCalltype", SubCallType[i]);
						listMap.put("mSubstatus", SubStatus[i]);
						listMap.put("mAddress", Address[i]);
						listMap.put("mLatitude", latitude[i]);
						listMap.put("mLongitude", longitude[i]);
						listMap.put("mFrCalltype", listFrCallType.get(i));
						listMap.put("mFrSubCalltype", listFrSubCallType.get(i));
						listMap.put("mFrSubstatus", listFrSubStatus.get(i));

						AllList.add(listMap);
					}
					adapter = new PendingCallsAdapter(NewPendingCalls.this, AllList);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				showOfflineIcon();
				progressDialogs.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.sorry_update_database_server, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
