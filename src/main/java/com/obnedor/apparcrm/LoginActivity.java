/*
 * Signs a field user into the CRM web service and prepares the device for the main screen. The
 * login button checks the three inputs, builds the service address from the entered base URL and
 * runs LoadingProcess off the UI thread. That task compares the installed version with the store
 * listing, refills the local master tables from a sync call when the field table is empty, then
 * sends the credentials along with a device description. A reply carrying a GUID stores the
 * session and feature flags in default shared preferences and starts EngineerMasterList, which
 * refreshes the engineer table and opens HomeTab. If a GUID is already saved, onCreate skips the
 * form and opens HomeTab directly. The static URL and NAMESPACE, the database handles and the
 * preferences/editor fields are shared by the activity and both tasks.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.helper.Utils;
import com.obnedor.apparcrm.utilities.CallErrorLog;
import com.obnedor.apparcrm.utilities.FinishAllActivity;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity owns one DatabaseHelper, one SQLiteDatabase handle and one SyncDBAdapter for its
 * whole life; the background tasks write through these same objects, and onDestroy closes them.
 */
public class LoginActivity extends Activity {

    CallErrorLog eMsg;
    Button log, btnChangeURL;
    EditText username, password, serverUrl;
    String uname, pwd;
    /**
     * URL is set only when the login button passes validation, so both tasks must run after that
     * click; NAMESPACE comes from UrlDetails in onCreate. Being static, both values outlive this
     * activity instance.
     */
    private static String URL, NAMESPACE;
    private static String METHOD_NAME1 = "Login",
            METHOD_NAME2 = "GetEngineerList",
            METHOD_NAME_SYNC = "FnListValuesSync",
            METHOD_NAME_QUESTOINNAIRE = "QuestDetail";
    /**
     * Each SOAP action pairs with the method name of the same position above; a request is built
     * from NAMESPACE plus the method name and sent with the matching action.
     */
    private static String SOAP_ACTION1 = "Synergy.CRM/Login",
            SOAP_ACTION2 = "Synergy.CRM/GetEngineerList",
            SOAP_ACTION_SYNC = "Synergy.CRM/FnListValuesSync",
            SOAP_ACTION_QUESTIONNAIRE = "Synergy.CRM/QuestDetail";
    /**
     * Filled from the fields of a successful login reply in onPostExecute and then copied into
     * default shared preferences.
     */
    String serverDate, sDate, sGPS, sClaim, sQRCode, type, sSpareConsume, sCallRejected, sfromgallery;
    int sServiceInterval;
    private CheckBox cb;

    TextView appVersion;
    PackageInfo mPackageInfo;
    /**
     * This field first points at the "Login Preference" file and is later reassigned to the
     * default shared preferences; the code after that switch reads and writes the default file.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Boolean saveLogin;

    UrlDetails urldetails;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    SQLiteDatabase readdata;
    DatabaseHelper dbHelper;
    Cursor cursor;
    SyncDBAdapter syncDBAdapter;
    TinyDB tinyDb;


    HttpConnection httpCon;
    String st = null,
            language;
    LocationManager locationManager;


    /**
     * Buffers for the SubMaster and FieldMaster arrays during a master sync. They are instance
     * fields, so they are cleared before each refill to keep repeated logins from inserting rows
     * twice.
     */
    ArrayList<String> keyvals = new ArrayList<String>();
    ArrayList<String> subvals = new ArrayList<String>();
    ArrayList<String> frSubvals = new ArrayList<String>();
    ArrayList<String> defvals = new ArrayList<String>();
    ArrayList<String> fieldIDList = new ArrayList<String>();
    ArrayList<String> fieldValueList = new ArrayList<String>();
    ArrayList<String> fieldDefList = new ArrayList<String>();

    ArrayList<String> get_questcode = new ArrayList<String>();
    ArrayList<String> get_question = new ArrayList<String>();
    ArrayList<String> get_anstype = new ArrayList<String>();

    ArrayList<String> get_questype = new ArrayList<String>();
    ArrayList<String> get_category = new ArrayList<String>();
    LinearLayout layoutServerURL;

    /**
     * Toggle state for the server-URL panel: false means the next tap hides the panel, true means
     * it shows it again.
     */
    Boolean changeUrl = false;

    int longs;
    int lats;

    String commonurl;
    int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);
        // When the intent carries "finishingallact" set to "yes" (any case), every activity
        // registered in FinishAllActivity.finishActivity is finished, so this login screen becomes
        // the only one left.
        if (getIntent().getStringExtra("finishingallact") != null) {
            String fnext = getIntent().getStringExtra("finishingallact");
            if (fnext.toLowerCase().equals("yes")) {
                for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
                    FinishAllActivity.finishActivity.elementAt(i).finish();
                }
            }
        }

        tinyDb = new TinyDB(LoginActivity.this);

        // Runtime permissions exist only from API 23, so older devices skip the request and rely
        // on install-time grants.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            MultiplePermissions();
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        log = (Button) findViewById(R.id.login);

        dbHelper = new DatabaseHelper(this.getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        // The second call replaces the handle with a writable one, which EngineerMasterList later
        // uses for its DELETE.
        readdata = dbHelper.getReadableDatabase();
        readdata = dbHelper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();

        urldetails = new UrlDetails();
        NAMESPACE = urldetails.getNameSpace();
        eMsg = new CallErrorLog();

        changeUrl = false;

        btnChangeURL = (Button) findViewById(R.id.btnChangeURL);
        btnChangeURL.setBackgroundResource(R.drawable.ic_show_url);
        // Only ACTION_DOWN toggles the panel, and returning true consumes the whole gesture, so
        // one tap flips it once. The panel starts visible with changeUrl false, so the first tap
        // hides it.
        btnChangeURL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!changeUrl)
                        collapse();
                    else if (changeUrl)
                        expand();
                }
                return true;
            }
        });

        // An EXIT extra ends the whole process at once; killProcess does not return to this code,
        // so the rest of onCreate does not run.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            finish();
        }

        try {
            mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = (TextView) findViewById(R.id.tvAppVersion);
            String strVersionName = getResources().getString(R.string.version);
            // The label is the localized version prefix followed by the package's versionName.
            appVersion.setText("" + strVersionName + mPackageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        cd = new ConnectionDetector(getApplicationContext());

        username = (EditText) findViewById(R.id.uname);
        password = (EditText) findViewById(R.id.pwd);
        serverUrl = (EditText) findViewById(R.id.etServerURL);
        layoutServerURL = (LinearLayout) findViewById(R.id.linearServerUrl);
        cb = (CheckBox) findViewById(R.id.CheckBox);

        preferences = LoginActivity.this.getSharedPreferences("Login Preference", MODE_PRIVATE);
        editor = preferences.edit();
        // The remembered-login file holds only the username after a checked login, because the
        // click handler removes "Password". The password field is therefore usually restored as an
        // empty string.
        saveLogin = preferences.getBoolean("saveLogin", false);
        if (saveLogin) {
            username.setText(preferences.getString("Username", ""));
            password.setText(preferences.getString("Password", ""));
            cb.setChecked(true);
        }

        // From here on, preferences refers to the default shared preferences, where the login task
        // stores URL_LINK, GUID and the feature flags.
        preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        String urlLink = preferences.getString("URL_LINK", "");

        // URL_LINK holds the full endpoint saved after a login. The endpoint path is stripped so
        // the field shows only the base address; the click handler adds the path back. For
        // example, a saved base plus "/AndroidMobileAPI/MobileAPINew.asmx" is shown as the base
        // alone.
        if (!urlLink.equalsIgnoreCase("")) {
            commonurl = urlLink;
            commonurl = commonurl.replace("/AndroidMobileAPI/MobileAPINew.asmx", "");
            serverUrl.setText(commonurl);
        } else {
            serverUrl.setText("https://server.example/MobileService");
            commonurl = serverUrl.getText().toString().trim();
        }

        // A stored GUID marks an existing session, so the form is bypassed and HomeTab opens on
        // page "1". The listener below is still attached, but this activity is already finishing.
        String gId = preferences.getString("GUID", "");
        if (!gId.equalsIgnoreCase("")) {
            Intent i = new Intent(LoginActivity.this, HomeTab.class);
            i.putExtra("pageno", "1");
            startActivity(i);
            finish();
        }
        log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uname = username.getText().toString().trim();
                pwd = password.getText().toString().trim();

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(username.getWindowToken(), 0);

                // Ticking the box saves the flag and the username but always deletes any stored
                // password.
                if (cb.isChecked()) {
                    editor = getSharedPreferences("Login Preference", MODE_PRIVATE).edit();
                    editor.putBoolean("saveLogin", true);
                    editor.putString("Username", uname);
                    editor.remove("Password");
                    editor.commit();
                }

                // Checks run in order (username, then password, then server URL), and only the
                // first empty one is reported. Each dialog can only be closed by its button, which
                // refocuses a field.
                if (uname.equals("")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                    alert.setMessage(R.string.username_cannot_be_empty);
                    alert.setCancelable(false);
                    alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            username.requestFocus();
                        }
                    });
                    alert.show();
                } else if (pwd.equals("")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                    alert.setMessage(R.string.password_cannot_be_empty);
                    alert.setCancelable(false);
                    alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            password.requestFocus();
                        }
                    });
                    alert.show();
                } else if (serverUrl.getText().toString().trim().equals("")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                    alert.setMessage(R.string.server_url_cannot_be_empty);
                    alert.setCancelable(false);
                    alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            password.requestFocus();
                        }
                    });
                    alert.show();
                } else {
                    // No network means no task is started and only a toast appears; with a
                    // network, the endpoint is rebuilt from whatever is in the URL field at click
                    // time.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        commonurl = serverUrl.getText().toString().trim();
                        URL = commonurl + "/AndroidMobileAPI/MobileAPINew.asmx";
                        System.out.println("URL " + URL);
                        String[] params = new String[]{uname, pwd};
                        // The task receives the username and password as params[0] and params[1].
                        new LoadingProcess().execute(params);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.could_not_connect_to_server_please_verify_internet_connectivity, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Closes the shared database handle and the adapter. Tasks still running after this would use
     * closed handles, so the navigation at the end of EngineerMasterList finishes this activity
     * only after its database work is done.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        readdata.close();
        syncDBAdapter.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the GPS prompt activity in a new task.
     */
    private void showGPSDisabledAlertToUser() {
        Intent intentN = new Intent(this, GPSDialog.class);
        intentN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentN);
    }

    /**
     * Collects the permissions among phone state and fine location that are not yet granted and
     * asks for all of them in one system dialog with request code 124. If both are already
     * granted, nothing is requested.
     */
    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, android.Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Read Phone State");
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");

        // The request is made whenever any permission is missing, whether or not a rationale would
        // be shown.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = getString(R.string.grant_access) + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Adds the permission to the list when it is not granted. It returns false when the system
     * would not show a rationale (first request or "don't ask again"), and true when the
     * permission is granted or a rationale applies.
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

    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Both permissions start out as granted in the map and are then overwritten with the actual
     * results, so one that was granted earlier and not requested again counts as granted. If
     * either result is denied, a toast is shown and the activity closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for both permissions
                if (perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission Denied
                    Toast.makeText(LoginActivity.this, R.string.some_permission_is_denied, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    /**
     * Builds a two-button dialog: OK runs the given listener, and Cancel has no listener, so it
     * only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    // Returns false when the store lists a newer version than the installed one
    private boolean web_update() {
        // upToDate stays true unless the store version is strictly higher, so failing to read the
        // store never blocks login.
        String curVersion = "", newVersion = "";
        boolean upToDate = true;
        try {
            Log.i("Login Activiy", "Web Method called");
            curVersion = LoginActivity.this.getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;

            // Fetches the app's store page in English with a 30-second timeout and a desktop
            // browser agent. It takes the own text of the eighth element (index 7) matching the
            // two class selectors as the published version string. Network or HTML changes surface
            // as exceptions.
            newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select("." + "hAyfc" + " ." + "htlgb")
                    .get(7)
                    .ownText();

            Log.i("Login Activiy", "New Version " + newVersion);
            Log.i("Login Activiy", "New Version " + curVersion);
            // The nested branches reduce to one rule: upToDate becomes false only when
            // value(newVersion) > value(curVersion). Equal or lower versions only log.
            if (newVersion != null) {
                if (value(newVersion) > value(curVersion)) {
                    if (value(curVersion) == value(newVersion)) {
                        Log.i("Login Activiy", "New Version");
                    } else {
                        upToDate = false;
                    }
                } else if (value(curVersion) == value(newVersion)) {
                    Log.i("Login Activiy", "Old version");
                }
            }
            return upToDate;
        } catch (HttpStatusException e) {
            Log.i("Login Activiy", "Exception" + e);
            return true;
        } catch (Exception e) {
            Log.i("Login Activiy", "Exception" + e);
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Turns a dotted version into one number by recursion: everything before the last dot is
     * scaled by 100 and the last part is added. For example, "2.10.3" gives (2*100+10)*100+3 =
     * 21003, and "2.9.15" gives (2*100+9)*100+15 = 20915, so 2.10.3 ranks higher. A non-numeric
     * part throws NumberFormatException from Long.valueOf.
     */
    private long value(String versionString) {
        long value = 0;
        versionString = versionString.trim();
        if (versionString.contains(".")) {
            final int index = versionString.lastIndexOf(".");
            value = value(versionString.substring(0, index)) * 100 + value(versionString.substring(index + 1));
        } else {
            value = Long.valueOf(versionString);
        }
        return (value);
    }

    // Checks the app version, syncs master data and logs the user in
    class LoadingProcess extends AsyncTask<String, String, String> {
        /**
         * The progress dialog shown in onPreExecute. Every branch of onPostExecute that reports a
         * result dismisses it.
         */
        ProgressDialog progressDialog;
        String uid, pass;
        TelephonyManager mTeleMgr;
        PackageInfo mPackageInfo;

        /**
         * Read when the task is created, on the UI thread, for the store links in the update
         * dialog.
         */
        String package_name = getPackageName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.authenticating));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null if an exception escapes below; onPostExecute then fails on equals and
            // shows the connection-failure toast.
            String xmlResponce = null;

            try {
                if (web_update()) {
                    Log.i("Login Activiy", "Test 1");
                    try {
                        Log.i("Login Activiy", "Test");
                        // The sync request has no parameters; its JSON reply must contain all six
                        // arrays, or getJSONArray throws JSONException and the whole sync is
                        // skipped.
                        SoapObject sObj1 = new SoapObject(NAMESPACE, METHOD_NAME_SYNC);
                        Connection con1 = new Connection();
                        String jsonResponse1 = con1.checkprogress(sObj1, SOAP_ACTION_SYNC, URL);

                        JSONObject jsonValue1 = new JSONObject(jsonResponse1);
                        JSONArray jAFields = jsonValue1.getJSONArray("SubMaster");
                        JSONArray jAFMaster = jsonValue1.getJSONArray("FieldMaster");

                        JSONArray jsonStatusType = jsonValue1.getJSONArray("SubStatusMaster");
                        JSONArray jsonIdleReason = jsonValue1.getJSONArray("IdleReasonMaster");
                        JSONArray jsonCallRejected = jsonValue1.getJSONArray("CallRejectStatus");
                        JSONArray jsonFollowUp = jsonValue1.getJSONArray("FollowUpStatus");

                        String key, subval, frSubval, def, fieldID, fieldValue, fieldDef;
                        readdata = dbHelper.getReadableDatabase();

                        // Master tables are refreshed only when fieldtable is empty, so existing
                        // local data is kept across logins; emptying fieldtable forces a full
                        // refill at the next login.
                        cursor = readdata.rawQuery(
                                "SELECT  count(*) FROM fieldtable", null);
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                        Log.d("DataCount", "Count=" + count);

                        if (count == 0) {
                            readdata = dbHelper.getWritableDatabase();
                            System.out.print("Count Value" + count);
                            Log.d("DataCount", "Count=" + count);
                            // The five tables are cleared before inserting so a partly filled
                            // earlier sync cannot leave stale or duplicate rows.
                            readdata.execSQL("DELETE FROM synctable");
                            readdata.execSQL("DELETE FROM fieldtable");
                            readdata.execSQL("DELETE FROM tbl_idle_reason");
                            readdata.execSQL("DELETE FROM tbl_callrejected_reason");
                            readdata.execSQL("DELETE FROM tbl_followup_status");
                            keyvals.clear();
                            subvals.clear();
                            frSubvals.clear();
                            defvals.clear();
                            fieldIDList.clear();
                            fieldValueList.clear();
                            fieldDefList.clear();

                            // Each SubMaster item supplies Key, Subval, frSubval and Def. They go
                            // into four parallel lists at the same index, which is why the insert
                            // loop below can read them with one counter.
                            for (int i = 0; i < jAFields.length(); i++) {
                                JSONObject jobj = jAFields.getJSONObject(i);
                                key = jobj.getString("Key");
                                keyvals.add(key);
                                subval = jobj.getString("Subval");
                                subvals.add(subval);
                                frSubval = jobj.getString("frSubval");
                                frSubvals.add(frSubval);
                                def = jobj.getString("Def");
                                defvals.add(def);
                            }

                            for (int i = 0; i < keyvals.size(); i++) {
                                // insertRecords takes the default value before frSubval, so the
                                // argument order differs from the order the fields are read.
                                syncDBAdapter.insertRecords(keyvals.get(i), subvals.get(i), defvals.get(i),frSubvals.get(i));
                            }

                            // FieldMaster items supply FieldID, Value and Def as three parallel
                            // lists, which are then inserted row by row.
                            for (int i = 0; i < jAFMaster.length(); i++) {
                                JSONObject jobj= jAFMaster.getJSONObject(i);
                                fieldID = jobj.getString("FieldID");
                                fieldIDList.add(fieldID);
                                fieldValue = jobj.getString("Value");
                                fieldValueList.add(fieldValue);
                                fieldDef = jobj.getString("Def");
                                fieldDefList.add(fieldDef);
                            }

                            for (int i = 0; i < fieldIDList.size(); i++) {
                                syncDBAdapter.insertFields(fieldIDList.get(i), fieldValueList.get(i), fieldDefList.get(i));
                            }

                            // SubStatusMaster, IdleReasonMaster, CallRejectStatus and
                            // FollowUpStatus share one shape (Value and frValue) and are inserted
                            // directly without buffering.
                            for (int j = 0; j < jsonStatusType.length(); j++) {
                                JSONObject jobject = jsonStatusType.getJSONObject(j);
                                String sub_stat = jobject.getString("Value");
                                String jfrSubval = jobject.getString("frValue");
                                syncDBAdapter.insertSubStatus(sub_stat, jfrSubval);
                            }

                            for (int k = 0; k < jsonIdleReason.length(); k++) {
                                JSONObject jobject = jsonIdleReason.getJSONObject(k);
                                String idle_reason = jobject.getString("Value");
                                String jfrSubval = jobject.getString("frValue");
                                syncDBAdapter.insertIdleReason(idle_reason, jfrSubval);
                            }
                            for (int k = 0; k < jsonCallRejected.length(); k++) {
                                JSONObject jobject = jsonCallRejected.getJSONObject(k);
                                String reason = jobject.getString("Value");
                                String jfrSubval = jobject.getString("frValue");
                                syncDBAdapter.insertCallRejectedReason(reason, jfrSubval);
                            }
                            for (int k = 0; k < jsonFollowUp.length(); k++) {
                                JSONObject jobject = jsonFollowUp.getJSONObject(k);
                                String status = jobject.getString("Value");
                                String jfrSubval = jobject.getString("frValue");
                                syncDBAdapter.insertFollowup(status, jfrSubval);
                            }
                        }
                        System.out.print("Count Value1=" + count);

                    } catch (CursorIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Log.i("Exception", "Exc" + e);
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    } catch (JSONException ex){
                        System.out.println("JSONException Occured "+ex);
                    }

                    mTeleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    editor = preferences.edit();
                    // The username and full endpoint are saved before the server has confirmed the
                    // credentials, and any stored password key is removed.
                    editor.putString("USER_NAME", params[0]);
                    editor.remove("PASSWORD");
                    editor.putString("URL_LINK", URL);
                    editor.commit();

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Diagonal size in inches from pixels divided by dots per inch on each axis.
                    // For example, 1080 x 1920 px at 400 dpi gives 2.7 and 4.8 inches, and
                    // sqrt(7.29 + 23.04) is about 5.51.
                    double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
                    double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
                    double screenInches = Math.sqrt(x+y);

                    mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    @SuppressWarnings("deprecation")
                    Display display = getWindowManager().getDefaultDisplay();

                    // The deprecated Display width and height are pixel values, even though they
                    // are labelled "dp" here.
                    String inDP = display.getWidth()+"dp"+" X "+display.getHeight()+"dp";

                    Log.d("Login", "Mobile Info Brand:"+ Build.BRAND+";Model:"+Build.MODEL+";Display Inches:"+new DecimalFormat("##.##").format(screenInches)+";Density Pixels:"+inDP+";Android Version Release:"+Build.VERSION.RELEASE+";OS Version:"+System.getProperty("os.version")+";Device:"+Build.DEVICE+";Product:"+Build.PRODUCT+";Display:"+Build.DISPLAY+";CPU_ABI:"+Build.CPU_ABI+";CPU_ABI2:"+Build.CPU_ABI2+";Unknown:"+Build.UNKNOWN+";Hardware:"+Build.HARDWARE+";ID:"+Build.ID+";Manufaturer:"+Build.MANUFACTURER+";User:"+Build.USER+";App Version:"+mPackageInfo.versionName);

                    uid = params[0];
                    pass = params[1];

                    // The login request sends the credentials, an empty guid, the device IP from
                    // Utils.getIPAddress(true) and a semicolon-separated device description with
                    // the same fields that were logged above.
                    SoapObject sObj = new SoapObject(NAMESPACE, METHOD_NAME1);
                    sObj.addProperty("username", params[0]);
                    sObj.addProperty("password", params[1]);
                    sObj.addProperty("guid", "");
                    sObj.addProperty("IPAddress", Utils.getIPAddress(true));
                    sObj.addProperty("MobileInfo", "Brand:"+ Build.BRAND+";Model:"+Build.MODEL+";Display Inches:"+new DecimalFormat("##.##").format(screenInches)+";Density Pixels:"+inDP+";Android Version Release:"+Build.VERSION.RELEASE+";OS Version:"+System.getProperty("os.version")+";Device:"+Build.DEVICE+";Product:"+Build.PRODUCT+";Display:"+Build.DISPLAY+";CPU_ABI:"+Build.CPU_ABI+";CPU_ABI2:"+Build.CPU_ABI2+";Unknown:"+Build.UNKNOWN+";Hardware:"+Build.HARDWARE+";ID:"+Build.ID+";Manufaturer:"+Build.MANUFACTURER+";User:"+Build.USER+";App Version:"+mPackageInfo.versionName);
                    Connection con = new Connection();

                    // The raw reply is handed to onPostExecute, which expects either JSON or one
                    // of the literal markers "Older" or "Timeout".
                    xmlResponce = con.checkprogress(sObj, SOAP_ACTION1, URL);

                } else {
                    // Marker for onPostExecute to show the update dialog instead of parsing a
                    // server reply; no login request is sent.
                    xmlResponce = "Older";
                    Log.i("Login Activiy", "Test2");
                }
                Log.i("Login Activiy", "Login");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return xmlResponce;
        }

        @Override
        protected void onPostExecute(String xmlResponce) {
            try {
                Log.i("Login Activiy", "Version updated");
                Log.i("Result", "Result received");
                // The reply is checked in order: the "Older" marker, the "Timeout" literal, then
                // JSON parsing.
                if (xmlResponce.equals("Older")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                    alert.setTitle(R.string.the_app_is_not_updated);
                    alert.setMessage(R.string.please_update_the_app_to_the_latest_version);
                    alert.setCancelable(false);
                    alert.setNeutralButton(R.string.update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
                            }
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    progressDialog.dismiss();
                } else if (xmlResponce.equals("Timeout")) {
                    Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                } else {
                    JSONObject jsonValue = new JSONObject(xmlResponce);
                    Log.d("Check", "Succes 1");
                    // A reply without GUID is a failed login. Only an "Exception" field produces a
                    // message and clears both inputs. Without either field, nothing is shown and
                    // the progress dialog stays up.
                    if (!jsonValue.has("GUID")) {
                        if (jsonValue.has("Exception")) {
                            String message = jsonValue.getString("Exception");
                            System.out.println(" Exception " + message);
                            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                            alert.setMessage(message);
                            alert.setCancelable(false);
                            alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    username.setText("");
                                    password.setText("");
                                    username.requestFocus();
                                }
                            });
                            alert.show();
                            progressDialog.dismiss();
                        }
                    } else {
                        String guid = jsonValue.getString("GUID");
                        guid = guid.trim();
                        Log.d("Check", "Succes 1");
                        serverDate = jsonValue.getString("CurrentDateTime");
                        sGPS = jsonValue.getString("GPS");
                        sClaim = jsonValue.getString("Claim");
                        sQRCode = jsonValue.getString("QRCode");
                        sSpareConsume = jsonValue.getString("SpareConsume");
                        sCallRejected = jsonValue.getString("CallReject");
                        sfromgallery = jsonValue.getString("FromGallery");
                        type = jsonValue.getString("Type");
                        // Every key read here must be present, or getString/getInt throws
                        // JSONException and the catch below shows the raw reply as a toast.
                        sServiceInterval = jsonValue.getInt("ServiceInterval");
                        language = jsonValue.getString("lang");

                        String sAdditionalSpares = jsonValue.getString("AddSpareConsumption");
                        String sAllocate= jsonValue.getString("Allocate");

                        tinyDb.putString("lang", language);
                        System.out.println("Language = "+language);

                        System.out.println("Type " + type);
                        System.out.println("Server Date and Time " + serverDate);
                        // The server time must follow this English pattern, for example a full
                        // month name, day, four-digit year and 12-hour time with AM/PM. The device
                        // time is formatted the same way for sDate.
                        String fmt = "MMMM d, yyyy hh:mm:ss a";
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(fmt, Locale.ENGLISH);

                        Date date = new Date();
                        CharSequence sysDate = DateFormat
                                .format("MMMM d, yyyy hh:mm:ss a",
                                        date.getTime());
                        sDate = sysDate.toString();
                        Date serverDate1 = null;

                        try {
                            // A parse failure is only logged, which leaves serverDate1 null, so
                            // the subtraction below throws and lands in the NullPointerException
                            // handler.
                            serverDate1 = dateTimeFormat.parse(serverDate);

                            String str = dateTimeFormat.format(serverDate1);

                            preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                            editor = preferences.edit();
                            editor.putString("SERVER", str);
                            editor.commit();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Offset of the server clock from the device clock in milliseconds, stored
                        // as DATE. For example, a server 90 seconds ahead gives 90000.
                        long dateDiff = serverDate1.getTime() - date.getTime();
                        Log.i("date", "date = "+dateDiff);

                        if (guid != null) {
                            progressDialog.dismiss();
                            // Any running BackgroundService is stopped before the new session's
                            // values are written.
                            stopService(new Intent(LoginActivity.this, BackgroundService.class));

                            preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                            editor = preferences.edit();
                            editor.putString("GUID", guid);
                            editor.putLong("DATE", dateDiff);
                            editor.putString("Username", username.getText().toString().trim());
                            editor.putString("GPS_Enable", sGPS);
                            editor.putString("Claim", sClaim);
                            editor.putString("QRCode", sQRCode);
                            editor.putString("SpareConsume", sSpareConsume);
                            editor.putString("CallReject", sCallRejected);
                            editor.putString("FromGallery", sfromgallery);
                            editor.putString("TYPE", type);
                            editor.putInt("ServiceInterval", sServiceInterval);
                            editor.putString("Language", language);

                            editor.putString("Additional_Spares",sAdditionalSpares);
                            editor.putString("ALLOCATE",sAllocate);
                            // The Claim flag is stored twice, under "Claim" and "CLAIM_TAB".
                            editor.putString("CLAIM_TAB",sClaim);
                            editor.commit();

                            uname = username.getText().toString().trim();
                            // The engineer list request sends the new GUID and the username as
                            // params[0] and params[1].
                            String[] params = new String[]{guid, uname};
                            new EngineerMasterList().execute(params);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), xmlResponce, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fetches the engineer master list for the logged-in user, replaces the local engineer table,
     * then always opens HomeTab, even when the request or parsing fails.
     */
    class EngineerMasterList extends AsyncTask<String, String, String> {

        String response1;
        String cseCode = "", cseName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                SoapObject sObj = new SoapObject(NAMESPACE, METHOD_NAME2);
                sObj.addProperty("guid", params[0]);
                sObj.addProperty("username", params[1]);
                Connection con = new Connection();

                // A timeout leaves response1 null; onPostExecute then fails to parse it and
                // reaches one of its catch blocks.
                response1 = con.checkprogress(sObj, SOAP_ACTION2, URL);


            } catch (TimeoutException e1) {
                e1.printStackTrace();
                response1 = null;
            }
            return response1;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jbj = new JSONObject(result);

                if (jbj.has("EngineerMast")) {
                    JSONArray jArray = jbj.getJSONArray("EngineerMast");

                    // All earlier engineer rows are deleted before the new CSECode/CSEName pairs
                    // are inserted, so the table mirrors the latest reply only when EngineerMast
                    // is present.
                    readdata.execSQL("DELETE FROM tbl_eng_master");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        cseCode = jObj.getString("CSECode");
                        cseName = jObj.getString("CSEName");

                        syncDBAdapter.insertEngMaster(cseCode, cseName);
                    }
                } else if (jbj.has("Exception")) {
                    String message = jbj.getString("Exception");

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }

            // Runs after the try/catch in every case, so a stored GUID always leads to HomeTab on
            // page "1", and this login screen is finished.
            Intent i = new Intent(LoginActivity.this, HomeTab.class);
            i.putExtra("pageno", "1");
            startActivity(i);
            finish();
        }
    }

    /**
     * Hides the server-URL panel, shows the "show" icon and sets the flag so the next tap expands
     * the panel.
     */
    private void collapse() {
        layoutServerURL.setVisibility(View.GONE);
        btnChangeURL.setBackgroundResource(R.drawable.ic_show_url);
        changeUrl = true;
    }

    /**
     * Shows the server-URL panel, switches to the "hide" icon and clears the flag so the next tap
     * collapses the panel.
     */
    private void expand() {
        layoutServerURL.setVisibility(View.VISIBLE);
        btnChangeURL.setBackgroundResource(R.drawable.ic_hide_url);
        changeUrl = false;
    }

}
