/*
 * Measures a b with one 320 by 50 child under at-most limits of 400 by 100, then lays it out at
 * the full 400 by 100 and checks the sizes and child edges.
 */
package com.google.android.gms.ads.d;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {

    @Test
    public void measuresToItsChildAndCentresIt() {
        b frame = new b(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        frame.addView(child, new ViewGroup.LayoutParams(320, 50));
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(320, frame.getMeasuredWidth());
        assertEquals(50, frame.getMeasuredHeight());
        frame.layout(0, 0, 400, 100);
        // The expected offsets are half the spare space: (400 - 320) / 2 = 40 across and (100 -
        // 50) / 2 = 25 down, so the right edge is 40 + 320 = 360.
        assertEquals(40, child.getLeft());
        assertEquals(25, child.getTop());
        assertEquals(360, child.getRight());
    }
}
