/*
 * Robolectric tests of three database rules that the jobs rely on. saveSync marks only the first
 * queued job, and leaves it and the later jobs in place. Repeating a key replaces the row in
 * pendingcalls and in claimcalls. insertSpareEntry still writes after close(). rows() turns a
 * query result into text, joining columns with commas and ending each row with ';', so
 * "T1,1;T2,0;" means two rows of two columns.
 */
package com.obnedor.apparcrm.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.obnedor.apparcrm.ChkUpdatesService;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SyncDBAdapter / PendingDBAapter rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseDbRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String rows(String sql) {
        SQLiteDatabase db = new DatabaseHelper(context, null, null, 0).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                // A comma goes before every column except the first.
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
                out.append(';');
            }
            return out.toString();
        }
    }

    private void queueFollowUp(SyncDBAdapter sync, String ticket) {
        // The user is eng1, the GUID is g1 and the table is FollowUp, followed by 31 columns:
        // ticket, "comment", "time", four blanks, then "Followup".
        sync.insertSaveJobs("eng1", "g1", "FollowUp", 0, ticket, "comment", "time", "", "", "", "", "Followup",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /** saveSync hands the first job to the upload and calls deleteSaveJobs: no queued job is lost. */
    @Test
    public void saveSyncKeepsTheQueue() {
        SyncDBAdapter sync = new SyncDBAdapter(context);
        sync.open();
        queueFollowUp(sync, "T1");
        queueFollowUp(sync, "T2");
        sync.close();

        // The service is created but not started, so only the direct saveSync call below acts on
        // the queue.
        ChkUpdatesService service = Robolectric.buildService(ChkUpdatesService.class).create().get();
        service.saveSync();

        // In ROWNO order, T1's SYNC_COUNT is 1 and T2's is still 0.
        assertEquals("T1,1;T2,0;", rows("SELECT COL1, SYNC_COUNT FROM tbl_save_jobs ORDER BY ROWNO"));
    }

    /** A repeated key replaces the row: the ticket in pendingcalls, the activity code in claimcalls. */
    @Test
    public void repeatedKeyReplacesTheRow() {
        PendingDBAapter pDB = new PendingDBAapter(context);
        pDB.open();
        // The same ticket is inserted twice, first with stage "" and then with "Call Accepted";
        // only the second row may remain.
        for (String stage : new String[]{"", "Call Accepted"}) {
            pDB.insertEntry("1", "g", "T1", "ATM1", "Bank", "d", "1.0", "2.0", "Red", "r", "rs", "a", "No", "No",
                    stage, "", "1", "1", "CM", "sub", "st", "addr", "True", "fr", "frs", "frst");
        }
        // A1 once and A2 twice must give two rows, because the activity code is part of the key.
        for (String code : new String[]{"A1", "A2", "A2"}) {
            pDB.insertClaimEntry("1", "g", "T1", "ATM1", "Bank", "d", "1.0", "2.0", "Red", "r", "rs", "a", "No", "No",
                    "", "", "1", "1", "CM", "sub", "st", "addr", "True", "no", "ad", "qr-" + code, code);
        }
        pDB.close();

        assertEquals("T1,Call Accepted;", rows("SELECT TICKET_NUMBER, STAGE FROM pendingcalls"));
        assertEquals("T1,A1;T1,A2;", rows("SELECT TICKET_NUMBER, ACTIVITY_CODE FROM claimcalls ORDER BY ACTIVITY_CODE"));
    }

    /** ChkUpdatesService stores spare requests after closing its PendingDBAapter. */
    @Test
    public void pendingInsertAfterClose() {
        PendingDBAapter pDB = new PendingDBAapter(context);
        pDB.open();
        pDB.close();
        // The insert comes after close(), and the row must still be stored.
        pDB.insertSpareEntry("T1", "R1", "d", "P1", "Fan", "2", "Yes", "IC1", "No", "2");

        assertEquals("T1,R1,P1,2;", rows("SELECT TICKET_NO, REQUEST_NO, PART_NO, INWARD_QTY FROM tbl_spare_request"));
    }
}
