package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Places SDK's PlacesClient (not served in this form). Google's Places service
 * cannot be reached here, so the client answers from the few addresses near the seed stores (Portland, Oregon) listed
 * below (near the seed stores): a query suggests every entry whose name or address contains it,
 * ignoring case, and fetchPlace gives the entry with that id, or fails with NOT_FOUND.
 */
public final class PlacesClient {

    /** Place id, name, address, latitude, longitude. */
    private static final String[][] ADDRESSES = {
            {"place-1", "Pioneer Square", "701 SW 6th Ave, Portland, OR 97204, USA", "45.5189", "-122.6793"},
            {"place-2", "Hollywood Library", "4040 NE Tillamook St, Portland, OR 97212, USA", "45.5373", "-122.6212"},
            {"place-3", "Beaverton Central", "12600 SW Crescent St, Beaverton, OR 97005, USA", "45.4902", "-122.8010"},
            {"place-4", "Sooner Street Market", "250 NE Sooner St, Portland, OR 97232, USA", "45.5296", "-122.6520"},
            {"place-5", "Riverside Park", "1200 SE Water Ave, Portland, OR 97214, USA", "45.5140", "-122.6650"},
            {"place-6", "Far Valley Farm", "9000 Rural Rd, Bend, OR 97701, USA", "44.0582", "-121.3153"},
    };

    /** Google's status code for an unknown place id. */
    private static final int NOT_FOUND = 9012;

    public PlacesClient() {
    }

    /**
     * The task is already complete, so no request is made; the SDK's task completes later with the
     * service's answer.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery().trim();
        String needle = query.toLowerCase(Locale.US);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] entry : ADDRESSES) {
            if (!needle.isEmpty() && (entry[1] + ", " + entry[2]).toLowerCase(Locale.US).contains(needle)) {
                predictions.add(new AutocompletePrediction(entry[0], entry[1], entry[2], query));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<Place.Field> fields = request.getPlaceFields();
        for (String[] entry : ADDRESSES) {
            if (entry[0].equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(new Place(
                        fields.contains(Place.Field.ID) ? entry[0] : null,
                        fields.contains(Place.Field.NAME) ? entry[1] : null,
                        fields.contains(Place.Field.ADDRESS) ? entry[2] : null,
                        fields.contains(Place.Field.LAT_LNG)
                                ? new LatLng(Double.parseDouble(entry[3]), Double.parseDouble(entry[4])) : null)));
            }
        }
        return Tasks.forException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND: " + request.getPlaceId())));
    }
}
