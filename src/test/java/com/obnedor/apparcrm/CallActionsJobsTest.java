/*
 * Exercises the per-call screens reached from a tab's row menu, the services that upload their
 * work, and the GPS prompt, all under Robolectric against a stub back end. Most tests log in for
 * real, wait for the Calls tab's first page, then tap a row and a menu tile and build the started
 * screen with the tab as parent. A save is judged by the alert text and by what landed in SQLite:
 * the FollowUp job in tbl_save_jobs, the updated pendingcalls row, or a file_attachments entry.
 * Uploads are checked by running AttachmentSendingService or ChkUpdatesService and asking the stub
 * what it received.
 */
package com.obnedor.apparcrm;

import static com.obnedor.apparcrm.AppTestSupport.alert;
import static com.obnedor.apparcrm.AppTestSupport.alertMessage;
import static com.obnedor.apparcrm.AppTestSupport.login;
import static com.obnedor.apparcrm.AppTestSupport.start;
import static com.obnedor.apparcrm.AppTestSupport.startTab;
import static com.obnedor.apparcrm.AppTestSupport.type;
import static com.obnedor.apparcrm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.utilities.GPSDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.BackEndServer;

/** Issue 5: call actions, details, attachments, signature, upload and the GPS prompt, from a real login against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CallActionsJobsTest {
    /**
     * A new stub server is started for each test and stopped after it.
     */
    BackEndServer server;
    Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void up() {
        server = BackEndServer.start(0);
        // next() here takes started intents as they come, skipping no permission requests, so both
        // permissions are granted before any screen starts.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void down() {
        server.stop();
    }

    /** The Calls tab of eng1 with page 1 (T1001..T1005) loaded. */
    NewPendingCalls callsTab() {
        // Login runs inside this helper, so each test that uses it starts from a fresh session.
        NewPendingCalls calls = startTab(login(server, "eng1", "eng1pass"), "Tab 1");
        ListView list = calls.findViewById(R.id.calllistview);
        // Waits for exactly five rows, which is page 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return calls;
    }

    /** Taps row i of a tab's list and picks tile slot of the menu it shows; returns the screen's intent. */
    static Intent menuPick(Activity tab, int i, int slot) {
        ListView list = tab.findViewById(R.id.calllistview);
        // Clicks the adapter's row view with the position as id; the latest dialog after the tap
        // is the row menu.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // On the Calls tab, slot 0 gives accept, slot 1 reject or follow-up depending on the row,
        // 2 attach, 3 signature and 4 details.
        g.performItemClick(g.getAdapter().getView(slot, null, g), slot, slot);
        return next();
    }

    static Activity fromMenu(Activity tab, int i, int slot) {
        return start(menuPick(tab, i, slot), tab);
    }

    static Intent next() {
        // Returns the next start as it is, or null when nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    SQLiteDatabase db() {
        // Opens the app's database by its file name and version, so reads see what the screens
        // wrote.
        return new DatabaseHelper(ctx, "aparcrm", null, 4).getWritableDatabase();
    }

    long count(String table, String where, String... args) {
        // Each args value binds to a ? in where; a null where counts every row.
        return DatabaseUtils.queryNumEntries(db(), table, where, args);
    }

    String value(String sql, String... args) {
        return DatabaseUtils.stringForQuery(db(), sql, args);
    }

    /** The queued FollowUp job of a ticket: {USERNAME, COL4, COL8, COL9, COL10}. */
    String[] job(String ticket) {
        Cursor c = db().rawQuery("SELECT USERNAME, COL4, COL8, COL9, COL10 FROM tbl_save_jobs WHERE TBL_NAME='FollowUp' AND COL1=?",
                new String[]{ticket});
        // Requires exactly one FollowUp job for the ticket: moveToFirst must succeed and
        // moveToNext must fail, so a duplicate save fails the test.
        assertTrue(c.moveToFirst());
        String[] r = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
        assertFalse(c.moveToNext());
        c.close();
        return r;
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Selection listeners run on the main looper, so it is idled before the form reads the
        // choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the ETA in the date and time dialogs that the fields open. */
    static void pickEta(CallAccepted a) {
        a.findViewById(R.id.txtETADate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month passed to updateDate is zero-based, so 0 is January.
        d.updateDate(2026, 0, 20);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each idle lets the dialog's listener fill its field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.txtETATime).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 in 24-hour time; the job later stores it as 02:30:00 PM.
        t.updateTime(14, 30);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the comments, saves, and returns the alert shown (closing it). */
    static String save(CallAccepted a, String comments) {
        type(a, R.id.comment, comments);
        a.findViewById(R.id.btnsave).performClick();
        // Returns whichever alert shows, refusal or success, then taps OK so the next save opens a
        // new alert.
        String msg = alertMessage();
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return msg;
    }

    /** Runs AttachmentSendingService as a start would and waits until it stops itself. */
    void sendAttachments() {
        AttachmentSendingService s = Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1).get();
        // Polls until the service has called stopSelf, the point at which this start's work is
        // over.
        waitFor(() -> shadowOf(s).isStoppedBySelf());
    }

    /** Whether a start of AttachmentSendingService is among the services started since the last look. */
    boolean uploadStarted() {
        // Drains the application's started-service queue, so a later call sees only services
        // started after this one.
        for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; )
            if (AttachmentSendingService.class.getName().equals(i.getComponent().getClassName())) return true;
        return false;
    }

    static File image(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // size zero-valued bytes. A size of 0 gives an empty file, which the upload test uses
            // for the file the server refuses.
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void acceptQueuesFollowUpAndMarksTheCallAccepted() {
        CallAccepted a = (CallAccepted) fromMenu(callsTab(), 0, 0);
        assertEquals("T1001", ((TextView) a.findViewById(R.id.txtTicketNo)).getText().toString());
        // Accept shows the ETA fields.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llyETA).getVisibility());

        pickEta(a);
        assertEquals("20/01/2026", ((TextView) a.findViewById(R.id.txtETADate)).getText().toString());
        assertEquals("Successfully saved", save(a, "On my way"));

        // USERNAME is the logged-in user and COL8 the new stage. COL9 is the ETA in long form with
        // 12-hour time, so 14:30 becomes 02:30:00 PM.
        String[] job = job("T1001");
        assertEquals("eng1", job[0]);
        assertEquals("Call Accepted", job[2]);
        assertEquals("January 20, 2026 02:30:00 PM", job[3]);
        // The cache marks the call accepted and sets its current activity to Engineer Started.
        assertEquals("Yes", value("SELECT CALL_ACCEPTED FROM pendingcalls WHERE TICKET_NUMBER='T1001'"));
        assertEquals("Engineer Started", value("SELECT C_ACTIVITY FROM pendingcalls WHERE TICKET_NUMBER='T1001'"));
        assertTrue(a.isFinishing());
        // The form finishes with RESULT_OK, which its opener can read.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void actionsRefuseMissingEtaSelectEmptyOrRefusedComments() {
        NewPendingCalls calls = callsTab();
        CallAccepted a = (CallAccepted) fromMenu(calls, 0, 0);
        // The ETA is checked first, even with comments typed; empty comments are checked next.
        assertEquals("ETA date and time can not be empty", save(a, "On my way"));
        pickEta(a);
        assertEquals("Comments can not be empty", save(a, ""));
        // An SQL word and angle brackets draw the same message, while plain text with spaces, such
        // as "On my way", passes.
        assertEquals("Comments has special characters", save(a, "select all"));
        assertEquals("Comments has special characters", save(a, "see <this>"));

        // Slot 1 on row 0 gives the reject form, whose reason spinner starts at --Select--.
        CallAccepted r = (CallAccepted) fromMenu(calls, 0, 1);
        assertEquals("--Select--", ((Spinner) r.findViewById(R.id.spReason)).getSelectedItem());
        assertEquals("Reason must be selected", save(r, "not mine"));

        // The same slot on row 1 gives the follow-up form instead, which needs a sub status.
        CallAccepted f = (CallAccepted) fromMenu(calls, 1, 1);
        assertEquals("Sub status must be selected", save(f, "waiting"));

        // Every refusal leaves its form open, queues nothing and leaves the cached call unchanged.
        assertEquals(0, count("tbl_save_jobs", null));
        assertEquals("No", value("SELECT CALL_ACCEPTED FROM pendingcalls WHERE TICKET_NUMBER='T1001'"));
        assertFalse(a.isFinishing() || r.isFinishing() || f.isFinishing());
    }

    @Test
    public void rejectQueuesTheReasonAndMarksTheCallRejected() {
        CallAccepted a = (CallAccepted) fromMenu(callsTab(), 0, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llyReason).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llyETA).getVisibility());
        // Reason 1 is Out Of Area. It goes to COL10 with COL9 (ETA) empty, STAGE becomes Call
        // Rejected, and CALL_ACCEPTED stays No.
        select(a, R.id.spReason, 1);
        assertEquals("Successfully saved", save(a, "Not my area"));

        String[] job = job("T1001");
        assertEquals("Call Rejected", job[2]);
        assertEquals("Out Of Area", job[4]);
        assertEquals("", job[3]);
        assertEquals("Call Rejected", value("SELECT STAGE FROM pendingcalls WHERE TICKET_NUMBER='T1001'"));
        assertEquals("No", value("SELECT CALL_ACCEPTED FROM pendingcalls WHERE TICKET_NUMBER='T1001'"));
    }

    /** English updates SUBSTATUS, French FR_SUBSTATUS, so each list shows the new sub-status. */
    @Test
    public void followUpQueuesTheSubStatusAndUpdatesTheListInItsLanguage() {
        NewPendingCalls calls = callsTab();
        CallAccepted a = (CallAccepted) fromMenu(calls, 1, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llySubStatus).getVisibility());
        select(a, R.id.spSubStatus, 1);
        assertEquals("Successfully saved", save(a, "parts ordered"));
        // COL4 holds the sub status and COL8 "Followup".
        assertEquals("Waiting For Parts", job("T1002")[1]);
        assertEquals("Followup", job("T1002")[2]);
        assertEquals("Waiting For Parts", value("SELECT SUBSTATUS FROM pendingcalls WHERE TICKET_NUMBER='T1002'"));

        // Set before the next form is built, so its spinner lists French labels.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("Language", "fr").commit();
        CallAccepted fr = (CallAccepted) fromMenu(calls, 2, 1);
        select(fr, R.id.spSubStatus, 1);
        assertEquals("En attente de pieces", ((Spinner) fr.findViewById(R.id.spSubStatus)).getSelectedItem());
        assertEquals("Successfully saved", save(fr, "pieces"));
        // The job still carries the English label, while the French one goes to FR_SUBSTATUS, the
        // column the French list reads.
        assertEquals("Waiting For Parts", job("T1003")[1]);
        assertEquals("En attente de pieces", value("SELECT FR_SUBSTATUS FROM pendingcalls WHERE TICKET_NUMBER='T1003'"));
    }

    /** The Allocate tab's row button queues an "Allocate" FollowUp for the user; once synced the server gives the call to eng1. */
    @Test
    public void allocateQueuesTheJobAndTheServerGivesTheCallToTheEngineer() {
        AllocationScreen alloc = startTab(login(server, "eng1", "eng1pass"), "Tab 2");
        ListView list = alloc.findViewById(R.id.calllistview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The allocation row's own button, not the menu, opens the form in Allocate mode for
        // T3001.
        list.getAdapter().getView(0, null, list).findViewById(R.id.AllocateLayout).performClick();
        Intent i = next();
        assertEquals("Allocate", i.getStringExtra("ActivityType"));
        CallAccepted a = (CallAccepted) start(i, alloc);
        assertEquals("Successfully saved", save(a, "I will take it"));
        assertEquals("eng1", job("T3001")[0]);
        assertEquals("Allocate", job("T3001")[2]);

        // One start of the sync service plus a minute of looper time sends the queued job. The
        // check polls until the server names eng1 as T3001's engineer.
        ChkUpdatesService sync = Robolectric.buildService(ChkUpdatesService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        waitFor(() -> "eng1".equals(server.call("T3001").optString("eng")));
        // Destroyed once the check passes, so the service does not keep running.
        sync.onDestroy();
    }

    @Test
    public void detailsListTheCachedCallOfAnyTab() {
        NewPendingCalls calls = callsTab();
        CallDetails d = (CallDetails) fromMenu(calls, 1, 4);
        ListView list = d.findViewById(R.id.lvCallDetails);
        // Twelve label and value rows. Positions 0, 1, 2 and 8 are checked, the last being Call
        // Type.
        assertEquals(12, list.getAdapter().getCount());
        String[][] rows = {{"Ticket No", "T1002"}, {"ATM ID", "ATM002"}, {"Bank", "First Bank"}, {"Call Type", "PM"}};
        int[] at = {0, 1, 2, 8};
        for (int k = 0; k < at.length; k++) {
            View row = list.getAdapter().getView(at[k], null, list);
            assertEquals(rows[k][0], ((TextView) row.findViewById(R.id.titles)).getText().toString());
            assertEquals(rows[k][1], ((TextView) row.findViewById(R.id.artists)).getText().toString());
        }

        // A row only in claimcalls: starting Details with just a ticketNo shows its ATM, so
        // details are found in the claim cache too.
        db().execSQL("INSERT INTO claimcalls (TICKET_NUMBER, ATM_ID, ACTIVITY_CODE) VALUES ('T0901', 'ATM001', 'A9011')");
        CallDetails claim = (CallDetails) start(new Intent(ctx, CallDetails.class).putExtra("ticketNo", "T0901"), null);
        ListView l2 = claim.findViewById(R.id.lvCallDetails);
        assertEquals("ATM001", ((TextView) l2.getAdapter().getView(1, null, l2).findViewById(R.id.artists)).getText().toString());
    }

    /** A picked image is queued for the call and the upload service sends it. */
    @Test
    public void attachQueuesThePickedImageAndStartsTheUpload() throws Exception {
        // Slot 2 on row 1 opens FileAttach for T1002, ATM002.
        FileAttach a = (FileAttach) fromMenu(callsTab(), 1, 2);
        type(a, R.id.etAttachComments, "meter photo");
        a.findViewById(R.id.btnAttach).performClick();
        // Item 1 of the source dialog starts a chooser for a result; the returned file Uri is then
        // fed back as the picked image.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File f = image("meter.jpg", 100);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        // The image is queued with the row's ticket, ATM and the typed comments, under the file's
        // absolute path.
        assertEquals(1, count("file_attachments", "TICKET_NO='T1002' AND ATM_ID='ATM002' AND COMMENTS='meter photo' AND IMAGE_PATH=?",
                f.getAbsolutePath()));
        assertTrue(uploadStarted());
        // alertMessage waits, since the saved alert may show after the service start.
        assertEquals("Successfully saved", alertMessage());

        sendAttachments();
        // The stub records each upload as ticket/file name; sent rows leave the queue.
        assertTrue(server.uploadedFiles().contains("T1002/meter.jpg"));
        assertEquals(0, count("file_attachments", null));
    }

    @Test
    public void signatureIsSavedAsAnImageAndQueued() {
        NewPendingCalls calls = callsTab();
        CaptureSignature s = (CaptureSignature) fromMenu(calls, 1, 3);
        // The drawing view is the first child of the signaturePad container, so touches go
        // straight to it.
        View pad = ((ViewGroup) s.findViewById(R.id.signaturePad)).getChildAt(0);

        // Neither an untouched pad nor one drawn on and then cleared counts as signed. reset
        // empties the toast record so the second check sees a new toast.
        s.findViewById(R.id.btnSaveSign).performClick();
        assertEquals("Please sign first", ShadowToast.getTextOfLatestToast());
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 20, 0));
        s.findViewById(R.id.btnClearSign).performClick();
        ShadowToast.reset();
        s.findViewById(R.id.btnSaveSign).performClick();
        assertEquals("Please sign first", ShadowToast.getTextOfLatestToast());

        // A down and up pair is enough to count as signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 40, 0));
        s.findViewById(R.id.btnSaveSign).performClick();
        // Saving finishes with RESULT_OK, writes a non-empty image, queues it with SOURCE
        // Signature and starts the upload.
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        String path = value("SELECT IMAGE_PATH FROM file_attachments WHERE TICKET_NO='T1002' AND SOURCE='Signature'");
        assertTrue(new File(path).length() > 0);
        assertTrue(uploadStarted());

        CaptureSignature cancel = (CaptureSignature) fromMenu(calls, 1, 3);
        // Cancel returns RESULT_CANCELED and leaves the queue at the one saved signature.
        cancel.findViewById(R.id.btnCancelSign).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertEquals(1, count("file_attachments", null));
    }

    /** Both queues are sent; a file the server refuses stays queued for the next start. */
    @Test
    public void uploadSendsBothQueuesAndKeepsWhatTheServerRefuses() throws Exception {
        login(server, "eng1", "eng1pass");
        SyncDBAdapter q = new SyncDBAdapter(ctx);
        q.open();
        // Two file attachments, one of them an empty file, and one questionnaire attachment are
        // queued straight through the adapter.
        q.insertFileAttachments("T1002", image("a.jpg", 10).getAbsolutePath(), "now", "travel", "No", "ATM002", "Yes", "Travel expense", 0,
                "claim pending", "", "");
        q.insertFileAttachments("T1003", image("empty.jpg", 0).getAbsolutePath(), "now", "", "No", "ATM003", "Yes", "File Attachment", 0,
                "", "", "");
        q.insertQuestionnaireFileAttachments("T1002", "Q1", image("q.jpg", 10).getAbsolutePath(), "now", "", "Yes", "ATM002");

        // Two files reach the stub: the empty one is refused and stays queued, while the
        // questionnaire queue is emptied.
        sendAttachments();
        assertTrue(server.uploadedFiles().containsAll(Arrays.asList("T1002/a.jpg", "T1002/q.jpg")));
        assertEquals(2, server.uploadedFiles().size());
        assertEquals(0, count("tbl_questionnaire_file_attached", null));
        assertEquals(1, count("file_attachments", "TICKET_NO='T1003'"));
        assertEquals(1, count("file_attachments", null));
    }

    /** GPS off with the GPS flag "yes": the prompt is started from onCreate and onResume, declared singleTask so one shows. */
    @Test
    public void gpsOffShowsOnePromptThatOpensLocationSettings() {
        NewPendingCalls calls = callsTab();
        // The follow-up intent is captured before GPS is switched off, so only the later start
        // meets the off state.
        Intent follow = menuPick(calls, 1, 1);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("GPS_Enable", "yes").commit();
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        start(follow, calls);
        // Two prompt starts are queued, one each from onCreate and onResume, and each carries
        // NEW_TASK.
        Intent prompt = next();
        assertEquals(GPSDialog.class.getName(), prompt.getComponent().getClassName());
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(GPSDialog.class.getName(), next().getComponent().getClassName());
        // The manifest's singleTask mode is what turns those two starts into one prompt on a
        // device.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activityInfo(GPSDialog.class).launchMode);

        GPSDialog d = (GPSDialog) start(prompt, null);
        // Settings starts the location settings action and finishes the prompt.
        d.findViewById(R.id.btnGpsSettings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        assertTrue(d.isFinishing());
        GPSDialog d2 = (GPSDialog) start(prompt, null);
        // Cancel only finishes; nothing more is started.
        d2.findViewById(R.id.btnGpsCancel).performClick();
        assertTrue(d2.isFinishing());
        assertNull(next());
    }

    ActivityInfo activityInfo(Class<?> c) {
        try {
            // Reads the declared launch mode from the package manager; an undeclared activity
            // fails the test.
            return ctx.getPackageManager().getActivityInfo(new ComponentName(ctx, c), 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A cached value holding a web address without the '^' link form is shown as it is. */
    @Test
    public void detailsShowAWebAddressWithoutLinkText() {
        NewPendingCalls calls = callsTab();
        // ADDRESS is the twelfth detail row, index 11.
        db().execSQL("UPDATE pendingcalls SET ADDRESS='Map: https://maps.example/atm2' WHERE TICKET_NUMBER='T1002'");
        CallDetails d = (CallDetails) fromMenu(calls, 1, 4);
        ListView list = d.findViewById(R.id.lvCallDetails);
        // Text with a web address but without the '^' link form comes back unchanged.
        View row = list.getAdapter().getView(11, null, list);
        assertEquals("Map: https://maps.example/atm2", ((TextView) row.findViewById(R.id.artists)).getText().toString());
    }
}
