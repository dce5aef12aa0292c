/*
 * Lets the user pick a handedness and scale two groups of stock-list text, showing a sample row
 * that resizes live, with each choice kept in the "DATA" shared preferences. onCreate binds the
 * section and save buttons; onResume opens the preferences, restores the handedness label and both
 * sizes, fills the sample views and attaches the seek-bar and plus/minus listeners. Seek bars and
 * buttons both go through applyUpSize or applyDownSize, which update the size field and the
 * preview, and changes are written back as SIZE_STOCK_UP and SIZE_STOCK_DOWN. The save button only
 * closes the screen.
 */
package com.ls.stockmarket.young.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ls.stockmarket.young.base.BaseActivity;

import ls.com.stockmarkettw_young.R;

public class SettingsFragmentAty extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Assigned in onResume; the click and seek-bar handlers use it and only fire once the activity
     * has resumed.
     */
    private SharedPreferences prefs;
    /**
     * Slider positions, 50 by default, where 50 means the base dimension size; see applyUpSize.
     */
    private int upSize;
    private int downSize;
    /**
     * Used only to read the dimension resources for the preview sizes.
     */
    Context appContext;
    TextView tv_StockListView_StockName;
    TextView tv_StockListView_NowPrice;
    TextView tv_StockListView_RiseFall;
    TextView tv_StockListView_Number;
    TextView tv_StockListView_Percentage;
    TextView tv_StockListView_TransactionTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Only the section headers, handedness choices and save button are bound here; the plus/minus
     * size buttons are bound in onResume.
     */
    private void bindClickListeners() {

        this.findViewById(R.id.btn_Settings_Handedness).setOnClickListener(this);
        this.findViewById(R.id.btn_Settings_Handedness_Left).setOnClickListener(this);
        this.findViewById(R.id.btn_Settings_Handedness_Right).setOnClickListener(this);
        this.findViewById(R.id.btn_Settings_Stock).setOnClickListener(this);
        this.findViewById(R.id.btn_Settings_Save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 收合與展開左右手
            case R.id.btn_Settings_Handedness:
                // Toggles the handedness panel: a visible panel becomes GONE, and any other state,
                // INVISIBLE included, becomes VISIBLE.
                int id=R.id.lv_Settings_Handedness;
                if (this.findViewById(id).getVisibility() == View.VISIBLE) {
                    this.findViewById(id).setVisibility(View.GONE);
                } else {
                    this.findViewById(id).setVisibility(View.VISIBLE);
                }
                break;
            // 選擇左手
            case R.id.btn_Settings_Handedness_Left:
                // 0 means left and 1 means right, the same values onResume maps back to a label.
                prefs.edit().putInt("Handedness", 0).apply();
                ((TextView) this.findViewById(R.id.tv_Settings_Handedness)).setText(this.getResources().getText(
                        R.string.Settings_Title_Handedness_Left));
                break;
            // 選擇右手
            case R.id.btn_Settings_Handedness_Right:
                prefs.edit().putInt("Handedness", 1).apply();
                ((TextView) this.findViewById(R.id.tv_Settings_Handedness)).setText(this.getResources().getText(
                        R.string.Settings_Title_Handedness_Right));
                break;
            // 收合與展開個股設定
            case R.id.btn_Settings_Stock:
                int id2=R.id.lv_Settings_Stock;
                if (this.findViewById(id2).getVisibility() == View.VISIBLE) {
                    this.findViewById(id2).setVisibility(View.GONE);
                } else {
                    this.findViewById(id2).setVisibility(View.VISIBLE);
                }
                break;
            // 增加上漲字體
            case R.id.btn_Settings_Stock_up_add:
                // The buttons stay within the seek bar's range. setProgress moves the seek bar, which
                // also calls onProgressChanged and applies the size again.
                upSize = Math.min(upSize + 1, ((SeekBar) findViewById(R.id.skBar_Settings_Stock_up)).getMax());
                showStockSizes(upSize, downSize);
                applyUpSize(upSize);
                ((SeekBar) findViewById(R.id.skBar_Settings_Stock_up)).setProgress(upSize);
                prefs.edit().putInt("SIZE_STOCK_UP", upSize).apply();
                break;
            // 減少上漲字體
            case R.id.btn_Settings_Stock_up_sub:
                // Clamped at 0, where the preview is half the base size.
                upSize = Math.max(upSize - 1, 0);
                showStockSizes(upSize, downSize);
                applyUpSize(upSize);
                ((SeekBar) findViewById(R.id.skBar_Settings_Stock_up)).setProgress(upSize);
                prefs.edit().putInt("SIZE_STOCK_UP", upSize).apply();
                break;
            // 增加下跌字體
            case R.id.btn_Settings_Stock_down_add:
                downSize = Math.min(downSize + 1, ((SeekBar) findViewById(R.id.skBar_Settings_Stock_down)).getMax());
                showStockSizes(upSize, downSize);
                applyDownSize(downSize);
                ((SeekBar) findViewById(R.id.skBar_Settings_Stock_down)).setProgress(downSize);
                prefs.edit().putInt("SIZE_STOCK_DOWN", downSize).apply();
                break;
            // 減少下跌字體
            case R.id.btn_Settings_Stock_down_sub:
                downSize = Math.max(downSize - 1, 0);
                showStockSizes(upSize, downSize);
                applyDownSize(downSize);
                ((SeekBar) findViewById(R.id.skBar_Settings_Stock_down)).setProgress(downSize);
                prefs.edit().putInt("SIZE_STOCK_DOWN", downSize).apply();
                break;
            // 儲存設定
            case R.id.btn_Settings_Save:
                // Each change has already been written to preferences, so saving only closes the
                // screen.
                finish();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

        // Also runs when the buttons or onResume call setProgress; for a seek bar not listed, the
        // sizes are only redisplayed.
        switch (seekbar.getId()) {
            case R.id.skBar_Settings_Stock_up:
                applyUpSize(progress);
                break;
            case R.id.skBar_Settings_Stock_down:
                applyDownSize(progress);
                break;
            default:
                break;
        }
        // Shows the fields, which applyUpSize or applyDownSize has just set from progress.
        showStockSizes(upSize, downSize);
    }

    void showStockSizes(int upSize, int downSize) {

        ((TextView) this.findViewById(R.id.tv_Settings_Stock)).setText("△" + upSize + " ▽" + downSize);
    }

    /**
     * Sets upSize and sizes the name, price and change views to base + base * (upSize - 50) / 100
     * pixels. Example: a 20px base and upSize 70 give 20 + 20 * 20 / 100 = 24px; upSize 50 gives
     * the base and 0 gives half of it. The float divisor keeps the fraction.
     */
    void applyUpSize(int progress) {

        upSize = progress;
        float size = appContext.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Up)
                + appContext.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Up) * (upSize - 50) / 100.0F;
        tv_StockListView_StockName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_StockListView_NowPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_StockListView_RiseFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Same formula as applyUpSize, using the down dimension, for the code, percentage and time
     * views.
     */
    void applyDownSize(int progress) {

        downSize = progress;
        float size = appContext.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Down)
                + appContext.getResources().getDimension(R.dimen.TextSize_StockList_ListItem_Down) * (downSize - 50)
                / 100.0F;
        tv_StockListView_Number.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_StockListView_Percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_StockListView_TransactionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    /**
     * Both sizes are saved when a drag ends, not on each progress step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

        prefs.edit().putInt("SIZE_STOCK_UP", upSize).apply();
        prefs.edit().putInt("SIZE_STOCK_DOWN", downSize).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_settings_new);
        appContext = getApplicationContext();
        bindClickListeners();

    }

    @Override
    protected void onResume() {

        super.onResume();

        prefs = this.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Values other than 0 and 1 leave the label as the layout set it.
        switch (prefs.getInt("Handedness", 0)) {
            case 0:
                ((TextView) this.findViewById(R.id.tv_Settings_Handedness)).setText(this.getResources().getText(
                        R.string.Settings_Title_Handedness_Left));
                break;
            case 1:
                ((TextView) this.findViewById(R.id.tv_Settings_Handedness)).setText(this.getResources().getText(
                        R.string.Settings_Title_Handedness_Right));
                break;
        }

        // Defaults of 50 give the base text size.
        upSize = prefs.getInt("SIZE_STOCK_UP", 50);
        downSize = prefs.getInt("SIZE_STOCK_DOWN", 50);
        showStockSizes(upSize, downSize);
        SeekBar sk = (SeekBar) findViewById(R.id.skBar_Settings_Stock_up);
        // On the first resume the listener is attached only after setProgress, so applyUpSize is
        // not reached before the preview views below are looked up; on later resumes those
        // references are still set from the previous one.
        sk.setProgress(upSize);
        sk.setOnSeekBarChangeListener(this);
        sk = (SeekBar) findViewById(R.id.skBar_Settings_Stock_down);
        sk.setProgress(downSize);
        sk.setOnSeekBarChangeListener(this);

        // Sample values fill a preview row whose text sizes show the effect of the sliders.
        tv_StockListView_StockName = (TextView) this.findViewById(R.id.tv_StockListView_StockName);
        tv_StockListView_StockName.setText("元大台灣50");

        tv_StockListView_NowPrice = (TextView) this.findViewById(R.id.tv_StockListView_NowPrice);
        tv_StockListView_NowPrice.setText("100.00");
        tv_StockListView_NowPrice.setTextColor(Color.parseColor("#FF0000"));

        tv_StockListView_RiseFall = (TextView) this.findViewById(R.id.tv_StockListView_RiseFall);
        tv_StockListView_RiseFall.setText("+50.00");
        tv_StockListView_RiseFall.setTextColor(Color.parseColor("#FF0000"));

        tv_StockListView_Number = (TextView) this.findViewById(R.id.tv_StockListView_Number);
        tv_StockListView_Number.setText("0050");

        tv_StockListView_Percentage = (TextView) this.findViewById(R.id.tv_StockListView_Percentage);
        tv_StockListView_Percentage.setText("( 10.00% )");
        tv_StockListView_Percentage.setTextColor(Color.parseColor("#FF0000"));

        tv_StockListView_TransactionTime = (TextView) this.findViewById(R.id.tv_StockListView_TransactionTime);
        tv_StockListView_TransactionTime.setText("( 00:00:00 )");
        tv_StockListView_TransactionTime.setTextColor(Color.parseColor("#FF0000"));

        // Runs after all six preview views are assigned, since both methods resize them.
        applyUpSize(upSize);
        applyDownSize(downSize);

        // Bound on every resume; setting a listener again replaces the previous one.
        findViewById(R.id.btn_Settings_Stock_up_add).setOnClickListener(this);
        findViewById(R.id.btn_Settings_Stock_up_sub).setOnClickListener(this);
        findViewById(R.id.btn_Settings_Stock_down_add).setOnClickListener(this);
        findViewById(R.id.btn_Settings_Stock_down_sub).setOnClickListener(this);

    }

}
