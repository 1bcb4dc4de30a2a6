/*
 * Starts the app's message service on each sync pass and ignores the account, extras and provider.
 * It uses the starter registered with ActivityHooks when there is one, and otherwise sends an
 * explicit intent to the message handler service class.
 */
package com.ss.android.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.ss.android.common.app.ActivityHooks;

public final class AccountSyncAdapter
  extends AbstractThreadedSyncAdapter
{
  public AccountSyncAdapter(Context context)
  {
    // Passing true as the second argument makes the framework initialize the adapter
    // automatically.
    super(context, true);
  }
  
  @Override
  public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
  {
    Context context = getContext();
    // Any Throwable is swallowed, including a missing handler class, so the sync pass itself never
    // fails.
    try {
      if (context != null) {
        ActivityHooks.MessageServiceStarter starter = ActivityHooks.getMessageServiceStarter();
        if (starter != null) {
          starter.startMessageService(getContext());
        } else {
          // No starter registered: start the message handler service directly
          Intent intent = new Intent(getContext(), Class.forName("com.ss.android.newmedia.message.MessageHandler"));
          getContext().startService(intent);
        }
      }
    } catch (Throwable ignored) {}
  }
}
