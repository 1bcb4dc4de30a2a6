/*
 * A mutable holder whose list starts empty; callers add one entry per action, and the list object
 * itself never changes.
 */
package com.ss.android.account.task;

import com.ss.android.account.model.ActionData;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a batch of item actions (message 1033), one ActionData each.
 */
public final class ActionDataBatch {
    public final List<ActionData> actionDataList = new ArrayList<>();
}
