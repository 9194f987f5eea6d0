/*
 * Shows a titled list of strings in a modal bottom sheet and reports the tapped string to a
 * caller. newInstance stores the listener and context in static fields and packs the items and
 * title into the arguments. setupDialog later inflates the sheet, binds views, fills the list from
 * those arguments and registers a state callback. A row tap calls the static listener, if set, and
 * then dismisses; a swipe to hidden also dismisses. Because the listener is static, the latest
 * newInstance call decides who hears taps from any open instance.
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

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.GenericBottomSheetListAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenericBottomFragment extends BottomSheetDialogFragment {

    /**
     * Assigned by the view binder inside setupDialog and set back to null by unbind.
     */
    RecyclerView mRecyclerView;

    private GenericBottomSheetListAdapter adapter;

    private static WeakReference<Context> context;
    /**
     * Static, so every instance shares it; newInstance overwrites it, and the row handler reads it
     * at tap time, not at creation.
     */
    private static GenericBottomFragment.OnItemClickListener listener;

    /**
     * Only STATE_HIDDEN acts: a sheet swiped fully down is dismissed so the fragment goes with it,
     * and the other states fall through to break.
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

        // Inflated with no parent; setContentView below gives it the sheet container as parent.
        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);

        // Assigns mRecyclerView, so it must run before the RecyclerView calls that follow.
        ButterKnife.bind(this, contentView);
        adapter = new GenericBottomSheetListAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        // After this call the content view has a parent. The title falls back to "Select" when the
        // arguments hold no title, e.g. newInstance(l, ctx, items, null).
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.title)).setText(getArguments().getString("title")  != null ? getArguments().getString("title") : "Select");

        // With a data list, the layout manager and adapter set above are replaced; with null items
        // the no-argument adapter stays in place.
        if (getArguments().getStringArrayList("data") != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The listener hears the tapped item before dismiss runs, and a null listener still
            // lets the sheet close.
            adapter = new GenericBottomSheetListAdapter(getArguments().getStringArrayList("data"), item -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
                dismiss();
            });
            mRecyclerView.setAdapter(adapter);
        }

        // The content's parent is the sheet container, whose CoordinatorLayout params carry the
        // bottom sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * Null items keep the no-argument adapter, and a null title shows the fallback title.
     */
    public static GenericBottomFragment newInstance(GenericBottomFragment.OnItemClickListener listener, Context context, ArrayList<String> items, String title) {
        GenericBottomFragment.context = new WeakReference<>(context);
        GenericBottomFragment.listener = listener;

        Bundle args = new Bundle();
        GenericBottomFragment fragment = new GenericBottomFragment();

        args.putStringArrayList("data", items);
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
    public interface OnItemClickListener {
        public void onItemClick(String locale);
    }
}
