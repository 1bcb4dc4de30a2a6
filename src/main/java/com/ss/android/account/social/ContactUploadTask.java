package com.ss.android.account.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.CompressType;
import com.bytedance.common.utility.contacts.ContactsHelper;
import com.ss.android.account.AccountUrls;
import com.ss.android.common.util.NetworkUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects device contacts and posts them as JSON. resultCode holds the failure reason when the
 * result is false.
 */
public final class ContactUploadTask extends AsyncTask
{
  private Context context;
  private List<Pair<Pattern, String>> patterns;
  private int resultCode;

  public ContactUploadTask(Context context, List<Pair<Pattern, String>> patterns)
  {
    // Keeps only the application context, because the background task may outlive the caller.
    this.context = context.getApplicationContext();
    this.patterns = patterns;
  }

  private Boolean uploadContacts()
  {
    try
    {
      long startTime = System.currentTimeMillis();
      DurationLogger logger = new DurationLogger("upload contacts");
      List<ContactsHelper.Contact> contacts = ContactsHelper.getContacts(this.context, this.patterns);
      if (Logger.debug())
        logger.mark("get phone list");
      // An empty contact list fails with 1052 and sends nothing. The minimum delay still applies.
      if (contacts.size() == 0)
      {
        this.resultCode = 1052;
        ensureMinDelay(startTime);
        return Boolean.valueOf(false);
      }
      else
      {
        AppHelpers.saveContactHashes(this.context, contacts);
        if (Logger.debug())
          logger.mark("update cached mobile hash");
        if (Logger.debug())
        {
          Iterator<ContactsHelper.Contact> hashIterator = contacts.iterator();
          while (true)
          {
            if (!hashIterator.hasNext())
            {
              logger.mark("print update cached mobile hash");
              break;
            }
            ContactsHelper.Contact contact = hashIterator.next();
            new StringBuilder("id: ").append(contact.id).append(", name: ").append(contact.name).append(", numbers: ").append(Arrays.deepToString(contact.numbers.toArray()));
          }
        }
        // The request body has the form {"contacts": [contact.toJson(), ...]}. It is sent as
        // GZIP-compressed UTF-8 JSON.
        JSONArray contactsJson = new JSONArray();
        Iterator<ContactsHelper.Contact> iterator = contacts.iterator();
        while (true)
        {
          if (!iterator.hasNext())
            break;

          contactsJson.put(iterator.next().toJson());
        }

        JSONObject body = new JSONObject();
        body.put("contacts", contactsJson);
        // 18 stays the result code for any failure after this point that does not set its own
        // code.
        this.resultCode = 18;
        String str;
        try
        {
          str = NetworkUtils.executePost(-1, AccountUrls.CONTACTS_COLLECT_URL, body.toString().getBytes("UTF-8"), CompressType.GZIP, "application/json; charset=utf-8");
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // A failed post becomes a null response and then goes through the same response check as
          // any other.
          str = null;
        }
        if (AppHelpers.isEmpty(str))
        {
          // This return skips the minimum delay, unlike the empty-list and success paths.
          this.resultCode = 1051;
          return Boolean.valueOf(false);
        }

        if (Logger.debug())
          logger.mark("send contacts to server");
        // A missing "message" key or malformed JSON throws here. The outer catch returns false and
        // leaves resultCode as it was.
        JSONObject json = new JSONObject(str);
        String message = json.getString("message");
        if ("success".equals(message))
        {
          if (Logger.debug())
          {
            logger.mark("parse upload result");
            logger.dump();
          }
          // Success always takes at least 1 s, and together with ensureMinDelay at least 1.5 s
          // from start.
          SystemClock.sleep(1000L);
          ensureMinDelay(startTime);
          return Boolean.valueOf(true);
        }

        if (("error".equals(message)) && ("session_expired".equals(json.getJSONObject("data").optString("name"))))
        {
          this.resultCode = 105;
          return Boolean.valueOf(false);
        }

        new StringBuilder("upload contacts failed: ").append(str).append(" caused by error : ").append(String.valueOf(this.resultCode));
        return Boolean.valueOf(false);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
  }

  @Override
  public final void onPostExecute(Object result)
  {
  }

  // Sleeps so that at least 1.5 seconds have passed since the given start time.
  private static void ensureMinDelay(long startTime)
  {
    long elapsed = System.currentTimeMillis() - startTime;
    if (elapsed < 1500L)
      SystemClock.sleep(1500L - elapsed);
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return uploadContacts();
  }
}
