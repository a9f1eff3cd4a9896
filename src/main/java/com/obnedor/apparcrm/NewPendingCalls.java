package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.apparcrm.adapter.CallAcceptedAdapter;
import com.obnedor.apparcrm.adapter.CallCloseAdapter;
import com.obnedor.apparcrm.adapter.CallRejectedAdapter;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import com.obnedor.apparcrm.helper.UrlDetails;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Pending calls screen.
 */
public class NewPendingCalls extends Activity {

    /**
     * Key names matching the filter fields displayCalls, field, fieldText, fromDate, toDate and
     * wildCard, so the same strings must be used wherever those values are stored or read.
     */
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_DISPLAY_CALLS = "displayCalls";
    static final String KEY_FIELD = "field";
    static final String KEY_FIELD_TEXT = "fieldText";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_WILD_CARD = "wildCard";

    ProgressDialog progressDialog1;
    PendingDBAapter pDB;
    SyncDBAdapter syncDBAdapter;
    String tick, restimes, address, resoltimes, severities, callType,
            latitudes, longitudes, cactivity, lockactivities, guid, first_stage,
            first_stage_date, csTime, callAcceptString, uname,
            totalCalls;

    ConnectionDetector cd;
    /**
     * Request code for a multi-permission request. It is only compared against this activity's own
     * permission requests.
     */
    private final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    // JSON Node names
    private static final String TAG_QUESTION = "Question";
    private static final String TAG_QUESTION_CODE = "QuestCode";
    private static final String TAG_QUESTION_TYPE = "QuestionType";
    private static final String TAG_ANSWER_TYPE = "AnswerType";

    private static final String TAG_MANDATORY_VALUES = "Category";
    private static final String TAG_RESULT = "Result";

    BroadcastReceiver receiver;


    TimerTask scanTask;
    private GoogleApiClient client;


    /**
     * Only KEY_VISIBLE gets the initial "0"; KEY_LANG starts as null. Both are mutable statics, so
     * every instance of this activity shares them.
     */
    public static String KEY_LANG, KEY_VISIBLE = "0";

    String p_ticket, p_act, p_cact, p_loclat, p_loclong, page_number;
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

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. Runnables posted to it may touch views.
     */
    final Handler handler = new Handler();
    DatabaseHelper dbHelper;   // OBJECT OF DB HELPER CLASS

    /**
     * NAMESPACE and URL stay null until something assigns them, so no SOAP call can be built
     * before that.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * Each SOAP action is "Synergy.CRM/" plus its method name. For example, GetPendingCallNew
     * gives "Synergy.CRM/GetPendingCallNew". Change a method name and its action together.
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
     * Same pairing rule as above: QuestDetail gives "Synergy.CRM/QuestDetail".
     */
    private static String SOAP_ACTION_QUESTIONNAIRE = "Synergy.CRM/QuestDetail";
    private static String METHOD_NAME_QUESTIONNAIRE = "QuestDetail";


    /**
     * Request code passed when starting the signature screen for a result.
     */
    public static final int SIGNATURE_ACTIVITY = 1;

    ImageButton min, max;
    boolean isOnCreateCalled = false;

    String[] ticketNo, atmid, bank, calldate, severity, lockActivity,
            latitude, longitude, callAccepted;

    LocationManager locationManager;
    String gps_enable, p_net, sLatitude, sLongitude, sCallRejected;

    String[] resTime, resolTime, CallType, SubCallType, SubStatus, Address, ResCategory, QuestionChk, SP_Req_Mdt;
    String[] list_Attchment;

    // Flag for Network connection
    Boolean isInternetPresent = false;
    Boolean filter = false;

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

    String[] cAct;
    long gotDateMills;

    String displayCalls, field, fieldText, wildCard, fromDate, toDate;

    UrlDetails urls11;
    TinyDB tinyDB;
    ListView mListView;

    EditText etFilterRecords;
    Button btnFilterRecords;
    LinearLayout llFilterRecods, llCloudSync;
    TextView pageNo, viewTotalPage, tvPendingForUpdate, rec;
    Button previous, next;
    Dialog dialog;
    CallAcceptedAdapter callAcceptedAdapter;
    PendingCallsAdapter adapter;
    CallCloseAdapter callCloseAdapter;
    CallRejectedAdapter callRejectedAdapter;

    String atm, banks, calldates, subcallType, substatus, type, uniqueId,
            currentDateTimeString, p_traceMethod, total_Pages;
    String col1, col2, col3, col4, col5, col6;

    // Starts the attachment upload and update check services when triggered
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        // onReceive runs on the main thread, so it only hands the work off to services and returns
        // at once.
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Log.e("Update Receiver", "Broadcast Receiver Started");


            // The attachment service is started on every broadcast, before the update check,
            // through a plain startService on all API levels.
            Intent i = new Intent(context, AttachmentSendingService.class);
            context.startService(i);

            // On Android 8.0 (API 26) and later, a service started while the app may be in the
            // background must go through startForegroundService. That service then has to call
            // startForeground promptly, or the system stops the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ChkUpdatesService.class));
            } else {
                context.startService(new Intent(context, ChkUpdatesService.class));
            }

        }
    };

}
