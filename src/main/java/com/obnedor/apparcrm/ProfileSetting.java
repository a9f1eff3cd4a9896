/*
 * Logs a user in against a SOAP web service, refreshes local lookup tables and saves the session
 * to preferences. onCreate fills the fields from saved preferences and wires the login button. A
 * click validates the inputs, sets the shared static URL and starts SettingsLoadingProcess. That
 * task downloads list values and rewrites six SQLite tables, then sends the login request with
 * device details, and its result decides whether EngineerMasterList runs. EngineerMasterList
 * replaces the engineer table and only then writes the GUID, flags, username and URL to
 * preferences before offering navigation to HomeTab.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.helper.Utils;
import com.obnedor.apparcrm.utilities.FinishAllActivity;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ProfileSetting extends Activity { 

	/**
	 * The login button and EngineerMasterList both read these three inputs; the link field holds
	 * the server base without the service path.
	 */
	EditText s_uname, s_pwd,s_link;

    
	/**
	 * Static endpoint shared by both AsyncTasks; it is set from the link field just before
	 * SettingsLoadingProcess starts, so no task reads it before a login attempt.
	 */
	private static String  URL;
	private static String METHOD_NAME1 = "Login";
	private static String SOAP_ACTION1 = "Synergy.CRM/Login";

	/**
	 * Read from UrlDetails in onCreate; every SoapObject built here uses it, so it must be set
	 * before any task runs.
	 */
	private static String NAMESPACE;
	private static String METHOD_NAME2 = "GetEngineerList";
	private static String SOAP_ACTION2 = "Synergy.CRM/GetEngineerList";
	
	UrlDetails urldetails;
	DatabaseHelper myDbHelper;
	/**
	 * After onCreate this holds the writable handle; EngineerMasterList.onPostExecute runs its
	 * DELETE on it directly, while the sync task fetches the writable database again itself.
	 */
	SQLiteDatabase readdata;

	//Sync Operation
	private static String SOAP_ACTION_SYNC = "Synergy.CRM/FnListValuesSync";
	private static String METHOD_NAME_SYNC = "FnListValuesSync";
	SyncDBAdapter syncDBAdapter;

	/**
	 * Parallel lists filled from SubMaster: index i across all four describes one row, so they
	 * must stay the same length for the insert loop in doInBackground.
	 */
	ArrayList<String> keyvals = new ArrayList<String>();
	ArrayList<String> subvals = new ArrayList<String>();
	ArrayList<String> frSubvals = new ArrayList<String>();
	ArrayList<String> defvals = new ArrayList<String>();

	/**
	 * Same parallel-list scheme for FieldMaster rows; all seven lists are cleared at the start of
	 * each sync so a second login does not re-insert old rows.
	 */
	ArrayList<String> fieldIDList = new ArrayList<String>();
	ArrayList<String> fieldValueList = new ArrayList<String>();
	ArrayList<String> fieldDefList = new ArrayList<String>();
	
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	LocationManager locationManager;
	/**
	 * Login response values (guidValue, sGPS, sClaim, sQRCode, allocate) are held here between the
	 * two tasks and written to preferences only after the engineer list succeeds; guid is the
	 * previously saved GUID sent with the login.
	 */
	String  gps_enable,guid,sGPS,sClaim,sQRCode,allocate,guidValue;
	String uname,language;


	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
	 * request.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
      
       setContentView(R.layout.settings);

		FinishAllActivity.finishActivity.add(ProfileSetting.this);


		urldetails= new UrlDetails();
		NAMESPACE= urldetails.getNameSpace();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			MultiplePermissions();
		}
		cd = new ConnectionDetector(getApplicationContext());
        s_uname=(EditText) findViewById(R.id.set_uname);
        s_pwd=(EditText) findViewById(R.id.set_pwd);
        s_link=(EditText) findViewById(R.id.set_urllink);
		
        // Get saved values from preference
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ProfileSetting.this);
		String savedname = prefs.getString("USER_NAME", "");
		String savedpwd = prefs.getString("PASSWORD", "");
		String savedurl = prefs.getString("URL_LINK", "");
		String savedguid = prefs.getString("GUID", "");

		// Missing keys default to an empty string, so each field is filled only when a value was
		// saved earlier.
		if (!savedguid.equalsIgnoreCase("")) {
			guid = savedguid.trim();
			System.out.println("GUID >>>>" + guid);
		}
		if (!savedname.equalsIgnoreCase("")) {
			s_uname.setText(savedname);
			System.out.println("USERNAME" + savedname);
		}
		if (!savedpwd.equalsIgnoreCase("")) {
			s_pwd.setText(savedpwd);
		}
		if (!savedurl.equalsIgnoreCase("")) {
			// The saved URL carries the service path that EngineerMasterList appends; stripping it
			// shows only the base, so "X/AndroidMobileAPI/MobileAPINew.asmx" becomes "X", and
			// saving re-appends the same path.
			String domainName = savedurl.replace(
					"/AndroidMobileAPI/MobileAPINew.asmx", "");
			s_link.setText(domainName);
			System.out.println("Link" + domainName);
		}

        // Must be read before the GPS check below, because showGPSDisabledAlertToUser compares it
        // with "yes"; a missing key gives "" and no prompt.
        gps_enable=prefs.getString("GPS_Enable", "");

		//To Check GPS has been Enabled or not 
		  locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
          if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
			  showGPSDisabledAlertToUser();

		//DB Operations
		myDbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME,
			       null, DatabaseHelper.DATABASE_VERSION);
		readdata = myDbHelper.getReadableDatabase();
		readdata = myDbHelper.getWritableDatabase();

		syncDBAdapter = new SyncDBAdapter(ProfileSetting.this);
		// Opened here because both tasks insert through this adapter.
		syncDBAdapter.open();

        findViewById(R.id.set_change_password).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ProfileSetting.this, ChangePassword.class));
			}
		});

        Button Slogin = (Button) findViewById(R.id.set_login);
		Slogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				String username=s_uname.getText().toString().trim();
				String password = s_pwd.getText().toString().trim();
				String link = s_link.getText().toString().trim();
				// Built now but stored in URL only when all three fields are filled and a
				// connection is present.
				String URL_LINK = link+"/AndroidMobileAPI/MobileAPINew.asmx";

				// Checks run in the order username, password, link; only the first empty field
				// gets a dialog, and its OK button just closes it.
				if (username.equals("")) 
				{
					AlertDialog.Builder alertb = new AlertDialog.Builder(
							ProfileSetting.this);
					alertb.setMessage(R.string.username_cannot_be_empty);
					alertb.setCancelable(false);
					alertb.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertb.show();
				} else if (password.equals("")) {
					AlertDialog.Builder alertb = new AlertDialog.Builder(
							ProfileSetting.this);
					alertb.setMessage(R.string.password_cannot_be_empty);
					alertb.setCancelable(false);
					alertb.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertb.show();
				} else if (link.equals("")) {
					AlertDialog.Builder alertb = new AlertDialog.Builder(
							ProfileSetting.this);
					alertb.setMessage(R.string.server_url_cannot_be_empty);
					alertb.setCancelable(false);
					alertb.setNeutralButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertb.show();
				} else {

					// get Internet status
					isInternetPresent = cd.isConnectingToInternet();
					// Without a connection no task starts and URL keeps its previous value.
					if (isInternetPresent) {
						URL = URL_LINK;
						// Username and password travel as code[0] and code[1]; doInBackground
						// reads them only after the list-value sync finishes.
						String[] jcode = { username, password };
						new SettingsLoadingProcess().execute(jcode);
					} else {
						Toast.makeText(
								getApplicationContext(),
								R.string.could_not_connect_to_server_please_verify_internet_connectivity,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		//To Check GPS has been Enabled or not
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Repeats the onCreate check, so coming back with GPS still off shows the prompt again.
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
			showGPSDisabledAlertToUser();
	}

	//Show Gps Disabled Alert Function
	private void showGPSDisabledAlertToUser()
	{
		// GPSDialog starts only when the saved GPS_Enable flag equals "yes" ignoring case;
		// otherwise a disabled provider is ignored.
		if (gps_enable.toLowerCase().equals("yes")) {

			Intent i = new Intent(ProfileSetting.this,
					GPSDialog.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	/**
	 * Requests fine location only when it is not yet granted; onCreate calls this only on API 23
	 * and later, where runtime permissions exist.
	 */
	private void MultiplePermissions(){
		//Location permission
		List<String> permissionsNeeded = new ArrayList<>();
		List<String> permissionsList = new ArrayList<>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = getString(R.string.grant_access) + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}

	}

	/**
	 * Adds the permission to the list whenever it is missing; returns false only when it is
	 * missing and no rationale should be shown, and true otherwise.
	 */
	private boolean addPermission(List<String> permissionsList, String permission){
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}




	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

				// Seeded as granted, so empty result arrays, as when the request is interrupted,
				// do not close the screen.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				// A denial closes this activity after a short toast.
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(ProfileSetting.this, R.string.some_permission_is_denied, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * Two-button dialog builder; Cancel has no listener and only dismisses the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(ProfileSetting.this)
				.setMessage(message)
				.setPositiveButton(R.string.ok, okListener)
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	/**
	 * Runs the list-value sync and then the login call off the UI thread; a GUID in the response
	 * chains EngineerMasterList from onPostExecute.
	 */
	class SettingsLoadingProcess extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialog;
		TelephonyManager mTeleMgr;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Non-cancelable so the user cannot start a second login while this one runs; it is
			// dismissed at the end of onPostExecute on every path.
			progressDialog = new ProgressDialog(ProfileSetting.this);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... code) 
		{
			String str = null;
			try
			{	
				//Sync Table Starts Here
				SoapObject request  = new SoapObject(NAMESPACE, METHOD_NAME_SYNC);

				Connection conn = new Connection();
				// First call: list-value sync with a request that has no properties, whose result
				// is parsed as a JSON object.
				String resultSync = conn.checkprogress(request, SOAP_ACTION_SYNC, URL);

			        JSONObject jsonResponse= new JSONObject(resultSync);
					JSONArray jsonMainNode = jsonResponse.getJSONArray("SubMaster");
				    JSONArray jsonFieldMaster = jsonResponse.getJSONArray("FieldMaster");

				// All six arrays are fetched before any DELETE, so a response missing one throws
				// and leaves the existing tables untouched.
				JSONArray jsonSubStatus = jsonResponse.getJSONArray("SubStatusMaster");
				JSONArray jsonIdleReason = jsonResponse.getJSONArray("IdleReasonMaster");
				JSONArray jsonCallRejectedReason = jsonResponse.getJSONArray("CallRejectStatus");
				JSONArray jsonFollowupStatus = jsonResponse.getJSONArray("FollowUpStatus");

					//Delete Fields if Previous Records Found
					readdata = myDbHelper.getWritableDatabase();
					// Tables are emptied before inserting, so each sync replaces rather than
					// appends; a row missing a key after this point throws into the outer catch,
					// and only the rows inserted before it remain.
					readdata.execSQL("DELETE FROM synctable");
					readdata.execSQL("DELETE FROM tbl_sub_status_list");
					readdata.execSQL("DELETE FROM fieldtable");
					readdata.execSQL("DELETE FROM tbl_idle_reason");
					readdata.execSQL("DELETE FROM tbl_callrejected_reason");
					readdata.execSQL("DELETE FROM tbl_followup_status");

					// These lists are fields that survive between runs, so they are reset here.
					keyvals.clear();
					subvals.clear();
					frSubvals.clear();
					defvals.clear();

				fieldIDList.clear();
				fieldValueList.clear();
				fieldDefList.clear();
					
					/******************* Process the JSON ****************/
					// Loop through all of the items in the ".NET json array"
					for (int i = 0; i < jsonMainNode.length(); i++) 
					{
						// Get the JSONObject for the ".NET"
						JSONObject sync = jsonMainNode.getJSONObject(i);

						String key = sync.getString("Key");
						keyvals.add(key);
						
						String subval = sync.getString("Subval");
						subvals.add(subval);
						
						String frsubval = sync.getString("frSubval");
						frSubvals.add(frsubval);
						
						String def = sync.getString("Def");
						defvals.add(def);
					}
					
					// Inserts start only after the whole SubMaster array is parsed, so a bad
					// SubMaster row stops the loop above before any SubMaster insert.
					for(int i=0;i<keyvals.size();i++)
					{
						syncDBAdapter.insertRecords(keyvals.get(i), subvals.get(i), defvals.get(i),frSubvals.get(i));
					}

				/*-----Field----*/

				for (int i = 0; i < jsonFieldMaster.length(); i++) {
					// Get the JSONObject for the ".NET"
					JSONObject sync = jsonFieldMaster.getJSONObject(i);

					//Get FieldID
					String fieldID = sync.getString("FieldID");
					fieldIDList.add(fieldID);

					//Get Value
					String fieldValueMaster = sync.getString("Value");
					fieldValueList.add(fieldValueMaster);

					//Get Def
					String defFieldValue = sync.getString("Def");
					fieldDefList.add(defFieldValue);
				}

				// Same two-phase parse then insert as for SubMaster.
				for(int i=0;i<fieldIDList.size();i++)
				{
					syncDBAdapter.insertFields(fieldIDList.get(i), fieldValueList.get(i), fieldDefList.get(i));
				}

				/*Sub Status*/
				for (int i = 0; i < jsonSubStatus.length(); i++) {
					// Get the JSONObject for the ".NET"
					JSONObject sync = jsonSubStatus.getJSONObject(i);

					//Get value
					String value = sync.getString("Value");
					String value_fr = sync.getString("frValue");
					// Each sub-status, idle, reject and follow-up row is inserted straight away
					// with its Value and its frValue counterpart.
					syncDBAdapter.insertSubStatus(value, value_fr);

				}

				/*Idle Reason*/
				for (int i = 0; i < jsonIdleReason.length(); i++) {
					// Get the JSONObject for the ".NET"
					JSONObject sync = jsonIdleReason.getJSONObject(i);

					//Get value
					String value = sync.getString("Value");
					String value_fr = sync.getString("frValue");

					syncDBAdapter.insertIdleReason(value, value_fr);

				}

				/*Call rejected Reason*/
				for (int i = 0; i < jsonCallRejectedReason.length(); i++) {
					// Get the JSONObject for the ".NET"
					JSONObject sync = jsonCallRejectedReason.getJSONObject(i);

					//Get value
					String value = sync.getString("Value");
					String value_fr = sync.getString("frValue");

					syncDBAdapter.insertCallRejectedReason(value, value_fr);

				}

				/*Followup Status*/
				for (int i = 0; i < jsonFollowupStatus.length(); i++) {
					// Get the JSONObject for the ".NET"
					JSONObject sync = jsonFollowupStatus.getJSONObject(i);

					//Get value
					String value = sync.getString("Value");
					String value_fr = sync.getString("frValue");

					syncDBAdapter.insertFollowup(value, value_fr);
				}

				//Sync Operation End Here

				mTeleMgr = (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);

				System.out.println("Checked");
				// Credentials come from the execute call in the login button listener.
				String user = code[0];
				String pwd = code[1];

				System.out.println("user= " + user);
				System.out.println("URL = " + URL);
				System.out.println("IP Address is "+Utils.getIPAddress(true).toString());

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Diagonal in inches from pixel size over dots per inch on each axis; 1080x1920 at
				// 480 dpi gives 2.25 and 4.0, sqrt(5.0625 + 16) = 4.589, and "##.##" formats that
				// as "4.59".
				double dmDpi = Math.pow(metrics.widthPixels / metrics.xdpi, 2.0) + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0);
				dmDpi = Math.sqrt(dmDpi);
				Display display = getWindowManager().getDefaultDisplay();
				// Built from getWidth and getHeight with a "dp" label, for example "1080dp X
				// 1920dp", and sent as the Density Pixels entry.
				String sWxH = display.getWidth() + "dp X " + display.getHeight() + "dp"; //"720X1024
				String sDeviceBrand = Build.BRAND;
				String sDeviceModel = Build.MODEL;
				String sDeviceDisplayInches =new DecimalFormat("##.##").format(dmDpi);
				String sDeviceDensity = sWxH;
				String sAndroidVersionRelease = Build.VERSION.RELEASE;
				String sOsVersion = System.getProperty("os.version");

				String sDevice = Build.DEVICE;
				String sProduct = Build.PRODUCT;
				String sDisplay = Build.DISPLAY;
				String sCPU_ABI = Build.CPU_ABI;
				String sCPU_ABI2 = Build.CPU_ABI2;
				String sUnknown = Build.UNKNOWN;
				String sHardware = Build.HARDWARE;
				String sID = Build.ID;
				String sManufacturer = Build.MANUFACTURER;
				String sUSER = Build.USER;
				// Printed only; the server receives sMobileInfo, which differs just in its spaced
				// key names.
				String sDeviceInfo = "Brand:"+sDeviceBrand+";Model:"+sDeviceModel+";Display Inches:"+ sDeviceDisplayInches +";Density Pixels:"+sDeviceDensity+";AndroidVersionRelease:"+sAndroidVersionRelease+";OSVersion:"+sOsVersion +";Device:"+sDevice+";Product:"+sProduct+";Display:"+sDisplay+";CPU_ABI:"+sCPU_ABI+";CPU_ABI2:"+sCPU_ABI2 +";Unknown:"+sUnknown+";Hardware:"+sHardware +";ID:"+sID+";Manufaturer:"+sManufacturer+";User:"+sUSER;
				System.out.println(sDeviceInfo);
				String sMobileInfo = "Brand:"+sDeviceBrand+";Model:"+sDeviceModel+";Display Inches:"+ sDeviceDisplayInches +";Density Pixels:"+sDeviceDensity+";Android Version Release:"+sAndroidVersionRelease+";OS Version:"+sOsVersion +";Device:"+sDevice+";Product:"+sProduct+";Display:"+sDisplay+";CPU_ABI:"+sCPU_ABI+";CPU_ABI2:"+sCPU_ABI2 +";Unknown:"+sUnknown+";Hardware:"+sHardware +";ID:"+sID+";Manufaturer:"+sManufacturer+";User:"+sUSER;

				SoapObject request1 = new SoapObject(NAMESPACE, METHOD_NAME1);
				request1.addProperty("username", user);
				request1.addProperty("password",pwd );
				// guid is the GUID saved from an earlier login, or null when none was saved.
				request1.addProperty("guid",guid);
                request1.addProperty("IPAddress",Utils.getIPAddress(true));
				request1.addProperty("MobileInfo",sMobileInfo);

				Connection conn1 = new Connection();
				// Second call: the login, sent to the same static URL.
				String result = conn1.checkprogress(request1, SOAP_ACTION1, URL);
				System.out.println("St reuslt= " + result);

				return result;
			}
			catch(Exception e)
			{
				// Any failure in either call, the parsing or the inserts lands here, and the
				// method returns null.
				e.printStackTrace();
			}
			return str;


		}
		@Override
		protected void onPostExecute(String result)
		{
			String str;
			JSONObject json;
			try 
			{
				// A null result throws here and is caught as NullPointerException, which shows the
				// connection toast.
				if(result.equals("Timeout"))
				{
					Toast.makeText(getApplicationContext(),"We couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
				else
				{
					json = new JSONObject(result);
					// A GUID key marks success; the four flags are then read with getString, and a
					// missing one throws into the JSONException catch, which toasts the raw
					// result.
					if(json.has("GUID"))
					{
						guidValue = json.getString("GUID");
						sGPS = json.getString("GPS");
						sClaim = json.getString("Claim");
						sQRCode = json.getString("QRCode");
						allocate = json.getString("Allocate");

						if (guidValue != null) {
							System.out.println("str= " + guidValue);

							//Engineer Master Key
							uname = s_uname.getText().toString().trim();

							// code[0] is the GUID and code[1] is the username as the field reads
							// at this moment.
							String[] jcode ={guidValue,uname};

							System.out.println("UserName="+uname+","+guidValue);
							// Chained here so the engineer list uses the new GUID; the progress
							// dialog is dismissed while it runs.
							new EngineerMasterList().execute(jcode);
						}
					}
					else if(json.has("Exception"))
					{
						str = json.getString("Exception");
						AlertDialog.Builder alertb = new AlertDialog.Builder(
								ProfileSetting.this);
						alertb.setMessage(str);
						alertb.setCancelable(false);
						alertb.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Clears the password and returns focus so the user can
										// retype it.
										s_pwd.setText("");
										s_pwd.requestFocus();
									}
								});
						alertb.show();
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				// Shows the raw response text when it is not the expected JSON.
				Toast.makeText(getApplicationContext(),
						result, Toast.LENGTH_SHORT).show();;
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"we couldn't connect to server", Toast.LENGTH_SHORT).show();;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"we couldn't connect to server", Toast.LENGTH_SHORT).show();;
			}
			
			// Reached after every branch and catch, so the dialog does not stay open.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Fetches the engineer list with the new GUID, rewrites tbl_eng_master, then saves the session
	 * to preferences and offers to open HomeTab.
	 */
	class EngineerMasterList extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... code)
		{
			String str1 = null;
			try
			{
                SoapObject request  = new SoapObject(NAMESPACE, METHOD_NAME2);

                request.addProperty("guid",code[0]);
                request.addProperty("username",code[1]);

                Connection conn = new Connection();
                // TimeoutException is the only exception caught here; on it the method returns
                // null.
                return conn.checkprogress(request, SOAP_ACTION2, URL);
			}
			catch (TimeoutException e) 
			{
				e.printStackTrace();
			}
			return str1;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			 String st=null;
			 JSONObject json;
			 try
			 {
				 // A null result fails here and ends in one of the last two catches, both showing
				 // the same toast.
				 json = new JSONObject(result);
				 if(json.has("EngineerMast"))
				 {
					JSONArray jsonMainNode = json.getJSONArray("EngineerMast");

                    //Delete Fields if Previous Records Found
					readdata.execSQL("DELETE FROM tbl_eng_master");

                     for (int i = 0; i < jsonMainNode.length(); i++) 
					{
						// Get the JSONObject for the ".NET"
						JSONObject sync = jsonMainNode.getJSONObject(i);

						String eng_code = sync.getString("CSECode");
						
						String eng_name = sync.getString("CSEName");
						
						syncDBAdapter.insertEngMaster(eng_code,eng_name);
					}
						 
					
					  // Preferences are written only on this success path, so a failed login or
					  // engineer fetch keeps the previous settings.
					  SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(ProfileSetting.this).edit();
						editor.putString("GUID", guidValue);
						editor.putString("GPS_Enable", sGPS);
						editor.putString("Claim", sClaim);
						editor.putString("QRCode", sQRCode);
						editor.putString("ALLOCATE", allocate);

						editor.putString("CLAIM_TAB",sClaim);
						editor.putString("Username", s_uname.getText().toString().trim());
						editor.putString("USER_NAME", s_uname.getText().toString().trim());
						// Removes the saved password, so onCreate leaves the password field empty
						// next time.
						editor.remove("PASSWORD");
						// Re-appends the service path stripped in onCreate, so the stored value is
						// the full endpoint.
						editor.putString("URL_LINK", s_link.getText().toString().trim()+"/AndroidMobileAPI/MobileAPINew.asmx");
						// commit writes synchronously, so the values are in place before HomeTab
						// can read them.
						editor.commit();
						AlertDialog.Builder alertb = new AlertDialog.Builder(ProfileSetting.this);
						alertb.setMessage("Successfully Saved");
						alertb.setCancelable(false);
						alertb.setNeutralButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) 
							{
								Intent i = new Intent(ProfileSetting.this,HomeTab.class);
								// pageno is passed to HomeTab as the string "1", not an integer.
								i.putExtra("pageno", "1");
								startActivity(i);
							}
						});
						alertb.show();
					 
				 }
				 else if(json.has("Exception"))
				 {
						st = json.getString("Exception");
						AlertDialog.Builder alertb = new AlertDialog.Builder(
								ProfileSetting.this);
						alertb.setMessage(st);
						alertb.setCancelable(false);
						alertb.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
										int which) 
										{
										  }
								});
							
					
						alertb.show();
						
					}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						result, Toast.LENGTH_SHORT).show();
			}
			catch (NullPointerException npe) 
			{
				npe.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();;
			}
			
		}
	}
}
