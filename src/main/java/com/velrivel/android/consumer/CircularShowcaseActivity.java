/*
 * Replaces CircularActivity's offer display with a grouped view, one row per sub-department. For
 * each child of the current department it requests that department's twelve most popular offers in
 * the store, one request after another. Each batch is merged with the shopping list items.
 * Departments that come back empty are dropped, and the rest are shown as rows in sequence order.
 * A row's "moreproducts" action opens this same screen for that department.
 */
package com.velrivel.android.consumer;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrivel.android.consumer.adapter.OfferDepartmentsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * A circular ("circularId", "title") or one of its departments ("departmentId") as rows: one row
 * of up to 12 offers per sub-department, with "more" opening that department. With fewer than two
 * sub-departments the offers show as a grid, as in CircularActivity.
 */
public class CircularShowcaseActivity extends CircularActivity {
    /**
     * Request code for the sub-department screen opened from a row's "more" action.
     */
    private static final int DEPARTMENT_REQUEST_CODE = 2;

    @Override
    protected void showOffers(Offers offers) {
        List<Department> children = DataHelper.getChildDepartments(offers != null ? offers.getDepartments() : null, departmentId);
        // With zero children, or only one, a grouped view adds nothing, so the parent's grid is
        // shown; for example, one child gives the plain grid.
        if (children.size() < 2) {
            super.showOffers(offers);
            return;
        }
        hud.show();
        // concatMap sends the requests in order, one at a time, and toList emits once after the
        // last. An error in any request ends the chain and goes to handleAlertDialog, so no rows
        // are shown.
        Observable<List<Department>> rows = Observable.from(children).concatMap(department -> {
            // A fresh map is built per department because each request carries its own
            // department_id.
            HashMap<String, String> params = new Params<>(this);
            params.put("department_id", department.getId());
            params.put("department_id_cascade", String.valueOf(true));
            params.put("limit", "12");
            params.put("sort", "popularity");
            params.put("popularity_sort", "asc");
            params.put("store_id", storeId);
            // circular_id is sent only when there is a circular; otherwise the offers are not
            // limited to one.
            if (!DataHelper.isNullOrEmpty(circularId)) params.put("circular_id", circularId);
            return VelrivelServiceOffers.getSubDepartmentOffers(this, params).map(departmentOffers -> {
                // A null reply or null items leave the department without offers, and the filter
                // below drops it. Example: three children with one empty give two rows.
                if (departmentOffers != null && departmentOffers.getItems() != null) {
                    department.setDepartmentOffersTotal(departmentOffers.getTotal());
                    department.setDepartmentOffers(DataHelper.updateOffersWithListItems(departmentOffers.getItems(), shoppingListItems));
                }
                return department;
            });
        }).filter(department -> department.getDepartmentOffers() != null && !department.getDepartmentOffers().isEmpty()).toList();
        subscription = VelrivelService.service(rows, departments -> {
            Theme.hudDismiss(hud);
            // If every department was filtered out, only the not-found view shows.
            l_not_found.setVisibility(departments.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new OfferDepartmentsAdapter(this, imageConfig, shoppingListItems, storeId, circularId, DataHelper.sortBySequence(departments), "", (offer, department, type) -> {
                // Any other type opens the tapped offer.
                if ("moreproducts".equals(type)) {
                    Intent intent = new Intent(this, CircularShowcaseActivity.class);
                    intent.putExtra("circularId", circularId);
                    intent.putExtra("departmentId", department.getId());
                    intent.putExtra("title", department.getName());
                    startActivityForResult(intent, DEPARTMENT_REQUEST_CODE);
                } else {
                    openOffer(offer);
                }
            }));
        }, this::handleAlertDialog);
    }
}
