package com.ss.android.account.social;

public abstract interface AccountListener
{
  /**
   * Single callback taking a boolean flag and an int value.
   */
  public abstract void onResult(boolean paramBoolean, int paramInt);
}
