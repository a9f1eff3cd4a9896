/*
 * Robolectric tests of the call-close wizard. Each test logs in as eng1 against a stub server,
 * opens the Calls tab, waits until the call list and the spare and questionnaire tables are
 * filled, and picks Close from a ticket's row menu. The wizard shows one fragment at a time in
 * content_frame. step() drains the main looper and pending fragment transactions before reading
 * it, which is why clicks go through click(). What each step hands on is read from static fields
 * of NewCallClose_Activity. Database effects are checked by counting rows in the app's tables, and
 * helpers insert spare requests and saved spares directly to set up cases.
 */
package com.obnedor.apparcrm;

import static com.obnedor.apparcrm.AppTestSupport.alert;
import static com.obnedor.apparcrm.AppTestSupport.alertMessage;
import static com.obnedor.apparcrm.AppTestSupport.login;
import static com.obnedor.apparcrm.AppTestSupport.start;
import static com.obnedor.apparcrm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import stubserver.BackEndServer;

/** Issue 6: the new close wizard (NewCallClose_Activity) of eng1 (Type "FLM"), from the Calls tab's row menu. */
@RunWith(RobolectricTestRunner.class)
public class NewCloseJobsTest {
    BackEndServer server;
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Yesterday is used so the reach date is never after now; the refused-input test uses tomorrow
     * for that case.
     */
    Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
    /**
     * day is the form typed into the reach-date field.
     */
    String day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(yesterday);
    /**
     * sent is the form the wizard hands on and stores, followed by the time, as sent + " 08:30".
     */
    String sent = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(yesterday);

    @Before
    public void up() {
        server = BackEndServer.start(0);
        // Camera and storage are granted along with location so the attachment and scan paths are
        // not stopped by permission prompts.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void down() {
        server.stop();
    }

    SQLiteDatabase db() {
        // Each call opens a new helper on the app database by this name and version.
        return new DatabaseHelper(ctx, "aparcrm", null, 4).getWritableDatabase();
    }

    long rows(String table, String where) {
        // A null where clause counts every row of the table.
        return DatabaseUtils.queryNumEntries(db(), table, where);
    }

    /**
     * Kept after close() so closeNext() can start another close in the same session.
     */
    NewPendingCalls calls;

    /** eng1 logs in, opens the Calls tab and picks Close in this ticket's row menu; the wizard it starts. */
    NewCallClose_Activity close(String ticket, String... prefs) {
        // The login runs first, so prefs overwrite the values the login stored.
        HomeTab home = login(server, "eng1", "eng1pass");
        // settings the login gave, changed as another engineer's would be
        for (int i = 0; i < prefs.length; i += 2)
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(prefs[i], prefs[i + 1]).commit();
        // Tab 1's content intent is started with home as its parent.
        Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("Tab 1")).getContentAsIntent();
        calls = (NewPendingCalls) start(tab, home);
        ListView list = calls.findViewById(R.id.calllistview);
        // The wait ends only when rows are shown, no progress dialog is up and both tables hold
        // rows, so later steps find spare requests and questionnaire data.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !progress()
                && rows("tbl_spare_request", null) > 0 && rows("tbl_questionnaire_list", null) > 0);
        return closeNext(ticket);
    }

    /** Back on the Calls tab of the same session, Close in this ticket's row menu; the wizard it starts. */
    NewCallClose_Activity closeNext(String ticket) {
        ListView list = calls.findViewById(R.id.calllistview);
        // indexOf gives -1 for a ticket not in the list, and getView then fails.
        int row = Arrays.asList(calls.ticketNo).indexOf(ticket);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The row click opens a dialog whose grid holds the row menu. Item 0 is the Close entry
        // this helper expects.
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent wizard = shadowOf(calls).getNextStartedActivity();
        // Fails fast if the menu started anything but the close wizard.
        assertEquals(NewCallClose_Activity.class.getName(), wizard.getComponent().getClassName());
        return Robolectric.buildActivity(NewCallClose_Activity.class, wizard).setup().get();
    }

    static boolean progress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed or non-progress latest dialog counts as no progress.
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** The step on screen. */
    static Fragment step(Activity w) {
        // Runs posted main-thread work first, so transactions queued by a click are committed
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        w.getFragmentManager().executePendingTransactions();
        return w.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void type(Activity w, int id, String text) {
        ((EditText) w.findViewById(id)).setText(text);
    }

    static String text(Activity w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    static void click(Activity w, int id) {
        // Every click settles the wizard through step(), so the next assertion sees the resulting
        // fragment.
        w.findViewById(id).performClick();
        step(w);
    }

    /** Fills the call info step with a valid close reached yesterday. */
    void fill(NewCallClose_Activity w) {
        // fill is only valid on the call info step.
        assertTrue(step(w) instanceof NewCallCloseInfo);
        type(w, R.id.etReachDate, day);
        type(w, R.id.etReachTime, "08:30");
        ((Spinner) w.findViewById(R.id.SpResponseCategory)).setSelection(1);
        ((Spinner) w.findViewById(R.id.SpSubStatus)).setSelection(1);
        ((Spinner) w.findViewById(R.id.SpDelayReason)).setSelection(1);
        type(w, R.id.commentclose, "Card reader head replaced");
    }

    void info(NewCallClose_Activity w) {
        fill(w);
        // The extra step() lets the next fragment finish attaching after the Close click.
        click(w, R.id.btnClose1);
        step(w);
    }

    /** Presses this button of the alert showing, as a user would. */
    static void press(int button) {
        // Idling afterwards runs whatever the button's listener posted.
        alert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Marks spare row i consumed (Yes) or not (No) as the user taps its radio button. */
    static void consumed(ListView parts, int i, boolean yes) {
        View row = parts.getAdapter().getView(i, null, parts);
        // Clicking the Yes or No radio button in the row the adapter builds is how the answer
        // reaches the adapter.
        row.findViewById(yes ? R.id.rbConsumedYes : R.id.rbConsumedNo).performClick();
    }

    /** The result intent of a scan as the zxing scanner returns it. */
    static Intent scanned(String contents, String format) {
        // The extra names match what the scanner integration reads from a result.
        return new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format);
    }

    void requests(String... r) {
        PendingDBAapter p = new PendingDBAapter(ctx);
        p.open();
        // Adds one spare request row for ticket r[0] with a fixed date; r[4] is passed twice and
        // "No" is fixed.
        p.insertSpareEntry(r[0], r[1], "07/01/2026", r[2], r[3], r[4], r[5], r[6], "No", r[4]);
    }

    SyncDBAdapter saved() {
        // Returned already opened; callers never close it.
        SyncDBAdapter s = new SyncDBAdapter(ctx);
        s.open();
        return s;
    }

    @Test
    public void callInfoHandsOnWhatIsEnteredAndIsBuiltOnceWhenGoneBackTo() {
        NewCallClose_Activity w = close("T1003");
        // info() fills the step with valid values and moves past it.
        info(w);
        assertTrue(step(w) instanceof NewSpareConsumeFragment);
        assertEquals("T1003", NewCallClose_Activity.mDocketNo);
        // The typed day and time come back as sent plus the time.
        assertEquals(sent + " 08:30", NewCallClose_Activity.mReachedDate);
        assertEquals("Hardware Fault", NewCallClose_Activity.mResponseCategory);
        assertEquals("Waiting For Parts", NewCallClose_Activity.mSubStatus);
        assertEquals("Site Closed", NewCallClose_Activity.mDelayReason);
        assertEquals("Card reader head replaced", NewCallClose_Activity.mComments);

        click(w, R.id.btnBack);
        assertTrue(step(w) instanceof NewCallCloseInfo);
        // After going back, each spinner still has its 3, 3 and 2 entries, so returning to the
        // step does not add its options again.
        assertEquals(3, ((Spinner) w.findViewById(R.id.SpResponseCategory)).getAdapter().getCount());
        assertEquals(3, ((Spinner) w.findViewById(R.id.SpSubStatus)).getAdapter().getCount());
        assertEquals(2, ((Spinner) w.findViewById(R.id.SpDelayReason)).getAdapter().getCount());
    }

    @Test
    public void callInfoRefusesBadInputAndCancelLeaves() {
        NewCallClose_Activity w = close("T1003");
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        // Each case gives a view id, a value and the expected message. An Integer value is a
        // spinner position and a String value is text for an EditText.
        Object[][] cases = {
                { R.id.etReachTime, "", R.string.supervisory_date_time_can_not_be_empty },
                { R.id.etReachDate, tomorrow, R.string.supervisory_date_can_not_greater_than_current_date_time },
                { R.id.SpResponseCategory, 0, R.string.response_category_must_be_selected },
                { R.id.commentclose, " ", R.string.comments_can_be_empty },
                { R.id.commentclose, new String(new char[1001]).replace('\0', 'a'),
                        R.string.comments_length_maximum_1000_characters },
                { R.id.commentclose, "see http <b>", R.string.comments_has_special_character },
        };
        for (Object[] refused : cases) {
            // fill resets every field to a valid value, so each pass has exactly one bad field.
            fill(w);
            if (refused[1] instanceof Integer)
                ((Spinner) w.findViewById((Integer) refused[0])).setSelection((Integer) refused[1]);
            else
                type(w, (Integer) refused[0], (String) refused[1]);
            click(w, R.id.btnClose1);
            assertEquals(ctx.getString((Integer) refused[2]), alertMessage());
            alert().dismiss();
            // A refused close stays on the call info step.
            assertTrue(step(w) instanceof NewCallCloseInfo);
        }
        click(w, R.id.btnCanceled1);
        // Cancel finishes the wizard without moving on.
        assertTrue(w.isFinishing());
    }

    @Test
    public void spareStepWantsEveryRequestAnsweredAndHandsOnOnce() {
        NewCallClose_Activity w = close("T1003");
        // Adds R510 for T1003, so the spare list shows two rows: R501 and R510.
        requests("T1003", "R510", "P-500", "Shutter", "1", "No", "IC500");
        info(w);
        ListView parts = w.findViewById(R.id.lvPartlist);
        assertEquals(2, parts.getAdapter().getCount());
        // Only the first row is answered, so the step refuses to go on.
        consumed(parts, 0, true);
        click(w, R.id.btnConsume);
        assertEquals(ctx.getString(R.string.please_select_consumed_button), alertMessage());
        alert().dismiss();
        assertTrue(step(w) instanceof NewSpareConsumeFragment);

        // With R510 answered No, both rows now have an answer.
        consumed(parts, 1, false);
        click(w, R.id.btnConsume);
        // Only the consumed row R501 is handed on, as pipe-separated fields ending in '#'; R510 is
        // left out.
        assertEquals("R501|P-100|Card Reader Head|IC100|2|Yes|No#", NewCallClose_Activity.mSpareItemValue);
        assertTrue(step(w) instanceof NewDefectiveFragment);
        // info, spares, serials: one next step for the two rows
        assertEquals(3, w.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void additionalSparesAreListedAndRemovedForThisTicketOnlyAndNoSpareGoesOn() {
        NewCallClose_Activity w = close("T1003");
        // One saved spare for T1003 and one for T1004; only this ticket's row should be listed.
        saved().insertSaveSpareUsed("T1003", "IC200", "Printer", "Printer Ribbon", "", 2);
        saved().insertSaveSpareUsed("T1004", "IC200", "Printer", "Printer Ribbon", "", 1);
        info(w);
        ListView extra = w.findViewById(R.id.lv_addition_spares);
        assertEquals(1, extra.getAdapter().getCount());
        extra.performItemClick(extra.getAdapter().getView(0, null, extra), 0, 0);
        // The positive button of the confirmation deletes the row.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows("tbl_save_spareused", "TICKET_NO='T1003'"));
        // The other ticket's row is untouched.
        assertEquals(1, rows("tbl_save_spareused", "TICKET_NO='T1004'"));

        click(w, R.id.btnNoSpare);
        // No Spare hands on an empty spare value rather than the earlier one.
        assertEquals("", NewCallClose_Activity.mSpareItemValue);
        // Claim is "yes": the travel claim follows the spares
        assertTrue(step(w) instanceof NewTravelClaim);
    }

    @Test
    public void addSparePicksAPartOfTheServersListOnceWithItsQuantityOrSerial() {
        NewCallClose_Activity w = close("T1003");
        info(w);
        click(w, R.id.btn_add);
        Intent add = shadowOf(w).getNextStartedActivity();
        assertEquals(AddSpare.class.getName(), add.getComponent().getClassName());
        AddSpare parts = Robolectric.buildActivity(AddSpare.class, add).setup().get();
        ListView list = parts.findViewById(R.id.addPartlistview);
        // The stub serves four parts, and they are also cached in tbl_parts, which the offline
        // part of this test relies on.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(4, rows("tbl_parts", null));
        // Typing "Print" filters the list down to two parts.
        type(parts, R.id.etModuleName, "Print");
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 of the filtered list is the Thermal Head part that the form shows.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(parts).getNextStartedActivityForResult();

        AddSpareActivity form = Robolectric.buildActivity(AddSpareActivity.class, pick.intent).setup().get();
        assertEquals("Thermal Head", text(form, R.id.txtModelDecs));
        // An empty quantity is refused first, then zero.
        click(form, R.id.btnSubmit);
        assertEquals(ctx.getString(R.string.Quantity_cannot_be_empty), alertMessage());
        alert().dismiss();
        type(form, R.id.etQty, "0");
        click(form, R.id.btnSubmit);
        assertEquals(ctx.getString(R.string.quantity_must_be_grater_than_zero), alertMessage());
        alert().dismiss();
        type(form, R.id.etQty, "3");
        click(form, R.id.btnBarcode);
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result is delivered as if the scanner returned it.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, scanned("SN-77", "CODE_128"));
        assertEquals("SN-77", text(form, R.id.etSerialNo));
        // a serial names one unit
        assertEquals("1", text(form, R.id.etQty));
        click(form, R.id.btnSubmit);
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The form's result is passed back to AddSpare by hand, which then finishes.
        shadowOf(parts).receiveResult(pick.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(parts.isFinishing());
        assertEquals(1, rows("tbl_save_spareused", "TICKET_NO='T1003' AND MODULE_CODE='IC201' AND MODULE='Printer'"
                + " AND DESCS='Thermal Head' AND SERIAL_NO='SN-77' AND QTY=1"));

        // Picking the same part again is refused once it is saved for this ticket.
        AddSpareActivity again = Robolectric.buildActivity(AddSpareActivity.class, pick.intent).setup().get();
        type(again, R.id.etQty, "1");
        click(again, R.id.btnSubmit);
        assertEquals(ctx.getString(R.string.the_spare_item_already_added), alertMessage());

        // offline: the cached list
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are marked disconnected and the server is stopped, so the list can
        // only come from the cache.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        server.stop();
        AddSpare offline = Robolectric.buildActivity(AddSpare.class, add).setup().get();
        // The cached list is shown in full, with four parts.
        assertEquals(4, ((ListView) offline.findViewById(R.id.addPartlistview)).getAdapter().getCount());
    }

    @Test
    public void addSpareLoadClosesItsWaitWithTheScreenAndFallsBackToTheCachedParts() {
        NewCallClose_Activity w = close("T1003");
        info(w);
        click(w, R.id.btn_add);
        Intent add = shadowOf(w).getNextStartedActivity();
        PausedExecutorService loads = new PausedExecutorService();
        // AsyncTasks now wait in this executor until runAll, so the load is still pending when the
        // screen is torn down.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // turned while the parts load: the wait goes with the screen
        ActivityController<AddSpare> turned = Robolectric.buildActivity(AddSpare.class, add).setup();
        // The progress dialog is up while the load is pending.
        assertTrue(progress());
        turned.pause().stop().destroy();
        // Destroying the screen dismisses its progress dialog.
        assertFalse(progress());
        // The load still completes after the screen is gone and caches the four parts.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows("tbl_parts", null));

        // online, but the server does not answer: the cached parts
        server.stop();
        AddSpare parts = Robolectric.buildActivity(AddSpare.class, add).setup().get();
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed load closes its wait, shows the connectivity toast and lists the cached
        // parts.
        assertFalse(progress());
        assertEquals(ctx.getString(R.string.could_not_connect_to_server_please_verify_internet_connectivity),
                ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((ListView) parts.findViewById(R.id.addPartlistview)).getAdapter().getCount());
    }

    @Test
    public void defectiveStepAsksASerialPerConsumedUnitTypedOrScannedIntoItsRow() {
        NewCallClose_Activity w = close("T1003");
        // R511 and R512 join R501, giving three request rows.
        requests("T1003", "R511", "P-300", "Shutter", "1", "Yes", "IC300");
        requests("T1003", "R512", "P-400", "Sensor", "1", "Yes", "IC400");
        info(w);
        ListView parts = w.findViewById(R.id.lvPartlist);
        consumed(parts, 0, true);
        consumed(parts, 1, true);
        consumed(parts, 2, false);
        click(w, R.id.btnConsume);

        NewDefectiveFragment d = (NewDefectiveFragment) step(w);
        // R501 twice, R511 once; R512 was not consumed
        assertEquals(3, d.listSerialNo_val.size());
        // Field labels count from 1, so index 1 reads "2" followed by the label text.
        assertEquals("2" + ctx.getString(R.string.add_space_serialno), d.listSerialNo_Name.get(1).getText().toString());
        d.listSerialNo_val.get(0).setText("A1");
        d.listSerialNo_val.get(2).setText("B1");
        // The scan button of row 1 marks that row as the one the result fills.
        d.listBtnBarcode.get(1).performClick();
        // The result is delivered straight to the fragment with the scanner's request code; the
        // toast shows the format and then the contents.
        d.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned("A2", "CODE_128"));
        assertEquals(ctx.getString(R.string.scan_data) + "CODE_128" + ctx.getString(R.string.colon) + "A2",
                ShadowToast.getTextOfLatestToast());
        d.listBtnBarcode.get(2).performClick();
        // A cancelled scan leaves row 2's typed B1 as it was.
        d.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("A1", d.listSerialNo_val.get(0).getText().toString());
        assertEquals("A2", d.listSerialNo_val.get(1).getText().toString());
        assertEquals("B1", d.listSerialNo_val.get(2).getText().toString());

        d.listSerialNo_val.get(2).setText("");
        click(w, R.id.btnNext);
        assertEquals(ctx.getString(R.string.serial_no_cannot_be_empty), alertMessage());
        alert().dismiss();
        // 31 characters, one over the 30-character limit.
        d.listSerialNo_val.get(2).setText("B123456789012345678901234567890");
        click(w, R.id.btnNext);
        assertEquals(ctx.getString(R.string.serial_no_length_should_be_30_character), alertMessage());
        alert().dismiss();
        d.listSerialNo_val.get(2).setText("B1");
        click(w, R.id.btnNext);
        assertTrue(step(w) instanceof NewTravelClaim);
        // One '#'-terminated entry per unit, in field order, so R501 appears twice.
        assertEquals("R501|||IC100|A1|#R501|||IC100|A2|#R511|||IC300|B1|#", NewCallClose_Activity.mDefectItems);

        click(w, R.id.btn_Back);
        // Going back rebuilds the step with its three fields, not six.
        assertEquals(3, ((NewDefectiveFragment) step(w)).listSerialNo_val.size());
    }

    @Test
    public void travelClaimTakesFourAmountsEachWithAnAttachment() {
        // without the spare step the travel claim follows the call info
        NewCallClose_Activity w = close("T1004", "SpareConsume", "no");
        info(w);
        NewTravelClaim t = (NewTravelClaim) step(w);

        // Item 1 of the attachment chooser opens the gallery through a chooser intent.
        click(w, R.id.btnTAttachment1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The result's file URI is stored as the path /sdcard/taxi.jpg.
        t.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/taxi.jpg")));
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        alert().dismiss();
        click(w, R.id.btnBAttachment);
        // Item 0 takes a camera picture instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera OK result with no data still saves a row; the cancelled result after it adds
        // none.
        t.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        t.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, rows("file_attachments", "TICKET_NO='T1004' AND IMAGE_PATH='/sdcard/taxi.jpg'"
                + " AND COMMENTS='Travel expense' AND IS_CAMERA_IMAGE='No'"));
        assertEquals(1, rows("file_attachments", "TICKET_NO='T1004' AND COMMENTS='Other expense' AND IS_CAMERA_IMAGE='Yes'"));
        // Exactly two attachments exist: one from the gallery and one from the camera.
        assertEquals(2, rows("file_attachments", null));

        String[] ids = { "etTravelAmt", "etTravelcomts", "etLodgingAmt", "etLodgingcomts", "etBoardingAmt", "etBoardingComts",
                "etOthersAmt", "etOtherComts" };
        String[] values = { "120", "Taxi", "800", "Hotel", "150", "Meals", "15", "Parking" };
        for (int i = 0; i < ids.length; i++)
            type(w, ctx.getResources().getIdentifier(ids[i], "id", ctx.getPackageName()), values[i]);
        click(w, R.id.btn_Next);
        // All eight values are handed on in field order.
        assertEquals(Arrays.asList(values), Arrays.asList(NewCallClose_Activity.mTravelAmt, NewCallClose_Activity.mTravelComts,
                NewCallClose_Activity.mLoadgeAmt, NewCallClose_Activity.mLoadgeComts, NewCallClose_Activity.mBoardAmt,
                NewCallClose_Activity.mBoardComts, NewCallClose_Activity.mOtherAmt, NewCallClose_Activity.mOtherComts));
        // T1004 has no questionnaire
        assertTrue(step(w) instanceof NewOtherDetailFragment);
    }

    /** Info, No Spare and the travel claim of T1002 (PM, questionnaire "True"): the questionnaire it opens. */
    ShadowActivity.IntentForResult toQuestionnaire(NewCallClose_Activity w) {
        info(w);
        // No Spare, then Next on the travel claim, leads to the questionnaire step, which starts
        // QuestionnairePage1 for a result.
        click(w, R.id.btnNoSpare);
        click(w, R.id.btn_Next);
        assertTrue(step(w) instanceof questionnaire1fragment);
        ShadowActivity.IntentForResult page = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(QuestionnairePage1.class.getName(), page.intent.getComponent().getClassName());
        // The page is told the ticket and the question type.
        assertEquals("T1002", page.intent.getStringExtra("ticketNo"));
        assertEquals("PM", page.intent.getStringExtra("questionType"));
        return page;
    }

    @Test
    public void questionnaireAnswersOfTheTicketAreHandedToTheLastStep() {
        NewCallClose_Activity w = close("T1002");
        ShadowActivity.IntentForResult page = toQuestionnaire(w);
        QuestionnairePage1 q = Robolectric.buildActivity(QuestionnairePage1.class, page.intent).setup().get();
        waitFor(() -> q.mDropDown.size() == 2);
        // the mandatory answer offers an image
        q.mDropDown.get(0).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Positive on that alert, then item 1 (gallery) of the chooser that follows, attaches an
        // image.
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(q).getNextStartedActivityForResult();
        shadowOf(q).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/area.jpg")));
        assertEquals(1, rows("tbl_questionnaire_file_attached",
                "TICKET_NO='T1002' AND QUESTION_CODE='Q1' AND IMAGE_PATH='/sdcard/area.jpg'"));
        // The alert that follows is declined.
        press(DialogInterface.BUTTON_NEGATIVE);

        click(q, R.id.ButtonSaveQuestions);
        // Saving with question 2 unanswered names it by number.
        assertEquals("Please Select Answer for the Question No : 2.", alertMessage());
        alert().dismiss();
        q.mDropDown.get(1).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second answer's alert is declined.
        press(DialogInterface.BUTTON_NEGATIVE);
        click(q, R.id.ButtonSaveQuestions);
        assertTrue(q.isFinishing());
        // Saving finishes the page with both answers stored.
        assertEquals(2, rows("tbl_ans_questionnaire", null));

        // The page's result is passed back to the wizard by hand.
        shadowOf(w).receiveResult(page.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        assertTrue(step(w) instanceof NewOtherDetailFragment);
        // Answers are handed on as code|answer pairs joined by '^'.
        assertEquals("Q1|Yes^Q2|Good", NewCallClose_Activity.mQuestionnaire);
    }

    @Test
    public void leavingTheQuestionnaireIsAskedFirstAndGoesBackAStep() {
        NewCallClose_Activity w = close("T1002");
        ShadowActivity.IntentForResult page = toQuestionnaire(w);
        QuestionnairePage1 q = Robolectric.buildActivity(QuestionnairePage1.class, page.intent).setup().get();
        // A full key press (down then up) on Back raises the confirmation.
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Are you sure?", alertMessage());
        // Declining keeps the page open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(q.isFinishing());
        // Only ACTION_DOWN is sent this time, and it still raises the prompt.
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(q.isFinishing());

        shadowOf(w).receiveResult(page.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        // Confirmed leaving brings the wizard back one step, to the travel claim.
        assertTrue(step(w) instanceof NewTravelClaim);
    }

    @Test
    public void completeQueuesTheCloseWithEveryStepsValuesAndClosesTheCall() throws Exception {
        // answers of an earlier close
        NewCallClose_Activity.mQuestionnaire = "Q1|No";
        // With Claim "no" there is no travel claim step, and T1003 has no questionnaire, so the
        // serials lead straight to the last step.
        NewCallClose_Activity w = close("T1003", "Claim", "no");
        // This saved spare appears in COL31 as ~-separated fields ending in '^'.
        saved().insertSaveSpareUsed("T1003", "IC201", "Printer", "Thermal Head", "SN9", 1);
        info(w);
        consumed((ListView) w.findViewById(R.id.lvPartlist), 0, true);
        click(w, R.id.btnConsume);
        NewDefectiveFragment d = (NewDefectiveFragment) step(w);
        // R501 has quantity 2, hence two serial fields.
        d.listSerialNo_val.get(0).setText("A1");
        d.listSerialNo_val.get(1).setText("A2");
        click(w, R.id.btnNext);

        NewOtherDetailFragment last = (NewOtherDetailFragment) step(w);
        // A typed QR code is replaced by a later scan.
        type(w, R.id.etQRCode, "typed");
        click(w, R.id.btnQRScan);
        ShadowActivity.IntentForResult scan = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner activity is declared portrait in the manifest and starts without finishing
        // at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ctx.getPackageManager()
                .getActivityInfo(new ComponentName(ctx, CaptureActivityPortrait.class), 0).screenOrientation);
        assertFalse(Robolectric.buildActivity(CaptureActivityPortrait.class, scan.intent).setup().get().isFinishing());
        last.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned("QR-ATM003", "QR_CODE"));
        // A cancelled scan afterwards leaves the scanned code in place.
        last.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("QR-ATM003", text(w, R.id.etQRCode));
        click(w, R.id.btnComplete);
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());

        // The close is queued as one tbl_save_jobs row with values in COL1..COL31.
        Cursor c = db().rawQuery("SELECT * FROM tbl_save_jobs WHERE TBL_NAME='CALLCLOSE'", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Sized 32 so columns can be indexed by their number; index 0 is unused.
        String[] col = new String[32];
        for (int i = 1; i <= 31; i++)
            col[i] = c.getString(c.getColumnIndex("COL" + i));
        c.close();
        assertEquals(Arrays.asList("T1003", sent + " 08:30", "Hardware Fault", "Card reader head replaced",
                "Waiting For Parts", "", "", "QR-ATM003", "R501|P-100|Card Reader Head|IC100|2|Yes|No#",
                "R501|||IC100|A1|#R501|||IC100|A2|#", "", "IC201~Printer~Thermal Head~SN9~1^"),
                Arrays.asList(col[1], col[3], col[6], col[7], col[9], col[13], col[14], col[21], col[22], col[23],
                        col[29], col[31]));
        // The call's own row moves to the Call Closed stage.
        assertEquals(1, rows("pendingcalls", "TICKET_NUMBER='T1003' AND STAGE='Call Closed'"));

        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(w.isFinishing());
        // Dismissing the saved alert finishes the wizard with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());

        // the next close of the session starts with an empty QR code and sends its own
        NewCallClose_Activity next = closeNext("T1004");
        info(next);
        click(next, R.id.btnNoSpare);
        assertTrue(step(next) instanceof NewOtherDetailFragment);
        // The QR field starts empty and does not carry the earlier scan.
        assertEquals("", text(next, R.id.etQRCode));
        type(next, R.id.etQRCode, "QR-7711");
        click(next, R.id.btnComplete);
        assertEquals(ctx.getString(R.string.successfully_saved), alertMessage());
        // The second job row carries its own ticket and QR code.
        assertEquals(1, rows("tbl_save_jobs", "TBL_NAME='CALLCLOSE' AND COL1='T1004' AND COL21='QR-7711'"));
    }

    @Test
    public void questionnaireWithNoRowsOnASmallScreenGoesOnWithNoAnswers() {
        NewCallClose_Activity w = close("T1002");
        ShadowActivity.IntentForResult page = toQuestionnaire(w);
        // the question table builds no rows on a small screen
        RuntimeEnvironment.setQualifiers("small");
        QuestionnairePage1 q = Robolectric.buildActivity(QuestionnairePage1.class, page.intent).setup().get();
        // Waits for the load to end rather than for rows, since none are built.
        waitFor(() -> !progress());
        assertEquals(0, q.mDropDown.size());
        click(q, R.id.ButtonSaveQuestions);
        // With no questions shown, saving finishes the page.
        assertTrue(q.isFinishing());

        shadowOf(w).receiveResult(page.intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        // The wizard goes on to the last step with no answers.
        assertTrue(step(w) instanceof NewOtherDetailFragment);
    }

    @Test
    public void mandatoryAnswersOutliveARotationAndTakeTheirComments() {
        // Two answers are stored before the page opens.
        saved().insertIntoAllAnswers("Q1", "Is the ATM area clean?", "Yes", "Yes", "");
        saved().insertIntoAllAnswers("Q2", "Condition of the dispenser?", "Poor", "No", "");
        Intent second = new Intent(ctx, OfflineQuestionnairePhase2.class).putExtra("DocketNo", "T1002")
                .putExtra("atmID", "ATM002").putExtra("questionType", "PM").putExtra("pageno", "1");
        ActivityController<OfflineQuestionnairePhase2> page =
                Robolectric.buildActivity(OfflineQuestionnairePhase2.class, second).setup();
        // A copy of the current configuration turned to landscape; configurationChange recreates
        // the page with it.
        android.content.res.Configuration turned = new android.content.res.Configuration(ctx.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        page.configurationChange(turned);
        // Recreating the page does not duplicate the two stored answers.
        assertEquals(2, rows("tbl_ans_questionnaire", null));

        OfflineQuestionnairePhase2 q = page.get();
        // The recreated page builds one comment field.
        waitFor(() -> q.listComments.size() == 1);
        q.listComments.get(0).setText("Swept today");
        click(q, R.id.ButtonSaveQuestions2);
        // Saving stores the comment against Q1.
        assertEquals(1, rows("tbl_ans_questionnaire", "QUESTION_CODE='Q1' AND COMMENTS='Swept today'"));
        // With no attachment for the call, saving reports that.
        assertEquals("No Attachment(s) against this call.", alertMessage());
    }
}
