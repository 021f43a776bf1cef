package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * its method signatures, and SDK 35 lacks it, so WallpaperManager cannot load without it.
 */
public final class WallpaperDescription {
}
