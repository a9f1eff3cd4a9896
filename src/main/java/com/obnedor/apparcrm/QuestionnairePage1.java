/*
 * Shows a questionnaire for one ticket and returns the chosen answers to the screen that started
 * it. onCreate reads the ticket, ATM and question type from the Intent, clears stored answers and
 * starts UpdateComponents. UpdateComponents loads question rows from tbl_questionnaire_list on a
 * worker thread, then calls createUI, which builds one numbered question row and one answer
 * Spinner per question. questionCodes, Questions, answersType and mandatoryValues are filled in
 * the same cursor order, and createUI adds its views in that order, so one index names one
 * question everywhere. Choosing an answer that matches a question's mandatory values offers a
 * camera or gallery image, which onActivityResult stores as an attachment. Submit writes every
 * answer through SyncDBAdapter, reads them back from tbl_ans_questionnaire and returns them joined
 * into one string.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UtilitiesforQuestionnaireOnly;
import com.obnedor.apparcrm.utilities.FinishAllActivity;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class QuestionnairePage1 extends Activity {

	private String TAG = "QuestionnairePhase1";
	TableRow tbRow;
	TextView textField;
	Spinner dropDown;
	DatabaseHelper dbHeplper;
	/**
	 * Ends up holding the writable handle from dbHeplper. It serves the reads in UpdateComponents
	 * and in submit, and the INSERT OR REPLACE in onActivityResult.
	 */
	SQLiteDatabase readdata;
	TableLayout mainTable;
	private Button btnNavigateBack;
	private Button submitButton,Cancel;
	/**
	 * question_code is the code of the question whose spinner listener last got past the startup
	 * filter; onActivityResult files the next image under it. question_type chooses which rows
	 * load: those with QUESTION_TYPE 'PM', or all others.
	 */
	String question_code,question_type,
	visitDateTime,atmID,docket_Number,pageno,
	isCreatedOffline;
	Typeface  font_face_bold,font_face_normal;	
	SyncDBAdapter syncDBAdapter;
	/**
	 * Target URI for a camera shot. It is set before the camera starts and read in
	 * onActivityResult; a gallery pick replaces it with the returned URI. onSaveInstanceState and
	 * onRestoreInstanceState keep it across recreation.
	 */
	Uri mCapturedImageURI;
	ArrayList<String> srNo;
	ArrayList<String> orderedSrNo;
	ArrayList<String> questionCodes;
	ArrayList<String> Questions;
	ArrayList<String> answersType;
	ArrayList<String> answerItems;
	ArrayList<String> mandatoryValues;
	ArrayList<String> defaultValues;
	/**
	 * One Spinner, one question TextView and one serial-number TextView per built question,
	 * appended by createUI in question order. The submit handler walks all three lists by the same
	 * index.
	 */
	List<Spinner> mDropDown;
	List<TextView> mTextField;
	List<TextView> mSrNoField;
	private static final String TAG_ANSWER_ITEMS = "Answer";
	/**
	 * Number of initial selection events to ignore. createUI sets it to the question count.
	 */
	private int mEventsCount = 0;
	/**
	 * Selection events seen so far, counted across all spinners together rather than per spinner.
	 * While it is below mEventsCount, an event only raises the count and opens no image prompt.
	 */
	private int mSpinnerInitializeCount = 0;

	/**
	 * Column names read from each tbl_questionnaire_list row in UpdateComponents.
	 */
	private static final String COLUMN_QUESTION_CODE    = "QUESTION_CODE"; 
	private static final String COLUMN_SRNO             = "SRNO";
	private static final String COLUMN_QUESTION         = "QUESTION";
	private static final String COLUMN_ANSWERS_TYPE     = "ANSWERS_TYPE";
	private static final String COLUMN_DEFAULT_VALUE     = "DEFAULT_VALUE";
	private static final String COLUMN_MANADATORY_VALUES     = "MANADATORY_VALUES";

	/*Pick image from gallery or camera*/
	private static final int SELECT_PICTURE = 1;
	/**
	 * Request codes that let onActivityResult tell a gallery pick (SELECT_PICTURE) from a camera
	 * shot (CAMERA_REQUEST).
	 */
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * "Yes" for a camera image and "No" for a gallery image, stored with the attachment row.
	 * capturedImageFilePath is the file path resolved from the image URI, or null when none could
	 * be found.
	 */
	String isCameraImage;
	String capturedImageFilePath;

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	LocationManager mLocationManager;

	/**
	 * Sets up the screen in a fixed order: permission and GPS checks, fonts and lists, database
	 * and adapter, Intent extras, visit time, then the async question load. The button handlers
	 * are attached while loading runs, and they read the lists only when pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.questionnaire_phase_1);

		FinishAllActivity.finishActivity.add(QuestionnairePage1.this);   
		// Runtime permission requests exist only from Android M on; earlier versions grant
		// permissions at install.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			MultiplePermissions();
		}

		// When the GPS provider is off, GPSDialog is started; onResume repeats the same check.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(!mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
			showGPSDisabledAlertToUser();
		}

		font_face_bold = Typeface.createFromAsset(getAssets(), "fonts/Trebuchet MS Bold.ttf");
		font_face_normal= Typeface.createFromAsset(getAssets(),"fonts/Trebuchet MS.ttf");

		mainTable        = (TableLayout)findViewById(R.id.mainTable);

		srNo = new ArrayList<String>();
		orderedSrNo = new ArrayList<String>();
		questionCodes = new ArrayList<String>();
		Questions = new ArrayList<String>();
		answersType = new ArrayList<String>();
		answerItems = new ArrayList<String>();
		mandatoryValues = new ArrayList<String>();
		defaultValues = new ArrayList<String>();
		mDropDown = new ArrayList<Spinner>();
		mTextField = new ArrayList<TextView>();
		mSrNoField = new ArrayList<TextView>();

		orderedSrNo.clear();
		Questions.clear();
		questionCodes.clear();
		answerItems.clear();
		answersType.clear();
		mDropDown.clear();
		mTextField.clear();
		mSrNoField.clear();

		dbHeplper          = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		readdata           = dbHeplper.getReadableDatabase();
		// The writable handle replaces the readable one, because onActivityResult writes through
		// readdata with execSQL.
		readdata           = dbHeplper.getWritableDatabase(); 
		syncDBAdapter      = new SyncDBAdapter(QuestionnairePage1.this);
		syncDBAdapter.open();
		// Starts the session with no stored answers. The submit handler clears the table again
		// before it writes.
		syncDBAdapter.deleteAllAnswers(); 
		// Extras set by the caller: pageno, atmID, ticketNo (kept as docket_Number), questionType
		// and isCreatedOffline. getStringExtra gives null for any extra the caller left out.
		pageno = getIntent().getStringExtra("pageno");
		atmID=getIntent().getStringExtra("atmID");
		docket_Number=getIntent().getStringExtra("ticketNo");
		question_type=getIntent().getStringExtra("questionType");
		isCreatedOffline=getIntent().getStringExtra("isCreatedOffline");
		System.out.println("atmid2 "+atmID);
		System.out.println("atmid3 "+docket_Number);
		System.out.println("atmid4 "+pageno);
		System.out.println("atmid5 "+question_type);
		final SharedPreferences SP= PreferenceManager.getDefaultSharedPreferences(QuestionnairePage1.this);
		long d= SP.getLong("GMT", 0);
		// Visit time: the GMT preference (default 0) and the current GMT date go through
		// addMinutesToDate, then the DATE preference (default 0) is added as milliseconds. With
		// DATE unset, only the addMinutesToDate result remains.
		final Date merinDefaultDateFormat= new Date(UtilitiesforQuestionnaireOnly.addMinutesToDate(d, UtilitiesforQuestionnaireOnly.getGMTDate()).getTime() + SP.getLong("DATE", 0)) ;
		// The pattern gives an English month name, an unpadded day, a 12-hour clock and an AM/PM
		// marker. onActivityResult formats attachment times with the same pattern.
		visitDateTime = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(merinDefaultDateFormat.getTime()).toString();
		Log.i(TAG, "Visit date"+visitDateTime);
		// Loads the questions off the main thread. The table rows appear only after its
		// onPostExecute calls createUI.
		new UpdateComponents().execute();	

		Cancel=(Button)findViewById(R.id.buttonCancelQuestions);
		submitButton = (Button)findViewById(R.id.ButtonSaveQuestions);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The loop relies on mTextField, mDropDown, mSrNoField, questionCodes and
				// mandatoryValues sharing one index per question. createUI keeps that true by
				// adding to each view list once per question, in load order.
				// An earlier submit stopped by an unanswered question has stored some answers:
				// start from none.
				syncDBAdapter.deleteAllAnswers();
				for (int i=0;i< mTextField.size();i++){

					// A spinner still showing the exact placeholder text "--Select--" stops
					// submission. The dialog names that question's serial number, and the return
					// skips every later question.
					if (mDropDown.get(i).getSelectedItem().toString().trim().equals("--Select--")) {

						showAlert("Please Select Answer for the Question No : "+ mSrNoField.get(i).getText().toString().trim());
						return;
					}else if(mandatoryValues.get(i).toString().trim().contains("^")){

						// When several mandatory values are joined by '^', the selection is
						// compared with the first four pieces. E.g. with "No^NA^Bad^Missing" and
						// "NA" selected, the fourth argument is "Yes"; with "Fine" selected it is
						// "No".
						String[] arry = mandatoryValues.get(i).toString().trim().split("\\^");
						if (mDropDown.get(i).getSelectedItem().toString().trim().equals(arry[0].trim()) || mDropDown.get(i).getSelectedItem().toString().trim().equals(arry[1].trim()) || mDropDown.get(i).getSelectedItem().toString().trim().equals(arry[2].trim()) || mDropDown.get(i).getSelectedItem().toString().trim().equals(arry[3].trim())) {
							syncDBAdapter.insertIntoAllAnswers(questionCodes.get(i), mTextField.get(i).getText().toString(), mDropDown.get(i).getSelectedItem().toString().trim(), "Yes", "");
						}else{
							syncDBAdapter.insertIntoAllAnswers(questionCodes.get(i), mTextField.get(i).getText().toString(), mDropDown.get(i).getSelectedItem().toString().trim(), "No", "");
						}

					} else if(mDropDown.get(i).getSelectedItem().toString().trim().equals(mandatoryValues.get(i).toString().trim())){
						// With a single mandatory value, an exact match after trimming gives
						// "Yes". The spinner listeners in createUI apply these same two rules to
						// decide whether to open the image prompt.
						syncDBAdapter.insertIntoAllAnswers(questionCodes.get(i), mTextField.get(i).getText().toString(), mDropDown.get(i).getSelectedItem().toString().trim(), "Yes", "");

					}else{
						syncDBAdapter.insertIntoAllAnswers(questionCodes.get(i), mTextField.get(i).getText().toString(), mDropDown.get(i).getSelectedItem().toString().trim(), "No", "");
					}

				}

				// The returned text is rebuilt from the table rather than from the spinners, so it
				// carries what the table holds.
				String ans_valuee="";

				// Unlike updateToServer, this query does not read COMMENTS, so each entry is
				// CODE|ANSWER.
				String selectQuery = "SELECT QUESTION_CODE,ANSWERS from tbl_ans_questionnaire";
				Cursor cursor = readdata.rawQuery(selectQuery, null);
				// On an empty result, moveToFirst leaves the cursor after the last row, so the
				// loop below runs zero times.
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					// E.g. rows (Q1, Yes) and (Q2, No) give "Q1|Yes^Q2|No^" before the final '^'
					// is cut. A NULL column is added as the text null.
					ans_valuee = ans_valuee+cursor.getString(cursor.getColumnIndex("QUESTION_CODE")) + "|" + cursor.getString(cursor.getColumnIndex("ANSWERS")) + "^";
					cursor.moveToNext();
				}		Log.e(TAG, "No Mandatory concatAnswer " +ans_valuee);
				cursor.close();

				Log.e(TAG, "No Mandatory Answers -- ");

				// Drops the final '^'. With no question rows there is none, and no answers go on.
				String ans_values = ans_valuee.isEmpty() ? "" : ans_valuee.substring(0, ans_valuee.length() - 1);
				Log.e(TAG, "No Mandatory ans_values "+ans_values);

				System.out.println("Answers peer0 "+ans_values);
				System.out.println("Answers peer1 "+visitDateTime);
				System.out.println("Answers peer2 "+isCreatedOffline);
				// The close wizard's questionnaire step saves these with the call.
				setResult(RESULT_OK, new Intent().putExtra("ans_values", ans_values));
				finish();
			}
		});

		// Cancel asks for confirmation first. Only Yes closes the screen, reporting
		// RESULT_CANCELED with no extras; No just closes the dialog.
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(QuestionnairePage1.this)
						.setMessage("Are you sure you want to cancel?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@SuppressWarnings("unused")
									public void onClick(DialogInterface dialog, int id) {
										Intent i = new Intent();
										setResult(RESULT_CANCELED, i);
										finish();
										overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
	}

	/**
	 * Shows a message with a single OK button that only closes the dialog. setCancelable(false)
	 * stops the back key from dismissing it.
	 */
	protected void showAlert(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnairePage1.this);
		builder.setMessage(str);
		builder.setCancelable(false);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {

			}
		});

		builder.show();
	}

	/**
	 * Joins every stored answer as CODE|ANSWER|COMMENTS triples separated by '^', e.g.
	 * "Q1|Yes|^Q2|No|x". A NULL column appears as the text null. On OK, the string goes to
	 * OfflineQuestionnairePhase2 with the visit details; with no rows the string is empty.
	 */
	private void updateToServer() {

		String ans_valuee="";
		String selectQuery = "SELECT QUESTION_CODE,ANSWERS,COMMENTS from tbl_ans_questionnaire";
		Cursor cursor = readdata.rawQuery(selectQuery, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			ans_valuee = ans_valuee+cursor.getString(cursor.getColumnIndex("QUESTION_CODE")) + "|" + cursor.getString(cursor.getColumnIndex("ANSWERS")) + "|" + cursor.getString(cursor.getColumnIndex("COMMENTS")) + "^";
			cursor.moveToNext();
		}		Log.e(TAG, "No Mandatory concatAnswer " +ans_valuee);
		cursor.close();

		Log.e(TAG, "No Mandatory Answers -- ");

		String ans_values = ans_valuee.isEmpty() ? "" : ans_valuee.substring(0, ans_valuee.length() - 1);
		Log.e(TAG, "No Mandatory ans_values "+ans_values);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(question_type+" will be completed in next screen");
		alt_bld.setCancelable(false);
		// The anonymous listener can capture only a final or effectively final local, hence this
		// copy.
		final String finalAnalysisReports = ans_values;
		alt_bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {


				System.out.println("Answers peer0 "+finalAnalysisReports);
				System.out.println("Answers peer1 "+visitDateTime);
				System.out.println("Answers peer2 "+isCreatedOffline);
				Intent i = new Intent(QuestionnairePage1.this, OfflineQuestionnairePhase2.class);
				i.putExtra("DocketNo",docket_Number);
				i.putExtra("atmID",atmID);
				i.putExtra("questionType", question_type);
				i.putExtra("pageno",pageno);
				i.putExtra("visitDateTime",visitDateTime);
				i.putExtra("isCreatedOffline",isCreatedOffline);
				i.putExtra("ans_values",finalAnalysisReports);
				// With CLEAR_TOP, if OfflineQuestionnairePhase2 is already in the task, the
				// screens above it are closed instead of a second copy being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The next screen starts and this one finishes, so back from the next screen does
				// not return here.
				QuestionnairePage1.this.startActivity(i);	
				QuestionnairePage1.this.finish();
			}

		});

		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * Reads the question rows for question_type into the shared lists on a worker thread, then
	 * builds the UI on the main thread. AsyncTask runs onPostExecute only after doInBackground
	 * returns, so createUI sees the lists complete.
	 */
	public class UpdateComponents extends AsyncTask<String, String, String>{

		ProgressDialog mProgressDialog;
		String uid,pass;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// Creating or showing the dialog can throw BadTokenException when the window is no
				// longer valid. The exception is printed and loading goes on.
				mProgressDialog = new ProgressDialog(QuestionnairePage1.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Reading Database...");
				mProgressDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				// A null questionType extra throws here. The catch below prints it, the lists stay
				// empty, and createUI builds no rows. The comparison is case-sensitive.
				if (question_type.equals("PM")) {
					String selectQuery = "Select * from tbl_questionnaire_list Where QUESTION_TYPE = 'PM'";
					Cursor cursor = readdata.rawQuery(selectQuery, null);
					int count = cursor.getCount();
					// The lists are cleared only when rows exist. With no matching rows they keep
					// what they held, which on a first load is nothing.
					if (count > 0) {
						questionCodes.clear();
						Questions.clear();
						answersType.clear();
						mandatoryValues.clear();
						cursor.moveToFirst();
						// Rows are read in cursor order, and that order sets the serial numbers
						// and the order of the rows on screen.
						while (!cursor.isAfterLast()) {

							questionCodes.add(cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_CODE)));
							Questions.add(cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION)));
							answersType.add(cursor.getString(cursor.getColumnIndex(COLUMN_ANSWERS_TYPE))); 
							mandatoryValues.add(cursor.getString(cursor.getColumnIndex(COLUMN_MANADATORY_VALUES)));
							cursor.moveToNext();	
						}
					}

				}else {
					// Selects every row whose QUESTION_TYPE is not PM. In SQL a NULL QUESTION_TYPE
					// does not satisfy <>, so those rows are left out.
					String selectQuery = "Select * from tbl_questionnaire_list Where QUESTION_TYPE <> 'PM'";
					Cursor cursor = readdata.rawQuery(selectQuery, null);
					int count = cursor.getCount();
					if (count > 0) {
						questionCodes.clear();
						Questions.clear();
						answersType.clear();
						mandatoryValues.clear();
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {

							questionCodes.add(cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_CODE)));
							Questions.add(cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION)));
							answersType.add(cursor.getString(cursor.getColumnIndex(COLUMN_ANSWERS_TYPE))); 
							mandatoryValues.add(cursor.getString(cursor.getColumnIndex(COLUMN_MANADATORY_VALUES)));
							cursor.moveToNext();	
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// onPostExecute ignores this value; the shared lists carry the data.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses the loading dialog before the rows are built. If createUI throws, the
			// exception is printed and the rows added before it stay.
			mProgressDialog.dismiss();

			try {
				createUI();
			} catch (Exception e) {
				e.printStackTrace();
				mProgressDialog.dismiss();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so GPSDialog reappears while GPS
		// stays off.
		if(!mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
			showGPSDisabledAlertToUser();
	}

	/**
	 * Opens GPSDialog as a separate activity rather than as a dialog inside this screen.
	 */
	private void showGPSDisabledAlertToUser() {
		final Intent intent = new Intent(QuestionnairePage1.this, GPSDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Requests fine location, camera and external-storage write in one request when any of them is
	 * not yet granted. The answer arrives in onRequestPermissionsResult under
	 * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.M)
	private void MultiplePermissions(){

		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();
		// addPermission puts each missing permission into permissionsList. permissionsNeeded gets
		// a label only when addPermission returns false.
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");
		if (!addPermission(permissionsList, Manifest.permission.CAMERA))
			permissionsNeeded.add("Camera");
		if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add("Write External Storage");

		// Nothing is requested when all three permissions are already granted. Otherwise only the
		// missing ones are requested, in location, camera, storage order.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			ActivityCompat.requestPermissions(QuestionnairePage1.this,
					permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}
	/**
	 * Adds the permission to the list when it is not granted. It returns false only when the
	 * permission is missing and shouldShowRequestPermissionRationale is false, as on a first
	 * request or after the user chose not to be asked again. A granted permission returns true.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	/**
	 * Two-button dialog. Cancel is given a null listener, which just closes the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Every permission starts as granted and is then overwritten from the results, so
				// one left out of this request counts as granted. E.g. if only CAMERA was
				// requested and denied, CAMERA becomes PERMISSION_DENIED, the check fails, and the
				// screen shows a toast and closes.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check all three permissions
				if ( perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&&  perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&&  perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// All Permissions Granted
				}

				else {
					// Permission Denied
					Toast.makeText(QuestionnairePage1.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
							.show();
					// finish() is called without setResult, so the caller receives
					// RESULT_CANCELED.
					finish();
				}
			}break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {



		// Back asks for confirmation. Yes reports RESULT_OK with an empty Intent, so the caller
		// gets no ans_values extra, unlike after submit; Cancel reports RESULT_CANCELED instead.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage("Are you sure?");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@SuppressWarnings("unused")
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent();
							setResult(RESULT_OK, i);
							finish();
							overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}
					});
			alt_bld.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = alt_bld.create();
			alert.show();
			// The dialog's answer decides; the key itself does not close the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Builds two table rows per question from the loaded lists: the serial number and question
	 * text, then a spacer and the answer Spinner. The screen size class picks the branch. Each
	 * branch adds to mSrNoField, mTextField and mDropDown once per question, so their indexes
	 * match the data lists. Must run on the main thread after the lists are filled. Calling it
	 * again appends to orderedSrNo and the view lists without clearing them.
	 */
	public void createUI(){
		int i = 0;

		int t =0;

		// Serial numbers 1..n for the questions
		while (t < questionCodes.size()) {
			// Use Integer.toString() to convert number to String;
			orderedSrNo.add(Integer.toString(++t));
		}

		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the screen size class.
		Configuration config = getResources().getConfiguration();
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		Log.i(TAG, "Screen Inch "+size);

		// Only NORMAL, LARGE and XLARGE build rows. SMALL or an undefined size falls to default
		// and builds none, so the view lists stay empty and submit stores nothing and returns an
		// empty string.
		switch (size) {
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:

				// i stays 0, so t steps 0, 1, 2 and so on, once per question.
				for (t = 0 + i; t < questionCodes.size(); t = t + 1 + i) {
					tbRow = new TableRow(getApplicationContext());
					tbRow.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					TextView tv3 = new TextView(getApplicationContext()); // to
					// create
					// textView
					mSrNoField.add(tv3);

					// The serial text is the 1-based number plus a dot, e.g. index 0 shows "1.".
					tv3.setText(orderedSrNo.get(t).trim() + ".");
					tv3.setTypeface(font_face_normal);
					tv3.setTextSize(14);
					tv3.setTextColor(Color.parseColor("#343434"));
					tbRow.addView(tv3);// this "textView" will be added to
					// the dynamic table
					textField = new TextView(getApplicationContext());
					// Added in step with mSrNoField and, further down, mDropDown. Keep these three
					// adds together if the row layout changes, or submit reads the wrong
					// question's views.
					mTextField.add(textField);

					textField.setWidth(320);
					textField.setText(Questions.get(t));
					textField.setTypeface(font_face_normal);
					textField.setTextSize(14);
					textField.setTextColor(Color.parseColor("#343434"));
					tbRow.addView(textField);
					mainTable.addView(tbRow);

					// row 1
					tbRow = new TableRow(getApplicationContext());
					tbRow.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					tbRow.setPadding(0, 3, -25, 25);

					TextView tv4 = new TextView(getApplicationContext());
					tv4.setText("  ");
					tbRow.addView(tv4);

					// Normal screens use a dialog-mode Spinner with the spinner_bg background and
					// a white popup.
					dropDown = new Spinner(QuestionnairePage1.this);
					dropDown = new Spinner(QuestionnairePage1.this,
							Spinner.MODE_DIALOG);
					mDropDown.add(dropDown);
					// The tag holds the question index. The listener reads it back as an Integer
					// to find that question's code and mandatory values.
					dropDown.setTag(t);
					dropDown.setBackground(getResources().getDrawable(R.drawable.spinner_bg));
					dropDown.setDropDownHorizontalOffset(0);
					dropDown.setDropDownVerticalOffset(10);
					dropDown.setPopupBackgroundDrawable(getResources().getDrawable(R.color.White));

					// Set to the question count. With three questions, the first three selection
					// events from any of the spinners are ignored.
					mEventsCount = questionCodes.size();
					dropDown.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View arg1, int position,long arg3) {


							// A Spinner reports its initial selection after it is laid out.
							// Counting these events across all spinners keeps them from opening
							// the image prompt. Because the count is shared, once n events have
							// passed, every later event is treated as a user's choice.
							if(mSpinnerInitializeCount < mEventsCount) {
								mSpinnerInitializeCount++;
							} else {

								int getpos = (int) parent.getTag();
								// Remembered so that onActivityResult files the chosen image under
								// this question.
								question_code = questionCodes.get(getpos);

								// Same matching rule as submit: with '^', the choice is compared
								// with the first four pieces, otherwise with the whole value. A
								// match offers an image upload; no match shows nothing.
								if (mandatoryValues.get(getpos).toString().trim().contains("^")) {

									// split takes a regular expression, so '^' is escaped; "A^B"
									// gives the pieces A and B.
									String[] arry = mandatoryValues.get(getpos).toString().trim().split("\\^");
									if (parent.getItemAtPosition(position).toString().trim().equals(arry[0].trim()) || parent.getItemAtPosition(position).toString().trim().equals(arry[1].trim())
											|| parent.getItemAtPosition(position).toString().trim().equals(arry[2].trim())
											|| parent.getItemAtPosition(position).toString().trim().equals(arry[3].trim())) {

										AlertDialog.Builder b = new AlertDialog.Builder(QuestionnairePage1.this);
										b.setCancelable(false);
										b.setTitle("Image Upload");
										b.setMessage("Do you want to upload an Image?");       
										b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												/**
												 * Show Options
												 * */
												final CharSequence[] items={"Capture","Gallery"};
												AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
												alert.setTitle("Upload Options");
												alert.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int item) {
														// == compares references. It matches because items
														// holds the same string literals used in the
														// comparisons, and equal literals in one class share
														// one object.
														if(items[item]=="Capture"){
															ContentValues values = new ContentValues();
															values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
															// Creates a MediaStore image entry titled temp.jpg
															// and passes its URI as EXTRA_OUTPUT, so the camera
															// writes the photo there. onActivityResult resolves
															// that URI to a file path.
															mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
															Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
															i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
															startActivityForResult(i,CAMERA_REQUEST);
														}else if(items[item]=="Gallery"){
															// Gallery pick through a chooser of apps that return
															// image content. The chosen URI comes back in the
															// result data.
															Intent i = new Intent();
															i.setType("image/*");
															i.setAction(Intent.ACTION_GET_CONTENT);
															startActivityForResult(Intent.createChooser(i,
																	"Select Picture"), SELECT_PICTURE);
														}
													}
												});

												AlertDialog al = alert.create();
												al.show();
											}


										}).setNegativeButton("No",new DialogInterface.OnClickListener(){

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										b.show();
									}

								} else if(parent.getItemAtPosition(position).toString().trim().equals(mandatoryValues.get(getpos).toString().trim())){

									Log.i("mandatoryValues","mandatoryValues"+mandatoryValues.get(getpos).toString().trim());

									AlertDialog.Builder b = new AlertDialog.Builder(QuestionnairePage1.this);
									b.setCancelable(false);
									b.setTitle("Image Upload");
									b.setMessage("Do you want to upload an Image?");       
									b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											/**
											 * Show Options
											 * */
											final CharSequence[] items={"Capture","Gallery"};
											AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
											alert.setTitle("Upload Options");
											alert.setItems(items, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int item) {
													if(items[item]=="Capture"){
														ContentValues values = new ContentValues();
														values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
														mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
														Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
														i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
														startActivityForResult(i,CAMERA_REQUEST);
													}else if(items[item]=="Gallery"){
														Intent i = new Intent();
														i.setType("image/*");
														i.setAction(Intent.ACTION_GET_CONTENT);
														startActivityForResult(Intent.createChooser(i,
																"Select Picture"), SELECT_PICTURE);
													}
												}
											});

											AlertDialog al = alert.create();
											al.show();
										}


									}).setNegativeButton("No",new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									b.show();


								}
							}


						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
					// updateSpinner fills the items from answersType at index t and returns the
					// same Spinner, which becomes the row's second cell.
					tbRow.addView(updateSpinner(dropDown,t));
					mainTable.addView(tbRow);

				}
				break;
			// LARGE screens: the same two rows per question, with text size 18, question text 340
			// wide, and a default-mode Spinner without the custom background.
			case Configuration.SCREENLAYOUT_SIZE_LARGE:

				for (t = 0 + i; t < questionCodes.size(); t = t + 1 + i) {
					Log.d("Create UI", "TextView "+t);
					tbRow = new TableRow(getApplicationContext());
					tbRow.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					textField = new TextView(getApplicationContext()); // to
					// create
					// text
					// field
					TextView tv3        = new TextView(getApplicationContext()); // 
					mSrNoField.add(tv3);
					tv3.setText(orderedSrNo.get(t).trim()+".");
					tv3.setTextSize(18);
					tv3.setTextColor(Color.parseColor("#343434"));
					tv3.setTypeface(font_face_normal);

					tbRow.addView(tv3);
					mTextField.add(textField);

					textField.setWidth(340);
					textField.setTextColor(Color.parseColor("#343434"));
					textField.setText(Questions.get(t));
					textField.setTypeface(font_face_normal);
					textField.setTextSize(18);

					tbRow.addView(textField);
					mainTable.addView(tbRow);

					// row 1
					tbRow = new TableRow(getApplicationContext());
					tbRow.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					tbRow.setPadding(0, 3, 0, 25);

					TextView tv4 = new TextView(getApplicationContext());
					tv4.setText("  ");
					tbRow.addView(tv4);

					dropDown = new Spinner(QuestionnairePage1.this);
					mDropDown.add(dropDown);
					dropDown.setTag(t);
					mEventsCount = questionCodes.size();
					dropDown.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View arg1, int position,long arg3) {
							if(mSpinnerInitializeCount < mEventsCount) {
								mSpinnerInitializeCount++;

							} else {
								int getpos = (int) parent.getTag();
								question_code = questionCodes.get(getpos);

								if (mandatoryValues.get(getpos).toString().trim()
										.contains("^")) {

									String[] arry = mandatoryValues.get(getpos)
											.toString().trim().split("\\^");
									if (parent.getItemAtPosition(position).toString().trim()
											.equals(arry[0].trim())
											|| parent.getItemAtPosition(position).toString().trim()
											.equals(arry[1].trim())
											|| parent.getItemAtPosition(position).toString().trim()
											.equals(arry[2].trim())
											|| parent.getItemAtPosition(position).toString().trim()
											.equals(arry[3].trim())) {

										AlertDialog.Builder b = new AlertDialog.Builder(QuestionnairePage1.this);
										b.setCancelable(false);
										b.setTitle("Image Upload");
										b.setMessage("Do you want to upload an Image?");
										b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												/**
												 * Show Options
												 * */
												final CharSequence[] items = {"Capture", "Gallery"};
												AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
												alert.setTitle("Upload Options");
												alert.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int item) {
														if (items[item] == "Capture") {
															ContentValues values = new ContentValues();
															values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
															mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
															Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
															i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
															startActivityForResult(i, CAMERA_REQUEST);
														} else if (items[item] == "Gallery") {
															Intent i = new Intent();
															i.setType("image/*");
															i.setAction(Intent.ACTION_GET_CONTENT);
															startActivityForResult(Intent.createChooser(i,
																	"Select Picture"), SELECT_PICTURE);
														}
													}
												});

												AlertDialog al = alert.create();
												al.show();
											}


										}).setNegativeButton("No", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										b.show();
									}

								} else if (parent.getItemAtPosition(position).toString().trim().equals(mandatoryValues.get(getpos).toString().trim())) {

									AlertDialog.Builder b = new AlertDialog.Builder(QuestionnairePage1.this);
									b.setCancelable(false);
									b.setTitle("Image Upload");
									b.setMessage("Do you want to upload an Image?");
									b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											/**
											 * Show Options
											 * */
											final CharSequence[] items = {"Capture", "Gallery"};
											AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
											alert.setTitle("Upload Options");
											alert.setItems(items, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int item) {
													if (items[item] == "Capture") {
														ContentValues values = new ContentValues();
														values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
														mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
														Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
														i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
														startActivityForResult(i, CAMERA_REQUEST);
													} else if (items[item] == "Gallery") {
														Intent i = new Intent();
														i.setType("image/*");
														i.setAction(Intent.ACTION_GET_CONTENT);
														startActivityForResult(Intent.createChooser(i,
																"Select Picture"), SELECT_PICTURE);
													}
												}
											});

											AlertDialog al = alert.create();
											al.show();
										}


									}).setNegativeButton("No", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									b.show();
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

					tbRow.addView(updateSpinner(dropDown,t));
					mainTable.addView(tbRow);



				}
				break;
			// XLARGE screens: like LARGE, but the question text is 380 wide and the serial number
			// keeps the default typeface.
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:

				for (t = 0 + i; t < questionCodes.size(); t = t + 1 + i) {
					Log.d("Create UI", "TextView "+t);
					tbRow = new TableRow(getApplicationContext());
					tbRow.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					textField = new TextView(getApplicationContext()); // to
					// create
					// text
					// field
					TextView tv3        = new TextView(getApplicationContext()); // 
					mSrNoField.add(tv3);
					tv3.setText(orderedSrNo.get(t).trim()+".");
					tv3.setTextSize(18);
					tv3.setTextColor(Color.parseColor("#343434"));
					tbRow.addView(tv3);

					mTextField.add(textField);

					textField.setWidth(380);
					textField.setTextColor(Color.parseColor("#343434"));
					textField.setText(Questions.get(t));
					textField.setTypeface(font_face_normal);
					textField.setTextSize(18);

					tbRow.addView(textField);
					mainTable.addView(tbRow);

					// row 1
					tbRow = new TableRow(getApplicationContext());
					tbRow.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					tbRow.setPadding(0, 3, 0, 25);

					TextView tv4 = new TextView(getApplicationContext());
					tv4.setText("  ");
					tbRow.addView(tv4);

					dropDown = new Spinner(QuestionnairePage1.this);
					mDropDown.add(dropDown);
					dropDown.setTag(t);
					mEventsCount = questionCodes.size();

					dropDown.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View arg1, int position,long arg3) {
							if(mSpinnerInitializeCount < mEventsCount) {
								mSpinnerInitializeCount++;
							} else {
								int getpos = (int) parent.getTag();
								question_code = questionCodes.get(getpos);

								if (mandatoryValues.get(getpos).toString().trim()
										.contains("^")) {

									String[] arry = mandatoryValues.get(getpos)
											.toString().trim().split("\\^");
									if (parent.getItemAtPosition(position).toString().trim()
											.equals(arry[0].trim())
											|| parent.getItemAtPosition(position).toString().trim()
											.equals(arry[1].trim())
											|| parent.getItemAtPosition(position).toString().trim()
											.equals(arry[2].trim())
											|| parent.getItemAtPosition(position).toString().trim()
											.equals(arry[3].trim())) {

										AlertDialog.Builder b = new AlertDialog.Builder(QuestionnairePage1.this);
										b.setCancelable(false);
										b.setTitle("Image Upload");
										b.setMessage("Do you want to upload an Image?");
										b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												/**
												 * Show Options
												 * */
												final CharSequence[] items = {"Capture", "Gallery"};
												AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
												alert.setTitle("Upload Options");
												alert.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int item) {
														if (items[item] == "Capture") {
															ContentValues values = new ContentValues();
															values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
															mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
															Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
															i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
															startActivityForResult(i, CAMERA_REQUEST);
														} else if (items[item] == "Gallery") {
															Intent i = new Intent();
															i.setType("image/*");
															i.setAction(Intent.ACTION_GET_CONTENT);
															startActivityForResult(Intent.createChooser(i,
																	"Select Picture"), SELECT_PICTURE);
														}
													}
												});

												AlertDialog al = alert.create();
												al.show();
											}


										}).setNegativeButton("No", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										b.show();
									}

								} else if (parent.getItemAtPosition(position).toString().trim().equals(mandatoryValues.get(getpos).toString().trim())) {

									AlertDialog.Builder b = new AlertDialog.Builder(QuestionnairePage1.this);
									b.setCancelable(false);
									b.setTitle("Image Upload");
									b.setMessage("Do you want to upload an Image?");
									b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											/**
											 * Show Options
											 * */
											final CharSequence[] items = {"Capture", "Gallery"};
											AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
											alert.setTitle("Upload Options");
											alert.setItems(items, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int item) {
													if (items[item] == "Capture") {
														ContentValues values = new ContentValues();
														values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
														mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
														Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
														i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
														startActivityForResult(i, CAMERA_REQUEST);
													} else if (items[item] == "Gallery") {
														Intent i = new Intent();
														i.setType("image/*");
														i.setAction(Intent.ACTION_GET_CONTENT);
														startActivityForResult(Intent.createChooser(i,
																"Select Picture"), SELECT_PICTURE);
													}
												}
											});

											AlertDialog al = alert.create();
											al.show();
										}


									}).setNegativeButton("No", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									b.show();
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

					tbRow.addView(updateSpinner(dropDown,t));
					mainTable.addView(tbRow);


				}
				break;
			default:
				break;
		}

	}

	/**
	 * Handles both image sources, then records the attachment and offers another. Any other
	 * request code, or a result other than RESULT_OK, leaves fileSaved false and does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean fileSaved = false;
		if (requestCode == CAMERA_REQUEST && resultCode ==RESULT_OK ) {
			// Uses the URI set before the camera started; after recreation it comes from
			// onRestoreInstanceState.
			capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			fileSaved= true;
		} else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
			// For a gallery pick, the returned URI replaces mCapturedImageURI.
			mCapturedImageURI = data.getData();
			capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
			isCameraImage = "No";
			fileSaved= true;
		}

		if(fileSaved){
			final SharedPreferences SP= PreferenceManager.getDefaultSharedPreferences(QuestionnairePage1.this);
			// Same time calculation and pattern as the visit time in onCreate, but taken now, so
			// each attachment gets its own time.
			long dateInGMT= SP.getLong("GMT", 0);
			long dateInMillis = SP.getLong("DATE", 0);
			Date gmt = UtilitiesforQuestionnaireOnly.getGMTDate();
			Date newDate = UtilitiesforQuestionnaireOnly.addMinutesToDate(dateInGMT, gmt);
			Date finalDate = new Date(newDate.getTime()+dateInMillis);
			String date = DateFormat.format("MMMM d, yyyy hh:mm:ss a", finalDate.getTime())
					.toString();
			// When no path could be resolved, nothing is stored and no dialog appears.
			if (capturedImageFilePath != null) {
				// Stores the ticket, question_code, path, time, an empty string, the camera flag
				// and the ATM through the adapter. question_code is whatever the last prompting
				// spinner set; if no spinner has prompted yet, it is still null.
				syncDBAdapter.insertQuestionnaireFileAttachments(docket_Number,question_code,
						capturedImageFilePath,date,"", isCameraImage,atmID);
				// INSERT OR REPLACE replaces any row it conflicts with on a unique key, leaving
				// IS_ATTACHED 'Yes' for this ticket.
				String query= "INSERT OR REPLACE INTO "
						+ "tbl_file_attached"
						+ "(TICKET_NUMBER,IS_ATTACHED)"
						+ "VALUES" + "(?,'Yes')";
				// The ticket number is bound as a parameter rather than joined into the SQL text.
				readdata.execSQL(query, new Object[]{docket_Number});
				String sql = "Select * from tbl_file_attached";
				final Cursor cursor = readdata.rawQuery(sql, null);
				cursor.close();
				final AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
				alert.setCancelable(false);
				alert.setTitle("Saved Successfully");
				alert.setMessage("Do you want to upload another Image?");
				// AttachmentSendingService is started as soon as the row is stored, before the
				// user answers the dialog.
				startService(new Intent(getApplicationContext(), AttachmentSendingService.class));
				// Yes repeats the Capture/Gallery choice, so several images can be attached to the
				// same question one after another.
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/**
						 * Show Options
						 * */
						final CharSequence[]items={"Capture","Gallery"};
						AlertDialog.Builder alert = new AlertDialog.Builder(QuestionnairePage1.this);
						alert.setTitle("Upload Options");
						alert.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if(items[item]=="Capture"){
									ContentValues values = new ContentValues();
									values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
									mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
									startActivityForResult(i,CAMERA_REQUEST);
								}else if(items[item]=="Gallery"){
									Intent i = new Intent();
									i.setType("image/*");
									i.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(Intent.createChooser(i,
											"Select Picture"), SELECT_PICTURE);
								}
							}
						});

						AlertDialog al = alert.create();
						al.show();
					}


				}).setNegativeButton("No",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save file url in bundle as it will be null on screen orientation
		// changes
		if (mCapturedImageURI != null)
			outState.putString("cameraImageUri",
					mCapturedImageURI.toString());
		super.onSaveInstanceState(outState);
	}

	//to handle screen rotation
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// get the file url
		if (savedInstanceState.containsKey("cameraImageUri")) {
			mCapturedImageURI = Uri.parse(savedInstanceState
					.getString("cameraImageUri"));
		}

	}
	/**
	 * Reads the file path from the MediaStore DATA column for the captured URI. When the cursor or
	 * the value is null, it falls back to the URI's own path.
	 */
	public String getCapturedImagePath(Uri imageCaptureUri){ 
		String picturePath=null; 
		String [] projection={ MediaStore.Images.Media.DATA}; 
		Cursor cursor= managedQuery(imageCaptureUri, projection, null, null, null);
		if(cursor!=null){
			int column_index=cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			picturePath=cursor.getString(column_index);
		}

		return picturePath == null ? imageCaptureUri.getPath() : picturePath; 
	}



	/**
	 * Resolves a gallery URI with two queries. Column 0 of the first row is cut after its last
	 * ':', and that text is used as a MediaStore _ID to read DATA; e.g. "image:42" becomes "42".
	 * An exception is printed and path is returned as set so far, and a null path makes
	 * onActivityResult store nothing.
	 */
	public String getPickedImagePath(Uri imageCaptureUri) {
		Log.i(TAG, "FileAttached from Gallery " + imageCaptureUri);
		String path = null;
		try {
			Cursor cursor = getContentResolver().query(imageCaptureUri,
					null, null, null, null);
			// When the provider returns no cursor, the URI's path is used as it is.
			if (cursor == null) {
				path = imageCaptureUri.getPath();
			} else {
				cursor.moveToFirst();
				int idx = 0;
				String filePath = cursor.getString(idx);
				// With no ':' in the text, lastIndexOf gives -1, so the whole string is kept.
				filePath = (filePath.substring(filePath.lastIndexOf(":") + 1));
				cursor.close();

				// Second query: the MediaStore images table filtered by that id, read from the
				// first row's DATA column.
				cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, MediaStore.Images.Media._ID
								+ " = ? ", new String[]{filePath},
						null);
				if (cursor != null) {
					cursor.moveToFirst();
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					path = cursor.getString(column_index);
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Fills the Spinner from the question's answersType entry, a JSON array of objects that each
	 * hold one item under "Answer". E.g. [{"Answer":"--Select--"},{"Answer":"Yes"}] gives
	 * --Select-- and Yes in that order, and the first item is the initial selection. A parse error
	 * is printed, and the items read before it are kept. rowCount must be a valid index into
	 * answersType.
	 */
	private Spinner updateSpinner(Spinner dropdown,int rowCount) {

		ArrayList<String> items = new ArrayList<String>();

		try {
			JSONArray jsonArray = new JSONArray(answersType.get(rowCount));
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(jsonArray.getJSONObject(i)
						.getString(TAG_ANSWER_ITEMS));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// simple_spinner_item draws the closed spinner, and the dropdown resource draws each row
		// of the open list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				QuestionnairePage1.this, android.R.layout.simple_spinner_item,
				items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdown.setAdapter(adapter);

		return dropdown;
	}//updateSpinner()

}
