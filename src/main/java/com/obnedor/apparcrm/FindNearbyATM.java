/*
 * Shows a list of ATMs near the device's last known position, fetched from a SOAP service.
 * onCreate loads the service URL and session guid from default shared preferences and reads a
 * cached GPS or network fix. When both a connection and a location are present, it starts
 * LoadingProcesss with the guid and coordinates. The task calls FindNearestATM off the main
 * thread, parses the JSON reply into parallel lists, and hands one map per ATM to
 * FindNearbyATMAdapter. The same lists go to MapsViewActivity when the map button is pressed, so
 * they are empty until the task has finished.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.apparcrm.adapter.FindNearbyATMAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.UrlDetails;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FindNearbyATM extends Activity {

    /**
     * Static, so the values set in onCreate are read by the background task through the class; URL
     * keeps whatever it held before when the saved preference is empty.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * Keys of each row map built in onPostExecute and handed to FindNearbyATMAdapter.
     */
    public static final String KEY_STATUS = "mStatus";
    public static final String KEY_ATM_DISTANCE = "distance_of_atm";
    public static final String KEY_ATMID = "mATMID";
    public static final String KEY_BANK = "mBank";
    /**
     * Kept as a field because onResume checks the GPS provider again.
     */
    public LocationManager lm;
    private static String METHOD_NAME_FINDATM = "FindNearestATM";
    private static String SOAP_ACTION_FINDATM = "Synergy.CRM/FindNearestATM";
    /**
     * Parallel lists: index i of each holds one field of the same ATM. In this class they are only
     * appended to, in onPostExecute.
     */
    ArrayList<String> listATMID = new ArrayList<String>();
    ArrayList<String> listBank = new ArrayList<String>();
    ArrayList<String> listLatitude = new ArrayList<String>();
    ArrayList<String> listLongitude = new ArrayList<String>();
    ArrayList<String> listStatus = new ArrayList<String>();
    ArrayList<String> distance_arraylist = new ArrayList<String>();
    /**
     * Array copies of the lists above, made after parsing so the row maps can be built by index.
     */
    String[] atmid, longitude, latitude, status, distance_of_atm;


    ListView list;
    String[] bank;
    FindNearbyATMAdapter adapter;
    UrlDetails urld;
    Double st;


    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    String guid;
    public Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_nearby_atm_activity);
        // Below Android M, permissions are granted at install and no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // With GPS off, a GPSDialog screen is started, but onCreate still goes on and tries the
        // cached fixes.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            showGPSDisabledAlertToUser();

        }

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        String Value_URL = prefs1.getString("URL_LINK", "");
        // An empty string is the default for a missing preference, so only a saved value replaces
        // URL.
        if (!Value_URL.equalsIgnoreCase("")) {
            URL = Value_URL;
            System.out.println("Link" + URL);

        }
        String Value_GUID = prefs1.getString("GUID", "");
        // guid stays null when no session is saved, and null is then sent as the guid property.
        if (!Value_GUID.equalsIgnoreCase("")) {
            guid = Value_GUID;
            System.out.println("GUID loaded");

        }
        urld = new UrlDetails();
        NAMESPACE = urld.getNameSpace();
        list = findViewById(R.id.list);
        // getLastKnownLocation returns a cached fix or null; no fresh location update is requested
        // anywhere in this activity. It throws while the location permission is still being asked
        // for, so the location stays null until the grant starts this screen again.
        boolean located = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        location = located ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;

        // The network provider is tried only when GPS gave no cached fix and the permission is
        // held.
        if (location == null && located) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            System.out.println("Network activated");

        }
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Both a connection and a location are needed to start the task; otherwise a toast
        // explains why, and the list stays empty.
        if (isInternetPresent) {
            if (location != null) {

                Double lon = location.getLongitude();
                Double lat = location.getLatitude();
                String GUID = guid;
                String latt = Double.toString(lat);
                String longi = Double.toString(lon);

                // Argument order matters: doInBackground reads args[0] as guid, args[1] as
                // latitude and args[2] as longitude. For example, latitude 12.5 is sent as "12.5".
                new LoadingProcesss().execute(GUID, latt, longi);

            } else {
                Toast.makeText(getApplicationContext(), " Location Not found", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), " No Network Found", Toast.LENGTH_LONG).show();

        }

        Button mapView = findViewById(R.id.findatmmap);
        mapView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Starting new intent
                Intent i = new Intent(FindNearbyATM.this,
                        MapsViewActivity.class);

                // The extra named BankId carries the ATM ids. If the task has not finished, all
                // four lists are empty.
                i.putStringArrayListExtra(
                        "BankId", listATMID);

                i.putStringArrayListExtra(
                        "BankName", listBank);

                i.putStringArrayListExtra(
                        "Latitude", listLatitude);

                i.putStringArrayListExtra(
                        "Longitude", listLongitude);

                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Checked again on every resume, so coming back from the location settings with GPS still
        // off shows the dialog once more.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            showGPSDisabledAlertToUser();

        }

    }

    private void showGPSDisabledAlertToUser() {
        // GPSDialog is started as an activity, not shown as a dialog; the new-task flag lets it
        // start as its own task.
        Intent gpsIntent = new Intent(this, GPSDialog.class);
        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gpsIntent);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void MultiplePermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermissionsNeeded1 = new ArrayList<>();

        if (!addPermission(listPermissionsNeeded, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            listPermissionsNeeded1.add("GPS");
        }


        // When every permission is already granted, the list is empty and nothing is requested.
        if (listPermissionsNeeded.size() > 0) {
            if (listPermissionsNeeded1.size() > 0) {

                String message = "You need to grant access to " + listPermissionsNeeded1.get(0);
                for (int i = 1; i < listPermissionsNeeded1.size(); i++)
                    message = message + ", " + listPermissionsNeeded1.get(i);
            }
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

    }

    /**
     * Ties the request in MultiplePermissions to its branch in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Location is seeded as granted so that an empty result, such as an interrupted
                // request, is not treated as a denial. In that case grantResults is empty, so
                // neither finish nor recreate runs.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        ) {
                    // Permission Denied
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();

                    // A denial closes the screen, because nothing can be shown without a location.
                    finish();

                } else if (grantResults.length > 0) {
                    // Granted: onCreate runs again and now reads the location.
                    recreate();
                }
            }
            break;
            default:
                // Request codes other than 124 go to the framework's default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog, and OK runs the given listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(FindNearbyATM.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Background task that fetches the nearest ATMs from the SOAP service and fills the list
     */

    class LoadingProcesss extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed at the end of onPostExecute on every path.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FindNearbyATM.this);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it while the request runs.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected void onPostExecute(String result) {

            // Matches the text doInBackground returns when there was no location. With the
            // constant on the left, a null result (after a timeout) does not throw here.
            if ("Location Not found, Check your GPS activation".equals(result)) {

                Toast.makeText(getApplicationContext(), "Location Not found, Check your GPS activation", Toast.LENGTH_LONG).show();
            } else {
                JSONObject jsonRoot;
                try {
                    // A null or non-JSON result throws into one of the catch clauses below. The
                    // error is printed, the list stays empty, and the progress dialog is still
                    // dismissed after the try.
                    jsonRoot = new JSONObject(result);
                    // Expects either a FindATM array or an Exception message. An object with
                    // neither key shows nothing.
                    if (jsonRoot.has("FindATM")) {
                        JSONArray jalllist = (jsonRoot.getJSONArray("FindATM"));

                        for (int i = 0; i < jalllist.length(); i++) {

                            // getString throws when a key is missing, which skips the rest of this
                            // branch, so no adapter is set, while the fields of earlier entries
                            // and earlier keys stay in the lists.
                            JSONObject jsonobj = jalllist.getJSONObject(i);
                            String AtmID = jsonobj.getString("ATMID");
                            listATMID.add(AtmID);

                            String Bank = jsonobj.getString("Bank");
                            listBank.add(Bank);

                            String Latitude = jsonobj.getString("Latitude");
                            listLatitude.add(Latitude);

                            String Longitude = jsonobj.getString("Longitude");
                            listLongitude.add(Longitude);

                            String Status = jsonobj.getString("Status");
                            listStatus.add(Status);


                            String distance = jsonobj.getString("Distance");
                            distance_arraylist.add(distance);
                        }

                        atmid = listATMID.toArray(new String[listATMID
                                .size()]);

                        bank = listBank.toArray(new String[listBank
                                .size()]);

                        latitude = listLatitude.toArray(new String[listLatitude
                                .size()]);

                        longitude = listLongitude.toArray(new String[listLongitude
                                .size()]);

                        status = listStatus.toArray(new String[listStatus
                                .size()]);

                        distance_of_atm = distance_arraylist.toArray(new String[distance_arraylist.size()]);


                        // Latitude and longitude are left out of the row maps; they reach only the
                        // map screen, through the lists.
                        ArrayList<HashMap<String, String>> arraylist = new ArrayList<>();
                        for (int i = 0; i < atmid.length; i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(KEY_ATMID, atmid[i]);
                            map.put(KEY_BANK, bank[i]);
                            map.put(KEY_STATUS, status[i]);
                            map.put(KEY_ATM_DISTANCE, distance_of_atm[i]);
                            arraylist.add(map);

                        }

                        adapter = new FindNearbyATMAdapter(FindNearbyATM.this, arraylist);
                        list.setAdapter(adapter);
                    } else if (jsonRoot.has("Exception")) {
                        String ExceptionMessage = jsonRoot.getString("Exception");

                        // Only the exact text "Invalid Session" logs the user out; any other
                        // message gets a plain OK dialog.
                        if (ExceptionMessage.equals("Invalid Session")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    FindNearbyATM.this);
                            builder.setMessage(ExceptionMessage);
                            builder.setCancelable(false);
                            builder.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            // CLEAR_TOP together with the finishingallact extra
                                            // sends the user back to the login screen.
                                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            i.putExtra("finishingallact", "yes");
                                            startActivity(i);
                                            stopService(new Intent(FindNearbyATM.this, BackgroundService.class));
                                            FindNearbyATM.this.finish();
                                            FindNearbyATM.this.finish();
                                            SharedPreferences prefr = PreferenceManager.getDefaultSharedPreferences(FindNearbyATM.this);

                                            SharedPreferences.Editor edit = prefr.edit();
                                            // Emptying GUID makes the next onCreate treat the
                                            // session as absent.
                                            edit.putString("GUID", "");
                                            // commit writes synchronously before the click handler
                                            // returns.
                                            edit.commit();


                                        }
                                    });
                            builder.show();

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    FindNearbyATM.this);
                            builder.setMessage(ExceptionMessage);
                            builder.setCancelable(false);
                            builder.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            // By the time OK can be tapped, the progress dialog
                                            // has already been dismissed at the end of
                                            // onPostExecute.
                                            progressDialog.dismiss();

                                        }
                                    });
                            builder.show();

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
            // Runs after every branch, including the no-location text and caught exceptions.
            progressDialog.dismiss();

        }
        /**
         * Calls the FindNearestATM SOAP method with the session guid and coordinates
         */
        @Override
        protected String doInBackground(String... args) {

            // Runs on a worker thread and reads the activity's location field, which was set
            // before execute.
            String ResultPending = null;
            if (location != null) {
                try {
                    String GUID = args[0];
                    String lat = args[1];
                    String longi = args[2];

                    System.out.println("Pending " + lat);
                    System.out.println("Pending " + longi);
                    // The three properties are sent as strings under the names guid, latitude and
                    // longitude.
                    SoapObject request = new SoapObject(NAMESPACE,
                            METHOD_NAME_FINDATM);
                    request.addProperty("guid", GUID);
                    request.addProperty("latitude", lat);
                    request.addProperty("longitude", longi);
                    Connection con = new Connection();
                    // The returned string is passed to onPostExecute unchanged; checkprogress
                    // declares TimeoutException, caught below.
                    ResultPending = con.checkprogress(request,
                            SOAP_ACTION_FINDATM, URL);
                    System.out.println("pending list RESULT = " + ResultPending);
                    return ResultPending;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            } else {
                return "Location Not found, Check your GPS activation";
            }
            // Reached only after a TimeoutException, so the result is null.
            return ResultPending;


        }

    }
}
