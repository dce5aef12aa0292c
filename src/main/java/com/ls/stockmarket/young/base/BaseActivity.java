package com.ls.stockmarket.young.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of every screen: a FragmentActivity that holds the analytics tracker.
 */
public class BaseActivity extends FragmentActivity {
    protected Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
    }
}
