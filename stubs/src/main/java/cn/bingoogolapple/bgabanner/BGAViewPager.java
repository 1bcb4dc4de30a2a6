// Replaces cn.bingoogolapple.bgabanner.BGAViewPager (the BGABanner library; not served by any
// registry): the banner's ViewPager; its nested interface a is a name the obfuscator gave to
// several of the app's own listener types. Those that use shows have types of their own now; only
// SplashActivity's bannerCallbackRef, which nothing reads or sets, still holds it (no member called).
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
