package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.utilities.FinishAllActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Paged list of pending calls. When online, a page is fetched from the server. When offline, or on
 * an "updateDB" broadcast, it is rebuilt from the local pendingcalls table. The ATM-ID filter
 * always reads locally.
 */
public class NewPendingCalls extends Activity {

    ListView mListView;
    UrlDetails urls11;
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
    ArrayList<String> listAddress = new ArrayList<String>();
    ArrayList<String> list_ques_chk= new ArrayList<String>();
    ArrayList<String> listFrCallType = new ArrayList<String>();
    ArrayList<String> listFrSubCallType = new ArrayList<String>();
    ArrayList<String> listFrSubStatus = new ArrayList<String>();
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * This value is static, so it is shared by every instance of the screen. Minimise sets it to
     * "1" and maximise sets it back to "0", and each press then notifies the adapter.
     */
    public static String KEY_VISIBLE = "0";
    ImageButton max, min;
    BroadcastReceiver receiver;
    LinearLayout llFilterRecods,llCloudSync;
    TextView tvPendingForUpdate;
    EditText etFilterRecords;
    Button btnFilterRecords;
    DatabaseHelper dbHelper;
    String total_Pages, totalCalls, displayCalls;
    String first_stage, first_stage_date,page_number;
    Button next, previous;
    TextView rec, pageNo, viewTotalPage;
    /**
     * URL is static and is only replaced when the URL_LINK preference is non-empty. Otherwise it
     * keeps its previous value, or null, and is passed on as-is to BackgroundService.
     */
    private static  String URL;
    private static String NAMESPACE;
    public static String KEY_LANG;
    String guid, uname, fromDate, toDate, callType, field, wildCard,
            fieldText, type,substatus, subcallType, address;

    Boolean filter = false;
    String gps_enable;
    String[] ticketNo;
    String[] atmid;
    String[] bank;
    String[] calldate;
    String[] latitude;
    String[] longitude;
    String[] severity;
    String[] resTime;
    String[] resolTime;
    String[] lockActivity;
    String[] CallType;
    String[] SubCallType;
    String[] cAct;
    String[] callAccepted;
    String[] SubStatus;
    String[] Address;
    String[] QuestionChk;
    String sCallRejected;
    LocationManager locationManager;
    String sLatitude, sLongitude;
    TinyDB tinyDB;
    SyncDBAdapter syncDBAdapter;
    String csTime;

    long gotDateMills;
    boolean isOnCreateCalled = false;
    PendingCallsAdapter adapter;
    PendingDBAapter pDB = null;
    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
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

        // Every local query on this screen goes through this helper for the "aparcrm" database at
        // version 4.
        dbHelper = new DatabaseHelper(getApplicationContext(), "aparcrm", null, 4);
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
        if (!mURL.equalsIgnoreCase("")) {
            URL = mURL;
        }

        // Empty when no language has been saved.
        KEY_LANG = pref.getString("Language","");
        setLocale(KEY_LANG);

        String mGUID = pref.getString("GUID", "");
        // guid stays unset when no GUID is stored. The login redirect below does not stop
        // onCreate, so the code after it runs with guid null.
        if (!mGUID.equalsIgnoreCase("")) {
            guid = mGUID.trim();
        }

        uname = pref.getString("Username", "");
        gps_enable = pref.getString("GPS_Enable", "");
        sCallRejected = pref.getString("CallReject", "");
        type = pref.getString("TYPE", "");

        Log.i("Type", "type = " + type);
        Log.i("Call Rejected", "Is called sCallRejected=" + sCallRejected);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS only triggers the alert; the screen carries on loading either way.
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        // Starting LoginActivity here does not finish this screen.
        if (mGUID.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.your_session_was_logged_out_please_login,
                    Toast.LENGTH_SHORT).show();

            Intent intent2 = new Intent(NewPendingCalls.this, LoginActivity.class);
            startActivity(intent2);
        }

        isOnCreateCalled = true;
        // While filter is true, the next press of the filter button shows the ATM-ID filter bar.
        // While it is false, the next press hides it.
        filter = true;
        // Any exception raised while setting up the screen is passed on by the catch at the end of
        // onCreate.
        try {

            // The "fromSearch" extra selects the search path, which takes its filters from the
            // intent. Without it, every filter starts empty and the page comes from "pageno".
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

                subcallType = getIntent().getStringExtra("mSubCalltype");
                substatus = getIntent().getStringExtra("mSubstatus");
                address = getIntent().getStringExtra("mAddress");


                // The search path always requests page "1", whatever "pageno" put in the page box.
                // The twelve slots are guid, fromDate, toDate, callType, field, wildCard,
                // fieldText, displayCalls, page, subcallType, address, substatus. Every caller in
                // this class builds them in that order, so keep them aligned.
                String[] params = new String[]{guid, fromDate, toDate, callType,
                        field, wildCard, fieldText, displayCalls, "1",subcallType,address,substatus};
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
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
                    Toast.makeText(
                            getApplicationContext(),
                            R.string.could_not_connect_to_server_please_verify_internet_connectivity,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                System.out.println("From Login");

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
                        String[] params = new String[]{guid, fromDate, toDate, callType,
                                field, wildCard, fieldText, displayCalls, page_number,subcallType,address,substatus};
                        System.out.println("Online mode");
                        new LoadingProcess().execute(params);
                        new questionnaire().execute();

                    } catch (Exception e) {
                    } finally {
                        c.close();
                        // Closing the database here is acceptable because every later handler
                        // calls getReadableDatabase again, which reopens it.
                        db_plugin.close();
                    }

                } else {

                    // Offline, the page is read from the local pendingcalls table using the page
                    // box text. If no "pageno" extra was passed, that text is empty, no row
                    // matches, and the list stays empty.
                    SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                    Cursor c = db_plugin.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                            new String[]{pageNo.getText().toString().trim()});
                    try {
                        System.out.println("Offline mode");
                        // When the page has no stored rows, the lists, counters and adapter are
                        // left exactly as they were.
                        if (c.getCount() > 0) {
                            // The twenty lists are parallel: index i in each one describes the
                            // same row. They are cleared and filled together so that stays true.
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
                                // TOTAL_CALLS and TOTAL_PAGES are stored on every row, so the
                                // value from the last row read is the one kept.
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

                            // These arrays are snapshots of the lists. The item click handler
                            // reads ticketNo and cAct from them, so they must be rebuilt whenever
                            // the list on screen changes.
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

                            // The Fr* values are taken straight from the lists because no arrays
                            // are kept for them. The question-check value is collected but is not
                            // put into the row map.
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
                            // Each load replaces the adapter field. The minimise and maximise
                            // buttons notify whichever adapter was set last.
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

            showOfflineIcon();

            min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        NewPendingCalls.KEY_VISIBLE = "1";
                        min.setBackground(getResources().getDrawable(R.drawable.icon_minimise_active));
                        max.setBackground(getResources().getDrawable(R.drawable.icon_maximise));
                        // adapter stays null until a page has loaded, so an early press only lands
                        // in this catch.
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
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Only an intent whose "updateDB" extra equals "updateDB" reloads the page;
                    // the extra must be present for the comparison to run.
                    String res = intent.getStringExtra("updateDB");

                    if (res.equals("updateDB")) {
                        System.out.println("Reciever callled");
                        SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                        // The reload uses the page number shown on screen, so it refreshes the
                        // page the user is looking at.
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

                    // These two calls run on every broadcast, whether or not the reload above
                    // happened.
                    showOfflineIcon();
                    updtStage();

                }
            };

            btnFilterRecords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press flips both the bar's visibility and the flag, so the two always
                    // change together.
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

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    try {
                        SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();

                        Cursor c = null;
                        // Blank text shows every stored row from all pages, not just the current
                        // page. Otherwise the query returns distinct rows whose ATM_ID contains
                        // the typed text. A '%' or '_' typed by the user acts as a LIKE wildcard,
                        // not as a literal character.
                        if(s.toString().trim().equals("")){
                                c = db_plugin.rawQuery("Select * from pendingcalls",null);

                        }else{
                            c =  db_plugin.query(true,"pendingcalls",null,
                                    "ATM_ID LIKE ?",new String[] {"%"+s.toString().trim()+"%"},null,null,null,null);
                        }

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
                                    // With a filter active, the record count shows the number of
                                    // matches; for example, 3 matching rows show "3". Without a
                                    // filter it shows the TOTAL_CALLS value stored with the row.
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
                                    // The adapter is rebuilt on every pass over the same growing
                                    // list. The one left after the loop holds every matching row,
                                    // and that is the one set on the list. When nothing matches,
                                    // the previous adapter and counts stay on screen.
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
                        throw rethrow$(ex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    try {

                        // Paging reads the page box text, so that text is the only record of the
                        // current page. Text that is not a number ends in the
                        // NumberFormatException catch.
                        int n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
                        n_pageNo++;
                        // The total-pages text is empty until a page has loaded. Parsing it then
                        // throws NumberFormatException, which shows the connection toast.
                        int n_viewTotalPage = Integer.parseInt(viewTotalPage.getText().toString());
                        if(!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            showGPSDisabledAlertToUser();
                        }
                        isInternetPresent = cd.isConnectingToInternet();
                        if(isInternetPresent) {
                            // The last-page check runs only when online; offline, the network
                            // dialog appears whatever the page. For example, page 3 of 3 becomes
                            // 4, which is greater than 3 and is refused.
                            if (n_pageNo > n_viewTotalPage) {
                                Toast.makeText(getApplicationContext(), R.string.sorry_you_cannot_move_further,
                                        Toast.LENGTH_SHORT).show();
                            } else {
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
                        // Page numbers start at 1, so going back from page 1 gives 0 and is
                        // refused with the toast.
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
                            // A refresh always asks for page 1 with every filter slot empty, which
                            // drops any search currently applied.
                            String[] params = new String[]{guid,"","","","","","","","1","","",""};

                            SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                            String query = "SELECT Count(*) FROM tbl_save_jobs";
                            Cursor cursor = db_plugin.rawQuery(query , null);
                            cursor.moveToFirst();
                            // COUNT(*) always returns exactly one row, so reading column 0 after
                            // moveToFirst needs no empty check.
                            int count= cursor.getInt(0);

                            // A refresh is refused while any row is waiting in tbl_save_jobs. The
                            // refresh replaces the listed calls, so it waits until those saved
                            // jobs have been sent.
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
                                // execute returns at once, so this toast appears as soon as the
                                // refresh starts, not when it finishes.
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
                // These fields live in the listener object, so their values carry over from one
                // click to the next.
                String networkStatus;
                String mTraceUsing;

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position is stored as text in TinyDB so the ticket lookup below, and any
                    // screen reading "POSITION", use the same index.
                    tinyDB.putString("POSITION", String.valueOf(position));
                    try {

                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGPSDisabledAlertToUser();
                        }

                        // The GPS fix is tried first and the network fix second. If neither has a
                        // last known location, sLatitude, sLongitude and mTraceUsing keep the
                        // values from an earlier click. Without location permission this call
                        // throws SecurityException, which is caught below without a toast.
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
                            // The network fix is only tried when GPS has no last known location.
                            if (location != null) {
                                System.out.println("Network PROVIDER On Click");
                                mTraceUsing = "NONGPS";
                                sLatitude = Double.toString(location.getLatitude());
                                sLongitude = Double.toString(location.getLongitude());
                            }
                        }

                        Date date = new Date();
                        SharedPreferences sharedpreferences = PreferenceManager
                                .getDefaultSharedPreferences(NewPendingCalls.this);

                        // "DATE" holds a millisecond offset that is added to the device clock; 0
                        // when unset means device time. For example, an offset of 60000 stamps the
                        // call one minute ahead of the device.
                        gotDateMills = sharedpreferences.getLong("DATE", 0);

                        Date date1 = new Date(date.getTime() + gotDateMills);
                        SimpleDateFormat formatter1 = new SimpleDateFormat(
                                "MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
                        CharSequence sTime = formatter1.format(date1.getTime());
                        csTime = sTime.toString();
                        Log.i("PendingCalls", "Current System Time Updated " + csTime);

                        // networkStatus records whether the device was online at the moment of the
                        // click.
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            networkStatus = "Online";
                        } else {
                            networkStatus = "Offline";
                        }

                        SQLiteDatabase db_plugin = dbHelper.getReadableDatabase();
                        // A ticket whose local stage is already rejected or closed only gets this
                        // notice; no call dialog is opened for it.
                        Cursor c = db_plugin.rawQuery("Select * from pendingcalls where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')",
                                new String[]{ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]});

                        // The lookup cursor is closed after either branch below.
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
                            // cAct is indexed by list position, so it must come from the same load
                            // as the adapter now on screen. An index past its end lands in the
                            // ArrayIndexOutOfBoundsException catch.
                            if (cAct[position]
                                    .toString().trim().equals("Call Accepted")) {
                                // The CallReject preference is compared case-insensitively. Dialog
                                // 1 is for "no" and dialog 2 for "yes"; any other value, including
                                // an empty one, opens no dialog. showDialog(int) hands the id to
                                // onCreateDialog.
                                if (sCallRejected.toLowerCase().equals("no")) {

                                    showDialog(1);
                                } else if (sCallRejected.toLowerCase().equals("yes")) {

                                    showDialog(2);
                                }

                            } else {

                                // Any activity other than "Call Accepted" opens dialog 3, whatever
                                // the CallReject setting is.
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
                        // The search screen gets the current page so it can send that page number
                        // back in "pageno".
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

            // The service gets the same URL and guid as this screen, even when either one is still
            // null.
            Intent intentService = new Intent(NewPendingCalls.this, BackgroundService.class);
            intentService.putExtra("URLService", URL);
            intentService.putExtra("service_guid", guid);
            startService(intentService);


            // From Android O, a service started from the app must go through
            // startForegroundService. That service then has to call startForeground within a few
            // seconds, or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ChkUpdatesService.class));
            } else {
                startService(new Intent(this, ChkUpdatesService.class));
            }

            startService(new Intent(this, AttachmentSendingService.class));
            Log.i("PendingCalls", "AttachmentSendingService called");

            // Listen for boot and connectivity changes
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            // Connectivity changes reach this receiver only while it is registered, that is, while
            // this activity has it registered.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(broadReceiver, filter);

            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        } catch(Exception e){
            // pass the failure on unchanged
            throw rethrow$(e);
        }
    }

}
