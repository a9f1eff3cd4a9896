/*
 * Dialog for recording one spare part used on a ticket. The caller passes ticket, module,
 * description and item code. On Save, the quantity and serial number are checked, and an existing
 * row for the same ticket, description and module blocks a duplicate. If both checks pass, the
 * dialog inserts through SyncDBAdapter and finishes the host activity. Cancel only dismisses the
 * dialog.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;

public class CustomSpareDialog extends Dialog{
	 public Activity c;
	 public Dialog d;
	 public String ticketno,module,model,desc,imgURL,serialno,ItemCode,exce;
	 public Button btnSave,btnCancel;
	 public EditText etQty,etSerialNo;
	 TextView txtModel;
	 ImageView ivPartsIcon;
	 DatabaseHelper dbHelper;
	 SyncDBAdapter syncDBAdapter;
	 SQLiteDatabase readdata;
	 UrlDetails urls11;
	 public Button btnBarcode;
	 /**
	  * partCode is stored as ItemCode, which is the value written to the table on insert.
	  */
	 public CustomSpareDialog(Activity a, String ticketno, String module, String model, String desc, String imgURL,String partCode) {
	        super(a);
	        this.c = a;
	        this.ticketno = ticketno;
	        this.model = model;
	        this.module = module;
	        this.desc = desc;
	        this.imgURL = imgURL;
	        this.ItemCode = partCode;
	    }
	  
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.custom_spare_dialog);
	        
	        txtModel = (TextView) findViewById(R.id.txtModelname);
	        etQty = (EditText) findViewById(R.id.etQty);
	        etSerialNo = (EditText) findViewById(R.id.etSerialNo);
	        btnSave = (Button) findViewById(R.id.btnSubmit);
	        btnCancel = (Button) findViewById(R.id.btnCancel);
	        btnBarcode = (Button) findViewById(R.id.btnBarcode);
	        ivPartsIcon = (ImageView) findViewById(R.id.ivPartsIcon);
	        
	        // The title shows module, not model.
	        txtModel.setText(module);
	       
	        
	        dbHelper = new DatabaseHelper(c, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
			readdata = dbHelper.getReadableDatabase();
			readdata = dbHelper.getWritableDatabase();
			
			syncDBAdapter = new SyncDBAdapter(c);
			syncDBAdapter.open();
			
			btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int quantity;
				// An empty field becomes 0, but the empty check below runs first, so its own
				// message appears rather than the zero message.
				if (!etQty.getText().toString().trim().equals("")) {

					quantity = Integer.parseInt(etQty.getText().toString()
							.trim());
				} else {
					quantity = 0;
				}
				
				boolean isExists=false;
				
				// Looks for an existing row for this ticket, description and module. The loop then
				// checks module and description again and stops at the first match.
				Cursor partSearch = readdata.rawQuery("SELECT * FROM tbl_save_spareused WHERE TICKET_NO = ? AND DESCS = ? AND MODULE = ? ",
						new String[] {String.valueOf(ticketno), String.valueOf(desc), String.valueOf(module)});
				while (partSearch.moveToNext()) {
					
					String getModule = partSearch.getString(partSearch.getColumnIndex("MODULE"));
					String getDesc = partSearch.getString(partSearch.getColumnIndex("DESCS"));
					
					if(getModule.equals(module) && getDesc.equals(desc)){
						isExists = true;
						break;
					}
					}
				
				partSearch.close();
			 
			// Checks run in order: empty, zero, exactly one, then everything else.
			if(etQty.getText().toString().trim().equals("")){
				showAlertMsg("Quantity cannot be empty");
			}
			else if (quantity == 0) {
				showAlertMsg("Quantity must be grater than zero");
			}
			else if (quantity == 1) {
				// A quantity of 1 is treated as a single serialized unit and needs a serial
				// number.
				if(etSerialNo.getText().toString().trim().equals("")){
					showAlertMsg("Serial No cannot be empty");
				}else{
				if (!isExists) {	
				
					System.out.println("Item Code"+ItemCode);
					 syncDBAdapter.insertSaveSpareUsed(ticketno, ItemCode, module, desc,
							 etSerialNo.getText().toString().trim(), quantity);
					 Toast.makeText(c, "Spare Added", Toast.LENGTH_SHORT).show();
					 // Finishes the calling activity rather than just dismissing the dialog, so
					 // the screen that opened it closes too.
					 c.finish();
				}else{				
					showAlertMsg("The spare item already added");
				}
				}
			}		
			else {
				if (!isExists) {	
				
					System.out.println("Item Code"+ItemCode);
					 syncDBAdapter.insertSaveSpareUsed(ticketno, ItemCode, module, desc,
							 etSerialNo.getText().toString().trim(), quantity);
					 Toast.makeText(c, "Spare Added", Toast.LENGTH_SHORT).show();
					 c.finish();
					
					
				}
				else{				
				showAlertMsg("The spare item already added");
				}
				
			}
			
			
		

		}
	});
			
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only dismisses the dialog; the host activity stays open and nothing is written.
				Toast.makeText(c, "Spare cancelled", Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
		
		btnBarcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	  
	    }
	    
	  

		/**
		 * Non-cancelable alert whose OK only closes it, leaving the dialog open for correction.
		 */
		private void showAlertMsg(String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder.show();
		}
}
