package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.obnedor.apparcrm.adapter.CallAcceptedAdapter;
import com.obnedor.apparcrm.adapter.CallCloseAdapter;
import com.obnedor.apparcrm.adapter.CallRejectedAdapter;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class NewPendingCalls extends Activity {

	/**
	 * Builds the action menu for the tapped call: id 1 uses the reject adapter, id 2 the accept
	 * adapter and id 3 the close adapter. Any other id returns null, so the Activity shows no
	 * dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.categorydialog,
				(ViewGroup) findViewById(R.id.layout_root));

		GridView gridview = (GridView) layout.findViewById(R.id.gridview);

		switch (id) {
		case 1:
			callRejectedAdapter = new CallRejectedAdapter(this);
			final Integer[] categoryContentCallReject = callRejectedAdapter.categoryContentCallReject;
			// Only this menu forces two columns; the other menus keep the column count set in the
			// layout.
			gridview.setNumColumns(2);
			gridview.setAdapter(callRejectedAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int selectedPosition, long id) {

					// The branch is picked by comparing the tapped entry with a fixed slot of the
					// adapter's array, so the slot order in each adapter decides which action
					// every grid cell runs.
					if (categoryContentCallReject[selectedPosition] == categoryContentCallReject[0]) {

						// The listener reads the shared dialog field when it is tapped, not when
						// it is created, so it dismisses whichever dialog was assigned last.
						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						accepted.putExtra("ActivityType", "Call Accepted");
						startActivity(accepted);

					} else if (categoryContentCallReject[selectedPosition] == categoryContentCallReject[1]) {
						// Call details need the network; without it, only an alert is shown and no
						// activity starts.
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							Intent details = new Intent(NewPendingCalls.this,
									CallDetails.class);
							details.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(details);
						} else {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder.setMessage(R.string.please_check_your_network_connection);
							// Not cancelable, so the alert closes only through its OK button,
							// whose handler does nothing beyond closing.
							builder.setCancelable(false);

							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.show();
						}
					}
				}
			});

			builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
			builder.setView(layout);
			dialog = builder.create();
			// A transparent background lets the inflated layout supply its own look instead of the
			// theme's frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			break;

		case 2:
			callAcceptedAdapter = new CallAcceptedAdapter(this);
			final Integer[] categoryContentCallAccept = callAcceptedAdapter.categoryContentCallAccept;
			gridview.setAdapter(callAcceptedAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int selectedPosition, long id) {

					// Slots 0 and 1 both open CallAccepted; only the ActivityType extra tells that
					// screen whether the call was accepted or rejected.
					if (categoryContentCallAccept[selectedPosition] == categoryContentCallAccept[0]) {

						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						accepted.putExtra("ActivityType", "Call Accepted");
						startActivity(accepted);

					} else if (categoryContentCallAccept[selectedPosition] == categoryContentCallAccept[1]) {
						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						accepted.putExtra("ActivityType", "Call Rejected");
						startActivity(accepted);
					} else if (categoryContentCallAccept[selectedPosition] == categoryContentCallAccept[2]) {
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							Intent details = new Intent(NewPendingCalls.this,
									CallDetails.class);
							details.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(details);
						} else {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder.setMessage(R.string.please_check_your_network_connection);
							builder.setCancelable(false);

							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.show();
						}
					}
				}
			});
			builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
			builder.setView(layout);
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			break;
		case 3:

			callCloseAdapter = new CallCloseAdapter(this);
			final Integer[] categoryContentCallClose = callCloseAdapter.categoryContentCallClose;
			gridview.setAdapter(callCloseAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int selectedPosition, long id) {

					if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[0]) {
						// type must be set before this runs, because a null type throws
						// NullPointerException here. "SLM" opens CallClose_Activity, and any other
						// value opens NewCallClose_Activity with identical extras.
						if (type.equals("SLM")) {
							dialog.dismiss();
							Intent NewCall = new Intent(NewPendingCalls.this,
									CallClose_Activity.class);
							NewCall.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("ATMID",
									atmid[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("CallDate",
									calldate[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("pageno", pageNo.getText()
									.toString().trim());
							NewCall.putExtra("questionType",
									CallType[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("Ques_Chk",
									QuestionChk[Integer.parseInt(tinyDB
											.getString("POSITION"))]);

							startActivity(NewCall);
						} else {

							dialog.dismiss();
							Intent NewCall = new Intent(NewPendingCalls.this,
									NewCallClose_Activity.class);
							NewCall.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("ATMID",
									atmid[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("CallDate",
									calldate[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("pageno", pageNo.getText()
									.toString().trim());
							NewCall.putExtra("questionType",
									CallType[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("Ques_Chk",
									QuestionChk[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(NewCall);

						}
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[1]) {
						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						accepted.putExtra("ActivityType", "Followup");
						startActivity(accepted);
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[2]) {
						dialog.dismiss();
						System.out.println("Attach File");
						Intent attach = new Intent(NewPendingCalls.this,
								FileAttach.class);
						attach.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						attach.putExtra("atmID", atmid[Integer.parseInt(tinyDB
								.getString("POSITION"))]);
						attach.putExtra("pageno", pageNo.getText().toString()
								.trim());
						// col1 is passed unchanged as ATM_Text; it is null unless it was assigned
						// before this point.
						attach.putExtra("ATM_Text", col1);
						startActivity(attach);
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[3]) {
						dialog.dismiss();
						Intent i = new Intent(NewPendingCalls.this,
								CaptureSignature.class);
						i.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						i.putExtra("atmID", atmid[Integer.parseInt(tinyDB
								.getString("POSITION"))]);
						i.putExtra("pageno", pageNo.getText().toString().trim());
						i.putExtra("sign", "NewUser");
						// Request code 1 identifies the signature result when it returns to this
						// Activity.
						startActivityForResult(i, 1);
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[4]) {
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							Intent details = new Intent(NewPendingCalls.this,
									CallDetails.class);
							details.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(details);
						} else {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder.setMessage(R.string.please_check_your_network_connection);
							builder.setCancelable(false);

							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.show();
						}
					}

				}
			});
			builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
			builder.setView(layout);
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Fills the list for one page from the pendingcalls table. The lists are cleared first so rows
	 * from the previously shown page never mix into the index-aligned arrays built below.
	 */
	public void loadallocatelist(String pageNumber) {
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

		SQLiteDatabase readDb = dbHelper.getReadableDatabase();
		Cursor c = readDb.rawQuery("Select * from " + "pendingcalls"
				+ " where " + "PAGE_NUMBER" + " = ?",
				new String[] { String.valueOf(pageNumber) });
		System.out.println("Read db = " + c);
		System.out.println("Page Number = " + pageNumber);

		String ticketNumber, atmID, bankName, callDate, latitudeValue, longitudeValue, severityValue, responseTime;
		String resolutionTime, currentActivity, lockActivityValue, callAcceptedValue, calltype, subCallType, substatus, address, questionChk;
		String total_Calls;

		c.moveToFirst();
		System.out.println("Total Pages " + total_Pages);

		while (!c.isAfterLast()) {

			// Every row carries the page totals, so the labels end up showing the last row's
			// values. On a page with no rows they keep whatever they showed before.
			total_Calls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
			String total_page = c.getString(c.getColumnIndex("TOTAL_PAGES"));

			rec.setText(total_Calls);
			viewTotalPage.setText(total_page);
			total_Pages = total_page;
			totalCalls = total_Calls;
			// getColumnIndex returns -1 for a column name the table lacks, and getString(-1) then
			// throws, so these names must match the pendingcalls schema exactly.
			ticketNumber = c.getString(c.getColumnIndex("TICKET_NUMBER"));
			atmID = c.getString(c.getColumnIndex("ATM_ID"));
			bankName = c.getString(c.getColumnIndex("BANK_NAME"));
			callDate = c.getString(c.getColumnIndex("CALL_DATE"));
			latitudeValue = c.getString(c.getColumnIndex("LATITUDE"));
			longitudeValue = c.getString(c.getColumnIndex("LONGITUDE"));
			severityValue = c.getString(c.getColumnIndex("SEVERITY"));
			responseTime = c.getString(c.getColumnIndex("RES_TIME"));
			resolutionTime = c.getString(c.getColumnIndex("RESOL_TIME"));
			currentActivity = c.getString(c.getColumnIndex("C_ACTIVITY"));
			lockActivityValue = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
			callAcceptedValue = c.getString(c.getColumnIndex("CALL_ACCEPTED"));
			calltype = c.getString(c.getColumnIndex("CALL_TYPE"));
			subCallType = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
			substatus = c.getString(c.getColumnIndex("SUBSTATUS"));
			address = c.getString(c.getColumnIndex("ADDRESS"));
			questionChk = c.getString(c.getColumnIndex("QUESTION_CHECK"));
			c.getString(c.getColumnIndex("SP_REQ"));
			c.getString(c.getColumnIndex("ATTACHMENT"));

			listTicketNumber.add(ticketNumber);
			listATMId.add(atmID);
			listBank.add(bankName);
			listCallDate.add(callDate);
			listLatitude.add(latitudeValue);
			listLongitude.add(longitudeValue);
			listSeverity.add(severityValue);
			listResTime.add(responseTime);
			listResolTime.add(resolutionTime);
			listCallType.add(calltype);
			listCurrentActivity.add(currentActivity);
			listLockActivity.add(lockActivityValue);
			listCallAccepted.add(callAcceptedValue);
			listSubCallType.add(subCallType);
			listSubStatus.add(substatus);
			listAddress.add(address);
			list_ques_chk.add(questionChk);
			c.moveToNext();
		
		}

		int count = c.getCount();
		c.close();
		readDb.close();

		// The arrays are filled from the lists in the same order, so ticketNo[i], atmid[i],
		// QuestionChk[i] and the others all refer to the row that was i-th in the cursor.
		ticketNo = listTicketNumber
				.toArray(new String[listTicketNumber.size()]);
		atmid = listATMId.toArray(new String[listATMId.size()]);
		bank = listBank.toArray(new String[listBank.size()]);
		calldate = listCallDate.toArray(new String[listCallDate.size()]);
		latitude = listLatitude.toArray(new String[listLatitude.size()]);
		longitude = listLongitude.toArray(new String[listLongitude.size()]);
		severity = listSeverity.toArray(new String[listSeverity.size()]);
		resTime = listResTime.toArray(new String[listResTime.size()]);
		resolTime = listResolTime.toArray(new String[listResolTime.size()]);
		CallType = listCallType.toArray(new String[listCallType.size()]);
		cAct = listCurrentActivity.toArray(new String[listCurrentActivity
				.size()]);
		lockActivity = listLockActivity.toArray(new String[listLockActivity
				.size()]);
		callAccepted = listCallAccepted
				.toArray(new String[listCallAccepted.size()]);
		SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
		SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
		Address = listAddress.toArray(new String[listAddress.size()]);
		QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

		ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		// QuestionChk and cAct are not put in the row map; QuestionChk is only read back by index
		// when opening a close screen.
		for (int i = 0; i < ticketNo.length; i++) {
			map = new HashMap<String, String>();
			map.put("mATMID", atmid[i]);
			map.put("mCallDate", calldate[i]);
			map.put("mBank", bank[i]);
			map.put("mSeverity", severity[i]);
			map.put("mResponseTime", resTime[i]);
			map.put("mResolutionTime", resolTime[i]);
			map.put("mCalltype", CallType[i]);
			System.out.println("Check = " +lockActivity[i]);
			map.put("mLockActivity", lockActivity[i]);
			map.put("mCallAcceptedIcon", callAccepted[i]);
			map.put("mSubCalltype", SubCallType[i]);
			map.put("mSubstatus", SubStatus[i]);
			map.put("mAddress", Address[i]);
			map.put("mLatitude", latitude[i]);
			map.put("mLongitude", longitude[i]);

			System.out.println(" 5 Time ");
			System.out.println("Call Accepted " + callAccepted[i]);
			oslist.add(map);
			System.out.println("/n Offline " + oslist);
			adapter = new PendingCallsAdapter(NewPendingCalls.this, oslist);
		}
		readDb.close();
		mListView.setAdapter(adapter);

		// With zero rows the loop never assigns the adapter, so the field keeps its earlier value,
		// which is null if no page has loaded yet.
		if (count > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	

	// change language
	private void setLocale(String lang) {
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		// A fresh Configuration is passed, so only the locale is set on it here.
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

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

	DatabaseHelper dbHelper;

	ListView mListView;

	PendingCallsAdapter adapter;

	CallCloseAdapter callCloseAdapter;
	CallAcceptedAdapter callAcceptedAdapter;

	/**
	 * Parallel arrays built by loadallocatelist: index i in every array describes the same
	 * pendingcalls row. They are replaced whenever another page loads, so a stored POSITION only
	 * holds for the page it was taken from.
	 */
	String[] ticketNo, atmid, bank, calldate, latitude, longitude, severity,
			resTime, resolTime, CallType, cAct, lockActivity, callAccepted,
			SubCallType, SubStatus, Address, QuestionChk;

	/**
	 * total_Pages and totalCalls hold the raw strings read from the last loaded row, not parsed
	 * numbers.
	 */
	String col1, total_Pages, type, totalCalls;

	/**
	 * Refreshed from cd just before each network-dependent action, so it reflects the state at tap
	 * time.
	 */
	Boolean isInternetPresent = false;

	ConnectionDetector cd;

	TinyDB tinyDB;

	CallRejectedAdapter callRejectedAdapter;

	TextView pageNo, viewTotalPage, rec;

	Dialog dialog;

}
