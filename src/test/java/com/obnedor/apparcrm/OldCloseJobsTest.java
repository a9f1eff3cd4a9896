/*
 * Robolectric tests that log in as slm1 against a stub back end, open the Calls tab and drive the
 * multi-step close wizard through its fragments, from call info to the final QR step. `close` and
 * `closeNext` reach the wizard from the tab's row menu. `step`, `view`, `type` and `click` settle
 * the main looper and pending fragment transactions before touching views, so each lookup sees the
 * current step. `fill`, `info` and `toAfterClaim` walk the usual path, and `complete` reads back
 * the queued CALLCLOSE job. The wizard keeps its values in static fields of CallClose_Activity,
 * which tests read directly, and one test presets them.
 */
package com.obnedor.apparcrm;

import static com.obnedor.apparcrm.AppTestSupport.alert;
import static com.obnedor.apparcrm.AppTestSupport.alertMessage;
import static com.obnedor.apparcrm.AppTestSupport.login;
import static com.obnedor.apparcrm.AppTestSupport.press;
import static com.obnedor.apparcrm.AppTestSupport.start;
import static com.obnedor.apparcrm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obnedor.apparcrm.adapter.PendingDBAapter;
import com.obnedor.apparcrm.adapter.SyncDBAdapter;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import stubserver.BackEndServer;

/** Issue 7: the old close wizard (CallClose_Activity) of the "SLM" engineer slm1, from the Calls tab's row menu. */
@RunWith(RobolectricTestRunner.class)
public class OldCloseJobsTest {
    /**
     * Started before each test and stopped after it, so every test logs in against a freshly
     * started stub server.
     */
    BackEndServer server;
    Context ctx = RuntimeEnvironment.getApplication();
    /** Yesterday, as the date fields show it and as the wizard hands it on. */
    Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
    /**
     * The date fields take dd/MM/yyyy text, while the wizard hands dates on as dd MMM yyyy
     * followed by a space and the typed time. An English locale keeps the month abbreviation
     * independent of the device's locale.
     */
    String day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(yesterday);
    String sent = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(yesterday);

    @Before
    public void up() {
        server = BackEndServer.start(0);
        // Grants the location, camera and storage permissions to the application before each test.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void down() {
        server.stop();
    }

    SQLiteDatabase db() {
        // Opens a new helper on the app's "aparcrm" database at version 4 on each call; the
        // waitFor lambda in close calls it repeatedly while polling.
        return new DatabaseHelper(ctx, "aparcrm", null, 4).getWritableDatabase();
    }

    /**
     * Set by close and reused by closeNext, so every test must call close before closeNext.
     */
    NewPendingCalls calls;

    /** slm1 logs in, opens the Calls tab and picks Close in the row menu of this ticket; the wizard it starts. */
    CallClose_Activity close(String ticket) {
        HomeTab home = login(server, "slm1", "slm1pass");
        // The Calls tab is the content intent of the tab tagged "Tab 1"; starting it against the
        // home activity yields the NewPendingCalls screen.
        Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("Tab 1")).getContentAsIntent();
        calls = (NewPendingCalls) start(tab, home);
        ListView list = calls.findViewById(R.id.calllistview);
        // Polls until the list shows exactly three rows, no progress dialog is showing and
        // tbl_spare_request holds at least one row. Only then is the tab's data loaded enough to
        // open a row menu.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && !progress()
                && DatabaseUtils.queryNumEntries(db(), "tbl_spare_request") > 0);
        return closeNext(ticket);
    }

    /** Back on the Calls tab of the same session, Close in the row menu of this ticket; the wizard it starts. */
    CallClose_Activity closeNext(String ticket) {
        ListView list = calls.findViewById(R.id.calllistview);
        ShadowApplication app = shadowOf((Application) ctx);
        while (app.getNextStartedActivity() != null) ;
        // The row is found by ticket number in the screen's ticketNo array; a ticket not in it
        // gives -1, and the getView call on the next line then fails.
        int row = Arrays.asList(calls.ticketNo).indexOf(ticket);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Position 0 of the row menu's grid is the Close entry.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent wizard = AppTestSupport.nextStarted(calls);
        assertEquals(CallClose_Activity.class.getName(), wizard.getComponent().getClassName());
        // Built with the captured intent, so the wizard gets the same extras the app would pass;
        // setup runs it through create, start and resume.
        return Robolectric.buildActivity(CallClose_Activity.class, wizard).setup().get();
    }

    static boolean progress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only when the most recent dialog is a ProgressDialog that is still showing; a
        // progress dialog covered by a later dialog counts as none.
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** The step on screen. */
    static Fragment step(Activity w) {
        // Idling the main looper runs posted work first; executing pending transactions then makes
        // any committed step replacement visible to findFragmentById.
        shadowOf(Looper.getMainLooper()).idle();
        w.getFragmentManager().executePendingTransactions();
        return w.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A view of the step on screen. */
    static <V extends View> V view(Activity w, int id) {
        step(w);
        // Settles the current step first; the lookup then searches the whole activity, not just
        // the fragment.
        return w.findViewById(id);
    }

    static void type(Activity w, int id, String text) {
        ((EditText) view(w, id)).setText(text);
    }

    static void click(Activity w, int id) {
        view(w, id).performClick();
    }

    /** Fills the call info step with a valid close of yesterday and this unproductive-visit answer, and presses Next. */
    void info(CallClose_Activity w, String unprodVisit) {
        fill(w, unprodVisit);
        click(w, R.id.btnClose1);
    }

    void fill(CallClose_Activity w, String unprodVisit) {
        assertTrue(step(w) instanceof CallCloseInfo);
        // All four dates are yesterday, and the four times that follow rise from 08:00 to 10:15,
        // so start, reach, repair and completion stay in order and none lies in the future.
        for (int id : new int[] { R.id.etStartDate, R.id.etReachDate, R.id.etRepairDate, R.id.etCompDate })
            type(w, id, day);
        type(w, R.id.etStartTime, "08:00");
        type(w, R.id.etReachTime, "08:30");
        type(w, R.id.etRepairTime, "09:00");
        type(w, R.id.etCompTime, "10:15");
        ((Spinner) w.findViewById(R.id.SpResponseCategory)).setSelection(1);
        ((Spinner) w.findViewById(R.id.SpSubStatus)).setSelection(1);
        ((Spinner) w.findViewById(R.id.SpUnprodVisit)).setSelection(unprodVisit.equals("No") ? 0 : 1);
        // Plain text under the 1000-character limit and free of markup, so it passes the checks
        // that the refusal cases break.
        type(w, R.id.commentclose, "Card reader head replaced");
        // Idle time 1 h 15 min arrives in the wizard as the strings "1" and "15".
        type(w, R.id.etIdleHrs, "1");
        type(w, R.id.etIdleMins, "15");
        ((Spinner) w.findViewById(R.id.SpIdleReason)).setSelection(1);
    }

    /** Info, then No Spare and an empty travel claim: the step after the travel claim. */
    Fragment toAfterClaim(CallClose_Activity w, String unprodVisit) {
        // No Spare skips the defective step, and Next on an untouched travel claim moves on. The
        // returned step is the questionnaire or OtherDetailFragment, depending on ticket and visit
        // answer.
        info(w, unprodVisit);
        assertTrue(step(w) instanceof SpareConsumeFragment);
        click(w, R.id.btnNoSpare);
        assertTrue(step(w) instanceof TravelClaim);
        click(w, R.id.btn_Next);
        return step(w);
    }

    /** Completes the last step with this QR code; the CALLCLOSE job it queued. */
    String[] complete(CallClose_Activity w, String qr) {
        // Typing the QR code and pressing Complete must raise the success alert before the job row
        // is read back.
        type(w, R.id.etQRCode, qr);
        click(w, R.id.btnComplete);
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        Cursor c = db().rawQuery("SELECT * FROM tbl_save_jobs WHERE TBL_NAME='CALLCLOSE'", null);
        // Exactly one CALLCLOSE job must exist, so a second complete() in the same test would fail
        // here.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Sized 32 so that col[i] holds COLi for i from 1 to 31; index 0 stays null. For example,
        // col[21] is the QR code and col[29] the questionnaire answers.
        String[] col = new String[32];
        for (int i = 1; i <= 31; i++) col[i] = c.getString(c.getColumnIndex("COL" + i));
        c.close();
        return col;
    }

    /** Marks spare row i consumed (Yes) or not (No) as the user taps its radio button. */
    static void consumed(ListView parts, int i, boolean yes) {
        // A fresh, unattached row view is built and clicked. The choice therefore has to be kept
        // by the adapter's data for btnConsume to see it.
        View row = parts.getAdapter().getView(i, null, parts);
        row.findViewById(yes ? R.id.rbConsumedYes : R.id.rbConsumedNo).performClick();
    }

    @Test
    public void callInfoHandsItsTwelveValuesToTheWizard() {
        CallClose_Activity w = close("T2003");
        // The delay reason spinner is hidden when the close is not late.
        assertEquals(View.GONE, w.findViewById(R.id.SpDelayReason).getVisibility());
        Spinner idle = w.findViewById(R.id.SpIdleReason);
        // The idle reason spinner offers two entries; fill selects position 1, which the test
        // below expects as "Waiting For Access".
        assertEquals(2, idle.getAdapter().getCount());
        info(w, "No");

        assertTrue(step(w) instanceof SpareConsumeFragment);
        assertEquals("T2003", CallClose_Activity.mDocketNo);
        // Each date and time pair is joined as dd MMM yyyy, a space and HH:mm.
        assertEquals(sent + " 08:00", CallClose_Activity.mStartDate);
        assertEquals(sent + " 08:30", CallClose_Activity.mReachedDate);
        assertEquals(sent + " 09:00", CallClose_Activity.mRepairStartDate);
        assertEquals(sent + " 10:15", CallClose_Activity.mCompleteDate);
        // Position 1 of the response category and sub status spinners gives "Hardware Fault" and
        // "Waiting For Parts".
        assertEquals("Hardware Fault", CallClose_Activity.mResponseCategory);
        assertEquals("Card reader head replaced", CallClose_Activity.mComments);
        assertEquals("No", CallClose_Activity.mUnprodVisit);
        assertEquals("Waiting For Parts", CallClose_Activity.mSubStatus);
        assertEquals("1", CallClose_Activity.mIdleHrs);
        assertEquals("15", CallClose_Activity.mIdleMins);
        assertEquals("Waiting For Access", CallClose_Activity.mIdleReason);
    }

    @Test
    public void callInfoRefusesWhatNewCallCloseInfoRefusesAndCancelLeaves() {
        CallClose_Activity w = close("T2003");
        // Tomorrow in the field format, used to break the rule that completion may not lie in the
        // future.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        // Each case holds a field id, a value (an Integer is a spinner position, a String is typed
        // text) and the message resource expected. The 1001-character comment is one over the 1000
        // limit, and a single space counts as empty.
        Object[][] cases = {
                { R.id.etRepairTime, "", R.string.supervisory_date_time_can_not_be_empty },
                { R.id.etCompDate, tomorrow, R.string.supervisory_date_can_not_greater_than_current_date_time },
                { R.id.SpResponseCategory, 0, R.string.response_category_must_be_selected },
                { R.id.commentclose, " ", R.string.comments_can_be_empty },
                { R.id.commentclose, new String(new char[1001]).replace('\0', 'a'),
                        R.string.comments_length_maximum_1000_characters },
                { R.id.commentclose, "fixed <b>", R.string.comments_has_special_character },
        };
        // each case breaks one field of a form that is valid otherwise
        for (Object[] refused : cases) {
            // Refilling the whole form on each pass undoes the previous case's broken field.
            fill(w, "No");
            if (refused[1] instanceof Integer)
                ((Spinner) w.findViewById((Integer) refused[0])).setSelection((Integer) refused[1]);
            else
                type(w, (Integer) refused[0], (String) refused[1]);
            click(w, R.id.btnClose1);
            assertEquals(ctx.getString((Integer) refused[2]), alertMessage());
            alert().dismiss();
            // After the alert is dismissed the wizard must still show the call info step.
            assertTrue(step(w) instanceof CallCloseInfo);
        }
        // Cancel finishes the wizard, still reporting RESULT_OK to its caller.
        click(w, R.id.btnCanceled1);
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
    }

    @Test
    public void spareStepListsThisTicketsRequestsAndHandsOnTheConsumedOnes() {
        CallClose_Activity w = close("T2003");
        info(w, "No");
        assertTrue(step(w) instanceof SpareConsumeFragment);
        ListView parts = view(w, R.id.lvPartlist);
        // T2003 has one spare request, the one loaded before close returned.
        assertEquals(1, parts.getAdapter().getCount());

        click(w, R.id.btnConsume);
        // Consume with no row ticked is refused with an alert.
        assertEquals(ctx.getString(R.string.please_select_consumed_button), alertMessage());
        alert().dismiss();
        consumed(parts, 0, true);
        click(w, R.id.btnConsume);

        // One record per consumed request, fields joined by | and ended by #.
        assertEquals("R601|P-200|Printer Ribbon|IC200|1|No|Yes#", CallClose_Activity.mSpareItemValue);
        // not serialized: no defective step; Claim is "yes": the travel claim
        assertTrue(step(w) instanceof TravelClaim);
    }

    @Test
    public void defectiveStepAsksOneSerialPerConsumedUnitTypedOrScannedIntoItsRow() {
        CallClose_Activity w = close("T2003");
        PendingDBAapter requests = new PendingDBAapter(ctx);
        requests.open();
        // Inserted after the wizard opened but before the spare step is shown. Because the step
        // still lists them, its list is read when the step appears, giving one loaded and three
        // inserted rows.
        requests.insertSpareEntry("T2003", "R900", "07/01/2026", "P-100", "Card Reader Head", "2", "Yes", "IC100", "No", "2");
        requests.insertSpareEntry("T2003", "R901", "07/01/2026", "P-300", "Shutter", "1", "Yes", "IC300", "No", "1");
        requests.insertSpareEntry("T2003", "R902", "07/01/2026", "P-400", "Sensor", "1", "Yes", "IC400", "No", "1");
        info(w, "No");
        ListView parts = view(w, R.id.lvPartlist);
        assertEquals(4, parts.getAdapter().getCount());
        consumed(parts, 0, true);
        consumed(parts, 1, true);
        consumed(parts, 2, true);
        consumed(parts, 3, false);
        click(w, R.id.btnConsume);

        DefectiveFragment d = (DefectiveFragment) step(w);
        // R900 twice, R901 once; R902 was not consumed
        assertEquals(3, d.listSerialNo_val.size());
        d.listSerialNo_val.get(0).setText("A1");
        d.listSerialNo_val.get(2).setText("B1");
        // Scanning for row 1 delivers its result in the format IntentIntegrator uses, and the code
        // lands in that row's field only.
        d.listBtnBarcode.get(1).performClick();
        d.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "A2").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        d.listBtnBarcode.get(2).performClick();
        // A cancelled scan for row 2 leaves the typed B1 in place.
        d.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("A1", d.listSerialNo_val.get(0).getText().toString());
        assertEquals("A2", d.listSerialNo_val.get(1).getText().toString());
        assertEquals("B1", d.listSerialNo_val.get(2).getText().toString());

        // A single blank serial is enough to block Next.
        d.listSerialNo_val.get(2).setText("");
        click(w, R.id.btnNext);
        assertEquals(ctx.getString(R.string.serial_no_cannot_be_empty), alertMessage());
        alert().dismiss();
        d.listSerialNo_val.get(2).setText("B1");
        click(w, R.id.btnNext);
        assertTrue(step(w) instanceof TravelClaim);
        // One record per unit in field order: request id, two empty fields, item code, serial, an
        // empty field, then #.
        assertEquals("R900|||IC100|A1|#R900|||IC100|A2|#R901|||IC300|B1|#", CallClose_Activity.mDefectItems);

        // Back to the serials: the same three fields, built once
        click(w, R.id.btn_Back);
        assertEquals(3, ((DefectiveFragment) step(w)).listSerialNo_val.size());
    }

    @Test
    public void travelClaimFollowsTheSparesAndQueuesEachPickedFileOnce() {
        CallClose_Activity w = close("T2003");
        info(w, "No");
        click(w, R.id.btnNoSpare);
        TravelClaim t = (TravelClaim) step(w);

        click(w, R.id.btnTAttachment1);
        // Item 1 of the attachment choice dialog leads to a chooser started for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        t.onActivityResult(gallery.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/ticket.jpg")));
        // A picked file is queued as soon as its result arrives, and the success alert confirms
        // it.
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        alert().dismiss();
        // a camera opened afterwards and cancelled queues nothing more
        t.onActivityResult(1888, Activity.RESULT_CANCELED, null);
        Cursor c = db().rawQuery("SELECT IMAGE_PATH,COMMENTS FROM file_attachments WHERE TICKET_NO='T2003'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The stored path is the path of the file URI, and the comment marks it as a travel
        // expense.
        assertEquals("/sdcard/ticket.jpg", c.getString(0));
        assertEquals("Travel expense", c.getString(1));
        c.close();

        type(w, R.id.etTravelAmt, "120");
        type(w, R.id.etTravelcomts, "Taxi");
        type(w, R.id.etOthersAmt, "15");
        click(w, R.id.btn_Next);
        // The claim amounts and comment are handed on exactly as typed, as strings.
        assertEquals("120", CallClose_Activity.mTravelAmt);
        assertEquals("Taxi", CallClose_Activity.mTravelComts);
        assertEquals("15", CallClose_Activity.mOtherAmt);
        // T2003 has no questionnaire
        assertTrue(step(w) instanceof OtherDetailFragment);
    }

    @Test
    public void aProductiveVisitAnswersTheQuestionnaireOfItsTicket() {
        CallClose_Activity w = close("T2002");
        Fragment q = toAfterClaim(w, "No");
        // T2002 has a questionnaire, and on a productive visit the wizard shows its step, which
        // opens QuestionnairePage1 for result with the ticket and question type.
        assertTrue(q instanceof questionnaire1fragment);
        ShadowActivity.IntentForResult page = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(QuestionnairePage1.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("T2002", page.intent.getStringExtra("ticketNo"));
        assertEquals("PM", page.intent.getStringExtra("questionType"));
        // QuestionnairePage1's Submit returns the answers
        q.onActivityResult(page.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("ans_values", "Q1|Yes^Q2|Good^"));
        // With the answers back, the wizard moves on to the last step, and the answers end up in
        // COL29.
        assertTrue(step(w) instanceof OtherDetailFragment);
        assertEquals("Q1|Yes^Q2|Good^", complete(w, "QR2002")[29]);
    }

    @Test
    public void anUnproductiveVisitSkipsTheQuestionnaireAndSavesNoEarlierAnswers() {
        // answers left by an earlier close
        CallClose_Activity.mQuestionnaire = "Q1|No^";
        // The static mQuestionnaire is preset before the wizard starts, standing for answers an
        // earlier close left behind.
        CallClose_Activity w = close("T2002");
        assertTrue(toAfterClaim(w, "Yes") instanceof OtherDetailFragment);
        String[] col = complete(w, "QR2002");
        // COL8 carries the unproductive-visit answer, and COL29 stays empty despite the preset
        // answers.
        assertEquals("Yes", col[8]);
        assertEquals("", col[29]);
    }

    @Test
    public void lastStepTakesTheScannedQrCode() {
        CallClose_Activity w = close("T2003");
        OtherDetailFragment last = (OtherDetailFragment) toAfterClaim(w, "No");
        // The typed text is overwritten once the scan result arrives.
        type(w, R.id.etQRCode, "typed");
        click(w, R.id.btnQRScan);
        last.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "QR-ATM002").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("QR-ATM002", ((EditText) w.findViewById(R.id.etQRCode)).getText().toString());
        click(w, R.id.btnComplete);
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        assertEquals("QR-ATM002", CallClose_Activity.mQRCode);
        // The neutral button closes the success alert, so the same Calls screen can start another
        // close.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // the next close of the session starts with an empty QR code and sends its own
        CallClose_Activity next = closeNext("T2002");
        assertTrue(toAfterClaim(next, "Yes") instanceof OtherDetailFragment);
        assertEquals("", ((EditText) next.findViewById(R.id.etQRCode)).getText().toString());
        type(next, R.id.etQRCode, "QR-7821");
        click(next, R.id.btnComplete);
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        // Counted by filter rather than through complete(), because the earlier close leaves a
        // second CALLCLOSE row. COL1 is the ticket and COL21 the QR code.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "tbl_save_jobs",
                "TBL_NAME='CALLCLOSE' AND COL1='T2002' AND COL21='QR-7821'"));
    }

    @Test
    public void completeQueuesTheCloseClearsTheSavedSparesAndClosesTheCall() {
        CallClose_Activity w = close("T2003");
        SyncDBAdapter saved = new SyncDBAdapter(ctx);
        saved.open();
        // A saved parts-used row for this ticket is added before the close, so it appears in COL31
        // and must be removed by Complete.
        saved.insertSaveSpareUsed("T2003", "IC201", "Printer", "Thermal Head", "SN9", 1);
        info(w, "No");
        consumed((ListView) view(w, R.id.lvPartlist), 0, true);
        click(w, R.id.btnConsume);
        type(w, R.id.etTravelAmt, "120");
        click(w, R.id.btn_Next);
        String[] col = complete(w, "QR2003");

        // COL1 to COL13 hold, in order, the ticket, four dates, category, comments, unproductive
        // visit, sub status, idle hours, idle minutes, idle reason and travel amount.
        assertEquals(Arrays.asList("T2003", sent + " 08:00", sent + " 08:30", sent + " 09:00", sent + " 10:15",
                "Hardware Fault", "Card reader head replaced", "No", "Waiting For Parts", "1", "15",
                "Waiting For Access", "120"), Arrays.asList(col).subList(1, 14));
        assertEquals("QR2003", col[21]);
        assertEquals("R601|P-200|Printer Ribbon|IC200|1|No|Yes#", col[22]);
        // Saved parts used are packed as item code, module, description, serial and quantity
        // joined by ~, each record ended by ^.
        assertEquals("IC201~Printer~Thermal Head~SN9~1^", col[31]);
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "tbl_save_spareused", "TICKET_NO='T2003'"));
        // Complete also marks the call itself closed in pendingcalls.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "pendingcalls",
                "TICKET_NUMBER='T2003' AND STAGE='Call Closed'"));

        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling after the button lets the finish posted by the alert run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
    }

    /** Hosts a step that nothing starts in a plain activity, for ticket T2003. */
    static Activity host(Fragment f) {
        // Set first so a step that filters by the wizard's ticket sees T2003 without the wizard
        // running; commitNow builds the step's views at once.
        CallClose_Activity.mDocketNo = "T2003";
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    @Test
    public void partsUsedStepShowsThisTicketsSparesAndRemovesOnlyThem() {
        SyncDBAdapter saved = new SyncDBAdapter(ctx);
        saved.open();
        saved.insertSaveSpareUsed("T2003", "IC201", "Printer", "Thermal Head", "SN9", 1);
        saved.insertSaveSpareUsed("T2002", "IC201", "Printer", "Thermal Head", "SN7", 1);
        ListView parts = host(new PartsUsedFragment()).findViewById(R.id.lvPartlist);
        // Of the two saved rows, only T2003's is listed.
        assertEquals(1, parts.getAdapter().getCount());
        View row = parts.getAdapter().getView(0, null, parts);
        assertEquals("Thermal Head", ((TextView) row.findViewById(R.id.tvTableDesc)).getText().toString());
        assertEquals("Printer", ((TextView) row.findViewById(R.id.tvTableModule)).getText().toString());

        parts.performItemClick(row, 0, 0);
        // Confirming the row's delete removes only this ticket's saved spares, as the count for
        // T2002 shows.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "tbl_save_spareused", "TICKET_NO='T2003'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "tbl_save_spareused", "TICKET_NO='T2002'"));
    }

    @Test
    public void otherSpareListsShowTheirRowsAndConsumeReportsTheTickedOnes() {
        PendingDBAapter requests = new PendingDBAapter(ctx);
        requests.open();
        requests.insertSpareEntry("T2003", "R900", "07/01/2026", "P-100", "Card Reader Head", "2", "Yes", "IC100", "No", "2");
        ListView requested = host(new SpareConsumeFragmentNew()).findViewById(R.id.lvPartlist);
        // The newer spare step lists the one request inserted above.
        assertEquals(1, requested.getAdapter().getCount());

        TestSpare sample = Robolectric.buildActivity(TestSpare.class).setup().get();
        ListView list = sample.findViewById(R.id.lvPartlist);
        // Ticking row 2 of TestSpare's own list and consuming shows that row's record, prefixed by
        // "result=", in a toast.
        list.getAdapter().getView(2, null, list).findViewById(R.id.cbSelect).performClick();
        sample.findViewById(R.id.btnConsume).performClick();
        assertEquals("result=REQ0000334|525-000023|306 Belt |#", ShadowToast.getTextOfLatestToast());
    }
}
