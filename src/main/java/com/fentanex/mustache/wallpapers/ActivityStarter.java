package com.fentanex.mustache.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's activities.
 */
public final class ActivityStarter {
  /**
   * Starts the activity that the intent names from the given activity.
   */
  public static void start( Activity from, Intent intent ) {
    from.startActivity( intent );
  }
}
