/*
 * Device stand-in, under Robolectric only: Robolectric 4.18.1's ShadowWallpaperManager names this
 * Android 16 class in its fields and methods, which the SDK 35 framework jar lacks, so
 * WallpaperManager (LockActivity's wallpaper) could not load at all. Nothing calls its members.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
