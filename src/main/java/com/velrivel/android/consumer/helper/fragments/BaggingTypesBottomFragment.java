/*
 * Shows the bagging types from the "types" argument in a bottom sheet and hands the tapped one to
 * a hosting CheckoutActivity. newInstance packs the parcelable. setupDialog then inflates and
 * binds the layout, installs an empty adapter, swaps in a filled one when the argument is present,
 * and finally hooks a callback on the sheet's behaviour. Choosing a type, tapping the close view
 * or dragging the sheet hidden all end in dismiss.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.BaggingTypesAdapter;
import com.velrivel.android.consumer.model.baggingtypes.BaggingType;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

public class BaggingTypesBottomFragment extends BottomSheetDialogFragment {

    RecyclerView mRecyclerView;
    private BaggingTypesAdapter adapter;
    /**
     * Static, so it is shared by every instance and replaced by each newInstance call.
     */
    private static WeakReference<Context> context;

    /**
     * Dismisses the fragment once the sheet reaches the hidden state, so dragging it away closes
     * it the same way as the close view does; slide progress is ignored.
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
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because dialog.setContentView below supplies one.
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);
        // Must come before any use of mRecyclerView, which stays null until the generated binder
        // sets it.
        ButterKnife.bind(this, contentView);

        // The list gets an adapter even when no types are passed; the block below replaces it when
        // they are.
        adapter = new BaggingTypesAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        dialog.setContentView(contentView);

        TextView title = contentView.findViewById(R.id.title);
        // The title is read through the fragment's own resources, which are available while it is
        // attached.
        title.setText(getString(R.string.lbl_bagging_type));

        // Arguments come from newInstance, which always sets a Bundle; the list is filled only
        // when that Bundle holds a "types" parcelable.
        if (getArguments().getParcelable("types") != null) {
            // The default LinearLayoutManager is also vertical, so in practice only the adapter
            // swap changes what is shown.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new BaggingTypesAdapter(
                ((BaggingTypes)getArguments().getParcelable("types")).getItems(),
                    (BaggingType type) -> {
                        // The choice is passed on only when the hosting activity is a
                        // CheckoutActivity. The sheet is dismissed either way.
                        if (getActivity() instanceof CheckoutActivity) {
                            ((CheckoutActivity)getActivity()).setBaggingType(type);
                        }
                        dismiss();
                    }
            );
            mRecyclerView.setAdapter(adapter);
        }

        // The content view gets a parent only after setContentView above, so this must follow it;
        // the cast requires that parent to use CoordinatorLayout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * Stores the context in the shared static reference and puts baggingTypes under "types", the
     * key setupDialog reads.
     */
    public static BaggingTypesBottomFragment newInstance(Context context, BaggingTypes baggingTypes) {
        BaggingTypesBottomFragment.context = new WeakReference<Context>(context);
        Bundle args = new Bundle();

        BaggingTypesBottomFragment fragment = new BaggingTypesBottomFragment();
        args.putParcelable("types", baggingTypes);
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
