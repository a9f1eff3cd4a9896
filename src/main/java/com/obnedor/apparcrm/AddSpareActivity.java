/*
 * Shows one part picked in AddSpare and records how many were used on the ticket. The name,
 * description, image path and item code come from the starting intent's extras, and Glide loads
 * the image from that path. A serial number, typed or scanned through the ZXing capture screen,
 * fixes the quantity at 1 and locks the quantity field. Saving checks the quantity and looks in
 * tbl_save_spareused for a row with the same ticket, description and module. Only then does it
 * insert one row through SyncDBAdapter and answer RESULT_OK, which makes AddSpare close too;
 * Cancel answers RESULT_CANCELED.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;

public class AddSpareActivity extends Activity {
    SyncDBAdapter syncDBAdapter;
    SQLiteDatabase readdata;
    DatabaseHelper dbHelper;

    public String module, ticketno, desc, model, serialno, ItemCode, imgURL;

    TextView txtModel, txtModelDecs;
    EditText etQty, etSerialNo;
    Button btnSave, btnCancel, btnBarcode;
    ImageView ivPartsIcon;
    UrlDetails urls11;
    /**
     * Set to 1 when the scan button starts a scan. onActivityResult copies a scan result into the
     * serial field only while it is 1, and nothing sets it back to 0.
     */
    private int scanFieldPosition = 0;
    protected String TAG = "AddSpareActivity";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addspare_activity);
        txtModel = (TextView) findViewById(R.id.txtModelname);
        txtModelDecs = (TextView) findViewById(R.id.txtModelDecs);
        etQty = (EditText) findViewById(R.id.etQty);
        etSerialNo = (EditText) findViewById(R.id.etSerialNo);
        btnSave = (Button) findViewById(R.id.btnSubmit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnBarcode = (Button) findViewById(R.id.btnBarcode);
        ivPartsIcon = (ImageView) findViewById(R.id.ivPartsIcon);
        module = getIntent().getStringExtra("Module");
        ticketno = getIntent().getStringExtra("TicketNo");
        desc = getIntent().getStringExtra("Description");
        imgURL = getIntent().getStringExtra("ImageURL");
        ItemCode = getIntent().getStringExtra("ModuleCode");
        txtModel.setText(module);
        txtModelDecs.setText(desc);
        Glide.with(this).load(imgURL).into(ivPartsIcon);
        dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHelper.getReadableDatabase();
        // The second getter leaves the writable handle in readdata; the duplicate check below only
        // reads through it.
        readdata = dbHelper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();

        etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etSerialNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty serial, even a single space, sets the quantity to "1" and stops
                // the field taking focus. Clearing the serial makes the field editable again but
                // leaves the "1" in place.
                if (!etSerialNo.getText().toString().equals(""))
                    disableQuantity(etQty, true);
                else
                    disableQuantity(etQty, false);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stays 0 for a blank field, which the first check below reports. Text that is
                    // not an int, such as "2.5" or "99999999999", throws NumberFormatException
                    // here and shows the invalid-quantity toast before any other check runs.
                    int qty = 0;
                    if (!etQty.getText().toString().trim().equals(""))
                        qty = Integer.parseInt(etQty.getText().toString().trim());
                    boolean isDataAvailable = false;
                    // Find duplicate data in SQLlite
                    Cursor sparequeryused = readdata.rawQuery("SELECT * FROM tbl_save_spareused WHERE TICKET_NO = ? AND DESCS = ? AND MODULE = ? ",
                            new String[]{String.valueOf(ticketno), String.valueOf(desc), String.valueOf(module)});
                    while (sparequeryused.moveToNext()) {
                        String tMODULE = sparequeryused.getString(sparequeryused.getColumnIndex("MODULE"));
                        String tDESCS = sparequeryused.getString(sparequeryused.getColumnIndex("DESCS"));

                        // Repeats the SQL match in Java; the first matching row is enough to stop
                        // the loop.
                        if (tMODULE.equals(module) && tDESCS.equals(desc)) {
                            isDataAvailable = true;
                            break;
                        }
                    }
                    sparequeryused.close();

                    // The checks run in this order: blank, zero, then already added. A row is
                    // written only when all three pass.
                    if (etQty.getText().toString().trim().equals("")) {
                        showAlertMsg(getResources().getString(R.string.Quantity_cannot_be_empty));

                    } else if (qty == 0) {
                        showAlertMsg(getResources().getString(R.string.quantity_must_be_grater_than_zero));

                    } else if (isDataAvailable) {
                        showAlertMsg(getResources().getString(R.string.the_spare_item_already_added));

                    } else {
                        System.out.println("Item Code" + ItemCode);
                        // The serial is stored trimmed, and a missing serial is stored as empty
                        // text.
                        syncDBAdapter.insertSaveSpareUsed(ticketno, ItemCode, module, desc, etSerialNo.getText().toString().trim(), qty);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddSpareActivity.this);
                        alertDialog.setMessage(getResources().getString(R.string.successfully_saved));
                        alertDialog.setCancelable(false);
                        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent returnIntent = new Intent();
                                // This RESULT_OK is what makes AddSpare finish as well, so the
                                // user returns straight to the screen before the picker.
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        });
                        alertDialog.show();
                    }

                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                    Toast.makeText(AddSpareActivity.this, R.string.Invalid_Quantity, Toast.LENGTH_SHORT).show();
                } catch (Exception ne) {
                    ne.printStackTrace();
                    Toast.makeText(AddSpareActivity.this, R.string.exception_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AddSpareActivity.this, R.string.spare_cancelled, Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the result that comes back next as a scan meant for the serial field.
                scanFieldPosition = 1;
                IntentIntegrator integrator = new IntentIntegrator(AddSpareActivity.this);
                // Scans with CaptureActivityPortrait rather than the library's default capture
                // screen.
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
            }
        });
    }

    private void showAlertMsg(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddSpareActivity.this);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns null when the request code is not the scanner's, and that case shows the
        // not-scanned toast.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        System.out.println("QRCode value" + scanResult);
        if (scanResult != null && scanFieldPosition == 1) {
            final String barcodeText = scanResult.getContents();
            scanResult.getFormatName();
            // Setting this text fires the serial watcher, so the quantity becomes 1 and is locked.
            etSerialNo.setText(barcodeText);
        } else {
            Toast.makeText(this, R.string.This_Barcode_Not_scanned, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * true locks the field at "1"; false makes it editable again without clearing the text.
     */
    public void disableQuantity(EditText editText, Boolean status) {
        if (status) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false); // user touches widget on phone with touch screen
            editText.setText("1");

        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

        }
    }

}
