package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.utils.Theme;

import java.util.HashMap;

/**
 * Loads circular offers with the HUD shown; the listener gets the offers (possibly null).
 */
public class OffersService extends BaseService {

    public interface OfferListener {
        void offers(Offers offers);
    }

    public OffersService(Context context) {
        super(context);
    }

    /**
     * Offers matching the given query (circular_page_id, store_id, id, limit, skip…).
     */
    public void getPageOffers(HashMap<String, String> params, final OfferListener listener) {
        // The HUD is optional. Without one the request still runs, just with no loading label.
        if (hud != null) hud.setLabel(this.context.get().getString(R.string.lbl_loading)).show();
        subscription = VelrivelService.service(VelrivelServiceOffers.getSubDepartmentOffers(this.context.get(), params), offers -> {
            // The HUD is dismissed before the listener runs. offers reaches the listener
            // unchecked, null included.
            Theme.hudDismiss(hud);
            if (listener != null) listener.offers(offers);
        }, this::onError, this::onComplete);
    }
}
