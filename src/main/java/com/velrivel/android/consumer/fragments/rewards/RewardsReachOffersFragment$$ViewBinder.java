/*
 * Binds the refresh layout and the recycler view of the inflated layout onto the package-visible
 * fields of a RewardsReachOffersFragment, and clears them on unbind. bind needs the root view as
 * the source, so it runs only after inflation.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsReachOffersFragment$$ViewBinder<T extends RewardsReachOffersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field description so that, if the id is absent from the layout, the
    // failure names the field.
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields lets the views be released once the fragment's view is destroyed.
    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
