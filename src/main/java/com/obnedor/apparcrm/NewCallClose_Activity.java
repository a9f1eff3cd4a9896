/*
 * Runs a ticket's call-close wizard as a series of fragments in R.id.content_frame, each pushed
 * onto the back stack, and saves what they collect as a CALLCLOSE job. The call info step comes
 * first. The spare-consume, defective, travel-claim and questionnaire steps appear only as the
 * SpareConsume and Claim preferences, the Ques_Chk extra and the tbl_spare_consume rows allow.
 * Every path ends at the other-detail step. Each fragment reports through one of the implemented
 * callbacks, which stores its values in public static fields and opens the next fragment.
 * onCompleteClick then adds a timestamp and location, inserts the job through SyncDBAdapter, marks
 * the ticket closed in pendingcalls and finishes with RESULT_OK.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.annotation.TargetApi;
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
 * The fragments call back through three onContinueClick overloads, told apart by their parameter
 * lists, and through onDefectiveContinue, onContinueClickquestion, onCompleteClick and onBack.
 * Each of these either moves the wizard on or ends it.
 */
public class NewCallClose_Activity extends Activity implements
        NewCallCloseInfo.NewCallCloseInfoCallback,
        NewSpareConsumeFragment.NewSpareConsumeFragmentCallback,
        NewDefectiveFragment.NewDefectiveFragmentCallback,
        NewTravelClaim.NewTravelClaimCallback,
questionnaire1fragment.questionnaire1fragmentCallBack,
        NewOtherDetailFragment.NewOtherDetailFragmentCallback,
        NewCallCloseInfo.NewCallCloseBack {

    /**
     * The wizard state shared by every callback and read in full by onCompleteClick. Because these
     * fields are static, their values outlive this activity instance. So whatever they hold when
     * showCallInfoFragment runs is what the first step receives.
     */
    public static String mDocketNo, mStartDate, mReachedDate, mRepairStartDate, mCompleteDate,
            mResponseCategory, mComments, mUnprodVisit, mSubStatus, mIdleHrs, mIdleMins, mIdleReason,
            mTravelAmt, mTravelComts, mLoadgeAmt, mLoadgeComts, mBoardAmt,mQues_chk, mBoardComts, mOtherAmt,
            mOtherComts, mQRCode,mQuestionnaire,mATMID,mCallDate, mSpareItemValue,mstrAddSpareItemVal, mDefectItems,
            csTime, latis, longis, traceUsing, NetworkStatus,mDelayReason;

    /**
     * ticketNo comes from the launching intent. mQuestion_type and mPageno are only passed on to
     * the questionnaire fragment.
     */
    String ticketNo, mQuestion_type, mPageno;

    public static ArrayList<String> mPartNo;
    public static ArrayList<String> mPartDesc;
    public static ArrayList<String> mQuantity;
    public static ArrayList<String> mReqestNo;
    public static ArrayList<String> mSerialized;
    public static ArrayList<String> mItemCode;
    public static ArrayList<String> mTicketNo;

    SyncDBAdapter syncDBAdapter;
    // Declaration for assigning the call close data to global variables.
    public static HashMap<String, String> data;

    DatabaseHelper dbHeplper;
    // Connection detector class
    ConnectionDetector cd;

    LocationManager locationManager;

    TestModel model;


    protected String TAG = "CallClose";
    /**
     * Preference strings read once in onCreate. spareconsume_option and claim equal to "yes"
     * decide whether the spare and travel-claim steps appear, and gps_enable decides whether the
     * GPS prompt is shown.
     */
    String spareconsume_option, claim, guid, uname,gps_enable;
    SharedPreferences preferences;
    /**
     * Ends up holding the writable handle. It runs both the spare query in the second
     * onContinueClick and the stage UPDATE in onCompleteClick.
     */
    SQLiteDatabase readdata;
    Boolean isInternetPresent = false;


    public static String mModule, mModel, mSerialNo, mQty, mDesc, mActivtyType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.callclose_main_activity);

        // Runtime permission requests exist only from API 23 on, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }

        // Every step, the first one included, is added to the back stack. Popping the call info
        // step therefore leaves zero entries, and the activity closes instead of showing an empty
        // content_frame.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {

                    finish();
                }
            }
        });


        // All of these come from the launching intent. mQues_chk is later compared with "True"
        // exactly, so any other value, even "true", skips the questionnaire step.
        ticketNo = getIntent().getStringExtra("ticketNo");
        mATMID = getIntent().getStringExtra("ATMID");
        mCallDate= getIntent().getStringExtra("CallDate");
        mPageno= getIntent().getStringExtra("pageno");
        mQuestion_type= getIntent().getStringExtra("questionType");
        mQues_chk=getIntent().getStringExtra("Ques_Chk");
        System.out.println("ques_check "+mQues_chk);

        System.out.println("atmid1 "+ticketNo);
        System.out.println("atmid2 "+mATMID);
        System.out.println("atmid3 "+mCallDate);
        System.out.println("atmid4 "+mPageno);
        System.out.println("atmid5 "+mQuestion_type);
        model=   new TestModel(ticketNo);
        model.setTicketNo(ticketNo);
        Log.i(TAG, "From Indent Docket no=" + ticketNo);
        // The ticket number becomes the docket used by every step, by the tbl_spare_consume query
        // and as the TICKET_NUMBER in the final UPDATE.
        NewCallClose_Activity.mDocketNo = ticketNo;
        mQRCode = "";
        cd = new ConnectionDetector(getApplicationContext());
// SQLLite database call
        dbHeplper = new DatabaseHelper(NewCallClose_Activity.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHeplper.getReadableDatabase();
        // The second call replaces the readable handle with a writable one, which the UPDATE in
        // onCompleteClick needs.
        readdata = dbHeplper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(NewCallClose_Activity.this);
        // Opened here so that insertSaveJobs in onCompleteClick can write without reopening.
        syncDBAdapter.open();

        preferences = PreferenceManager.getDefaultSharedPreferences(NewCallClose_Activity.this);
        guid = preferences.getString("GUID", "");
        uname = preferences.getString("Username", "");
        gps_enable= preferences.getString("GPS_Enable", "");
        claim = preferences.getString("Claim", "");
        spareconsume_option= preferences.getString("SpareConsume", "");


        locationManager = (LocationManager) NewCallClose_Activity.this
                .getSystemService(LOCATION_SERVICE);
        // The prompt appears only if GPS is off and, inside showGPSDisabledAlertToUser, only if
        // the GPS_Enable preference is "yes".
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();

        }

        showCallInfoFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        locationManager = (LocationManager) NewCallClose_Activity.this
                .getSystemService(LOCATION_SERVICE);
        // Checked again on every resume, so a user who comes back from elsewhere with GPS still
        // off is prompted again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();

        }
    }

    /**
     * Starts the wizard. Reached date, response category, comments, sub-status and delay reason
     * are prefilled from the static fields.
     */
    private void showCallInfoFragment() {

        NewCallCloseInfo fragment = new NewCallCloseInfo();
        Bundle bundle = new Bundle();
        bundle.putString("docketno", mDocketNo);
        bundle.putString("reachedDate", mReachedDate);
        bundle.putString("responseCategory", mResponseCategory);
        bundle.putString("comments", mComments);
        bundle.putString("subStatus", mSubStatus);
        bundle.putString("delayedreason", mDelayReason);
        fragment.setArguments(bundle);

        FragmentTransaction transaction;
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Because the step is on the back stack, Back pops it and the listener in onCreate then
        // finishes the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }


// Runtime Permissions

    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Collects every one of location, camera and external storage that is not yet granted and
     * requests them together under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. The outcome is handled
     * in onRequestPermissionsResult.
     */
    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage");

        // A request is made only when at least one of the three permissions is missing. If all are
        // granted, nothing happens.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getResources().getString(R.string.you_need_to_grant_access_to) + " "+ permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            return;
        }
    }

    /**
     * Adds the permission to permissionsList whenever it is not granted. It returns false only
     * when the permission is missing and shouldShowRequestPermissionRationale is false. A granted
     * permission, or a missing one that wants a rationale, returns true.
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

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // All three permissions start as granted and are then overwritten by the results.
                // A permission left out of the request, because it was already granted, therefore
                // still passes. Example: only CAMERA was requested and denied, so CAMERA maps to
                // PERMISSION_DENIED while the other two keep PERMISSION_GRANTED.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    // All permissions granted
                } else {
                    // Any single denial ends the call-close screen, because location, camera and
                    // storage are all required here.
                    Toast.makeText(NewCallClose_Activity.this,getResources().getString(R.string.some_permission_is_denied), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                // Request codes other than this activity's own go to the default handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Step 1 result. Stores the call info and picks the next step in this order: spare consume if
     * SpareConsume is "yes", otherwise travel claim if Claim is "yes", otherwise the questionnaire
     * if Ques_Chk is "True", otherwise other detail.
     */
    @Override
    public void onContinueClick(String docketNo, String reachedDate, String resposneCategory,
                                String comments, String SubStatus,String Delayed_Reason) {

        mDocketNo = docketNo;
        mReachedDate = reachedDate;
        mResponseCategory = resposneCategory;
        mComments = comments;
        mSubStatus = SubStatus;
        mDelayReason = Delayed_Reason;
        // Set again only by this close's questionnaire step.
        mQuestionnaire = "";



        Log.i(TAG, "Docket no" + mDocketNo);
        Log.i(TAG, "mResponseCategory " + mResponseCategory);
        Log.i(TAG, "mComments " + mComments);


        if (spareconsume_option.equals("yes")) {

            NewSpareConsumeFragment Fragment = new NewSpareConsumeFragment();
            Bundle bundle = new Bundle();

            bundle.putString("sItemVal", mSpareItemValue);
            bundle.putString("sAddItemVal", mstrAddSpareItemVal);

            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (claim.equals("yes")) {
            // The spare step is skipped, so its values are blanked before the save.
            // onDefectiveContinue("") also blanks the defect items and opens the travel claim.
            mSpareItemValue = "";
            mstrAddSpareItemVal = "";
            onDefectiveContinue("");
        } else  if (mQues_chk.equals("True")) {

            // Blanks every field of the skipped spare, defective and travel steps so that values
            // from an earlier run do not reach insertSaveJobs.
            mSpareItemValue = "";
            mstrAddSpareItemVal="";
            mDefectItems = "";
            mTravelAmt = "";
            mTravelComts = "";
            mLoadgeAmt = "";
            mLoadgeComts = "";
            mBoardAmt = "";
            mBoardComts = "";
            mOtherAmt = "";
            mOtherComts = "";


            questionnaire1fragment Fragment = new questionnaire1fragment();
            Bundle bundle = new Bundle();


            bundle.putString("docketno",  mDocketNo);
            bundle.putString("atmID",  mATMID);
            bundle.putString("question_type",  mQuestion_type);
            bundle.putString("pageno", mPageno);
            // mQuestionnaire was just set to "", so the questionnaire opens with no earlier
            // answers.
            bundle.putString("mQuestionnaire", mQuestionnaire);



            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else {

            // With no optional step enabled, all their fields are blanked and the wizard jumps
            // straight to other detail with the current mQRCode.
            mSpareItemValue = "";
            mstrAddSpareItemVal="";
            mDefectItems = "";
            mTravelAmt = "";
            mTravelComts = "";
            mLoadgeAmt = "";
            mLoadgeComts = "";
            mBoardAmt = "";
            mBoardComts = "";
            mOtherAmt = "";
            mOtherComts = "";

            NewOtherDetailFragment Fragment = new NewOtherDetailFragment();
            Bundle bundle = new Bundle();

            bundle.putString("qrcode", mQRCode);
            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }


    }


    /**
     * Step 2 result. The defective step is shown only when tbl_spare_consume has at least one
     * serialized row of this ticket marked consumed and a spare selection was made.
     */
    @Override
    public void onContinueClick(String spareItemValue, String AddspareItemValue) {

        mSpareItemValue = spareItemValue;
        mstrAddSpareItemVal = AddspareItemValue;
        Log.i(TAG, "mSpareItemValue" + mSpareItemValue);

        // Counts the serialized rows of this docket whose IS_CHECKED is 'Yes'. Only the row count
        // is used here.
        String query = "SELECT PART_NO,PART_DES,QTY,REQUEST_NO,SERIALIZED from tbl_spare_consume WHERE SERIALIZED='Yes' AND TICKET_NO=? AND IS_CHECKED='Yes'";
        Cursor fetchData = readdata.rawQuery(query, new String[]{mDocketNo});
        fetchData.moveToFirst();

        Log.i(TAG, "fetchData.getCount()=" + fetchData.getCount());

        // Example: two matching rows and a non-empty spare value open the defective step. Zero
        // rows, or an empty spare value, fall through to the claim or questionnaire checks.
        if (fetchData.getCount() > 0
                && !mSpareItemValue.equals("")) {

            NewDefectiveFragment Fragment = new NewDefectiveFragment();
            Bundle bundle = new Bundle();

            bundle.putString("sItemVal", mSpareItemValue);
            bundle.putString("sAddItemVal", mstrAddSpareItemVal);

            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (claim.equals("yes")) {
            // The defective step is skipped, and passing "" blanks mDefectItems before the travel
            // claim opens.
            onDefectiveContinue("");
        } else {
            mDefectItems = "";
            if (mQues_chk.equals("True")) {

                mTravelAmt = "";
                mTravelComts = "";
                mLoadgeAmt = "";
                mLoadgeComts = "";
                mBoardAmt = "";
                mBoardComts = "";
                mOtherAmt = "";
                mOtherComts = "";


                questionnaire1fragment Fragment = new questionnaire1fragment();
                Bundle bundle = new Bundle();


                bundle.putString("docketno",  mDocketNo);
                bundle.putString("atmID",  mATMID);
                bundle.putString("question_type",  mQuestion_type);
                bundle.putString("pageno", mPageno);
                bundle.putString("mQuestionnaire", mQuestionnaire);



                Fragment.setArguments(bundle);

                FragmentTransaction transaction;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, Fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            else {
                mTravelAmt = "";
                mTravelComts = "";
                mLoadgeAmt = "";
                mLoadgeComts = "";
                mBoardAmt = "";
                mBoardComts = "";
                mOtherAmt = "";
                mOtherComts = "";

                NewOtherDetailFragment Fragment = new NewOtherDetailFragment();
                Bundle bundle = new Bundle();

                bundle.putString("qrcode", mQRCode);

                Fragment.setArguments(bundle);

                FragmentTransaction transaction;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, Fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * Step 3 result, also entered directly with "" when the defective step is skipped. Claim "yes"
     * opens the travel claim prefilled with the current travel fields. Otherwise the travel fields
     * are blanked and the questionnaire or other detail follows.
     */
    @Override
    public void onDefectiveContinue(String defectItems) {

        mDefectItems = defectItems;
        if (claim.equals("yes")) {
            NewTravelClaim Fragment = new NewTravelClaim();
            Bundle bundle = new Bundle();

            bundle.putString("travelamt", mTravelAmt);
            bundle.putString("travelcomments", mTravelComts);
            bundle.putString("lodgingamt", mLoadgeAmt);
            bundle.putString("loadingcomments", mLoadgeComts);
            bundle.putString("boardingamt", mBoardAmt);
            bundle.putString("boardingcomments", mBoardComts);
            bundle.putString("othersamt", mOtherAmt);
            bundle.putString("otherscomments", mOtherComts);

            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if (mQues_chk.equals("True")) {

            mTravelAmt = "";
            mTravelComts = "";
            mLoadgeAmt = "";
            mLoadgeComts = "";
            mBoardAmt = "";
            mBoardComts = "";
            mOtherAmt = "";
            mOtherComts = "";


            questionnaire1fragment Fragment = new questionnaire1fragment();
            Bundle bundle = new Bundle();


            bundle.putString("docketno",  mDocketNo);
            bundle.putString("atmID",  mATMID);
            bundle.putString("question_type",  mQuestion_type);
            bundle.putString("pageno", mPageno);
            bundle.putString("mQuestionnaire", mQuestionnaire);



            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        else {
            mTravelAmt = "";
            mTravelComts = "";
            mLoadgeAmt = "";
            mLoadgeComts = "";
            mBoardAmt = "";
            mBoardComts = "";
            mOtherAmt = "";
            mOtherComts = "";

            NewOtherDetailFragment Fragment = new NewOtherDetailFragment();
            Bundle bundle = new Bundle();

            bundle.putString("qrcode", mQRCode);

            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }


    }

    /**
     * Travel-claim result. The eight amounts and comments are stored as given, and the
     * questionnaire follows when Ques_Chk is "True".
     */
    @Override
    public void onContinueClick(String travelAmt, String travelComts, String loadgeAmt,
                                String loadgeComts, String boardAmt, String boardComts,
                                String otherAmt, String otherComts) {

        mTravelAmt = travelAmt;
        mTravelComts = travelComts;
        mLoadgeAmt = loadgeAmt;
        mLoadgeComts = loadgeComts;
        mBoardAmt = boardAmt;
        mBoardComts = boardComts;
        mOtherAmt = otherAmt;
        mOtherComts = otherComts;

        if (mQues_chk.equals("True")) {

            questionnaire1fragment Fragment = new questionnaire1fragment();
            Bundle bundle = new Bundle();


            bundle.putString("docketno",  mDocketNo);
            bundle.putString("atmID",  mATMID);
            bundle.putString("question_type",  mQuestion_type);
            bundle.putString("pageno", mPageno);
            bundle.putString("mQuestionnaire", mQuestionnaire);



            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }  else {


            // When no questionnaire follows, the attachment service is started before the final
            // step. With a questionnaire, onContinueClickquestion starts it instead.
            startService(new Intent(NewCallClose_Activity.this,
                    AttachmentSendingService.class));
            Log.i("CloseCalls", "Attachment Service Called from Travel Claim");

            NewOtherDetailFragment Fragment = new NewOtherDetailFragment();
            Bundle bundle = new Bundle();

            bundle.putString("qrcode", mQRCode);

            Fragment.setArguments(bundle);

            FragmentTransaction transaction;
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, Fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Questionnaire result. It is always followed by the other-detail step, whatever flags are
     * set.
     */
    @Override
    public void onContinueClickquestion(String mQuestionnaire) {

        // The parameter shadows the static field, so the class name is needed to write the field.
        NewCallClose_Activity.mQuestionnaire = mQuestionnaire;
        startService(new Intent(NewCallClose_Activity.this,
                AttachmentSendingService.class));
        Log.i("CloseCalls", "Attachment Service Called from Travel Claim");

        NewOtherDetailFragment Fragment = new NewOtherDetailFragment();
        Bundle bundle = new Bundle();

        bundle.putString("qrcode", mQRCode);

        Fragment.setArguments(bundle);

        FragmentTransaction transaction;
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, Fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Clock offset in milliseconds, read from the DATE preference, which defaults to 0. It is
     * added to the device time for the close timestamp.
     */
    long gotDateMills;

    /**
     * Final step. Records network status, location and an offset timestamp, saves every collected
     * static field as one CALLCLOSE job, marks the ticket closed and asks the user to confirm
     * before finishing.
     */
    @Override
    public void onCompleteClick(String qrCode) {

        try {
            // Blanked first, so a close with no location fix saves empty latitude, longitude and
            // source.
            latis = "";
            longis = "";
            traceUsing = "";
            // Saved as the text "Online" or "Offline", not as a boolean.
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent)
                NewCallClose_Activity.NetworkStatus = "Online";
            else
                NewCallClose_Activity.NetworkStatus = "Offline";

            // A location is looked for only while the GPS provider is enabled. The last GPS fix is
            // preferred, and the last network fix is used only when there is no GPS fix.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {

                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    NewCallClose_Activity.traceUsing = "GPS";
                    NewCallClose_Activity.latis = Double.toString(location.getLatitude());
                    NewCallClose_Activity.longis = Double.toString(location.getLongitude());
                } else {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        NewCallClose_Activity.traceUsing = "NetWork";
                        NewCallClose_Activity.latis = Double.toString(location.getLatitude());
                        NewCallClose_Activity.longis = Double.toString(location.getLongitude());
                    }
                }
            }
            Date d = new Date();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewCallClose_Activity.this);
            gotDateMills = preferences.getLong("DATE",0);
            System.out.println("Shared Long Values " + Long.toString(gotDateMills));

            // Example: a DATE value of 3600000 moves csTime one hour past the device clock, while
            // 0 keeps the device time. The format is the full English month name, day, four-digit
            // year and a 12-hour time with an AM/PM marker.
            d = new Date(d.getTime()+ gotDateMills);
            NewCallClose_Activity.csTime = new SimpleDateFormat(
                    "MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(d.getTime()).toString();
            Log.i("CloseCalls", "csTime1 = "+NewCallClose_Activity.csTime);

            NewCallClose_Activity.mQRCode = qrCode;


            // One job row carries the values of every step, including fields blanked for skipped
            // steps. It is tagged CALLCLOSE, with the QR code passed in here instead of a stored
            // one.
            syncDBAdapter.insertSaveJobs(uname,
                            guid,
                            "CALLCLOSE",
                            0,
                            mDocketNo,
                            mStartDate,
                            mReachedDate,
                            mRepairStartDate,
                            mCompleteDate,
                            mResponseCategory,
                            mComments,
                            mUnprodVisit,
                            mSubStatus,
                            mIdleHrs,
                            mIdleMins,
                            mIdleReason,
                            mTravelAmt,
                            mTravelComts,
                            mLoadgeAmt,
                            mLoadgeComts,
                            mBoardAmt,
                            mBoardComts,
                            mOtherAmt,
                            mOtherComts,
                            qrCode,
                            mSpareItemValue,
                            mDefectItems,
                            csTime,
                            latis,
                            longis,
                            traceUsing,
                            NetworkStatus,mQuestionnaire,"",mstrAddSpareItemVal
                    );

            // Update Stage of Closed call here
            String update = "Update pendingcalls Set STAGE='Call Closed' Where TICKET_NUMBER=?";
            // Runs after the insert, so the ticket is marked 'Call Closed' only when the job row
            // has been written without an exception.
            readdata.execSQL(update, new Object[]{mDocketNo});

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    NewCallClose_Activity.this);
            // The dialog cannot be dismissed any other way, so the activity finishes only through
            // OK. OK also starts the attachment service.
            builder.setCancelable(false);
            builder.setMessage( getResources().getString(R.string.successfully_saved));
            builder.setNeutralButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startService(new Intent(NewCallClose_Activity.this,
                            AttachmentSendingService.class));
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    NewCallClose_Activity.this.finish();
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
     * Each Back press pops one wizard step. Once the first step is popped, the back-stack listener
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() != 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    /**
     * Called from the call info step. It ends the wizard with RESULT_OK and saves nothing.
     */
    @Override
    public void onBack() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        NewCallClose_Activity.this.finish();
    }


    /**
     * GPSDialog is an activity, so it is started with FLAG_ACTIVITY_NEW_TASK. The preference is
     * compared without regard to case, so "YES" and "Yes" both count.
     */
    private void showGPSDisabledAlertToUser() {

        if (gps_enable.toLowerCase().equals("yes"))
        {
            Intent intent = new Intent(NewCallClose_Activity.this,
                    GPSDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


}
