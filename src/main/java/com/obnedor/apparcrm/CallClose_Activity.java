/*
 * Runs a multi-step call-closing form for one ticket, where each step is a fragment shown in
 * content_frame and pushed onto the back stack. Each fragment reports its values through a
 * callback that this activity implements. The callback stores them in static fields and picks the
 * next step from the SpareConsume and Claim preferences, the Ques_Chk extra and the
 * unproductive-visit answer. onCompleteClick ends the flow: it stamps location and a
 * server-corrected time, saves a CALLCLOSE job through SyncDBAdapter, marks the pending call
 * closed, then returns RESULT_OK once the user confirms.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Three of the implemented callbacks share the name onContinueClick, and Java tells them apart
 * only by their parameter lists: 12 strings for the call info step, 2 for spares and 8 for the
 * travel claim.
 */
public class CallClose_Activity extends Activity implements CallCloseInfo.CallCloseInfoCallback,
		SpareConsumeFragment.SpareConsumeFragmentCallback, DefectiveFragment.DefectiveFragmentCallback,
		TravelClaim.TravelClaimCallback,
		questionnaire1fragment.questionnaire1fragmentCallBack,
		OtherDetailFragment.OtherDetailFragmentCallback, CallCloseInfo.CallCloseBack {

	/**
	 * All three are read from preferences with a default of "". claim and spareconsume_option are
	 * compared case-sensitively with "yes", so the default or any other value skips that step.
	 */
	String gps_enable, claim, spareconsume_option;
	/**
	 * mQuestionnaire is reset to "" in onCreate and filled only by the questionnaire step, so
	 * routes that skip it save an empty questionnaire.
	 */
	public static String mATMID, mQuestionnaire;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	String mPageno, mQuestion_type;
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	protected String TAG = "CallClose";
	LocationManager locationManager;
	public static HashMap<String, String> data = null;
	public static ArrayList<String> mTicketNo;
	public static ArrayList<String> mReqestNo;
	public static ArrayList<String> mPartNo;
	public static ArrayList<String> mPartDesc;
	public static ArrayList<String> mQuantity;
	public static ArrayList<String> mSerialized;
	public static ArrayList<String> mItemCode;
	public static String mAddSpareItemValue;
	public static String mCallDate, mQRCode;
	/**
	 * These static fields carry answers between steps and past the life of one activity instance.
	 * onCreate resets only mDocketNo, mQuestionnaire and mQRCode, so the other fields keep earlier
	 * values until a step or a routing branch overwrites them.
	 */
	public static String mModule, mModel, mStartDate, mReachedDate,
			mRepairStartDate, mCompleteDate, mResponseCategory, mComments,
			mUnprodVisit, mSubStatus,
			mDefectItems, mDocketNo, mSerialNo, mQty, mDesc, mIdleHrs, mIdleMins, mIdleReason;
	DatabaseHelper dbHeplper;
	public static String mSpareItemValue, mQues_chk;
	SyncDBAdapter syncDBAdapter;
	SharedPreferences preferences;
	TestModel model;
	String ticketNo, guid, uname;
	/**
	 * Every route that skips TravelClaim sets these to "", so insertSaveJobs only receives amounts
	 * entered during the current flow.
	 */
	public static String mTravelAmt, mTravelComts, mLoadgeAmt, mLoadgeComts,
			mBoardAmt, mBoardComts, mOtherAmt, mOtherComts;
	SQLiteDatabase readdata;

	/**
	 * Filled in onCompleteClick immediately before the job is saved; latis, longis and traceUsing
	 * stay "" when no location fix is found.
	 */
	public static String traceUsing, latis, longis, NetworkStatus, csTime;
	/**
	 * Offset in milliseconds read from the "DATE" preference and added to the device clock; with
	 * no stored value it is 0 and the device time is used unchanged.
	 */
	long gotDateMills;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callclose_main_activity);
		// Runtime permission requests exist only from API 23; on older versions the install-time
		// grants apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			MultiplePermissions();
		}

		// Close the activity once the last fragment has been popped.
		getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					// Every step is added with addToBackStack, so the count reaches 0 only when
					// the first step itself is popped. The activity then finishes instead of
					// leaving an empty frame.
					public void onBackStackChanged() {
						if (getFragmentManager().getBackStackEntryCount() == 0)
							finish();
					}
				});
		// Ques_Chk must be present, because later routing calls mQues_chk.equals and a missing
		// extra would throw NullPointerException there.
		ticketNo = getIntent().getStringExtra("ticketNo");
		mATMID = getIntent().getStringExtra("ATMID");
		mCallDate = getIntent().getStringExtra("CallDate");
		mPageno = getIntent().getStringExtra("pageno");
		mQuestion_type = getIntent().getStringExtra("questionType");
		mQues_chk = getIntent().getStringExtra("Ques_Chk");

		System.out.println("ques_check " + mQues_chk);
		System.out.println("atmid1 " + ticketNo);
		System.out.println("atmid2 " + mATMID);
		System.out.println("atmid3 " + mCallDate);
		System.out.println("atmid4 " + mPageno);
		System.out.println("atmid5 " + mQuestion_type);

		model = new TestModel(ticketNo);
		model.setTicketNo(ticketNo);

		Log.i(TAG, "From Indent Docket no=" + ticketNo);

		// mDocketNo starts as the intent's ticket number; the call info step may return a
		// different docket number through onContinueClick.
		mDocketNo = ticketNo;
		mQuestionnaire = "";
		mQRCode = "";

		cd = new ConnectionDetector(getApplicationContext());
		dbHeplper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);

		readdata = dbHeplper.getReadableDatabase();
		// readdata ends up holding the writable database; it serves both the spare query and the
		// pendingcalls update.
		readdata = dbHeplper.getWritableDatabase();
		syncDBAdapter = new SyncDBAdapter(this);
		// The adapter is opened once here and used later by onCompleteClick for the insert and for
		// deleting saved spares.
		syncDBAdapter.open();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// GUID and Username are stored with every saved job; if either was never saved, "" is
		// recorded.
		guid = preferences.getString("GUID", "");
		uname = preferences.getString("Username", "");
		
		gps_enable = preferences.getString("GPS_Enable", "");

		claim = preferences.getString("Claim", "");
		spareconsume_option = preferences.getString("SpareConsume", "");
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// If GPS is disabled then asks to enable it.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
		// The call info step is always the first fragment; it receives whatever the static fields
		// currently hold as its initial values.
		showCallInfoFragment();
	}

	protected void onResume() {
		super.onResume();

		// If GPS is disabled then asks to enable it.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The check runs on every return to the foreground, so the GPS prompt reappears for as
		// long as the provider stays off.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}

	}


	private void showCallInfoFragment() {

		CallCloseInfo callCloseInfoFragment = new CallCloseInfo();
		Bundle bundle = new Bundle();
		bundle.putString("docketno", mDocketNo);
		bundle.putString("startDate", mStartDate);
		bundle.putString("reachedDate", mReachedDate);
		bundle.putString("repairDate", mRepairStartDate);
		bundle.putString("compDate", mCompleteDate);
		bundle.putString("responseCategory", mResponseCategory);
		bundle.putString("comments", mComments);
		bundle.putString("unproductive_visit", mUnprodVisit);
		bundle.putString("subStatus", mSubStatus);
		bundle.putString("idleHrs", mIdleHrs);
		bundle.putString("idleMints", mIdleMins);
		bundle.putString("idleReason", mIdleReason);
		bundle.putString("question_type", mQuestion_type);

		callCloseInfoFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, callCloseInfoFragment);
		// Putting the first step on the back stack is what lets the back stack listener finish the
		// activity when it is popped.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	@Override
	public void onContinueClick(String docketNo, String startDate,
			String reachedDate, String repairStartDate, String compDate,
			String responseCategory, String comments, String unprodVisit,
			String subStatus, String idleHrs, String idleMints, String idleReason) {
		mDocketNo = docketNo;
		mStartDate = startDate;
		mReachedDate = reachedDate;
		mRepairStartDate = repairStartDate;
		mCompleteDate = compDate;
		mResponseCategory = responseCategory;
		mComments = comments;
		mUnprodVisit = unprodVisit;
		mSubStatus = subStatus;
		mIdleHrs=idleHrs;
		mIdleMins=idleMints;
		mIdleReason=idleReason;
		
		Log.i(TAG, "Docket no" + mDocketNo);
		Log.i(TAG, "mStartDate " + mStartDate);
		Log.i(TAG, "mCompleteDate " + mCompleteDate);
		Log.i(TAG, "mRepairStartDate " + mRepairStartDate);
		Log.i(TAG, "mResponseCategory " + mResponseCategory);
		Log.i(TAG, "mComments " + mComments);

		// Routing after call info: SpareConsume "yes" shows spares whatever Claim says. Otherwise
		// Claim "yes" shows the travel claim. Otherwise Ques_Chk "True" with unprodVisit "No"
		// shows the questionnaire, and every other case goes straight to other details.
		if (spareconsume_option.equals("yes")) {
			SpareConsumeFragment spareConsumeFragment = new SpareConsumeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("sItemVal", mSpareItemValue);
			bundle.putString("sAddItemVal", mAddSpareItemValue);
			spareConsumeFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, spareConsumeFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else if (claim.equals("yes")) {
			// Travel fields are not cleared on this route, because TravelClaim receives them as
			// initial values and returns fresh ones.
			mSpareItemValue = "";
			mAddSpareItemValue = "";
			mDefectItems = "";
			showTravelClaim();
		} else {
			if (mQues_chk.equals("True")) {
				// unprodVisit comes from the call info step and must not be null here; only the
				// exact string "No" leads to the questionnaire.
				if (mUnprodVisit.equals("No")) {

					// Values of the skipped spare, defective and travel steps are blanked so
					// earlier entries are not saved with this job.
					mSpareItemValue = "";
					mAddSpareItemValue = "";
					mDefectItems = "";
					mTravelAmt = "";
					mTravelComts = "";
					mLoadgeAmt = "";
					mLoadgeComts = "";
					mBoardAmt = "";
					mBoardComts = "";
					mOtherAmt = "";
					mOtherComts = "";

					questionnaire1fragment questionModule = new questionnaire1fragment();
					Bundle bundle = new Bundle();
					bundle.putString("docketno", mDocketNo);
					bundle.putString("atmID", mATMID);
					bundle.putString("question_type", mQuestion_type);
					bundle.putString("pageno", mPageno);
					bundle.putString("mQuestionnaire", mQuestionnaire);
					questionModule.setArguments(bundle);
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame,
							questionModule);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				} else {

					mSpareItemValue = "";
					mAddSpareItemValue = "";
					mDefectItems = "";
					mTravelAmt = "";
					mTravelComts = "";
					mLoadgeAmt = "";
					mLoadgeComts = "";
					mBoardAmt = "";
					mBoardComts = "";
					mOtherAmt = "";
					mOtherComts = "";

					OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putString("qrcode", mQRCode);
					otherDetailFragement.setArguments(bundle1);
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame,
							otherDetailFragement);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				}

			} else {

				mSpareItemValue = "";
				mAddSpareItemValue = "";
				mDefectItems = "";
				mTravelAmt = "";
				mTravelComts = "";
				mLoadgeAmt = "";
				mLoadgeComts = "";
				mBoardAmt = "";
				mBoardComts = "";
				mOtherAmt = "";
				mOtherComts = "";

				OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putString("qrcode", mQRCode);
				otherDetailFragement.setArguments(bundle1);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, otherDetailFragement);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}

		}

	}

	@Override
	public void onContinueClick(String spareItemValue,
			String AddSpareItemValue) {
		// Stores the spare step's result, then decides whether the defective-part step is needed.
		mSpareItemValue = spareItemValue;
		mAddSpareItemValue = AddSpareItemValue;

		// If serialized spares were consumed, the defective parts are asked
		// for next
		Log.i(TAG, "mSpareItemValue" + mSpareItemValue);
		// Only this ticket's serialized parts that were marked consumed count.
		Cursor fetchData = readdata
				.rawQuery(
						"SELECT PART_NO,PART_DES,QTY,REQUEST_NO,SERIALIZED from tbl_spare_consume WHERE SERIALIZED='Yes' AND TICKET_NO=? AND IS_CHECKED='Yes'",
						new String[] { mDocketNo });
		// Only the row count is used; the cursor position does not affect the decision.
		fetchData.moveToFirst();
		Log.i(TAG, "fetchData.getCount()=" + fetchData.getCount());
		// Both conditions are needed. For example, two checked serialized rows with spareItemValue
		// "" skip the defective step, and so do zero rows with a non-empty value. A null
		// spareItemValue would throw here.
		if (fetchData.getCount() > 0 && !mSpareItemValue.equals("")) {

			DefectiveFragment defectiveFragment = new DefectiveFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("sItemVal", mSpareItemValue);
			defectiveFragment.setArguments(bundle1);
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, defectiveFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		} else {
			// The defective step was skipped, so its value is blanked before the same claim,
			// questionnaire or other-details routing used after call info.
			mDefectItems = "";
			if (claim.equals("yes")) {
				showTravelClaim();
			} else if (mQues_chk.equals("True")) {
				if (mUnprodVisit.equals("No")) {

					mTravelAmt = "";
					mTravelComts = "";
					mLoadgeAmt = "";
					mLoadgeComts = "";
					mBoardAmt = "";
					mBoardComts = "";
					mOtherAmt = "";
					mOtherComts = "";

					questionnaire1fragment questionModule = new questionnaire1fragment();
					Bundle bundle = new Bundle();
					bundle.putString("docketno", mDocketNo);
					bundle.putString("atmID", mATMID);
					bundle.putString("question_type", mQuestion_type);
					bundle.putString("pageno", mPageno);
					bundle.putString("mQuestionnaire", mQuestionnaire);
					questionModule.setArguments(bundle);
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame,
							questionModule);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				} else {

					mTravelAmt = "";
					mTravelComts = "";
					mLoadgeAmt = "";
					mLoadgeComts = "";
					mBoardAmt = "";
					mBoardComts = "";
					mOtherAmt = "";
					mOtherComts = "";

					OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putString("qrcode", mQRCode);
					otherDetailFragement.setArguments(bundle1);
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame,
							otherDetailFragement);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				}
			} else {

				mTravelAmt = "";
				mTravelComts = "";
				mLoadgeAmt = "";
				mLoadgeComts = "";
				mBoardAmt = "";
				mBoardComts = "";
				mOtherAmt = "";
				mOtherComts = "";

				OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putString("qrcode", mQRCode);
				otherDetailFragement.setArguments(bundle1);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, otherDetailFragement);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void onDefectiveContinue(String defectItems) {
		// After defective parts, routing is the same as in the spare callback's skip branch:
		// travel claim first if enabled, then questionnaire or other details.
		mDefectItems = defectItems;
		if (claim.equals("yes")) {
			showTravelClaim();
		} else if (mQues_chk.equals("True")) {
			if (mUnprodVisit.equals("No")) {

				mTravelAmt = "";
				mTravelComts = "";
				mLoadgeAmt = "";
				mLoadgeComts = "";
				mBoardAmt = "";
				mBoardComts = "";
				mOtherAmt = "";
				mOtherComts = "";

				questionnaire1fragment questionModule = new questionnaire1fragment();
				Bundle bundle = new Bundle();
				bundle.putString("docketno", mDocketNo);
				bundle.putString("atmID", mATMID);
				bundle.putString("question_type", mQuestion_type);
				bundle.putString("pageno", mPageno);
				bundle.putString("mQuestionnaire", mQuestionnaire);
				questionModule.setArguments(bundle);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, questionModule);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			} else {

				mTravelAmt = "";
				mTravelComts = "";
				mLoadgeAmt = "";
				mLoadgeComts = "";
				mBoardAmt = "";
				mBoardComts = "";
				mOtherAmt = "";
				mOtherComts = "";

				OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putString("qrcode", mQRCode);
				otherDetailFragement.setArguments(bundle1);
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, otherDetailFragement);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}

		} else {
			mTravelAmt = "";
			mTravelComts = "";
			mLoadgeAmt = "";
			mLoadgeComts = "";
			mBoardAmt = "";
			mBoardComts = "";
			mOtherAmt = "";
			mOtherComts = "";

			OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("qrcode", mQRCode);
			otherDetailFragement.setArguments(bundle1);
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, otherDetailFragement);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

	}

	/**
	 * Shows the travel claim step (Claim "yes"), after spares and defective serials.
	 */
	private void showTravelClaim() {
		TravelClaim travelClaim = new TravelClaim();
		Bundle bundle = new Bundle();
		// The current static values are passed in as initial values. After a back navigation and a
		// forward pass, the new fragment therefore shows what was entered before.
		bundle.putString(TravelClaim.TRAVEL_AMT, mTravelAmt);
		bundle.putString(TravelClaim.T_COMMENTS, mTravelComts);
		bundle.putString(TravelClaim.LODGE_AMT, mLoadgeAmt);
		bundle.putString(TravelClaim.L_COMMENTS, mLoadgeComts);
		bundle.putString(TravelClaim.BOARD_AMT, mBoardAmt);
		bundle.putString(TravelClaim.B_COMMENTS, mBoardComts);
		bundle.putString(TravelClaim.OTHERS_AMT, mOtherAmt);
		bundle.putString(TravelClaim.O_COMMENTS, mOtherComts);
		travelClaim.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, travelClaim);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Callback from TravelClaim; as on the other routes, the questionnaire follows only for a
	 * productive visit when Ques_Chk is "True".
	 */
	@Override
	public void onContinueClick(String travelAmt, String travelComts,
			String loadgeAmt, String loadgeComts, String boardAmt,
			String boardComts, String otherAmt, String otherComts) {

		mTravelAmt = travelAmt;
		mTravelComts = travelComts;
		mLoadgeAmt = loadgeAmt;
		mLoadgeComts = loadgeComts;
		mBoardAmt = boardAmt;
		mBoardComts = boardComts;
		mOtherAmt = otherAmt;
		mOtherComts = otherComts;

		// Same condition as the nested checks in the other callbacks: the questionnaire follows
		// only when Ques_Chk is "True" and unprodVisit is exactly "No".
		if (mQues_chk.equals("True") && mUnprodVisit.equals("No")) {

			questionnaire1fragment questionModule = new questionnaire1fragment();
			Bundle bundle = new Bundle();
			bundle.putString("docketno", mDocketNo);
			bundle.putString("atmID", mATMID);
			bundle.putString("question_type", mQuestion_type);
			bundle.putString("pageno", mPageno);
			bundle.putString("mQuestionnaire", mQuestionnaire);
			questionModule.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, questionModule);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		} else {
			// On this route the attachment service starts as the travel claim moves to other
			// details. On the questionnaire route it starts in onContinueClickquestion instead.
			startService(new Intent(this, AttachmentSendingService.class));
			Log.i("CloseCalls", "Attachment Service Called from Travel Claim");
			
			OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putString("qrcode", mQRCode);
			otherDetailFragement.setArguments(bundle1);
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, otherDetailFragement);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

	}

	@Override
	public void onContinueClickquestion(String questionnaire) {

		// The questionnaire result is kept in the static field and later saved by onCompleteClick;
		// other details always follow this step.
		mQuestionnaire = questionnaire;

		startService(new Intent(this, AttachmentSendingService.class));

		Log.i("CloseCalls", "Attachment Service Called from Travel Claim");

		OtherDetailFragment otherDetailFragement = new OtherDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("qrcode", mQRCode);
		otherDetailFragement.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, otherDetailFragement);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	/**
	 * Final step, called with the QR code from other details. It gathers network state, location
	 * and a corrected timestamp, saves the whole form as one job, closes the pending call and
	 * shows a confirmation.
	 */
	@Override
	public void onCompleteClick(String qrCode) {

		try {
			latis = "";
			longis = "";
			traceUsing = "";
			isInternetPresent = cd.isConnectingToInternet();

			// The status is recorded as the string "Online" or "Offline" and saved with the job.
			if (isInternetPresent) {
				NetworkStatus = "Online";
			} else {
				NetworkStatus = "Offline";
			}

			// When GPS is off no lookup is made at all. When it is on, the last GPS fix is used;
			// if that is null, the last network fix is used; if both are null, the location fields
			// stay "".
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					traceUsing = "GPS";

					latis = Double.toString(location.getLatitude());
					longis = Double.toString(location.getLongitude());

				} else {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						traceUsing = "NetWork";

						latis = Double.toString(location.getLatitude());
						longis = Double.toString(location.getLongitude());
					}
				}

			}

			Date now = new Date();
			// Current time corrected by the stored server time offset
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(CallClose_Activity.this);
			gotDateMills = sharedPref.getLong("DATE", 0);
			System.out.println("Shared Long Values "
					+ Long.toString(gotDateMills));
			// Example: a stored offset of 90000 ms turns a device time of 10:00:00 into a saved
			// time of 10:01:30. A negative offset moves the time back.
			Date snow = new Date(now.getTime() + gotDateMills);

			// English locale keeps month names and the AM/PM marker independent of the device
			// language; hh gives a 12-hour clock.
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);

			csTime = dateFormatter.format(snow.getTime());

			Log.i("CloseCalls", "csTime1 = " + csTime);

			// mQRCode must be set before the insert so the scanned code is saved with the job.
			mQRCode = qrCode;

			// Arguments are positional and must keep the adapter's order; "CALLCLOSE" and 0 are
			// passed as given with every close.
			syncDBAdapter.insertSaveJobs(uname, guid, "CALLCLOSE", 0,
					mDocketNo, mStartDate, mReachedDate, mRepairStartDate,
					mCompleteDate, mResponseCategory, mComments, mUnprodVisit,
					mSubStatus,mIdleHrs,mIdleMins,mIdleReason, mTravelAmt, mTravelComts, mLoadgeAmt,
					mLoadgeComts, mBoardAmt, mBoardComts, mOtherAmt,
					mOtherComts, mQRCode, mSpareItemValue, mDefectItems,
					csTime, latis, longis, traceUsing, NetworkStatus,
					mQuestionnaire, "", mAddSpareItemValue);
			System.out.println("questionnaire " + mQuestionnaire);
			System.out.println("questionnaire " + mDocketNo);
			System.out.println("questionnaire " + mStartDate);
			System.out.println("questionnaire " + mUnprodVisit);

			// Delete the currently filled saved used spares
			syncDBAdapter.deleteSaveSpareUsed(mDocketNo);

			// The ticket is bound as a parameter, so any characters in it cannot alter the
			// statement; only rows with this TICKET_NUMBER change stage.
			readdata.execSQL("Update pendingcalls Set STAGE='Call Closed' Where TICKET_NUMBER=?",
					new Object[] { mDocketNo });

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so leaving through it always starts the upload
			// service, sets RESULT_OK and finishes.
			builder.setCancelable(false);
			builder.setMessage(getResources().getString(
					R.string.successfully_saved));
			builder.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Upload the attachments once the close is confirmed
							startService(new Intent(CallClose_Activity.this,
									AttachmentSendingService.class));

							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					});
			builder.show();
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Collects every permission not yet granted and requests them all in one call with code 124;
	 * the outcome arrives in onRequestPermissionsResult.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void MultiplePermissions() {

		List<String> permissionsNeeded = new ArrayList<String>();
		List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList,
				Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (!addPermission(permissionsList, Manifest.permission.CAMERA))
			permissionsNeeded.add("Camera");

		if (!addPermission(permissionsList,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add("Write External Storage");

		// Nothing is requested when all three permissions are already granted.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = getString(R.string.grant_access) + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			requestPermissions(

					permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}
	/**
	 * Adds the permission to the list when it is not granted. Returns false only when it is
	 * ungranted and no rationale should be shown; returns true when it is granted or a rationale
	 * applies.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(R.string.ok, onClickListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {

		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

			// Each permission starts as granted, so one that was already held and not requested
			// again still passes the check. Results then overwrite the entries that were
			// requested.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initial
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// Check all requested permissions

			if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

					&& perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

					&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted

			} else {

				// Permission Denied
				Toast.makeText(CallClose_Activity.this,
						R.string.some_permission_is_denied, Toast.LENGTH_SHORT)
						.show();
				// Finishing without the permissions ends the flow without saving anything.
				finish();

			}

		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		// Back pops one step at a time. Popping the first step drops the count to 0, and the back
		// stack listener then finishes the activity.
		int fragmentPos = getFragmentManager().getBackStackEntryCount();
		if (fragmentPos != 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();

		}
	}

	@Override
	public void onBack() {
		// Called from the call info fragment; it ends the activity with RESULT_OK without saving a
		// job.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	// If GPS is disabled then asks to enable it.
	private void showGPSDisabledAlertToUser() {

		// The GPS prompt opens only when the GPS_Enable preference equals "yes" in any letter
		// case; FLAG_ACTIVITY_NEW_TASK is added to the intent that starts GPSDialog.
		if (gps_enable.toLowerCase().equals("yes")) {
			Intent i = new Intent(CallClose_Activity.this, GPSDialog.class);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		}

	}

}
