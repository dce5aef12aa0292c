/* Stand-in for the Google Mobile Ads SDK, which is not served whole here: only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner-sized grey box in place of the ad; loadAd fetches nothing.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(AdSize.BANNER.getWidthInPixels(getContext()), widthMeasureSpec),
                resolveSize(AdSize.BANNER.getHeightInPixels(getContext()), heightMeasureSpec));
    }
}
