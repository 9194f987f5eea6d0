/*
 * Connects the eleven view fields of a reward item row holder to views in the inflated reward_item
 * layout and disconnects them later. bind looks up each id and casts it to the field's declared
 * type (ImageView, TextView, Button or LinearLayout), and unbind nulls them all. The holder's
 * constructor calls ButterKnife.bind, after which RewardsItemsAdapter's row logic toggles the
 * visibility of these views.
 */
package com.velrivel.android.consumer.adapter;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class RewardsItemsAdapter$RewardItemViewHolder$$ViewBinder<T extends RewardsItemsAdapter.RewardItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required, including the redeem controls and btnAddToList, even though a row shows
   * only one of those groups. The layout must therefore hold all of them, or binding fails with a
   * message naming the field.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.cover_image = finder.castView(finder.findRequiredView(source, R.id.cover_image, "field 'cover_image'"), R.id.cover_image, "field 'cover_image'");
    target.name = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.description = finder.castView(finder.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'");
    target.value = finder.castView(finder.findRequiredView(source, R.id.value, "field 'value'"), R.id.value, "field 'value'");
    // The field name and the resource id differ here; the description string names the field so
    // that an error points at the holder member.
    target.btnAddToList = finder.castView(finder.findRequiredView(source, R.id.btn_add_to_list, "field 'btnAddToList'"), R.id.btn_add_to_list, "field 'btnAddToList'");
    target.action_menu = finder.castView(finder.findRequiredView(source, R.id.action_menu, "field 'action_menu'"), R.id.action_menu, "field 'action_menu'");
    target.l_subtract = finder.castView(finder.findRequiredView(source, R.id.l_subtract, "field 'l_subtract'"), R.id.l_subtract, "field 'l_subtract'");
    target.l_remove = finder.castView(finder.findRequiredView(source, R.id.l_remove, "field 'l_remove'"), R.id.l_remove, "field 'l_remove'");
    target.l_quantity = finder.castView(finder.findRequiredView(source, R.id.l_quantity, "field 'l_quantity'"), R.id.l_quantity, "field 'l_quantity'");
    target.quantity = finder.castView(finder.findRequiredView(source, R.id.quantity, "field 'quantity'"), R.id.quantity, "field 'quantity'");
    target.l_add_more = finder.castView(finder.findRequiredView(source, R.id.l_add_more, "field 'l_add_more'"), R.id.l_add_more, "field 'l_add_more'");
  }

  /**
   * Once these are nulled, the holder cannot show an item again until its views are looked up
   * anew.
   */
  @Override public void unbind(T target) {
    target.cover_image = null;
    target.name = null;
    target.description = null;
    target.value = null;
    target.btnAddToList = null;
    target.action_menu = null;
    target.l_subtract = null;
    target.l_remove = null;
    target.l_quantity = null;
    target.quantity = null;
    target.l_add_more = null;
  }
}
