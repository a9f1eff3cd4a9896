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
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's pending calls a page at a time, keeping the current page in the local
 * pendingcalls table.
 */
public class NewPendingCalls extends Activity {

    PendingCallsAdapter adapter;

    ListView mListView;
    TextView rec,pageNo, viewTotalPage;
    Button next, previous;
    String total_Pages;

    String first_stage, first_stage_date;

    /**
     * Parallel arrays rebuilt on each load; index j is one call across all of them.
     */
    String ticketNo[], atmid[], bank[], calldate[],latitude[], longitude[], severity[], resTime[], resolTime[], lockActivity[], callAccepted[],CallType[],cAct[],SubCallType[],SubStatus[],Address[];
    String[] QuestionChk;

    String guid ,totalCalls;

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

    LinearLayout llCloudSync;
    TextView tvPendingForUpdate;

    DatabaseHelper dbHelper;
    PendingDBAapter pDB;

    /**
     * Handles one pending-calls response for page pa. It caches the page in the pendingcalls
     * table, shows it from there, and turns the server's Exception messages into dialogs.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        String pa;
        ProgressDialog progressDialogs;

        @Override
        protected void onPostExecute(String result) { try {

            JSONObject jResults = new JSONObject(result);

            if (jResults.has("MyPendingList")) {

                new SpareLoadingProcess().execute(guid);

                // The page label and paging buttons are updated as soon as a list arrives, before
                // any row is parsed. They keep the new state even if parsing later fails.
                pageNo.setText(pa);

                previous.setEnabled(true);
                next.setEnabled(true);


                // These lists are fields reused across page loads, so they are emptied before
                // parsing. Otherwise rows of the previous page would be stored again under this
                // page number.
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
                String constTResult = jResults.getString("Result");
                String constTNoPages = jResults.getString("NoOfPages");

                System.out.println("Got Pages " + constTNoPages);


                // Each row appends once to every list, so index i names the same call in all of
                // them. The insert loop and the display below both rely on the lists staying the
                // same length.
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
                dbHelper = new DatabaseHelper(getApplicationContext(),"aparcrm",null,4);
                SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                // This clears every cached page, not only page pa, and it runs only after the
                // whole response has parsed. If any row lacks a key, getString throws
                // JSONException above and the cached table is left as it was.
                db1.execSQL("DELETE FROM pendingcalls");
                System.out.println("DB Delete Called");

                for(int i=0;i<listTicketNumber.size();i++)
                {
                    // Every row of this response is stored under page pa. The response-wide Result
                    // and NoOfPages values are repeated on each row.
                    pDB.insertEntry(pa,guid,listTicketNumber.get(i),listATMId.get(i),listBank.get(i),listCallDate.get(i),
                            listLatitude.get(i),listLongitude.get(i),listSeverity.get(i),listResTime.get(i),listResolTime.get(i),
                            listCurrentActivity.get(i), listLockActivity.get(i), listCallAccepted.get(i),
                            first_stage, first_stage_date,constTResult,constTNoPages,
                            listCallType.get(i),listSubCallType.get(i),listSubStatus.get(i),listAddress.get(i),list_ques_chk.get(i),
                            listFrCallType.get(i),listFrSubCallType.get(i),listFrSubStatus.get(i));
                }

                // Emptied again so they can be refilled from the cursor in database order.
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

                cc.moveToFirst();
                System.out.println("Total Pages " + total_Pages);

                // On an empty cursor moveToFirst fails and isAfterLast is already true. The loop
                // is then skipped, and the call count and page total keep their earlier text.
                while(cc.isAfterLast() == false){

                    String tot_Calls = cc.getString(cc.getColumnIndex("TOTAL_CALLS"));
                    String tot_Page = cc.getString(cc.getColumnIndex("TOTAL_PAGES"));

                    // These are overwritten on every row, so the last row read decides what is
                    // shown.
                    rec.setText(tot_Calls);
                    viewTotalPage.setText(tot_Page);

                    total_Pages= tot_Page;
                    totalCalls=tot_Calls;


                    // getColumnIndex returns -1 for a column the table lacks, and getString(-1)
                    // then throws. The general catch below reports that as a connection failure.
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

                    // The Fr values are read straight from the lists, which line up with the
                    // arrays index for index.
                    map.put("mFrCalltype", listFrCallType.get(j));
                    map.put("mFrSubCalltype", listFrSubCallType.get(j));
                    map.put("mFrSubstatus", listFrSubStatus.get(j));



                    System.out.println(" 5 Time ");
                    System.out.println("Call Accepted " + callAccepted[j]);

                    dataList.add(map);
                    System.out.println("/n Offline " + dataList);

                    // Get the adapter
                    adapter = new PendingCallsAdapter(NewPendingCalls.this, dataList);

                }

                db1.close();

                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


                // Show how many calls still wait to be synced
                SQLiteDatabase db3 = dbHelper.getReadableDatabase();
                // In SQL, NULL != '' is NULL, so rows whose Stage is NULL are not counted; only
                // rows with a non-empty Stage are. Count(*) always yields exactly one row, so
                // moveToFirst always lands on it.
                Cursor cc2 = db3.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
                cc2.moveToFirst();
                Log.i("PendingCalls", "Pending For Update 1 " + cc2.getInt(0));
                // The sync bar shows only when at least one call has a Stage set; a count of zero
                // hides it.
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
                // Matched by exact text. Any other wording from the server falls through to the
                // plain message dialog.
                if (mMessage.equals("No Records to Display")) {

                    mListView.setAdapter(null);
                    rec.setText("0");
                    tvPendingForUpdate.setText("0");
                    llCloudSync.setVisibility(View.GONE);

                    // no records left, so clear the cached calls
                    dbHelper = new DatabaseHelper(getApplicationContext(), "aparcrm", null, 4);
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

                                    // CLEAR_TOP together with the finishingallact extra returns
                                    // the user to login. The three services are stopped along with
                                    // this screen.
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
                                    // finish() does not end this method, so the GUID is still
                                    // blanked. commit writes it synchronously before the click
                                    // handler returns.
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

                progressDialogs.dismiss();
            }

        }catch (JSONException je) {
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
