/*
 * Shows one page of pending claim calls at a time. When a connection is present the page comes
 * from a SOAP service; otherwise the same page is read back from the local claimcalls table. A
 * server reply is parsed from JSON into the parallel list fields, written to claimcalls tagged
 * with its page number, and then read back by loadallocatelist, so the list is drawn from database
 * rows rather than straight from the JSON. The list fields, the arrays copied from them and the
 * adapter are shared by every load path: index i in each array describes the same call, and the
 * tapped row's position, stored in TinyDB, later indexes those arrays. Paging, refresh, the ATM ID
 * filter, a local broadcast after sync and onResume each rebuild the list through one of these
 * paths.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.apparcrm.adapter.CallClaimAdapter;
import com.obnedor.apparcrm.adapter.ClaimCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import com.obnedor.apparcrm.helper.UrlDetails;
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
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps one page of calls in memory as parallel arrays and rebuilds them from the server or from
 * the database. It also starts the background services and stops them when the server reports an
 * invalid session.
 */
public class Claim_Activity extends Activity {

    /**
     * Shows the current page. Every loader swaps in a new ClaimCallsAdapter instead of updating
     * the one already set.
     */
    ListView mListView = null;
    /**
     * These buttons only flip KEY_VISIBLE, swap which icon looks active and redraw the current
     * adapter. They do not reload any data.
     */
    ImageButton min, max;

    /**
     * Replaced by a fresh instance inside LoadingProcess after a list reply or a no-records reply,
     * so later reads go through whichever helper the last load created.
     */
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy. Each claim row from the server is written to the
     * cache through its insertClaimEntry.
     */
    PendingDBAapter pDB;
    /**
     * Opened in onCreate next to pDB.
     */
    SyncDBAdapter syncDBAdapter;

    /**
     * Parallel arrays copied from the list fields after each load. Position i in all of them is
     * the same call, because each cursor row or JSON item adds exactly one entry to each list that
     * loader fills. The row position stored under POSITION in TinyDB is later used to index
     * ticketNo, atmid and activitycode.
     */
    String[] ticketNo;
    String[] atmid;
    String[] bank;
    String[] calldate;
    String[] cAct;
    String[] latitude;
    String[] longitude;
    String[] severity;
    String[] resTime;
    String[] resolTime;
    String[] lockActivity;
    String[] callAccepted;
    String[] CallType;
    String[] ResCategory;
    String[] SubCallType;
    String[] SubStatus;
    String[] Address;
    String[] QuestionChk;
    String[] SP_Req_Mdt;
    String[] qrcode;
    String[] activitycode;


    /**
     * rec shows the total number of calls, viewTotalPage the number of pages and pageNo the page
     * on screen. The paging buttons parse pageNo and viewTotalPage with Integer.parseInt, so both
     * must hold plain digits or the handlers fall into their NumberFormatException branch.
     */
    TextView rec, viewTotalPage, pageNo, tvPendingForUpdate;
    /**
     * Assigned in onCreateDialog. Its grid listener dismisses it before opening the next screen or
     * showing a message.
     */
    Dialog dialog;
    /**
     * Rebuilt by each load and left null until the first load that finds rows. That is why the
     * minimise and maximise handlers catch NullPointerException.
     */
    ClaimCallsAdapter adapter;

    /**
     * Static, so the value outlives this activity instance and is shared by all of them. It
     * becomes "1" after minimise and "0" after maximise, and each change is followed by
     * notifyDataSetChanged on the current adapter.
     */
    public static String KEY_VISIBLE = "0";
    /**
     * Keys of the per-call maps handed to ClaimCallsAdapter. KEY_SUBCALLTYPE, KEY_SUBSTATUS and
     * KEY_ADDRESS also name the extras read from a search intent in onCreate.
     */
    public static final String KEY_ATMID = "mATMID";
    public static final String KEY_CALL_DATE = "mCallDate";
    public static final String KEY_BANK = "mBank";
    public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
    public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
    public static final String KEY_SEVERITY = "mSeverity";
    public static final String KEY_RESPONSE_TIME = "mResponseTime";
    public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
    public static final String KEY_CALLTYPE = "mCalltype";
    public static final String KEY_CALL_TICKET = "mCallticket";
    public static final String KEY_SUBCALLTYPE = "mSubCalltype";
    public static final String KEY_SUBSTATUS = "mSubstatus";
    public static final String KEY_ADDRESS = "mAddress";
    public static final String LATITUDE = "mLatitude";
    public static final String LONGITUDE = "mLongitude";
    /**
     * KEY_CALL_TYPE through KEY_FIELD_TEXT name the extras read in
     * onCreate when the screen is opened from a search.
     */
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FIELD = "field";
    static final String KEY_WILD_CARD = "wildCard";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_FIELD_TEXT = "fieldText";
    static final String KEY_DISPLAY_CALLS = "displayCalls";

    /**
     * Asked before each network action, so a connection lost after onCreate is noticed on the next
     * tap rather than at start-up.
     */
    ConnectionDetector cd;
    /**
     * Supplies NAMESPACE for the SOAP request built in LoadingProcess.
     */
    UrlDetails urls11;
    /**
     * Working lists, filled one row at a time from JSON or from a cursor. Each loader clears the
     * lists it fills before adding to them, so rows from an earlier page never mix with the new
     * one.
     */
    ArrayList<String> listTicketNumber = new ArrayList<String>();
    /**
     * Filled only by the server path and by loadallocatelist, from the Activitydate field and the
     * ACT_DATE column. The other cache readers neither clear nor fill it.
     */
    ArrayList<String> list_act_date = new ArrayList<String>();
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
    ArrayList<String> listResCategory = new ArrayList<String>();
    ArrayList<String> listSubCallType = new ArrayList<String>();
    ArrayList<String> listSubStatus = new ArrayList<String>();
    ArrayList<String> listAddress = new ArrayList<String>();
    ArrayList<String> list_ques_chk = new ArrayList<String>();
    ArrayList<String> list_sp_req_mdt = new ArrayList<String>();
    ArrayList<String> listQRCode = new ArrayList<String>();
    ArrayList<String> listActivityCode = new ArrayList<String>();

    /**
     * Search criteria sent with every Next and Previous request, so paging stays inside the same
     * result set. They are blank strings when the screen opens without a search. Refresh sends
     * blanks but does not overwrite these fields, so paging after a refresh uses the stored search
     * again.
     */
    String fromDate, toDate, field, wildCard, fieldText, displayCalls,
            page_number, callType, address, substatus, subcallType;
    /**
     * total_Pages and totalCalls hold the TOTAL_PAGES and TOTAL_CALLS columns of the last cached
     * row read. first_stage and first_stage_date are set to empty strings in onCreate and passed
     * to insertClaimEntry for every stored row.
     */
    String total_Pages, totalCalls, first_stage, first_stage_date;
    /**
     * Refreshed from cd right before each decision instead of relying on an earlier check.
     */
    Boolean isInternetPresent = false;
    EditText etFilterRecords;
    Button btnFilterRecords;
    LinearLayout llCloudSync, llFilterRecods;
    /**
     * Toggled by the filter button. onCreate sets it to true, so the first tap shows the ATM ID
     * filter row and sets it to false, and the next tap hides the row again.
     */
    Boolean filter = false;

    Button next, previous;
    LocationManager locationManager;
    /**
     * Copied from the GPS_Enable preference. showGPSDisabledAlertToUser acts only when this equals
     * "yes", ignoring case.
     */
    String gps_enable;
    TinyDB tinyDB;
    /**
     * Shown only when the server answers "No Records to Display". onCreate and onResume hide it
     * again.
     */
    RelativeLayout lay_NoRec;
    /**
     * Registered with LocalBroadcastManager in onStart and unregistered in onStop, so it reloads
     * the page only while the screen is visible.
     */
    BroadcastReceiver receiver;
    /**
     * Identifies this screen's own permission request in onRequestPermissionsResult. Any other
     * request code is passed to the superclass.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    ProgressDialog progressDialog1;
    /**
     * Static, so every instance shares them. URL changes only when the URL_LINK preference is
     * non-empty; an empty preference leaves whatever value was set before.
     */
    private static String NAMESPACE, URL;

    /**
     * guid is the session id sent as the first SOAP property. sLatitude, sLongitude and csTime are
     * filled when a row is tapped.
     */
    String guid, csTime, uname, sLatitude, sLongitude;
    String sCallRejected, type, sp_mand;
    /**
     * An offset in milliseconds, read from the DATE preference and added to the device clock when
     * a row is tapped.
     */
    long gotDateMills;
    CallClaimAdapter callClaimAdapter;

    /**
     * The method name and SOAP action of the pending-claim call made by LoadingProcess.
     */
    private static String METHOD_NAME_PENDING = "GetPendingclaim";
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingclaim";

    /**
     * Read from the value_frm extra when the screen is opened from a search.
     */
    String frmvalue = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_screen);
        FinishAllActivity.finishActivity.add(this);
        // Runtime permission requests exist only from Android 6.0 on. On older versions the
        // permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }
        lay_NoRec = (RelativeLayout) findViewById(R.id.lay_NoRec);
        // Kept hidden until the server reports that there are no records.
        lay_NoRec.setVisibility(View.GONE);



        System.out.println("OnCreate is Called2");

        // Decides between the server and the local cache here, and again in the paging, refresh
        // and search handlers.
        cd = new ConnectionDetector(getApplicationContext());
        mListView = (ListView) findViewById(R.id.calllistview);

        urls11 = new UrlDetails();
        NAMESPACE = urls11.getNameSpace();
        tinyDB = new TinyDB(Claim_Activity.this);

        // This helper is later replaced in LoadingProcess. Cursors opened here and elsewhere go
        // through whichever helper the field holds at that moment.
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null,
                DatabaseHelper.DATABASE_VERSION);

        pDB = new PendingDBAapter(this);
        // Kept open for the whole life of the activity and closed in onDestroy.
        pDB.open();

        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();

        min = (ImageButton) findViewById(R.id.minimise);
        max = (ImageButton) findViewById(R.id.maximise);
        first_stage_date = "";
        first_stage = "";
        previous = (Button) findViewById(R.id.button_Previous);
        rec = (TextView) findViewById(R.id.records);
        viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
        next = (Button) findViewById(R.id.button_Next);
        pageNo = (TextView) findViewById(R.id.text_Pno);
        tvPendingForUpdate = (TextView) findViewById(R.id.tvPendingForUpdate);
        llCloudSync = (LinearLayout) findViewById(R.id.llCloudSycn);
        etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
        btnFilterRecords = (Button) findViewById(R.id.btnFilter);
        llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);
        Button refresh = (Button) findViewById(R.id.ref);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(Claim_Activity.this);

        // Stored into the static URL only when non-empty, so the SOAP endpoint otherwise keeps its
        // previous value.
        String gotUrlLink = preferences.getString("URL_LINK", "");

        if (!gotUrlLink.equalsIgnoreCase("")) {
            URL = gotUrlLink;
        }


        // An empty GUID means there is no session. It is checked again below to send the user to
        // login.
        String gotGuid = preferences.getString("GUID", "");

        if (!gotGuid.equalsIgnoreCase("")) {
            // Trimmed before it is sent as the session id in each request.
            guid = gotGuid.trim();
        }

        uname = preferences.getString("Username", "");

        // Must be read before the GPS check just below, which depends on it.
        gps_enable = preferences.getString("GPS_Enable", "");

        sCallRejected = preferences.getString("CallReject", "");
        type = preferences.getString("TYPE", "");
        sp_mand = preferences.getString("SP_Mand", "");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Opens GPSDialog only when GPS is off and GPS_Enable is "yes". Otherwise the screen loads
        // without prompting.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        // With no session the login screen is started. This activity is not finished, so the rest
        // of onCreate still runs.
        if (gotGuid.equals("")) {
            Toast.makeText(getApplicationContext(),
                    "Your Session was logged out. Pls Login.",
                    Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);

        }
        // isOnCreateCalled is declared further down with an initialiser of false. Java runs field
        // initialisers when the object is built, before onCreate, so this true value is not
        // overwritten.
        isOnCreateCalled = true;
        // Starts in the state where the next filter tap shows the filter row.
        filter = true;
        // The screen was opened from the search screen. The criteria come from extras, and the
        // search always starts at page 1.
        if (getIntent().hasExtra("fromSearch")) {
            page_number = "1";
            pageNo.setText(page_number);
            fromDate = getIntent().getStringExtra(KEY_FROM_DATE);
            toDate = getIntent().getStringExtra(KEY_TO_DATE);
            callType = getIntent().getStringExtra(KEY_CALL_TYPE);
            field = getIntent().getStringExtra(KEY_FIELD);
            wildCard = getIntent().getStringExtra(KEY_WILD_CARD);
            fieldText = getIntent().getStringExtra(KEY_FIELD_TEXT);
            displayCalls = "";

            frmvalue = getIntent().getStringExtra("value_frm");
            System.out.println("valu1 " + frmvalue);
            subcallType = getIntent().getStringExtra(KEY_SUBCALLTYPE);
            substatus = getIntent().getStringExtra(KEY_SUBSTATUS);
            address = getIntent().getStringExtra(KEY_ADDRESS);

            // The order must match the indexes read in doInBackground: 0 guid, 1 and 2 the date
            // range, 3 call type, 4 to 6 the field search, 7 display calls, 8 the page number, 9
            // sub call type, 10 address and 11 sub status. The last three go in the order
            // subcallType, address, substatus, which differs from the order the extras were read.
            final String[] dispParams = {guid, fromDate, toDate, callType,
                    field, wildCard, fieldText, displayCalls, "1", subcallType,address,substatus};
            isInternetPresent = cd.isConnectingToInternet();

            // A search needs the server. Without a connection only a toast is shown and nothing is
            // loaded.
            if (isInternetPresent) {
                new LoadingProcess().execute(dispParams);
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection",
                        Toast.LENGTH_LONG).show();

            }

        } else {
            System.out.println("Peer From Login All");

            // The page to show, passed by whoever opened the screen. The same text is used offline
            // to pick cached rows.
            page_number = getIntent().getStringExtra("pageno");
            pageNo.setText(page_number);

            // Blank criteria mean an unfiltered list. These blanks are then sent with every later
            // page request.
            fromDate = "";
            toDate = "";
            callType = "";
            field = "";
            wildCard = "";
            fieldText = "";
            displayCalls = "";
            subcallType = "";
            substatus = "";
            address = "";

            System.out.println("Entered");
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                SQLiteDatabase dbS = dbHelper.getReadableDatabase();
                Cursor curS = dbS.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM claimcalls WHERE LOCK_ACTIVITY ='No'", null);
                try {

                    // Same slot order as dispParams, with the requested page in slot 8.
                    String[] params = {guid, fromDate, toDate, callType,
                            field, wildCard, fieldText, displayCalls, page_number, subcallType,address,substatus};
                    System.out.println("Online mode");
                    // onPostExecute replaces the claimcalls cache with the reply and redraws the
                    // list.
                    new LoadingProcess().execute(params);


                } catch (Exception e) {

                } finally {
                    curS.close();
                    dbS.close();

                }
            } else {
                // Offline, the page is read back from rows that an earlier server load stored
                // under the same PAGE_NUMBER. Each successful load first deletes every cached row,
                // so only the last page fetched can be found here.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sOfflineClaim = "Select * from claimcalls where PAGE_NUMBER = ?";
                // The page text is bound as a query parameter instead of being spliced into the
                // SQL.
                Cursor cu = db.rawQuery(sOfflineClaim, new String[]{pageNo.getText().toString().trim()});

                try {
                    System.out.println("Offline mode");

                    // With zero rows nothing is drawn and the counters are not touched.
                    if (cu.getCount() > 0) {

                        // Cleared together so that the lists hold only this page's rows and all
                        // stay the same length.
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
                        list_sp_req_mdt.clear();
                        listQRCode.clear();
                        listActivityCode.clear();


                        // moveToFirst followed by the isAfterLast loop visits every row exactly
                        // once.
                        cu.moveToFirst();

                        while (!cu.isAfterLast()) {

                            // Every row carries the page totals, so the counters end up showing
                            // the values from the last row.
                            totalCalls = cu.getString(cu
                                    .getColumnIndex("TOTAL_CALLS"));
                            total_Pages = cu.getString(cu
                                    .getColumnIndex("TOTAL_PAGES"));

                            rec.setText(totalCalls);
                            viewTotalPage.setText(total_Pages);

                            String get_ticketNumber = cu.getString(cu
                                    .getColumnIndex("TICKET_NUMBER"));
                            String get_atmID = cu.getString(cu
                                    .getColumnIndex("ATM_ID"));
                            String get_Bank = cu.getString(cu
                                    .getColumnIndex("BANK_NAME"));
                            String get_callDate = cu.getString(cu
                                    .getColumnIndex("CALL_DATE"));
                            String get_latitude = cu.getString(cu
                                    .getColumnIndex("LATITUDE"));
                            String get_logitude = cu.getString(cu
                                    .getColumnIndex("LONGITUDE"));
                            String get_severity = cu.getString(cu
                                    .getColumnIndex("SEVERITY"));
                            String get_res_time = cu.getString(cu
                                    .getColumnIndex("RES_TIME"));
                            String get_resolution_time = cu.getString(cu
                                    .getColumnIndex("RESOL_TIME"));
                            String get_current_activity = cu.getString(cu
                                    .getColumnIndex("C_ACTIVITY"));
                            String get_lock_activity = cu.getString(cu
                                    .getColumnIndex("LOCK_ACTIVITY"));
                            String get_call_accepted = cu.getString(cu
                                    .getColumnIndex("CALL_ACCEPTED"));

                            String get_call_type = cu.getString(cu
                                    .getColumnIndex("CALL_TYPE"));
                            String get_subCall_type = cu.getString(cu
                                    .getColumnIndex("SUBCALL_TYPE"));
                            String get_substatus = cu.getString(cu
                                    .getColumnIndex("SUBSTATUS"));
                            String get_address = cu.getString(cu
                                    .getColumnIndex("ADDRESS"));
                            String get_ques_check = cu.getString(cu
                                    .getColumnIndex("QUESTION_CHECK"));
                            String get_sp_req_mdt = cu.getString(cu
                                    .getColumnIndex("SP_REQ"));
                            String get_qrcode = cu.getString(cu
                                    .getColumnIndex("QR_CODE"));
                            String get_activitycode = cu.getString(cu
                                    .getColumnIndex("ACTIVITY_CODE"));

                            listTicketNumber.add(get_ticketNumber);
                            listATMId.add(get_atmID);
                            listBank.add(get_Bank);
                            listCallDate.add(get_callDate);
                            listLatitude.add(get_latitude);
                            listLongitude.add(get_logitude);
                            listSeverity.add(get_severity);
                            listResTime.add(get_res_time);
                            listResolTime.add(get_resolution_time);
                            listCallType.add(get_call_type);
                            listCurrentActivity.add(get_current_activity);
                            listLockActivity.add(get_lock_activity);
                            listCallAccepted.add(get_call_accepted);
                            listSubCallType.add(get_subCall_type);
                            listSubStatus.add(get_substatus);
                            listAddress.add(get_address);
                            list_ques_chk.add(get_ques_check);
                            list_sp_req_mdt.add(get_sp_req_mdt);
                            listQRCode.add(get_qrcode);
                            listActivityCode.add(get_activitycode);

                            cu.moveToNext();
                        }
                        // Copied to arrays because the row click and onCreateDialog index them by
                        // position after the lists may have been reused by another load.
                        ticketNo = listTicketNumber.toArray(new String[listTicketNumber
                                .size()]);
                        atmid = listATMId.toArray(new String[listATMId.size()]);
                        bank = listBank.toArray(new String[listBank.size()]);
                        calldate = listCallDate.toArray(new String[listCallDate
                                .size()]);
                        latitude = listLatitude
                                .toArray(new String[listLatitude.size()]);
                        longitude = listLongitude
                                .toArray(new String[listLongitude.size()]);
                        severity = listSeverity.toArray(new String[listSeverity
                                .size()]);
                        resTime = listResTime.toArray(new String[listResTime
                                .size()]);
                        resolTime = listResolTime.toArray(new String[listResolTime
                                .size()]);
                        CallType = listCallType.toArray(new String[listCallType.size()]);
                        cAct = listCurrentActivity
                                .toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity
                                .toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted
                                .toArray(new String[listCallAccepted.size()]);
                        SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                        SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                        Address = listAddress.toArray(new String[listAddress.size()]);
                        QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                        SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);
                        qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                        activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);

                        // One map per call, keyed by the KEY_ constants plus LATITUDE and
                        // LONGITUDE. cAct, QuestionChk, SP_Req_Mdt and qrcode are kept in arrays
                        // but not put in the map.
                        final ArrayList<HashMap<String, String>> offLineMap = new ArrayList<HashMap<String, String>>();

                        // Any of the arrays works as the bound, because all of them were copied
                        // from lists of equal length.
                        for (int i = 0; i < activitycode.length; i++) {

                            HashMap<String, String> map11 = new HashMap<String, String>();
                            map11.put(KEY_ATMID, atmid[i]);
                            map11.put(KEY_CALL_DATE, calldate[i]);
                            map11.put(KEY_BANK, bank[i]);
                            map11.put(KEY_SEVERITY, severity[i]);
                            map11.put(KEY_RESPONSE_TIME, resTime[i]);
                            map11.put(KEY_RESOLUTION_TIME, resolTime[i]);
                            map11.put(KEY_CALLTYPE, CallType[i]);
                            map11.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                            map11.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                            map11.put(KEY_CALL_TICKET, ticketNo[i]);
                            map11.put(KEY_SUBCALLTYPE, SubCallType[i]);
                            map11.put(KEY_SUBSTATUS, SubStatus[i]);
                            map11.put(KEY_ADDRESS, Address[i]);
                            map11.put(LATITUDE, latitude[i]);
                            map11.put(LONGITUDE, longitude[i]);

                            offLineMap.add(map11);

                        }
                        // Each load builds a new adapter, and the previous one is simply dropped.
                        adapter = new ClaimCallsAdapter(Claim_Activity.this,
                                offLineMap);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    System.out.println("SQLite Db Exception " + e);
                } finally {
                    cu.close();
                    db.close();
                }

            }

        }

        // Updates the pending-sync badge from tbl_save_jobs, whichever load path ran above.
        showOfflineIcon();


        // Switches to the compact state. The icons change first; if no load has built an adapter
        // yet, the following notifyDataSetChanged throws a NullPointerException, which is caught
        // so the button keeps working.
        min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Set before the adapter is notified, so the redraw sees the new value.
                    KEY_VISIBLE = "1";
                    min.setBackground(getResources()
                            .getDrawable(R.drawable.icon_minimise_active));
                    max.setBackground(getResources()
                            .getDrawable(R.drawable.icon_maximise));
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Mirror of the minimise handler: it puts KEY_VISIBLE back to "0" and swaps which icon is
        // active.
        max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    KEY_VISIBLE = "0";
                    max.setBackground(getResources()
                            .getDrawable(R.drawable.icon_maximise_active));
                    min.setBackground(getResources()
                            .getDrawable(R.drawable.icon_minimise));
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        });
        // Reloads the page on screen from the cache when the update service broadcasts its result.
        // It does not contact the server.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an extra equal to "updateDB" triggers the reload. The badge at the end is
                // refreshed for any intent delivered here.
                String result = intent.getStringExtra("updateDB");
                if (result.equals("updateDB")) {
                    System.out.println("Reciever callled");
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String sOfflineClaim = "Select * from claimcalls where PAGE_NUMBER = ?";
                    Cursor cu = db.rawQuery(sOfflineClaim, new String[]{pageNo.getText().toString().trim()});

                    try {
                        System.out.println("Offline mode");

                        if (cu.getCount() > 0) {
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
                            list_sp_req_mdt.clear();
                            listQRCode.clear();
                            listActivityCode.clear();
                            cu.moveToFirst();

                            while (!cu.isAfterLast()) {

                                totalCalls = cu.getString(cu
                                        .getColumnIndex("TOTAL_CALLS"));
                                total_Pages = cu.getString(cu
                                        .getColumnIndex("TOTAL_PAGES"));

                                rec.setText(totalCalls);
                                viewTotalPage.setText(total_Pages);

                                String get_ticketNumber = cu.getString(cu
                                        .getColumnIndex("TICKET_NUMBER"));
                                String get_atmID = cu.getString(cu
                                        .getColumnIndex("ATM_ID"));
                                String get_Bank = cu.getString(cu
                                        .getColumnIndex("BANK_NAME"));
                                String get_callDate = cu.getString(cu
                                        .getColumnIndex("CALL_DATE"));
                                String get_latitude = cu.getString(cu
                                        .getColumnIndex("LATITUDE"));
                                String get_logitude = cu.getString(cu
                                        .getColumnIndex("LONGITUDE"));
                                String get_severity = cu.getString(cu
                                        .getColumnIndex("SEVERITY"));
                                String get_res_time = cu.getString(cu
                                        .getColumnIndex("RES_TIME"));
                                String get_resolution_time = cu.getString(cu
                                        .getColumnIndex("RESOL_TIME"));
                                String get_current_activity = cu.getString(cu
                                        .getColumnIndex("C_ACTIVITY"));
                                String get_lock_activity = cu.getString(cu
                                        .getColumnIndex("LOCK_ACTIVITY"));
                                String get_call_accepted = cu.getString(cu
                                        .getColumnIndex("CALL_ACCEPTED"));

                                String get_call_type = cu.getString(cu
                                        .getColumnIndex("CALL_TYPE"));
                                String get_subCall_type = cu.getString(cu
                                        .getColumnIndex("SUBCALL_TYPE"));
                                String get_substatus = cu.getString(cu
                                        .getColumnIndex("SUBSTATUS"));
                                String get_address = cu.getString(cu
                                        .getColumnIndex("ADDRESS"));
                                String get_ques_check = cu.getString(cu
                                        .getColumnIndex("QUESTION_CHECK"));
                                String get_sp_req_mdt = cu.getString(cu
                                        .getColumnIndex("SP_REQ"));
                                String get_qrcode = cu.getString(cu
                                        .getColumnIndex("QR_CODE"));
                                String get_activitycode = cu.getString(cu
                                        .getColumnIndex("ACTIVITY_CODE"));

                                listTicketNumber.add(get_ticketNumber);
                                listATMId.add(get_atmID);
                                listBank.add(get_Bank);
                                listCallDate.add(get_callDate);
                                listLatitude.add(get_latitude);
                                listLongitude.add(get_logitude);
                                listSeverity.add(get_severity);
                                listResTime.add(get_res_time);
                                listResolTime.add(get_resolution_time);
                                listCallType.add(get_call_type);
                                listCurrentActivity.add(get_current_activity);
                                listLockActivity.add(get_lock_activity);
                                listCallAccepted.add(get_call_accepted);
                                listSubCallType.add(get_subCall_type);
                                listSubStatus.add(get_substatus);
                                listAddress.add(get_address);
                                list_ques_chk.add(get_ques_check);
                                list_sp_req_mdt.add(get_sp_req_mdt);
                                listQRCode.add(get_qrcode);
                                listActivityCode.add(get_activitycode);

                                cu.moveToNext();
                            }
                            ticketNo = listTicketNumber.toArray(new String[listTicketNumber
                                    .size()]);
                            atmid = listATMId.toArray(new String[listATMId.size()]);
                            bank = listBank.toArray(new String[listBank.size()]);
                            calldate = listCallDate.toArray(new String[listCallDate
                                    .size()]);
                            latitude = listLatitude
                                    .toArray(new String[listLatitude.size()]);
                            longitude = listLongitude
                                    .toArray(new String[listLongitude.size()]);
                            severity = listSeverity.toArray(new String[listSeverity
                                    .size()]);
                            resTime = listResTime.toArray(new String[listResTime
                                    .size()]);
                            resolTime = listResolTime.toArray(new String[listResolTime
                                    .size()]);
                            CallType = listCallType.toArray(new String[listCallType.size()]);
                            cAct = listCurrentActivity
                                    .toArray(new String[listCurrentActivity.size()]);
                            lockActivity = listLockActivity
                                    .toArray(new String[listLockActivity.size()]);
                            callAccepted = listCallAccepted
                                    .toArray(new String[listCallAccepted.size()]);
                            SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                            SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                            Address = listAddress.toArray(new String[listAddress.size()]);
                            QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                            SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);
                            qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                            activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);

                            final ArrayList<HashMap<String, String>> offLineMap = new ArrayList<HashMap<String, String>>();

                            for (int i = 0; i < activitycode.length; i++) {

                                HashMap<String, String> map11 = new HashMap<String, String>();
                                map11.put(KEY_ATMID, atmid[i]);
                                map11.put(KEY_CALL_DATE, calldate[i]);
                                map11.put(KEY_BANK, bank[i]);
                                map11.put(KEY_SEVERITY, severity[i]);
                                map11.put(KEY_RESPONSE_TIME, resTime[i]);
                                map11.put(KEY_RESOLUTION_TIME, resolTime[i]);
                                map11.put(KEY_CALLTYPE, CallType[i]);
                                map11.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                                map11.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                                map11.put(KEY_CALL_TICKET, ticketNo[i]);
                                map11.put(KEY_SUBCALLTYPE, SubCallType[i]);
                                map11.put(KEY_SUBSTATUS, SubStatus[i]);
                                map11.put(KEY_ADDRESS, Address[i]);
                                map11.put(LATITUDE, latitude[i]);
                                map11.put(LONGITUDE, longitude[i]);

                                offLineMap.add(map11);

                            }
                            adapter = new ClaimCallsAdapter(Claim_Activity.this,
                                    offLineMap);
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Unlike the offline path in onCreate, an empty page here clears the
                            // list and resets the counters to 0 calls and 1 page, so the screen
                            // matches a cache that sync has emptied.
                            mListView.setAdapter(null);
                            System.out.println("No records");
                            rec.setText("0");
                            viewTotalPage.setText("1");
                        }

                    } catch (Exception e) {

                        System.out.println("SQLite Db Exception " + e);

                    } finally {

                        cu.close();
                        db.close();
                    }
                }
                // Runs for every delivered intent, whether or not a reload happened.
                showOfflineIcon();
            }
        };

        // Shows or hides the row that holds the ATM ID filter box. It does not change the list by
        // itself.
        btnFilterRecords.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (filter == false) {
                    llFilterRecods.setVisibility(View.GONE);
                    filter = true;
                } else if (filter == true) {
                    llFilterRecods.setVisibility(View.VISIBLE);
                    filter = false;
                }

            }
        });
        // Filters the cached calls by ATM ID on every text change. It reads the whole claimcalls
        // table regardless of page number, so matches can come from any cached page.
        etFilterRecords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cu;

                if (s.toString().trim().equals("")) {

                    // Blank text lists every cached row again, not just the current page.
                    cu = db.rawQuery("Select * from claimcalls", null);

                } else {

                    // A DISTINCT query with ATM_ID LIKE '%text%', so the text matches anywhere in
                    // the ID; for example, typing 12 matches A123. Characters such as % or _ typed
                    // by the user keep their LIKE meaning.
                    cu = db.query(true, "claimcalls", null, "ATM_ID LIKE ?",
                            new String[]{"%" + s.toString().trim() + "%"},
                            null, null, null, null);

                }

                try {
                    System.out.println("Offline mode");

                    // When nothing matches, the previous list stays on screen.
                    if (cu.getCount() > 0) {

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
                        list_sp_req_mdt.clear();
                        listQRCode.clear();
                        listActivityCode.clear();


                        cu.moveToFirst();

                        while (!cu.isAfterLast()) {

                            totalCalls = cu.getString(cu
                                    .getColumnIndex("TOTAL_CALLS"));
                            total_Pages = cu.getString(cu
                                    .getColumnIndex("TOTAL_PAGES"));

                            // With filter text present, the counter shows the number of matching
                            // rows instead of the stored total; for example, three matches display
                            // 3.
                            if (s.toString().trim().equals("")) {
                                rec.setText(totalCalls);

                            } else {
                                rec.setText(Integer.toString(cu.getCount()));
                            }

                            viewTotalPage.setText(total_Pages);

                            String get_ticketNumber = cu.getString(cu
                                    .getColumnIndex("TICKET_NUMBER"));
                            String get_atmID = cu.getString(cu
                                    .getColumnIndex("ATM_ID"));
                            String get_Bank = cu.getString(cu
                                    .getColumnIndex("BANK_NAME"));
                            String get_callDate = cu.getString(cu
                                    .getColumnIndex("CALL_DATE"));
                            String get_latitude = cu.getString(cu
                                    .getColumnIndex("LATITUDE"));
                            String get_logitude = cu.getString(cu
                                    .getColumnIndex("LONGITUDE"));
                            String get_severity = cu.getString(cu
                                    .getColumnIndex("SEVERITY"));
                            String get_res_time = cu.getString(cu
                                    .getColumnIndex("RES_TIME"));
                            String get_resolution_time = cu.getString(cu
                                    .getColumnIndex("RESOL_TIME"));
                            String get_current_activity = cu.getString(cu
                                    .getColumnIndex("C_ACTIVITY"));
                            String get_lock_activity = cu.getString(cu
                                    .getColumnIndex("LOCK_ACTIVITY"));
                            String get_call_accepted = cu.getString(cu
                                    .getColumnIndex("CALL_ACCEPTED"));

                            String get_call_type = cu.getString(cu
                                    .getColumnIndex("CALL_TYPE"));
                            String get_subCall_type = cu.getString(cu
                                    .getColumnIndex("SUBCALL_TYPE"));
                            String get_substatus = cu.getString(cu
                                    .getColumnIndex("SUBSTATUS"));
                            String get_address = cu.getString(cu
                                    .getColumnIndex("ADDRESS"));
                            String get_ques_check = cu.getString(cu
                                    .getColumnIndex("QUESTION_CHECK"));
                            String get_sp_req_mdt = cu.getString(cu
                                    .getColumnIndex("SP_REQ"));
                            String get_qrcode = cu.getString(cu
                                    .getColumnIndex("QR_CODE"));
                            String get_activitycode = cu.getString(cu
                                    .getColumnIndex("ACTIVITY_CODE"));

                            listTicketNumber.add(get_ticketNumber);
                            listATMId.add(get_atmID);
                            listBank.add(get_Bank);
                            listCallDate.add(get_callDate);
                            listLatitude.add(get_latitude);
                            listLongitude.add(get_logitude);
                            listSeverity.add(get_severity);
                            listResTime.add(get_res_time);
                            listResolTime.add(get_resolution_time);
                            listCallType.add(get_call_type);
                            listCurrentActivity.add(get_current_activity);
                            listLockActivity.add(get_lock_activity);
                            listCallAccepted.add(get_call_accepted);
                            listSubCallType.add(get_subCall_type);
                            listSubStatus.add(get_substatus);
                            listAddress.add(get_address);
                            list_ques_chk.add(get_ques_check);
                            list_sp_req_mdt.add(get_sp_req_mdt);
                            listQRCode.add(get_qrcode);
                            listActivityCode.add(get_activitycode);

                            cu.moveToNext();
                        }
                        ticketNo = listTicketNumber.toArray(new String[listTicketNumber
                                .size()]);
                        atmid = listATMId.toArray(new String[listATMId.size()]);
                        bank = listBank.toArray(new String[listBank.size()]);
                        calldate = listCallDate.toArray(new String[listCallDate
                                .size()]);
                        latitude = listLatitude
                                .toArray(new String[listLatitude.size()]);
                        longitude = listLongitude
                                .toArray(new String[listLongitude.size()]);
                        severity = listSeverity.toArray(new String[listSeverity
                                .size()]);
                        resTime = listResTime.toArray(new String[listResTime
                                .size()]);
                        resolTime = listResolTime.toArray(new String[listResolTime
                                .size()]);
                        CallType = listCallType.toArray(new String[listCallType.size()]);
                        cAct = listCurrentActivity
                                .toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity
                                .toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted
                                .toArray(new String[listCallAccepted.size()]);
                        SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                        SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                        Address = listAddress.toArray(new String[listAddress.size()]);
                        QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                        SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);
                        qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                        activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);

                        final ArrayList<HashMap<String, String>> offLineMap = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < activitycode.length; i++) {

                            HashMap<String, String> map11 = new HashMap<String, String>();
                            map11.put(KEY_ATMID, atmid[i]);
                            map11.put(KEY_CALL_DATE, calldate[i]);
                            map11.put(KEY_BANK, bank[i]);
                            map11.put(KEY_SEVERITY, severity[i]);
                            map11.put(KEY_RESPONSE_TIME, resTime[i]);
                            map11.put(KEY_RESOLUTION_TIME, resolTime[i]);
                            map11.put(KEY_CALLTYPE, CallType[i]);
                            System.out.println("Check = " + lockActivity[i]);
                            map11.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                            map11.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                            map11.put(KEY_CALL_TICKET, ticketNo[i]);
                            map11.put(KEY_SUBCALLTYPE, SubCallType[i]);
                            map11.put(KEY_SUBSTATUS, SubStatus[i]);
                            map11.put(KEY_ADDRESS, Address[i]);
                            map11.put(LATITUDE, latitude[i]);
                            map11.put(LONGITUDE, longitude[i]);

                            System.out.println(" 1 Time ");
                            System.out.println("Call Accepted " + callAccepted[i]);
                            offLineMap.add(map11);

                            System.out.println("/n Offline " + offLineMap);
                            // The same offLineMap is passed on every pass, so the adapter left
                            // after the loop sees all the maps.
                            adapter = new ClaimCallsAdapter(Claim_Activity.this,
                                    offLineMap);

                        }
                        System.out.println("/n Offline " + offLineMap);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {

                    System.out.println("SQLite Db Exception " + e);

                } finally {

                    cu.close();
                    db.close();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Moves one page forward by asking the server. The GPS prompt may be shown first, but it
        // does not stop the request.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Parse failures, such as an empty page label, land in the
                    // NumberFormatException handler below and show a toast.
                    int n_pageNo = Integer.parseInt(pageNo.getText()
                            .toString().trim()) + 1;
                    int total_Pages = Integer.parseInt(String
                            .valueOf(viewTotalPage.getText()
                                    .toString()));

                    if (!locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }

                    isInternetPresent = cd.isConnectingToInternet();

                    if (isInternetPresent) {

                        // Stops past the last page. On page 3 of 3 the next page would be 4, which
                        // is greater than 3, so only a toast is shown.
                        if (n_pageNo > total_Pages) {
                            Toast.makeText(getApplicationContext(),
                                    "Sorry! You cannot move further",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Keeps the current search criteria so the next page belongs to the
                            // same result set.
                            final String[] allocategotoCall = {guid, fromDate,
                                    toDate, callType, field, wildCard,
                                    fieldText, displayCalls,
                                    Integer.toString(n_pageNo), subcallType,address,substatus};
                            new LoadingProcess()
                                    .execute(allocategotoCall);
                        }
                    } else {

                        // The OK button only closes the dialog; no retry is made.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                Claim_Activity.this);
                        dialog.setMessage("Please Check Your Network Connection");
                        dialog.setCancelable(false);
                        dialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Get Previous count
        previous.setOnClickListener(new View.OnClickListener() {
            // Moves one page back. pageNo is updated only when the server answers with a list, so
            // a failed request leaves the old page number showing.
            @Override
            public void onClick(View v) {

                try {
                    int n_pageNo = Integer.parseInt(pageNo.getText().toString()
                            .trim());
                    System.out.println("n_pageNo = " + n_pageNo);

                    // From page 1 this gives 0, which the check below rejects.
                    n_pageNo = n_pageNo - 1;
                    if (!locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                    if (n_pageNo < 1) {
                        Toast.makeText(
                                Claim_Activity.this.getApplicationContext(),
                                "Sorry! you cannot move further",
                                Toast.LENGTH_LONG).show();
                    } else {
                        System.out.println("added n_pageNo = " + n_pageNo);
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            // Same criteria and slot order as the Next handler.
                            final String[] allocategotoCall = {guid, fromDate,
                                    toDate, callType, field, wildCard,
                                    fieldText, displayCalls,
                                    Integer.toString(n_pageNo), subcallType,address,substatus};
                            new LoadingProcess()
                                    .execute(allocategotoCall);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                    Claim_Activity.this);
                            dialog.setMessage("Please Check Your Network Connection");
                            dialog.setCancelable(false);
                            dialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            dialog.show();
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reloads page 1 with no search criteria, but only while no saved offline jobs are
        // waiting. Otherwise the user is told to wait for sync.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    isInternetPresent = cd.isConnectingToInternet();

                    if (isInternetPresent) {
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGPSDisabledAlertToUser();
                        }
                        System.out.println("Refreshed");
                        System.out.println("Checking ... ");
                        // Blank criteria and page "1": a refresh drops any active search for this
                        // one request.
                        final String[] params = {guid, "", "", "", "", "", "",
                                "", "1", "", "", ""};
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Any row in tbl_save_jobs blocks the refresh. A successful reload deletes
                        // and rewrites the whole claimcalls cache in onPostExecute.
                        Cursor cur = db.rawQuery(
                                "SELECT Count(*) FROM tbl_save_jobs", null);
                        cur.moveToFirst();
                        if (cur.getInt(0) > 0) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    Claim_Activity.this);
                            alertDialog
                                    .setMessage("Cannot Refresh until your offline calls sync to server. Please wait! ");
                            alertDialog.setCancelable(false);
                            alertDialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            alertDialog.show();
                        } else {

                            // The toast below appears as soon as the task starts, before the reply
                            // arrives.
                            new LoadingProcess().execute(params);

                            Toast.makeText(getApplicationContext(),
                                    "List Updated", Toast.LENGTH_SHORT)
                                    .show();

                        }
                        cur.close();
                        db.close();

                    } else {

                        System.out.println("OffLine Refresh");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                Claim_Activity.this);
                        dialog.setMessage("Please Check Your Network Connection");
                        dialog.setCancelable(false);
                        dialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Saves the tapped position, captures a location and a time stamp, and then opens the
        // action dialog for that call.
        mListView.setOnItemClickListener(new OnItemClickListener() {

            // Fields of this listener, overwritten on each tap.
            String networkStatus;
            String sTraceUsing;

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Stored as a string in TinyDB before anything can fail. The grid handler in
                // onCreateDialog reads it back and parses it to index ticketNo, atmid and
                // activitycode.
                tinyDB.putString("POSITION", String.valueOf(position));
                try {

                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }

                    // getLastKnownLocation needs location permission. Without it a
                    // SecurityException is thrown and caught below without any message to the
                    // user.
                    Location lastKnownLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    // A GPS fix is preferred, and sTraceUsing records which provider supplied it.
                    if (lastKnownLocation != null) {
                        sTraceUsing = "GPS";
                        System.out.println("GPS PROVIDER On Click");
                        sLatitude = Double.toString(lastKnownLocation
                                .getLatitude());
                        sLongitude = Double.toString(lastKnownLocation
                                .getLongitude());
                    } else {
                        // Falls back to the network provider. If that also has no fix, sLatitude
                        // and sLongitude keep the values from an earlier tap.
                        lastKnownLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastKnownLocation != null) {
                            System.out.println("Network PROVIDER On Click");
                            sTraceUsing = "NONGPS";
                            sLatitude = Double.toString(lastKnownLocation
                                    .getLatitude());
                            sLongitude = Double.toString(lastKnownLocation
                                    .getLongitude());
                        }
                    }

                    Date d = new Date();
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(Claim_Activity.this);
                    // A DATE offset of 60000 moves the stamp one minute ahead of the device clock.
                    // With no stored value the offset is 0.
                    gotDateMills = preferences.getLong("DATE", 0);
                    Date date = new Date(d.getTime() + gotDateMills);
                    // Uses the full English month name, a 12-hour clock and an AM/PM marker,
                    // whatever the device language is.
                    final SimpleDateFormat fmt = new SimpleDateFormat(
                            "MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
                    final String currentDate = fmt.format(date.getTime());
                    csTime = currentDate.toString();

                    isInternetPresent = cd.isConnectingToInternet();

                    if (isInternetPresent) {
                        networkStatus = "Online";
                    } else {
                        networkStatus = "Offline";
                    }
                    // A managed dialog: onCreateDialog builds it only the first time this id is
                    // shown, and later taps reuse the same dialog. This works because its grid
                    // listener reads POSITION from TinyDB afresh on each tap.
                    showDialog(SIGNATURE_ACTIVITY);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Claim_Activity.this.getApplicationContext(),
                            "Sorry, we couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the search screen with the current page and a tab marker of "claim". A connection
        // is required.
        Button searchATM = (Button) findViewById(R.id.search_ATM);
        searchATM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }

                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    Intent intent = new Intent(Claim_Activity.this,
                            CallFiltrationActivity.class);
                    intent.putExtra("pageno", pageNo.getText().toString()
                            .trim());
                    intent.putExtra("Allocation_Tab", "claim");
                    startActivity(intent);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            Claim_Activity.this);
                    dialog.setMessage("Please Check Your Network Connection");
                    dialog.setCancelable(false);
                    dialog.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dialog.show();
                }

            }

        });

        // Passes the endpoint and the session id to BackgroundService.
        Intent servIntent = new Intent(this, BackgroundService.class);
        servIntent.putExtra("URLService", URL);
        servIntent.putExtra("service_guid", guid);
        startService(servIntent);

        // From Android 8.0, a service that may start while the app is in the background has to be
        // started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ChkUpdatesService.class));
        } else {
            startService(new Intent(this, ChkUpdatesService.class));
        }

        // The attachment service is also restarted by broadReceiver on boot and connectivity
        // broadcasts.
        Intent servIntent2 = new Intent(this, AttachmentSendingService.class);
        startService(servIntent2);

        // Filter for boot and connectivity changes. It is registered on this activity and removed
        // in onDestroy, so it is heard only while this instance exists.
        final IntentFilter theFilter = new IntentFilter();

        theFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        theFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        this.registerReceiver(this.broadReceiver, theFilter);

    }

    /**
     * Restarts the attachment and update services whenever a boot or connectivity broadcast
     * reaches the receiver registered in onCreate.
     */
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("Update Receiver", "Broadcast Receiver Started");
            Intent i = new Intent(context, AttachmentSendingService.class);
            context.startService(i);

            // Same version split as in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ChkUpdatesService.class));
            } else {
                context.startService(new Intent(context, ChkUpdatesService.class));
            }
        }
    };

    /**
     * Set to true in onCreate.
     */
    boolean isOnCreateCalled = false;

    /**
     * Redraws the page named by pageNo from the claimcalls cache without contacting the server.
     * onResume calls it, so on first start it shows the cached page while the server load from
     * onCreate is still running. Any exception, such as a missing table, is printed and ignored.
     */
    public void reload() {
        try {

            System.out.println("Offline mode pageNo "
                    + pageNo.getText().toString().trim());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sOfflineClaim = "Select * from claimcalls where PAGE_NUMBER = ?";
            Cursor cu = db.rawQuery(sOfflineClaim, new String[]{pageNo.getText().toString().trim()});

            // An empty page leaves the current list and counters as they were.
            if (cu.getCount() > 0) {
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
                list_sp_req_mdt.clear();
                listQRCode.clear();
                listActivityCode.clear();
                cu.moveToFirst();

                rec.setText(totalCalls);
                viewTotalPage.setText(total_Pages);

                while (!cu.isAfterLast()) {

                    totalCalls = cu.getString(cu
                            .getColumnIndex("TOTAL_CALLS"));
                    total_Pages = cu.getString(cu
                            .getColumnIndex("TOTAL_PAGES"));

                    String get_ticketNumber = cu.getString(cu
                            .getColumnIndex("TICKET_NUMBER"));
                    String get_atmID = cu.getString(cu
                            .getColumnIndex("ATM_ID"));
                    String get_Bank = cu.getString(cu
                            .getColumnIndex("BANK_NAME"));
                    String get_callDate = cu.getString(cu
                            .getColumnIndex("CALL_DATE"));
                    String get_latitude = cu.getString(cu
                            .getColumnIndex("LATITUDE"));
                    String get_logitude = cu.getString(cu
                            .getColumnIndex("LONGITUDE"));
                    String get_severity = cu.getString(cu
                            .getColumnIndex("SEVERITY"));
                    String get_res_time = cu.getString(cu
                            .getColumnIndex("RES_TIME"));
                    String get_resolution_time = cu.getString(cu
                            .getColumnIndex("RESOL_TIME"));
                    String get_current_activity = cu.getString(cu
                            .getColumnIndex("C_ACTIVITY"));
                    String get_lock_activity = cu.getString(cu
                            .getColumnIndex("LOCK_ACTIVITY"));
                    String get_call_accepted = cu.getString(cu
                            .getColumnIndex("CALL_ACCEPTED"));
                    String get_call_type = cu.getString(cu
                            .getColumnIndex("CALL_TYPE"));
                    String get_subCall_type = cu.getString(cu
                            .getColumnIndex("SUBCALL_TYPE"));
                    String get_substatus = cu.getString(cu
                            .getColumnIndex("SUBSTATUS"));
                    String get_address = cu.getString(cu
                            .getColumnIndex("ADDRESS"));
                    String get_ques_check = cu.getString(cu
                            .getColumnIndex("QUESTION_CHECK"));
                    String get_sp_req_mdt = cu.getString(cu
                            .getColumnIndex("SP_REQ"));
                    String get_qrcode = cu.getString(cu
                            .getColumnIndex("QR_CODE"));
                    String get_activitycode = cu.getString(cu
                            .getColumnIndex("ACTIVITY_CODE"));

                    listTicketNumber.add(get_ticketNumber);
                    listATMId.add(get_atmID);
                    listBank.add(get_Bank);
                    listCallDate.add(get_callDate);
                    listLatitude.add(get_latitude);
                    listLongitude.add(get_logitude);
                    listSeverity.add(get_severity);
                    listResTime.add(get_res_time);
                    listResolTime.add(get_resolution_time);
                    listCallType.add(get_call_type);
                    listCurrentActivity.add(get_current_activity);
                    listLockActivity.add(get_lock_activity);
                    listCallAccepted.add(get_call_accepted);
                    listSubCallType.add(get_subCall_type);
                    listSubStatus.add(get_substatus);
                    listAddress.add(get_address);
                    list_ques_chk.add(get_ques_check);
                    list_sp_req_mdt.add(get_sp_req_mdt);
                    listQRCode.add(get_qrcode);
                    listActivityCode.add(get_activitycode);
                    cu.moveToNext();
                }

                // Closed before the arrays are built, because the rest of the method works only
                // from the lists.
                cu.close();

                ticketNo = listTicketNumber.toArray(new String[listTicketNumber
                        .size()]);
                atmid = listATMId.toArray(new String[listATMId.size()]);
                bank = listBank.toArray(new String[listBank.size()]);
                calldate = listCallDate.toArray(new String[listCallDate
                        .size()]);
                latitude = listLatitude
                        .toArray(new String[listLatitude.size()]);
                longitude = listLongitude
                        .toArray(new String[listLongitude.size()]);
                severity = listSeverity.toArray(new String[listSeverity
                        .size()]);
                resTime = listResTime.toArray(new String[listResTime
                        .size()]);
                resolTime = listResolTime.toArray(new String[listResolTime
                        .size()]);
                CallType = listCallType.toArray(new String[listCallType.size()]);
                cAct = listCurrentActivity
                        .toArray(new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity
                        .toArray(new String[listLockActivity.size()]);
                callAccepted = listCallAccepted
                        .toArray(new String[listCallAccepted.size()]);
                SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                Address = listAddress.toArray(new String[listAddress.size()]);
                QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);
                qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);

                final ArrayList<HashMap<String, String>> offLineMap = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < activitycode.length; i++) {

                    HashMap<String, String> map11 = new HashMap<String, String>();
                    map11.put(KEY_ATMID, atmid[i]);
                    map11.put(KEY_CALL_DATE, calldate[i]);
                    map11.put(KEY_BANK, bank[i]);
                    map11.put(KEY_SEVERITY, severity[i]);
                    map11.put(KEY_RESPONSE_TIME, resTime[i]);
                    map11.put(KEY_RESOLUTION_TIME, resolTime[i]);
                    map11.put(KEY_CALLTYPE, CallType[i]);
                    System.out.println("Check = " + lockActivity[i]);
                    map11.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                    map11.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                    map11.put(KEY_CALL_TICKET, ticketNo[i]);
                    map11.put(KEY_SUBCALLTYPE, SubCallType[i]);
                    map11.put(KEY_SUBSTATUS, SubStatus[i]);
                    map11.put(KEY_ADDRESS, Address[i]);
                    map11.put(LATITUDE, latitude[i]);
                    map11.put(LONGITUDE, longitude[i]);

                    System.out.println(" 4 Time ");
                    System.out.println("Call Accepted " + callAccepted[i]);
                    offLineMap.add(map11);

                    // Built on every pass with the same list, so the adapter left after the loop
                    // holds all rows.
                    adapter = new ClaimCallsAdapter(Claim_Activity.this,
                            offLineMap);

                }
                System.out.println("/n Offline ");
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

            db.close();
        } catch (Exception e) {
            System.out.println("SQLite Db Exception " + e);
        }

    }

    // Loads the pending claim list from the server
    class LoadingProcess extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute. onPostExecute dismisses it after a list reply, after an error
         * reply and in each of its catch blocks.
         */
        ProgressDialog progressDialogs;
        /**
         * The page requested. It is captured in doInBackground and used in onPostExecute to tag
         * stored rows and to update pageNo once the server has answered.
         */
        String pageNumber;

        /**
         * Not cancellable, so the user cannot page or refresh again while a request is running.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(Claim_Activity.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        /**
         * Builds the pending-claim SOAP request from the twelve parameters and returns the reply
         * text. Any exception is printed and null is returned.
         */
        @Override
        protected String doInBackground(String... arg0) {

            String result = null;
            try {
                System.out.println("URL = " + URL);

                // the session guid at index 0 is not logged
                for (int i = 1; i < arg0.length; i++) {
                    System.out.println("Pending " + arg0[i]);
                }

                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_PENDING);

                // Each property name is paired with a fixed slot of the parameter array. A caller
                // that passes fewer than twelve slots gets an ArrayIndexOutOfBoundsException,
                // which is caught below so null is returned.
                request.addProperty("guid", arg0[0]);
                request.addProperty("CallDtFrom", arg0[1]);
                request.addProperty("CallDtTo", arg0[2]);
                request.addProperty("callType", arg0[3]);
                request.addProperty("Field", arg0[4]);
                request.addProperty("WildCard", arg0[5]);
                request.addProperty("FieldText", arg0[6]);
                request.addProperty("DisplayCalls", arg0[7]);
                request.addProperty("PageNo", arg0[8]);
                request.addProperty("subcalltype", arg0[9]);
                request.addProperty("Address", arg0[10]);
                request.addProperty("Substatus", arg0[11]);

                // Recorded after the properties are added, so an exception above leaves pageNumber
                // null.
                pageNumber = arg0[8];

                // Connection.checkprogress sends the request to URL with the given action. Its
                // string result is parsed as JSON in onPostExecute.
                result = new Connection().checkprogress(request,
                        SOAP_ACTION_PENDING, URL);
                System.out.println("claim list RESULT = " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread. A list reply replaces the cache and redraws the list; an
         * Exception reply shows its message and may end the session. A null or malformed reply
         * fails when the outer JSON is built, is caught below, and leaves the previous list on
         * screen.
         */
        @Override
        protected void onPostExecute(String result1) {
            try {

                JSONObject jsonMainNode = new JSONObject(result1);
                // A reply that contains a pending list is treated as success, even when that list
                // is empty.
                if (jsonMainNode.has("MyPendingList")) {

                    lay_NoRec.setVisibility(View.GONE);
                    // The page label changes only when the reply holds a list. Exception replies
                    // and replies whose outer JSON cannot be parsed keep the old label.
                    pageNo.setText(pageNumber);
                    previous.setEnabled(true);
                    next.setEnabled(true);

                    // Includes list_act_date, which the other cache readers never touch.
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
                    list_sp_req_mdt.clear();
                    list_act_date.clear();
                    listQRCode.clear();
                    listActivityCode.clear();

                    JSONArray jsonResponse = jsonMainNode
                            .getJSONArray("MyPendingList");

                    // Result and NoOfPages are read once per reply and passed to insertClaimEntry
                    // for each row of this page.
                    String getResults = jsonMainNode.getString("Result");
                    String getPages = jsonMainNode.getString("NoOfPages");
                    System.out.println("Got Pages " + getPages);

                    System.out.println("vals1 " + jsonResponse.length());
                    // getString throws JSONException when a field is missing, which abandons the
                    // whole reply. Nothing is deleted or inserted, because the delete comes after
                    // this loop, and the catch below dismisses the dialog.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                        String ticketNumber = jsonChildNode
                                .getString("TicketNo");
                        listTicketNumber.add(ticketNumber);
                        String get_act_date = jsonChildNode
                                .getString("Activitydate");
                        list_act_date.add(get_act_date);
                        String atmID = jsonChildNode.getString("ATMID");
                        listATMId.add(atmID);
                        String bank = jsonChildNode.getString("Bank");
                        listBank.add(bank);
                        String callDate = jsonChildNode.getString("CallDate");
                        listCallDate.add(callDate);
                        String latitude = jsonChildNode.getString("Latitude");
                        listLatitude.add(latitude);
                        String longitude = jsonChildNode.getString("Longitude");
                        listLongitude.add(longitude);
                        String severity = jsonChildNode.getString("Severity");
                        listSeverity.add(severity);
                        String resTime = jsonChildNode
                                .getString("ResponseTime");
                        listResTime.add(resTime);
                        String resolutionTime = jsonChildNode
                                .getString("ResolutionTime");
                        listResolTime.add(resolutionTime);
                        String currentActivity = jsonChildNode
                                .getString("CurrentActivity");
                        listCurrentActivity.add(currentActivity);
                        String lockActivity = jsonChildNode
                                .getString("LockActivity");
                        listLockActivity.add(lockActivity);
                        String callAccepted = jsonChildNode
                                .getString("CallAccepted");
                        listCallAccepted.add(callAccepted);
                        String callType = jsonChildNode
                                .getString("CallType");
                        listCallType.add(callType);

                        final String subCallType = jsonChildNode
                                .getString("SubCallType");
                        final String substatus = jsonChildNode
                                .getString("Substatus");
                        final String Address = jsonChildNode
                                .getString("Address");
                        listSubCallType.add(subCallType);
                        listSubStatus.add(substatus);
                        listAddress.add(Address);
                        final String questcheck = jsonChildNode
                                .getString("questcheck");
                        list_ques_chk.add(questcheck);
                        final String sparerequested = jsonChildNode
                                .getString("sparerequested");
                        list_sp_req_mdt.add(sparerequested);

                        final String qrcode = jsonChildNode
                                .getString("QRcode");
                        listQRCode.add(qrcode);

                        final String activitycode = jsonChildNode
                                .getString("Activitycode");
                        listActivityCode.add(activitycode);

                    }

                    // Deletes every cached claim row, not only this page's rows. After a
                    // successful load the cache holds just the page that was fetched.
                    dbHelper = new DatabaseHelper(
                            Claim_Activity.this.getApplicationContext(),
                            DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    dbHelper.getReadableDatabase().execSQL(
                            "DELETE FROM claimcalls");

                    System.out.println("DB Delete Called");

                    System.out.println("vals2 " + listActivityCode.size());

                    // One insert per call, each tagged with pageNumber and the session guid.
                    for (int z = 0; z < listActivityCode.size(); z++) {

                        pDB.insertClaimEntry(pageNumber, guid,
                                listTicketNumber.get(z), listATMId.get(z),
                                listBank.get(z), listCallDate.get(z),
                                listLatitude.get(z), listLongitude.get(z),
                                listSeverity.get(z), listResTime.get(z),
                                listResolTime.get(z), listCurrentActivity.get(z),
                                listLockActivity.get(z),
                                listCallAccepted.get(z), first_stage,
                                first_stage_date, getResults, getPages, listCallType.get(z),
                                listSubCallType.get(z), listSubStatus.get(z), listAddress.get(z),
                                list_ques_chk.get(z), list_sp_req_mdt.get(z), list_act_date.get(z),
                                listQRCode.get(z), listActivityCode.get(z));
                    }

                    // The list is drawn from the rows just inserted, so the screen and the cache
                    // match.
                    loadallocatelist(pageNumber);

                    // Counts allocationcalls rows with a non-empty Stage for the badge.
                    // showOfflineIcon runs just after and sets the badge again from tbl_save_jobs,
                    // so that second count is what stays on screen.
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Cursor cu = db
                            .rawQuery(
                                    "SELECT Count(*) FROM allocationcalls where Stage != '' ",
                                    null);
                    cu.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + cu.getInt(0));

                    if (cu.getInt(0) > 0) {

                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(cu.getInt(0)));

                    } else {

                        llCloudSync.setVisibility(View.GONE);

                    }

                    db.close();
                    showOfflineIcon();
                    progressDialogs.dismiss();

                } else if (jsonMainNode.has("Exception")) {
                    // Error replies carry their text under Exception, and three cases are told
                    // apart by exact text.
                    String displaytext = jsonMainNode.getString("Exception");

                    // An empty result clears the list, the badge and the cache, and then shows the
                    // no-records view.
                    if (displaytext.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        lay_NoRec.setVisibility(View.VISIBLE);
                        dbHelper = new DatabaseHelper(
                                Claim_Activity.this.getApplicationContext(),
                                DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM claimcalls");
                        db.close();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                Claim_Activity.this);
                        dialog.setMessage(displaytext);
                        dialog.setCancelable(false);
                        dialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        dialog.show();

                    } else if (displaytext.equals("Invalid Session")) {

                        // The session has expired. On OK the user is sent to login, the three
                        // services are stopped, this screen finishes and GUID is blanked, so the
                        // next start of this screen shows the login prompt.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                Claim_Activity.this);
                        dialog.setMessage(displaytext);

                        dialog.setCancelable(false);
                        dialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(Claim_Activity.this,
                                                LoginActivity.class);
                                        // CLEAR_TOP removes any activities above LoginActivity if
                                        // it is already in the task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("finishingallact", "yes");
                                        startActivity(intent);
                                        stopService(new Intent(
                                                        Claim_Activity.this,
                                                        BackgroundService.class));

                                        stopService(new Intent(
                                                        Claim_Activity.this,
                                                        AttachmentSendingService.class));

                                        stopService(new Intent(Claim_Activity.this
                                                , ChkUpdatesService.class));

                                        finish();
                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Claim_Activity.this);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString("GUID", "");
                                        // commit writes synchronously, so the blank GUID is saved
                                        // before the method returns.
                                        editor.commit();

                                    }
                                });
                        dialog.show();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                Claim_Activity.this);
                        dialog.setMessage(displaytext);
                        dialog.setCancelable(false);
                        dialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        dialog.show();

                    }

                    // Runs for each Exception reply. updtStage clears the stage of rejected and
                    // closed calls in the cache.
                    progressDialogs.dismiss();
                    updtStage();
                }
            } catch (JSONException e) {
                // Parse failures of the reply end here, including a missing field inside a list
                // item.
                e.printStackTrace();
                progressDialogs.dismiss();
            } catch (NullPointerException e) {
                // Caught separately so the exception text is shown in a toast.
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(Claim_Activity.this.getApplicationContext(),
                        "NUll" + e, Toast.LENGTH_SHORT).show();
                System.out.println("NullPointerException Claim=" + e);

            } catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(Claim_Activity.this.getApplicationContext(),
                        "Exception" + e, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Reads page plNo from the claimcalls cache into the lists, the arrays and a new adapter.
     * Unlike the other cache readers it does not check the row count first. An empty page produces
     * an empty adapter, because moveToFirst on an empty cursor leaves it after the last row and
     * the loop is skipped.
     */
    public void loadallocatelist(final String plNo) {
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
        list_sp_req_mdt.clear();
        list_act_date.clear();
        listQRCode.clear();
        listActivityCode.clear();


        String sGetClaimCalls = "Select * from claimcalls where PAGE_NUMBER = ?";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cu = db.rawQuery(sGetClaimCalls, new String[]{String.valueOf(plNo)});

        boolean isNotEmpty = cu.moveToFirst();
        System.out.println("Read db = " + isNotEmpty);

        System.out.println("vals = " + cu.getCount());
        while (!cu.isAfterLast()) {

            totalCalls = cu.getString(cu
                    .getColumnIndex("TOTAL_CALLS"));
            total_Pages = cu.getString(cu
                    .getColumnIndex("TOTAL_PAGES"));


            // As in the other readers, the counters end on the last row's totals.
            rec.setText(totalCalls);
            viewTotalPage.setText(total_Pages);


            String get_ticketNumber = cu.getString(cu
                    .getColumnIndex("TICKET_NUMBER"));
            String get_atmID = cu.getString(cu
                    .getColumnIndex("ATM_ID"));
            String get_Bank = cu.getString(cu.getColumnIndex("BANK_NAME"));
            String get_callDate = cu.getString(cu
                    .getColumnIndex("CALL_DATE"));
            String get_latitude = cu.getString(cu
                    .getColumnIndex("LATITUDE"));
            String get_logitude = cu.getString(cu
                    .getColumnIndex("LONGITUDE"));
            String get_severity = cu.getString(cu
                    .getColumnIndex("SEVERITY"));
            String get_res_time = cu.getString(cu
                    .getColumnIndex("RES_TIME"));
            String get_resolution_time = cu.getString(cu
                    .getColumnIndex("RESOL_TIME"));
            String get_current_activity = cu.getString(cu
                    .getColumnIndex("C_ACTIVITY"));
            String get_lock_activity = cu.getString(cu
                    .getColumnIndex("LOCK_ACTIVITY"));
            String get_call_accepted = cu.getString(cu
                    .getColumnIndex("CALL_ACCEPTED"));
            String get_call_type = cu.getString(cu
                    .getColumnIndex("CALL_TYPE"));
            String get_subCall_type = cu.getString(cu
                    .getColumnIndex("SUBCALL_TYPE"));
            String get_substatus = cu.getString(cu
                    .getColumnIndex("SUBSTATUS"));
            String get_address = cu.getString(cu
                    .getColumnIndex("ADDRESS"));
            String get_ques_check = cu.getString(cu
                    .getColumnIndex("QUESTION_CHECK"));
            String get_sp_req_mdt = cu.getString(cu
                    .getColumnIndex("SP_REQ"));
            // Only this reader and the server path fill list_act_date; this one reads it from
            // ACT_DATE.
            String get_act_date = cu.getString(cu
                    .getColumnIndex("ACT_DATE"));
            String get_qrcode = cu.getString(cu
                    .getColumnIndex("QR_CODE"));
            String get_activitycode = cu.getString(cu
                    .getColumnIndex("ACTIVITY_CODE"));

            listTicketNumber.add(get_ticketNumber);
            listATMId.add(get_atmID);
            listBank.add(get_Bank);
            listCallDate.add(get_callDate);
            listLatitude.add(get_latitude);
            listLongitude.add(get_logitude);
            listSeverity.add(get_severity);
            listResTime.add(get_res_time);
            listResolTime.add(get_resolution_time);
            listCallType.add(get_call_type);
            listCurrentActivity.add(get_current_activity);
            listLockActivity.add(get_lock_activity);
            listCallAccepted.add(get_call_accepted);
            listSubCallType.add(get_subCall_type);
            listSubStatus.add(get_substatus);
            listAddress.add(get_address);
            list_ques_chk.add(get_ques_check);
            list_sp_req_mdt.add(get_sp_req_mdt);
            list_act_date.add(get_act_date);
            listQRCode.add(get_qrcode);
            listActivityCode.add(get_activitycode);

            cu.moveToNext();
        }
        cu.close();
        db.close();


        ticketNo = listTicketNumber.toArray(new String[listTicketNumber
                .size()]);
        atmid = listATMId.toArray(new String[listATMId
                .size()]);
        bank = listBank
                .toArray(new String[listBank.size()]);
        calldate = listCallDate
                .toArray(new String[listCallDate.size()]);
        latitude = listLatitude
                .toArray(new String[listLatitude.size()]);
        longitude = listLongitude
                .toArray(new String[listLongitude.size()]);
        severity = listSeverity
                .toArray(new String[listSeverity.size()]);
        resTime = listResTime.toArray(new String[listResTime
                .size()]);
        resolTime = listResolTime
                .toArray(new String[listResolTime.size()]);
        CallType = listCallType.toArray(new String[listCallType
                .size()]);
        cAct = listCurrentActivity
                .toArray(new String[listCurrentActivity.size()]);
        lockActivity = listLockActivity
                .toArray(new String[listLockActivity.size()]);
        callAccepted = listCallAccepted
                .toArray(new String[listCallAccepted.size()]);
        SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
        SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
        Address = listAddress.toArray(new String[listAddress.size()]);
        QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
        SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);
        qrcode = listQRCode.toArray(new String[listQRCode.size()]);
        activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);

        final ArrayList<HashMap<String, String>> offLineMap = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < activitycode.length; i++) {

            HashMap<String, String> map11 = new HashMap<String, String>();
            map11.put(KEY_ATMID, atmid[i]);
            map11.put(KEY_CALL_DATE, calldate[i]);
            map11.put(KEY_BANK, bank[i]);
            map11.put(KEY_SEVERITY, severity[i]);
            map11.put(KEY_RESPONSE_TIME, resTime[i]);
            map11.put(KEY_RESOLUTION_TIME, resolTime[i]);
            map11.put(KEY_CALLTYPE, CallType[i]);
            System.out.println("Check = " + lockActivity[i]);
            map11.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
            map11.put(KEY_CALL_ACCEPTED, callAccepted[i]);
            map11.put(KEY_CALL_TICKET, ticketNo[i]);
            map11.put(KEY_SUBCALLTYPE, SubCallType[i]);
            map11.put(KEY_SUBSTATUS, SubStatus[i]);
            map11.put(KEY_ADDRESS, Address[i]);
            map11.put(LATITUDE, latitude[i]);
            map11.put(LONGITUDE, longitude[i]);
            System.out.println(" 5 Time ");
            System.out.println("Call Accepted " + callAccepted[i]);
            offLineMap.add(map11);


            System.out.println("/n Offline " + offLineMap);

        }
        adapter = new ClaimCallsAdapter(Claim_Activity.this, offLineMap);
        db.close();
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the sync badge with the number of rows in tbl_save_jobs and hides it when there are
     * none. On an error the exception is printed and the badge keeps its previous state.
     */
    private void showOfflineIcon() {
        // Only a request; the runtime decides whether to collect.
        System.gc();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cu = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
            cu.moveToFirst();
            if (cu.getInt(0) > 0) {
                llCloudSync.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(cu.getInt(0)));
            } else {
                llCloudSync.setVisibility(View.GONE);
            }
            cu.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets STAGE to an empty string on cached calls marked rejected or closed. After that, the
     * stage check in the action dialog no longer blocks those calls.
     */
    public void updtStage() {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.execSQL("Update claimcalls Set STAGE='' Where (STAGE='Call Rejected' OR STAGE='Call Closed') ");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action dialog for SIGNATURE_ACTIVITY: a two-column grid from CallClaimAdapter.
     * The first item opens the travel screen for the tapped call and the second opens its details.
     * Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.categorydialog,
                (ViewGroup) findViewById(R.id.layout_root));

        GridView gv = (GridView) layout.findViewById(R.id.gridview);

        switch (id) {
            case SIGNATURE_ACTIVITY:
                callClaimAdapter = new CallClaimAdapter(
                        Claim_Activity.this);
                gv.setNumColumns(2);

                // The labels shown in the grid. The listener compares the tapped label with
                // entries 0 and 1 to choose the action.
                final String[] categoryContentCallClose = callClaimAdapter.categoryContentAllocation;

                gv.setAdapter(callClaimAdapter);

                gv.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {

                        // First item: the tapped call must not already be marked rejected or
                        // closed in the cache.
                        if (categoryContentCallClose[position] == categoryContentCallClose[0]) {
                            dialog.dismiss();

                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            String getQuery = "Select * from claimcalls where ACTIVITY_CODE = ? AND (STAGE='Call Rejected' OR STAGE='Call Closed')";

                            // The POSITION saved by the row click selects the activity code, which
                            // is bound as a query parameter.
                            Cursor cu = db.rawQuery(getQuery, new String[]{String.valueOf(activitycode[Integer.parseInt(tinyDB
                                    .getString("POSITION"))])});

                            if (cu.getCount() > 0) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        Claim_Activity.this);
                                dialog.setMessage("This Call already Completed/Rejected");
                                dialog.setCancelable(false);
                                dialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        });
                                dialog.show();
                            } else {
                                // Passes the ticket, ATM ID, activity code and current page, with
                                // "Call Accepted" as the activity type.
                                Intent intent = new Intent(Claim_Activity.this,
                                        TravelActivityNew.class);
                                intent.putExtra("ticketNo", ticketNo[Integer
                                        .parseInt(tinyDB
                                                .getString("POSITION"))]);
                                intent.putExtra("ATMID", atmid[Integer.parseInt(tinyDB
                                        .getString("POSITION"))]);
                                intent.putExtra("ActivityCode", activitycode[Integer.parseInt(tinyDB
                                        .getString("POSITION"))]);
                                intent.putExtra("pageno", pageNo.getText()
                                        .toString().trim());
                                intent.putExtra("ActivityType", "Call Accepted");
                                startActivity(intent);
                            }

                        } else if (categoryContentCallClose[position] == categoryContentCallClose[1]) {
                            // Second item: the call details screen needs a connection. Without one
                            // the dialog closes and a network message is shown.
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();

                                Intent intent = new Intent(Claim_Activity.this,
                                        CallDetails.class);
                                intent.putExtra("ticketNo", ticketNo[Integer
                                        .parseInt(tinyDB
                                                .getString("POSITION"))]);
                                startActivity(intent);
                            } else {
                                dialog.dismiss();

                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        Claim_Activity.this);
                                dialog.setMessage("Please Check Your Network Connection");
                                dialog.setCancelable(false);
                                dialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        });
                                dialog.show();
                            }

                        }

                    }
                });

                // Uses a custom style with a transparent window background, so only the inflated
                // layout is visible.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this, R.style.CustomAlertDialog);

                builder.setView(layout);
                dialog = builder.create();

                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                break;

            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * The dialog id used by showDialog in the row click and matched in onCreateDialog.
     */
    public static final int SIGNATURE_ACTIVITY = 1;

    /**
     * Sends the user to the home screen instead of finishing, so this activity and its loaded page
     * stay in the task.
     */
    public void onBackPressed() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens GPSDialog in a new task when GPS_Enable is "yes". With any other value, including an
     * empty one, nothing happens.
     */
    private void showGPSDisabledAlertToUser() {

        // gps_enable is set from preferences with "" as the default in both onCreate and onResume
        // before this can run, so it is not null here.
        if (gps_enable.toLowerCase().equals("yes")) {

            Intent gpsOptionsIntent = new Intent(this, GPSDialog.class);
            gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gpsOptionsIntent);
        }
    }

    /**
     * Requests fine location permission when it is not yet granted. The result arrives in
     * onRequestPermissionsResult under code 124.
     */
    private void MultiplePermissions() {

        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        // addPermission returns false when the permission is missing and no rationale is due,
        // which adds the "GPS" label. In either missing case the permission itself goes into
        // permissionsList.
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            // Only missing permissions are requested. With location already granted the list is
            // empty and no request is sent.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

    }

    /**
     * Three cases: granted returns true and adds nothing; missing with a rationale due adds the
     * permission and returns true; missing with no rationale due adds it and returns false.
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

    /**
     * Starts from "granted" for fine location and overwrites that with the real result. If the
     * request was cancelled the arrays are empty, the default stays and the screen is not closed.
     * A denial shows a toast and finishes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    Toast.makeText(Claim_Activity.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * OK runs the given listener; Cancel has no listener and simply closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(Claim_Activity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ChkUpdatesService tells the tabs through this local broadcast after each sync.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(ChkUpdatesService.SERVICE_RESULT));
    }

    /**
     * Paired with onStart, so sync broadcasts sent while the screen is stopped are not delivered
     * to it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Closes pDB and unregisters the system receiver added in onCreate. The local receiver was
     * already removed in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pDB.close();

        this.unregisterReceiver(this.broadReceiver);

    }

    /**
     * Dismisses progressDialog1 when it has been set.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog1 != null) {
            progressDialog1.dismiss();
        }
    }

    /**
     * Runs after onCreate on first start and on every return to the screen. It re-reads the
     * endpoint, the session and the GPS setting, refreshes the badge and redraws the current page
     * from the cache.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Hides the no-records view. It reappears only if a later server reply says there are no
        // records.
        lay_NoRec.setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(Claim_Activity.this);

        String gotUrlLink = preferences.getString("URL_LINK", "");

        if (!gotUrlLink.equalsIgnoreCase("")) {
            URL = gotUrlLink;
            System.out.println("Link" + URL);
        }

        String gotGuid = preferences.getString("GUID", "");

        // An empty GUID keeps the current value instead of clearing it.
        if (!gotGuid.equalsIgnoreCase("")) {
            guid = gotGuid;
        }

        gps_enable = preferences.getString("GPS_Enable", "");
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        System.out.println("On Resume is Called");

        showOfflineIcon();
        // Reads the cache only. A fresh server load happens through onCreate, paging, refresh or
        // the search screen.
        reload();

    }
}
