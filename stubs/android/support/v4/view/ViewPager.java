package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's ViewPager: the framework's own
 * com.android.internal.widget.ViewPager, with its page change listener and page transformer.
 */
public class ViewPager extends com.android.internal.widget.ViewPager {

    /**
     * Lacks the support ViewPager's constructor that takes only a Context.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
