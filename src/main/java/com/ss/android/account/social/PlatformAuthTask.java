package com.ss.android.account.social;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts message 1001 with an AuthResult on success, or 1002 with an error code and a Bundle on
 * failure. arg2 always carries requestId.
 */
public final class PlatformAuthTask extends CancelableThread
{
  private boolean isBind;
  private Context context;
  private String platform;
  private String accessToken;
  private String expiresIn;
  private String uid;
  private String authCode;
  private int index;
  private Handler handler;
  private int requestId;

  /**
   * Bind with access token, expiry and uid.
   */
  public PlatformAuthTask(Context context, Handler handler, int requestId, String platform, String accessToken, String expiresIn, String uid, int index)
  {
    this.context = context.getApplicationContext();
    this.handler = handler;
    this.requestId = requestId;
    this.isBind = true;
    this.platform = platform;
    this.accessToken = accessToken;
    this.expiresIn = expiresIn;
    this.uid = uid;
    this.authCode = null;
    this.index = index;
  }

  /**
   * No platform, so run() only fetches the current user's info.
   */
  public PlatformAuthTask(Context context, Handler handler, int requestId, int index)
  {
    this.context = context.getApplicationContext();
    this.handler = handler;
    this.requestId = requestId;
    this.isBind = false;
    this.platform = null;
    this.accessToken = null;
    this.expiresIn = null;
    this.uid = null;
    this.authCode = null;
    this.index = index;
  }

  /**
   * Bind with an authorization code instead of a token.
   */
  public PlatformAuthTask(Context context, Handler handler, int requestId, String platform, String authCode, int index)
  {
    this.context = context.getApplicationContext();
    this.handler = handler;
    this.requestId = requestId;
    this.isBind = true;
    this.platform = platform;
    this.accessToken = null;
    this.expiresIn = null;
    this.uid = null;
    this.authCode = authCode;
    this.index = index;
  }

  /**
   * The "connects" array is required and throws if missing. Other fields fall back to optJSON
   * defaults, for example userId 0 and sessionKey "".
   */
  public static AuthResult parseUserInfo(JSONObject json)
    throws Exception
  {
    AuthResult result = new AuthResult();
    result.name = json.optString("name");
    result.gender = json.optInt("gender");
    result.screenName = json.optString("screen_name");
    result.description = json.optString("description");
    json.optBoolean("is_generated");
    result.avatarUrl = json.optString("avatar_url");
    result.userId = json.optLong("user_id", 0L);
    result.sessionKey = json.optString("session_key", "");
    result.userVerified = json.optBoolean("user_verified");
    result.isNewUser = (0 != json.optInt("new_user"));
    result.isRecommendAllowed = (0 != json.optInt("is_recommend_allowed"));
    result.recommendHint = json.optString("recommend_hint_message");
    String str = json.optString("mobile");
    // Writes to the shared MOBILE item even when the number is empty. It is listed in platforms
    // only when non-empty.
    PlatformItem.MOBILE.mNickname = str;
    if (!TextUtils.isEmpty(str))
      result.platforms.put(PlatformItem.MOBILE.mName, PlatformItem.MOBILE);
    JSONArray connects = json.getJSONArray("connects");
    int i = connects.length();
    long l = System.currentTimeMillis();
    for(int j = 0; j < i; ++j)
    {
      JSONObject connect = connects.getJSONObject(j);
      String platform = connect.getString("platform");
      // Entries without a platform name are skipped. A repeated name replaces the earlier entry in
      // the map.
      if((platform==null)|| (platform.length() == 0))
        continue;

      PlatformItem item=new PlatformItem(platform, 0);
      item.mNickname = connect.optString("platform_screen_name");
      item.mAvatar = connect.optString("profile_image_url");
      item.mPlatformUid = connect.optString("platform_uid");
      long expire = connect.optLong("expires_in");
      // expires_in is in seconds and becomes an absolute time in ms. Example: now 1,000,000 and
      // expires_in 3600 give 4,600,000. A value of 0 or less leaves mExpire unset.
      if (expire > 0L)
        item.mExpire = (l + 1000L * expire);
      item.mExpireIn = expire;
      result.platforms.put(platform, item);
    }
    JSONObject media = json.optJSONObject("media");
    if (media != null)
    {
      result.mediaAvatarUrl = media.optString("avatar_url");
      result.mediaId = media.optLong("id");
      result.mediaName = media.optString("name");
    }
    result.rootMediaId = json.optLong("media_id");
    return result;
  }

  public final void run()
  {

    Bundle bundle = new Bundle();
    // 18 is reported for an empty response or an unrecognized message.
    int i = 18;
    try
    {
      StringBuilder url = new StringBuilder();
      // Each optional parameter is URI-encoded and appended behind its own check.
      if (this.isBind)
      {
        url.append(AccountManager2.ssoCallbackUrl);
        url.append("?platform=").append(Uri.encode(this.platform));
        if (!AppHelpers.isEmpty(this.accessToken))
          url.append("&access_token=").append(Uri.encode(this.accessToken));
        if (!AppHelpers.isEmpty(this.expiresIn))
          url.append("&expires_in=").append(Uri.encode(this.expiresIn));
        if (!AppHelpers.isEmpty(this.uid))
          url.append("&uid=").append(Uri.encode(this.uid));
        if (!AppHelpers.isEmpty(this.authCode))
          url.append("&code=").append(Uri.encode(this.authCode));
        String authToken = null;
        if (!TextUtils.isEmpty(authToken))
          url.append("&auth_token=").append(Uri.encode(authToken));
      }
      else
      {
        url.append(AccountManager2.userInfoUrl);
      }

      String result = NetworkUtils.executeGet(4096, url.toString());
      if((result== null)||( result.length() == 0))
      {
         // do nothing;
      }
      else
      {
        JSONObject json = new JSONObject(result);
             String message = json.getString("message");
         if ("error".equals(message))
         {
             JSONObject data = json.getJSONObject("data");
             if ("session_expired".equals(data.optString("name"))){
                 i = 105;
             }else{
                 // connect_switch is only acted on when binding. Its tips and token are passed
                 // back in the Bundle with code 111.
                 if (this.isBind && "connect_switch".equals(data.optString("name"))){
                     i = 111;
                     bundle.putString("bundle_error_tip", data.optString("description"));
                     bundle.putString("extra_confirm_bind_exist_tips", data.optString("dialog_tips"));
                     bundle.putString("extra_auth_token", data.optString("auth_token"));
                 }
             }
         }
         else
         {
             if ("success".equals(message))
             {
                 AuthResult authResult = PlatformAuthTask.parseUserInfo(json.getJSONObject("data"));
                 boolean bind = this.isBind;
                 // arg1 is index when fetching user info or when the server reports a new
                 // platform, and 0 otherwise.
                 int platformIndex = 0;
                 if (!bind)
                     platformIndex = this.index;
                 if ("1".equals(json.optString("new_platform")))
                     platformIndex = this.index;
                 Message msg = this.handler.obtainMessage(1001);
                 msg.obj = authResult;
                 msg.arg1 = platformIndex;
                 msg.arg2 = this.requestId;
                 this.handler.sendMessage(msg);
                 // Returning here skips the failure message below.
                 return;
             }
         }
      }
    }
    catch (Throwable t)
    {
      // Any throw, including a missing "message" or "data", is mapped to an error code by the
      // delegate.
      i = AccountDelegateProxy.getInstance().getErrorCode(this.context, t);
    }
    Message msg = this.handler.obtainMessage(1002);
    msg.arg1 = i;
    msg.arg2 = this.requestId;
    msg.setData(bundle);
    this.handler.sendMessage(msg);
  }

  public static final class AuthResult
  {
    public String name;
    public int gender;
    public String screenName;
    public String description;
    public String avatarUrl;
    public long userId;
    public String sessionKey;
    public boolean userVerified;
    public boolean isNewUser;
    public boolean isRecommendAllowed;
    public String recommendHint;
    public long rootMediaId;
    public String mediaAvatarUrl;
    public long mediaId;
    public String mediaName;
    public final Map<String, PlatformItem> platforms = new HashMap();

  }
}
