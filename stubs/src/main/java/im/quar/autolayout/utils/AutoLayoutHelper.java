// Replaces im.quar.autolayout.utils.AutoLayoutHelper (the AutoLayout library; not served by any
// registry): inflates FrameLayout, LinearLayout and RelativeLayout tags as layouts that scale each
// child as it is added (AutoUtils.auto); other tags are left to the platform (null).
package im.quar.autolayout.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AutoLayoutHelper {

    public static View createAutoLayoutView(String name, Context context, AttributeSet attrs) {
        ViewGroup group;
        if ("FrameLayout".equals(name)) {
            group = new FrameLayout(context, attrs);
        } else if ("LinearLayout".equals(name)) {
            group = new LinearLayout(context, attrs);
        } else if ("RelativeLayout".equals(name)) {
            group = new RelativeLayout(context, attrs);
        } else {
            return null;
        }
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                AutoUtils.auto(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return group;
    }
}
