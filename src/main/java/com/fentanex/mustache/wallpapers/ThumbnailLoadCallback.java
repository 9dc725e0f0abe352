package com.fentanex.mustache.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows an image that ImageCache has loaded, in the view that waited for it.
 */
public class ThumbnailLoadCallback {
  private final ImageView imageView;
  private final String fileName;

  public ThumbnailLoadCallback( ImageView imageView, String fileName ) {
    this.imageView = imageView;
    this.fileName = fileName;
  }

  /**
   * Sets the image only while the view's tag still names this file: a recycled view that now
   * waits for another file, or has been given a cached image, keeps what it has. The tag is then
   * cleared, since no load is pending.
   */
  public void onLoaded( BitmapDrawable drawable ) {
    if ( fileName.equals( imageView.getTag() ) ) {
      imageView.setImageDrawable( drawable );
      imageView.setTag( null );
    }
  }
}
