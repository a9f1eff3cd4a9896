/*
 * Exercises the Calls tab (NewPendingCalls) and the older PendingCalls screen under Robolectric
 * against a BackEndServer started for each test. Each test logs in through AppTestSupport and
 * builds the tab from the intent HomeTab registers under "Tab 1". It waits until the list adapter
 * holds the expected row count and no progress dialog is up, then acts through clicks, preferences
 * or direct SQL on the app's local database. Results are read back through the adapter's getView,
 * the toast and dialog shadows, the intents of started activities, and row counts in the cached
 * tables. The server and the static KEY_VISIBLE are the only state reset between tests, in down.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubserver.BackEndServer;

/** Issue 4: the Calls tab (NewPendingCalls), from LoginActivity -> HomeTab -> "Tab 1", against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
    /**
     * Replaced before each test by up and stopped after it by down.
     */
    BackEndServer server;
    /**
     * Application context shared by the preference, database and connectivity helpers below.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void up() {
        server = BackEndServer.start(0);
        // Grants both runtime permissions on the shadow application, so the screens' permission
        // checks pass without a prompt.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void down() {
        server.stop();
        // KEY_VISIBLE is a static on NewPendingCalls and outlives each activity in the same
        // process, so it is written back here to keep one test's value out of the next.
        NewPendingCalls.KEY_VISIBLE = "0";
    }

    /** The Calls tab of a logged-in engineer, started from HomeTab's tab intent as TabHost would, with its first load done. */
    ActivityController<NewPendingCalls> callsTab(HomeTab home, int rows) {
        // The content intent TabHost would launch for "Tab 1", so the activity gets the same
        // extras HomeTab put on it.
        Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("Tab 1")).getContentAsIntent();
        ActivityController<NewPendingCalls> c = Robolectric.buildActivity(NewPendingCalls.class, tab).setup();
        // Makes getParent() return HomeTab, as it would inside the tab host.
        shadowOf(c.get()).setParent(home);
        // A negative count skips the wait, for tests whose first load ends in an alert rather than
        // a list.
        if (rows >= 0) waitRows(c.get(), rows);
        return c;
    }

    static ListView list(NewPendingCalls a) {
        return a.findViewById(R.id.calllistview);
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row view i as PendingCallsAdapter draws it. */
    static View row(NewPendingCalls a, int i) {
        // Asks the adapter for a fresh view with no convertView, so each call reflects the
        // adapter's current data even when the ListView has not laid out.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    /** ATM ids of the rows on screen. */
    static List<String> atms(NewPendingCalls a) {
        List<String> l = new ArrayList<String>();
        ListAdapter ad = list(a).getAdapter();
        // The adapter is null when a load produced no records; the loop then yields an empty list.
        // The title field holds the ATM id.
        for (int i = 0; ad != null && i < ad.getCount(); i++) l.add(text(row(a, i), R.id.title));
        return l;
    }

    static void waitRows(NewPendingCalls a, int n) {
        // Requires both the count and a closed progress dialog, so a page whose rows arrived while
        // its background work is still running is not taken as done.
        waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == n && noProgress());
    }

    /** True when no progress dialog is left up. */
    static boolean noProgress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked: true when it is not a ProgressDialog or has been
        // dismissed.
        return !(d instanceof android.app.ProgressDialog) || !d.isShowing();
    }

    long rows(String table, String where) {
        // Opens the app's own database by the same name and version the screens use, so counts see
        // what they wrote; a null where counts every row.
        SQLiteDatabase db = new DatabaseHelper(ctx, "aparcrm", null, 4).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table, where);
    }

    void sql(String statement) {
        // Writes local state directly, for cases the screens read but no click produces.
        new DatabaseHelper(ctx, "aparcrm", null, 4).getWritableDatabase().execSQL(statement);
    }

    void offline() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both mobile and Wi-Fi disconnected in the shadow ConnectivityManager, so
        // connectivity checks see no network at all.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static Intent next() {
        // Pops the next started-activity intent; null when none is queued, which tests use to
        // prove nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Search button -> CallFiltrationActivity filled by the user -> HomeTab -> the Calls tab it opens. */
    ActivityController<NewPendingCalls> search(NewPendingCalls calls, Consumer<CallFiltrationActivity> fill, int rows) {
        calls.findViewById(R.id.search_ATM).performClick();
        Intent i = next();
        // The search button must open the filter screen, not search directly.
        assertEquals(CallFiltrationActivity.class.getName(), i.getComponent().getClassName());
        CallFiltrationActivity f = (CallFiltrationActivity) start(i, null);
        fill.accept(f);
        f.findViewById(R.id.button_Search_ATM).performClick();
        // The search screen starts HomeTab again rather than returning a result, so the next
        // started intent is awaited and launched to reach the new Calls tab.
        HomeTab home = (HomeTab) start(waitFor(CallsJobsTest::next), null);
        return callsTab(home, rows);
    }

    /** Picks a date in the search screen's date dialog, as the user does after tapping the field. */
    static void pickDate(CallFiltrationActivity f, int field, int year, int month, int day) {
        f.findViewById(field).performClick();
        // Tapping the field opens a DatePickerDialog, taken as the latest dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is the first month.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the positive button posted, which write the chosen date into the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i of the list; returns the menu it shows. */
    static Dialog tapRow(NewPendingCalls a, int i) {
        // Position and id are both i; the menu the list shows on a tap is the latest dialog.
        list(a).performItemClick(row(a, i), i, i);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks tile slot of a row menu; returns the screen it starts. */
    static Intent pick(Dialog menu, int slot) {
        GridView g = menu.findViewById(R.id.gridview);
        g.performItemClick(g.getAdapter().getView(slot, null, g), slot, slot);
        // Each tile pick must dismiss its menu before the screen starts.
        assertFalse(menu.isShowing());
        return next();
    }

    @Test
    public void openingListsPageOneCachesItAndDownloadsQuestionsAndSpares() {
        HomeTab home = login(server, "eng1", "eng1pass");
        NewPendingCalls calls = callsTab(home, 5).get();

        // Page one holds five rows; ATM001 appears twice because two calls share that ATM.
        assertEquals(Arrays.asList("ATM001", "ATM002", "ATM003", "ATM004", "ATM001"), atms(calls));
        assertEquals("7", text(calls, R.id.records));
        // Seven records at five a page gives two pages: five on page one, two on page two.
        assertEquals("2", text(calls, R.id.textTotalPages));
        assertEquals("1", text(calls, R.id.text_Pno));
        View r = row(calls, 0);
        assertEquals("05/01/2026 09:15", text(r, R.id.artist));
        assertEquals("First Bank", text(r, R.id.bank));
        assertEquals("4 Hrs", text(r, R.id.textResponse_Time));
        assertEquals("8 Hrs", text(r, R.id.text_ResolutionTime));
        assertEquals("Breakdown", text(r, R.id.txtCallType));
        assertEquals("Cash Jam", text(r, R.id.subcalltype));
        assertEquals("Open", text(r, R.id.substatus));
        assertEquals("1 MG ...", text(r, R.id.address));
        // The SLA icon is compared by the resource it was created from, read through the shadow
        // drawable.
        assertEquals(R.drawable.icon_sla_outtime,
                shadowOf(((ImageView) r.findViewById(R.id.color)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, r.findViewById(R.id.lock).getVisibility());
        // Only the first row shows the lock.
        assertEquals(View.GONE, row(calls, 1).findViewById(R.id.lock).getVisibility());

        // Minimise hides each row's detail layout; rows are rebuilt through getView, so this
        // checks adapter-level state rather than a cached view.
        calls.findViewById(R.id.minimise).performClick();
        assertEquals(View.GONE, row(calls, 0).findViewById(R.id.visiblayout).getVisibility());
        calls.findViewById(R.id.maximise).performClick();
        assertEquals(View.VISIBLE, row(calls, 0).findViewById(R.id.visiblayout).getVisibility());

        // The page is cached under PAGE_NUMBER '1', which the offline case below reads back.
        assertEquals(5, rows("pendingcalls", "PAGE_NUMBER='1'"));
        // Questions and spares arrive after the list, hence a wait for their row counts: 3 and 2.
        waitFor(() -> rows("tbl_questionnaire_list", null) == 3 && rows("tbl_spare_request", null) == 2);

        // with no connection the tab shows the cached page
        offline();
        // Same HomeTab, new tab instance; with both networks down the rows and total come from the
        // cache.
        NewPendingCalls cached = callsTab(home, 5).get();
        assertEquals(atms(calls), atms(cached));
        assertEquals("7", text(cached, R.id.records));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndThePageSurvivesAReturn() {
        ActivityController<NewPendingCalls> c = callsTab(login(server, "eng1", "eng1pass"), 5);
        NewPendingCalls calls = c.get();

        calls.findViewById(R.id.button_Next).performClick();
        // Page two holds the remaining two of the seven records.
        waitRows(calls, 2);
        assertEquals(Arrays.asList("ATM002", "ATM003"), atms(calls));
        assertEquals("2", text(calls, R.id.text_Pno));

        // next past the last page
        calls.findViewById(R.id.button_Next).performClick();
        // Next on the last page only toasts; the page number stays.
        assertEquals("Sorry, you cannot move further", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(calls, R.id.text_Pno));

        // back from another screen: still page 2, and Previous goes to page 1
        c.pause().stop().restart().start().resume();
        assertEquals("2", text(calls, R.id.text_Pno));
        assertEquals(Arrays.asList("ATM002", "ATM003"), atms(calls));

        calls.findViewById(R.id.button_Previous).performClick();
        waitFor(() -> "1".equals(text(calls, R.id.text_Pno)) && atms(calls).size() == 5);
        // Clears the toast record so the next assertion sees the second Previous click's toast,
        // not the earlier one.
        ShadowToast.reset();
        calls.findViewById(R.id.button_Previous).performClick();
        assertEquals("Sorry, you cannot move further", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsUnfilteredPageOneAndWaitsForOfflineJobs() {
        NewPendingCalls first = callsTab(login(server, "eng1", "eng1pass"), 5).get();
        ActivityController<NewPendingCalls> c = search(first, f -> {
            ((Spinner) f.findViewById(R.id.spinner_Search_Field)).setSelection(2);
            type(f, R.id.edit_Search_Value, "First");
        }, 4);
        NewPendingCalls calls = c.get();
        assertEquals(Arrays.asList("ATM001", "ATM002", "ATM001", "ATM002"), atms(calls));

        calls.findViewById(R.id.ref).performClick();
        // Refresh drops the search: the total returns to seven and page one to five rows.
        waitFor(() -> "7".equals(text(calls, R.id.records)) && atms(calls).size() == 5);
        assertEquals("1", text(calls, R.id.text_Pno));
        // A resume after refresh must not bring the filtered rows back.
        c.pause().resume();
        assertEquals(Arrays.asList("ATM001", "ATM002", "ATM003", "ATM004", "ATM001"), atms(calls));

        // Next after a refresh pages the unfiltered list
        calls.findViewById(R.id.button_Next).performClick();
        waitFor(() -> "2".equals(text(calls, R.id.text_Pno)));
        waitRows(calls, 2);

        // A pending offline job for this user in tbl_save_jobs; refresh is then refused with an
        // alert and the page stays where it was.
        sql("INSERT INTO tbl_save_jobs (USERNAME, TBL_NAME, COL1) VALUES ('eng1', 'FollowUp', 'T1001')");
        calls.findViewById(R.id.ref).performClick();
        assertEquals(ctx.getString(R.string.cannot_refresh_until), alertMessage());
        assertEquals("2", text(calls, R.id.text_Pno));
    }

    /** A refresh that fails on the way (a server address mistyped in Settings) tells so on screen. */
    @Test
    public void refreshFailureIsShownFromTheUiThread() {
        ActivityController<NewPendingCalls> c = callsTab(login(server, "eng1", "eng1pass"), 5);
        // A port number above 65535 makes the connection fail before any request is sent.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("URL_LINK", "http://127.0.0.1:99999/AndroidMobileAPI/MobileAPINew.asmx").commit();
        c.pause().resume();
        c.get().findViewById(R.id.ref).performClick();
        // Both toasts are expected: the connect message and refresh_failed followed by the
        // exception's toString.
        waitFor(() -> ShadowToast.showedToast(ctx.getString(R.string.could_not_connect_to_server_please_verify_internet_connectivity)));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.refresh_failed)
                + new IllegalArgumentException("port out of range:99999")));
    }

    @Test
    public void filterByAtmIdReadsTheCachedCalls() {
        NewPendingCalls calls = callsTab(login(server, "eng1", "eng1pass"), 5).get();
        View bar = calls.findViewById(R.id.llFilterATMID);
        assertEquals(View.GONE, bar.getVisibility());
        // The ATM id filter bar stays hidden until the filter button is tapped.
        calls.findViewById(R.id.btnFilter).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Lower-case input still matches both ATM001 rows, and the records count follows the
        // filtered list.
        type(calls, R.id.tvFilterATMID, "atm001");
        assertEquals(Arrays.asList("ATM001", "ATM001"), atms(calls));
        assertEquals("2", text(calls, R.id.records));
        // Clearing the text restores all five rows and the server total of seven.
        type(calls, R.id.tvFilterATMID, "");
        assertEquals(5, atms(calls).size());
        assertEquals("7", text(calls, R.id.records));
    }

    @Test
    public void searchByCallTypeAndDatesListsTheMatchingCalls() {
        NewPendingCalls first = callsTab(login(server, "eng1", "eng1pass"), 5).get();
        NewPendingCalls found = search(first, f -> {
            ((Spinner) f.findViewById(R.id.spinner_Search_CallType)).setSelection(2);
            pickDate(f, R.id.edit_Search_From_Date, 2026, 0, 6);
            pickDate(f, R.id.edit_Search_To_Date, 2026, 0, 10);
        }, 1).get();
        assertEquals(Arrays.asList("ATM002"), atms(found));
        assertEquals("PM", text(row(found, 0), R.id.txtCallType));
        assertEquals("1", text(found, R.id.records));
    }

    @Test
    public void searchRefusesFromAfterTo() {
        NewPendingCalls calls = callsTab(login(server, "eng1", "eng1pass"), 5).get();
        calls.findViewById(R.id.search_ATM).performClick();
        CallFiltrationActivity f = (CallFiltrationActivity) start(next(), null);
        pickDate(f, R.id.edit_Search_From_Date, 2026, 0, 10);
        pickDate(f, R.id.edit_Search_To_Date, 2026, 0, 6);
        // From after To is refused on the search screen itself with an alert, and no screen is
        // started.
        f.findViewById(R.id.button_Search_ATM).performClick();
        assertEquals("Date From cannot be greater than Date To", alertMessage());
        assertNull(next());
    }

    @Test
    public void searchWithNoMatchShowsNoRecordsAndClearsTheCache() {
        NewPendingCalls first = callsTab(login(server, "eng1", "eng1pass"), 5).get();
        // -1 because a search with no match shows an alert instead of rows.
        NewPendingCalls found = search(first, f -> type(f, R.id.edit_Search_Value, "ZZZ"), -1).get();
        assertEquals("No Records to Display", alertMessage());
        assertNull(list(found).getAdapter());
        assertEquals("0", text(found, R.id.records));
        // The empty result also empties the pendingcalls cache.
        assertEquals(0, rows("pendingcalls", null));
    }

    @Test
    public void rowMenusOpenTheirScreens() {
        NewPendingCalls calls = callsTab(login(server, "eng1", "eng1pass"), 5).get();

        // T1001 not yet accepted, CallReject "yes": Accept, Reject, Details
        Dialog accept = tapRow(calls, 0);
        // Slot 1 of an unaccepted call's menu is Reject, which opens CallAccepted with
        // ActivityType "Call Rejected".
        Intent i = pick(accept, 1);
        assertEquals(CallAccepted.class.getName(), i.getComponent().getClassName());
        assertEquals("T1001", i.getStringExtra("ticketNo"));
        assertEquals("Call Rejected", i.getStringExtra("ActivityType"));

        // T1002 accepted: Close (FLM -> the new wizard), Follow-up, Attach, Signature, Details
        Dialog close = tapRow(calls, 1);
        // Slot 0 of an accepted call's menu is Close, which opens NewCallClose_Activity with the
        // ticket, ATM id and Ques_Chk extras.
        i = pick(close, 0);
        assertEquals(NewCallClose_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("T1002", i.getStringExtra("ticketNo"));
        assertEquals("ATM002", i.getStringExtra("ATMID"));
        assertEquals("True", i.getStringExtra("Ques_Chk"));
        // Each entry is slot, expected screen and expected ActivityType; null means the extra is
        // absent.
        String[][] rest = {{"1", CallAccepted.class.getName(), "Followup"}, {"2", FileAttach.class.getName(), null},
                {"3", CaptureSignature.class.getName(), null}, {"4", CallDetails.class.getName(), null}};
        for (String[] r : rest) {
            // The row is tapped again each time because every pick dismisses its menu.
            i = pick(tapRow(calls, 1), Integer.parseInt(r[0]));
            assertEquals(r[1], i.getComponent().getClassName());
            assertEquals("T1002", i.getStringExtra("ticketNo"));
            assertEquals(r[2], i.getStringExtra("ActivityType"));
        }

        // the first menu again, after the second was built: its pick closes it
        i = pick(tapRow(calls, 0), 0);
        assertEquals("Call Accepted", i.getStringExtra("ActivityType"));

        // the address opens its dialog
        row(calls, 0).findViewById(R.id.relativeLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAddressDialog);
    }

    @Test
    public void slmClosesInTheOldWizardAndClosedCallsOpenNoMenu() {
        HomeTab home = login(server, "slm1", "slm1pass");
        // an engineer whose login does not allow rejecting calls
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("CallReject", "no").commit();
        NewPendingCalls calls = callsTab(home, 3).get();

        Dialog menu = tapRow(calls, 0);
        // With rejection off, the unaccepted call's menu has two tiles, Accept and Details.
        assertEquals(2, ((GridView) menu.findViewById(R.id.gridview)).getAdapter().getCount());
        Intent i = pick(menu, 1);
        assertEquals(CallDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("T2001", i.getStringExtra("ticketNo"));

        i = pick(tapRow(calls, 1), 0);
        // This login's accepted call closes in CallClose_Activity rather than
        // NewCallClose_Activity.
        assertEquals(CallClose_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("T2002", i.getStringExtra("ticketNo"));

        // a call closed on the device only shows a notice
        sql("UPDATE pendingcalls SET STAGE='Call Closed' WHERE TICKET_NUMBER='T2002'");
        // Clicked directly rather than through tapRow, since a closed call opens no menu.
        list(calls).performItemClick(row(calls, 1), 1, 1);
        assertEquals("This call is already completed or rejected", alertMessage());
        assertNull(next());
    }

    @Test
    public void invalidSessionLogsTheEngineerOut() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        String url = PreferenceManager.getDefaultSharedPreferences(ctx).getString("URL_LINK", "");
        SoapObject logout = new SoapObject("Synergy.CRM/", "Logout");
        logout.addProperty("guid", PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", ""));
        // Logs the current GUID out on the server first, so the tab's first load meets a session
        // the server no longer knows.
        new Connection().checkprogress(logout, "Synergy.CRM/Logout", url);

        NewPendingCalls calls = callsTab(home, -1).get();
        assertEquals("Invalid Session", alertMessage());
        // The alert's neutral button sends the engineer back to LoginActivity with finishingallact
        // "yes".
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent i = waitFor(CallsJobsTest::next);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("yes", i.getStringExtra("finishingallact"));
        assertTrue(home.isFinishing() || calls.isFinishing());
        // The default "x" means only an explicitly stored empty GUID passes; a removed key would
        // fail.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", "x"));
    }

    /** A French engineer (lang "fr") searching with the call type left on its "all" row (-TOUS-) sends no call-type filter. */
    @Test
    public void frenchSearchOnAllCallTypesSendsNoCallTypeFilter() {
        NewPendingCalls calls = callsTab(login(server, "fr1", "fr1pass"), -1).get();
        calls.findViewById(R.id.search_ATM).performClick();
        CallFiltrationActivity f = (CallFiltrationActivity) start(waitFor(CallsJobsTest::next), null);
        // The French login's call-type spinner starts on its "all" row.
        assertEquals("-TOUS-", ((Spinner) f.findViewById(R.id.spinner_Search_CallType)).getSelectedItem());
        f.findViewById(R.id.button_Search_ATM).performClick();
        // That row sends an empty callType extra, so the search carries no call-type filter.
        assertEquals("", waitFor(CallsJobsTest::next).getStringExtra("callType"));
    }

    /** The older calls screen (PendingCalls) of a logged-in engineer, started with the Calls tab's extras once its list is marked changed. */
    ActivityController<PendingCalls> oldCalls(HomeTab home) {
        Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("Tab 1")).getContentAsIntent();
        // "changed" is set before the activity is built, so PendingCalls loads the page at
        // creation.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("changed", true).commit();
        ActivityController<PendingCalls> c = Robolectric.buildActivity(PendingCalls.class,
                new Intent(tab).setClass(ctx, PendingCalls.class)).setup();
        ListView list = c.get().findViewById(R.id.calllistview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && noProgress());
        return c;
    }

    @Test
    public void oldCallsScreenListsThePageKeepsOfflineChangesAndCloses() {
        HomeTab home = login(server, "eng1", "eng1pass");
        // Loads page one into the cache before the older screen opens.
        callsTab(home, 5);
        sql("UPDATE pendingcalls SET STAGE='Call Accepted' WHERE TICKET_NUMBER='T1001'");
        ActivityController<PendingCalls> c = oldCalls(home);
        assertEquals("7", text(c.get(), R.id.records));
        assertEquals("1", text(c.get(), R.id.text_Pno));
        assertEquals(5, rows("pendingcalls", "PAGE_NUMBER='1'"));
        assertEquals(1, rows("pendingcalls", "STAGE='Call Accepted'"));
        // The one call accepted on the device shows as pending for update.
        assertEquals("1", text(c.get(), R.id.tvPendingForUpdate));
        // the update service has rewritten the cached calls: the page is fetched again
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                new Intent(ChkUpdatesService.SERVICE_RESULT).putExtra(ChkUpdatesService.SERVICE_MESSAGE, "updateDB"));
        waitFor(() -> noProgress() && ((ListView) c.get().findViewById(R.id.calllistview)).getAdapter().getCount() == 5);
        // a close the server took drops only its own ticket's close rows
        sql("INSERT INTO closecall (TICKET_NUMBER) VALUES ('T1001')");
        sql("INSERT INTO closecall (TICKET_NUMBER) VALUES ('T1002')");
        // A CloseStage update for T1002 with its close fields, sent through the screen's own task.
        c.get().new UpdateFromDB().execute("CloseStage", PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", ""),
                "T1002", "Fixed", "Done", "", "Online", "January 5, 2026 02:30:00 PM", "Yes", "0", "0", "GPS", "No", "5", "No", "Open", "0", "0", "");
        // The total drops from seven to six once the server takes the close.
        waitFor(() -> "6".equals(text(c.get(), R.id.records)) && noProgress());
        // T1001's close row stays; only the sent ticket's rows are removed.
        assertEquals(1, rows("closecall", "TICKET_NUMBER='T1001'"));
        // Destroyed explicitly so the activity's receivers and tasks end within the test.
        c.pause().stop().destroy();
    }

    @Test
    public void oldCallsScreenFailuresCloseTheirDialogAndKeepTheOfflineChange() {
        HomeTab home = login(server, "eng1", "eng1pass");
        callsTab(home, 5);
        ActivityController<PendingCalls> c = oldCalls(home);
        PendingCalls calls = c.get();
        String guid = PreferenceManager.getDefaultSharedPreferences(ctx).getString("GUID", "");
        sql("UPDATE pendingcalls SET STAGE='Call Accepted' WHERE TICKET_NUMBER='T1001'");

        // a session the server no longer knows: the refresh's dialog still closes
        calls.new RefreshProcess().execute("gone", "", "", "", "", "", "", "", "1");
        waitFor(CallsJobsTest::noProgress);

        // a server address mistyped in Settings
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("changed", true)
                .putString("URL_LINK", "http://127.0.0.1:99999/AndroidMobileAPI/MobileAPINew.asmx").commit();
        c.pause().resume();
        waitFor(CallsJobsTest::noProgress);
        calls.new UpdateFromDB().execute("FirstStage", guid, "T1001", "Call Accepted", "Online", "05/01/2026 10:00");
        waitFor(CallsJobsTest::noProgress);
        // The failed FirstStage update leaves the device's Call Accepted stage in place.
        assertEquals(1, rows("pendingcalls", "STAGE='Call Accepted'"));
        calls.new RefreshProcess().execute(guid, "", "", "", "", "", "", "", "1");
        // The connect toast carries the exception text, and the dialog must be closed.
        waitFor(() -> ShadowToast.showedToast("Sorry, we couldn't connect to server, please check your internet connection"
                + new IllegalArgumentException("port out of range:99999")) && noProgress());
        // The five rows already shown stay on the list after the failure.
        assertEquals(5, ((ListView) calls.findViewById(R.id.calllistview)).getAdapter().getCount());
    }

    /** A tab opened while the server cannot be reached shows the cached page with its totals. */
    @Test
    public void cachedPageShowsItsTotalsWhenTheServerCannotBeReached() {
        HomeTab home = login(server, "eng1", "eng1pass");
        callsTab(home, 5);
        // Port 1 on the local host is taken as unreachable, so the tab falls back to its cached
        // page.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("URL_LINK", "http://127.0.0.1:1/AndroidMobileAPI/MobileAPINew.asmx").commit();
        NewPendingCalls calls = callsTab(home, 5).get();
        assertEquals("7", text(calls, R.id.records));
        // The cached page keeps the totals from the last successful load: seven records over two
        // pages.
        assertEquals("2", text(calls, R.id.textTotalPages));
    }

    /** A page with no cached rows leaves none of the earlier rows on the list. */
    @Test
    public void aPageWithNoCachedRowsShowsNoRows() {
        NewPendingCalls calls = callsTab(login(server, "eng1", "eng1pass"), 5).get();
        // Only page one was cached, so loading page two from the cache finds no rows and must
        // clear the list.
        calls.loadallocatelist("2");
        assertEquals(0, atms(calls).size());
    }

    /** A close that does not reach the server keeps its local rows; a sent one drops only its own. */
    @Test
    public void aCloseIsClearedLocallyOnlyOnceSentAndOnlyForItsTicket() {
        ActivityController<NewPendingCalls> c = callsTab(login(server, "eng1", "eng1pass"), 5);
        NewPendingCalls calls = c.get();
        sql("INSERT INTO closecall (TICKET_NUMBER) VALUES ('T1001')");
        sql("INSERT INTO closecall (TICKET_NUMBER) VALUES ('T1002')");
        sql("UPDATE pendingcalls SET STAGE='Call Closed' WHERE TICKET_NUMBER='T1002'");
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String url = prefs.getString("URL_LINK", "");
        String[] close = {"CloseStage", prefs.getString("GUID", ""), "T1002", "Fixed", "Done", "", "Online",
                "January 5, 2026 02:30:00 PM", "Yes", "0", "0", "GPS", "No", "5", "No", "Open", "0", "0", ""};

        // Points the server address at an unreachable port, applied on the resume below.
        prefs.edit().putString("URL_LINK", "http://127.0.0.1:1/AndroidMobileAPI/MobileAPINew.asmx").commit();
        c.pause().resume();
        calls.new UpdateFromDB().execute(close);
        waitFor(() -> ShadowToast.showedToast(ctx.getString(R.string.couldn_connect_to_server)) && noProgress());
        // Neither close row is dropped and the local closed stage stays, so the close can be sent
        // again.
        assertEquals(2, rows("closecall", null));
        assertEquals(1, rows("pendingcalls", "STAGE='Call Closed'"));

        // Restores the real server address before resending the same close.
        prefs.edit().putString("URL_LINK", url).commit();
        c.pause().resume();
        calls.new UpdateFromDB().execute(close);
        // Once sent, exactly one close row remains and the total drops to six.
        waitFor(() -> rows("closecall", null) == 1 && "6".equals(text(calls, R.id.records)) && noProgress());
        assertEquals(1, rows("closecall", "TICKET_NUMBER='T1001'"));
    }
}
