package com.fentanex.mustache.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Ways the system offers to set the wallpaper, read from android.os.Build and plain intents.
 */
public final class WallpaperSupport {
  /**
   * Returns whether the system's "Set as" (ACTION_ATTACH_DATA) chooser can set an image as
   * wallpaper, as it can from Eclair on.
   */
  public static boolean hasSetAsSupport() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
  }

  /**
   * Returns whether a wallpaper picker answers ACTION_SET_WALLPAPER, as one does from Eclair MR1
   * on.
   */
  public static boolean hasWallpaperHandler() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
  }

  /**
   * Lets the user pick the wallpaper in the system's wallpaper picker.
   */
  public static void openWallpaperHandler( Context context ) {
    Intent pickerIntent = Intent.createChooser( new Intent( Intent.ACTION_SET_WALLPAPER ), null );
    pickerIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    context.startActivity( pickerIntent );
  }
}
