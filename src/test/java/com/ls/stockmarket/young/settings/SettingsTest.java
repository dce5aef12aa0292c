/*
 * Robolectric tests of the settings screen: a handedness choice and two text-size values, each
 * changed by a seek bar or its buttons and kept in the "DATA" preferences. The first test checks
 * the stored values, the summary labels and a preview row, then saves. It then opens the main menu
 * to check that the stock list places its refresh button and sizes its rows from those stored
 * values. The second test checks that the size buttons stop at the ends of the seek bars' range, 0
 * to 100.
 */
package com.ls.stockmarket.young.settings;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ls.stockmarket.young.AppTestSupport;
import com.ls.stockmarket.young.main.MainMenuFragmentAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private float size(View row, int id) {
        return ((TextView) row.findViewById(id)).getTextSize();
    }

    @Test
    public void handednessAndSizesAreStoredAndTheStockListFollowsThem() throws Exception {
        SettingsFragmentAty settings = Robolectric.buildActivity(SettingsFragmentAty.class).setup().get();
        // Choosing right-handed stores Handedness 1 and shows "右手".
        settings.findViewById(R.id.btn_Settings_Handedness_Right).performClick();
        // The up size starts at 50 here, so two clicks give 52.
        settings.findViewById(R.id.btn_Settings_Stock_up_add).performClick();
        settings.findViewById(R.id.btn_Settings_Stock_up_add).performClick();
        ((SeekBar) settings.findViewById(R.id.skBar_Settings_Stock_down)).setProgress(30);
        settings.findViewById(R.id.btn_Settings_Stock_down_sub).performClick();

        SharedPreferences prefs = settings.getSharedPreferences("DATA", 0);
        assertEquals(1, prefs.getInt("Handedness", 0));
        assertEquals(52, prefs.getInt("SIZE_STOCK_UP", 0));
        assertEquals(29, prefs.getInt("SIZE_STOCK_DOWN", 0));
        assertEquals("右手", ((TextView) settings.findViewById(R.id.tv_Settings_Handedness)).getText().toString());
        assertEquals("△52 ▽29", ((TextView) settings.findViewById(R.id.tv_Settings_Stock)).getText().toString());
        // The settings layout itself holds a stock-list row as a preview, found through the decor
        // view.
        View preview = settings.getWindow().getDecorView();
        float up = size(preview, R.id.tv_StockListView_StockName);
        float down = size(preview, R.id.tv_StockListView_Number);
        float baseUp = settings.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Up);
        float baseDown = settings.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Down);
        // The asserted factors fit 1 + (value − 50) / 100: 52 gives 1.02 and 29 gives 0.79 of the
        // base dimension.
        assertEquals(baseUp * 1.02f, up, 0.01f);
        assertEquals(baseDown * 0.79f, down, 0.01f);
        settings.findViewById(R.id.btn_Settings_Save).performClick();
        // Save closes the screen, so the values have to reach the main menu through the
        // preferences.
        assertEquals(true, settings.isFinishing());

        AppTestSupport.server();
        MainMenuFragmentAty main = Robolectric.buildActivity(MainMenuFragmentAty.class).setup().get();
        AppTestSupport.settle();
        ((ViewPager) main.findViewById(R.id.ViewPager_MainMenu)).setCurrentItem(1);
        // With Handedness 1 the left refresh button is hidden and the right one is shown.
        assertEquals(View.GONE, main.findViewById(R.id.btn_StockList_Refresh_Left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_StockList_Refresh_Right).getVisibility());
        ListView list = main.findViewById(R.id.lVi_StockList);
        // The adapter is asked for a row directly, so the check does not depend on the list having
        // been laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(up, size(row, R.id.tv_StockListView_StockName), 0.01f);
        assertEquals(down, size(row, R.id.tv_StockListView_Number), 0.01f);
    }

    @Test
    public void sizeButtonsStopAtTheEndsOfTheSeekBars() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0);
        // Both sizes start at the ends of the range, 100 and 0.
        prefs.edit().putInt("SIZE_STOCK_UP", 100).putInt("SIZE_STOCK_DOWN", 0).commit();
        SettingsFragmentAty settings = Robolectric.buildActivity(SettingsFragmentAty.class).setup().get();
        settings.findViewById(R.id.btn_Settings_Stock_up_add).performClick();
        settings.findViewById(R.id.btn_Settings_Stock_down_sub).performClick();
        assertEquals(100, prefs.getInt("SIZE_STOCK_UP", 0));
        // The default of 50 makes this fail unless 0 was actually stored.
        assertEquals(0, prefs.getInt("SIZE_STOCK_DOWN", 50));
        assertEquals("△100 ▽0", ((TextView) settings.findViewById(R.id.tv_Settings_Stock)).getText().toString());
    }
}
