/*
 * Runs the app's main screen: a three-page pager with a tab strip, a bottom banner ad, a
 * background check that may show a dialog sending the user to the store page, and a daily refresh
 * of the local stock list. Network work runs on plain threads, and each result reaches the UI as
 * an integer code posted to MainHandler, which updates the progress bar, message text and saved
 * preferences. The refresh first fetches a remote version string. Only when it differs from the
 * saved one does it replace the AllStockList table in one transaction. Pausing stops MainService
 * and makes both refresh steps return early. Resuming restarts the service if it is not running.
 */
package com.ls.stockmarket.young.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.ls.stockmarket.young.StockDatabaseHelper;
import com.ls.stockmarket.young.data.AllStockColumns;
import com.ls.stockmarket.young.network.HttpUtils;
import com.ls.stockmarket.young.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Calendar;

import ls.com.stockmarkettw_young.R;

public class MainMenuFragmentAty extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, MainMenuCallback {
    /**
     * Created during construction, so it runs messages on the main thread; the worker threads post
     * here instead of touching views themselves.
     */
    private final Handler         handler    = new MainHandler(this);
    private       ProgressBar     progressBar;
    private       RelativeLayout  updateLayout;
    private       TextView        updateMessageView;
    /**
     * Compared as plain strings; any difference, not only a higher value, triggers a download.
     */
    private       String          localStockVersion    = "0";
    private       String          remoteStockVersion   = "0";
    private       ViewPager       viewPager;
    PagerTabStrip        tabStrip;
    MainMenuPagerAdapter pagerAdapter;
    private Dialog updateDialog;

    private StockDatabaseHelper dbHelper;

    int           savedDay = 0;
    private SharedPreferences prefs;
    private Context           appContext;
    /**
     * Read by the worker thread in fetchRemoteVersion and updateStockListDatabase to skip network
     * work while the activity is in the background.
     */
    private boolean  paused       = false;
    /**
     * Counts comma-separated values, not rows: a list of 10 stocks gives 50, which becomes the
     * progress bar maximum.
     */
    private int      stockCount   = 0;
    AdView adView;

    /**
     * A handedness of 0 pins the banner to the bottom-left corner, and any other value pins it to
     * the bottom-right.
     */
    private void placeAdView(int handed) {
        int adHeight = (int) getResources().getDimension(R.dimen.admob_Layout);
        RelativeLayout.LayoutParams admobLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, adHeight);
        admobLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (handed == 0)
            admobLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            admobLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adView.setLayoutParams(admobLayout);

    }

    /**
     * Scans at most 30 running services and matches by fully qualified class name.
     */
    private boolean getServiceStatus() {
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).getRunningServices(30);
        boolean isServiceRunning = false;
        for (int i = 0; i < services.size(); i++) {
            // This string must match MainService's package and class name; moving or renaming that
            // class makes every check fail, so onResume starts the service each time.
            if ((services.get(i).service.getClassName()).equals("com.ls.stockmarket.young.main.MainService")) {
                isServiceRunning = true;
                break;
            }
        }

        return isServiceRunning;
    }


    /**
     * Called on each resume. It dismisses any earlier dialog so they do not stack, and it builds a
     * new one that is only shown if the background check posts 100002. Cancelling it and pressing
     * its button both lead to the store page and close the activity.
     */
    private void showUpdateDialog() {
        if (updateDialog != null)
            updateDialog.dismiss();
        updateDialog = new Dialog(this, R.style.Style_Dialog);
        updateDialog.setContentView(R.layout.dialog_update);
        updateDialog.findViewById(R.id.btn_StockAdd_Dialog).setOnClickListener(this);
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                openAppStorePage();
            }
        });
        new Thread(updateCheckTask).start();
    }

    private void ensureMainService() {
        if (getServiceStatus()) {
            logDebug("MainService working");
        } else {
            logDebug("MainService restartServer");
            startService(new Intent(this, MainService.class));
        }
    }


    /**
     * The dialog is requested only when the response body is exactly "1". Exceptions are printed
     * and otherwise ignored.
     */
    private Runnable updateCheckTask = new Runnable() {
        public void run() {
            try {
                String path = "https://stock-files.example/stock/googo_update_young_5_3_uft8.csv";
                String value = HttpUtils.getUrlContent(path, "0");
                if (value.equals("1")) {
                    handler.sendEmptyMessage(100002);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes at most once per day-of-month value. For example, a saved day of 5 and a current
     * day of 6 start the thread. The debug resource flag forces a refresh every time.
     */
    private void checkStockListUpdate() {
        localStockVersion = prefs.getString("StockInfoListVersion", "0");
        savedDay = prefs.getInt("day", 0);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (savedDay != day || appContext.getResources().getBoolean(R.bool.STOCKLIST_UPDATE_DEBUG)) {
            new Thread(stockListTask).start();
        } else {
            // Nothing to do today, so the progress panel is hidden straight away.
            updateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts its codes in this order: 0 from the version fetch, 99998 and then progress values if
     * the versions differ, 100001 once the rows are stored, and 100000 last. Any exception posts
     * 99999 instead, so the day is not saved and the next launch tries again.
     */
    private Runnable stockListTask = new Runnable() {
        public void run() {
            try {
                fetchRemoteVersion();
                if (!localStockVersion.equals(remoteStockVersion) ||
                        appContext.getResources().getBoolean(R.bool.STOCKLIST_UPDATE_DEBUG)) {
                    handler.sendEmptyMessage(99998);
                    updateStockListDatabase();
                }
                handler.sendEmptyMessage(100000);//stock list update finished
            } catch (Exception e) {
                handler.sendEmptyMessage(99999);
                e.printStackTrace();
            }
        }
    };

    /**
     * Tries the store app's market: URI first and falls back to the web page when no activity
     * handles it. The main screen is then closed.
     */
    private void openAppStorePage() {
        updateDialog.dismiss();
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        finish();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.ViewPager_MainMenu);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new MainMenuPagerAdapter(fm, appContext);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabStrip = (PagerTabStrip) findViewById(R.id.PagerTabStrip_MainMenu);
        tabStrip.setTabIndicatorColor(ContextCompat.getColor(appContext, R.color.Blue_1));
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setBackgroundColor(Color.BLACK);
        tabStrip.setTextSpacing(50);
        tabStrip.setTextColor(Color.WHITE);
        // Marking the strip as a decor view makes ViewPager lay it out as part of the pager rather
        // than as a page.
        ViewPager.LayoutParams tabStripLayoutParams = (ViewPager.LayoutParams) tabStrip.getLayoutParams();
        tabStripLayoutParams.isDecor = true;

        dbHelper = new StockDatabaseHelper(this);

        updateLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_MainMenu_Update);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_MainMenu);
        updateMessageView = (TextView) findViewById(R.id.TextView_MainMenu_UpdateMessage);
    }

    /**
     * Replaces the whole AllStockList table with the downloaded list. An empty response or any
     * database error ends up as an IllegalStateException, which stockListTask turns into message
     * 99999.
     */
    private void updateStockListDatabase() {
        // Locks on the activity, so two refresh threads cannot rewrite the table at the same time.
        synchronized (this) {
            if(paused)
                return;
            String path = "https://stock-files.example/stock/stocklist_data_utf8_test.csv";
            String value = HttpUtils.getUrlContent(path, "");
            if (value.isEmpty())
                throw new IllegalStateException("MainMenu : stock list download failed");
            // The response is one comma-separated stream: quotes are stripped and each five
            // consecutive values map to COLUMNS[0..4].
            String data = value.replaceAll("\"", "");
            String stockList[] = data.split(",");
            stockCount = stockList.length;
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();

                // The delete and every insert share one transaction, so a failure part-way leaves
                // the previous list in place.
                db.beginTransaction();
                db.delete("AllStockList", null, null);
                ContentValues contentValues = new ContentValues();

                // every five values form one row
                boolean lastColumn = false;
                // With 12 values, rows are inserted at j=4 and j=9, and the trailing two values
                // never complete a row and are not inserted.
                for (int j = 0; j < stockList.length; j++) {
                    switch (j % 5) {
                        case 0:
                            contentValues.put(AllStockColumns.COLUMNS[0], stockList[j]);
                            break;
                        case 1:
                            contentValues.put(AllStockColumns.COLUMNS[1], stockList[j]);
                            break;
                        case 2:
                            contentValues.put(AllStockColumns.COLUMNS[2], stockList[j]);
                            break;
                        case 3:
                            contentValues.put(AllStockColumns.COLUMNS[3], stockList[j]);
                            break;
                        case 4:
                            contentValues.put(AllStockColumns.COLUMNS[4], stockList[j]);
                            lastColumn = true;
                            break;
                    }

                    // Progress is posted every 500 values. The j=0 post arrives as code 0, which
                    // sets the bar maximum now that stockCount holds the new total.
                    if ((j%500) == 0)
                        handler.sendEmptyMessage(j);
                    if (lastColumn) {
                        db.insertOrThrow("AllStockList", null, contentValues);
                        lastColumn = false;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                logDebug("MainMenu : processUpdateSQLData Error");
                // Wrapping keeps the failure visible to stockListTask's catch, which reports it to
                // the user.
                throw new IllegalStateException(e);
            } finally {
                if (db != null) {
                    // Commits only if setTransactionSuccessful was reached, otherwise rolls back;
                    // the loop then closes the database until isOpen reports false.
                    db.endTransaction();
                    while (db.isOpen()) {
                        try {
                            db.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            handler.sendEmptyMessage(100001);
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainMenuFragmentAty> activityRef;

        MainHandler(MainMenuFragmentAty activity) {
            activityRef = new WeakReference<MainMenuFragmentAty>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainMenuFragmentAty activity = activityRef.get();
            if (activity != null) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("System", Context.MODE_PRIVATE).edit();
                switch (msg.what) {
                    // Shown when the version check starts and again at the first progress post.
                    case 0:
                        activity.updateMessageView.setText(activity.appContext.getString(R.string.MainMenu_Msg_data_check));
                        activity.progressBar.setMax(activity.stockCount);
                        break;
                    case 100000: // stock list update
                        activity.updateLayout.setVisibility(View.GONE);
                        editor.putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));//於設定檔加入上次更新日期
                        editor.apply();
                        break;
                    // Saving the version only after a complete table write means an interrupted
                    // download is retried even on the same day.
                    case 100001://save the stock list version
                        editor.putString("StockInfoListVersion", activity.remoteStockVersion);
                        activity.localStockVersion = activity.remoteStockVersion;
                        editor.commit();
                        break;
                    case 99998:
                        activity.updateMessageView.setText(R.string.MainMenu_Msg_download_stock_list);
                        break;
                    case 99999:
                        Toast.makeText(activity.appContext, activity.appContext.getString(R.string.MainMenu_Msg_Update_fail), Toast.LENGTH_SHORT).show();
                        activity.updateLayout.setVisibility(View.GONE);
                        break;
                    case 100002:
                        // updateDialog was created in showUpdateDialog before the check thread
                        // started.
                        activity.updateDialog.show();
                        break;
                    // Any other code is a progress value j, shown as, for example, "1500/5000" and
                    // set as the bar position.
                    default:
                        String format = String.format(activity.appContext.getString(R.string.MainMenu_Msg_update), String.valueOf(msg.what) + "/" + activity.stockCount);
                        activity.updateMessageView.setText(format);
                        activity.progressBar.setProgress(msg.what);
                }
            }
        }
    }

    /**
     * Returning early while paused leaves remoteStockVersion at its previous value, "0" on first
     * use.
     */
    private void fetchRemoteVersion() {
        if (paused)
            return;

        handler.sendEmptyMessage(0);
        String path = "https://stock-files.example/stock/default_version_utf8.csv";
        remoteStockVersion = HttpUtils.getUrlContent(path, "");
    }


    /**
     * Ads are requested only when the ADMOB_VIEW resource flag is set. The ADMOB_DEBUG flag
     * switches to a test-device request and shows a toast.
     */
    private void initAds() {
        MobileAds.initialize(appContext, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView = (AdView) findViewById(R.id.admob_Layout);
        if (getResources().getBoolean(R.bool.ADMOB_VIEW)) {
            AdRequest adRequest;
            if (getResources().getBoolean(R.bool.ADMOB_DEBUG)) {
                Toast.makeText(appContext, "AdMob Test mode", Toast.LENGTH_SHORT).show();
                adRequest = new AdRequest.Builder().addTestDevice("73F3104053A1D213E97244D7BA39F64D").build();

            } else {
                adRequest = new AdRequest.Builder().build();
            }
            // Start loading the ad.
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    void logDebug(String message) {
        if (getResources().getBoolean(R.bool.LOG_DEBUG))
            Log.d("StockDev", "MainMenuFragmentAty:" + message);
    }

    /**
     * Only pages 1 and 2 send a screen view through the inherited tracker; page 0 is not reported.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                tracker.setScreenName("StockList");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                break;
            case 2:
                tracker.setScreenName("YahooNews");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                break;
        }

    }

    /**
     * Index 2 is the news page in MainMenuPagerAdapter's order.
     */
    @Override
    public void showYahooNews() {
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Index 1 is the stock list page in MainMenuPagerAdapter's order.
     */
    @Override
    public void showStockList() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View arg0) {
        openAppStorePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragmentactivity_main);
        // appContext and prefs must be set before initViews and checkStockListUpdate, which read
        // them; checkStockListUpdate also needs the views initViews finds.
        appContext = getApplicationContext();

        prefs = getSharedPreferences("System", Context.MODE_PRIVATE);
        initViews();
        checkStockListUpdate();

        initAds();
    }

    /**
     * Back first returns to page 0 from any other page; only on page 0 does it fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (viewPager.getCurrentItem() != 0) { //The first page
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                viewPager.setCurrentItem(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stopping the service here and restarting it in onResume ties its runs to the activity's
     * visible periods.
     */
    @Override
    protected void onPause(){
        super.onPause();
        stopService(new Intent(this, MainService.class));
        paused = true;
    }

    /**
     * The ad position is re-applied on each resume so a handedness change saved elsewhere takes
     * effect.
     */
    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
        placeAdView(getSharedPreferences("DATA", Context.MODE_PRIVATE).getInt("Handedness", 0));
        showUpdateDialog();
        ensureMainService();
    }


}
