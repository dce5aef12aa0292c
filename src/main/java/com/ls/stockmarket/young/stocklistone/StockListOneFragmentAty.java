/*
 * Reads one favorite row from the database once and packs it, with four extra slots, into the
 * "stockData" argument of a new StockListOneFragment. Every button and the back key are then
 * forwarded to that fragment. The fragment field is shared by all handlers, so onCreate must set
 * it, either to the new fragment or to the one the fragment manager restored.
 */
package com.ls.stockmarket.young.stocklistone;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.base.BaseActivity;
import com.ls.stockmarket.young.data.FavoriteColumns;

import ls.com.stockmarkettw_young.R;

/**
 * Detail screen of the favorite at the "position" extra: quotes and news tabs hosted by
 * StockListOneFragment, plus refresh and chart buttons.
 */
public class StockListOneFragmentAty extends BaseActivity implements View.OnClickListener {

    private StockListOneFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_stocklistone);
        findViewById(R.id.btn_StockListOne_Quotes).setOnClickListener(this);
        findViewById(R.id.btn_StockListOne_News).setOnClickListener(this);
        findViewById(R.id.btn_StockListOne_Refresh).setOnClickListener(this);
        findViewById(R.id.btn_StockListOne_Chart).setOnClickListener(this);
        // On a restore the old fragment comes back with its arguments, so the database is read
        // only on a fresh start.
        if (savedInstanceState == null) {
            fragment = new StockListOneFragment();
            Bundle args = new Bundle();
            args.putStringArray("stockData", loadStockData(getIntent().getIntExtra("position", 0)));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_StockListOne, fragment).commit();
        } else {
            fragment = (StockListOneFragment) getSupportFragmentManager().findFragmentById(R.id.fl_StockListOne);
        }
    }

    /**
     * Columns 0 to 40 of the favorite whose column 40 is position, then the in-memory slots as
     * StockListFragment fills them: 41 not refreshing, 42 no error, 43 a copy of the time, and 44
     * the source flag, "1" when the first book level with volume (bid before ask) has no price.
     */
    private String[] loadStockData(int position) {

        // Holds 41 table columns plus the four slots 41 to 44.
        String[] data = new String[45];
        SQLiteDatabase db = new StockDatabaseHelper(this).getReadableDatabase();
        Cursor cursor = db.query("FavoriteStock", null, FavoriteColumns.COLUMNS[40] + "=?",
                new String[] {String.valueOf(position)}, null, null, null);
        // With no row at that position, slots 0 to 40 stay null, so slot 43 is null and slot 44 is
        // "0".
        if (cursor.moveToNext()) {
            for (int i = 0; i < 41; i++) {
                // Index i is read later as FavoriteColumns.COLUMNS[i], so the table's column order
                // has to follow that array.
                data[i] = cursor.getString(i);
            }
        }
        cursor.close();
        db.close();
        data[41] = "0";
        data[42] = "0";
        data[43] = data[2];
        String firstPrice = null;
        if (!"0".equals(data[FavoriteColumns.BID_VOLUME[0]])) {
            firstPrice = data[FavoriteColumns.BID_PRICE[0]];
        } else if (!"0".equals(data[FavoriteColumns.ASK_VOLUME[0]])) {
            firstPrice = data[FavoriteColumns.ASK_PRICE[0]];
        }
        // Example: bid volume 1 is "0", ask volume 1 is "12" and ask price 1 is "0.0000", so the
        // flag is "1". With both volumes "0", no price is picked and the flag is "0".
        data[44] = "0.0000".equals(firstPrice) ? "1" : "0";
        return data;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_StockListOne_Quotes:
                fragment.showQuotes();
                break;
            case R.id.btn_StockListOne_News:
                fragment.showNews();
                // Each press of the news button both switches the view and reloads the news.
                fragment.fetchNews();
                break;
            case R.id.btn_StockListOne_Refresh:
                // Refresh reloads the news in mode 1 and the quotes in any other mode.
                if (fragment.getMode() == 1) {
                    fragment.fetchNews();
                } else {
                    fragment.refresh();
                }
                break;
            case R.id.btn_StockListOne_Chart:
                fragment.openChart();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In mode 1, back goes to the quotes and is consumed; only from another mode does it reach
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment.getMode() == 1) {
            fragment.showQuotes();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
