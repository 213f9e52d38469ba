/*
 * A text view whose only added behaviour is a pulse: playAnimation snaps it to 80% scale and
 * animates it back to full size over 300 ms.
 */
package com.ixvolix.subtle.wallpaper.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The donate icon: a view that pulses when playAnimation() is called.
 */
public class SparkButton extends TextView {

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
