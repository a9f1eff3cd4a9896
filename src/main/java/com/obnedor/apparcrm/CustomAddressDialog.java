/*
 * Shows a popup with an address text and a map button for a given location. The caller supplies
 * the address and latitude/longitude strings. The map button either opens a geo intent through the
 * host activity or explains, in an alert, which data is missing. onCreate also opens the local
 * database and sync adapter.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;
import com.obnedor.apparcrm.helper.UrlDetails;

public class CustomAddressDialog extends Dialog{
	 public Activity c;
	 public Dialog d;
	 public TextView txtPincode,txtState;
	 public String lat,lon,address,exce;
	 public String state;
	 public Button Ok;
	  DatabaseHelper dbHelper;
	  SyncDBAdapter syncDBAdapter;
	  SQLiteDatabase readdata;
	 UrlDetails urls11;
	 private static String NAMESPACE ;
	 private static String URL ; 
	 public ImageButton btnCancel;
	 TinyDB tinydb;
	 Context mcontext;
	 /**
	  * lat and lon must not be null, because the map click calls equals on both.
	  */
	 public CustomAddressDialog(Activity a, String address, String lat, String lon) {
	        super(a);
	        this.c = a;
	        this.address = address;
	        this.lat = lat;
	        this.lon = lon;
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	// The title feature must be requested before any content is set, so this precedes
	    	// setContentView.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.addressdialog);
	        
	        txtPincode=(TextView)findViewById(R.id.txtpincode);
	        ImageButton maps = (ImageButton)findViewById(R.id.txtmaps);
	        
	        dbHelper = new DatabaseHelper(c, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
			readdata = dbHelper.getReadableDatabase();
			readdata = dbHelper.getWritableDatabase();
			
			syncDBAdapter = new SyncDBAdapter(c);
			syncDBAdapter.open();
			
			tinydb = new TinyDB(getContext());
			
			urls11 = new UrlDetails();
			NAMESPACE = urls11.getNameSpace();
	        
	        txtPincode.setText(address);
	        Dialog dialog=new Dialog(c);
	        
	        maps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					// Three cases: both coordinates empty, both present, or exactly one empty; the
					// last falls to the else branch.
					if(lat.equals("") && lon.equals(""))
					{
						showMessage(getContext().getResources().getString(R.string.Geo_Location_for_that_Merchant_Not_Provided));
					}else if(!(lat.equals(""))&&!(lon.equals("")))
					{
						
					// For lat "12.5" and lon "77.1" the URI is geo:12.5,77.1?q=12.5,77.1. It is
					// started from the host activity c, not the dialog context.
					Intent MapActivity = new Intent(android.content.Intent.ACTION_VIEW,
					        	Uri.parse("geo:"+lat+","+lon+"?q="+lat+","+lon));
					c.startActivity(MapActivity);
					
					}else{
						showMessage(getContext().getResources().getString(R.string.Location_for_that_Merchant_Not_Provided));
					}
					
					
					
					
				}
			});
	  
	    }
	    
		/**
		 * Shows a non-cancelable alert whose OK button only closes it.
		 */
		public void showMessage(String message)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setNeutralButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
					});
			builder.show();
		}

}
