/*
 * Mutable holder of two flags, a Bundle, views and an i value, with matching getters and setters.
 * Its empty hook methods take a View or no argument and may be overridden by subclasses.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bkf;

@bkf
public class f
{
  private com.google.android.gms.ads.i f_2;
  /**
   * Created once per instance; c() returns this same Bundle, so callers that change it change the
   * stored contents.
   */
  protected Bundle c = new Bundle();
  private boolean g;
  protected View d;
  protected boolean a;
  private View e;
  protected boolean b;
  
  public void a(View view) {}
  
  public final void a(com.google.android.gms.ads.i value)
  {
    this.f_2 = value;
  }
  
  public final void a(boolean value)
  {
    this.a = value;
  }
  
  public final boolean a()
  {
    return a;
  }
  
  public void b(View view) {}
  
  public final void b(boolean value)
  {
    this.b = value;
  }
  
  public final boolean b()
  {
    return b;
  }
  
  public final Bundle c()
  {
    return c;
  }
  
  public void c(View view) {}
  
  public View d()
  {
    return d;
  }
  
  public void e() {}
  
  public final View f()
  {
    return e;
  }
  
  public final com.google.android.gms.ads.i g()
  {
    return f_2;
  }
  
  public boolean h()
  {
    return g;
  }
}
