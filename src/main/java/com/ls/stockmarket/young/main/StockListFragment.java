/*
 * Shows the rows of the FavoriteStock SQLite table as a list backed by an in-memory String matrix,
 * plus an index value kept in SharedPreferences. The matrix is loaded in onResume and written back
 * in onPause. A tap on the refresh button marks rows as refreshing and starts a RefreshThread.
 * That thread calls fetchStockQuotes, which downloads quotes over HTTPS in groups of fifty into a
 * copy of the matrix and swaps the copy in only when every group succeeded; the thread then posts
 * a message so RefreshHandler redraws the list and index on the main thread. The paused flag, set
 * in onPause and cleared in onResume, tells the thread, handler and adapter to stop. onAttach must
 * run before onCreate (which reads the stored context), and onCreateView before onResume (which
 * uses the views it builds).
 */
package com.ls.stockmarket.young.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.data.FavoriteColumns;
import com.ls.stockmarket.young.stocklistone.StockListOneFragmentAty;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

import ls.com.stockmarkettw_young.R;

/**
 * stockData is shared by the main thread (adapter, click handler, lifecycle methods) and the
 * RefreshThread. loadStockData, saveStockData, loadTaiex and saveTaiex synchronize on this
 * fragment instance, so those four never overlap each other.
 */
public class StockListFragment extends Fragment implements View.OnClickListener {

    /**
     * Queried before a refresh starts, before each attempt in RefreshThread and after each fetched
     * group; a null active network ends or skips the refresh.
     */
    private ConnectivityManager connectivityManager;

    private StockDatabaseHelper database;

    private View rootView;

    /**
     * One row per table row with columnCount cells. Cells 0 to 40 mirror the table's columns in
     * cursor order, and cells 41 to 44 are in-memory flags that are never written back, since
     * saveStockData only stores the first 41.
     */
    private String[][] stockData;

    /**
     * Row count from the last loadStockData; it bounds every loop over stockData and is the
     * adapter's item count.
     */
    private int stockCount;

    /**
     * Holds "1" while a row waits for a refresh, which paints the row's progress strip blue.
     * onClick starts a new thread only when row 0 holds "0".
     */
    private final int refreshFlagIndex = 41;

    /**
     * Holds "1" for a row the last fetch marked as failed; the adapter then shows the error
     * string, and fetchStockQuotes zeroes that row's quote cells. onClick resets it to "0" when it
     * queues a refresh.
     */
    private final int errorFlagIndex = 42;

    /**
     * Receives a copy of cell 2 when the row is loaded from the database.
     */
    private final int timeBackupIndex = 43;

    /**
     * "0" means the price in cell 8 is shown plainly; "1" makes the adapter prefix it with a
     * bullet and draw it in yellow. It becomes "1" when the price was taken from the second
     * order-book level or a limit cell rather than the first level.
     */
    private final int sourceFlagIndex = 44;

    /**
     * 41 table columns plus the four flag cells at 41 to 44.
     */
    private final int columnCount = 45;

    /**
     * Index value and its change. Loaded from preferences in onResume, replaced by
     * fetchStockQuotes, shown by showTaiex and stored again in onPause.
     */
    private float taiex;

    private float taiexChange;

    private TextView taiexView;

    private Context context;

    private SharedPreferences preferences;

    /**
     * Pixel sizes computed in onResume from stored percentages; the adapter applies them with
     * COMPLEX_UNIT_PX.
     */
    private float upTextSize;

    private float downTextSize;

    private Button refreshButton;

    /**
     * True from onPause until onResume. The worker loop, the handler, the adapter and
     * setRefreshButtonSide read it to skip work.
     */
    private boolean paused;

    private StockAdapter adapter;

    /**
     * Connect and read timeout in milliseconds for each request. RefreshThread starts it at 2000
     * and adds 1000 after each failed attempt while it is below 15000, so it stops at 15000 after
     * 13 failures.
     */
    private int connectTimeout;

    /**
     * Created in the constructor, so it is bound to the Looper of the thread that constructs the
     * fragment; RefreshThread posts to it so views change only on that thread.
     */
    private Handler handler;

    /**
     * paused starts false, so a handler message or adapter call before the first onResume is not
     * skipped.
     */
    public StockListFragment() {
        handler = new RefreshHandler(this);
        paused = false;
    }

    /**
     * Holds the fragment weakly, so a message still queued after the fragment is gone does not
     * keep it alive, and it is dropped when the reference is cleared.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<StockListFragment> fragmentRef;

        RefreshHandler(StockListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StockListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Message 0 redraws the list and then falls into case 1, so it also refreshes the
                // index text; message 1 updates only the index.
                switch (msg.what) {
                    case 0:
                        if (!fragment.paused) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                        // fall through
                    case 1:
                        fragment.showTaiex();
                }
            }
        }
    }

    /**
     * Rows are addressed only by position into stockData, so getItem and getItemId return
     * placeholders and the list must be re-notified whenever stockCount or the matrix changes.
     */
    private class StockAdapter extends BaseAdapter {

        private LayoutInflater inflater;                // 宣告LayoutInflater 讓我們將Item的Layout檔案變成View物件

        StockAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Read anew on each layout pass, so notifyDataSetChanged after loadStockData or a
            // fetch picks up a changed row count.
            return stockCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            // 需要顯示的資料

            // Reuses a recycled row view when the list offers one and inflates the row layout
            // otherwise.
            View itemView = convertView;
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.listitem_stock_list, parent, false);
            }
            if (itemView != null) {

                // While paused the recycled view is returned with whatever it last showed, because
                // the matrix may be mid-update from the worker thread.
                if (!paused) {

                    TextView stockName = (TextView) itemView.findViewById(R.id.tv_StockListView_StockName);
                    TextView number = (TextView) itemView.findViewById(R.id.tv_StockListView_Number);
                    TextView nowPrice = (TextView) itemView.findViewById(R.id.tv_StockListView_NowPrice);
                    TextView riseFall = (TextView) itemView.findViewById(R.id.tv_StockListView_RiseFall);
                    TextView percentage = (TextView) itemView.findViewById(R.id.tv_StockListView_Percentage);
                    TextView transactionTime = (TextView) itemView.findViewById(R.id.tv_StockListView_TransactionTime);
                    View updateProcess = itemView.findViewById(R.id.v_StockListView_UpdateProcess);

                    // Cell 36 holds the name written from the "n" field and cell 0 the code
                    // matched against the "c" field.
                    stockName.setText(stockData[position][36]);
                    stockName.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);

                    number.setText(stockData[position][0]);
                    number.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);

                    // Error rows show only the error string in the change slot; price, percentage
                    // and time are blanked and the progress strip is made transparent.
                    if (stockData[position][errorFlagIndex].equals("1")) {
                        logDebug("Error STOCK_UPDATE_ERRORCOUNT = : " + stockData[position][errorFlagIndex].equals("1"));
                        nowPrice.setText("");
                        riseFall.setText(R.string.StockList_Data_Error1);
                        riseFall.setTextColor(Color.parseColor("#FFFFFF"));
                        riseFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                        percentage.setText("");
                        transactionTime.setText("");
                        updateProcess.setBackgroundColor(Color.parseColor("#00000000"));
                    } else {
                        try {
                            logDebug("01. Start");
                            // An unparsable or null change becomes 0, so such a row falls into the
                            // neutral white branch below instead of throwing.
                            float change = parseFloatOrZero(stockData[position][1]);
                            logDebug("02. RISE_FALL:" + change);
                            updateProcess.clearAnimation();
                            // The strip is blue while cell 41 is "1" and transparent otherwise.
                            updateProcess.setBackgroundColor(Color.parseColor(stockData[position][refreshFlagIndex].equals("1") ?
                                    "#FF0080FF" : "#00000000"));
                            logDebug("03. STOCK_PROGRESS_STATUS Pass");
                            transactionTime.setText("( " + stockData[position][2] + " )");
                            logDebug("04. NowPrice Tmp:" + change);
                            if (change > 0) { // 漲

                                logDebug("05-1. RiseFall > 0");

                                transactionTime.setTextColor(Color.parseColor("#FF0000"));
                                transactionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
                                riseFall.setText("+" + String.format(Locale.US, "%.2f", change));
                                riseFall.setTextColor(Color.parseColor("#FF0000"));
                                riseFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                                percentage.setTextColor(Color.parseColor("#FF0000"));
                                // The percentage is change times 100 over (price minus change),
                                // i.e. relative to the price before the change. For price 41.10
                                // and change 1.60 this gives 160 / 39.50 = 4.05. If price minus
                                // change is 0, float division yields Infinity and that text is
                                // shown.
                                percentage.setText("( " + String.format(Locale.US, "%.2f",
                                        parseFloatOrZero(stockData[position][1]) * 100
                                                / subtract(parseFloatOrZero(stockData[position][8]),
                                                parseFloatOrZero(stockData[position][1]))) + "% )");

                            } else if (change < 0) {         // 跌

                                logDebug("05-2. RiseFall < 0");
                                transactionTime.setTextColor(Color.parseColor("#00FF00"));
                                transactionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
                                riseFall.setText(String.format(Locale.US, "%.2f", change));
                                riseFall.setTextColor(Color.parseColor("#00FF00"));
                                riseFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                                percentage.setTextColor(Color.parseColor("#00FF00"));
                                // Multiplying by -100 makes a fall print as a positive magnitude.
                                // For price 38.00 and change -1.50: -1.50 * -100 / 39.50 = 3.80,
                                // shown as "( 3.80% )" in green.
                                percentage.setText("( " + String.format(Locale.US, "%.2f",
                                        parseFloatOrZero(stockData[position][1]) * -100
                                                / subtract(parseFloatOrZero(stockData[position][8]),
                                                parseFloatOrZero(stockData[position][1]))) + "% )");
                            } else {    // = 0

                                logDebug("05-3. RiseFall = 0");
                                transactionTime.setTextColor(Color.parseColor("#FFFFFF"));
                                transactionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
                                riseFall.setText(String.format(Locale.US, "%.2f", change));
                                riseFall.setTextColor(Color.parseColor("#FFFFFF"));
                                riseFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                                percentage.setText("( 0% )");
                                percentage.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
                            // Cell 8 is the current price; it is parsed leniently here, but the
                            // limit checks below parse it strictly.
                            nowPrice.setText(String.format(Locale.US, "%.2f", parseFloatOrZero(stockData[position][8])));
                            nowPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                            if (change > 0) { // 漲

                                logDebug("06-1. High Price > 0");

                                // Float.valueOf throws on an unparsable cell 8 or cell 3, which
                                // sends the row to the catch block and shows the error string in
                                // the price slot. A rising price at or above cell 3 (written from
                                // the "u" field) gets a red background, and its text is black when
                                // cell 44 is "0" and bullet-prefixed yellow otherwise.
                                if (Float.valueOf(stockData[position][8]) >= Float.valueOf(stockData[position][3])) {
                                    if ("0".equals(stockData[position][sourceFlagIndex])) {
                                        nowPrice.setTextColor(Color.parseColor("#000000"));
                                    } else {
                                        nowPrice.setText("• " + nowPrice.getText());
                                        nowPrice.setTextColor(Color.parseColor("#FFFF00"));
                                    }
                                    nowPrice.setBackgroundColor(Color.parseColor("#FF0000"));
                                } else {
                                    if ("0".equals(stockData[position][sourceFlagIndex])) {
                                        nowPrice.setTextColor(Color.parseColor("#FF0000"));
                                    } else {
                                        nowPrice.setText("• " + nowPrice.getText());
                                        nowPrice.setTextColor(Color.parseColor("#FFFF00"));
                                    }
                                    nowPrice.setBackgroundColor(Color.parseColor("#00000000"));
                                }

                            } else if (change < 0) {         // 跌

                                logDebug("06-2. Low Price < 0");

                                // The falling case mirrors the rising one: a price at or below
                                // cell 4 (written from the "w" field) gets a green background.
                                if (Float.valueOf(stockData[position][8]) <= Float.valueOf(stockData[position][4])) {
                                    if ("0".equals(stockData[position][sourceFlagIndex])) {
                                        nowPrice.setTextColor(Color.parseColor("#000000"));
                                    } else {
                                        nowPrice.setText("• " + nowPrice.getText());
                                        nowPrice.setTextColor(Color.parseColor("#FFFF00"));
                                    }
                                    nowPrice.setBackgroundColor(Color.parseColor("#00FF00"));
                                } else {
                                    if ("0".equals(stockData[position][sourceFlagIndex])) {
                                        nowPrice.setTextColor(Color.parseColor("#00FF00"));
                                    } else {
                                        nowPrice.setText("• " + nowPrice.getText());
                                        nowPrice.setTextColor(Color.parseColor("#FFFF00"));
                                    }
                                    nowPrice.setBackgroundColor(Color.parseColor("#00000000"));
                                }

                            } else {    // = 0

                                logDebug("06-3. Default Price = 0");
                                nowPrice.setTextColor(Color.parseColor("#FFFFFF"));
                                nowPrice.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            logDebug("07. All Pass End");

                        } catch (Exception exception) {
                            logDebug("08. Error");

                            riseFall.setText("");
                            riseFall.setTextColor(Color.parseColor("#FFFFFF"));
                            riseFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                            nowPrice.setText(R.string.StockList_Data_Error1);
                            nowPrice.setTextColor(Color.parseColor("#FFFFFF"));
                            nowPrice.setBackgroundColor(Color.parseColor("#00000000"));
                            nowPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
                            transactionTime.setText("");
                            transactionTime.setTextColor(Color.parseColor("#FFFFFF"));
                            transactionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
                            percentage.setText("");
                            percentage.setTextColor(Color.parseColor("#FFFFFF"));
                            percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
                        }
                    }
                }

                // Text sizes may differ from the recycled view's previous sizes, so the row is
                // re-measured.
                itemView.requestLayout();
            }
            return itemView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stocklist, container, false);

        initViews();

        return rootView;
    }

    /**
     * Both refresh buttons get the listener here, and onResume later decides which one is visible.
     * The adapter is attached before any data is loaded, so it first reports stockCount 0.
     */
    private void  initViews() {
        database = new StockDatabaseHelper(getContext());

        rootView.findViewById(R.id.btn_StockList_Refresh_Left).setOnClickListener(this);
        rootView.findViewById(R.id.btn_StockList_Refresh_Right).setOnClickListener(this);

        adapter = new StockAdapter(getContext());
        ((ListView)rootView.findViewById(R.id.lVi_StockList)).setAdapter(adapter);
        ((ListView)rootView.findViewById(R.id.lVi_StockList)).setOnItemClickListener(itemClickListener);

        taiexView = (TextView)rootView.findViewById(R.id.tv_StockList_Taiex);
    }

    /**
     * Opens the detail screen with only the tapped row's position in the extras under "position";
     * it uses the context saved in onAttach.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(context, StockListOneFragmentAty.class);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Returns 0 for null, "-" or any text Float.parseFloat rejects, so callers never see a parse
     * exception from it.
     */
    private float parseFloatOrZero(String str) {
        try { return Float.parseFloat(str); } catch (Exception e) { return 0; }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        preferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
    }

    /**
     * Fills stockData from FavoriteStock. A first query gives the row count, then one query per
     * position selects the row whose column 40 equals that position, so column 40 must hold 0 to
     * count-1. A missing position leaves that row's table cells null, and with duplicates the last
     * matching record wins. Exceptions are printed and the database is closed either way.
     */
    private synchronized void loadStockData() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = database.getReadableDatabase();
            cursor = db.query("FavoriteStock", null, null, null, null, null, null);

            stockCount = cursor.getCount();                     // 讀資料庫後告訴變數現在股票個數
            stockData = new String[stockCount][columnCount];
            String selection = FavoriteColumns.COLUMNS[40] + "=?";

            for (int i = 0; i < stockCount; i++) {
                // Closes the previous cursor before the variable is replaced, so only the last
                // cursor is left for the finally block.
                cursor.close();
                cursor = db.query("FavoriteStock", null, selection, new String[]{String.valueOf(i)}, null, null, null);
                while (cursor.moveToNext()) {
                    // Copies by column index, which assumes the table's column order matches the
                    // cell layout used everywhere else.
                    for (int j = 0; j < 41; j++) {
                        stockData[i][j] = cursor.getString(j);
                    }
                }

                // Every freshly loaded row starts as not refreshing and not in error.
                stockData[i][refreshFlagIndex] = "0";
                stockData[i][errorFlagIndex] = "0";
                stockData[i][timeBackupIndex] = stockData[i][2];

                // Same source rule fetchStockQuotes applies to a price it received. The first bid
                // level is checked when its volume is not "0", otherwise the first ask level; the
                // flag is "1" only when that level's price is "0.0000". The tests compare text
                // exactly, so "0" or "0.00" count as non-zero.
                if (!"0".equals(stockData[i][FavoriteColumns.BID_VOLUME[0]])) {
                    if (!"0.0000".equals(stockData[i][FavoriteColumns.BID_PRICE[0]])) {
                        stockData[i][sourceFlagIndex] = "0";
                    } else if (!"0.0000".equals(stockData[i][FavoriteColumns.BID_PRICE[1]])) {
                        stockData[i][sourceFlagIndex] = "1";
                    } else {
                        stockData[i][sourceFlagIndex] = "1";
                    }
                } else if (!"0".equals(stockData[i][FavoriteColumns.ASK_VOLUME[0]])) {
                    if (!"0.0000".equals(stockData[i][FavoriteColumns.ASK_PRICE[0]])) {
                        stockData[i][sourceFlagIndex] = "0";
                    } else if (!"0.0000".equals(stockData[i][FavoriteColumns.ASK_PRICE[1]])) {
                        stockData[i][sourceFlagIndex] = "1";
                    } else {
                        stockData[i][sourceFlagIndex] = "1";
                    }
                } else {
                    stockData[i][sourceFlagIndex] = "0";
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

    }

    /**
     * The sign of taiexChange selects the colour. A positive change gets an explicit "+", while a
     * negative one already carries its minus from float-to-string conversion.
     */
    private void showTaiex() {
        if (!paused) {
            try {
                if (taiexChange > 0) {
                    taiexView.setText(taiex + " +" + taiexChange);
                    taiexView.setTextColor(Color.parseColor("#FF0000"));
                } else if (taiexChange < 0) {
                    taiexView.setText(taiex + " " + taiexChange);
                    taiexView.setTextColor(Color.parseColor("#00FF00"));
                } else {
                    taiexView.setText(taiex + " " + taiexChange);
                    taiexView.setTextColor(Color.parseColor("#FFFFFF"));
                }
            } catch (Exception error) {
                taiexView.setText("" + taiex);
                taiexView.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    /**
     * Defaults to 0 for both values when nothing has been saved under "taiex" and "taiexUD".
     */
    private synchronized void loadTaiex() {
        taiex = preferences.getFloat("taiex", 0);
        taiexChange = preferences.getFloat("taiexUD", 0);
    }

    /**
     * Writes the first 41 cells of every row back in one transaction, matching each row to the
     * table by column 0. Rows with no matching code are not inserted. If any update throws, the
     * transaction ends without being marked successful, so no row is changed. The close loop
     * repeats until isOpen reports false.
     */
    private synchronized void saveStockData() {

        SQLiteDatabase db = null;
        try {
            db = database.getReadableDatabase();

            db.beginTransaction();

            // One ContentValues is reused for all rows; it is safe because all 41 keys are
            // overwritten on each pass.
            ContentValues values = new ContentValues();

            for (int i = 0; i < stockCount; i++) {
                for (int j = 0; j < 41; j++) {
                    values.put(FavoriteColumns.COLUMNS[j], stockData[i][j]);
                }
                db.update("FavoriteStock", values, FavoriteColumns.COLUMNS[0] + "=?", new String[]{stockData[i][0]});
            }

            db.setTransactionSuccessful();

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                while (db.isOpen()) {
                    try {
                        db.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Delegates every hostname check to the platform's default HttpsURLConnection verifier.
     */
    public class SystemHostnameVerifier implements HostnameVerifier { // 交由系統預設的主機名稱驗證 (HostnameVerifier)
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    /**
     * Works on a copy of the matrix so the adapter keeps showing old values until every group has
     * been fetched. It returns false, leaving stockData untouched, if a request or the response
     * parsing throws, or if a pause or a lost network is seen between groups. On success the
     * copy's rows replace stockData's rows.
     */
    private boolean fetchStockQuotes() {// Thread更新資料方法

        String[][] fetchData = new String[stockCount][columnCount];
        for (int r = 0; r < stockData.length; r++)
            System.arraycopy(stockData[r], 0, fetchData[r], 0, columnCount);
        // Ceiling of stockCount / 50. For 120 rows this gives 3 groups covering rows 0-49, 50-99
        // and 100-119; for 100 rows it gives 2.
        int groupCount = (stockCount % 50) > 0 ? (stockCount / 50 + 1) : (stockCount / 50);    // query count
        String fetchTime = String.valueOf(System.currentTimeMillis());                          // 取得現在時間
        int i = 0;
        while (i != groupCount) {                                                               // 該組失敗時結束本次更新
            String getStockString = "";
            int end = (i + 1) * 50;                                                             //同時求多個個股資訊的規則
            if (end > stockCount) {                                                             // query stock count
                end = stockCount;                                                               // query last count
            }
            // Each code is prefixed "tse_" when cell 32 is "1" and "otc_" otherwise, and ends with
            // ".tw|". A row with code 1234 and cell 32 "1" adds "tse_1234.tw|".
            for (int m = i * 50; m < end; m++) {              // 組合查詢用的股票代碼字串
                getStockString = (fetchData[m][32].equals("1") ? (getStockString + "tse_") : (getStockString + "otc_")) + fetchData[m][0] + ".tw|";
            }

            try {
                // The index is requested again for every group, and every request in this call
                // carries the same millisecond value from fetchTime.
                URL urlTaiex = new URL("https://mis.twse.com.tw/stock/api/getStockInfo.jsp?ex_ch=tse_t00.tw&json=1&delay=0&_=" + fetchTime); // 灌入網址
                HttpURLConnection urlConnection = (HttpURLConnection) urlTaiex.openConnection();

                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(connectTimeout);
                urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
                urlConnection.setRequestProperty("Accept-Language", "zh-CN,zh-TW;q=0.8,zh;q=0.6");
                urlConnection.setRequestProperty("Connection", "keep-alive");
                urlConnection.setRequestProperty("Host", "mis.twse.com.tw");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                // getResponseCode sends the request. For an error status getInputStream throws,
                // which falls into the group's catch and ends the call with false.
                logDebug("ResponseCode:" + urlConnection.getResponseCode());

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream()); // 抓取整個網頁原始碼

                BufferedReader mReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); //抓取整個網頁原始碼
                String mLine;
                StringBuilder mData = new StringBuilder();
                while ((mLine = mReader.readLine()) != null) {
                    logDebug("Line=" + mLine);
                    mData.append(mLine);
                }
                // The body is wrapped in brackets so it parses as a one-element JSONArray; the
                // first entry of its msgArray holds the index.
                mData.insert(0,"[");
                mData.append("]");
                String taiexJsonStr = mData.toString();
                logDebug("Taiex:" + taiexJsonStr);

                JSONArray mListJsonArray = new JSONArray(taiexJsonStr);
                JSONObject objectItem = mListJsonArray.getJSONObject(0);
                JSONArray msgArray = new JSONArray(objectItem.getString("msgArray"));
                JSONObject mData_O = msgArray.getJSONObject(0);

                try {
                    // taiex takes the "z" field and the change is "z" minus "y". If "z" does not
                    // parse, both values keep what they held before, because the exception is
                    // caught before taiexChange is assigned.
                    taiex = Float.parseFloat(mData_O.get("z").toString());// 指數成交價
                    taiexChange = subtract(parseFloatOrZero(mData_O.get("z").toString()), parseFloatOrZero(mData_O.get("y").toString()));// 漲跌 = 成交價 - 昨收
                } catch (Exception e) {
                    logDebug("Error");
                }

                boolean stockSuccess = false;
                String achJsonStr;
                String urlFormat = "https://mis.twse.com.tw/stock/api/getStockInfo.jsp?ex_ch=%s&json=1&delay=0&_=%s";
                logDebug("Start parse:" + urlFormat);
                logDebug("Start key:" + getStockString);

                String urlFullStr = String.format(Locale.US, urlFormat, getStockString, fetchTime);
                logDebug("Start parse:" + urlFullStr);
                logDebug(String.format(urlFormat, getStockString, fetchTime));
                URL url = new URL(urlFullStr);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(connectTimeout);
                urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
                urlConnection.setRequestProperty("Accept-Language", "zh-CN,zh-TW;q=0.8,zh;q=0.6");
                urlConnection.setRequestProperty("Connection", "keep-alive");
                urlConnection.setRequestProperty("Host", "mis.twse.com.tw");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                logDebug("urlConnection responseCode:" +  urlConnection.getResponseCode());

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                mReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                mData = new StringBuilder();
                while ((mLine = mReader.readLine()) != null) {
                    logDebug("Line=" + mLine);
                    mData.append(mLine);
                }
                mData.insert(0,"[");
                mData.append("]");
                achJsonStr = mData.toString();
                logDebug("Mis undecode:" + achJsonStr);

                // A resource flag replaces the downloaded body with a fixed response, so parsing
                // can run without live data.
                if (getResources().getBoolean(R.bool.STOCKLIST_DATA_TEST)) {        //  Use default or website data for data test.
                    achJsonStr = "[{\"queryTime\":{\"stockInfoItem\":4041,\"sessionKey\":\"otc_5321.tw_20200721|\",\"sessionStr\":\"UserSession\",\"sysDate\":\"20200721\",\"sessionFromTime\":-1,\"stockInfo\":2342729,\"showChart\":false,\"sessionLatestTime\":-1,\"sysTime\":\"11:31:41\"},\"referer\":\"\",\"rtmessage\":\"OK\",\"exKey\":\"if_otc_5321.tw|_zh-tw.null\",\"msgArray\":[{\"n\":\"友銓\",\"g\":\"207_48_5_1_2_\",\"u\":\"43.4500\",\"mt\":\"992274\",\"o\":\"39.5000\",\"ps\":\"29\",\"tk0\":\"5321.tw_otc_20200721_B_9999390329\",\"a\":\"-\",\"tlong\":\"1595302185000\",\"t\":\"11:29:45\",\"it\":\"12\",\"ch\":\"5321.tw\",\"b\":\"0.0000_43.4500_43.1500_42.9500_42.8500_\",\"f\":\"-\",\"w\":\"35.5500\",\"pz\":\"41.1000\",\"l\":\"39.5000\",\"c\":\"5321\",\"v\":\"1319\",\"d\":\"20200721\",\"tv\":\"-\",\"tk1\":\"5321.tw_otc_20200721_B_9999389801\",\"ts\":\"0\",\"nf\":\"友銓電子股份有限公司(原九德)\",\"y\":\"39.5000\",\"p\":\"0\",\"i\":\"28\",\"ip\":\"0\",\"z\":\"-\",\"s\":\"-\",\"h\":\"43.4500\",\"ex\":\"otc\"}],\"userDelay\":5000,\"rtcode\":\"0000\",\"cachedAlive\":4822}]" ;
                }
                mListJsonArray = new JSONArray(achJsonStr);
                objectItem = mListJsonArray.getJSONObject(0);
                msgArray = new JSONArray(objectItem.getString("msgArray"));

                // A failure inside one entry is caught per entry, so the remaining entries in the
                // group are still processed.
                for (int k = 0; k < msgArray.length(); k++) {

                    try {
                        mData_O = msgArray.getJSONObject(k);
                        stockSuccess = false;
                        int index = 0;
                        // Scans every row for the entry's "c" field, so when two rows hold the
                        // same code the last one receives the data. index starts at 0 and stays
                        // there when nothing matches.
                        for (int j = 0; j < stockCount; j++) {
                            logDebug(mData_O.getString("c"));
                            if (fetchData[j][0].equals(mData_O.getString("c"))) {
                                index = j;
                                stockSuccess = true;
                            }
                        }

                        if (stockSuccess) {
                            logDebug("Pass");
                            fetchData[index][36] = mData_O.getString("n");                    //股票名稱寫入

                            // An entry whose "t" field is exactly "07:50:00" has its price, volume
                            // and order-book cells zeroed and its time stored, and skips the
                            // remaining parsing through continue.
                            if ( mData_O.getString("t").equals("07:50:00")) {

                                fetchData[index][5] = "0";
                                fetchData[index][6] = "0";
                                fetchData[index][7] = "0";
                                fetchData[index][8] = "0";
                                fetchData[index][9] = "0";
                                fetchData[index][10] = "0";
                                fetchData[index][2] = mData_O.getString("t");
                                fetchData[index][3] = "0";
                                fetchData[index][4] = "0";
                                for(int j=0; j< 5; j++) {
                                    fetchData[index][FavoriteColumns.BID_PRICE[j]] = "0";
                                    fetchData[index][FavoriteColumns.BID_VOLUME[j]] = "0";
                                    fetchData[index][FavoriteColumns.ASK_PRICE[j]] = "0";
                                    fetchData[index][FavoriteColumns.ASK_VOLUME[j]] = "0";
                                }
                                fetchData[index][1] = "0";
                                fetchData[index][sourceFlagIndex] = "0";
                                continue;
                            }
                            try {                                                                 //五筆委買價錢累計寫入
                                // "-" is replaced by "0" before splitting on "_", and split drops
                                // trailing empty parts. So "41.1_41.0_" fills levels 0 and 1 and
                                // zeroes levels 2 to 4, and "-" becomes a single "0" level.
                                String[] mData_Array = mData_O.getString("b").replace("-","0").split("_");

                                for (int j=0; j< 5; j++) {
                                    if (j < mData_Array.length) {
                                        fetchData[index][FavoriteColumns.BID_PRICE[j]] = mData_Array[j];
                                    } else {
                                        fetchData[index][FavoriteColumns.BID_PRICE[j]] = "0";
                                    }
                                }

                                //五筆委買量累計寫入
                                mData_Array = mData_O.getString("g").replace("-","0").split("_");

                                for (int j=0; j< 5; j++) {
                                    if (j < mData_Array.length) {
                                        fetchData[index][FavoriteColumns.BID_VOLUME[j]] = mData_Array[j];
                                    } else {
                                        fetchData[index][FavoriteColumns.BID_VOLUME[j]] = "0";
                                    }
                                }

                                //五筆委賣價錢累計寫入
                                mData_Array = mData_O.getString("a").replace("-","0").split("_");

                                for (int j=0; j< 5; j++) {
                                    if (j < mData_Array.length) {
                                        fetchData[index][FavoriteColumns.ASK_PRICE[j]] = mData_Array[j];
                                    } else {
                                        fetchData[index][FavoriteColumns.ASK_PRICE[j]] = "0";
                                    }
                                }

                                //五筆委賣量累計寫入
                                mData_Array = mData_O.getString("f").replace("-","0").split("_");

                                for (int j=0; j< 5; j++) {
                                    if (j < mData_Array.length) {
                                        fetchData[index][FavoriteColumns.ASK_VOLUME[j]] = mData_Array[j];
                                    } else {
                                        fetchData[index][FavoriteColumns.ASK_VOLUME[j]] = "0";
                                    }
                                }
                            } catch (Exception e) {
                                for (int j=0; j< 5; j++) {
                                    fetchData[index][FavoriteColumns.BID_PRICE[j]] = "0";
                                    fetchData[index][FavoriteColumns.BID_VOLUME[j]] = "0";
                                    fetchData[index][FavoriteColumns.ASK_PRICE[j]] = "0";
                                    fetchData[index][FavoriteColumns.ASK_VOLUME[j]] = "0";
                                }
                            }

                            //所有股的總和寫入
                            if ( mData_O.getString("tv").equals("-")) {
                                fetchData[index][10] = "0";
                            }else {
                                fetchData[index][10] = mData_O.getString("tv");
                            }

                            try {                                   //個股開盤成交 最高最低最新寫入
                                fetchData[index][5] = mData_O.getString("o");
                                fetchData[index][6] = mData_O.getString("h");
                                fetchData[index][7] = mData_O.getString("l");
                                fetchData[index][8] = mData_O.getString("z");

                                // When "z" is "-" the price is taken from the order book: the
                                // first bid level, else the second bid level, else cell 3; the
                                // same order applies to the asks, ending with cell 4. Cells 3 and
                                // 4 still hold the previous refresh's or load's values here,
                                // because "u" and "w" are only written further down.
                                if ("-".equals(fetchData[index][8])) {                              // 原始一般狀態資訊

                                    if (!"0".equals(fetchData[index][FavoriteColumns.BID_VOLUME[0]])) {      // 買量不為 0
                                        if (!"0.0000".equals(fetchData[index][FavoriteColumns.BID_PRICE[0]])) {
                                            fetchData[index][8] = fetchData[index][FavoriteColumns.BID_PRICE[0]];
                                            fetchData[index][sourceFlagIndex] = "0";
                                        } else if (!"0.0000".equals(fetchData[index][FavoriteColumns.BID_PRICE[1]])) {
                                            fetchData[index][8] = fetchData[index][FavoriteColumns.BID_PRICE[1]];
                                            fetchData[index][sourceFlagIndex] = "1";
                                        } else {
                                            fetchData[index][8] = fetchData[index][3];
                                            fetchData[index][sourceFlagIndex] = "1";
                                        }

                                    } else if (!"0".equals(fetchData[index][FavoriteColumns.ASK_VOLUME[0]])) {      // 賣量不為 0
                                        if (!"0.0000".equals(fetchData[index][FavoriteColumns.ASK_PRICE[0]])) {
                                            fetchData[index][8] = fetchData[index][FavoriteColumns.ASK_PRICE[0]];
                                            fetchData[index][sourceFlagIndex] = "0";
                                        } else if (!"0.0000".equals(fetchData[index][FavoriteColumns.ASK_PRICE[1]])) {
                                            fetchData[index][8] = fetchData[index][FavoriteColumns.ASK_PRICE[1]];
                                            fetchData[index][sourceFlagIndex] = "1";
                                        } else {
                                            fetchData[index][8] = fetchData[index][4];
                                            fetchData[index][sourceFlagIndex] = "1";
                                        }
                                    } else {                                                        // 買賣皆為 0 (這行已為第一次獲得資料，所以為 0 時即為開盤資訊)
                                        fetchData[index][8] = mData_O.getString("o"); //o = 開盤價格
                                        fetchData[index][sourceFlagIndex] = "0";
                                    }

                                } else {    // 非開盤資訊

                                    if (!"0".equals(fetchData[index][FavoriteColumns.BID_VOLUME[0]])) {      // 買量不為 0
                                        if (!"0.0000".equals(fetchData[index][FavoriteColumns.BID_PRICE[0]])) {

                                            fetchData[index][sourceFlagIndex] = "0";

                                        } else if (!"0.0000".equals(fetchData[index][FavoriteColumns.BID_PRICE[1]])) {

                                            fetchData[index][sourceFlagIndex] = "1";

                                        } else {

                                            fetchData[index][sourceFlagIndex] = "1";

                                        }

                                    } else if (!"0".equals(fetchData[index][FavoriteColumns.ASK_VOLUME[0]])) {      // 賣量不為 0
                                        if (!"0.0000".equals(fetchData[index][FavoriteColumns.ASK_PRICE[0]])) {
                                            fetchData[index][sourceFlagIndex] = "0";

                                        } else if (!"0.0000".equals(fetchData[index][FavoriteColumns.ASK_PRICE[1]])) {

                                            fetchData[index][sourceFlagIndex] = "1";
                                        } else {

                                            fetchData[index][sourceFlagIndex] = "1";
                                        }
                                    }
                                }

                                // The change is the price minus the "y" field through subtract.
                                // For "41.1000" and "39.5000" cell 1 becomes "1.6". A price of
                                // exactly "0.0000" gives "0".
                                if (!"0.0000".equals(fetchData[index][8])) {
                                    fetchData[index][1] = String.valueOf(subtract(parseFloatOrZero(fetchData[index][8]), parseFloatOrZero(mData_O.getString("y"))));
                                } else {
                                    fetchData[index][1] = "0";
                                }
                            } catch (Exception exception) {
                                fetchData[index][5] = "0";
                                fetchData[index][6] = "0";
                                fetchData[index][7] = "0";
                                fetchData[index][8] = "0";
                                fetchData[index][1] = "0";
                                fetchData[index][sourceFlagIndex] = "0";
                            }

                            try {//個股成交總量寫入
                                fetchData[index][9] = mData_O.getString("v");
                            } catch (Exception e) {
                                fetchData[index][9] = "0";
                            }

                            //個股資料時間寫入
                            fetchData[index][2] = mData_O.getString("t");

                            try {//個股上限價格寫入
                                fetchData[index][3] = mData_O.getString("u");
                            } catch (Exception e) {
                                fetchData[index][3] = "0";
                            }

                            try {//個股下限價格寫入
                                fetchData[index][4] = mData_O.getString("w");
                            } catch (Exception e) {
                                fetchData[index][4] = "0";
                            }

                        } else {
                            logDebug("Error");
                            // Marks the cell of the row at index, which is still 0 when no row
                            // matched the entry's code.
                            fetchData[index][errorFlagIndex] = "1";
                        }

                    } catch (Exception exception) {
                        logDebug("Error");
                        exception.printStackTrace();
                    }
                }
                // The group index moves on only when the group's requests and parsing reach this
                // point. An exception ends the call with false, so RefreshThread waits and retries
                // with a longer timeout.
                i++;
            } catch (Exception exception) {
                Log.e("Louis", "exception", exception);
                return false;
            }
            // Checked after every group that went through: a pause or a lost network stops here.
            if (paused || connectivityManager.getActiveNetworkInfo() == null) return false;
        }
        // Rows flagged in error have every quote cell and their time set to "0", so the adapter's
        // error branch and the saved table both see zeroed data.
        for (int j = 0; j < stockCount; j++) {
            if (fetchData[j][errorFlagIndex].equals("1")) {
                fetchData[j][5] = "0";
                fetchData[j][6] = "0";
                fetchData[j][7] = "0";
                fetchData[j][8] = "0";
                fetchData[j][9] = "0";
                fetchData[j][10] = "0";
                fetchData[j][2] = "0";
                fetchData[j][3] = "0";
                fetchData[j][4] = "0";
                for (int n =0 ; n < 5; n++) {
                    fetchData[j][FavoriteColumns.BID_PRICE[n]] = "0";
                    fetchData[j][FavoriteColumns.BID_VOLUME[n]] = "0";
                    fetchData[j][FavoriteColumns.ASK_PRICE[n]] = "0";
                    fetchData[j][FavoriteColumns.ASK_VOLUME[n]] = "0";
                }
                fetchData[j][1] = "0";
            }
        }
        // Copies row references, not cell values, so stockData's rows become the fetched arrays,
        // refresh flags included.
        System.arraycopy(fetchData, 0, stockData, 0, stockData.length);

        return true;
    }

    /**
     * Subtracts through the shortest decimal text of each float, so 41.1 - 39.5 yields 1.6 rather
     * than a result carrying binary rounding digits, and then converts back to float.
     */
    private static float subtract(float num1, float num2) {
        BigDecimal bd1 = new BigDecimal(Float.toString(num1));
        BigDecimal bd2 = new BigDecimal(Float.toString(num2));
        return (bd1.subtract(bd2)).floatValue();
    }

    /**
     * Retries fetchStockQuotes until it succeeds or the fragment pauses, sleeping one second and
     * lengthening the timeout after each failure. With no network it clears the refresh flags and
     * stops as if it had succeeded. It redraws through the handler only when not paused; when
     * paused it just clears the flags.
     */
    private class RefreshThread extends Thread{
        @Override
        public void run() {
            super.run();
            boolean refreshSuccess;
            // Each refresh starts from a 2000 ms timeout, whatever the previous run grew it to.
            connectTimeout = 2000;
            refreshSuccess = false;
            while (!paused && !refreshSuccess) {
                try {
                    if (connectivityManager.getActiveNetworkInfo() != null) { // 沒有網路就不做了
                        refreshSuccess = fetchStockQuotes();
                        if (refreshSuccess) {
                            // Clears the flags on the newly swapped-in rows, which turns the blue
                            // strips off at the next redraw.
                            for (int i = 0; i < stockCount; i++) {
                                stockData[i][refreshFlagIndex] = "0";
                            }
                        } else {
                            if (connectTimeout < 15000) {
                                connectTimeout += 1000;
                            }
                            sleep(1000);
                        }
                    } else {
                        for (int i = 0; i < stockCount; i++)
                            stockData[i][refreshFlagIndex] = "0";
                        refreshSuccess = true;
                    }
                } catch (Exception exception) {
                    // An interrupted sleep or any other exception is printed and the loop runs
                    // again under the same conditions.
                    exception.printStackTrace();
                }
            }

            if (paused) {
                for (int i = 0; i < stockCount; i++) {
                    stockData[i][refreshFlagIndex] = "0";
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_StockList_Refresh_Left :
            case R.id.btn_StockList_Refresh_Right :
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    if (stockCount > 0) {
                        // Row 0's refresh flag serves as the marker of a refresh in progress, so
                        // repeated taps while it is "1" do not start a second thread.
                        if (stockData[0][refreshFlagIndex].equals("0") && !paused) {
                            new RefreshThread().start();
                        }
                        // Every idle row is marked as refreshing and its error cleared, so the
                        // following redraw shows blue strips until the thread finishes.
                        for (int i = 0; i < stockCount; i++) {
                            if (stockData[i][refreshFlagIndex].equals("0") && !paused) {
                                stockData[i][refreshFlagIndex] = "1";
                                stockData[i][errorFlagIndex] = "0";
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, getString(R.string.StockList_Network_Error), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The stored sizes are percentages centred on 50. Each size is its base dimension plus that
        // same dimension times (pref - 50) / 100. With a 40 px base and pref 70 the up text is 40 +
        // 40 * 20 / 100 = 48 px, and pref 50 keeps the base size.
        upTextSize = preferences.getInt("SIZE_STOCK_UP", 50);
        downTextSize = preferences.getInt("SIZE_STOCK_DOWN", 50);
        upTextSize = context.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Up) + context.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Up) * (upTextSize - 50) / 100;
        downTextSize = context.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Down) + context.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Down) * (downTextSize - 50) / 100;
        // Stored handedness 0 shows the left button and 1 the right; other values leave the
        // visibility unchanged.
        setRefreshButtonSide( preferences.getInt("Handedness", 0));
        loadStockData();
        loadTaiex();
        adapter.notifyDataSetChanged();
        logDebug("onResume notifyDataSetChanged");
        showTaiex();
        refreshButton.setEnabled(true);
        refreshButton.setText(R.string.StockList_Refresh);
    }

    /**
     * Sets refreshButton to the visible button, which onResume then enables and labels.
     */
    private void setRefreshButtonSide(int handedness) {
        if (!paused) {
            switch (handedness) {
                case 0:
                    refreshButton = (Button) (rootView.findViewById(R.id.btn_StockList_Refresh_Left));
                    refreshButton.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.btn_StockList_Refresh_Right).setVisibility(View.GONE);
                    break;
                case 1:
                    rootView.findViewById(R.id.btn_StockList_Refresh_Left).setVisibility(View.GONE);
                    refreshButton = (Button) (rootView.findViewById(R.id.btn_StockList_Refresh_Right));
                    refreshButton.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            saveStockData();
            saveTaiex();
        } catch (Exception error) {
            error.printStackTrace();
        }
        paused = true;
    }

    /**
     * Stores under the same keys loadTaiex reads, using two separate asynchronous apply calls.
     */
    private synchronized void saveTaiex() {
        preferences.edit().putFloat("taiex", taiex).apply();
        preferences.edit().putFloat("taiexUD", taiexChange).apply();
    }

//    ***********  除錯測試  *****************
    void logDebug(String message) {
        // getResources throws IllegalStateException when the fragment is not attached, so a call
        // from the worker thread after detachment lands in the surrounding catch.
        if (getResources().getBoolean(R.bool.LOG_DEBUG) || getResources().getBoolean(R.bool.LOG_DEBUG_StockListFragment)) {
            Log.d("Louis", "StockListFragment:" + message);
        }
    }
}
