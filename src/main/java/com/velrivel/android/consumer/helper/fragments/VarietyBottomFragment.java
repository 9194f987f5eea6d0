/*
 * Shows one variety's options in a modal bottom sheet and reports the tapped option together with
 * a view that the caller passed in. newInstance stores the listener and that view in fields, not
 * in arguments. setupDialog reads the variety from the "variety" argument, which newInstance does
 * not set, so the caller supplies it with setArguments before the sheet is shown. A tapped label
 * is mapped back to its option by its index in the label list.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.GenericBottomSheetListAdapter;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet listing the options of one product variety (argument "variety"). A tap hands the
 * view that opened the sheet, the variety and the chosen option to the listener, then closes.
 */
public class VarietyBottomFragment extends BottomSheetDialogFragment {

    /**
     * Assigned by ButterKnife.bind in setupDialog.
     */
    RecyclerView mRecyclerView;

    /**
     * Held only in this instance, like the view, so a sheet recreated by the system has neither.
     */
    private OnItemClickListener listener;
    private View view;

    /**
     * The view is handed back exactly as it was given to newInstance.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Variety variety, VarietyOption option);
    }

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

    /**
     * Either argument may be null; with a null listener, taps only close the sheet.
     */
    public static VarietyBottomFragment newInstance(OnItemClickListener listener, View view) {
        VarietyBottomFragment fragment = new VarietyBottomFragment();
        fragment.listener = listener;
        fragment.view = view;
        return fragment;
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        Variety variety = getArguments().getParcelable("variety");
        ((TextView) contentView.findViewById(R.id.title)).setText(variety.getLabel());

        // Built in the same order as variety.getOptions(), which lets a tap map a label's index
        // straight back to its option.
        ArrayList<String> labels = new ArrayList<>();
        for (VarietyOption option : variety.getOptions()) {
            labels.add(option.getLabel());
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new GenericBottomSheetListAdapter(labels, label -> {
            if (listener != null) {
                // indexOf returns the first match, so with labels [S, M, S] a tap on either S row
                // reports option 0.
                listener.onItemClick(view, variety, variety.getOptions().get(labels.indexOf(label)));
            }
            dismiss();
        }));

        // Only after setContentView does the content view sit inside the sheet container whose
        // BottomSheetBehavior gets the dismiss-on-hidden callback.
        if (((View) contentView.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    public void closeDialog() {
        dismiss();
    }
}
