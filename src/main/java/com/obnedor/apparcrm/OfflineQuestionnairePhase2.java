/*
 * Shows the questionnaire's mandatory questions, each with a comment box, and saves the typed
 * comments into tbl_ans_questionnaire in the local SQLite database. The screen then checks whether
 * tbl_file_attached has a row for the docket, and it lets the user attach images from the camera
 * or the gallery. The "ans_values" extra picks the mode. When it is absent, FetchDatabaseRecords
 * loads the questions into questionCodes and Questions, and createUI builds one label list and one
 * EditText list that share those indexes; the submit handler reads them by the same index. When it
 * is present, no questions load and submit only checks for attachments. Each attachment adds a
 * tbl_file_attached row and starts AttachmentSendingService.
 */
package com.obnedor.apparcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.ConnectionDetector;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.UtilitiesforQuestionnaireOnly;
import com.obnedor.apparcrm.utilities.FinishAllActivity;
import com.obnedor.apparcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen the back key cannot leave. It closes only through finish(), which runs from a dialog
 * button after a save or when a permission is denied.
 */
public class OfflineQuestionnairePhase2 extends Activity {
    /**
     * Request code for the gallery chooser. onActivityResult uses it to tell a picked image from a
     * camera shot.
     */
    private static final int SELECT_PICTURE = 1;
    final String TAG = "Offline2";
    /**
     * Request code for the camera intent. It is checked with RESULT_OK before the captured file's
     * path is looked up.
     */
    private static final int CAMERA_REQUEST = 1888;
    TextView tvSrnumber, tvQuestions;
    TableRow tbRow;
    EditText etComments;
    TableLayout mainTable;
    Button submitButton,Capture;
    DatabaseHelper dbHeplper;
    /**
     * Set to the writable database in onCreate. The comment updates, the attachment inserts and
     * every query in this class use it.
     */
    SQLiteDatabase readdata;
    ConnectionDetector cd;
    SyncDBAdapter syncDBAdapter;
    private static final String COLUMN_SRNO = "SRNO";
    private static final String COLUMN_QUESTION = "QUESTION";
    private static final String COLUMN_QUESTION_CODE = "QUESTION_CODE";

    String uniqueId;
    String atmID, docketNumber;
    String isCameraImage;
    String pageno;
    String type;
    /**
     * latis and longis stay empty until a last known GPS or network location is found. If neither
     * provider has one, they keep their previous values.
     */
    String capturedImageFilePath,latis="",longis="";
    LocationManager locationManager;
    /**
     * Null means the questions must be loaded and commented; any non-null value skips loading and
     * makes submit only check for attachments.
     */
    String answer_values = null;
    /**
     * The camera writes into this MediaStore Uri, so it must survive until onActivityResult.
     * onSaveInstanceState and onRestoreInstanceState keep it across recreation.
     */
    Uri mCapturedImageURI;
    Typeface font_face_normal;
    Typeface font_face_bold;
    boolean isInternetPresent;
    String guid, uname;
    String networkStatus;
    String traceUsing;
    String visitDateTime;
    String question_type;


    //  Request code fro multiple permission
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    /**
     * Not filled or read anywhere in this class; question codes go into questionCodes instead.
     */
    ArrayList<String> srNo = new ArrayList<String>();
    /**
     * Filled in step with Questions by doInBackground, so index i of both lists describes the same
     * database row.
     */
    ArrayList<String>  questionCodes = new ArrayList<String>();
    ArrayList<String> Questions = new ArrayList<String>();
    /**
     * createUI adds one view per question to each of these three lists at the same index as
     * questionCodes. Submit relies on that pairing to match a comment box with its label and code.
     */
    List<TextView> listQuestions = new ArrayList<TextView>();
    List<TextView> listSrNo = new ArrayList<TextView>();
    List<EditText> listComments = new ArrayList<EditText>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_phase_2);
        FinishAllActivity.finishActivity.add(OfflineQuestionnairePhase2.this);
        mainTable = findViewById(R.id.mainTable2);
        font_face_bold = Typeface.createFromAsset(getAssets(), "fonts/Trebuchet MS Bold.ttf");
        font_face_normal = Typeface.createFromAsset(getAssets(), "fonts/Trebuchet MS.ttf");
        // The lists are fields of the instance, and each clear runs before anything is added in
        // onCreate.
        Questions.clear();
        questionCodes.clear();
        listComments.clear();
        listQuestions.clear();
        listSrNo.clear();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(OfflineQuestionnairePhase2.this);
        // Both values default to an empty string when the preferences hold no entry.
        guid = settings.getString("GUID", "");
        uname = settings.getString("Username", "");
        syncDBAdapter = new SyncDBAdapter(this);
        // The adapter must be open before deleteAllAnswers runs, either after a save with
        // attachments or in onDestroy.
        syncDBAdapter.open();
        dbHeplper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();
        // Runtime permission requests only apply from API 23; earlier versions grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions(); // for Permissions
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If GPS is off, a separate GPSDialog activity is started. onResume repeats the same check
        // each time the screen comes back.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        cd = new ConnectionDetector(getApplicationContext());
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Every extra may be null. docketNumber then reaches the attachment queries as the text
        // "null" through String.valueOf.
        pageno = getIntent().getStringExtra("pageno");
        atmID = getIntent().getStringExtra("atmID");
        docketNumber = getIntent().getStringExtra("DocketNo");
        visitDateTime = getIntent().getStringExtra("visitDateTime");
        question_type = getIntent().getStringExtra("questionType");
        Log.i(TAG, "Visit Date " + visitDateTime);
        Capture = (Button) findViewById(R.id.btnCapture);
        answer_values = getIntent().getStringExtra("ans_values");
        // Only the null case loads questions; otherwise the table stays empty and the lists stay
        // empty.
        if (answer_values == null) {
            Log.e(TAG, "Answer has no values " + answer_values);
            new FetchDatabaseRecords().execute();
        } else {
            Log.e(TAG, "Answer has values " + answer_values);
        }
        submitButton = (Button) findViewById(R.id.ButtonSaveQuestions2);
        submitButton.setOnClickListener(new View.OnClickListener() {

            // In question mode, each comment is checked and written in order, and updateToServer
            // runs only after every row passes. In the other mode, location and network status are
            // read, and then the attachment check runs.
            public void onClick(View v) {
                if (answer_values == null) {

                       // If createUI built no rows, this loop does nothing and submit goes
                       // straight to updateToServer.
                       for (int i = 0; i < listSrNo.size(); i++) {
                           if (listComments.get(i).getText().toString().trim().equals("")) {
                               // The label is the code plus ".", and replace removes every dot. A
                               // label "4." is shown as "4", and "1.2." would be shown as "12".
                               showAlert("Please Enter Comments for the Question: " + listSrNo.get(i).getText().toString().trim().replace(".", ""));
                               return;
                           }else if(!listComments.get(i).getText().toString().trim().matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*")||
                                   listComments.get(i).getText().toString().trim().contains("delete")||
                                   listComments.get(i).getText().toString().trim().contains("select")||
                                   listComments.get(i).getText().toString().trim().contains("truncate")||
                                   listComments.get(i).getText().toString().trim().contains("having")||
                                   listComments.get(i).getText().toString().trim().contains("http")||
                                   listComments.get(i).getText().toString().trim().contains("www")){
                               showAlert("Comments has Special Character for the Question: "  + listSrNo.get(i).getText().toString().trim().replace(".", ""));
                               return;
                           }else {
                               ContentValues values = new ContentValues();
                               values.put("COMMENTS", listComments.get(i).getText().toString().trim());
                               // Rows before a failing one are already written, because the loop
                               // returns at the first bad comment without undoing earlier updates.
                               // The row is the one of this question's code; createUI shows that
                               // code with "." after it at the same index.
                               readdata.update("tbl_ans_questionnaire", values,
                                       "QUESTION_CODE=?", new String[]{questionCodes.get(i)});
                           }
                       }

                    updateToServer();
                } else {
                    // GPS is tried first and the network provider only when GPS has no last fix.
                    // traceUsing records which provider gave the coordinates.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        traceUsing = "GPS";
                        latis = Double.toString(location.getLatitude());
                        longis = Double.toString(location.getLongitude());

                    } else {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            traceUsing = "NetWork";
                            latis = Double.toString(location.getLatitude());
                            longis = Double.toString(location.getLongitude());
                        }
                    }
                    // networkStatus comes from ConnectionDetector's result at the moment of the
                    // tap.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        networkStatus = "Online";
                    } else {
                        networkStatus = "Offline";
                    }
                    try {
                        // A row for this ticket in tbl_file_attached counts as having an
                        // attachment. onActivityResult inserts those rows.
                        final Cursor cursor = readdata.rawQuery("Select * from tbl_file_attached Where TICKET_NUMBER=?", new String[]{String.valueOf(docketNumber)});
                        cursor.moveToFirst();
                        int count = cursor.getCount();
                        if (count > 0) {
                            // Disabling submit stops a second tap while the dialog is open.
                            submitButton.setEnabled(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
                            builder.setMessage("Saved Successfully");
                            builder.setCancelable(false);
                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The upload service starts only when OK is tapped, and the
                                    // screen then closes.
                                    startService(new Intent(OfflineQuestionnairePhase2.this, AttachmentSendingService.class));
                                    finish();
                                }
                            });
                            builder.show();
                            cursor.close();
                            // The answers are deleted right after the dialog is shown, before the
                            // user taps OK. This deletion runs only in the branch where an
                            // attachment exists.
                            syncDBAdapter.deleteAllAnswers();
                        } else {
                            cursor.close();
                            AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
                            builder.setMessage("No Attachment(s) against this call.");
                            builder.setCancelable(false);
                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Capture.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The same two-choice chooser is rebuilt in onActivityResult when the user asks to
                // add another image.
                final CharSequence[] items = {"Capture", "Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
                builder.setTitle("Upload Options");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The == test compares references; it matches because items holds the very
                        // same string literals it is compared with.
                        if (items[item] == "Capture") {
                            // An empty MediaStore entry is inserted first, so the camera app has a
                            // Uri to write the full-size image into.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                            mCapturedImageURI = getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            startActivityForResult(intent, CAMERA_REQUEST);
                        } else if (items[item] == "Gallery") {

                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Reads every row of tbl_ans_questionnaire, not only the mandatory ones shown. It joins them
     * as code|answers|comments with "^" after each row. Two rows Q1,Yes,ok and Q2,No,fine give
     * "Q1|Yes|ok^Q2|No|fine^". A null column becomes the text "null" through string concatenation.
     * It then refreshes location and network status and runs the same attachment check as the
     * submit handler's other mode.
     */
    private void updateToServer() {
        try {
            String concatAnswers = "";
            String query = "SELECT QUESTION_CODE,ANSWERS,COMMENTS from tbl_ans_questionnaire";
            Log.e("QUESTIONNAIRE2", "QUERY -- " + query);
            Cursor cursor = readdata.rawQuery(query, null);
            Log.e(TAG, "fetchData Count : " + cursor.getCount());
            cursor.moveToFirst();
            // An empty table leaves the cursor after the last row at once, so concatAnswers stays
            // "".
            while (cursor.isAfterLast() == false) {
                concatAnswers+= cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_CODE)) + "|"
                        + cursor.getString(cursor.getColumnIndex("ANSWERS")) + "|"
                        + cursor.getString(cursor.getColumnIndex("COMMENTS")) + "^";
                cursor.moveToNext();
            }
            cursor.close();
            Log.e(TAG, "Update server concatAnswers " + concatAnswers);
            isInternetPresent = cd.isConnectingToInternet();
            // getLastKnownLocation can throw SecurityException without location permission. That
            // exception is caught by the outer catch at the end, which then skips the attachment
            // check.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                traceUsing = "GPS";
                latis = Double.toString(location.getLatitude());
                longis = Double.toString(location.getLongitude());

            } else {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    traceUsing = "NetWork";
                    latis = Double.toString(location.getLatitude());
                    longis = Double.toString(location.getLongitude());
                }
            }
            if (isInternetPresent) {
                networkStatus = "Online";
            } else {
                networkStatus = "Offline";
            }

            // Drops the trailing "^"; with no rows in tbl_ans_questionnaire there is none.
            String firstAnswers = concatAnswers.isEmpty() ? "" : concatAnswers.substring(0, concatAnswers.length() - 1);
            // With the example above, this logs "Q1|Yes|ok^Q2|No|fine".
            Log.e(TAG, "Update server ans_values " + firstAnswers);

            try {

                // Same check as in the submit handler. A row for the docket means an attachment
                // exists, so submit is disabled and the saved answers are deleted.
                final Cursor cursor1 = readdata.rawQuery("Select * from tbl_file_attached Where TICKET_NUMBER=?", new String[]{String.valueOf(docketNumber)});
                cursor1.moveToFirst();
                int count = cursor1.getCount();
                if (count > 0) {
                    submitButton.setEnabled(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
                    builder.setMessage("Saved Successfully");
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startService(new Intent(OfflineQuestionnairePhase2.this, AttachmentSendingService.class));
                            finish();
                        }
                    });
                    builder.show();
                    cursor1.close();
                    syncDBAdapter.deleteAllAnswers();
                } else {
                    cursor1.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
                    builder.setMessage("No Attachment(s) against this call.");
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the mandatory questions on a background thread and then builds the rows on the UI
     * thread. It must finish before submit can see any comment boxes. Until then, the lists are
     * empty and a submit tap goes straight to updateToServer.
     */
    public class FetchDatabaseRecords extends AsyncTask<String, String, String> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancellable, so the user cannot interact until onPostExecute
            // dismisses it.
            try {
                mProgressDialog = new ProgressDialog(OfflineQuestionnairePhase2.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Data Fetching...");
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Only rows whose MANDATORY_ANSWER is exactly 'Yes' are shown. They are kept in
                // the order the query returns them.
                String query = "SELECT QUESTION_CODE,QUESTION from tbl_ans_questionnaire WHERE MANDATORY_ANSWER='Yes'";
                Cursor cursor = readdata.rawQuery(query, null);
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // Despite its name, this holds the QUESTION_CODE value. The label on screen
                    // and the key of the update both use it.
                    String _srNo = cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION_CODE));
                    String _questions = cursor.getString(cursor.getColumnIndex(COLUMN_QUESTION));
                    questionCodes.add(_srNo);
                    Questions.add(_questions);
                    cursor.moveToNext();
                }
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // createUI must run here, on the UI thread, because it adds views. Running it inside
            // doInBackground would touch views off the main thread.
            mProgressDialog.dismiss();
            createUI();
        }
    }

    public void createUI() {
        // The size bucket picks the text sizes. Small or undefined builds no rows, so listSrNo
        // stays empty and submit goes straight to updateToServer.
        int config = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (config) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // For each question, this adds one row with the label and the question text, and
                // then one padded row with a spacer and the comment box. So the table gets two
                // visible rows per question.
                for (int i = 0; i < questionCodes.size(); i++) {
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tvSrnumber = new TextView(getApplicationContext());
                    listSrNo.add(tvSrnumber);
                    // A code "7" is shown as "7." and the submit alerts strip the dot again.
                    tvSrnumber.setText(questionCodes.get(i).trim() + ".");
                    tvSrnumber.setTextColor(Color.parseColor("#343434"));
                    tvSrnumber.setTypeface(font_face_normal);
                    tvSrnumber.setTextSize(14);
                    tbRow.addView(tvSrnumber);
                    tvQuestions = new TextView(getApplicationContext());
                    listQuestions.add(tvQuestions);
                    tvQuestions.setText(Questions.get(i));
                    tvQuestions.setTypeface(font_face_normal);
                    tvQuestions.setTextSize(14);
                    tvQuestions.setTextColor(Color.parseColor("#343434"));
                    // setWidth takes pixels. The text wraps inside 320 px on normal screens and
                    // 360 px on large ones.
                    tvQuestions.setWidth(320);
                    tbRow.addView(tvQuestions);
                    mainTable.addView(tbRow);
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    TextView e1 = new TextView(getApplicationContext());
                    e1.setText("  ");
                    tbRow.addView(e1);
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    // The 35 px bottom padding separates one question's comment box from the next
                    // question's label.
                    tbRow.setPadding(0, 3, 0, 35);
                    TextView e3 = new TextView(getApplicationContext());
                    e3.setText("  ");
                    tbRow.addView(e3);
                    etComments = new EditText(getApplicationContext());
                    listComments.add(etComments);
                    etComments.setTypeface(font_face_normal);
                    etComments.setTextColor(Color.parseColor("#343434"));
                    etComments.setTextSize(14);
                    // The style is applied after the text size and color here. Whichever of these
                    // the style also sets ends up with the style's value.
                    etComments.setTextAppearance(this, R.style.editTextStyle);
                    etComments.setHint("Comments");
                    tbRow.addView(etComments);
                    mainTable.addView(tbRow);
                }
                break;
            // Large and extra-large screens use the same layout, with 18sp text instead of 14sp.
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                for (int i = 0; i < questionCodes.size(); i++) {
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tvSrnumber = new TextView(getApplicationContext());
                    listSrNo.add(tvSrnumber);
                    tvSrnumber.setText(questionCodes.get(i).trim() + ".");
                    tvSrnumber.setTextColor(Color.parseColor("#343434"));
                    tvSrnumber.setTypeface(font_face_normal);
                    tvSrnumber.setTextSize(18);
                    tbRow.addView(tvSrnumber);
                    tvQuestions = new TextView(getApplicationContext());
                    listQuestions.add(tvQuestions);
                    tvQuestions.setText(Questions.get(i));
                    tvQuestions.setTypeface(font_face_normal);
                    tvQuestions.setTextSize(18);
                    tvQuestions.setTextColor(Color.parseColor("#343434"));
                    tvQuestions.setWidth(360);
                    tbRow.addView(tvQuestions);
                    mainTable.addView(tbRow);
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    TextView e1 = new TextView(getApplicationContext());
                    e1.setText("  ");
                    tbRow.addView(e1);
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tbRow.setPadding(0, 3, 0, 35);
                    TextView e3 = new TextView(getApplicationContext());
                    e3.setText("  ");
                    tbRow.addView(e3);
                    etComments = new EditText(getApplicationContext());
                    listComments.add(etComments);
                    etComments.setTypeface(font_face_normal);
                    etComments.setTextAppearance(this, R.style.editTextStyle);
                    etComments.setTextColor(Color.parseColor("#343434"));
                    etComments.setTextSize(18);
                    etComments.setHint("Comments");
                    tbRow.addView(etComments);
                    mainTable.addView(tbRow);

                }
                break;
            // Identical to the large case apart from the order in which the style and the text
            // size are set on the comment box.
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                for (int i = 0; i < questionCodes.size(); i++) {
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tvSrnumber = new TextView(getApplicationContext());
                    listSrNo.add(tvSrnumber);
                    tvSrnumber.setText(questionCodes.get(i).trim() + ".");
                    tvSrnumber.setTextColor(Color.parseColor("#343434"));
                    tvSrnumber.setTypeface(font_face_normal);
                    tvSrnumber.setTextSize(18);
                    tbRow.addView(tvSrnumber);
                    tvQuestions = new TextView(getApplicationContext());
                    listQuestions.add(tvQuestions);
                    tvQuestions.setText(Questions.get(i));
                    tvQuestions.setTypeface(font_face_normal);
                    tvQuestions.setTextSize(18);
                    tvQuestions.setTextColor(Color.parseColor("#343434"));
                    tvQuestions.setWidth(360);
                    tbRow.addView(tvQuestions);
                    mainTable.addView(tbRow);
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    TextView e1 = new TextView(getApplicationContext());
                    e1.setText("  ");
                    tbRow.addView(e1);
                    tbRow = new TableRow(getApplicationContext());
                    tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tbRow.setPadding(0, 3, 0, 35);
                    TextView e3 = new TextView(getApplicationContext());
                    e3.setText("  ");
                    tbRow.addView(e3);
                    etComments = new EditText(getApplicationContext());
                    listComments.add(etComments);
                    etComments.setTypeface(font_face_normal);
                    etComments.setTextColor(Color.parseColor("#343434"));
                    etComments.setTextAppearance(this, R.style.editTextStyle);
                    etComments.setTextSize(18);
                    etComments.setHint("Comments");
                    tbRow.addView(etComments);
                    mainTable.addView(tbRow);
                }
                break;
        }
    }

    /**
     * A modal message with a single OK button that only closes it. The submit checks use it before
     * they return.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result matches neither branch. The path fields are then left as
        // the earlier result set them.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
            isCameraImage = "Yes";
        } else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            // For the gallery, the returned Uri replaces the camera Uri before its path is looked
            // up.
            mCapturedImageURI = data.getData();
            capturedImageFilePath = getPickedImagePath(mCapturedImageURI);

            isCameraImage = "No";
        }

        // A null path skips the database insert and the follow-up dialog. For a gallery pick,
        // getPickedImagePath returns null on any lookup failure.
        if (capturedImageFilePath != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(OfflineQuestionnairePhase2.this);
            long gmtTime = settings.getLong("GMT", 0);
            // The helper combines the stored "GMT" value with its current GMT date. The result, in
            // milliseconds, is added to the stored "DATE" value. Both preference values default to
            // 0 when absent.
            long savedTime = UtilitiesforQuestionnaireOnly.addMinutesToDate(gmtTime, UtilitiesforQuestionnaireOnly.getGMTDate()).getTime();
            long sysTime = settings.getLong("DATE", 0);
            long calculatedDate = savedTime + sysTime;
            // The pattern gives the full month name, the day, the four-digit year and a 12-hour
            // time with seconds and AM/PM.
            String madeDate = DateFormat.format("MMMM d, yyyy hh:mm:ss a", new Date(calculatedDate).getTime()).toString();

            // The ticket is marked as having an attachment. The submit checks then find count > 0
            // and show "Saved Successfully". The REPLACE conflict clause replaces any row that
            // clashes on a unique column instead of failing.
            readdata.execSQL("INSERT OR REPLACE INTO tbl_file_attached(TICKET_NUMBER,IS_ATTACHED)VALUES(?,'Yes')",
                    new Object[]{String.valueOf(docketNumber)});
            Cursor datcursor = readdata.rawQuery("Select * from tbl_file_attached", null);
            datcursor.close();
            AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
            builder.setCancelable(false);
            builder.setTitle("Saved Successfully");
            builder.setMessage("Do you want to upload another Image?");
            // The service is started once for each attachment, before the user answers the dialog,
            // not on the Yes or No buttons.
            startService(new Intent(OfflineQuestionnairePhase2.this, AttachmentSendingService.class));
            // Yes reopens the Capture/Gallery chooser, so each further image returns through this
            // method again.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final CharSequence[] items = {"Capture", "Gallery"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
                    builder.setTitle("Upload Options");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item] == "Capture") {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                mCapturedImageURI = getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                startActivityForResult(intent, CAMERA_REQUEST);
                            } else if (items[item] == "Gallery") {

                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Reads the file path from the MediaStore DATA column of the camera Uri. It falls back to the
     * Uri's own path when the query gives no cursor or a null value.
     */
    public String getCapturedImagePath(Uri capturedImageUri) {
        String result;
        // managedQuery ties the cursor's lifetime to this activity, so the cursor is not closed
        // here.
        Cursor cursor = managedQuery(capturedImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } else {
            result = null;
        }
        if (result == null) {
            result = capturedImageUri.getPath();
        }
        return result;
    }

    /**
     * Turns a picked image Uri into a file path in two queries. If any step throws, it returns
     * null, and onActivityResult then skips recording the attachment when no earlier path was set.
     */
    public String getPickedImagePath(Uri selectedImageUri) {
        Log.i(TAG, "FileAttached from Gallery " + selectedImageUri);
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        try {
            Cursor cursor1 = getContentResolver().query(selectedImageUri, null, null, null, null);
            if (cursor1 == null) {
                // With no cursor, the Uri's path component is used as the file path.
                filePath = selectedImageUri.getPath();
            } else {

                cursor1.moveToFirst();
                // Column 0 of the first row is taken as a document id, and only the text after its
                // last ':' is kept; "image:42" becomes "42". An id without ':' is kept whole.
                String document_id = cursor1.getString(0);
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor1.close();
                // The id is looked up in the external images table by _ID to read the DATA column,
                // which holds the file path.
                cursor1 = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                cursor1.moveToFirst();
                filePath = cursor1.getString(cursor1.getColumnIndex(filePathColumn[0]));
                cursor1.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app can run while this activity is destroyed. Without the saved Uri,
        // onActivityResult would have no target to read the captured image from.
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        if (mCapturedImageURI != null) {
            outState.putString("cameraImageUri", mCapturedImageURI.toString());
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is present only if a capture Uri existed when the state was saved.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mCapturedImageURI = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Runs after onCreate and each time the screen returns to the foreground, including right
     * after GPSDialog closes. It opens GPSDialog again if GPS is still off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

    }

    /**
     * Opens GPSDialog as a separate activity on top of this one. FLAG_ACTIVITY_NEW_TASK is added
     * to the intent.
     */
    private void showGPSDisabledAlertToUser() {

        Intent i = new Intent(this, GPSDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    //  multiple permissions

    private void MultiplePermissions() {
        // permissionsList gets every permission not yet granted. permissionsNeeded gets a readable
        // name only when addPermission returns false for it.
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage");
        // All ungranted permissions are requested together in one call. The answer arrives in
        // onRequestPermissionsResult under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. When all three
        // are already granted, nothing is requested.
        if(permissionsList.size()>0){
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);}
            ActivityCompat.requestPermissions(OfflineQuestionnairePhase2.this, permissionsList.toArray(new String[permissionsList
                    .size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;}
    }
    /**
     * Adds the permission to the list when it is not granted. It returns false only when the
     * permission is not granted and the system says no rationale should be shown, and true in
     * every other case.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
    /**
     * Shows a two-button dialog; OK runs the given listener, and Cancel, with a null listener,
     * only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(OfflineQuestionnairePhase2.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // All three permissions start as granted. A permission missing from the result
                // arrays, or empty arrays when the request is interrupted, therefore counts as
                // granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with all checked permissions
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // The arrays run in parallel: grantResults[i] is the answer for permissions[i].
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION and CAMERA and Write External Storage
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All permissions granted
                } else {

                    // Permission Denied
                    Toast.makeText(OfflineQuestionnairePhase2.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    // Any single denial closes the screen. onDestroy then deletes the stored
                    // answers because the activity is finishing.
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only a toast is shown. Leaving needs finish() from a dialog or a
        // permission denial.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(OfflineQuestionnairePhase2.this, "Please complete the process", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the screen is closed: a configuration change recreates it, and the new one
        // reads the same answers again.
        if (isFinishing())
            syncDBAdapter.deleteAllAnswers();
    }
}
