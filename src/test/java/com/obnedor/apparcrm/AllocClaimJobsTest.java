/*
 * Drives the Allocate and Claim tabs end to end under Robolectric. Each test logs in through the
 * real login screen against a stub back end and starts a tab's activity from HomeTab's tab intent.
 * It then idles the main looper until the list adapter holds the expected number of rows and no
 * progress dialog is showing. Rows are read back through the adapter's own getView, and started
 * screens are taken off the application's start queue, so assertions see what the user would.
 * Server state is changed through the stub's dispatch hook or by SOAP requests carrying the
 * session GUID, and the cache is checked directly in the app's SQLite database.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackEndServer;

/** Issue 8: the Allocate ("Tab 2") and Claim ("Tab 3") tabs, from LoginActivity -> HomeTab, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AllocClaimJobsTest {
    /**
     * A new stub server is started in up and stopped in down, so calls dispatched or claims closed
     * in one test never reach the next.
     */
    BackEndServer server;
    Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void up() {
        server = BackEndServer.start(0);
        // Granted before login so a location check does not stop the screens at a permission
        // request; next() still skips any started intent that names no component.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void down() {
        server.stop();
        // A static of AllocationScreen outlives the per-test activity, so it is set back to "0" to
        // keep one test's value out of the next.
        AllocationScreen.KEY_VISIBLE = "0";
    }

    /** The tab's activity started from HomeTab's intent as TabHost would, with n rows loaded (n < 0: no wait). */
    static <A extends Activity> A tab(HomeTab home, String tag, int n) {
        A a = startTab(home, tag);
        // All three must hold: the adapter is set, it has exactly n rows, and any progress dialog
        // is gone. A negative n returns at once, for screens that end in an alert instead of a
        // list.
        if (n >= 0) waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == n && noProgress());
        return a;
    }

    static boolean noProgress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // True when the latest dialog is some other kind or has been dismissed, so a load counts
        // as finished even after another dialog opened.
        return !(d instanceof ProgressDialog) || !d.isShowing();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.calllistview);
    }

    static View row(Activity a, int i) {
        // Passing no convertView makes the adapter build a fresh row, so its texts reflect the
        // current data and not a recycled view.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> atms(Activity a) {
        List<String> l = new ArrayList<String>();
        ListAdapter ad = list(a).getAdapter();
        // Collects each row's title text; the ad != null check gives an empty list for a tab whose
        // adapter was cleared.
        for (int i = 0; ad != null && i < ad.getCount(); i++) l.add(text(row(a, i), R.id.title));
        return l;
    }

    /** The next screen started (permission requests skipped), or null. */
    static Intent next() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    /** Taps row i; returns the grid of the menu it shows. */
    static GridView menu(Activity a, int i) {
        // Clicks with the adapter's row view and the position as id. The tab answers by showing a
        // dialog whose grid holds that row's menu tiles.
        list(a).performItemClick(row(a, i), i, i);
        return ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
    }

    /** Picks a tile; returns the screen it starts, or null. */
    static Intent pick(GridView g, int slot) {
        // A tile starts at most one screen; null comes back when the tile shows an alert instead,
        // as it does for an already filed claim.
        g.performItemClick(g.getAdapter().getView(slot, null, g), slot, slot);
        return next();
    }

    /** Search button -> CallFiltrationActivity with the value typed -> HomeTab -> the tab it opens on. */
    static <A extends Activity> A search(Activity tab, String value, String landsOn, int rows) {
        tab.findViewById(R.id.search_ATM).performClick();
        CallFiltrationActivity f = (CallFiltrationActivity) start(next(), null);
        type(f, R.id.edit_Search_Value, value);
        f.findViewById(R.id.button_Search_ATM).performClick();
        // HomeTab may only be started after the search request returns, so the queue is polled
        // until a screen intent shows up.
        HomeTab home = (HomeTab) start(waitFor(AllocClaimJobsTest::next), null);
        assertEquals(landsOn, home.getTabHost().getCurrentTabTag());
        return tab(home, landsOn, rows);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /** A request of the logged-in session sent straight to the server, as another device or the back office would. */
    String soap(String method, String... props) throws Exception {
        // Builds the same envelope the app sends: the namespace, the session guid from
        // preferences, then props read as alternating name and value.
        SoapObject r = new SoapObject("Synergy.CRM/", method);
        r.addProperty("guid", prefs().getString("GUID", ""));
        for (int k = 0; k < props.length; k += 2) r.addProperty(props[k], props[k + 1]);
        // The SOAP action is the namespace plus the method, sent to the URL that login stored in
        // preferences.
        return new Connection().checkprogress(r, "Synergy.CRM/" + method, prefs().getString("URL_LINK", ""));
    }

    SQLiteDatabase db() {
        // Opens the app's database by its file name and version, so reads see what the screens
        // wrote.
        return new DatabaseHelper(ctx, "aparcrm", null, 4).getWritableDatabase();
    }

    long rows(String table, String where) {
        // A null where counts the whole table.
        return DatabaseUtils.queryNumEntries(db(), table, where);
    }

    /** Taps OK on the alert that is showing. */
    static void ok() {
        // OK is the neutral button on these alerts. Idling lets its click handler run, which may
        // finish the screen or start another.
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Advances the looper clock so posts delayed by up to ms run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void allocateTabPagesFiltersMinimisesAndRefreshes() {
        // Four more calls go to ATM001 (T3003..T3006). With the two already waiting this makes six
        // records: 5 on page 1 and 1 on page 2.
        for (int t = 3; t <= 6; t++) server.dispatch("T300" + t, "ATM001", "");
        AllocationScreen alloc = tab(login(server, "eng1", "eng1pass"), "Tab 2", 5);
        assertEquals(Arrays.asList("ATM003", "ATM004", "ATM001", "ATM001", "ATM001"), atms(alloc));
        assertEquals("6", text(alloc, R.id.records));
        assertEquals("2", text(alloc, R.id.textTotalPages));
        assertEquals("Card Reader", text(row(alloc, 0), R.id.subcalltype));
        assertEquals(View.VISIBLE, row(alloc, 0).findViewById(R.id.AllocateLayout).getVisibility());
        // Only the shown page is cached: five rows carry PAGE_NUMBER '1'.
        assertEquals(5, rows("allocationcalls", "PAGE_NUMBER='1'"));

        alloc.findViewById(R.id.button_Next).performClick();
        waitFor(() -> "2".equals(text(alloc, R.id.text_Pno)) && atms(alloc).size() == 1);
        // With total pages 2, a Next from page 2 is refused by the toast and the page stays.
        alloc.findViewById(R.id.button_Next).performClick();
        assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());
        alloc.findViewById(R.id.button_Previous).performClick();
        waitFor(() -> "1".equals(text(alloc, R.id.text_Pno)) && atms(alloc).size() == 5);

        alloc.findViewById(R.id.btnFilter).performClick();
        assertEquals(View.VISIBLE, alloc.findViewById(R.id.llFilterATMID).getVisibility());
        // The filter matches ATM IDs regardless of case ("atm004" finds ATM004), and the records
        // count follows the filtered list, down to 1.
        type(alloc, R.id.tvFilterATMID, "atm004");
        assertEquals(Arrays.asList("ATM004"), atms(alloc));
        assertEquals("1", text(alloc, R.id.records));

        // Minimise hides each row's visiblayout and maximise shows it again.
        alloc.findViewById(R.id.minimise).performClick();
        assertEquals(View.GONE, row(alloc, 0).findViewById(R.id.visiblayout).getVisibility());
        alloc.findViewById(R.id.maximise).performClick();
        assertEquals(View.VISIBLE, row(alloc, 0).findViewById(R.id.visiblayout).getVisibility());

        server.dispatch("T3007", "ATM002", "");
        // After a seventh call is dispatched, ref reloads the counts: records reaches 7 while page
        // 1 still holds five rows.
        alloc.findViewById(R.id.ref).performClick();
        waitFor(() -> "7".equals(text(alloc, R.id.records)) && atms(alloc).size() == 5 && noProgress());
    }

    @Test
    public void allocateRowMenuOpensDetails() {
        AllocationScreen alloc = tab(login(server, "eng1", "eng1pass"), "Tab 2", 2);
        GridView g = menu(alloc, 1);
        // The Allocate menu has one tile, Details; row 1 is T3002, which arrives as the ticketNo
        // extra.
        assertEquals(1, g.getAdapter().getCount());
        assertEquals("Details", text(g.getAdapter().getView(0, null, g), R.id.menu_text));
        Intent i = pick(g, 0);
        assertEquals(CallDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("T3002", i.getStringExtra("ticketNo"));
    }

    /** Allocate on a row; once the job is uploaded the call leaves this list (background refresh) and joins the Calls tab. */
    @Test
    public void allocateButtonMovesTheCallToTheEngineersCalls() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        AllocationScreen alloc = tab(home, "Tab 2", 2);
        // The row's Allocate area, not the menu, opens CallAccepted for T3001 in Allocate mode.
        row(alloc, 0).findViewById(R.id.AllocateLayout).performClick();
        Intent i = next();
        assertEquals(CallAccepted.class.getName(), i.getComponent().getClassName());
        assertEquals("T3001", i.getStringExtra("ticketNo"));
        assertEquals("Allocate", i.getStringExtra("ActivityType"));
        CallAccepted a = (CallAccepted) start(i, alloc);
        type(a, R.id.comment, "I will take it");
        a.findViewById(R.id.btnsave).performClick();
        assertEquals("Successfully saved", alertMessage());
        ok();

        // One start of the sync service plus a minute of looper time uploads the queued job. The
        // background refresh then leaves only ATM004 (T3002) on this tab.
        ChkUpdatesService sync = Robolectric.buildService(ChkUpdatesService.class).create().startCommand(0, 1).get();
        idleFor(60000);
        waitFor(() -> atms(alloc).equals(Arrays.asList("ATM004")));
        // Destroyed once the check is done, so the service does not keep running into later steps.
        sync.onDestroy();
        assertEquals("eng1", server.call("T3001").getString("eng"));
        // The server now names eng1 as the engineer of T3001, and the Calls tab shows eight
        // records.
        NewPendingCalls calls = tab(home, "Tab 1", 5);
        assertEquals("8", text(calls, R.id.records));
    }

    @Test
    public void claimTabListsEachActivityPagesFiltersAndRefreshes() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        Claim_Activity claim = tab(home, "Tab 3", 3);
        // Claims are listed per activity, not per ticket. T0901 gives two rows (A9011 and A9012),
        // and ATM003 is the third.
        assertEquals(Arrays.asList("ATM001", "ATM001", "ATM003"), atms(claim));
        assertEquals("3", text(claim, R.id.records));
        assertEquals(2, rows("claimcalls", "TICKET_NUMBER='T0901' AND ACTIVITY_CODE IN ('A9011','A9012')"));
        // Three rows fit on one page, so Next is refused at once.
        claim.findViewById(R.id.button_Next).performClick();
        assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());

        claim.findViewById(R.id.btnFilter).performClick();
        type(claim, R.id.tvFilterATMID, "atm003");
        assertEquals(Arrays.asList("ATM003"), atms(claim));

        // three more calls closed elsewhere: six claims, two pages
        for (String t : new String[]{"T1003", "T1004", "T1005"}) soap("RepairCompleted", "SrNo", t);
        // Refresh fetches six claims: five on page 1 and one ATM001 row on page 2, hence 2 total
        // pages.
        claim.findViewById(R.id.ref).performClick();
        waitFor(() -> "6".equals(text(claim, R.id.records)) && atms(claim).size() == 5 && noProgress());
        assertEquals("2", text(claim, R.id.textTotalPages));
        claim.findViewById(R.id.button_Next).performClick();
        waitFor(() -> "2".equals(text(claim, R.id.text_Pno)) && atms(claim).equals(Arrays.asList("ATM001")));
        claim.findViewById(R.id.button_Previous).performClick();
        waitFor(() -> "1".equals(text(claim, R.id.text_Pno)) && atms(claim).size() == 5);
    }

    @Test
    public void claimRowMenuOpensDetailsOrTheClaimFormOfThatActivity() {
        Claim_Activity claim = tab(login(server, "eng1", "eng1pass"), "Tab 3", 3);
        GridView g = menu(claim, 1);
        // Row 1's menu has two tiles: slot 1 is Details and slot 0 the claim form.
        assertEquals(2, g.getAdapter().getCount());
        Intent i = pick(g, 1);
        assertEquals(CallDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("T0901", i.getStringExtra("ticketNo"));

        // The claim form's intent carries the row's ticket, its ATM, its own activity code A9012
        // and the page it was loaded on, "1".
        i = pick(menu(claim, 1), 0);
        assertEquals(TravelActivityNew.class.getName(), i.getComponent().getClassName());
        assertEquals("T0901", i.getStringExtra("ticketNo"));
        assertEquals("ATM001", i.getStringExtra("ATMID"));
        assertEquals("A9012", i.getStringExtra("ActivityCode"));
        assertEquals("1", i.getStringExtra("pageno"));
    }

    /** The form's Next queues one TRAVELCLAIM job and marks the row; the upload drops that work from the list. */
    @Test
    public void filingAClaimQueuesOneJobAndTheServerDropsTheWork() {
        Claim_Activity claim = tab(login(server, "eng1", "eng1pass"), "Tab 3", 3);
        // Row 0 is activity A9011 of T0901; its claim form is started as a child of the tab.
        TravelActivityNew form = (TravelActivityNew) start(pick(menu(claim, 0), 0), claim);
        // Lets the form run its posted setup before fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.etTravelAmt, R.id.etTravelcomts, R.id.etLodgingAmt, R.id.etLodgingcomts,
                R.id.etBoardingAmt, R.id.etBoardingComts, R.id.etOthersAmt, R.id.etOtherComts};
        // Amount and comment alternate for each kind: travel, lodging, boarding, others.
        String[] values = {"120", "bus", "800", "hotel", "150", "meals", "40", "parking"};
        for (int k = 0; k < ids.length; k++) type(form, ids[k], values[k]);
        form.findViewById(R.id.btn_Next).performClick();
        assertEquals("Successfully saved", alertMessage());
        ok();
        assertTrue(form.isFinishing());

        // Exactly one queued job holds the table name, ticket, activity code, the eight typed
        // values in form order, and an empty COL11.
        Cursor c = db().rawQuery("SELECT TBL_NAME, COL1, COL2, COL3, COL4, COL5, COL6, COL7, COL8, COL9, COL10, COL11 FROM tbl_save_jobs", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        List<String> job = new ArrayList<String>();
        for (int k = 0; k < 12; k++) job.add(c.getString(k));
        c.close();
        assertEquals(Arrays.asList("TRAVELCLAIM", "T0901", "A9011", "120", "bus", "800", "hotel", "150", "meals", "40", "parking", ""), job);
        // The cached row is kept but marked Call Closed; that stage is what makes a later tap show
        // the notice.
        assertEquals("Call Closed", DatabaseUtils.stringForQuery(db(), "SELECT STAGE FROM claimcalls WHERE ACTIVITY_CODE='A9011'", null));

        ChkUpdatesService sync = Robolectric.buildService(ChkUpdatesService.class).create().startCommand(0, 1).get();
        idleFor(60000);
        // After the upload, the refresh drops A9011 from both the list and the cache and empties
        // the job queue, leaving ATM001 (A9012) and ATM003.
        waitFor(() -> atms(claim).equals(Arrays.asList("ATM001", "ATM003")) && rows("tbl_save_jobs", null) == 0);
        sync.onDestroy();
        assertEquals(0, rows("claimcalls", "ACTIVITY_CODE='A9011'"));
    }

    /** A filed claim only shows the notice; the same ticket's other activity still opens its form. */
    @Test
    public void alreadyFiledClaimShowsTheNotice() {
        Claim_Activity claim = tab(login(server, "eng1", "eng1pass"), "Tab 3", 3);
        // Marking A9011 closed in the cache alone is enough: its tile starts no screen, while
        // A9012 of the same ticket still opens its form.
        db().execSQL("UPDATE claimcalls SET STAGE='Call Closed' WHERE ACTIVITY_CODE='A9011'");
        assertNull(pick(menu(claim, 0), 0));
        assertEquals("This Call already Completed/Rejected", alertMessage());
        ok();
        assertEquals("A9012", pick(menu(claim, 1), 0).getStringExtra("ActivityCode"));
    }

    @Test
    public void searchFromEitherTabLandsBackOnItWithTheMatches() {
        HomeTab home = login(server, "eng1", "eng1pass");
        // Searching T3002 from Allocate lands back on Tab 2 with its single row. Searching T0901
        // from Claim lands on Tab 3 with both of its activities.
        AllocationScreen alloc = search(tab(home, "Tab 2", 2), "T3002", "Tab 2", 1);
        assertEquals(Arrays.asList("ATM004"), atms(alloc));
        Claim_Activity claim = search(tab(home, "Tab 3", 3), "T0901", "Tab 3", 2);
        assertEquals("2", text(claim, R.id.records));
    }

    /** Both waiting calls taken and slm1's only claim filed on another device: a refresh says so and drops the cache. */
    @Test
    public void emptyListsShowNoRecords() throws Exception {
        // slm1 starts with two waiting calls and one claim. The SOAP saves act as another device
        // taking both calls and filing the claim, so the server has nothing left for slm1.
        HomeTab home = login(server, "slm1", "slm1pass");
        AllocationScreen alloc = tab(home, "Tab 2", 2);
        Claim_Activity claim = tab(home, "Tab 3", 1);
        for (String t : new String[]{"T3001", "T3002"})
            soap("BulkOfflineSaveJobs", "uname", "slm1", "tbl_name", "FollowUp", "col1", t, "col8", "Allocate");
        soap("BulkOfflineSaveJobs", "uname", "slm1", "tbl_name", "TRAVELCLAIM", "col1", "T0951", "col2", "A9511");

        // Refresh shows the alert, clears the adapter, sets records to 0 and empties the cached
        // allocationcalls.
        alloc.findViewById(R.id.ref).performClick();
        assertEquals("No Records to Display", alertMessage());
        ok();
        assertNull(list(alloc).getAdapter());
        assertEquals("0", text(alloc, R.id.records));
        assertEquals(0, rows("allocationcalls", null));

        // On the Claim tab the same reply also shows lay_NoRec and empties claimcalls.
        claim.findViewById(R.id.ref).performClick();
        assertEquals("No Records to Display", alertMessage());
        assertNull(list(claim).getAdapter());
        assertEquals(View.VISIBLE, claim.findViewById(R.id.lay_NoRec).getVisibility());
        assertEquals(0, rows("claimcalls", null));
    }

    @Test
    public void invalidSessionOnEitherTabLogsTheEngineerOut() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        String stale = prefs().getString("GUID", "");
        // Logout on the server ends the session whose GUID was saved as stale.
        soap("Logout");
        for (String tag : new String[]{"Tab 2", "Tab 3"}) {
            // The stale GUID is written back before each tab, so that tab's own request is
            // refused.
            prefs().edit().putString("GUID", stale).commit();
            // -1 skips the row wait, because this tab ends in an alert.
            Activity t = tab(home, tag, -1);
            assertEquals("Invalid Session", alertMessage());
            ok();
            Intent i = next();
            assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("yes", i.getStringExtra("finishingallact"));
            assertTrue(t.isFinishing());
            // Reading with the default "x" shows the GUID is stored as an empty string, not
            // removed.
            assertEquals("", prefs().getString("GUID", "x"));
        }
    }
}
