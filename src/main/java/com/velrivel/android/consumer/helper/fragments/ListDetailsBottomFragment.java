/*
 * Presents a shopping-list detail layout in a modal bottom sheet with a see-through container.
 * newInstance stores the context statically and puts the ShoppingListItems into the arguments
 * under "items". setupDialog inflates the layout, binds views and attaches it to the dialog. It
 * then registers a callback that dismisses the sheet when it is hidden, and sets the backgrounds
 * of the sheet container and of the l_close view to transparent.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

public class ListDetailsBottomFragment extends BottomSheetDialogFragment {

    private static WeakReference<Context> context;

    /**
     * Filled by the view binder; setupDialog looks the same id up again through the sheet
     * container rather than through this field.
     */
    RelativeLayout l_close;

    /**
     * Holds the sheet container's CoordinatorLayout params, read in setupDialog to reach the
     * bottom sheet behavior.
     */
    private CoordinatorLayout.LayoutParams params;

    /**
     * Only STATE_HIDDEN has an effect, dismissing the fragment once the sheet is swiped away;
     * every other state just breaks.
     */
    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    break;
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    break;
            }
        }

        @Override public void onSlide(View bottomSheet, float slideOffset) {
            // onSlide runs repeatedly while the sheet moves, so this verbose log is written many
            // times per drag.
            Log.v("com.velrivel.android",  "test");
        }
    };

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_list_detail, null);

        ButterKnife.bind(this, contentView);

        // Must precede the parent lookups below, because until this call the inflated view has no
        // parent.
        dialog.setContentView(contentView);

        // The cast relies on the sheet container sitting in a CoordinatorLayout, as it does in the
        // material bottom sheet dialog.
        params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((View) contentView.getParent()).findViewById(R.id.l_close).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * The context lands in a static field that each call replaces; items travel as a Parcelable
     * argument, so they are kept with the fragment's arguments when it is recreated.
     */
    public static ListDetailsBottomFragment newInstance( Context context, ShoppingListItems items) {
        ListDetailsBottomFragment.context = new WeakReference<>(context);

        Bundle args = new Bundle();
        ListDetailsBottomFragment fragment = new ListDetailsBottomFragment();

        args.putParcelable("items", items);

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
     * Runs when the close view is tapped, through the view binder.
     */
    public void closeDialog(){
        dismiss();
    }

}
