package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's CardView: a plain FrameLayout, drawn with the background its
 * layout gives it.
 */
public class CardView extends FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        // Ignores card attributes such as corner radius, which the support CardView draws.
        super(context, attrs);
    }
}
