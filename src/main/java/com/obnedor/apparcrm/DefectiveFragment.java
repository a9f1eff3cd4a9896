/*
 * Collects serial numbers for the serialized spare parts consumed on the current ticket and hands
 * them back to the host activity. onCreateView reads matching rows from the local SQLite table
 * tbl_spare_consume into index-aligned string lists, and createUI turns them into a table: one
 * header row per part and, under it, one row per unit of quantity with an EditText and a scan
 * button. A scan button stores its field's position in scanRowPosition and starts a ZXing scan,
 * and onActivityResult writes the scanned text into that field. Next validates every field, joins
 * the values into one '#'-terminated string and passes it through DefectiveFragmentCallback.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The query lists and the view lists are kept index-aligned, so position i in each per-part list
 * refers to the same consumed part.
 */
public class DefectiveFragment extends Fragment{

	private Context mContext;
	private View mRootView;

	/**
	 * readdata ends up holding the writable handle from onCreateView, and the FetchDatabaseRecords
	 * task queries through the same field.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase readdata;

	/**
	 * These view fields are reassigned on every loop pass in createUI, so after it returns each
	 * one refers only to the last view it created.
	 */
	TableLayout mainTable, titleTable;
	TableRow tbRow, tbSubRow;
	EditText etSerialNo;
	TextView txtPartNo_Name, txtPartNo_Val, txtSerial_Name;
	Button btnBack, btnNext, btnBarcode;

	//Spare Consume data variable
	List<TableRow> listTableRow = new ArrayList<TableRow>();
	/**
	 * Per-part lists (part name and value, request number, item code) get one entry per part row.
	 * Per-field lists (serial label, serial EditText, barcode button) get one entry per serial
	 * field, in creation order. listTableRow is filled only on extra-large screens.
	 */
	List<TextView> listPartNo_Name = new ArrayList<TextView>();
	List<TextView> listPartNo_Val = new ArrayList<TextView>();
	List<TextView> listSerialNo_Name = new ArrayList<TextView>();
	List<TextView> listSerialNo_val = new ArrayList<TextView>();
	List<Button> listBtnBarcode = new ArrayList<Button>();
	List<TextView> listRequestNo_val = new ArrayList<TextView>();
	List<TextView> listItemCode_val = new ArrayList<TextView>();

	public static final String DEFECTIVE_SPARE_ITEM_VAL ="sItemVal";

	/**
	 * Copied from CallClose_Activity.mSpareItemValue in onCreateView; the split there needs it to
	 * be non-null.
	 */
	String mSpareItems;
	String[] arrItems;
	String[] arrPartno;
	String[] arrPartDesc;
	String[] arrQty;
	String[] arrReqNo;
	String[] arrSerialNo;
	String[] arrItemcode;
	/**
	 * Holds the content of the most recent successful scan.
	 */
	String strQrCode="";

	/**
	 * Filled from one query row at a time, so index k in each list belongs to the same database
	 * row and to part row k in createUI.
	 */
	ArrayList<String> listPartNo = new ArrayList<String>();
	ArrayList<String> listDescription = new ArrayList<String>();
	ArrayList<String> listQty = new ArrayList<String>();
	ArrayList<String> listReqNo = new ArrayList<String>();
	ArrayList<String> listSerialized = new ArrayList<String>();
	ArrayList<String> listItemCode = new ArrayList<String>();
	ArrayList<String> listConsumable = new ArrayList<String>();
	ArrayList<String> arrScannBarcode = new ArrayList<String>();

	/**
	 * Left null when the host activity does not implement DefectiveFragmentCallback.
	 */
	private DefectiveFragmentCallback mCallback;

	protected String TAG = "DefectiveFragment";

	/**
	 * Starts at 0 and is set to 1 by any scan button. onActivityResult fills a field only when it
	 * is 1, so results arriving before any scan button press are ignored.
	 */
	private int scanFieldPosition = 0;
	/**
	 * Index into listSerialNo_val of the field whose scan button was pressed last.
	 */
	private int scanRowPosition = 0;


	/**
	 * Order matters here: the lists are cleared, then filled from the database, and only then does
	 * createUI read them, since it sizes the table from listReqNo and listQty. Click handlers are
	 * attached after the table exists so that Next can read the generated fields.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated without the container as parent, so the container argument is not
		// used.
		mRootView = View.inflate(getActivity(), R.layout.defective_fragment, null);
		mContext = getActivity();
		if (getActivity() instanceof DefectiveFragmentCallback)
		{
			mCallback = (DefectiveFragmentCallback) getActivity();
		}

		// The writable handle requested second replaces the readable one in readdata.
		dbHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		readdata = dbHelper.getReadableDatabase();
		readdata = dbHelper.getWritableDatabase();

		btnNext = (Button) mRootView.findViewById(R.id.btnNext);
		btnBack = (Button) mRootView.findViewById(R.id.btnBack);

		mainTable = (TableLayout) mRootView.findViewById(R.id.mainTable2);

		// Static field of the calling activity; it must be set before this view is created.
		mSpareItems = CallClose_Activity.mSpareItemValue;
		System.out.println("mSpareItems="+mSpareItems);

		// Clearing first stops a re-created view from appending a second copy of the rows to lists
		// that survive in the fragment instance.
		listPartNo.clear();
		listReqNo.clear();
		listDescription.clear();
		listQty.clear();
		listSerialized.clear();
		arrScannBarcode.clear();
		listItemCode.clear();
		listConsumable.clear();
		listPartNo_Val.clear();
		listSerialNo_val.clear();
		listBtnBarcode.clear();
		listRequestNo_val.clear();
		listItemCode_val.clear();

		try{
			// Only this ticket's serialized rows marked consumed are loaded. Every column is read
			// as a string, including QTY.
			String selectData ="SELECT PART_NO,PART_DES,QTY,REQUEST_NO,SERIALIZED,ITEM_CODE,CONSUMABLE from tbl_spare_consume WHERE SERIALIZED='Yes' AND TICKET_NO=? AND IS_CHECKED='Yes'";
			// CallClose_Activity.mDocketNo is bound as the TICKET_NO parameter, so rows from other
			// tickets are excluded.
			Cursor cursor = readdata.rawQuery(selectData, new String[] { CallClose_Activity.mDocketNo });
			cursor.moveToFirst();
			Log.e(TAG, "Start Defectve");
			// On an empty result only a log line is written; the lists stay empty and createUI
			// adds no rows.
			if (cursor == null || !cursor.moveToFirst()) {
				Log.e(TAG, "Call Back event Called");

			}else
			{
				// Columns are looked up by name, so their order in the SELECT does not affect
				// which list each value goes to.
				while (!cursor.isAfterLast()) {
					Log.e(TAG, "While Loop called");
					String PartNo = cursor.getString(cursor.getColumnIndex("PART_NO"));
					listPartNo.add(PartNo);
					String Description = cursor.getString(cursor.getColumnIndex("PART_DES"));
					listDescription.add(Description);
					String Quantity = cursor.getString(cursor.getColumnIndex("QTY"));
					listQty.add(Quantity);
					String ReqNo = cursor.getString(cursor.getColumnIndex("REQUEST_NO"));
					listReqNo.add(ReqNo);
					String Serialized = cursor.getString(cursor.getColumnIndex("SERIALIZED"));
					listSerialized.add(Serialized);
					String ItemCode = cursor.getString(cursor.getColumnIndex("ITEM_CODE"));
					listItemCode.add(ItemCode);
					String Consumable = cursor.getString(cursor.getColumnIndex("CONSUMABLE"));
					listConsumable.add(Consumable);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		//UI Creation
		createUI();


		// The splits on '#' and then on '|' are printed only; their results are not used to build
		// the table or the Next result.
		arrItems = mSpareItems.split("#");
		System.out.println("arrItems="+arrItems.length);

		for (int i=0;i<arrItems.length;i++)
		{
			System.out.println("arrItems="+arrItems[i].toString());
			String sub_arr[]= arrItems[i].split("\\|");
			System.out.println("sub_arr[] ="+sub_arr.length);
		}

		// Builds the result in part order. For each part row i it visits every serial field whose
		// tag equals i, so fields are grouped under their part even though listSerialNo_val holds
		// all fields in one list.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String strSpareItemVal = "";
				// Set to false when a serial number fails validation
				boolean isValid = true;

				outerloop:
				for (int i=0;i<listPartNo_Val.size();i++)
				{
					// The inner loop scans the whole field list for each part, so the work grows
					// with parts times fields.
					for(int j=0;j<listSerialNo_val.size();j++) {
						// Tags hold the part index set in createUI; the Integer is unboxed before
						// the comparison.
						if ((Integer) listSerialNo_val.get(j).getTag() != i)
							continue;

						// Emptiness is tested on trimmed text, so a field holding only spaces
						// counts as empty. The 30-character limit below is tested on the untrimmed
						// text.
						if (listSerialNo_val.get(j).getText().toString().trim().equals("")) {
							AlertMessage(getResources().getString(R.string.serial_no_cannot_be_empty));
							isValid = false;
							break outerloop;
						}
						else if (listSerialNo_val.get(j).getText().toString().length() <=30)
						{
							// Example: request R1, item IC1 and serials S1 and S2 give
							// "R1|||IC1|S1|#R1|||IC1|S2|#".
							strSpareItemVal += listRequestNo_val.get(i).getText().toString().trim()+"|||"+
									listItemCode_val.get(i).getText().toString().trim()+"|"+
									listSerialNo_val.get(j).getText().toString().trim()+"|#";
						}
						else
						{
							AlertMessage(getResources().getString(R.string.serial_no_length_should_be_30_character));
							isValid = false;
							break outerloop;
						}
					}
				}

				// With no rows at all, isValid stays true and the callback receives an empty
				// string.
				if (isValid) {
					mCallback.onDefectiveContinue(strSpareItemVal);
				}

				System.out.println("strSpareItemVal ="+strSpareItemVal);
			}
		});

		// Pops this fragment's back-stack entry only when one exists; otherwise the click does
		// nothing.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getFragmentManager().getBackStackEntryCount() != 0)
					getFragmentManager().popBackStack();
			}
		});

		return mRootView;
	}

	/**
	 * Shows a dialog that can only be closed with its OK button, which just dismisses it.
	 */
	public void AlertMessage(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);

		alertDialog.setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	/**
	 * Picks a layout loop by screen size class. The normal, large and extra-large branches build
	 * the same rows; small and undefined sizes fall to default and build nothing. Each part's QTY
	 * is parsed with Integer.valueOf, which throws NumberFormatException on text that is not a
	 * number; a quantity of 0 gives a part header with no serial rows.
	 */
	public void createUI()
	{
		// Masking keeps only the size bits of screenLayout, so the switch compares against the
		// SCREENLAYOUT_SIZE_ constants.
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		Log.e(TAG, "Req.No Size="+listReqNo.size());

		switch(screenSize) {

			case Configuration.SCREENLAYOUT_SIZE_NORMAL:

				for (int i = 0; i < listReqNo.size(); i++) {
					// create a new TableRow
					tbRow = new TableRow(mContext);
					tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					tbRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					tbRow.setPadding(5, 0, 5, 0);

					//Request No
					TextView requestno_val = new TextView(mContext);
					listRequestNo_val.add(requestno_val);
					requestno_val.setText(listReqNo.get(i));
					requestno_val.setVisibility(View.GONE);

					//Item Code
					TextView itemcode_val = new TextView(mContext);
					listItemCode_val.add(itemcode_val);
					itemcode_val.setText(listItemCode.get(i));
					itemcode_val.setVisibility(View.GONE);


					//Part No
					txtPartNo_Name = new TextView(mContext);
					listPartNo_Name.add(txtPartNo_Name);
					txtPartNo_Name.setText(getResources().getString(R.string.part_no));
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

					//Sub Table with Serial No with TextBox and Button

					int num = Integer.valueOf(listQty.get(i));
					for (int j = 0; j < num; j++)
					{
						//Sub TableRow
						tbSubRow = new TableRow(mContext);
						tbSubRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						tbSubRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tbSubRow.setPadding(10,10,10,10);

						txtSerial_Name = new TextView(mContext);
						listSerialNo_Name.add(txtSerial_Name);
						txtSerial_Name.setText((j + 1) + getResources().getString(R.string.add_space_serialno));
						txtSerial_Name.setTextColor(Color.RED);
						txtSerial_Name.setTextSize(14);
						txtSerial_Name.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tbSubRow.addView(txtSerial_Name);

						etSerialNo = new EditText(mContext);
						// The id depends only on j, so the first field of every part gets 101, and
						// the button in the same row reuses that id. Ids therefore do not identify
						// a field uniquely.
						int serial_edtxt_id = 100 + j + 1;
						etSerialNo.setId(serial_edtxt_id);
						listSerialNo_val.add(etSerialNo);
						etSerialNo.setTag(i);
						// Captured per field so the scan listener knows which entry of
						// listSerialNo_val to fill, independent of part boundaries.
						final int field = listSerialNo_val.size() - 1;
						etSerialNo.setTextColor(Color.BLACK);
						etSerialNo.setBackgroundResource(R.drawable.edrounded);
						etSerialNo.setPadding(10, 0, 0, 0);
						etSerialNo.setTextSize(14);
						etSerialNo.setLayoutParams(new TableRow.LayoutParams(300, 75));
						// Only the very first serial field gets focus at build time. Scan results
						// are written into the field of the pressed button's row.
						if(j==0 && i ==0){
							etSerialNo.requestFocus();
						}
						tbSubRow.addView(etSerialNo);

						btnBarcode = new Button(mContext);
						btnBarcode.setId(serial_edtxt_id);
						listBtnBarcode.add(btnBarcode);
						btnBarcode.setBackgroundResource(R.drawable.ic_bar_code);
						btnBarcode.setTag(listBtnBarcode.get(j));
						btnBarcode.setLayoutParams(new TableRow.LayoutParams(100, 75));
						// Concatenates digits rather than adding them, for example i=0, j=0 gives
						// "11" and i=1, j=11 gives "212". The value is only logged.
						String mIdVal =String.valueOf(i+1) + String.valueOf(j+1);
						final int index =  Integer.valueOf(mIdVal);
						btnBarcode.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Both values must be stored before the scan starts because the
								// result arrives later, in onActivityResult.
								scanFieldPosition = 1;
								scanRowPosition = field;
								Log.i("TAG", "The index is" +index);
								Log.i("TAG", "btnBarcode.getId() = " + btnBarcode.getId());
								// forFragment routes the scan result to this fragment's
								// onActivityResult, and CaptureActivityPortrait is used as the
								// scanner screen.
								IntentIntegrator.forFragment(DefectiveFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES).setCaptureActivity(CaptureActivityPortrait.class).initiateScan();
							}
						});
						tbSubRow.addView(btnBarcode);

						mainTable.addView(tbSubRow);
					}

				}

				break;

			// Same rows as the normal branch, except each serial row is also added to
			// listTableRow.
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:

				for (int i = 0; i < listReqNo.size(); i++) {
					// create a new TableRow
					tbRow = new TableRow(mContext);
					tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					tbRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					tbRow.setPadding(5, 0, 5, 0);

					//Request No
					TextView requestno_val = new TextView(mContext);
					listRequestNo_val.add(requestno_val);
					requestno_val.setText(listReqNo.get(i));
					requestno_val.setVisibility(View.GONE);

					//Item Code
					TextView itemcode_val = new TextView(mContext);
					listItemCode_val.add(itemcode_val);
					itemcode_val.setText(listItemCode.get(i));
					itemcode_val.setVisibility(View.GONE);


					//Part No
					txtPartNo_Name = new TextView(mContext);
					listPartNo_Name.add(txtPartNo_Name);
					txtPartNo_Name.setText(getResources().getString(R.string.part_no));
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

					//Sub Table with Serial No with TextBox and Button

					int num = Integer.valueOf(listQty.get(i));
					for (int j = 0; j < num; j++)
					{
						//Sub TableRow
						tbSubRow = new TableRow(mContext);
						listTableRow.add(tbSubRow);
						tbSubRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						tbSubRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tbSubRow.setPadding(10,10,10,10);

						txtSerial_Name = new TextView(mContext);
						listSerialNo_Name.add(txtSerial_Name);
						txtSerial_Name.setText((j + 1) + getResources().getString(R.string.add_space_serialno));
						txtSerial_Name.setTextColor(Color.RED);
						txtSerial_Name.setTextSize(14);
						txtSerial_Name.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tbSubRow.addView(txtSerial_Name);

						etSerialNo = new EditText(mContext);
						int serial_edtxt_id = 100 + j + 1;
						etSerialNo.setId(serial_edtxt_id);
						listSerialNo_val.add(etSerialNo);
						etSerialNo.setTag(i);
						final int field = listSerialNo_val.size() - 1;
						etSerialNo.setTextColor(Color.BLACK);
						etSerialNo.setBackgroundResource(R.drawable.edrounded);
						etSerialNo.setPadding(10, 0, 0, 0);
						etSerialNo.setTextSize(14);
						etSerialNo.setLayoutParams(new TableRow.LayoutParams(300, 75));
						if(j==0 && i ==0){
							etSerialNo.requestFocus();
						}
						tbSubRow.addView(etSerialNo);

						btnBarcode = new Button(mContext);
						btnBarcode.setId(serial_edtxt_id);
						listBtnBarcode.add(btnBarcode);
						btnBarcode.setBackgroundResource(R.drawable.ic_bar_code);
						btnBarcode.setLayoutParams(new TableRow.LayoutParams(100, 75));
						String mIdVal =String.valueOf(i+1) + String.valueOf(j+1);
						final int index =  Integer.valueOf(mIdVal);
						btnBarcode.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								scanFieldPosition = 1;
								scanRowPosition = field;
								Log.i("TAG","The index is" +index);
								btnBarcode.setTag(index);
								IntentIntegrator.forFragment(DefectiveFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES).setCaptureActivity(CaptureActivityPortrait.class).initiateScan();
							}
						});
						tbSubRow.addView(btnBarcode);

						mainTable.addView(tbSubRow);
					}

				}

				break;

			// Same rows as the normal branch, built for large screens.
			case Configuration.SCREENLAYOUT_SIZE_LARGE:

				for (int i = 0; i < listReqNo.size(); i++) {

					tbRow = new TableRow(mContext);
					tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					tbRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					tbRow.setPadding(5, 0, 5, 0);

					//Request No
					TextView requestno_val = new TextView(mContext);
					listRequestNo_val.add(requestno_val);
					requestno_val.setText(listReqNo.get(i));
					requestno_val.setVisibility(View.GONE);

					//Item Code
					TextView itemcode_val = new TextView(mContext);
					listItemCode_val.add(itemcode_val);
					itemcode_val.setText(listItemCode.get(i));
					itemcode_val.setVisibility(View.GONE);


					//Part No
					txtPartNo_Name = new TextView(mContext);
					listPartNo_Name.add(txtPartNo_Name);
					txtPartNo_Name.setText(getResources().getString(R.string.part_no));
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

					//Sub Table with Serial No with TextBox and Button

					int num = Integer.valueOf(listQty.get(i));
					for (int j = 0; j < num; j++)
					{
						//Sub TableRow
						tbSubRow = new TableRow(mContext);
						tbSubRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						tbSubRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tbSubRow.setPadding(10,10,10,10);

						txtSerial_Name = new TextView(mContext);
						listSerialNo_Name.add(txtSerial_Name);
						txtSerial_Name.setText((j + 1) + getResources().getString(R.string.add_space_serialno));
						txtSerial_Name.setTextColor(Color.RED);
						txtSerial_Name.setTextSize(14);
						txtSerial_Name.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						tbSubRow.addView(txtSerial_Name);

						etSerialNo = new EditText(mContext);
						int serial_edtxt_id = 100 + j + 1;
						etSerialNo.setId(serial_edtxt_id);
						listSerialNo_val.add(etSerialNo);
						etSerialNo.setTag(i);
						final int field = listSerialNo_val.size() - 1;
						etSerialNo.setTextColor(Color.BLACK);
						etSerialNo.setBackgroundResource(R.drawable.edrounded);
						etSerialNo.setPadding(10, 0, 0, 0);
						etSerialNo.setTextSize(14);
						etSerialNo.setLayoutParams(new TableRow.LayoutParams(300, 75));
						if(j==0 && i ==0){
							etSerialNo.requestFocus();
						}
						tbSubRow.addView(etSerialNo);

						btnBarcode = new Button(mContext);
						btnBarcode.setId(serial_edtxt_id);
						listBtnBarcode.add(btnBarcode);
						btnBarcode.setBackgroundResource(R.drawable.ic_bar_code);
						btnBarcode.setTag("Barcode"+String.valueOf(listBtnBarcode.get(j)));
						btnBarcode.setLayoutParams(new TableRow.LayoutParams(100, 75));
						String mIdVal =String.valueOf(i+1) + String.valueOf(j+1);
						final int index =  Integer.valueOf(mIdVal);
						btnBarcode.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								scanFieldPosition = 1;
								scanRowPosition = field;
								Log.i("TAG","The index is" +index);
								btnBarcode.setTag(index);
								IntentIntegrator.forFragment(DefectiveFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES).setCaptureActivity(CaptureActivityPortrait.class).initiateScan();
							}
						});
						tbSubRow.addView(btnBarcode);

						mainTable.addView(tbSubRow);
					}
				}
				break;

			// For other size classes no rows are built, and Next then passes an empty string.
			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			System.out.println("BarCode value"+scanningResult);

			// parseActivityResult returns null for results that IntentIntegrator did not start.
			// All three conditions must hold, otherwise only the "no scan data" toast is shown.
			if (scanningResult != null && scanFieldPosition == 1 && scanningResult.getContents() != null) {
				String strValue = scanningResult.getContents();
				String strFornat = scanningResult.getFormatName();
				strQrCode = strValue;
				// Put the scanned value into the serial number field of the pressed button's row
				listSerialNo_val.get(scanRowPosition).setText(strQrCode);

				// The toast shows the barcode format name followed by the scanned value.
				Toast.makeText(mContext, getResources().getString(R.string.scan_data) + strFornat + getResources().getString(R.string.colon) + strValue, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.no_scan_data_received, Toast.LENGTH_SHORT).show();
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Runs the serialized-part query off the main thread and then builds the table. Its query does
	 * not filter by ticket and reads neither ITEM_CODE nor CONSUMABLE. It appends to the same
	 * lists onCreateView fills, without clearing them first.
	 */
	public class FetchDatabaseRecords extends AsyncTask<String, String, String>{

		// Initialise the progress dialog
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				//Prepare the progress dialog
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getResources().getString(R.string.data_fetching));
				mProgressDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				String selectData ="SELECT PART_NO,PART_DES,QTY,REQUEST_NO,SERIALIZED from tbl_spare_consume WHERE SERIALIZED='Yes'";
				Cursor cursor = readdata.rawQuery(selectData, null);
				cursor.moveToFirst();
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						String PartNo = cursor.getString(cursor.getColumnIndex("PART_NO"));
						listPartNo.add(PartNo);
						String Description = cursor.getString(cursor.getColumnIndex("PART_DES"));
						listDescription.add(Description);
						String Quantity = cursor.getString(cursor.getColumnIndex("QTY"));
						listQty.add(Quantity);
						String ReqNo = cursor.getString(cursor.getColumnIndex("REQUEST_NO"));
						listReqNo.add(ReqNo);
						String Serialized = cursor.getString(cursor.getColumnIndex("SERIALIZED"));
						listSerialized.add(Serialized);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			createUI();
		}
	}

	/**
	 * The host activity implements this to receive the joined serial string that Next builds.
	 */
	public interface DefectiveFragmentCallback
	{
		void onDefectiveContinue(String strSpareItemVal);
	}
}
