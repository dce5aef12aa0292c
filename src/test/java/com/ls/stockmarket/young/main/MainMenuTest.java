/*
 * Robolectric tests of the main menu activity: its three tabs, the back key, the ad position, the
 * stock-list check at launch, the update notice and the option buttons. Each test gets a
 * LocalServer from AppTestSupport.server() that answers the app's downloads from paths the tests
 * can override with setFile. tearDown sets both overridden paths back to null so one test's
 * content does not reach the next. launch() builds and resumes the activity and then settles, so
 * background downloads have finished before any assertion reads the database or the preferences.
 */
package com.ls.stockmarket.young.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls.stockmarket.young.AppTestSupport;
import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.settings.AddByBoPoMoFragmentAty;
import com.ls.stockmarket.young.settings.AddByNameFragmentAty;
import com.ls.stockmarket.young.settings.AddByNumberFragmentAty;
import com.ls.stockmarket.young.settings.DeleteFragmentAty;
import com.ls.stockmarket.young.settings.LoginFragmentAty;
import com.ls.stockmarket.young.settings.SettingsFragmentAty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import localserver.LocalServer;
import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Server path of the update notice file; content "1" makes the notice appear.
     */
    private static final String UPDATE_FILE = "/stock/googo_update_young_5_3_uft8.csv";
    /**
     * Server path of the stock list that launch loads into AllStockList; the default content holds
     * 9 rows.
     */
    private static final String STOCK_LIST = "/stock/stocklist_data_utf8_test.csv";
    private LocalServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        server.setFile(UPDATE_FILE, null);
        server.setFile(STOCK_LIST, null);
    }

    private MainMenuFragmentAty launch() throws Exception {
        MainMenuFragmentAty activity = Robolectric.buildActivity(MainMenuFragmentAty.class).setup().get();
        AppTestSupport.settle();
        return activity;
    }

    private SharedPreferences system() {
        // The "System" preferences hold the stock-list version and the day of the month of the
        // last check.
        return app.getSharedPreferences("System", Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsThreeTabsBackReturnsToFirstAndAdFollowsHandedness() throws Exception {
        // Handedness is written before launch because the layout reads it at start; value 1 puts
        // the ad on the right, as the rules checked below show.
        app.getSharedPreferences("DATA", 0).edit().putInt("Handedness", 1).commit();
        MainMenuFragmentAty activity = launch();
        ViewPager pager = activity.findViewById(R.id.ViewPager_MainMenu);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("選項", pager.getAdapter().getPageTitle(0));
        assertEquals("自選股", pager.getAdapter().getPageTitle(1));
        assertEquals("Yahoo 新聞", pager.getAdapter().getPageTitle(2));

        pager.setCurrentItem(1);
        // Moving to tab 1 logs an Analytics entry that names StockList.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("StockList")));
        pager.setCurrentItem(2);
        // Back on a later tab is consumed (returns true) and goes to tab 0 instead of closing the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, pager.getCurrentItem());

        // getRules() is indexed by rule verb, and a non-zero entry means that rule is set.
        int[] rules = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.admob_Layout).getLayoutParams()).getRules();
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void newRemoteVersionDownloadsTheStockList() throws Exception {
        MainMenuFragmentAty activity = launch();
        // A first launch sees the remote version as new, so it loads all 9 rows, stores the
        // version "20261216" and records today's day.
        assertEquals(9, DatabaseUtils.queryNumEntries(new StockDatabaseHelper(app).getReadableDatabase(), "AllStockList"));
        assertEquals("20261216", system().getString("StockInfoListVersion", ""));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), system().getInt("day", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.RelativeLayout_MainMenu_Update).getVisibility());
    }

    @Test
    public void aFailedDownloadKeepsTheOldListAndItsVersion() throws Exception {
        launch();
        // a row whose code repeats fails its insert; an empty answer is a failed download
        for (String list : new String[] {"1101,台泥,1,ㄊㄋ,水泥工業,1101,台泥,1,ㄊㄋ,水泥工業,", ""}) {
            // Setting version "old" and day 0 makes each launch treat the remote list as new and
            // download it again.
            system().edit().putString("StockInfoListVersion", "old").putInt("day", 0).commit();
            server.setFile(STOCK_LIST, list);
            launch();
            // Still 9 rows from the first launch: a failed download keeps the old rows as well as
            // the old version.
            assertEquals(9, DatabaseUtils.queryNumEntries(new StockDatabaseHelper(app).getReadableDatabase(), "AllStockList"));
            assertEquals("old", system().getString("StockInfoListVersion", ""));
            assertEquals("股票清單更新失敗", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sameVersionOnAnotherDayDownloadsNothing() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // today % 28 + 1 always gives a day in 1..28 that differs from today, e.g. 5 gives 6 and
        // 28 gives 1, so the day check runs while the version still matches and nothing is
        // downloaded.
        system().edit().putString("StockInfoListVersion", "20261216").putInt("day", today % 28 + 1).commit();
        launch();
        assertEquals(0, DatabaseUtils.queryNumEntries(new StockDatabaseHelper(app).getReadableDatabase(), "AllStockList"));
        assertEquals(today, system().getInt("day", 0));
    }

    @Test
    public void updateNoticeOpensTheStorePageAndCloses() throws Exception {
        server.setFile(UPDATE_FILE, "1");
        MainMenuFragmentAty activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's button opens the store page through a market: URI, finishes the activity
        // and closes the dialog.
        dialog.findViewById(R.id.btn_StockAdd_Dialog).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ls.com.stockmarkettw_young", store.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noUpdateShowsNoNotice() throws Exception {
        launch();
        // Passes whether no dialog was created at all or one exists but is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optionsShowTheMessageBoardAndReachEveryScreen() throws Exception {
        MainMenuFragmentAty activity = launch();
        assertEquals("歡迎使用台股小幫手\n自選股請按「更新」取得即時報價",
                ((TextView) activity.findViewById(R.id.tv_Option_MessageBoard)).getText().toString());
        // buttons and screens are paired by index; getNextStartedActivity consumes each intent, so
        // every pass checks only the activity its own click started.
        int[] buttons = {R.id.btn_Option_02, R.id.btn_Option_03, R.id.btn_Option_04, R.id.btn_Option_05,
                R.id.btn_Option_06, R.id.btn_Option_07};
        Class<?>[] screens = {DeleteFragmentAty.class, AddByNumberFragmentAty.class, AddByBoPoMoFragmentAty.class,
                AddByNameFragmentAty.class, LoginFragmentAty.class, SettingsFragmentAty.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        ViewPager pager = activity.findViewById(R.id.ViewPager_MainMenu);
        // Options 00 and 01 switch tabs instead of starting a screen.
        activity.findViewById(R.id.btn_Option_00).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.btn_Option_01).performClick();
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0);
        // Idling the main looper lets the work posted by the tab change run before Option 08 is
        // clicked.
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.btn_Option_08).performClick();
        assertTrue(activity.isFinishing());
    }
}
