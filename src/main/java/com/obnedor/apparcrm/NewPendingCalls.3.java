package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.apparcrm.adapter.PendingCallsAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.utilities.GPSDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPendingCalls extends Activity {

    String guid, gps_enable;
    DatabaseHelper dbHelper;
    private static String URL;
    TextView pageNo, rec, viewTotalPage, tvPendingForUpdate;
    LinearLayout llCloudSync;

    Dialog dialog;
    String page_number, totalCalls, total_Pages;
    ProgressDialog progressDialog1;

    // column values of the pending calls shown on the current page
    String[] ticketNo, atmid, bank, calldate, latitude, longitude, severity, resTime, resolTime,
            CallType, QuestionChk, SubCallType, SubStatus, callAccepted,
            cAct, Address, lockActivity;
    ArrayList<String> listTicketNumber = new ArrayList<>();
    ArrayList<String> listATMId = new ArrayList<>();
    ArrayList<String> listBank = new ArrayList<>();
    ArrayList<String> listCallDate = new ArrayList<>();
    ArrayList<String> listLatitude = new ArrayList<>();
    ArrayList<String> listLongitude = new ArrayList<>();
    ArrayList<String> listSeverity = new ArrayList<>();
    ArrayList<String> listResTime = new ArrayList<>();
    ArrayList<String> listResolTime = new ArrayList<>();
    ArrayList<String> listCurrentActivity = new ArrayList<>();
    ArrayList<String> listLockActivity = new ArrayList<>();
    ArrayList<String> listCallAccepted = new ArrayList<>();
    ArrayList<String> listCallType = new ArrayList<>();
    ArrayList<String> listSubCallType = new ArrayList<>();
    ArrayList<String> listSubStatus = new ArrayList<>();
    ArrayList<String> listAddress = new ArrayList<>();
    ArrayList<String> list_ques_chk = new ArrayList<>();
    ArrayList<String> listFrCallType = new ArrayList<>();
    ArrayList<String> listFrSubCallType = new ArrayList<>();
    ArrayList<String> listFrSubStatus = new ArrayList<>();

    PendingCallsAdapter adapter;
    PendingDBAapter pDB;
    LocationManager locationManager;
    BroadcastReceiver receiver;
    ListView mListView;
    private GoogleApiClient client;


    public void reload() {

        try {

            System.out.println("Offline mode pageNo " + pageNo.getText().toString().trim());

            SQLiteDatabase newDB = dbHelper.getReadableDatabase();
            // Rows are filtered by the page number currently shown in pageNo, so that label must
            // hold the wanted page before reload() runs.
            Cursor c = newDB.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
                    new String[]{pageNo.getText().toString().trim()});

            // With no rows for this page, the lists, arrays and adapter keep whatever the last
            // successful reload put there.
            if (c.getCount() > 0) {

                // All of these lists are parallel: index i in each one describes the same row.
                // Every list must be cleared here and appended once per row, or the indexes stop
                // lining up.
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

                // The labels take the field values as they stand before this page's rows are read.
                // The loop below then sets totalCalls and total_Pages from each row, so the last
                // row's values remain.
                pageNo.setText(page_number);
                rec.setText(totalCalls);
                viewTotalPage.setText(total_Pages);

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

                // The arrays are rebuilt from the lists on every reload, so their lengths always
                // match the row count for this page.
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

                // One map per row, keyed by the names PendingCallsAdapter reads. The three FR
                // values come straight from their lists, which share the same indexes as the
                // arrays.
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
                    // menuItems is shared across iterations, so the adapter built on the last pass
                    // holds every row.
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
     * The GPS prompt opens only when the GPS_Enable preference equals "yes", ignoring case.
     * gps_enable is read in onResume and is an empty string when the preference is missing.
     */
    private void showGPSDisabledAlertToUser() {

        if (gps_enable.toLowerCase().equals("yes")) {
            Intent i = new Intent(this, GPSDialog.class);
            // NEW_TASK is added to the intent that starts GPSDialog.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Request code 124 must match the case in onRequestPermissionsResult.
     */
    private void MultiplePermissions() {

        List<String> list = new ArrayList<String>();
        List<String> lst = new ArrayList<String>();

        String msg = "";

        // "GPS" is added to lst only when location is not granted and no rationale is to be shown.
        if (!addPermission(list, Manifest.permission.ACCESS_FINE_LOCATION)) {

            lst.add("GPS");
        }


        // A request is made only when at least one permission is still missing.
        if (list.size() > 0) {

            if (lst.size() > 0) {
                msg = R.string.need_permission + lst.get(0);
                for (int i = 1; i < lst.size(); i++) {
                    msg = msg + ", " + lst.get(i);
                }

            }
            requestPermissions(list.toArray(new String[list.size()]), 124);
        }

    }

    /**
     * Any permission that is not yet granted is appended to permissionList. The return is false
     * only when it is not granted and Android says no rationale should be shown; otherwise it is
     * true.
     */
    private boolean addPermission(List<String> permissionList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Each permission starts as granted. An empty result, as from a cancelled request,
                // therefore leaves location counted as granted. Seeding the map also keeps the
                // unboxing check below from seeing null.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // assume granted unless reported otherwise
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // A denied location permission shows a toast and closes the activity.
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
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
 
        client.connect();
        // This local-broadcast receiver is registered here and unregistered in onStop, so it only
        // receives while the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED"));

        // start and end are given equal Action values, so the view begun here is the one ended in
        // onStop.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "PendingCalls Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.obnedor.apparcrm/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pDB.close();
        // broadReceiver is unregistered through the activity context, separately from the
        // local-broadcast receiver handled in onStart and onStop.
        unregisterReceiver(broadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // dialog may never have been created. The NullPointerException is caught so the pause
        // still goes on to dismiss progressDialog1.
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
        // URL and guid are replaced only by non-empty stored values. A missing preference keeps
        // the previous value.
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

        // Unlike URL and guid, this is always overwritten and becomes an empty string when the
        // preference is not set.
        gps_enable = prefs.getString("GPS_Enable", "");

        // ask the user to turn GPS on when it is off
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        System.out.println("On Resume is Called");
        showOfflineIcon();

        // The list is reloaded on every resume, so rows changed elsewhere show up when the user
        // returns.
        reload();

    }

    private void showOfflineIcon() {
        System.gc();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Count(*) always returns exactly one row, so moveToFirst and getInt(0) read the count
            // directly.
            Cursor mCursor = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);

            mCursor.moveToFirst();
            int iCount = mCursor.getInt(0);

            // The cloud-sync indicator and its count appear only while tbl_save_jobs holds rows;
            // when the count is zero the indicator is GONE.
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

    public void updtStage() {
        try {
            SQLiteDatabase updtDB = dbHelper.getReadableDatabase();
            // Rows whose STAGE is Call Rejected or Call Closed get an empty STAGE; all other rows
            // are untouched.
            updtDB.execSQL("Update pendingcalls Set STAGE='' Where (STAGE='Call Rejected' OR STAGE='Call Closed') ");
            updtDB.close();
        } catch (Exception f) {
            f.printStackTrace();
        }
    }


}
