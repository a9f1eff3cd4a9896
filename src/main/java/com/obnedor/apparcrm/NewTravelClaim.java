/*
 * Lets the user enter amounts and comments for four expense kinds (travel, lodging, boarding,
 * others) and attach a photo or gallery image to each. onCreateView wires the buttons: Next hands
 * the eight field values to the host activity through NewTravelClaimCallback, and each attach
 * button opens showAttachment with its own pair of request codes. The result comes back in
 * onActivityResult, which uses the request code to choose the expense label and source flag,
 * resolves a file path, and inserts a pending attachment row through SyncDBAdapter.
 * mCapturedImageURI carries the camera target URI from showAttachment to onActivityResult, so only
 * one capture can be pending at a time.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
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
 * Fragment for the travel claim step; the host activity should implement NewTravelClaimCallback,
 * or Next has no receiver.
 */
public class NewTravelClaim extends Fragment {

    /**
     * Set only when the host activity implements the callback interface; otherwise it stays null.
     */
    private NewTravelClaim.NewTravelClaimCallback mCallback;
    private Context mContext;
    private View mRootView;

    /**
     * Bundle keys the caller must use when filling this fragment's arguments; each amount key is
     * paired with a comment key for the same expense kind.
     */
    public static final String TRAVEL_AMT = "travelamt";
    public static final String T_COMMENTS = "travelcomments";
    public static final String LODGE_AMT = "lodgingamt";
    public static final String L_COMMENTS = "loadingcomments";
    public static final String BOARD_AMT = "boardingamt";
    public static final String B_COMMENTS = "boardingcomments";
    public static final String OTHERS_AMT = "othersamt";
    public static final String O_COMMENTS = "otherscomments";

    EditText etTravelAmt,etBoardingAmt,etOtherAmt,etLodgingAmt,etLoadingComts,etBoardingComts,etOtherComts,
             etTravelComts;
    Button btnAttach1,btnAttach2,btnAttach3,btnAttach4,btnBack,btnNext;
    String strTravelAmt,strBoardAmt,strLodgAmt,strOtherAmt,strTComments,strLodgComts,strBComments,strOComments;

    //======================FILE ATTACHMENT====================================================
    DatabaseHelper dbHeplper;
    SQLiteDatabase readdata;
    /**
     * Attachment state written by onActivityResult and read in its final insert block; the flag
     * fields keep their last values between results.
     */
    String capturedImageFilePath;
    Uri mCapturedImageURI;
    String strTicketno,Camera_result,attach_Comments,isCameraImage,getCustomer;

    TestModel model;
    SyncDBAdapter syncDBAdapter;

    /**
     * Each expense kind gets a camera code and a gallery code, and all eight are distinct, so
     * onActivityResult can tell both the section and the source from requestCode alone.
     */
    private static final int L_CAMERA_REQUEST = 1889;
    private static final int L_SELECT_PICTURE =2;
    private static final int T_CAMERA_REQUEST = 1888;
    private static final int T_SELECT_PICTURE =1;

    private static final int B_CAMERA_REQUEST = 1890;
    private static final int B_SELECT_PICTURE =3;

    private static final int O_CAMERA_REQUEST = 1891;
    private static final int O_SELECT_PICTURE =4;

    private final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

        /**
         * Inflates the layout, reads the eight argument strings, binds views and buttons, and
         * opens the database connections that onActivityResult later uses.
         */
        @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.travel_claim_fragment, null);
        // The callback is captured once here, so a host that does not implement the interface
        // leaves Next without a receiver.
        if (getActivity() instanceof NewTravelClaim.NewTravelClaimCallback) {
            mCallback = (NewTravelClaim.NewTravelClaimCallback) getActivity();
        }
        mContext = getActivity();
        model =new TestModel();
        // strTicketno is first taken from the model and then replaced by
        // NewCallClose_Activity.mDocketNo, which wins; both static values are read once here, so
        // later changes to them are not seen.
        strTicketno=model.getTicketNo();
        getCustomer = NewCallClose_Activity.mATMID;
        strTicketno=NewCallClose_Activity.mDocketNo;

        // getArguments must return a Bundle, so the fragment has to be created with arguments set;
        // a missing key simply yields null.
        strTravelAmt=getArguments().getString(TRAVEL_AMT);
        strTComments= getArguments().getString(T_COMMENTS);
        strLodgAmt=getArguments().getString(LODGE_AMT);
        strLodgComts= getArguments().getString(L_COMMENTS);
        strBoardAmt=getArguments().getString(BOARD_AMT);

        strBComments= getArguments().getString(B_COMMENTS);
        strOtherAmt=getArguments().getString(OTHERS_AMT);
        strOComments= getArguments().getString(O_COMMENTS);

        etTravelAmt=(EditText)mRootView.findViewById(R.id.etTravelAmt);
        etBoardingAmt=(EditText)mRootView.findViewById(R.id.etBoardingAmt);
        etLodgingAmt=(EditText)mRootView.findViewById(R.id.etLodgingAmt);
        etOtherAmt=(EditText)mRootView.findViewById(R.id.etOthersAmt);

        etLoadingComts=(EditText)mRootView.findViewById(R.id.etLodgingcomts);
        etTravelComts=(EditText)mRootView.findViewById(R.id.etTravelcomts);
        etBoardingComts=(EditText)mRootView.findViewById(R.id.etBoardingComts);
        etOtherComts=(EditText)mRootView.findViewById(R.id.etOtherComts);

        btnAttach1=(Button)mRootView.findViewById(R.id.btnTAttachment1);
        btnAttach2=(Button)mRootView.findViewById(R.id.btnTAttachment2);
        btnAttach2=(Button)mRootView.findViewById(R.id.btnTAttachment2);
        btnAttach3=(Button)mRootView.findViewById(R.id.btnAttachment3);
        btnAttach4=(Button)mRootView.findViewById(R.id.btnBAttachment);

        btnBack=(Button)mRootView.findViewById(R.id.btn_Back);
        btnNext=(Button)mRootView.findViewById(R.id.btn_Next);
       // readdata ends up holding the writable database; SQLiteOpenHelper hands back its cached
       // instance, so both calls refer to one connection.
       dbHeplper =new DatabaseHelper(mContext,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION );
        readdata=dbHeplper.getReadableDatabase();
        readdata=dbHeplper.getWritableDatabase();

        syncDBAdapter = new SyncDBAdapter(mContext);
        // The adapter is opened here, once per view creation, before any attachment insert can
        // run.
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
                // Pops only when something is on the back stack; with an empty stack the button
                // does nothing.
                if(getFragmentManager().getBackStackEntryCount()!=0){
                    getFragmentManager().popBackStack();
                }

            }
        });
        // Each attach button passes its camera code and gallery code; for example btnAttach2
        // passes 1889 and 2, so a result with requestCode 2 lands in the lodging gallery branch.
        btnAttach1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(T_CAMERA_REQUEST, T_SELECT_PICTURE);
            }
        });

        btnAttach2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(L_CAMERA_REQUEST, L_SELECT_PICTURE);
            }
        });

        // btnAttach3 is wired to the boarding codes and btnAttach4 to the others codes.
        btnAttach3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(B_CAMERA_REQUEST, B_SELECT_PICTURE);
            }
        });

        btnAttach4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(O_CAMERA_REQUEST, O_SELECT_PICTURE);
            }
        });
        return mRootView;
    }

    /**
     * Reads all eight fields fresh from the EditTexts, so values typed since creation are what the
     * host receives.
     */
    private void onContinueClick() {

        strTComments= etTravelComts.getText().toString();
        strLodgComts= etLoadingComts.getText().toString();
        strBComments= etBoardingComts.getText().toString();
        strOComments= etOtherComts.getText().toString();

        strTravelAmt=etTravelAmt.getText().toString();
        strTComments= etTravelComts.getText().toString();
        strLodgAmt=etLodgingAmt.getText().toString();
        strLodgComts= etLoadingComts.getText().toString();
        strBoardAmt=etBoardingAmt.getText().toString();
        strBComments= etBoardingComts.getText().toString();
        strOtherAmt=etOtherAmt.getText().toString();
        strOComments= etOtherComts.getText().toString();

        Log.i("Travel Claim Info ","TravelAm" +strTravelAmt);
        Log.i("Travel Claim Info ","TComments " +strTComments);
        Log.i("Travel Claim Info ","LodgAm " +strLodgAmt);
        Log.i("Travel Claim Info ","LodgComts " +strLodgComts);
        Log.i("Travel Claim Info ","BoardAmt " +strBoardAmt);
        Log.i("Travel Claim Info ","BoardComments " +strBComments);

        // Arguments go in the order the interface declares: travel, lodging, boarding, then
        // others, each as amount followed by comment.
        mCallback.onContinueClick(strTravelAmt,strTComments,strLodgAmt,strLodgComts,strBoardAmt,strBComments,strOtherAmt,strOComments);
    }
    /**
     * Implemented by the host activity to receive the entered claim values when Next is pressed.
     */
    public interface NewTravelClaimCallback {
        void onContinueClick(String ta,String tc,String la,String lc,String ba,String bc,String oa,String oc);
    }

    /**
     * Shows a non-cancellable message whose single button, labelled with R.string.no, only
     * dismisses it.
     */
    public void AlertMessage(String msg){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
    }

    /**
     * i is the request code used for a camera capture and j the one used for a gallery pick; the
     * dialog lets the user choose which one to start.
     */
    public void showAttachment(final int i, final int j) {


        final CharSequence[] items = {getResources().getString(R.string.capture),
                                      getResources().getString(R.string.gallery)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.upload_options));

        builder.setItems(items, new DialogInterface.OnClickListener() {

            /*Capture from Camera or from Gallery*/
            public void  onClick(DialogInterface dialog,  int which) {

                if (items[which] == getResources().getString(R.string.capture)) {

                    // Inserting an empty MediaStore row first gives the camera app a content URI
                    // to write into, passed as EXTRA_OUTPUT.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "tempimage.jpg");
                    // The URI is kept in a field because onActivityResult resolves the capture
                    // path from it rather than from the returned intent.
                    mCapturedImageURI = getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(takePictureIntent ,i);


                } else if (items[which] == getResources().getString(R.string.gallery)) {


                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,
                            getResources().getString(R.string.select_picture)), j);

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*Called with the result of a camera capture or a gallery pick; saves the picked file as an attachment*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{

            // Reset first so that a cancelled result, or one whose request code matches no branch,
            // leaves the path null and skips the insert.
            capturedImageFilePath = null;

            if (requestCode == T_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Travel expense";

            } else if(requestCode == T_SELECT_PICTURE   && resultCode==Activity.RESULT_OK) {


                // For gallery results the picked URI comes from data, so a null intent throws here
                // and is caught below, with nothing saved.
                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);

                // getPickedImagePath starts from an empty string, so this test is usually true and
                // FetchPath.getPath's result becomes the path that is stored.
                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Travel expense";

            }
            else if (requestCode == L_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Lodging expense";

            } else if(requestCode == L_SELECT_PICTURE   && resultCode==Activity.RESULT_OK) {


                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);

                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Lodging expense";

            }

            else if (requestCode == B_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Boarding expense";

            } else if(requestCode == B_SELECT_PICTURE   && resultCode==Activity.RESULT_OK) {


                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);

                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Boarding expense";

            }
            else if (requestCode == O_CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Other expense";

            } else if(requestCode == O_SELECT_PICTURE   && resultCode==Activity.RESULT_OK) {


                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);

                if (mCapturedImageURI != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
                }
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Other expense";

            }

            // Reached with a non-null path only after a matching branch has set attach_Comments
            // and isCameraImage for this result.
            if (capturedImageFilePath != null) {

                PreferenceManager.getDefaultSharedPreferences(mContext);

                // The row is tied to the docket and customer values read in onCreateView and
                // stamped with the current time, formatted by the default locale's date-time
                // format.
                syncDBAdapter.insertFileAttachments(strTicketno,
                        capturedImageFilePath,
                        DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
                        attach_Comments,
                        isCameraImage,
                        getCustomer,
                        "Yes",
                        attach_Comments,0,
                        "claim pending",
                        "",
                        "");

                // Closes the helper's cached database, the same instance readdata was given in
                // onCreateView.
                dbHeplper.getWritableDatabase().close();
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.successfully_saved));
                dialog.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                dialog.show();

            }}catch (NullPointerException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Looks up the DATA column for the URI; when the cursor is null or the column is null, it
     * falls back to the URI's own path component.
     */
    public String getCapturedImagePath(Uri contentUri) {
        String path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery leaves the cursor's lifecycle to the activity, which is why it is not
        // closed here.
        Cursor cursor =getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            }
            if (path == null) {
                path = contentUri.getPath();
            }
        return path;
    }

    /**
     * Resolves a picked image in two steps: read the first column of the picked URI's row, then
     * look that id up in the MediaStore images table.
     */
    public String getPickedImagePath(Uri contentUri) {
        String path = "";
        try {
            ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();
            Cursor cursor = resolver.query(contentUri, null, null, null, null);
            if (cursor == null) {
                path = contentUri.getPath();
            } else {
                cursor.moveToFirst();
                // Keeps the text after the last colon as the image id, e.g. a value "image:42"
                // yields "42"; a value with no colon is used whole.
                String document_id = cursor.getString(0);
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor.close();
                // The second query matches on _ID, and its DATA column becomes the returned path.
                cursor = getActivity().getApplicationContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        }catch(Exception e){
            // On any failure the method returns whatever path held at that point, often the
            // initial empty string.
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Same DATA-column lookup as getCapturedImagePath, but without a null check or fallback, so a
     * null cursor throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor =getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
