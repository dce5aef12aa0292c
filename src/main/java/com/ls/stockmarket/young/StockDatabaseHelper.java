package com.ls.stockmarket.young;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ls.stockmarket.young.data.AllStockColumns;
import com.ls.stockmarket.young.data.FavoriteColumns;
import com.ls.stockmarket.young.data.InventoryColumns;
import com.ls.stockmarket.young.data.TaiexStockColumns;

/**
 * Opens libro.db at schema version 5, which holds four tables. Upgrades only ever create or
 * recreate tables and never alter columns.
 */
public class StockDatabaseHelper
        extends SQLiteOpenHelper
{
    private static final String allStockTableSql = new StringBuilder().append("CREATE TABLE AllStockList (").append(AllStockColumns.COLUMNS[0]).append(" TEXT primary key,").append(AllStockColumns.COLUMNS[1]).append(" TEXT,").append(AllStockColumns.COLUMNS[2]).append(" TEXT,").append(AllStockColumns.COLUMNS[3]).append(" TEXT,").append(AllStockColumns.COLUMNS[4]).append(" TEXT)").toString();
    /**
     * This table has 41 columns, indexed 0 to 40. onCreate depends on that count when it seeds the
     * default row.
     */
    private static final String favoriteStockTableSql = new StringBuilder().append("CREATE TABLE FavoriteStock (").append(FavoriteColumns.COLUMNS[0]).append(" TEXT primary key,").append(FavoriteColumns.COLUMNS[1]).append(" TEXT,").append(FavoriteColumns.COLUMNS[2]).append(" TEXT,").append(FavoriteColumns.COLUMNS[3]).append(" TEXT,").append(FavoriteColumns.COLUMNS[4]).append(" TEXT,").append(FavoriteColumns.COLUMNS[5]).append(" TEXT,").append(FavoriteColumns.COLUMNS[6]).append(" TEXT,").append(FavoriteColumns.COLUMNS[7]).append(" TEXT,").append(FavoriteColumns.COLUMNS[8]).append(" TEXT,").append(FavoriteColumns.COLUMNS[9]).append(" TEXT,").append(FavoriteColumns.COLUMNS[10]).append(" TEXT,").append(FavoriteColumns.COLUMNS[11]).append(" TEXT,").append(FavoriteColumns.COLUMNS[12]).append(" TEXT,").append(FavoriteColumns.COLUMNS[13]).append(" TEXT,").append(FavoriteColumns.COLUMNS[14]).append(" TEXT,").append(FavoriteColumns.COLUMNS[15]).append(" TEXT,").append(FavoriteColumns.COLUMNS[16]).append(" TEXT,").append(FavoriteColumns.COLUMNS[17]).append(" TEXT,").append(FavoriteColumns.COLUMNS[18]).append(" TEXT,").append(FavoriteColumns.COLUMNS[19]).append(" TEXT,").append(FavoriteColumns.COLUMNS[20]).append(" TEXT,").append(FavoriteColumns.COLUMNS[21]).append(" TEXT,").append(FavoriteColumns.COLUMNS[22]).append(" TEXT,").append(FavoriteColumns.COLUMNS[23]).append(" TEXT,").append(FavoriteColumns.COLUMNS[24]).append(" TEXT,").append(FavoriteColumns.COLUMNS[25]).append(" TEXT,").append(FavoriteColumns.COLUMNS[26]).append(" TEXT,").append(FavoriteColumns.COLUMNS[27]).append(" TEXT,").append(FavoriteColumns.COLUMNS[28]).append(" TEXT,").append(FavoriteColumns.COLUMNS[29]).append(" TEXT,").append(FavoriteColumns.COLUMNS[30]).append(" TEXT,").append(FavoriteColumns.COLUMNS[31]).append(" TEXT,").append(FavoriteColumns.COLUMNS[32]).append(" TEXT,").append(FavoriteColumns.COLUMNS[33]).append(" TEXT,").append(FavoriteColumns.COLUMNS[34]).append(" TEXT,").append(FavoriteColumns.COLUMNS[35]).append(" TEXT,").append(FavoriteColumns.COLUMNS[36]).append(" TEXT,").append(FavoriteColumns.COLUMNS[37]).append(" TEXT,").append(FavoriteColumns.COLUMNS[38]).append(" TEXT,").append(FavoriteColumns.COLUMNS[39]).append(" TEXT,").append(FavoriteColumns.COLUMNS[40]).append(" TEXT)").toString();
    /**
     * There is no primary key, so identical Inventory rows can coexist.
     */
    private static final String inventoryTableSql = new StringBuilder().append("CREATE TABLE Inventory (").append(InventoryColumns.COLUMNS[0]).append(" TEXT,").append(InventoryColumns.COLUMNS[1]).append(" TEXT,").append(InventoryColumns.COLUMNS[2]).append(" TEXT,").append(InventoryColumns.COLUMNS[3]).append(" TEXT,").append(InventoryColumns.COLUMNS[4]).append(" TEXT,").append(InventoryColumns.COLUMNS[5]).append(" TEXT,").append(InventoryColumns.COLUMNS[6]).append(" TEXT,").append(InventoryColumns.COLUMNS[7]).append(" TEXT,").append(InventoryColumns.COLUMNS[8]).append(" TEXT,").append(InventoryColumns.COLUMNS[9]).append(" TEXT,").append(InventoryColumns.COLUMNS[10]).append(" TEXT,").append(InventoryColumns.COLUMNS[11]).append(" TEXT)").toString();
    public static Object lock = new Object();
    private static final String taiexStockTableSql = new StringBuilder().append("CREATE TABLE TaiexStock (").append(TaiexStockColumns.COLUMNS[0]).append(" TEXT primary key,").append(TaiexStockColumns.COLUMNS[1]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[2]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[3]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[4]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[5]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[6]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[7]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[8]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[9]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[10]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[11]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[12]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[13]).append(" TEXT,").append(TaiexStockColumns.COLUMNS[14]).append(" TEXT)").toString();

    public StockDatabaseHelper(Context context)
    {
        // Raising the version makes onUpgrade run on existing databases with their old version.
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
        // Every favorite column starts as "0", and then three fields are overwritten.
        for (int i = 0; ; i++)
        {
            if (i >= 41)
            {
                // Index 0 is the primary key. This insert only works because onCreate runs on an
                // empty database.
                defaults[0] = "0050";
                defaults[36] = "元大台灣50";
                defaults[32] = "1";
                ContentValues values = new ContentValues();
                // Column 40 is stored as the integer 0. The loop below copies only indexes 0 to
                // 39, so defaults[40] is never used.
                values.put(FavoriteColumns.COLUMNS[40], 0);
                for (int j = 0; ; j++)
                {
                    if (j >= 40)
                    {
                        // A failure throws and aborts onCreate. SQLiteOpenHelper runs onCreate in
                        // a transaction, so the tables created above are rolled back too.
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
            // Versions outside 1 to 4, including 0, return without changes.
            default:
                return;
            case 1:
                // Upgrading from version 1 discards every stored favorite, and the default row
                // from onCreate is not added back.
                database.execSQL("DROP TABLE IF EXISTS FavoriteStock");
                database.execSQL(favoriteStockTableSql);
            case 2:
                // For example, an upgrade from 2 creates TaiexStock, AllStockList and Inventory,
                // in that order.
                database.execSQL(taiexStockTableSql);
            case 3:
                database.execSQL(allStockTableSql);
            case 4:
        }
        // Every path from 1 to 4 ends here, and version 4 gets only Inventory. Running this twice
        // would fail because the table already exists.
        database.execSQL(inventoryTableSql);
    }
}
