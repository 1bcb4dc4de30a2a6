/*
 * One item of the detail list: a comment, a forum post or an ad, told apart by cellType 1, 2 or 3.
 * parse reads cell_type and builds the matching cell. It returns null for an unknown type or an
 * unusable payload. fromComment wraps a comment that is already parsed. Two cells are equal when
 * cellType and itemId match, so itemId has to identify the item within its type.
 */
package com.ss.android.article.base.feature.detail.model;

import com.bytedance.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.model.AppAd;

public final class DetailCell
{
  public int adType;
  public AppAd appAd;
  public int cellType;
  public CommentItem comment;
  public ForumPost forum_post;
  public long itemId;
  public AdCellVideo mixedAd;
  public int viewType = 0;

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    if ((other == null) || (getClass() != other.getClass()))
      return false;
    DetailCell otherCell = (DetailCell)other;
    if (this.cellType != otherCell.cellType)
      return false;
    // Other fields, such as adType or the payload objects, are not compared. For example, two
    // comment cells with commentId 9 are equal even if their text differs.
    return this.itemId == otherCell.itemId;
  }

  public static DetailCell fromComment(CommentItem comment)
  {
    if (comment == null)
      return null;
    DetailCell cell = new DetailCell();
    cell.cellType = 1;
    cell.comment = comment;
    cell.itemId = comment.commentId;
    return cell;
  }

  public static DetailCell parse(JSONObject object)
  {
    DetailCell cell = null;
    if (object == null)
    {
      Logger.debug("object is null");
      return null;
    }
    int cellType = object.optInt("cell_type", 0);
    // Only types 1 to 3 are accepted; a missing cell_type reads as 0 and is rejected here.
    if ((cellType <= 0) || (cellType > 3))
    {
      Logger.debug("error cellType:" + cellType + ";" + object.toString());
      return null;
    }
    switch (cellType)
    {
      case 1:
        try
        {
          // getJSONObject throws when comment is missing or not an object; the stack trace is then
          // printed and parse returns null.
          JSONObject commentJson = object.getJSONObject("comment");
          CommentItem comment = new CommentItem();
          comment.parseJson(commentJson);
          DetailCell commentCell = new DetailCell();
          commentCell.cellType = cellType;
          commentCell.comment = comment;
          commentCell.itemId = comment.commentId;
          cell = commentCell;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        break;
      case 2:
        try
        {
          // A forum post without a positive id comes back null from ForumPost.parse and produces
          // no cell.
          ForumPost forumPost = ForumPost.parse(object.getJSONObject("forum_post"));
          if (forumPost != null)
          {
            cell = new DetailCell();
            cell.cellType = cellType;
            cell.forum_post = forumPost;
            cell.itemId = forumPost.id;
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        break;
      case 3:
        try
        {
          JSONObject adJson = object.getJSONObject("ad");
          // Ad candidates are tried in order: taobaosdk (only when the AppData setting allows it),
          // then app, then mixed. The first valid one ends the switch through break.
          JSONObject taobaoJson = adJson.optJSONObject("taobaosdk");
          if ((taobaoJson != null) && (AppData.getInstance().isTaobaoSdkEnabled()))
          {
            TaobaoAd taobaoAd = new TaobaoAd();
            taobaoAd.parseFromJson(taobaoJson);
            if (taobaoAd.isValid())
            {
              cell = new DetailCell();
              cell.cellType = cellType;
              // adType records which branch won, 1, 2 or 3 in the order tried. This branch stores
              // no ad object, only its ad id.
              cell.adType = 1;
              cell.itemId = taobaoAd.adId;
              break;
            }
          }
          JSONObject appJson = adJson.optJSONObject("app");
          if (appJson != null)
          {
            AppAd appAd = new AppAd(1);
            appAd.parseFromJson(appJson);
            if (appAd.isValid())
            {
              cell = new DetailCell();
              cell.cellType = cellType;
              cell.adType = 2;
              cell.appAd = appAd;
              cell.itemId = appAd.creativeId;
              break;
            }
          }
          JSONObject mixedJson = adJson.optJSONObject("mixed");
          if (mixedJson != null)
          {
            AdCellVideo mixedAd = new AdCellVideo();
            mixedAd.parseFromJson(mixedJson);
            if (mixedAd.isValid())
            {
              cell = new DetailCell();
              cell.cellType = cellType;
              cell.adType = 3;
              cell.mixedAd = mixedAd;
              cell.itemId = mixedAd.creativeId;
              break;
            }
          }
          // Reached only when no candidate is valid, so the ad cell is dropped.
          cell = null;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        break;
      default:
        break;
    }
    return cell;
  }
}
