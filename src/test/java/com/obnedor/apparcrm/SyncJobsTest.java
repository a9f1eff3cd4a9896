/*
 * Robolectric tests of ChkUpdatesService polling a BackEndServer after eng1 has logged in. up()
 * starts the server, logs in, opens a SyncDBAdapter over the job queue, then creates and starts
 * the service; down() undoes these steps in reverse order. Tests put rows in tbl_save_jobs with
 * queue(), call poll() to move the main looper past the service's interval so that its scheduled
 * work runs, and then wait for database counts, server-side call state, broadcasts or
 * notifications.
 */
package com.obnedor.apparcrm;

import static com.obnedor.apparcrm.AppTestSupport.login;
import static com.obnedor.apparcrm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.Utils;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEndServer;

/** Issue 9: ChkUpdatesService after a login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    Application ctx = RuntimeEnvironment.getApplication();
    BackEndServer server;
    ChkUpdatesService service;
    SyncDBAdapter jobs;

    @Before
    public void up() {
        server = BackEndServer.start(0);
        login(server, "eng1", "eng1pass");
        jobs = new SyncDBAdapter(ctx);
        jobs.open();
        // Starts the service with flags 0 and start id 1, so its scheduling runs just as it does
        // after a real start.
        service = Robolectric.buildService(ChkUpdatesService.class).create().startCommand(0, 1).get();
    }

    @After
    public void down() {
        service.onDestroy();
        jobs.close();
        server.stop();
    }

    /** One scheduled poll: the service's runnable fires after ServiceInterval ms. */
    void poll() {
        // idleFor moves the clock forward and runs every task that falls due within the 60000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
    }

    long count(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(ctx, "aparcrm", null, 4).getReadableDatabase();
        // sql is a table name, optionally followed by a WHERE clause, appended to "SELECT COUNT(*)
        // FROM ", and args bind its ? marks. For example, count("tbl_spare_consume WHERE
        // TICKET_NO=?", "T1003").
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + sql, args);
    }

    void queue(String table, String... cols) {
        // insertSaveJobs takes 31 column strings. Columns not given stay "", and passing more than
        // 31 makes arraycopy throw. For example, accept fills c[0] with the ticket, c[1] with the
        // comment and c[7] with "Call Accepted".
        String[] c = new String[31];
        java.util.Arrays.fill(c, "");
        System.arraycopy(cols, 0, c, 0, cols.length);
        // Every queued row is tagged with eng1 and the GUID stored by the login in up().
        jobs.insertSaveJobs("eng1", PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", ""), table, 0,
                c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15],
                c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23], c[24], c[25], c[26], c[27], c[28], c[29], c[30]);
    }

    void accept(String ticket) {
        // The stage text goes in the eighth column, after six columns of ticket, comment and
        // blanks.
        queue("FollowUp", ticket, "on my way", "", "", "", "", "", "Call Accepted");
    }

    @Test
    public void uploadsQueuedJobsAndTellsTheTabs() throws Exception {
        // Counts the SERVICE_RESULT broadcasts the service sends while it uploads.
        AtomicInteger told = new AtomicInteger();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                told.incrementAndGet();
            }
        }, new IntentFilter(ChkUpdatesService.SERVICE_RESULT));
        // A spare consumption for T1003 is stored next to the close job; it must be removed once
        // that close is uploaded.
        jobs.insertSaveSpareConsume("T1003", "R501", "P-100", "Card Reader Head", "2", "Yes", "IC100", "No", "true");
        accept("T1001");
        queue("FollowUp", "T1002", "parts", "", "Waiting For Parts", "", "", "", "Followup");
        queue("CALLCLOSE", "T1003", "", "", "", "", "Hardware Fault", "fixed");

        poll();
        // The queue is empty only when every job has been uploaded and deleted.
        waitFor(() -> count("tbl_save_jobs") == 0);

        // Each job type must have its effect on the server: the accept sets CurrentActivity, the
        // follow-up sets Substatus, and the close marks the call as closed.
        assertEquals("Engineer Started", server.call("T1001").getString("CurrentActivity"));
        assertEquals("Waiting For Parts", server.call("T1002").getString("Substatus"));
        assertTrue(server.call("T1003").has("_closed"));
        assertEquals(0, count("tbl_spare_consume WHERE TICKET_NO=?", "T1003"));
        waitFor(() -> told.get() >= 3);
    }

    @Test
    public void jobTheServerDoesNotTakeStaysQueued() {
        accept("T1001");
        // The server is stopped before the poll, so the upload cannot succeed.
        server.stop();

        poll();
        // The failed row must stay queued, with its SYNC_COUNT, cast to an integer, at 2 or more.
        waitFor(() -> count("tbl_save_jobs WHERE CAST(SYNC_COUNT AS INTEGER) >= 2") == 1);
    }

    /** A second poll before the first reply sends the same row again: applied once, and no other row is lost. */
    @Test
    public void sameJobSentTwiceIsAppliedOnceAndTheNextRowStays() throws Exception {
        poll();
        accept("T1001");
        accept("T1006");
        // Two direct saveSync calls are made back to back, before any reply has been processed.
        service.saveSync();
        service.saveSync();
        CountDownLatch sent = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this latch counts down, every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        // The server is stopped after the sends, so later polls cannot upload anything.
        server.stop();

        // Runs the main-looper work that handles the replies.
        shadowOf(Looper.getMainLooper()).idle();
        // T1001 must be gone exactly once, and T1006, queued after it, must still be waiting.
        assertEquals(1, count("tbl_save_jobs WHERE COL1='T1006'"));
        assertEquals(0, count("tbl_save_jobs WHERE COL1='T1001'"));
    }

    /** The tab HomeTab opens on when the update notification is tapped. */
    String tappedTab(NotificationManager nm) {
        // Takes the saved intent of notification 1's PendingIntent and opens HomeTab with it,
        // exactly as a tap would.
        Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(HomeTab.class, tap).setup().get().getTabHost().getCurrentTabTag();
    }

    @Test
    public void eachUpdateFlagRefreshesItsList() throws Exception {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // A call dispatched to eng1 must refresh pendingcalls and tbl_spare_request, and post
        // notification 1.
        server.dispatch("T5001", "ATM001", "eng1");
        poll();
        waitFor(() -> count("pendingcalls WHERE TOTAL_CALLS='8'") == 5);
        waitFor(() -> count("tbl_spare_request WHERE REQUEST_NO='R501'") == 1);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("New call is dispatched", shadowOf(n).getContentTitle());
        assertEquals(HomeTab.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The count is taken first, so the test can prove that exactly one sub-status row is
        // added.
        long subStatuses = count("tbl_sub_status_list");
        server.addSubStatus("Parts Ordered", "Pieces commandees");
        poll();
        waitFor(() -> count("tbl_sub_status_list WHERE SUBSTATUS='Parts Ordered'") == 1);
        assertEquals(subStatuses + 1, count("tbl_sub_status_list"));

        // A call dispatched with no engineer must land in allocationcalls, and a tap on the
        // notification must open Tab 2.
        server.dispatch("T5002", "ATM002", "");
        poll();
        waitFor(() -> count("allocationcalls WHERE TICKET_NUMBER='T5002'") == 1);
        assertEquals("Tab 2", tappedTab(nm));

        // After the TRAVELCLAIM job for T0902 is uploaded, claimcalls must hold A9011 and no
        // longer hold A9021, and a tap must open Tab 3.
        queue("TRAVELCLAIM", "T0902", "A9021", "100", "bus");
        poll();
        waitFor(() -> count("tbl_save_jobs") == 0 && count("claimcalls WHERE ACTIVITY_CODE='A9011'") == 1
                && count("claimcalls WHERE ACTIVITY_CODE='A9021'") == 0);
        assertEquals("Tab 3", tappedTab(nm));
    }

    @Test
    public void invalidSessionClearsDataStopsServicesAndOpensLogin() throws Exception {
        while (shadowOf(ctx).getNextStartedActivity() != null) ;
        SoapObject logout = new SoapObject(Utils.NAMESPACE, "Logout");
        logout.addProperty("guid", PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", ""));
        // Ends the session directly on the server, so the service's next poll meets an invalid
        // GUID.
        new Connection().checkprogress(logout, Utils.NAMESPACE + "Logout", server.url() + "/AndroidMobileAPI/MobileAPINew.asmx");

        poll();
        Intent next = waitFor(() -> shadowOf(ctx).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", "x"));
        // Both synced lookup tables must be emptied, and at least one service must have been
        // stopped.
        assertEquals(0, count("synctable") + count("fieldtable"));
        assertFalse(shadowOf(ctx).getNextStoppedService() == null);
    }
}
