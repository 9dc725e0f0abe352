package com.fentanex.mustache.wallpapers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Chooses the grid mode for the screen.
 */
public final class GridSizer {
  /**
   * Returns the grid mode: the screen's size class, one of Configuration.SCREENLAYOUT_SIZE_SMALL,
   * _NORMAL, _LARGE and _XLARGE.
   */
  public static int getGridMode( Context context ) {
    return context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
  }
}
