/*
 * Fills a bottom sheet list from the "substitutions" argument and dismisses on a selection, on the
 * close view, or when the sheet is dragged hidden. setupDialog inflates and binds the layout, sets
 * the content, fills the list only when the argument is present, and then attaches the hide
 * callback. The arguments are checked for null and the layout params for their type before either
 * is used.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.ListDetailsActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.OrderItemsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.ScannerHolder;
import com.velrivel.android.consumer.adapter.SubstitutionAdapter;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet listing substitution options. A tap sends the choice to the hosting
 * ListDetailsActivity, OrderItemsActivity or ScannerHolder and closes the sheet.
 */
public class CartSubstitutionBottomFragment extends BottomSheetDialogFragment {

    private SubstitutionAdapter adapter;
    /**
     * Set by the generated view binder during ButterKnife.bind.
     */
    RecyclerView mRecyclerView;

    /**
     * Dismisses the fragment when the sheet reaches the hidden state; slide progress is ignored.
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
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal has completed.
        Log.v("com.velrivel.android", "onDismiss()");
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_select_substitution, null);
        ButterKnife.bind(this, contentView);
        // The content must be set before its parent is read further down.
        dialog.setContentView(contentView);

        // Both the Bundle and the parcelable are checked; if either is missing, the list is left
        // with no adapter at all.
        if (getArguments() != null && getArguments().getParcelable("substitutions") != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new SubstitutionAdapter(
                ((SubstitutionTypes) getArguments().getParcelable("substitutions")).getItems(),
                (SubstitutionType type) -> {
                    // A null selection returns early without dismissing, so the sheet stays open.
                    if (type == null) return;

                    // Hosts are tested in this order and only the first match receives the choice,
                    // with MainActivity checked last. A host of none of these types receives
                    // nothing, but the sheet still closes.
                    if (getActivity() instanceof ListDetailsActivity) {
                        ((ListDetailsActivity)getActivity()).setSubstitution(type);
                    } else if (getActivity() instanceof OrderItemsActivity) {
                        ((OrderItemsActivity)getActivity()).setSubstitution(type);
                    } else if (getActivity() instanceof ScannerHolder) {
                        ((ScannerHolder)getActivity()).setSubstitution(type);
                    } else if (getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).setSubstitution(type);
                    }

                    dismiss();
                }
            );
            // Replaces nothing: this is the only adapter the list ever gets.
            mRecyclerView.setAdapter(adapter);
        }

        // Only CoordinatorLayout params carry a Behavior; with any other params the hide callback
        // is skipped instead of failing on the cast.
        if (((View) contentView.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = params.getBehavior();
            if( behavior != null && behavior instanceof BottomSheetBehavior ) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    /**
     * An instance method: it builds and returns a new fragment with the types under
     * "substitutions" and leaves the receiver unchanged.
     */
    public CartSubstitutionBottomFragment newInstance(Context context, SubstitutionTypes substitutions) {
        Bundle args = new Bundle();

        CartSubstitutionBottomFragment fragment = new CartSubstitutionBottomFragment();
        args.putParcelable("substitutions", substitutions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called by the generated binder when the close view is tapped.
     */
    public void closeDialog() {
        dismiss();
    }
}
