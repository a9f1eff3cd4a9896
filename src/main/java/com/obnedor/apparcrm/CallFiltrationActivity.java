/*
 * Builds the call search form: it fills three spinners (search field, wildcard, call type) from
 * local SQLite tables and preselects the row flagged "True". It also takes an optional date range
 * through one shared date dialog. On search, it checks the range and, if a connection is present,
 * starts HomeTab with the chosen filter values as extras and finishes. The spinner listeners keep
 * fieldval, frwildcard and frcalltype current for filterOption to read. checkdatevalue tells the
 * date callback which of the two date fields to fill. GPS state and location permission are
 * checked on creation, and GPS again on each resume.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.utilities.FinishAllActivity;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallFiltrationActivity extends Activity{
	EditText fromDate,toDate,searchText;
	Spinner chooseCallType,chooseField,chooseWildcard;
	/**
	 * wildList, wildfrlist and wildList_def are filled in step from the same synctable rows, so
	 * index i in each list refers to one wildcard row, and a spinner position can index any of
	 * them.
	 */
	ArrayList<String> wildList = new ArrayList<String>();
	ArrayList<String> wildfrlist = new ArrayList<String>();
	ArrayList<String> wildList_def = new ArrayList<String>();
	/**
	 * The three field lists are parallel in the same way, one entry per fieldtable row in cursor
	 * order.
	 */
	ArrayList<String> fieldListID = new ArrayList<String>();
	ArrayList<String> fieldListVAL =new ArrayList<String>();
	ArrayList<String> fieldListDEF =new ArrayList<String>();
	/**
	 * The call-type lists are parallel too: SUBVALS, FR_SUBVALS and DEFS of each CallType row at
	 * the same index.
	 */
	ArrayList<String> callTypeList = new ArrayList<String>();
	ArrayList<String> callTypeFRList = new ArrayList<String>();
	ArrayList<String> callTypeListdef = new ArrayList<String>();
	Button searchButton;
	String frwildcard,frcalltype;
	/**
	 * Static, so it is only overwritten when the stored preference is non-empty; otherwise it
	 * keeps whatever value it last held.
	 */
	static String URL;
	String guid;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	private int year;
	private int month;
	private int day;
	/**
	 * 1 routes the picked date to fromDate, 2 to toDate; it is set before the dialog is shown and
	 * read by updateDate.
	 */
	private int checkdatevalue;
	static final int DATE_DIALOG_ID = 1;
	String pageno;
	String fieldval,field_defa;
	String[] fieldID,fieldVALS,call_def,field_def,wild,wild_fr,wild_def;
	String call_defs,wildlist_defs;
	String gps_enable;
	LocationManager lm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_filtration_activity);
		FinishAllActivity.finishActivity.add(CallFiltrationActivity.this);
		
		// checkSelfPermission and requestPermissions exist on Activity only from API 23, so older
		// devices skip the runtime request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}

		cd = new ConnectionDetector(getApplicationContext());
		dbHeplper=new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		// This one readable handle serves every query below and stays open until onDestroy closes
		// it.
		readdata=dbHeplper.getReadableDatabase();


		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(CallFiltrationActivity.this);
		String mbname_he = sharedPreferences.getString("URL_LINK", "");
		if (!mbname_he.equalsIgnoreCase("")) {
			URL = mbname_he;
			System.out.println("Link" + URL);
		}

		String LANGUAGE = sharedPreferences.getString("Language", "");
		String guid1=sharedPreferences.getString("GUID", "");

		if(!guid1.equalsIgnoreCase(""))
		{
			guid=guid1;
			System.out.println("GUID"+guid);
		}

		// Only the value "yes" (any case) makes showGPSDisabledAlertToUser open the GPS dialog;
		// empty or other values suppress it.
		gps_enable= sharedPreferences.getString("GPS_Enable","");

		/*LOCATION INITIALIZATION*/
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
			showGPSDisabledAlertToUser();
		}

		fromDate=(EditText)findViewById(R.id.edit_Search_From_Date);
		toDate=(EditText)findViewById(R.id.edit_Search_To_Date);
		searchText=(EditText)findViewById(R.id.edit_Search_Value);
		chooseCallType=(Spinner)findViewById(R.id.spinner_Search_CallType);
		chooseField=(Spinner)findViewById(R.id.spinner_Search_Field);
		chooseWildcard=(Spinner)findViewById(R.id.spinner_Search_Wildcard);

		pageno=getIntent().getStringExtra("pageno");

		Cursor mCursor1=readdata.rawQuery("Select * from fieldtable",null);
		mCursor1.moveToFirst();

		while(!mCursor1.isAfterLast())
		{
			String fieldID=mCursor1.getString(mCursor1.getColumnIndex("FIELDID"));
			String fieldVAL=mCursor1.getString(mCursor1.getColumnIndex("FIELDVALUES"));
			String field_def=mCursor1.getString(mCursor1.getColumnIndex("FIELDDEF"));

			fieldListID.add(fieldID);
			fieldListVAL.add(fieldVAL);
			fieldListDEF.add(field_def);
			// Each pass resets fieldval to the first row's FIELDVALUES text; the field spinner
			// listener later replaces it with a FIELDID.
			fieldval=fieldListVAL.get(0);
			mCursor1.moveToNext();
		}
		mCursor1.close();

		fieldID=fieldListID.toArray(new String[fieldListID.size()]);
		fieldVALS=fieldListVAL.toArray(new String[fieldListVAL.size()]);
		field_def=fieldListDEF.toArray(new String[fieldListDEF.size()]);

		int field_position=0;
		// The last row whose FIELDDEF is exactly "True" wins; with DEFs False, True, True the
		// position is 2, and with none it stays 0.
		for(int i=0;i<fieldID.length;i++)
		{
			if(field_def[i].equals("True"))
			{
				field_position=i;
			}
		}

		ArrayAdapter<String> field_Adapter = new ArrayAdapter<String>(CallFiltrationActivity.this,android.R.layout.simple_spinner_item,fieldVALS);
		field_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chooseField.setAdapter(field_Adapter);
		chooseField.setSelection(field_position);

		// Wild Card
		Cursor mCursor2=readdata.rawQuery("Select SUBVALS,DEFS,FR_SUBVALS from synctable where KEYS='WildCard'",null);
		mCursor2.moveToFirst();

		while(!mCursor2.isAfterLast())
		{
			String WILD_SUBVALS = mCursor2.getString(mCursor2
					.getColumnIndex("SUBVALS"));
			String WILD_DEFS = mCursor2.getString(mCursor2
					.getColumnIndex("DEFS"));
			String WILD_FR_SUBVALS = mCursor2
					.getString(mCursor2.getColumnIndex("FR_SUBVALS"));

			wildList_def.add(WILD_DEFS);
			wildList.add(WILD_SUBVALS);
			wildfrlist.add(WILD_FR_SUBVALS);

			mCursor2.moveToNext();
		}
		mCursor2.close();

		wild_def=wildList_def.toArray(new String[wildList_def.size()]);
		wild=wildList.toArray(new String[wildList.size()]);
		wild_fr=wildfrlist.toArray(new String[wildfrlist.size()]);

		// Only "en" shows the SUBVALS texts; any other language, including an empty one, shows
		// FR_SUBVALS. Both arrays share order and length, so positions line up.
		if (LANGUAGE.equals("en")) {

			ArrayAdapter<String> wild = new ArrayAdapter<String>(CallFiltrationActivity.this,
					android.R.layout.simple_spinner_item, CallFiltrationActivity.this.wild);
			wild.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			chooseWildcard.setAdapter(wild);

		} else {
			ArrayAdapter<String> wild = new ArrayAdapter<String>(CallFiltrationActivity.this,
					android.R.layout.simple_spinner_item, wild_fr);
			wild.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			chooseWildcard.setAdapter(wild);
		}

		chooseWildcard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
									   long arg3) {
				// The stored value is always the SUBVALS entry at that position, whichever
				// language the spinner displays.
				frwildcard=wildList.get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Call Type
		Cursor mCursor5=readdata.rawQuery("Select SUBVALS,DEFS,FR_SUBVALS from synctable where KEYS='CallType'",null);
		mCursor5.moveToFirst();

		while(!mCursor5.isAfterLast())
		{
			String CALLSUBVAL=mCursor5.getString(mCursor5.getColumnIndex("SUBVALS"));
			String CALLDEF=mCursor5.getString(mCursor5.getColumnIndex("DEFS"));
			String CALLFRSUBVAL=mCursor5.getString(mCursor5.getColumnIndex("FR_SUBVALS"));

			callTypeListdef.add(CALLDEF);
			callTypeList.add(CALLSUBVAL);
			callTypeFRList.add(CALLFRSUBVAL);

			mCursor5.moveToNext();
		}
		mCursor5.close();

		call_def=callTypeListdef.toArray(new String[callTypeListdef.size()]);

		// Same rule as for the field spinner: the last "True" DEFS row is preselected, else row 0.
		int call_position=0;
		for(int i=0;i<call_def.length;i++)
		{
			System.out.println("String Array DEF == "+call_def[i]);

			if(call_def[i].equals("True"))
			{
				call_position=i;
			}
		}

		String[] callarray=callTypeList.toArray(new String[callTypeList.size()]);
		String[] call_fr_array=callTypeFRList.toArray(new String[callTypeFRList.size()]);

		if (LANGUAGE.equals("en")) {

			ArrayAdapter<String> callType_Adapter = new ArrayAdapter<String>(CallFiltrationActivity.this,android.R.layout.simple_spinner_item,callarray);
			callType_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			chooseCallType.setAdapter(callType_Adapter);
			chooseCallType.setSelection(call_position);

		} else {
			ArrayAdapter<String> callType_Adapter = new ArrayAdapter<String>(CallFiltrationActivity.this,android.R.layout.simple_spinner_item,call_fr_array);
			callType_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			chooseCallType.setAdapter(callType_Adapter);
			chooseCallType.setSelection(call_position);
		}

		chooseCallType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
									   long arg3) {
				// As with the wildcard, the SUBVALS entry is kept, so filterOption compares
				// against "-ALL-" in one language only.
				frcalltype=callTypeList.get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		chooseField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
									   long arg3) {
				// Keeps the FIELDID of the chosen row, not its displayed FIELDVALUES text.
				fieldval=fieldID[pos];
				System.out.println("field_Val String "+fieldval);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// A first tap on an unfocused EditText gives it focus rather than firing a click, so the
		// focus listener covers that tap and the click listener covers later taps.
		fromDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					checkdatevalue=1;
					showDialog(DATE_DIALOG_ID);}

			}
		});

		fromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkdatevalue=1;
				showDialog(DATE_DIALOG_ID);
			}
		});

		toDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					checkdatevalue=2;
					showDialog(DATE_DIALOG_ID);}

			}
		});

		toDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkdatevalue=2;
				showDialog(DATE_DIALOG_ID);
			}
		});


		// These seed the date dialog with today. showDialog creates a dialog once per id and then
		// reuses it, so later openings show the last picked date.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		searchButton=(Button)findViewById(R.id.button_Search_ATM);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If either date is blank, the range check is skipped and the search runs with
				// whatever dates were entered.
				if(!fromDate.getText().toString().trim().equals("")){

					if(!toDate.getText().toString().trim().equals("")){

						// updateDate writes the month and day without zero padding;
						// SimpleDateFormat still parses single-digit numbers for MM and dd.
						SimpleDateFormat dfr=new SimpleDateFormat("MM-dd-yyyy");

						System.out.println(" From Date  "+fromDate.getText().toString());
						System.out.println(" To Date  "+toDate.getText().toString());


						Date From = null,To = null;

						try {

							From=dfr.parse(fromDate.getText().toString());
							To=dfr.parse(toDate.getText().toString());


							// Only a from-date later than the to-date is refused; equal dates pass
							// to filterOption.
							if(From.after(To))
							{
								System.out.println("This is not valid date ");

								AlertDialog.Builder builder1 = new AlertDialog.Builder(CallFiltrationActivity.this);
								builder1.setMessage(getResources().getString(R.string.date_from_cannot_be_greater_than_date_to));
								builder1.setCancelable(false);
								builder1.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder1.show();

							}else{
								filterOption();
							}

						} catch (ParseException e) {
							e.printStackTrace();
							System.out.println("Date Exception "+e);
						}catch(Exception e){
							e.printStackTrace();
							System.out.println("Some Exception Occured in Date "+e);
						}

					}else{
						filterOption();
					}
				}else
					filterOption();
			}

			// The search proceeds only when ConnectionDetector reports a connection; otherwise an
			// alert is shown and the form stays open.
			private void filterOption(){

				isInternetPresent = cd.isConnectingToInternet();

				if(isInternetPresent){

					String callType=chooseCallType.getSelectedItem().toString().trim();
					String value=null,wildcard=null;

					// This compares the SUBVALS entry of the chosen row, so the "-ALL-" row matches
					// whichever language is shown.
					if(frcalltype.equals("-ALL-")){
						callType="";
					}else{
						callType=frcalltype;
					}

					wildcard=frwildcard;
					// The search text is trimmed, and an empty string is passed through unchanged.
					value=searchText.getText().toString().trim();

					Intent intent = new Intent(CallFiltrationActivity.this,
							HomeTab.class);
					intent.putExtra("fromSearch", "fromSearch");
					// The dates are sent as the raw field text, so they may be empty or in
					// M-d-yyyy form.
					intent.putExtra("dateFrom", fromDate.getText().toString());
					intent.putExtra("dateTo", toDate.getText().toString());
					System.out.println(" From Date  "+fromDate.getText().toString());
					System.out.println(" To Date  "+toDate.getText().toString());

					intent.putExtra("callType",callType);
					intent.putExtra("fieldval",fieldval);
					intent.putExtra("wildCardval",wildcard);
					intent.putExtra("fieldText",value);
					// A new search always starts at page 1, whatever pageno this activity
					// received.
					intent.putExtra("pageno","1");
					// a search started from the Allocate or Claim tab goes back to that tab
					intent.putExtra("alloc", getIntent().getStringExtra("Allocation_Tab"));
					// With CLEAR_TOP, an existing HomeTab in the back stack is brought forward and
					// the activities above it are cleared; finish then removes this form.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				}else{

					System.out.println("Offline Search");

					AlertDialog.Builder builder1 = new AlertDialog.Builder(CallFiltrationActivity.this);
					builder1.setMessage(getResources().getString(R.string.please_check_your_network_connection));
					builder1.setCancelable(false);
					builder1.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder1.show();
				}
			}
		});

	}

	/**
	 * Formats the stored date as month+1, day and year joined by dashes. It does nothing while
	 * checkdatevalue is still 0 from before any field asked for a date.
	 */
	private void updateDate() {

		if(checkdatevalue==1)
			fromDate.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(month + 1).append("-").append(day).append("-")
					.append(year));
		else if(checkdatevalue==2)
			toDate.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(month + 1).append("-").append(day).append("-")
					.append(year));

	}

	/**
	 * Copies the chosen date into the activity fields first, because updateDate formats from those
	 * fields, not from its parameters.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the date in the dialog
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			CallFiltrationActivity.this.year = year;
			CallFiltrationActivity.this.month = monthOfYear;
			CallFiltrationActivity.this.day = dayOfMonth;
			updateDate();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, dateListener, year, month,
						day);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		readdata.close();
	}

	/*LOCATION*/
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the GPS check whenever the screen returns to the foreground, including after the
		// user leaves to change location settings.
		if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
			showGPSDisabledAlertToUser();
		}
	}

	private void showGPSDisabledAlertToUser() {
		if(gps_enable.toLowerCase().equals("yes"))
		{
			Intent bringup=new Intent(this,GPSDialog.class);
			// NEW_TASK is added to this intent, which is started from an Activity context.
			bringup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(bringup);
		}
	}

	/**
	 * Only this request code is handled in onRequestPermissionsResult; other codes go to the
	 * superclass.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Requests ACCESS_FINE_LOCATION only when it is not yet granted; the answer arrives later in
	 * onRequestPermissionsResult, not here.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();
		List<String> permissions = new ArrayList<String>();

		/*Check GPS Permission*/
		if (!addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		// When the permission is already granted the list is empty and no request is made.
		if (permissions.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = getString(R.string.grant_access) + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}

			requestPermissions(permissions.toArray(new String[permissions.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}

	/**
	 * Adds the permission to the list when it is not granted, and returns false only when it is
	 * not granted and no rationale should be shown. Otherwise it returns true.
	 */
	private  boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

		switch (requestCode) {

			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:{
				// The map is seeded as granted, so an interrupted request that returns empty
				// arrays does not count as a denial.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				// Check for ACCESS_FINE_LOCATION
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					// A denied location permission closes the search screen after the toast.
					Toast.makeText(CallFiltrationActivity.this, R.string.some_permission_is_denied,Toast.LENGTH_SHORT).show();
					finish();

				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}

	/**
	 * Shows an OK/Cancel dialog. OK runs okListener, and Cancel has no listener, so it only
	 * dismisses the dialog.
	 */
	private void showMessageOKCancel(String message,DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(CallFiltrationActivity.this)
				.setMessage(message)
				.setPositiveButton(R.string.ok, okListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}
	/*LOCATION*/
}
