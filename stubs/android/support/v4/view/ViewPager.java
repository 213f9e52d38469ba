package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's ViewPager: hands the work on to the framework's own
 * com.android.internal.widget.ViewPager. e is the page change listener, f the page transformer.
 */
public class ViewPager extends com.android.internal.widget.ViewPager {

    public interface e {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);
    }

    public interface f {
        void a(View page, float position);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(boolean reverseDrawingOrder, final f transformer) {
        setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.a(page, position);
            }
        });
    }

    public void a(final e listener) {
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.a(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.b(state);
            }
        });
    }
}
