package com.fentanex.mustache.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts an even space between the items of a RecyclerView: half of it on each side of every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  /**
   * Half the spacing, in pixels.
   */
  private final int halfSpacing;

  public SpacingItemDecoration( Context context, float spacingDp ) {
    halfSpacing = Math.round( spacingDp * context.getResources().getDisplayMetrics().density / 2 );
  }

  @Override
  public void getItemOffsets( Rect outRect, View view, RecyclerView parent,
                              RecyclerView.State state ) {
    outRect.set( halfSpacing, halfSpacing, halfSpacing, halfSpacing );
  }
}
