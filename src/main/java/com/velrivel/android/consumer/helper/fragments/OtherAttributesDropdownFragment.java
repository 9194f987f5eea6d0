/*
 * Offers the options of one JSON form field as a pick list in a bottom sheet and reports the
 * chosen option together with a TextView. newInstance hands the listener, target TextView and
 * field object straight to instance fields. setupDialog reads the field's "label" for the title
 * and its "options" array for the adapter, binds views, attaches the content and registers an
 * inline callback that dismisses the sheet when it is hidden. A tap sends the TextView and the
 * option JsonObject to the listener, then dismisses.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.OtherAttributesDropdownAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;

public class OtherAttributesDropdownFragment extends BottomSheetDialogFragment {

    /**
     * The tap handler calls this without a check, so newInstance must supply a non-null listener.
     */
    private OnItemClickListener listener;

    RecyclerView recycler_view;
    TextView title;

    /**
     * Neither shown nor changed here; only passed back to the listener with each chosen option.
     */
    private TextView textView;

    /**
     * Read for a "label" string and an "options" array; when null, the title is blank and the
     * adapter gets null options.
     */
    private JsonObject field;

    /**
     * State lives only in instance fields, not in arguments, so a sheet recreated by the system
     * comes back with null listener, textView and field, and then shows no title and no rows.
     */
    public static OtherAttributesDropdownFragment newInstance(OnItemClickListener listener, TextView textView, JsonObject field) {
        OtherAttributesDropdownFragment fragment = new OtherAttributesDropdownFragment();

        fragment.listener = listener;
        fragment.textView = textView;
        fragment.field = field;

        return fragment;
    }

    @Override public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_modal_bottom_sheet, null);
        ButterKnife.bind(this, contentView);

        ((TextView) contentView.findViewById(R.id.title)).setText(field != null ? field.get("label").getAsString() : "");
        // This manager is replaced a few lines below by an explicit vertical one.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The handler forwards the tapped option with the textView from newInstance, then
        // dismisses.
        OtherAttributesDropdownAdapter adapter = new OtherAttributesDropdownAdapter(field != null ? field.getAsJsonArray("options") : null, option -> {
            listener.onItemClick(textView, option);
            dismiss();
        });

        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip relayout of the list view itself.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(adapter);

        // Must come before the parent lookup below, which needs the content view to be inside the
        // sheet container.
        dialog.setContentView(contentView);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // A new callback is made on each setupDialog call; only STATE_HIDDEN acts, dismissing the
        // fragment after a swipe away.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior)behavior).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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
            });
        }
    }

    /**
     * Invoked by the view binder when l_close is tapped.
     */
    public void closeDialog() { dismiss(); }

    /**
     * textView is the view given to newInstance; option is the JsonObject the adapter reports for
     * the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(TextView textView, JsonObject option);
    }
}
