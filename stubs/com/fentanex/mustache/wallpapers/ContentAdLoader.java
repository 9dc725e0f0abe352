package com.fentanex.mustache.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network that would fill the content ad slot: it loads and shows no ad, and
 * leaves the slot empty.
 */
public final class ContentAdLoader {
  /**
   * Would load a content ad into the layout; the stand-in does nothing.
   */
  public static void load( Activity activity, LinearLayout layout ) {
  }
}
