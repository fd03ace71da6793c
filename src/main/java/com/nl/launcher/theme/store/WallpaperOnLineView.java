package com.nl.launcher.theme.store;

/**
 * Holds the broadcast sent when a newer online wallpaper config was saved.
 */
public class WallpaperOnLineView {
    public static String ACTION_WALLPAPER_ONLINE = "action_wallpaper_online";
}
