package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;
import java.util.ArrayList;
import java.util.TimerTask;

public class PendingCalls extends Activity {

    public static final int SIGNATURE_ACTIVITY = 1;
    /*intent Extra Keys*/
    public static final String KEY_ATMID = "mATMID";
    public static final String KEY_SEVERITY = "mSeverity";
    public static final String KEY_BANK = "mBank";
    public static final String KEY_CALL_DATE = "mCallDate";
    public static final String KEY_RESPONSE_TIME = "mResponseTime";
    public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
    public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
    public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
    /**
     * Must not collide with SIGNATURE_ACTIVITY (1), so each result can be told apart, and must
     * stay non-negative for permission requests.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_WILD_CARD = "wildCard";
    static final String KEY_FIELD = "field";
    static final String KEY_FIELD_TEXT = "fieldText";
    static final String KEY_DISPLAY_CALLS = "displayCalls";
    private static String METHOD_NAME_PENDING = "GetPendingCall";
    /**
     * The SOAP action is the namespace-qualified method name, e.g. "Synergy.CRM/" +
     * "GetPendingCall", so it must change together with METHOD_NAME_PENDING.
     */
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
    private static String METHOD_NAME_STATUS = "UpdateActivity";
    /**
     * Must stay paired with METHOD_NAME_STATUS in the same "Synergy.CRM/" + method form.
     */
    private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
    private static String METHOD_NAME_REPAIR = "RepairCompleted";
    /**
     * Must stay paired with METHOD_NAME_REPAIR in the same "Synergy.CRM/" + method form.
     */
    private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
    /**
     * Static, so one value is shared by every instance of this activity, and it is null until
     * assigned.
     */
    private static String NAMESPACE;
    TimerTask scanTask; String tick;
    /**
     * Static and shared like NAMESPACE, and it is null until assigned.
     */
    private static String URL;
    BroadcastReceiver receiver;
    LocationManager locationManager;
    ConnectionDetector cd;
    String lockactivities;
    ListView mListView;
    PendingCallsAdapter adapter;
    PendingDBAapter pDB;
    String restimes;
    String[] atmid, ticketNo, bank, calldate, severity, resTime, latitude, resolTime, longitude, cAct, lockActivity, callAccepted;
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
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so posted
     * work runs on that thread.
     */
    final Handler handler = new android.os.Handler();
    String callAcceptString, csTime, p_act, toDate, fromDate, wildCard, field, fieldText, displayCalls, callType, totalCalls,
            banks, severities, calldates, atm, resoltimes, cactivity, p_cact, guid,
            p_traceMethod, p_net, p_loclat, p_loclong, p_ticket, latitudes, longitudes, total_Pages,
            sLatitude, sLongitude, currentDateTimeString, page_number, first_stage, first_stage_date;
    long gotDateMills;
    /**
     * Boxed flag that starts as false, so unboxing it cannot throw until it is set to null.
     */
    Boolean isInternetPresent = false;
    TextView pageNo;
    Button next, previous;
    ProgressDialog progressDialog1;
    /**
     * Same boxed pattern as isInternetPresent; it starts as false.
     */
    Boolean filter = false;
    LinearLayout llFilterRecods, llCloudSync;
    EditText etFilterRecords;
    Button btnFilterRecords;
    TextView viewTotalPage, rec;
    DatabaseHelper dbHelper;
    TextView tvPendingForUpdate;


    UrlDetails urls11;

    // Starts the attachment upload and update check services when triggered
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Update Receiver", "Broadcast Receiver Started");
            context.startService(new Intent(context, AttachmentSendingService.class));
            context.startService(new Intent(context, ChkUpdatesService.class));
        }
    };
}
