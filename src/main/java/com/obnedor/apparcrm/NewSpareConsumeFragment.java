/*
 * Shows the spare parts requested for the current docket and the additional spares saved for it,
 * and hands the user's consumption choices to the host activity. onCreateView loads the
 * tbl_spare_request rows for strDocketNo into lvPartlist through SpareCosumeAdapter, and
 * additional_spares loads the tbl_save_spareused rows for the same docket into lv_addition_spares.
 * onResume calls additional_spares again, so spares added in the AddSpare activity appear on
 * return. The Next handler saves each request row's radio choice through SyncDBAdapter, then
 * passes a '#'-joined string of consumed rows and a '^'-joined string of additional spares to
 * NewSpareConsumeFragmentCallback.onContinueClick. SpareLoadingProcess can refresh
 * tbl_spare_request from the GetSpareConsume SOAP call and rebuild the request list.
 */
package com.obnedor.apparcrm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.obnedor.apparcrm.adapter.NewPartsUsedAdapter;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SpareCosumeAdapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NewSpareConsumeFragment extends Fragment {

    public static final String SPARE_ITEM_VAL = "sItemVal";
    public static final String ADD_SPARE_ITEM_VAL = "sAddItemVal";

    public static final String KEY_REQNO = "mReqNo";
    public static final String KEY_PARTNO = "mModule";
    public static final String KEY_DESCRIPTION = "mDesc";
    public static final String KEY_QTY = "mQty";
    public static final String KEY_SERIALNO = "mSerialno";

    /**
     * Map keys for the rows that additional_spares hands to NewPartsUsedAdapter. That method fills
     * the module, description, quantity and serial number keys and leaves the model and image keys
     * unset.
     */
    public static final String KEY_ADD_MODULE = "mADDModule";
    public static final String KEY_ADD_MODEL = "mADDModel";
    public static final String KEY_ADD_DESCRIPTION = "mADDDesc";
    public static final String KEY_ADD_QTY = "mADDQty";
    public static final String KEY_ADD_SERIALNO = "mADDSerialno";
    public static final String KEY_ADD_IMAGE = "mADDImage";

    String fromDate,toDate,callType,fieldText,wildCard,field,guid;
    /**
     * Static, so one value is shared by all instances of this fragment. onCreateView sets it from
     * UrlDetails, and SpareLoadingProcess uses it as the SOAP namespace.
     */
    private static String NAMESPACE;
    /**
     * SOAP method name and action that SpareLoadingProcess sends to the URL read from preferences.
     */
    private static String METHOD_NAME_SPARE_REQ = "GetSpareConsume";
    private static String SOAP_ACTION_SPARE_REQ = "Synergy.CRM/GetSpareConsume";

    Button btnNext, btnNoSpare, btnBack,btnAdd,btnAddSpare;
    String URL, additional_spares_val,strDocketNo;
    DatabaseHelper dbHelper;
    /**
     * Shared database handle. onCreateView closes it once the request list is loaded, and
     * additional_spares reassigns it from dbHelper.getWritableDatabase() on each call. The click
     * handlers and clearItems therefore use the handle from the latest additional_spares call.
     */
    SQLiteDatabase readdata;
    UrlDetails urls11;

    PendingDBAapter pDB;
    SparseBooleanArray sparseBooleanArray,checked;
    SpareCosumeAdapter adapter;
    NewPartsUsedAdapter partsadapter,newPartsUsedAdapter;
    DataModel item;
    LinearLayout AddSpareLayout;
    ArrayList<DataModel> spareList = new ArrayList<>();
    SharedPreferences preferences;
    ListView lvPartlist, lv_addition_spares;
    TextView tvNoRecords;
    SyncDBAdapter syncDBAdapter;

    /**
     * Parallel lists used by SpareLoadingProcess, where index i of each list describes the same
     * spare request. They are filled first from the server reply and then from the rows read back
     * for this docket.
     */
    ArrayList<String> getlistReqNo = new ArrayList<>();
    ArrayList<String> getlistReqDate = new ArrayList<>();
    ArrayList<String> getlistPartNo = new ArrayList<>();
    ArrayList<String> getlistDescription = new ArrayList<>();
    ArrayList<String> getlistQty = new ArrayList<>();
    ArrayList<String> getlistSerialNo = new ArrayList<>();
    ArrayList<String> getlistItemCode = new ArrayList<>();
    ArrayList<String> getlistTicketNo = new ArrayList<>();
    /**
     * Number of tbl_spare_request rows for this docket found in onCreateView. The Next handler
     * uses it to choose between the per-row path (above zero) and the path that passes only
     * additional spares. SpareLoadingProcess does not update it.
     */
    int SpareConsumeCount = 0;
    /**
     * Parallel lists that additional_spares fills in cursor order, so index i matches row i of
     * lv_addition_spares. The delete handler relies on this through getlist_Add_Description.
     */
    ArrayList<String> getlist_Add_Model = new ArrayList<>();
    ArrayList<String> getlist_Add_Module = new ArrayList<>();
    ArrayList<String> getlist_Add_Description = new ArrayList<>();
    ArrayList<String> getlist_Add_Qty  = new ArrayList<>();
    ArrayList<String> getlist_Add_SerialNo  = new ArrayList<>();
    ArrayList<String> getlist_Add_ItemCode  = new ArrayList<>();

    /**
     * Hold the fields of the last tbl_save_spareused row read by a cursor loop, or empty strings
     * when a query finds no rows.
     */
    public String strAddModel,strAddModuleName,strAddDesc,strAddSerialno,strAddQty,strAddItemcode,strAddTicketno;
    /**
     * The '^'-joined additional spares string passed as the second argument of onContinueClick. It
     * is rebuilt from an empty string each time it is computed.
     */
    public String strAddSpareItemVal = "";

    /**
     * Set in onCreateView only when the host activity implements the interface. The Next and No
     * Spare handlers call it without a check, so the host must implement it.
     */
    private NewSpareConsumeFragmentCallback mCallback;
    private Context mContext;
    private View mRootView;


    /**
     * Inflates the layout, wires the buttons and lists, opens the databases and fills both lists
     * for the docket. The request list is loaded once here, while additional_spares loads the
     * additional list here and again in onResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.test_spare, null);
        mContext = getActivity();
        if (getActivity() instanceof NewSpareConsumeFragmentCallback) {
            mCallback = (NewSpareConsumeFragmentCallback) getActivity();
        }
        btnNext = (Button) mRootView.findViewById(R.id.btnConsume);
        btnNoSpare = (Button) mRootView.findViewById(R.id.btnNoSpare);
        btnBack = (Button) mRootView.findViewById(R.id.btnBack);
        lvPartlist = (ListView) mRootView.findViewById(R.id.lvPartlist);
        lv_addition_spares = (ListView) mRootView.findViewById(R.id.lv_addition_spares);
        AddSpareLayout = (LinearLayout) mRootView.findViewById(R.id.AddSpareLayout);
        tvNoRecords = (TextView) mRootView.findViewById(R.id.norecordss);
        // The docket number is read from the host wizard's static field (see docketNo()). It must be
        // set before this view is created, because every query here filters on it.
        strDocketNo = docketNo();
        btnAdd=(Button)mRootView.findViewById(R.id.btn_add);
        // Opens AddSpare for this docket. Rows it saves show up when onResume calls
        // additional_spares after the return.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getContext(),AddSpare.class);
                i.putExtra("ticketNo",strDocketNo);
               startActivity(i);
            }
        });
        dbHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHelper.getReadableDatabase();
        // readdata ends up as the writable handle; the readable one from the previous line is
        // replaced straight away.
        readdata = dbHelper.getWritableDatabase();
        // pDB receives the server rows in SpareLoadingProcess, and syncDBAdapter stores the
        // choices made in the Next handler.
        pDB = new PendingDBAapter(mContext);
        pDB.open();
        syncDBAdapter = new SyncDBAdapter(mContext);
        syncDBAdapter.open();
        urls11=new UrlDetails();
        NAMESPACE = urls11.getNameSpace();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        guid = preferences.getString("GUID", "");
        // URL is the SOAP endpoint used by SpareLoadingProcess. Like guid, it falls back to an
        // empty string when the key is absent.
        URL = preferences.getString("URL_LINK", "");

        // The additional spares section stays visible only when the preference is exactly "yes".
        // "Yes", a missing key (read as an empty string) or any other value hides AddSpareLayout.
        additional_spares_val = preferences.getString("Additional_Spares", "");
        if(additional_spares_val.equals("yes"))
        {

        }
        else {
            AddSpareLayout.setVisibility(View.GONE);
        }

        // Enables nested scrolling on both lists so they work with a nested-scrolling parent in
        // the layout.
        ViewCompat.setNestedScrollingEnabled(lvPartlist, true);
        ViewCompat.setNestedScrollingEnabled(lv_addition_spares, true);

        //Load Pending List into Adapter...

        try {
            // Cleared first so the list holds only this docket's rows, even when the view is
            // created again for the same fragment instance.
            spareList.clear();
            Cursor  c = readdata.rawQuery("Select * from tbl_spare_request WHERE TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});
            c.moveToFirst();
            // Example: three request rows for the docket give SpareConsumeCount 3 and a filled
            // list. Zero rows take the else branch, which hides the list and shows the no-records
            // text.
            SpareConsumeCount = c.getCount();
            if(c.getCount()>0) {
                while (!c.isAfterLast()) {
                    String ticket = c.getString(c.getColumnIndex("TICKET_NO"));
                    String reqNo = c.getString(c.getColumnIndex("REQUEST_NO"));
                    String reqDate = c.getString(c.getColumnIndex("REQ_DATE"));
                    String partNo = c.getString(c.getColumnIndex("PART_NO"));
                    String partDesc = c.getString(c.getColumnIndex("PART_DES"));
                    String qty = c.getString(c.getColumnIndex("QTY"));
                    String serializedText = c.getString(c.getColumnIndex("SERIALIZED"));
                    String itemCode = c.getString(c.getColumnIndex("ITEM_CODE"));
                    String consumable = c.getString(c.getColumnIndex("CONSUMABLE"));
                    String inwardQty = c.getString(c.getColumnIndex("INWARD_QTY"));

                    // Each row starts with its flag false. The Next handler reads the consumed
                    // choice per position from SpareCosumeAdapter.selectedRadioBtn instead.
                    item = new DataModel(partNo, partDesc, serializedText, qty, itemCode, reqNo, consumable,inwardQty, false);

                    spareList.add(item);


                    c.moveToNext();
                }

                c.close();
                readdata.close();
                adapter = new SpareCosumeAdapter(mContext, spareList);
                lvPartlist.setAdapter(adapter);
                // Gives the list a fixed height equal to all its rows, so it shows them without
                // scrolling on its own.
                ListUtils.setDynamicHeight(lvPartlist);
                tvNoRecords.setVisibility(View.GONE);

            }
        else{
                lvPartlist.setAdapter(null);
                lvPartlist.setVisibility(View.GONE);

                tvNoRecords.setVisibility(View.VISIBLE);
                System.out.println("No records");
            }

        }catch (Exception e)
        {
            // A failed query is only printed, and the screen stays as far as it got. The finally
            // block still closes readdata.
            System.out.println("SQLite Db Exception "+e);
        }
        finally {
            readdata.close();
        }

        // Fills the additional list and reassigns readdata to a writable handle, which the
        // handlers below then use for their queries and deletes.
        additional_spares();
        lv_addition_spares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure want to remove this spare?");
                builder.setCancelable(false);
                // On OK, every row of this docket whose DESCS equals the trimmed description is
                // deleted, so two additional spares with the same description are removed
                // together. Cancel leaves the table unchanged.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // Only this ticket's spare with that description is removed.
                        // position maps to getlist_Add_Description because additional_spares fills
                        // that list in the same order as the adapter rows.
                        readdata.execSQL("Delete from tbl_save_spareused Where DESCS=? AND TICKET_NO=?", new Object[]{getlist_Add_Description.get(position).trim(), strDocketNo});
                        // Reloads the list so positions match getlist_Add_Description again once
                        // the row is gone.
                        NewSpareConsumeFragment.this.additional_spares();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();

            }
        });

        //Button Listener Events
        btnNext.setOnClickListener(new View.OnClickListener() {
            // Saves the choices and continues. With request rows, each row's radio text decides
            // the outcome: Not Attempted stops with an alert, text containing Yes adds the row to
            // the consumed string, and every row reached is saved with its text. Without request
            // rows, only additional spares are passed on.
            @Override
            public void onClick(View v) {
                StringBuilder builder = new StringBuilder("");
                // Runs before the loop, which then calls insertSaveSpareConsume once for each row
                // it reaches.
                syncDBAdapter.deleteSpareConsume();

                // Read only in the else branch, to check whether this docket has additional
                // spares.
                Cursor itemAdd  = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});

                if(SpareConsumeCount > 0) {
                ArrayList<DataModel> itemList = adapter.itemList;

                for (int i = 0; i < itemList.size(); i++) {

                    DataModel data = itemList.get(i);
                    // Selections live in a static list indexed by row position, so index i here
                    // must match row i of adapter.itemList.
                    String radioButtonSelectedText = SpareCosumeAdapter.selectedRadioBtn.get(i);

                    // A single "Not Attempted" row stops the handler with an alert. Rows before it
                    // have already been passed to insertSaveSpareConsume by then.
                    if (radioButtonSelectedText.contains("Not Attempted")) {

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle(getResources().getString(R.string.part_no)+ data.getPartNo());
                        builder1.setMessage(getResources().getString(R.string.please_select_consumed_button));
                        builder1.setCancelable(false);
                        builder1.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder1.show();
                        return;
                    }
                    else if(radioButtonSelectedText.contains("Yes")) {

                    // Example: request R1, part P1, description D1, item code I1, inward quantity
                    // 2, serialized Y and consumable N give "R1|P1|D1|I1|2|Y|N#". The field order
                    // differs from the argument order of insertSaveSpareConsume below.
                    builder.append(data.getReqNo() + "|" + data.getPartNo() + "|" + data.getPartDesc() + "|" + data.getItemCodeo()+"|"+data.getInwardQty()+"|"+data.getSerialized()+ "|" + data.getConsumable());
                    builder.append("#");
                    }

                    // Saved for every row reached, whatever its choice, with the radio text as the
                    // last argument. Rows whose text contains neither Not Attempted nor Yes are
                    // saved but left out of the consumed string.
                    syncDBAdapter.insertSaveSpareConsume(strDocketNo, data.getReqNo(), data.getPartNo(), data.getPartDesc(), data.getInwardQty(), data.getSerialized(), data.getItemCodeo(), data.getConsumable(), radioButtonSelectedText);

                    //Load Additional Spare Text
                    strAddSpareItemVal = "";
                    // Rebuilt from scratch on each pass of the outer loop, so the value after the
                    // last row is what reaches onContinueClick.
                    Cursor additem = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});
                    System.out.println("/n btnNext count " + additem.getCount());
                    if (additem.getCount() > 0) {
                        additem.moveToFirst();
                        while (!additem.isAfterLast()) {

                            Log.i("Partused Fragemnt", "btn Next Called");

                            strAddModuleName = additem.getString(additem.getColumnIndex("MODULE"));
                            strAddModel = additem.getString(additem.getColumnIndex("MODEL"));
                            strAddDesc = additem.getString(additem.getColumnIndex("DESCS"));
                            strAddSerialno = additem.getString(additem.getColumnIndex("SERIAL_NO"));
                            strAddQty = additem.getString(additem.getColumnIndex("QTY"));
                            strAddItemcode = additem.getString(additem.getColumnIndex("MODULE_CODE"));

                            // Example: two saved spares give "C1~Mod1~D1~S1~1^C2~Mod2~D2~S2~2^" in
                            // cursor order, each as module code, module, description, serial
                            // number and quantity. MODEL is read but not included.
                            strAddSpareItemVal = strAddSpareItemVal + strAddItemcode + "~" +strAddModuleName + "~" + strAddDesc + "~" + strAddSerialno + "~" + strAddQty+"^";

                            additem.moveToNext();
                        }
                    }
                    else {

                        strAddModel="";
                        strAddModuleName="";
                        strAddDesc="";
                        strAddSerialno="";
                        strAddQty="";
                        strAddItemcode="";

                        strAddSpareItemVal = "";
                    }
                    additem.close();

                    Log.i("Partused Fragemnt", "btn Next strSpareItemVal" + strAddSpareItemVal);

                    System.out.println("spare value peer = " + builder.toString());
                    System.out.println("spare value peer1 = " + strAddSpareItemVal);

                }
                // Once every row has its choice, the host gets the '#' string of the consumed
                // rows and the full additional-spares string.
                mCallback.onContinueClick(builder.toString(),strAddSpareItemVal);
            }else
                {
                    //Another way to pass addition spares
                    if(itemAdd.getCount()>0)
                    {
                        // Builds the same '^' string as the per-row path, but only once. The
                        // consumed string passed with it is empty because the docket has no
                        // request rows.
                        strAddSpareItemVal = "";
                        Cursor additem = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});
                        System.out.println("/n btnNext count " + additem.getCount());
                        if (additem.getCount() > 0) {
                            additem.moveToFirst();
                            while (!additem.isAfterLast()) {

                                Log.i("Partused Fragemnt", "btn Next Called");

                                strAddModuleName = additem.getString(additem.getColumnIndex("MODULE"));
                                strAddModel = additem.getString(additem.getColumnIndex("MODEL"));
                                strAddDesc = additem.getString(additem.getColumnIndex("DESCS"));
                                strAddSerialno = additem.getString(additem.getColumnIndex("SERIAL_NO"));
                                strAddQty = additem.getString(additem.getColumnIndex("QTY"));
                                strAddItemcode = additem.getString(additem.getColumnIndex("MODULE_CODE"));

                                strAddSpareItemVal = strAddSpareItemVal + strAddItemcode + "~" +strAddModuleName + "~" + strAddDesc + "~" + strAddSerialno + "~" + strAddQty+"^";

                                additem.moveToNext();
                            }
                        }
                        else {

                            strAddModel="";
                            strAddModuleName="";
                            strAddDesc="";
                            strAddSerialno="";
                            strAddQty="";
                            strAddItemcode="";

                            strAddSpareItemVal = "";
                        }
                        additem.close();
                        mCallback.onContinueClick("",strAddSpareItemVal);

                    }
                    else
                    {
                        // With no request rows and no additional spares, the host gets two empty
                        // strings.
                        mCallback.onContinueClick("","");
                    }


                }
            }
        });

        // clearItems only shows its confirm dialog and returns, so the back stack is popped
        // straight after without waiting for the answer.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItems();
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Continues with two empty strings without touching the database, so neither choices nor
        // additional spares are passed on from this button.
        btnNoSpare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, R.string.click_on_no_spare, Toast.LENGTH_LONG).show();
                mCallback.onContinueClick("","");

            }
        });

        return mRootView;
    }

    /**
     * Fetches the spare request list over SOAP and rewrites tbl_spare_request from it. execute
     * expects nine strings in this order: guid, date from, date to, call type, field, wild card,
     * field text, display calls and page number. Passing fewer makes the code inside the try
     * throw, which leaves the result null.
     */
    class SpareLoadingProcess extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogs;
        String pa;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(mContext);
            progressDialogs.setMessage(getResources().getString(R.string.please_wait));
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialogs.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null when building or sending the request throws. onPostExecute then fails to
            // parse it and ends in one of its catch blocks.
            String result = null;
            try {
                System.out.println("URL = " + URL);
                String numberOfPageSelected=params[0].trim();
                for (int i=0;i<params.length;i++)

                {
                    System.out.println("Pending "+params[i]);
                }
                System.out.println("Pending "+numberOfPageSelected);

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SPARE_REQ);

                request.addProperty("guid", params[0]);
                request.addProperty("CallDtFrom", params[1]);
                request.addProperty("CallDtTo", params[2]);
                request.addProperty("callType", params[3]);
                request.addProperty("Field", params[4]);
                request.addProperty("WildCard", params[5]);
                request.addProperty("FieldText", params[6]);
                request.addProperty("DisplayCalls", params[7]);
                request.addProperty("PageNo", params[8]);

                 // Kept as the page number sent with this request.
                 pa=params[8];

                // result is whatever string Connection.checkprogress returns; onPostExecute parses
                // it as a JSON object.
                result = new Connection().checkprogress(request,
                        SOAP_ACTION_SPARE_REQ, URL);

                System.out.println("pending list RESULT = " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Handles the reply. A MyPendingList array replaces the stored requests and rebuilds the
         * list, and an Exception value is shown in an alert. Parse and other errors dismiss the
         * dialog, and every failure except JSONException also shows a connection toast.
         */
        @Override
        protected void onPostExecute(String s) {

            try {

                JSONObject jMyJsonObject = new JSONObject(s);

                if (jMyJsonObject.has("MyPendingList")) {

                    // Cleared before filling so a second run does not append to the previous
                    // reply.
                    getlistTicketNo.clear();
                    getlistReqNo.clear();
                    getlistReqDate.clear();
                    getlistPartNo.clear();
                    getlistDescription.clear();
                    getlistQty.clear();
                    getlistSerialNo.clear();
                    getlistItemCode.clear();

                    JSONArray GoodOrdArray = jMyJsonObject.getJSONArray("MyPendingList");

                    // Each element needs all eight keys. A missing key throws JSONException, which
                    // skips the table rewrite below.
                    for (int i = 0; i < GoodOrdArray.length(); i++) {
                        JSONObject c = GoodOrdArray.getJSONObject(i);

                        getlistTicketNo.add(c.getString("TicketNo"));
                        getlistReqNo.add(c.getString("RequestNo"));
                        getlistReqDate.add(c.getString("RequestDate"));
                        getlistPartNo.add(c.getString("PartNo"));
                        getlistDescription.add(c.getString("PartDescription"));
                        getlistQty.add(c.getString("Quantity"));
                        getlistSerialNo.add(c.getString("Serialized"));
                        getlistItemCode.add(c.getString("Itemcode"));

                    }

                    //Load Pending List into Database....
                    dbHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                    // Removes every row of tbl_spare_request, for all dockets, before the whole
                    // reply is inserted. Only this docket's rows are read back below.
                    readableDatabase.execSQL("DELETE FROM tbl_spare_request");
                    System.out.println("DB Delete Called");

                    for (int i = 0; i < getlistReqNo.size(); i++) {

                        // The two trailing arguments are passed as empty strings.
                        pDB.insertSpareEntry(getlistTicketNo.get(i), getlistReqNo.get(i), getlistReqDate.get(i), getlistPartNo.get(i), getlistDescription.get(i), getlistQty.get(i),
                                getlistSerialNo.get(i), getlistItemCode.get(i), "", "");
                    }
                    // The lists are emptied and refilled from the table, so they end up holding
                    // only this docket's rows in the same order as spareList.
                    getlistTicketNo.clear();
                    getlistReqNo.clear();
                    getlistReqDate.clear();
                    getlistPartNo.clear();
                    getlistDescription.clear();
                    getlistQty.clear();
                    getlistSerialNo.clear();
                    getlistItemCode.clear();
                    spareList.clear();

                    Cursor c = readableDatabase.rawQuery("Select * from tbl_spare_request WHERE TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String ticket = c.getString(c.getColumnIndex("TICKET_NO"));
                        String reqNo = c.getString(c.getColumnIndex("REQUEST_NO"));
                        String reqDate = c.getString(c.getColumnIndex("REQ_DATE"));
                        String partNo = c.getString(c.getColumnIndex("PART_NO"));
                        String partDesc = c.getString(c.getColumnIndex("PART_DES"));
                        String qty = c.getString(c.getColumnIndex("QTY"));
                        String serializedText = c.getString(c.getColumnIndex("SERIALIZED"));
                        String itemCode = c.getString(c.getColumnIndex("ITEM_CODE"));
                        String consumable = c.getString(c.getColumnIndex("CONSUMABLE"));
                        String inwardQty = c.getString(c.getColumnIndex("INWARD_QTY"));

                        item = new DataModel(partNo, partDesc, serializedText, qty, itemCode, reqNo,consumable,inwardQty, false);

                        spareList.add(item);
                        getlistTicketNo.add(ticket);
                        getlistReqNo.add(reqNo);
                        getlistReqDate.add(reqDate);
                        getlistPartNo.add(partNo);
                        getlistDescription.add(partDesc);
                        getlistQty.add(qty);
                        getlistSerialNo.add(serializedText);
                        getlistItemCode.add(itemCode);

                        c.moveToNext();
                    }

                    c.close();
                    readableDatabase.close();

                    // SpareConsumeCount is not changed here, so the Next handler still uses the
                    // count found in onCreateView.
                    adapter = new SpareCosumeAdapter(mContext, spareList);
                    lvPartlist.setAdapter(adapter);
                    ListUtils.setDynamicHeight(lvPartlist);
                    readableDatabase.close();
                    progressDialogs.dismiss();
                } else if (jMyJsonObject.has("Exception")) {

                    String ExceptionValue = jMyJsonObject.getString("Exception");

                    // Messages are compared exactly; any text other than the two handled ones goes
                    // to the generic alert.
                    if (ExceptionValue.equals("No Records to Display")) {

                        lvPartlist.setAdapter(null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(ExceptionValue);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }else if (ExceptionValue.equals("Invalid Session")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(ExceptionValue);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // CLEAR_TOP with the finishingallact extra opens the login screen.
                                // The stored GUID is then emptied with commit, which writes
                                // synchronously.
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishingallact", "yes");

                                startActivity(intent);
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                                editor.putString("GUID", "");
                                editor.commit();
                            }
                        });
                        builder.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(ExceptionValue);
                        builder.setCancelable(false);
                        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    progressDialogs.dismiss();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                progressDialogs.dismiss();

            } catch (NullPointerException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(mContext,R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(mContext,R.string.couldn_connect_to_server, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Asks before deleting every additional spare saved for this docket. With none saved, it shows
     * a toast with the no-data text followed by the docket number. The list on screen is not
     * reloaded here.
     */
    public void clearItems() {
        try {

            Cursor  c = readdata.rawQuery("Select * from tbl_save_spareused WHERE TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});
            c.moveToFirst();
            if(c.getCount()>0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.Are_u_sure_want_clear_spare_items);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readdata.execSQL("Delete from tbl_save_spareused Where TICKET_NO=?", new Object[]{String.valueOf(strDocketNo)});
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

            }  else {
                Toast.makeText(mContext, getResources().getString(R.string.no_data)+ strDocketNo, Toast.LENGTH_SHORT).show();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads this docket's tbl_save_spareused rows into the getlist_Add lists and shows them
     * through NewPartsUsedAdapter, or detaches the adapter when there are none. It reassigns
     * readdata to a writable handle on each call, and any exception is printed and ignored.
     */
    public void additional_spares() {
        try {
            readdata = dbHelper.getWritableDatabase();
            Cursor cursor = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?", new String[]{String.valueOf(strDocketNo)});

            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();
                // Cleared only when rows exist; the lists are then rebuilt in cursor order to
                // match the adapter positions.
                getlist_Add_Module.clear();
                getlist_Add_Model.clear();
                getlist_Add_Description.clear();
                getlist_Add_SerialNo.clear();
                getlist_Add_Qty.clear();
                getlist_Add_ItemCode.clear();

                while (!cursor.isAfterLast()) {

                    strAddModuleName = cursor.getString(cursor.getColumnIndex("MODULE"));
                    strAddModel = cursor.getString(cursor.getColumnIndex("MODEL"));
                    strAddDesc = cursor.getString(cursor.getColumnIndex("DESCS"));
                    strAddSerialno = cursor.getString(cursor.getColumnIndex("SERIAL_NO"));
                    strAddQty = cursor.getString(cursor.getColumnIndex("QTY"));
                    strAddItemcode = cursor.getString(cursor.getColumnIndex("MODULE_CODE"));

                    getlist_Add_Module.add(strAddModuleName);
                    getlist_Add_Description.add(strAddDesc);
                    getlist_Add_SerialNo.add(strAddSerialno);
                    getlist_Add_Qty.add(strAddQty);
                    getlist_Add_ItemCode.add(strAddItemcode);
                    cursor.moveToNext();
                }

                // Builds one map per spare, keyed by the KEY_ADD constants. The adapter is
                // recreated on each pass over the same list, so the last one holds every row.
                ArrayList<HashMap<String, String>> parsUsedItemList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < getlist_Add_Module.size(); i++) {

                    HashMap<String, String> pardData = new HashMap<String, String>();
                    pardData.put(KEY_ADD_MODULE,getlist_Add_Module.get(i));
                    pardData.put(KEY_ADD_DESCRIPTION, getlist_Add_Description.get(i));
                    pardData.put(KEY_ADD_QTY, getlist_Add_Qty.get(i));
                    pardData.put(KEY_ADD_SERIALNO, getlist_Add_SerialNo.get(i));
                    parsUsedItemList.add(pardData);
                    System.out.println("/n Offline " + parsUsedItemList);

                    newPartsUsedAdapter = new NewPartsUsedAdapter(mContext, parsUsedItemList);
                }

                lv_addition_spares.setAdapter(newPartsUsedAdapter);
                ListUtils.setDynamicHeight(lv_addition_spares);
                newPartsUsedAdapter.notifyDataSetChanged();

            }else{
                // No rows: the last-row fields are emptied and the list is detached so nothing
                // shows.
                strAddModel="";
                strAddModuleName="";
                strAddDesc="";
                strAddSerialno="";
                strAddQty="";
                strAddItemcode="";
                lv_addition_spares.setAdapter(null);
                newPartsUsedAdapter.notifyDataSetChanged();
            }

            cursor.close();

        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fixes a ListView's height to the sum of its rows, so the list shows all of them without
     * scrolling on its own.
     */
    public  static class ListUtils {
        public static void setDynamicHeight(ListView listView) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            // Each row is built from the adapter and measured with no height limit, so it reports
            // its natural height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                view = listAdapter.getView(i, null, listView);
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three rows of 100 px each with a 2 px divider give 300 + 2 × 2 = 304 px,
            // since dividers sit only between rows.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Shows message in a non-cancelable dialog whose single OK button just closes it.
     */
    public void AlertMessage(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Reloads the additional list each time the fragment resumes, which picks up spares saved by
     * AddSpare.
     */
    @Override
    public void onResume() {
        super.onResume();
        additional_spares();
    }

    /**
     * Reads the host activity's static docket number at call time. onCreateView copies it into
     * strDocketNo once, so this instance keeps that value.
     */
    String docketNo() {
        return NewCallClose_Activity.mDocketNo;
    }

    /**
     * Implemented by the host activity. values is the '#'-terminated string of consumed request
     * rows or empty; sitem_spare is the '^'-terminated additional spares string or empty.
     */
    public interface NewSpareConsumeFragmentCallback {
        public void onContinueClick(String values,String sitem_spare);
    }

}
