/*
 * Shows the FavoriteStock rows as a drag-sortable, removable list and writes the user's ordering
 * back to the database. onCreate loads each row's two text columns, joined by a space, into
 * favoriteNames and originalNames, sorted by the integer value of COLUMNS[40]. Drops reorder
 * favoriteNames in memory only, while removals delete the row at once by looking the entry up in
 * originalNames. onPause renumbers COLUMNS[40] from the positions in favoriteNames and resets
 * originalNames to match. Saving and removing both set the NEED_SYNC_STOCKLIST flag in the "DATA"
 * preferences.
 */
package com.ls.stockmarket.young.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ls.stockmarket.young.DragSortController.DragSortListView;
import com.ls.stockmarket.young.DragSortController.DragSortTouchController;
import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.data.FavoriteColumns;

import java.util.ArrayList;

import ls.com.stockmarkettw_young.R;

/**
 * Drag-sortable list of the rows in FavoriteStock, ordered by COLUMNS[40]. Reordering is written
 * back by saveFavoriteOrder, which onPause() calls.
 */
public class FavoriteStockListFragment extends ListFragment {

    private DragSortListView listView;
    /**
     * Current on-screen order, changed in place by the drop and remove listeners; the adapter
     * reads it directly.
     */
    private ArrayList<String> favoriteNames;
    /**
     * Keeps the stored order and is never changed by drag or remove, so an entry's index matches
     * the order value the row had when loaded or when the order was last saved.
     */
    private ArrayList<String> originalNames;
    private ListItemAdapter listAdapter;
    private StockDatabaseHelper dbHelper;
    private DragSortTouchController dragController;

    // 控制拖动控制器的具体细节的变量。
    public int dragDirection = 0;
    /**
     * These public drag fields are read only by createDragController during onCreateView, so
     * changing them after the view exists has no effect.
     */
    public int dragMode = 0;
    public boolean sortEnabled = false;
    public boolean dragEnabled = true;
    public boolean flingRemove = true;

    /**
     * Count and item text come from favoriteNames, not from the adapter's own storage, so every
     * change to that list must be followed by notifyDataSetChanged.
     */
    private class ListItemAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public ListItemAdapter(Context context, int textViewResourceId) {

            super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return favoriteNames.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = inflater.inflate(R.layout.listitem_click_remove, null);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(favoriteNames.get(position));
            return v;
        }
    }

    private void loadFavorites() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        favoriteNames = new ArrayList<String>();
        originalNames = new ArrayList<String>();
        // The cast sorts the stored values numerically, so 10 follows 9 instead of following 1 as
        // a text sort would place it.
        String order = "CAST(" + FavoriteColumns.COLUMNS[40] + " AS INTEGER) asc";
        String[] column = new String[] {FavoriteColumns.COLUMNS[0], FavoriteColumns.COLUMNS[36]};
        Cursor cur = db.query("FavoriteStock", column, null, null, null, null, order);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // Each entry is the COLUMNS[0] value, a space, then the COLUMNS[36] value; the
                // same string is rebuilt later to find the row again, so both places must build it
                // identically.
                favoriteNames.add(cur.getString(0) + " " + cur.getString(1));
                originalNames.add(cur.getString(0) + " " + cur.getString(1));
            }
        }
        cur.close();
        db.close();
    }

    /**
     * Stores the header and footer counts in the arguments bundle; nothing in this class reads
     * them.
     */
    public static FavoriteStockListFragment newInstance(int headers, int footers) {

        FavoriteStockListFragment f = new FavoriteStockListFragment();
        Bundle args = new Bundle();
        args.putInt("headers", headers);
        args.putInt("footers", footers);
        f.setArguments(args);
        return f;
    }

    /**
     * 当dslv 的创建。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = (DragSortListView) inflater.inflate(R.layout.listitem_delete, container, false);
        dragController = createDragController(listView);

        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);

        return listView;
    }

    public DragSortTouchController createDragController(DragSortListView v) {

        DragSortTouchController controller = new DragSortTouchController(v);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(sortEnabled);
        controller.setFlingRemoveEnabled(flingRemove);
        controller.setDragMode(dragMode);
        controller.setDragDirection(dragDirection);
        return controller;
    }

    /**
     * The helper is created before loading because loadFavorites opens the database through
     * dbHelper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 创建数据库帮助类
        createDbHelper();
        // load favorite
        loadFavorites();
    }

    /**
     * Sets each row's COLUMNS[40] to the position of its display string in favoriteNames,
     * renumbering from 0. Example: rows A, B, C stored as 0, 1, 2 with C dragged to the top are
     * written as C=0, A=1, B=2.
     */
    void saveFavoriteOrder() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String order = "CAST(" + FavoriteColumns.COLUMNS[40] + " AS INTEGER) asc";
        String[] column = new String[] {FavoriteColumns.COLUMNS[0], FavoriteColumns.COLUMNS[36]};
        Cursor cur = db.query("FavoriteStock", column, null, null, null, null, order);
        while (cur.moveToNext()) {
            values.put(FavoriteColumns.COLUMNS[40],
                    favoriteNames.indexOf(cur.getString(0) + " " + cur.getString(1)));
            db.update("FavoriteStock", values, FavoriteColumns.COLUMNS[0] + "=?",
                    new String[] {cur.getString(0)});
        }
        cur.close();
        db.close();
        // Copying favoriteNames makes originalNames agree with the values just written, which
        // removeFavorite depends on.
        originalNames = new ArrayList<String>(favoriteNames);

        this.getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putBoolean("NEED_SYNC_STOCKLIST", true)
                .apply();
    }

    void createDbHelper() {

        dbHelper = new StockDatabaseHelper(this.getActivity());
    }

    /**
     * Deletes by the order value stored at load or at the last save. This relies on the stored
     * values being 0, 1, 2, ... in the order of originalNames.
     */
    void removeFavorite(int index) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("FavoriteStock", FavoriteColumns.COLUMNS[40] + "= " + index, null);
        db.close();
        this.getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putBoolean("NEED_SYNC_STOCKLIST", true)
                .apply();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        listView = (DragSortListView) this.getListView();

        DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {

                // Only the in-memory order changes here; the database is updated in onPause.
                if (from != to) {
                    String item = favoriteNames.get(from);
                    favoriteNames.remove(from);
                    favoriteNames.add(to, item);
                    listAdapter.notifyDataSetChanged();
                }
            }
        };
        listView.setDropListener(onDrop);

        DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

            @Override
            public void remove(int which) {

                // The lookup uses originalNames because the delete matches the stored order value,
                // which drags since the last save have not changed. Example: A, B, C stored as 0,
                // 1, 2, then C dragged to the front; removing position 0 finds C at index 2 and
                // deletes order 2. originalNames keeps the removed entry, so later removes still
                // match, since deletes do not renumber.
                removeFavorite(originalNames.indexOf(favoriteNames.get(which)));
                favoriteNames.remove(which);
                listAdapter.notifyDataSetChanged();
            }
        };
        listView.setRemoveListener(onRemove);

        // Both listeners call notifyDataSetChanged on this adapter, so it must be set before any
        // drop or remove happens.
        listAdapter = new ListItemAdapter(this.getActivity(), R.layout.listitem_click_remove);
        this.setListAdapter(listAdapter);

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Runs on every pause, so the order is written whenever the fragment leaves the
        // foreground, even if nothing was dragged.
        saveFavoriteOrder();
    }
}
