/*
 * Fetches one page of comments on a background thread and posts the outcome to a Handler. run
 * calls fetchComments, which builds a GET URL from the request, downloads and parses the JSON
 * reply, and writes a new CommentListState, the item count and any tab names back into the same
 * request object. That request is then sent as the message object, with what set to 1003 on
 * success or 1004 on failure, so the receiver reads either results or errorCode from it. Error
 * codes come from fixed values for no network and bad replies, or from ErrorCodeResolver when an
 * exception is thrown.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentLoadTask extends CancelableThread {
   private Handler handler;
   private Context appContext;
   private CommentLoadRequest request;

   public CommentLoadTask(Context context, Handler handler, CommentLoadRequest request) {
      // Only the application context is kept; it is used for the network check and for error
      // resolution.
      this.appContext = context.getApplicationContext();
      this.handler = handler;
      this.request = request;
   }

   @Override
   public final void run() {
      Message message;
      if (fetchComments(this.appContext, this.request)) {
         message = this.handler.obtainMessage(1003, this.request);
      } else {
         message = this.handler.obtainMessage(1004, this.request);
      }

       this.handler.sendMessage(message);
   }

   // Loads one page of comments into the request; on failure stores an error code in it
   public static boolean fetchComments(Context context, CommentLoadRequest request) {
      int errorCode;
      boolean result;
      try {
         boolean networkAvailable;
         try {
            // If the availability check itself throws, the fetch goes ahead as if the device were
            // online.
            networkAvailable = NetworkUtils.isNetworkAvailable(context);
         } catch (Exception e) {
            networkAvailable = true;
         }

         if (!networkAvailable) {
            // With no network, no request is sent and code 12 is stored.
            errorCode = 12;
            result = false;
         } else {
            String text = AccountManager2.tabCommentsUrl;
            StringBuilder urlBuilder = new StringBuilder(text);
            urlBuilder.append("?group_id=").append(request.groupId);
            if (request.article != null) {
               urlBuilder.append("&item_id=").append(request.article.itemId);
               urlBuilder.append("&aggr_type=").append(request.article.aggrType);
            }

            // The page size is fixed at 20, and offset selects the page.
            urlBuilder.append("&count=").append("20");
            urlBuilder.append("&offset=").append(request.offset);
            urlBuilder.append("&tab_index=").append(request.tabIndex);
            // The top comment id is sent only when it is positive.
            if (request.topCommentId > 0L) {
               urlBuilder.append("&top_comment_id=").append(request.topCommentId);
            }

            if (request.pinnedIds != null && !request.pinnedIds.isEmpty()) {
               urlBuilder.append("&zzids=");
               Iterator iterator = request.pinnedIds.iterator();

               while (iterator.hasNext()) {
                  CommentItem commentItem = (CommentItem) iterator.next();
                  if (commentItem != null) {
                     // Ids are joined with commas and null items are skipped; for example, ids 7
                     // and 9 give zzids=7,9.
                     urlBuilder.append(commentItem.commentId).append(",");
                  }
               }

               // Removes the trailing comma left by the loop.
               if (',' == urlBuilder.charAt(urlBuilder.length() - 1)) {
                  urlBuilder.deleteCharAt(urlBuilder.length() - 1);
               }
            }

            // A null or empty body is treated as a failure with code 18.
            text = NetworkUtils.executeGet(204800, urlBuilder.toString());
            if (text != null && text.length() != 0) {
               JSONObject json = new JSONObject(text);
               // getString throws when message is absent, which reaches the catch block and
               // resolves the error code from the exception.
               if (!"success".equals(json.getString("message"))) {
                  errorCode = 18;
                  result = false;
               } else {
                  CommentListState state = new CommentListState();
                  // The state is attached before parsing, so a parse exception leaves a partial
                  // state on a request that reports failure.
                  request.commentState = state;
                  JSONArray dataArray = json.optJSONArray("data");
                  if (dataArray != null) {
                     // itemCount counts raw entries, including any that DetailCell.parse rejects.
                     request.itemCount = dataArray.length();
                  } else {
                     request.itemCount = 0;
                  }

                  parseComments(dataArray, state.comments, request.groupId);
                  state.hasMore = getHasMore(json, false);
                  state.goTopicDetail = optBoolean(json, "go_topic_detail", false);
                  state.totalNumber = json.optInt("total_number", -1);
                  state.banComment = optBoolean(json, "ban_comment", false);
                  state.detailNoComment = optBoolean(json, "detail_no_comment", false);
                  state.showAddForum = json.optInt("show_add_forum");
                  JSONObject tabInfo = json.optJSONObject("tab_info");
                  if (tabInfo != null) {
                     JSONArray tabs = tabInfo.optJSONArray("tabs");
                     // Tab names are set only when at least two exist and both of the first two
                     // are non-empty; otherwise tabNames keeps its previous value.
                     if (tabs != null && tabs.length() >= 2) {
                        ArrayList tabNameList = new ArrayList();

                        String tabName;
                        for (int index = 0; index < 2; ++index) {
                           tabName = tabs.getString(index);
                           if (!AppHelpers.isEmpty(tabName)) {
                              tabNameList.add(tabName);
                           }
                        }

                        if (tabNameList.size() == 2) {
                           request.tabNames = new String[2];
                           request.tabNames[0] = (String) tabNameList.get(0);
                           request.tabNames[1] = (String) tabNameList.get(1);
                        }
                     }
                  }

                  result = true;
                  // Success returns here, so errorCode is written only on failure.
                  return result;
               }
            } else {
               errorCode = 18;
               result = false;
            }
         }
      } catch (Throwable t) {
         result = false;
         errorCode = ErrorCodeResolver.resolveError(context, t);
      }

      // Every failure path arrives here with errorCode assigned.
      request.errorCode = errorCode;
      return result;
   }


   /**
    * Appends parsed cells in array order and skips any for which parse returns null. A comment
    * whose group id is zero or less takes the request's group id.
    */
   private static void parseComments(JSONArray array, List<DetailCell> cells, long groupId) throws JSONException {
      if (array != null) {
         int length = array.length();

         for (int index = 0; index < length; ++index) {
            DetailCell cell = DetailCell.parse(array.getJSONObject(index));
            if (cell != null) {
               cells.add(cell);
               if (cell.comment != null && cell.comment.groupId <= 0L) {
                  cell.comment.groupId = groupId;
               }
            }
         }

      }
   }
}
