/*
 * Binds and releases the four views of FilterTagsFragment. bind looks each view up by id in the
 * given source and casts it to the field's type; unbind sets the fields back to null.
 */
package com.velrivel.android.consumer.fragments.filters;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class FilterTagsFragment$$ViewBinder<T extends FilterTagsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws when the id is absent from the layout; the quoted field name is used
    // in that error message.
    target.lbl_title = finder.castView((View) finder.findRequiredView(source, R.id.lbl_title, "field 'lbl_title'"), R.id.lbl_title, "field 'lbl_title'");
    target.txt_search = finder.castView((View) finder.findRequiredView(source, R.id.txt_search, "field 'txt_search'"), R.id.txt_search, "field 'txt_search'");
    target.l_tags = finder.castView((View) finder.findRequiredView(source, R.id.l_tags, "field 'l_tags'"), R.id.l_tags, "field 'l_tags'");
    target.lbl_more = finder.castView((View) finder.findRequiredView(source, R.id.lbl_more, "field 'lbl_more'"), R.id.lbl_more, "field 'lbl_more'");
  }

  @Override
  public void unbind(T target) {
    target.lbl_title = null;
    target.txt_search = null;
    target.l_tags = null;
    target.lbl_more = null;
  }
}
