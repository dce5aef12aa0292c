/*
 * Abstract factory whose one method builds an lk from six arguments.
 */
package com.google.android.gms.internal;

import android.content.Context;

@bkf
public abstract class ll
{
  public abstract lk a(Context context, ly owner, int mode, boolean enabled, ayj info, lx options);
}
