/*
 * Robolectric tests of the quote refresh on the favorites tab. setUp stores eight favorites after
 * the default 0050, from market "1" and market "2", some with preset stored fields given as
 * "index=value" extras, and opens the main menu on tab 1. Rows follow the order the favorites were
 * added, and each reading asks the adapter for a new row view. The quote server answers each
 * request group at QUOTES plus its ex_ch list, and tearDown clears the two paths that tests
 * override.
 */
package com.ls.stockmarket.young.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.stockmarket.young.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class StockListTest {
    private static final String QUOTES = "/stock/api/getStockInfo.jsp?ex_ch=";
    private LocalServer server;
    private MainMenuFragmentAty activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.addFavorite("6488", "環球晶", "2");
        AppTestSupport.addFavorite("2330", "台積電", "1");
        AppTestSupport.addFavorite("2317", "鴻海", "1");
        AppTestSupport.addFavorite("3105", "穩懋", "2");
        AppTestSupport.addFavorite("5321", "友銓", "2");
        // Extra 3 holds a stored limit-up price; row 6 falls back to this 36.30 when both bid
        // levels are empty.
        AppTestSupport.addFavorite("1101", "台泥", "1", "3=36.3000");
        AppTestSupport.addFavorite("2454", "聯發科", "1", "8=1000.0000", "1=-20");
        // The server has no quote for 9999, so row 8 keeps this stored price 12.34 and time
        // 10:00:00.
        AppTestSupport.addFavorite("9999", "下市股", "1", "8=12.3400", "2=10:00:00");
        open();
    }

    @After
    public void tearDown() {
        server.setFile(QUOTES + "tse_t00.tw", null);
        server.setFile(QUOTES + "tse_8050.tw", null);
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainMenuFragmentAty.class).setup().get();
        AppTestSupport.settle();
        ((ViewPager) activity.findViewById(R.id.ViewPager_MainMenu)).setCurrentItem(1);
        list = activity.findViewById(R.id.lVi_StockList);
    }

    private void noNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private void refresh() throws Exception {
        activity.findViewById(R.id.btn_StockList_Refresh_Left).performClick();
        AppTestSupport.settle();
    }

    private TextView view(View row, int id) {
        return row.findViewById(id);
    }

    /** Price, change, percentage and time of a row as shown. */
    private String row(int position) {
        // Passing null as convertView builds a fresh row, so each reading shows the adapter's
        // current data.
        View row = list.getAdapter().getView(position, null, list);
        return view(row, R.id.tv_StockListView_NowPrice).getText() + " " + view(row, R.id.tv_StockListView_RiseFall).getText()
                + " " + view(row, R.id.tv_StockListView_Percentage).getText() + " " + view(row, R.id.tv_StockListView_TransactionTime).getText();
    }

    private int priceColor(int position) {
        return view(list.getAdapter().getView(position, null, list), R.id.tv_StockListView_NowPrice).getCurrentTextColor();
    }

    private int priceBackground(int position) {
        return ((ColorDrawable) view(list.getAdapter().getView(position, null, list), R.id.tv_StockListView_NowPrice).getBackground()).getColor();
    }

    @Test
    public void refreshShowsListedAndOtcQuotesAndTheTaiex() throws Exception {
        assertEquals(9, list.getAdapter().getCount());
        refresh();
        // The percentage is the change over the previous close: 1.50 / (133.50 − 1.50) = 1.136%,
        // shown as 1.14%. Row 2 shows 10.00 / 590.00 = 1.69% with no sign, since its falling
        // colour is green.
        assertEquals("133.50 +1.50 ( 1.14% ) ( 13:30:00 )", row(0));
        assertEquals(Color.RED, view(list.getAdapter().getView(0, null, list), R.id.tv_StockListView_RiseFall).getCurrentTextColor());
        assertEquals(Color.RED, priceColor(0));
        assertEquals("455.50 +5.50 ( 1.22% ) ( 13:30:00 )", row(1));
        assertEquals("580.00 -10.00 ( 1.69% ) ( 13:30:00 )", row(2));
        assertEquals(Color.GREEN, priceColor(2));
        TextView taiex = activity.findViewById(R.id.tv_StockList_Taiex);
        // The index line shows price and change and is red when the index rises.
        assertEquals("17500.25 +100.25", taiex.getText().toString());
        assertEquals(Color.RED, taiex.getCurrentTextColor());

        // an index with no trade yet keeps the values it had
        server.setFile(QUOTES + "tse_t00.tw", "{\"msgArray\":[{\"c\":\"t00\",\"z\":\"-\",\"y\":\"17400.00\"}]}");
        refresh();
        assertEquals("17500.25 +100.25", taiex.getText().toString());
    }

    @Test
    public void aFailingGroupChangesNoRowAndIsAskedForAgainOnlyAfterAWait() throws Exception {
        // 42 more codes plus the 9 favorites make 51 rows, which is why 8050 ends up alone in the
        // second group.
        for (int code = 8009; code <= 8050; code++) {
            AppTestSupport.addFavorite(String.valueOf(code), "測試", "1");
        }
        open();
        // the second group of 50 (8050 alone) gets an answer that is no JSON
        server.setFile(QUOTES + "tse_8050.tw", "busy");
        activity.findViewById(R.id.btn_StockList_Refresh_Left).performClick();
        // The sleep gives the first round of requests time to run; the network is then cut so any
        // later request fails, and settle drains what remains.
        Thread.sleep(500);
        noNetwork();
        AppTestSupport.settle();
        // Row 2 is in the first group, yet it still shows its initial zeros.
        assertEquals("0.00 0.00 ( 0% ) ( 0 )", row(2));
        // Exactly one "exception" log means the failing group was requested only once in this
        // window.
        assertEquals(1, ShadowLog.getLogsForTag("Louis").stream().filter(log -> "exception".equals(log.msg)).count());
    }

    @Test
    public void missingTradePricesComeFromTheBookAndSpecialRowsFollowTheirRules() throws Exception {
        refresh();
        // at the limit-up price: black on red
        assertEquals("110.00 +10.00 ( 10.00% ) ( 13:30:00 )", row(3));
        assertEquals(Color.BLACK, priceColor(3));
        assertEquals(Color.RED, priceBackground(3));
        // no trade: first bid level
        assertEquals("252.50 +2.50 ( 1.00% ) ( 09:05:00 )", row(4));
        assertEquals(Color.RED, priceColor(4));
        // first bid level empty: second level, marked
        assertEquals("• 43.45 +3.95 ( 10.00% ) ( 11:29:45 )", row(5));
        assertEquals(Color.YELLOW, priceColor(5));
        // both bid levels empty: the stored limit-up price, marked
        assertEquals("• 36.30 +3.30 ( 10.00% ) ( 09:01:00 )", row(6));
        // 07:50:00 resets the row
        assertEquals("0.00 0.00 ( 0% ) ( 07:50:00 )", row(7));
        // a code the server lacks keeps its stored quote
        assertEquals("12.34 0.00 ( 0% ) ( 10:00:00 )", row(8));
    }

    @Test
    public void refreshWithoutNetworkOnlyToasts() throws Exception {
        noNetwork();
        refresh();
        assertEquals("沒有網路連線", ShadowToast.getTextOfLatestToast());
        // The refresh stops at the toast, so row 0 keeps its zeros and its time "0".
        assertEquals("0.00 0.00 ( 0% ) ( 0 )", row(0));
    }
}
