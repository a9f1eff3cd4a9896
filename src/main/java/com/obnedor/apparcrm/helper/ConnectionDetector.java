package com.obnedor.apparcrm.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector 
{	 
	 private Context _context;
	 
	 /**
	  * Prepared constructor for internet connectivity checker
	  * @param context Application context
	  */
	 public ConnectionDetector(Context context)
	 {
	        this._context = context;
	 }
	
	 /**
	  * To check if device connected or not to internet
	  * @return true if device connected to internet
	  * 		false if device not connected to internet
	  */
	 public boolean isConnectingToInternet(){
	        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        return ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
            	   || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED));
	      
    }
}
