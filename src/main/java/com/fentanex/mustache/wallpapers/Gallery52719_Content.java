package com.fentanex.mustache.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * This class implements an activity which displays one photo of the gallery, the one whose
 * index the int extra "index_position" gives.
 */
public class Gallery52719_Content extends AndromoActivity {
  /**
   * ActionBar parent/up-navigation utility.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString( R.string.Gallery52719_activity_title );
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Detail";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Returns the class names of the gallery, this screen's parent.
   */
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray( R.array.activity_000_classes );
  }

  /**
   * Returns true, since this class is a detail implementation.
   */
  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable( this, "material" );
  }

  @Override
  protected void setContentView() {
    setContentView( R.layout.photo_detail_main );
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Shows the photo, from the asset folder and in the order that Gallery52719 uses.
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setToolbarTitle( R.string.Gallery52719_activity_title );

    int position = getIntent().getIntExtra( "index_position", 0 );
    String fileName = "Gallery52719/gallery_427217_279075_52719/"
        + getResources().getStringArray( R.array.Gallery52719_photo_files )[ position ];
    ImageView photo = (ImageView) findViewById( R.id.photo );
    photo.setTag( fileName );
    BitmapDrawable drawable = ImageCache.getInstance( this ).getBitmap( fileName,
        new ThumbnailLoadCallback( photo, fileName ) );
    if ( drawable != null ) {
      photo.setImageDrawable( drawable );
      photo.setTag( null );
    }
  }
}
