package com.velrivel.android.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

/**
 * Dialog screen of the store search filters: the search distance and the pickup, delivery and
 * drop-off services. It opens with the caller's filters (store.filter.* extras) and, on save,
 * returns them under the same keys with result code RESULT_SAVE (11).
 */
public class StoreSearchFilterDialogActivity extends BaseActivity implements ViewTheme {

    /**
     * The result code LocationsActivity and LocationsFragment read the filters on.
     */
    public static final int RESULT_SAVE = 11;

    RadioGroup distances;
    CheckBox pickUp;
    CheckBox delivery;
    CheckBox dropOff;
    Button cancel;
    Button save;

    /**
     * Kept as the decimal string the callers send; "0" means any distance.
     */
    private String filterDistance = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search_filter);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (!DataHelper.isNullOrEmpty(intent.getStringExtra("store.filter.distance")))
            filterDistance = intent.getStringExtra("store.filter.distance");
        pickUp.setChecked(intent.getBooleanExtra("store.filter.pick_up", false));
        delivery.setChecked(intent.getBooleanExtra("store.filter.delivery", false));
        dropOff.setChecked(intent.getBooleanExtra("store.filter.drop_off", false));

        // One choice per distance the distance sheet offers, labelled the same way.
        for (Integer distance : DataHelper.distances()) {
            RadioButton radio = new RadioButton(this);
            if (distance == 0)
                radio.setText(getResources().getString(R.string.lbl_any_distance));
            else
                radio.setText(getResources().getString(R.string.lbl_within) + " " + distance + " " +
                        getResources().getString(distance == 1 ? R.string.lbl_mile : R.string.lbl_miles));
            distances.addView(radio);
            radio.setChecked(String.valueOf(distance).equals(filterDistance));
            radio.setOnCheckedChangeListener((button, checked) -> {
                if (checked) filterDistance = String.valueOf(distance);
            });
        }

        prepareViewTheme();

        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        save.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("store.filter.distance", filterDistance);
            data.putExtra("store.filter.pick_up", pickUp.isChecked());
            data.putExtra("store.filter.delivery", delivery.isChecked());
            data.putExtra("store.filter.drop_off", dropOff.isChecked());
            setResult(RESULT_SAVE, data);
            finish();
        });
    }

    @Override
    public void prepareViewTheme() {
        save.setBackgroundColor(Theme.primaryColor);
        cancel.setTextColor(Theme.primaryColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
