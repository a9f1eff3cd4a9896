/*
 * Lists the spare parts saved in the local SQLite table tbl_save_spareused for the docket number
 * read from CallClose_Activity.mDocketNo, and lets the user add, remove or pass them on.
 * onCreateView, onResume and updatelist each re-query the rows for that number, refill the
 * parallel getlist* lists and rebuild the list adapter, so the view shows rows written elsewhere,
 * such as by the AddSpare activity. A tapped row is deleted by looking up its description at the
 * same index in getlistDescription. The Next button folds every row into one delimited string and
 * passes it to the host activity through PartsUsedFragmentCallback.
 */
package com.obnedor.apparcrm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obnedor.apparcrm.adapter.PartsUsedAdapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the open database handle and the row lists between lifecycle callbacks, so the click
 * handlers registered in onCreateView always work against the latest reload rather than the state
 * at creation time.
 */
public class PartsUsedFragment extends Fragment {

    Button btnAddSpare, btnNext, btnBack;

    ListView lvPartlist;

    public static final String MODULE_NAME = "sModule";
    public static final String MODEL_NAME = "sModel";
    public static final String DESCRIPTION = "sDescription";
    public static final String SERIAL_NO = "sSerialNo";
    public static final String QTY = "sQty";
    public static final String SPARE_ITEM_VAL = "sItemVal";


    PartsUsedAdapter adapter;

    DatabaseHelper dbHeplper;
    SyncDBAdapter syncDBAdapter;
    SQLiteDatabase readdata;

    /**
     * Keys of each row map handed to PartsUsedAdapter; the reload methods fill only module,
     * description, quantity and serial number, and KEY_MODEL and KEY_IMAGE are never put into the
     * maps.
     */
    public static final String KEY_MODULE = "mModule";
    public static final String KEY_MODEL = "mModel";
    public static final String KEY_DESCRIPTION = "mDesc";
    public static final String KEY_SERIALNO = "mSerialno";
    public static final String KEY_IMAGE = "mImage";
    public static final String KEY_QTY = "mQty";

    /**
     * Parallel lists built in cursor order; index i of getlistDescription is the same row as
     * ListView position i, which the delete dialog relies on when it looks up the description to
     * remove.
     */
    ArrayList<String> getlistModel = new ArrayList<String>();
    ArrayList<String> getlistModule = new ArrayList<String>();
    ArrayList<String> getlistDescription = new ArrayList<String>();
    ArrayList<String> getlistQty = new ArrayList<String>();
    ArrayList<String> getlistSerialNo = new ArrayList<String>();
    ArrayList<String> getlistItemCode = new ArrayList<String>();



    /**
     * Scratch fields overwritten for each cursor row; after a reload they hold the last row's
     * values, or empty strings when no row matched the docket number.
     */
    public String strModuleName;
    public String strModel;
    public String strDesc;
    public String strSerialno;
    public String strQty;
    public String strItemcode;
    /**
     * Result of the Next handler's serialisation; it holds the last value sent to the callback.
     */
    public String strSpareItemVal ="";

    /**
     * Docket number whose rows are shown; copied once in onCreateView and used as the TICKET_NO
     * filter by every query and delete in this class.
     */
    public String strTicketno;

    /**
     * Stays null when the host activity does not implement PartsUsedFragmentCallback.
     */
    private PartsUsedFragmentCallback mCallback;
    private Context mContext;
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mRootView = View.inflate(getActivity(), R.layout.partsused_fragment, null);
        mContext = getActivity();


        // The host is bound only if it implements the callback interface; no other source sets
        // mCallback.
        if (getActivity() instanceof PartsUsedFragmentCallback) {
            mCallback = (PartsUsedFragmentCallback) getActivity();
        }

        btnAddSpare = (Button) mRootView.findViewById(R.id.btnAddSpare);
        btnNext = (Button) mRootView.findViewById(R.id.btnNext);
        btnBack = (Button) mRootView.findViewById(R.id.btnBack);


        lvPartlist = (ListView) mRootView.findViewById(R.id.lvPartlist);

        // Read from a static field of CallClose_Activity, so that activity must have set it before
        // this fragment's view is created; onResume and the handlers reuse this copy and do not
        // read the field again.
        strTicketno = CallClose_Activity.mDocketNo;

        System.out.println("/n strTicketno " + strTicketno);

        dbHeplper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        // The writable handle replaces the readable one, so readdata can also run the DELETE
        // statements issued from the dialogs.
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();

        syncDBAdapter = new SyncDBAdapter(mContext);
        syncDBAdapter.open();


        Log.i("PartsUsed Fragemnt","On create called");


        // String.valueOf turns a null docket number into the text "null", so the query then
        // matches only rows stored with that text instead of failing on a null bind argument.
        Cursor cursor = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strTicketno)});
        // The lists are cleared only when rows exist; with no rows the old entries stay in memory
        // while the ListView's adapter is removed.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            getlistModule.clear();
            getlistModel.clear();
            getlistDescription.clear();
            getlistSerialNo.clear();
            getlistQty.clear();
            getlistItemCode.clear();
            while (!cursor.isAfterLast()) {
                // Columns are looked up by name, so their order in the table does not matter; a
                // column name absent from the table makes getColumnIndex return -1 and getString
                // then fails.
                strModuleName = cursor.getString(cursor.getColumnIndex("MODULE"));
                strModel = cursor.getString(cursor.getColumnIndex("MODEL"));
                strDesc = cursor.getString(cursor.getColumnIndex("DESCS"));
                strSerialno = cursor.getString(cursor.getColumnIndex("SERIAL_NO"));
                strQty = cursor.getString(cursor.getColumnIndex("QTY"));
                strItemcode = cursor.getString(cursor.getColumnIndex("MODULE_CODE"));

                getlistModule.add(strModuleName);
                getlistDescription.add(strDesc);
                getlistSerialNo.add(strSerialno);
                getlistQty.add(strQty);
                getlistItemCode.add(strItemcode);

                cursor.moveToNext();
            }

            // Each map becomes one list row, in the same order as the cursor and the getlist*
            // lists.
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < getlistModule.size(); i++) {
                HashMap<String, String> displayLst = new HashMap<String, String>();

                displayLst.put(KEY_MODULE, getlistModule.get(i));
                displayLst.put(KEY_DESCRIPTION, getlistDescription.get(i));
                displayLst.put(KEY_QTY, getlistQty.get(i));
                displayLst.put(KEY_SERIALNO, getlistSerialNo.get(i));


                data.add(displayLst);
                System.out.println("/n Offline " + data);

                adapter = new PartsUsedAdapter(mContext, data);
            }

            lvPartlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            strModel = "";
            strModuleName = "";
            strDesc = "";
            strSerialno = "";
            strQty = "";
            strItemcode = "";

            // A null adapter empties the ListView.
            lvPartlist.setAdapter(null);
        }
        cursor.close();



        btnAddSpare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // AddSpare receives the docket number as the ticketNo extra; the rows it saves
                // appear when onResume re-queries after the user returns here.
                Intent intent = new Intent(mContext, AddSpare.class);
                intent.putExtra("ticketNo", strTicketno);
                startActivity(intent);
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                System.out.println("/n btnNext strTicketno " + strTicketno);


                // Reset before every build so repeated taps on Next do not append to the previous
                // result.
                strSpareItemVal = "";

                // Re-queries the table instead of reusing the getlist* lists, so the string
                // reflects the rows present at the moment Next is tapped.
                Cursor cursor = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strTicketno)});

                System.out.println("/n btnNext count " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        Log.i("Partused Fragemnt","btn Next Called");

                        // Example: rows (code A1, module M, desc D, serial S, qty 2) and (B2, N,
                        // E, T, 1) give A1~M~D~S~2^B2~N~E~T~1^; a null column is appended as the
                        // text null.
                        strModuleName = cursor.getString(cursor.getColumnIndex("MODULE"));
                        strModel = cursor.getString(cursor.getColumnIndex("MODEL"));
                        strDesc = cursor.getString(cursor.getColumnIndex("DESCS"));
                        strSerialno = cursor.getString(cursor.getColumnIndex("SERIAL_NO"));
                        strQty = cursor.getString(cursor.getColumnIndex("QTY"));

                        strItemcode = cursor.getString(cursor.getColumnIndex("MODULE_CODE"));


                        // Each spare: code~module~description~serial~qty, terminated by '^'
                        strSpareItemVal = strSpareItemVal + strItemcode + "~" + strModuleName + "~" + strDesc + "~" + strSerialno + "~" + strQty + "^";



                        cursor.moveToNext();



                    }  //  while

                }else{

                    strModel = "";
                    strModuleName = "";
                    strDesc = "";
                    strSerialno = "";
                    strQty = "";
                    strItemcode = "";
                    // With no rows for this docket, the callback receives an empty string.
                    strSpareItemVal = "";
                }

                cursor.close();

                Log.i("Partused Fragemnt","btn Next strSpareItemVal" + strSpareItemVal);

                // The host activity decides what follows; this handler itself neither navigates
                // nor changes the table.
                mCallback.onContinueClick(strSpareItemVal);

            }
        });


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clearItems runs before the pop and shows a toast when this docket has no saved
                // rows.
                clearItems();

                // The pop is skipped when the back stack is empty, so the fragment then stays on
                // screen.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        lvPartlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // setCancelable(false) below stops a tap outside from dismissing the dialog, so
                // the user must choose OK or Cancel.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setMessage("Are you sure want to remove this spare?");
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Every row of this docket whose DESCS equals the trimmed description
                            // goes, so two spares sharing a description are removed together.
                            public void onClick(DialogInterface dialog, int id) {

                                // The match is on the trimmed description within this ticket,
                                // so other tickets' spares with the same DESCS value stay.
                                readdata.execSQL("Delete from tbl_save_spareused Where DESCS=? AND TICKET_NO=?", new Object[]{getlistDescription.get(position).trim(), String.valueOf(strTicketno)});

                                // Reloads from the table so getlistDescription and the adapter
                                // match the remaining rows; otherwise the next tap's position
                                // would index entries of rows already deleted.
                                updatelist();
                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });


                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });


        return mRootView;
    }

    /**
     * Runs after onCreateView on first display too, so the table is queried twice then; on return
     * from AddSpare this reload is what shows the newly saved rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i("PartsUsed Fragemnt","On Resume called");

        Cursor cursor = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strTicketno)});
        // Same reload as in onCreateView, except that getlistModel is also filled here.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            getlistModule.clear();
            getlistModel.clear();
            getlistDescription.clear();
            getlistSerialNo.clear();
            getlistQty.clear();
            getlistItemCode.clear();
            while (!cursor.isAfterLast()) {
                strModuleName = cursor.getString(cursor.getColumnIndex("MODULE"));
                strModel = cursor.getString(cursor.getColumnIndex("MODEL"));
                strDesc = cursor.getString(cursor.getColumnIndex("DESCS"));
                strSerialno = cursor.getString(cursor.getColumnIndex("SERIAL_NO"));
                strQty = cursor.getString(cursor.getColumnIndex("QTY"));
                strItemcode = cursor.getString(cursor.getColumnIndex("MODULE_CODE"));

                getlistModule.add(strModuleName);
                getlistModel.add(strModel);
                getlistDescription.add(strDesc);
                getlistSerialNo.add(strSerialno);
                getlistQty.add(strQty);
                getlistItemCode.add(strItemcode);

                cursor.moveToNext();
            }

            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < getlistModule.size(); i++) {
                HashMap<String, String> displayLst = new HashMap<String, String>();

                displayLst.put(KEY_MODULE, getlistModule.get(i));
                displayLst.put(KEY_DESCRIPTION, getlistDescription.get(i));
                displayLst.put(KEY_QTY, getlistQty.get(i));
                displayLst.put(KEY_SERIALNO, getlistSerialNo.get(i));


                data.add(displayLst);
                System.out.println("/n Offline " + data);

                adapter = new PartsUsedAdapter(mContext, data);
            }

            lvPartlist.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            strModel = "";
            strModuleName = "";
            strDesc = "";
            strSerialno = "";
            strQty = "";
            strItemcode = "";

            lvPartlist.setAdapter(null);
        }
        cursor.close();

    }

    /**
     * Same query and list rebuild as onResume, but the adapter is created once after the loop, and
     * any exception is printed rather than rethrown, so callers such as the delete dialog never
     * see a failure.
     */
    public void updatelist() {
        ArrayList<HashMap<String, String>> data;
        try {
            Cursor cursor = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strTicketno)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                getlistModule.clear();
                getlistModel.clear();
                getlistDescription.clear();
                getlistSerialNo.clear();
                getlistQty.clear();
                getlistItemCode.clear();
                while (!cursor.isAfterLast()) {
                    strModuleName = cursor.getString(cursor.getColumnIndex("MODULE"));
                    // MODEL is not read here, so strModel keeps its earlier value and getlistModel
                    // stays empty after this reload.
                    strDesc = cursor.getString(cursor.getColumnIndex("DESCS"));
                    strSerialno = cursor.getString(cursor.getColumnIndex("SERIAL_NO"));
                    strQty = cursor.getString(cursor.getColumnIndex("QTY"));
                    strItemcode = cursor.getString(cursor.getColumnIndex("MODULE_CODE"));

                    getlistModule.add(strModuleName);
                    getlistDescription.add(strDesc);
                    getlistSerialNo.add(strSerialno);
                    getlistQty.add(strQty);
                    getlistItemCode.add(strItemcode);
                    cursor.moveToNext();
                }


                data = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < getlistModule.size(); i++) {
                    HashMap<String, String> displayLst = new HashMap<String, String>();

                    displayLst.put(KEY_MODULE, getlistModule.get(i));
                    displayLst.put(KEY_DESCRIPTION, getlistDescription.get(i));
                    displayLst.put(KEY_QTY, getlistQty.get(i));
                    displayLst.put(KEY_SERIALNO, getlistSerialNo.get(i));


                    data.add(displayLst);
                    System.out.println("/n Offline " + data);
                }

                adapter = new PartsUsedAdapter(mContext, data);
                lvPartlist.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            } else {
                strModel = "";
                strModuleName = "";
                strDesc = "";
                strSerialno = "";
                strQty = "";
                strItemcode = "";

                System.out.println(" No data found!");
                lvPartlist.setAdapter(null);
                adapter = new PartsUsedAdapter(mContext, null);
                adapter.notifyDataSetChanged();
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Counts this docket's rows; with none it shows a toast naming the docket number, otherwise it
     * prepares a confirmation whose OK button deletes all of them.
     */
    public void clearItems() {

        try {
            final Cursor cursor = readdata.rawQuery("Select * from tbl_save_spareused WHERE TICKET_NO=? ", new String[]{String.valueOf(strTicketno)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // The dialog is built but never shown
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                alert.setMessage("Are u sure want clear spare items!");
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Removes every spare for this ticket only, unlike the single-item
                                // delete, which also matches on description.
                                readdata.execSQL("Delete from tbl_save_spareused Where TICKET_NO=?", new Object[]{String.valueOf(strTicketno)});


                            }
                        });
                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });

            } else {
                Toast.makeText(mContext, " No data ! " + strTicketno, Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host activity to receive the serialised parts string built when Next is
     * tapped.
     */
    public interface PartsUsedFragmentCallback {

        /**
         * sPartsUsedItem is empty when the docket has no rows, otherwise one '^'-terminated record
         * per row.
         */
        void onContinueClick(String sPartsUsedItem);
    }



}
