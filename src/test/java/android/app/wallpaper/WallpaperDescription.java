package android.app.wallpaper;

/**
 * Test helper: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which SDK 35
 * lacks, so WallpaperManager could not load under Robolectric on SDK 35 without it.
 */
public final class WallpaperDescription {
}
