package com.fentanex.mustache.wallpapers;

/**
 * Receives taps on a photo thumbnail.
 */
public interface PhotoClickListener {
  /**
   * Opens the detail screen of the photo at itemIndex.
   */
  void openDetail( int itemIndex );
}
