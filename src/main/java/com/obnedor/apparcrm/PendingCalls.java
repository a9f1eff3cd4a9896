/*
 * Shows pending service calls one server page at a time and keeps them in the local pendingcalls
 * table, so changes made offline survive a reload. onResume reads the service URL and session id
 * from shared preferences. When the changed flag is set and a connection exists, it starts
 * LoadingProcess for page 1. LoadingProcess fetches the page with GetPendingCall, merges it into
 * the table and rebuilds the list from that page's table rows. UpdateFromDB and StatusLoding send
 * queued stage changes (UpdateActivity) and call closures (RepairCompleted), then clear the local
 * stage on success and trigger a reload. The tasks share the activity's filter fields, the twelve
 * parallel row lists, the views and dbHelper, and the loaders and UpdateFromDB count rows with a
 * non-empty Stage to drive the sync bar.
 */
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
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.utilities.GPSDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

// Activity listing the pending calls. Covers the GPS and permission checks,
// the activity lifecycle callbacks, and the background tasks that send stage
// updates to the server and reload the pending-calls list.
// It lists pending service calls one server page at a time and works with the local
// pendingcalls table; it sends queued call-status changes and call closures for pending
// tickets and then refreshes the locally stored page.
public class PendingCalls extends Activity {

    public static final int SIGNATURE_ACTIVITY = 1;
    /*intent Extra Keys*/
    public static final String KEY_ATMID = "mATMID";
    /**
     * Like KEY_ATMID, these keys equal the literal strings used as map keys in the row maps built
     * by RefreshProcess and LoadingProcess ("mSeverity", "mBank" and so on). Renaming a constant
     * without changing those literals puts them out of step.
     */
    public static final String KEY_SEVERITY = "mSeverity";
    public static final String KEY_BANK = "mBank";
    public static final String KEY_CALL_DATE = "mCallDate";
    public static final String KEY_RESPONSE_TIME = "mResponseTime";
    public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
    public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
    public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
    /**
     * Passed to requestPermissions in MultiplePermissions and matched in
     * onRequestPermissionsResult; any other request code is handed to the superclass there.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_WILD_CARD = "wildCard";
    static final String KEY_FIELD = "field";
    static final String KEY_FIELD_TEXT = "fieldText";
    static final String KEY_DISPLAY_CALLS = "displayCalls";
    /**
     * Each method name builds the SoapObject and the SOAP action on the line after it goes to
     * Connection.checkprogress with URL, so the two must be changed together.
     */
    private static String METHOD_NAME_PENDING = "GetPendingCall";
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
    private static String METHOD_NAME_STATUS = "UpdateActivity";
    private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
    private static String METHOD_NAME_REPAIR = "RepairCompleted";
    private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
    /**
     * Assigned in onCreate from UrlDetails and read by every SoapObject the tasks build. It is
     * static, so every instance of this activity shares the last value set.
     */
    private static String NAMESPACE;
    TimerTask scanTask; String tick;
    /**
     * Assigned in onResume only when the URL_LINK preference is not empty; otherwise it keeps its
     * earlier value, which is null if no non-empty preference has been read yet.
     */
    private static String URL;
    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so the reload it
     * triggers only happens while the activity is started.
     */
    BroadcastReceiver receiver;
    LocationManager locationManager;
    ConnectionDetector cd;
    String lockactivities;
    ListView mListView;
    PendingCallsAdapter adapter;
    /**
     * Opened in onCreate and closed in onDestroy; LoadingProcess inserts fetched calls through it
     * while reading and deleting through dbHelper.
     */
    PendingDBAapter pDB;
    String restimes;
    /**
     * Array snapshots of the row lists, rebuilt after each load; index i of every array describes
     * the same call, and the row maps are built by walking these arrays.
     */
    String[] atmid, ticketNo, bank, calldate, severity, resTime, latitude, resolTime, longitude, cAct, lockActivity, callAccepted;
    /**
     * The twelve lists are parallel: every loader clears all of them and then appends one value
     * per call to each in the same order. Index i across the lists is therefore one call, and
     * skipping a clear or an add in one list shifts every later row.
     */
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
    final Handler handler = new android.os.Handler();
    /**
     * guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls and page_number
     * are, in that order, the nine GetPendingCall parameters that every reload passes. onResume
     * resets the filters to empty strings and page_number to "1" when the changed preference is
     * set. The p_ fields feed the chained FirstOfStage request in StatusLoding.
     */
    String callAcceptString, csTime, p_act, toDate, fromDate, wildCard, field, fieldText, displayCalls, callType, totalCalls,
            banks, severities, calldates, atm, resoltimes, cactivity, p_cact, guid,
            p_traceMethod, p_net, p_loclat, p_loclong, p_ticket, latitudes, longitudes, total_Pages,
            sLatitude, sLongitude, currentDateTimeString, page_number, first_stage, first_stage_date;
    long gotDateMills;
    /**
     * Refreshed from ConnectionDetector just before a load is started, so it reflects the
     * connection at that moment and not a later one.
     */
    Boolean isInternetPresent = false;
    TextView pageNo;
    Button next, previous;
    ProgressDialog progressDialog1;
    Boolean filter = false;
    LinearLayout llFilterRecods, llCloudSync;
    EditText etFilterRecords;
    Button btnFilterRecords;
    TextView viewTotalPage, rec;
    /**
     * Created in onCreate. LoadingProcess replaces it with a new helper on a list reply and on a
     * "No Records to Display" reply, and the other tasks use whichever instance is current when
     * they run.
     */
    DatabaseHelper dbHelper;
    /**
     * Shows the number of pendingcalls rows whose Stage is not empty, which are the calls changed
     * offline and not yet sent.
     */
    TextView tvPendingForUpdate;


    UrlDetails urls11;

    // Starts the attachment upload and update check services when triggered
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for the connectivity-change broadcast, so both services get a
            // start request on each connectivity change while the activity exists, including a
            // change to no connection.
            Log.e("Update Receiver", "Broadcast Receiver Started");
            context.startService(new Intent(context, AttachmentSendingService.class));
            context.startService(new Intent(context, ChkUpdatesService.class));
        }
    };
	
	/**
	 * Opens GPSDialog as its own activity. onResume calls it each time the GPS provider is off, so
	 * coming back to this screen with GPS still off shows it again.
	 */
	@SuppressWarnings("unused")
	private void showGPSDisabledAlertToUser() {
		
		Intent i = new Intent(this,GPSDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	/**
	 * Asks for fine location only when it is not yet granted, using
	 * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; the answer arrives in onRequestPermissionsResult.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		// permissionsNeeded gets "GPS" only when addPermission returns false, which means the
		// permission is missing and no rationale is advised.
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)){
			permissionsNeeded.add("GPS");}
		
		
		// A non-empty permissionsList means at least one permission is missing; when everything is
		// granted the method returns without asking.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);

			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
				
			return;
		}

	}

	/**
	 * Returns true when the permission is granted, or when it is missing but a rationale should be
	 * shown. Returns false only when it is missing and the system advises no rationale, as on a
	 * first request or after "don't ask again". Both missing cases add the permission to
	 * permissionsList.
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
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Fine location is seeded as granted, so results that leave it out, such as the
				// empty arrays of an interrupted request, do not close the activity; only an
				// explicit denial in the results does.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				
				// The map value is unboxed for this comparison; it cannot be null because the key
				// was seeded above.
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
	
		/**
		 * OK runs okListener; Cancel has no listener and only closes the dialog.
		 */
		private void showMessageOKCancel(String message,DialogInterface.OnClickListener okListener) {
			new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).create().show();
		}
	
	/**
	 * Binds the views and opens pDB but starts no load. The first page is fetched in onResume when
	 * the changed preference is true, or when the update broadcast arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_calls_listview_activity);
		cd = new ConnectionDetector(getApplicationContext());
		mListView = (ListView) findViewById(R.id.calllistview);
		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();
		// DatabaseHelper is the SQLite helper through which the tasks read, count and clear the
		// pendingcalls and closecall tables.
		dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		pDB = new PendingDBAapter(PendingCalls.this);
		pDB.open();
		previous = (Button) findViewById(R.id.button_Previous);
		rec = (TextView) findViewById(R.id.records);
		viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
		next = (Button) findViewById(R.id.button_Next);
		pageNo = (TextView) findViewById(R.id.text_Pno);
		tvPendingForUpdate = (TextView) findViewById(R.id.tvPendingForUpdate);
		llCloudSync = (LinearLayout) findViewById(R.id.llCloudSycn);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The update service has rewritten the cached calls: the page on screen is fetched again.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Sends the current filter fields with the page number shown on screen, so the
				// same page is fetched again with fresh rows.
				new LoadingProcess().execute(guid, fromDate, toDate, callType, field,
						wildCard, fieldText, displayCalls, pageNo.getText().toString().trim());
			}
		};
		// Removed again in onDestroy.
		registerReceiver(broadReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so repeated start and stop cycles never register
		// the receiver twice, and broadcasts sent while stopped are not received.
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
		// pDB was opened in onCreate and broadReceiver registered there; releasing both here
		// matches that lifetime.
		pDB.close();
		unregisterReceiver(broadReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only progressDialog1 is dismissed here; each task's own progress dialog lives in that
		// task and stays open until its onPostExecute closes it.
		if (progressDialog1 != null) {
			progressDialog1.dismiss();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume, so GPSDialog is shown each time the user returns while GPS is
		// off.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			System.out.println("GPS Found");
		}else{
			showGPSDisabledAlertToUser();
		}
		
        System.out
				.println("On Resume is Called");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String def = "";
		// An empty stored value leaves URL and guid as they are, so a blank preference does not
		// overwrite a value this instance already holds.
		String linkURL = prefs.getString("URL_LINK", def);
		if (!linkURL.equalsIgnoreCase("")) {
			URL = linkURL;
			System.out.println("Link" + linkURL);
		}
		String mguid = prefs.getString("GUID", def);
		if (!mguid.equalsIgnoreCase("")) {
			guid = mguid;
			System.out.println("GUID" + guid);
		}
		// When changed is true, page 1 is fetched with every filter cleared. When it is false,
		// onResume fetches nothing and the list keeps whatever it showed before.
		Boolean mChange = prefs.getBoolean("changed", false);
		if (mChange) {

			page_number = "1";
			pageNo.setText(page_number);
			fromDate = "";
			toDate = "";
			callType = "";
			field = "";
			wildCard = "";
			fieldText = "";
			displayCalls = "";

			// The order must match LoadingProcess.doInBackground: params[0] is the session id and
			// params[8] the page number.
			String content[] = { guid, fromDate, toDate, callType, field,
					wildCard, fieldText, displayCalls, page_number };
			isInternetPresent = cd.isConnectingToInternet();
			// check for Internet status
			if (isInternetPresent) {
				// Internet Connection is Present
				// make HTTP requests
				new LoadingProcess().execute(content);
				// The flag is cleared only after a load has started, so a resume without a
				// connection leaves it true and the next resume with a connection tries page 1
				// again.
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
	   * Sends one stored offline change. params[0] chooses the request: "FirstStage" sends
	   * UpdateActivity from params[1..5], and "CloseStage" sends RepairCompleted from
	   * params[1..18], so it needs 19 elements. Any other value sends nothing and returns null. A
	   * successful reply clears that ticket's stage and starts a reload; every reply recounts the
	   * pending rows.
	   */
	  public class UpdateFromDB extends AsyncTask<String, String, String> {

			/**
			 * whichStage and getTicketNumber are set in doInBackground and read in onPostExecute,
			 * which AsyncTask runs after it on the UI thread, so they carry the request's stage
			 * and ticket across.
			 */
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
				// The dialog cannot be cancelled and is closed at the end of onPostExecute.
				progressDialogbar = new ProgressDialog(PendingCalls.this);
				progressDialogbar.setMessage("Please wait...");
				progressDialogbar.setCancelable(false);
				progressDialogbar.setIndeterminate(true);
				progressDialogbar.show();
			}

			@Override
			protected String doInBackground(String... params) {
				Connection c = new Connection();
				String pendinglist = null;
				try {
					
					// A short params array or a null stage throws inside the try, and the task
					// then returns null, which onPostExecute treats as not sent.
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
						
						// params[11] is read before the request is built, so a CloseStage array
						// with fewer than 12 elements fails here, before anything is sent.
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
			 * The local stage is cleared only when the server's reply carries "Result"; after a
			 * failed or refused update it stays for the next try.
			 */
			@Override
			protected void onPostExecute(String result) {
				
				SQLiteDatabase dbs = dbHelper.getReadableDatabase();
				// The reply is searched as text for the quoted key "Result" and not parsed.
				// {"Result":"Updated"} counts as sent, while {"Exception":"Invalid Session"} or a
				// null reply does not.
				boolean sent = result != null && result.contains("\"Result\"");

				if(sent && whichStage.equals("FirstStage")){
					// Clearing STAGE removes the row from the pending count and from the rows
					// LoadingProcess keeps, so the next load may delete it and re-insert the
					// server's copy.
					dbs.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
							new Object[] { getTicketNumber });
					System.out.println("FIRST STAGE TABLE UPDATED");
					// Reloads the page held in page_number, as last set by onResume. That value
					// can differ from the page currently shown in pageNo.
					String newcontent[] = { guid, fromDate, toDate, callType,
							field, wildCard, fieldText, displayCalls, page_number };
					
					System.out.println("Online mode");
					// make HTTP requests
					new LoadingProcess().execute(newcontent); // Make Over all new fresh Connection
					
				}else if(sent && whichStage.equals("CloseStage")){
					// Only this ticket's close rows are removed; other tickets' rows wait for their send.
					dbs.execSQL("DELETE FROM closecall WHERE TICKET_NUMBER=?;",
							new Object[] { getTicketNumber });
					dbs.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
							new Object[] { getTicketNumber });
					System.out.println("Close STAGE TABLE UPDATED");
					String newcontent[] = { guid, fromDate, toDate, callType,
							field, wildCard, fieldText, displayCalls, page_number };
					
					System.out.println("Online mode");
					new LoadingProcess().execute(newcontent); // Make Over all new fresh Connection
				}
				
				// The reload's own onPostExecute runs after this method returns, so the count
				// below covers only the change made here.
				dbs.close();
				
				// Count the calls still waiting to be synced.
				dbs = dbHelper.getReadableDatabase();
				
				// Rows whose Stage is NULL are not counted, because NULL != '' is not true in SQL;
				// only rows with a non-empty stage are counted.
				Cursor images = dbs.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
				images.moveToFirst();
				
				Log.i("PendingCalls", "Pending For Update " + images.getInt(0));
			
				// A positive count only updates the number here. The loaders set llCloudSync to
				// VISIBLE, while a count of zero hides it here.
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
	 * Fetches one page and shows it straight from the reply without touching the pendingcalls
	 * table. It takes the same nine parameters as LoadingProcess. A reply without MyPendingList
	 * only closes the dialog, so no Exception message is shown.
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
				// Positions 0 to 8 follow the order of the filter fields: session id, from date,
				// to date, call type, field, wild card, field text, display calls and page number.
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
				// publishProgress lets the toast with the exception text be shown on the UI
				// thread; pendinglist stays null, and onPostExecute then ends in its catch.
				publishProgress("Sorry, we couldn't connect to server, please check your internet connection"+e1);
			}
			return pendinglist;
		}

		// A failure is shown from the UI thread
		@Override
		protected void onProgressUpdate(String... values) {
			Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String jsonString) {
			
			try {
				
				JSONObject json = new JSONObject (jsonString);

				if (json.has("MyPendingList")) {
					previous.setEnabled(true);
					next.setEnabled(true);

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
					// getString throws when Result or NoOfPages is missing. The lists are already
					// cleared by then and the adapter is not replaced, so the old rows stay on
					// screen while the lists are empty.
					String result = json.getString("Result");
					String nop = json.getString("NoOfPages");
					
					rec.setText(result);
					viewTotalPage.setText(nop);

					// A row missing any of the twelve keys throws and abandons the page with the
					// lists partly filled; the list view keeps its old adapter.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj = jArray.getJSONObject(i);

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
					// This key is required here but not in LoadingProcess. A reply without it
					// throws after the lists are filled and before the adapter is built, so the
					// page is not shown.
					String sabti = json.getString("HasCallYetTobeAccepted");
					System.out.println(" Buzz " + sabti);
				
								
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

					// Each map holds eight of the twelve values, under the keys the KEY_ constants
					// name. Ticket number, coordinates and current activity stay only in the
					// arrays.
					ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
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
					}

					// Built after the loop, so a page without rows shows an empty list.
					adapter = new PendingCallsAdapter(
							PendingCalls.this, mylist);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					SQLiteDatabase dbs = dbHelper.getReadableDatabase();
				
					Cursor images = dbs.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
					images.moveToFirst();
					
					Log.i("PendingCalls", "Pending For Update 1 " + images.getInt(0));
				
					// This path makes the bar visible when a count exists, which the UpdateFromDB
					// count does not.
					if(images.getInt(0)>0){
						llCloudSync.setVisibility(View.VISIBLE);
						tvPendingForUpdate.setText(Integer.toString(images.getInt(0)));
					}else{
						llCloudSync.setVisibility(View.GONE);
					}
					
					dbs.close();
					progressDialogs.dismiss();
				} else {
					progressDialogs.dismiss();
				}

			} catch (JSONException | NullPointerException e) {
				// A reply that is not JSON, or none at all (null), ends here.
				e.printStackTrace();
				progressDialogs.dismiss();
			}
		}

	}

    /**
     * Fetches one page and routes it through the pendingcalls cache. The reply's rows are merged
     * into the table, and the list is then rebuilt from the table rows tagged with the requested
     * page, so an offline change kept in the table is shown instead of the server copy. An
     * Exception reply is shown in a dialog: "No Records to Display" also empties the table and the
     * list, and "Invalid Session" returns to login.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        /**
         * Set in doInBackground from params[8] and read in onPostExecute. If doInBackground fails
         * before setting it, robo is also null, so onPostExecute ends in its catch before reading
         * it.
         */
        String pageNumber;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it must be dismissed on every completion path.
            // onPostExecute does this for the list reply, the exception reply, a reply that is not
            // JSON and none at all.
            progressDialogs = new ProgressDialog(PendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        @Override
        protected String doInBackground(
                String... params) {
            String robo = null;
            try {
                System.out.println("URL = " + URL);

                // Fails early when no session id was passed
                params[0].trim();
                // The session id in params[0] is left out of the log
                for (int h = 1; h < params.length; h++) {
                    System.out.println("Pending " + params[h]);
                }
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                String idLogin = params[0];
                Request.addProperty("guid", idLogin);

                String fromLogin = params[1];
                Request.addProperty("CallDtFrom", fromLogin);
                String toLogin = params[2];
                Request.addProperty("CallDtTo", toLogin);
                String calltypeLogin = params[3];
                Request.addProperty("callType", calltypeLogin);
                String field = params[4];
                Request.addProperty("Field", field);
                String wildcard = params[5];
                Request.addProperty("WildCard", wildcard);
                String fieldtext = params[6];
                Request.addProperty("FieldText", fieldtext);
                String displayCalls = params[7];
                Request.addProperty("DisplayCalls", displayCalls);
                String pageNo = params[8];
                Request.addProperty("PageNo", pageNo);
                pageNumber = pageNo;
                // Send the web service request and capture its JSON result string
                Connection mConnection = new Connection();
                robo = mConnection.checkprogress(Request, SOAP_ACTION_PENDING,
                        URL);
                System.out.println("pending list RESULT = " + robo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return robo;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("MyPendingList")) {

                    // The page label changes only for a reply that carries a list, so an error
                    // reply leaves the previous page number on screen.
                    pageNo.setText(pageNumber);

                    previous.setEnabled(true);

                    next.setEnabled(true);

                    // Fresh page of calls received from the server: reset the row lists before
                    // reading the server response into them.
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

                    JSONArray mArray = jsonObject.getJSONArray("MyPendingList");
                    JSONObject mObject = null;
                    // getString throws JSONException when a key is missing, so a reply without
                    // Result or NoOfPages is dropped before the cache is touched.
                    String total = jsonObject.getString("Result");
                    String getpages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + getpages);

                    // Collect the pending call details into the row lists, field by field
                    for (int i = 0; i < mArray.length(); i++) {
                        mObject = mArray.getJSONObject(i);
                        String ticketNumber = mObject.getString("TicketNo");
                        listTicketNumber.add(ticketNumber);
                        String atmId = mObject.getString("ATMID");
                        listATMId.add(atmId);
                        String bankName = mObject.getString("Bank");
                        listBank.add(bankName);
                        String callDate = mObject.getString("CallDate");
                        listCallDate.add(callDate);
                        String latitude = mObject.getString("Latitude");
                        listLatitude.add(latitude);
                        String longitude = mObject.getString("Longitude");
                        listLongitude.add(longitude);
                        String severity = mObject.getString("Severity");
                        listSeverity.add(severity);
                        String resPonseTime = mObject.getString("ResponseTime");
                        listResTime.add(resPonseTime);
                        String resolutionTime = mObject.getString("ResolutionTime");
                        listResolTime.add(resolutionTime);
                        String currentActivity = mObject.getString("CurrentActivity");
                        listCurrentActivity.add(currentActivity);
                        String lockActivity = mObject.getString("LockActivity");
                        listLockActivity.add(lockActivity);
                        String callAccepted = mObject.getString("CallAccepted");
                        listCallAccepted.add(callAccepted);
                    }

                    // Server returned a page: clear the local cache
                    dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    // Although opened with getReadableDatabase, this handle is used for the DELETE
                    // below and for the page query.
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // Removes the rows of every page, not only the rows for pageNumber, but keeps
                    // the calls changed offline (Stage set) until their change is synced.
                    db.execSQL("DELETE FROM pendingcalls WHERE Stage IS NULL OR Stage = ''");
                    System.out.println("DB Delete Called");

                    for (int i = 0; i < listTicketNumber.size(); i++) {
                        // A ticket that survived the delete, because it has a pending Stage, is
                        // not inserted again; its row is not updated, so it keeps its stored page
                        // number and values. The count also skips a second copy of a ticket within
                        // the same reply, e.g. a page listing T1 twice stores T1 once. total and
                        // getpages go into every inserted row.
                        if (DatabaseUtils.queryNumEntries(db, "pendingcalls", "TICKET_NUMBER=?", new String[]{listTicketNumber.get(i)}) == 0)
                            pDB.insertEntry(pageNumber, guid, listTicketNumber.get(i), listATMId.get(i), listBank.get(i), listCallDate.get(i),
                                    listLatitude.get(i), listLongitude.get(i), listSeverity.get(i), listResTime.get(i), listResolTime.get(i),
                                    listCurrentActivity.get(i), listLockActivity.get(i), listCallAccepted.get(i),
                                    "", "", total, getpages, "", "", "", "", "", "", "", "");
                    }

                    // Clear the row lists so the table can be rebuilt from the cache
                    // that belongs to the requested page.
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


                    // Reload the table rows for this page from the local cache
                    Cursor cursor = db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                            new String[]{String.valueOf(pageNumber)});
                    System.out.println("Read db = " + cursor);
                    System.out.println("Page Number = " +pageNumber);


                    cursor.moveToFirst();
                    System.out.println("Total Pages " + total_Pages);
                    // Every row overwrites the record and page labels, so the last row's values
                    // win. A page with no cached rows leaves the labels, totalCalls and
                    // total_Pages as they were.
                    while (cursor.isAfterLast() == false) {
                        String totalCalls = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
                        String TotalPage = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));

                        rec.setText(totalCalls);
                        viewTotalPage.setText(TotalPage);
                        total_Pages = TotalPage;
                        // The local variable totalCalls shadows the field, so the outer instance
                        // is named explicitly.
                        PendingCalls.this.totalCalls = totalCalls;
                        String ticketNumberID = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
                        String atmID = cursor.getString(cursor.getColumnIndex("ATM_ID"));
                        String bankName = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
                        String callDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
                        String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                        String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                        String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
                        String responseTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
                        String resolutionTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
                        String currentActivity = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
                        String lockActivity = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
                        String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));

                        listTicketNumber.add(ticketNumberID);
                        listATMId.add(atmID);
                        listBank.add(bankName);
                        listCallDate.add(callDate);
                        listLatitude.add(latitude);
                        listLongitude.add(longitude);
                        listSeverity.add(severity);
                        listResTime.add(responseTime);
                        listResolTime.add(resolutionTime);
                        listCurrentActivity.add(currentActivity);
                        listLockActivity.add(lockActivity);
                        listCallAccepted.add(callAccepted);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Convert the list values into arrays to populate the table data
                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

                    // Build one row map per table line and hand them to the list adapter
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // The row maps carry the same eight keys as in RefreshProcess, so both loaders
                    // feed PendingCallsAdapter the same shape of row.
                    for (int i = 0; i < ticketNo.length; i++) {
                        HashMap<String, String> datum = new HashMap<String, String>();

                        datum.put("mATMID", atmid[i]);
                        datum.put("mCallDate", calldate[i]);
                        datum.put("mBank", bank[i]);
                        datum.put("mSeverity", severity[i]);
                        datum.put("mResponseTime", resTime[i]);
                        datum.put("mResolutionTime", resolTime[i]);
                        System.out.println("Check = "+lockActivity[i]);
                        datum.put("mLockActivity", lockActivity[i]);

                       datum.put("mCallAcceptedIcon", callAccepted[i]);
                        System.out.println(" 5 Time ");

                        System.out.println("Call Accepted " + callAccepted[i]);
                        list.add(datum);
                        System.out.println("/n Offline " + list);

                    }
                    // Built after the loop, so a page without rows shows an empty list.
                    adapter = new PendingCallsAdapter(PendingCalls.this, list);
                    db.close();
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    //get call which are updated offline
                    db = dbHelper.getReadableDatabase();
                    // Counts the rows left with a non-empty Stage after the merge; these are the
                    // calls kept back by the delete above.
                    Cursor chkUpdateCursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ",
                            null);
                    chkUpdateCursor.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + chkUpdateCursor.getInt(0));
                    if (chkUpdateCursor.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(chkUpdateCursor.getInt(0)));
                    } else {
                        llCloudSync.setVisibility(View.GONE);
                    }
                    db.close();

                    progressDialogs.dismiss();

                } else if (jsonObject.has("Exception")) {
                    String res = jsonObject.getString("Exception");
                    // Unlike the list path, this deletes every pendingcalls row, including rows
                    // still holding an offline change, and hides the sync bar with a count of 0.
                    if (res.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM pendingcalls");
                        db.close();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingCalls.this);
                        alertDialog.setMessage(res);
                        alertDialog.setCancelable(false);
                        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertDialog.show();
                    } else if (res.equals("Invalid Session")) {
                        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(PendingCalls.this);
                        alertDialogs.setMessage(res);
                        alertDialogs.setCancelable(false);
                        alertDialogs.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent in = new Intent(PendingCalls.this, LoginActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                in.putExtra("finishingallact", "yes");
                                startActivity(in);
                                stopService(new Intent(PendingCalls.this, BackgroundService.class));
                                finish();
                                SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(PendingCalls.this);
                                // onResume ignores an empty GUID, so a new instance of this
                                // activity has no session id until one is saved again; commit
                                // writes it before the click handler returns.
                                preferences.edit().putString("GUID", "").commit();

                            }
                        });
                        alertDialogs.show();
                    } else {
                        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(PendingCalls.this);
                        alertDialogs.setMessage(res);
                        alertDialogs.setCancelable(false);
                        alertDialogs.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        alertDialogs.show();
                    }
                    // Reached for every Exception message. A JSON reply with neither MyPendingList
                    // nor Exception matches no branch, so it does not reach any dismiss call.
                    progressDialogs.dismiss();
                }

            } catch (JSONException | NullPointerException e) {
                // A reply that is not JSON, or none at all (null), ends here.
                e.printStackTrace();
                progressDialogs.dismiss();

            }
        }

    }

	// Sends a status update ("FirstStage"/"FirstOfStage") or a call close ("CloseStage") to the server
	class StatusLoding extends AsyncTask<String, String, String>
	{
		/**
		 * Cannot be cancelled by the user. It is dismissed after a Result or Exception reply and
		 * in both catch blocks of onPostExecute.
		 */
		ProgressDialog progressDialogbar;
		/**
		 * chk_Act is the action sent and chk_Tick its ticket. Both are copied from params in
		 * doInBackground and read by onPostExecute and the dialog's OK handler; onPreExecute
		 * resets them to null.
		 */
		String chk_Act, chk_Tick, whichStage;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			chk_Act = null;
			chk_Tick = null;

			progressDialogbar = new ProgressDialog(PendingCalls.this);
			progressDialogbar.setMessage("Please wait...");
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();
		}

		/**
		 * params layout: [0] stage, [1] guid, [2] ticket, [3] action (the response category for
		 * CloseStage), then stage-specific values. params[2..8] are read for every stage, so any
		 * call needs at least nine elements, and CloseStage reads up to params[18].
		 */
		@Override
		protected String doInBackground(String... params)
		{
			String result = null;

			try
			{
				System.out.println("URL   " + URL);
				whichStage = params[0];

				String vTickNumber = params[2];
				String vCAct = params[3];

				chk_Act = vCAct;
				chk_Tick = vTickNumber;

				String vNet = params[4];
				String vActDate = params[5];
				String vLatOfEng = params[6];
				String vLongOfEng = params[7];

				String vTraceMethod = params[8];

				System.out.println("tikectNo = " + vTickNumber);
				System.out.println("cAct = " + vCAct);

				System.out.println("On Status Update Internet Status = " + vNet);
				System.out.println("Activity Date = " + vActDate);

				System.out.println("Latitude Of Eng = " + vLatOfEng);
				System.out.println("Longitude Of Eng = " + vLongOfEng);

				System.out.println("On Status Update Trace Using "
						+ vTraceMethod);

				// FirstStage and FirstOfStage send the same UpdateActivity request with the same
				// eight properties; they differ only in how onPostExecute handles the reply.
				if (whichStage.equals("FirstStage"))
				{
					SoapObject requst = new SoapObject(NAMESPACE,
							METHOD_NAME_STATUS);
					requst.addProperty("guid", params[1]);
					requst.addProperty("SRNo", params[2]);
					requst.addProperty("Action", params[3]);
					requst.addProperty("NetworkStatus", vNet);

					requst.addProperty("ActivityDate", vActDate);
					requst.addProperty("latitude", vLatOfEng);
					requst.addProperty("longitude", vLongOfEng);
					requst.addProperty("TracedUsing", vTraceMethod);

					result = new Connection().checkprogress(requst,
							SOAP_ACTION_STATUS, URL);

					System.out.println("pendinglist = " + result);
				}
				else if (whichStage.equals("CloseStage"))
				{
					SoapObject requst = new SoapObject(NAMESPACE,
							METHOD_NAME_REPAIR);

					Log.i("Call CLose on pending calls", "SrNo  " + params[2]);
					Log.i("Call CLose on pending calls", "ResponseCategory  "
							+ params[3]);
					Log.i("Call CLose on pending calls", "Comments  "
							+ params[4]);
					Log.i("Call CLose on pending calls", "SparesUsed  "
							+ params[5]);
					Log.i("Call CLose on pending calls", "NetworkStatus "
							+ params[6]);
					Log.i("Call CLose on pending calls", "ActivityDate "
							+ params[7]);
					Log.i("Call CLose on pending calls", "EngineerOnSite "
							+ params[8]);
					Log.i("Call CLose on pending calls", "latitude "
							+ params[9]);
					Log.i("Call CLose on pending calls", "longitude "
							+ params[10]);
					Log.i("Call CLose on pending calls", "Travel KMs "
							+ vTraceMethod);

					requst.addProperty("guid", params[1]);
					requst.addProperty("SrNo", params[2]);
					requst.addProperty("ResponseCategory", params[3]);
					requst.addProperty("Comments", params[4]);
					requst.addProperty("SparesUsed", params[5]);
					requst.addProperty("NetworkStatus", params[6]);
					requst.addProperty("ActivityDate", params[7]);
					requst.addProperty("EngineerOnSite", params[8]);
					requst.addProperty("latitude", params[9]);
					requst.addProperty("longitude", params[10]);

					// From here to IdleReason, the values exist only for a CloseStage array of 19
					// elements; a shorter one throws and the task returns null.
					requst.addProperty("TracedUsing", params[11]);
					requst.addProperty("ReturnVisit", params[12]);
					requst.addProperty("TravelKMs", params[13]);
					requst.addProperty("UnProductiveVisit", params[14]);
					requst.addProperty("SubStatus", params[15]);

					requst.addProperty("IdleHours", params[16]);
					requst.addProperty("IdleMiniutes", params[17]);
					requst.addProperty("IdleReason", params[18]);

					result = new Connection().checkprogress(requst,
							SOAP_ACTION_REPAIR, URL);

					System.out.println("Close call Result " + result);
				}
				else if (whichStage.equals("FirstOfStage"))
				{
					SoapObject requst = new SoapObject(NAMESPACE,
							METHOD_NAME_STATUS);
					requst.addProperty("guid", params[1]);
					requst.addProperty("SRNo", params[2]);
					requst.addProperty("Action", params[3]);
					requst.addProperty("NetworkStatus", vNet);

					requst.addProperty("ActivityDate", vActDate);
					requst.addProperty("latitude", vLatOfEng);
					requst.addProperty("longitude", vLongOfEng);
					requst.addProperty("TracedUsing", vTraceMethod);

					result = new Connection().checkprogress(requst,
							SOAP_ACTION_STATUS, URL);

					System.out.println("pendinglist = " + result);
				}

				System.out.println("pendinglist = " + result);

			} catch (final Exception e)
			{
				// A null result makes new JSONObject throw a NullPointerException in
				// onPostExecute, which the outer catch handles by closing the dialog.
				result = null;
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				System.out.println("Started Result = " + result);

				try
				{
					JSONObject jsonObj = new JSONObject(result);

					SQLiteDatabase db_sql = dbHelper.getReadableDatabase();

					// Only a reply with Result advances the chain; FirstStage and CloseStage each
					// start one FirstOfStage task, and FirstOfStage ends the chain with a dialog.
					if (jsonObj.has("Result"))
					{
						String resultVal = jsonObj.getString("Result");

						System.out.println("Result  " + resultVal);

						if (whichStage.equals("FirstStage"))
						{
							// Clears the stage of the ticket just sent, so it drops out of the
							// pending count and is no longer kept back when LoadingProcess merges
							// the server page.
							db_sql.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
									new Object[] { chk_Tick });
							System.out.println("FIRST STAGE TABLE UPDATED");

							// Positions match doInBackground: p_ticket becomes SRNo, p_cact the
							// Action and p_act the ActivityDate. The follow-up reports whatever
							// the p_ fields hold when this reply arrives, not chk_Tick.
							String firstOfStage[] = { "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong, p_traceMethod };
							new StatusLoding().execute(firstOfStage);
						}
						else if (whichStage.equals("CloseStage"))
						{
							// Deletes every closecall row, whereas UpdateFromDB deletes only the
							// rows of the ticket it sent.
							db_sql.execSQL("DELETE FROM closecall");
							System.out.println("Close STAGE TABLE UPDATED");

							String firstOfStage[] = { "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong, p_traceMethod };
							new StatusLoding().execute(firstOfStage);

						}
						else if (whichStage.equals("FirstOfStage"))
						{
							// The dialog shows the server's Result text, and the local table
							// changes only when OK is pressed; it cannot be cancelled, so OK is
							// the only way out.
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									PendingCalls.this);
							alertDialog.setMessage(resultVal);
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											SQLiteDatabase db_sql = dbHelper
													.getReadableDatabase();

											// The ticket moves one step and its stage is cleared:
											// Call Accepted becomes Engineer Started, Engineer
											// Started becomes Engineer Reached, Engineer Reached
											// becomes Repair Started, and Repair Started becomes
											// Repair Completed. Any other action changes no rows.
											if (chk_Act.equals("Call Accepted"))
											{
												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Engineer Started',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												// With one bound value, NOT IN (?) matches every
												// other ticket, so all other rows get
												// CALL_ACCEPTED='Yes'; a row with a NULL ticket
												// number is not matched.
												db_sql.execSQL("UPDATE pendingcalls SET CALL_ACCEPTED='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												reload();
											}
											else if (chk_Act
													.equals("Engineer Started"))
											{

												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Engineer Reached',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												// Marks every other ticket's LOCK_ACTIVITY as 'Yes'
												// once this ticket's engineer has started; the two
												// later steps repeat the same update.
												db_sql.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												reload();

											}
											else if (chk_Act
													.equals("Engineer Reached"))
											{
												System.out.println("Reached");
												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Repair Started',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												db_sql.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												reload();
											}
											else if (chk_Act
													.equals("Repair Started"))
											{
												db_sql.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Repair Completed',STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
														new Object[] { chk_Tick });
												db_sql.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
														new Object[] { chk_Tick });

												System.out
														.println("Repair Started");
												reload();
											}

											db_sql.close();

											// Built after reload, which sets pageNo to page_number
											// when the page has cached rows, so the page requested
											// here is that value in that case.
											String json[] = { guid, fromDate,
													toDate, callType, field,
													wildCard, fieldText,
													displayCalls,
													pageNo.getText().toString()
															.trim() };

											isInternetPresent = cd
													.isConnectingToInternet();

											// Online, the page is fetched again and merged through
											// LoadingProcess. Offline, reload runs a second time
											// and only the lists and arrays are refreshed from the
											// cache.
											if (isInternetPresent)
											{
												new LoadingProcess()
														.execute(json);

											}
											else
											{
												reload();
												Toast.makeText(
														getApplicationContext(),
														"Sorry, we couldn't connect to server, please check your internet connection",
														Toast.LENGTH_LONG)
														.show();
											}
										}

										// Rebuilds the row lists and arrays from the cached rows
										// of the page shown in pageNo and sets pageNo to
										// page_number. It creates no adapter, so the list view
										// changes only when LoadingProcess runs afterwards.
										public void reload()
										{
											try
											{
												System.out.println("Offline mode");
												SQLiteDatabase db_sql = dbHelper
														.getReadableDatabase();

												Cursor cursor = db_sql
														.rawQuery(
																"Select * from pendingcalls where PAGE_NUMBER = ?",
																new String[] { pageNo.getText()
																		.toString()
																		.trim() });
												// With no cached rows for the page, the lists,
												// arrays, labels and pageNo all stay as they were.
												if (cursor.getCount() > 0)
												{
													listTicketNumber.clear();
													listATMId.clear();
													listBank.clear();
													listCallDate.clear();
													listLatitude.clear();
													listLongitude.clear();
													listSeverity.clear();
													listResTime.clear();
													listResolTime.clear();
													listCurrentActivity
															.clear();
													listLockActivity.clear();
													listCallAccepted.clear();

													cursor.moveToFirst();
													// The query above used the page on screen, but the
													// label is now set to page_number; both sides of the
													// follow-up request depend on this order.
													pageNo.setText(page_number);
													while (!cursor.isAfterLast())
													{
														String totcal = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
														String TotalPages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
														rec.setText(totcal);
														viewTotalPage.setText(TotalPages);
														total_Pages = TotalPages;
														// There is no local variable with this name here, so
														// this assigns the activity's totalCalls field.
														totalCalls = totcal;
														String ticket = cursor
																.getString(cursor
																		.getColumnIndex("TICKET_NUMBER"));
														String atmid = cursor
																.getString(cursor
																		.getColumnIndex("ATM_ID"));
														String bank = cursor
																.getString(cursor
																		.getColumnIndex("BANK_NAME"));
														String callDate = cursor
																.getString(cursor
																		.getColumnIndex("CALL_DATE"));
														String latitude = cursor
																.getString(cursor
																		.getColumnIndex("LATITUDE"));
														String longitude = cursor
																.getString(cursor
																		.getColumnIndex("LONGITUDE"));
														String severity = cursor
																.getString(cursor
																		.getColumnIndex("SEVERITY"));
														String responseTime = cursor
																.getString(cursor
																		.getColumnIndex("RES_TIME"));
														String resolutionTime = cursor
																.getString(cursor
																		.getColumnIndex("RESOL_TIME"));
														String cActivity = cursor
																.getString(cursor
																		.getColumnIndex("C_ACTIVITY"));
														String lockActivity = cursor
																.getString(cursor
																		.getColumnIndex("LOCK_ACTIVITY"));
														String callAccepted = cursor
																.getString(cursor
																		.getColumnIndex("CALL_ACCEPTED"));

														listTicketNumber
																.add(ticket);
														listATMId.add(atmid);
														listBank.add(bank);
														listCallDate
																.add(callDate);

														listLatitude
																.add(latitude);
														listLongitude
																.add(longitude);
														listSeverity
																.add(severity);
														listResTime
																.add(responseTime);
														listResolTime
																.add(resolutionTime);
														listCurrentActivity
																.add(cActivity);
														listLockActivity
																.add(lockActivity);
														listCallAccepted
																.add(callAccepted);

														cursor.moveToNext();
													}
													cursor.close();
													ticketNo = listTicketNumber
															.toArray(new String[listTicketNumber
																	.size()]);

													atmid = listATMId
															.toArray(new String[listATMId
																	.size()]);

													bank = listBank
															.toArray(new String[listBank
																	.size()]);

													calldate = listCallDate
															.toArray(new String[listCallDate
																	.size()]);

													latitude = listLatitude
															.toArray(new String[listLatitude
																	.size()]);

													longitude = listLongitude
															.toArray(new String[listLongitude
																	.size()]);

													severity = listSeverity
															.toArray(new String[listSeverity
																	.size()]);

													resTime = listResTime
															.toArray(new String[listResTime
																	.size()]);

													resolTime = listResolTime
															.toArray(new String[listResolTime
																	.size()]);

													cAct = listCurrentActivity
															.toArray(new String[listCurrentActivity
																	.size()]);
													lockActivity = listLockActivity
															.toArray(new String[listLockActivity
																	.size()]);
													callAccepted = listCallAccepted
															.toArray(new String[listCallAccepted
																	.size()]);
												}

												db_sql.close();
											} catch (Exception e)
											{
												System.out.println("SQLite Db Exception "
														+ e);
											}

										}
									});

							alertDialog.show();
						}
						progressDialogbar.dismiss();
					}
					else if (jsonObj.has("Exception"))
					{
						String message = jsonObj.getString("Exception");

						// Same handling as in LoadingProcess: OK returns to login, stops
						// BackgroundService, finishes this activity and blanks the stored GUID.
						if (message.equals("Invalid Session"))
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									PendingCalls.this);
							alertDialog.setMessage(message);
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog, int which)
										{
											Intent i = new Intent(
													PendingCalls.this,
													LoginActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("finishingallact", "yes");
											startActivity(i);
											stopService(new Intent(
													PendingCalls.this,
													BackgroundService.class));
											finish();

											SharedPreferences p = PreferenceManager
													.getDefaultSharedPreferences(PendingCalls.this);
											SharedPreferences.Editor ed = p.edit();

											ed.putString("GUID", "");
											ed.commit();
										}
									});
							alertDialog.show();
						}
						else
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									PendingCalls.this);
							alertDialog.setMessage(message);
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							alertDialog.show();
						}

						progressDialogbar.dismiss();
					}

					// Reached for Result and Exception replies; a parse failure skips it because
					// the exception jumps to the catch first.
					db_sql.close();

				} catch (JSONException e)
				{
					e.printStackTrace();

					progressDialogbar.dismiss();
				}

				System.out.println(result);
			} catch (Exception e)
			{
				e.printStackTrace();

				progressDialogbar.dismiss();
			}
		}
	};
}
