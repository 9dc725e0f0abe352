package com.fentanex.mustache.wallpapers;

import android.os.Build;

/**
 * What the device allows, read from android.os.Build so that it can be asked without a Context.
 */
public final class DeviceCapabilities {
  /**
   * Returns whether apps are kept from setting the wallpaper: Amazon's Kindle Fire devices offer
   * no wallpaper to set.
   */
  public static boolean isWallpaperDisabled() {
    return "Amazon".equalsIgnoreCase( Build.MANUFACTURER );
  }
}
