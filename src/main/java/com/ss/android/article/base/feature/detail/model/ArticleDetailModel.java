/*
 * Holds one article's detail data and fills it from a detail JSON object. fillFromJson first runs
 * parseGallery and parseWendaExtra and reads the h5_extra, media_info and novel_data objects. It
 * then builds extraData from the raw strings those steps stored, which is why those steps come
 * before it. NovelInfo holds serial data and derives a series key from its book id.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.model.SpipeUser;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.CancelableThread;
import com.ss.android.image.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleDetailModel
{
  public Article article;
  public boolean canBePraised;
  public List<ImageInfo> galleryImages;
  public List<GalleryItem> pictureList;
  public String pictureListJson = "";
  public boolean isTop;
  public long groupId;
  public long itemId;
  public String extraData;
  public String h5Extra;
  public String sourceUrl;
  public long commentCount;
  public String sourceName;
  public boolean isOriginal;
  public String mediaInfo;
  public long mediaId;
  public String mediaName;
  public boolean mediaUserVerified;
  public String mediaAvatarUrl;
  public long mediaUserId;
  public PraiseInfo praiseInfo;
  public NovelInfo novelInfo;
  public String novelDataJson;
  public boolean isWenda;
  public String wendaEtag;
  public String wendaQid;
  public String wendaExtra;
  public SpipeUser wendaUser;
  public List<ImageInfo> imageList;
  public String etag;
  public long timestamp;
  public long expireSeconds;
  public boolean deleted;
  /**
   * The ads of the page this detail shows (an ad's landing detail): set, its page makes way for the
   * detail page an ad opens. Not parsed: no file names its key in the detail's content.
   */
  public ArticleInfo.AdInfo adInfo;

  public final void fillFromJson(JSONObject object)
  {
    // A missing or empty gallery leaves pictureList and pictureListJson as they were.
    parseGallery(object.optJSONArray("gallery"));
    JSONObject h5ExtraJson = object.optJSONObject("h5_extra");
    // isOriginal and h5Extra change only when h5_extra is an object; otherwise their earlier
    // values stay.
    if (h5ExtraJson != null)
    {
      this.isOriginal = h5ExtraJson.optBoolean("is_original");
      this.h5Extra = h5ExtraJson.toString();
    }
    JSONObject mediaInfoJson = object.optJSONObject("media_info");
    if (mediaInfoJson != null)
    {
      this.mediaInfo = mediaInfoJson.toString();
      if (mediaInfoJson != null)
      {
        this.mediaId = mediaInfoJson.optLong("media_id");
        this.mediaName = mediaInfoJson.optString("name");
        this.mediaUserVerified = mediaInfoJson.optBoolean("user_verified");
        this.mediaAvatarUrl = mediaInfoJson.optString("avatar_url");
      }
    }
    // Praise data is read from h5_extra.media, and false is passed as the default for
    // can_be_praised.
    if (h5ExtraJson != null)
    {
      JSONObject mediaJson = h5ExtraJson.optJSONObject("media");
      if (mediaJson != null)
      {
        this.canBePraised = CancelableThread.optBoolean(mediaJson, "can_be_praised", false);
        this.praiseInfo = PraiseInfo.parse(mediaJson);
      }
    }
    this.mediaUserId = object.optLong("media_user_id", 0L);
    JSONObject novelJson = object.optJSONObject("novel_data");
    if (novelJson != null)
    {
      this.novelInfo = new NovelInfo();
      this.novelInfo.fillFromJson(novelJson);
      this.novelDataJson = novelJson.toString();
    }
    // Any positive is_wenda, such as 2, counts as true; 0, a negative value or a missing key gives
    // false.
    this.isWenda = object.optInt("is_wenda") > 0;
    parseWendaExtra(object.optString("wenda_extra"));
    // extraData gathers the raw JSON strings kept above, plus the wenda and media user values,
    // into one object. is_wenda is stored as 1 or 0 rather than a boolean, and is_wenda and
    // media_user_id are written on every call.
    JSONObject extraJson = new JSONObject();
    try
    {
      if (!AppHelpers.isEmpty(this.pictureListJson))
        extraJson.put("picture_list_item", this.pictureListJson);
      if (!AppHelpers.isEmpty(this.h5Extra))
        extraJson.put("h5_extra", this.h5Extra);
      if (!AppHelpers.isEmpty(this.mediaInfo))
        extraJson.put("media_info", this.mediaInfo);
      extraJson.put("is_wenda", this.isWenda ? 1 : 0);
      extraJson.put("wenda_etag", this.wendaEtag);
      extraJson.put("media_user_id", this.mediaUserId);
      if (!AppHelpers.isEmpty(this.wendaExtra))
        extraJson.put("wenda_extra", this.wendaExtra);
    }
    catch (JSONException e)
    {
      new StringBuilder("exception in appendExtraData : ").append(e.toString());
    }
    this.extraData = extraJson.toString();
  }

  public final boolean hasGallery()
  {
    return (this.pictureList != null) && (this.pictureList.size() > 0);
  }

  public final void parseGallery(JSONArray array)
  {
    if ((array == null) || (array.length() == 0))
      return;
    // The list is reused and cleared, so a second call replaces the earlier items instead of
    // appending to them.
    if (this.pictureList == null)
      this.pictureList = new ArrayList<>();
    else
      this.pictureList.clear();
    int length = array.length();
    for (int i = 0; i < length; i++)
    {
      try
      {
        GalleryItem item = GalleryItem.parse(array.getJSONObject(i));
        // An item is dropped when AppHelpers.isEmpty rejects its sub_title, when sub_abstract is
        // null, or when sub_image is missing or not valid. Dropped items are skipped without
        // notice.
        if ((item != null) && (!AppHelpers.isEmpty(item.subTitle)) && (item.subAbstract != null)
            && (item.subImage != null) && (item.subImage.isValid()))
          this.pictureList.add(item);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // 解析失败时停止读取后续条目
        break;
      }
    }
    // The whole raw array is stored, including items that were filtered out or never read after a
    // break.
    this.pictureListJson = array.toString();
  }

  public final void parseWendaExtra(String extra)
  {
    // When AppHelpers.isEmpty accepts the string, nothing is parsed and the wenda fields keep
    // their values.
    if (AppHelpers.isEmpty(extra))
      return;
    try
    {
      // If the text is not a JSON object, the constructor throws and every wenda field keeps its
      // earlier value.
      JSONObject wendaJson = new JSONObject(extra);
      // wd_version is added before serializing, so the stored wendaExtra carries it. For example,
      // an object holding only qid becomes one holding qid and wd_version "1".
      wendaJson.put("wd_version", "1");
      this.wendaExtra = wendaJson.toString();
      wendaJson.optString("title");
      this.wendaQid = wendaJson.optString("qid");
      wendaJson.optString("show_time");
      this.wendaEtag = wendaJson.optString("etag");
      this.wendaUser = SpipeUser.parseUser(wendaJson.optJSONObject("user"));
    }
    catch (JSONException e)
    {
    }
  }

  /**
   * Serial data for a novel article: the book id, the previous and next group URLs, the main URL
   * and the serial count, filled by fillFromJson.
   */
  public static final class NovelInfo
  {
    private long bookId;
    public String nextGroupUrl;
    public String preGroupUrl;
    public int serialCount;
    public String url;

    public final void fillFromJson(JSONObject object)
    {
      if (object != null)
      {
        this.bookId = object.optLong("book_id");
        object.optLong("pre_group_id");
        object.optLong("pre_item_id");
        object.optLong("next_group_id");
        object.optLong("next_item_id");
        this.preGroupUrl = object.optString("pre_group_url");
        this.nextGroupUrl = object.optString("next_group_url");
        this.url = object.optString("url");
        this.serialCount = object.optInt("serial_count");
        object.optInt("type");
      }
    }

    public final String getSeriesKey()
    {
      // Prefixes the book id with s_. For example, book id 42 gives "s_42", and a missing book id
      // gives "s_0".
      return "s_" + this.bookId;
    }
  }
}
