/*
 * Holds an access token and its expiry time in milliseconds; isValid accepts the token only while
 * it is non-empty, its expiry is non-zero and that expiry is more than ten minutes ahead.
 */
package com.ss.android.lockscreen.http.data;

import android.text.TextUtils;

public final class AccessToken2 {
  /**
   * 过期时间，Unix 时间戳，单位：毫秒
   */
  public long expireTime;
  public String token;

  public AccessToken2() {
  }

  public AccessToken2(String token, long expireTime) {
    this.token = token;
    this.expireTime = expireTime;
  }

  /**
   * access token 是否有效的。
   *
   * @return true-有效 false-无效
   */
  public final boolean isValid() {
    long delta = 10 * 60 * 1000L; // 过期前10分钟内即视为无效
    return !TextUtils.isEmpty(token)
        && expireTime != 0
        && System.currentTimeMillis() + delta < expireTime;
  }
}
