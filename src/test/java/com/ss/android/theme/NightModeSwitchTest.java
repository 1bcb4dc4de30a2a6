/*
 * Turns night mode on and off through NightModeHelper and checks everything that reads the mode.
 * That covers the event posted on the bus under DialogFactory.EVENT_TYPE,
 * DialogFactory.isNightMode, NightModeManager.isEnabled, NightModeSetting.isNightMode, and the
 * background colour applyNightMode gives a view. The @After method switches back to day because
 * the mode outlives a test.
 */
package com.ss.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NightModeSwitchTest {

    @After
    public void backToDay() {
        NightModeHelper.setNightMode(false);
    }

    @Test
    public void switchingNightModeChangesWhatViewsAndDialogsShow() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        assertFalse(DialogFactory.isNightMode());
        final List<Object> posted = new ArrayList<>();
        // the bus holds its listeners weakly: the test keeps its own until it is done with it
        ActionCallback listener = new ActionCallback() {
            @Override
            public Object onCallback(Object... args) {
                // The first argument of the posted event is the new mode.
                posted.add(args[0]);
                return null;
            }
        };
        EventBus.register(DialogFactory.EVENT_TYPE, listener);

        // setNightMode returns true only when the mode actually changes; the repeated call returns
        // false and posts nothing, which is why exactly one event is expected.
        assertTrue(NightModeHelper.setNightMode(true));
        assertFalse(NightModeHelper.setNightMode(true));
        assertEquals(1, posted.size());
        assertEquals(Boolean.TRUE, posted.get(0));
        // Unregistering after the checks ends the listener's use, as the comment above requires.
        EventBus.unregister(DialogFactory.EVENT_TYPE, listener);
        assertTrue(DialogFactory.isNightMode());
        assertTrue(NightModeManager.isEnabled());
        NightModeHelper.applyNightMode(view);
        // The cast requires applyNightMode to set a plain colour background; its colour must equal
        // the night colour from resources.
        assertEquals(context.getResources().getColor(R.color.theme_background_night),
                ((ColorDrawable) view.getBackground()).getColor());

        // Turning the mode off must also reset the stored setting, and the same view is repainted
        // with the day colour.
        NightModeHelper.setNightMode(false);
        assertFalse(NightModeSetting.isNightMode());
        NightModeHelper.applyNightMode(view);
        assertEquals(context.getResources().getColor(R.color.theme_background_day),
                ((ColorDrawable) view.getBackground()).getColor());
    }
}
