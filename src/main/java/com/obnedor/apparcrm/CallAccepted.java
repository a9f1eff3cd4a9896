/*
 * Records one of three ticket actions for the ticket number passed in the launching intent:
 * accepting a call with an ETA, rejecting it with a reason, or a follow-up with a sub-status.
 * onCreate reads preferences and intent extras, shows only the layout sections the action type
 * needs, fills the reason and sub-status spinners from two local tables, and wires the date and
 * time pickers. On submit, the button handler stamps the time with a stored offset and takes the
 * last known GPS or network location. It then validates the form, queues a job row through the
 * sync adapter, updates the matching pendingcalls row, and returns RESULT_OK once the user
 * confirms. The fields year, month, day, hour and minutes are shared between the picker dialogs
 * and the text those dialogs write back.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.Utils;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The launching intent must carry ActivityType, because onCreate and the submit handler call
 * equals on it directly; only "Call Accepted", "Call Rejected" and "Followup" change what is shown
 * and saved.
 */
public class CallAccepted extends Activity {

	protected String TAG="CallAccepted";

	EditText txtTicketNo,txtETADate,txtETATime,txtComments;
	Spinner spReason,spSubStatus;
	LinearLayout llyETADate,llyReason,llySubStatus;
	Button btnSubmit;
	TextView heading;
	/**
	 * These strings are assembled on each submit and passed to insertSaveJobs; strSubStatus and
	 * strReason depend on the action type chosen below.
	 */
	String strETADateTime,strComments,strActivitytype,strReason,strSubStatus,strFRSubStatus,strDocketNo,guid,uname,pageno;

	/**
	 * gps_enable set to "yes" in any letter case turns on the GPS prompt; lang "en" selects the
	 * English lists, and any other value selects the FR_VALUE columns.
	 */
	String gps_enable,lang;

	/****************** GPS changes *******/
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * traceUsing names the provider that supplied latis and longis ("GPS" or "NetWork") and stays
	 * empty when neither had a fix.
	 */
	String traceUsing, latis, longis, head;
	/**
	 * Offset in milliseconds from the "DATE" preference, added to the device clock when stamping
	 * csTime; 0 when unset.
	 */
	long gotDateMills;
	String csTime;

	LocationManager locationManager;

	DatabaseHelper dbHeplper;
	SyncDBAdapter syncDBAdapter;
	SQLiteDatabase readdata;

	/**
	 * Filled in step with listFR_CallRejectReason from the same rows, so index i in both lists
	 * describes one reason and a spinner position maps to either.
	 */
	ArrayList<String> listCallRejectReason = new ArrayList<String>();
	ArrayList<String> listFR_CallRejectReason = new ArrayList<String>();

	/**
	 * Parallel to listFR_FollowupStatus in the same way, one entry per tbl_followup_status row.
	 */
	ArrayList<String> listFollowupStatus = new ArrayList<String>();
	ArrayList<String> listFR_FollowupStatus = new ArrayList<String>();

	private int year;
	private int month;
	/**
	 * checkDate and checkTime are set to 1 before a picker opens; updateDate and updateTime write
	 * to the fields only when the flag is 1.
	 */
	private int day,checkDate;

	private int hour;
	private int minutes,checkTime;

	String ensubstatus,frsubstatus,frReason;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID=2;
	SharedPreferences preferences;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_accepted_activity);



		// Runtime location permission is requested only on Android M and later, where it must be
		// granted while the app runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}

		txtTicketNo=(EditText)findViewById(R.id.txtTicketNo);
		txtETADate=(EditText)findViewById(R.id.txtETADate);
		txtETATime=(EditText)findViewById(R.id.txtETATime);
		txtComments=(EditText)findViewById(R.id.comment);
		spReason=(Spinner)findViewById(R.id.spReason);
		spSubStatus=(Spinner)findViewById(R.id.spSubStatus);
		llyETADate=(LinearLayout)findViewById(R.id.llyETA);
		llyReason=(LinearLayout)findViewById(R.id.llyReason);
		llySubStatus=(LinearLayout)findViewById(R.id.llySubStatus);

		btnSubmit=(Button)findViewById(R.id.btnsave);
		heading=(TextView)findViewById(R.id.tvHeaderCallAccept);

		preferences = PreferenceManager.getDefaultSharedPreferences(CallAccepted.this);
		guid=preferences.getString("GUID", "");
		uname=preferences.getString("Username", "");
		gps_enable=preferences.getString("GPS_Enable", "");
		lang=preferences.getString("Language", "");

		strActivitytype=getIntent().getStringExtra("ActivityType");
		strDocketNo=getIntent().getStringExtra("ticketNo");
		pageno=getIntent().getStringExtra("pageno");

		txtTicketNo.setText(strDocketNo);

		/****************** GPS changes *******/

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Opens the GPS prompt activity when the GPS provider is off, subject to the gps_enable
		// preference.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}


		dbHeplper = new DatabaseHelper(getApplicationContext(),DatabaseHelper.DATABASE_NAME ,null, DatabaseHelper.DATABASE_VERSION);
		readdata = dbHeplper.getReadableDatabase();
		// readdata ends up holding the writable handle, which is used for the lookups below.
		readdata = dbHeplper.getWritableDatabase();
		syncDBAdapter=new SyncDBAdapter(this);
		syncDBAdapter.open();


		// Each action type shows only its own input section: ETA for accept, reason for reject,
		// sub-status for follow-up.
		if(strActivitytype.equals("Call Accepted"))
		{
			llyETADate.setVisibility(View.VISIBLE);
			llySubStatus.setVisibility(View.GONE);
			llyReason.setVisibility(View.GONE);
		}
		else if(strActivitytype.equals("Call Rejected"))
		{
			llyETADate.setVisibility(View.GONE);
			llySubStatus.setVisibility(View.GONE);
			llyReason.setVisibility(View.VISIBLE);
			heading.setText(R.string.call_rejected);

		}
		else if(strActivitytype.equals("Followup"))
		{
			llyETADate.setVisibility(View.GONE);
			llySubStatus.setVisibility(View.VISIBLE);
			heading.setText(R.string.followup);

			llyReason.setVisibility(View.GONE);

		}

		listCallRejectReason.clear();
		listFR_CallRejectReason.clear();

		// Loads every rejection reason row; an empty table leaves both lists empty and the spinner
		// with no items.
		final Cursor cursor = readdata.rawQuery("Select * from tbl_callrejected_reason", null);
		cursor.moveToFirst();
		System.out.println("No data found in DB "+cursor.getCount());

		while (cursor.isAfterLast() == false) {
			String info = cursor.getString(cursor.getColumnIndex("CALL_REASON"));
			listCallRejectReason.add(info);
			String fr_value = cursor.getString(cursor.getColumnIndex("FR_VALUE"));
			listFR_CallRejectReason.add(fr_value);
			cursor.moveToNext();
		}
		cursor.close();

		String[] items = listCallRejectReason.toArray(new String[listCallRejectReason.size()]);
		String[] fr_items = listFR_CallRejectReason.toArray(new String[listFR_CallRejectReason.size()]);

		// The spinner shows English text when lang is "en" and French text otherwise; positions
		// still line up with both lists.
		if(lang.equals("en"))
		{
			ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spReason.setAdapter(aa);
		}
		else
		{
			ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, fr_items);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spReason.setAdapter(aa);
		}


		spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {


				// Stores the English reason for the chosen position whichever language the spinner
				// displays, so the saved reason is always the CALL_REASON value.
				frReason = listCallRejectReason.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		listFollowupStatus.clear();
		listFR_FollowupStatus.clear();

		final Cursor cursor1 = readdata.rawQuery("Select * from tbl_followup_status", null);
		cursor1.moveToFirst();
		System.out.println("No data found in DB "+cursor1.getCount());

		while (cursor1.isAfterLast() == false) {
			String info1 = cursor1.getString(cursor1.getColumnIndex("F_SUBSTATUS"));
			listFollowupStatus.add(info1);
			String fr_value1 = cursor1.getString(cursor1.getColumnIndex("FR_VALUE"));
			listFR_FollowupStatus.add(fr_value1);
			cursor1.moveToNext();
		}
		cursor1.close();

		String[] items1 = listFollowupStatus.toArray(new String[listFollowupStatus.size()]);
		String[] fr_items1 = listFR_FollowupStatus.toArray(new String[listFR_FollowupStatus.size()]);

		if(lang.equals("en"))
		{
			ArrayAdapter aa1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items1);
			aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubStatus.setAdapter(aa1);
		}
		else
		{
			ArrayAdapter aa1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, fr_items1);
			aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubStatus.setAdapter(aa1);
		}


		spSubStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {


				// Both language values are kept here; on save, lang decides which one is written
				// to pendingcalls.
				ensubstatus = listFollowupStatus.get(position);
				frsubstatus = listFR_FollowupStatus.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Both a click and gaining focus open the date picker, so a tap opens it whether or not
		// the field already has focus.
		txtETADate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDate=1;
				showDialog(DATE_DIALOG_ID);
			}
		});

		txtETADate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus)
				{
					checkDate=1;
					showDialog(DATE_DIALOG_ID);

				}
			}
		});


		// Same pattern as the date field, opening the 24-hour time picker.
		txtETATime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				checkTime=1;
				showDialog(TIME_DIALOG_ID);

			}
		});


		txtETATime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(hasFocus)
				{
					checkTime=1;
					showDialog(TIME_DIALOG_ID);

				}
			}
		});


		// current date time
		final Calendar c1 = Calendar.getInstance();
		// Seeds the pickers with the current date and time; later picks overwrite these fields.
		year = c1.get(Calendar.YEAR);
		month = c1.get(Calendar.MONTH);
		day = c1.get(Calendar.DAY_OF_MONTH);
		hour=c1.get(Calendar.HOUR_OF_DAY);
		minutes=c1.get(Calendar.MINUTE);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{


					// Location values are cleared on every submit so coordinates from an earlier
					// attempt are never reused.
					latis = "";
					longis = "";
					traceUsing = "";

					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CallAccepted.this);
					gotDateMills = preferences.getLong("DATE",0);

					Date now = new Date();
					// Example: a stored DATE of 60000 makes the recorded time one minute ahead of
					// the device clock.
					Date actualDate = new Date(now.getTime()+gotDateMills);

					CharSequence CSactualDate = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a",Locale.ENGLISH).format(actualDate.getTime());
					csTime = CSactualDate.toString();

					// Tries the last GPS fix first and falls back to the network fix; with
					// neither, latis, longis and traceUsing stay empty. A missing permission
					// raises SecurityException, which is caught at the end.
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

						Location locationg = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);


						if (locationg != null) {
							traceUsing = "GPS";

							latis = Double.toString(locationg.getLatitude());
							longis = Double.toString(locationg.getLongitude());
						} else {
							Location locationn = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (locationn != null) {
								traceUsing = "NetWork";

								latis = Double.toString(locationn.getLatitude());
								longis = Double.toString(locationn.getLongitude());

							}
						}

					}

					/*************** GPS Changes End **********************/

					if(strActivitytype.equals("Call Accepted"))
					{


						if(!txtETADate.getText().toString().trim().equals("") && !txtETATime.getText().toString().trim().equals(""))
						{

							// The picker writes dd/MM/yyyy, and the converted date plus " HH:mm"
							// must parse with the pattern below; on ParseException strETADateTime
							// keeps this joined, unconverted string.
							strETADateTime = Utils.dateFormat(txtETADate.getText().toString())+" "+txtETATime.getText().toString();


							// Month abbreviations are parsed in the default locale, while output
							// uses English, so the stored ETA matches the csTime format.
							SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
							SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a",Locale.ENGLISH);
							Date tempSD = null;


							try {
								tempSD = inputFormat.parse(strETADateTime);
								System.out.println("StartDateTime "+strETADateTime);

								System.out.println("actualStartDate "+tempSD);

								strETADateTime = outputFormat.format(tempSD);

								System.out.println("Output actualStartDate "+strETADateTime);

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Reject and follow-up always send an empty ETA.
						strETADateTime = "";
					}

					strComments = txtComments.getText().toString().trim();

					if(strActivitytype.equals("Call Rejected"))
					{
						// "--Select--" is expected as a placeholder row in the table; choosing it
						// leaves the reason empty, and validation below stops the save.
						if(!spReason.getSelectedItem().toString().equals("--Select--"))
						{
							strReason = frReason;
							System.out.println("ReasonPM "+strReason);
						}
						else
							strReason = "";
					}
					else
						strReason = "";

					// A follow-up left on the placeholder does not set strSubStatus; the
					// validation chain rejects that case before the value is used.
					if(strActivitytype.equals("Followup") && !spSubStatus.getSelectedItem().toString().equals("--Select--"))
					{
						strSubStatus = ensubstatus;
						strFRSubStatus = frsubstatus;
						System.out.println("StatusPM "+strSubStatus);
					}
					else if(strActivitytype.equals("Call Accepted"))
					{
						strSubStatus = strActivitytype;
					}
					else if(strActivitytype.equals("Call Rejected"))
					{
						strSubStatus = strActivitytype;
					}



					// Checks run in order, and only the first failing one shows its message;
					// nothing is saved unless all pass.
					if(txtTicketNo.getText().toString().equals(""))
					{
						AlertMessage(getResources().getString(R.string.ticket_no_can_not_be_empty));
					}
					else if(strActivitytype.equals("Call Accepted") && (txtETADate.getText().toString().equals("") || txtETATime.getText().toString().equals("")))
					{
						AlertMessage(getResources().getString(R.string.eta_date_time_can_not_be_empty));
					}

					else if(strActivitytype.equals("Call Rejected") && spReason.getSelectedItem().toString().trim().equals("--Select--"))
					{
						AlertMessage(getResources().getString(R.string.reason_must_be_select));
					}

					else if(strActivitytype.equals("Followup") && spSubStatus.getSelectedItem().toString().trim().equals("--Select--"))
					{
						AlertMessage(getResources().getString(R.string.sub_status_must_be_select));
					}


					else if(txtComments.getText().toString().equals(""))
					{
						AlertMessage(getResources().getString(R.string.comments_can_not_be_empty));
						txtComments.hasFocus();
					}

					else if(!(strComments).matches("[a-zA-ZÀ-ÿœ©ŒŸ0-9.?_+.@$*!:;#,~?()/ ]*") || strComments.contains("delete") || strComments.contains("select") || strComments.contains("truncate") || strComments.contains("having") || strComments.contains("http") || strComments.contains("www")) {

						// Reached when the comment has any character outside the listed set of
						// letters, accented Latin, digits, punctuation and space, or contains one
						// of the lowercase words; these are plain substring tests, so "selected"
						// is also refused.
						AlertMessage(getResources().getString(R.string.comments_has_special_character));
					}
					else {


						// Every action is queued with the literal job type "FollowUp", and
						// strActivitytype carries the actual action; the trailing empty strings
						// fill the remaining parameters.
						syncDBAdapter.insertSaveJobs(uname,guid,"FollowUp",0,strDocketNo,strComments,csTime,strSubStatus,latis,longis,traceUsing,strActivitytype,strETADateTime,strReason,"","","","","","","","","","","","","",""
								, "", "", "", "", "", "", "");

						// The ticket number is bound as an argument in each update rather than
						// concatenated into the SQL.
						final SQLiteDatabase readdata = dbHeplper.getReadableDatabase();
						if(strActivitytype.equals("Call Accepted"))
						{
							// Accepting locks the ticket's activity and marks the engineer as
							// started.
							readdata.execSQL("Update pendingcalls Set C_ACTIVITY='Engineer Started',CALL_ACCEPTED='Yes',LOCK_ACTIVITY='Yes',STAGE='Call Accepted' Where TICKET_NUMBER=?",
									new Object[]{strDocketNo});
						}
						else if(strActivitytype.equals("Call Rejected"))
						{
							// Rejecting clears the lock so the ticket is no longer marked
							// accepted.
							readdata.execSQL("Update pendingcalls Set CALL_ACCEPTED='No',LOCK_ACTIVITY='No',STAGE='Call Rejected' Where TICKET_NUMBER=?",
									new Object[]{strDocketNo});
						}
						else if(strActivitytype.equals("Followup"))
						{
							// Followup stores the sub-status in the column of the language the
							// list shows.
							if(lang.equals("en"))
							{
								readdata.execSQL("Update pendingcalls Set SUBSTATUS=? Where TICKET_NUMBER=?",
										new Object[]{strSubStatus, strDocketNo});
							}
							else
							{
								readdata.execSQL("Update pendingcalls Set FR_SUBSTATUS=? Where TICKET_NUMBER=?",
										new Object[]{strFRSubStatus, strDocketNo});
							}
						}
						// Closes this local handle after the update for the chosen type.
						readdata.close();


						final AlertDialog.Builder builder = new AlertDialog.Builder(CallAccepted.this);
						// Not cancelable, so the only way out is OK, which returns RESULT_OK and
						// finishes.
						builder.setCancelable(false);
						builder.setMessage(getResources().getString(R.string.successfully_saved));
						builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent intent=new Intent();
								setResult(RESULT_OK, intent);
								finish();

							}
						});
						builder.show();
					}

				}catch(java.lang.SecurityException ex)
				{
					// Failures are only printed, so the user sees no message and stays on the
					// form.
					ex.printStackTrace();
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

	}
	@Override
	protected void onResume() {
		super.onResume();

		// Re-checked on every resume, so coming back with GPS still off brings the prompt up
		// again.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}


	// updates the date we display in the TextView
	private void updateDate() {
		// Month is zero-based from the picker, hence month + 1; day 5 of month index 2 in year Y
		// gives "05/03/Y".
		if(checkDate==1)
			txtETADate.setText(new StringBuilder().append(checkDigit(day)).append('/').append(checkDigit(month + 1)).append('/').append(year));
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The listener's parameters shadow the fields, so the class name qualifies the
			// assignments.
			CallAccepted.this.year = year;
			CallAccepted.this.month = month;
			CallAccepted.this.day = day;
			updateDate();
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// Built from the shared fields; a time picker shown later starts from the last
				// chosen values.
				return new DatePickerDialog(this, dateListener, year, month, day);

			case TIME_DIALOG_ID:
				// The final true selects 24-hour mode, matching the HH:mm pattern used when
				// parsing.
				return new TimePickerDialog(this, timeListener, hour, minutes, true);

		}
		return null;
	}

	public String checkDigit(int number)
	{
		// Pads single digits with a zero: 7 becomes "07" and 12 stays "12".
		return number<=9?"0"+number:String.valueOf(number);
	}

	private void updateTime() {
		if(checkTime==1)
			txtETATime.setText(new StringBuilder().append(checkDigit(hour)).append(':').append(checkDigit(minutes)));
	}
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			CallAccepted.this.hour = hour;
			CallAccepted.this.minutes = minute;
			updateTime();
		}
	};

	/**
	 * Shows a blocking message whose OK button only dismisses it; used for every validation error.
	 */
	public void AlertMessage(String message){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();

	}

	private void showGPSDisabledAlertToUser() {
		// Only starts the GPS prompt activity when gps_enable equals "yes" ignoring case;
		// otherwise GPS being off is accepted silently.
		if(gps_enable.toLowerCase().equals("yes")){
			Intent intent = new Intent(this,
					GPSDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void MultiplePermissions() {
		// permissionsNeeded collects readable names for denied permissions, and permissionsList
		// collects the permission strings to request.
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");


		// A request is sent whenever fine location is not yet granted, whatever addPermission
		// returned.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = getString(R.string.grant_access)
						+ permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			// Need Request permissions
			ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList
							.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

			return;
		}

	}


	/**
	 * Adds the permission when it is not granted, and returns false only when it is not granted
	 * and no rationale should be shown; it returns true when already granted.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode){

		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
		{

			// Fine location defaults to granted, so an empty result array leaves the activity
			// open.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION,PackageManager.PERMISSION_GRANTED);

			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);

			// If fine location is denied, shows a toast and closes the screen, since saving relies
			// on location.
			if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(CallAccepted.this,
						R.string.some_permission_is_denied,
						Toast.LENGTH_SHORT).show();
				finish();

			}

		}
		break;
		default:
			// Other request codes go to the default handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}



}
