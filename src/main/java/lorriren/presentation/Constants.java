/*
 * Holds app-wide constants: a mutable environment name, a source-only annotation, and the URL enum
 * of web pages, an icon and outside download links. Each URL constant keeps its address in a
 * mutable field, and an enum constant is a single shared object, so setUrlValue changes the value
 * seen by every reader for the rest of the process. ABOUT_URL_TEMPLATE and URL_DOWNLOAD_INVITE
 * hold a %s placeholder meant for String.format.
 */
package lorriren.presentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constants {

  /**
   * Public, static and non-final, so any code may reassign it; it starts as "dev".
   */
  public static String environment = "dev";

  /**
   * SOURCE retention means the compiler discards it, so reflection cannot see it at runtime.
   */
  @Retention(RetentionPolicy.SOURCE) public @interface FromPageValue {
  }

  public enum URL {

    ABOUT_URL_TEMPLATE("https://web.cloudalbum.example/about.html?v=%s"),
    PRIVACY_URL_TEMPLATE("https://web.cloudalbum.example/policies/privacy.html"),
    IMPORT_OLD_PHOTO_URL("https://web.cloudalbum.example/webviews/guides/#5"),
    ACHIEVEMENTS_URL("https://web.cloudalbum.example/webviews/rewards/"),
    URL_RETRIEVE_PASSWORD("https://web.cloudalbum.example/guides/guide-forgot.html"),
    URL_CHANGE_MOBILE("https://web.cloudalbum.example/api/web/webviews/account?type=reset-phone"),
    URL_ACCOUNT_SETTING("https://web.cloudalbum.example/api/web/webviews/account"),
    ICON_URL("https://static.cloudalbum.example/images/logo.png"),
    WEB_URL("https://web.cloudalbum.example"),
    FAQ_URL("https://web.cloudalbum.example/api/web/webviews/faq"),
    /**
     * 卸载调查问卷链接
     */
    UNINSTALL_QUESTION_URL("http://survey.example/jq/9110438.aspx"),
    /**
     * 微博地址
     */
    URL_DOWNLOAD_APP_WEIBO("http://weibo.com/p/YOUR_PAGE_ID"),
    /**
     * 应用宝地址
     */
    URL_DOWNLOAD_APP_YYB(
        "http://a.app.qq.com/o/simple.jsp?pkgname=YOUR_PACKAGE_NAME&ckey=YOUR_CHANNEL_KEY"),
    /**
     * 重新加载故事接口链接
     */
    URL_RELOAD_STORY("https://web.cloudalbum.example/stories/"),
    /**
     * 微博链接
     */
    WEIBO_URL("https://web.cloudalbum.example/stories/"),
    /**
     * 下载应用邀请
     */
    URL_DOWNLOAD_INVITE(
        "https://web.cloudalbum.example/api/web/webviews/invite?refer=%s&branch=20170301-1");

    private String urlValue;

    URL(String value) {
      urlValue = value;
    }

    public String getUrlValue() {
      return urlValue;
    }

    /**
     * Nothing here restores the value given to the constructor once it has been replaced.
     */
    public void setUrlValue(String urlValue) {
      this.urlValue = urlValue;
    }
  }
}
