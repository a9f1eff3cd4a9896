/*
 * Loads the spare parts requested for the current ticket from the local table tbl_spare_request
 * and shows them as a list in the test_spare layout. When the view is created, the fragment opens
 * the local database and two adapters and reads settings from shared preferences. It then turns
 * each matching row into a DataModel and hands the list to a SpareCosumeAdapter; with no rows, the
 * list gets no adapter. The host activity gets the continue callback only if it implements the
 * nested interface.
 */
package com.obnedor.apparcrm;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SpareCosumeAdapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;

import java.util.ArrayList;

public class SpareConsumeFragmentNew extends Fragment {

    /**
     * Static, so one value is shared by every instance; each onCreateView overwrites it from
     * UrlDetails.
     */
    private static String NAMESPACE;
    Button btnBack, btnAddSpare, btnNext, btnNoSpare;
    String strDocketNo, guid, URL;
    SQLiteDatabase readdata;
    DatabaseHelper dbHelper;

    ListView lvPartlist;
    DataModel item;
    PendingDBAapter pDB;
    SyncDBAdapter syncDBAdapter;
    /**
     * Set only when the host activity implements the callback interface; otherwise it stays null.
     */
    private SpareConsumeFragmentNew.SpareConsumeFragmentNewCallback mCallback;
    private View mRootView;
    private Context mContext;
    /**
     * Implemented by a host activity that wants the continue step; it receives a remarks string.
     */
    public interface SpareConsumeFragmentNewCallback {
        void onContinueClick(String strRemarks);

    }
    SpareCosumeAdapter adapter;
    /**
     * Kept on the instance, so it outlives a single onCreateView call; it is cleared before each
     * reload.
     */
    ArrayList<DataModel> spareList = new ArrayList<DataModel>();
    /**
     * Number of rows the query found for the ticket, e.g. 3 when three requests match; it stays 0
     * until the query runs.
     */
    int SpareConsumeCount=0;
    UrlDetails urls11;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.test_spare, null);
        mContext = getActivity();
        if (getActivity() instanceof SpareConsumeFragmentNew.SpareConsumeFragmentNewCallback) {
            mCallback = (SpareConsumeFragmentNew.SpareConsumeFragmentNewCallback) getActivity();
        }

        btnNext = (Button) mRootView.findViewById(R.id.btnConsume);

        btnBack = (Button) mRootView.findViewById(R.id.btnBack);

        lvPartlist = (ListView) mRootView.findViewById(R.id.lvPartlist);


        // The ticket comes from a static field of CallClose_Activity, so that field must be set
        // before this view is created.
        strDocketNo = CallClose_Activity.mDocketNo;

        dbHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null,
                DatabaseHelper.DATABASE_VERSION);
        readdata = dbHelper.getReadableDatabase();
        readdata = dbHelper.getWritableDatabase();
        pDB = new PendingDBAapter(mContext);
        pDB.open();
        syncDBAdapter = new SyncDBAdapter(mContext);
        syncDBAdapter.open();
        urls11 = new UrlDetails();
        NAMESPACE = urls11.getNameSpace();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Both fall back to an empty string when the key was never stored.
        guid = preferences.getString("GUID", "");
        URL = preferences.getString("URL_LINK", "");


        try {
            // Emptied first so a recreated view does not append the same rows a second time.
            spareList.clear();

            // String.valueOf on a null ticket gives the text "null", so the query would then look
            // for that text in TICKET_NO.
            Cursor c = readdata.rawQuery(
                    "Select * from tbl_spare_request "
                            + "WHERE TICKET_NO=? ", new String[]{String.valueOf(strDocketNo)});

            c.moveToFirst();
            SpareConsumeCount = c.getCount();
            if (c.getCount() > 0) {

                // moveToFirst above puts the cursor on the first row; the loop reads each row and
                // advances until it passes the last one.
                while (c.isAfterLast() == false) {
                    String str_p_docket_no = c.getString(c
                            .getColumnIndex("TICKET_NO"));
                    String str_p_sp_request_no = c.getString(c
                            .getColumnIndex("REQUEST_NO"));
                    String str_p_sp_requestdate = c.getString(c
                            .getColumnIndex("REQ_DATE"));

                    String str_p_sp_partno = c.getString(c
                            .getColumnIndex("PART_NO"));
                    String str_p_sp_partdesc = c.getString(c
                            .getColumnIndex("PART_DES"));

                    String str_p_sp_qty = c.getString(c.getColumnIndex("QTY"));
                    String str_p_sp_serialized = c.getString(c
                            .getColumnIndex("SERIALIZED"));

                    String str_p_item_code = c.getString(c
                            .getColumnIndex("ITEM_CODE"));
                    String str_p_consumable = c.getString(c
                            .getColumnIndex("CONSUMABLE"));
                    String str_p_inward_qty=c.getString(c.getColumnIndex("INWARD_QTY"));
                    // Each row becomes an unselected DataModel; the serialized flag comes before
                    // quantity in the argument order.
                    item = new DataModel( str_p_sp_partno,str_p_sp_partdesc,str_p_sp_serialized,str_p_sp_qty,str_p_item_code,
                            str_p_sp_request_no, str_p_consumable,str_p_inward_qty,false);

                    spareList.add(item);
                    c.moveToNext();
                }
                c.close();
                readdata.close();
                // The adapter receives the whole list built above.
                adapter = new SpareCosumeAdapter(mContext, spareList);
                lvPartlist.setAdapter(adapter);
            } else {
                // With no rows for the ticket, the list shows nothing.
                lvPartlist.setAdapter(null);
                System.out.println("No records");
            }
        } catch (Exception ex) {
            // Any error while reading is only printed; the view is still returned, with whatever
            // rows were added before the failure and possibly no adapter set.
            System.out.println("SQLite Db Exception " + ex);
        } finally {
            readdata.close();
        }
        return mRootView;
    }
}
