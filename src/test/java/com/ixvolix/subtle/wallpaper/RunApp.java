/*
 * Runs like a program rather than a check: it asserts nothing and reports through standard output.
 * It fills the billing catalogue with three SKUs and starts the feed server before building the
 * activity. It waits until either cards or the error frame appear, waits about one more second,
 * and then prints each card's title and subtitle, prints the error text if shown, and saves a PNG
 * of the decor view. NATIVE graphics mode makes Robolectric actually render, so the screenshot
 * holds real pixels.
 */
package com.ixvolix.subtle.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvolix.subtle.wallpaper.billing.IabHelper;
import com.ixvolix.subtle.wallpaper.billing.SkuDetails;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: serves the feed on 127.0.0.1, launches HomeActivity under Robolectric, prints the
 * cards or the error and writes target/screen.png. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        FeedServer feed = new FeedServer();
        IabHelper.catalogue.put("1", new SkuDetails("1", "$1.00", "A coffee"));
        IabHelper.catalogue.put("5", new SkuDetails("5", "$5.00", "A lunch"));
        IabHelper.catalogue.put("10", new SkuDetails("10", "$10.00", "A dinner"));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ViewGroup pager = root.findViewById(R.id.showcase_viewpager);
        // Either outcome ends the wait. If neither arrives within the limit, the run still prints
        // and captures whatever is on screen.
        FeedServer.idleUntil(() -> pager.getChildCount() > 0 || visible(root.findViewById(R.id.error_frame)));
        // Lets the thumbnails arrive and the animations end before the screenshot.
        long end = System.currentTimeMillis() + 1000;
        // end is a fixed wall-clock deadline, so this spins for about a real second while the
        // looper keeps advancing.
        FeedServer.idleUntil(() -> System.currentTimeMillis() > end);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            System.out.println("Card: " + ((TextView) card.findViewById(R.id.title)).getText() + ", "
                    + ((TextView) card.findViewById(R.id.subtitle)).getText());
        }
        if (visible(root.findViewById(R.id.error_frame))) {
            System.out.println("Error: " + ((TextView) root.findViewById(R.id.error_text_view)).getText());
        }

        // The bitmap takes the decor view's laid-out size, and draw paints the whole window
        // hierarchy into it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The output path is relative to the working directory, and the stream is closed even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        feed.server.shutdown();
    }

    private static boolean visible(View view) {
        // A missing view counts as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
