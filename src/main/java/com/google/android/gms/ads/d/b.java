/*
 * A single-child ad container view whose ad listener, ad size and unit id are read and written
 * through the field a. Its own measure and layout passes center the first child, or size the view
 * to the configured ad size when there is no visible child.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.awk;
import com.google.android.gms.internal.bkf;
import com.google.android.gms.internal.ji;

@bkf
public final class b
  extends ViewGroup
{
  private awk a;
  
  protected b(Context context)
  {
    super(context);
  }
  
  public final AdListener getAdListener()
  {
    return a.b();
  }
  
  public final AdSize getAdSize()
  {
    return a.c();
  }
  
  public final String getAdUnitId()
  {
    return a.e();
  }
  
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Only the first child is placed, and any further children are never laid out here.
    View child = getChildAt(0);
    // A gone child is skipped, so it keeps its old position and nothing is laid out.
    if ((child != null) && (child.getVisibility() != View.GONE))
    {
      // Center the single child inside this view's bounds.
      int measuredWidth = child.getMeasuredWidth();
      int measuredHeight = child.getMeasuredHeight();
      // Offsets are relative to this view, so a 400x200 view with a 320x50 child gives childLeft =
      // (400 - 320) / 2 = 40 and childTop = (200 - 50) / 2 = 75. A child larger than the view gets
      // a negative offset and spills over both sides evenly.
      int childLeft = (right - left - measuredWidth) / 2;
      int childTop = (bottom - top - measuredHeight) / 2;
      child.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
    }
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = 0;
    View child = getChildAt(0);
    int height;
    if ((child != null) && (child.getVisibility() != View.GONE))
    {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      width = child.getMeasuredWidth();
      height = child.getMeasuredHeight();
    }
    else
    {
      // Without a visible child, fall back to the configured ad size.
      AdSize adSize = null;
      // If getAdSize throws NullPointerException, the exception is passed to ji.b and both
      // dimensions stay 0.
      try
      {
        adSize = getAdSize();
      }
      catch (NullPointerException e)
      {
        ji.b("Unable to retrieve ad size.", e);
      }
      if (adSize != null)
      {
        Context context = getContext();
        width = adSize.getWidthInPixels(context);
        height = adSize.getHeightInPixels(context);
      }
      else
      {
        height = 0;
      }
    }
    // The suggested minimum wins over a smaller content size, and resolveSize then clamps to the
    // spec, so a 320-pixel width under an AT_MOST 300 spec measures 300.
    int maxWidth = Math.max(width, getSuggestedMinimumWidth());
    int maxHeight = Math.max(height, getSuggestedMinimumHeight());
    setMeasuredDimension(View.resolveSize(maxWidth, widthMeasureSpec), View.resolveSize(maxHeight, heightMeasureSpec));
  }
  
  public final void setAdListener(AdListener listener)
  {
    a.a(listener);
  }
  
  public final void setAdSize(AdSize adSize)
  {
    // The single size is wrapped in a one-element array before delegating.
    a.a(new AdSize[] { adSize });
  }
  
  public final void setAdUnitId(String adUnitId)
  {
    a.a(adUnitId);
  }
}
