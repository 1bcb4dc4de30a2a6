// Replaces cn.bingoogolapple.bgabanner.BGAViewPager (the BGABanner library; not served by any
// registry): the banner's ViewPager; its nested interface a is what the callers keep under that
// name: a() and b() give the lists of file paths a cache holds for upload.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

public class BGAViewPager extends ViewPager {

    public interface a {
        List<String> a();

        List<String> b();
    }

    public BGAViewPager(Context context) {
        super(context);
    }

    public BGAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
