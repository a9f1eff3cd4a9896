/*
 * Lists calls pending allocation, a page at a time. LoadingProcess sends the filters and page to
 * the GetPendingForAllocation SOAP method, replaces the allocationcalls table with the returned
 * rows and has loadallocatelist read that page back; offline, reload, the sync receiver and the
 * ATM ID filter read the same table. The loaders refill parallel ArrayLists, copy them into String
 * arrays and build one HashMap per row for AllocationCallsAdapter, so one index names one call
 * everywhere. Page-based table reads take their page from the text of pageNo. Tapping a row opens
 * a managed dialog whose first option opens CallDetails for that ticket.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.WindowManager;
import android.widget.AdapterView;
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

import com.obnedor.apparcrm.adapter.AllocationCallsAdapter;
import com.obnedor.apparcrm.adapter.CallAllocationAdapter;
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
 * The two receivers have different lifetimes. receiver, for sync results, is registered in onStart
 * and removed in onStop, so only a started screen redraws after a sync. broadReceiver, for boot
 * and connectivity broadcasts, is registered at the end of onCreate and removed in onDestroy.
 */
public class AllocationScreen extends Activity {
    ListView mListView;
    Button btnFilterRecords;
    RelativeLayout lay_NoRec;
    LinearLayout llFilterRecods, llCloudSync;
    EditText etFilterRecords;
    /**
     * Keys of the per-row HashMap given to AllocationCallsAdapter. The loaders put fifteen values
     * per row, one under each of these constants, each taken from the array entry at the same
     * index.
     */
    public static final String KEY_ATMID = "mATMID";
    public static final String KEY_CALL_DATE = "mCallDate";
    public static final String KEY_BANK = "mBank";
    public static final String KEY_SEVERITY = "mSeverity";
    public static final String KEY_RESPONSE_TIME = "mResponseTime";
    public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
    public static final String KEY_CALLTYPE = "mCalltype";
    public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
    public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
    public static final String KEY_CALL_TICKET = "mCallticket";
    /**
     * KEY_SUBCALLTYPE, KEY_SUBSTATUS and KEY_ADDRESS also name intent extras read in the
     * fromSearch branch of onCreate, so renaming one of them changes both uses.
     */
    public static final String KEY_SUBCALLTYPE ="mSubCalltype";
    public static final String KEY_SUBSTATUS = "mSubstatus";
    public static final String KEY_ADDRESS = "mAddress";
    public static final String LATITUDE = "mLatitude";
    public static final String LONGITUDE = "mLongitude";
    AllocationCallsAdapter adapter;
    ProgressDialog progressDialog1;
    Dialog dialog;
    CallAllocationAdapter callAllocationAdapter;
    ConnectionDetector cd;
    /**
     * Array copies of the parallel lists, remade by toArray after a load. ticketNo is indexed in
     * onCreateDialog with the position stored from the last row tap, so it has to describe the
     * same rows, in the same order, as the adapter on screen.
     */
    String[] ticketNo;
    String[] atmid;
    String[] bank, cAct, lockActivity, callAccepted,CallType,QuestionChk,SP_Req_Mdt;
    String[] calldate;
    String[] latitude;
    String[] longitude;
    String[] severity,resTime,resolTime, SubCallType, SubStatus, Address;
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult; results
     * with other codes go to the superclass.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    LocationManager locationManager;
    /**
     * Value of the GPS_Enable preference. showGPSDisabledAlertToUser opens GPSDialog only when
     * this equals "yes" ignoring case, so an empty preference suppresses the GPS prompt.
     */
    String gps_enable;
    /**
     * Dialog id for the row-tap menu, passed to showDialog and matched in onCreateDialog.
     */
    public static final int SIGNATURE_ACTIVITY = 1;

    /**
     * Carries the last tapped row position under POSITION from the list tap to the dialog choice.
     */
    TinyDB tinyDB;

    Button next, previous;
    TextView rec, viewTotalPage;
    TextView tvPendingForUpdate,pageNo;
    /**
     * Parallel per-call lists: a loader clears them, then appends one value to each for every row,
     * so index i of each list refers to the same call. list_act_date is filled only by
     * LoadingProcess and loadallocatelist.
     */
    ArrayList<String> listTicketNumber = new ArrayList<String>();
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
    String[] ResCategory;

    /**
     * Result of the latest ConnectionDetector check; each handler refreshes it before deciding
     * between online and offline behaviour.
     */
    Boolean isInternetPresent = false;

    ImageButton min, max;
    /**
     * Static view-mode flag shared by all instances: the minimise button sets it to "1", the
     * maximise button to "0", and each then asks the adapter to redraw.
     */
    public static String KEY_VISIBLE = "0";

    /**
     * Intent extra names read when onCreate is started with the fromSearch extra.
     */
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FIELD = "field";
    static final String KEY_WILD_CARD = "wildCard";
    static final String KEY_FIELD_TEXT = "fieldText";
    static final String KEY_DISPLAY_CALLS = "displayCalls";

    /**
     * Static, so shared by all instances and read by both SOAP tasks. NAMESPACE comes from
     * UrlDetails in onCreate; URL is replaced from the URL_LINK preference in onCreate and
     * onResume only when that preference is non-empty.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * SOAP action and method name used by both LoadingProcess and RefreshProcess.
     */
    private static final String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingForAllocation";
    private static final String METHOD_NAME_PENDING = "GetPendingForAllocation";

    DatabaseHelper dbHelper;
    UrlDetails urls11;

    /**
     * Current query state. fromDate through displayCalls plus subcallType, address and substatus
     * fill slots 1 to 7 and 9 to 11 of the twelve-element parameter array, so Next and Previous
     * repeat the active search with only the page number changed.
     */
    String total_Pages, totalCalls, uname, guid, fromDate, toDate, callType, page_number, field, wildCard, fieldText, displayCalls;
    String subcallType, substatus, address;
    String sLatitude, sLongitude, csTime;
    String sCallRejected, type, sp_mand;
    /**
     * Set to empty strings in onCreate and not reassigned in this class; LoadingProcess writes
     * them into the stage columns of each row it inserts.
     */
    String first_stage, first_stage_date;
    /**
     * Created in onCreate and registered with LocalBroadcastManager in onStart, which the
     * lifecycle runs after onCreate.
     */
    BroadcastReceiver receiver;
    PendingDBAapter pDB;
    SyncDBAdapter syncDBAdapter;
    /**
     * Millisecond offset read from the DATE preference and added to the device clock when a row is
     * tapped.
     */
    long gotDateMills;


    /**
     * Builds the screen, reads session settings, then loads the first list either from the server
     * or from the table, depending on the fromSearch extra, the value_frm extra and connectivity.
     * It then wires the buttons, the filter box, the list and the receivers, and starts the
     * background services.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocation_screen);
        FinishAllActivity.finishActivity.add(this);

        // Runtime permission checks exist only from API 23, which is why MultiplePermissions and
        // its helpers carry @TargetApi(23) and run only behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }

        lay_NoRec = (RelativeLayout) findViewById(R.id.lay_NoRec);
        // Hidden at start; only the ATM ID filter shows it, when nothing matches, and onResume
        // hides it again.
        lay_NoRec.setVisibility(View.GONE);

        System.out.println("OnCreate is Called2");

        cd = new ConnectionDetector(getApplicationContext());
        mListView = (ListView) findViewById(R.id.calllistview);

        urls11 = new UrlDetails();
        NAMESPACE = urls11.getNameSpace();
        tinyDB = new TinyDB(this);
        // One helper serves the table reads; LoadingProcess and the No Records branches replace
        // this field with a fresh DatabaseHelper before deleting rows.
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        // pDB is opened once here and closed in onDestroy; LoadingProcess inserts the fetched rows
        // through it.
        pDB = new PendingDBAapter(this);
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

        // Session settings come from the default SharedPreferences: URL_LINK and GUID replace URL
        // and guid only when non-empty, so a blank preference keeps whatever those fields already
        // held.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String link_url = pref.getString("URL_LINK", "");
        if (!link_url.equalsIgnoreCase("")) {
            URL = link_url;
        }
        String guidd = pref.getString("GUID", "");
        if (!guidd.equalsIgnoreCase("")) {
            // Trimmed here, while onResume takes the GUID untrimmed.
            guid = guidd.trim();
        }
        uname = pref.getString("Username", "");
        gps_enable = pref.getString("GPS_Enable", "");
        sCallRejected = pref.getString("CallReject", "");
        type = pref.getString("TYPE", "");
        sp_mand = pref.getString("SP_Mand", "");

        Log.i("Type", "type = " + type);
        Log.i("Call Rejected", "Is called sCallRejected=" + sCallRejected);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Prompts through GPSDialog when the GPS provider is off; the same check repeats before
        // paging, refresh, search and row taps.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }


        // An empty GUID is what the Invalid Session handlers leave behind. The login screen is
        // started but this method keeps running, so the loads below still start with guid unset.
        if (guidd.equals("")) {
            Toast.makeText(getApplicationContext(), "Your Session was logged out. Pls Login.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

        // filter starts true, so the first tap on btnFilterRecords shows the ATM ID box.
        isOnCreateCalled = true;
        filter = true;

        // Search results arrive with fromSearch: the filters come from the intent and paging
        // restarts at page 1.
        if (getIntent().hasExtra("fromSearch")) {

            // Load data from Search Result
            page_number = "1";
            pageNo.setText(page_number);
            fromDate = getIntent().getStringExtra(KEY_FROM_DATE);
            toDate = getIntent().getStringExtra(KEY_TO_DATE);
            callType = getIntent().getStringExtra(KEY_CALL_TYPE);
            field = getIntent().getStringExtra(KEY_FIELD);
            wildCard = getIntent().getStringExtra(KEY_WILD_CARD);
            fieldText = getIntent().getStringExtra(KEY_FIELD_TEXT);
            displayCalls = "";
            // value_frm picks the source: "allocation" fetches page 1 from the server, any other
            // value reads page 1 from the table. If the extra is absent, equals on null throws and
            // the catch below only prints the trace, so no list is loaded.
            frmvalue = getIntent().getStringExtra("value_frm");
            System.out.println("valu1 " + frmvalue);
            subcallType = getIntent().getStringExtra(KEY_SUBCALLTYPE);
            substatus = getIntent().getStringExtra(KEY_SUBSTATUS);
            address = getIntent().getStringExtra(KEY_ADDRESS);

            // Parameter layout shared by LoadingProcess and RefreshProcess: guid, fromDate,
            // toDate, callType, field, wildCard, fieldText, displayCalls, page, subcallType,
            // address, substatus. doInBackground maps index 10 to Address and 11 to Substatus, so
            // the order has to match that mapping.
            final String[] params = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, "1", subcallType, address, substatus};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                try {
                    if (frmvalue.equals("allocation")) {
                        LoadingProcess loadingProcess = new LoadingProcess();
                        loadingProcess.execute(params);
                    } else {
                        loadallocatelist(page_number);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AsyncTask.Status ss = new LoadingProcess().getStatus();
                if (ss == AsyncTask.Status.FINISHED) {
                    Toast.makeText(getApplicationContext(), "Async Task Finsihed", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Async Task Running", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Offline search results are not read from the table here; only the message is
                // shown.
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        } else {

            System.out.println("Peer From Login All");

            // Load data from Login Screen.....
            page_number = getIntent().getStringExtra("pageno");
            pageNo.setText(page_number);
            // Blank filters ask the service for an unfiltered list, and paging keeps sending these
            // blanks.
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
            // Online: fetch the requested page; the table is replaced only when the response
            // arrives.
            if (isInternetPresent) {

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM allocationcalls WHERE LOCK_ACTIVITY ='No'", null);

                try {
                    String[] params_Intial = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number, subcallType, address, substatus};

                    System.out.println("Online mode");
                    LoadingProcess loadingProcess = new LoadingProcess();
                    // A fresh LoadingProcess per call, since an AsyncTask instance can be executed
                    // only once.
                    loadingProcess.execute(params_Intial);

                } catch (Exception e1) {
                }finally {
                    c.close();
                    db.close();
                }
            } else {

                // Offline: render the cached rows whose PAGE_NUMBER equals the page shown in
                // pageNo, without contacting the server.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cc = db.rawQuery("Select * from allocationcalls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});

                try {
                    System.out.println("Offline mode");
                    // With no cached rows for the page, the list is left as the layout created it.
                    if (cc.getCount() > 0) {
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

                        cc.moveToFirst();
                        while (!cc.isAfterLast()) {
                            // Every row carries the page totals, so setting the counters inside
                            // the loop leaves the values of the last row on screen.
                            totalCalls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                            total_Pages = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));
                            rec.setText(totalCalls);
                            viewTotalPage.setText(total_Pages);
                            // getColumnIndex returns -1 for a missing column and getString then
                            // throws; that lands in the catch below, which closes the cursor and
                            // database and leaves the list view unchanged.
                            String o1 = cc.getString(cc.getColumnIndex("TICKET_NUMBER"));
                            String o2 = cc.getString(cc.getColumnIndex("ATM_ID"));
                            String o3 = cc.getString(cc.getColumnIndex("BANK_NAME"));
                            String o4 = cc.getString(cc.getColumnIndex("CALL_DATE"));
                            String o5 = cc.getString(cc.getColumnIndex("LATITUDE"));
                            String o6 = cc.getString(cc.getColumnIndex("LONGITUDE"));
                            String o7 = cc.getString(cc.getColumnIndex("SEVERITY"));
                            String o8 = cc.getString(cc.getColumnIndex("RES_TIME"));
                            String o9 = cc.getString(cc.getColumnIndex("RESOL_TIME"));
                            String o10 = cc.getString(cc.getColumnIndex("C_ACTIVITY"));
                            String o11 = cc.getString(cc.getColumnIndex("LOCK_ACTIVITY"));
                            String o12 = cc.getString(cc.getColumnIndex("CALL_ACCEPTED"));
                            String o13 = cc.getString(cc.getColumnIndex("CALL_TYPE"));
                            String o14 = cc.getString(cc.getColumnIndex("SUBCALL_TYPE"));
                            String o15 = cc.getString(cc.getColumnIndex("SUBSTATUS"));
                            String o16 = cc.getString(cc.getColumnIndex("ADDRESS"));
                            String o17 = cc.getString(cc.getColumnIndex("QUESTION_CHECK"));
                            String o18 = cc.getString(cc.getColumnIndex("SP_REQ"));

                            listTicketNumber.add(o1);
                            listATMId.add(o2);
                            listBank.add(o3);
                            listCallDate.add(o4);
                            listLatitude.add(o5);
                            listLongitude.add(o6);
                            listSeverity.add(o7);
                            listResTime.add(o8);
                            listResolTime.add(o9);
                            listCallType.add(o13);
                            listCurrentActivity.add(o10);
                            listLockActivity.add(o11);
                            listCallAccepted.add(o12);
                            listSubCallType.add(o14);
                            listSubStatus.add(o15);
                            listAddress.add(o16);
                            list_ques_chk.add(o17);
                            list_sp_req_mdt.add(o18);
                            cc.moveToNext();
                        }


                        // toArray turns the lists into the field arrays that the map loop and the
                        // row dialog read.
                        ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                        atmid = listATMId.toArray(new String[listATMId.size()]);
                        bank = listBank.toArray(new String[listBank.size()]);
                        calldate = listCallDate.toArray(new String[listCallDate.size()]);
                        latitude = listLatitude.toArray(new String[listLatitude.size()]);
                        longitude = listLongitude.toArray(new String[listLongitude.size()]);
                        severity = listSeverity.toArray(new String[listSeverity.size()]);
                        resTime = listResTime.toArray(new String[listResTime.size()]);
                        resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                        CallType= listCallType.toArray(new String[listCallType.size()]);
                        cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                        SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                        SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                        Address = listAddress.toArray(new String[listAddress.size()]);
                        QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                        SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

                        // One map per call, keyed by the KEY_ constants, in cursor order.
                        ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < ticketNo.length; i++) {
                            HashMap<String, String> post = new HashMap<String, String>();
                            post.put(KEY_ATMID, atmid[i]);
                            post.put(KEY_CALL_DATE, calldate[i]);
                            post.put(KEY_BANK, bank[i]);
                            post.put(KEY_SEVERITY, severity[i]);
                            post.put(KEY_RESPONSE_TIME, resTime[i]);
                            post.put(KEY_RESOLUTION_TIME, resolTime[i]);
                            post.put(KEY_CALLTYPE, CallType[i]);
                            post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                            post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                            post.put(KEY_CALL_TICKET, ticketNo[i]);
                            post.put(KEY_SUBCALLTYPE,SubCallType[i]);
                            post.put(KEY_SUBSTATUS,SubStatus[i]);
                            post.put(KEY_ADDRESS,Address[i]);
                            post.put(LATITUDE, latitude[i]);
                            post.put(LONGITUDE, longitude[i]);
                            posts.add(post);
                        }

                        // A new adapter over the new maps replaces the old one.
                        adapter = new AllocationCallsAdapter(this, posts);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    // Cursor and database are closed on the success path here and again in the
                    // catch when a read fails.
                    cc.close();
                    db.close();
                } catch (Exception e) {
                    if (cc != null) {
                        cc.close();
                    }
                    if (db.isOpen()) {
                        db.close();
                    }
                    System.out.println("SQLite Db Exception " + e);

                }

            }
        }

        // Sets the pending-sync strip from the tbl_save_jobs count, whichever load path ran above.
        showOfflineIcon();


        // Minimise and maximise only flip KEY_VISIBLE and the two button backgrounds, then redraw
        // the current rows. Before any adapter exists, notifyDataSetChanged throws and the
        // NullPointerException is caught.
        min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    KEY_VISIBLE = "1";
                    min.setBackground(getResources().getDrawable(R.drawable.icon_minimise_active));
                    max.setBackground(getResources().getDrawable(R.drawable.icon_maximise));
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });


        max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    KEY_VISIBLE = "0";
                    max.setBackground(getResources().getDrawable(R.drawable.icon_maximise_active));
                    min.setBackground(getResources().getDrawable(R.drawable.icon_minimise));
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });



        // Runs when the local sync broadcast arrives while the screen is started. If its updateDB
        // extra equals "updateDB", the current page is re-read from the table; then, whatever the
        // extra, the sync strip is refreshed and updtStage clears finished stages.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("updateDB").equals("updateDB")) {

                    System.out.println("Reciever callled");
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // The page comes from pageNo, so a sync redraws the page the user is looking
                    // at.
                    Cursor cc = db.rawQuery("Select * from allocationcalls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});

                    try {
                        System.out.println("Offline mode");
                        if (cc.getCount() > 0) {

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

                            cc.moveToFirst();
                            // Same row-to-list mapping as the offline branch of onCreate; the
                            // column order is not the list order, for example CALL_TYPE (o13) is
                            // added to listCallType before C_ACTIVITY (o10) goes to
                            // listCurrentActivity.
                            while (!cc.isAfterLast()) {
                                totalCalls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                                total_Pages = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));
                                rec.setText(totalCalls);
                                viewTotalPage.setText(total_Pages);
                                String o1 = cc.getString(cc.getColumnIndex("TICKET_NUMBER"));
                                String o2 = cc.getString(cc.getColumnIndex("ATM_ID"));
                                String o3 = cc.getString(cc.getColumnIndex("BANK_NAME"));
                                String o4 = cc.getString(cc.getColumnIndex("CALL_DATE"));
                                String o5 = cc.getString(cc.getColumnIndex("LATITUDE"));
                                String o6 = cc.getString(cc.getColumnIndex("LONGITUDE"));
                                String o7 = cc.getString(cc.getColumnIndex("SEVERITY"));
                                String o8 = cc.getString(cc.getColumnIndex("RES_TIME"));
                                String o9 = cc.getString(cc.getColumnIndex("RESOL_TIME"));
                                String o10 = cc.getString(cc.getColumnIndex("C_ACTIVITY"));
                                String o11 = cc.getString(cc.getColumnIndex("LOCK_ACTIVITY"));
                                String o12 = cc.getString(cc.getColumnIndex("CALL_ACCEPTED"));
                                String o13 = cc.getString(cc.getColumnIndex("CALL_TYPE"));
                                String o14 = cc.getString(cc.getColumnIndex("SUBCALL_TYPE"));
                                String o15 = cc.getString(cc.getColumnIndex("SUBSTATUS"));
                                String o16 = cc.getString(cc.getColumnIndex("ADDRESS"));
                                String o17 = cc.getString(cc.getColumnIndex("QUESTION_CHECK"));
                                String o18 = cc.getString(cc.getColumnIndex("SP_REQ"));

                                listTicketNumber.add(o1);
                                listATMId.add(o2);
                                listBank.add(o3);
                                listCallDate.add(o4);
                                listLatitude.add(o5);
                                listLongitude.add(o6);
                                listSeverity.add(o7);
                                listResTime.add(o8);
                                listResolTime.add(o9);
                                listCallType.add(o13);
                                listCurrentActivity.add(o10);
                                listLockActivity.add(o11);
                                listCallAccepted.add(o12);
                                listSubCallType.add(o14);
                                listSubStatus.add(o15);
                                listAddress.add(o16);
                                list_ques_chk.add(o17);
                                list_sp_req_mdt.add(o18);
                                cc.moveToNext();
                            }
                            ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                            atmid = listATMId.toArray(new String[listATMId.size()]);
                            bank = listBank.toArray(new String[listBank.size()]);
                            calldate = listCallDate.toArray(new String[listCallDate.size()]);
                            latitude = listLatitude.toArray(new String[listLatitude.size()]);
                            longitude = listLongitude.toArray(new String[listLongitude.size()]);
                            severity = listSeverity.toArray(new String[listSeverity.size()]);
                            resTime = listResTime.toArray(new String[listResTime.size()]);
                            resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                            CallType= listCallType.toArray(new String[listCallType.size()]);
                            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                            SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                            SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                            Address = listAddress.toArray(new String[listAddress.size()]);
                            QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                            SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

                            ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < ticketNo.length; i++) {
                                HashMap<String, String> post = new HashMap<String, String>();
                                post.put(KEY_ATMID, atmid[i]);
                                post.put(KEY_CALL_DATE, calldate[i]);
                                post.put(KEY_BANK, bank[i]);
                                post.put(KEY_SEVERITY, severity[i]);
                                post.put(KEY_RESPONSE_TIME, resTime[i]);
                                post.put(KEY_RESOLUTION_TIME, resolTime[i]);
                                post.put(KEY_CALLTYPE, CallType[i]);
                                post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                                post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                                post.put(KEY_CALL_TICKET, ticketNo[i]);
                                post.put(KEY_SUBCALLTYPE,SubCallType[i]);
                                post.put(KEY_SUBSTATUS,SubStatus[i]);
                                post.put(KEY_ADDRESS,Address[i]);
                                post.put(LATITUDE, latitude[i]);
                                post.put(LONGITUDE, longitude[i]);
                                posts.add(post);
                            }

                            adapter = new AllocationCallsAdapter(AllocationScreen.this, posts);
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else {
                            mListView.setAdapter(null);
                            System.out.println("No records");
                            rec.setText("0");
                            viewTotalPage.setText("1");
                        }

                        cc.close();
                        db.close();
                    } catch (Exception e) {
                        if (cc != null) {
                            cc.close();
                        }
                        if (db.isOpen()) {
                            db.close();
                        }
                        System.out.println("SQLite Db Exception " + e);
                    }
                }
                showOfflineIcon();
                // Clearing Call Rejected and Call Closed stages after the redraw means the next
                // Stage count in the fetch tasks no longer includes those rows.
                updtStage();
            }
        };

        // Toggles the ATM ID filter box. filter is true after onCreate, so the first tap shows the
        // box and sets it false, the second hides it and sets it true again.
        btnFilterRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filter) {
                    llFilterRecods.setVisibility(View.GONE);
                    filter = true;
                } else if (filter) {
                    llFilterRecods.setVisibility(View.VISIBLE);
                    filter = false;
                }
            }
        });

        // Filters the cached rows on every text change, searching all stored rows whatever their
        // page; the database is opened per change and closed at the end of the handler.
        etFilterRecords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cc = null;
                // Blank or whitespace-only input lists the whole table; otherwise a DISTINCT query
                // matches ATM_ID anywhere in the value, so typing "12" builds the pattern %12% and
                // matches an ATM ID such as A1234.
                if (s.toString().trim().equals("")) {
                    cc = db.rawQuery("Select * from allocationcalls", null);
                } else {
                    cc = db.query(true, "allocationcalls", null, "ATM_ID LIKE ?", new String[]{"%" + s.toString().trim() + "%"}, null, null, null, null);
                }


                try {
                    System.out.println("Offline mode");
                    if (cc.getCount() > 0) {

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

                        cc.moveToFirst();
                        while (!cc.isAfterLast()) {
                            totalCalls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                            total_Pages = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));
                            // Unfiltered, the counter shows the stored TOTAL_CALLS; filtered, it
                            // shows the number of matching rows, for example 3 when three rows
                            // match.
                            if (s.toString().trim().equals("")) {
                                rec.setText(totalCalls);
                            } else {
                                rec.setText(Integer.toString(cc.getCount()));
                            }
                            viewTotalPage.setText(total_Pages);
                            String o1 = cc.getString(cc.getColumnIndex("TICKET_NUMBER"));
                            String o2 = cc.getString(cc.getColumnIndex("ATM_ID"));
                            String o3 = cc.getString(cc.getColumnIndex("BANK_NAME"));
                            String o4 = cc.getString(cc.getColumnIndex("CALL_DATE"));
                            String o5 = cc.getString(cc.getColumnIndex("LATITUDE"));
                            String o6 = cc.getString(cc.getColumnIndex("LONGITUDE"));
                            String o7 = cc.getString(cc.getColumnIndex("SEVERITY"));
                            String o8 = cc.getString(cc.getColumnIndex("RES_TIME"));
                            String o9 = cc.getString(cc.getColumnIndex("RESOL_TIME"));
                            String o10 = cc.getString(cc.getColumnIndex("C_ACTIVITY"));
                            String o11 = cc.getString(cc.getColumnIndex("LOCK_ACTIVITY"));
                            String o12 = cc.getString(cc.getColumnIndex("CALL_ACCEPTED"));
                            String o13 = cc.getString(cc.getColumnIndex("CALL_TYPE"));
                            String o14 = cc.getString(cc.getColumnIndex("SUBCALL_TYPE"));
                            String o15 = cc.getString(cc.getColumnIndex("SUBSTATUS"));
                            String o16 = cc.getString(cc.getColumnIndex("ADDRESS"));
                            String o17 = cc.getString(cc.getColumnIndex("QUESTION_CHECK"));
                            String o18 = cc.getString(cc.getColumnIndex("SP_REQ"));
                            listTicketNumber.add(o1);
                            listATMId.add(o2);
                            listBank.add(o3);
                            listCallDate.add(o4);
                            listLatitude.add(o5);
                            listLongitude.add(o6);
                            listSeverity.add(o7);
                            listResTime.add(o8);
                            listResolTime.add(o9);
                            listCallType.add(o13);
                            listCurrentActivity.add(o10);
                            listLockActivity.add(o11);
                            listCallAccepted.add(o12);
                            listSubCallType.add(o14);
                            listSubStatus.add(o15);
                            listAddress.add(o16);
                            list_ques_chk.add(o17);
                            list_sp_req_mdt.add(o18);
                            cc.moveToNext();
                        }


                        ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                        atmid = listATMId.toArray(new String[listATMId.size()]);
                        bank = listBank.toArray(new String[listBank.size()]);
                        calldate = listCallDate.toArray(new String[listCallDate.size()]);
                        latitude = listLatitude.toArray(new String[listLatitude.size()]);
                        longitude = listLongitude.toArray(new String[listLongitude.size()]);
                        severity = listSeverity.toArray(new String[listSeverity.size()]);
                        resTime = listResTime.toArray(new String[listResTime.size()]);
                        resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                        CallType= listCallType.toArray(new String[listCallType.size()]);
                        cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                        SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                        SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                        Address = listAddress.toArray(new String[listAddress.size()]);
                        QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                        SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

                        ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < ticketNo.length; i++) {
                            HashMap<String, String> post = new HashMap<String, String>();
                            post.put(KEY_ATMID, atmid[i]);
                            post.put(KEY_CALL_DATE, calldate[i]);
                            post.put(KEY_BANK, bank[i]);
                            post.put(KEY_SEVERITY, severity[i]);
                            post.put(KEY_RESPONSE_TIME, resTime[i]);
                            post.put(KEY_RESOLUTION_TIME, resolTime[i]);
                            post.put(KEY_CALLTYPE, CallType[i]);
                            System.out.println("Check = " + lockActivity[i]);
                            post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                            post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                            post.put(KEY_CALL_TICKET, ticketNo[i]);
                            post.put(KEY_SUBCALLTYPE,SubCallType[i]);
                            post.put(KEY_SUBSTATUS,SubStatus[i]);
                            post.put(KEY_ADDRESS,Address[i]);
                            post.put(LATITUDE, latitude[i]);
                            post.put(LONGITUDE, longitude[i]);
                            System.out.println(" 1 Time ");
                            System.out.println("Call Accepted " + callAccepted[i]);
                            posts.add(post);
                            System.out.println("/n Offline " + posts);
                            // Rebuilt every iteration over the same growing list, so the adapter
                            // left after the loop holds every matching row.
                            adapter = new AllocationCallsAdapter(AllocationScreen.this, posts);
                        }
                        System.out.println("/n Offline " + posts);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        lay_NoRec.setVisibility(View.VISIBLE);


                    }
                    cc.close();
                    db.close();
                } catch (Exception e) {
                    if (cc != null) {
                        cc.close();
                    }
                    if (db.isOpen()) {
                        db.close();
                    }
                    System.out.println("SQLite Db Exception " + e);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Next: page + 1 is fetched online only while it does not exceed the total page count; on
        // page 3 of 3 the target 4 is rejected with a message.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n_pageNo = 0;
                try {
                    n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
                    n_pageNo = n_pageNo + 1;
                    // The total page count is parsed from the TextView; an empty text before any
                    // load throws NumberFormatException, which the catch reports as a connection
                    // error.
                    int n_totalpages = Integer.parseInt(viewTotalPage.getText().toString());
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (n_pageNo > n_totalpages) {
                            Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
                        } else {
                            // Same filters as the current view; only the page number changes.
                            final String[] params2 = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, Integer.toString(n_pageNo), subcallType, address, substatus};
                            LoadingProcess loadingProcess = new LoadingProcess();
                            loadingProcess.execute(params2);
                        }
                    } else {
                        // Offline paging is not served from the table; the user is asked to check
                        // the network instead.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage("Please Check Your Network Connection");
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Previous: page - 1 is fetched online only when it is at least 1, so from page 1 the
        // target 0 is rejected with a message.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n_pageNo = 0;
                try {
                    n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
                    System.out.println("n_pageNo = " + n_pageNo);
                    n_pageNo = n_pageNo - 1;
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                    if (n_pageNo >= 1) {
                        System.out.println("added n_pageNo = " + n_pageNo);
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            final String[] params2 = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, Integer.toString(n_pageNo), subcallType, address, substatus};
                            LoadingProcess loadingProcess = new LoadingProcess();
                            loadingProcess.execute(params2);


                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                            builder.setMessage("Please Check Your Network Connection");
                            builder.setCancelable(false);

                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry! you cannot move further", Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Refresh drops the search filters and fetches page 1, but only when online and when
        // tbl_save_jobs is empty; pending offline jobs block it with a dialog.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGPSDisabledAlertToUser();
                        }

                        fromDate = "";
                        toDate = "";
                        callType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        displayCalls = "";
                        System.out.println("Refreshed");
                        System.out.println("Checking ... ");
                        // Blank filters and page "1"; subcallType, address and substatus are not
                        // reset here, so a later Next or Previous still sends their earlier
                        // values.
                        String[] params_Intial = {guid, "", "", "", "", "", "", "", "1", "", "", ""};
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Count of jobs saved offline, the same table showOfflineIcon counts.
                        Cursor c = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
                        c.moveToFirst();
                        int callCount = c.getInt(0);

                        if (callCount > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                            builder.setMessage("Cannot Refresh until your offline calls sync to server. Please wait! ");
                            builder.setCancelable(false);

                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();
                        } else {
                            LoadingProcess loadingProcess = new LoadingProcess();
                            loadingProcess.execute(params_Intial);
                            // The toast appears as soon as the task starts, before its result
                            // arrives.
                            Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
                        }
                        c.close();
                        db.close();
                    } else {
                        System.out.println("OffLine Refresh");
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage("Please Check Your Network Connection");
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // On a row tap the position is stored in TinyDB, a location and an adjusted timestamp are
        // captured, and the action dialog is shown; the dialog later reads the position back from
        // TinyDB.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String sTraceUsing, networkStatus;

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // Stored as a string under POSITION; onCreateDialog parses it to index ticketNo.
                tinyDB.putString("POSITION", String.valueOf(position));

                try {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }

                    // Last known GPS position first, network position as fallback; with neither,
                    // sLatitude and sLongitude keep their previous values. getLastKnownLocation
                    // throws SecurityException without location permission, which is caught below
                    // without a message.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        sTraceUsing = "GPS";
                        System.out.println("GPS PROVIDER On Click");
                        sLatitude = Double.toString(location.getLatitude());
                        sLongitude = Double.toString(location.getLongitude());
                    } else {
                        Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location1 != null) {
                            System.out.println("Network PROVIDER On Click");
                            sTraceUsing = "NONGPS";
                            sLatitude = Double.toString(location1.getLatitude());
                            sLongitude = Double.toString(location1.getLongitude());
                        }
                    }

                    // current time shifted by the offset stored under "DATE"
                    Date currentTime = new Date();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AllocationScreen.this);
                    gotDateMills = pref.getLong("DATE", 0);
                    // Adds the stored offset to the device time: an offset of -300000 ms moves the
                    // time back five minutes, and the default 0 leaves it unchanged.
                    Date newDate = new Date(currentTime.getTime() + gotDateMills);
                    // Locale.ENGLISH fixes English month names and the AM/PM marker whatever the
                    // device language; hh is a 12-hour clock, so 14:05:09 prints as 02:05:09 PM.
                    CharSequence cs = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(newDate.getTime());
                    csTime = cs.toString();
                    Log.i("PendingCalls", "Current System Time Updated " + csTime);
                    // networkStatus records Online or Offline at tap time; the dialog re-checks
                    // connectivity itself before opening the details.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        networkStatus = "Online";
                    } else {
                        networkStatus = "Offline";
                    }

                    // showDialog calls onCreateDialog only the first time for this id and then
                    // reuses the stored dialog, so the grid listener built there serves later taps
                    // too.
                    showDialog(SIGNATURE_ACTIVITY);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Search opens CallFiltrationActivity with the current page and an Allocation_Tab marker,
        // and only when online.
        Button btnSearchATM = (Button) findViewById(R.id.search_ATM);

        // button click event
        btnSearchATM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    Intent search = new Intent(AllocationScreen.this, CallFiltrationActivity.class);
                    search.putExtra("pageno", pageNo.getText().toString().trim());
                    search.putExtra("Allocation_Tab", "allocation");
                    startActivity(search);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                    builder.setMessage("Please Check Your Network Connection");
                    builder.setCancelable(false);

                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();
                }
            }
        });


        // BackgroundService receives the service URL and guid as extras, as they stand after the
        // preference reads above.
        Intent serviceIntent = new Intent(AllocationScreen.this, BackgroundService.class);
        serviceIntent.putExtra("URLService", URL);
        serviceIntent.putExtra("service_guid", guid);
        startService(serviceIntent);

        // From API 26 a service started while the app may be in the background has to use
        // startForegroundService, so ChkUpdatesService is started that way there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ChkUpdatesService.class));
        } else {
            startService(new Intent(this, ChkUpdatesService.class));
        }
        startService(new Intent(AllocationScreen.this, AttachmentSendingService.class));
        Log.i("PendingCalls", "AttachmentSendingService called");
        // This local IntentFilter named filter hides the boolean field of the same name inside
        // this block.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // broadReceiver stays registered until onDestroy; boot and connectivity broadcasts restart
        // the two sync services through it.
        registerReceiver(broadReceiver, filter);
    }

    /**
     * Re-renders the page in pageNo from the table without the network; onResume calls it.
     * Exceptions are only printed, leaving the list as it was.
     */
    public void reload() {
        try {
            System.out.println("Offline mode pageNo " + pageNo.getText().toString().trim());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The page number is matched as text, the same form LoadingProcess stores from its
            // page parameter.
            Cursor cc = db.rawQuery("Select * from allocationcalls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});

            if (cc.getCount() > 0) {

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

                cc.moveToFirst();
                rec.setText(totalCalls);
                viewTotalPage.setText(total_Pages);
                while (!cc.isAfterLast()) {
                    totalCalls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                    total_Pages = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));
                    String o1 = cc.getString(cc.getColumnIndex("TICKET_NUMBER"));
                    String o2 = cc.getString(cc.getColumnIndex("ATM_ID"));
                    String o3 = cc.getString(cc.getColumnIndex("BANK_NAME"));
                    String o4 = cc.getString(cc.getColumnIndex("CALL_DATE"));
                    String o5 = cc.getString(cc.getColumnIndex("LATITUDE"));
                    String o6 = cc.getString(cc.getColumnIndex("LONGITUDE"));
                    String o7 = cc.getString(cc.getColumnIndex("SEVERITY"));
                    String o8 = cc.getString(cc.getColumnIndex("RES_TIME"));
                    String o9 = cc.getString(cc.getColumnIndex("RESOL_TIME"));
                    String o10 = cc.getString(cc.getColumnIndex("C_ACTIVITY"));
                    String o11 = cc.getString(cc.getColumnIndex("LOCK_ACTIVITY"));
                    String o12 = cc.getString(cc.getColumnIndex("CALL_ACCEPTED"));
                    String o13 = cc.getString(cc.getColumnIndex("CALL_TYPE"));
                    String o14 = cc.getString(cc.getColumnIndex("SUBCALL_TYPE"));
                    String o15 = cc.getString(cc.getColumnIndex("SUBSTATUS"));
                    String o16 = cc.getString(cc.getColumnIndex("ADDRESS"));
                    String o17 = cc.getString(cc.getColumnIndex("QUESTION_CHECK"));
                    String o18 = cc.getString(cc.getColumnIndex("SP_REQ"));

                    listTicketNumber.add(o1);
                    listATMId.add(o2);
                    listBank.add(o3);
                    listCallDate.add(o4);
                    listLatitude.add(o5);
                    listLongitude.add(o6);
                    listSeverity.add(o7);
                    listResTime.add(o8);
                    listResolTime.add(o9);
                    listCallType.add(o13);
                    listCurrentActivity.add(o10);
                    listLockActivity.add(o11);
                    listCallAccepted.add(o12);
                    listSubCallType.add(o14);
                    listSubStatus.add(o15);
                    listAddress.add(o16);
                    list_ques_chk.add(o17);
                    list_sp_req_mdt.add(o18);

                    cc.moveToNext();
                }
                cc.close();

                ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                atmid = listATMId.toArray(new String[listATMId.size()]);
                bank = listBank.toArray(new String[listBank.size()]);
                calldate = listCallDate.toArray(new String[listCallDate.size()]);
                latitude = listLatitude.toArray(new String[listLatitude.size()]);
                longitude = listLongitude.toArray(new String[listLongitude.size()]);
                severity = listSeverity.toArray(new String[listSeverity.size()]);
                resTime = listResTime.toArray(new String[listResTime.size()]);
                resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                CallType= listCallType.toArray(new String[listCallType.size()]);
                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                Address = listAddress.toArray(new String[listAddress.size()]);
                QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

                ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < ticketNo.length; i++) {
                    HashMap<String, String> post = new HashMap<String, String>();
                    post.put(KEY_ATMID, atmid[i]);
                    post.put(KEY_CALL_DATE, calldate[i]);
                    post.put(KEY_BANK, bank[i]);
                    post.put(KEY_SEVERITY, severity[i]);
                    post.put(KEY_RESPONSE_TIME, resTime[i]);
                    post.put(KEY_RESOLUTION_TIME, resolTime[i]);
                    post.put(KEY_CALLTYPE, CallType[i]);
                    System.out.println("Check = " + lockActivity[i]);
                    post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                    post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                    post.put(KEY_CALL_TICKET, ticketNo[i]);
                    post.put(KEY_SUBCALLTYPE,SubCallType[i]);
                    post.put(KEY_SUBSTATUS,SubStatus[i]);
                    post.put(KEY_ADDRESS,Address[i]);
                    post.put(LATITUDE, latitude[i]);
                    post.put(LONGITUDE, longitude[i]);
                    System.out.println(" 4 Time ");
                    System.out.println("Call Accepted " + callAccepted[i]);
                    posts.add(post);
                    // The adapter is replaced each iteration over the same list, so the last
                    // instance holds all rows.
                    adapter = new AllocationCallsAdapter(this, posts);
                }
                System.out.println("/n Offline ");
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                lay_NoRec.setVisibility(View.GONE);

            }

            db.close();
        } catch (Exception e) {
            System.out.println("SQLite Db Exception " + e);
        }


    }

    /**
     * Opens GPSDialog as a new task only when the GPS_Enable setting is "yes"; otherwise a
     * disabled GPS provider is ignored.
     */
    private void showGPSDisabledAlertToUser() {
        if (gps_enable.toLowerCase().equals("yes")) {
            Intent intent = new Intent(this, GPSDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    /**
     * Requests fine location when it is not yet granted; permissionsNeeded collects a GPS label
     * for the message text when addPermission returns false.
     */
    @TargetApi(23)
    private void MultiplePermissions() {
        String msg = "You need to grant access to ";
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsNeeded.add("GPS");
        }

        // Only ungranted permissions are requested, so nothing is asked when location is already
        // granted.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                msg += permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    msg = msg + ", " + permissionsNeeded.get(i);
                }
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted, and returns false only in that
     * case when no rationale should be shown; otherwise returns true.
     */
    @TargetApi(23)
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
     * Treats location as granted unless the result says otherwise; on denial it shows a message
     * and finishes the activity.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
            {
                // Seeded with GRANTED so that a result not mentioning location, such as the empty
                // arrays of a cancelled request, does not count as a denial.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            default:
                // Other request codes go to the superclass handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds an alert whose OK runs okListener and whose Cancel only closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AllocationScreen.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * filter drives the ATM ID box toggle; frmvalue holds the value_frm extra of a search launch.
     */
    boolean filter = false, isOnCreateCalled = false;
    String frmvalue="";

    /**
     * Restarts AttachmentSendingService and ChkUpdatesService on each boot or connectivity
     * broadcast it receives, using the foreground start from API 26.
     */
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Update Receiver", "Broadcast Receiver Started");

            Intent updateIntent = new Intent(context, AttachmentSendingService.class);
            context.startService(updateIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ChkUpdatesService.class));
            } else {
                context.startService(new Intent(context, ChkUpdatesService.class));
            }



        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // ChkUpdatesService tells the tabs through this local broadcast after each sync.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(ChkUpdatesService.SERVICE_RESULT));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistered here to pair with onStart, so a stopped screen does not redraw from sync
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Closes pDB, opened in onCreate, and unregisters broadReceiver, registered there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pDB.close();
        unregisterReceiver(broadReceiver);

    }

    /**
     * dialog is null until the first row tap creates it, so the NullPointerException from
     * isShowing is expected before that and is caught.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
        }
    }

    /**
     * Re-reads URL, GUID and GPS_Enable from preferences, rechecks GPS, refreshes the sync strip
     * and redraws the current page from the table. It also runs right after onCreate, so the
     * cached page is drawn while a fetch started there may still be in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lay_NoRec.setVisibility(View.GONE);


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String link_url = pref.getString("URL_LINK", "");
        if (!link_url.equalsIgnoreCase("")) {
            URL = link_url;
            System.out.println("Link" + URL);
        }
        String guidd = pref.getString("GUID", "");
        if (!guidd.equalsIgnoreCase("")) {
            guid = guidd;
            System.out.println("GUID" + guid);
        }

        gps_enable = pref.getString("GPS_Enable", "");

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        System.out.println("On Resume is Called");
        showOfflineIcon();
        // reload reads only the table; fresher server data appears when a LoadingProcess finishes
        // and stores its rows.
        reload();
    }

    /**
     * Fills the parallel lists, including list_act_date, from the table rows of pageno1, builds
     * the maps and sets a new adapter even when the page is empty, which clears the list.
     * LoadingProcess calls it right after storing a fetch, so what is shown is what was stored.
     */
    public void loadallocatelist(String pageno1) {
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
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "Select * from allocationcalls where PAGE_NUMBER = ?";
        // String.valueOf turns a null page into the text "null", which matches no stored page, so
        // the list comes out empty.
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(pageno1)});
        System.out.println("Read db = " + c);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            totalCalls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
            total_Pages = c.getString(c.getColumnIndex("TOTAL_PAGES"));
            // Totals are taken from the rows themselves, so an empty page leaves the counters as
            // they were.
            rec.setText(totalCalls);
            viewTotalPage.setText(total_Pages);
            String o1 = c.getString(c.getColumnIndex("TICKET_NUMBER"));
            String o2 = c.getString(c.getColumnIndex("ATM_ID"));
            String o3 = c.getString(c.getColumnIndex("BANK_NAME"));
            String o4 = c.getString(c.getColumnIndex("CALL_DATE"));
            String o5 = c.getString(c.getColumnIndex("LATITUDE"));
            String o6 = c.getString(c.getColumnIndex("LONGITUDE"));
            String o7 = c.getString(c.getColumnIndex("SEVERITY"));
            String o8 = c.getString(c.getColumnIndex("RES_TIME"));
            String o9 = c.getString(c.getColumnIndex("RESOL_TIME"));
            String o10 = c.getString(c.getColumnIndex("C_ACTIVITY"));
            String o11 = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
            String o12 = c.getString(c.getColumnIndex("CALL_ACCEPTED"));
            String o13 = c.getString(c.getColumnIndex("CALL_TYPE"));
            String o14 = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
            String o15 = c.getString(c.getColumnIndex("SUBSTATUS"));
            String o16 = c.getString(c.getColumnIndex("ADDRESS"));
            String o17 = c.getString(c.getColumnIndex("QUESTION_CHECK"));
            String o18 = c.getString(c.getColumnIndex("SP_REQ"));
            String o19 = c.getString(c.getColumnIndex("ACT_DATE"));

            listTicketNumber.add(o1);
            listATMId.add(o2);
            listBank.add(o3);
            listCallDate.add(o4);
            listLatitude.add(o5);
            listLongitude.add(o6);
            listSeverity.add(o7);
            listResTime.add(o8);
            listResolTime.add(o9);
            listCallType.add(o13);
            listCurrentActivity.add(o10);
            listLockActivity.add(o11);
            listCallAccepted.add(o12);
            listSubCallType.add(o14);
            listSubStatus.add(o15);
            listAddress.add(o16);
            list_ques_chk.add(o17);
            list_sp_req_mdt.add(o18);
            list_act_date.add(o19);
            c.moveToNext();
        }
        // Row count read before the cursor is closed, used below to decide whether to notify the
        // adapter.
        int size = c.getCount();
        c.close();

        ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
        atmid = listATMId.toArray(new String[listATMId.size()]);
        bank = listBank.toArray(new String[listBank.size()]);
        calldate = listCallDate.toArray(new String[listCallDate.size()]);
        latitude = listLatitude.toArray(new String[listLatitude.size()]);
        longitude = listLongitude.toArray(new String[listLongitude.size()]);
        severity = listSeverity.toArray(new String[listSeverity.size()]);
        resTime = listResTime.toArray(new String[listResTime.size()]);
        resolTime = listResolTime.toArray(new String[listResolTime.size()]);
        CallType= listCallType.toArray(new String[listCallType.size()]);
        cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
        lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
        SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
        SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
        Address = listAddress.toArray(new String[listAddress.size()]);
        QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
        SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

        ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < ticketNo.length; i++) {
            HashMap<String, String> post = new HashMap<String, String>();
            post.put(KEY_ATMID, atmid[i]);
            post.put(KEY_CALL_DATE, calldate[i]);
            post.put(KEY_BANK, bank[i]);
            post.put(KEY_SEVERITY, severity[i]);
            post.put(KEY_RESPONSE_TIME, resTime[i]);
            post.put(KEY_RESOLUTION_TIME, resolTime[i]);
            post.put(KEY_CALLTYPE, CallType[i]);
            System.out.println("Check = " + lockActivity[i]);
            post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
            post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
            post.put(KEY_CALL_TICKET, ticketNo[i]);
            post.put(KEY_SUBCALLTYPE,SubCallType[i]);
            post.put(KEY_SUBSTATUS,SubStatus[i]);
            post.put(KEY_ADDRESS,Address[i]);
            post.put(LATITUDE, latitude[i]);
            post.put(LONGITUDE, longitude[i]);

            System.out.println(" 5 Time ");
            System.out.println("Call Accepted " + callAccepted[i]);
            posts.add(post);
            System.out.println("/n Offline " + posts);
        }
        adapter = new AllocationCallsAdapter(this, posts);


        // The database is closed before the adapter is attached; the maps already hold copies of
        // the values.
        db.close();
        mListView.setAdapter(adapter);
        if (size > 0) {
            adapter.notifyDataSetChanged();
        }else {
            lay_NoRec.setVisibility(View.GONE);
        }


    }

    /**
     * Counts rows of tbl_save_jobs: a positive count shows the sync strip with that number, zero
     * hides it. Failures are printed and leave the strip as it was.
     */
    private void showOfflineIcon() {
        System.gc();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
            c.moveToFirst();
            int CallCount = c.getInt(0);

            if (CallCount > 0) {
                llCloudSync.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(CallCount));
            } else {
                llCloudSync.setVisibility(View.GONE);
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the row action dialog from categorydialog with a one-column grid fed by
     * CallAllocationAdapter; only the first entry has an action. The result is also stored in the
     * dialog field so onPause and the grid listener can dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Get layout from the xml categorydialog
        View layout = inflater.inflate(R.layout.categorydialog,
                (ViewGroup) findViewById(R.id.layout_root));
        GridView gridview = (GridView) layout.findViewById(R.id.gridview);

        switch (id) {
            case SIGNATURE_ACTIVITY:

                callAllocationAdapter = new CallAllocationAdapter(this);
                gridview.setNumColumns(1);
                // Entry texts of the adapter; the listener compares the tapped entry with entry 0.
                String[] categoryContentCallClose = callAllocationAdapter.categoryContentAllocation;
                gridview.setAdapter(callAllocationAdapter);

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                        // == compares references, so position 0 always matches, and another
                        // position only if it holds the very same String object as entry 0.
                        if (categoryContentCallClose[position] == categoryContentCallClose[0]) {

                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();
                                Intent callinfo = new Intent(AllocationScreen.this, CallDetails.class);
                                // The row is identified through TinyDB POSITION, written by the
                                // list tap, and indexes the ticketNo array of the current load.
                                callinfo.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(callinfo);
                            } else {
                                dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                                builder.setMessage("Please Check Your Network Connection");
                                builder.setCancelable(false);

                                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                builder.show();
                            }
                        }

                    }
                });
                // Creating the Alert Dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
                alertDialogBuilder.setView(layout);
                dialog = alertDialogBuilder.create();
                // Transparent window background, so only the inflated layout's own drawing shows
                // around the grid.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            // Other ids clear the dialog field and return null.
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Back goes to the home screen through an ACTION_MAIN/CATEGORY_HOME intent instead of
     * finishing this activity, so the list stays in its task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Fetches one page from the SOAP service and stores it: onPreExecute shows a blocking progress
     * dialog, doInBackground sends the twelve parameters, and onPostExecute on the UI thread
     * parses the JSON, replaces allocationcalls and redraws through loadallocatelist. A new
     * instance is needed for every fetch.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        /**
         * Page requested by this task, kept so onPostExecute can label pageNo and tag the inserted
         * rows with it.
         */
        String pageNumber;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot close it; only onPostExecute dismisses it.
            progressDialogs = new ProgressDialog(AllocationScreen.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        /**
         * Runs off the UI thread. Any failure is printed and null is returned, which onPostExecute
         * then cannot parse.
         */
        @Override
        protected String doInBackground(String... f_url) {

            Connection userFunction = new Connection();
            String allocationresponse = null;
            try {
                System.out.println("URL = " + URL);
                // p_nmbr holds f_url[0], the guid, and is only printed.
                String p_nmbr = f_url[0].trim();
                for (int i = 0; i < f_url.length; i++) {
                    System.out.println("Pending " + f_url[i]);
                }
                System.out.println("Pending " + p_nmbr);
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", f_url[0]);
                request.addProperty("CallDtFrom", f_url[1]);
                request.addProperty("CallDtTo", f_url[2]);
                request.addProperty("callType", f_url[3]);
                request.addProperty("Field", f_url[4]);
                request.addProperty("WildCard", f_url[5]);
                request.addProperty("FieldText", f_url[6]);
                request.addProperty("DisplayCalls", f_url[7]);
                request.addProperty("PageNo", f_url[8]);
                request.addProperty("subcalltype", f_url[9]);
                request.addProperty("Address", f_url[10]);
                request.addProperty("Substatus", f_url[11]);
                pageNumber = f_url[8];

                // Connection.checkprogress performs the call with this action and the static URL;
                // its string result goes unchanged to onPostExecute.
                allocationresponse = userFunction.checkprogress(request, SOAP_ACTION_PENDING, URL);

                System.out.println("pending list RESULT = " + allocationresponse);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return allocationresponse;
        }

        /**
         * Three outcomes: a MyPendingList key stores and shows the page; an Exception key shows
         * the server message, with special handling for No Records to Display and Invalid Session;
         * a null or unparsable result ends in a catch that dismisses the progress dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // Local totalCalls shadows the field; the field is updated only when
                // loadallocatelist reads the stored rows.
                String totalCalls;
                JSONObject json = new JSONObject(result);
                if (json.has("MyPendingList")) {
                    // pageNo changes only on success, so a failed fetch leaves the previous page
                    // number in place and the next Next or Previous starts from it.
                    pageNo.setText(pageNumber);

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

                    JSONArray jPendingList = json.getJSONArray("MyPendingList");
                    // Result is the total call count and NoOfPages the page count; both are stored
                    // with every inserted row.
                    String result_count = json.getString("Result");
                    totalCalls = result_count;
                    String totalpage = json.getString("NoOfPages");
                    System.out.println("Got Pages " + totalpage);

                    // getString throws JSONException for any missing key, stopping the parse
                    // before the table is touched, so a malformed row leaves the stored page as it
                    // was.
                    for (int i = 0; i < jPendingList.length(); i++) {
                        JSONObject c = jPendingList.getJSONObject(i);
                        String tno = c.getString("TicketNo");
                        listTicketNumber.add(tno);
                        String act_date = c.getString("Activitydate");
                        list_act_date.add(act_date);
                        String atmid = c.getString("ATMID");
                        listATMId.add(atmid);
                        String bank = c.getString("Bank");
                        listBank.add(bank);
                        String calldate = c.getString("CallDate");
                        listCallDate.add(calldate);
                        String latitude = c.getString("Latitude");
                        listLatitude.add(latitude);
                        String longitude = c.getString("Longitude");
                        listLongitude.add(longitude);
                        String severity = c.getString("Severity");
                        listSeverity.add(severity);
                        String resTime = c.getString("ResponseTime");
                        listResTime.add(resTime);
                        String resolTime = c.getString("ResolutionTime");
                        listResolTime.add(resolTime);
                        String currentActivity = c.getString("CurrentActivity");
                        listCurrentActivity.add(currentActivity);
                        String lockActivity = c.getString("LockActivity");
                        listLockActivity.add(lockActivity);
                        String callAccepted = c.getString("CallAccepted");
                        listCallAccepted.add(callAccepted);
                        String callType = c.getString("CallType");
                        listCallType.add(callType);
                        String subcallType = c.getString("SubCallType");
                        String substatus = c.getString("Substatus");
                        String address = c.getString("Address");
                        listSubCallType.add(subcallType);
                        listSubStatus.add(substatus);
                        listAddress.add(address);
                        String ques_chk = c.getString("questcheck");
                        list_ques_chk.add(ques_chk);
                        String sp_req = c.getString("sparerequested");
                        list_sp_req_mdt.add(sp_req);
                    }

                    dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // DELETE without a WHERE clause removes every stored row, not only this page,
                    // so afterwards the table holds just the fetched rows.
                    String query = "DELETE FROM allocationcalls";
                    db.execSQL(query);

                    System.out.println("DB Delete Called");

                    // Each call is inserted with the requested page number, guid, the empty first
                    // stage and stage date, and the totals; index i keeps the columns of one call
                    // together.
                    for (int i = 0; i < listTicketNumber.size(); i++) {
                        pDB.insertAllocationEntry(pageNumber, guid, listTicketNumber.get(i), listATMId.get(i), listBank.get(i), listCallDate.get(i), listLatitude.get(i), listLongitude.get(i), listSeverity.get(i), listResTime.get(i), listResolTime.get(i), listCurrentActivity.get(i), listLockActivity.get(i), listCallAccepted.get(i), first_stage, first_stage_date, totalCalls, totalpage, listCallType.get(i), listSubCallType.get(i), listSubStatus.get(i), listAddress.get(i), list_ques_chk.get(i), list_sp_req_mdt.get(i), list_act_date.get(i));

                    }

                    // The screen is drawn from the table, not from the JSON lists, so the inserted
                    // values are what the user sees.
                    loadallocatelist(pageNumber);
                    SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                    // Counts stored rows with a non-empty Stage for the pending figure;
                    // showOfflineIcon runs next and its tbl_save_jobs count sets the final
                    // visibility of the strip.
                    Cursor c = db1.rawQuery("SELECT Count(*) FROM allocationcalls where Stage != '' ", null);
                    c.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + c.getInt(0));
                    if (c.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(c.getInt(0)));
                    } else {
                        llCloudSync.setVisibility(View.GONE);
                    }
                    c.close();
                    db1.close();
                    showOfflineIcon();
                    progressDialogs.dismiss();


                } else if (json.has("Exception")) {
                    String exception = json.getString("Exception");
                    // No Records to Display empties the list, zeroes the counters and deletes all
                    // stored rows, so later offline reads find nothing for any page.
                    if (exception.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);

                        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        String query = "DELETE FROM allocationcalls";
                        db.execSQL(query);
                        db.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    } else if (exception.equals("Invalid Session")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(AllocationScreen.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishingallact", "yes");
                                startActivity(intent);
                                Intent updt = new Intent(AllocationScreen.this, BackgroundService.class);
                                stopService(updt);
                                Intent attachService = new Intent(AllocationScreen.this, AttachmentSendingService.class);
                                stopService(attachService);
                                Intent updtChk = new Intent(AllocationScreen.this, ChkUpdatesService.class);
                                stopService(updtChk);
                                finish();

                                // commit writes synchronously, so the blank GUID is already saved
                                // when any screen next reads it.
                                SharedPreferences.Editor prefes = PreferenceManager.getDefaultSharedPreferences(AllocationScreen.this).edit();
                                prefes.putString("GUID", "");
                                prefes.commit();


                            }
                        });

                        builder.show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                    // Dismissed once for all three Exception outcomes.
                    progressDialogs.dismiss();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();

            }


        }

    }

    /**
     * Variant of LoadingProcess that draws the fetched page straight from the JSON without writing
     * the table or changing pageNo; it also requires HasCallYetTobeAccepted and runs updtStage
     * after a server-reported error.
     */
    public class RefreshProcess extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(AllocationScreen.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        @Override
        protected String doInBackground(String... f_url) {

            Connection userFunction = new Connection();
            String allocationresponse = null;
            try {
                System.out.println("URL   " + URL);
                // p_nmbr is f_url[0], the guid, and is only printed.
                String p_nmbr = f_url[0];
                System.out.println("Pending " + p_nmbr);
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", f_url[0]);
                request.addProperty("CallDtFrom", f_url[1]);
                request.addProperty("CallDtTo", f_url[2]);
                request.addProperty("callType", f_url[3]);
                request.addProperty("Field", f_url[4]);
                request.addProperty("WildCard", f_url[5]);
                request.addProperty("FieldText", f_url[6]);
                request.addProperty("DisplayCalls", f_url[7]);
                request.addProperty("PageNo", f_url[8]);
                request.addProperty("subcalltype", f_url[9]);
                request.addProperty("Address", f_url[10]);
                request.addProperty("Substatus", f_url[11]);

                allocationresponse = userFunction.checkprogress(request, SOAP_ACTION_PENDING, URL);

                System.out.println("pendinglist = " + allocationresponse);

            } catch (RuntimeException e) {
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection" + e, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection" + e, Toast.LENGTH_LONG).show();
            }
            return allocationresponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject json = new JSONObject(result);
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
                    listCallType.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();
                    listSubCallType.clear();
                    listSubStatus.clear();
                    listAddress.clear();
                    list_ques_chk.clear();
                    list_sp_req_mdt.clear();

                    JSONArray jPendingList = json.getJSONArray("MyPendingList");
                    String result_count = json.getString("Result");
                    String totalpage = json.getString("NoOfPages");
                    // Counters are set from the response before the rows are parsed, so a row that
                    // fails to parse still leaves the new totals on screen.
                    rec.setText(result_count);
                    viewTotalPage.setText(totalpage);

                    for (int i = 0; i < jPendingList.length(); i++) {
                        JSONObject c = jPendingList.getJSONObject(i);
                        String tno = c.getString("TicketNo");
                        listTicketNumber.add(tno);
                        String atmid = c.getString("ATMID");
                        listATMId.add(atmid);
                        String bank = c.getString("Bank");
                        listBank.add(bank);
                        String calldate = c.getString("CallDate");
                        listCallDate.add(calldate);
                        String latitude = c.getString("Latitude");
                        listLatitude.add(latitude);
                        String longitude = c.getString("Longitude");
                        listLongitude.add(longitude);
                        String severity = c.getString("Severity");
                        listSeverity.add(severity);
                        String resTime = c.getString("ResponseTime");
                        listResTime.add(resTime);
                        String resolTime = c.getString("ResolutionTime");
                        listResolTime.add(resolTime);
                        String currentActivity = c.getString("CurrentActivity");
                        listCurrentActivity.add(currentActivity);
                        String lockActivity = c.getString("LockActivity");
                        listLockActivity.add(lockActivity);
                        String callAccepted = c.getString("CallAccepted");
                        listCallAccepted.add(callAccepted);
                        String callType = c.getString("CallType");
                        listCallType.add(callType);
                        String subcallType = c.getString("SubCallType");
                        String substatus = c.getString("Substatus");
                        String address = c.getString("Address");
                        listSubCallType.add(subcallType);
                        listSubStatus.add(substatus);
                        listAddress.add(address);
                        String ques_chk = c.getString("questcheck");
                        list_ques_chk.add(ques_chk);
                        String sp_req = c.getString("sparerequested");
                        list_sp_req_mdt.add(sp_req);
                    }

                    System.out.println("Before Buzz");
                    // getString throws if HasCallYetTobeAccepted is missing, which skips drawing
                    // entirely; otherwise the value is only printed.
                    String hasCallYetTobeAccepted = json.getString("HasCallYetTobeAccepted");
                    System.out.println(" Buzz " + hasCallYetTobeAccepted);

                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    CallType= listCallType.toArray(new String[listCallType.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                    SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                    Address = listAddress.toArray(new String[listAddress.size()]);
                    QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                    SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

                    ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < ticketNo.length; i++) {
                        HashMap<String, String> post = new HashMap<String, String>();
                        post.put(KEY_ATMID, atmid[i]);
                        post.put(KEY_CALL_DATE, calldate[i]);
                        post.put(KEY_BANK, bank[i]);
                        post.put(KEY_SEVERITY, severity[i]);
                        post.put(KEY_RESPONSE_TIME, resTime[i]);
                        post.put(KEY_RESOLUTION_TIME, resolTime[i]);
                        post.put(KEY_CALLTYPE, CallType[i]);
                        System.out.println("Check = " + lockActivity[i]);
                        post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                        post.put(KEY_CALL_TICKET, ticketNo[i]);
                        post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                        System.out.println(" 6 Time ");
                        System.out.println("Call Accepted " + callAccepted[i]);
                        post.put(KEY_SUBCALLTYPE,SubCallType[i]);
                        post.put(KEY_SUBSTATUS,SubStatus[i]);
                        post.put(KEY_ADDRESS,Address[i]);
                        post.put(LATITUDE, latitude[i]);
                        post.put(LONGITUDE, longitude[i]);
                        posts.add(post);

                        // Recreated on every iteration over the same list; the instance left after
                        // the loop shows every row.
                        adapter = new AllocationCallsAdapter(AllocationScreen.this, posts);
                    }
                    mListView.setAdapter(adapter);


                    adapter.notifyDataSetChanged();
                    // Uses the same Stage count as LoadingProcess; showOfflineIcon then decides
                    // the strip's visibility.
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Cursor c = db.rawQuery("SELECT Count(*) FROM allocationcalls where Stage != '' ", null);
                    c.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + c.getInt(0));
                    if (c.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(c.getInt(0)));
                    } else {
                        llCloudSync.setVisibility(View.GONE);
                    }
                    db.close();
                    showOfflineIcon();
                    progressDialogs.dismiss();


                } else if (json.has("Exception")) {
                    String exception = json.getString("Exception");
                    if (exception.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);

                        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        String query = "DELETE FROM allocationcalls";
                        db.execSQL(query);
                        db.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    } else if (exception.equals("Invalid Session")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(AllocationScreen.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishingallact", "yes");
                                startActivity(intent);
                                Intent attachService = new Intent(AllocationScreen.this, AttachmentSendingService.class);
                                stopService(attachService);
                                Intent updt = new Intent(AllocationScreen.this, BackgroundService.class);
                                stopService(updt);
                                Intent updtChk = new Intent(AllocationScreen.this, ChkUpdatesService.class);
                                stopService(updtChk);
                                finish();

                                SharedPreferences.Editor prefes = PreferenceManager.getDefaultSharedPreferences(AllocationScreen.this).edit();
                                prefes.putString("GUID", "");
                                prefes.commit();
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllocationScreen.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                    progressDialogs.dismiss();
                    // Clears Call Rejected and Call Closed stages after any server error message,
                    // whichever kind it was.
                    updtStage();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Reloads one stored page: doInBackground reads the rows of page f_url[0] into the parallel
     * lists, and onPostExecute on the UI thread updates the counters and page label and, when rows
     * were found, rebuilds the arrays and adapter.
     */
    public class UpdateDBRecords extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        String pnumber;
        /**
         * Row count of the queried page, written in doInBackground and read in onPostExecute to
         * skip rebuilding when the page is empty.
         */
        int len = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show() throws WindowManager.BadTokenException when the activity window is no longer
            // valid; catching it lets the task go on without a visible dialog.
            try {
                progressDialogs = new ProgressDialog(AllocationScreen.this);
                progressDialogs.setMessage("Please wait...");
                progressDialogs.setCancelable(false);
                progressDialogs.setIndeterminate(true);
                progressDialogs.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cc = db.rawQuery("Select * from allocationcalls where PAGE_NUMBER = ?", new String[]{String.valueOf(f_url[0])});
            // Read before the try, so onPostExecute sees the count even if reading a row fails
            // afterwards.
            len = cc.getCount();
            try {
                System.out.println("Offline mode");
                if (cc.getCount() > 0) {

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

                    cc.moveToFirst();
                    while (!cc.isAfterLast()) {
                        totalCalls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                        total_Pages = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));
                        // Page number copied from the rows, so pageNo shows the page actually
                        // read.
                        pnumber = cc.getString(cc.getColumnIndex("PAGE_NUMBER"));
                        String o1 = cc.getString(cc.getColumnIndex("TICKET_NUMBER"));
                        String o2 = cc.getString(cc.getColumnIndex("ATM_ID"));
                        String o3 = cc.getString(cc.getColumnIndex("BANK_NAME"));
                        String o4 = cc.getString(cc.getColumnIndex("CALL_DATE"));
                        String o5 = cc.getString(cc.getColumnIndex("LATITUDE"));
                        String o6 = cc.getString(cc.getColumnIndex("LONGITUDE"));
                        String o7 = cc.getString(cc.getColumnIndex("SEVERITY"));
                        String o8 = cc.getString(cc.getColumnIndex("RES_TIME"));
                        String o9 = cc.getString(cc.getColumnIndex("RESOL_TIME"));
                        String o10 = cc.getString(cc.getColumnIndex("C_ACTIVITY"));
                        String o11 = cc.getString(cc.getColumnIndex("LOCK_ACTIVITY"));
                        String o12 = cc.getString(cc.getColumnIndex("CALL_ACCEPTED"));
                        String o13 = cc.getString(cc.getColumnIndex("CALL_TYPE"));
                        String o14 = cc.getString(cc.getColumnIndex("SUBCALL_TYPE"));
                        String o15 = cc.getString(cc.getColumnIndex("SUBSTATUS"));
                        String o16 = cc.getString(cc.getColumnIndex("ADDRESS"));
                        String o17 = cc.getString(cc.getColumnIndex("QUESTION_CHECK"));
                        String o18 = cc.getString(cc.getColumnIndex("SP_REQ"));
                        listTicketNumber.add(o1);
                        listATMId.add(o2);
                        listBank.add(o3);
                        listCallDate.add(o4);
                        listLatitude.add(o5);
                        listLongitude.add(o6);
                        listSeverity.add(o7);
                        listResTime.add(o8);
                        listResolTime.add(o9);
                        listCallType.add(o13);
                        listCurrentActivity.add(o10);
                        listLockActivity.add(o11);
                        listCallAccepted.add(o12);
                        listSubCallType.add(o14);
                        listSubStatus.add(o15);
                        listAddress.add(o16);
                        list_ques_chk.add(o17);
                        list_sp_req_mdt.add(o18);
                        cc.moveToNext();
                    }
                }
                cc.close();
                db.close();
            } catch (Exception e) {
                if (cc != null) {
                    cc.close();
                }
                if (db.isOpen()) {
                    db.close();
                }
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                // Counters and page label are set even when no rows were found, from the values
                // these fields already held.
                viewTotalPage.setText(total_Pages);
                rec.setText(totalCalls);
                pageNo.setText(pnumber);

                if (len > 0) {
                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    CallType= listCallType.toArray(new String[listCallType.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                    SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                    Address = listAddress.toArray(new String[listAddress.size()]);
                    QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                    SP_Req_Mdt = list_sp_req_mdt.toArray(new String[list_sp_req_mdt.size()]);

                    ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < ticketNo.length; i++) {
                        HashMap<String, String> post = new HashMap<String, String>();
                        post.put(KEY_ATMID, atmid[i]);
                        post.put(KEY_CALL_DATE, calldate[i]);
                        post.put(KEY_BANK, bank[i]);
                        post.put(KEY_SEVERITY, severity[i]);
                        post.put(KEY_RESPONSE_TIME, resTime[i]);
                        post.put(KEY_RESOLUTION_TIME, resolTime[i]);
                        post.put(KEY_CALLTYPE, CallType[i]);
                        post.put(KEY_LOCK_ACTIVITY, lockActivity[i]);
                        post.put(KEY_CALL_TICKET, ticketNo[i]);
                        post.put(KEY_CALL_ACCEPTED, callAccepted[i]);
                        post.put(KEY_SUBCALLTYPE,SubCallType[i]);
                        post.put(KEY_SUBSTATUS,SubStatus[i]);
                        post.put(KEY_ADDRESS,Address[i]);
                        post.put(LATITUDE, latitude[i]);
                        post.put(LONGITUDE, longitude[i]);
                        posts.add(post);

                        adapter = new AllocationCallsAdapter(AllocationScreen.this, posts);
                    }
                    mListView.setAdapter(adapter);


                    adapter.notifyDataSetChanged();
                }
                // Runs whether or not rows were found, so the sync strip always reflects
                // tbl_save_jobs after this task.
                showOfflineIcon();
                progressDialogs.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, update db server", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Blanks STAGE for rows in Call Rejected or Call Closed, so the Stage != '' counts in the
     * fetch tasks stop including them; errors are printed and ignored.
     */
    public void updtStage(){
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String deleteStage = "Update allocationcalls Set STAGE='' Where (STAGE='Call Rejected' OR STAGE='Call Closed') ";
            db.execSQL(deleteStage);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
