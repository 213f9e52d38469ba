package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

/**
 * Stand-in for the support library's FastOutSlowInInterpolator: the framework's PathInterpolator
 * through the same control points.
 */
public class FastOutSlowInInterpolator extends PathInterpolator {
    public FastOutSlowInInterpolator() {
        // The support class reads this curve from a lookup table.
        super(0.4f, 0f, 0.2f, 1f);
    }
}
