/*
 * Robolectric tests of the three search screens that add favorites and of the delete screen that
 * removes them. setUp puts three stocks into AllStockList for the searches to find; favorites()
 * reads FavoriteStock in numeric position order. The default 0050 holds position 0, so a new
 * favorite takes position 1. The name and initials screens are held as AddByNumberFragmentAty, so
 * all three share the search helpers and view ids. Adding and removing both set
 * NEED_SYNC_STOCKLIST in the DATA preferences.
 */
package com.ls.stockmarket.young.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ls.stockmarket.young.AppTestSupport;
import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.DragSortController.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ls.com.stockmarkettw_young.R;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new StockDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String[][] stocks = {{"2317", "鴻海", "1", "ㄏㄏ"}, {"2330", "台積電", "1", "ㄊㄐㄉ"}, {"5321", "友銓", "2", "ㄧㄑ"}};
        for (String[] stock : stocks) {
            ContentValues values = new ContentValues();
            values.put("code", stock[0]);
            values.put("name", stock[1]);
            values.put("market", stock[2]);
            values.put("bopomo", stock[3]);
            values.put("industry", "");
            // insertOrThrow makes a failed insert fail setUp instead of leaving fewer stocks to
            // search.
            db.insertOrThrow("AllStockList", null, values);
        }
    }

    /** Code, name, market and position of every favorite, in position order. */
    private List<String> favorites() {
        List<String> rows = new ArrayList<>();
        // CAST sorts numerically even if positions are stored as text, where "10" would sort
        // before "2".
        Cursor cursor = db.rawQuery("SELECT code, name, market, position FROM FavoriteStock ORDER BY CAST(position AS INTEGER)", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
        }
        cursor.close();
        return rows;
    }

    private boolean needSync() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0).getBoolean("NEED_SYNC_STOCKLIST", false);
    }

    private void search(AddByNumberFragmentAty screen, String text) {
        ((EditText) screen.findViewById(R.id.et_Add_Search)).setText(text);
        screen.findViewById(R.id.btn_Add_Search).performClick();
    }

    private List<String> results(AddByNumberFragmentAty screen) {
        ListView list = screen.findViewById(R.id.lVi_Add_Result);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a "code name" string.
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private void tapResult(AddByNumberFragmentAty screen, int position) {
        ListView list = screen.findViewById(R.id.lVi_Add_Result);
        // No view is passed, so the screen's click handler works from the position alone.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void addByNumberAddsTheTappedResultAsTheLastFavorite() {
        AddByNumberFragmentAty screen = Robolectric.buildActivity(AddByNumberFragmentAty.class).setup().get();
        search(screen, "23");
        assertEquals(List.of("2317 鴻海", "2330 台積電"), results(screen));
        tapResult(screen, 1);
        // The tapped 2330 is appended at position 1, after 0050 at 0.
        assertEquals(List.of("0050 元大台灣50 1 0", "2330 台積電 1 1"), favorites());
        assertTrue(needSync());
        assertEquals("已加入自選股", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addByNameMatchesAnyPartOfTheName() {
        AddByNumberFragmentAty screen = Robolectric.buildActivity(AddByNameFragmentAty.class).setup().get();
        search(screen, "積");
        assertEquals(List.of("2330 台積電"), results(screen));
        tapResult(screen, 0);
        assertEquals("2330 台積電 1 1", favorites().get(1));
    }

    @Test
    public void addByBoPoMoMatchesTheStartOfTheInitials() {
        AddByNumberFragmentAty screen = Robolectric.buildActivity(AddByBoPoMoFragmentAty.class).setup().get();
        // "ㄧ" matches 5321's initials "ㄧㄑ" from their start.
        search(screen, "ㄧ");
        assertEquals(List.of("5321 友銓"), results(screen));
        tapResult(screen, 0);
        assertEquals("5321 友銓 2 1", favorites().get(1));
    }

    @Test
    public void aFavoriteAlreadyListedAndAnEmptySearchAreRefused() {
        AddByNumberFragmentAty screen = Robolectric.buildActivity(AddByNumberFragmentAty.class).setup().get();
        search(screen, "2330");
        tapResult(screen, 0);
        // The second tap on the same result is refused with a toast, so the count stays at 0050
        // plus 2330.
        tapResult(screen, 0);
        assertEquals("已在自選股中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, favorites().size());

        // A search of only spaces counts as empty; it shows a toast and leaves the previous
        // results in place.
        search(screen, "  ");
        assertEquals("請輸入搜尋內容", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("2330 台積電"), results(screen));
    }

    private void touch(ListView list, int action, float x, float y, long downTime, long eventTime) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Recycling returns the event to the pool once the list has handled it.
        event.recycle();
    }

    private void tapRemove(DragSortListView list, int position) {
        // The remove control's drawing rect is mapped into the list's coordinates, so the touch
        // lands on its center.
        View remove = list.getChildAt(position).findViewById(R.id.click_remove);
        Rect bounds = new Rect();
        remove.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(remove, bounds);
        long now = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), now, now);
        touch(list, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), now, now + 50);
        // Idling 100 ms runs the work posted by the tap, so the removal takes effect before the
        // row count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void deleteRemovesByTapAndByFlingAndRewritesTheOrder() {
        AppTestSupport.addFavorite("2330", "台積電", "1");
        AppTestSupport.addFavorite("5321", "友銓", "2");
        AppTestSupport.addFavorite("6488", "環球晶", "2");
        ActivityController<DeleteFragmentAty> controller = Robolectric.buildActivity(DeleteFragmentAty.class).setup();
        DragSortListView list = controller.get().findViewById(android.R.id.list);
        // 4 rows: 0050 plus the three added favorites.
        assertEquals(4, list.getChildCount());

        // tap the remove control of 2330
        tapRemove(list, 1);
        assertEquals(3, list.getChildCount());

        // fling 6488, now the third row, to the right
        View row = list.getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A 200 px move to the right within 100 ms counts as a fling that removes the row.
        touch(list, MotionEvent.ACTION_DOWN, 20, y, now, now);
        touch(list, MotionEvent.ACTION_MOVE, 120, y, now, now + 50);
        touch(list, MotionEvent.ACTION_UP, 220, y, now, now + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getChildCount());

        // Pausing writes the remaining rows back with new positions: 5321 moves from 2 to 1,
        // leaving no gap.
        controller.pause();
        assertEquals(List.of("0050 元大台灣50 1 0", "5321 友銓 2 1"), favorites());
        assertTrue(needSync());

        // after the rewrite, a removal still finds its row by the new order
        controller.resume();
        // After resume, row 1 is 5321, and removing it deletes the matching database row.
        tapRemove(list, 1);
        controller.pause();
        assertEquals(List.of("0050 元大台灣50 1 0"), favorites());
    }
}
