/*
 * For the host, not the app: Robolectric 4.18.1's ShadowWallpaperManager names this class of
 * Android 16 in a method, and SDK 35's android-all lacks it, so WallpaperManager could not load
 * under Robolectric. An empty class of that name lets the shadow load; nothing calls it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
