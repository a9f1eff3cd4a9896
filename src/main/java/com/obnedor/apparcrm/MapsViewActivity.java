/*
 * Shows a map with one pushpin marker per bank location passed in the launching intent, and keeps
 * the camera on the device's current position. onCreate asks for fine location on Android M and
 * later. It then filters four parallel string lists (latitude, longitude, bank name, bank id) down
 * to the rows that have every value, adds the markers, and registers MyLocationListener for GPS
 * and network fixes when location access is granted. When the GPS provider is off, a GPSDialog
 * activity is launched, both at creation and on each resume. The permission result either finishes
 * the screen on denial or recreates it on grant, so onCreate runs again with access.
 */
package com.obnedor.apparcrm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MapsViewActivity extends FragmentActivity {

    /**
     * Null when the fragment yields no map; marker drawing and camera moves are then skipped.
     */
    private GoogleMap map;
    /**
     * Parallel arrays: index i of each describes the same bank, first as received and later as
     * filtered.
     */
    String[] latid, longi, bankid, bankname,sever;
    ArrayList<String> dum1 = new ArrayList<String>();
    ArrayList<String> dum2 = new ArrayList<String>();
    ArrayList<String> dum3 = new ArrayList<String>();
    ArrayList<String> dum4 = new ArrayList<String>();
    ArrayList<String> dum5 = new ArrayList<String>();
    LocationManager lm, locationManager;
    MyLocationListener myListener;
    SupportMapFragment fragment ;
    String guid;

    /**
     * Request code that ties requestPermissions to its case in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapview);

        // Runtime permissions exist only from Android M; the request is asynchronous, so the rest
        // of onCreate runs before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS dialog is an activity started over this one, not a blocking call, so map setup
        // continues immediately.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        MapsInitializer.initialize(this);
        // Needs a SupportMapFragment with id map in activity_mapview; getMap() may return null,
        // which the checks below handle.
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Precondition: the intent must carry extras with all four lists, and the longitude, name
        // and id lists must be at least as long as the latitude list, whose length bounds the
        // loop.
        Bundle bundle = getIntent().getExtras();
        dum1 = bundle.getStringArrayList("Latitude");
        dum2 = bundle.getStringArrayList("Longitude");
        dum3 = bundle.getStringArrayList("BankName");
        dum4 = bundle.getStringArrayList("BankId");

        latid = dum1.toArray(new String[dum1.size()]);
        longi = dum2.toArray(new String[dum2.size()]);
        bankname = dum3.toArray(new String[dum3.size()]);
        bankid = dum4.toArray(new String[dum4.size()]);

        // Blank out every entry without a latitude, longitude, bank name or bank id
        for (int i = 0; i < latid.length; i++) {

            // A null value throws here. An empty value blanks its whole row, so the removals below
            // drop that row from all four lists.
            if (latid[i].equals("") || longi[i].equals("") || bankname[i].equals("") || bankid[i].equals("")) {
                latid[i] = null;
                longi[i] = null;
                bankname[i] = null;
                bankid[i] = null;
            }
        }

        // The lists are rebuilt from the arrays so that each blanked row becomes a null entry at
        // the same index in all four.
        dum1.clear();
        dum2.clear();
        dum3.clear();
        dum4.clear();
        for (int i = 0; i < latid.length; i++) {

            dum1.add(latid[i]);
            dum2.add(longi[i]);
            dum3.add(bankname[i]);
            dum4.add(bankid[i]);

            System.out.println("before null latitude = " + dum1.get(i));
            System.out.println("langi = " + dum3.get(i));
        }

        // Nulls are removed from each list on its own. The rows stay aligned because every blanked
        // row is null in all four lists. Example: lat ["1","","3"], name ["A","B","C"] gives
        // ["1","3"] and ["A","C"].
        dum1.removeAll(Collections.singleton(null));
        dum2.removeAll(Collections.singleton(null));
        dum3.removeAll(Collections.singleton(null));
        dum4.removeAll(Collections.singleton(null));

        // This removes every "" and null in each list independently; the loop above has already
        // blanked every row holding one, so no kept row loses a value here.
        dum1.removeAll(Arrays.asList("", null));
        dum2.removeAll(Arrays.asList("", null));
        dum3.removeAll(Arrays.asList("", null));
        dum4.removeAll(Arrays.asList("", null));

        System.out.println(dum1);

        latid = new String[0];
        longi = new String[0];
        bankname = new String[0];
        bankid = new String[0];

        // The arrays are rebuilt from the filtered lists, so all four now share one length and
        // every later index is valid in each.
        latid = dum1.toArray(new String[dum1.size()]);
        longi = dum2.toArray(new String[dum2.size()]);
        bankname = dum3.toArray(new String[dum3.size()]);
        bankid = dum4.toArray(new String[dum4.size()]);

        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(this);
        String guids = preference.getString("GUID", "");
        if (!guids.equalsIgnoreCase("")) {
            guid = guids;
            System.out.println("GUID" + guid);
        }

        // Both the my-location layer and the updates below throw while the location permission is
        // still being asked for; the grant starts this screen again.
        boolean located = checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (map != null) {
            // moveCamera right after sets zoom 17 at once; the camera centre is left to the
            // location listener.
            map.animateCamera(CameraUpdateFactory.zoomIn());

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(located);
            map.moveCamera(CameraUpdateFactory.zoomTo(17));
            String[] lati = latid;
            String[] longit = longi;
            String[] banknam = bankname;
            String[] bankId = bankid;
            for (int k = 0; k < lati.length; k++) {
                System.out.println("latidue hie" + lati[k]);
                System.out.println("longidut ch" + longit[k]);
                // Each coordinate string must parse as a double, or NumberFormatException ends
                // onCreate. Example: "10.5" and "20.25" place a marker at 10.5, 20.25. The bank
                // name becomes the marker title and the bank id its snippet.
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(lati[k]), Double.parseDouble(longit[k])))
                        .title(banknam[k])
                        .snippet(bankId[k])
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin)));
            }
        }
        // One listener receives both GPS and network updates. A minimum time and distance of 0
        // deliver every fix, and each fix moves the camera to the device. onDestroy removes it.
        myListener = new MyLocationListener();

        LocationManager locationManagergps = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        LocationManager locationManagernetwork = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission no updates are requested, so the camera stays where zoomTo left
        // it.
        if (located) {
            locationManagergps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myListener);
            locationManagernetwork.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myListener);
        }


    }

    /**
     * Keeps the map centred on the device: each fix moves the camera without changing its zoom,
     * and provider switches are reported as toasts.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            Double myLatitude = location.getLatitude();

            Double myLongitude = location.getLongitude();

            LatLng latLng = new LatLng(myLatitude, myLongitude);

            // Showing the current location in Google Map
            if (map != null)
                map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        @Override
        public void onProviderEnabled(String s) {
            Toast.makeText(MapsViewActivity.this, "Enabled new provider " + s,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderDisabled(String s) {
            Toast.makeText(MapsViewActivity.this, "Disabled provider " + s,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so returning from the GPS dialog with GPS still off opens
        // it again.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates requested in onCreate for myListener; if none were requested there is
        // nothing to remove.
        lm.removeUpdates(myListener);
    }

    /**
     * Launches GPSDialog as a separate activity in a new task; this screen keeps running
     * underneath.
     */
    private void showGPSDisabledAlertToUser() {
        Intent i = new Intent(MapsViewActivity.this, GPSDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Collects each missing permission, here only fine location, and asks for them in one request
     * with code 124. Permission_denied gets a GPS label when addPermission returns false.
     */
    private void MultiplePermissions() {

        String permission1 = android.Manifest.permission.ACCESS_FINE_LOCATION;

        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> Permission_denied = new ArrayList<>();

        if (!addPermission(listPermissionsNeeded, permission1))
            Permission_denied.add("GPS");


        if (listPermissionsNeeded.size() > 0) {
            String temp_permission = "";
            if (Permission_denied.size() > 0) {

                temp_permission = "You need to grant access to " + Permission_denied.get(0);
                for (int i = 1; i < Permission_denied.size(); i++)
                    temp_permission = temp_permission + ", " + Permission_denied.get(i);
            }

            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Adds the permission to permissionsList whenever it is not yet granted. It returns false only
     * when the permission is missing and shouldShowRequestPermissionRationale is false, as before
     * the first request or after the user chose not to be asked again. A granted permission
     * returns true and adds nothing.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!shouldShowRequestPermissionRationale(permission))
                return false;

        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Fine location is preset as granted so that an empty result, as when the request
                // is interrupted, is not read as a denial; real results then overwrite it.
                // Example: permissions [ACCESS_FINE_LOCATION] with grantResult [PERMISSION_DENIED]
                // gives DENIED and the screen finishes, while empty arrays keep GRANTED but skip
                // recreate because grantResult.length is 0.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResult[i]);

                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    // Denial closes the map, since neither the my-location layer nor location
                    // updates can run.
                    finish();
                } else if (grantResult.length > 0) {
                    // Granted: onCreate runs again and now asks for the updates.
                    recreate();
                }

                break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        }
    }

    /**
     * Shows message with an OK button that runs okListener and a Cancel button that only closes
     * the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MapsViewActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }




}
