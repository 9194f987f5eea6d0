/*
 * Lists saved payment methods, one swipe-layout row per method, and passes delete taps back to the
 * caller. onBindViewHolder takes the method at the position. The holder's bind writes a "type
 * ending in last four" description, the disclaimer and a month/year expiry. It then picks a card
 * icon from the type and attaches the delete handler. The list may be null, and getItemCount then
 * reports no rows.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.paymentmethods.Config;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.CustomViewHolder> {

    private final PaymentMethodsListener listener;
    private PaymentMethods paymentMethods;

    /**
     * Both arguments are stored as given, and the list is read again on every bind.
     */
    public PaymentMethodsAdapter(PaymentMethods paymentMethods,
                                 PaymentMethodsListener listener) {
        this.paymentMethods = paymentMethods;
        this.listener = listener;
    }

    /**
     * Called with the method whose delete button was tapped.
     */
    public interface PaymentMethodsListener {
        void onDeleteClick(PaymentMethod paymentMethod);
    }

    @Override
    public PaymentMethodsAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swipe_layout_payment_method, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PaymentMethodsAdapter.CustomViewHolder holder, int position) {
        // Called only for positions below getItemCount, so the list is non-null here.
        holder.bind(paymentMethods.getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return paymentMethods != null && paymentMethods.getItems() != null ? paymentMethods.getItems().size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.icon_card)
        ImageView iconCard;
        @Bind(R.id.description)
        TextView description;
        @Bind(R.id.disclaimer)
        TextView disclaimer;
        @Bind(R.id.expiry_date)
        TextView expiry_date;
        @Bind(R.id.btn_delete)
        TextView delete;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reads the config's fields without a null check, so each method must carry a config.
         */
        public void bind(final PaymentMethod paymentMethod) {

            Config config = paymentMethod.getConfig();
            // For example, type "Visa" with last four "4242" gives "Visa ending in 4242".
            String strDescription = String.format("%s ending in %s", config.getType(), config.getLastFour());
            // %02d pads the month to two digits, so month 3 and year 2027 give "03 / 2027".
            String strExpiry = String.format("%02d / %d", config.getExpiryMonth(), config.getExpiryYear());

            description.setText(strDescription);
            disclaimer.setText(paymentMethod.getDisclaimer());
            expiry_date.setText(strExpiry);

            String type = config.getType();
            // When the type is null or empty, no case runs and the icon is left unchanged.
            if(!DataHelper.isNullOrEmpty(type)){
                // Lowercased so matching ignores case: "VISA" and "Visa" both match "visa", and a
                // type not listed falls to the generic card icon.
                switch (type.toLowerCase()){
                    case "visa":
                        iconCard.setImageResource(R.mipmap.icon_cc_visa_lg);
                        break;
                    case "master card":
                        iconCard.setImageResource(R.mipmap.icon_cc_mastercard_lg);
                        break;
                    case "amex":
                        iconCard.setImageResource(R.mipmap.icon_cc_visa_lg);
                        break;
                    case "discover":
                        iconCard.setImageResource(R.mipmap.icon_cc_discover_lg);
                        break;
                    default:
                        iconCard.setImageResource(R.mipmap.icon_cc_other_lg);
                        break;
                }
            }

            // Set again on each bind so a recycled row deletes the method it currently shows.
            delete.setOnClickListener(view -> listener.onDeleteClick(paymentMethod));
        }
    }

}
