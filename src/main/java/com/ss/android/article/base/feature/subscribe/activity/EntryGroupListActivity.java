/*
 * Shows subscribable accounts as one flat list of group headers, each followed by its accounts,
 * and opens a tapped account's profile page. init registers with the shared SubscribeManager,
 * shows whatever groups its store already holds and then starts the store's load. onSubscribeEvent
 * rebuilds the rows on each groups event and each group-accounts event, starting a load thread for
 * every group still without accounts. onDestroy unregisters the listener and releases the avatar
 * loader, so the store stops calling back into a finished page.
 */
package com.ss.android.article.base.feature.subscribe.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.subscribe.model.AvatarOptions;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.article.base.feature.subscribe.sync.EntryGroupLoadThread;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.image.ImageLoader;
import com.ss.android.image.ImageManager;
import com.ss.android.newmedia.activity.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The page to add subscriptions (the subscription page's "add more", the scheme's add_entry): the
 * groups of accounts the subscribe store loads (cached, then from the server), each with its
 * accounts; an account opens its profile page, where it is subscribed.
 */
public class EntryGroupListActivity extends BaseTitleActivity implements SubscribeManager.SubscribeListener {
    private GroupAdapter adapter;
    private SubscribeManager subscribeManager;

    @Override
    public int getLayout() {
        return R.layout.entry_group_list_activity;
    }

    @Override
    public void init() {
        super.init();
        ListView listView = (ListView) findViewById(R.id.entry_group_list);
        adapter = new GroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers are disabled by isEnabled, so taps normally reach only accounts; the
                // instanceof check still keeps a header row from being cast.
                Object item = adapter.getItem(position);
                if (item instanceof EntryItem) {
                    // Opens the account's profile by its mId, tagging the visit with the add_entry
                    // source.
                    PgcActivity.startProfileDefault(EntryGroupListActivity.this, ((EntryItem) item).mId, "add_entry");
                }
            }
        });
        subscribeManager = SubscribeManager.getInstance();
        // Registered before the load starts, so an event the load sends, even a synchronous one,
        // reaches this page.
        subscribeManager.addListener(this);
        // Shows the groups the store already holds at once, before the load below replaces them.
        adapter.setGroups(subscribeManager.store.groups);
        subscribeManager.store.loadEntryGroups();
    }

    @Override
    public void onSubscribeEvent(SubscribeEvent event) {
        // type 2: the groups were loaded (from the cache without their accounts: each such group's
        // accounts come from the cache as a type 4 event)
        if (event != null && event.type == 2 && adapter != null) {
            // Every group that arrives without accounts gets its own load thread to fetch them.
            for (EntryGroup group : subscribeManager.store.groups) {
                if (group.entries.isEmpty()) {
                    new EntryGroupLoadThread(subscribeManager.store, group.id).start();
                }
            }
            adapter.setGroups(subscribeManager.store.groups);
        } else if (event != null && event.type == 4 && adapter != null) {
            for (EntryGroup group : subscribeManager.store.groups) {
                // Accounts are added only to the matching group and only while it is still empty,
                // so a repeated event does not add them twice: group 7 empty and an event with
                // extra 7 and three accounts leaves it with three, and a second such event is
                // ignored.
                if (group.id == event.extra && group.entries.isEmpty()) {
                    group.entries.addAll((List<EntryItem>) event.data);
                }
            }
            adapter.setGroups(subscribeManager.store.groups);
        }
    }

    @Override
    public void onDestroy() {
        if (subscribeManager != null) {
            subscribeManager.removeListener(this);
        }
        if (adapter != null) {
            adapter.avatarLoader.release();
        }
        super.onDestroy();
    }

    /** The rows: a group's name, then its accounts. */
    static final class GroupAdapter extends BaseAdapter {
        /**
         * Groups and accounts interleaved in display order: group A with two accounts and B with
         * one give [A, a1, a2, B, b1], so getCount is 5.
         */
        private final List<Object> rows = new ArrayList<Object>();
        final ImageLoader avatarLoader;

        GroupAdapter(Context context) {
            // Avatar size, corner radius and stroke width come from dimension resources; the same
            // size goes to the loader and to AvatarOptions, which rounds each avatar to it.
            int size = context.getResources().getDimensionPixelSize(R.dimen.subscribe_avatar_list_size);
            int corner = context.getResources().getDimensionPixelSize(R.dimen.subscribe_avatar_list_corner);
            int stroke = context.getResources().getDimensionPixelSize(R.dimen.subscribe_avatar_stroke);
            avatarLoader = new ImageLoader(R.drawable.user_subscribe, new TaskInfo(), new ImageManager(context), size,
                    new AvatarOptions(size, corner, stroke));
        }

        void setGroups(List<EntryGroup> groups) {
            // Clears first, so each call replaces the rows rather than appending; the rows refer
            // to the store's group and account objects.
            rows.clear();
            for (EntryGroup group : groups) {
                rows.add(group);
                rows.addAll(group.entries);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id does not follow its account when setGroups
            // shifts the rows.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 for a header and 1 for an account; with two view types the list recycles a
            // convertView only into a row of the same type, which keeps the casts in getView
            // valid.
            return rows.get(position) instanceof EntryGroup ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (row instanceof EntryGroup) {
                TextView view = (TextView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.entry_group_header, parent, false));
                view.setText(((EntryGroup) row).name);
                return view;
            }
            View view = convertView != null ? convertView : inflater.inflate(R.layout.subscribe_entry_item, parent, false);
            EntryItem item = (EntryItem) row;
            // The shared avatar loader fills this row's icon from the account's icon URL.
            avatarLoader.load((ImageView) view.findViewById(R.id.icon), item.mIconUrl);
            ((TextView) view.findViewById(R.id.entry_name)).setText(item.mName);
            ((TextView) view.findViewById(R.id.description)).setText(item.mDescription);
            ((TextView) view.findViewById(R.id.last_time)).setText("");
            return view;
        }
    }
}
