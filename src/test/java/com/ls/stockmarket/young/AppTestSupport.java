package com.ls.stockmarket.young;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ls.stockmarket.young.data.FavoriteColumns;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import localserver.LocalServer;

/**
 * The host's settings (the local server the app is pointed at, Android's SAX default), a wait for
 * the app's worker threads, and a way to seed favorites.
 */
public class AppTestSupport {
    private static LocalServer server;

    public static synchronized LocalServer server() throws IOException {
        if (server == null) {
            server = LocalServer.start();
        }
        server.pointAppHere();
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        return server;
    }

    /**
     * Adds a favorite as the last row, every column "0" but code, name, market, position and the
     * given index=value pairs.
     */
    public static void addFavorite(String code, String name, String market, String... columns) {
        SQLiteDatabase db = new StockDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        for (String column : FavoriteColumns.COLUMNS) {
            values.put(column, "0");
        }
        values.put(FavoriteColumns.COLUMNS[0], code);
        values.put(FavoriteColumns.COLUMNS[36], name);
        values.put(FavoriteColumns.COLUMNS[32], market);
        values.put(FavoriteColumns.COLUMNS[40], DatabaseUtils.queryNumEntries(db, "FavoriteStock"));
        for (String column : columns) {
            String[] pair = column.split("=");
            values.put(FavoriteColumns.COLUMNS[Integer.parseInt(pair[0])], pair[1]);
        }
        db.insertOrThrow("FavoriteStock", null, values);
        db.close();
    }

    /** Runs the main looper until the app's worker threads have ended and their messages are handled. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.isAlive() && thread.getName().startsWith("Thread-");
            }
            if (!busy) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("worker threads still running");
    }
}
