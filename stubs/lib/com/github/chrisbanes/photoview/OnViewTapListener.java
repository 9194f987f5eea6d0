package com.github.chrisbanes.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView's OnViewTapListener (com.github.chrisbanes.photoview, not served here):
 * told of a confirmed single tap, with its position in view coordinates.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
