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
 * cannot be reached here, so the client answers from the few addresses in Norman, Oklahoma listed
 * below (near the seed stores): a query suggests every entry whose name or address contains it,
 * ignoring case, and fetchPlace gives the entry with that id, or fails with NOT_FOUND.
 */
public final class PlacesClient {

    /** Place id, name, address, latitude, longitude. */
    private static final String[][] ADDRESSES = {
            {"norman-1", "University of Oklahoma", "660 Parrington Oval, Norman, OK 73019, USA", "35.2059", "-97.4457"},
            {"norman-2", "Norman Public Library Central", "103 W Acres St, Norman, OK 73069, USA", "35.2226", "-97.4406"},
            {"norman-3", "Sooner Mall", "3301 W Main St, Norman, OK 73072, USA", "35.2167", "-97.4945"},
            {"norman-4", "Lloyd Noble Center", "2900 S Jenkins Ave, Norman, OK 73019, USA", "35.1868", "-97.4427"},
            {"norman-5", "Norman Regional Hospital", "901 N Porter Ave, Norman, OK 73071, USA", "35.2323", "-97.4336"},
            {"norman-6", "Reaves Park", "2501 S Jenkins Ave, Norman, OK 73071, USA", "35.1923", "-97.4410"},
    };

    /** Google's status code for an unknown place id. */
    private static final int NOT_FOUND = 9012;

    public PlacesClient() {
    }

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
