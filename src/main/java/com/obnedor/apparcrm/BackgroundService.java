package com.obnedor.apparcrm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the list screens with the service URL and the session guid, stopped at login, logout
 * and on an invalid session; it holds those two values.
 */
public class BackgroundService extends Service {

    String URL, guid;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            URL = intent.getStringExtra("URLService");
            guid = intent.getStringExtra("service_guid");
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
