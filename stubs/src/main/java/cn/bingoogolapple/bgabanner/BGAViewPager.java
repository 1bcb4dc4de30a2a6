// Replaces cn.bingoogolapple.bgabanner.BGAViewPager (the BGABanner library; not served by any
// registry): the banner's ViewPager; its nested interface a is what several of the app's own
// listener types are kept under by their callers (none of them calls a member of it).
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class BGAViewPager extends ViewPager {

    public interface a {
    }

    public BGAViewPager(Context context) {
        super(context);
    }

    public BGAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
