/*
 * Turns the fields listed under config.fields in each given service provider configuration into a
 * form of labels, text boxes and dropdowns inside otherAttributeFields, and keeps each field's
 * JSON paired with its input view in tuples. The host reads the form back through validateInputs,
 * which returns error messages, and through addParams, which copies the entered values into a
 * request map keyed by each field's identifier. Dropdown choices arrive through onItemClick. Every
 * edit and every choice calls the listener, and newInstance must set the configurations and
 * listener before the view is created.
 */
package com.velrivel.android.consumer.fragments.orders;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.OtherAttributesDropdownFragment;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherAttributesFragment extends Fragment implements OtherAttributesDropdownFragment.OnItemClickListener {
  private WeakReference<Context> context;
  private View rootView;
  private ServiceProviderConfigurations spcOrderOtherAttributes;
  /**
   * Flat list of field definitions taken from all configurations, in configuration order and then
   * field order; rebuilt on every onCreateView.
   */
  private JsonArray fields = new JsonArray();
  private OtherAttributesListener listener;

  LinearLayout otherAttributeFields;

  /**
   * One entry per rendered input, pairing the field JSON with its EditText or dropdown TextView;
   * validateInputs and addParams walk it in this order, so errors follow the on-screen order.
   */
  private List<Map.Entry<JsonObject, View>> tuples = new ArrayList<>();

  /**
   * Told after each keystroke in a text field and after each dropdown choice, so the host can
   * react to any change in the form.
   */
  public interface OtherAttributesListener {
    void onOtherAttributesFieldUpdated();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = new WeakReference<>(getActivity());

    rootView = inflater.inflate(R.layout.fragment_other_attributes, container, false);
    // Binding must happen before setUpView, which adds rows to otherAttributeFields.
    ButterKnife.bind(this, rootView);

    fields = new JsonArray();
    // Clearing tuples drops pairs that point at views of an earlier, destroyed layout.
    tuples.clear();

    // Configurations that are null, or that lack an object config holding an array fields, add
    // nothing; for example, configurations with 2 and 3 fields give five entries.
    if (spcOrderOtherAttributes != null
        && spcOrderOtherAttributes.getItems() != null) {
      for (int i = 0; i < spcOrderOtherAttributes.getItems().size(); i++) {
        ServiceProviderConfiguration spc = spcOrderOtherAttributes.getItems().get(i);
        if (spc != null
            && spc.getJson() != null
            && spc.getJson().has("config")
            && spc.getJson().get("config").isJsonObject()) {
          JsonObject config = spc.getJson().getAsJsonObject("config");
          if (config != null
              && config.has("fields")
              && config.get("fields").isJsonArray()) {
            for (JsonElement field : config.getAsJsonArray("fields")) {
              // fields is reset above, so if the view is created again for the same instance,
              // every field is appended and rendered only once.
              fields.add(field);
            }
          }
        }
      }
    }

    setUpView();

    return rootView;
  }

  private void setUpView() {
    // With no fields the container and tuples both stay empty, so validateInputs returns no errors
    // and addParams adds nothing.
    if (fields == null || fields.size() <= 0) {
      return;
    }

    for (int i = 0; i < fields.size(); i++) {
      JsonElement el = fields.get(i);
      if (el == null) {
        continue;
      }

      JsonObject attr;
      // A field given as an array is rendered from its first object only; any later objects in it
      // are ignored.
      if (el.isJsonArray()) {
        attr = el.getAsJsonArray().get(0).getAsJsonObject();
      } else {
        attr = el.getAsJsonObject();
      }

      if (attr == null) {
        continue;
      }

      // A missing is_required means optional, and a missing label or type becomes an empty string;
      // an empty type falls to the default branch.
      boolean isRequired = attr.get("is_required") != null && attr.get("is_required").getAsBoolean();
      String label = attr.get("label") != null ? attr.get("label").getAsString() : "";
      String type = attr.get("type") != null ? attr.get("type").getAsString() : "";

      switch (type) {
        case "text":
        case "text_multiline":
          addText(attr, label, isRequired, type.equals("text_multiline"));
          break;
        case "option":
        case "dropdown":
          addDropdown(attr, label, isRequired);
          break;
        // Unknown types get no label and no tuples entry, so they are never validated or sent.
        default:
          Log.d("OtherAttributesFragment", String.format("Unhandled type: %s", type));
      }
    }
  }

  /**
   * Inflates the required or the plain label layout and appends it, so the label sits directly
   * above the input that is added next.
   */
  private void addLabel(String label, boolean isRequired) {
    View view = getLayoutInflater().inflate((isRequired ? R.layout.field_label_required :  R.layout.field_label), null);
    TextView textView = view.findViewById(R.id.label);
    textView.setText(label);
    otherAttributeFields.addView(view);
  }

  /**
   * Adds a label and an EditText row; each change notifies the listener, and the field JSON is
   * paired with the EditText itself so the later casts to EditText hold.
   */
  private void addText(JsonObject data, String label, boolean isRequired, boolean isMulti) {
    addLabel(label, isRequired);

    View view;
    view = getLayoutInflater().inflate(R.layout.field_text, null);
    EditText editText =  view.findViewById(R.id.edit_text);

    if (isMulti) {
      editText.setLines(4);
    }

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        if (listener != null) {
          listener.onOtherAttributesFieldUpdated();
        }
      }
    });

    otherAttributeFields.addView(view);

    Map.Entry<JsonObject, View> viewPair = new AbstractMap.SimpleEntry<>(data, editText);
    tuples.add(viewPair);
  }

  /**
   * Adds a label and a tappable TextView that opens OtherAttributesDropdownFragment as a bottom
   * sheet; the choice comes back through onItemClick because this fragment is passed in as the
   * listener, along with the dropdown view that should be filled.
   */
  private void addDropdown(JsonObject data, String label, boolean isRequired) {
    addLabel(label, isRequired);

    View view;
    view = getLayoutInflater().inflate(R.layout.field_dropdown, null);
    TextView dropdown = view.findViewById(R.id.dropdown);

    dropdown.setOnClickListener(v -> {
      new OtherAttributesDropdownFragment();
      BottomSheetDialogFragment dialog = OtherAttributesDropdownFragment.newInstance(this, dropdown, data);

      dialog.show(getFragmentManager(), dialog.getTag());
    });

    otherAttributeFields.addView(view);

    // Validation reads this TextView's text, while addParams reads its tag; onItemClick sets both.
    Map.Entry<JsonObject, View> viewPair = new AbstractMap.SimpleEntry<>(data, dropdown);
    tuples.add(viewPair);
  }

  /**
   * Returns one message per failed rule, and an empty list when every rule passes or nothing was
   * rendered. Required fields fail on empty text. Length limits apply only to non-empty text, so
   * with minlength 3 the text "ab" yields "Label minimum length is 3", while empty optional text
   * passes.
   */
  public List<String> validateInputs() {
    List<String> errors = new ArrayList<>();
    if (tuples == null || tuples.size() <= 0) {
      return errors;
    }

    for (Map.Entry<JsonObject, View> viewPair : tuples) {
      JsonObject data = viewPair.getKey();

      if (data == null) {
        continue;
      }

      // Here identifier holds the field type, not the identifier key that addParams uses.
      String identifier = data.get("type") != null ? data.get("type").getAsString() : "";
      String label = data.get("label") != null ? data.get("label").getAsString() : "";
      boolean isRequired = data.get("is_required") != null && data.get("is_required").getAsBoolean();

      if (isRequired) {
        if (identifier.equals("text") || identifier.equals("text_multiline")) {
          if (DataHelper.isNullOrEmpty(((EditText) viewPair.getValue()).getText().toString())) {
            errors.add(String.format("%s is required", label));
          }
        } else {
          if (identifier.equals("option") || identifier.equals("dropdown")) {
            if (DataHelper.isNullOrEmpty(((TextView) viewPair.getValue()).getText().toString())) {
              errors.add(String.format("%s is required", label));
            }
          }
        }
      }

      if (identifier.equals("text") || identifier.equals("text_multiline")) {
        String text = ((EditText) viewPair.getValue()).getText().toString();
        if (!DataHelper.isNullOrEmpty(text)) {
          if (data.has("minlength")) {
            int minLength = data.get("minlength").getAsInt();
            if (text.length() < minLength) {
              errors.add(String.format("%s minimum length is %d", label, minLength));
            }
          }

          if (data.has("maxlength")) {
            int maxLength = data.get("maxlength").getAsInt();
            if (text.length() > maxLength) {
              errors.add(String.format("%s maximum length length is %d", label, maxLength));
            }
          }
        }
      }
    }

    return errors;
  }

  /**
   * Writes into the caller's map under each field's identifier key, or under an empty string if
   * the field has none; a later field with the same key overwrites an earlier one. Text fields
   * always write their text, even when it is empty. Dropdowns write their tag, the chosen value,
   * only after a choice, so an untouched dropdown adds no key.
   */
  public void addParams(HashMap<String, Object> hashMap) {
    if (tuples == null || tuples.size() <= 0) {
      return;
    }

    for (Map.Entry<JsonObject, View> viewPair : tuples) {
      if (viewPair == null) {
        continue;
      }

      JsonObject data = viewPair.getKey();

      if (data == null) {
        continue;
      }

      String identifier = data.get("identifier") != null ? data.get("identifier").getAsString() : "";
      String type = data.get("type") != null ? data.get("type").getAsString() : "";

      switch (type) {
        case "text":
        case "text_multiline":
          EditText editText = (EditText) viewPair.getValue();
          if (editText.getText() != null) {
            hashMap.put(identifier, editText.getText().toString());
          }
          break;
        case "option":
        case "dropdown":
          TextView textView = (TextView) viewPair.getValue();
          if (textView.getTag() != null) {
            hashMap.put(identifier, textView.getTag());
          }
          break;
        default:
          Log.d("OtherAttributesFragment", String.format("Unhandled type: %s", type));
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  /**
   * Sets the configurations and listener directly on the instance, before onCreateView reads them.
   */
  public static OtherAttributesFragment newInstance(ServiceProviderConfigurations spcOrderOtherAttributes, OtherAttributesListener listener) {
    OtherAttributesFragment fragment = new OtherAttributesFragment();
    fragment.spcOrderOtherAttributes = spcOrderOtherAttributes;
    fragment.listener = listener;
    return fragment;
  }

  @Override
  public void onItemClick(TextView dropdown, JsonObject item) {
    dropdown.setText(item.get("label").getAsString());
    dropdown.setTag(item.get("value").getAsString());
    if (listener != null) {
      listener.onOtherAttributesFieldUpdated();
    }
  }
}
