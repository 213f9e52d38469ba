package android.app.wallpaper;

/**
 * Stand-in for the SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow names and that
 * android-all 15 lacks: without it every WallpaperManager call fails under Robolectric. Empty.
 */
public class WallpaperDescription {
}
