/*
 * Checks that PttStockFragment's refresh button fetches the board index and logs each parsed field
 * under the "StockDev" tag. The fragment sits in a plain FragmentActivity and is added with
 * commitNow, so its button exists before the click. The log holds the next-page link first, then
 * five entries per post: nrec, title, link, date and author.
 */
package com.ls.stockmarket.young.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.ls.stockmarket.young.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class PttStockTest {

    @Test
    public void refreshParsesTheBoardIndex() throws Exception {
        // The server must run before the click so the fetch gets an answer; the return value is
        // unused because no file is changed.
        AppTestSupport.server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PttStockFragment()).commitNow();
        host.findViewById(R.id.btn_Ptt_Refresh_Right).performClick();
        AppTestSupport.settle();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StockDev")) {
            logged.add(item.msg);
        }
        assertEquals("NextPage=https://www.ptt.cc/bbs/Stock/index4820.html", logged.get(0));
        assertEquals(List.of("nrec=12", "title=[新聞] 台股收紅", "link=https://www.ptt.cc/bbs/Stock/M.1765870000.A.1A2.html",
                "date=12/16", "author=trader01"), logged.subList(1, 6));
        // A post with no recommend count logs nrec=0.
        assertEquals("nrec=0", logged.get(6));
        // Entries 16 to 20 are the fourth post (1 + 3 × 5 = 16): a deleted post has no link, so it
        // logs NULL and the author "-".
        assertEquals(List.of("nrec=0", "title=(本文已被刪除) [gone]", "link=NULL", "date=12/16", "author=-"), logged.subList(16, 21));
    }
}
