package android.support.v4.view.b;

import android.view.animation.PathInterpolator;

/**
 * Stand-in for the support library's fast-out-slow-in interpolator under its short name: the
 * framework's PathInterpolator through the same control points.
 */
public class a_2 extends PathInterpolator {
    public a_2() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
