/*
 * Shows a list of country names from the "countrynames" argument in a bottom sheet and passes the
 * tapped name to a hosting CheckoutActivity. newInstance stores the names and a static context
 * reference. setupDialog inflates the shared sheet layout, installs an empty adapter, swaps in a
 * filled one when names exist, and hooks a callback that dismisses on hide. A choice, the close
 * view or a drag all end in dismiss.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import com.velrivel.android.consumer.adapter.CountriesAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CountriesBottomFragment extends BottomSheetDialogFragment {

    RecyclerView mRecyclerView;
    private CountriesAdapter adapter;
    /**
     * Static, so every instance shares it and each newInstance call replaces it.
     */
    private static WeakReference<Context> context;

    /**
     * Dismisses once the sheet reaches the hidden state; slide progress is ignored.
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
        // The same layout as the bagging sheet; only the title set below tells the two apart.
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);
        ButterKnife.bind(this, contentView);

        // Gives the list an adapter even without names; it is replaced below when names exist.
        adapter = new CountriesAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        dialog.setContentView(contentView);

        TextView title = contentView.findViewById(R.id.title);
        // A fixed English title, not a string resource.
        title.setText("Select Country");

        // Arguments always come from newInstance; the list is filled only when the Bundle holds a
        // name list.
        if (getArguments().getStringArrayList("countrynames") != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Logs the names in list form, for example "[Canada, France]".
            Log.d("Countries", getArguments().getStringArrayList("countrynames").toString());
            // Each tap hands over the tapped name, and the adapter replaces the empty one set
            // earlier.
            adapter = new CountriesAdapter(
                    getArguments().getStringArrayList("countrynames"),
                    (selectedCountry) -> {
                        // The name is passed on only when the hosting activity is a
                        // CheckoutActivity. The sheet is dismissed either way.
                        if (getActivity() instanceof CheckoutActivity) {
                            ((CheckoutActivity) getActivity()).setCountry(selectedCountry);
                        }
                        dismiss();
                    }
            );
            mRecyclerView.setAdapter(adapter);
        }

        // The content view has a parent only after setContentView above; the cast requires
        // CoordinatorLayout params on that parent.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * countryNames is a raw ArrayList, and its elements must be Strings because setupDialog reads
     * it back with getStringArrayList.
     */
    public static CountriesBottomFragment newInstance(Context context, ArrayList countryNames) {
        CountriesBottomFragment.context = new WeakReference<Context>(context);
        Bundle args = new Bundle();

        CountriesBottomFragment fragment = new CountriesBottomFragment();
        args.putStringArrayList("countrynames", countryNames);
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
