package com.obnedor.apparcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;

/**
 * Files the travel claim for one claimable activity of a ticket, opened from the Claim tab's row
 * menu with the extras ticketNo, ATMID, ActivityCode, pageno and ActivityType. It hosts the
 * NewTravelClaim form; Next queues the claim as one TRAVELCLAIM job in tbl_save_jobs (col1 ticket,
 * col2 activity code, col3-col10 the four amounts each followed by its comment), which
 * ChkUpdatesService uploads with BulkOfflineSaveJobs, marks that claimcalls row closed and ends.
 */
public class TravelActivityNew extends Activity implements NewTravelClaim.NewTravelClaimCallback {

    String ticketNo, atmId, activityCode, uname, guid;
    SyncDBAdapter syncDBAdapter;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_new);

        ticketNo = getIntent().getStringExtra("ticketNo");
        atmId = getIntent().getStringExtra("ATMID");
        activityCode = getIntent().getStringExtra("ActivityCode");
        // The form files its attachments under the close wizard's ticket and ATM fields.
        NewCallClose_Activity.mDocketNo = ticketNo;
        NewCallClose_Activity.mATMID = atmId;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        guid = preferences.getString("GUID", "");
        uname = preferences.getString("Username", "");
        dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();

        // The form is the only step: its Back empties the stack, which closes this screen.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        NewTravelClaim fragment = new NewTravelClaim();
        fragment.setArguments(new Bundle());
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onContinueClick(String travelAmt, String travelComts, String loadgeAmt,
                                String loadgeComts, String boardAmt, String boardComts,
                                String otherAmt, String otherComts) {
        syncDBAdapter.insertSaveJobs(uname, guid, "TRAVELCLAIM", 0, ticketNo, activityCode,
                travelAmt, travelComts, loadgeAmt, loadgeComts, boardAmt, boardComts, otherAmt,
                otherComts, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("Update claimcalls Set STAGE='Call Closed' Where ACTIVITY_CODE=?",
                new Object[]{activityCode});
        db.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(TravelActivityNew.this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.successfully_saved));
        builder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startService(new Intent(TravelActivityNew.this, AttachmentSendingService.class));
                finish();
            }
        });
        builder.show();
    }
}
