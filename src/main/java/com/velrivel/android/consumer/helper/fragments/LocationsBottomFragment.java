/*
 * Shows drop-off locations in a bottom sheet and hands the picked one back to the checkout screen.
 * newInstance stores the context statically and puts the Locations parcelable and an optional
 * title into the arguments. setupDialog inflates the shared sheet layout and binds views, installs
 * a placeholder adapter and sets a default title from resources. It then overrides that title with
 * a non-empty argument title and swaps in a location-backed adapter when locations are present. A
 * tap calls setLocationSelection on the host and dismisses; a swipe to hidden also dismisses.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.LocationsAdapter;
import com.velrivel.android.consumer.model.locations.Locations;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

public class LocationsBottomFragment extends BottomSheetDialogFragment {

    /**
     * Assigned by the view binder inside setupDialog.
     */
    RecyclerView mRecyclerView;

    /**
     * Static weak reference that each newInstance call replaces.
     */
    private static WeakReference<Context> context;

    /**
     * Only STATE_HIDDEN acts: the fragment is dismissed once the sheet is swiped away, and the
     * other states just break.
     */
    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:

                    dismiss();
                    break;

                case BottomSheetBehavior.STATE_COLLAPSED:
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                case BottomSheetBehavior.STATE_DRAGGING:
                case BottomSheetBehavior.STATE_EXPANDED:
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
            }
        }

        @Override public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated without a parent; setContentView below attaches it to the sheet container.
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);

        ButterKnife.bind(this, contentView);

        // Placeholder adapter that stays only when no Locations argument is present.
        LocationsAdapter adapter = new LocationsAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        // After this the content view has a parent. The title first gets the drop-off location
        // label from resources.
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.title)).setText(contentView.getContext().getString(R.string.lbl_drop_off_location));

        // A null or empty title keeps the resource label; any other title replaces it.
        if (getArguments().getString("title") != null && !getArguments().getString("title").isEmpty()) {
            ((TextView) contentView.findViewById(R.id.title)).setText(getArguments().getString("title"));
        }

        // The adapter is built from the Locations getItems list, with a new vertical manager
        // replacing the earlier one.
        if (getArguments().getParcelable("locations") != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The host activity must be a CheckoutActivity, since it is cast without a check; the
            // choice reaches it before dismiss runs.
            adapter = new LocationsAdapter(((Locations) getArguments().getParcelable("locations")).getItems(), location -> {
                ((CheckoutActivity) getActivity()).setLocationSelection(location);
                dismiss();
            });
            mRecyclerView.setAdapter(adapter);
        }

        // The content's parent is the sheet container, whose CoordinatorLayout params carry the
        // bottom sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * A null locations argument leaves the placeholder adapter, and a null or empty title keeps
     * the default label.
     */
    public static LocationsBottomFragment newInstance(Context context, Locations locations, String title) {
        LocationsBottomFragment.context = new WeakReference<>(context);

        Bundle args = new Bundle();
        LocationsBottomFragment fragment = new LocationsBottomFragment();

        args.putParcelable("locations", locations);
        args.putString("title", title);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called through the view binder when l_close is tapped.
     */
    public void closeDialog(){
        dismiss();
    }
}
