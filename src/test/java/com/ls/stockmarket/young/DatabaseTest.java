/*
 * Robolectric tests of the schema that StockDatabaseHelper builds, both for a new database and
 * when it upgrades an older file. tables() lists the app's own tables in name order, so each test
 * can compare one exact list. upgradeFrom writes a bare file at an old user version before the
 * helper opens it, which makes the helper take its upgrade path instead of its create path.
 */
package com.ls.stockmarket.young;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private List<String> tables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        // Leaving out android_metadata and sqlite_sequence keeps only the app's tables, and ORDER
        // BY name makes the list comparable with a fixed List.of.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        return tables;
    }

    @Test
    public void newDatabaseHoldsTheFourTablesAndTheDefaultFavorite() {
        SQLiteDatabase db = new StockDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(List.of("AllStockList", "FavoriteStock", "Inventory", "TaiexStock"), tables(db));
        Cursor cursor = db.rawQuery("SELECT code, name, market, position, price FROM FavoriteStock", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The five columns are joined so that one assertion covers the whole default row: market
        // "1", position "0" and price "0".
        assertEquals("0050 元大台灣50 1 0 0", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2)
                + " " + cursor.getString(3) + " " + cursor.getString(4));
        cursor.close();
        // No assertion follows; execSQL throws if AllStockList lacks any of these five columns, so
        // the insert itself checks that table's shape.
        db.execSQL("INSERT INTO AllStockList (code, name, market, bopomo, industry) VALUES ('2330', '台積電', '1', 'ㄊㄐㄉ', '半導體業')");
    }

    /** An old database file at the given version holding the given tables. */
    private SQLiteDatabase upgradeFrom(int version, String... oldTables) {
        // The test relies on the helper opening this same file name; under another name the helper
        // would create a new database and the upgrade would not run.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("libro.db").getPath();
        // A fresh test app may have no databases directory yet, and openOrCreateDatabase does not
        // create missing parent directories.
        new java.io.File(path).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String table : oldTables) {
            old.execSQL("CREATE TABLE " + table + " (code TEXT primary key)");
        }
        // setVersion writes the user version that SQLiteOpenHelper compares with its own, so this
        // number picks the upgrade path the helper takes.
        old.setVersion(version);
        old.close();
        return new StockDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @Test
    public void upgradesFromOneAndFourLeaveTheTablesTheCodeUses() {
        SQLiteDatabase db = upgradeFrom(1, "FavoriteStock");
        assertEquals(List.of("AllStockList", "FavoriteStock", "Inventory", "TaiexStock"), tables(db));
        // The old FavoriteStock had only a code column, so this query succeeds only if the upgrade
        // left a table with position and name; zero rows means the upgrade added no default
        // favorite.
        Cursor cursor = db.rawQuery("SELECT position, name FROM FavoriteStock", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        db.close();
        // Deleting the file makes the second call start from a new old-version file instead of the
        // one just upgraded to the current version.
        RuntimeEnvironment.getApplication().deleteDatabase("libro.db");

        db = upgradeFrom(4, "FavoriteStock", "TaiexStock", "AllStockList");
        assertEquals(List.of("AllStockList", "FavoriteStock", "Inventory", "TaiexStock"), tables(db));
        assertEquals(5, db.getVersion());
    }
}
