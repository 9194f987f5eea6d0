/*
 * Builds the substitution bottom sheet in setupDialog. It inflates the layout, binds views, sets
 * the title and fills the list from the "substitutions" argument that newInstance stores. It then
 * hooks a sheet callback so that dragging the sheet to hidden dismisses the fragment. A tap on a
 * row or on the close control also dismisses it.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.ProductDetailActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.SubstitutionAdapter;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet listing substitution options on the product detail screen. A tap hands the choice
 * to ProductDetailActivity.setSubstitution and closes the sheet.
 */
public class ProductDetailSubstitutionBottomFragment extends BottomSheetDialogFragment {

    /**
     * Set by ButterKnife.bind in setupDialog; it is null before that call and after unbind.
     */
    RecyclerView mRecyclerView;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet fully down hides it, and dismiss then removes the fragment too
            // rather than leaving an invisible dialog.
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
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.title)).setText(R.string.lbl_select_substitution);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without arguments or a "substitutions" entry the list gets no adapter and the sheet
        // shows an empty list.
        if (getArguments() != null && getArguments().getParcelable("substitutions") != null) {
            mRecyclerView.setAdapter(new SubstitutionAdapter(
                    ((SubstitutionTypes) getArguments().getParcelable("substitutions")).getItems(),
                    type -> {
                        // In any other host activity the chosen type is dropped, but the sheet
                        // still closes.
                        if (getActivity() instanceof ProductDetailActivity) {
                            ((ProductDetailActivity) getActivity()).setSubstitution(type);
                        }
                        dismiss();
                    }));
        }

        if (((View) contentView.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
            // The hide callback is attached only when the sheet's container really uses
            // BottomSheetBehavior; otherwise swipe-to-dismiss relies on the dialog alone.
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    /**
     * The context argument is not used; the choice goes to the hosting activity.
     */
    public static ProductDetailSubstitutionBottomFragment newInstance(Context context, SubstitutionTypes substitutions) {
        // The list travels in the fragment arguments, which the framework keeps when it recreates
        // the fragment.
        Bundle args = new Bundle();
        ProductDetailSubstitutionBottomFragment fragment = new ProductDetailSubstitutionBottomFragment();
        args.putParcelable("substitutions", substitutions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Click target for the l_close control, wired by the ViewBinder.
     */
    public void closeDialog() {
        dismiss();
    }
}
