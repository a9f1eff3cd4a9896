/*
 * Builds the main tabbed screen and applies the saved language first. It then creates up to five
 * tabs, each backed by its own activity started through an Intent. Search filters arrive as extras
 * when the intent carries fromSearch and are copied into the call list, allocation and claim tab
 * intents; without a search they are empty strings. The ALLOCATE and CLAIM_TAB preferences decide
 * whether the Allocate and Claim tabs are added. A value from the intent or from the TinyDB key
 * chk_allocations picks the first tab shown, and switchTab changes tabs by index.
 */
package com.obnedor.apparcrm;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.obnedor.apparcrm.helper.TinyDB;

import java.util.Locale;

public class HomeTab extends TabActivity {
    TabHost tabHost;
    /**
     * strAllocate and strClaimTab hold the yes/no preferences that select the tab set;
     * chk_allocation is the one-shot start tab value read from TinyDB.
     */
    String strAllocate = "", strClaimTab = "", chk_allocation;
    TinyDB tinydb;
    String pageno;
    /**
     * frm_srch_alloc starts as an empty string, so the equals checks near the end work when no
     * start tab was requested.
     */
    String fromDate, toDate, callType, field, wildCard, fieldText, checkpage, frm_srch_alloc = "";

    /**
     * Extra names the search sender must use; these values are copied into the tab intents.
     */
    static final String KEY_FROM_DATE = "dateFrom";
    static final String KEY_TO_DATE = "dateTo";
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FIELD = "fieldval";
    static final String KEY_WILD_CARD = "wildCardval";
    static final String KEY_FIELD_TEXT = "fieldText";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hometab);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(HomeTab.this);

        String language = prefs.getString("Language", "");
        // Runs after setContentView, so only the tab label strings read later in onCreate use the
        // new language.
        setLocale(language);
        tinydb = new TinyDB(this);

        chk_allocation = tinydb.getString("chk_allocations");


        // The stored value is used once: clearing it right away means only this start of the
        // screen jumps to that tab.
        if (!chk_allocation.equals("")) {

            frm_srch_alloc = chk_allocation;
            tinydb.putString("chk_allocations", "");
        }

        // Any exception while building the tabs is printed, which can leave the screen with no
        // tabs or only some of them.
        try {
            if (getIntent().hasExtra("fromSearch")) {


                fromDate = getIntent().getStringExtra(KEY_FROM_DATE);
                toDate = getIntent().getStringExtra(KEY_TO_DATE);
                callType = getIntent().getStringExtra(KEY_CALL_TYPE);
                field = getIntent().getStringExtra(KEY_FIELD);
                wildCard = getIntent().getStringExtra(KEY_WILD_CARD);
                fieldText = getIntent().getStringExtra(KEY_FIELD_TEXT);
                checkpage = "fromSearch";
                pageno = getIntent().getStringExtra("pageno");
                // Replaces any value taken from chk_allocations above; a search from the Calls tab
                // carries none and starts on the first tab.
                frm_srch_alloc = getIntent().getStringExtra("alloc");
                // A null extra becomes an empty string, so the equals checks below cannot throw.
                if (frm_srch_alloc == null) frm_srch_alloc = "";
                System.out.println("from Date  " + fromDate);
                System.out.println("to Date Value " + toDate);
                System.out.println("callType Value " + callType);
                System.out.println("field Value " + field);
                System.out.println("wildcard Value " + wildCard);
                System.out.println("fieldText Value " + fieldText);
                System.out.println("pageno " + pageno);
                System.out.println("From Search");
                System.out.println("From Search Alloc " + frm_srch_alloc);



            } else {

                checkpage = "";
                fromDate = "";
                toDate = "";
                callType = "";
                field = "";
                wildCard = "";
                fieldText = "";
                // Without a search, the chk_allocations value read above still chooses the start
                // tab.
                pageno = getIntent().getStringExtra("pageno");
                System.out.println("page = " + pageno);
                System.out.println("From Login");

            }
            SharedPreferences prefs1 = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // When either preference is missing or is anything other than yes or no, the final
            // else adds all five tabs. For example, two empty values match no earlier branch.
            strAllocate = prefs1.getString("ALLOCATE", "");
            strClaimTab = prefs1.getString("CLAIM_TAB", "");


            tabHost = getTabHost();
            TabHost.TabSpec tabHostSpec = tabHost.newTabSpec("Tab 1");

            tabHostSpec.setIndicator(
                    getResources().getString(R.string.call_list),
                    getResources().getDrawable(R.drawable.call_icon));

            Intent intent = new Intent(this, NewPendingCalls.class);

            intent.putExtra("fromDate", fromDate);
            intent.putExtra("toDate", toDate);
            intent.putExtra(KEY_CALL_TYPE, callType);
            intent.putExtra("field", field);
            intent.putExtra("wildCard", wildCard);
            intent.putExtra(KEY_FIELD_TEXT, fieldText);
            // The extra is named by checkpage's value, so an extra named fromSearch is present
            // only when the screen came from a search.
            intent.putExtra(checkpage, "");
            intent.putExtra("pageno", pageno);
            tabHostSpec.setContent(intent);

            /***************Allocation Activity*********************/
            TabHost.TabSpec tabHostSpec1 = tabHost.newTabSpec("Tab 2");
            tabHostSpec1.setIndicator("Allocate", getResources()
                    .getDrawable(R.drawable.setting_icon));
            Intent intent1 = new Intent(this, AllocationScreen.class);

            intent1.putExtra("fromDate", fromDate);
            intent1.putExtra("toDate", toDate);
            intent1.putExtra(KEY_CALL_TYPE, callType);
            intent1.putExtra("field", field);
            intent1.putExtra("wildCard", wildCard);
            intent1.putExtra(KEY_FIELD_TEXT, fieldText);
            intent1.putExtra(checkpage, "");
            intent1.putExtra("value_frm", frm_srch_alloc);
            intent1.putExtra("pageno", pageno);

            tabHostSpec1.setContent(intent1);

            /*************Claim Screen*********************/

            TabHost.TabSpec tabHostSpec2 = tabHost.newTabSpec("Tab 3");
            tabHostSpec2.setIndicator("Claim", getResources().getDrawable(
                    R.drawable.setting_icon));
            Intent intent2 = new Intent(this, Claim_Activity.class);
            intent2.putExtra("fromDate", fromDate);
            intent2.putExtra("toDate", toDate);
            intent2.putExtra(KEY_CALL_TYPE, callType);
            intent2.putExtra("field", field);
            intent2.putExtra("wildCard", wildCard);
            intent2.putExtra(KEY_FIELD_TEXT, fieldText);
            intent2.putExtra(checkpage, "");
            intent2.putExtra("value_frm", frm_srch_alloc);
            intent2.putExtra("pageno", pageno);

            tabHostSpec2.setContent(intent2);

            /*************Setting Screen*******************************/

            TabHost.TabSpec tabHostSpec3 = tabHost.newTabSpec("Tab 4");
            tabHostSpec3.setIndicator(
                    getResources().getString(R.string.settings),
                    getResources().getDrawable(R.drawable.setting_icon));
            Intent intent3 = new Intent(this, ProfileSetting.class);
            tabHostSpec3.setContent(intent3);


            /********************Logout Screen*****************************/

            TabHost.TabSpec tabHostSpec4 = tabHost.newTabSpec("Tab 5");
            tabHostSpec4.setIndicator(
                    getResources().getString(R.string.logout),
                    getResources().getDrawable(R.drawable.logout_icon_test));
            Intent intent4 = new Intent(this, LogoutActivity.class);
            tabHostSpec4.setContent(intent4);

            // The values are lower-cased first, so "No" and "YES" match as well. The call list,
            // Settings and Logout tabs are added in every branch.
            if (strAllocate.toLowerCase().equals("no")
                    && strClaimTab.toLowerCase().equals("no")) {

                tabHost.addTab(tabHostSpec);
                tabHost.addTab(tabHostSpec3);
                tabHost.addTab(tabHostSpec4);

            } else if (strAllocate.toLowerCase().equals("yes")
                    && strClaimTab.toLowerCase().equals("no")) {

                tabHost.addTab(tabHostSpec);
                tabHost.addTab(tabHostSpec1);
                tabHost.addTab(tabHostSpec3);
                tabHost.addTab(tabHostSpec4);

            } else if (strAllocate.toLowerCase().equals("no")
                    && strClaimTab.toLowerCase().equals("yes")) {

                tabHost.addTab(tabHostSpec);
                tabHost.addTab(tabHostSpec2);
                tabHost.addTab(tabHostSpec3);
                tabHost.addTab(tabHostSpec4);

            } else {

                tabHost.addTab(tabHostSpec);
                tabHost.addTab(tabHostSpec1);
                tabHost.addTab(tabHostSpec2);
                tabHost.addTab(tabHostSpec3);
                tabHost.addTab(tabHostSpec4);

            }

            // The start tab is chosen by its tag, so it is found whichever tabs were added.
            if (frm_srch_alloc.equals("allocation")) {
                // Selected by tag, so Tab 2 is found whatever its index. If it was not added, no
                // tab with that tag exists.
                tabHost.setCurrentTabByTag("Tab 2");
            } else if (frm_srch_alloc.equals("claim")) {
                tabHost.setCurrentTabByTag("Tab 3");

            } else {
                // Index 0 is always the call list tab, because it is added first in every branch.
                tabHost.setCurrentTab(0);
            }

            // The child count equals the number of tabs added, between three and five.
            for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
            {
                tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.custom_tab_bg_color_selector);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The index counts only the added tabs, so index 1 is Allocate, Claim or Settings depending on
     * the preferences.
     */
    public void switchTab(int tab) {
        System.out.println("Switching Tab " + tab);
        tabHost.setCurrentTab(tab);
    }

    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        // Also changes the JVM-wide default locale, which then applies to default locale
        // formatting anywhere in the process.
        Locale.setDefault(myLocale);
        android.content.res.Configuration configuration = new android.content.res.Configuration();
        configuration.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());

    }

}
