package com.ls.stockmarket.young.stocklistone;

import android.os.Bundle;
import android.webkit.WebView;

import com.ls.stockmarket.young.base.BaseActivity;

/**
 * Chart page of the stock named by the "name" and "number" extras, from the quote site.
 */
public class StockListOneChartFragmentAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra("number");
        setTitle(getIntent().getStringExtra("name") + " " + number);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("https://mis.twse.com.tw/stock/fibest.jsp?stock=" + number);
    }
}
