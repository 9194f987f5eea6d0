/*
 * Shows Google Places autocomplete predictions as RecyclerView rows and turns a tapped row into
 * full place details. Typed text goes to the Filter, which calls getPredictions off the main
 * thread; that call blocks on the Places task and maps each prediction to a PlaceAutocomplete.
 * publishResults then swaps the whole mResultList on the main thread, and binding and clicks read
 * that same list by adapter position. A click starts an asynchronous fetchPlace call, and its
 * result goes to the ClickListener or, on an API error, to a toast.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutoCompleteAdapter
        extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder>
        implements Filterable {

    /**
     * Created once from the constructor's context and used both for prediction queries and for the
     * place lookup on click.
     */
    private final PlacesClient placesClient;
    /**
     * Replaced as a whole by publishResults rather than edited in place; onBindViewHolder,
     * getItemCount, getItem and the row click all index into it.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
    /**
     * Passed to the prediction text getters; each result is then turned into a plain string with
     * toString.
     */
    private CharacterStyle STYLE_BOLD;
    private CharacterStyle STYLE_NORMAL;
    private ClickListener clickListener;
    private Context mContext;
    /**
     * Shared builder from the caller; getPredictions overwrites only its query text on each call,
     * so any other settings on it apply to every query.
     */
    private FindAutocompletePredictionsRequest.Builder request;
    private static final String TAG = "PlacesAutoAdapter";

    public PlacesAutoCompleteAdapter(Context mContext, FindAutocompletePredictionsRequest.Builder request) {
        this.mContext = mContext;
        this.STYLE_BOLD = new StyleSpan(Typeface.BOLD);
        this.STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
        this.placesClient = Places.createClient(mContext);
        this.request = request;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null, so publishResults ignores it and the
                // previous rows stay on screen.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    ArrayList<PlaceAutocomplete> predictions = getPredictions(constraint);
                    // An empty result is passed on as well, so publishResults clears the rows.
                    if (predictions != null) {
                        filterResults.values = predictions;
                        filterResults.count = predictions.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Any delivered result, empty or not, replaces the data on the main thread and
                // triggers a refresh.
                if (results != null && results.values != null) {
                    // Swap in the new data and update the view.
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {

        final ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

        // Builds the request from the shared builder with the current text and starts the query
        // asynchronously.
        Task<FindAutocompletePredictionsResponse> autocompletePredictions = placesClient.findAutocompletePredictions(request.setQuery(constraint.toString()).build());

        // Block and wait for at most 60s for a result from the API.
        try {
            // Tasks.await blocks the calling thread and may not be used on the main thread; it is
            // reached from performFiltering, which the Filter runs on a worker thread.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // Failure, interruption or a timeout is only printed; the task is then not successful,
            // so the method returns an empty list.
            e.printStackTrace();
        }


        if (autocompletePredictions.isSuccessful()) {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
            if (findAutocompletePredictionsResponse != null) {
                // Each prediction keeps its place id and full text; the full text is what the row
                // displays.
                for (AutocompletePrediction result : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                    resultList.add(new PlaceAutocomplete(result.getPlaceId(),
                            result.getPrimaryText(STYLE_NORMAL).toString(),
                            result.getFullText(STYLE_BOLD).toString()));
                }
            }
        }

        return resultList;
    }

    @Override
    public PlacesAutoCompleteAdapter.PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView = layoutInflater.inflate(R.layout.simple_item_address, parent, false);

        return new PredictionHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PlacesAutoCompleteAdapter.PredictionHolder holder, int position) {
        // The guard skips binding when the list is empty; otherwise the position is taken as
        // within range.
        if (mResultList != null && mResultList.size() > 0)
            holder.address.setText(mResultList.get(position).address);
    }

    @Override
    public int getItemCount() {
        if (mResultList != null && mResultList.size() > 0)
            return mResultList.size();
        return 0;
    }

    /**
     * Returns null for an empty list or a position at or past the end, for example position 5 with
     * 5 items.
     */
    public PlaceAutocomplete getItem(int position) {
        if (mResultList != null && mResultList.size() > 0 && position < mResultList.size())
            return mResultList.get(position);
        return null;
    }

    /**
     * One prediction as shown in the list: the place id used for the lookup on click and the full
     * address text.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence address;

        PlaceAutocomplete(CharSequence placeId, CharSequence area, CharSequence address) {
            this.placeId = placeId;
            this.address = address;
        }
    }

    /**
     * Each holder listens for clicks on its whole row and reads the adapter's current list at
     * click time.
     */
    public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView address;

        PredictionHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.place_address);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            PlaceAutocomplete address = null;
            if (mResultList != null && mResultList.size() > 0)
                address = mResultList.get(getAdapterPosition());

            if (address != null && view != null) {
                // The clicked view passed here is the row root, so the lookup runs only when the
                // inflated root itself has the id place_address.
                if (view.getId() == R.id.place_address) {

                    // Define a Place ID.
                    String placeId = String.valueOf(address.placeId);

                    // Specify the fields to return.
                    final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);

                    // Construct a request object, passing the place ID and fields array.
                    FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                            .build();

                    // The lookup is asynchronous; the success and failure listeners run later on
                    // the main thread, after this method has returned.
                    placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                        @Override
                        public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                            Place place = fetchPlaceResponse.getPlace();
                            clickListener.click(place);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Only ApiException failures are shown to the user, with the exception
                            // message as toast text; other failures are dropped.
                            if (e instanceof ApiException) {
                                Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the Place fetched for a tapped prediction, carrying the id, name, coordinates,
     * address and address components requested.
     */
    public interface ClickListener {
        void click(Place place);
    }
}
