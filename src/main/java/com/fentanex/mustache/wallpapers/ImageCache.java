package com.fentanex.mustache.wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps decoded asset images in memory by asset path, and loads a missing one off the main thread.
 */
public final class ImageCache {
  private static ImageCache instance = null;

  private final Resources resources;

  /**
   * The decoded images, up to an eighth of the memory that the app may use, counted in KiB.
   */
  private final LruCache<String, BitmapDrawable> drawables =
      new LruCache<String, BitmapDrawable>( (int) ( Runtime.getRuntime().maxMemory() / 1024 / 8 ) ) {
        @Override
        protected int sizeOf( String assetPath, BitmapDrawable drawable ) {
          return drawable.getBitmap().getByteCount() / 1024;
        }
      };

  private final Executor loader = Executors.newSingleThreadExecutor();

  private final Handler mainHandler = new Handler( Looper.getMainLooper() );

  private ImageCache( Context context ) {
    resources = context.getResources();
  }

  /**
   * Returns the app's single ImageCache.
   */
  public static synchronized ImageCache getInstance( Context context ) {
    if ( instance == null ) {
      instance = new ImageCache( context.getApplicationContext() );
    }
    return instance;
  }

  /**
   * Returns the cached image of the asset, or null after starting a load that hands the image to
   * the callback on the main thread. An asset that can't be decoded reaches no callback.
   */
  public BitmapDrawable getBitmap( final String assetPath, final ThumbnailLoadCallback callback ) {
    BitmapDrawable drawable = drawables.get( assetPath );
    if ( drawable == null ) {
      loader.execute( new Runnable() {
        public void run() {
          final BitmapDrawable loaded = decode( assetPath );
          if ( loaded != null ) {
            mainHandler.post( new Runnable() {
              public void run() {
                drawables.put( assetPath, loaded );
                callback.onLoaded( loaded );
              }
            } );
          }
        }
      } );
    }
    return drawable;
  }

  private BitmapDrawable decode( String assetPath ) {
    InputStream is = null;
    try {
      is = resources.getAssets().open( assetPath );
      Bitmap bitmap = BitmapFactory.decodeStream( is );
      return bitmap != null ? new BitmapDrawable( resources, bitmap ) : null;
    } catch ( IOException e ) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        if ( is != null ) {
          is.close();
        }
      } catch ( IOException e ) {
        e.printStackTrace();
      }
    }
  }
}
