/*
 * Shows a product's nutrition facts as a label. The product is handed in through newInstance.
 * onCreateView inflates the layout, binds the widgets through the generated view binder and then
 * calls prepareViewTheme. prepareViewTheme reads the first nutrition JSON object and fills the
 * header texts, one row per core nutrient and one row per optional nutrient that has data. Core
 * and optional rows build their JSON keys the same way, from string resource templates with a
 * |name| placeholder.
 */
package com.velrivel.android.consumer.fragments.products;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class NutritionFragment extends Fragment {

    private View rootView;
    private Product product;

    /**
     * These package-private widget fields are assigned by the view binder in bind and set back to
     * null by its unbind.
     */
    TextView servings_per_container;
    TextView serving_size;
    TextView calories;

    LinearLayout l_nutrients;

    LinearLayout l_extra_nutrients;

    TextView nutrition_warning;

    TextView warning;


    /**
     * JSON key names for the main label rows; corenames holds their display names at the same
     * index, so both arrays must keep the same order and length.
     */
    private String[] core = new String[] {
            "total_fat",
            "saturated_fat",
            "trans_fat",
            "cholesterol",
            "sodium",
            "carbo",
            "fiber",
            "total_sugars",
            "protein",
    };

    private String[] corenames = new String[] {
            "Total Fat",
            "Saturated Fat",
            "Trans Fat",
            "Cholesterol",
            "Sodium",
            "Total Carbohydrate",
            "Dietary Fiber",
            "Total Sugars",
            "Protein"
    };

    /**
     * Keys for the extra rows; their display names come from the key itself rather than from a
     * parallel array.
     */
    private String[] optionalNutrition = new String[] {
            "vitamin_a",
            "vitamin_c",
            "calcium",
            "iron",
            "vitamin_d",
            "vitamin_e",
            "vitamin_k",
            "thiamin",
            "riboflavin",
            "niacin",
            "vitamin_b6",
            "folate",
            "vitamin_b12",
            "biotin",
            "pantothenic_acid",
            "phosphorus",
            "iodine",
            "magnesium",
            "zinc",
            "selenium",
            "copper",
            "manganese",
            "chromium",
            "molybdenum",
            "cloride"
    };


    private WeakReference<Context> mContext;

    /**
     * The product is kept only in the field, not in the arguments bundle; onCreateView renders
     * nothing from it while it is null.
     */
    public static NutritionFragment newInstance(Product product) {
        NutritionFragment f = new NutritionFragment();
        f.product = product;
        return f;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_nutrition, container, false);
        // Binding has to come before prepareViewTheme, which writes to the bound fields.
        ButterKnife.bind(this, rootView);
        if (product != null) prepareViewTheme();
        return rootView;
    }

    /**
     * Requires a non-null product whose nutrition list has at least one element, since get(0) is
     * read directly.
     */
    public void prepareViewTheme() {

        JsonObject nut_main = (JsonObject) product.getNutritions().get(0);

        if (nut_main != null) {

            // %.0f rounds half up, so 2.5 servings shows as "3 Servings per Container"; a missing
            // value leaves just " Servings per Container".
            servings_per_container.setText(
                    (nut_main.get("servings_per_container") != null && nut_main.has("servings_per_container") && !nut_main.get("servings_per_container").isJsonNull() ? String.format("%.0f", nut_main.get("servings_per_container").getAsDouble()) : "")
                            + " Servings per Container");

            serving_size.setText((nut_main.get("serving_size") != null && nut_main.has("serving_size") && !nut_main.get("serving_size").isJsonNull() ? "( " + nut_main.get("serving_size").getAsString() + " )" : ""));
            calories.setText((nut_main.get("calories_per_serving") != null && nut_main.has("calories_per_serving") && !nut_main.get("calories_per_serving").isJsonNull() ? String.format("%.0f", nut_main.get("calories_per_serving").getAsDouble()) : ""));

        }

        // Clearing first keeps repeated calls from stacking duplicate rows.
        l_nutrients.removeAllViews();
        if (nut_main != null) {

            // The disclaimer text is set only when nutrition data exists.
            nutrition_warning.setText(R.string.nutrition_warning);
            l_nutrients.setVisibility(View.VISIBLE);

            for (int i = 0; i < core.length; i++) {

                LinearLayout nutrionListItem = (LinearLayout) getLayoutInflater().inflate(R.layout.nutrition_list_item, null);

                TextView nutritionName = nutrionListItem.findViewById(R.id.nutrition_name);
                nutritionName.setText(corenames[i].toString());

                TextView nutritionQty = nutrionListItem.findViewById(R.id.nutrition_qty);
                // The |name| placeholder in the resource template is replaced by the key, for
                // example "sodium", giving the field read here; units and daily values use their
                // own templates the same way.
                String quantityKey = getResources().getString(R.string.nutrition_per_serving).replace("|name|", core[i].toString());
                // A missing or JSON-null quantity is shown as "0".
                nutritionQty.setText(String.format("%.0f", (nut_main.get(quantityKey) != null && nut_main.has(quantityKey) && !nut_main.get(quantityKey).isJsonNull() ? nut_main.get(quantityKey).getAsDouble() : 0.0)));

                TextView nutritionUOM = nutrionListItem.findViewById(R.id.nutrition_uom);
                String unitKey = getResources().getString(R.string.nutrition_uom_per_serving).replace("|name|", core[i].toString());
                // The unit falls back to "g" when absent.
                nutritionUOM.setText((nut_main.get(unitKey) != null && nut_main.has(unitKey) && !nut_main.get(unitKey).isJsonNull() ? nut_main.get(unitKey).getAsString() : "g"));

                TextView nutritionDVP = nutrionListItem.findViewById(R.id.nutrition_dvp);
                String dailyValueKey = getResources().getString(R.string.nutrition_dvp_per_serving).replace("|name|", core[i].toString());
                Double val = (nut_main.get(dailyValueKey) != null && nut_main.has(dailyValueKey) && !nut_main.get(dailyValueKey).isJsonNull() ? nut_main.get(dailyValueKey).getAsDouble() : 0.0);
                nutritionDVP.setText(String.format("%.0f", val) + "%");

                // Sub-nutrients are indented and shown in italics
                if (i == 1 || i == 2 ||  i == 6 ||  i == 7) {
                    nutritionName.setTypeface(null, Typeface.ITALIC);
                    // The 30 is raw pixels, so the indent's visual width varies with screen
                    // density.
                    nutritionName.setPadding(30, 0, 0, 0);

                    // Only these sub-rows hide a zero or missing daily value; with val 0.0 the
                    // "0%" column disappears, while the other core rows always show their
                    // percentage.
                    if (val <= 0) nutritionDVP.setVisibility(View.GONE);

                }


                l_nutrients.addView(nutrionListItem);

            }

        } else {

            l_nutrients.setVisibility(View.GONE);

        }




        l_extra_nutrients.removeAllViews();
        if (nut_main != null) {

            l_extra_nutrients.setVisibility(View.VISIBLE);

            for (int i = 0; i < optionalNutrition.length; i++) {

                LinearLayout nutrionListItem = (LinearLayout) getLayoutInflater().inflate(R.layout.nutrition_list_item, null);

                TextView nutritionName = nutrionListItem.findViewById(R.id.nutrition_name);
                nutritionName.setTypeface(null, Typeface.NORMAL);
                // Turns the key into a label by swapping underscores for spaces and capitalising
                // only the first letter, so "vitamin_b6" becomes "Vitamin b6".
                nutritionName.setText(optionalNutrition[i].toString().replace("_", " ").substring(0,1).toUpperCase() + optionalNutrition[i].toString().replace("_", " ").substring(1));

                TextView nutritionQty = nutrionListItem.findViewById(R.id.nutrition_qty);
                String quantityKey = getResources().getString(R.string.nutrition_per_serving).replace("|name|", optionalNutrition[i].toString());
                nutritionQty.setText(String.format("%.0f", (nut_main.get(quantityKey) != null && nut_main.has(quantityKey) && !nut_main.get(quantityKey).isJsonNull() ? nut_main.get(quantityKey).getAsDouble() : 0.0)));

                TextView nutritionUOM = nutrionListItem.findViewById(R.id.nutrition_uom);
                String unitKey = getResources().getString(R.string.nutrition_uom_per_serving).replace("|name|", optionalNutrition[i].toString());
                nutritionUOM.setText((nut_main.get(unitKey) != null && nut_main.has(unitKey) && !nut_main.get(unitKey).isJsonNull() ? nut_main.get(unitKey).getAsString() : "g"));

                TextView nutritionDVP = nutrionListItem.findViewById(R.id.nutrition_dvp);
                String dailyValueKey = getResources().getString(R.string.nutrition_dvp_per_serving).replace("|name|", optionalNutrition[i].toString());
                nutritionDVP.setText(String.format("%.0f", (nut_main.get(dailyValueKey) != null && nut_main.has(dailyValueKey) && !nut_main.get(dailyValueKey).isJsonNull() ? nut_main.get(dailyValueKey).getAsDouble() : 0.0)) + "%");

                // A row is added only when both the daily value key and the quantity key exist; a
                // key present with a JSON null still passes, and its row shows "0" and "0%".
                if ( (nut_main.get(dailyValueKey) != null) && (nut_main.get(quantityKey) != null) ) {
                    l_extra_nutrients.addView(nutrionListItem);
                }

            }

        } else {
            l_extra_nutrients.setVisibility(View.GONE);
        }

        // The warning view is only made visible here; with no warnings it keeps whatever
        // visibility the layout gives it, and the text gets a "WARNING : " prefix.
        if (product.getWarnings() != null)  {
            warning.setVisibility(View.VISIBLE);
            warning.setText("WARNING : " + product.getWarnings());
        }

    }



}
