/*
 * Writes feed-item actions and counts into the local database through DbHelper, which it gets from
 * the AppInfo service. It also holds a few settings tied to actions. Each static method looks up
 * AppInfo and its DbHelper on every call and returns silently when either is missing. Each queued
 * row is a ContentValues whose ss_op_key selects the operation. The single instance registers
 * itself as an AccountCallbacks service when first created, then loads, compares and saves
 * repost_input_hint and impression_policy through those callbacks.
 */
package com.ss.android.action;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.AccountCallbacks;
import com.ss.android.AppInfo;
import com.ss.android.cache.DbHelper;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemAction;

import org.json.JSONObject;

public final class ActionManager implements AccountCallbacks
{

    private static ActionManager instance = null;
    public String repostInputHint;
    /**
     * Loaded from comment_hint_showed; commentHintCache starts equal to it.
     */
    public boolean commentHintShown;
    public boolean commentHintCache;
    /**
     * -1 until a value is loaded or received.
     */
    public int impressionPolicy;

    private ActionManager()
    {
        commentHintShown = false;
        commentHintCache = false;
        impressionPolicy = -1;
        ServiceManager.register(AccountCallbacks.class, this);
    }

    /**
     * Creates the instance on the first call. Creation also registers it with ServiceManager for
     * AccountCallbacks, so the first call has that side effect; ActionController calls this before
     * each static recording method.
     */
    public static ActionManager getInstance()
    {
        if (instance == null)
        {
            instance = new ActionManager();
        }
        return instance;
    }

    /**
     * Saves the action row only; nothing is written when AppInfo or DbHelper is unavailable.
     */
    public static void onAction(ItemAction itemaction)
    {
        AppInfo appinfo = ServiceProvider.getService(AppInfo.class);
        if (appinfo == null)
        {
            return;
        }
        DbHelper dbhelper = appinfo.getDbHelper();
        if (dbhelper == null)
        {
            return;
        } else
        {
            dbhelper.saveItemActionV3(itemaction);
            return;
        }
    }

    /**
     * For target types 1 and 3, a "dislike" action also saves item state 9 for the item before the
     * action itself is saved. Any other action or type saves only the action.
     */
    public static void onActionWithItem(ItemAction itemaction, FeedItem feeditem)
    {
        AppInfo appinfo = ServiceProvider.getService(AppInfo.class);
        if (appinfo == null)
        {
            return;
        }
        DbHelper dbhelper = appinfo.getDbHelper();
        if (dbhelper == null)
        {
            return;
        }
        if (feeditem != null && feeditem != null)
        {
            switch (itemaction.type)
            {
            default:
                break;

            case 1: // '\001'
            case 3: // '\003'
                // -1 means there is no state to save; only dislike sets a positive value.
                short word0 = -1;
                if ("dislike".equals(itemaction.action))
                {
                    word0 = 9;
                }
                if (word0 > 0)
                {
                    dbhelper.saveItemState(word0, itemaction.time, feeditem);
                }
                break;
            }
        }
        dbhelper.saveItemActionV3(itemaction);
    }

    /**
     * Queues an op-6 row with the action's ids, target type, action name and timestamp;
     * itemaction.item is read without a check.
     */
    public static void saveActionValues(ItemAction itemaction)
    {
        AppInfo appinfo = ServiceProvider.getService(AppInfo.class);
        if (appinfo == null)
        {
            return;
        }
        DbHelper dbhelper = appinfo.getDbHelper();
        if (dbhelper == null)
        {
            return;
        }
        if (itemaction == null)
        {
            return;
        } else
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("ss_op_key", Integer.valueOf(6));
            contentvalues.put("group_id", Long.valueOf(itemaction.item.groupId));
            contentvalues.put("item_id", Long.valueOf(itemaction.item.itemId));
            contentvalues.put("aggr_type",
                    Integer.valueOf(itemaction.item.aggrType));
            contentvalues.put("target_type", Integer.valueOf(itemaction.type));
            contentvalues.put("action", itemaction.action);
            contentvalues.put("timestamp", Long.valueOf(itemaction.time));
            dbhelper.postContentValues(contentvalues);
            return;
        }
    }

    /**
     * Saves state i for the item at time l, then queues an op-3 row. The item_id column carries
     * the group id and group_item_id carries the item id. Actions 18 and 19 also ask AppInfo to
     * refresh the item, and this happens even when no DbHelper is available.
     */
    public static void recordAction(int i, long l, FeedItem feeditem)
    {
        AppInfo appinfo = ServiceProvider.getService(AppInfo.class);
        if (appinfo == null)
        {
            return;
        }
        if (i == 18 || i == 19)
        {
            appinfo.refreshItem(feeditem);
        }
        DbHelper dbhelper = appinfo.getDbHelper();
        if (dbhelper == null)
        {
            return;
        }
        dbhelper.saveItemState(i, l, feeditem);
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("ss_op_key", Integer.valueOf(3));
        contentvalues.put("op_item_type",
                Integer.valueOf(feeditem.itemType.getValue()));
        contentvalues.put("item_id", Long.valueOf(feeditem.groupId));
        contentvalues.put("group_item_id", Long.valueOf(feeditem.itemId));
        contentvalues.put("aggr_type", Integer.valueOf(feeditem.aggrType));
        contentvalues.put("action", Integer.valueOf(i));
        contentvalues.put("timestamp", Long.valueOf(l));
        dbhelper.postContentValues(contentvalues);
    }

    /**
     * Writes up to two rows. An op-1 row with the item's current counts is written when flag is
     * set and i is one of 1, 2, 4, 5, 9 or 10. An op-4 row with action i and time l is written
     * when l is positive. Nothing is written for a null item or one whose type has no table. For
     * example, i = 3 with flag true and l = 0 writes nothing.
     */
    public static void recordCounts(int i, long l, FeedItem feeditem, boolean flag)
    {
        AppInfo appinfo = ServiceProvider.getService(AppInfo.class);
        if (appinfo == null)
        {
            return;
        }
        DbHelper dbhelper = appinfo.getDbHelper();
        if (dbhelper == null)
        {
            return;
        }
        if (feeditem != null)
        {
            if (dbhelper.getTable(feeditem.itemType) == null)
            {
                return;
            }
        } else
        {
            return;
        }
        switch (i)
        {
        // Any other action type forces flag off, so its counts are never written here.
        default:
            flag = false;
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 4: // '\004'
        case 5: // '\005'
        case 9: // '\t'
        case 10: // '\n'
            break;
        }
        if (flag)
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("ss_op_key", Integer.valueOf(1));
            contentvalues.put("op_item_type",
                    Integer.valueOf(feeditem.itemType.getValue()));
            contentvalues.put("item_id", Long.valueOf(feeditem.groupId));
            contentvalues.put("group_item_id", Long.valueOf(feeditem.itemId));
            contentvalues.put("tag", feeditem.tag);
            contentvalues.put("digg_count", Integer.valueOf(feeditem.diggCount));
            contentvalues.put("bury_count", Integer.valueOf(feeditem.buryCount));
            contentvalues.put("comment_count",
                    Integer.valueOf(feeditem.commentCount));
            contentvalues.put("repin_count", Integer.valueOf(feeditem.repinCount));
            dbhelper.postContentValues(contentvalues);
        }
        if (l > 0L)
        {
            ContentValues contentvalues1 = new ContentValues();
            contentvalues1.put("ss_op_key", Integer.valueOf(4));
            contentvalues1.put("op_item_type",
                    Integer.valueOf(feeditem.itemType.getValue()));
            contentvalues1.put("item_id", Long.valueOf(feeditem.groupId));
            contentvalues1.put("group_item_id", Long.valueOf(feeditem.itemId));
            contentvalues1.put("aggr_type", Integer.valueOf(feeditem.aggrType));
            contentvalues1.put("action", Integer.valueOf(i));
            contentvalues1.put("timestamp", Long.valueOf(l));
            dbhelper.postContentValues(contentvalues1);
        }
    }

    @Override
    public final boolean onSettingsUpdated(JSONObject jsonobject)
    {
        boolean flag = false;
        String s = jsonobject.optString("repost_input_hint");
        if (!AppHelpers.equal(s, repostInputHint))
        {
            repostInputHint = s;
            flag = true;
        }
        int i = jsonobject.optInt("impression_policy", -1);
        if (i == impressionPolicy)
        {
            return flag;
        } else
        {
            impressionPolicy = i;
            return true;
        }
    }

    @Override
    public final void onSaveSettings(android.content.SharedPreferences.Editor editor)
    {
        // Only these two settings are written here; the comment hint flags are not.
        editor.putString("repost_input_hint", repostInputHint);
        editor.putInt("impression_policy", impressionPolicy);
    }

    @Override
    public final void onAppStart()
    {
    }

    @Override
    public final void onLogout()
    {
    }

    @Override
    public final void onCollectSettings(boolean flag)
    {
    }

    @Override
    public final void onSettingsFetched()
    {
    }

    @Override
    public final void onLoadSettings(SharedPreferences sharedpreferences)
    {
        // Both flags default to false; commentHintCache starts as a copy of the loaded value.
        commentHintShown = sharedpreferences.getBoolean("comment_hint_showed",
                false);
        commentHintCache = commentHintShown;
        repostInputHint = sharedpreferences.getString("repost_input_hint",
                null);
        impressionPolicy = sharedpreferences.getInt("impression_policy", -1);
    }
}
