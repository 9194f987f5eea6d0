/*
 * Shows a grid of circulars passed in through the fragment arguments and, once the fragment is
 * both created and visible, requests each circular's pages and feeds them into the grid adapter.
 * Loading is lazy: onCreateView and setUserVisibleHint each set a flag, whichever runs last calls
 * setUpView, and isLoaded blocks a second load until onDestroyView resets the flags. Tapping a
 * circular opens a PDF viewer or a showcase activity, and their results become CartUpdateEvent
 * posts on EventBus. All page requests live in one CompositeSubscription that is cleared when the
 * view is destroyed.
 */
package com.velrivel.android.consumer.fragments.circular;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.CircularPdfHolder;
import com.velrivel.android.consumer.CircularShowcaseActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CircularsGridAdapter;
import com.velrivel.android.consumer.api.services.VelrivelServiceCirculars;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.helper.interfaces.FragmentCommunication;
import com.velrivel.android.consumer.model.circular.Circular;
import com.velrivel.android.consumer.model.circular.Circulars;
import com.velrivel.android.consumer.model.circularpages.Pages;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MultipleCircularsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentCommunication {

    /**
     * Request codes that let onActivityResult tell the PDF viewer's result from the showcase's.
     */
    private static final int PDF_VIEW_CODE = 2;
    private static final int CIRCULAR_VIEW_CODE = 3;

    private View rootView;
    private WeakReference<Context> context;
    /**
     * isCreated is true between onCreateView and onDestroyView, isVisible mirrors the last
     * visibility hint, and isLoaded marks that setUpView has run for the current view.
     */
    private boolean isCreated = false;
    private boolean isVisible = false;
    private boolean isLoaded = false;
    private Circulars circulars;
    private CompositeSubscription disposable = new CompositeSubscription();
    private SwipeRefreshLayout refreshLayout;

    @Bind(R.id.unable_to_load)
    LinearLayout unableToLoad;
    @Bind(R.id.retry)
    Button retry;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_circulars, container, false);
        ButterKnife.bind(this, rootView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        // Requires arguments holding a "circulars" parcelable; a null getArguments() throws here.
        circulars = getArguments().getParcelable("circulars");
        isCreated = true;
        // Covers the case where the visibility hint arrived before the view existed.
        if(isVisible && !isLoaded ) {
            setUpView();
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // isCreated keeps the grid from being built before rootView and the bound views exist.
        if(isVisible && !isLoaded && isCreated) {
            setUpView();
        }
    }

    /**
     * Expects rootView to exist, which callers ensure through isCreated or by being reachable only
     * from the refresh layout.
     */
    public void setUpView() {
        // Hidden at the start of each load, and shown again if any page request fails.
        if(unableToLoad != null) {
            unableToLoad.setVisibility(View.GONE);
        }
        ImageConfig imageConfig = Preferences.getUserStore(context.get()) != null ? Preferences.getUserStore(context.get()).getImageConfig() : null;
        WeakReference<CircularsGridAdapter> circularsGridAdapter =  new WeakReference<CircularsGridAdapter>(new CircularsGridAdapter(context.get(), imageConfig, circulars, null, (item, type) -> {
            // The adapter reports the tapped circular and a type string: "circular.pdf" opens
            // CircularPdfHolder with id, title and disclaimer, and any other type opens
            // CircularShowcaseActivity with id and title.
            if(type.equals("circular.pdf")) {
                Intent intent = new Intent(context.get(), CircularPdfHolder.class);
                intent.putExtra("circularId", item.getId());
                intent.putExtra("title", item.getName());
                intent.putExtra("disclaimer", item.getDisclaimer());
                startActivityForResult(intent, PDF_VIEW_CODE);
            } else {
                Intent intent = new Intent(context.get(), CircularShowcaseActivity.class);
                intent.putExtra("circularId", item.getId());
                intent.putExtra("title", item.getName());
                startActivityForResult(intent, CIRCULAR_VIEW_CODE);
            }

        }));
        RecyclerView circularsGrid = ((RecyclerView) rootView.findViewById(R.id.circulars_grid));
        circularsGrid.setAdapter(circularsGridAdapter.get());
        circularsGrid.setNestedScrollingEnabled(false);
        // Disables the cross-fade RecyclerView plays when an item is reported changed.
        RecyclerView.ItemAnimator animator = circularsGrid.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        if(circulars != null && circulars.getItems() != null && circulars.getItems().size() > 0) {
            // concatMap turns the single list into a stream of its circulars, and flatMap then
            // runs one page request per circular at once, so updates reach the adapter in
            // completion order, not list order.
            disposable.add(Observable.just(circulars.getItems())
                    .concatMap(new Func1<List<Circular>, Observable<?>>() {
                        @Override
                        public Observable<?> call(List<Circular> s) {
                            return Observable.from(s);
                        }
                    }).flatMap(new Func1<Object, Observable<?>>() {
                        @Override
                        public Observable<?> call(Object object) {
                            Circular circular = (Circular) object;
                            final Params<String, String> params = new Params<>(context.get());
                            params.put("store_id", circular.getStore_id() != null ? circular.getStore_id() : "" );
                            params.put("circular_id", circular.getId() != null ? circular.getId() : "" );
                            // Requests run on the io scheduler and deliver on the main thread, so
                            // the views and the adapter are touched only on the UI thread.
                            return VelrivelServiceCirculars.getCircularPages(context.get(), params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(throwable -> {
                                // A failed page request shows the error panel and lets the other
                                // circulars keep loading.
                                if(unableToLoad != null) {
                                    unableToLoad.setVisibility(View.VISIBLE);
                                }
                                // Returning an empty stream keeps the error from reaching the
                                // outer subscriber, whose onError does nothing.
                                return Observable.<Pages>empty();
                            }).flatMap(new Func1<Pages, Observable<?>>() {
                                @Override
                                public Observable<?> call(Pages object) {
                                    return Observable.just(object);
                                }
                            });
                        }
                    }).subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object object) {
                            // Each Pages result updates its circular in the adapter reached
                            // through the weak reference; the RecyclerView holds the adapter
                            // strongly once it is set.
                            if(object != null && object instanceof Pages) {
                                Pages pages = (Pages) object;
                                circularsGridAdapter.get().updateCircular(pages);
                            }
                        }
                    }));
        }
        // Set even when there was nothing to fetch, so a later visibility hint does not rebuild
        // the grid.
        isLoaded = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the showcase, a result carrying store.list.qty of 0 or more is posted as its
        // decimal text, so 3 becomes "3"; a missing extra or the -1 default posts nothing.
        if(requestCode == CIRCULAR_VIEW_CODE && resultCode == RESULT_OK) {
            if(data != null && data.hasExtra("store.list.qty") && data.getIntExtra("store.list.qty", -1) >= 0) {
                EventBus.getDefault().post(new CartUpdateEvent(String.valueOf(data.getIntExtra("store.list.qty", -1))));
            }
        } else if(requestCode == PDF_VIEW_CODE && resultCode == RESULT_OK) {
            // A PDF viewer result posts an event with an empty quantity string.
            EventBus.getDefault().post(new CartUpdateEvent(""));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls unableToLoad and retry, and clearing the subscriptions stops pending
        // page requests from reaching the destroyed views; resetting the flags lets the next
        // onCreateView load again.
        ButterKnife.unbind(this);
        if(disposable != null) {
            disposable.clear();
        }
        isCreated = false;
        isLoaded = false;
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once rather than when pages arrive; setUpView then replaces the
        // adapter and requests every circular's pages again.
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        setUpView();
    }

    @Override
    public void searchClear() {

    }
}
