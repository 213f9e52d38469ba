/*
 * Each instance starts its own MockWebServer on a free port and sends every request to dispatch,
 * which maps the path onto a file under stubs/feed. The constructor writes the wallpapers.url
 * system property, so the server must exist before the activity is launched, and each caller shuts
 * it down itself. idleUntil is how the tests advance time: it mixes real sleeps, for the app's
 * background threads, with jumps of the main looper's virtual clock.
 */
package com.ixvolix.subtle.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The wallpaper host on 127.0.0.1: serves stubs/feed/, wallpapers.json with ${base} replaced by
 * this server's address, and points the app's wallpapers.url at it. While feedReply is set, the
 * feed is answered with it instead. idleUntil runs the app until a condition holds.
 */
class FeedServer extends Dispatcher {
    final MockWebServer server = new MockWebServer();
    MockResponse feedReply;

    FeedServer() throws IOException {
        server.setDispatcher(this);
        // Port 0 lets the system choose a free port, which server.url then reports.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("wallpapers.url", server.url("/wallpapers.json").toString());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        // The leading slash is dropped, so /dawn.png reads stubs/feed/dawn.png.
        File file = new File("stubs/feed", request.getPath().substring(1));
        // Only the feed itself is overridden. Images are still read from disk.
        if (file.getName().equals("wallpapers.json") && feedReply != null) {
            return feedReply;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                // The trailing slash is stripped, so a stub that writes ${base}/x.png gets a
                // single slash.
                String base = server.url("/").toString().replaceAll("/$", "");
                return new MockResponse().setBody(new String(bytes, StandardCharsets.UTF_8).replace("${base}", base));
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
        } catch (IOException e) {
            // A missing file, or any read failure, is answered with 404.
            return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * Advances the main looper's clock, which Picasso's dispatcher also keeps, while the app's
     * background threads run in real time, until done holds or about 20 seconds have passed.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper 100 ms of virtual time, up to 100 s in all. On timeout the
        // loop returns quietly and leaves the failure to the caller's assertion.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
