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
  public PlatformAuthTask(Context paramContext, Handler paramHandler, int paramInt1, String paramString1, String paramString2, String paramString3, String paramString4, int paramInt2)
  {
    this.context = paramContext.getApplicationContext();
    this.handler = paramHandler;
    this.requestId = paramInt1;
    this.isBind = true;
    this.platform = paramString1;
    this.accessToken = paramString2;
    this.expiresIn = paramString3;
    this.uid = paramString4;
    this.authCode = null;
    this.index = paramInt2;
  }

  /**
   * No platform, so run() only fetches the current user's info.
   */
  public PlatformAuthTask(Context paramContext, Handler paramHandler, int paramInt1, int paramInt2)
  {
    this.context = paramContext.getApplicationContext();
    this.handler = paramHandler;
    this.requestId = paramInt1;
    this.isBind = false;
    this.platform = null;
    this.accessToken = null;
    this.expiresIn = null;
    this.uid = null;
    this.authCode = null;
    this.index = paramInt2;
  }

  /**
   * Bind with an authorization code instead of a token.
   */
  public PlatformAuthTask(Context paramContext, Handler paramHandler, int paramInt1, String paramString1, String paramString2, int paramInt2)
  {
    this.context = paramContext.getApplicationContext();
    this.handler = paramHandler;
    this.requestId = paramInt1;
    this.isBind = true;
    this.platform = paramString1;
    this.accessToken = null;
    this.expiresIn = null;
    this.uid = null;
    this.authCode = paramString2;
    this.index = paramInt2;
  }

  /**
   * The "connects" array is required and throws if missing. Other fields fall back to optJSON
   * defaults, for example userId 0 and sessionKey "".
   */
  public static AuthResult parseUserInfo(JSONObject paramJSONObject)
    throws Exception
  {
    AuthResult localAuthResult = new AuthResult();
    localAuthResult.name = paramJSONObject.optString("name");
    localAuthResult.gender = paramJSONObject.optInt("gender");
    localAuthResult.screenName = paramJSONObject.optString("screen_name");
    localAuthResult.description = paramJSONObject.optString("description");
    paramJSONObject.optBoolean("is_generated");
    localAuthResult.avatarUrl = paramJSONObject.optString("avatar_url");
    localAuthResult.userId = paramJSONObject.optLong("user_id", 0L);
    localAuthResult.sessionKey = paramJSONObject.optString("session_key", "");
    localAuthResult.userVerified = paramJSONObject.optBoolean("user_verified");
    localAuthResult.isNewUser = (0 != paramJSONObject.optInt("new_user"));
    localAuthResult.isRecommendAllowed = (0 != paramJSONObject.optInt("is_recommend_allowed"));
    localAuthResult.recommendHint = paramJSONObject.optString("recommend_hint_message");
    String str = paramJSONObject.optString("mobile");
    // Writes to the shared MOBILE item even when the number is empty. It is listed in platforms
    // only when non-empty.
    PlatformItem.MOBILE.mNickname = str;
    if (!TextUtils.isEmpty(str))
      localAuthResult.platforms.put(PlatformItem.MOBILE.mName, PlatformItem.MOBILE);
    JSONArray localJSONArray = paramJSONObject.getJSONArray("connects");
    int i = localJSONArray.length();
    long l = System.currentTimeMillis();
    for(int j = 0; j < i; ++j)
    {
      JSONObject localJSONObject = localJSONArray.getJSONObject(j);
      String platform = localJSONObject.getString("platform");
      // Entries without a platform name are skipped. A repeated name replaces the earlier entry in
      // the map.
      if((platform==null)|| (platform.length() == 0))
        continue;

      PlatformItem localPlatformItem=new PlatformItem(platform, 0);
      localPlatformItem.mNickname = localJSONObject.optString("platform_screen_name");
      localPlatformItem.mAvatar = localJSONObject.optString("profile_image_url");
      localPlatformItem.mPlatformUid = localJSONObject.optString("platform_uid");
      long expire = localJSONObject.optLong("expires_in");
      // expires_in is in seconds and becomes an absolute time in ms. Example: now 1,000,000 and
      // expires_in 3600 give 4,600,000. A value of 0 or less leaves mExpire unset.
      if (expire > 0L)
        localPlatformItem.mExpire = (l + 1000L * expire);
      localPlatformItem.mExpireIn = expire;
      localAuthResult.platforms.put(platform, localPlatformItem);
    }
    JSONObject localJSONObject = paramJSONObject.optJSONObject("media");
    if (localJSONObject != null)
    {
      localAuthResult.mediaAvatarUrl = localJSONObject.optString("avatar_url");
      localAuthResult.mediaId = localJSONObject.optLong("id");
      localAuthResult.mediaName = localJSONObject.optString("name");
    }
    localAuthResult.rootMediaId = paramJSONObject.optLong("media_id");
    return localAuthResult;
  }

  public final void run()
  {

    Bundle bundle = new Bundle();
    // 18 is reported for an empty response or an unrecognized message.
    int i = 18;
    try
    {
      StringBuilder str2 = new StringBuilder();
      // Each optional parameter is URI-encoded and appended behind its own check.
      if (this.isBind)
      {
        str2.append(AccountManager2.ssoCallbackUrl);
        str2.append("?platform=").append(Uri.encode(this.platform));
        if (!AppHelpers.isEmpty(this.accessToken))
          str2.append("&access_token=").append(Uri.encode(this.accessToken));
        if (!AppHelpers.isEmpty(this.expiresIn))
          str2.append("&expires_in=").append(Uri.encode(this.expiresIn));
        if (!AppHelpers.isEmpty(this.uid))
          str2.append("&uid=").append(Uri.encode(this.uid));
        if (!AppHelpers.isEmpty(this.authCode))
          str2.append("&code=").append(Uri.encode(this.authCode));
        String str1 = null;
        if (!TextUtils.isEmpty(str1))
          str2.append("&auth_token=").append(Uri.encode(str1));
      }
      else
      {
        str2.append(AccountManager2.userInfoUrl);
      }

      String result = NetworkUtils.executeGet(4096, str2.toString());
      if((result== null)||( result.length() == 0))
      {
         // do nothing;
      }
      else
      {
        JSONObject localJSONObject = new JSONObject(result);
             String str3 = localJSONObject.getString("message");
         if ("error".equals(str3))
         {
             JSONObject localJSONObject2 = localJSONObject.getJSONObject("data");
             if ("session_expired".equals(localJSONObject2.optString("name"))){
                 i = 105;
             }else{
                 // connect_switch is only acted on when binding. Its tips and token are passed
                 // back in the Bundle with code 111.
                 if (this.isBind && "connect_switch".equals(localJSONObject2.optString("name"))){
                     i = 111;
                     bundle.putString("bundle_error_tip", localJSONObject2.optString("description"));
                     bundle.putString("extra_confirm_bind_exist_tips", localJSONObject2.optString("dialog_tips"));
                     bundle.putString("extra_auth_token", localJSONObject2.optString("auth_token"));
                 }
             }
         }
         else
         {
             if ("success".equals(str3))
             {
                 AuthResult localAuthResult1 = PlatformAuthTask.parseUserInfo(localJSONObject.getJSONObject("data"));
                 boolean bool1 = this.isBind;
                 // arg1 is index when fetching user info or when the server reports a new
                 // platform, and 0 otherwise.
                 int i2 = 0;
                 if (!bool1)
                     i2 = this.index;
                 if ("1".equals(localJSONObject.optString("new_platform")))
                     i2 = this.index;
                 Message localMessage = this.handler.obtainMessage(1001);
                 localMessage.obj = localAuthResult1;
                 localMessage.arg1 = i2;
                 localMessage.arg2 = this.requestId;
                 this.handler.sendMessage(localMessage);
                 // Returning here skips the failure message below.
                 return;
             }
         }
      }
    }
    catch (Throwable localThrowable)
    {
      // Any throw, including a missing "message" or "data", is mapped to an error code by the
      // delegate.
      i = AccountDelegateProxy.getInstance().getErrorCode(this.context, localThrowable);
    }
    Message localMessage = this.handler.obtainMessage(1002);
    localMessage.arg1 = i;
    localMessage.arg2 = this.requestId;
    localMessage.setData(bundle);
    this.handler.sendMessage(localMessage);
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
