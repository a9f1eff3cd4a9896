package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

// Activity listing the pending calls. Covers the GPS and permission checks,
// the activity lifecycle callbacks, and the background tasks that send stage
// updates to the server and reload the pending-calls list.
public class PendingCalls extends Activity {

	LocationManager locationManager;
	private static String URL;
	
	Boolean isInternetPresent = false;
	private static String NAMESPACE;
	private static String METHOD_NAME_PENDING = "GetPendingCall";
	private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";

	private static String METHOD_NAME_REPAIR = "RepairCompleted";
	private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
	private static String METHOD_NAME_STATUS = "UpdateActivity";
	private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
	DatabaseHelper dbHelper;
	ProgressDialog progressDialog1;
	ConnectionDetector cd;

	// ArrayList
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

	// String
	String guid;
	String fromDate, toDate, callType, field, wildCard, fieldText,
			displayCalls, page_number;
	
	@SuppressWarnings("unused")
	private void showGPSDisabledAlertToUser() {
		
		Intent i = new Intent(this,GPSDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)){
			permissionsNeeded.add("GPS");}
		
		
		// A request goes out only when something is missing; the answer arrives in
		// onRequestPermissionsResult.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);

			}
			// Request code 124 must match the case handled in onRequestPermissionsResult.
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),124);
				
			return;
		}

	}

	/**
	 * Adds the permission to the list whenever it is not granted. Returns false only when it is
	 * not granted and no rationale should be shown; returns true when it is granted or a rationale
	 * is due.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	
	 @Override
		public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
			switch (requestCode) {
			case 124: {
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Seeding the map with GRANTED means a result that omits fine location, such as an
				// empty permissions array, counts as granted and does not close the screen.
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				
				// A denied location permission closes the screen.
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			}
		}
	
		private void showMessageOKCancel(String message,DialogInterface.OnClickListener okListener) {
			new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).create().show();
		}

	PendingDBAapter pDB;
	ListView mListView;
	PendingCallsAdapter adapter;
	BroadcastReceiver receiver;
	Button next, previous;
	TextView pageNo;
	TextView rec,viewTotalPage;
	
	String[] cAct;
	String[] lockActivity;
	String[] callAccepted;

	String[] ticketNo;
	String[] atmid;
	String[] bank;
	String[] calldate;
	String[] severity;
	String[] resTime;
	String[] resolTime;
	String[] latitude;
	String[] longitude;
	LinearLayout llCloudSync;
	TextView tvPendingForUpdate;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so updates arrive only while the screen is
		// visible. The action string must match the one the broadcast is sent with.
		LocalBroadcastManager.getInstance(this).registerReceiver( receiver,
				new IntentFilter("com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED"));

		
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDB.close();
		// broadReceiver is removed from this Activity's own context, not LocalBroadcastManager. It
		// must have been registered with registerReceiver on this Activity, or Android throws
		// IllegalArgumentException here.
		unregisterReceiver(broadReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the Activity's window.
		if (progressDialog1 != null) {
			progressDialog1.dismiss();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// GPS is checked on every resume. When it is off, GPSDialog is opened on top.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			System.out.println("GPS Found");
		}else{
			showGPSDisabledAlertToUser();
		}
		
        System.out
				.println("On Resume is Called");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String def = "";
		String linkURL = prefs.getString("URL_LINK", def);
		// An empty preference leaves URL at its previous value. URL is static, so it is shared by
		// every instance.
		if (!linkURL.equalsIgnoreCase("")) {
			URL = linkURL;
			System.out.println("Link" + linkURL);
		}
		String mguid = prefs.getString("GUID", def);
		if (!mguid.equalsIgnoreCase("")) {
			guid = mguid;
			System.out.println("GUID" + guid);
		}
		// The list reloads only when the "changed" flag is set. The flag is cleared only after a
		// request starts, so an offline resume leaves it set and the next resume tries again.
		Boolean mChange = prefs.getBoolean("changed", false);
		if (mChange) {

			// A flagged reload drops all filters and returns to page 1.
			page_number = "1";
			pageNo.setText(page_number);
			fromDate = "";
			toDate = "";
			callType = "";
			field = "";
			wildCard = "";
			fieldText = "";
			displayCalls = "";

			// Same nine-field order that RefreshProcess reads as params[0] to params[8]: guid,
			// from date, to date, call type, field, wildcard, field text, display calls, page
			// number.
			String content[] = { guid, fromDate, toDate, callType, field,
					wildCard, fieldText, displayCalls, page_number };
			isInternetPresent = cd.isConnectingToInternet();
			// check for Internet status
			if (isInternetPresent) {
				// Internet Connection is Present
				// make HTTP requests
				new LoadingProcess().execute(content);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("changed", false);
				editor.commit();

			} else {
				// Internet connection is not present
				// Ask user to connect to Internet
				Toast.makeText(
						getApplicationContext(),
						"Sorry, we couldn't connect to server, please check your internet connection",
						Toast.LENGTH_LONG).show();
			}

		}

	}
	/**
	 * Each broadcast starts both the attachment and the update-check services.
	 */
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	    	  Log.e("Update Receiver", "Broadcast Receiver Started");
	    	  Intent attachService = new Intent(context,AttachmentSendingService.class);
	          context.startService(attachService);
	          Intent intnService = new Intent(context,ChkUpdatesService.class);
	          context.startService(intnService);    	  
	      }
	  };


	  public class UpdateFromDB extends AsyncTask<String, String, String> {

			String whichStage = null;
			String guidValue = null;
			String getTicketNumber = null;
			String getStageLevel = null;
			String getNetworkStatus = null;
			String getStageLevelDate = null;
			String getCashRet = null;
			String getCameraStatus = null;
			String getReason = null;
			String getBitmap = null;
			String getImageName = null;
			ProgressDialog progressDialogbar;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialogbar = new ProgressDialog(PendingCalls.this);
				progressDialogbar.setMessage("Please wait...");
				progressDialogbar.setCancelable(false);
				progressDialogbar.setIndeterminate(true);
				progressDialogbar.show();
			}

			/**
			 * FirstStage needs 6 params: stage, guid, ticket, action, network status, date.
			 * CloseStage needs 19, indexes 0 to 18. Any other stage name sends nothing and returns
			 * null.
			 */
			@Override
			protected String doInBackground(String... params) {
				Connection c = new Connection();
				String pendinglist = null;
				try {
					
					whichStage = params[0];
					guidValue = params[1];
					getTicketNumber = params[2];
					getStageLevel = params[3];
					getNetworkStatus = params[4];
					getStageLevelDate = params[5];

					if(whichStage.equals("FirstStage")){
						
						SoapObject request1 = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
						System.out.println("FIRST STAGE UPDATING TO SERVER");
						request1.addProperty("guid", guidValue);
						request1.addProperty("SRNo", getTicketNumber);
						request1.addProperty("Action", getStageLevel);
						request1.addProperty("NetworkStatus", getNetworkStatus);
						request1.addProperty("ActivityDate", getStageLevelDate);

						pendinglist = c.checkprogress(request1,
								SOAP_ACTION_STATUS, URL);

					}else if(whichStage.equals("CloseStage")){
						
						// params[11] is read before the request is built, so a CloseStage call
						// with fewer than 12 params fails here. The failure lands in the catch
						// below.
						Log.i("PendingCalls UpdateProcess", "Traced Using " + params[11]);

						SoapObject request2 = new SoapObject(NAMESPACE,
								METHOD_NAME_REPAIR);
						request2.addProperty("guid", params[1]); // guid
						request2.addProperty("SrNo", params[2]);
						request2.addProperty("ResponseCategory", params[3]);
						request2.addProperty("Comments", params[4]);
						request2.addProperty("SparesUsed", params[5]);
						request2.addProperty("NetworkStatus", params[6]);
						request2.addProperty("ActivityDate", params[7]);
						request2.addProperty("EngineerOnSite", params[8]);
						request2.addProperty("latitude", params[9]);
						request2.addProperty("longitude", params[10]);
						request2.addProperty("TracedUsing", params[11]);
						request2.addProperty("ReturnVisit", params[12]);
						request2.addProperty("TravelKMs", params[13]);
						request2.addProperty("UnProductiveVisit", params[14]);
						request2.addProperty("SubStatus", params[15]);
						request2.addProperty("IdleHours", params[16]);
						request2.addProperty("IdleMiniutes", params[17]);
						request2.addProperty("IdleReason", params[18]);

						pendinglist = c.checkprogress(request2,
								SOAP_ACTION_REPAIR, URL);
						System.out.println("Close call Result "+pendinglist);

					}
					System.out.println("pendinglist = " + pendinglist);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				return pendinglist;
			}

			/**
			 * The server result is not read here. The local stage is cleared whenever whichStage
			 * matches, including when doInBackground returned null.
			 */
			@Override
			protected void onPostExecute(String result) {
				
				// Writes go through the handle from getReadableDatabase, which SQLiteOpenHelper
				// opens writable when it can.
				SQLiteDatabase dbs = dbHelper.getReadableDatabase();

				if(whichStage.equals("FirstStage")){
					// An empty STAGE marks the ticket as synced. The count below treats only rows
					// with Stage != '' as still pending; SQLite column names ignore case.
					dbs.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
							new Object[] { getTicketNumber });
					System.out.println("FIRST STAGE TABLE UPDATED");
					String newcontent[] = { guid, fromDate, toDate, callType,
							field, wildCard, fieldText, displayCalls, page_number };
					
					System.out.println("Online mode");
					// make HTTP requests
					new LoadingProcess().execute(newcontent); // Make Over all new fresh Connection
					
				}else if(whichStage.equals("CloseStage")){
					// Empties the whole closecall table, not just the row for this ticket.
					dbs.execSQL("DELETE FROM closecall");
					dbs.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
							new Object[] { getTicketNumber });
					System.out.println("Close STAGE TABLE UPDATED");
					String newcontent[] = { guid, fromDate, toDate, callType,
							field, wildCard, fieldText, displayCalls, page_number };
					
					System.out.println("Online mode");
					new LoadingProcess().execute(newcontent); // Make Over all new fresh Connection
				}
				
				// The database is closed and reopened before the pending count is taken.
				dbs.close();
				
				// Count the calls still waiting to be synced.
				dbs = dbHelper.getReadableDatabase();
				
				Cursor images = dbs.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
				images.moveToFirst();
				
				Log.i("PendingCalls", "Pending For Update " + images.getInt(0));
			
				// A nonzero count only updates the number; visibility is left as it was. A zero
				// count hides the sync bar.
				if(images.getInt(0)>0){
					tvPendingForUpdate.setText(Integer.toString(images.getInt(0)));
				}else{
					llCloudSync.setVisibility(View.GONE);
				}
				
				dbs.close();
				progressDialogbar.dismiss();
			}

		}
	/**
	 * Loads one page of pending calls. Params follow the nine-field order used in onResume.
	 */
	public class RefreshProcess extends
			AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogs = new ProgressDialog(PendingCalls.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String pendinglist = null;
			try {
				System.out.println("URL   " + URL);
				String pCallsGuID = params[0];
				System.out.println("Pending " + pCallsGuID);
				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_PENDING);
				request.addProperty("guid", params[0]); // guid
				request.addProperty("CallDtFrom", params[1]);
				request.addProperty("CallDtTo", params[2]);
				request.addProperty("callType", params[3]);
				request.addProperty("Field", params[4]);
				request.addProperty("WildCard", params[5]);
				request.addProperty("FieldText", params[6]);
				request.addProperty("DisplayCalls", params[7]);
				request.addProperty("PageNo", params[8]);

				Connection c = new Connection();
				pendinglist = c.checkprogress(request, SOAP_ACTION_PENDING,
						URL);
				System.out.println("pendinglist = " + pendinglist);

			} catch (Exception e1) {
				Toast.makeText(
						getApplicationContext(),
						"Sorry, we couldn't connect to server, please check your internet connection"+e1,
						Toast.LENGTH_LONG).show();
			}
			return pendinglist;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			
			try {
				
				JSONObject json = new JSONObject (jsonString);

				if (json.has("MyPendingList")) {
					previous.setEnabled(true);
					next.setEnabled(true);

					// The lists are cleared so a new page replaces the old rows instead of
					// appending. All twelve lists get exactly one entry per JSON row, which keeps
					// them index-aligned.
					listTicketNumber.clear();
					listATMId.clear();
					listBank.clear();
					listCallDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listSeverity.clear();
					listResTime.clear();
					listResolTime.clear();
					listCurrentActivity.clear();
					listLockActivity.clear();
					listCallAccepted.clear();
					
					
					JSONArray jArray = json.getJSONArray("MyPendingList");
					// "Result" and "NoOfPages" must be present. A missing key throws JSONException
					// and leaves the list unchanged.
					String result = json.getString("Result");
					String nop = json.getString("NoOfPages");
					
					rec.setText(result);
					viewTotalPage.setText(nop);

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);

						// getString throws if any row lacks one of these keys, which abandons the
						// whole page.
						String tktNumber = jobj.getString("TicketNo");
						listTicketNumber.add(tktNumber);
						
						String aTMID = jobj.getString("ATMID");
						listATMId.add(aTMID);
						
						String bank = jobj.getString("Bank");
						listBank.add(bank);
						
						String callDate = jobj.getString("CallDate");
						listCallDate.add(callDate);
						
						String latitude = jobj.getString("Latitude");
						listLatitude.add(latitude);
						
						String longitude = jobj.getString("Longitude");
						listLongitude.add(longitude);

						String status = jobj.getString("Severity");
						listSeverity.add(status);

						String rTime = jobj.getString("ResponseTime");
						listResTime.add(rTime);
						
						String resolTime = jobj.getString("ResolutionTime");
						listResolTime.add(resolTime);
						
						String cAct = jobj.getString("CurrentActivity");
						listCurrentActivity.add(cAct);

						String lActivity = jobj.getString("LockActivity");
						listLockActivity.add(lActivity);
						
						String cAccepted = jobj.getString("CallAccepted");
						listCallAccepted.add(cAccepted);

					}
					
					System.out.println("Before Buzz");
					// Only logged, but a missing "HasCallYetTobeAccepted" still throws and stops
					// the adapter from being updated.
					String sabti = json.getString("HasCallYetTobeAccepted");
					System.out.println(" Buzz " + sabti);
				
								
					// The arrays have equal lengths because the lists were filled in step.
					// ticketNo's length drives the row loop below.
					ticketNo = listTicketNumber
							.toArray(new String[listTicketNumber.size()]);

					atmid = listATMId
							.toArray(new String[listATMId.size()]);

					bank = listBank
							.toArray(new String[listBank.size()]);

					calldate = listCallDate
							.toArray(new String[listCallDate.size()]);

					latitude = listLatitude
							.toArray(new String[listLatitude.size()]);

					longitude = listLongitude.toArray(new String[listLongitude.size()]);

					severity = listSeverity
							.toArray(new String[listSeverity.size()]);

					resTime = listResTime
							.toArray(new String[listResTime.size()]);

					resolTime = listResolTime
							.toArray(new String[listResolTime.size()]);
					
					cAct = listCurrentActivity
							.toArray(new String[listCurrentActivity.size()]);
					
					lockActivity = listLockActivity
							.toArray(new String[listLockActivity.size()]);
					
					callAccepted = listCallAccepted
							.toArray(new String[listCallAccepted.size()]);

					ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
					// Ticket number, latitude, longitude and current activity are not put in the
					// row map. Each map carries ATM id, date, bank, severity, the two times, lock
					// activity and the accepted icon.
					for (int i = 0; i < ticketNo.length; i++) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("mATMID", atmid[i]);
						hm.put("mCallDate", calldate[i]);
						hm.put("mBank", bank[i]);
						hm.put("mSeverity", severity[i]);
						hm.put("mResponseTime", resTime[i]);
						hm.put("mResolutionTime", resolTime[i]);
						
						
						System.out.println("Check = "+lockActivity[i]);
						hm.put("mLockActivity", lockActivity[i]);
						hm.put("mCallAcceptedIcon", callAccepted[i]);
						System.out.println(" 6 Time ");
											
						System.out.println("Call Accepted "+ callAccepted[i]);
						
						mylist.add(hm);

						// A new adapter is built on every row. The one kept after the loop wraps
						// the full mylist.
						adapter = new PendingCallsAdapter(
								PendingCalls.this, mylist);
					}

					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					SQLiteDatabase dbs = dbHelper.getReadableDatabase();
				
					// Same pending count as in UpdateFromDB, but here the sync bar is also made
					// visible when the count is above zero.
					Cursor images = dbs.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
					images.moveToFirst();
					
					Log.i("PendingCalls", "Pending For Update 1 " + images.getInt(0));
				
					if(images.getInt(0)>0){
						llCloudSync.setVisibility(View.VISIBLE);
						tvPendingForUpdate.setText(Integer.toString(images.getInt(0)));
					}else{
						llCloudSync.setVisibility(View.GONE);
					}
					
					dbs.close();
					progressDialogs.dismiss();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialogs.dismiss();
			}
		}

	}
}
