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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.apparcrm.adapter.CallAcceptedAdapter;
import com.obnedor.apparcrm.adapter.CallCloseAdapter;
import com.obnedor.apparcrm.adapter.CallRejectedAdapter;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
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
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Pending calls screen.
 * <p>
 * Paged list of pending calls. When online, a page is fetched from the server. When offline, or on
 * an "updateDB" broadcast, it is rebuilt from the local pendingcalls table. The ATM-ID filter
 * always reads locally.
 * <p>
 * The background tasks below fetch pending calls and questionnaire data from the server and
 * handle the results, keeping the current page in the local pendingcalls table.
 */
public class NewPendingCalls extends Activity {

    /**
     * These strings equal the extra names that the fromSearch branch of onCreate reads as literals
     * (callType, field, fieldText, fromDate, toDate, wildCard); displayCalls is not read there but
     * set to an empty string.
     */
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_DISPLAY_CALLS = "displayCalls";
    static final String KEY_FIELD = "field";
    static final String KEY_FIELD_TEXT = "fieldText";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_WILD_CARD = "wildCard";

    ProgressDialog progressDialog1;
    /**
     * Opened in onCreate and closed in onDestroy; LoadingProcess and RefreshProcess store the
     * cached page rows through its insertEntry, and SpareLoadingProcess stores spare rows through
     * insertSpareEntry.
     */
    PendingDBAapter pDB;
    /**
     * Opened in onCreate; questionnaire inserts each received question through it after emptying
     * tbl_questionnaire_list with a raw statement on the helper's database.
     */
    SyncDBAdapter syncDBAdapter;
    /**
     * guid is the session id sent as the first parameter of every server request; first_stage and
     * first_stage_date are set to empty in onCreate and passed for the stage columns of each row
     * the loaders cache; csTime receives the formatted time of the last row tap.
     */
    String tick, restimes, address, resoltimes, severities, callType,
            latitudes, longitudes, cactivity, lockactivities, guid, first_stage,
            first_stage_date, csTime, callAcceptString, uname,
            totalCalls;

    /**
     * Asked before each server request; a false answer sends onCreate to the cached page and sends
     * the buttons to a network-check dialog instead of a request.
     */
    ConnectionDetector cd;
    /**
     * Request code that links the requestPermissions call in MultiplePermissions to the matching
     * case in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    // JSON Node names
    private static final String TAG_QUESTION = "Question";
    /**
     * The questionnaire reply carries these same keys on each element of its Result array;
     * questionnaire reads them with literals, so a key change has to be made there as well.
     */
    private static final String TAG_QUESTION_CODE = "QuestCode";
    private static final String TAG_QUESTION_TYPE = "QuestionType";
    private static final String TAG_ANSWER_TYPE = "AnswerType";

    private static final String TAG_MANDATORY_VALUES = "Category";
    private static final String TAG_RESULT = "Result";

    /**
     * Built inside onCreate, registered with LocalBroadcastManager in onStart and unregistered in
     * onStop, so it rebuilds the list only while the screen is started.
     */
    BroadcastReceiver receiver;


    TimerTask scanTask;
    /**
     * App Indexing client built at the end of onCreate, connected in onStart and disconnected in
     * onStop; a view action is started and ended on it in the same two callbacks.
     */
    private GoogleApiClient client;


    /**
     * Only KEY_VISIBLE has an initial value. KEY_LANG takes the Language preference in onCreate;
     * KEY_VISIBLE becomes "1" after the minimise button and "0" after maximise. Being static, both
     * are shared with every instance and outlive this activity.
     */
    public static String KEY_LANG, KEY_VISIBLE = "0";

    /**
     * page_number is the page last loaded from the server by LoadingProcess or RefreshProcess, or
     * the pageno extra at creation; reload writes it back to the page label and UpdateFromDB
     * requests it again after a successful send.
     */
    String p_ticket, p_act, p_cact, p_loclat, p_loclong, page_number;
    /**
     * Keys of each row map handed to PendingCallsAdapter; the loaders in this file put values
     * under these same strings written as literals, so renaming a constant here does not change
     * the maps.
     */
    public static final String KEY_CALL_TICKET = "mCallticket";
    public static final String KEY_BANK = "mBank";
    public static final String KEY_ADDRESS = "mAddress";
    public static final String KEY_CALL_DATE = "mCallDate";
    public static final String KEY_RESPONSE_TIME = "mResponseTime";
    public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
    public static final String KEY_SEVERITY = "mSeverity";
    public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
    public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon"; // Icon to accept call
    public static final String KEY_ATMID = "mATMID";
    public static final String LATITUDE = "mLatitude";
    public static final String LONGITUDE = "mLongitude";
    public static final String KEY_CALLTYPE = "mCalltype";
    public static final String KEY_SUBCALLTYPE = "mSubCalltype";
    public static final String KEY_SUBSTATUS = "mSubstatus";
    public static final String KEY_FRCALLTYPE = "mFrCalltype";
    public static final String KEY_FRSUBCALLTYPE = "mFrSubCalltype";
    public static final String KEY_FRSUBSTATUS = "mFrSubstatus";

    final Handler handler = new Handler();
    /**
     * Used for every raw query and statement here; LoadingProcess, SpareLoadingProcess and the
     * no-records branch of RefreshProcess replace it with a new DatabaseHelper, and later reads go
     * through the newest one.
     */
    DatabaseHelper dbHelper;   // OBJECT OF DB HELPER CLASS

    /**
     * NAMESPACE is set from UrlDetails and URL from the URL_LINK preference in onCreate and
     * onResume, each time only when the preference is not empty. Both are static, so all task
     * classes here share them, and a value set by an earlier instance stays when the preference is
     * empty.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * Each METHOD_NAME_ is paired with the SOAP_ACTION_ of the same suffix: the request object is
     * built on the method name, and Connection.checkprogress receives the action and URL with it.
     * PENDING serves LoadingProcess and RefreshProcess, STATUS and REPAIR serve UpdateFromDB,
     * SPARE_REQ serves SpareLoadingProcess.
     */
    private static String METHOD_NAME_PENDING = "GetPendingCallNew";
    private static String METHOD_NAME_STATUS = "UpdateActivity";
    private static String METHOD_NAME_REPAIR = "RepairCompleted";
    private static String METHOD_NAME_SPARE_REQ = "GetSpareConsume";
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCallNew";
    private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
    private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
    private static String SOAP_ACTION_SPARE_REQ = "Synergy.CRM/GetSpareConsume";

    /**
     * Pair used by questionnaire; its request carries no properties at all.
     */
    private static String SOAP_ACTION_QUESTIONNAIRE = "Synergy.CRM/QuestDetail";
    private static String METHOD_NAME_QUESTIONNAIRE = "QuestDetail";


    /**
     * Request code for CaptureSignature, which entry 3 of menu 3 starts for a result.
     */
    public static final int SIGNATURE_ACTIVITY = 1;

    ImageButton min, max;
    boolean isOnCreateCalled = false;

    /**
     * Parallel arrays for the page on screen: index i of each describes the same call, in list
     * order, so the row position saved under POSITION picks the ticket, ATM id, call date, call
     * type and question flag that the menus pass on. Each loader rebuilds them from the list
     * fields below.
     */
    String[] ticketNo, atmid, bank, calldate, severity, lockActivity,
            latitude, longitude, callAccepted;

    /**
     * Used to check whether the GPS provider is on before most actions and to read the last known
     * position on a row tap.
     */
    LocationManager locationManager;
    /**
     * gps_enable, from GPS_Enable, lets showGPSDisabledAlertToUser open its dialog only when it
     * equals yes ignoring case; sCallRejected, from CallReject, chooses between menus 1 and 2;
     * sLatitude and sLongitude hold the position read on the last row tap.
     */
    String gps_enable, p_net, sLatitude, sLongitude, sCallRejected;

    String[] resTime, resolTime, CallType, SubCallType, SubStatus, Address, ResCategory, QuestionChk, SP_Req_Mdt;
    String[] list_Attchment;

    // Flag for Network connection
    Boolean isInternetPresent = false;
    /**
     * True means the next tap on the filter button shows the ATM-ID panel, false means the next
     * tap hides it; onCreate sets it true before attaching the toggle.
     */
    Boolean filter = false;

    /**
     * Working lists filled in lockstep, one entry per call in each, and cleared by a loader before
     * it refills them; the array fields are copied from them. The three Fr lists are not copied
     * into arrays: row maps read them with get(i), and loadallocatelist neither clears nor fills
     * them.
     */
    ArrayList<String> list_ques_chk = new ArrayList<String>();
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
    ArrayList<String> listCallType = new ArrayList<String>();
    ArrayList<String> listSubCallType = new ArrayList<String>();
    ArrayList<String> listSubStatus = new ArrayList<String>();
    ArrayList<String> listResCategory = new ArrayList<String>();
    ArrayList<String> listAddress = new ArrayList<String>();
    ArrayList<String> listFrCallType = new ArrayList<String>();
    ArrayList<String> listFrSubCallType = new ArrayList<String>();
    ArrayList<String> listFrSubStatus = new ArrayList<String>();
    ArrayList<String> list_sp_req_mdt = new ArrayList<String>();
    ArrayList<String> list_act_date = new ArrayList<String>();
    ArrayList<String> listAttachment = new ArrayList<String>();

    /**
     * Current activity of each call on the page; a row tap compares its entry with "Call Accepted"
     * to choose which menu to build.
     */
    String[] cAct;
    /**
     * Offset in milliseconds read from the DATE preference on each row tap and added to the device
     * time before formatting.
     */
    long gotDateMills;

    /**
     * Filter criteria sent with every page request: taken from the intent in the fromSearch
     * branch, empty otherwise, and reset to empty by RefreshProcess so later page loads are
     * unfiltered.
     */
    String displayCalls, field, fieldText, wildCard, fromDate, toDate;

    UrlDetails urls11;
    /**
     * Carries POSITION, the tapped row, from the row-tap listener to the menu handlers, stored as
     * a string and parsed back with Integer.parseInt.
     */
    TinyDB tinyDB;
    ListView mListView;

    EditText etFilterRecords;
    Button btnFilterRecords;
    /**
     * llFilterRecods is the ATM-ID filter panel that btnFilterRecords toggles; llCloudSync shows,
     * through tvPendingForUpdate, how many saved jobs or staged calls still wait to be sent.
     */
    LinearLayout llFilterRecods, llCloudSync;
    /**
     * pageNo is read as the current page by the next and previous buttons, the offline branch, the
     * updateDB receiver, reload and the menus; viewTotalPage holds the page count that caps next,
     * and rec the total number of calls.
     */
    TextView pageNo, viewTotalPage, tvPendingForUpdate, rec;
    Button previous, next;
    /**
     * The menu built by the latest onCreateDialog; null before the first menu is built and after
     * an unknown id, which onPause and onResume cover by catching NullPointerException. Menu
     * listeners read this field at tap time.
     */
    Dialog dialog;
    CallAcceptedAdapter callAcceptedAdapter;
    PendingCallsAdapter adapter;
    CallCloseAdapter callCloseAdapter;
    CallRejectedAdapter callRejectedAdapter;

    /**
     * total_Pages and totalCalls take the TOTAL_PAGES and TOTAL_CALLS values of the rows a loader
     * last read; type comes from the TYPE preference and decides which close screen menu 3 opens.
     */
    String atm, banks, calldates, subcallType, substatus, type, uniqueId,
            currentDateTimeString, p_traceMethod, total_Pages;
    String col1, col2, col3, col4, col5, col6;

    // Starts the attachment upload and update check services when triggered
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        // Registered in onCreate for boot-completed and connectivity-change broadcasts and
        // unregistered in onDestroy, so the two services are started again on each connectivity
        // change while this activity exists.
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Log.e("Update Receiver", "Broadcast Receiver Started");


            Intent i = new Intent(context, AttachmentSendingService.class);
            context.startService(i);

            // From Android O a service started through startForegroundService has to call
            // startForeground shortly after it starts; older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ChkUpdatesService.class));
            } else {
                context.startService(new Intent(context, ChkUpdatesService.class));
            }

        }
    };

    /**
     * Sets up views, helpers and preferences, then either requests a page from the server or shows
     * the cached page, and finally attaches listeners, starts background services and registers
     * broadReceiver. Everything from the session check on runs in one try whose catch passes the
     * failure on through rethrow, so setup errors surface unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pending_calls_listview_activity);

        // Register this activity so it can be finished together with the others
        FinishAllActivity.finishActivity.add(NewPendingCalls.this);

        // Request runtime permissions on Android M and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }

        System.out.println("OnCreate is Called");
        cd = new ConnectionDetector(getApplicationContext());

        mListView = (ListView) findViewById(R.id.calllistview);
        urls11 = new UrlDetails();
        NAMESPACE = urls11.getNameSpace();

        tinyDB = new TinyDB(NewPendingCalls.this);

        // Helper for raw queries and statements on pendingcalls, tbl_save_jobs and the other
        // tables; pDB and syncDBAdapter are opened separately just below.
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(NewPendingCalls.this);
        pDB.open();

        syncDBAdapter = new SyncDBAdapter(NewPendingCalls.this);
        syncDBAdapter.open();

        max = (ImageButton) findViewById(R.id.maximise);
        min = (ImageButton) findViewById(R.id.minimise);
        first_stage_date = "";
        first_stage = "";
        previous = (Button) findViewById(R.id.button_Previous);
        rec = (TextView) findViewById(R.id.records);
        viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
        next = (Button) findViewById(R.id.button_Next);
        pageNo = (TextView) findViewById(R.id.text_Pno);
        tvPendingForUpdate = (TextView)findViewById(R.id.tvPendingForUpdate);
        llCloudSync = (LinearLayout)findViewById(R.id.llCloudSycn);
        etFilterRecords = (EditText)findViewById(R.id.tvFilterATMID);
        btnFilterRecords = (Button)findViewById(R.id.btnFilter);
        llFilterRecods = (LinearLayout)findViewById(R.id.llFilterATMID);
        Button ref = (Button) findViewById(R.id.ref);

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(NewPendingCalls.this);

        // Use the service URL stored in preferences when one is present
        String mURL = pref.getString("URL_LINK","");
        // When the preference is empty URL keeps its current static value, which an earlier
        // instance may have set.
        if (!mURL.equalsIgnoreCase("")) {
            URL = mURL;
        }

        // setContentView has already run, so text already set on the inflated layout does not
        // change with the locale applied here.
        KEY_LANG = pref.getString("Language","");
        setLocale(KEY_LANG);

        // An empty preference leaves guid unset; the check below then starts the login screen.
        String mGUID = pref.getString("GUID", "");
        if (!mGUID.equalsIgnoreCase("")) {
            guid = mGUID.trim();
        }

        // These preferences are read once here; onResume rereads URL_LINK, GUID and GPS_Enable but
        // not CallReject or TYPE.
        uname = pref.getString("Username", "");
        gps_enable = pref.getString("GPS_Enable", "");
        sCallRejected = pref.getString("CallReject", "");
        type = pref.getString("TYPE", "");

        Log.i("Type", "type = " + type);
        Log.i("Call Rejected", "Is called sCallRejected=" + sCallRejected);

        // Checked at startup so the GPS dialog can appear before any list is shown.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        // The login screen is started, and the setup below still runs afterwards.
        if (mGUID.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.your_session_was_logged_out_please_login,
                    Toast.LENGTH_SHORT).show();

            Intent intent2 = new Intent(NewPendingCalls.this, LoginActivity.class);
            startActivity(intent2);
        }

        // With filter true the first tap on the filter button shows the panel.
        isOnCreateCalled = true;
        filter = true;
        try {

            // A fromSearch extra carries the search criteria; without it all criteria are empty
            // and the page comes from the pageno extra.
            if (getIntent().hasExtra("fromSearch")) {
                System.out.println("From Search");
                page_number = getIntent().getStringExtra("pageno");
                pageNo.setText(page_number);
                fromDate = getIntent().getStringExtra("fromDate");
                toDate = getIntent().getStringExtra("toDate");
                callType = getIntent().getStringExtra("callType");
                field = getIntent().getStringExtra("field");
                wildCard = getIntent().getStringExtra("wildCard");
                fieldText = getIntent().getStringExtra("fieldText");
                displayCalls = "";
                getIntent().getStringExtra("value_frm");

                // These extra names equal KEY_SUBCALLTYPE, KEY_SUBSTATUS and KEY_ADDRESS.
                subcallType = getIntent().getStringExtra("mSubCalltype");
                substatus = getIntent().getStringExtra("mSubstatus");
                address = getIntent().getStringExtra("mAddress");


                // Twelve entries in the order LoadingProcess maps onto SOAP properties; the page
                // slot is "1" whatever pageno said, and LoadingProcess sets the label to it once
                // the reply arrives.
                String[] params = new String[]{guid, fromDate, toDate, callType,
                        field, wildCard, fieldText, displayCalls, "1",subcallType,address,substatus};
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // execute runs AsyncTasks one after another on a shared serial executor, so
                    // questionnaire's network call starts only after LoadingProcess's has
                    // returned.
                    new LoadingProcess().execute(params);
                    new questionnaire().execute();


                    if (new LoadingProcess().getStatus() == AsyncTask.Status.FINISHED) {
                        Toast.makeText(getApplicationContext(), R.string.async_task_finsihed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.async_task_running,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Nothing is loaded here; onResume's reload still shows any cached rows for
                    // the label's page.
                    Toast.makeText(
                            getApplicationContext(),
                            R.string.could_not_connect_to_server_please_verify_internet_connectivity,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                System.out.println("From Login");

                // The pageno extra names the page to request online or to read from the cache
                // offline.
                page_number = getIntent().getStringExtra("pageno");
                pageNo.setText(page_number);
                fromDate = "";
                toDate = "";
                callType = "";
                field = "";
                wildCard = "";
                fieldText = "";
                displayCalls = "";
                subcallType="";
                substatus="";
                address="";

                System.out.println("Entered");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                    Cursor c = db_plugin.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'", null);

                    try {
                        // Same parameter order as the search branch, with the page from the intent
                        // and all criteria empty.
                        String[] params = new String[]{guid, fromDate, toDate, callType,
                                field, wildCard, fieldText, displayCalls, page_number,subcallType,address,substatus};
                        System.out.println("Online mode");
                        new LoadingProcess().execute(params);
                        new questionnaire().execute();

                    } catch (Exception e) {
                    } finally {
                        c.close();
                        db_plugin.close();
                    }

                } else {

                    // Offline the page named by the label is read from the cache; after a load the
                    // table holds only the page last received, so a different page number finds no
                    // rows and the list stays empty.
                    SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                    Cursor c = db_plugin.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                            new String[]{pageNo.getText().toString().trim()});
                    try {
                        System.out.println("Offline mode");
                        if (c.getCount() > 0) {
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
                            listFrCallType.clear();
                            listFrSubCallType.clear();
                            listFrSubStatus.clear();
                            c.moveToFirst();

                            while (!c.isAfterLast()) {
                                // Rows stored by LoadingProcess or RefreshProcess all carry the
                                // totals of the reply that stored them, so keeping the last row's
                                // values gives the same result as the first.
                                String mTotalCalls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
                                String mTotalPages = c.getString(c.getColumnIndex("TOTAL_PAGES"));
                                rec.setText(mTotalCalls);
                                viewTotalPage.setText(mTotalPages);
                                total_Pages = mTotalPages;
                                totalCalls = mTotalCalls;

                                String ticket_no = c.getString(c.getColumnIndex("TICKET_NUMBER"));
                                String atm_id = c.getString(c.getColumnIndex("ATM_ID"));
                                String bank_name = c.getString(c.getColumnIndex("BANK_NAME"));
                                String call_date = c.getString(c.getColumnIndex("CALL_DATE"));
                                String lat = c.getString(c.getColumnIndex("LATITUDE"));
                                String lon = c.getString(c.getColumnIndex("LONGITUDE"));
                                String severity = c.getString(c.getColumnIndex("SEVERITY"));
                                String r_time = c.getString(c.getColumnIndex("RES_TIME"));
                                String res_time = c.getString(c.getColumnIndex("RESOL_TIME"));
                                String caction = c.getString(c.getColumnIndex("C_ACTIVITY"));
                                String la = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
                                String callAccept = c.getString(c.getColumnIndex("CALL_ACCEPTED"));

                                String mCallType = c.getString(c.getColumnIndex("CALL_TYPE"));
                                String mSubCallType = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
                                String mSubStatus = c.getString(c.getColumnIndex("SUBSTATUS"));
                                String mAddress = c.getString(c.getColumnIndex("ADDRESS"));

                                String mQue_Check = c.getString(c.getColumnIndex("QUESTION_CHECK"));

                                String mFrCallType = c.getString(c.getColumnIndex("FR_CALL_TYPE"));
                                String mFrSubCallType= c.getString(c.getColumnIndex("FR_SUBCALL_TYPE"));
                                String mFrSubStatus = c.getString(c.getColumnIndex("FR_SUBSTATUS"));

                                listTicketNumber.add(ticket_no);
                                listATMId.add(atm_id);
                                listBank.add(bank_name);
                                listCallDate.add(call_date);
                                listLatitude.add(lat);
                                listLongitude.add(lon);
                                listSeverity.add(severity);
                                listResTime.add(r_time);
                                listResolTime.add(res_time);
                                listCallType.add(mCallType);
                                listCurrentActivity.add(caction);
                                listLockActivity.add(la);
                                listCallAccepted.add(callAccept);
                                listSubCallType.add(mSubCallType);
                                listSubStatus.add(mSubStatus);
                                listAddress.add(mAddress);
                                list_ques_chk.add(mQue_Check);
                                listFrCallType.add(mFrCallType);
                                listFrSubCallType.add(mFrSubCallType);
                                listFrSubStatus.add(mFrSubStatus);

                                c.moveToNext();
                            }

                            // toArray with a presized array fills and returns that array; each
                            // array field is replaced by a new one for this page.
                            ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                            atmid = listATMId.toArray(new String[listATMId.size()]);
                            bank = listBank.toArray(new String[listBank.size()]);
                            calldate = listCallDate.toArray(new String[listCallDate.size()]);
                            latitude = listLatitude.toArray(new String[listLatitude.size()]);
                            longitude = listLongitude.toArray(new String[listLongitude.size()]);
                            severity = listSeverity.toArray(new String[listSeverity.size()]);
                            resTime = listResTime.toArray(new String[listResTime.size()]);
                            resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                            CallType = listCallType.toArray(new String[listCallType.size()]);
                            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                            SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                            SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                            Address = listAddress.toArray(new String[listAddress.size()]);
                            QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

                            ArrayList<HashMap<String, String>> mainOfflineData11 = new ArrayList<HashMap<String, String>>();

                            // One map per call in cursor order, so list position i matches index i
                            // of the arrays the menus read.
                            for (int i = 0; i < ticketNo.length; i++) {
                                HashMap<String, String> details11 = new HashMap<>();
                                details11.put("mATMID", atmid[i]);
                                details11.put("mCallDate", calldate[i]);
                                details11.put("mBank", bank[i]);
                                details11.put("mSeverity", severity[i]);
                                details11.put("mResponseTime", resTime[i]);
                                details11.put("mResolutionTime", resolTime[i]);
                                details11.put("mCalltype", CallType[i]);
                                details11.put("mLockActivity", lockActivity[i]);
                                details11.put("mCallAcceptedIcon", callAccepted[i]);

                                details11.put("mSubCalltype", SubCallType[i]);
                                details11.put("mSubstatus", SubStatus[i]);
                                details11.put("mAddress", Address[i]);
                                details11.put("mLatitude", latitude[i]);
                                details11.put("mLongitude", longitude[i]);
                                details11.put("mFrCalltype", listFrCallType.get(i));
                                details11.put("mFrSubCalltype", listFrSubCallType.get(i));
                                details11.put("mFrSubstatus", listFrSubStatus.get(i));

                                mainOfflineData11.add(details11);
                            }
                            // A new adapter per rebuild means no rows from the previous page
                            // remain.
                            adapter = new PendingCallsAdapter(NewPendingCalls.this, mainOfflineData11);
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        System.out.println("SQLite Db Exception " + e);
                    } finally {
                        c.close();
                        db_plugin.close();
                    }
                }
            }

            // Shows or hides the sync panel from tbl_save_jobs before any listener can run.
            showOfflineIcon();

            // Minimise stores "1" in the static KEY_VISIBLE, swaps the two icons and asks the
            // adapter to redraw; before any list has been shown adapter is null and the
            // NullPointerException is only printed.
            min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        NewPendingCalls.KEY_VISIBLE = "1";
                        min.setBackground(getResources().getDrawable(R.drawable.icon_minimise_active));
                        max.setBackground(getResources().getDrawable(R.drawable.icon_maximise));
                        adapter.notifyDataSetChanged();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Mirror of the minimise listener, storing "0" and swapping the icons the other way.
            max.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        NewPendingCalls.KEY_VISIBLE = "0";
                        max.setBackground(getResources().getDrawable(R.drawable.icon_maximise_active));
                        min.setBackground(getResources().getDrawable(R.drawable.icon_minimise));
                        adapter.notifyDataSetChanged();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Receiver that reloads the current page from the local database
            receiver = new BroadcastReceiver() {
                // Rebuilds the shown page from the cache when the updateDB message arrives, then
                // refreshes the sync panel and clears rejected or closed stages.
                @Override
                public void onReceive(Context context, Intent intent) {

                    String res = intent.getStringExtra("updateDB");

                    // Only an updateDB value triggers the rebuild; any other value skips it, while
                    // showOfflineIcon and updtStage below still run.
                    if (res.equals("updateDB")) {
                        System.out.println("Reciever callled");
                        SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                        Cursor c = db_plugin.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                                new String[]{pageNo.getText().toString().trim()});
                        try {
                            System.out.println("Offline mode");

                            if (c.getCount() > 0) {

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
                                listFrCallType.clear();
                                listFrSubCallType.clear();
                                listFrSubStatus.clear();


                                c.moveToFirst();

                                while (!c.isAfterLast()) {
                                    String mTotalCalls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
                                    String mTotalPages = c.getString(c.getColumnIndex("TOTAL_PAGES"));
                                    rec.setText(mTotalCalls);
                                    viewTotalPage.setText(mTotalPages);
                                    total_Pages = mTotalPages;
                                    totalCalls = mTotalCalls;

                                    String ticket_no = c.getString(c.getColumnIndex("TICKET_NUMBER"));
                                    String atm_id = c.getString(c.getColumnIndex("ATM_ID"));
                                    String bank_name = c.getString(c.getColumnIndex("BANK_NAME"));
                                    String call_date = c.getString(c.getColumnIndex("CALL_DATE"));
                                    String lat = c.getString(c.getColumnIndex("LATITUDE"));
                                    String lon = c.getString(c.getColumnIndex("LONGITUDE"));
                                    String severity = c.getString(c.getColumnIndex("SEVERITY"));
                                    String r_time = c.getString(c.getColumnIndex("RES_TIME"));
                                    String res_time = c.getString(c.getColumnIndex("RESOL_TIME"));
                                    String caction = c.getString(c.getColumnIndex("C_ACTIVITY"));
                                    String la = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
                                    String callAccept = c.getString(c.getColumnIndex("CALL_ACCEPTED"));

                                    String mCallType = c.getString(c.getColumnIndex("CALL_TYPE"));
                                    String mSubCallType = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
                                    String mSubStatus = c.getString(c.getColumnIndex("SUBSTATUS"));
                                    String mAddress = c.getString(c.getColumnIndex("ADDRESS"));

                                    String mQue_Check = c.getString(c.getColumnIndex("QUESTION_CHECK"));

                                    String mFrCallType = c.getString(c.getColumnIndex("FR_CALL_TYPE"));
                                    String mFrSubCallType= c.getString(c.getColumnIndex("FR_SUBCALL_TYPE"));
                                    String mFrSubStatus = c.getString(c.getColumnIndex("FR_SUBSTATUS"));

                                    listTicketNumber.add(ticket_no);
                                    listATMId.add(atm_id);
                                    listBank.add(bank_name);
                                    listCallDate.add(call_date);
                                    listLatitude.add(lat);
                                    listLongitude.add(lon);
                                    listSeverity.add(severity);
                                    listResTime.add(r_time);
                                    listResolTime.add(res_time);
                                    listCallType.add(mCallType);
                                    listCurrentActivity.add(caction);
                                    listLockActivity.add(la);
                                    listCallAccepted.add(callAccept);
                                    listSubCallType.add(mSubCallType);
                                    listSubStatus.add(mSubStatus);
                                    listAddress.add(mAddress);
                                    list_ques_chk.add(mQue_Check);
                                    listFrCallType.add(mFrCallType);
                                    listFrSubCallType.add(mFrSubCallType);
                                    listFrSubStatus.add(mFrSubStatus);

                                    c.moveToNext();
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
                                CallType = listCallType.toArray(new String[listCallType.size()]);
                                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                                SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                                SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                                Address = listAddress.toArray(new String[listAddress.size()]);
                                QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

                                ArrayList<HashMap<String, String>> mainOfflineData11 = new ArrayList<HashMap<String, String>>();

                                for (int i = 0; i < ticketNo.length; i++) {
                                    HashMap<String, String> details11 = new HashMap<>();
                                    details11.put("mATMID", atmid[i]);
                                    details11.put("mCallDate", calldate[i]);
                                    details11.put("mBank", bank[i]);
                                    details11.put("mSeverity", severity[i]);
                                    details11.put("mResponseTime", resTime[i]);
                                    details11.put("mResolutionTime", resolTime[i]);
                                    details11.put("mCalltype", CallType[i]);
                                    details11.put("mLockActivity", lockActivity[i]);
                                    details11.put("mCallAcceptedIcon", callAccepted[i]);

                                    details11.put("mSubCalltype", SubCallType[i]);
                                    details11.put("mSubstatus", SubStatus[i]);
                                    details11.put("mAddress", Address[i]);
                                    details11.put("mLatitude", latitude[i]);
                                    details11.put("mLongitude", longitude[i]);
                                    details11.put("mFrCalltype", listFrCallType.get(i));
                                    details11.put("mFrSubCalltype", listFrSubCallType.get(i));
                                    details11.put("mFrSubstatus", listFrSubStatus.get(i));

                                    mainOfflineData11.add(details11);
                                }
                                adapter = new PendingCallsAdapter(NewPendingCalls.this, mainOfflineData11);
                                mListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty cached page clears the list and shows 0 calls on 1
                                // page.
                                mListView.setAdapter(null);
                                System.out.println("No records");
                                rec.setText("0");
                                viewTotalPage.setText("1");
                            }
                        } catch (Exception e) {
                            System.out.println("SQLite Db Exception " + e);
                        } finally {
                            c.close();
                            db_plugin.close();
                        }

                    }

                    showOfflineIcon();
                    // Runs after the rebuild, so the rows just read still had their stage; once
                    // cleared, a tap on those tickets no longer finds them rejected or closed and
                    // opens a menu.
                    updtStage();

                }
            };

            btnFilterRecords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the panel: filter false hides it and sets true; filter true shows it
                    // and sets false.
                    if (!filter) {
                        llFilterRecods.setVisibility(View.GONE);
                        filter = true;

                    } else if(filter){
                        llFilterRecods.setVisibility(View.VISIBLE);
                        filter = false;

                    }
                }
            });

            etFilterRecords.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                              int i2) {

                }

                // Runs after each edit and searches the whole cached table rather than only the
                // label's page; after a load those are the same rows.
                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    try {
                        // This outer try only forwards failures through rethrow; the inner finally
                        // closes the cursor and database.
                        SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();

                        Cursor c = null;
                        // Empty text lists every cached row. Otherwise the distinct query returns
                        // rows whose ATM_ID contains the text anywhere, since the pattern wraps it
                        // in %: typing 12 matches A12B and 120. SQLite's LIKE ignores case for
                        // ASCII letters by default.
                        if(s.toString().trim().equals("")){
                                c = db_plugin.rawQuery("Select * from pendingcalls",null);

                        }else{
                            c =  db_plugin.query(true,"pendingcalls",null,
                                    "ATM_ID LIKE ?",new String[] {"%"+s.toString().trim()+"%"},null,null,null,null);
                        }

                        try {
                            System.out.println("Offline mode");
                            // When nothing matches, the list and counters keep what they showed
                            // before the edit.
                            if (c.getCount() > 0) {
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
                                listFrCallType.clear();
                                listFrSubCallType.clear();
                                listFrSubStatus.clear();

                                c.moveToFirst();

                                while (!c.isAfterLast()) {
                                    String mTotalCalls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
                                    String mTotalPages = c.getString(c.getColumnIndex("TOTAL_PAGES"));
                                    // With an empty filter the counter shows the server total
                                    // stored on the rows; with text it shows the number of
                                    // matches, so 3 matching rows show "3".
                                    if (s.toString().trim().equals("")) {
                                        rec.setText(mTotalCalls);
                                    } else {
                                        rec.setText(Integer.toString(c.getCount()));
                                    }
                                    viewTotalPage.setText(mTotalPages);
                                    total_Pages = mTotalPages;
                                    totalCalls = mTotalCalls;


                                    String ticket_no = c.getString(c.getColumnIndex("TICKET_NUMBER"));
                                    String atm_id = c.getString(c.getColumnIndex("ATM_ID"));
                                    String bank_name = c.getString(c.getColumnIndex("BANK_NAME"));
                                    String call_date = c.getString(c.getColumnIndex("CALL_DATE"));
                                    String lat = c.getString(c.getColumnIndex("LATITUDE"));
                                    String lon = c.getString(c.getColumnIndex("LONGITUDE"));
                                    String severity = c.getString(c.getColumnIndex("SEVERITY"));
                                    String r_time = c.getString(c.getColumnIndex("RES_TIME"));
                                    String res_time = c.getString(c.getColumnIndex("RESOL_TIME"));
                                    String caction = c.getString(c.getColumnIndex("C_ACTIVITY"));
                                    String la = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
                                    String callAccept = c.getString(c.getColumnIndex("CALL_ACCEPTED"));

                                    String mCallType = c.getString(c.getColumnIndex("CALL_TYPE"));
                                    String mSubCallType = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
                                    String mSubStatus = c.getString(c.getColumnIndex("SUBSTATUS"));
                                    String mAddress = c.getString(c.getColumnIndex("ADDRESS"));

                                    String mQue_Check = c.getString(c.getColumnIndex("QUESTION_CHECK"));

                                    String mFrCallType = c.getString(c.getColumnIndex("FR_CALL_TYPE"));
                                    String mFrSubCallType= c.getString(c.getColumnIndex("FR_SUBCALL_TYPE"));
                                    String mFrSubStatus = c.getString(c.getColumnIndex("FR_SUBSTATUS"));

                                    listTicketNumber.add(ticket_no);
                                    listATMId.add(atm_id);
                                    listBank.add(bank_name);
                                    listCallDate.add(call_date);
                                    listLatitude.add(lat);
                                    listLongitude.add(lon);
                                    listSeverity.add(severity);
                                    listResTime.add(r_time);
                                    listResolTime.add(res_time);
                                    listCallType.add(mCallType);
                                    listCurrentActivity.add(caction);
                                    listLockActivity.add(la);
                                    listCallAccepted.add(callAccept);
                                    listSubCallType.add(mSubCallType);
                                    listSubStatus.add(mSubStatus);
                                    listAddress.add(mAddress);
                                    list_ques_chk.add(mQue_Check);
                                    listFrCallType.add(mFrCallType);
                                    listFrSubCallType.add(mFrSubCallType);
                                    listFrSubStatus.add(mFrSubStatus);

                                    c.moveToNext();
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
                                CallType = listCallType.toArray(new String[listCallType.size()]);
                                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                                SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                                SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                                Address = listAddress.toArray(new String[listAddress.size()]);
                                QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

                                ArrayList<HashMap<String, String>> mainOfflineData11 = new ArrayList<HashMap<String, String>>();

                                for (int i3 = 0; i3 < ticketNo.length; i3++) {
                                    HashMap<String, String> details11 = new HashMap<>();
                                    details11.put("mATMID", atmid[i3]);
                                    details11.put("mCallDate", calldate[i3]);
                                    details11.put("mBank", bank[i3]);
                                    details11.put("mSeverity", severity[i3]);
                                    details11.put("mResponseTime", resTime[i3]);
                                    details11.put("mResolutionTime", resolTime[i3]);
                                    details11.put("mCalltype", CallType[i3]);
                                    System.out.println("Check = " + lockActivity[i3]);
                                    details11.put("mLockActivity", lockActivity[i3]);
                                    details11.put("mCallAcceptedIcon", callAccepted[i3]);

                                    details11.put("mSubCalltype", SubCallType[i3]);
                                    details11.put("mSubstatus", SubStatus[i3]);
                                    details11.put("mAddress", Address[i3]);
                                    details11.put("mLatitude", latitude[i3]);
                                    details11.put("mLongitude", longitude[i3]);
                                    details11.put("mFrCalltype", listFrCallType.get(i3));
                                    details11.put("mFrSubCalltype", listFrSubCallType.get(i3));
                                    details11.put("mFrSubstatus", listFrSubStatus.get(i3));

                                    System.out.println(" 1 Time ");

                                    System.out.println("Call Accepted " + callAccepted[i3]);
                                    mainOfflineData11.add(details11);
                                    System.out.println("/n Offline " + mainOfflineData11);
                                    // The adapter is rebuilt each iteration around the same
                                    // growing list, so the one left after the loop holds every
                                    // matched row.
                                    adapter = new PendingCallsAdapter(NewPendingCalls.this, mainOfflineData11);
                                }
                                System.out.println("/n Offline " + mainOfflineData11);

                                mListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            System.out.println("SQLite Db Exception " + e);
                        } finally {
                            c.close();
                            db_plugin.close();
                        }
                    }catch (Exception ex){
                        // rethrow passes the failure to the caller of onTextChanged unchanged,
                        // whether checked or not.
                        throw rethrow(ex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Next asks the server for the following page when online, within the page count
            // shown.
            next.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    try {

                        // A label that is not a number throws NumberFormatException, caught below
                        // with a toast.
                        int n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
                        n_pageNo++;
                        int n_viewTotalPage = Integer.parseInt(viewTotalPage.getText().toString());
                        if(!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            showGPSDisabledAlertToUser();
                        }
                        isInternetPresent = cd.isConnectingToInternet();
                        if(isInternetPresent) {
                            // Example: label 2 of 3 pages gives 3, which is requested; label 3 of
                            // 3 gives 4, which is refused with a toast.
                            if (n_pageNo > n_viewTotalPage) {
                                Toast.makeText(getApplicationContext(), R.string.sorry_you_cannot_move_further,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The current criteria go with the new page, so paging stays
                                // within a search's results.
                                String[] params = new String[]{guid, fromDate,
                                        toDate, callType, field, wildCard, fieldText,
                                        displayCalls, Integer.toString(n_pageNo),subcallType,address,substatus};
                                new LoadingProcess().execute(params);
                                new questionnaire().execute();

                            }
                        }else{
                            final AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                            builder.setMessage(R.string.please_check_your_network_connection);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                            builder.show();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Previous asks for the page before the label's page when online.
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int n_pageNo = Integer
                                .parseInt(pageNo.getText().toString().trim());

                        System.out.println("n_pageNo = " + n_pageNo);
                        n_pageNo--;
                        if(!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            showGPSDisabledAlertToUser();
                        }
                        // Example: label 3 gives 2, which is requested; label 1 gives 0, which is
                        // refused with a toast and never reaches the network check.
                        if (n_pageNo >= 1) {
                            System.out.println("added n_pageNo = " + n_pageNo);
                            isInternetPresent = cd.isConnectingToInternet();
                            if(isInternetPresent) {
                                String[] params = new String[]{guid, fromDate,
                                        toDate, callType, field, wildCard, fieldText,
                                        displayCalls, Integer.toString(n_pageNo),subcallType,address,substatus};
                                new LoadingProcess().execute(params);
                                new questionnaire().execute();

                            }else{
                                final AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                                builder.setMessage(R.string.please_check_your_network_connection);
                                builder.setCancelable(false);
                                builder.setNeutralButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                builder.show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.sorry_you_cannot_move_further,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Refresh reloads page 1 with no criteria, but only when no saved jobs are queued in
            // tbl_save_jobs.
            ref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (!locationManager
                                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                showGPSDisabledAlertToUser();
                            }

                            System.out.println("Refreshed");

                            // Refresh only when no saved jobs are waiting in tbl_save_jobs
                            System.out.println("Checking ... ");
                            // Session id, then empty criteria, page "1", and empty subcall type,
                            // address and substatus, in LoadingProcess's order.
                            String[] params = new String[]{guid,"","","","","","","","1","","",""};

                            SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                            String query = "SELECT Count(*) FROM tbl_save_jobs";
                            Cursor cursor = db_plugin.rawQuery(query , null);
                            // Count(*) returns exactly one row, so moveToFirst lands on it and
                            // getInt(0) is the number of saved jobs.
                            cursor.moveToFirst();
                            int count= cursor.getInt(0);

                            if(count > 0){
                                final AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                                builder.setMessage(R.string.cannot_refresh_until);
                                builder.setCancelable(false);
                                builder.setNeutralButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                builder.show();
                            }else{
                                new RefreshProcess().execute(params);
                                // The toast appears as soon as the task is started, before its
                                // reply arrives.
                                Toast.makeText(getApplicationContext(), R.string.list_updated, Toast.LENGTH_SHORT).show();

                            }
                            cursor.close();
                            db_plugin.close();

                        } else {
                            System.out.println("OffLine Refresh");

                            final AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                            builder.setMessage(R.string.please_check_your_network_connection);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Fields of the listener object, so they keep their values from one tap to the
                // next.
                String networkStatus;
                String mTraceUsing;

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Stored first, as a string, so the menu handlers can read the tapped row back
                    // from TinyDB later.
                    tinyDB.putString("POSITION", String.valueOf(position));
                    try {

                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGPSDisabledAlertToUser();
                        }

                        // The GPS fix is preferred and labelled GPS, the network fix is the
                        // fallback labelled NONGPS; with neither, sLatitude, sLongitude and
                        // mTraceUsing keep an earlier tap's values. Without location permission
                        // this call throws SecurityException, caught below without a toast.
                        Location location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            mTraceUsing = "GPS";
                            System.out.println("GPS PROVIDER On Click");
                            sLatitude = Double.toString(location.getLatitude());
                            sLongitude = Double.toString(location.getLongitude());
                        } else {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                System.out.println("Network PROVIDER On Click");
                                mTraceUsing = "NONGPS";
                                sLatitude = Double.toString(location.getLatitude());
                                sLongitude = Double.toString(location.getLongitude());
                            }
                        }

                        // The time is device time shifted by the DATE offset: an offset of 120000
                        // moves it two minutes ahead, and the default 0 leaves it unchanged.
                        Date date = new Date();
                        SharedPreferences sharedpreferences = PreferenceManager
                                .getDefaultSharedPreferences(NewPendingCalls.this);

                        gotDateMills = sharedpreferences.getLong("DATE", 0);

                        Date date1 = new Date(date.getTime() + gotDateMills);
                        // The pattern gives the full English month name, the day, the year and a
                        // 12-hour time with seconds and an AM or PM marker.
                        SimpleDateFormat formatter1 = new SimpleDateFormat(
                                "MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
                        CharSequence sTime = formatter1.format(date1.getTime());
                        csTime = sTime.toString();
                        Log.i("PendingCalls", "Current System Time Updated " + csTime);

                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            networkStatus = "Online";
                        } else {
                            networkStatus = "Offline";
                        }

                        SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                        // A ticket whose cached stage is Call Rejected or Call Closed gets a
                        // notice instead of a menu; updtStage clears those stages on the next
                        // updateDB message or on an Exception reply to a refresh.
                        Cursor c = db_plugin.rawQuery("Select * from pendingcalls where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')",
                                new String[]{ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]});

                        if (c.getCount()>0) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                            builder.setMessage(R.string.this_call_already_completed_rejected);
                            builder.setCancelable(false);
                            builder.setNeutralButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.show();
                        }
                        else {
                            // Each menu is built afresh, so the shared dialog field is the one shown.
                            for (int menu = 1; menu <= 3; menu++) removeDialog(menu);
                            // Menu choice: current activity "Call Accepted" with CallReject "no"
                            // opens menu 1, with "yes" menu 2 (compared in lower case, so "Yes"
                            // counts too), and any other CallReject value opens nothing; every
                            // other activity opens menu 3.
                            if (cAct[position]
                                    .toString().trim().equals("Call Accepted")) {
                                if (sCallRejected.toLowerCase().equals("no")) {

                                    showDialog(1);
                                } else if (sCallRejected.toLowerCase().equals("yes")) {

                                    showDialog(2);
                                }

                            } else {

                                showDialog(3);
                            }

                        }
                        c.close();
                        db_plugin.close();

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server,
                                Toast.LENGTH_SHORT).show();
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // onclick Listener for search
            Button search = (Button) findViewById(R.id.search_ATM);

            // Search opens CallFiltrationActivity with the current page, only when online.
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!locationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }

                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        Intent intent = new Intent(NewPendingCalls.this,
                                CallFiltrationActivity.class);
                        intent.putExtra("pageno", pageNo.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(R.string.please_check_your_network_connection);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                        builder.show();
                    }
                }
            });

            // Nearby ATMs lists the ATMs around the engineer's position.
            findViewById(R.id.nearby_ATM).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NewPendingCalls.this, FindNearbyATM.class));
                }
            });

            // BackgroundService receives the URL and session id as extras each time the screen is
            // created.
            Intent intentService = new Intent(NewPendingCalls.this, BackgroundService.class);
            intentService.putExtra("URLService", URL);
            intentService.putExtra("service_guid", guid);
            startService(intentService);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ChkUpdatesService.class));
            } else {
                startService(new Intent(this, ChkUpdatesService.class));
            }

            startService(new Intent(this, AttachmentSendingService.class));
            Log.i("PendingCalls", "AttachmentSendingService called");

            // Listen for boot and connectivity changes
            IntentFilter filter = new IntentFilter();
            // The local IntentFilter named filter shadows the Boolean field from its declaration
            // to the end of this try block; the listeners above were attached earlier and use the
            // field.
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(broadReceiver, filter);

            // Built here because onStart connects it, and onStart runs after onCreate.
            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        } catch(Exception e){
            // pass the failure on unchanged
            throw rethrow(e);
        }
    }


    /**
     * Rebuilds the list from the cached rows whose PAGE_NUMBER equals the page label, then sets
     * the label to page_number. onResume calls it, so it runs right after onCreate and each time
     * the user returns from a screen a menu opened. With no rows the list is left as it was;
     * failures are only logged.
     */
    public void reload() {

        try {

            System.out.println("Offline mode pageNo " + pageNo.getText().toString().trim());

            // The label is read before it is overwritten with page_number below; in this file the
            // two are set together after each load.
            SQLiteDatabase newDB = dbHelper.getReadableDatabase();
            Cursor c = newDB.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                    new String[]{pageNo.getText().toString().trim()});

            if (c.getCount() > 0) {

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

                listFrCallType.clear();
                listFrSubCallType.clear();
                listFrSubStatus.clear();


                c.moveToFirst();

                // The loop below sets totalCalls and total_Pages from each row, so the last row's
                // values remain; the total labels are set from them after the loop.
                pageNo.setText(page_number);

                while (!c.isAfterLast()) {

                    totalCalls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
                    total_Pages = c.getString(c.getColumnIndex("TOTAL_PAGES"));
                    String ticket_No = c.getString(c.getColumnIndex("TICKET_NUMBER"));
                    String a_tmid = c.getString(c.getColumnIndex("ATM_ID"));
                    String b_ank = c.getString(c.getColumnIndex("BANK_NAME"));
                    String cal_ldate = c.getString(c.getColumnIndex("CALL_DATE"));
                    String lati_tude = c.getString(c.getColumnIndex("LATITUDE"));
                    String longi_tude = c.getString(c.getColumnIndex("LONGITUDE"));
                    String Sevr_ity = c.getString(c.getColumnIndex("SEVERITY"));
                    String re_sTime = c.getString(c.getColumnIndex("RES_TIME"));
                    String resol_Time = c.getString(c.getColumnIndex("RESOL_TIME"));
                    String cACT = c.getString(c.getColumnIndex("C_ACTIVITY"));
                    String lockActivity = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
                    String callAccept = c.getString(c.getColumnIndex("CALL_ACCEPTED"));
                    String CallT = c.getString(c.getColumnIndex("CALL_TYPE"));
                    String SubCallT = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
                    String subSt = c.getString(c.getColumnIndex("SUBSTATUS"));
                    String pAddress = c.getString(c.getColumnIndex("ADDRESS"));
                    String ques_chk = c.getString(c.getColumnIndex("QUESTION_CHECK"));
                    String FRCallT = c.getString(c.getColumnIndex("FR_CALL_TYPE"));
                    String FRSubCallT = c.getString(c.getColumnIndex("FR_SUBCALL_TYPE"));
                    String FRSubSt = c.getString(c.getColumnIndex("FR_SUBSTATUS"));


                    listTicketNumber.add(ticket_No);
                    listATMId.add(a_tmid);
                    listBank.add(b_ank);
                    listCallDate.add(cal_ldate);
                    listLatitude.add(lati_tude);
                    listLongitude.add(longi_tude);
                    listSeverity.add(Sevr_ity);
                    listResTime.add(re_sTime);
                    listResolTime.add(resol_Time);
                    listCallType.add(CallT);
                    listCurrentActivity.add(cACT);
                    listLockActivity.add(lockActivity);
                    listCallAccepted.add(callAccept);
                    listSubCallType.add(SubCallT);
                    listSubStatus.add(subSt);
                    listAddress.add(pAddress);
                    list_ques_chk.add(ques_chk);
                    listFrCallType.add(FRCallT);
                    listFrSubCallType.add(FRSubCallT);
                    listFrSubStatus.add(FRSubSt);


                    c.moveToNext();
                }
                c.close();
                // Set once after the loop from the last row's totals, which every row of a stored
                // page shares.
                rec.setText(totalCalls);
                viewTotalPage.setText(total_Pages);

                // Allocating the array at the list's size lets toArray fill and return that same
                // array.
                ticketNo = new String[listTicketNumber.size()];
                ticketNo = listTicketNumber.toArray(ticketNo);

                atmid = new String[listATMId.size()];
                atmid = listATMId.toArray(atmid);

                bank = new String[listBank.size()];
                bank = listBank.toArray(bank);

                calldate = new String[listCallDate.size()];
                calldate = listCallDate.toArray(calldate);

                latitude = new String[listLatitude.size()];
                latitude = listLatitude.toArray(latitude);

                longitude = new String[listLongitude.size()];
                longitude = listLongitude.toArray(longitude);

                severity = new String[listSeverity.size()];
                severity = listSeverity.toArray(severity);

                resTime = new String[listResTime.size()];
                resTime = listResTime.toArray(resTime);

                resolTime = new String[listResolTime.size()];
                resolTime = listResolTime.toArray(resolTime);

                CallType = new String[listCallType.size()];
                CallType = listCallType.toArray(CallType);

                cAct = new String[listCurrentActivity.size()];
                cAct = listCurrentActivity.toArray(cAct);

                lockActivity = new String[listLockActivity.size()];
                lockActivity = listLockActivity.toArray(lockActivity);

                callAccepted = new String[listCallAccepted.size()];
                callAccepted = listCallAccepted.toArray(callAccepted);

                SubCallType = new String[listSubCallType.size()];
                SubCallType = listSubCallType.toArray(SubCallType);

                SubStatus = new String[listSubStatus.size()];
                SubStatus = listSubStatus.toArray(SubStatus);

                Address = new String[listAddress.size()];
                Address = listAddress.toArray(Address);

                QuestionChk = new String[list_ques_chk.size()];
                QuestionChk = list_ques_chk.toArray(QuestionChk);

                final ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < ticketNo.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mATMID", atmid[i]);
                    map.put("mCallDate", calldate[i]);
                    map.put("mBank", bank[i]);
                    map.put("mSeverity", severity[i]);
                    map.put("mResponseTime", resTime[i]);
                    map.put("mResolutionTime", resolTime[i]);
                    map.put("mCalltype", CallType[i]);
                    System.out.println("Check = " + lockActivity[i]);
                    map.put("mLockActivity", lockActivity[i]);
                    map.put("mCallAcceptedIcon", callAccepted[i]);
                    map.put("mSubCalltype", SubCallType[i]);
                    map.put("mSubstatus", SubStatus[i]);
                    map.put("mAddress", Address[i]);
                    map.put("mLatitude", latitude[i]);
                    map.put("mLongitude", longitude[i]);
                    map.put("mFrCalltype", listFrCallType.get(i));
                    map.put("mFrSubCalltype", listFrSubCallType.get(i));
                    map.put("mFrSubstatus", listFrSubStatus.get(i));

                    System.out.println(" 4 Time ");

                    System.out.println("Call Accepted " + callAccepted[i]);

                    menuItems.add(map);
                    // Rebuilt each iteration around the same growing list; the adapter left after
                    // the loop holds every row.
                    adapter = new PendingCallsAdapter(NewPendingCalls.this, menuItems);
                }
                System.out.println("/n Offline ");
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
            newDB.close();

        } catch (Exception p) {
            System.out.println("SQLite Db Exception " + p);
        }
    }


    /**
     * Opens GPSDialog as a new task only when the GPS_Enable preference is yes in any letter case;
     * otherwise a disabled GPS is not reported.
     */
    private void showGPSDisabledAlertToUser() {

        if (gps_enable.toLowerCase().equals("yes")) {
            Intent i = new Intent(this, GPSDialog.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Requests fine location at runtime when it is not yet granted; onRequestPermissionsResult
     * closes the screen if it is then denied.
     */
    private void MultiplePermissions() {

        List<String> list = new ArrayList<String>();
        List<String> lst = new ArrayList<String>();

        String msg = "";

        // addPermission puts the permission in list whenever it is missing and returns false when
        // no rationale is due, which records GPS in lst.
        if (!addPermission(list, Manifest.permission.ACCESS_FINE_LOCATION)) {

            lst.add("GPS");
        }


        if (list.size() > 0) {

            if (lst.size() > 0) {
                msg = R.string.need_permission + lst.get(0);
                for (int i = 1; i < lst.size(); i++) {
                    msg = msg + ", " + lst.get(i);
                }

            }
            // Nothing is requested when list is empty, that is when fine location is already
            // granted.
            requestPermissions(list.toArray(new String[list.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * Returns true when the permission is granted, or missing but a rationale should be shown;
     * false when it is missing and no rationale is due. Only a missing permission is added to
     * permissionList.
     */
    private boolean addPermission(List<String> permissionList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    /**
     * Fine location starts as granted in the map and the reported results overwrite it; if the
     * system reports it denied, a toast appears and the activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // assume granted unless reported otherwise
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // If the request was interrupted and the arrays are empty, the granted default
                // stays and nothing happens.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get((Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.some_permission_is_denied, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Shows a message whose OK runs okListener and whose Cancel only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Connects the indexing client, starts listening for the update broadcast and starts the
     * indexing view action; onStop undoes these.
     */
    @Override
    protected void onStart() {
        super.onStart();
 
        client.connect();
        // The receiver only hears intents sent through LocalBroadcastManager with this exact
        // action string.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED"));

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "PendingCalls Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.obnedor.apparcrm/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * Ends the view action before disconnecting the client it was started on, and stops listening
     * for the update broadcast.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "PendingCalls Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.obnedor.apparcrm/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        client.disconnect();
    }

    /**
     * Closes pDB and removes broadReceiver, both set up in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pDB.close();
        unregisterReceiver(broadReceiver);
    }

    /**
     * Closes the open menu and the progress dialog so neither outlives the window; dialog is null
     * before any menu has been built, and that case is caught.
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
     * Rereads URL_LINK, GUID and GPS_Enable so changes made elsewhere take effect, then checks
     * GPS, refreshes the sync panel and rebuilds the list from the cache.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String myurl = prefs.getString("URL_LINK", "");
        if (!myurl.equalsIgnoreCase("")) {
            URL = myurl;
            System.out.println("Link" + URL);
        }

        String myguid = prefs.getString("GUID", "");
        if (!myguid.equalsIgnoreCase("")) {
            guid = myguid;
            System.out.println("GUID" + guid);
        }

        gps_enable = prefs.getString("GPS_Enable", "");

        // ask the user to turn GPS on when it is off
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        System.out.println("On Resume is Called");
        showOfflineIcon();

        // Rebuilding from the cache lets changes to pendingcalls made while this screen was in the
        // background show on return.
        reload();

    }

    /**
     * Passes a failure on unchanged, checked or not, so that onCreate's catch does not wrap it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast is unchecked and erased, so nothing is checked at run time; callers' T is
        // inferred as RuntimeException, which lets a checked exception pass without a throws
        // clause. The RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) t;
    }

    /**
     * Shows the sync panel with the tbl_save_jobs row count when it is above 0 and hides it
     * otherwise; errors are only printed. Several loaders call it last, so this count decides what
     * the panel finally shows.
     */
    private void showOfflineIcon() {
        System.gc();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor mCursor = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);

            mCursor.moveToFirst();
            int iCount = mCursor.getInt(0);

            if (iCount > 0) {
                llCloudSync.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(iCount));
            } else {
                llCloudSync.setVisibility(View.GONE);
            }
            mCursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stage of every cached row marked Call Rejected or Call Closed, so taps on those
     * tickets open their menus again. getReadableDatabase returns a writable database unless it
     * cannot be opened for writing, so the update goes through.
     */
    public void updtStage() {
        try {
            SQLiteDatabase updtDB = dbHelper.getReadableDatabase();
            updtDB.execSQL("Update pendingcalls Set STAGE='' Where (STAGE='Call Rejected' OR STAGE='Call Closed') ");
            updtDB.close();
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

	/**
	 * Called by showDialog when no dialog is cached for the id; the row tap removes ids 1 to 3
	 * first, so each menu is built anew and stored in the dialog field. All three menus share the
	 * categorydialog grid layout.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.categorydialog,
				(ViewGroup) findViewById(R.id.layout_root));

		GridView gridview = (GridView) layout.findViewById(R.id.gridview);

		// Menu 1 has two entries, accept and details, laid out in two columns.
		switch (id) {
		case 1:
			callRejectedAdapter = new CallRejectedAdapter(this);
			final Integer[] categoryContentCallReject = callRejectedAdapter.categoryContentCallReject;
			gridview.setNumColumns(2);
			gridview.setAdapter(callRejectedAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int selectedPosition, long id) {

					// Entries are told apart by comparing the tapped position's entry with entry
					// 0, then entry 1; the first equal one decides the action.
					if (categoryContentCallReject[selectedPosition] == categoryContentCallReject[0]) {

						// The listener reads the shared dialog field when it is tapped; the row
						// tap rebuilds the menus, so that is the menu on screen.
						dialog.dismiss();
						// Accepting opens CallAccepted for the tapped ticket with the current page
						// and activity type Call Accepted.
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						accepted.putExtra("ActivityType", "Call Accepted");
						startActivity(accepted);

					} else if (categoryContentCallReject[selectedPosition] == categoryContentCallReject[1]) {
						// Details need a connection; offline the menu is closed and a notice shown
						// instead.
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							Intent details = new Intent(NewPendingCalls.this,
									CallDetails.class);
							details.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(details);
						} else {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder.setMessage(R.string.please_check_your_network_connection);
							builder.setCancelable(false);

							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.show();
						}
					}
				}
			});

			// A custom style plus a transparent window background leave only the grid's own look
			// visible.
			builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
			builder.setView(layout);
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			break;

		// Menu 2 has three entries, accept, reject and details; setNumColumns is not called here,
		// so the layout's column setting applies.
		case 2:
			callAcceptedAdapter = new CallAcceptedAdapter(this);
			final Integer[] categoryContentCallAccept = callAcceptedAdapter.categoryContentCallAccept;
			gridview.setAdapter(callAcceptedAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int selectedPosition, long id) {

					if (categoryContentCallAccept[selectedPosition] == categoryContentCallAccept[0]) {

						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						accepted.putExtra("ActivityType", "Call Accepted");
						startActivity(accepted);

					} else if (categoryContentCallAccept[selectedPosition] == categoryContentCallAccept[1]) {
						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						// Rejecting opens the same CallAccepted screen with activity type Call
						// Rejected.
						accepted.putExtra("ActivityType", "Call Rejected");
						startActivity(accepted);
					} else if (categoryContentCallAccept[selectedPosition] == categoryContentCallAccept[2]) {
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							Intent details = new Intent(NewPendingCalls.this,
									CallDetails.class);
							details.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(details);
						} else {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder.setMessage(R.string.please_check_your_network_connection);
							builder.setCancelable(false);

							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.show();
						}
					}
				}
			});
			builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
			builder.setView(layout);
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			break;
		// Menu 3 has five entries: close, follow-up, attach, signature and details.
		case 3:

			callCloseAdapter = new CallCloseAdapter(this);
			final Integer[] categoryContentCallClose = callCloseAdapter.categoryContentCallClose;
			gridview.setAdapter(callCloseAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int selectedPosition, long id) {

					if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[0]) {
						// TYPE SLM opens CallClose_Activity, any other value
						// NewCallClose_Activity; both get the ticket, ATM id, call date, page,
						// call type as questionType and the question-check flag of the tapped row.
						if (type.equals("SLM")) {
							dialog.dismiss();
							Intent NewCall = new Intent(NewPendingCalls.this,
									CallClose_Activity.class);
							NewCall.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("ATMID",
									atmid[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("CallDate",
									calldate[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("pageno", pageNo.getText()
									.toString().trim());
							NewCall.putExtra("questionType",
									CallType[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("Ques_Chk",
									QuestionChk[Integer.parseInt(tinyDB
											.getString("POSITION"))]);

							startActivity(NewCall);
						} else {

							dialog.dismiss();
							Intent NewCall = new Intent(NewPendingCalls.this,
									NewCallClose_Activity.class);
							NewCall.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("ATMID",
									atmid[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("CallDate",
									calldate[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("pageno", pageNo.getText()
									.toString().trim());
							NewCall.putExtra("questionType",
									CallType[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							NewCall.putExtra("Ques_Chk",
									QuestionChk[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(NewCall);

						}
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[1]) {
						dialog.dismiss();
						Intent accepted = new Intent(NewPendingCalls.this,
								CallAccepted.class);
						accepted.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						accepted.putExtra("pageno", pageNo.getText().toString()
								.trim());
						// Follow-up also opens CallAccepted, with activity type Followup.
						accepted.putExtra("ActivityType", "Followup");
						startActivity(accepted);
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[2]) {
						dialog.dismiss();
						System.out.println("Attach File");
						Intent attach = new Intent(NewPendingCalls.this,
								FileAttach.class);
						attach.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						attach.putExtra("atmID", atmid[Integer.parseInt(tinyDB
								.getString("POSITION"))]);
						attach.putExtra("pageno", pageNo.getText().toString()
								.trim());
						attach.putExtra("ATM_Text", col1);
						startActivity(attach);
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[3]) {
						dialog.dismiss();
						Intent i = new Intent(NewPendingCalls.this,
								CaptureSignature.class);
						i.putExtra("ticketNo",
								ticketNo[Integer.parseInt(tinyDB
										.getString("POSITION"))]);
						i.putExtra("atmID", atmid[Integer.parseInt(tinyDB
								.getString("POSITION"))]);
						i.putExtra("pageno", pageNo.getText().toString().trim());
						i.putExtra("sign", "NewUser");
						// Started for a result with request code SIGNATURE_ACTIVITY after the menu
						// is closed.
						startActivityForResult(i, SIGNATURE_ACTIVITY);
					} else if (categoryContentCallClose[selectedPosition] == categoryContentCallClose[4]) {
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							Intent details = new Intent(NewPendingCalls.this,
									CallDetails.class);
							details.putExtra("ticketNo",
									ticketNo[Integer.parseInt(tinyDB
											.getString("POSITION"))]);
							startActivity(details);
						} else {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder.setMessage(R.string.please_check_your_network_connection);
							builder.setCancelable(false);

							builder.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.show();
						}
					}

				}
			});
			builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
			builder.setView(layout);
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			break;

		default:
			// An unknown id produces no dialog and clears the field.
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Rebuilds the list from the cached rows of pageNumber. Unlike the other loaders it clears the
	 * lists even when the page is empty, leaves the Fr lists alone and puts no Fr keys in the row
	 * maps.
	 */
	public void loadallocatelist(String pageNumber) {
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

		SQLiteDatabase readDb = dbHelper.getReadableDatabase();
		Cursor c = readDb.rawQuery("Select * from " + "pendingcalls"
				+ " where " + "PAGE_NUMBER" + " = ?",
				new String[] { String.valueOf(pageNumber) });
		System.out.println("Read db = " + c);
		System.out.println("Page Number = " + pageNumber);

		String ticketNumber, atmID, bankName, callDate, latitudeValue, longitudeValue, severityValue, responseTime;
		String resolutionTime, currentActivity, lockActivityValue, callAcceptedValue, calltype, subCallType, substatus, address, questionChk;
		String total_Calls;

		c.moveToFirst();
		System.out.println("Total Pages " + total_Pages);

		while (!c.isAfterLast()) {

			// Counters follow each row's stored totals, so the last row's values remain.
			total_Calls = c.getString(c.getColumnIndex("TOTAL_CALLS"));
			String total_page = c.getString(c.getColumnIndex("TOTAL_PAGES"));

			rec.setText(total_Calls);
			viewTotalPage.setText(total_page);
			total_Pages = total_page;
			totalCalls = total_Calls;
			ticketNumber = c.getString(c.getColumnIndex("TICKET_NUMBER"));
			atmID = c.getString(c.getColumnIndex("ATM_ID"));
			bankName = c.getString(c.getColumnIndex("BANK_NAME"));
			callDate = c.getString(c.getColumnIndex("CALL_DATE"));
			latitudeValue = c.getString(c.getColumnIndex("LATITUDE"));
			longitudeValue = c.getString(c.getColumnIndex("LONGITUDE"));
			severityValue = c.getString(c.getColumnIndex("SEVERITY"));
			responseTime = c.getString(c.getColumnIndex("RES_TIME"));
			resolutionTime = c.getString(c.getColumnIndex("RESOL_TIME"));
			currentActivity = c.getString(c.getColumnIndex("C_ACTIVITY"));
			lockActivityValue = c.getString(c.getColumnIndex("LOCK_ACTIVITY"));
			callAcceptedValue = c.getString(c.getColumnIndex("CALL_ACCEPTED"));
			calltype = c.getString(c.getColumnIndex("CALL_TYPE"));
			subCallType = c.getString(c.getColumnIndex("SUBCALL_TYPE"));
			substatus = c.getString(c.getColumnIndex("SUBSTATUS"));
			address = c.getString(c.getColumnIndex("ADDRESS"));
			questionChk = c.getString(c.getColumnIndex("QUESTION_CHECK"));
			c.getString(c.getColumnIndex("SP_REQ"));
			c.getString(c.getColumnIndex("ATTACHMENT"));

			listTicketNumber.add(ticketNumber);
			listATMId.add(atmID);
			listBank.add(bankName);
			listCallDate.add(callDate);
			listLatitude.add(latitudeValue);
			listLongitude.add(longitudeValue);
			listSeverity.add(severityValue);
			listResTime.add(responseTime);
			listResolTime.add(resolutionTime);
			listCallType.add(calltype);
			listCurrentActivity.add(currentActivity);
			listLockActivity.add(lockActivityValue);
			listCallAccepted.add(callAcceptedValue);
			listSubCallType.add(subCallType);
			listSubStatus.add(substatus);
			listAddress.add(address);
			list_ques_chk.add(questionChk);
			c.moveToNext();
		
		}

		int count = c.getCount();
		c.close();
		readDb.close();

		ticketNo = listTicketNumber
				.toArray(new String[listTicketNumber.size()]);
		atmid = listATMId.toArray(new String[listATMId.size()]);
		bank = listBank.toArray(new String[listBank.size()]);
		calldate = listCallDate.toArray(new String[listCallDate.size()]);
		latitude = listLatitude.toArray(new String[listLatitude.size()]);
		longitude = listLongitude.toArray(new String[listLongitude.size()]);
		severity = listSeverity.toArray(new String[listSeverity.size()]);
		resTime = listResTime.toArray(new String[listResTime.size()]);
		resolTime = listResolTime.toArray(new String[listResolTime.size()]);
		CallType = listCallType.toArray(new String[listCallType.size()]);
		cAct = listCurrentActivity.toArray(new String[listCurrentActivity
				.size()]);
		lockActivity = listLockActivity.toArray(new String[listLockActivity
				.size()]);
		callAccepted = listCallAccepted
				.toArray(new String[listCallAccepted.size()]);
		SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
		SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
		Address = listAddress.toArray(new String[listAddress.size()]);
		QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

		ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		for (int i = 0; i < ticketNo.length; i++) {
			map = new HashMap<String, String>();
			map.put("mATMID", atmid[i]);
			map.put("mCallDate", calldate[i]);
			map.put("mBank", bank[i]);
			map.put("mSeverity", severity[i]);
			map.put("mResponseTime", resTime[i]);
			map.put("mResolutionTime", resolTime[i]);
			map.put("mCalltype", CallType[i]);
			System.out.println("Check = " +lockActivity[i]);
			map.put("mLockActivity", lockActivity[i]);
			map.put("mCallAcceptedIcon", callAccepted[i]);
			map.put("mSubCalltype", SubCallType[i]);
			map.put("mSubstatus", SubStatus[i]);
			map.put("mAddress", Address[i]);
			map.put("mLatitude", latitude[i]);
			map.put("mLongitude", longitude[i]);

			System.out.println(" 5 Time ");
			System.out.println("Call Accepted " + callAccepted[i]);
			oslist.add(map);
			System.out.println("/n Offline " + oslist);
		}
		// Built after the loop, so a page with no rows shows an empty list, not the previous page.
		adapter = new PendingCallsAdapter(NewPendingCalls.this, oslist);
		readDb.close();
		mListView.setAdapter(adapter);

		// notifyDataSetChanged is skipped for an empty page, but the new, empty adapter is still
		// set.
		if (count > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	

	// change language
	private void setLocale(String lang) {
		// Replaces the JVM default locale and the base context's resource configuration with the
		// given language; only resources read afterwards use it.
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Fetches the spare requests for the session and replaces tbl_spare_request with them;
	 * LoadingProcess and RefreshProcess start it after each page reply that holds a list.
	 */
	class SpareLoadingProcess extends AsyncTask<String, String, String> {
		String pa;
		ProgressDialog progressDialogs;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * params[0] is the session id; any failure is printed and null is returned.
		 */
		@Override
		protected String doInBackground(String... params) {

			String res = null;
			try {
				System.out.println("URL = " + URL);

				params[0].trim();

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SPARE_REQ);
				request.addProperty("guid", params[0]);

				Connection con = new Connection();
				res = con.checkprogress(request, SOAP_ACTION_SPARE_REQ, URL);
				System.out.println("spare pending list RESULT = " + res);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		/**
		 * A reply with MyPendingList replaces the spare table; an Exception reply is shown unless
		 * it is No Records to Display, and Invalid Session leads to the login screen.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {

				System.out.println("spare pending list Post Execute Call ");
				JSONObject obj = new JSONObject(result);
				if (obj.has("MyPendingList")) {

					dbHelper = new DatabaseHelper(NewPendingCalls.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
					SQLiteDatabase db1 = dbHelper.getReadableDatabase();
					// Deleting first makes the table hold just this reply; a reply without the
					// list leaves the old rows untouched.
					db1.execSQL("DELETE FROM tbl_spare_request");

					System.out.println("DB Delete Called");
					JSONArray jsonArray = obj.getJSONArray("MyPendingList");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonO = jsonArray.getJSONObject(i);

						// Ten fields per spare entry, read by name; a missing key throws
						// JSONException, which stops the loop and keeps the rows inserted so far.
						pDB.insertSpareEntry(jsonO.getString("TicketNo"), jsonO.getString("RequestNo"),
								jsonO.getString("RequestDate"), jsonO.getString("PartNo"),
								jsonO.getString("PartDescription"), jsonO.getString("Quantity"),
								jsonO.getString("Serialized"), jsonO.getString("Itemcode"),
								jsonO.getString("Consumable"), jsonO.getString("InwardQty"));

					}

				} else if (obj.has("Exception")) {
					String EXception = obj.getString("Exception");
					// No Records to Display is silent and leaves the table as it was.
					if (!EXception.equals("No Records to Display")) {
						if (EXception.equals("Invalid Session")) {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(NewPendingCalls.this);
							// set the message to display
							alertbox.setMessage(EXception);
							alertbox.setCancelable(false);
							// add a neutral button to the alert box and assign
							// a
							// click listener
							alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens login with CLEAR_TOP and the finishingallact flag,
									// then clears GUID so the next onCreate finds no session.
									Intent logini = new Intent(NewPendingCalls.this, LoginActivity.class);
									logini.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									logini.putExtra("finishingallact", "yes");
									startActivity(logini);

									SharedPreferences sharedPref = PreferenceManager
											.getDefaultSharedPreferences(NewPendingCalls.this);
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("GUID", "");
									editor.commit();

								}
							});
							// show it
							alertbox.show();
						} else {
							AlertDialog.Builder alertbox = new AlertDialog.Builder(NewPendingCalls.this);
							// set the message to display
							alertbox.setMessage(EXception);
							alertbox.setCancelable(false);
							// add a neutral button to the alert box and assign
							// a
							// click listener
							alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							// show it
							alertbox.show();
						}
					}
				}

			} catch (JSONException e) {
				// A malformed reply is only printed; other failures, such as a null reply, also
				// show a connection toast.
				e.printStackTrace();

			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(NewPendingCalls.this, R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewPendingCalls.this, R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Task Name  : UpdateDBRecords
	 * Description : Loads one page of pending calls from the local database and shows it in the list
	 */
	public class UpdateDBRecords extends AsyncTask<String, String, String> {
		ProgressDialog progressDialogs;
		/**
		 * Number of rows the page query returned; onPostExecute rebuilds the list only when it is
		 * above 0.
		 */
		int columnCount = 0;
		/**
		 * Page number read from the last row; stays null when the page has no rows.
		 */
		String pnumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// A BadTokenException here means the activity window is gone; the task still runs
				// without a visible dialog.
				progressDialogs = new ProgressDialog(NewPendingCalls.this);
				progressDialogs.setMessage(getResources().getString(R.string.please_wait));
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the page given in params[0] and fills the shared list fields from it on the
		 * background thread; the arrays and adapter are built later in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String query = "Select * from pendingcalls where PAGE_NUMBER = ?";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(params[0]) });
			columnCount = cursor.getCount();
			try {

				System.out.println("Offline mode");
				if (cursor.getCount() > 0) {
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
					listFrCallType.clear();
					listFrSubCallType.clear();
					listFrSubStatus.clear();

					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {

						String pg = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
						String tP = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
						pnumber = cursor.getString(cursor.getColumnIndex("PAGE_NUMBER"));
						total_Pages = tP;
						totalCalls = pg;

						String ticketnumber = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
						String atmID = cursor.getString(cursor.getColumnIndex("ATM_ID"));
						String bank = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
						String calldate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
						String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
						String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
						String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
						String resTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
						String resolTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));

						String cAct = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
						String lockActivity = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
						String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));
						String CallType = cursor.getString(cursor.getColumnIndex("CALL_TYPE"));
						String SubCallType = cursor.getString(cursor.getColumnIndex("SUBCALL_TYPE"));
						String SubStatus = cursor.getString(cursor.getColumnIndex("SUBSTATUS"));
						String Address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
						String QuestionCheck = cursor.getString(cursor.getColumnIndex("QUESTION_CHECK"));
						String FrCallType = cursor.getString(cursor.getColumnIndex("FR_CALL_TYPE"));
						String FrSubCallType = cursor.getString(cursor.getColumnIndex("FR_SUBCALL_TYPE"));
						String FrSubStatus = cursor.getString(cursor.getColumnIndex("FR_SUBSTATUS"));

						listTicketNumber.add(ticketnumber);
						listATMId.add(atmID);
						listBank.add(bank);
						listCallDate.add(calldate);
						listLatitude.add(latitude);
						listLongitude.add(longitude);
						listSeverity.add(severity);
						listResTime.add(resTime);
						listResolTime.add(resolTime);
						listCallType.add(CallType);
						listCurrentActivity.add(cAct);
						listLockActivity.add(lockActivity);
						listCallAccepted.add(callAccepted);
						listSubCallType.add(SubCallType);
						listSubStatus.add(SubStatus);
						listAddress.add(Address);
						list_ques_chk.add(QuestionCheck);
						listFrCallType.add(FrCallType);
						listFrSubCallType.add(FrSubCallType);
						listFrSubStatus.add(FrSubStatus);

						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Counters are set even for an empty page, from whatever totals the fields held
				// before.
				viewTotalPage.setText(total_Pages);
				rec.setText(totalCalls);
				pageNo.setText(pnumber);

				if (columnCount > 0) {

					// Convert lists to arrays
					ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
					atmid = listATMId.toArray(new String[listATMId.size()]);
					bank = listBank.toArray(new String[listBank.size()]);
					calldate = listCallDate.toArray(new String[listCallDate.size()]);
					latitude = listLatitude.toArray(new String[listLatitude.size()]);
					longitude = listLongitude.toArray(new String[listLongitude.size()]);
					severity = listSeverity.toArray(new String[listSeverity.size()]);
					resTime = listResTime.toArray(new String[listResTime.size()]);
					resolTime = listResolTime.toArray(new String[listResolTime.size()]);

					CallType = listCallType.toArray(new String[listCallType.size()]);
					cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
					lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
					callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
					SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
					SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
					Address = listAddress.toArray(new String[listAddress.size()]);
					QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

					// ---------Call List Insertion ------------- //
					ArrayList<HashMap<String, String>> AllList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ticketNo.length; i++) {

						HashMap<String, String> listMap = new HashMap<String, String>();

						listMap.put("mATMID", atmid[i]);
						listMap.put("mCallDate", calldate[i]);
						listMap.put("mBank", bank[i]);
						listMap.put("mSeverity", severity[i]);
						listMap.put("mResponseTime", resTime[i]);
						listMap.put("mResolutionTime", resolTime[i]);
						listMap.put("mCalltype", CallType[i]);
						listMap.put("mLockActivity", lockActivity[i]);
						listMap.put("mCallAcceptedIcon", callAccepted[i]);
						listMap.put("mSubCalltype", SubCallType[i]);
						listMap.put("mSubstatus", SubStatus[i]);
						listMap.put("mAddress", Address[i]);
						listMap.put("mLatitude", latitude[i]);
						listMap.put("mLongitude", longitude[i]);
						listMap.put("mFrCalltype", listFrCallType.get(i));
						listMap.put("mFrSubCalltype", listFrSubCallType.get(i));
						listMap.put("mFrSubstatus", listFrSubStatus.get(i));

						AllList.add(listMap);
					}
					adapter = new PendingCallsAdapter(NewPendingCalls.this, AllList);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				showOfflineIcon();
				progressDialogs.dismiss();
			} catch (Exception e) {
				// Any failure while building the list shows the update-failed toast.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.sorry_update_database_server, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Sends a pending call update (first stage or call closure) to the server
	 * and refreshes the local pending-calls table afterwards.
	 */
	public class UpdateFromDB extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogbar;
		/**
		 * whichStage selects the request: FirstStage uses params 1 to 5 (session id, ticket,
		 * action, network status, activity date), CloseStage uses params 1 to 18 for the closure
		 * fields. getTicketNumber, taken from params[2], picks the rows updated after success.
		 */
		String whichStage = null,guidValue = null, getTicketNumber = null, getStageLevel = null, getNetworkStatus = null,
				getStageLevelDate = null,getCashRet=null, getCameraStatus=null,getReason=null,getBitmap=null,getImageName=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user waits until onPostExecute dismisses it on success or
			// failure.
			progressDialogbar = new ProgressDialog(NewPendingCalls.this);
			progressDialogbar.setMessage(getResources().getString(R.string.please_wait));
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String pendinglist = null;
			try {
				whichStage = params[0];
				guidValue = params[1];
				getTicketNumber = params[2];
				getStageLevel = params[3];
				getNetworkStatus = params[4];
				getStageLevelDate = params[5];

					// Any other stage value sends nothing and returns null, which onPostExecute
					// treats as a failure.
					if (whichStage.equals("FirstStage")) {
						/*********** to upload the status *************/
						SoapObject request = new SoapObject(NAMESPACE,
								METHOD_NAME_STATUS);
						System.out.println("FIRST STAGE UPDATING TO SERVER");
						request.addProperty("guid", guidValue);
						request.addProperty("SRNo", getTicketNumber);
						request.addProperty("Action", getStageLevel);
						request.addProperty("NetworkStatus", getNetworkStatus);
						request.addProperty("ActivityDate", getStageLevelDate);

						Log.i("PendingCals ", " SRNo "+getTicketNumber);
						Log.i("PendingCals ", " Action "+getStageLevel);
						Log.i("PendingCals ", " NetworkStatus "+getNetworkStatus);
						Log.i("PendingCals ", " ActivityDate "+getStageLevelDate);

						pendinglist = new Connection().checkprogress(request,
								SOAP_ACTION_STATUS, URL);
					}

				else if (whichStage.equals("CloseStage")) {
						// CloseStage expects at least 19 entries; params[11] names how the
						// position was traced.
						Log.i("PendingCalls", "Traced Using "+params[11]);
						// CLOSED CALL
						SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
						request.addProperty("guid", params[1]);
						request.addProperty("SrNo", params[2]);
						request.addProperty("ResponseCategory", params[3]);
						request.addProperty("Comments", params[4]);
						request.addProperty("SparesUsed", params[5]);
						request.addProperty("NetworkStatus", params[6]);
						request.addProperty("ActivityDate", params[7]);
						request.addProperty("EngineerOnSite", params[8]);
						request.addProperty("latitude", params[9]);
						request.addProperty("longitude", params[10]);
						request.addProperty("TracedUsing", params[11]);
						request.addProperty("ReturnVisit", params[12]);
						request.addProperty("TravelKMs", params[13]);
						request.addProperty("UnProductiveVisit", params[14]);
						request.addProperty("SubStatus", params[15]);
						request.addProperty("IdleHours", params[16]);
						request.addProperty("IdleMiniutes", params[17]);
						request.addProperty("IdleReason", params[18]);

						pendinglist = new Connection().checkprogress(request,
								SOAP_ACTION_REPAIR, URL);
						System.out.println("Close call Result "+pendinglist);
					}
			} catch (Exception e) {
				// When the call throws, pendinglist is still null, so onPostExecute reports a
				// failure.
				e.printStackTrace();
				return pendinglist;
			}

			try {
				System.out.println("pendinglist = " + pendinglist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pendinglist;
		}

		@Override
		protected void onPostExecute(String result) {

			// Only a "Result" reply means the server took the update. On a failure (null, a
			// connection message or an Exception reply) the local stage and close rows are kept.
			try {
				// new JSONObject on a null reply, or on a reply that is not a JSON object, also
				// lands in this catch.
				if (!new JSONObject(result).has("Result")) throw new JSONException(result);
			} catch (Exception e) {
				progressDialogbar.dismiss();
				Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
				return;
			}

			// Reached only after a Result reply, so the local stage is cleared only once the
			// server has the update.
			SQLiteDatabase readDB = dbHelper.getReadableDatabase();
			if (whichStage.equals("FirstStage")) {

				// Clearing STAGE marks the ticket as sent; the count below then leaves it out.
				readDB.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
						new Object[] { getTicketNumber });
				System.out.println("FIRST STAGE TABLE UPDATED");

				String[] params = { guid, fromDate, toDate, callType,
						field, wildCard, fieldText, displayCalls,
						page_number, subcallType, address, substatus };

					System.out.println("Online mode");
					// Requests the same page with the current criteria, so the list shows the
					// server's view after the change.
					new LoadingProcess().execute(params);

					 new questionnaire().execute();

			}
			else if (whichStage.equals("CloseStage")) {

				// Only this ticket's close rows are removed; other tickets' rows wait for their send.
				readDB.execSQL("DELETE FROM closecall WHERE TICKET_NUMBER=?;",
						new Object[] { getTicketNumber });
				// A closed ticket loses its stage too, as in the first-stage branch, after its
				// close rows are deleted.
				readDB.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
						new Object[] { getTicketNumber });

				System.out.println("Close STAGE TABLE UPDATED");

				String[] params = { guid, fromDate, toDate, callType,
						field, wildCard, fieldText, displayCalls,
						page_number, subcallType, address, substatus };


					System.out.println("Online mode");
					new LoadingProcess().execute(params);

					 new questionnaire().execute();
			}

			readDB.close();

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The new LoadingProcess has not delivered yet, since its onPostExecute runs later on
			// this thread, so this count reads the table just after the clears above.
			Cursor c1 = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
			Log.i("PendingCalls", "Pending For Update "+c1);
			// Count(*) yields a single row; the count itself is in its first column
			int pendingCount = c1.moveToFirst() ? c1.getInt(0) : 0;
			// With a count above 0 only the number changes; the panel's visibility stays as it
			// was.
			if(pendingCount > 0)
				tvPendingForUpdate.setText(Integer.toString(pendingCount));
			else
				llCloudSync.setVisibility(View.GONE);
			db.close();

			// Dismissed here on success and in the catch above on failure.
			progressDialogbar.dismiss();
		}
	}

    //Refresh Full list data
    public class RefreshProcess extends AsyncTask<String, String, String> {

        /**
         * Reloads page 1 with no criteria for the refresh button, sending the same request fields
         * as LoadingProcess; unlike LoadingProcess it builds the list straight from the reply and
         * resets the page label and criteria.
         */
        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage(getResources().getString(R.string.please_wait));
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        /**
         * Twelve params in LoadingProcess's order; a failure is published as a toast with the
         * exception text, and null is returned.
         */
        protected String doInBackground(String... params) {
            String pendingList = null;
            try {
                System.out.println("URL   " + URL);
                String Pending = params[0];
                System.out.println("Pending " + Pending);
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", params[0]);
                request.addProperty("CallDtFrom", params[1]);
                request.addProperty("CallDtTo", params[2]);
                request.addProperty("callType", params[3]);
                request.addProperty("Field", params[4]);
                request.addProperty("WildCard", params[5]);
                request.addProperty("FieldText", params[6]);
                request.addProperty("DisplayCalls", params[7]);
                request.addProperty("PageNo", params[8]);
                request.addProperty("subcalltype", params[9]);
                request.addProperty("Address", params[10]);
                request.addProperty("Substatus", params[11]);

                Connection obConnection = new Connection();
                pendingList = obConnection.checkprogress(request, SOAP_ACTION_PENDING, URL);
                System.out.println("pendinglist = " + pendingList);

            } catch (RuntimeException e) {
                publishProgress(getString(R.string.refresh_failed) + e);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(getString(R.string.refresh_failed) + e);
            }
            return pendingList;
        }

        // A failure is shown from the UI thread
        @Override
        protected void onProgressUpdate(String... values) {
            // onProgressUpdate runs on the UI thread, where toasts can be shown.
            Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
        }

        /**
         * A list reply replaces the cache and list with page 1; No Records to Display empties
         * both; Invalid Session signs out; and every Exception reply then clears rejected or
         * closed stages.
         */
        protected void onPostExecute(String result) {
            try {

                JSONObject response = new JSONObject(result);
                if (response.has("MyPendingList") == true) {

                    // Spare requests are reloaded with every page reply that holds a list.
                    new SpareLoadingProcess().execute(guid);

                    // Paging buttons are enabled once a page has arrived.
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
                    listFrCallType.clear();
                    listFrSubCallType.clear();
                    listFrSubStatus.clear();

                    JSONArray arr = response.getJSONArray("MyPendingList");
                    // Result holds the total number of calls and NoOfPages the page count; both
                    // are shown and stored on every cached row.
                    String Result = response.getString("Result");
                    String NoOfPages = response.getString("NoOfPages");
                    rec.setText(Result);
                    viewTotalPage.setText(NoOfPages);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject preDDList2 = arr.getJSONObject(i);
                        String ticketNumber = preDDList2.getString("TicketNo");
                        listTicketNumber.add(ticketNumber);

                        String tATMId = preDDList2.getString("ATMID");
                        listATMId.add(tATMId);

                        String tBank = preDDList2.getString("Bank");
                        listBank.add(tBank);

                        String tCallDate = preDDList2.getString("CallDate");
                        listCallDate.add(tCallDate);

                        // Latitude and Longitude
                        String tLatitude = preDDList2.getString("Latitude");
                        listLatitude.add(tLatitude);

                        String tLongitude = preDDList2.getString("Longitude");
                        listLongitude.add(tLongitude);

                        String tSeverity = preDDList2.getString("Severity");
                        listSeverity.add(tSeverity);

                        String tResTime = preDDList2.getString("ResponseTime");
                        listResTime.add(tResTime);

                        String tResolTime = preDDList2.getString("ResolutionTime");
                        listResolTime.add(tResolTime);

                        String tCurrentActivity = preDDList2.getString("CurrentActivity");
                        listCurrentActivity.add(tCurrentActivity);

                        String tLockActivity = preDDList2.getString("LockActivity");
                        listLockActivity.add(tLockActivity);

                        String tCallAccepted = preDDList2.getString("CallAccepted");
                        listCallAccepted.add(tCallAccepted);

                        String tCallType = preDDList2.getString("CallType");
                        listCallType.add(tCallType);

                        String tSubCallType = preDDList2.getString("SubCallType");
                        String tSubStatus = preDDList2.getString("Substatus");
                        String tAddress = preDDList2.getString("Address");
                        listSubCallType.add(tSubCallType);
                        listSubStatus.add(tSubStatus);
                        listAddress.add(tAddress);

                        String ques_chk = preDDList2.getString("questcheck");
                        list_ques_chk.add(ques_chk);

                        String ftCallType = preDDList2.getString("frcalltypename");
                        listFrCallType.add(ftCallType);

                        String fsCalltype = preDDList2.getString("frsubcalltype");
                        String fsStatus = preDDList2.getString("frsubstatus");
                        listFrSubCallType.add(fsCalltype);
                        listFrSubStatus.add(fsStatus);

                    }

                    System.out.println("Before Buzz");

                    // Read only for logging, but the reply must contain it, since getString throws
                    // when the key is absent.
                    String wOrderCount = response.getString("HasCallYetTobeAccepted");

                    System.out.println(" Buzz " + wOrderCount);

                    // Page 1 of the unfiltered list is now the one shown: the page label, the
                    // filters and the cached page follow it, as after a page load.
                    pageNo.setText("1");
                    // page_number follows the label, so UpdateFromDB and reload use page 1
                    // afterwards.
                    page_number = "1";
                    totalCalls = Result;
                    total_Pages = NoOfPages;
                    fromDate = toDate = callType = field = wildCard = fieldText = displayCalls = subcallType = address = substatus = "";
                    // Every cached row is deleted and this page stored under page 1 with the
                    // reply's totals; a reply with 25 calls on 3 pages stores 25 and 3 in
                    // TOTAL_CALLS and TOTAL_PAGES of each row.
                    dbHelper.getReadableDatabase().execSQL("DELETE FROM pendingcalls");
                    for (int i = 0; i < listTicketNumber.size(); i++) {
                        pDB.insertEntry(page_number, guid, listTicketNumber.get(i), listATMId.get(i), listBank.get(i), listCallDate.get(i),
                                listLatitude.get(i), listLongitude.get(i), listSeverity.get(i), listResTime.get(i), listResolTime.get(i),
                                listCurrentActivity.get(i), listLockActivity.get(i), listCallAccepted.get(i),
                                first_stage, first_stage_date, Result, NoOfPages,
                                listCallType.get(i), listSubCallType.get(i), listSubStatus.get(i), listAddress.get(i), list_ques_chk.get(i),
                                listFrCallType.get(i), listFrSubCallType.get(i), listFrSubStatus.get(i));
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
                    CallType = listCallType.toArray(new String[listCallType.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                    SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                    Address = listAddress.toArray(new String[listAddress.size()]);
                    QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);
                    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> map;

                    for (int j = 0; j < ticketNo.length; j++) {
                        map = new HashMap<String, String>();

                        map.put("mATMID", atmid[j]);
                        map.put("mCallDate", calldate[j]);
                        map.put("mBank", bank[j]);
                        map.put("mSeverity", severity[j]);
                        map.put("mResponseTime", resTime[j]);
                        map.put("mResolutionTime", resolTime[j]);
                        map.put("mCalltype", CallType[j]);
                        System.out.println("Check = " + lockActivity[j]);
                        map.put("mLockActivity", lockActivity[j]);
                        map.put("mCallAcceptedIcon", callAccepted[j]);
                        System.out.println(" 6 Time ");
                        System.out.println("Call Accepted " + callAccepted[j]);
                        map.put("mSubCalltype", SubCallType[j]);
                        map.put("mSubstatus", SubStatus[j]);
                        map.put("mAddress", Address[j]);
                        map.put("mLatitude", latitude[j]);
                        map.put("mLongitude", longitude[j]);
                        map.put("mFrCalltype", listFrCallType.get(j));
                        map.put("mFrSubCalltype", listFrSubCallType.get(j));
                        map.put("mFrSubstatus", listFrSubStatus.get(j));

                        MyArrList.add(map);
                    }
                    // Built after the loop, so an empty list replaces the rows shown before.
                    adapter = new PendingCallsAdapter(NewPendingCalls.this, MyArrList);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Counts cached rows that still have a stage; showOfflineIcon, called after,
                    // sets visibility and text again from tbl_save_jobs, so its count is what
                    // remains when above 0, and the panel hides when it is 0.
                    String strPendingForUpdate = "SELECT Count(*) FROM pendingcalls where Stage != '' ";
                    SQLiteDatabase liteDatabase = dbHelper.getReadableDatabase();
                    Cursor cursorPendingForUpdate = liteDatabase.rawQuery(strPendingForUpdate, null);
                    cursorPendingForUpdate.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + cursorPendingForUpdate.getInt(0));
                    if(cursorPendingForUpdate.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(cursorPendingForUpdate.getInt(0)));
                    }else{
                        llCloudSync.setVisibility(View.GONE);
                    }
                    liteDatabase.close();
                    showOfflineIcon();





                    progressDialogs.dismiss();
                } else if (response.has("Exception")) {
                    String exception = response.getString("Exception");

                    // The server has no calls: the list, counters, sync panel and cached table are
                    // all emptied before the message is shown.
                    if (exception.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        // Clear the locally stored pending calls
                        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase liteDatabase = dbHelper.getReadableDatabase();
                        liteDatabase.execSQL("DELETE FROM pendingcalls");
                        liteDatabase.close();
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);

                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.show();
                    } else if (exception.equals("Invalid Session")) {
                        AlertDialog.Builder setLogin = new AlertDialog.Builder(NewPendingCalls.this);
                        setLogin.setMessage(exception);
                        setLogin.setCancelable(false);
                        setLogin.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(NewPendingCalls.this, LoginActivity.class);
                                //Clears all the Activities and take the every time on last Activity(LoginActivity)
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("finishingallact", "yes");
                                startActivity(i);
                                stopService(new Intent(NewPendingCalls.this, AttachmentSendingService.class));
                                stopService(new Intent(NewPendingCalls.this, BackgroundService.class));
                                stopService(new Intent(NewPendingCalls.this, ChkUpdatesService.class));
                                finish();
                                SharedPreferences.Editor mEdit = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this).edit();
                                mEdit.putString("GUID", "");
                                mEdit.commit();
                            }
                        });
                        setLogin.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.show();
                    }
                    progressDialogs.dismiss();

                    // Runs after every Exception reply, including No Records to Display and
                    // Invalid Session.
                    updtStage();


                }
            } catch (JSONException e) {
                // A malformed reply only dismisses the dialog; other failures, such as a null
                // reply, also show a connection toast.
                e.printStackTrace();
                progressDialogs.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(),
                        R.string.could_not_connect_to_server_please_verify_internet_connectivity,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(),
                        R.string.could_not_connect_to_server_please_verify_internet_connectivity,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    //Questionnaire list
    class questionnaire extends AsyncTask<String, String, String> {

        /**
         * Raw reply; onPostExecute parses it a second time when it holds a Result.
         */
        String st = null;


        /**
         * The QuestDetail request carries no properties; failures are printed and st stays null.
         */
        protected String doInBackground(String... params) {
            try {
                System.out.println("URL   " + URL);

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_QUESTIONNAIRE);

                Connection obConnection = new Connection();
                st = obConnection.checkprogress(request, SOAP_ACTION_QUESTIONNAIRE, URL);
                System.out.println("pendinglistquest = " + st);

            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return st;
        }

        /**
         * On a Result array, tbl_questionnaire_list is emptied and refilled; any other reply
         * leaves it unchanged.
         */
        protected void onPostExecute(String result) {
            try {
                System.out.println("resultquestionnaire " + result);

                JSONObject response = new JSONObject(result);

                if (response.has("Result") == true) {

                    JSONObject qr = new JSONObject(st);
                    JSONArray qrdataArray = qr.getJSONArray("Result");

                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // The delete runs synchronously on the helper's database before the first
                    // insert through syncDBAdapter.
                    db.execSQL("DELETE FROM tbl_questionnaire_list");

                    for (int i = 0; i < qrdataArray.length(); i++) {
                        JSONObject preDDList2 = qrdataArray.getJSONObject(i);


                        Log.i("TAG_MANDATORY_VALUES", "TAG_MANDATORY_VALUES " + preDDList2.getString("Category"));

                        // Argument order is code, question text, answer type, category, question
                        // type; a missing key throws JSONException and ends the loop with the rows
                        // inserted so far kept.
                        syncDBAdapter.insertIntoAllQuestions(
                                preDDList2.getString("QuestCode"),
                                preDDList2.getString("Question"),
                                preDDList2.getString("AnswerType"),
                                preDDList2.getString("Category"),
                                preDDList2.getString("QuestionType")
                        );


                    }

                    // Only used to log how many rows the table now holds.
                    Cursor cursorquestionnairelist = db.rawQuery("Select * from tbl_questionnaire_list", null);
                    System.out.println("peerquest count " + cursorquestionnairelist.getCount());

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Requests one page of pending calls with the given criteria, replaces the cached table with
     * it, then rebuilds the list from the cache. Callers pass twelve strings: session id, from
     * date, to date, call type, field, wildcard, field text, display calls, page number, subcall
     * type, address and substatus.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {

        String pa;

        /**
         * Not cancelable; dismissed after a list or Exception reply and in each catch.
         */
        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage(getResources().getString(R.string.please_wait));
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        /**
         * Each entry becomes the SOAP property at the same position; any failure is printed and
         * null is returned.
         */
        protected String doInBackground(String... params) {
            String pendingList = null;
            try {
                System.out.println("URL = " + URL);
                String guid1 = params[0].trim();

                for (int i = 0; i < params.length; i++) {
                    System.out.println("Pending " + params[i]);
                }

                System.out.println("Pending " + guid1);

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", params[0]);
                request.addProperty("CallDtFrom", params[1]);
                request.addProperty("CallDtTo", params[2]);
                request.addProperty("callType", params[3]);
                request.addProperty("Field", params[4]);
                request.addProperty("WildCard", params[5]);
                request.addProperty("FieldText", params[6]);
                request.addProperty("DisplayCalls", params[7]);
                request.addProperty("PageNo", params[8]);
                request.addProperty("subcalltype", params[9]);
                request.addProperty("Address", params[10]);
                request.addProperty("Substatus", params[11]);

                // The page number is kept before the call, so onPostExecute knows which page the
                // reply belongs to even if the label changes meanwhile.
                pa = params[8];
                Connection obConnection = new Connection();
                pendingList = obConnection.checkprogress(request, SOAP_ACTION_PENDING, URL);
                System.out.println("pending list RESULT = " + pendingList);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return pendingList;
        }

        /**
         * A MyPendingList reply becomes the shown and cached page; an Exception reply is handled
         * by its message; a null or malformed reply goes to the catches, which dismiss the dialog.
         */
        @Override
        protected void onPostExecute(String result) { try {

            JSONObject jResults = new JSONObject(result);

            if (jResults.has("MyPendingList")) {

                // Spare requests are reloaded after each page reply that holds a list.
                new SpareLoadingProcess().execute(guid);

                // Label and page_number follow the page received, so pa "3" shows page 3.
                pageNo.setText(pa);
                page_number = pa;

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

                listFrCallType.clear();
                listFrSubCallType.clear();
                listFrSubStatus.clear();

                JSONArray resultarray = jResults.getJSONArray("MyPendingList");
                // Result is the total number of calls and NoOfPages the page count; both are
                // stored on every cached row.
                String constTResult = jResults.getString("Result");
                String constTNoPages = jResults.getString("NoOfPages");

                System.out.println("Got Pages " + constTNoPages);


                // Each key is read by name; a missing one throws JSONException, which ends the
                // load in the catch before the cache is touched.
                for (int i = 0; i < resultarray.length(); i++) {
                    JSONObject jsonObject = resultarray.getJSONObject(i);

                    String ticketNum = jsonObject.getString("TicketNo");
                    listTicketNumber.add(ticketNum);

                    String atmid = jsonObject.getString("ATMID");
                    listATMId.add(atmid);

                    String bank = jsonObject.getString("Bank");
                    listBank.add(bank);

                    String call_date = jsonObject.getString("CallDate");
                    listCallDate.add(call_date);

                    String latitude = jsonObject.getString("Latitude");
                    listLatitude.add(latitude);

                    String longitude = jsonObject.getString("Longitude");
                    listLongitude.add(longitude);

                    String severity = jsonObject.getString("Severity");
                    listSeverity.add(severity);

                    String res_time = jsonObject.getString("ResponseTime");
                    listResTime.add(res_time);

                    String resol_time = jsonObject.getString("ResolutionTime");
                    listResolTime.add(resol_time);

                    String cActivity = jsonObject.getString("CurrentActivity");
                    listCurrentActivity.add(cActivity);

                    String lock_activity = jsonObject.getString("LockActivity");
                    listLockActivity.add(lock_activity);

                    String call_accepted = jsonObject.getString("CallAccepted");
                    listCallAccepted.add(call_accepted);

                    String callType = jsonObject.getString("CallType");
                    listCallType.add(callType);

                    String subCallType = jsonObject.getString("SubCallType");
                    String subStatus = jsonObject.getString("Substatus");
                    String address = jsonObject.getString("Address");

                    listSubCallType.add(subCallType);
                    listSubStatus.add(subStatus);
                    listAddress.add(address);

                    String quesChk = jsonObject.getString("questcheck");
                    list_ques_chk.add(quesChk);

                    String frCallType = jsonObject.getString("frcalltypename");
                    listFrCallType.add(frCallType);

                    String frSubCallType = jsonObject.getString("frsubcalltype");
                    String frSubStatus = jsonObject.getString("frsubstatus");


                    listFrSubCallType.add(frSubCallType);
                    listFrSubStatus.add(frSubStatus);

                }

                // Replace the cached calls with the ones just received
                dbHelper = new DatabaseHelper(getApplicationContext(),DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
                // Every cached row is deleted before the new page is stored, so afterwards the
                // table holds just this page.
                SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                db1.execSQL("DELETE FROM pendingcalls");
                System.out.println("DB Delete Called");

                for(int i=0;i<listTicketNumber.size();i++)
                {
                    // Stores each call with page pa and the reply's totals; first_stage and
                    // first_stage_date fill the stage columns.
                    pDB.insertEntry(pa,guid,listTicketNumber.get(i),listATMId.get(i),listBank.get(i),listCallDate.get(i),
                            listLatitude.get(i),listLongitude.get(i),listSeverity.get(i),listResTime.get(i),listResolTime.get(i),
                            listCurrentActivity.get(i), listLockActivity.get(i), listCallAccepted.get(i),
                            first_stage, first_stage_date,constTResult,constTNoPages,
                            listCallType.get(i),listSubCallType.get(i),listSubStatus.get(i),listAddress.get(i),list_ques_chk.get(i),
                            listFrCallType.get(i),listFrSubCallType.get(i),listFrSubStatus.get(i));
                }

                // Emptied so the rebuild below reads only what the table now holds.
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

                listFrCallType.clear();
                listFrSubCallType.clear();
                listFrSubStatus.clear();

                // Reload the current page from the local database
                Cursor cc = db1.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?", new String[]{String.valueOf(pa)});

                System.out.println("Read db = " + cc);
                System.out.println("Page Number = " + pa);

                // Reading the stored page back makes the list show exactly what the cache holds,
                // the same rows later offline reads find.
                cc.moveToFirst();
                System.out.println("Total Pages " + total_Pages);

                while(cc.isAfterLast() == false){

                    String tot_Calls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                    String tot_Page = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));

                    rec.setText(tot_Calls);
                    viewTotalPage.setText(tot_Page);

                    total_Pages= tot_Page;
                    totalCalls=tot_Calls;


                    String ticket_Num = cc.getString(cc.getColumnIndex("TICKET_NUMBER"));
                    String atm_Id = cc.getString(cc.getColumnIndex("ATM_ID"));
                    String bank_name = cc.getString(cc.getColumnIndex("BANK_NAME"));
                    String call_date = cc.getString(cc.getColumnIndex("CALL_DATE"));
                    String latitude = cc.getString(cc.getColumnIndex("LATITUDE"));
                    String longitude = cc.getString(cc.getColumnIndex("LONGITUDE"));
                    String severity = cc.getString(cc.getColumnIndex("SEVERITY"));
                    String res_time = cc.getString(cc.getColumnIndex("RES_TIME"));
                    String resol_time = cc.getString(cc.getColumnIndex("RESOL_TIME"));
                    String curActivity = cc.getString(cc.getColumnIndex("C_ACTIVITY"));
                    String lockActivity = cc.getString(cc.getColumnIndex("LOCK_ACTIVITY"));
                    String callAccepted = cc.getString(cc.getColumnIndex("CALL_ACCEPTED"));

                    String callType = cc.getString(cc.getColumnIndex("CALL_TYPE"));
                    String subCallType = cc.getString(cc.getColumnIndex("SUBCALL_TYPE"));
                    String subStatus = cc.getString(cc.getColumnIndex("SUBSTATUS"));
                    String address = cc.getString(cc.getColumnIndex("ADDRESS"));
                    String quesChk = cc.getString(cc.getColumnIndex("QUESTION_CHECK"));

                    String frCallType = cc.getString(cc.getColumnIndex("FR_CALL_TYPE"));
                    String frSubCallType = cc.getString(cc.getColumnIndex("FR_SUBCALL_TYPE"));
                    String frSubStatus = cc.getString(cc.getColumnIndex("FR_SUBSTATUS"));


                    listTicketNumber.add(ticket_Num);
                    listATMId.add(atm_Id);
                    listBank.add(bank_name);
                    listCallDate.add(call_date);
                    listLatitude.add(latitude);
                    listLongitude.add(longitude);
                    listSeverity.add(severity);
                    listResTime.add(res_time);
                    listResolTime.add(resol_time);
                    listCallType.add(callType);
                    listCurrentActivity.add(curActivity);
                    listLockActivity.add(lockActivity);
                    listCallAccepted.add(callAccepted);
                    listSubCallType.add(subCallType);
                    listSubStatus.add(subStatus);
                    listAddress.add(address);
                    list_ques_chk.add(quesChk);

                    listFrCallType.add(frCallType);
                    listFrSubCallType.add(frSubCallType);
                    listFrSubStatus.add(frSubStatus);

                    cc.moveToNext();
                }
                cc.close();
                db1.close();

                ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                atmid = listATMId.toArray(new String[listATMId.size()]);
                bank = listBank.toArray(new String[listBank.size()]);
                calldate = listCallDate.toArray(new String[listCallDate.size()]);
                latitude = listLatitude.toArray(new String[listLatitude.size()]);
                longitude = listLongitude.toArray(new String[listLongitude.size()]);
                severity = listSeverity.toArray(new String[listSeverity.size()]);
                resTime = listResTime.toArray(new String[listResTime.size()]);
                resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                CallType = listCallType.toArray(new String[listCallType.size()]);
                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                SubCallType = listSubCallType.toArray(new String[listSubCallType.size()]);
                SubStatus = listSubStatus.toArray(new String[listSubStatus.size()]);
                Address = listAddress.toArray(new String[listAddress.size()]);
                QuestionChk = list_ques_chk.toArray(new String[list_ques_chk.size()]);

                ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

                // Row maps in cursor order, so position i matches index i of the arrays the menus
                // read.
                for (int j = 0; j < ticketNo.length; j++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mATMID", atmid[j]);
                    map.put("mCallDate", calldate[j]);
                    map.put("mBank", bank[j]);
                    map.put("mSeverity", severity[j]);
                    map.put("mResponseTime", resTime[j]);
                    map.put("mResolutionTime", resolTime[j]);

                    map.put("mCalltype", CallType[j]);

                    System.out.println("Check = "+lockActivity[j]);

                    map.put("mLockActivity", lockActivity[j]);
                    map.put("mCallAcceptedIcon", callAccepted[j]);

                    map.put("mSubCalltype", SubCallType[j]);
                    map.put("mSubstatus", SubStatus[j]);
                    map.put("mAddress", Address[j]);

                    map.put("mLatitude", latitude[j]);
                    map.put("mLongitude", longitude[j]);

                    map.put("mFrCalltype", listFrCallType.get(j));
                    map.put("mFrSubCalltype", listFrSubCallType.get(j));
                    map.put("mFrSubstatus", listFrSubStatus.get(j));



                    System.out.println(" 5 Time ");
                    System.out.println("Call Accepted " + callAccepted[j]);

                    dataList.add(map);
                    System.out.println("/n Offline " + dataList);

                }

                // Get the adapter, also for an empty page, so no earlier rows stay on the list
                adapter = new PendingCallsAdapter(NewPendingCalls.this, dataList);
                db1.close();

                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


                // Show how many calls still wait to be synced
                SQLiteDatabase db3 = dbHelper.getReadableDatabase();
                // Same count as in UpdateFromDB; showOfflineIcon below then sets the panel from
                // tbl_save_jobs, which decides what remains shown.
                Cursor cc2 = db3.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
                cc2.moveToFirst();
                Log.i("PendingCalls", "Pending For Update 1 " + cc2.getInt(0));
                if (cc2.getInt(0) > 0) {
                    llCloudSync.setVisibility(View.VISIBLE);
                    tvPendingForUpdate.setText(Integer.toString(cc2.getInt(0)));
                }
                else
                {
                    llCloudSync.setVisibility(View.GONE);
                }

                db3.close();

                showOfflineIcon();

                progressDialogs.dismiss();
            } else if (jResults.has("Exception")) {

                String mMessage = jResults.getString("Exception");
                // No records: the list, counters and sync panel are emptied and the cache cleared
                // before the message appears.
                if (mMessage.equals("No Records to Display")) {

                    mListView.setAdapter(null);
                    rec.setText("0");
                    tvPendingForUpdate.setText("0");
                    llCloudSync.setVisibility(View.GONE);

                    // no records left, so clear the cached calls
                    dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    SQLiteDatabase db2 = dbHelper.getReadableDatabase();
                    db2.execSQL("DELETE FROM pendingcalls");
                    db2.close();

                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(
                            NewPendingCalls.this);
                    builder2.setMessage(mMessage);
                    builder2.setCancelable(false);
                    builder2.setNeutralButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id) {

                                }
                            });
                    builder2.show();

                } else if (mMessage.equals("Invalid Session")) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            NewPendingCalls.this);
                    builder.setMessage(mMessage);
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id) {

                                    // OK opens login with CLEAR_TOP, stops the three background
                                    // services, finishes this screen and clears GUID so the next
                                    // start finds no session.
                                    Intent i = new Intent(NewPendingCalls.this, LoginActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("finishingallact", "yes");
                                    startActivity(i);

                                    stopService(new Intent(NewPendingCalls.this, BackgroundService.class));

                                    stopService(new Intent(NewPendingCalls.this, AttachmentSendingService.class));
                                    stopService(new Intent(NewPendingCalls.this, ChkUpdatesService.class));
                                    finish();

                                    // Clear the stored session
                                    SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this).edit();
                                    editor2.putString("GUID", "");
                                    editor2.commit();


                                }
                            });
                    builder.show();
                } else {
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(
                            NewPendingCalls.this);
                    builder2.setMessage(mMessage);
                    builder2.setCancelable(false);
                    builder2.setNeutralButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id) {

                                }
                            });
                    builder2.show();
                }

                // Dismissed after any Exception reply, whichever message it carried.
                progressDialogs.dismiss();
            }

        }catch (JSONException je) {
                // A malformed reply only dismisses the dialog; other failures, such as a null
                // reply, also show a connection toast.
                je.printStackTrace();
            progressDialogs.dismiss();
            } catch (NullPointerException ne) { ne.printStackTrace();
            progressDialogs.dismiss();
            Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
        } catch (Exception e) { e.printStackTrace();
            progressDialogs.dismiss();
            Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();

        } } }
}
