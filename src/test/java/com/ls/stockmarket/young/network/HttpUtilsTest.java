/*
 * Checks HttpUtils against the local server: getUrlContent returns the stock list file as one
 * string, or the given fallback when the file is missing, and getInputSource returns null for a
 * missing file.
 */
package com.ls.stockmarket.young.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ls.stockmarket.young.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void linesAreJoinedAndFailuresFallBack() throws Exception {
        AppTestSupport.server();
        String list = HttpUtils.getUrlContent("https://stock-files.example/stock/stocklist_data_utf8_test.csv", "none");
        // 45 comma-separated fields are 9 records of 5 columns, the same 9 rows that launch loads.
        assertEquals(45, list.split(",").length);
        assertTrue(list.startsWith("0050,元大台灣50,1,ㄩㄉㄊㄨ50,ETF,1101,台泥,"));
        assertEquals("none", HttpUtils.getUrlContent("https://stock-files.example/stock/missing.csv", "none"));
        assertNull(HttpUtils.getInputSource("https://stock-files.example/stock/missing.csv"));
    }
}
