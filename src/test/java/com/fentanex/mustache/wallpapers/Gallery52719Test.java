/*
 * Drives the app under Robolectric: each test launches the gallery from the manifest's launcher
 * intent, then taps, long-presses or picks menu items and checks the intents started, the
 * permissions requested, the files exported and the bitmaps shown. ImageCache decodes on its own
 * worker thread and posts results to the main looper, so waitFor sleeps and idles that looper
 * until a condition holds. Helpers find a context-menu item by its title, compare a view's bitmap
 * pixel by pixel with the decoded asset, and locate exported files under the public Pictures
 * directory.
 */
package com.fentanex.mustache.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Gallery52719Test {
  /**
   * Must match the folder that the app prefixes to file names, since ImageCache keys its images by
   * the full asset path.
   */
  private static final String ASSETS = "Gallery52719/gallery_427217_279075_52719/";

  private final Application app = RuntimeEnvironment.getApplication();

  // --- Opening the app on its grid, and the detail screen ---

  @Test
  public void launchShowsEveryThumbnailLoadedInSquaresWithoutUp() throws Exception {
    Gallery52719 gallery = launch();
    String[] thumbnails = app.getResources().getStringArray( R.array.Gallery52719_photo_index_files );
    RecyclerView grid = gallery.findViewById( R.id.recycler );
    // One child per thumbnail means every item was laid out at once, so each index below reaches
    // its own view.
    assertEquals( thumbnails.length, grid.getChildCount() );
    for ( int i = 0; i < thumbnails.length; i++ ) {
      ImageView thumbnail = grid.getChildAt( i ).findViewById( R.id.thumbnail );
      // Thumbnails arrive from the worker thread, so each one is awaited before its bitmap is
      // compared.
      waitFor( () -> thumbnail.getDrawable() != null );
      assertShows( ASSETS + thumbnails[ i ], thumbnail );
      // 320 pixels wide: a third of the shorter side rounds up to 4 columns of 80.
      assertEquals( 80, thumbnail.getWidth() );
      assertEquals( 80, thumbnail.getHeight() );
    }
    assertEquals( "Mustache Wallpapers", gallery.getSupportActionBar().getTitle() );
    // The launcher screen has no parent, so it must show no Up arrow.
    assertFalse( showsUp( gallery ) );
  }

  @Test
  public void tapOnSecondThumbnailOpensItsDetail() throws Exception {
    Gallery52719 gallery = launch();
    RecyclerView grid = gallery.findViewById( R.id.recycler );
    grid.getChildAt( 1 ).performClick();
    Intent started = shadowOf( gallery ).getNextStartedActivity();
    assertEquals( Gallery52719_Content.class.getName(), started.getComponent().getClassName() );
    // The default of -1 keeps a missing extra from passing as position 0.
    assertEquals( 1, started.getIntExtra( "index_position", -1 ) );
  }

  @Test
  public void detailShowsItsPhotoAndUpLeadsToGallery() throws Exception {
    // Position 1 is the second entry of the photo file array, expected to be photo_2.jpg.
    Intent intent = new Intent( app, Gallery52719_Content.class ).putExtra( "index_position", 1 );
    Gallery52719_Content detail =
        Robolectric.buildActivity( Gallery52719_Content.class, intent ).setup().get();
    ImageView photo = detail.findViewById( R.id.photo );
    waitFor( () -> photo.getDrawable() != null );
    assertShows( ASSETS + "photo_2.jpg", photo );
    assertEquals( "Mustache Wallpapers", detail.getSupportActionBar().getTitle() );
    assertTrue( showsUp( detail ) );

    // Goes through onOptionsItemSelected: findParent resolves the gallery class from the parent
    // class names, the intent is started and the detail is finished, hence isFinishing.
    assertTrue( shadowOf( detail ).clickMenuItem( android.R.id.home ) );
    Intent up = shadowOf( detail ).getNextStartedActivity();
    assertEquals( Gallery52719.class.getName(), up.getComponent().getClassName() );
    assertTrue( detail.isFinishing() );
  }

  @Test
  public void loadedImageIsCachedAndSkipsAViewThatNowWaitsForAnotherFile() throws Exception {
    String path = ASSETS + "photo_3.jpg";
    ImageView view = new ImageView( app );
    // The view already waits for another file, as a recycled view would.
    view.setTag( ASSETS + "photo_1.jpg" );
    ImageCache cache = ImageCache.getInstance( app );
    // Nothing is cached yet, so the first call returns null and starts a load.
    assertNull( cache.getBitmap( path, new ThumbnailLoadCallback( view, path ) ) );
    // Repeats until the decoded image has been put in the cache; each repeat that still misses
    // starts another load.
    waitFor( () -> cache.getBitmap( path, new ThumbnailLoadCallback( view, path ) ) != null );
    // The callback saw a tag naming photo_1, so it left the view without an image and its tag
    // unchanged.
    assertNull( view.getDrawable() );
    assertEquals( ASSETS + "photo_1.jpg", view.getTag() );
  }

  // --- Set as wallpaper from the long-press menu ---

  @Test
  public void wallpaperItemExportsPhotoAndOffersSetAs() throws Exception {
    Gallery52719 gallery = launch();
    pickContextItem( gallery, 0, R.string.photo_context_menu_wallpaper );
    ShadowActivity.PermissionsRequest request = shadowOf( gallery ).getLastRequestedPermission();
    // The storage permission is asked for under request code 2.
    assertEquals( 2, request.requestCode );
    assertArrayEquals( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions );
    shadowOf( gallery ).grantPermissions( request.requestedPermissions );
    // The result is delivered by hand, with the grant already recorded, as the system would after
    // its dialog.
    gallery.onRequestPermissionsResult( request.requestCode, request.requestedPermissions,
        new int[]{ PackageManager.PERMISSION_GRANTED } );

    // The exported file must hold the asset's exact bytes, with no re-encoding.
    assertArrayEquals( assetBytes( ASSETS + "photo_1.jpg" ),
        Files.readAllBytes( exported( "wallpaper.jpg" ).toPath() ) );
    Intent chooser = shadowOf( gallery ).getNextStartedActivity();
    assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
    Intent setAs = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
    assertEquals( Intent.ACTION_ATTACH_DATA, setAs.getAction() );
    assertEquals( "image/*", setAs.getType() );
    // Set as receives a MediaStore image entry rather than the file itself.
    assertTrue( setAs.getData().toString()
        .startsWith( MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" ) );

    // Granted now: a second pick exports at once, under the next free name.
    pickContextItem( gallery, 0, R.string.photo_context_menu_wallpaper );
    assertTrue( exported( "wallpaper1.jpg" ).exists() );
    assertEquals( Intent.ACTION_CHOOSER, shadowOf( gallery ).getNextStartedActivity().getAction() );
  }

  @Test
  public void refusedPermissionExportsNothing() throws Exception {
    Gallery52719 gallery = launch();
    pickContextItem( gallery, 0, R.string.photo_context_menu_wallpaper );
    ShadowActivity.PermissionsRequest request = shadowOf( gallery ).getLastRequestedPermission();
    // Takes the system's permission request off the queue, so the null check below sees only what
    // the denial started.
    shadowOf( gallery ).getNextStartedActivity(); // the system's permission request
    gallery.onRequestPermissionsResult( request.requestCode, request.requestedPermissions,
        new int[]{ PackageManager.PERMISSION_DENIED } );
    assertFalse( exported( "wallpaper.jpg" ).exists() );
    assertNull( shadowOf( gallery ).getNextStartedActivity() );
  }

  @Test
  public void rationaleDialogsPositiveButtonRequestsPermission() throws Exception {
    Gallery52719 gallery = launch();
    // With a rationale due, the first pick must show a dialog and not yet request, as the next
    // assertion checks.
    shadowOf( app.getPackageManager() ).setShouldShowRequestPermissionRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, true );
    pickContextItem( gallery, 0, R.string.photo_context_menu_wallpaper );
    assertNull( shadowOf( gallery ).getLastRequestedPermission() );

    android.support.v7.app.AlertDialog rationale =
        (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    rationale.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
    // Runs the work that the button click posted before the request is read back.
    shadowOf( Looper.getMainLooper() ).idle();
    assertEquals( 2, shadowOf( gallery ).getLastRequestedPermission().requestCode );
  }

  @Test
  public void itemWithoutPositionGoesToSuperclass() throws Exception {
    Gallery52719 gallery = launch();
    // An item with id -1 in group 1, not one from the long-press menu, must fall through and
    // return false without asking for any permission.
    RoboMenuItem item = new RoboMenuItem( -1 );
    item.setGroupId( 1 );
    assertFalse( gallery.onContextItemSelected( item ) );
    assertNull( shadowOf( gallery ).getLastRequestedPermission() );
  }

  // --- Share from the long-press menu ---

  @Test
  public void shareItemSendsPhotoThroughFileAssetProvider() throws Exception {
    Gallery52719 gallery = launch();
    // Position 2 is photo_3.jpg.
    pickContextItem( gallery, 2, R.string.photo_context_menu_share );
    Intent chooser = shadowOf( gallery ).getNextStartedActivity();
    assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
    Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
    assertEquals( Intent.ACTION_SEND, send.getAction() );
    assertEquals( "image/jpeg", send.getType() );
    Uri stream = send.getParcelableExtra( Intent.EXTRA_STREAM );
    try ( InputStream in = app.getContentResolver().openInputStream( stream ) ) {
      // Reading the stream URI back through the content resolver must give the asset's bytes.
      assertArrayEquals( assetBytes( ASSETS + "photo_3.jpg" ), in.readAllBytes() );
    }
  }

  /**
   * Starts the activity of the launcher's intent from the manifest, as a device would.
   */
  private Gallery52719 launch() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
    // Found from the manifest rather than named, so a wrong launcher fails the cast below.
    Class<? extends Activity> launcher =
        Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
    // setup() runs the activity up to resumed and visible, so the layout is measured and posted
    // work is queued.
    return (Gallery52719) Robolectric.buildActivity( launcher, launch ).setup().get();
  }

  /**
   * Long-presses the thumbnail at position and clicks the item of the context menu that it shows.
   */
  private static void pickContextItem( Gallery52719 gallery, int position, int titleId ) {
    RecyclerView grid = gallery.findViewById( R.id.recycler );
    // Returns true only if a long-click listener handled the press.
    assertTrue( grid.getChildAt( position ).performLongClick() );
    ListView items = ( (AlertDialog) ShadowDialog.getLatestDialog() ).getListView();
    for ( int i = 0; i < items.getCount(); i++ ) {
      // Matched by title, so the tests don't depend on the order of the menu's items.
      if ( ( (MenuItem) items.getItemAtPosition( i ) ).getTitle().equals( gallery.getString( titleId ) ) ) {
        // Calls the list's item-click listener with position i and id i, as a tap on that row
        // would.
        items.performItemClick( null, i, i );
        return;
      }
    }
    fail( "no such item in the context menu" );
  }

  private static boolean showsUp( AppCompatActivity activity ) {
    // The flag is the one that setDisplayHomeAsUpEnabled sets.
    return ( activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP ) != 0;
  }

  private void assertShows( String assetPath, ImageView view ) throws Exception {
    try ( InputStream in = app.getAssets().open( assetPath ) ) {
      // sameAs compares size, configuration and every pixel; the asset path becomes the failure
      // message.
      assertTrue( assetPath, ( (BitmapDrawable) view.getDrawable() ).getBitmap()
          .sameAs( BitmapFactory.decodeStream( in ) ) );
    }
  }

  private byte[] assetBytes( String assetPath ) throws Exception {
    try ( InputStream in = app.getAssets().open( assetPath ) ) {
      return in.readAllBytes();
    }
  }

  private static File exported( String name ) {
    return new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ),
        "Mustache Wallpapers/" + name );
  }

  /**
   * Runs the main looper until the condition holds, as ImageCache loads off the main thread.
   */
  private static void waitFor( BooleanSupplier condition ) throws InterruptedException {
    // Up to 500 rounds of 10 ms, about 5 seconds: the sleep lets the worker thread decode, and the
    // idle runs what it posted to the main looper.
    for ( int i = 0; i < 500 && !condition.getAsBoolean(); i++ ) {
      Thread.sleep( 10 );
      shadowOf( Looper.getMainLooper() ).idle();
    }
    // Checked once more, so a condition that becomes true in the last round passes and one still
    // false fails as timed out.
    assertTrue( "timed out", condition.getAsBoolean() );
  }
}
