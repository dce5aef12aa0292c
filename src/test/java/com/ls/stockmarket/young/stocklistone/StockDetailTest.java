/*
 * Robolectric tests of a stock's detail screen, which is opened with a "position" extra into the
 * favourites list. setUp starts the LocalServer and adds two favourites, which these tests reach
 * as positions 1 and 2 (2330 and 5321). The tests cover the quotes and five-level book shown after
 * tapping a row, the news panel with its back key, and the chart page. Opening the next screen
 * goes through Robolectric's recorded intents, which the tests replay by hand.
 */
package com.ls.stockmarket.young.stocklistone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.stockmarket.young.AppTestSupport;
import com.ls.stockmarket.young.main.MainMenuFragmentAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the favourites are added and before any screen is opened.
        AppTestSupport.server();
        AppTestSupport.addFavorite("2330", "台積電", "1");
        AppTestSupport.addFavorite("5321", "友銓", "2");
    }

    private StockListOneFragmentAty open(int position) {
        // The index is the only thing passed, and the detail screen looks the stock up from it.
        Intent intent = new Intent().putExtra("position", position);
        return Robolectric.buildActivity(StockListOneFragmentAty.class, intent).setup().get();
    }

    private String text(StockListOneFragmentAty detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void rowTapAfterRefreshShowsTheQuotesAndBook() throws Exception {
        ActivityController<MainMenuFragmentAty> main = Robolectric.buildActivity(MainMenuFragmentAty.class).setup();
        AppTestSupport.settle();
        ((ViewPager) main.get().findViewById(R.id.ViewPager_MainMenu)).setCurrentItem(1);
        // Handedness is at its default here, so the left refresh button is the visible one.
        main.get().findViewById(R.id.btn_StockList_Refresh_Left).performClick();
        AppTestSupport.settle();
        ListView list = main.get().findViewById(R.id.lVi_StockList);
        // Row 1 is 2330; Robolectric only records the resulting start, so the intent is taken and
        // replayed.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused, as in a real switch to the detail screen.
        main.pause();

        StockListOneFragmentAty detail = Robolectric.buildActivity(StockListOneFragmentAty.class, intent).setup().get();
        assertEquals("2330", text(detail, R.id.tv_StockListOne_Number));
        assertEquals("台積電", text(detail, R.id.tv_StockListOne_Name));
        assertEquals("580.00", text(detail, R.id.tv_StockListOne_NowPrice));
        // The change is 580 − 590 = −10, and a fall is shown in green.
        assertEquals("-10.00", text(detail, R.id.tv_StockListOne_RISE_FALL));
        assertEquals(Color.GREEN, ((TextView) detail.findViewById(R.id.tv_StockListOne_RISE_FALL)).getCurrentTextColor());
        // Level 1 of the bids is 579 × 310 and level 5 of the asks is 584 × 40.
        assertEquals("579.00", text(detail, R.id.tv_StockListOne_BidPrice_1));
        assertEquals("310", text(detail, R.id.tv_StockListOne_BidVOL_1));
        assertEquals("584.00", text(detail, R.id.tv_StockListOne_AskPirce_5));
        assertEquals("40", text(detail, R.id.tv_StockListOne_AskVOL_5));
        // against the previous close of 590 every level is a fall
        assertEquals(Color.GREEN, ((TextView) detail.findViewById(R.id.tv_StockListOne_AskPirce_1)).getCurrentTextColor());
    }

    @Test
    public void newsTabLoadsTheStocksOwnFeedAndBackReturnsToQuotes() throws Exception {
        // Each stock's feed has one item, shown with a "1. " index prefix and the date shown as
        // year/month/day - time.
        String[][] expected = {{"1. 台積電法說會 Q&A 釋利多", "2026/12/16 - 15:00:00"}, {"1. 友銓營收創新高", "2026/12/15 - 18:20:00"}};
        for (int position = 1; position <= 2; position++) {
            StockListOneFragmentAty detail = open(position);
            detail.findViewById(R.id.btn_StockListOne_News).performClick();
            AppTestSupport.settle();
            ListView news = detail.findViewById(R.id.lVi_StockListOne_news_content);
            assertEquals(1, news.getAdapter().getCount());
            View item = news.getAdapter().getView(0, null, news);
            assertEquals(expected[position - 1][0], ((TextView) item.findViewById(R.id.tv_YahooNewsFragment_title)).getText().toString());
            assertEquals(expected[position - 1][1], ((TextView) item.findViewById(R.id.tv_YahooNewsFragment_pubDate)).getText().toString());

            // Returning true means the back key was handled by switching from the news panel to
            // the quotes panel, not by closing the screen.
            assertEquals(true, detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.lv_StockListOne_Switch_StockData).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.lv_StockListOne_Switch_StockNews).getVisibility());
        }
    }

    @Test
    public void chartButtonOpensTheChartPage() {
        StockListOneFragmentAty detail = open(1);
        detail.findViewById(R.id.btn_StockListOne_Chart).performClick();
        // The chart button's start is recorded and then built from that intent, as with the row
        // tap.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(StockListOneChartFragmentAty.class.getName(), intent.getComponent().getClassName());

        StockListOneChartFragmentAty chart = Robolectric.buildActivity(StockListOneChartFragmentAty.class, intent).setup().get();
        // The title is the name followed by the number.
        assertEquals("台積電 2330", chart.getTitle().toString());
        // The WebView is the first child of the content view, so the page is set up in code and
        // not by a layout id.
        WebView page = (WebView) ((android.view.ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://mis.twse.com.tw/stock/fibest.jsp?stock=2330", shadowOf(page).getLastLoadedUrl());
    }
}
