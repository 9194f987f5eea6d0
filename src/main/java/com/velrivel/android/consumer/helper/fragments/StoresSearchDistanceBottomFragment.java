/*
 * Shows the search distance choices in a modal bottom sheet whose only link to the rest of the app
 * is the hosting activity. setupDialog inflates the shared bottom-sheet layout, binds it, sets a
 * fixed title and gives StoreSearchDistanceAdapter a tap callback. The sheet closes on a tap, on
 * closeDialog from the close view, or when dragged to hidden. No arguments are read, so any
 * instance returned by newInstance is complete.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.LocationsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.StoreSearchDistanceAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet listing the store search radius choices. A tap hands the distance to
 * LocationsActivity.saveDistance, which searches again, and closes the sheet.
 */
public class StoresSearchDistanceBottomFragment extends BottomSheetDialogFragment {

    /**
     * Set by ButterKnife.bind in setupDialog.
     */
    RecyclerView mRecyclerView;

    /**
     * Dismisses the fragment once the sheet is dragged fully down, so it does not stay attached
     * while hidden.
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
        // Must run before the list is set up, because it assigns mRecyclerView.
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.title)).setText(R.string.lbl_search_distance);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new StoreSearchDistanceAdapter(distance -> {
            // When the host is not a LocationsActivity, the tap only closes the sheet.
            if (getActivity() instanceof LocationsActivity) {
                ((LocationsActivity) getActivity()).saveDistance(distance);
            }
            dismiss();
        }, getContext()));

        // Only after setContentView does the content view have the sheet container as its parent;
        // that container's BottomSheetBehavior receives the hide callback.
        if (((View) contentView.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    /**
     * The context argument is not used; the distance goes to the hosting activity.
     */
    public static StoresSearchDistanceBottomFragment newInstance(Context context) {
        return new StoresSearchDistanceBottomFragment();
    }

    public void closeDialog() {
        dismiss();
    }
}
