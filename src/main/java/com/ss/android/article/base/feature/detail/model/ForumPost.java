/*
 * Parses a forum post object into its content, content link, author name, id, forum link and
 * images. parse returns null for a null object or a non-positive id.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.ForumLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ForumPost
{
  public String content;
  public String contentLink;
  public String userName;
  public long id;
  public ForumLink forumLink;
  public List<ImageInfo> images;

  public static ForumPost parse(JSONObject object)
  {
    ArrayList<ImageInfo> imageList = null;
    if (object == null)
      return null;
    long id = object.optLong("id");
    // A missing id reads as 0 and is rejected; an id of -1 or 0 also gives null.
    if (id <= 0L)
      return null;
    ForumPost forumPost = new ForumPost();
    forumPost.id = id;
    object.optString("description");
    object.optString("avatar_image_url");
    object.optInt("is_blocked");
    object.optInt("is_blocking");
    forumPost.userName = object.optString("user_name");
    object.optInt("user_id");
    object.optBoolean("user_verified");
    forumPost.content = object.optString("content");
    JSONObject contentLinkJson = object.optJSONObject("content_link");
    if (contentLinkJson != null)
      forumPost.contentLink = contentLinkJson.optString("url");
    forumPost.forumLink = ForumLink.parse(object.optJSONObject("forum_link"));
    JSONArray imageArray = object.optJSONArray("image_list");
    // Entries that are not objects, or that ImageInfo.fromJson cannot turn into an image, are
    // skipped rather than failing the post.
    if (imageArray != null)
    {
      imageList = new ArrayList<>(imageArray.length());
      for (int i = 0; i < imageArray.length(); i++)
      {
        JSONObject imageJson = imageArray.optJSONObject(i);
        if (imageJson == null)
          continue;
        ImageInfo imageInfo = ImageInfo.fromJson(imageJson, true);
        if (imageInfo == null)
          continue;
        imageList.add(imageInfo);
      }
    }
    // images stays null instead of holding an empty list, for example when image_list is [] or
    // every entry was skipped.
    if ((imageList != null) && (imageList.size() > 0))
      forumPost.images = imageList;
    return forumPost;
  }
}
