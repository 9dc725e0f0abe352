package com.fentanex.mustache.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the launcher's intent from the manifest, then a picture of the
 * screen in target/gallery-screen.png. Run only by the README's start command.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class StartGallery {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
    Class<? extends Activity> launcher =
        Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
    Activity activity = Robolectric.buildActivity( launcher, launch ).setup().get();
    // Let the image loads end, as a device's frames would.
    for ( int i = 0; i < 100; i++ ) {
      Thread.sleep( 10 );
      shadowOf( Looper.getMainLooper() ).idle();
    }

    View screen = activity.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
    screen.draw( new Canvas( picture ) );
    try ( OutputStream out = new FileOutputStream( "target/gallery-screen.png" ) ) {
      picture.compress( Bitmap.CompressFormat.PNG, 100, out );
    }
    System.out.println( "Wrote target/gallery-screen.png" );
  }
}
