/*
 * Collects a serial number for every unit of the serialized spare parts recorded as consumed on
 * the current ticket, then hands them to the host activity as one encoded string. onCreateView
 * reads this ticket's matching rows from tbl_spare_consume into parallel lists, and createUI turns
 * them into a table: a header row per part and one sub-row per unit, each with an edit field and a
 * scan button. A scan button starts a barcode scan whose result comes back through
 * onActivityResult into the serial field beside that button. Next checks every serial, builds the
 * string and passes it to onDefectiveContinue. Back pops the fragment back stack.
 */
package com.obnedor.apparcrm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NewDefectiveFragment extends Fragment {


    /**
     * Set only when the host activity implements NewDefectiveFragmentCallback; the Next button
     * reports through it.
     */
    private NewDefectiveFragmentCallback mCallback;

    /**
     * Receives the encoded request, item code and serial entries, and only after every serial
     * field has passed the empty and length checks.
     */
    public interface NewDefectiveFragmentCallback {
        public void onDefectiveContinue(String spareItemValue);
    }

    private View mRootView;
    private Context mContext;
    Button btnBack,btnNext;
    Button btnBarcode;

    SQLiteDatabase readdata;

    DatabaseHelper dbHelper;

    EditText etSerialNo;
    TextView txtPartNo_Name,txtPartNo_Val,txtSerial_Name;
    TableLayout titleTable, mainTable;
    TableRow tbRow,tbSubRow;

    /**
     * Holds the contents of the most recent accepted scan.
     */
    String strQrCode="";

    /**
     * Filled together, one element per query row, so index i is the same part in every list;
     * createUI and the Next handler both rely on that shared order.
     */
    ArrayList<String> listPartNo=new ArrayList<String>();
    ArrayList<String> listDescription=new ArrayList<String>();
    ArrayList<String> listQty=new ArrayList<String>();
    ArrayList<String> listReqNo=new ArrayList<String>();
    ArrayList<String> listSerialized=new ArrayList<String>();
    ArrayList<String> listItemCode=new ArrayList<String>();
    ArrayList<String> listConsumable=new ArrayList<String>();
    ArrayList<String> arrScannBarcode=new ArrayList<String>();

    /**
     * The part lists get one view per part row. The serial lists (names, edit fields, scan
     * buttons) get one entry per unit, flattened across all parts in build order, so the three
     * lists share the same flat index.
     */
    List<TextView> listPartNo_Name=new ArrayList<TextView>();
    List<TextView> listPartNo_Val=new ArrayList<TextView>();
    List<TextView> listSerialNo_Name=new ArrayList<TextView>();
    List<TextView> listSerialNo_val=new ArrayList<TextView>();
    List<Button> listBtnBarcode=new ArrayList<Button>();
    List<TextView> listRequestNo_val=new ArrayList<TextView>();
    List<TextView> listItemCode_val=new ArrayList<TextView>();
    List<TableRow> listTableRow=new ArrayList<TableRow>();

    /**
     * scanFieldPosition is set to 1 by every barcode button, and onActivityResult fills a serial
     * field only while it is 1. scanRowPosition is the index of the pressed button, and so of
     * the serial field beside it.
     */
    private int scanFieldPosition = 0;
    private int scanRowPosition = 0;

    /**
     * Copied from the activity's static field when the view is created; only split and printed
     * below.
     */
    String mSpareItems;

    public static final String DEFECTIVE_SPARE_ITEM_VAL = "sItemVal";
    public static final String DEFECTIVE_ADD_SPARE_ITEM_VAL = "sAddItemVal";
    protected String TAG = "DefectiveFragment";
    String arrItems[],arrSerialNo[],arrItemcode[],arrReqNo[],arrQty[],arrPartno[],arrPartDesc[];

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.defective_fragment, null);

        mContext = getActivity();

        if (getActivity() instanceof NewDefectiveFragmentCallback) {
            this.mCallback = (NewDefectiveFragmentCallback) getActivity();
        }

        // The second call replaces the readable handle, so readdata ends up holding the writable
        // database, which both this method and FetchDatabaseRecords query.
        dbHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHelper.getReadableDatabase();
        readdata = dbHelper.getWritableDatabase();

        btnNext = (Button) mRootView.findViewById(R.id.btnNext);
        btnBack = (Button) mRootView.findViewById(R.id.btnBack);

        mainTable = (TableLayout) mRootView.findViewById(R.id.mainTable2);

        // Read once here, so later changes to the activity's static value are not seen by this
        // fragment.
        mSpareItems = NewCallClose_Activity.mSpareItemValue;

        System.out.println("mSpareItems="+mSpareItems);

        try {

            listPartNo.clear();
            listReqNo.clear();
            listDescription.clear();
            listQty.clear();
            listSerialized.clear();
            arrScannBarcode.clear();
            // Coming Back to this step builds the fields again: the old ones are dropped.
            listItemCode.clear(); listConsumable.clear(); listPartNo_Name.clear(); listPartNo_Val.clear();
            listSerialNo_Name.clear(); listSerialNo_val.clear(); listBtnBarcode.clear(); listRequestNo_val.clear();
            listItemCode_val.clear(); listTableRow.clear();

            // Only this ticket's rows marked consumed whose SERIALIZED is exactly 'Yes' are read,
            // since SQLite '=' compares text case-sensitively by default. Each row appends to every
            // list in the same order, so index i lines up across the lists.
            Cursor cur1 = readdata.rawQuery("SELECT PART_NO,PART_DES,QTY,REQUEST_NO,SERIALIZED,ITEM_CODE,CONSUMABLE from tbl_spare_consume WHERE SERIALIZED='Yes' AND TICKET_NO=? AND IS_CHECKED='Yes'",
                    new String[]{NewCallClose_Activity.mDocketNo});
            cur1.moveToFirst();
            Log.e(TAG,"Start Defectve");

            // moveToFirst returns false for an empty result, so a ticket with no matching rows
            // leaves every list empty and createUI then builds no rows.
            if (cur1 != null && cur1.moveToFirst()) {
                while (!cur1.isAfterLast()) {

                    Log.e(TAG,"While Loop called");
                    listPartNo.add(cur1.getString(cur1.getColumnIndex("PART_NO")));
                    listDescription.add(cur1.getString(cur1.getColumnIndex("PART_DES")));
                    listQty.add(cur1.getString(cur1.getColumnIndex("QTY")));
                    listReqNo.add(cur1.getString(cur1.getColumnIndex("REQUEST_NO")));
                    listSerialized.add(cur1.getString(cur1.getColumnIndex("SERIALIZED")));
                    listItemCode.add(cur1.getString(cur1.getColumnIndex("ITEM_CODE")));
                    listConsumable.add(cur1.getString(cur1.getColumnIndex("CONSUMABLE")));

                    cur1.moveToNext();
                }
            }else{
                Log.e(TAG,"Call Back event Called");
            }
            // If reading a column throws, the catch only prints the trace and the lists keep the
            // rows read before the failure.
            cur1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Must run after the lists are filled, because it reads listReqNo, listPartNo,
        // listItemCode and listQty by the same index i.
        createUI();



        // Splits on '#' into entries and each entry on '|'; the pipe is escaped because split
        // takes a regular expression. For "a|b#c" there are two entries, of 2 and 1 parts. The
        // pieces are only printed.
        arrItems = mSpareItems.split("#");
        System.out.println("arrItems="+arrItems.length);

        for(int i=0;i<arrItems.length;i++){

            System.out.println("arrItems="+arrItems[i].toString());
            String[] sub_arr = arrItems[i].split("\\|");
            System.out.println("sub_arr[] ="+sub_arr.length);
        }

        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String strSpareItemVal = "";
                boolean isValidSerial = true;
                // first serial field of part row i
                int k = 0;
                // One pass per built part row; listQty is indexed the same way because createUI
                // walked the lists in the same order.
                for (int i = 0; i < listPartNo_Val.size(); i++) {
                    //check for serial length
                    for (int j = k; j < k + Integer.valueOf(listQty.get(i)); j++) {
                        // Emptiness is tested on trimmed text, but the 30 limit counts the
                        // untrimmed text, so surrounding spaces count toward it. The break leaves
                        // only the inner loop, and the check below then stops the outer one.
                        if (listSerialNo_val.get(j).getText().toString().trim().equals("")) {
                            isValidSerial = false;
                            AlertMessage(getResources().getString(R.string.serial_no_cannot_be_empty));
                            break;
                        } else if (listSerialNo_val.get(j).getText().toString().length() > 30) {
                            isValidSerial = false;
                            AlertMessage(getResources().getString(R.string.serial_no_length_should_be_30_character));
                            break;
                        }

                        // Each entry has the shape request|||itemcode|serial|#. For request R1,
                        // item code IC7 and serial S9 this appends "R1|||IC7|S9|#". For every part
                        // row the inner loop walks that row's QTY serial fields of the flat
                        // listSerialNo_val.
                        strSpareItemVal = strSpareItemVal + listRequestNo_val.get(i).getText().toString().trim() + "|||" + listItemCode_val.get(i).getText().toString().trim() + "|" + listSerialNo_val.get(j).getText().toString().trim() + "|#";
                    }
                    // Moves k past this part's serial fields. With quantities 2 and 3, the first
                    // part uses fields 0 and 1, k becomes 2, and the second part uses fields 2, 3
                    // and 4.
                    k = k + Integer.valueOf(listQty.get(i));

                    if(!isValidSerial){
                        break;
                    }
                }

                // On the first bad field an alert is shown and nothing is sent, so no partial
                // string reaches the host. When no part rows were built the loop never runs and an
                // empty string is sent.
                if (isValidSerial) {
                    mCallback.onDefectiveContinue(strSpareItemVal);
                }

                System.out.println("strSpareItemVal ="+strSpareItemVal);

            }
        });

        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pops only when an entry exists; with an empty back stack the button does
                // nothing.
                if(getFragmentManager().getBackStackEntryCount ()!=0)
                {
                    getFragmentManager().popBackStack();
                }
            }
        });

        return mRootView;

    }

    /**
     * Shows a modal message that cannot be cancelled by back or an outside tap, so the OK button
     * is the way to close it; its handler is empty because the dialog closes on the button press
     * itself.
     */
    public void AlertMessage(String check) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(check);
        builder.setCancelable(false);
        builder.setNeutralButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Builds the part and serial rows from the lists filled in onCreateView. It appends to the
     * view lists without clearing them, so the caller clears them first. The layout depends on the
     * screen size bucket.
     */
    public void createUI(){

        // Masking leaves only the size bucket. The small bucket, and any value not listed below,
        // builds no rows at all.
        int scr_size = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        Log.e(TAG,"Req.No Size="+listReqNo.size());

        switch (scr_size) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:


                // listReqNo sets the row count; the other query lists have the same length because
                // each query row appended to all of them.
                for(int i=0;i<listReqNo.size();i++){

                    tbRow = new TableRow(mContext);
                    tbRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    tbRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    tbRow.setPadding(5, 0, 5, 0);

                    // Hidden views carry the request number and item code, so the Next handler
                    // reads them by part index next to the visible part number.
                    TextView txtRequestNo_val=new TextView(mContext);
                    listRequestNo_val.add(txtRequestNo_val);
                    txtRequestNo_val.setText(listReqNo.get(i));
                    txtRequestNo_val.setVisibility(View.GONE);

                    TextView txtItemCode_val=new TextView(mContext);
                    listItemCode_val.add(txtItemCode_val);
                    txtItemCode_val.setText(listItemCode.get(i));
                    txtItemCode_val.setVisibility(View.GONE);

                    txtPartNo_Name=new TextView(mContext);
                    listPartNo_Name.add(txtPartNo_Name);
                    txtPartNo_Name.setText(R.string.part_no);
                    txtPartNo_Name.setTextColor(Color.BLACK);
                    txtPartNo_Name.setTextSize(14);
                    txtPartNo_Name.setWidth(100);
                    tbRow.addView(txtPartNo_Name);

                    txtPartNo_Val=new TextView(mContext);
                    listPartNo_Val.add(txtPartNo_Val);
                    txtPartNo_Val.setText(listPartNo.get(i));
                    txtPartNo_Val.setTextColor(Color.BLACK);
                    txtPartNo_Val.setPadding(10, 0, 0, 0);
                    txtPartNo_Val.setTextSize(14);
                    txtPartNo_Val.setWidth(100);
                    tbRow.addView(txtPartNo_Val);

                    mainTable.addView(tbRow);

                    // QTY is stored as text. A value that is not a whole number makes
                    // Integer.valueOf throw NumberFormatException, and the Next handler parses it
                    // the same way.
                    int quantity = Integer.valueOf(listQty.get(i));


                    // One sub-row per unit, each appending one label, one edit field and one scan
                    // button to the flat serial lists.
                    for (int j = 0; j < quantity; j++) {

                        tbSubRow = new TableRow(mContext);
                        tbSubRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        tbSubRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                        tbSubRow.setPadding(10, 10, 10, 10);

                        txtSerial_Name=new TextView(mContext);
                        listSerialNo_Name.add(txtSerial_Name);
                        // the serial position with its label
                        txtSerial_Name.setText((j+1)+getResources().getString(R.string.add_space_serialno));
                        txtSerial_Name.setTextColor(Color.RED);
                        txtSerial_Name.setTextSize(14);
                        txtSerial_Name.setLayoutParams(new TableRow.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        tbSubRow.addView(txtSerial_Name);

                        etSerialNo = new EditText(mContext);
                        // The id depends only on j, so the first serial of each part gets 101 and
                        // the second gets 102.
                        etSerialNo.setId(100+j+1);
                        listSerialNo_val.add(etSerialNo);
                        etSerialNo.setTextColor(Color.BLACK);
                        etSerialNo.setBackgroundResource(R.drawable.edrounded);
                        etSerialNo.setPadding(10, 0, 0, 0);
                        etSerialNo.setTextSize(14);
                        etSerialNo.setLayoutParams(new TableRow.LayoutParams(300,
                                75));

                        // Focus goes to the first serial field of the first part only.
                        if((j==0)&&(i==0))
                            etSerialNo.requestFocus();

                        tbSubRow.addView(etSerialNo);

                        btnBarcode = new Button(mContext);
                        btnBarcode.setId(100+j+1);
                        listBtnBarcode.add(btnBarcode);
                        btnBarcode.setBackgroundResource(R.drawable.ic_bar_code);
                        btnBarcode.setTag(listBtnBarcode.get(j));
                        btnBarcode.setLayoutParams(new TableRow.LayoutParams(100,
                                75));

                        // Joins the two one-based positions as text, so part 1 serial 1 gives 11,
                        // part 2 serial 1 gives 21, and part 1 serial 10 gives 110. Here it is
                        // only logged.
                        final int index =Integer.valueOf(String.valueOf(i+1)+String.valueOf(j+1));

                        btnBarcode.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Setting scanFieldPosition is what lets onActivityResult write
                                // the scan. The scan is started for this fragment, so its result
                                // is delivered to this fragment's onActivityResult, using the
                                // portrait capture screen and any barcode format.
                                scanFieldPosition = 1;
                                // The flat index of the pressed button. With quantities 2 and 3,
                                // the first button of the second part is index 2, which is also
                                // the index of its edit field in listSerialNo_val.
                                scanRowPosition = listBtnBarcode.indexOf(v);
                                Log.i("TAG","The index is"+index);
                                Log.i("TAG","btnBarcode.getId() = "+btnBarcode.getId());
                                IntentIntegrator.forFragment(NewDefectiveFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                        .setCaptureActivity(CaptureActivityPortrait.class)
                                        .initiateScan();
                            }
                        });

                        tbSubRow.addView(btnBarcode);
                        mainTable.addView(tbSubRow);
                    }
                }


                break;

            // Builds the same rows as the normal bucket; only the button tag text differs, and a
            // click also stores index as a tag.
            case Configuration.SCREENLAYOUT_SIZE_LARGE:



                for(int i=0;i<listReqNo.size();i++){
                    tbRow = new TableRow(mContext);
                    tbRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    tbRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    tbRow.setPadding(5, 0, 5, 0);

                    TextView txtRequestNo_val=new TextView(mContext);
                    listRequestNo_val.add(txtRequestNo_val);
                    txtRequestNo_val.setText(listReqNo.get(i));
                    txtRequestNo_val.setVisibility(View.GONE);

                    TextView txtItemCode_val=new TextView(mContext);
                    listItemCode_val.add(txtItemCode_val);
                    txtItemCode_val.setText(listItemCode.get(i));
                    txtItemCode_val.setVisibility(View.GONE);

                    txtPartNo_Name=new TextView(mContext);
                    listPartNo_Name.add(txtPartNo_Name);
                    txtPartNo_Name.setText(R.string.part_no);
                    txtPartNo_Name.setTextColor(Color.BLACK);
                    txtPartNo_Name.setTextSize(14);
                    txtPartNo_Name.setWidth(100);
                    tbRow.addView(txtPartNo_Name);

                    txtPartNo_Val=new TextView(mContext);
                    listPartNo_Val.add(txtPartNo_Val);
                    txtPartNo_Val.setText(listPartNo.get(i));
                    txtPartNo_Val.setTextColor(Color.BLACK);
                    txtPartNo_Val.setPadding(10, 0, 0, 0);
                    txtPartNo_Val.setTextSize(14);
                    txtPartNo_Val.setWidth(100);
                    tbRow.addView(txtPartNo_Val);

                    mainTable.addView(tbRow);

                    int quantity = Integer.valueOf(listQty.get(i));

                    for (int j = 0; j < quantity; j++) {

                        tbSubRow = new TableRow(mContext);
                        tbSubRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        tbSubRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                        tbSubRow.setPadding(10, 10, 10, 10);

                        txtSerial_Name=new TextView(mContext);
                        listSerialNo_Name.add(txtSerial_Name);
                        // the serial position with its label
                        txtSerial_Name.setText((j+1)+getResources().getString(R.string.add_space_serialno));
                        txtSerial_Name.setTextColor(Color.RED);
                        txtSerial_Name.setTextSize(14);
                        txtSerial_Name.setLayoutParams(new TableRow.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        tbSubRow.addView(txtSerial_Name);

                        etSerialNo = new EditText(mContext);
                        etSerialNo.setId(100+j+1);
                        listSerialNo_val.add(etSerialNo);
                        etSerialNo.setTextColor(Color.BLACK);
                        etSerialNo.setBackgroundResource(R.drawable.edrounded);
                        etSerialNo.setPadding(10, 0, 0, 0);
                        etSerialNo.setTextSize(14);
                        etSerialNo.setLayoutParams(new TableRow.LayoutParams(300,
                                75));

                        if((j==0)&&(i==0))
                            etSerialNo.requestFocus();

                        tbSubRow.addView(etSerialNo);

                        btnBarcode = new Button(mContext);
                        btnBarcode.setId(100+j+1);
                        listBtnBarcode.add(btnBarcode);
                        btnBarcode.setBackgroundResource(R.drawable.ic_bar_code);
                        btnBarcode.setTag("Barcode"+String.valueOf(listBtnBarcode.get(j)));
                        btnBarcode.setLayoutParams(new TableRow.LayoutParams(100,
                                75));

                        final int index =Integer.valueOf(String.valueOf(i+1)+String.valueOf(j+1));

                        btnBarcode.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                scanFieldPosition = 1;
                                Log.i("TAG","The index is"+index);
                                btnBarcode.setTag(index);
                                scanRowPosition = listBtnBarcode.indexOf(v);
                                IntentIntegrator.forFragment(NewDefectiveFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                        .setCaptureActivity(CaptureActivityPortrait.class)
                                        .initiateScan();
                            }
                        });

                        tbSubRow.addView(btnBarcode);

                        mainTable.addView(tbSubRow);
                    }
                }

                break;

            // No rows are built for small screens, so Next finds no part rows and sends an empty
            // string.
            case Configuration.SCREENLAYOUT_SIZE_SMALL:

                break;

            // Same rows as the other buckets; in addition, each serial sub-row is kept in
            // listTableRow.
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:

                for (int i = 0; i < listReqNo.size(); i++) {

                    tbRow = new TableRow(mContext);
                    tbRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    tbRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    tbRow.setPadding(5, 0, 5, 0);

                    TextView txtRequestNo_val = new TextView(mContext);
                    listRequestNo_val.add(txtRequestNo_val);
                    txtRequestNo_val.setText(listReqNo.get(i));
                    txtRequestNo_val.setVisibility(View.GONE);

                    TextView txtItemCode_val = new TextView(mContext);
                    listItemCode_val.add(txtItemCode_val);
                    txtItemCode_val.setText(listItemCode.get(i));
                    txtItemCode_val.setVisibility(View.GONE);

                    txtPartNo_Name = new TextView(mContext);
                    listPartNo_Name.add(txtPartNo_Name);
                    txtPartNo_Name.setText(R.string.part_no);
                    txtPartNo_Name.setTextColor(Color.BLACK);
                    txtPartNo_Name.setTextSize(14);
                    txtPartNo_Name.setWidth(100);
                    tbRow.addView(txtPartNo_Name);

                    txtPartNo_Val = new TextView(mContext);
                    listPartNo_Val.add(txtPartNo_Val);
                    txtPartNo_Val.setText(listPartNo.get(i));
                    txtPartNo_Val.setTextColor(Color.BLACK);
                    txtPartNo_Val.setPadding(10, 0, 0, 0);
                    txtPartNo_Val.setTextSize(14);
                    txtPartNo_Val.setWidth(100);
                    tbRow.addView(txtPartNo_Val);

                    mainTable.addView(tbRow);

                    int quantity = Integer.valueOf(listQty.get(i));

                    for (int j = 0; j < quantity; j++) {

                        tbSubRow = new TableRow(mContext);
                        listTableRow.add(tbSubRow);
                        tbSubRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        tbSubRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                        tbSubRow.setPadding(10, 10, 10, 10);

                        txtSerial_Name = new TextView(mContext);
                        listSerialNo_Name.add(txtSerial_Name);
                        // the serial position with its label
                        txtSerial_Name.setText((j + 1) + getResources().getString(R.string.add_space_serialno));
                        txtSerial_Name.setTextColor(Color.RED);
                        txtSerial_Name.setTextSize(14);
                        txtSerial_Name.setLayoutParams(new TableRow.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        tbSubRow.addView(txtSerial_Name);

                        etSerialNo = new EditText(mContext);
                        etSerialNo.setId(100+j+1);
                        listSerialNo_val.add(etSerialNo);
                        etSerialNo.setTextColor(Color.BLACK);
                        etSerialNo.setBackgroundResource(R.drawable.edrounded);
                        etSerialNo.setPadding(10, 0, 0, 0);
                        etSerialNo.setTextSize(14);
                        etSerialNo.setLayoutParams(new TableRow.LayoutParams(300,
                                75));

                        if ((j == 0) && (i == 0))
                            etSerialNo.requestFocus();

                        tbSubRow.addView(etSerialNo);


                        btnBarcode = new Button(mContext);
                        btnBarcode.setId(100+j+1);
                        listBtnBarcode.add(btnBarcode);
                        btnBarcode.setBackgroundResource(R.drawable.ic_bar_code);
                        btnBarcode.setLayoutParams(new TableRow.LayoutParams(100,
                                75));

                        // Same textual joining as in the other buckets, for example part 3 serial
                        // 2 gives 32.
                        final int index = Integer.valueOf(String.valueOf(i + 1) + String.valueOf(j + 1));

                        btnBarcode.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                scanFieldPosition = 1;
                                Log.i("TAG","The index is"+index);
                                // Stores the joined position as the tag of the btnBarcode field,
                                // which refers to the most recently built button.
                                btnBarcode.setTag(index);
                                scanRowPosition = listBtnBarcode.indexOf(v);
                                IntentIntegrator.forFragment(NewDefectiveFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                        .setCaptureActivity(CaptureActivityPortrait.class)
                                        .initiateScan();

                            }
                        });

                        tbSubRow.addView(btnBarcode);

                        mainTable.addView(tbSubRow);
                    }
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass call comes first; parsing below runs for every result this fragment
        // receives, not just scans.
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            System.out.println("BarCode value"+scanResult);
            // parseActivityResult returns null for results that did not come from the scanner
            // request. scanFieldPosition only becomes 1 through a barcode button click. Any other
            // activity result falls through to the no-scan-data toast.
            // A cancelled scan has no contents and leaves the field as it was.
            if (scanResult != null && scanResult.getContents() != null && scanFieldPosition == 1) {
                String contents = scanResult.getContents();
                String format = scanResult.getFormatName();
                // Kept in the field as the latest accepted scan, then written into the edit field
                // at scanRowPosition.
                strQrCode = contents;
                // The scan lands in the serial field beside the pressed button.
                listSerialNo_val.get(scanRowPosition).setText(strQrCode);
                // The toast joins the scan-data label, the barcode format name, the colon string
                // and the scanned text.
                Toast.makeText(mContext, getResources().getString(R.string.scan_data)+format+getResources().getString(R.string.colon)+strQrCode, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(mContext, R.string.no_scan_data_received, Toast.LENGTH_SHORT).show();
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(RuntimeException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Background variant of the load in onCreateView. It shows a progress dialog, reads every
     * serialized row without a ticket or checked filter, and then builds the table on the UI
     * thread. It fills only the part, description, quantity, request and serialized lists, not
     * item code or consumable.
     */
    public class FetchDatabaseRecords extends AsyncTask<String, String, String>{

        ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Bound to the fragment's context; BadTokenException is caught for a window that
                // is no longer valid, and then no dialog is shown.
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.data_fetching));
                mProgressDialog.show();
            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Appends to the shared lists without clearing them first, so rows already loaded
                // stay in front of these.
                Cursor cur1 = readdata.rawQuery("SELECT PART_NO,PART_DES,QTY,REQUEST_NO,SERIALIZED from tbl_spare_consume WHERE SERIALIZED='Yes'",null);
                cur1.moveToFirst();

                if (cur1 != null && cur1.moveToFirst()) {
                    while (!cur1.isAfterLast()) {

                        listPartNo.add(cur1.getString(cur1.getColumnIndex("PART_NO")));
                        listDescription.add(cur1.getString(cur1.getColumnIndex("PART_DES")));
                        listQty.add(cur1.getString(cur1.getColumnIndex("QTY")));
                        listReqNo.add(cur1.getString(cur1.getColumnIndex("REQUEST_NO")));
                        listSerialized.add(cur1.getString(cur1.getColumnIndex("SERIALIZED")));

                        cur1.moveToNext();
                    }
                }
                cur1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is null and onPostExecute ignores it; the lists filled here are the
            // output.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the UI thread after doInBackground, so creating and adding views here is
            // allowed; the progress dialog from onPreExecute stays open.
            createUI();
        }
    }
}
