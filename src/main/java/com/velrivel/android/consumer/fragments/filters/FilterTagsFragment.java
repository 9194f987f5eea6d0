/*
 * Shows one filter group as a list of checkboxes and keeps the user's choice for the host to read
 * through the getters. The "ranges" type shows the built-in price bands that cover a minimum and
 * maximum from the first tag entry, and acts as a single choice stored in selectedRange. Every
 * other type lists named tags as a multi-choice set of ids in selected, with an optional text
 * search and a "View N More" link that opens FilterTagsActivity. onCreateView reads the arguments
 * set in newInstance, then prepareViewTheme sets up the views and loadTags builds the list, which
 * is rebuilt on each search edit and each returned result.
 */
package com.velrivel.android.consumer.fragments.filters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.FilterTagsActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilterTagsFragment extends Fragment implements ViewTheme, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code that ties a result in onActivityResult back to the screen opened by the "View
     * More" link.
     */
    private static final int REQUEST_CODE_MORE = 1;

    EditText txt_search;
    LinearLayout l_tags;
    TextView lbl_more, lbl_title;

    private View rootView;
    private WeakReference<Context> context;
    private String type;
    private String storeId;
    private String departmentId;
    private String searchtxt;
    private JsonArray tags;
    private JsonObject selectedRange;
    private ArrayList<String> selected;
    /**
     * When true, only the first ten tags are listed, the title is shown and search is hidden; when
     * false, search is shown and all tags are listed.
     */
    private Boolean showMore = true;
    private int source = 1;

    /**
     * `tags` is set as a field and also put in the Bundle as a JSON string, so a fragment
     * recreated by the system can restore it.
     */
    public static FilterTagsFragment newInstance(String type, JsonArray tags, ArrayList<String> selected, JsonObject selectedRange, Boolean showMore, int source, String departmentId, String storeId, String searchtxt) {
        FilterTagsFragment fragment = new FilterTagsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("filter.type", type);
        bundle.putInt("filter.source", source);
        bundle.putString("velrivel.department.id", departmentId);
        bundle.putString("store.id", storeId);
        bundle.putStringArrayList("filter.tags", selected);
        bundle.putBoolean("filter.show_more", showMore);
        bundle.putString("velrivel.search.query", searchtxt);
        // selectedRange is kept only as a JSON string and is parsed back into an object in
        // onCreateView.
        if (selectedRange != null)
            bundle.putString("filter.range", selectedRange.toString());

        if (tags != null)
            bundle.putString("filter.tag_list", tags.toString());

        fragment.tags = tags;

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_filter_tags, container, false);
        ButterKnife.bind(this, rootView);

        // With no arguments, every field keeps its default, including a null type and tags.
        if (getArguments() != null) {
            type = getArguments().getString("filter.type");
            source = getArguments().getInt("filter.source", 1);
            departmentId = getArguments().getString("velrivel.department.id");
            storeId = getArguments().getString("store.id");
            selected = getArguments().getStringArrayList("filter.tags");
            showMore = getArguments().getBoolean("filter.show_more");
            searchtxt = getArguments().getString("velrivel.search.query");
            // The tag list is parsed back from its JSON string, replacing the field set in
            // newInstance when the string is present; a missing or empty string leaves the field
            // as it was.
            String tagstxt = getArguments().getString("filter.tag_list");
            if (!DataHelper.isNullOrEmpty(tagstxt)) {
                tags = new JsonParser().parse(tagstxt).getAsJsonArray();
            }
            String listtxt = getArguments().getString("filter.range");
            if (!DataHelper.isNullOrEmpty(listtxt)) {
                selectedRange = new JsonParser().parse(listtxt).getAsJsonObject();
            }
        }
        prepareViewTheme();
        return rootView;
    }

    @Override
    public void prepareViewTheme() {
        // The title and the search box are mutually exclusive: the title shows in the compact
        // showMore mode and the search box in the full mode.
        lbl_title.setText(DataHelper.getTagTitle(type));
        lbl_title.setVisibility(showMore ? View.VISIBLE : View.GONE);
        txt_search.setVisibility(showMore ? View.GONE : View.VISIBLE);
        // The hint text carries a |tag| placeholder that is replaced with the type's display
        // title.
        String hint = getResources().getString(R.string.search_hint_tags).replace("|tag|", DataHelper.getTagTitle(type));
        txt_search.setHint(hint);

        // Every edit rebuilds the whole list so the search filter is applied; each run of this
        // method adds another watcher.
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loadTags();
            }
        });
        loadTags();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the "View More" screen is handled. The returned ids
        // replace selected only when the extra is present, and the list is rebuilt either way.
        if (requestCode == REQUEST_CODE_MORE && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("filter.tags"))
                selected = data.getStringArrayListExtra("filter.tags");
            loadTags();
        }
    }

    /**
     * Clears and rebuilds l_tags from tags and the current selection. type and tags must be
     * non-null, since a switch on a null String and tags.size() both throw NullPointerException.
     */
    private void loadTags() {
        l_tags.removeAllViews();
        switch (type) {
            case "ranges":
                // This branch reads only the first element of tags, as an object holding
                // unit_price_minimum and unit_price_maximum; without both keys nothing is listed.
                if (tags.size() != 0) {
                    JsonObject processedData = tags.get(0).getAsJsonObject();
                    if (processedData.has("unit_price_minimum") && processedData.has("unit_price_maximum")) {
                        float min = processedData.get("unit_price_minimum").getAsFloat();
                        float max = processedData.get("unit_price_maximum").getAsFloat();
                        JsonArray priceRanges = getPriceRanges();

                        // set price range starting point
                        int start = -1;
                        // Finds the first band whose inclusive min to max holds the minimum price.
                        // For min 12.5, start becomes 1 (10 to 19.99). A value in a gap between
                        // bands, such as 9.995, matches no band and start stays -1.
                        for (int i = 0; i < priceRanges.size(); i++) {
                            if (!priceRanges.get(i).isJsonObject()) {
                                continue;
                            }

                            JsonObject price = priceRanges.get(i).getAsJsonObject();
                            float minRange = price.get("min").getAsFloat();
                            float maxRange = price.get("max").getAsFloat();

                            if (min >= minRange && min <= maxRange) {
                                start = i;
                                break;
                            }
                        }

                        // set price range end point
                        int end = -1;
                        // Same search for the maximum price. For max 34, end becomes 3 (30 to
                        // 39.99), so with start 1 the list shows bands 1, 2 and 3.
                        for (int i = 0; i < priceRanges.size(); i++) {
                            if (!priceRanges.get(i).isJsonObject()) {
                                continue;
                            }

                            JsonObject price = priceRanges.get(i).getAsJsonObject();
                            float minRange = price.get("min").getAsFloat();
                            float maxRange = price.get("max").getAsFloat();

                            if (max >= minRange && max <= maxRange) {
                                end = i;
                                break;
                            }
                        }

                        JsonArray finalList = new JsonArray();
                        if (start >= 0 && end >= 0 && start < end) {
                            for (int i = start; i <= end; i++) {
                                finalList.add(priceRanges.get(i));
                            }
                        }

                        for (int i = 0; i < finalList.size(); i++) {
                            if (!finalList.get(i).isJsonObject()) {
                                continue;
                            }
                            JsonObject item = finalList.get(i).getAsJsonObject();

                            // Each checkbox carries its band object as its tag, which
                            // onCheckedChanged reads back.
                            CheckBox txt = new CheckBox(context.get());
                            txt.setTag(item);
                            txt.setText(item.get("label").getAsString());
                            // The checked state is set before the listener is attached, so
                            // restoring a saved range does not fire onCheckedChanged.
                            txt.setChecked(selectedRange != null && selectedRange.get("id").getAsInt() == item.get("id").getAsInt());
                            txt.setOnCheckedChangeListener(this);
                            l_tags.addView(txt);
                        }
                    }
                }
                break;
            default:
                for (int i = 0; i < tags.size(); i++) {
                    // With showMore on, indices past 9 are skipped, so at most the first ten
                    // positions are considered. Entries that are not objects, lack a name or id,
                    // or fail the search still use up a position, so fewer than ten boxes may
                    // appear.
                    if (i > 9 && showMore) continue;
                    if (!tags.get(i).isJsonObject()) continue;
                    JsonObject tag = tags.get(i).getAsJsonObject();
                    if (tag.has("name")) {
                        String name = tag.get("name").getAsString();
                        String search = txt_search.getText().toString();
                        // Search is a case-insensitive substring match on the name; an empty box
                        // lets every name through.
                        if (!DataHelper.isNullOrEmpty(search) && !name.toLowerCase().contains(search.toLowerCase())) {
                            continue;
                        }
                        if (tag.has("id")) {
                            String id = tag.get("id").getAsString();
                            final CheckBox txt = new CheckBox(context.get());
                            txt.setTag(tag);
                            txt.setText(tag.get("name").getAsString());
                            // As with ranges, the state is restored before the listener is
                            // attached, so the rebuild does not change selected; after that, each
                            // toggle adds or removes this id.
                            txt.setChecked(selected.contains(id));
                            txt.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                if (isChecked) {
                                    // add tags
                                    selected.add(id);
                                } else {
                                    // remove tags
                                    selected.remove(id);
                                }
                            });
                            l_tags.addView(txt);

                            // The "View More" link is set up only while handling position 9, and
                            // only if that entry passed the checks above.
                            if (i == 9 && showMore) {
                                lbl_more.setVisibility(View.VISIBLE);
                                // count is every tag after position 9, regardless of the filters.
                                // With 15 tags it is 15 - 10 = 5, giving "View 5 More"; with
                                // exactly 10 tags it is 0 and the link is hidden.
                                Integer count = tags.size() - (i + 1);
                                lbl_more.setText(String.format("View %d More", count));
                                if (count <= 0) {
                                    lbl_more.setVisibility(View.GONE);
                                }
                                lbl_more.setOnClickListener(v1 -> {
                                    // The full tag list goes into Preferences as a string rather
                                    // than into the Intent. The type, source, ids and current
                                    // selection travel as extras, and the search query only when
                                    // it is non-empty.
                                    Preferences.setStringValue(context.get(), tags.toString());
                                    Intent intent = new Intent(getActivity(), FilterTagsActivity.class);
                                    intent.putExtra("filter.type", type);
                                    intent.putExtra("filter.source", source);
                                    intent.putExtra("velrivel.department.id", departmentId);
                                    intent.putExtra("store.id", storeId);
                                    intent.putStringArrayListExtra("filter.tags", selected);
                                    if (!DataHelper.isNullOrEmpty(searchtxt)) {
                                        intent.putExtra("velrivel.search.query", searchtxt);
                                    }
                                    startActivityForResult(intent, REQUEST_CODE_MORE);
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the six fixed price bands, ids 1 to 6, each with a display label and an inclusive min
     * and max; the last band covers 50 and above, as its label says. Each call makes new objects,
     * so bands are matched by id rather than by reference.
     */
    private JsonArray getPriceRanges() {
        JsonArray ranges = new JsonArray();

        JsonObject priceRange = new JsonObject();
        priceRange.addProperty("id", 1);
        priceRange.addProperty("label", "Under $10");
        priceRange.addProperty("min", 0);
        priceRange.addProperty("max", 9.99);
        ranges.add(priceRange);

        priceRange = new JsonObject();
        priceRange.addProperty("id", 2);
        priceRange.addProperty("label", "$10.00 - $19.99");
        priceRange.addProperty("min", 10);
        priceRange.addProperty("max", 19.99);
        ranges.add(priceRange);

        priceRange = new JsonObject();
        priceRange.addProperty("id", 3);
        priceRange.addProperty("label", "$20.00 - $29.99");
        priceRange.addProperty("min", 20);
        priceRange.addProperty("max", 29.99);
        ranges.add(priceRange);

        priceRange = new JsonObject();
        priceRange.addProperty("id", 4);
        priceRange.addProperty("label", "$30.00 - $39.99");
        priceRange.addProperty("min", 30);
        priceRange.addProperty("max", 39.99);
        ranges.add(priceRange);

        priceRange = new JsonObject();
        priceRange.addProperty("id", 5);
        priceRange.addProperty("label", "$40.00 - $49.99");
        priceRange.addProperty("min", 40);
        priceRange.addProperty("max", 49.99);
        ranges.add(priceRange);

        priceRange = new JsonObject();
        priceRange.addProperty("id", 6);
        priceRange.addProperty("label", "$50.00 - and above");
        priceRange.addProperty("min", 50);
        priceRange.addProperty("max", 9999999);
        ranges.add(priceRange);

        return ranges;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the same list that the checkboxes edit, not a copy.
     */
    public ArrayList<String> getSelected() {
        return selected;
    }

    public JsonObject getSelectedRange() {
        return selectedRange;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedRange = (JsonObject) buttonView.getTag();
            for (int i = 0; i < l_tags.getChildCount(); i++) {
                CheckBox radio = (CheckBox) l_tags.getChildAt(i);
                JsonObject rangeTag = (JsonObject) radio.getTag();

                if (rangeTag.get("id").getAsInt() != selectedRange.get("id").getAsInt()) {
                    radio.setOnCheckedChangeListener(null);
                    radio.setChecked(false);
                    radio.setOnCheckedChangeListener(this);
                }
            }
        } else {
            selectedRange = null;
        }
    }
}
