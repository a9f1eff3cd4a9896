/*
 * Collects a travel expense claim and its receipt images for one ticket, inside a fragment. Four
 * amount and four comment fields are read when Next is pressed and handed to the host activity
 * through TravelClaimCallback. Each of four attachment buttons opens a camera-or-gallery dialog
 * with its own pair of request codes. onActivityResult uses that code to pick the expense label
 * and resolve a file path. It then stores an attachment row through SyncDBAdapter, tagged with the
 * ticket and customer read from CallClose_Activity.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Needs its host activity to implement TravelClaimCallback, because the Next button calls
 * mCallback without checking it. Needs arguments holding the eight keys below.
 */
public class TravelClaim extends Fragment {

    String strTicketno;
    EditText etTravelAmt;
    EditText etLodgingAmt;
    EditText etOtherAmt;
    EditText etBoardingAmt;
    EditText etTravelComts;
    EditText etBoardingComts;
    EditText etLoadingComts;
    EditText etOtherComts;

    String strTravelAmt;
    String strLodgAmt;
    String strOtherAmt;
    String strBoardAmt;
    String strTComments;
    String strLodgComts;
    String strBComments;
    String strOComments;

    /**
     * Argument keys for the eight claim values. Bundle.getString gives null for any key the caller
     * did not put.
     */
    public static final String TRAVEL_AMT   = "travelamt";
    public static final String T_COMMENTS   = "travelcomments";
    public static final String LODGE_AMT    = "lodgingamt";
    public static final String L_COMMENTS   = "loadingcomments";
    public static final String BOARD_AMT    = "boardingamt";
    public static final String B_COMMENTS   = "boardingcomments";
    public static final String OTHERS_AMT   = "othersamt";
    public static final String O_COMMENTS   = "otherscomments";

    private Context mContext;
    private View mRootView;

    Button btnAttach1;
    Button btnAttach2;
    Button btnAttach3;
    Button btnAttach4;
    Button btnBack;
    Button btnNext;

    /**
     * Instance of TestModel
     */
    TestModel model;

    SyncDBAdapter syncDBAdapter;

    DatabaseHelper dbHeplper;
    SQLiteDatabase readdata;

    /**
     * Per-attachment state written by onActivityResult and read by its insert step. Camera_result
     * is assigned but not read in this class.
     */
    String getCustomer,Camera_result,attach_Comments,capturedImageFilePath,isCameraImage;


    /**
     * Set only when the host activity implements TravelClaimCallback; otherwise it stays null.
     */
    private TravelClaimCallback mCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.travel_claim_fragment, null);

        if (getActivity() instanceof TravelClaimCallback) {
            mCallback = (TravelClaimCallback) getActivity();
        }

        mContext = getActivity();

        model = new TestModel();

        strTicketno=model .getTicketNo();
        // Customer and ticket come from static fields of CallClose_Activity, so that screen must
        // have set them before this fragment is built. They tag every attachment row saved here.
        getCustomer = CallClose_Activity.mATMID;
        strTicketno= CallClose_Activity.mDocketNo;

        strTravelAmt = getArguments().getString(TRAVEL_AMT);
        strTComments = getArguments().getString(T_COMMENTS);
        strLodgAmt   = getArguments().getString(LODGE_AMT);
        strLodgComts = getArguments().getString(L_COMMENTS);
        strBoardAmt  = getArguments().getString(BOARD_AMT);
        strBComments = getArguments().getString(B_COMMENTS);
        strOtherAmt  = getArguments().getString(OTHERS_AMT);
        strOComments = getArguments().getString(O_COMMENTS);


        etTravelAmt     = (EditText) mRootView.findViewById(R.id.etTravelAmt);
        etBoardingAmt   = (EditText) mRootView.findViewById(R.id.etBoardingAmt);
        etLodgingAmt    = (EditText) mRootView.findViewById(R.id.etLodgingAmt);
        etOtherAmt      = (EditText) mRootView.findViewById(R.id.etOthersAmt);


        etLoadingComts  = (EditText) mRootView.findViewById(R.id.etLodgingcomts);
        etTravelComts   = (EditText) mRootView.findViewById(R.id.etTravelcomts);
        etBoardingComts = (EditText) mRootView.findViewById(R.id.etBoardingComts);
        etOtherComts    = (EditText) mRootView.findViewById(R.id.etOtherComts);

        btnAttach1      = (Button)   mRootView.findViewById(R.id.btnTAttachment1);
        btnAttach2      = (Button)   mRootView.findViewById(R.id.btnTAttachment2);
        btnAttach2      = (Button)   mRootView.findViewById(R.id.btnTAttachment2);
        btnAttach3      = (Button)   mRootView.findViewById(R.id.btnAttachment3);
        btnAttach4      = (Button)   mRootView.findViewById(R.id.btnBAttachment);

        btnBack         = (Button)   mRootView.findViewById(R.id.btn_Back);
        btnNext         = (Button)   mRootView.findViewById(R.id.btn_Next);

        //Creating the DataBase
        dbHeplper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
        // After these two calls readdata holds the writable handle. dbHeplper's writable database
        // is closed again after each attachment insert.
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();

        // The adapter is opened once here and used for every later attachment insert in
        // onActivityResult.
        syncDBAdapter = new SyncDBAdapter(mContext);
        syncDBAdapter.open();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClick();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when there is an entry to pop; with an empty back stack the Back
                // button does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // Each button passes its own camera and gallery codes, which is how onActivityResult tells
        // the expense types apart. For example, button 2 sends L_CAMERA_REQUEST (1889) or
        // L_SELECT_PICTURE (2), and both give "Lodging expense".
        btnAttach1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(T_CAMERA_REQUEST,T_SELECT_PICTURE);

            }
        });
        btnAttach2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(L_CAMERA_REQUEST,L_SELECT_PICTURE);

            }
        });
        btnAttach3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(B_CAMERA_REQUEST,B_SELECT_PICTURE);

            }
        });
        btnAttach4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(O_CAMERA_REQUEST,O_SELECT_PICTURE);

            }
        });
        return mRootView;
    }

    /**
     * Reads the current text of all eight fields into the str* fields, overwriting any values
     * taken from the arguments. It logs the first six and passes all eight to the host in the
     * order travel, lodging, boarding, other.
     */
    private void onContinueClick() {
        strTComments = etTravelComts.getText().toString();
        strLodgComts = etLoadingComts.getText().toString();
        strBComments = etBoardingComts.getText().toString();
        strOComments = etOtherComts.getText().toString();


        strTravelAmt = etTravelAmt.getText().toString();
        strTComments = etTravelComts.getText().toString();;
        strLodgAmt   = etLodgingAmt.getText().toString();
        strLodgComts = etLoadingComts.getText().toString();
        strBoardAmt  = etBoardingAmt.getText().toString();
        strBComments = etBoardingComts.getText().toString();
        strOtherAmt  = etOtherAmt.getText().toString();
        strOComments = etOtherComts.getText().toString();

        Log.i("Travel Claim Info ", "TravelAm" + strTravelAmt);
        Log.i("Travel Claim Info ", "TComments " + strTComments);
        Log.i("Travel Claim Info ", "LodgAm " + strLodgAmt);
        Log.i("Travel Claim Info ", "LodgComts " + strLodgComts);
        Log.i("Travel Claim Info ", "BoardAmt " + strBoardAmt);
        Log.i("Travel Claim Info ", "BoardComments " + strBComments);

        // Throws a NullPointerException when the host activity does not implement
        // TravelClaimCallback, since mCallback was never set.
        mCallback.onContinueClick(strTravelAmt, strTComments, strLodgAmt,
                strLodgComts, strBoardAmt, strBComments, strOtherAmt, strOComments);

    }

    /**
     * Implemented by the host activity to receive the eight claim strings; amounts are passed as
     * raw text with no number parsing.
     */
    public interface TravelClaimCallback {

        void onContinueClick(String strTravelAmt, String strTComments, String strLodgAmt,
                             String strLodgComts, String strBoardAmt, String strBComments,
                             String strOther,String strOComments);
    }

    /**
     * to show a dialog box with message
     *
     */
    public void AlertMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing

            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Shows a two-item chooser. code1 is used as the request code for the camera and code2 for the
     * gallery, so the result comes back to onActivityResult with the matching code.
     */
    public void showAttachment(final int code1,final int code2) {

        final CharSequence[] items = {
                getResources().getString(R.string.capture),
                getResources().getString(R.string.gallery)
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.upload_options));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are compared to freshly fetched resource strings to decide which option
                // was tapped.
                if (items[item] == getResources().getString(R.string.capture)) {
                    //when user clicked on Capture button
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "tempimage.jpg");
                    // An empty MediaStore image entry is created first so the camera writes into
                    // it. Its URI is kept in mCapturedImageURI, because the camera result carries
                    // no data and onActivityResult must resolve this same URI.
                    mCapturedImageURI = getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intent, code1);

                } else if (items[item] == getResources().getString(R.string.gallery)) {
                    //when user clicked on Gallery button
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.please_select_image)), code2);

                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Gallery codes are 1 to 4 and camera codes 1888 to 1891, one of each per expense type, so no
     * two results share a code.
     */
    private static final int T_SELECT_PICTURE=1;
    private static final int L_SELECT_PICTURE = 2;
    private static final int B_SELECT_PICTURE = 3;
    private static final int O_SELECT_PICTURE = 4;

    private static final int T_CAMERA_REQUEST = 1888;
    private static final int L_CAMERA_REQUEST = 1889;
    private static final int B_CAMERA_REQUEST = 1890;
    private static final int O_CAMERA_REQUEST = 1891;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    /**
     * Shared between showAttachment and onActivityResult. It holds the camera target URI, or the
     * picked image URI after a gallery result.
     */
    Uri mCapturedImageURI;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled or unmatched result leaves the path null, so nothing is saved again.
            capturedImageFilePath = null;

            if (requestCode == T_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                //when user captured a new image, mCapturedImageURI already holds its location
                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result="Yes";
                attach_Comments = "Travel expense";

            } else if (requestCode == T_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
                //when user selected pre-existing image, mCapturedImageURI should be assigned with the proper value
                mCapturedImageURI = data.getData();
                // The ID-based lookup runs first; when it yields a non-null value, FetchPath's
                // path for the same URI replaces it.
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext,mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result="Yes";
                attach_Comments = "Travel expense";

            } else if (requestCode == L_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                //when user captured a new image, mCapturedImageURI already holds its location
                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result="Yes";
                attach_Comments = "Lodging expense";

            } else if (requestCode == L_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
                //when user selected pre-existing image, mCapturedImageURI should be assigned with the proper value
                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext,mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result="Yes";
                attach_Comments = "Lodging expense";

            } else if (requestCode == B_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                //when user captured a new image, mCapturedImageURI already holds its location
                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                Camera_result="Yes";
                isCameraImage = "Yes";
                attach_Comments = "Boarding expense";

            } else if (requestCode == B_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
                //when user selected pre-existing image, mCapturedImageURI should be assigned with the proper value
                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext,mCapturedImageURI);
                }
                Camera_result="Yes";
                isCameraImage = "No";
                attach_Comments = "Boarding expense";

            } else if (requestCode == O_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                //when user captured a new image, mCapturedImageURI already holds its location
                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result="Yes";
                attach_Comments = "Other expense";

            } else if (requestCode == O_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
                //when user selected pre-existing image, mCapturedImageURI should be assigned with the proper value
                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
                if (mCapturedImageURI != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext,mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result="Yes";
                attach_Comments = "Other expense";

            }

            // One row is inserted per resolved image. It holds the ticket, the path, the current
            // time in the locale's default date-time format, the expense label, whether it came
            // from the camera, the customer, and the status "claim pending".
            if (capturedImageFilePath != null) {
                PreferenceManager.getDefaultSharedPreferences(mContext);
                syncDBAdapter.insertFileAttachments(strTicketno,
                        capturedImageFilePath, java.text.DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
                        attach_Comments, isCameraImage, getCustomer, "Yes",
                        attach_Comments, 0, "claim pending", "",
                        "");
                // Closes the helper's writable database after each insert. SQLiteOpenHelper opens
                // a new one on the next getWritableDatabase call.
                dbHeplper.getWritableDatabase().close();

                // The success dialog is shown only after a row was inserted, and it is not
                // cancelable.
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setCancelable(false);
                alert.setMessage(getResources().getString(R.string.successfully_saved));
                alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }
                );
                alert.show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the DATA column for the URI through the activity's managed query. If the cursor or
     * the value is null, it falls back to the URI's own path component.
     */
    public String getCapturedImagePath(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the first row only; a camera target URI refers to a single image.
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }

        if (res == null) {
            return contentUri.getPath();
        } else {
            return res;
        }
    }

    /**
     * Resolves a picked image in two steps. The first column of the provider's first row is taken
     * as a document ID, then the MediaStore images table is searched for that _ID and its DATA
     * column is read. It returns "" if an exception occurs before a path is set, and the URI path
     * if the provider returns no cursor.
     */
    public String getPickedImagePath(Uri contentUri) {
        String path = "";
        try {
            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(contentUri, null, null, null, null);

            if (cursor == null) {
                path = contentUri.getPath();

            } else {
                cursor.moveToFirst();

                String document_id = cursor.getString(0);
                // Keeps the text after the last colon, so "image:57" gives "57". With no colon,
                // lastIndexOf gives -1, the start index is 0, and the whole string is kept.
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor.close();

                cursor = getActivity().getApplicationContext().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * Reads the DATA column for the URI with no fallback. It assumes the query returns a cursor
     * with at least one row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
