/*
 * Fragment that inflates the checkout summary layout and exposes its step, total, item total, fee
 * and discount views as public fields filled by the generated ViewBinder.
 */
package com.velrivel.android.consumer.fragments.checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

import java.lang.ref.WeakReference;

public class CheckoutSummaryFragment extends Fragment {

    public TextView estimatedTotal;
    public TextView step_four;

    private View rootView;
    private WeakReference<Context> context;
    public LinearLayout l_fee;
    public LinearLayout l_discount;
    public TextView itemTotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is held through a WeakReference, so this field alone does not keep it
        // alive.
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_checkout_summary, container, false);
        // Binding must follow inflation, because the binder looks the views up inside rootView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }
}
