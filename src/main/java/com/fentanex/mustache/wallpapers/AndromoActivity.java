package com.fentanex.mustache.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The base of the app's activities: it inflates the subclass's layout, makes the layout's Toolbar
 * the app bar, leads Up to the parent activity and runs the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {
  /**
   * Returns the activity title to be used in analytics reporting.
   */
  protected abstract String getActivityTitleForAnalytics();

  /**
   * Returns the activity type to be used for analytics reporting.
   */
  protected abstract String getActivityTypeForAnalytics();

  /**
   * Returns whether custom window title colors are used.
   */
  protected abstract boolean getHandleCustomWindowColor();

  /**
   * Returns the class names for this item's linked parent.
   */
  public abstract String[] getParentClassNamesArray();

  /**
   * Returns whether this class is a detail implementation.
   */
  protected abstract boolean isDetailActivity();

  /**
   * Returns whether the ActionBar offers "up" navigation to a parent.
   */
  protected abstract boolean isParentReachable();

  /**
   * Inflates the appropriate xml-layout resource.
   */
  protected abstract void setContentView();

  /**
   * Returns whether the ToolBar should be enabled.
   */
  protected abstract boolean isToolbarEnabled();

  /**
   * Called once the content is laid out, so that ads may load without delaying it.
   */
  public void onDelayedAdLoad() {
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView();
    if ( isToolbarEnabled() ) {
      Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
      if ( toolbar != null ) {
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( isParentReachable() );
      }
    }
    getWindow().getDecorView().post( new Runnable() {
      public void run() {
        onDelayedAdLoad();
      }
    } );
  }

  /**
   * Sets the app-bar title.
   */
  protected void setToolbarTitle( int titleResId ) {
    ActionBar actionBar = getSupportActionBar();
    if ( actionBar != null ) {
      actionBar.setTitle( titleResId );
    }
  }

  /**
   * Leads the app bar's Up item back to the parent activity.
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem menuItem ) {
    if ( menuItem.getItemId() == android.R.id.home ) {
      Class parentClass = ParentChecker.findParent( this );
      if ( parentClass != null ) {
        Intent parentIntent = new Intent( this, parentClass );
        parentIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( parentIntent );
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected( menuItem );
  }

  /**
   * ActionBar parent/up-navigation utility.
   */
  static class ParentChecker {
    /**
     * Returns whether the activity has a parent to go up to. Only one style is offered, so the
     * style does not change the answer.
     */
    boolean isReachable( AndromoActivity activity, String style ) {
      return findParent( activity ) != null;
    }

    /**
     * Returns the first class named by the activity's parent class names that exists and is not
     * the activity's own, or null.
     */
    static Class findParent( AndromoActivity activity ) {
      for ( String className : activity.getParentClassNamesArray() ) {
        try {
          Class parentClass = Class.forName( className );
          if ( parentClass != activity.getClass() ) {
            return parentClass;
          }
        } catch ( ClassNotFoundException e ) {
          // Not part of this app: look at the next name.
        }
      }
      return null;
    }
  }
}
