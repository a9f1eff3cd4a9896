/*
 * Runs as a background Android service that, on a repeating timer, uploads queued offline job rows
 * from tbl_save_jobs to a SOAP endpoint and then asks the server which local lists have changed.
 * Each timer tick reads the session GUID and endpoint URL from default shared preferences, calls
 * saveSync when rows are queued, and starts ChkUpdatesProcess. The caret-separated reply from
 * ChkUpdatesProcess selects one refresh task (pending calls, allocations, claims or sub-master
 * lookups) and usually a notification. Each finished upload counts the queue again and uploads the
 * next row until it is empty, then checks the server again. Refresh tasks replace their local
 * tables and send a local broadcast, and an "Invalid Session" reply wipes the local tables and
 * opens the login screen.
 */
package com.obnedor.apparcrm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import com.obnedor.apparcrm.helper.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The timer, its Handler, the database helpers and the per-row upload fields all live on this
 * instance and are shared by every task. The Runnable and all tasks use dbHelper, syncDBAdapter
 * and tinydb without null checks, so onCreate must run before the first tick.
 */
public class ChkUpdatesService extends Service {

    /**
     * These fields hold the tbl_save_jobs row being uploaded. saveSync fills them from the first
     * row and passes them by position to UpdateSaveSync, and both the timer tick and
     * UpdateSaveSync.onPostExecute reset them to null.
     */
    String tbl_name = null, rowid = null, sync_count = null, col1 = null, col2 = null, col3 = null, col4 = null, col5 = null, col6 = null, col7 = null, col8 = null, col9 = null, col10 = null;
    String col11 = null, col12 = null, col13 = null, col14 = null, col15 = null, col16 = null, col17 = null, col18 = null, col19 = null, col20 = null;
    String col21 = null, col22 = null, col23 = null, col24 = null, col25 = null, col26 = null, col27 = null, col28 = null, col29 = null, col30 = null;
    String col31 = null;

    /**
     * Holds the row count of tbl_save_jobs from the latest check. It is recomputed by each tick
     * and after each upload, and any value above zero leads to a saveSync call.
     */
    int noOfPendingUpdates = 0;
    PendingIntent pendingIntent;
    /**
     * This is the action of the local broadcast sent by sendResult. SERVICE_MESSAGE is the extra
     * key, and every call in this class also passes it as the extra value.
     */
    public static final String SERVICE_RESULT = "com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED";
    public static final String SERVICE_MESSAGE = "updateDB";

    public static final String BROADCAST_ACTION = "com.obnedor.cmscrm";
    private static final String TAG = "ChkUpdatesService";
    /**
     * The handler has no message handling and only schedules sendUpdatesToUI. It is created with
     * the no-argument constructor while the service is built on the main thread, so the posted
     * Runnable also runs on the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    Context mcontext;
    LocalBroadcastManager broadcaster;
    /**
     * The list refresh tasks open sqliteBase around their inserts. saveSync, the session wipe and
     * Loadingvalue reassign readdata. EngineerMasterList runs SQL on whatever readdata last held,
     * so it must already point at an open database when that task finishes.
     */
    SQLiteDatabase sqliteBase, readdata;
    DatabaseHelper dbHelper;
    PendingDBAapter pDB;
    SyncDBAdapter syncDBAdapter;
    TinyDB tinydb;
    /**
     * These are parallel lists that Loadingvalue fills from the SubMaster array, and the same
     * index in each belongs to one entry. They are added to together and cleared before each
     * refill.
     */
    ArrayList<String> keyvals = new ArrayList<String>();
    ArrayList<String> subvals = new ArrayList<String>();
    ArrayList<String> frSubvals = new ArrayList<String>();
    ArrayList<String> defvals = new ArrayList<String>();

    /**
     * These are parallel lists for the FieldMaster array, indexed together in the same way as
     * keyvals.
     */
    ArrayList<String> fieldIDList = new ArrayList<String>();
    ArrayList<String> fieldValueList = new ArrayList<String>();
    ArrayList<String> fieldDefList = new ArrayList<String>();

    /**
     * URL is static, so its value survives between ticks. It is overwritten only when the URL_LINK
     * preference is non-empty, so an empty preference keeps the last endpoint. Each task reads it
     * when its background work runs.
     */
    private static String URL;

    /**
     * Each name/action pair is used together: the method name builds the SoapObject, and the
     * action string goes to Connection.checkprogress with URL.
     */
    private static String SOAP_ACTION_CHK_UPDATE = "Synergy.CRM/CheckUpdate";
    private static String METHOD_NAME_CHK_UPDATE = "CheckUpdate";
    private static String SOAP_ACTION_SYNC = "Synergy.CRM/FnListValuesSync";
    private static String METHOD_NAME_SYNC = "FnListValuesSync";
    private static String SOAP_ACTION_PENDING_CALLS = "Synergy.CRM/GetPendingCallNew";
    private static String METHOD_NAME_PENDING_CALLS = "GetPendingCallNew";
    private static String SOAP_ACTION_ALLOCATION_CALLS = "Synergy.CRM/GetPendingForAllocation";
    private static String METHOD_NAME_ALLOCATION_CALLS = "GetPendingForAllocation";
    private static String SOAP_ACTION_CLAIM_CALLS = "Synergy.CRM/GetPendingclaim";
    private static String METHOD_NAME_CLAIM_CALLS = "GetPendingclaim";

    private static String SOAP_ACTION_SAVE_JOBS = "Synergy.CRM/BulkOfflineSaveJobs";
    private static String METHOD_NAME_SAVE_JOBS = "BulkOfflineSaveJobs";
    private static String SOAP_ACTION_SPARE_REQ = "Synergy.CRM/GetSpareConsume";
    private static String METHOD_NAME_SPARE_REQ = "GetSpareConsume";
    private static String SOAP_ACTION_ENG_LIST = "Synergy.CRM/GetEngineerList";
    private static String METHOD_NAME_ENG_LIST = "GetEngineerList";

    /**
     * guid is the session identifier sent with every request. Each tick refreshes it from the GUID
     * preference when that is non-empty, and saveSync overwrites it with the GUID stored in the
     * queued row.
     */
    String guid;

    /**
     * These fields are reset to null at the start of every tick.
     */
    String unique_id, ticketno, response_category, engineer_onsite, spareused, comments, activity_date, activity, latitude, longitude, travel_km, traceusing;
    String return_visit, unpro_visit, networkstatus, idlehrs, idlemins, idleReason;
    /**
     * This is one tick of the poll loop. It reschedules itself at the end whether or not a network
     * was found, so the loop continues until onDestroy removes the callback.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            System.gc();
            // Without Wi-Fi or mobile data nothing is sent on this tick, and queued rows stay in
            // tbl_save_jobs for a later tick.
            if (isNetworkAvailable()) {
                preferences = PreferenceManager.getDefaultSharedPreferences(ChkUpdatesService.this);
                // An empty preference leaves guid unchanged, for example keeping the value from an
                // earlier tick or from the last uploaded row.
                String strGuidValue = preferences.getString("GUID", "");
                if (!strGuidValue.equalsIgnoreCase("")) {
                    guid = strGuidValue;
                }
                // Same rule as GUID: only a non-empty URL_LINK replaces the static URL.
                String strNewURL = preferences.getString("URL_LINK", "");
                if (!strNewURL.equalsIgnoreCase("")) {
                    URL = strNewURL;
                }
                unique_id = null;
                ticketno = null;
                response_category = null;
                engineer_onsite = null;
                spareused = null;
                comments = null;
                activity_date = null;
                activity = null;
                latitude = null;
                longitude = null;
                travel_km = null;
                traceusing = null;
                return_visit = null;
                unpro_visit = null;
                networkstatus = null;
                idlehrs = null;
                idlemins = null;
                idleReason = null;

                // Clears the row fields so the next saveSync starts from nulls.
                tbl_name = null;
                rowid = null;
                sync_count = null;
                col1 = null;
                col2 = null;
                col3 = null;
                col4 = null;
                col5 = null;
                col6 = null;
                col7 = null;
                col8 = null;
                col9 = null;
                col10 = null;
                col11 = null;
                col12 = null;
                col13 = null;
                col14 = null;
                col15 = null;
                col16 = null;
                col17 = null;
                col18 = null;
                col19 = null;
                col20 = null;
                col21 = null;
                col22 = null;
                col23 = null;
                col24 = null;
                col25 = null;
                col26 = null;
                col27 = null;
                col28 = null;
                col29 = null;
                col30 = null;
                col31 = null;

                // Rows are counted first so saveSync runs only when something is queued. This
                // handle is closed before saveSync opens its own.
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                Cursor cursor = sqLiteDatabase.rawQuery("Select * from tbl_save_jobs", null);
                noOfPendingUpdates = cursor.getCount();
                cursor.close();
                sqLiteDatabase.close();
                if (noOfPendingUpdates > 0) {
                    saveSync();
                }

                // This runs on every tick with a network, so the server check is made even while
                // an upload is still in flight. guid is passed here, but doInBackground reads the
                // field instead of its params.
                new ChkUpdatesProcess().execute(guid);
            } else {
                // The no-network branch only logs; it does not count or touch the queue.
                Log.e("SyncService", "Network not available = " + isNetworkAvailable());
            }
            // The tick is re-posted on both branches, so a tick with no network still keeps the
            // loop alive. With a schedulerInterval of 0, the next tick is queued to run as soon as
            // the main thread is free.
            handler.postDelayed(this, schedulerInterval);
        }
    };
    SharedPreferences preferences;
    /**
     * Delay in milliseconds between ticks, taken from the ServiceInterval preference.
     * sServiceInterval is never assigned in this class, so a missing preference gives a delay of
     * 0.
     */
    long schedulerInterval;
    int sServiceInterval;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the database helper and adapters that every task uses and reads the tick interval
     * once. A later change to ServiceInterval takes effect only when the service is created again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ChkUpdatesService", "Service Started OnCreate");
        broadcaster = LocalBroadcastManager.getInstance(this);

        dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(this);
        syncDBAdapter = new SyncDBAdapter(this);
        // syncDBAdapter is opened once here and kept open for the service's lifetime. The
        // CALLCLOSE cleanup and the lookup inserts rely on it being open.
        syncDBAdapter.open();
        tinydb = new TinyDB(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is read as an int and widened to long.
        schedulerInterval = preferences.getInt("ServiceInterval", sServiceInterval);
        // On API 26 and above this puts the service in the foreground before any tick is
        // scheduled.
        CheckOSversion();

        Log.i("", "scheduler =" + schedulerInterval);

    }

    /**
     * On API 26 and above this registers a default-importance channel and calls startForeground
     * with notification id 2 and empty text. Below API 26 it does nothing. Id 2 differs from the
     * id 1 used by the alert notifications, so alerts never replace this one.
     */
    void CheckOSversion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("").setContentText("").build();startForeground(2, notification);
        }
    }

    /**
     * Sends an in-process broadcast through LocalBroadcastManager with action SERVICE_RESULT.
     * Every caller here passes SERVICE_MESSAGE, so receivers see the extra "updateDB" holding the
     * string "updateDB". A null message sends the action with no extra.
     */
    public void sendResult(String message) {
        Intent intent = new Intent(SERVICE_RESULT);
        if (message != null) {
            intent.putExtra(SERVICE_MESSAGE, message);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Called on each start request. Removing any queued tick first means a repeated start restarts
     * the wait instead of running several loops side by side. The first tick comes
     * schedulerInterval milliseconds later.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, schedulerInterval);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the loop. AsyncTasks already started still finish, and their
        // onPostExecute code still runs.
        handler.removeCallbacks(sendUpdatesToUI);

    }

    //save sync start
    public void saveSync() {
        // Each call uploads only the first queued row of tbl_save_jobs. It copies the row into the
        // shared fields, raises SYNC_COUNT in the table and starts UpdateSaveSync. The rest of the
        // queue is handled when UpdateSaveSync.onPostExecute counts the table again and calls back
        // here. An empty table only closes the cursor.
        readdata = dbHelper.getReadableDatabase();
        Cursor cursor = readdata.rawQuery("Select * from tbl_save_jobs", null);
        if (cursor.getCount() > 0) {
            // There is no ORDER BY, so the first row is whichever one SQLite returns first.
            cursor.moveToFirst();

            rowid = cursor.getString(cursor.getColumnIndex("ROWNO"));
            // uname and guid are taken from the row, so the upload uses the session stored with
            // the job rather than the current preference.
            uname = cursor.getString(cursor.getColumnIndex("USERNAME"));
            guid = cursor.getString(cursor.getColumnIndex("GUID"));
            tbl_name = cursor.getString(cursor.getColumnIndex("TBL_NAME"));
            sync_count = cursor.getString(cursor.getColumnIndex("SYNC_COUNT"));
            col1 = cursor.getString(cursor.getColumnIndex("COL1"));
            col2 = cursor.getString(cursor.getColumnIndex("COL2"));
            col3 = cursor.getString(cursor.getColumnIndex("COL3"));
            col4 = cursor.getString(cursor.getColumnIndex("COL4"));
            col5 = cursor.getString(cursor.getColumnIndex("COL5"));
            col6 = cursor.getString(cursor.getColumnIndex("COL6"));
            col7 = cursor.getString(cursor.getColumnIndex("COL7"));
            col8 = cursor.getString(cursor.getColumnIndex("COL8"));
            col9 = cursor.getString(cursor.getColumnIndex("COL9"));
            col10 = cursor.getString(cursor.getColumnIndex("COL10"));
            col11 = cursor.getString(cursor.getColumnIndex("COL11"));
            col12 = cursor.getString(cursor.getColumnIndex("COL12"));
            col13 = cursor.getString(cursor.getColumnIndex("COL13"));
            col14 = cursor.getString(cursor.getColumnIndex("COL14"));
            col15 = cursor.getString(cursor.getColumnIndex("COL15"));
            col16 = cursor.getString(cursor.getColumnIndex("COL16"));
            col17 = cursor.getString(cursor.getColumnIndex("COL17"));
            col18 = cursor.getString(cursor.getColumnIndex("COL18"));
            col19 = cursor.getString(cursor.getColumnIndex("COL19"));
            col20 = cursor.getString(cursor.getColumnIndex("COL20"));
            col21 = cursor.getString(cursor.getColumnIndex("COL21"));
            col22 = cursor.getString(cursor.getColumnIndex("COL22"));
            col23 = cursor.getString(cursor.getColumnIndex("COL23"));
            col24 = cursor.getString(cursor.getColumnIndex("COL24"));
            col25 = cursor.getString(cursor.getColumnIndex("COL25"));
            col26 = cursor.getString(cursor.getColumnIndex("COL26"));
            col27 = cursor.getString(cursor.getColumnIndex("COL27"));
            col28 = cursor.getString(cursor.getColumnIndex("COL28"));
            col29 = cursor.getString(cursor.getColumnIndex("COL29"));
            col30 = cursor.getString(cursor.getColumnIndex("COL30"));
            col31 = cursor.getString(cursor.getColumnIndex("COL31"));

            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // SYNC_COUNT must hold a decimal integer. For example, a stored 2 becomes 3, which is
            // written back to the row and also sent as sync_count.
            int intSyncCount = Integer.parseInt(sync_count) + 1;
            System.out.println("SyncCunt=" + intSyncCount);
            System.out.println("DocketNo=" + col1);
            System.out.println("rowid=" + rowid);

            // The count is written before the request, so it grows with every attempt even when an
            // upload gets no reply.
            sqLiteDatabase.execSQL("UPDATE tbl_save_jobs SET SYNC_COUNT=? WHERE ROWNO=?;", new Object[]{String.valueOf(intSyncCount), rowid});
            sqLiteDatabase.close();
            // The argument order is fixed: index 0 is guid, 1 is uname, 2 is tbl_name, 3 is the
            // new count, 4 to 34 are col1 to col31, and 35 is rowid. UpdateSaveSync reads params
            // by these positions.
            new UpdateSaveSync().execute(guid, uname, tbl_name, String.valueOf(intSyncCount), col1, col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13, col14, col15, col16, col17, col18, col19, col20, col21, col22, col23, col24, col25, col26, col27, col28, col29, col30, col31, rowid);
            // This runs right after the task is started, so the task's background work may not
            // have finished yet.
            syncDBAdapter.deleteSaveJobs();
        }
        cursor.close();
    }

    /**
     * Returns true when any Wi-Fi or mobile network reports both connected and available. Other
     * network types are not counted, so a device whose only connected network is of another type
     * gets false and skips the tick.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, so one connected network of either kind is enough even if the
        // others are down.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                if ((ni.getType() == ConnectivityManager.TYPE_WIFI))
                    if (ni.isConnected() && ni.isAvailable())
                        wifiAvailable = true;
                if ((ni.getType() == ConnectivityManager.TYPE_MOBILE))
                    if (ni.isConnected() && ni.isAvailable())
                        mobileAvailable = true;
            }
        }
        if (mobileAvailable || wifiAvailable)
            return true;

        return false;

    }

    //Sync Function Class
    public class ChkUpdatesProcess extends AsyncTask<String, String, String> {

        /**
         * Asks the server which data sets changed for the current guid. Any exception is only
         * printed and leaves result null, which onPostExecute ignores.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                SoapObject request = new SoapObject(Utils.NAMESPACE, METHOD_NAME_CHK_UPDATE);
                // guid is read from the field at background time, not from params.
                request.addProperty("GUID", guid);
                result = new Connection().checkprogress(request, SOAP_ACTION_CHK_UPDATE, URL);

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return result;
        }

        /**
         * Runs on the main thread. Only one branch of the chain below runs per reply, so the order
         * of the checks decides which flags win.
         */
        @Override
        protected void onPostExecute(String response) {
            try {
                if (response != null) {
                    // A reply that has neither a Result key nor an Exception key does nothing.
                    JSONObject json = new JSONObject(response);
                    if (json.has("Result")) {
                        String strRes = json.getString("Result");
                        strRes = strRes.trim();
                        // Result is a caret-separated list of flags read at indexes 0 to 5. For
                        // example, "0^1^0^0^0^1" splits into six parts, with results[1] and
                        // results[5] equal to "1". If a reply has fewer parts than an index the
                        // chain reaches, that lookup throws and the outer catch prints it.
                        String[] results = strRes.split("\\^");
                        // Flags 0 and 1 together refresh pending calls with no notification. With
                        // "0^1^0^0^0^1" this test fails on index 0, indexes 2 and 3 are not "1",
                        // and the branch for indexes 1 and 5 runs.
                        if (results[0].equals("1") && results[1].equals("1")) {
                            LoadingProcess applicationsTask = new LoadingProcess();
                            applicationsTask.execute("Call");
                        } else if (results[2].equals("1")) {
                            Loadingvalue applicationsTask = new Loadingvalue();
                            applicationsTask.execute();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "Sub Master Updated", "Data Synced Successfully", "submaster");
                            } else {
                                showNotificationNew("Data Synced Successfully", "Sub Master Updated", "submaster");
                            }
                        } else if (results[3].equals("1")) {
                            new LoadingAllocation().execute();
                            // Records in tinydb, under chk_allocations, which list changed. Later
                            // branches write "claim" or an empty string to the same key.
                            tinydb.putString("chk_allocations", "allocation");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "Allocation Updated", "Data Synced Successfully", "allocation");
                            } else {
                                showNotificationNew("Data Synced Successfully", "Allocation Updated", "allocation");
                            }
                        } else if (results[1].equals("1") && results[5].equals("1")) {
                            LoadingProcess applicationsTask = new LoadingProcess();
                            applicationsTask.execute("Call");
                            LoadingClaimList claimtask = new LoadingClaimList();
                            claimtask.execute();

                            tinydb.putString("chk_allocations", "claim");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "Call Closed/Updated", "Data Synced Successfully", "pending");
                            } else {
                                showNotificationNew("Data Synced Successfully", "Call Closed/Updated", "pending");
                            }
                        } else if (results[5].equals("1")) {
                            LoadingClaimList claimtask = new LoadingClaimList();
                            claimtask.execute();
                            tinydb.putString("chk_allocations", "claim");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "Claim Updated", "Data Synced Successfully", "Claim");
                            } else {
                                showNotificationNew("Data Synced Successfully", "Claim Updated", "Claim");
                            }
                        } else if (results[4].equals("1")) {
                            LoadingProcess applicationsTask = new LoadingProcess();
                            applicationsTask.execute("Call");

                            tinydb.putString("chk_allocations", "");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "Call Accept Updated", "Data Synced Successfully", "pending");
                            } else {
                                showNotificationNew("Data Synced Successfully", "Call Accept Updated", "allocation");
                            }
                        } else if (results[0].equals("1")) {
                            LoadingProcess applicationsTask = new LoadingProcess();
                            applicationsTask.execute("Call");
                            tinydb.putString("chk_allocations", "");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "New call is dispatched", "Please check and accept the new call", "pending");
                            } else {
                                showNotificationNew("Please check and accept the new call", "New call is dispatched", "pending");
                            }
                        } else if (results[1].equals("1")) {
                            LoadingProcess applicationsTask = new LoadingProcess();
                            applicationsTask.execute("Call");
                            tinydb.putString("chk_allocations", "");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesService.this, "Call Closed/Updated", "Data Synced Successfully", "pending");
                            } else {
                                showNotificationNew("Data Synced Successfully", "Call Closed/Updated", "pending");
                            }
                        }


                    } else if (json.has("Exception")) {
                        // Exception replies carry an error text instead of flags.
                        String strExcep = json.getString("Exception");
                        // Only this exact text triggers the logout path; any other Exception value
                        // is ignored.
                        if (strExcep.equals("Invalid Session")) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChkUpdatesService.this);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // commit writes synchronously, so the cleared GUID is stored before
                            // the tables are wiped and the services are stopped.
                            editor.putString("GUID", "");
                            editor.commit();

                            // Empties every listed local table, including tbl_save_jobs, so any
                            // queued uploads that have not been sent are dropped.
                            readdata = dbHelper.getWritableDatabase();
                            readdata.execSQL("DELETE FROM synctable");
                            readdata.execSQL("DELETE FROM fieldtable");
                            readdata.execSQL("DELETE FROM tbl_idle_reason");
                            readdata.execSQL("DELETE FROM tbl_callrejected_reason");
                            readdata.execSQL("DELETE FROM tbl_followup_status");
                            readdata.execSQL("DELETE FROM tbl_eng_master");
                            readdata.execSQL("DELETE FROM pendingcalls");
                            readdata.execSQL("DELETE FROM claimcalls");
                            readdata.execSQL("DELETE FROM allocationcalls");
                            readdata.execSQL("DELETE FROM file_attachments");
                            readdata.execSQL("DELETE FROM tbl_spare_consume");
                            readdata.execSQL("DELETE FROM tbl_sub_status_list");
                            readdata.execSQL("DELETE FROM closecall");
                            readdata.execSQL("DELETE FROM tbl_save_jobs");
                            readdata.execSQL("DELETE FROM tbl_save_spareused");
                            readdata.execSQL("DELETE FROM tbl_parts");
                            readdata.execSQL("DELETE FROM tbl_spare_request");
                            readdata.execSQL("DELETE FROM tbl_questionnaire");
                            readdata.execSQL("DELETE FROM tbl_save_travelclaim");
                            readdata.execSQL("DELETE FROM tbl_questionnaire_list");
                            readdata.execSQL("DELETE FROM tbl_ans_questionnaire");
                            readdata.execSQL("DELETE FROM tbl_file_attached");
                            readdata.execSQL("DELETE FROM tbl_questionnaire_file_attached");

                            // Stopping this service leads to onDestroy, which removes the pending
                            // tick, so polling ends.
                            stopService(new Intent(ChkUpdatesService.this, BackgroundService.class));
                            stopService(new Intent(ChkUpdatesService.this, ChkUpdatesService.class));
                            stopService(new Intent(ChkUpdatesService.this, AttachmentSendingService.class));

                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from a service context rather than from an activity.
                            Intent i = new Intent();
                            // set the class to be launched
                            i.setClass(getApplicationContext(), LoginActivity.class);
                            // set the flags
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // launch the activity for the given class
                            startActivity(i);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    //Save Sync Function
    class UpdateSaveSync extends AsyncTask<String, String, String> {
        /**
         * These values are copied from params in doInBackground, so onPostExecute knows which row
         * and table it uploaded even after the shared col fields are cleared.
         */
        String Unique_id = null;
        String strTbl_name = null;
        String strTicketNo = null;

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                // params[35] is rowid and params[2] is tbl_name. params[4] is col1, which is used
                // as the ticket number for the CALLCLOSE cleanup; see the argument order in
                // saveSync.
                Unique_id = params[35];
                strTbl_name = params[2];
                strTicketNo = params[4];
                Log.i(TAG, "Unique_id " + Unique_id + " Table " + strTbl_name);
                // Indexes 18 and 19 hold col15 and col16.
                Log.i(TAG, "IdleHrs=" + params[18] + ";IdleMins=" + params[19]);
                Log.i(TAG, "REason=" + params[19]);
                SoapObject request = new SoapObject(Utils.NAMESPACE, METHOD_NAME_SAVE_JOBS);
                // guid and uname come from the service fields, not from params[0] and params[1].
                // saveSync sets both from the row just before starting this task.
                request.addProperty("guid", guid);
                request.addProperty("uname", uname);

                request.addProperty("tbl_name", params[2]);
                request.addProperty("sync_count", params[3]);
                request.addProperty("col1", params[4]);
                request.addProperty("col2", params[5]);
                request.addProperty("col3", params[6]);
                request.addProperty("col4", params[7]);
                request.addProperty("col5", params[8]);
                request.addProperty("col6", params[9]);
                request.addProperty("col7", params[10]);
                request.addProperty("col8", params[11]);
                request.addProperty("col9", params[12]);
                request.addProperty("col10", params[13]);
                request.addProperty("col11", params[14]);
                request.addProperty("col12", params[15]);
                request.addProperty("col13", params[16]);
                request.addProperty("col14", params[17]);
                request.addProperty("col15", params[18]);
                request.addProperty("col16", params[19]);
                request.addProperty("col17", params[20]);
                request.addProperty("col18", params[21]);
                request.addProperty("col19", params[22]);
                request.addProperty("col20", params[23]);
                request.addProperty("col21", params[24]);
                request.addProperty("col22", params[25]);
                request.addProperty("col23", params[26]);
                request.addProperty("col24", params[27]);
                request.addProperty("col25", params[28]);
                request.addProperty("col26", params[29]);
                request.addProperty("col27", params[30]);
                request.addProperty("col28", params[31]);
                request.addProperty("col29", params[32]);
                request.addProperty("col30", params[33]);
                request.addProperty("col31", params[34]);

                // On any exception result stays null. onPostExecute then skips both branches, and
                // the row stays queued with its raised SYNC_COUNT for the next saveSync.
                result = new Connection().checkprogress(request, SOAP_ACTION_SAVE_JOBS, URL);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // All three nested finally blocks clear the same fields; only the outermost one
                // also decides whether to upload the next row.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);

                        // Any Result key counts as success, whatever its value.
                        if (json.has("Result")) {
                            String strRes = json.getString("Result");
                            Log.e("Sync Service", "Response: Result " + strRes);
                            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                            try {
                                // If Unique_id is null, nothing is deleted and the row is offered
                                // again by the next saveSync.
                                if (Unique_id != null) {
                                        // The delete uses the row id this task was started with.
                                        sqLiteDatabase.delete("tbl_save_jobs", "ROWNO=?",
                                                new String[]{Unique_id});

                                        sqLiteDatabase.execSQL("UPDATE tbl_save_jobs SET SYNC_COUNT='0' WHERE ROWNO=?;", new Object[]{Unique_id});
                                        Log.i(TAG, "successfully deleted tbl save jobs row");
                                    }
                                // The database is closed before the CALLCLOSE cleanup and the
                                // broadcast, which go through syncDBAdapter instead.
                                sqLiteDatabase.close();

                                // For a closing upload, where tbl_name is CALLCLOSE, the spare
                                // rows for that ticket are removed. A null strTbl_name throws here
                                // and is caught below, which skips the broadcast.
                                if (strTbl_name.equals("CALLCLOSE")) {
                                    Log.i(TAG, "clearSpareIems Called" + strTicketNo);
                                    syncDBAdapter.deleteSpareConsumeWithTicketNo(strTicketNo);
                                }

                                // Tells local listeners that the queue and the data changed.
                                sendResult(SERVICE_MESSAGE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                tbl_name = null;
                                rowid = null;
                                sync_count = null;
                                col1 = null;
                                col2 = null;
                                col3 = null;
                                col4 = null;
                                col5 = null;
                                col6 = null;
                                col7 = null;
                                col8 = null;
                                col9 = null;
                                col10 = null;
                                col11 = null;
                                col12 = null;
                                col13 = null;
                                col14 = null;
                                col15 = null;
                                col16 = null;
                                col17 = null;
                                col18 = null;
                                col19 = null;
                                col20 = null;
                                col21 = null;
                                col22 = null;
                                col23 = null;
                                col24 = null;
                                col25 = null;
                                col26 = null;
                                col27 = null;
                                col28 = null;
                                col29 = null;
                                col30 = null;
                                col31 = null;
                            }

                        } else if (json.has("Exception")) {

                            // An Exception reply also removes the row, so that upload is not
                            // retried.
                            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                                if (Unique_id != null) {

                                    sqLiteDatabase.delete("tbl_save_jobs", "ROWNO=?",
                                            new String[]{Unique_id});
                                }
                            sqLiteDatabase.close();
                            
                            // In this branch the broadcast is sent before the CALLCLOSE cleanup.
                            sendResult(SERVICE_MESSAGE);
                            if (strTbl_name.equals("CALLCLOSE")) {
                                Log.i(TAG, "clearSpareIems Called" + strTicketNo);
                                syncDBAdapter.deleteSpareConsumeWithTicketNo(strTicketNo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        tbl_name = null;
                        rowid = null;
                        sync_count = null;
                        col1 = null;
                        col2 = null;
                        col3 = null;
                        col4 = null;
                        col5 = null;
                        col6 = null;
                        col7 = null;
                        col8 = null;
                        col9 = null;
                        col10 = null;
                        col11 = null;
                        col12 = null;
                        col13 = null;
                        col14 = null;
                        col15 = null;
                        col16 = null;
                        col17 = null;
                        col18 = null;
                        col19 = null;
                        col20 = null;
                        col21 = null;
                        col22 = null;
                        col23 = null;
                        col24 = null;
                        col25 = null;
                        col26 = null;
                        col27 = null;
                        col28 = null;
                        col29 = null;
                        col30 = null;
                        col31 = null;
                    }
                }
            } finally {
                // This runs for every reply, including null, so the chain continues even when the
                // upload failed.
                tbl_name = null;
                rowid = null;
                sync_count = null;
                col1 = null;
                col2 = null;
                col3 = null;
                col4 = null;
                col5 = null;
                col6 = null;
                col7 = null;
                col8 = null;
                col9 = null;
                col10 = null;
                col11 = null;
                col12 = null;
                col13 = null;
                col14 = null;
                col15 = null;
                col16 = null;
                col17 = null;
                col18 = null;
                col19 = null;
                col20 = null;
                col21 = null;
                col22 = null;
                col23 = null;
                col24 = null;
                col25 = null;
                col26 = null;
                col27 = null;
                col28 = null;
                col29 = null;
                col30 = null;
                col31 = null;

                // Counting again here drives the queue: each finished upload starts the next one
                // through saveSync until tbl_save_jobs is empty.
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                Cursor cursor = sqLiteDatabase.rawQuery("Select * from tbl_save_jobs", null);
                noOfPendingUpdates = cursor.getCount();
                cursor.close();
                sqLiteDatabase.close();
                if (noOfPendingUpdates > 0) {
                    Log.i(TAG, "Repeat Update Sync called");
                    saveSync();
                }

                // Starts a server check after every upload, in addition to the one started by each
                // tick. The task reads guid from the field, so no argument is needed.
                new ChkUpdatesProcess().execute();
            }
        }
    }

    /**
     * uname is the user name taken from the queued row in saveSync and sent by UpdateSaveSync and
     * EngineerMasterList. It is null until a row has been read.
     */
    String uname;

    //Spare loading
    class SpareLoadingProcess extends AsyncTask<String, String, String> {
        /**
         * params[0] is the session GUID passed by the call-list tasks. The method fetches the
         * spare-request list, and any exception is printed and leaves result null.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                System.out.println("URL = " + URL);
                String strGuidValue = params[0];
                strGuidValue.trim();
                SoapObject soapObject = new SoapObject(Utils.NAMESPACE, METHOD_NAME_SPARE_REQ);
                soapObject.addProperty("guid", strGuidValue);

                result = new Connection().checkprogress(soapObject, SOAP_ACTION_SPARE_REQ, URL);
                System.out.println("spare pending list RESULT = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                System.out.println("spare pending list Post Execute Call ");
                // A null result fails to parse and is caught below, leaving tbl_spare_request
                // unchanged.
                JSONObject json = new JSONObject(result);
                if (json.has("MyPendingList")) {
                    // Replaces the shared dbHelper field with a new helper for the same database.
                    dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

                    // The table is emptied first, so after a full pass it holds exactly the rows
                    // in this reply. A missing key partway through leaves only the rows inserted
                    // before it.
                    sqLiteDatabase.execSQL("DELETE FROM tbl_spare_request");
                    System.out.println("DB Delete Called");

                    JSONArray PendingArray = json.getJSONArray("MyPendingList");
                    String strTicketno;
                    for (int i = 0; i < PendingArray.length(); i++) {
                        JSONObject json_list = PendingArray.getJSONObject(i);
                        strTicketno = json_list.getString("TicketNo");
                        pDB.insertSpareEntry(strTicketno, json_list.getString("RequestNo"), json_list.getString("RequestDate"), json_list.getString("PartNo"), json_list.getString("PartDescription"), json_list.getString("Quantity"), json_list.getString("Serialized"), json_list.getString("Itemcode"), json_list.getString("Consumable"), json_list.getString("InwardQty"));
                    }
                } else if (json.has("Exception")) {
                    // "No Records to Display" means the list is empty, so the table is only
                    // emptied. Any other Exception text leaves the table as it was.
                    if (json.getString("Exception").equals("No Records to Display")) {
                        dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

                        sqLiteDatabase.execSQL("DELETE FROM tbl_spare_request");
                        System.out.println("DB Delete Called");


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Spare loading ends
    //Engineer master list
    class EngineerMasterList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends guid and uname; only TimeoutException is caught here.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                SoapObject request = new SoapObject(Utils.NAMESPACE, METHOD_NAME_ENG_LIST);
                request.addProperty("guid", guid);
                request.addProperty("username", uname);

                result = new Connection().checkprogress(request, SOAP_ACTION_ENG_LIST, URL);

            } catch (TimeoutException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A null response makes this line throw. The catch blocks then show a toast: the
                // raw response for a JSON error, or a fixed message otherwise.
                JSONObject json = new JSONObject(response);
                if (json.has("EngineerMast")) {
                    JSONArray arrayEngineerList = json.getJSONArray("EngineerMast");
                    // This uses readdata, so an open database must already be held there.
                    readdata.execSQL("DELETE FROM tbl_eng_master");
                    for (int i = 0; i < arrayEngineerList.length(); i++) {
                        JSONObject json_list = arrayEngineerList.getJSONObject(i);
                        syncDBAdapter.insertEngMaster(json_list.getString("CSECode"), json_list.getString("CSEName"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Engineer master list finished

    //Submaster Sync
    class Loadingvalue extends AsyncTask<String, String, String> {
        /**
         * Requests the whole sub-master set; the request carries no GUID or other properties.
         */
        @Override
        protected String doInBackground(String... params) {


            try {

                SoapObject request = new SoapObject(Utils.NAMESPACE, METHOD_NAME_SYNC);
                return new Connection().checkprogress(request, SOAP_ACTION_SYNC, URL);
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                readdata = dbHelper.getReadableDatabase();
                // All six arrays are read before anything is deleted, so a reply missing any of
                // them throws here and leaves the existing lookup tables untouched.
                JSONObject json = new JSONObject(response);
                JSONArray arraysub = json.getJSONArray("SubMaster");
                JSONArray fieldarray = json.getJSONArray("FieldMaster");
                JSONArray arraySubSts = json.getJSONArray("SubStatusMaster");

                JSONArray arrayIdleReason = json.getJSONArray("IdleReasonMaster");
                JSONArray arrayCallRejectReason = json.getJSONArray("CallRejectStatus");
                JSONArray arrayFollowup = json.getJSONArray("FollowUpStatus");

                // From this point the six tables are emptied and refilled; a failure during the
                // inserts leaves them only partly filled.
                readdata = dbHelper.getWritableDatabase();
                readdata.execSQL("DELETE FROM synctable");
                readdata.execSQL("DELETE FROM fieldtable");
                readdata.execSQL("DELETE FROM tbl_idle_reason");
                readdata.execSQL("DELETE FROM tbl_callrejected_reason");
                readdata.execSQL("DELETE FROM tbl_followup_status");
                readdata.execSQL("DELETE FROM tbl_sub_status_list");

                // The lists are cleared so entries from an earlier run are not inserted a second
                // time.
                keyvals.clear();
                subvals.clear();
                frSubvals.clear();
                defvals.clear();
                fieldIDList.clear();
                fieldValueList.clear();
                fieldDefList.clear();

                // The four values of each entry are collected first, so a missing key throws
                // before any SubMaster row is inserted, although the tables are already empty by
                // then.
                for (int l = 0; l < arraysub.length(); l++) {
                    JSONObject json_list = arraysub.getJSONObject(l);
                    String strkey = json_list.getString("Key");
                    keyvals.add(strkey);
                    String strSubVal = json_list.getString("Subval");
                    subvals.add(strSubVal);
                    String strfrSubVal = json_list.getString("frSubval");
                    frSubvals.add(strfrSubVal);
                    String strDefVal = json_list.getString("Def");
                    defvals.add(strDefVal);
                }
                // Rows are inserted by index, which keeps keyvals, subvals, defvals and frSubvals
                // aligned. The adapter takes defvals before frSubvals.
                for (int k = 0; k < keyvals.size(); k++) {
                    syncDBAdapter.insertRecords(keyvals.get(k), subvals.get(k), defvals.get(k), frSubvals.get(k));
                }


                for (int l = 0; l < fieldarray.length(); l++) {
                    JSONObject json_list = fieldarray.getJSONObject(l);
                    String strFieldID = json_list.getString("FieldID");
                    fieldIDList.add(strFieldID);
                    String strSubVal = json_list.getString("Value");
                    fieldValueList.add(strSubVal);
                    String strDefVal = json_list.getString("Def");
                    fieldDefList.add(strDefVal);
                }
                for (int k = 0; k < fieldIDList.size(); k++) {
                    syncDBAdapter.insertFields(fieldIDList.get(k), fieldValueList.get(k), fieldDefList.get(k));
                }

                // The remaining lists are inserted straight from the JSON, with each entry passing
                // its Value and frValue.
                for (int m = 0; m < arraySubSts.length(); m++) {
                    JSONObject sub_list = arraySubSts.getJSONObject(m);
                    syncDBAdapter.insertSubStatus(sub_list.getString("Value"), sub_list.getString("frValue"));
                }
                for (int i = 0; i < arrayIdleReason.length(); i++) {
                    JSONObject json_list = arrayIdleReason.getJSONObject(i);
                    syncDBAdapter.insertIdleReason(json_list.getString("Value"), json_list.getString("frValue"));
                }
                for (int i = 0; i < arrayCallRejectReason.length(); i++) {
                    JSONObject json_list = arrayCallRejectReason.getJSONObject(i);

                    syncDBAdapter.insertCallRejectedReason(json_list.getString("Value"), json_list.getString("frValue"));
                }
                for (int i = 0; i < arrayFollowup.length(); i++) {
                    JSONObject json_list = arrayFollowup.getJSONObject(i);

                    syncDBAdapter.insertFollowup(json_list.getString("Value"), json_list.getString("frValue"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Submaster status", "Submaster 1 =" + keyvals);
                Log.i("Submaster status", "Submaster 2 =" + subvals);
                Log.i("Submaster status", "Submaster 3 =" + defvals);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Pending call list
    class LoadingProcess extends AsyncTask<String, String, String> {
        /**
         * callPendingJobs holds params[0], which ChkUpdatesProcess passes as "Call"; it is only
         * logged.
         */
        String callPendingJobs = "Don't Call";

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                SoapObject request;
                request = new SoapObject(Utils.NAMESPACE, METHOD_NAME_PENDING_CALLS);
                // Only page 1 is requested, with every filter left empty.
                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                request.addProperty("callType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("DisplayCalls", "");
                request.addProperty("PageNo", "1");
                request.addProperty("subcalltype", "");
                request.addProperty("Address", "");
                request.addProperty("Substatus", "");
                callPendingJobs = params[0];

                result = new Connection().checkprogress(request, SOAP_ACTION_PENDING_CALLS, URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            String strExcep;

            try {
                // A null response fails to parse here and is caught below.
                JSONObject json = new JSONObject(response);
                if (json.has("MyPendingList")) {
                    // Each successful call-list refresh also reloads the spare requests for the
                    // same guid.
                    SpareLoadingProcess applicationsTask = new SpareLoadingProcess();
                    applicationsTask.execute(guid);
                    Log.i("ChkUpdatesService", "Pending Jobs Refreshed");

                    JSONArray array = json.getJSONArray("MyPendingList");
                    String res = json.getString("Result");
                    String pages = json.getString("NoOfPages");
                    System.out.println("Got Pages " + pages);
                    // pendingcalls is emptied and then refilled row by row through pDB, which is
                    // open only around the loop.
                    dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM pendingcalls");
                    pDB.open();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_data = array.getJSONObject(i);
                        // Every row starts with the literal "1" and the current guid, has two
                        // empty strings in the middle, and repeats the reply-level Result and
                        // NoOfPages. A row missing any listed key throws, leaving the table with
                        // only the rows inserted so far.
                        pDB.insertEntry("1", guid, json_data.getString("TicketNo"), json_data.getString("ATMID"), json_data.getString("Bank"), json_data.getString("CallDate"), json_data.getString("Latitude"), json_data.getString("Longitude"), json_data.getString("Severity"), json_data.getString("ResponseTime"), json_data.getString("ResolutionTime"), json_data.getString("CurrentActivity"), json_data.getString("LockActivity"), json_data.getString("CallAccepted"), "", "", res, pages, json_data.getString("CallType"), json_data.getString("SubCallType"), json_data.getString("Substatus"), json_data.getString("Address"), json_data.getString("questcheck"),json_data.getString("frcalltypename"),json_data.getString("frsubcalltype"),json_data.getString("frsubstatus"));

                    }
                    sqliteBase.close();
                    pDB.close();
                    // The broadcast is sent only after pDB is closed, so the table is complete
                    // when listeners react.
                    sendResult(SERVICE_MESSAGE);
                    System.out.println("callPendingJobs" + callPendingJobs);
                    Log.e("ChkUpdate", "Update DB Jobs ");
                } else if (json.has("Exception")) {
                    strExcep = json.getString("Exception");
                    Log.e("ChkUpdatesService", "Pending Site Call Exception " + strExcep);
                    // An empty-list reply clears the table and still broadcasts.
                    if (strExcep.equals("No Records to Display")) {
                        dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                        sqLiteDatabase.execSQL("DELETE FROM pendingcalls");
                        sqLiteDatabase.close();
                        sendResult(SERVICE_MESSAGE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //Allocation loading started
    class LoadingAllocation extends AsyncTask<String, String, String> {
        /**
         * Uses the same request shape as LoadingProcess but for allocations: guid, empty filters
         * and page 1.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                SoapObject Payload;
                Payload = new SoapObject(Utils.NAMESPACE, METHOD_NAME_ALLOCATION_CALLS);
                Payload.addProperty("guid", guid);
                Payload.addProperty("CallDtFrom", "");
                Payload.addProperty("CallDtTo", "");
                Payload.addProperty("callType", "");
                Payload.addProperty("Field", "");
                Payload.addProperty("WildCard", "");
                Payload.addProperty("FieldText", "");
                Payload.addProperty("DisplayCalls", "");
                Payload.addProperty("PageNo", "1");
                Payload.addProperty("subcalltype", "");
                Payload.addProperty("Address", "");
                Payload.addProperty("Substatus", "");
                result = new Connection().checkprogress(Payload, SOAP_ACTION_ALLOCATION_CALLS, URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            String strExcep;
            try {
                JSONObject json = new JSONObject(response);
                // Follows the same refresh pattern as LoadingProcess, but writes allocationcalls
                // and also starts a spare reload.
                if (json.has("MyPendingList")) {
                    SpareLoadingProcess applicationsTask = new SpareLoadingProcess();
                    applicationsTask.execute(guid);
                    JSONArray array = json.getJSONArray("MyPendingList");
                    String res = json.getString("Result");
                    String pages = json.getString("NoOfPages");
                    System.out.println("Got Pages " + pages);
                    dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM allocationcalls");
                    pDB.open();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_data = array.getJSONObject(i);
                        // Unlike insertEntry, this call passes sparerequested and Activitydate at
                        // the end.
                        pDB.insertAllocationEntry("1", guid, json_data.getString("TicketNo"), json_data.getString("ATMID"), json_data.getString("Bank"), json_data.getString("CallDate"), json_data.getString("Latitude"), json_data.getString("Longitude"), json_data.getString("Severity"), json_data.getString("ResponseTime"), json_data.getString("ResolutionTime"), json_data.getString("CurrentActivity"), json_data.getString("LockActivity"), json_data.getString("CallAccepted"), "", "", res, pages, json_data.getString("CallType"), json_data.getString("SubCallType"), json_data.getString("Substatus"), json_data.getString("Address"), json_data.getString("questcheck"), json_data.getString("sparerequested"),json_data.getString("Activitydate"));
                    }
                    sqliteBase.close();
                    pDB.close();
                    sendResult(SERVICE_MESSAGE);
                } else if (json.has("Exception")) {
                    strExcep = json.getString("Exception");
                    // An empty-list reply clears allocationcalls and broadcasts.
                    if (strExcep.equals("No Records to Display")) {
                        dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                        sqLiteDatabase.execSQL("DELETE FROM allocationcalls");
                        sqLiteDatabase.close();
                        sendResult(SERVICE_MESSAGE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Allocation loading finished
    //Claim loading started
    class LoadingClaimList extends AsyncTask<String, String, String> {
        /**
         * Uses the same request shape as the other call lists, sent to the claim method.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                SoapObject Payload = new SoapObject(Utils.NAMESPACE, METHOD_NAME_CLAIM_CALLS);
                Payload.addProperty("guid", guid);
                Payload.addProperty("CallDtFrom", "");
                Payload.addProperty("CallDtTo", "");
                Payload.addProperty("callType", "");
                Payload.addProperty("Field", "");
                Payload.addProperty("WildCard", "");
                Payload.addProperty("FieldText", "");
                Payload.addProperty("DisplayCalls", "");
                Payload.addProperty("PageNo", "1");
                Payload.addProperty("subcalltype", "");
                Payload.addProperty("Address", "");
                Payload.addProperty("Substatus", "");

                result = new Connection().checkprogress(Payload, SOAP_ACTION_CLAIM_CALLS, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            String strExcep;
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("MyPendingList")) {
                    SpareLoadingProcess applicationsTask = new SpareLoadingProcess();
                    applicationsTask.execute(guid);
                    JSONArray array = json.getJSONArray("MyPendingList");
                    String res = json.getString("Result");
                    String pages = json.getString("NoOfPages");
                    dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    sqliteBase = dbHelper.getWritableDatabase();
                    // Claim rows fully replace claimcalls on each successful reply.
                    sqliteBase.execSQL("DELETE FROM claimcalls");
                    pDB.open();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_data = array.getJSONObject(i);

                        // Adds QRcode and Activitycode after the same fields the allocation insert
                        // uses.
                        pDB.insertClaimEntry("1", guid, json_data.getString("TicketNo"), json_data.getString("ATMID"), json_data.getString("Bank"), json_data.getString("CallDate"), json_data.getString("Latitude"), json_data.getString("Longitude"), json_data.getString("Severity"), json_data.getString("ResponseTime"), json_data.getString("ResolutionTime"), json_data.getString("CurrentActivity"), json_data.getString("LockActivity"), json_data.getString("CallAccepted"), "", "", res, pages, json_data.getString("CallType"), json_data.getString("SubCallType"), json_data.getString("Substatus"), json_data.getString("Address"), json_data.getString("questcheck"), json_data.getString("sparerequested"),json_data.getString("Activitydate"), json_data.getString("QRcode"),json_data.getString("Activitycode"));
                    }
                    sqliteBase.close();
                    pDB.close();
                    sendResult(SERVICE_MESSAGE);
                } else if (json.has("Exception")) {
                    strExcep = json.getString("Exception");
                    // An empty-list reply clears claimcalls and broadcasts.
                    if (strExcep.equals("No Records to Display")) {

                        dbHelper = new DatabaseHelper(ChkUpdatesService.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                        sqLiteDatabase.execSQL("DELETE FROM claimcalls");
                        sqLiteDatabase.close();

                        sendResult(SERVICE_MESSAGE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //Clear Spare Items
    public void clearSpareIems(String strBRNo) {
        // Deletes the tbl_save_spareused rows whose TICKET_NO equals strBRNo. Any error is printed
        // and otherwise ignored.
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.delete("tbl_save_spareused", "TICKET_NO=?", new String[]{strBRNo});
            Log.i("ChkUpdatesService", "Spare Items cleared");
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Clear Spare Items Finished
    //New Notification Start
    public void showNotificationNew(String message, String strTitle, String strFrom) {
        // Used below API 26. Tapping the alert opens HomeTab with pageno "1" on top of its
        // declared parent stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent notificationIntent = new Intent(this, HomeTab.class);
        stackBuilder.addParentStack(HomeTab.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("pageno", "1");
        stackBuilder.addNextIntent(notificationIntent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The builder is created without a channel id, which fits the pre-API-26 path that calls
        // this method.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(strTitle)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                        .setContentText(message)
                        .setSmallIcon(R.drawable.app_icon_72)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0, 100, 200});

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification id 1 is reused, so each alert replaces the previous one rather than
        // stacking.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Does nothing below API 26. It posts with id 1 on channel-01, so it replaces any earlier
     * alert from either method, but not the foreground notification with id 2.
     */
    public void showNotification1(Context context, String notificationTitle, String notificationMessage, String strFrom) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Re-registering an existing channel id does not create a second channel, so calling
            // this on every alert is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(context, "channel-01")
                            .setSmallIcon(R.drawable.app_icon_72)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationMessage)
                            .setAutoCancel(true);


            // Uses the same back stack and extras as showNotificationNew, so both alert paths open
            // HomeTab in the same way.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            Intent notificationIntent = new Intent(this, HomeTab.class);
            stackBuilder.addParentStack(HomeTab.class);
            Log.i("Sync", "Notification1 ");

            notificationIntent.putExtra("pageno", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            notification.setContentIntent(resultPendingIntent);
            notificationManager.notify(1, notification.build());
        }
    }


    /**
     * Posts the new-call alert with fixed text, sound and vibration, reusing id 1. Any exception
     * is caught by the empty catch below.
     */
    public void showNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            // Timestamp that the notification shows as its time.
            long when = System.currentTimeMillis();
            Context context = getApplicationContext();

            Intent notificationIntent = new Intent(this, HomeTab.class);
            notificationIntent.putExtra("pageno", "1");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HomeTab.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );


            NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.setContentIntent(resultPendingIntent);
            notification.setSmallIcon(R.drawable.app_icon_72)
                    .setTicker("Alert..!")
                    .setWhen(when)
                    .setVibrate(new long[]{0, 100, 200, 300})
                    .setAutoCancel(true)

                    .setContentTitle("New call is dispatched")
                    .setSound(alarmSound)
                    .setContentText("Please check and accept the new call");

            // Id 1 is shared with the other alert methods, so this replaces whichever alert was
            // showing.
            notificationManager.notify(1, notification.build());
        } catch (Exception e) {
        }

    }
}
