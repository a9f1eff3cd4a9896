/*
 * Builds the list of spare parts and hands the part the user picks to the entry form. onCreate
 * checks connectivity. Online it runs LoadingProcess, which calls the ItemMappingToMobile SOAP
 * method off the main thread, then on the main thread refills the lists, rewrites tbl_parts and
 * sets a new adapter. Offline it reads tbl_parts through offlineLoad. The filter box queries
 * tbl_parts on every keystroke, so after an online load it searches the freshly written cache. A
 * row tap starts AddSpareActivity with request 101, and a RESULT_OK reply closes this screen too.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obnedor.apparcrm.adapter.AddSpareAdapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UrlDetails;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Lists spare parts so one can be picked and added to the ticket passed in as "ticketNo". Online,
 * it fetches the item master over SOAP and replaces the local tbl_parts cache. Offline, when that
 * fetch fails, or while filtering, it reads tbl_parts. The five lists run in parallel: index i in
 * each one describes the same part, and row i of the list view maps to that index.
 */
public class AddSpare extends Activity {
    /**
     * Opened once in onCreate and reused by the filter and offlineLoad; the second getter call in
     * onCreate is the one that leaves its handle here.
     */
    SQLiteDatabase readdata;
    DatabaseHelper dbHeplper;
    UrlDetails urls11;
    /**
     * Opened in onCreate and used in onPostExecute to write each fetched part back into tbl_parts.
     */
    SyncDBAdapter syncDBAdapter;
    private static String SOAP_ACTION_ITEMMAPPING = "Synergy.CRM/ItemMappingToMobile";
    private static String METHOD_NAME_MAPPING = "ItemMappingToMobile";
    private static String NAMESPACE;
    /**
     * Static, so when the URL_LINK preference is empty it keeps whatever an earlier instance of
     * this screen set.
     */
    private static String URL;
    ConnectionDetector cd;
    ListView mListView;
    EditText etModule;
    ArrayList<String> listModel = new ArrayList<String>();
    ArrayList<String> listModuleCode = new ArrayList<String>();
    ArrayList<String> listModule = new ArrayList<String>();
    ArrayList<String> listDescription = new ArrayList<String>();
    ArrayList<String> listImageUri = new ArrayList<String>();
    /**
     * Scratch values for the cursor row being read; only the lists keep them once the loop moves
     * on.
     */
    String strModule, strModel, strDesc, strImgurl, strItemCode, strTicketNo;
    /**
     * Keys of the row maps that are built from the lists and handed to AddSpareAdapter.
     */
    public static final String KEY_MODULE = "mModule";
    public static final String KEY_MODULE_CODE = "mModulecode";
    public static final String KEY_MODEL = "mModel";
    public static final String KEY_DESCRIPTION = "mDesc";
    public static final String KEY_IMAGE = "mImage";
    Boolean isInternetPresent = false;
    Boolean filter = false;
    AddSpareAdapter adapter;
    /**
     * Created in LoadingProcess.onPreExecute, and dismissed at the end of onPostExecute or in
     * onDestroy.
     */
    ProgressDialog progressDialogs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spare_add_activity);
        etModule = (EditText) findViewById(R.id.etModuleName);
        mListView = (ListView) findViewById(R.id.addPartlistview);
        // Not used here except to be passed on unchanged to AddSpareActivity as "TicketNo".
        strTicketNo = getIntent().getStringExtra("ticketNo");
        urls11 = new UrlDetails();
        NAMESPACE = urls11.getNameSpace();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String URLLINK = sp.getString("URL_LINK", "");
        // Only a non-empty saved link replaces the SOAP endpoint.
        if (!URLLINK.equalsIgnoreCase("")) {
            URL = URLLINK;
        }

        cd = new ConnectionDetector(getApplicationContext());
        dbHeplper = new DatabaseHelper(com.obnedor.apparcrm.AddSpare.this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        // read Database
        readdata = dbHeplper.getReadableDatabase();
        // write Database
        readdata = dbHeplper.getWritableDatabase();

        syncDBAdapter = new SyncDBAdapter(AddSpare.this);
        syncDBAdapter.open();
        // This check only decides which first load runs. A network that is up but a server that
        // fails still ends in offlineLoad, through the catch in onPostExecute.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new LoadingProcess().execute();
        } else {
            Toast.makeText(getApplicationContext(), R.string.could_not_connect_to_server_please_verify_internet_connectivity, Toast.LENGTH_LONG).show();
            //load from database
            offlineLoad();

        }
        // The position is used directly as the index into the lists. This holds because each load
        // and each filter rebuilds the lists and the adapter together, and a search with no match
        // changes neither.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Intent intent = new Intent(com.obnedor.apparcrm.AddSpare.this, com.obnedor.apparcrm.AddSpareActivity.class);
                    intent.putExtra("TicketNo", strTicketNo);
                    intent.putExtra("Module", listModule.get(position).toString());
                    intent.putExtra("Description", listDescription.get(position).toString());
                    intent.putExtra("ImageURL", listImageUri.get(position).toString());
                    intent.putExtra("ModuleCode", listModuleCode.get(position).toString());
                    // Request code 101 is matched in onActivityResult below.
                    startActivityForResult(intent, 101);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        etModule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    Cursor readPartlist = null;
                    // Text that is blank or only whitespace lists the whole cache again.
                    if (s.toString().trim().equals("")) {
                        readPartlist = readdata.rawQuery("Select * from tbl_parts", null);
                    } else {
                        // A distinct query with a substring match on MODULE. For example, typing "
                        // pump " searches MODULE LIKE '%pump%'. The text is a bound argument, so
                        // quotes in it are not read as SQL, but a typed % or _ still acts as a
                        // wildcard.
                        readPartlist = readdata.query(true, "tbl_parts", null, "MODULE LIKE ?", new String[]{"%" + s.toString().trim() + "%"}, null, null, null, null);
                        System.out.println(" readdata qry called filter ");
                    }
                    System.out.println(" readPartlist.getCount() " + readPartlist.getCount());
                    // With no match, the lists and the list view keep their previous rows, and
                    // only the toast reports it.
                    if (readPartlist.getCount() > 0) {

                        listModule.clear();
                        listModel.clear();
                        listDescription.clear();
                        listImageUri.clear();
                        listModuleCode.clear();
                        readPartlist.moveToFirst();
                        while (!readPartlist.isAfterLast()) {
                            strModule = readPartlist.getString(readPartlist.getColumnIndex("MODULE"));
                            strDesc = readPartlist.getString(readPartlist.getColumnIndex("DESCRIPTION"));
                            strImgurl = readPartlist.getString(readPartlist.getColumnIndex("IMG_DIR"));
                            strItemCode = readPartlist.getString(readPartlist.getColumnIndex("MODULE_CODE"));
                            listModule.add(strModule);
                            // Model is blank for rows read from the cache; the online load fills
                            // in "model" instead.
                            listModel.add("");
                            listDescription.add(strDesc);
                            listImageUri.add(strImgurl);
                            listModuleCode.add(strItemCode);
                            readPartlist.moveToNext();

                        }
                        System.out.println(" listModule.getCount() " + listModule.size());
                        ArrayList<HashMap<String, String>> partitem = new ArrayList<HashMap<String, String>>();


                        for (int i = 0; i < listModule.size(); i++) {

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put(com.obnedor.apparcrm.AddSpare.KEY_MODULE, listModule.get(i));
                            map.put(com.obnedor.apparcrm.AddSpare.KEY_MODEL, listModel.get(i));
                            map.put(com.obnedor.apparcrm.AddSpare.KEY_DESCRIPTION, listDescription.get(i));
                            map.put(com.obnedor.apparcrm.AddSpare.KEY_IMAGE, listImageUri.get(i));
                            partitem.add(map);
                            System.out.println(" KEY_MODULE" + listModule.get(i));
                            System.out.println(" KEY_DESCRIPTION " + listDescription.get(i));
                            System.out.println(" lKEY_IMAGE " + listImageUri.get(i));
                            // Every pass builds an adapter over the same partitem list, and the
                            // one from the last pass is kept.
                            adapter = new AddSpareAdapter(AddSpare.this, partitem);
                        }


                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();


                    } else {
                        Toast.makeText(AddSpare.this, R.string.no_data, Toast.LENGTH_SHORT).show();
                    }
                    readPartlist.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (turned or finished) loses its dialog with the
        // window; the dismiss in onPostExecute then does nothing.
        if (progressDialogs != null) {
            progressDialogs.dismiss();
        }
    }

    /**
     * Fetches the item master in the background and applies it on the main thread. onPreExecute,
     * doInBackground and onPostExecute run in that order.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        String pa;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(AddSpare.this);
            progressDialogs.setMessage(getResources().getString(R.string.please_wait));
            // Not cancelable, so the screen stays blocked until onPostExecute or onDestroy
            // dismisses the dialog.
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the call throws. The JSON parse in onPostExecute then fails and is
            // caught there, as it is for the error text a failed call returns.
            String stringresponse = null;

            try {
                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME_MAPPING);
                Connection conn = new Connection();
                // The reply is parsed in onPostExecute as a JSON object that holds either
                // ItemMaster or Exception.
                stringresponse = conn.checkprogress(soapObject, SOAP_ACTION_ITEMMAPPING, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return stringresponse;
        }

        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);

            try {
                JSONObject jsnresponse = new JSONObject(response);
                // If neither key is present, the lists, cache and view stay as they were and only
                // the dialog is dismissed.
                if (jsnresponse.has("ItemMaster")) {
                    ArrayList<HashMap<String, String>> partitem;
                    JSONArray postData = jsnresponse.getJSONArray("ItemMaster");
                    listModel.clear();
                    listModuleCode.clear();
                    listModule.clear();
                    listDescription.clear();
                    listImageUri.clear();
                    // getString throws for a missing field, and that lands in the catch. The lists
                    // may then hold a partial batch until offlineLoad refills them from the cache,
                    // which has not been touched yet.
                    for (int i = 0; i < postData.length(); i++) {
                        JSONObject jsonobject = postData.getJSONObject(i);
                        listModule.add(jsonobject.getString("ModuleName"));
                        listModel.add("model");
                        listModuleCode.add(jsonobject.getString("ItemMapCode"));
                        listDescription.add(jsonobject.getString("Description"));
                        listImageUri.add(jsonobject.getString("ImagePath"));
                    }
                    // The cache is cleared only after the whole array has parsed, so a reply that
                    // fails to parse never empties it.
                    dbHeplper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                    dbHeplper.getReadableDatabase().execSQL("DELETE FROM tbl_parts");
                    System.out.println("DB Delete Called");

                    for (int i = 0; i < listModule.size(); i++) {
                        System.out.println("Item Code = " + listModuleCode.get(i));
                        // Each part is stored with its item code, name, the "model" placeholder,
                        // description and image path.
                        syncDBAdapter.insertPartlist(listModuleCode.get(i), listModule.get(i), listModel.get(i), listDescription.get(i), listImageUri.get(i));
                    }

                    partitem = new ArrayList<HashMap<String, String>>();

                    // Looping over listModel works because it has the same length as the other
                    // four lists.
                    for (int j = 0; j < listModel.size(); j++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(com.obnedor.apparcrm.AddSpare.KEY_MODULE, listModule.get(j));
                        map.put(com.obnedor.apparcrm.AddSpare.KEY_MODEL, listModel.get(j));
                        map.put(com.obnedor.apparcrm.AddSpare.KEY_DESCRIPTION, listDescription.get(j));
                        map.put(com.obnedor.apparcrm.AddSpare.KEY_IMAGE, listImageUri.get(j));

                        partitem.add(map);
                        System.out.println("/n Offline " + partitem);
                        adapter = new AddSpareAdapter(AddSpare.this, partitem);
                    }
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (jsnresponse.has("Exception")) {
                    String strExcep = jsnresponse.getString("Exception");
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(AddSpare.this);
                    alertdialog.setMessage(strExcep);
                    alertdialog.setCancelable(false);
                    alertdialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertdialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // No item master came back: as offline, the cached parts are listed.
                Toast.makeText(getApplicationContext(), R.string.could_not_connect_to_server_please_verify_internet_connectivity, Toast.LENGTH_LONG).show();
                offlineLoad();
            }

            // Reached on every path, including after the catch has run offlineLoad.
            progressDialogs.dismiss();
        }
    }

    /**
     * Fills the lists and the view from the whole tbl_parts cache, with the same steps as the
     * filter uses for blank text. An empty table only shows the no-data toast and keeps whatever
     * was listed before.
     */
    public void offlineLoad() {
        try {
            Cursor readPartlist = readdata.rawQuery("Select * from tbl_parts", null);
            System.out.println(" readPartlist.getCount() " + readPartlist.getCount());

            if (readPartlist.getCount() > 0) {
                listModule.clear();
                listModel.clear();
                listDescription.clear();
                listImageUri.clear();
                listModuleCode.clear();
                readPartlist.moveToFirst();
                while (!readPartlist.isAfterLast()) {
                    strModule = readPartlist.getString(readPartlist.getColumnIndex("MODULE"));
                    strDesc = readPartlist.getString(readPartlist.getColumnIndex("DESCRIPTION"));
                    strImgurl = readPartlist.getString(readPartlist.getColumnIndex("IMG_DIR"));
                    strItemCode = readPartlist.getString(readPartlist.getColumnIndex("MODULE_CODE"));
                    listModule.add(strModule);
                    listModel.add("");
                    listDescription.add(strDesc);
                    listImageUri.add(strImgurl);
                    listModuleCode.add(strItemCode);
                    readPartlist.moveToNext();

                }
                System.out.println(" listModule.getCount() " + listModule.size());
                ArrayList<HashMap<String, String>> partitem = new ArrayList<HashMap<String, String>>();


                for (int i = 0; i < listModule.size(); i++) {

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put(com.obnedor.apparcrm.AddSpare.KEY_MODULE, listModule.get(i));
                    map.put(com.obnedor.apparcrm.AddSpare.KEY_MODEL, listModel.get(i));
                    map.put(com.obnedor.apparcrm.AddSpare.KEY_DESCRIPTION, listDescription.get(i));
                    map.put(com.obnedor.apparcrm.AddSpare.KEY_IMAGE, listImageUri.get(i));
                    partitem.add(map);
                    System.out.println(" KEY_MODULE" + listModule.get(i));
                    System.out.println(" KEY_DESCRIPTION " + listDescription.get(i));
                    System.out.println(" lKEY_IMAGE " + listImageUri.get(i));
                    adapter = new AddSpareAdapter(AddSpare.this, partitem);
                }


                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            } else {
                Toast.makeText(AddSpare.this, R.string.no_data, Toast.LENGTH_SHORT).show();
            }
            readPartlist.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // AddSpareActivity returns RESULT_OK only after a part is saved, so the picker closes
            // along with it. Cancel or back leaves the picker open for another choice.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
