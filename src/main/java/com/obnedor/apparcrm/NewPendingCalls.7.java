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
import android.widget.Toast;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Pending-calls activity. The background tasks below fetch pending calls and
 * questionnaire data from the server and handle the results.
 */
public class NewPendingCalls extends Activity {

    LinearLayout llCloudSync;
    String[] ticketNo;
    String[] atmid;
    String[] bank;
    String[] latitude;
    String[] longitude;
    String[] severity;
    String[] resTime;
    String[] resolTime;
    String[] CallType;
    String[] calldate;
    String[] cAct;
    String[] lockActivity;
    String[] callAccepted;
    String[] SubCallType;
    String[] SubStatus;
    String[] Address;
    String[] QuestionChk;


    /**
     * These are shared by every instance and read when each request is built, so both must hold
     * values before any task executes.
     */
    private static String NAMESPACE, URL;

    private static String METHOD_NAME_PENDING = "GetPendingCallNew";
    /**
     * The SOAP action is "Synergy.CRM/" followed by the method name, for example
     * "Synergy.CRM/GetPendingCallNew". Keep it in step with METHOD_NAME_PENDING.
     */
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCallNew";

    private static String METHOD_NAME_QUESTIONNAIRE = "QuestDetail";
    private static String SOAP_ACTION_QUESTIONNAIRE = "Synergy.CRM/QuestDetail";

    SyncDBAdapter syncDBAdapter;

    Button next, previous;
    String guid;
    TextView rec, viewTotalPage;
    ListView mListView;
    DatabaseHelper dbHelper;
    PendingCallsAdapter adapter;
    TextView tvPendingForUpdate;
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
    ArrayList<String> list_ques_chk = new ArrayList<String>();
    ArrayList<String> listFrCallType = new ArrayList<String>();
    ArrayList<String> listFrSubCallType = new ArrayList<String>();
    ArrayList<String> listFrSubStatus = new ArrayList<String>();

    //Refresh Full list data
    public class RefreshProcess extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage(getResources().getString(R.string.please_wait));
            // The dialog cannot be cancelled by the user, so it stays up until one of the
            // onPostExecute paths dismisses it.
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();

        }

        /**
         * params must hold 12 values in this exact order: guid, CallDtFrom, CallDtTo, callType,
         * Field, WildCard, FieldText, DisplayCalls, PageNo, subcalltype, Address, Substatus. With
         * fewer values the indexing throws, and the task returns null.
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
                Toast.makeText(getApplicationContext(), "2131493007" + e, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "2131493007" + e, Toast.LENGTH_LONG).show();
            }
            return pendingList;
        }

        protected void onPostExecute(String result) {
            try {

                // A null result from a failed call makes the JSONObject constructor throw
                // NullPointerException, which the catch below reports with the connectivity toast.
                JSONObject response = new JSONObject(result);
                if (response.has("MyPendingList") == true) {

                    // This is started before the list is rebuilt and runs on its own. It uses the
                    // guid field, not params[0] of this task.
                    new SpareLoadingProcess().execute(guid);

                    previous.setEnabled(true);
                    next.setEnabled(true);
                    // The lists are fields reused by every refresh, so they are emptied first.
                    // Otherwise a second refresh would append its rows after the previous page's
                    // rows.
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
                    String Result = response.getString("Result");
                    String NoOfPages = response.getString("NoOfPages");
                    rec.setText(Result);
                    viewTotalPage.setText(NoOfPages);
                    // An empty MyPendingList still updates the record and page counters from
                    // Result and NoOfPages.
                    for (int i = 0; i < arr.length(); i++) {
                        // Each call object must carry every key read here, because getString
                        // throws JSONException on a missing key. The lists are then left with the
                        // current row only partly added, and the list view is not rebuilt.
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

                    // This key is required as well. If it is absent, getString throws after the
                    // lists are refilled but before the adapter is set.
                    String wOrderCount = response.getString("HasCallYetTobeAccepted");

                    System.out.println(" Buzz " + wOrderCount);

                    // The arrays and the Fr lists are index-aligned: row j of every one belongs to
                    // the same call. Anything added to or dropped from one of them must be done to
                    // all, or the mapping loop below mixes fields from different calls.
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
                        // The Fr values are read straight from their lists, which were filled in
                        // the same loop as the arrays, so index j still lines up.
                        map.put("mFrCalltype", listFrCallType.get(j));
                        map.put("mFrSubCalltype", listFrSubCallType.get(j));
                        map.put("mFrSubstatus", listFrSubStatus.get(j));

                        MyArrList.add(map);
                        adapter = new PendingCallsAdapter(NewPendingCalls.this, MyArrList);
                    }
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Stage != '' counts only rows whose Stage is a non-empty string. A NULL Stage
                    // compares as NULL and is not counted, so stages 'A', '' and NULL give a count
                    // of 1.
                    String strPendingForUpdate = "SELECT Count(*) FROM pendingcalls where Stage != '' ";
                    SQLiteDatabase liteDatabase = dbHelper.getReadableDatabase();
                    Cursor cursorPendingForUpdate = liteDatabase.rawQuery(strPendingForUpdate, null);
                    // COUNT(*) always returns exactly one row, so moving to the first row and
                    // reading column 0 is sound even when the table is empty.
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

                    // The server's message text is matched exactly, so any change in its wording
                    // or case sends it to the generic branch below.
                    if (exception.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        // Clear the locally stored pending calls
                        dbHelper = new DatabaseHelper(getApplicationContext(), "aparcrm", null, 4);
                        // getReadableDatabase normally hands back the writable database, which the
                        // DELETE relies on.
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
                                // This runs even though finish() was called above, because
                                // finish() does not stop the current method. commit() writes the
                                // blanked GUID synchronously, before the handler returns.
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

                    updtStage();


                }
            } catch (JSONException e) {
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

        String st = null;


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

        protected void onPostExecute(String result) {
            try {
                System.out.println("resultquestionnaire " + result);

                JSONObject response = new JSONObject(result);

                if (response.has("Result") == true) {

                    // st holds the same string that doInBackground returned as result, so parsing
                    // either one gives the same data.
                    JSONObject qr = new JSONObject(st);
                    JSONArray qrdataArray = qr.getJSONArray("Result");

                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // The old rows are deleted before any new row is inserted, and no transaction
                    // wraps the two steps. A JSONException partway through leaves only the
                    // questions inserted so far.
                    db.execSQL("DELETE FROM tbl_questionnaire_list");

                    for (int i = 0; i < qrdataArray.length(); i++) {
                        JSONObject preDDList2 = qrdataArray.getJSONObject(i);


                        Log.i("TAG_MANDATORY_VALUES", "TAG_MANDATORY_VALUES " + preDDList2.getString("Category"));

                        syncDBAdapter.insertIntoAllQuestions(
                                preDDList2.getString("QuestCode"),
                                preDDList2.getString("Question"),
                                preDDList2.getString("AnswerType"),
                                preDDList2.getString("Category"),
                                preDDList2.getString("QuestionType")
                        );


                    }

                    // This count is used only for the log line that follows.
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
     * Sends the same GetPendingCallNew request as RefreshProcess. It takes the same 12 parameters
     * in the same order.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {

        String pageNo;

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

        protected String doInBackground(String... params) {
            String pendingList = null;
            try {
                System.out.println("URL = " + URL);
                // The trimmed guid is only logged. The request below sends params[0] unchanged.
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

                // The page number that was sent is kept on the task so that it can still be read
                // after the call returns.
                pageNo = params[8];
                Connection obConnection = new Connection();
                pendingList = obConnection.checkprogress(request, SOAP_ACTION_PENDING, URL);
                System.out.println("pending list RESULT = " + pendingList);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return pendingList;
        }

    }


}
