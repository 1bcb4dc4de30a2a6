/*
 * Reports a lock-screen dislike for a ScreenCell. reportDislike captures the cell's groupId, the
 * current time, an empty filter-word array and a fixed channel_id extra. If a context and network
 * are available, it starts a background thread that calls sendDislikeAction. That method builds a
 * UTF-8 JSON body and posts it through the observer held by the LockscreenManager singleton; the
 * caller ignores the boolean it returns.
 */
package com.ss.android.lockscreen.a;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.DebugUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报锁屏dislike行为
 * 
 */
public final class DislikeReporter {
    
    private static String TAG = "LockScreenAction";
    
	/**
	 * 在子线程中上报dislike行为
	 * 
	 * @param mContext 上下文环境
	 * @param mScreenCell cell实体
	 */
	public static void reportDislike(final Context mContext, final ScreenCell mScreenCell) {
		// The id and item_id fields sent later both carry the cell's groupId.
		final long mCellId=mScreenCell.groupId;//类似一个接口参数，使子线程中正常访问方法内已经有的数据
		final long mGroupId=mScreenCell.groupId;
		final long mGmtCreateTimestamp=System.currentTimeMillis();
		final JSONArray filter_words_with_details=new JSONArray();
		JSONObject extra=new JSONObject();
		try {
			extra.put("channel_id", Long.valueOf("76722923628"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String final_extra=extra.toString();
		// With a null context or no network, nothing is sent and no error is raised.
		if (mContext != null && NetworkUtils.isNetworkAvailable(mContext)) {
			// Each call starts its own thread, so repeated dislikes are posted independently and
			// in no guaranteed order.
			Thread mDislikeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					sendDislikeAction("dislike", mCellId, mGroupId, mGmtCreateTimestamp, filter_words_with_details, final_extra);
				}
			});
			mDislikeThread.start();
		}
	}
	
	/**
	 * Returns true only when the reply parses as JSON whose message is exactly "success". Any
	 * exception, including a non-JSON reply, is logged and yields false.
	 */
	private static boolean sendDislikeAction(String action,long cellId,long groupId, long createTimeStamp, JSONArray filter_words,String extra){
		try{
			//发送统计
			JSONObject json_item = new JSONObject();
			json_item.put("action", action);		//动作类型
			json_item.put("type", 1);
			json_item.put("id", cellId);
			json_item.put("item_id", groupId);
			json_item.put("aggr_type", 1);
			// Milliseconds are truncated to whole seconds, e.g. 12345678 becomes 12345.
			json_item.put("timestamp", createTimeStamp / 1000);
			json_item.put("filter_words", filter_words);
			json_item.put("extra", extra);
			byte[] postData = json_item.toString().getBytes("UTF-8");

			Map<String, String> headerMap = new HashMap<String, String>();	
			String contentType = "application/json; charset=utf-8";
			headerMap.put("Content-Type", contentType);
			//未设置网络请求实现时不上报
			LockscreenManager.Observer networkClient = LockscreenManager.getInstance().observer;
			// Without an observer no request is made, even though the body was already built.
			if(networkClient==null){
				return false;
			}
			String result = networkClient.post(UrlUtils.buildApiUrl("/data/stream/dislike/tt_sl/v1"), postData, contentType);
			if(result==null||result.length()==0){
				return false;
			}
			JSONObject res = new JSONObject(result);
			String message = res.optString("message");
			return "success".equals(message);
		}catch (Throwable e) {
			DebugUtils.logError(TAG,"throwable in doSendActionsV3 : "+e.toString());
			return false;
		}
	}

}
