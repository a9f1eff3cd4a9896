/*
 * Robolectric tests that drive the login, home tab, settings, logout, change-password and
 * address-dialog screens against a BackEndServer that is started before each test and stopped
 * after it. Outcomes are read from the default SharedPreferences, from row counts in the "aparcrm"
 * database, from alert dialog messages and from the intents the screens start. The AppTestSupport
 * helpers type into fields, press dialog buttons and launch activities. call() talks SOAP to the
 * server at the stored URL_LINK, to check server-side effects that no screen shows, such as
 * whether a GUID or a new password is accepted.
 */
package com.obnedor.apparcrm;

import static com.obnedor.apparcrm.AppTestSupport.alertMessage;
import static com.obnedor.apparcrm.AppTestSupport.login;
import static com.obnedor.apparcrm.AppTestSupport.nextStarted;
import static com.obnedor.apparcrm.AppTestSupport.press;
import static com.obnedor.apparcrm.AppTestSupport.start;
import static com.obnedor.apparcrm.AppTestSupport.startTab;
import static com.obnedor.apparcrm.AppTestSupport.type;
import static com.obnedor.apparcrm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;


import com.obnedor.apparcrm.helper.Connection;
import com.obnedor.apparcrm.helper.DatabaseHelper;
import com.obnedor.apparcrm.helper.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import stubserver.BackEndServer;

/** Issue 3: login, home tabs, settings, logout, change password, from LoginActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    BackEndServer server;
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void up() throws Exception {
        // Every test gets its own server, and addresses are always taken from server.url() rather
        // than fixed.
        server = BackEndServer.start(0);
    }

    @After
    public void down() {
        server.stop();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    long rows(String table) {
        // Counts rows in the "aparcrm" database at version 4, the same name and version that
        // SyncJobsTest opens.
        SQLiteDatabase db = new DatabaseHelper(ctx, "aparcrm", null, 4).getReadableDatabase();
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    /** Calls the server as the app does, for what the screens cannot show. */
    String call(String method, String... props) throws Exception {
        SoapObject o = new SoapObject("Synergy.CRM/", method);
        // The props are read as name/value pairs, so their count must be even; an odd count makes
        // props[i + 1] throw. For example, ("guid", g, "username", "slm1") adds two properties.
        for (int i = 0; i < props.length; i += 2) o.addProperty(props[i], props[i + 1]);
        // The SOAP action is the namespace plus the method name. The endpoint is URL_LINK, so a
        // call only reaches the server after a login has stored it or a test has written it.
        return new Connection().checkprogress(o, "Synergy.CRM/" + method, prefs().getString("URL_LINK", ""));
    }

    @Test
    public void loginSyncsListsStoresSessionAndOpensHomeTab() {
        login(server, "eng1", "eng1pass");

        // URL_LINK holds the base address with the API path appended, while the login screens show
        // only the base address.
        assertEquals(server.url() + "/AndroidMobileAPI/MobileAPINew.asmx", prefs().getString("URL_LINK", ""));
        assertEquals("eng1", prefs().getString("USER_NAME", ""));
        assertEquals("FLM", prefs().getString("TYPE", ""));
        assertFalse(prefs().getString("GUID", "").isEmpty());
        // Each of these six lookup tables must be filled by the sync that runs at login; the table
        // name is the assertion message, so a failure names the empty table.
        for (String t : new String[]{"synctable", "fieldtable", "tbl_idle_reason", "tbl_callrejected_reason",
                "tbl_followup_status", "tbl_eng_master"})
            assertTrue(t, rows(t) > 0);
    }

    @Test
    public void loginRefusesEmptyFields() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.tvAppVersion)).getText().toString());
        // Each row holds user name, password, server URL and the expected message. Exactly one
        // field is blank in each row, so each refusal can be checked on its own.
        String[][] cases = {{"", "p", "http://127.0.0.1:1", "User name cannot be empty"},
                {"u", "", "http://127.0.0.1:1", "Password cannot be empty"},
                {"u", "p", "", "Server URL cannot be empty"}};
        for (String[] c : cases) {
            type(a, R.id.uname, c[0]);
            type(a, R.id.pwd, c[1]);
            type(a, R.id.etServerURL, c[2]);
            a.findViewById(R.id.login).performClick();
            assertEquals(c[3], alertMessage());
            // The dialog is closed before the next case types its values.
            press(AlertDialog.BUTTON_NEUTRAL);
        }
        // No activity may be started after any of the three refusals.
        assertNull(nextStarted(a));
    }

    /** Wrong password shows the server's message; the second press with "remember me" fills the next login screen's user name, and no password is kept. */
    @Test
    public void wrongPasswordThenRememberMe() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.CheckBox)).setChecked(true);
        type(a, R.id.uname, "eng1");
        type(a, R.id.pwd, "wrong");
        type(a, R.id.etServerURL, server.url());
        a.findViewById(R.id.login).performClick();
        String msg = alertMessage();
        // The message must be non-empty text that does not begin with a brace.
        assertFalse(msg.isEmpty() || msg.startsWith("{"));
        // A refused login must not store a session GUID.
        assertTrue(prefs().getString("GUID", "").isEmpty());
        press(AlertDialog.BUTTON_NEUTRAL);

        // The server URL field is not retyped; it keeps the value from the first attempt.
        type(a, R.id.uname, "eng1");
        type(a, R.id.pwd, "eng1pass");
        a.findViewById(R.id.login).performClick();
        waitFor(() -> nextStarted(a));

        // The GUID is blanked before a second LoginActivity is built. Its fields must then show
        // the remembered user name and URL, but an empty password.
        prefs().edit().putString("GUID", "").commit();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("eng1", ((EditText) next.findViewById(R.id.uname)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.pwd)).getText().toString());
        // The password must appear in neither the default preferences nor the "Login Preference"
        // file.
        assertFalse(prefs().getAll().containsValue("eng1pass")
                || ctx.getSharedPreferences("Login Preference", Context.MODE_PRIVATE).getAll().containsValue("eng1pass"));
        assertEquals(server.url(), ((EditText) next.findViewById(R.id.etServerURL)).getText().toString());
    }

    /** All five tabs for eng1; without Allocate, a notification and a search from Claim still open the Claim tab. */
    @Test
    public void homeTabsFollowPrefsAndOpenTheAskedTab() {
        HomeTab home = login(server, "eng1", "eng1pass");
        TabHost tabs = home.getTabHost();
        // After eng1 logs in, the tags "Tab 1" to "Tab 5" must all exist, and the first tab must
        // be selected.
        for (int i = 1; i <= 5; i++) assertNotNull(shadowOf(tabs).getSpecByTag("Tab " + i));
        assertEquals("Tab 1", tabs.getCurrentTabTag());

        // With ALLOCATE set to "no" and chk_allocations set to "claim", a HomeTab opened by a
        // plain intent must drop Tab 2 and open on Tab 3.
        prefs().edit().putString("ALLOCATE", "no").commit();
        new TinyDB(ctx).putString("chk_allocations", "claim");
        HomeTab notified = Robolectric.buildActivity(HomeTab.class, new Intent(ctx, HomeTab.class)).setup().get();
        assertNull(shadowOf(notified.getTabHost()).getSpecByTag("Tab 2"));
        assertEquals("Tab 3", notified.getTabHost().getCurrentTabTag());

        // A search started from the claim list carries pageno "1" and Allocation_Tab "claim".
        Intent search = new Intent(ctx, CallFiltrationActivity.class)
                .putExtra("pageno", "1").putExtra("Allocation_Tab", "claim");
        CallFiltrationActivity filter = (CallFiltrationActivity) start(search, null);
        type(filter, R.id.edit_Search_Value, "T");
        filter.findViewById(R.id.button_Search_ATM).performClick();
        // The intent that the filter screen starts is launched so that its HomeTab can be
        // inspected.
        HomeTab found = (HomeTab) start(waitFor(() -> nextStarted(filter)), null);
        assertEquals("Tab 3", found.getTabHost().getCurrentTabTag());
        // Tab 3's content intent must carry the typed search text "T" as fieldText, along with the
        // field and fromSearch extras.
        Intent claim = shadowOf(shadowOf(found.getTabHost()).getSpecByTag("Tab 3")).getContentAsIntent();
        assertEquals("T", claim.getStringExtra("fieldText"));
        assertTrue(claim.hasExtra("field") && claim.hasExtra("fromSearch"));
    }

    /** Settings shows the stored user and server (no password); "Login" there with another user saves the new session and opens HomeTab. */
    @Test
    public void settingsLoginSavesNewSession() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        // The old GUID is kept so the test can check that logging in again from settings replaces
        // it.
        String oldGuid = prefs().getString("GUID", "");
        ProfileSetting s = startTab(home, "Tab 4");
        assertEquals("eng1", ((EditText) s.findViewById(R.id.set_uname)).getText().toString());
        assertEquals("", ((EditText) s.findViewById(R.id.set_pwd)).getText().toString());
        // The URL field shows the base address, not the full endpoint stored in URL_LINK.
        assertEquals(server.url(), ((EditText) s.findViewById(R.id.set_urllink)).getText().toString());

        type(s, R.id.set_uname, "slm1");
        type(s, R.id.set_pwd, "slm1pass");
        s.findViewById(R.id.set_login).performClick();
        assertEquals("Successfully Saved", alertMessage());
        // The save must store a different GUID, must not store the new password, and the server
        // must accept that GUID for slm1: its reply includes "EngineerMast".
        assertNotEquals(oldGuid, prefs().getString("GUID", ""));
        assertFalse(prefs().getAll().containsValue("slm1pass"));
        assertTrue(call("GetEngineerList", "guid", prefs().getString("GUID", ""), "username", "slm1").contains("EngineerMast"));
        press(AlertDialog.BUTTON_NEUTRAL);
        // HomeTab is started only after the success dialog is dismissed.
        assertEquals(HomeTab.class.getName(), nextStarted(s).getComponent().getClassName());

        // Reopening the settings tab must show the newly saved user.
        ProfileSetting again = startTab(home, "Tab 4");
        assertEquals("slm1", ((EditText) again.findViewById(R.id.set_uname)).getText().toString());
    }

    @Test
    public void logoutOnlineEndsSessionAndClosesApp() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        String guid = prefs().getString("GUID", "");
        LogoutActivity out = startTab(home, "Tab 5");
        // Opening the logout tab asks for confirmation at once.
        assertEquals("Do you want to exit?", alertMessage());
        while (shadowOf(out).getNextStoppedService() != null) ;
        press(AlertDialog.BUTTON_POSITIVE);
        // The process kill happens asynchronously after "yes", so the test waits for it before
        // checking state.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));

        assertTrue(out.isFinishing());
        // The default "x" separates a GUID stored as "" from a missing key; the check passes only
        // if the key was written empty.
        assertEquals("", prefs().getString("GUID", "x"));
        assertEquals(BackgroundService.class.getName(),
                shadowOf(out).getNextStoppedService().getComponent().getClassName());
        // call() reads URL_LINK, so it is written back here before the old GUID is sent to the
        // server.
        prefs().edit().putString("URL_LINK", server.url() + "/AndroidMobileAPI/MobileAPINew.asmx").commit();
        // The server must now reject the old GUID with "Invalid Session".
        assertTrue(call("GetEngineerList", "guid", guid, "username", "eng1").contains("Invalid Session"));
    }

    @Test
    public void logoutNoReturnsToFirstTabAndOfflineYesForcesClose() {
        HomeTab home = login(server, "eng1", "eng1pass");
        // Tab 5 is selected first, so the switch back to index 0 after "no" can be observed.
        home.getTabHost().setCurrentTabByTag("Tab 5");
        startTab(home, "Tab 5");
        alertMessage();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, home.getTabHost().getCurrentTab());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Both mobile and Wi-Fi are marked disconnected, which sends logout down its offline path.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        LogoutActivity out = startTab(home, "Tab 5");
        alertMessage();
        press(AlertDialog.BUTTON_POSITIVE);
        // Offline, the first "yes" leads to a second question before the app closes.
        assertEquals("Do you want to forcefully close this application?", alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(out.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("", prefs().getString("GUID", "x"));
        // The forced close writes both GUID and URL_LINK as empty strings.
        assertEquals("", prefs().getString("URL_LINK", "x"));
    }

    @Test
    public void addressDialogMapShowsThePlace() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The arguments are the address, latitude and longitude.
        new CustomAddressDialog(a, "1 MG Road", "12.9716", "77.5946").show();
        // Runs the pending main-looper work so the dialog is shown before the latest dialog is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtmaps).performClick();
        // The geo URI uses latitude,longitude both as the position and as the query.
        assertEquals("geo:12.9716,77.5946?q=12.9716,77.5946", nextStarted(a).getDataString());
    }

    /** Settings' button opens ChangePassword; it posts to the user's own server: wrong old password refused, then changed. */
    @Test
    public void changePasswordFromSettings() throws Exception {
        HomeTab home = login(server, "eng1", "eng1pass");
        ProfileSetting s = startTab(home, "Tab 4");
        s.findViewById(R.id.set_change_password).performClick();
        // ChangePassword is launched from the intent that the settings button started.
        ChangePassword cp = (ChangePassword) start(nextStarted(s), null);

        type(cp, R.id.unameChangePassword, "eng1");
        type(cp, R.id.Old_Password, "wrong");
        type(cp, R.id.New_Password, "newpass");
        type(cp, R.id.Confirm_Password, "newpass");
        cp.findViewById(R.id.Save_Password).performClick();
        // The refusal text is kept so the later success message can be told apart from it.
        String refused = alertMessage();
        press(AlertDialog.BUTTON_NEUTRAL);
        // The screen stays open after a refusal.
        assertFalse(cp.isFinishing());

        // Only the old password is retyped; the user name and new password fields keep their
        // values.
        type(cp, R.id.Old_Password, "eng1pass");
        cp.findViewById(R.id.Save_Password).performClick();
        assertNotEquals(refused, alertMessage());
        press(AlertDialog.BUTTON_NEUTRAL);
        // A successful change opens LoginActivity and finishes ChangePassword.
        assertEquals(LoginActivity.class.getName(), nextStarted(cp).getComponent().getClassName());
        assertTrue(cp.isFinishing());
        // The new password must log in on the server; the reply includes a GUID.
        assertTrue(call("Login", "username", "eng1", "password", "newpass", "guid", "", "IPAddress", "", "MobileInfo", "")
                .contains("GUID"));
    }
}
