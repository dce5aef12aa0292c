package com.ls.stockmarket.young.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.base.BaseActivity;
import com.ls.stockmarket.young.data.AllStockColumns;
import com.ls.stockmarket.young.data.FavoriteColumns;

import java.util.ArrayList;

import ls.com.stockmarkettw_young.R;

/**
 * Searches table AllStockList and adds the tapped result to the favorites. This screen matches
 * the start of the stock code; AddByNameFragmentAty and AddByBoPoMoFragmentAty match other
 * columns the same way.
 */
public class AddByNumberFragmentAty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private StockDatabaseHelper dbHelper;
    private ArrayAdapter<String> resultAdapter;
    /** Code, name and market of each result row, in the list's order. */
    private final ArrayList<String[]> results = new ArrayList<String[]>();

    /** The AllStockList column that the search text is matched against. */
    protected String searchColumn() {
        return AllStockColumns.COLUMNS[0];
    }

    /** The LIKE pattern for the search text: here the column must start with it. */
    protected String searchPattern(String text) {
        return text + "%";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_add);
        dbHelper = new StockDatabaseHelper(this);
        resultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView resultList = (ListView) findViewById(R.id.lVi_Add_Result);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        findViewById(R.id.btn_Add_Search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        String text = ((EditText) findViewById(R.id.et_Add_Search)).getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.Add_Empty, Toast.LENGTH_SHORT).show();
            return;
        }
        results.clear();
        resultAdapter.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {AllStockColumns.COLUMNS[0], AllStockColumns.COLUMNS[1], AllStockColumns.COLUMNS[2]};
        Cursor cursor = db.query("AllStockList", columns, searchColumn() + " LIKE ?",
                new String[] {searchPattern(text)}, null, null, AllStockColumns.COLUMNS[0]);
        while (cursor.moveToNext()) {
            results.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            resultAdapter.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        db.close();
    }

    /**
     * Adds the stock as the last favorite, with every other column "0" as in the default row, and
     * flags the list for sync. A code already in the list is refused.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String[] stock = results.get(position);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, "FavoriteStock", FavoriteColumns.COLUMNS[0] + "=?", new String[] {stock[0]}) > 0) {
            db.close();
            Toast.makeText(this, R.string.Add_Exists, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        for (String column : FavoriteColumns.COLUMNS) {
            values.put(column, "0");
        }
        values.put(FavoriteColumns.COLUMNS[0], stock[0]);
        values.put(FavoriteColumns.COLUMNS[36], stock[1]);
        values.put(FavoriteColumns.COLUMNS[32], stock[2]);
        values.put(FavoriteColumns.COLUMNS[40], DatabaseUtils.queryNumEntries(db, "FavoriteStock"));
        db.insert("FavoriteStock", null, values);
        db.close();
        getSharedPreferences("DATA", MODE_PRIVATE).edit().putBoolean("NEED_SYNC_STOCKLIST", true).apply();
        Toast.makeText(this, R.string.Add_Added, Toast.LENGTH_SHORT).show();
    }
}
