/*
 * Shows the in-store offers list. On view creation it builds a progress HUD, an empty offers
 * adapter and a vertical RecyclerView, then requests offers and swaps in a filled adapter when the
 * response holds items. Guest users skip the request and get the empty-state layout directly.
 * Swipe-to-refresh reruns the same load, and onDestroyView cancels the subscription of the latest
 * load.
 */
package com.velrivel.android.consumer.fragments.offers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.InStoreOffersAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOffers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;

public class InStoreOffersFragment extends Fragment {

    private View rootView;

    private WeakReference<Context> context;

    /**
     * Each load that returns items replaces this with a new adapter; the empty one from
     * onCreateView only covers the time before the first result.
     */
    private WeakReference<InStoreOffersAdapter> adapter;
    private RecyclerView recyclerView;

    private Configuration storeConfiguration;
    private Store store;

    private KProgressHUD hud;

    LinearLayout no_results;

    /**
     * Holds only the most recent load, because a refresh overwrites it, so onDestroyView cancels
     * just that one.
     */
    private Subscription subscriptionCall;

    private SwipeRefreshLayout refreshLayout;

    public static InStoreOffersFragment newInstance() {
        return new InStoreOffersFragment();
    }

    public InStoreOffersFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_in_store_offers, container, false);
        ButterKnife.bind(this, rootView);

        storeConfiguration = Preferences.getStoreConfiguration(context.get());
        store = Preferences.getUserStore(context.get());

        hud = KProgressHUD.create(context.get())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        adapter = new WeakReference<>(new InStoreOffersAdapter(context.get()));

        recyclerView = rootView.findViewById(R.id.offers_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context.get());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Turning off change animations keeps RecyclerView from cross-fading items when they are
        // rebound.
        if(recyclerView.getItemAnimator() instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // The list does not take part in nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter.get());

        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because setUpView shows the HUD as the loading
            // indicator instead.
            refreshLayout.setRefreshing(false);
            setUpView();
        });

        setUpView();

        return rootView;
    }

    private void setUpView() {
        Observable<JsonObject> offersObservable;
        // Guests get no offers request; a null result shows the empty state
        if(Preferences.getGuestLogin(context.get())) {
            offersObservable = Observable.just(null);
        } else {
            offersObservable = VelrivelServiceOffers.getInStoreOffers(context.get());
        }

        // Both the success and the error callback dismiss the HUD before doing anything else, so a
        // finished load does not leave it on screen.
        hud.setLabel("Loading...");
        hud.show();
        subscriptionCall = VelrivelService.service(offersObservable,
                jsonObject -> {
                    Theme.hudDismiss(hud);
                    // The list is shown only for a non-empty items array; a null result, a missing
                    // key or {"items": []} all leave the empty-state layout visible.
                    if(jsonObject != null && jsonObject.has("items") && jsonObject.getAsJsonArray("items") != null && jsonObject.getAsJsonArray("items").size() > 0) {
                        no_results.setVisibility(View.GONE);
                        setUpRecycleViewGrid(jsonObject.getAsJsonArray("items"));
                    } else {
                        no_results.setVisibility(View.VISIBLE);
                    }
                },
                throwable -> {
                    Theme.hudDismiss(hud);
                    // Errors are reported as a toast only; the current list and the no_results
                    // visibility stay as they were.
                    ResponseError errors = AlertDialogs.throwableToResponseError(throwable);
                    String errorMsg = errors.getErrorMessage() ;
                    AlertDialogs.showToast(
                            context.get(),
                            errorMsg
                    );
                });
    }

    private void setUpRecycleViewGrid(JsonArray jsonArray) {
        // A fresh adapter gets the whole array instead of the existing one being updated, so each
        // refresh replaces the list contents.
        adapter = new WeakReference<>(new InStoreOffersAdapter(context.get(), jsonArray));
        recyclerView.setAdapter(adapter.get());
        adapter.get().notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending load from calling back into no_results and the HUD after the
        // view is gone.
        if(subscriptionCall != null) {
            subscriptionCall.unsubscribe();
        }
        super.onDestroyView();
    }
}
