/*
 * SQLite helper for the database file libro.db at schema version 5, with four tables whose columns
 * are all TEXT and named from column-name arrays. A new file gets all four tables plus one seeded
 * FavoriteStock row. An older file is brought up to date by a fall-through switch that adds only
 * the tables its version lacks.
 */
package com.ls.stockmarket.young;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ls.stockmarket.young.data.AllStockColumns;
import com.ls.stockmarket.young.data.FavoriteColumns;
import com.ls.stockmarket.young.data.InventoryColumns;
import com.ls.stockmarket.young.data.TaiexStockColumns;

public class StockDatabaseHelper
        extends SQLiteOpenHelper
{
    /**
     * Each CREATE string indexes its column array directly, so the arrays must hold at least 5,
     * 41, 12 and 15 names or class initialisation fails. AllStockList, FavoriteStock and
     * TaiexStock key on their first column, while Inventory has no primary key and accepts
     * duplicate rows.
     */
    private static final String allStockTableSql = "CREATE TABLE AllStockList (" + AllStockColumns.COLUMNS[0] + " TEXT primary key," + AllStockColumns.COLUMNS[1] + " TEXT," + AllStockColumns.COLUMNS[2] + " TEXT," + AllStockColumns.COLUMNS[3] + " TEXT," + AllStockColumns.COLUMNS[4] + " TEXT)";
    private static final String favoriteStockTableSql = "CREATE TABLE FavoriteStock (" + FavoriteColumns.COLUMNS[0] + " TEXT primary key," + FavoriteColumns.COLUMNS[1] + " TEXT," + FavoriteColumns.COLUMNS[2] + " TEXT," + FavoriteColumns.COLUMNS[3] + " TEXT," + FavoriteColumns.COLUMNS[4] + " TEXT," + FavoriteColumns.COLUMNS[5] + " TEXT," + FavoriteColumns.COLUMNS[6] + " TEXT," + FavoriteColumns.COLUMNS[7] + " TEXT," + FavoriteColumns.COLUMNS[8] + " TEXT," + FavoriteColumns.COLUMNS[9] + " TEXT," + FavoriteColumns.COLUMNS[10] + " TEXT," + FavoriteColumns.COLUMNS[11] + " TEXT," + FavoriteColumns.COLUMNS[12] + " TEXT," + FavoriteColumns.COLUMNS[13] + " TEXT," + FavoriteColumns.COLUMNS[14] + " TEXT," + FavoriteColumns.COLUMNS[15] + " TEXT," + FavoriteColumns.COLUMNS[16] + " TEXT," + FavoriteColumns.COLUMNS[17] + " TEXT," + FavoriteColumns.COLUMNS[18] + " TEXT," + FavoriteColumns.COLUMNS[19] + " TEXT," + FavoriteColumns.COLUMNS[20] + " TEXT," + FavoriteColumns.COLUMNS[21] + " TEXT," + FavoriteColumns.COLUMNS[22] + " TEXT," + FavoriteColumns.COLUMNS[23] + " TEXT," + FavoriteColumns.COLUMNS[24] + " TEXT," + FavoriteColumns.COLUMNS[25] + " TEXT," + FavoriteColumns.COLUMNS[26] + " TEXT," + FavoriteColumns.COLUMNS[27] + " TEXT," + FavoriteColumns.COLUMNS[28] + " TEXT," + FavoriteColumns.COLUMNS[29] + " TEXT," + FavoriteColumns.COLUMNS[30] + " TEXT," + FavoriteColumns.COLUMNS[31] + " TEXT," + FavoriteColumns.COLUMNS[32] + " TEXT," + FavoriteColumns.COLUMNS[33] + " TEXT," + FavoriteColumns.COLUMNS[34] + " TEXT," + FavoriteColumns.COLUMNS[35] + " TEXT," + FavoriteColumns.COLUMNS[36] + " TEXT," + FavoriteColumns.COLUMNS[37] + " TEXT," + FavoriteColumns.COLUMNS[38] + " TEXT," + FavoriteColumns.COLUMNS[39] + " TEXT," + FavoriteColumns.COLUMNS[40] + " TEXT)";
    private static final String inventoryTableSql = "CREATE TABLE Inventory (" + InventoryColumns.COLUMNS[0] + " TEXT," + InventoryColumns.COLUMNS[1] + " TEXT," + InventoryColumns.COLUMNS[2] + " TEXT," + InventoryColumns.COLUMNS[3] + " TEXT," + InventoryColumns.COLUMNS[4] + " TEXT," + InventoryColumns.COLUMNS[5] + " TEXT," + InventoryColumns.COLUMNS[6] + " TEXT," + InventoryColumns.COLUMNS[7] + " TEXT," + InventoryColumns.COLUMNS[8] + " TEXT," + InventoryColumns.COLUMNS[9] + " TEXT," + InventoryColumns.COLUMNS[10] + " TEXT," + InventoryColumns.COLUMNS[11] + " TEXT)";
    public static Object lock = new Object();
    private static final String taiexStockTableSql = "CREATE TABLE TaiexStock (" + TaiexStockColumns.COLUMNS[0] + " TEXT primary key," + TaiexStockColumns.COLUMNS[1] + " TEXT," + TaiexStockColumns.COLUMNS[2] + " TEXT," + TaiexStockColumns.COLUMNS[3] + " TEXT," + TaiexStockColumns.COLUMNS[4] + " TEXT," + TaiexStockColumns.COLUMNS[5] + " TEXT," + TaiexStockColumns.COLUMNS[6] + " TEXT," + TaiexStockColumns.COLUMNS[7] + " TEXT," + TaiexStockColumns.COLUMNS[8] + " TEXT," + TaiexStockColumns.COLUMNS[9] + " TEXT," + TaiexStockColumns.COLUMNS[10] + " TEXT," + TaiexStockColumns.COLUMNS[11] + " TEXT," + TaiexStockColumns.COLUMNS[12] + " TEXT," + TaiexStockColumns.COLUMNS[13] + " TEXT," + TaiexStockColumns.COLUMNS[14] + " TEXT)";

    public StockDatabaseHelper(Context context)
    {
        // Version 5 drives the lifecycle: a missing file runs onCreate, and a file at versions 1
        // to 4 runs onUpgrade with that old version.
        super(context, "libro.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        database.execSQL(allStockTableSql);
        database.execSQL(favoriteStockTableSql);
        database.execSQL(taiexStockTableSql);
        database.execSQL(inventoryTableSql);
        // Seed the favorites table with one default entry.
        String[] defaults = new String[41];
        // The loop first fills all 41 slots with "0". When i reaches 41 it overwrites slots 0, 32
        // and 36 with fixed values, builds the row and returns, so onCreate ends inside this loop.
        for (int i = 0; ; i++)
        {
            if (i >= 41)
            {
                defaults[0] = "0050";
                defaults[36] = "元大台灣50";
                defaults[32] = "1";
                ContentValues values = new ContentValues();
                // Column 40 is given the integer 0 instead of a string, and SQLite's TEXT affinity
                // stores it as the text "0"; the inner loop then copies columns 0 to 39 from the
                // array.
                values.put(FavoriteColumns.COLUMNS[40], 0);
                for (int j = 0; ; j++)
                {
                    if (j >= 40)
                    {
                        // insertOrThrow raises SQLException if the row is rejected, which aborts
                        // onCreate and rolls back SQLiteOpenHelper's transaction, so no tables are
                        // left created.
                        database.insertOrThrow("FavoriteStock", null, values);
                        return;
                    }
                    values.put(FavoriteColumns.COLUMNS[j], defaults[j]);
                }
            }
            defaults[i] = "0";
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Each step falls through so all later upgrades are applied too.
        switch (oldVersion)
        {
            // Any other old version, including 5, returns without changes; newVersion is never
            // consulted.
            default:
                return;
            // Upgrading from version 1 replaces FavoriteStock, so its existing rows are lost and
            // the seeded row from onCreate is not added again.
            case 1:
                database.execSQL("DROP TABLE IF EXISTS FavoriteStock");
                database.execSQL(favoriteStockTableSql);
            case 2:
                database.execSQL(taiexStockTableSql);
            case 3:
                database.execSQL(allStockTableSql);
            case 4:
        }
        // Reached from every case 1 to 4, so each upgrade ends by creating Inventory; for example,
        // oldVersion 3 creates AllStockList and then Inventory.
        database.execSQL(inventoryTableSql);
    }
}
