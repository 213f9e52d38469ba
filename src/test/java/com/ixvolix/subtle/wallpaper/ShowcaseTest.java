/*
 * Covers the wallpaper showcase end to end: the feed fetched from FeedServer, the cards built from
 * it, the error frame with its retry button, the background colour that follows the pager, and
 * setting a wallpaper from a card. serveFeed starts a fresh FeedServer for each test, and stopFeed
 * shuts it down. start() launches the activity and waits until either cards or the error frame
 * appear. Network state is faked by replacing the ConnectivityManager's Wi-Fi entry. feedReply
 * swaps in a reply for the feed, while images are still served from stubs/feed.
 */
package com.ixvolix.subtle.wallpaper;

import static com.ixvolix.subtle.wallpaper.FeedServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

/**
 * The feed, the cards and setting a wallpaper, through HomeActivity with the feed served on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {
    private FeedServer feed;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private ViewGroup pager;

    @Before
    public void serveFeed() throws Exception {
        feed = new FeedServer();
    }

    @After
    public void stopFeed() throws Exception {
        feed.server.shutdown();
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.showcase_viewpager);
        // Either outcome ends the wait, so tests that expect an error start the same way as the
        // others.
        idleUntil(() -> pager.getChildCount() > 0 || errorShown());
    }

    private boolean errorShown() {
        return activity.findViewById(R.id.error_frame).getVisibility() == View.VISIBLE;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int background() {
        return ((ColorDrawable) activity.findViewById(R.id.main).getBackground()).getColor();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument is the connected flag that getNetworkInfo(TYPE_WIFI).isConnected()
        // then reports. The entry is always marked available.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private void touch(int action, float x) {
        // Each event is a new single-pointer event at y=200 with downTime 0. Only x varies, so a
        // sequence of moves reads as a horizontal drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200, 0));
    }

    @Test
    public void feedLoadsOneCardPerUnlockedWallpaper() throws Exception {
        start();
        // Thumbnails load after the cards exist, so the test also waits for the first image.
        idleUntil(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.wallpaper_image)).getDrawable() != null);

        assertEquals(2, pager.getChildCount());
        View first = pager.getChildAt(0);
        assertEquals("Dawn", text(first, R.id.title));
        assertEquals("by Ada", text(first, R.id.subtitle));
        assertNotNull(((ImageView) first.findViewById(R.id.wallpaper_image)).getDrawable());
        assertEquals("Dusk", text(pager.getChildAt(1), R.id.title));
        assertEquals("by Noor", text(pager.getChildAt(1), R.id.subtitle));
        // Before any drag, the background has the first card's colour.
        assertEquals(Color.parseColor("#F4B183"), background());
    }

    private void assertError(int message) throws InterruptedException {
        String expected = activity.getString(message);
        View root = activity.getWindow().getDecorView();
        // The frame may already show the previous message, so the wait is for this exact text.
        idleUntil(() -> errorShown() && text(root, R.id.error_text_view).equals(expected));
        assertTrue(errorShown());
        assertEquals(expected, text(root, R.id.error_text_view));
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void failedLoadsShowTheErrorAndRetryLoads() throws Exception {
        feed.feedReply = new MockResponse().setResponseCode(500);
        setWifi(true);
        start();
        assertError(R.string.could_not_load_wallpapers);

        // With Wi-Fi off, a feed that lacks the wallpapers array is reported as no internet rather
        // than as a load error.
        feed.feedReply = new MockResponse().setBody("{\"other\": []}");
        setWifi(false);
        activity.findViewById(R.id.retry).performClick();
        assertError(R.string.no_internet);

        // Unparseable JSON while on Wi-Fi is a load error.
        feed.feedReply = new MockResponse().setBody("not json");
        setWifi(true);
        activity.findViewById(R.id.retry).performClick();
        assertError(R.string.could_not_load_wallpapers);

        // A feed whose only entry is locked gives no cards and, while offline, also reports no
        // internet.
        feed.feedReply = new MockResponse().setBody("{\"wallpapers\": [{\"title\": \"Moss\", \"locked\": true}]}");
        setWifi(false);
        activity.findViewById(R.id.retry).performClick();
        assertError(R.string.no_internet);

        // Wi-Fi is still off here, yet the stub feed loads, so connectivity only chooses the
        // message when loading fails.
        feed.feedReply = null;
        activity.findViewById(R.id.retry).performClick();
        idleUntil(() -> pager.getChildCount() == 2);
        assertEquals("Dawn", text(pager.getChildAt(0), R.id.title));
    }

    @Test
    public void draggingBlendsTheBackgroundAndSettlingTakesTheNextColour() throws Exception {
        start();
        int dawn = Color.parseColor("#F4B183");
        int dusk = Color.parseColor("#8FAADC");

        // Dragging left from x=250 to 150 in 10-pixel steps moves partway toward the second card
        // without reaching it.
        touch(MotionEvent.ACTION_DOWN, 250);
        for (int x = 240; x >= 150; x -= 10) {
            touch(MotionEvent.ACTION_MOVE, x);
        }
        int blend = background();
        assertNotEquals(dawn, blend);
        assertNotEquals(dusk, blend);
        // Red falls from Dawn's 244 toward Dusk's 143, so any blend has red strictly between the
        // two.
        assertTrue(Color.red(blend) < Color.red(dawn) && Color.red(blend) > Color.red(dusk));

        // Releasing after a drag of this length is expected to settle on the second card.
        touch(MotionEvent.ACTION_UP, 150);
        // No frames are drawn under Robolectric, so the settling scroll is stepped as a frame would.
        idleUntil(() -> {
            pager.computeScroll();
            return background() == dusk;
        });
        assertEquals(dusk, background());
    }

    @Test
    public void setWallpaperDownloadsTheFullImageOnWifiOnly() throws Exception {
        String base = feed.server.url("/").toString();
        // Only the first entry has a background colour, and no entry has a showcaseUrl, so no
        // thumbnails are fetched. The middle entry's image is expected to fail to download.
        feed.feedReply = new MockResponse().setBody("{\"wallpapers\": ["
                + "{\"title\": \"Dawn\", \"url\": \"" + base + "dawn.png\", \"backgroundColor\": \"#F4B183\"},"
                + "{\"title\": \"Gone\", \"url\": \"" + base + "gone.png\"},"
                + "{\"title\": \"Dusk\", \"url\": \"" + base + "dusk.png\"}]}");
        start();
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        View card = pager.getChildAt(0);

        setWifi(false);
        card.findViewById(R.id.button_wallpaper).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The real sleep gives any download a chance to start, and the idle lets its result come
        // back. Neither should happen offline.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The feed is the only request so far, which proves the offline click fetched nothing.
        assertEquals(1, feed.server.getRequestCount());

        setWifi(true);
        card.findViewById(R.id.button_wallpaper).performClick();
        // The label changes as soon as the download starts, and it reverts once the result toast
        // appears.
        assertEquals(activity.getString(R.string.setting_wallpaper), text(card, R.id.button_wallpaper));
        String success = activity.getString(R.string.success_wallpaper_set);
        idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        // The system wallpaper must now be the downloaded image, checked by its height.
        assertEquals(160, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
        assertEquals(activity.getString(R.string.set_wallpaper), text(card, R.id.button_wallpaper));

        View gone = pager.getChildAt(1);
        gone.findViewById(R.id.button_wallpaper).performClick();
        String failed = activity.getString(R.string.error_bitmap_fetch);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.set_wallpaper), text(gone, R.id.button_wallpaper));
        // After a failure the button keeps its click listener, so it can be tried again.
        assertTrue(gone.findViewById(R.id.button_wallpaper).hasOnClickListeners());

        // Leaving while downloads run: the image that arrives is still set, the failure shows nothing.
        int id = manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        // Dusk's download and a second Gone download are started, and the activity is paused,
        // stopped and destroyed before either finishes.
        pager.getChildAt(2).findViewById(R.id.button_wallpaper).performClick();
        gone.findViewById(R.id.button_wallpaper).performClick();
        controller.pause().stop().destroy();
        // The wallpaper id changes only when a new image is set, so this waits for Dusk to arrive
        // after destroy.
        idleUntil(() -> manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) != id);
        assertNotEquals(id, manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
        // The sleep and idle let Gone's failure complete with the activity gone, so an exception
        // in its callback would fail the test.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
