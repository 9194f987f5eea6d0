/*
 * Shows one attribute's options by label in a modal bottom sheet, taking the attribute only from
 * the "attribute" argument that newInstance stores. setupDialog reads it, turns its options into
 * labels for the shared list adapter, and maps a tapped label back to an option through the
 * attribute. It then calls the host activity with the attribute and that option. The receiver is
 * looked up from getActivity at tap time, so nothing beyond the arguments has to be set on the
 * instance.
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

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.GenericBottomSheetListAdapter;
import com.velrivel.android.consumer.model.usercustomattributes.Option;
import com.velrivel.android.consumer.model.usercustomattributes.UserCustomAttribute;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * Bottom sheet listing the options of one user custom attribute (sign-up). A tap hands the
 * attribute and the chosen option to the hosting activity, which implements OnItemClickListener,
 * and closes the sheet.
 */
public class UserCustomAttributesBottomFragment extends BottomSheetDialogFragment {

    /**
     * Set by ButterKnife.bind in setupDialog; null before then.
     */
    RecyclerView mRecyclerView;

    /**
     * Implemented by the hosting activity, which the sheet finds with an instanceof check on each
     * tap.
     */
    public interface OnItemClickListener {
        void onItemClick(UserCustomAttribute attribute, Option option);
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dismissing on the hidden state removes a sheet that was dragged fully down.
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

        // The attribute supplies the title, the option labels and the mapping back to an option on
        // a tap.
        UserCustomAttribute attribute = getArguments().getParcelable("attribute");
        ((TextView) contentView.findViewById(R.id.title)).setText(attribute.getLabel());

        // Labels keep the attribute's option order, so row n shows option n's label.
        ArrayList<String> labels = new ArrayList<>();
        for (Option option : attribute.getOptions()) {
            labels.add(option.getLabel());
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new GenericBottomSheetListAdapter(labels, label -> {
            // If the host does not implement OnItemClickListener, the tap just closes the sheet.
            if (getActivity() instanceof OnItemClickListener) {
                ((OnItemClickListener) getActivity()).onItemClick(attribute, attribute.getOptionByLabel(label));
            }
            dismiss();
        }));

        // The parent exists only after setContentView; its BottomSheetBehavior gets the callback
        // that dismisses a sheet dragged to hidden.
        if (((View) contentView.getParent()).getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            }
        }
    }

    /**
     * The context argument is not used; the choice goes to the hosting activity.
     */
    public static UserCustomAttributesBottomFragment newInstance(Context context, UserCustomAttribute attribute) {
        // Only the attribute goes into the arguments.
        Bundle args = new Bundle();
        args.putParcelable("attribute", attribute);
        UserCustomAttributesBottomFragment fragment = new UserCustomAttributesBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void closeDialog() {
        dismiss();
    }
}
