package com.fentanex.mustache.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements an activity which displays a grid consisting of thumbnails
 * generated from a set of images.
 */
@SuppressWarnings("UnusedDeclaration")
public class Gallery52719 extends AndromoActivity implements PhotoClickListener {
  /**
   * The grid mode, looked up on creation.
   */
  @SuppressWarnings("FieldCanBeLocal")
  int gridMode = -1;

  /**
   * Not used by this activity.
   */
  private int savedGridMode = -1;

  /**
   * RecyclerView and its LayoutManager and Adapter.
   */
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  ThumbnailAdapter thumbnailAdapter;

  /**
   * Request code used for requesting export-to-file permission.
   */
  int permissionRequestCode;

  /**
   * The item whose wallpaper will be set once permissions are properly granted.
   */
  private int pendingItemId;



  /**
   * Copies the asset specified by position into the Mustache Wallpapers folder in Pictures.
   */
  private Uri exportToPictures( int position, boolean isWallpaper ) {
    File wallpaperFile = null;
    String wallpaperPath = assetPath( position );
    if ( wallpaperPath != "" ) {
      Uri assetImage = Uri.parse( wallpaperPath );
      if ( assetImage != null ) {
        String assetFileName = assetImage.getLastPathSegment();
        String wallpaperName = assetFileName;
        // The extension keeps its leading dot, so "abc.png" gives ".png".
        int extensionStart = assetFileName.lastIndexOf( "." );
        String wallpaperExtension = assetFileName.substring( extensionStart );
        // Wallpaper exports are always named "wallpaper" but keep the asset's extension. For
        // example, "abc.png" becomes "wallpaper.png", and repeated exports become
        // "wallpaper1.png", "wallpaper2.png" and so on.
        if ( isWallpaper ) {
          if ( assetFileName != null && !"".equals( assetFileName ) ) {
            extensionStart = assetFileName.lastIndexOf( "." );
            wallpaperExtension = assetFileName.substring( extensionStart );
          } else {
            wallpaperExtension = ".jpg";
          }
          wallpaperName = "wallpaper";
        } else if ( assetFileName == null || "".equals( assetFileName ) ) {
          wallpaperName = "image";
          wallpaperExtension = ".jpg";
        }

        File directory;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
          directory = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),
              File.separator + "Mustache Wallpapers" );
        } else {
          directory = new File( Environment.getExternalStorageDirectory() + File.separator
              + "Pictures" + File.separator + "Mustache Wallpapers" );
        }

        // The folder is created before uniqueFilePath so that its existence checks run against the
        // real directory.
        if ( !directory.exists() ) {
          directory.mkdirs();
        }
        String exportPath = directory.getAbsolutePath();
        if ( exportPath != null ) {
          exportPath = uniqueFilePath( exportPath, wallpaperName, wallpaperExtension );
        }
        Uri wallpaperUri;
        if ( exportPath != null ) {
          wallpaperUri = Uri.parse( exportPath );
          if ( wallpaperUri != null ) {
            wallpaperFile = new File( wallpaperUri.getPath() );
          }
        } else {
          wallpaperUri = null;
        }

        if ( wallpaperFile != null ) {
          AssetFileDescriptor assetSource;
          try {
            assetSource = getResources().getAssets().openFd( wallpaperPath );
            copyAsset( assetSource, wallpaperFile );
            // The scan request is sent only after the copy has completed, so the scanner indexes
            // the full file. An IOException skips it.
            Intent scanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri );
            sendBroadcast( scanIntent );
          } catch ( IOException e ) {
            e.printStackTrace();
            // A partial copy is removed, so the caller finds no file to register or offer.
            wallpaperFile.delete();
          }
        }
        // The URI of the target file is returned even when the copy threw. That exception is only
        // logged here, and the file no longer exists.
        return wallpaperUri;
      }
    }
    return null;
  }

  /**
   * Returns the unused file name consisting of a base name, an extension, and
   * potentially an integer index for uniqueness.
   */
  private static String uniqueFilePath( String parent, String baseName, String extension ) {
    String newName = baseName + extension;
    File test = new File( parent, newName );
    int index = 0;
    // The index starts at 1 and counts up until a name is free. For example: wallpaper.jpg,
    // wallpaper1.jpg, wallpaper2.jpg.
    while ( test.exists() ) {
      index++;
      newName = baseName + index + extension;
      test = new File( parent, newName );
    }
    return "file://" + parent + File.separator + newName;
  }

  private static void copyAsset( AssetFileDescriptor src, File dest )
      throws IOException {
    InputStream is = null;
    OutputStream os = null;
    byte[] buf;
    try {
      buf = new byte[ 8192 ];
      is = new BufferedInputStream( src.createInputStream() );
      os = new BufferedOutputStream( new FileOutputStream( dest ) );
      int bytesRead;
      // read returns -1 at end of stream, and only the bytes actually read are written.
      while ( ( bytesRead = is.read( buf ) ) != -1 ) {
        os.write( buf, 0, bytesRead );
      }
    } catch ( IOException e ) {
      e.printStackTrace();
      // The exception is rethrown so that exportToPictures skips the media scan broadcast.
      throw e;
    } finally {
      // Close both streams.
      try {
        if ( is != null ) {
          is.close();
        }
        if ( os != null ) {
          // Closing the buffered output stream flushes its remaining bytes, so the file is
          // complete only after this call.
          os.close();
        }
      } catch ( IOException e ) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Returns the full asset path.
   */
  private String assetPath( int position ) {
    String relativePath;
    // The asset folder prefix must stay in step with the one used by
    // ThumbnailAdapter.onBindViewHolder.
    String linkDir = "Gallery52719/gallery_427217_279075_52719/";
    String[] filenameArray = getResources()
        .getStringArray( R.array.Gallery52719_photo_files );
    // An empty entry yields "", which every caller treats as nothing to export, share or set.
    if ( filenameArray[ position ] != "" ) {
      relativePath = linkDir + filenameArray[ position ];
    } else {
      relativePath = "";
    }
    return relativePath;
  }

  /**
   * Import the specified item's image into the Mustache Wallpapers folder and then
   * set it as the wallpaper using the best available method.
   */
  private void applyWallpaper( int position ) {
    Uri assetImage = null;

    if ( wallpaperEnabled ) {
      // Before Gingerbread, and with no Set As support, the asset stream goes straight to
      // WallpaperManager. No file is exported and no MediaStore entry is created.
      if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.hasSetAsSupport() ) {
        String wallpaperPath = assetPath( position );
        if ( wallpaperPath != "" ) {
          try {
            // The flag is set before setStream because the ACTION_WALLPAPER_CHANGED receiver shows
            // the success toast only while it is true. It is cleared on failure so that a later
            // unrelated wallpaper change does not report success.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open( wallpaperPath );
            try {
              WallpaperManager.getInstance( this ).setStream( is );
            } finally {
              is.close();
            }
            getActivityTitleForAnalytics();
          } catch ( IOException e ) {
            wallpaperPending = false;
            Toast.makeText( this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG ).show();
          }
        }
      } else {
        String wallpaperPath = assetPath( position );
        if ( wallpaperPath != "" ) {
          // wallpaperEnabled is true here, so the export is named "wallpaper" plus the asset's
          // extension.
          assetImage = exportToPictures( position, wallpaperEnabled );
          // Force MediaStore to treat the wallpaper file as an image.
          File wallpaperFile = new File( assetImage.getPath() );
          String wallpaperFilePath = wallpaperFile.getAbsolutePath();

          Uri mediaImageUri = null;
          // The lookup is by absolute file path, so a file that is already indexed reuses its
          // existing row instead of getting a second one.
          Cursor imageCursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{ MediaStore.Images.Media._ID },
              MediaStore.Images.Media.DATA + "=? ",
              new String[]{ wallpaperFilePath }, null );
          if ( imageCursor != null && imageCursor.moveToFirst() ) {
            // Image already known to MediaStore
            int idIndex = imageCursor.getColumnIndex( MediaStore.Images.Media._ID );
            int mediaStoreID = imageCursor.getInt( idIndex );
            mediaImageUri = Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf( mediaStoreID ) );
          } else {
            // Image not known to MediaStore, so add it.
            if ( wallpaperFile.exists() ) {
              ContentValues mediaValues = new ContentValues();
              mediaValues.put( MediaStore.Images.Media.DATA, wallpaperFilePath );
              // Only the DATA column is supplied. If the insert returns null, the Set As chooser
              // is skipped entirely.
              mediaImageUri = getContentResolver().insert(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues );
            }
          }
          if ( imageCursor != null ) {
            imageCursor.close();
          }

          if ( mediaImageUri != null ) {
            // Perform the System 'Set As' operation for an image.
            Intent wallpaperIntent = new Intent( Intent.ACTION_ATTACH_DATA );
            wallpaperIntent.setDataAndType( mediaImageUri, "image/*" );
            wallpaperIntent.putExtra( "mimeType", "image/*" );
            // The grant flags let whichever app is chosen open the MediaStore content URI.
            wallpaperIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            final String chooserTitle = getString( R.string.set_as_chooser_title );
            Intent chooser = Intent.createChooser( wallpaperIntent, chooserTitle );
            chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

            getActivityTitleForAnalytics();

            try {
              startActivity( chooser );
            } catch ( ActivityNotFoundException e ) {
              // In some cases, there may not be a 'Set As...' activity.
              if ( WallpaperSupport.hasWallpaperHandler() ) {
                WallpaperSupport.openWallpaperHandler( this );
              } else {
                // Fall-back to direct manipulation of the system wallpaper.
                try {
                  if ( wallpaperPath != "" ) {
                    try {
                      wallpaperPending = true;
                      InputStream is = getResources().getAssets().open( wallpaperPath );
                      try {
                        WallpaperManager.getInstance( this ).setStream( is );
                      } finally {
                        is.close();
                      }
                      getActivityTitleForAnalytics();
                    } catch ( IOException e1 ) {
                      wallpaperPending = false;
                      Toast.makeText( this, R.string.failed_to_set_wallpaper,
                          Toast.LENGTH_LONG ).show();
                    }
                  }
                } catch ( NullPointerException npe ) {
                  // Ignored.
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Starts a content-display activity for the specified photo.
   */
  @Override
  public final void openDetail( int itemIndex ) {
    try {
      // The detail activity is looked up by name. A ClassNotFoundException is swallowed, so the
      // tap then does nothing.
      Class contentClass = Class.forName( "com.fentanex.mustache.wallpapers.Gallery52719_Content" );
      Intent detailIntent = new Intent( this, contentClass );
      detailIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
      // itemIndex is the adapter position, which is also the index into the photo arrays.
      detailIntent.putExtra( "index_position",
          itemIndex );
      ActivityStarter.start( this, detailIntent );
    } catch ( ClassNotFoundException e ) {
      // Should not occur.
    }
  }



  /**
   * Whether the context menu offers sharing and setting the wallpaper.
   */
  private static boolean shareEnabled = true;
  /**
   * Static fields are evaluated once when the class loads, not per activity instance.
   */
  private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();

  /**
   * ActionBar parent/up-navigation utility.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  /**
   * Returns the activity title to be used in analytics reporting.
   */
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString( R.string.Gallery52719_activity_title );
  }

  /**
   * Returns the activity type to be used for analytics reporting.
   */
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  /**
   * Used to disable custom window title colors.
   */
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Returns the class names for this item's linked parent.
   */
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray( R.array.activity_000_classes );
  }

  /**
   * Returns false, since this class is not a detail implementation.
   */
  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  /**
   * Returns this activity's user-navigable ("up") parent availability for display by the ActionBar.
   */
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable( this, "material" );
  }

  /**
   * Inflates the appropriate xml-layout resource.
   */
  @Override
  protected void setContentView() {
    setContentView( R.layout.photo_index_main );
  }

  /**
   * Returns whether the ToolBar should be enabled.
   */
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Sets up the wallpaper receiver, the thumbnail grid and the content ad.
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
    // This registration is paired with unregisterReceiver in onDestroy. The two must stay
    // balanced, because unregistering a receiver that was never registered throws
    // IllegalArgumentException.
    registerReceiver( wallpaperReceiver, filter );
    // The grid mode is looked up only while it is still -1, so at most once per instance.
    if ( gridMode == -1 ) {
      gridMode = GridSizer.getGridMode( this );
    }

    // Set the app-bar title.
    setToolbarTitle( R.string.Gallery52719_activity_title );

    recyclerView = (RecyclerView) findViewById( R.id.recycler );
    if ( recyclerView != null ) {
      // Calculate target thumbnail size.
      WindowManager windowManager = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
      Display display = windowManager.getDefaultDisplay();
      int screenWidth = display.getWidth();
      int screenHeight = display.getHeight();
      // The thumbnail size starts at a third of the shorter screen side. The column count is then
      // rounded up so the columns always fill the width. The final width is the screen width
      // divided by that count. For a 1000x1500 screen: min(333, 500) = 333, 1000 / 333 = 3, 3 <
      // 3.003 so 4 columns, and the thumbnail width becomes 1000 / 4 = 250.
      thumbWidth = Math.min( screenWidth / 3, screenHeight / 3 );
      columnCount = screenWidth / thumbWidth;
      if ( columnCount < (double) screenWidth / thumbWidth ) {
        columnCount++;
      }
      thumbWidth = display.getWidth() / columnCount;

      // Install the RecyclerView adapter.
      recyclerView.setHasFixedSize( true );
      switch ( layoutType ) {
        case 0:
          layoutManager = new LinearLayoutManager( this );
          break;
        case 1:
          layoutManager = new GridLayoutManager( this, columnCount );
          break;
        default:
          layoutManager = new LinearLayoutManager( this );
          break;
      }
      recyclerView.setLayoutManager( layoutManager );

      thumbnailAdapter = new ThumbnailAdapter( this, thumbWidth, this );
      // Spacing is added only in grid mode. The list layout gets none.
      if ( layoutType == 1 ) {
        recyclerView.addItemDecoration( new SpacingItemDecoration( this, 4.0F ) );
      }
      recyclerView.setAdapter( thumbnailAdapter );
    }

    // *** Set content_ad view and add new responsive sized ad to layout ***
    final LinearLayout content_ad = ( LinearLayout ) findViewById( R.id.contentAdLayout );
    ContentAdLoader.load(this, content_ad);
  }

  /**
   * Adapter for binding photo thumbnails to a RecyclerView.
   */
  public final static class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * The single LayoutInflator instance for this adapter.
     */
    private final LayoutInflater inflater;

    /**
     * The single ImageCache instance associated with this adapter.
     */
    private ImageCache imageLoader = null;

    /**
     * The resource array ID used to obtain arrays that correspond to photos.
     * We use this here to obtain the file names associated with each photo.
     */
    int arrayResId = R.array.Gallery52719_photo_index_files;

    /**
     * An Android resource helper.
     */
    Resources resources;

    /**
     * An list of file names.
     */
    String[] fileNames;

    private PhotoClickListener listener;

    /**
     * The width (and height, since it is a square) of thumbnail that will be displayed.
     */
    private int thumbSize;

    /**
     * Constructor takes the activity's Context object, a width/height for
     * thumbnails, and a listener for thumbnail clicks.
     */
    public ThumbnailAdapter( Context context, int thumbSize,
                             PhotoClickListener clickListener ) {
      inflater = LayoutInflater.from( context );
      imageLoader = ImageCache.getInstance( context );
      resources = context.getResources();
      fileNames = resources.getStringArray( arrayResId );
      this.thumbSize = thumbSize;
      this.listener = clickListener;
    }

    /**
     * Returns the number of items in the image list.
     */
    @Override
    public final int getItemCount() {
      return fileNames.length;
    }

    @Override
    public final void onBindViewHolder( final RecyclerView.ViewHolder vh, int position ) {
      final ThumbnailHolder holder = (ThumbnailHolder) vh;
      if ( holder != null && holder.thumbnail != null ) {

        // This prefix must match linkDir in assetPath(). The thumbnail position is also used as
        // the index into Gallery52719_photo_files, so both string arrays must list the photos in
        // the same order.
        String fileName = "Gallery52719/gallery_427217_279075_52719/" + fileNames[ position ];
        ThumbnailLoadCallback callback = new ThumbnailLoadCallback( holder.thumbnail, fileName );

        // The tag records which file this recycled view is waiting for. On a cache hit it is
        // cleared, since no load is pending.
        holder.thumbnail.setTag( fileName );
        BitmapDrawable drawable = imageLoader.getBitmap( fileName, callback );
        if ( drawable != null ) {
          // The image is already in the cache, so just use it.
          holder.thumbnail.setImageDrawable( drawable );
          holder.thumbnail.setTag( null );
        }
      }
    }

    /**
     * Inflates a grid entry to hold a thumbnail image.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      LayoutInflater layoutInflater = LayoutInflater.from( parent.getContext() );

      View view = layoutInflater.inflate( R.layout.index_grid_entry, parent, false );

      return new ThumbnailHolder( view, thumbSize, listener );
    }

    public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private PhotoClickListener clickListener;


      /**
       * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
       *
       * @param itemView The view corresponding to a given position
       */
      public ThumbnailHolder( View itemView, int thumbSize, PhotoClickListener clickListener ) {
        super( itemView );
        this.clickListener = clickListener;
        itemView.setOnClickListener( this );

        // Add a context menu when setting the wallpaper or sharing is enabled.
        if ( wallpaperEnabled || shareEnabled ) {
          itemView.setOnCreateContextMenuListener( this );
        }

        thumbnail = (ImageView) itemView.findViewById( R.id.thumbnail );
        if ( thumbnail != null ) {
          // The thumbnail is forced to a square of thumbSize on both sides. The parent is treated
          // as a LinearLayout.
          thumbnail.setLayoutParams( new LinearLayout.LayoutParams(
              thumbSize,
              thumbSize ) );
        }
      }

      @Override
      public final void onClick( View v ) {
        if ( clickListener != null ) {
          // The adapter position is passed on unchanged as the photo index.
          int position = getAdapterPosition();
          clickListener.openDetail( position );
        }
      }

      @Override
      public final void onCreateContextMenu( ContextMenu menu, View v,
                                       ContextMenu.ContextMenuInfo menuInfo ) {
        int photoIndex = getAdapterPosition();

        menu.setHeaderTitle( R.string.photo_context_menu_title );

        if ( wallpaperEnabled ) {
          // Group 1 means wallpaper and group 3 means share, matching the switch in
          // onContextItemSelected. The item id carries the photo index.
          menu.add( 1, photoIndex, 0, R.string.photo_context_menu_wallpaper );
        }
        if ( shareEnabled ) {
          menu.add( 3, photoIndex, 0, R.string.photo_context_menu_share );
        }
      }
    }
  }


  /**
   * Handles the context menu's wallpaper and share items, asking for
   * permission to write to external storage where needed.
   */
  @Override
  public boolean onContextItemSelected( MenuItem item ) {
    Intent shareIntent = null;
    int itemId = item.getItemId();
    // Items added while the holder had no adapter position carry RecyclerView.NO_POSITION as their
    // id. They go to the superclass instead of being used as a photo index.
    if ( itemId == RecyclerView.NO_POSITION ) {
      return super.onContextItemSelected( item );
    }

    switch ( item.getGroupId() ) {
      case 1:
        if ( wallpaperEnabled ) {
          // Set as wallpaper.
          this.permissionRequestCode = 2;
          pendingItemId = itemId;
          if ( ContextCompat.checkSelfPermission( this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE )
              != PackageManager.PERMISSION_GRANTED ) {

            if ( ActivityCompat.shouldShowRequestPermissionRationale( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
              // Present a permission rationale.
              String message = getString( R.string.file_save_permission_request );

              DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which ) {
                  switch ( which ) {
                    case DialogInterface.BUTTON_POSITIVE:
                      /*
                       * Invoke the system dialog.
                       */

                      ActivityCompat.requestPermissions( Gallery52719.this,
                          new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                          permissionRequestCode );

                      break;
                    case DialogInterface.BUTTON_NEGATIVE:
                      break;
                  }
                }
              };

              // Instantiate a new AlertDialog.
              ( new AlertDialog.Builder( this ) )
                  .setMessage( message )
                  .setPositiveButton( android.R.string.ok, buttonOnClickListener )
                  .setNegativeButton( android.R.string.cancel, buttonOnClickListener )
                  .create()
                  .show();
              // The wallpaper is not applied here. Only a granted result in
              // onRequestPermissionsResult applies it, so declining the rationale dialog does
              // nothing.
              return true;
            } else {
              // Invoke permission request dialog.
              ActivityCompat.requestPermissions( this,
                  new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                  permissionRequestCode );
              return true;
            }
          }
          // Reached only when write permission is already granted.
          applyWallpaper( pendingItemId );
        }
        break;
      case 2:
        break;
      case 3:
        // Share the image.
        if ( shareEnabled ) {
          shareIntent = new Intent( Intent.ACTION_SEND );
          // The MIME type is always image/jpeg, whatever the asset's extension.
          shareIntent.setType( "image/jpeg" );
          String imageFile = assetPath( itemId );
          if ( imageFile != "" ) {
            shareIntent.putExtra( Intent.EXTRA_STREAM,
                Uri.parse( "content://com.fentanex.mustache.wallpapers.provider.FileAssetProvider/" + imageFile ) );
            final String shareTitle = getString( R.string.share_using );
            shareIntent = Intent.createChooser( shareIntent, shareTitle );
          } else {
            shareIntent = null;
          }

          // Send the share intent if there is an image to share.
          if ( shareIntent != null ) {
            startActivity( shareIntent );
          }
        }
        break;
      default:
        // Handle item selection
        return super.onContextItemSelected( item );
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    return super.onCreateOptionsMenu( menu );
  }

  /**
   * Loads the content ad once delayed ads are loaded.
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Load custom-sized ad view.
    LinearLayout ad_view = ( LinearLayout ) findViewById( R.id.contentAdLayout );
    ContentAdLoader.load(this, ad_view);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver( wallpaperReceiver );
  }

  /**
   * Handle ActionBar menu selections.
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem menuItem ) {
    return super.onOptionsItemSelected( menuItem );
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Handler for write permission granted or denied.
   */
  @Override
  public void onRequestPermissionsResult( int requestCode,
                                          String permissions[],
                                          int[] grantResults ) {
    switch ( requestCode ) {
      case 2: {
        // Set As Wallpaper Request
        if ( grantResults.length > 0
            && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
          applyWallpaper( pendingItemId );
        }
        break;
      }

      default: {
        super.onRequestPermissionsResult( requestCode, permissions,
            grantResults );
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive( Context context, Intent intent ) {
      // The toast appears only for wallpaper changes this activity started. The flag is then
      // cleared so it does not repeat.
      if ( wallpaperPending ) {
        Toast.makeText(
            context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG ).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * The receiver is created with the activity, before onCreate registers it.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  /**
   * If a wallpaper change has been made, it will be reported.
   */
  private boolean wallpaperPending = false;

  /**
   * Thumbnail width and number of grid columns, computed from the display size.
   */
  private int thumbWidth = 0;
  /**
   * Both thumbWidth and columnCount stay 0 until onCreate finds the recycler view.
   */
  private int columnCount = 0;

  /**
   * Layout of the thumbnails: 0 for a list, 1 for a grid.
   */
  private int layoutType = 1;
}
