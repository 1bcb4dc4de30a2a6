/*
 * Keeps an ordered history of editor steps, oldest first, and answers queries by scanning
 * backwards so that the newest matching step wins. Callers append with add and read with get and
 * size. removeDuplicateTypes collapses the history to one step per class by replacing the list
 * object itself. The list field is public, so anyone who reads it shares it by reference.
 */
package com.ss.android.bling.editor.action;

import java.util.ArrayList;
import java.util.List;

public final class EditorActionList {
    public List<EditorAction> actions;

    public EditorActionList() {
        if (actions == null) {
            actions = new ArrayList<>();
        }
    }

    public EditorActionList(EditorActionList list) {
        if (actions == null) {
            actions = new ArrayList<>();
        } else {
            actions.clear();
        }
        // Copies element references, not the actions, so both lists share the same action objects.
        // A null list argument throws NullPointerException.
        actions.addAll(list.actions);
    }

    public EditorActionList(List<EditorAction> _actions) {
        if (actions == null) {
            actions = new ArrayList<>();
        } else {
            actions.clear();
        }
        actions.addAll(_actions);
    }

    public final void add(EditorAction action) {
        actions.add(action);
    }

    public final EditorAction get(int index) {
        return actions.get(index);
    }

    public final int size() {
        return actions.size();
    }

    /**
     * Returns 0 when no BeautyAction exists, although a stored action may itself hold -1.
     */
    public final int getBeautyLevel() {
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i) instanceof BeautyAction) {
                return ((BeautyAction) actions.get(i)).beautyLevel;
            }
        }
        return 0;
    }

    /**
     * Matches only the exact runtime class, so subclasses are skipped, unlike the instanceof
     * checks in getBeautyLevel and getFilterIndex.
     */
    public final <T extends EditorAction> T findLastByClass(Class<T> cls) {
        if (com.ss.android.common.util.CommonHelpers.isEmpty(actions)){
            return null;
        }
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).getClass().equals(cls)) {
                return cls.cast(actions.get(i));
            }
        }
        return null;
    }

    public final int getFilterIndex() {
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i) instanceof PrettifyAction) {
                return ((PrettifyAction) actions.get(i)).filterIndex;
            }
        }
        return 0;
    }

    /**
     * 删除重复的预览type，保持type-->EditorAction的一一对应性
     * 根据type的时间顺序
     */
    public final void removeDuplicateTypes() {
        if (actions == null || actions.size() == 0) return;

        List<EditorAction> current = new ArrayList<>();
        List<String> currentTypes = new ArrayList<>();
        // Walking from the newest end keeps the latest action of each class, and the result comes
        // out newest first. For example, [Beauty a, Prettify, Beauty b] becomes [Beauty b,
        // Prettify].
        for (int i = actions.size() - 1; i >= 0; i--) {
            EditorAction action = actions.get(i);
            if (!currentTypes.contains(action.getClass().getName())) {
                current.add(action);
                currentTypes.add(action.getClass().getName());
            }
        }
        actions = current;
    }

    public static boolean containsClass(Class[] classes, Class testCls) {
        boolean contains = false;
        for (Class cls : classes) {
            if (cls.equals(testCls)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static boolean isNullOrEmpty(EditorActionList editorActionList) {
        return editorActionList == null || com.ss.android.common.util.CommonHelpers.isEmpty(editorActionList.actions);
    }
}
