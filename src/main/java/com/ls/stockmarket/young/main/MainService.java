/*
 * Uploads a summary of the user's favorite stocks when a sync is pending. On each start it checks
 * the AUTO_SYNC preference and the current Facebook access token. With a valid token, an active
 * network and NEED_SYNC_STOCKLIST set, it starts a thread that reads the FavoriteStock table,
 * sends the summary as query parameters and clears the flag on success. The service calls stopSelf
 * before returning from onStartCommand, and the upload thread carries on without it.
 */
package com.ls.stockmarket.young.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.facebook.AccessToken;
import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.data.FavoriteColumns;
import com.ls.stockmarket.young.network.HttpUtils;

public class MainService extends Service {
    private ConnectivityManager   connectivityManager;
    private SharedPreferences     prefs;
    private       String  userId;
    String          favoriteStockInfo   = "";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds favoriteStockInfo from scratch by loading each favorite row by its position key and
     * joining its values at indices 0, 36 and 32. For example, two rows give
     * "a0,a36,a32,b0,b36,b32". Errors are printed and leave whatever was built so far; the
     * database is closed in every case.
     */
    private void collectFavoriteStocks(){

        StockDatabaseHelper dbHelper = new StockDatabaseHelper(this);
        favoriteStockInfo = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try {
            Cursor countCursor = db.query("FavoriteStock", null, null, null, null, null, null);
            int row = countCursor.getCount();
            countCursor.close();
            // Each row is read as 41 columns, so index 40 is the last one; it is used as the
            // position key.
            int column = 41;
            String favoriteStockData[][] = new String[row][column];
            String selection = FavoriteColumns.COLUMNS[40] + "=?";
            Cursor cursor = null;
            for (int r = 0; r < row; r++) {
                if (cursor != null) {
                    cursor.close();
                }
                // Selects the row whose column at index 40 equals r. If none matches, that array
                // row stays null and the concatenation below appends the text "null".
                cursor = db.query("FavoriteStock", null, selection, new String[]{String.valueOf(r)}, null, null, null);
                while (cursor.moveToNext()) {
                    for (int i = 0; i < column; i++)
                        favoriteStockData[r][i] = cursor.getString(i);
                }
                // The first entry has no leading comma, so the result is a flat comma-separated
                // list with three values per favorite.
                favoriteStockInfo = r==0?
                        favoriteStockInfo + favoriteStockData[r][0] + "," + favoriteStockData[r][36] + "," + favoriteStockData[r][32]
                        : favoriteStockInfo + "," + favoriteStockData[r][0] + "," + favoriteStockData[r][36] + "," + favoriteStockData[r][32];
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    private Runnable syncTask = new Runnable() {
        public void run() {
            try {
                collectFavoriteStocks();
                // The summary, user id and current time in milliseconds are sent as query
                // parameters.
                String path = "http://203.0.113.10/upload.php?id=" + userId + "&number=" + favoriteStockInfo +"&date="+System.currentTimeMillis();
                String result = HttpUtils.getUrlContent(path, "error");
                // Any response other than "error" counts as success, so the pending flag is
                // cleared and later starts skip the upload.
                if (!"error".equals(result)) {
                    prefs.edit().putBoolean("NEED_SYNC_STOCKLIST", false).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // AUTO_SYNC defaults to true when it has never been saved.
        if(prefs.getBoolean("AUTO_SYNC", true)){
            userId = "";
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // With no usable token there is no user id to upload under, so the pending flag is
            // cleared rather than kept.
            if (accessToken == null || accessToken.isExpired()) {
                prefs.edit().putBoolean("NEED_SYNC_STOCKLIST", false).apply();
            } else {
                userId = accessToken.getUserId();
                connectivityManager = (ConnectivityManager)
                        getSystemService(CONNECTIVITY_SERVICE);
                // Only uploads when there is an active network and a sync has been requested.
                if(connectivityManager.getActiveNetworkInfo() != null && prefs.getBoolean("NEED_SYNC_STOCKLIST", false)) {
                    new Thread(syncTask).start();
                }
            }
        }
        // The service stops right after dispatching; the upload thread keeps its own reference to
        // the task and is not stopped by this.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
