/*
 * Lets the user pick a locale from a bottom sheet list and passes the choice to the hosting
 * activity. newInstance asks LocaleHelper for the locale strings through the given context and
 * stores them in the arguments. setupDialog inflates the shared sheet layout, binds views and,
 * when that list exists, attaches an adapter whose tap handler updates a MainActivity or
 * AuthenticationScreenActivity host and then dismisses. A behavior callback dismisses the fragment
 * when the sheet is swiped to hidden.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.AuthenticationScreenActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.LocaleAdapter;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalesBottomFragment extends BottomSheetDialogFragment {

    /**
     * Set by the view binder during setupDialog.
     */
    RecyclerView mRecyclerView;

    /**
     * Stays null when the arguments carry no locales list.
     */
    private LocaleAdapter adapter;

    /**
     * Static and replaced on each newInstance call; read only inside newInstance to fetch the
     * locale list.
     */
    private static WeakReference<Context> context;

    /**
     * Dismisses on STATE_HIDDEN so a swiped-away sheet also removes the fragment; every other
     * state is ignored.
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

    /**
     * Logs each dismissal, whether it comes from a row tap, the close view or a swipe to hidden.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("com.velrivel.android", "onDismiss()");
    }

    @Override public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Same layout as the other list sheets; it must contain recycler_view and l_close for the
        // binder to succeed.
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);

        ButterKnife.bind(this, contentView);

        // Gives the content view its parent, which the layout-params lookup below reads.
        dialog.setContentView(contentView);

        // Without arguments or without a locales list the RecyclerView gets no layout manager or
        // adapter, so no rows are shown.
        if(getArguments() != null && getArguments().getStringArrayList("locales") != null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            ArrayList<String> locales = getArguments().getStringArrayList("locales");
            adapter = new LocaleAdapter(locales, locale -> {

                // Which activity to notify is decided from getActivity(), the same activity the
                // cast is applied to.
                // Any other host gets no update but the sheet still closes.
                if(getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateLocal(locale);
                } else if(getActivity() instanceof AuthenticationScreenActivity) {
                    ((AuthenticationScreenActivity) getActivity()).updateLocal(locale);
                }


                // Runs after the host update, so updateLocal is called before the sheet starts
                // closing.
                dismiss();
            });
            mRecyclerView.setAdapter(adapter);
        }

        // The content's parent is the sheet container, whose CoordinatorLayout params hold the
        // bottom sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // A null behavior fails the instanceof test, so nothing is registered in that case.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * The weak reference is read back right after it is stored, while the caller still holds the
     * context, so get() returns that same context for LocaleHelper.
     */
    public static LocalesBottomFragment newInstance( Context context) {
        LocalesBottomFragment.context = new WeakReference<>(context);

        LocalesBottomFragment fragment = new LocalesBottomFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("locales",LocaleHelper.getLocales(LocalesBottomFragment.context.get()));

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
     * Hooked to taps on l_close by the view binder.
     */
    public void closeDialog(){
        dismiss();
    }
}
