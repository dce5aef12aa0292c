/*
 * Robolectric tests of the news tab: choosing a feed in the settings panel, the list built from
 * the feed, opening an item's link, handling a broken feed and showing times in Taiwan time.
 * showNewsTab builds a new activity, settles, moves to tab 2 and settles again, so the tab's first
 * load is done before any test acts. The local server serves the feed at "/rss", and one test
 * swaps that path for a broken document.
 */
package com.ls.stockmarket.young.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ls.stockmarket.young.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class YahooNewsTest {

    private MainMenuFragmentAty showNewsTab() throws Exception {
        MainMenuFragmentAty activity = Robolectric.buildActivity(MainMenuFragmentAty.class).setup().get();
        AppTestSupport.settle();
        ((ViewPager) activity.findViewById(R.id.ViewPager_MainMenu)).setCurrentItem(2);
        AppTestSupport.settle();
        return activity;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenSourceLoadsItsItemsAndIsRemembered() throws Exception {
        AppTestSupport.server();
        MainMenuFragmentAty activity = showNewsTab();
        // The settings button shows the settings panel; picking N2 and pressing update hides it,
        // loads that feed and shows its name as the title.
        activity.findViewById(R.id.btn_YahooNews_Settings).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sclVi_YahooNews_Settings).getVisibility());
        activity.findViewById(R.id.rdoBtn_YahooNews_N2).performClick();
        activity.findViewById(R.id.btn_YahooNews_Update_Left).performClick();
        AppTestSupport.settle();

        assertEquals(View.GONE, activity.findViewById(R.id.sclVi_YahooNews_Settings).getVisibility());
        assertEquals("台股盤勢", text(activity.getWindow().getDecorView(), R.id.tv_YahooNews_now_title));
        ListView list = activity.findViewById(R.id.lVi_YahooNews_content);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("盤勢分析：電子&金融股領漲", text(item, R.id.tv_YahooNewsFragment_title));
        assertEquals("電子類股指數上漲 1.2%。", text(item, R.id.tv_YahooNewsFragment_description));
        // Items are numbered from 1 in front of their date.
        assertEquals("1 ) 2026/12/15 - 11:10:00", text(item, R.id.tv_YahooNewsFragment_pubDate));
        // Clicking an item starts an activity whose data is the item's link.
        list.performItemClick(item, 0, 0);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://tw.stock.yahoo.com/news/b1.html", link.getDataString());

        // A new activity shows N2 still checked, so the choice is kept across activities.
        MainMenuFragmentAty again = showNewsTab();
        assertTrue(((RadioButton) again.findViewById(R.id.rdoBtn_YahooNews_N2)).isChecked());
    }

    @Test
    public void aBrokenFeedKeepsTheLastListAndFreesTheButton() throws Exception {
        LocalServer server = AppTestSupport.server();
        MainMenuFragmentAty activity = showNewsTab();
        View update = activity.findViewById(R.id.btn_YahooNews_Update_Left);
        ListView list = activity.findViewById(R.id.lVi_YahooNews_content);
        // The document ends inside an open item, so it cannot be parsed.
        String broken = "<rss><channel><item><title>半則</title></item><item><title>";
        // The first pass has no list loaded yet; the second loads the 2-item default feed first,
        // so it checks that a failure keeps that list.
        for (boolean loadedBefore : new boolean[] {false, true}) {
            if (loadedBefore) {
                update.performClick();
                AppTestSupport.settle();
            }
            server.setFile("/rss", broken);
            try {
                update.performClick();
                AppTestSupport.settle();
            } finally {
                // finally puts the default feed back even when the click or settle throws.
                server.setFile("/rss", null);
            }
            // The update button is enabled again after the failure.
            assertTrue(update.isEnabled());
            assertEquals(loadedBefore ? 2 : 0, list.getAdapter().getCount());
            TextView message = activity.findViewById(R.id.tv_YahooNews_Update_message);
            // The message is shown only when the list is empty, but its text is set in both
            // passes.
            assertEquals(loadedBefore ? View.GONE : View.VISIBLE, message.getVisibility());
            assertEquals("沒有新聞", message.getText().toString());
        }
        assertEquals("台股收盤上漲百點", text(list.getAdapter().getView(0, null, list), R.id.tv_YahooNewsFragment_title));
    }

    @Test
    public void datesPastMidnightInTaiwanWrapToTheEarlyHours() throws Exception {
        AppTestSupport.server();
        MainMenuFragmentAty activity = showNewsTab();
        activity.findViewById(R.id.btn_YahooNews_Update_Left).performClick();
        AppTestSupport.settle();
        ListView list = activity.findViewById(R.id.lVi_YahooNews_content);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1 ) 2026/12/16 - 14:05:00", text(list.getAdapter().getView(0, null, list), R.id.tv_YahooNewsFragment_pubDate));
        // The second item's time crosses midnight in Taiwan time, so its date is the 16th and the
        // hour has no leading zero.
        assertEquals("2 ) 2026/12/16 - 4:30:15", text(list.getAdapter().getView(1, null, list), R.id.tv_YahooNewsFragment_pubDate));
    }
}
