/*
 * Tests DbHelper's item-action store (save, read pending since a time, confirm) on an in-memory
 * SQLite database. MemoryDbHelper supplies that database with the item_action_v3 table already
 * created. The test polls through waitForActions, because saved rows show up in the pending list
 * only after a delay. Duplicate saves of one action on one item update a single row, and a save
 * with target type 0 is not stored.
 */
package com.ss.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.ss.android.model.ItemAction;
import com.ss.android.model.ItemKey;
import com.ss.android.model.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * DbHelper with openDatabase returning a fresh in-memory database and getTable returning null
     * for every type.
     */
    static final class MemoryDbHelper extends DbHelper {
        MemoryDbHelper(Context context) {
            super(context);
        }

        @Override
        public SQLiteDatabase openDatabase(Context context) {
            // SQLiteDatabase.create(null) opens a memory-only database, so each helper starts
            // empty. The table must be created here because nothing else in the shown code creates
            // it.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE item_action_v3 (group_id INTEGER, item_id INTEGER, aggr_type INTEGER,"
                    + " target_type INTEGER, action TEXT, timestamp INTEGER, extra_data TEXT)");
            return db;
        }

        @Override
        public ItemTable getTable(ItemType type) {
            return null;
        }
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s). It returns the last read even if the count
     * never matched, so the caller's size assertion reports the real count.
     */
    private static List<ItemAction> waitForActions(DbHelper helper, int count) throws InterruptedException {
        List<ItemAction> actions = null;
        for (int i = 0; i < 100; i++) {
            actions = helper.getPendingItemActionsV3(0);
            if (actions != null && actions.size() == count) {
                break;
            }
            Thread.sleep(20);
        }
        return actions;
    }

    @Test
    public void itemActionIsWrittenUpsertedReadAndConfirmed() throws Exception {
        DbHelper helper = new MemoryDbHelper(RuntimeEnvironment.getApplication());
        ItemKey key = new ItemKey(5L, 6L, 1);
        helper.saveItemActionV3(new ItemAction("digg", key, 1, 1000L, "{\"extra\":\"first\"}"));
        // the same action on the same item again replaces time and extra data of the stored row
        helper.saveItemActionV3(new ItemAction("digg", key, 1, 2000L, "{\"extra\":\"second\"}"));
        helper.saveItemActionV3(new ItemAction("bury", key, 1, 3000L, null));

        // Three saves give two rows: the second digg replaced the first, and the bury is a row of
        // its own, read after the digg.
        List<ItemAction> actions = waitForActions(helper, 2);
        assertEquals(2, actions.size());
        ItemAction digg = actions.get(0);
        assertEquals("digg", digg.action);
        assertEquals(5L, digg.item.groupId);
        assertEquals(6L, digg.item.itemId);
        assertEquals(1, digg.type);
        assertEquals(2000L, digg.time);
        // The stored extra JSON {"extra":"second"} reads back as the string "second".
        assertEquals("second", digg.extra);
        assertEquals("bury", actions.get(1).action);

        // only rows newer than the given time are read
        assertEquals(1, helper.getPendingItemActionsV3(2000L).size());

        // Confirming the rows just read removes them from the pending list.
        helper.confirmPendingItemActionsV3(actions);
        assertTrue(helper.getPendingItemActionsV3(0).isEmpty());
    }

    @Test
    public void invalidActionIsNotStored() throws Exception {
        DbHelper helper = new MemoryDbHelper(RuntimeEnvironment.getApplication());
        // no target type: dropped by the writer
        helper.saveItemActionV3(new ItemAction("digg", new ItemKey(5L, 6L, 1), 0, 1000L, null));
        // Target type 2 is accepted, so only group 7's row arrives.
        helper.saveItemActionV3(new ItemAction("bury", new ItemKey(7L, 8L, 1), 2, 1000L, null));
        List<ItemAction> actions = waitForActions(helper, 1);
        assertEquals(1, actions.size());
        assertEquals(7L, actions.get(0).item.groupId);
    }
}
