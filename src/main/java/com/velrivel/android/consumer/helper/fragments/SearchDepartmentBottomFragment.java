/*
 * Shows departments in a modal bottom sheet, built from the arguments that the newInstance
 * overloads pack. Each public overload forwards to the private one, which stores the list, a
 * hide-count flag and an optional title in a Bundle. setupDialog reads those three keys, binds the
 * views and gives the adapter a tap callback. The sheet closes on a row tap, on closeDialog from
 * the close view, or when it is dragged to hidden.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.SearchDepartmentAdapter;
import com.velrivel.android.consumer.helper.interfaces.SearchDepartmentListener;
import com.velrivel.android.consumer.model.departments.Department;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet listing departments to search in, with their counts unless hidden. A tap hands the
 * department and its row position to the listener set with setListener and closes the sheet.
 */
public class SearchDepartmentBottomFragment extends BottomSheetDialogFragment {

    /**
     * Filled by ButterKnife.bind in setupDialog from R.id.recycler_view; it is null before that.
     */
    RecyclerView mRecyclerView;

    /**
     * Held only in this instance, so a sheet recreated by the system has no listener.
     */
    private SearchDepartmentListener listener;

    /**
     * Attached to the sheet's behavior so that a sheet dragged fully down is dismissed, which
     * removes the fragment instead of leaving it hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);
        // Binding must come before mRecyclerView is used below, because binding is what sets the
        // field and hooks up the close view.
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        // A null title, as from the two overloads that take none, falls back to the
        // lbl_select_category string.
        String title = getArguments().getString("title");
        ((TextView) contentView.findViewById(R.id.title)).setText(title != null ? title : getString(R.string.lbl_select_category));

        ArrayList<Department> departments = getArguments().getParcelableArrayList("departments");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the hideCount flag, which is false unless newInstance(departments,
        // true) was used.
        mRecyclerView.setAdapter(new SearchDepartmentAdapter(getContext(), departments, getArguments().getBoolean("hideCount"), (department, position) -> {
            if (listener != null) {
                listener.onDepartmentSelected(department, position);
            }
            // The sheet closes on a tap even when setListener was never called.
            dismiss();
        }));

        // The content view gains a parent only after dialog.setContentView above. That parent's
        // layout params carry the BottomSheetBehavior that gets the callback; any other params are
        // left alone.
        if (((View) contentView.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    public static SearchDepartmentBottomFragment newInstance(ArrayList<Department> departments) {
        return newInstance(departments, false, null);
    }

    public static SearchDepartmentBottomFragment newInstance(ArrayList<Department> departments, boolean hideCount) {
        return newInstance(departments, hideCount, null);
    }

    public static SearchDepartmentBottomFragment newInstance(ArrayList<Department> departments, String title) {
        return newInstance(departments, false, title);
    }

    /**
     * Each key is always written. For example, newInstance(list, true) stores hideCount true and a
     * null title, so the default title is shown.
     */
    private static SearchDepartmentBottomFragment newInstance(ArrayList<Department> departments, boolean hideCount, String title) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("departments", departments);
        args.putBoolean("hideCount", hideCount);
        args.putString("title", title);
        SearchDepartmentBottomFragment fragment = new SearchDepartmentBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SearchDepartmentListener listener) {
        this.listener = listener;
    }

    public void closeDialog() {
        dismiss();
    }
}
