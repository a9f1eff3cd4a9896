package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Activity that lists pending service calls one server page at a time and works with the local
 * pendingcalls table.
 */
public class PendingCalls extends Activity {

    // URL of the server web service used for all pending-calls SOAP requests
    private static String URL;
    // SOAP method, action and namespace names
    private static String METHOD_NAME_PENDING = "GetPendingCall";
    /**
     * The action is "Synergy.CRM/" followed by METHOD_NAME_PENDING, so change the two together.
     */
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
    private static String NAMESPACE;
    ListView mListView;
    PendingCallsAdapter adapter;
    DatabaseHelper dbHelper;

    LinearLayout llCloudSync;
    TextView tvPendingForUpdate;
    TextView rec;
    String totalCalls,total_Pages;
    TextView viewTotalPage;

    // Table rows fetched from the server or the local database
    ArrayList<String> listTicketNumber = new ArrayList<String>();
    /**
     * The String[] fields are snapshots of the matching lists, rebuilt for every page.
     */
    String[] ticketNo;
    ArrayList<String> listATMId = new ArrayList<String>();
    String[] atmid;
    ArrayList<String> listBank = new ArrayList<String>();
    String[] bank;
    ArrayList<String> listCallDate = new ArrayList<String>();
    String[] calldate;
    ArrayList<String> listLatitude = new ArrayList<String>();
    String[] latitude;
    ArrayList<String> listLongitude = new ArrayList<String>();
    String[] longitude;
    ArrayList<String> listSeverity = new ArrayList<String>();
    String[] severity;
    ArrayList<String> listResTime = new ArrayList<String>();
    String[] resTime;
    ArrayList<String> listResolTime = new ArrayList<String>();
    String[] resolTime;
    ArrayList<String> listCurrentActivity = new ArrayList<String>();
    String[] cAct;
    ArrayList<String> listLockActivity = new ArrayList<String>();
    String[] lockActivity;
    ArrayList<String> listCallAccepted = new ArrayList<String>();
    String[] callAccepted;

    TextView pageNo;
    Button next, previous;

    /**
     * Fetches one page of pending calls over SOAP and refreshes the list, the counters and the
     * sync bar. It expects nine string params in this order: session GUID, call date from, call
     * date to, call type, field, wildcard, field text, display calls, page number.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        String pageNumber;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it must be dismissed on every completion path.
            // onPostExecute does this for the list reply, the exception reply and a JSONException.
            progressDialogs = new ProgressDialog(PendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        @Override
        protected String doInBackground(
                String... params) {
            // Stays null when building or sending the request throws, including when fewer than
            // nine params are passed.
            String robo = null;
            try {
                System.out.println("URL = " + URL);

                // Fails early when no session id was passed
                params[0].trim();
                // The session id in params[0] is left out of the log
                for (int h = 1; h < params.length; h++) {
                    System.out.println("Pending " + params[h]);
                }
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                String idLogin = params[0];
                Request.addProperty("guid", idLogin);

                String fromLogin = params[1];
                Request.addProperty("CallDtFrom", fromLogin);
                String toLogin = params[2];
                Request.addProperty("CallDtTo", toLogin);
                String calltypeLogin = params[3];
                Request.addProperty("callType", calltypeLogin);
                String field = params[4];
                Request.addProperty("Field", field);
                String wildcard = params[5];
                Request.addProperty("WildCard", wildcard);
                String fieldtext = params[6];
                Request.addProperty("FieldText", fieldtext);
                String displayCalls = params[7];
                Request.addProperty("DisplayCalls", displayCalls);
                String pageNo = params[8];
                Request.addProperty("PageNo", pageNo);
                // Kept in a field so onPostExecute can show it and filter the cache by it.
                // AsyncTask makes this write visible on the UI thread.
                pageNumber = pageNo;
                // Send the web service request and capture its JSON result string
                Connection mConnection = new Connection();
                robo = mConnection.checkprogress(Request, SOAP_ACTION_PENDING,
                        URL);
                System.out.println("pending list RESULT = " + robo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return robo;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("MyPendingList")) {

                    // The paging controls are enabled only once a page has arrived. After an error
                    // reply they keep their previous state.
                    pageNo.setText(pageNumber);

                    previous.setEnabled(true);

                    next.setEnabled(true);

                    // Fresh page of calls received from the server: reset the row lists before
                    // reading the server response into them.
                    listTicketNumber.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();

                    JSONArray mArray = jsonObject.getJSONArray("MyPendingList");
                    JSONObject mObject = null;
                    // The Result value is never used, but getString throws JSONException when a
                    // key is missing, so a reply without Result or NoOfPages is dropped before the
                    // cache is touched.
                    jsonObject.getString("Result");
                    String getpages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + getpages);

                    // Collect the pending call details into the row lists, field by field
                    for (int i = 0; i < mArray.length(); i++) {
                        mObject = mArray.getJSONObject(i);
                        String ticketNumber = mObject.getString("TicketNo");
                        listTicketNumber.add(ticketNumber);
                        String atmId = mObject.getString("ATMID");
                        listATMId.add(atmId);
                        String bankName = mObject.getString("Bank");
                        listBank.add(bankName);
                        String callDate = mObject.getString("CallDate");
                        listCallDate.add(callDate);
                        String latitude = mObject.getString("Latitude");
                        listLatitude.add(latitude);
                        String longitude = mObject.getString("Longitude");
                        listLongitude.add(longitude);
                        String severity = mObject.getString("Severity");
                        listSeverity.add(severity);
                        String resPonseTime = mObject.getString("ResponseTime");
                        listResTime.add(resPonseTime);
                        String resolutionTime = mObject.getString("ResolutionTime");
                        listResolTime.add(resolutionTime);
                        String currentActivity = mObject.getString("CurrentActivity");
                        listCurrentActivity.add(currentActivity);
                        String lockActivity = mObject.getString("LockActivity");
                        listLockActivity.add(lockActivity);
                        String callAccepted = mObject.getString("CallAccepted");
                        listCallAccepted.add(callAccepted);
                    }

                    // Server returned a page: clear the local cache
                    dbHelper = new DatabaseHelper(getApplicationContext(), "aparcrm", null, 4);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // Removes the rows of every page, and rows with a Stage set, not only the rows
                    // for pageNumber.
                    db.execSQL("DELETE FROM pendingcalls");
                    System.out.println("DB Delete Called");

                    for (int i = 0; i < listTicketNumber.size(); i++) {
                    }

                    // Clear the row lists so the table can be rebuilt from the cache
                    // that belongs to the requested page.
                    listTicketNumber.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();


                    // Reload the table rows for this page from the local cache
                    Cursor cursor = db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                            new String[]{String.valueOf(pageNumber)});
                    System.out.println("Read db = " + cursor);
                    System.out.println("Page Number = " +pageNumber);


                    cursor.moveToFirst();
                    System.out.println("Total Pages " + total_Pages);
                    while (cursor.isAfterLast() == false) {
                        // This local shadows the field of the same name, which is why the field is
                        // assigned through PendingCalls.this below.
                        String totalCalls = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
                        String TotalPage = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));

                        // Each row carries the totals columns, so the header ends up with the last
                        // row's values. With no rows the loop body never runs and the earlier
                        // values stay on screen.
                        rec.setText(totalCalls);
                        viewTotalPage.setText(TotalPage);
                        total_Pages = TotalPage;
                        PendingCalls.this.totalCalls = totalCalls;
                        String ticketNumberID = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
                        String atmID = cursor.getString(cursor.getColumnIndex("ATM_ID"));
                        String bankName = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
                        String callDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
                        String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                        String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                        String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
                        String responseTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
                        String resolutionTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
                        String currentActivity = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
                        String lockActivity = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
                        String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));

                        listTicketNumber.add(ticketNumberID);
                        listATMId.add(atmID);
                        listBank.add(bankName);
                        listCallDate.add(callDate);
                        listLatitude.add(latitude);
                        listLongitude.add(longitude);
                        listSeverity.add(severity);
                        listResTime.add(responseTime);
                        listResolTime.add(resolutionTime);
                        listCurrentActivity.add(currentActivity);
                        listLockActivity.add(lockActivity);
                        listCallAccepted.add(callAccepted);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Convert the list values into arrays to populate the table data
                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

                    // Build one row map per table line and hand them to the list adapter
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < ticketNo.length; i++) {
                        HashMap<String, String> datum = new HashMap<String, String>();

                        // The ticket number is not put into the row map; only these keys reach the
                        // adapter.
                        datum.put("mATMID", atmid[i]);
                        datum.put("mCallDate", calldate[i]);
                        datum.put("mBank", bank[i]);
                        datum.put("mSeverity", severity[i]);
                        datum.put("mResponseTime", resTime[i]);
                        datum.put("mResolutionTime", resolTime[i]);
                        System.out.println("Check = "+lockActivity[i]);
                        datum.put("mLockActivity", lockActivity[i]);

                       datum.put("mCallAcceptedIcon", callAccepted[i]);
                        System.out.println(" 5 Time ");

                        System.out.println("Call Accepted " + callAccepted[i]);
                        list.add(datum);
                        System.out.println("/n Offline " + list);

                        // Each pass wraps the same growing list, so the adapter left after the
                        // loop holds every row.
                        adapter = new PendingCallsAdapter(PendingCalls.this, list);

                    }
                    // Closed before the count query below reopens the database through the same
                    // helper.
                    db.close();
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    //get call which are updated offline
                    db = dbHelper.getReadableDatabase();
                    // Counts cached calls whose Stage holds text, meaning they were changed
                    // offline and wait to sync. Under SQL rules a NULL Stage compares as unknown,
                    // so it is not counted.
                    Cursor chkUpdateCursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ",
                            null);
                    chkUpdateCursor.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + chkUpdateCursor.getInt(0));
                    // The sync bar appears only when at least one call waits for upload, and it
                    // shows that count.
                    if (chkUpdateCursor.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(chkUpdateCursor.getInt(0)));
                    } else {
                        llCloudSync.setVisibility(View.GONE);
                    }
                    db.close();

                    progressDialogs.dismiss();

                } else if (jsonObject.has("Exception")) {
                    String res = jsonObject.getString("Exception");
                    // Branching is on the exact, case-sensitive server message. "No Records to
                    // Display" is the only message that clears the list, the counters and the
                    // pendingcalls table.
                    if (res.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        dbHelper = new DatabaseHelper(getApplicationContext(), "aparcrm", null, 4);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM pendingcalls");
                        db.close();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingCalls.this);
                        alertDialog.setMessage(res);
                        alertDialog.setCancelable(false);
                        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertDialog.show();
                    } else if (res.equals("Invalid Session")) {
                        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(PendingCalls.this);
                        alertDialogs.setMessage(res);
                        alertDialogs.setCancelable(false);
                        alertDialogs.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // On OK the user goes back to login, the background service stops,
                                // this screen finishes and the stored GUID is overwritten, so the
                                // rejected session id is not kept.
                                Intent in = new Intent(PendingCalls.this, LoginActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                in.putExtra("finishingallact", "yes");
                                startActivity(in);
                                stopService(new Intent(PendingCalls.this, BackgroundService.class));
                                finish();
                                SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(PendingCalls.this);
                                // commit() writes synchronously. It still runs after finish()
                                // above, because finish only schedules the end of the activity.
                                preferences.edit().putString("GUID", "").commit();

                            }
                        });
                        alertDialogs.show();
                    } else {
                        AlertDialog.Builder alertDialogs = new AlertDialog.Builder(PendingCalls.this);
                        alertDialogs.setMessage(res);
                        alertDialogs.setCancelable(false);
                        alertDialogs.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        alertDialogs.show();
                    }
                    // One dismiss covers all three message branches; the alert is already shown by
                    // then.
                    progressDialogs.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressDialogs.dismiss();

            }
        }

    }
}
