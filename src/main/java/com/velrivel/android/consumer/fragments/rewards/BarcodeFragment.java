/*
 * Shows the user's store card as a barcode or QR image with its balances, and lets the user edit,
 * add or request a card. onCreateView binds the views, then loadData fetches the user's addresses
 * and the store's "store_card" provider configuration together, derives the edit, PIN and request
 * flags, and calls init to fetch the user's store cards. When a card is found, prepareViewTheme
 * picks the title, code text and symbology, renders the image, and calls prepareBalance. One
 * Subscription field is shared by all three requests, and each new request cancels the previous
 * one. Edit and address screens report back through onActivityResult, which reloads from loadData.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.AddAddressActivity;
import com.velrivel.android.consumer.MyCardEditActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceAddress;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.StoreCard;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.model.userstorecards.Balance;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCard;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.color.AssetColorDrawable;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import rx.Subscription;

public class BarcodeFragment extends Fragment {
  /**
   * The view binder sets these fields in onCreateView and clears them in onDestroyView, so they
   * are null outside that span.
   */
  TextView title;
  ImageView barcode;
  TextView barcode_number;
  LinearLayout l_balance;
  TextView refresh;
  TextView edit;
  Button add;
  Button request;

  LinearLayout no_results;
  LinearLayout cardview;
  LinearLayout progressBar;

  /**
   * Read from Preferences in init; prepareViewTheme dereferences it for the title.
   */
  private Configuration storeConfiguration;
  /**
   * First card returned by init. prepareViewTheme, prepareBalance and onEdit dereference it, so
   * they assume a card has loaded.
   */
  private UserStoreCard userStoreCard;
  /**
   * Holds the single in-flight request. Each request method cancels the previous one before
   * replacing it, and the lifecycle hooks cancel it as well.
   */
  private Subscription subscription;
  /**
   * Taken from the activity in onCreateView; get() returns null once the referent is collected.
   */
  private WeakReference<Context> mContext;
  private Me me;
  private boolean isPin = false;
  private boolean isRequest = false;
  private boolean isEdit = false;
  /**
   * loadData only ever sets hasAddress to true, never back to false.
   */
  private boolean hasAddress = false;
  /**
   * Shared by the edit, add and address screens, so onActivityResult treats an OK result from any
   * of them the same way.
   */
  private static final int REQUEST_CODE = 1;
  private KProgressHUD hud;
  /**
   * Holds the "store_card" object under "config" of the first provider configuration. It stays
   * null until loadData finds it.
   */
  private JsonObject storeCardSettings;
  private UserAddresses addresses;
  private ServiceProviderConfigurations serviceProviderConfigurations;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must be set first, because the store lookup, the HUD and loadData below all read it.
    mContext = new WeakReference<>(getActivity());
    View view = inflater.inflate(R.layout.fragment_barcode, container, false);
    ButterKnife.bind(this, view);

    // init and prepareViewTheme dereference me without a null check.
    me = Preferences.getUserMeSessions(getContext());

    Store store = Preferences.getUserStore(mContext.get());
    // The saved store's id wins, then the session's store id, else the id stays empty. loadData
    // ignores an empty id, so in that case no card is ever fetched.
    String storeId = "";

    if (store != null) {
      storeId = store.getId();
    } else if (Preferences.getSession(mContext.get()) != null) {
      storeId = Preferences.getSession(mContext.get()).getStoreId();
    }

    // The HUD is built here but not shown. Refresh or an activity result shows it, and the request
    // callbacks dismiss it.
    hud = KProgressHUD.create(mContext.get())
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel(mContext.get().getResources().getString(R.string.hud_loading_code));

    loadData(storeId);
    // setupView runs at once, styling the views before either request has answered.
    setupView();

    return view;
  }

  private void loadData(String storeId) {
    if (!DataHelper.isNullOrEmpty(storeId)) {
      Params params = new Params(mContext.get());

      if (subscription != null && !subscription.isUnsubscribed()) {
        subscription.unsubscribe();
      }

      // Both requests are combined into one callback. object1 is the address result and object2
      // the configuration, matching the order of the arguments.
      subscription = NetworkRequest.asyncZipTaskForTwo(
          VelrivelServiceAddress.getAddress(mContext.get(), params),
          VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(mContext.get(), "store_card", null, storeId),
        response -> {
            addresses = (UserAddresses) response.object1;
            serviceProviderConfigurations = (ServiceProviderConfigurations) response.object2;

            if (addresses.getTotal() > 0) {
              hasAddress = true;
            }

            // Only the first configuration item is used. Each level is checked in turn, so a
            // missing item, "config" or "store_card" ends quietly without calling init, and the
            // card is never fetched.
            if (serviceProviderConfigurations != null && serviceProviderConfigurations.getItems() != null) {
              if (serviceProviderConfigurations.getItems().size() > 0 &&
                  serviceProviderConfigurations.getItems().get(0) != null) {
                ServiceProviderConfiguration spc = serviceProviderConfigurations.getItems().get(0);
                JsonObject json = spc.getJson();

                if (json != null && json.has("config") && json.get("config") != null
                    && json.getAsJsonObject("config").has("store_card") &&
                    json.getAsJsonObject("config").getAsJsonObject("store_card") != null) {
                  storeCardSettings = json.getAsJsonObject("config").getAsJsonObject("store_card");
                  // The flags must be computed before init, because init reads isRequest and
                  // isEdit to decide which buttons to show.
                  isEdit = doesEditCard();
                  isPin = doesRequireStoreCardPin();
                  isRequest = doesRequireStore();

                  init();
                }
              }
            }

          }, error -> {
            // On failure the HUD is dismissed and the message is shown in a dialog; nothing
            // retries.
            Theme.hudDismiss(hud);

            if (error != null) {
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext.get());
              alertDialogBuilder.setMessage(error.getMessage())
                  .setPositiveButton(getResources().getString(R.string.ok), null);

              alertDialogBuilder.create();
              alertDialogBuilder.show();
            }
          });
    }
  }

  private void setupView() {
    edit.setTextColor(Theme.primaryColor);
    refresh.setTextColor(Theme.primaryColor);
    // On API 21 and above the button gets a two-colour drawable built from the colour and its dark
    // variant; older versions get a flat background colour.
    if (Build.VERSION.SDK_INT >= 21) {
      AssetColorDrawable.setButtonBackgroundDrawable(add, Theme.primaryColor, Theme.primaryDarkColor);
    } else {
      add.setBackgroundColor(Theme.primaryColor);
    }
    if (Build.VERSION.SDK_INT >= 21) {
      AssetColorDrawable.setButtonBackgroundDrawable(request, Theme.secondaryColor, Theme.secondaryDarkColor);
    } else {
      request.setBackgroundColor(Theme.secondaryColor);
    }

    barcode.setContentDescription(mContext.get().getResources().getString(R.string.img_desc_barcode_image));
  }

  private void init() {
    // The request button is only ever made visible, never hidden again, so once shown it stays
    // shown on later calls.
    if (isRequest) {
      request.setVisibility(View.VISIBLE);
    }

    // Edit and add appear when isEdit is false, that is, when the store_card_number setting is
    // absent or is neither "hide" nor "partial".
    if (!isEdit) {
      edit.setVisibility(View.VISIBLE);
      add.setVisibility(View.VISIBLE);
    }

    storeConfiguration = Preferences.getStoreConfiguration(getActivity());

    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }

    // Fetches cards using the number held in me. The first result becomes the current card, and
    // its number is written back into me so later fetches use it.
    subscription = VelrivelService.service(VelrivelServiceUsers.getUserStoreCards(mContext.get(), me.getStoreCardNumber()), response -> {
      if (response.getItems() != null && response.getItems().size() > 0) {
        userStoreCard = response.getItems().get(0);
        me.setStoreCardNumber(userStoreCard.getCardNumber());

        no_results.setVisibility(View.GONE);
        cardview.setVisibility(View.VISIBLE);

        this.prepareViewTheme();
      } else {
        progressBar.setVisibility(View.GONE);
        no_results.setVisibility(View.VISIBLE);
        cardview.setVisibility(View.GONE);
      }

      // The HUD is dismissed on either success path.
      Theme.hudDismiss(hud);
    }, error -> {
      progressBar.setVisibility(View.GONE);

      Theme.hudDismiss(hud);
      if (error != null) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext.get());
        alertDialogBuilder.setMessage(error.getErrorMessage())
            .setPositiveButton(getResources().getString(R.string.ok), null);

        alertDialogBuilder.create();
        alertDialogBuilder.show();
      }
    });
  }

  public void prepareViewTheme() {
    StoreCard storeCard = storeConfiguration.getStoreCard();
    // Defaults are Code 128 at 800 by 200 with empty content. The defaults stay in force when the
    // card has neither a barcode value nor a stored number.
    BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
    int w = 800;
    int h = 200;
    String code = "";

    if (storeCard != null) {
      // The profile title is used only when the link label is empty, and the link label only when
      // the title is empty. The default string is used when both are empty. When both are set, no
      // branch matches and the title keeps its layout text.
      if (DataHelper.isNullOrEmpty(storeCard.getLinkLabel()) && !DataHelper.isNullOrEmpty(storeCard.getProfileCardTitle())) {
        title.setText(storeCard.getProfileCardTitle());
      } else if (!DataHelper.isNullOrEmpty(storeCard.getLinkLabel()) &&
          DataHelper.isNullOrEmpty(storeCard.getProfileCardTitle())) {
        title.setText(storeCard.getLinkLabel());
      } else if (DataHelper.isNullOrEmpty(storeCard.getLinkLabel()) &&
          DataHelper.isNullOrEmpty(storeCard.getProfileCardTitle())) {
        title.setText(getResources().getString(R.string.txt_your_card_or_key_tag));
      }
    } else {
      title.setText(getResources().getString(R.string.txt_your_card_or_key_tag));
    }

    // The card's barcode value wins over me's stored number. For example, a barcode value "" with
    // a stored number "123" gives code "123".
    if (DataHelper.isNullOrEmpty(userStoreCard.getCardNumberBarcode()) &&
        DataHelper.isNullOrEmpty(me.getStoreCardNumber())) {
      code = "";
    } else {
      if (!DataHelper.isNullOrEmpty(userStoreCard.getCardNumberBarcode())) {
        code = userStoreCard.getCardNumberBarcode();
      } else {
        code = me.getStoreCardNumber();
      }

      barcodeFormat = DataHelper.getCardCodeFormat(getActivity());

      // A card_code_format setting overrides the stored default. Its value is upper-cased to match
      // the enum, for example "upc_a" becomes UPC_A. An unknown name falls back to CODE_128.
      if (storeCardSettings != null && storeCardSettings.has("card_code_format")) {
        // A card_code_format setting overrides the stored default. Its value is upper-cased to
        // match the enum, for example "upc_a" becomes UPC_A. An unknown name falls back to CODE_128.
        try {
          barcodeFormat = BarcodeFormat.valueOf(storeCardSettings.get("card_code_format").getAsString().toUpperCase());
        } catch (IllegalArgumentException e) {
          barcodeFormat = BarcodeFormat.CODE_128;
        }
      }

      // UPC-A is drawn at 600 by 400, with horizontal padding added to the image view.
      if ((barcodeFormat == BarcodeFormat.UPC_A)) {
        w = 600;
        h = 400;

        int padding = getResources().getDimensionPixelSize(R.dimen.fp_margin_32);
        barcode.setPadding(padding, 0, padding, 0);
      }

      if (code != null && !code.isEmpty()) {
        barcode_number.setVisibility(View.VISIBLE);
        barcode_number.setText(code);
      } else {
        barcode_number.setVisibility(View.GONE);
      }
    }

    // A QR value replaces both code and format even when a barcode value exists, and is drawn
    // square at 800 by 800. barcode_number still shows the barcode text set above.
    if (!DataHelper.isNullOrEmpty(userStoreCard.getCardNumberQrCode())) {
      code = userStoreCard.getCardNumberQrCode();
      barcodeFormat = BarcodeFormat.QR_CODE;

      w = h = 800;
    }

    progressBar.setVisibility(View.GONE);

    // The content is encoded to a bit matrix, turned into a bitmap, compressed to JPEG at quality
    // 100, and then loaded by Glide. The load only happens while the activity exists and is not
    // finishing.
    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

    try {
      if (code != null && !code.isEmpty()) {
        if (barcodeFormat != null) {
          BitMatrix bitMatrix = multiFormatWriter.encode(code, barcodeFormat, w, h);

          BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
          if ((bitMatrix != null) && (barcode != null)) {
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            if (bitmap != null) {
              ByteArrayOutputStream stream = new ByteArrayOutputStream();
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
              byte[] byteArray = stream.toByteArray();
              if (getActivity() != null && !getActivity().isFinishing()) {
                Glide.with(this).asBitmap().load(byteArray).into(barcode);
              }
            }
          }
        }
      }
    } catch (WriterException e) {
      // A WriterException is only printed, so the image keeps whatever it showed before.
      e.printStackTrace();
    }

    // prepareBalance runs even when nothing was drawn.
    prepareBalance();
  }

  public void prepareBalance() {
    // Old rows are removed first, so a refresh does not duplicate them.
    l_balance.removeAllViews();

    List<Balance> balance = userStoreCard.getBalance();

    for (int i = 0; i < balance.size(); i++) {
      RelativeLayout relativeLayout = (RelativeLayout)
          getActivity().getLayoutInflater().inflate(R.layout.balance_item, null);

      // A row is added only when both the name and the balance are non-empty. The refresh link
      // appears only if at least one row is added.
      if (!DataHelper.isNullOrEmpty(balance.get(i).getName()) &&
          !DataHelper.isNullOrEmpty(balance.get(i).getBalance())) {
        TextView balance_name = relativeLayout.findViewById(R.id.balance_name);
        TextView balance_val = relativeLayout.findViewById(R.id.balance);

        balance_name.setText(balance.get(i).getName());
        balance_val.setText(balance.get(i).getBalance());

        l_balance.addView(relativeLayout);

        refresh.setVisibility(View.VISIBLE);
      }
    }
  }

  public void onRefreshClick() {
    // The shared HUD is relabelled and then init runs again; the configuration is not reloaded.
    hud.setLabel(getResources().getString(R.string.hud_refreshing));
    hud.show();

    this.init();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancelling stops any pending callback from touching the fragment after it is destroyed.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The request is cancelled before the views are unbound, so a late response cannot reach the
    // cleared view fields.
    if ((subscription != null) && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }

    Theme.hudDismiss(hud);
    ButterKnife.unbind(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only OK results trigger a reload, and cancelled screens are ignored. The store id is
    // resolved as in onCreateView, a fresh HUD is shown, and both requests run again.
    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      Store store = Preferences.getUserStore(mContext.get());
      String storeId = "";

      if (store != null) {
        storeId = store.getId();
      } else if (Preferences.getSession(mContext.get()) != null) {
        storeId = Preferences.getSession(mContext.get()).getStoreId();
      }

      hud = KProgressHUD.create(mContext.get())
          .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
          .setLabel(mContext.get().getResources().getString(R.string.hud_loading_code));
      hud.show();

      loadData(storeId);
    }
  }

  public void onEdit() {
    Intent intent = new Intent(mContext.get(), MyCardEditActivity.class);
    // Settings are passed as a JSON string, or as an empty string when none loaded. The card
    // number and id require userStoreCard to be loaded.
    intent.putExtra("store_card_spc", storeCardSettings != null ? storeCardSettings.toString() : "");
    intent.putExtra("mycard", userStoreCard.getCardNumber());
    intent.putExtra("id", userStoreCard.getId());
    intent.putExtra("pin", isPin);
    startActivityForResult(intent, REQUEST_CODE);
  }

  public void onAdd() {
    Intent intent = new Intent(mContext.get(), MyCardEditActivity.class);
    intent.putExtra("store_card_spc", storeCardSettings != null ? storeCardSettings.toString() : "");
    // The pin extra is only added when it is true; otherwise it is absent.
    if (isPin)
      intent.putExtra("pin", isPin);
    startActivityForResult(intent, REQUEST_CODE);
  }

  public void onRequest() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext.get());
    alertDialogBuilder.setMessage(getResources().getString(R.string.lbl_request_new_card))
        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
          // After confirmation, a known address leads straight to requestCard. Otherwise a second
          // dialog opens AddAddressActivity, whose OK result reruns loadData and can set
          // hasAddress.
          if (hasAddress) {
            requestCard();
          } else {
            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(mContext.get());
            alertDialogBuilder1.setMessage(getResources().getString(R.string.lbl_request_card_address))
                .setPositiveButton(getResources().getString(R.string.ok),
                    (dialog1, which1) -> {
                      hasAddress = false;

                      Intent intent = new Intent(mContext.get(), AddAddressActivity.class);
                      startActivityForResult(intent, REQUEST_CODE);
                    });
            alertDialogBuilder1.setNegativeButton(getResources().getString(R.string.cancel), null);
            alertDialogBuilder1.create();
            alertDialogBuilder1.show();
          }
        }).setNegativeButton(getResources().getString(R.string.cancel), null);

    alertDialogBuilder.create();
    alertDialogBuilder.show();
  }

  private void requestCard() {
    hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    hud.setLabel(getResources().getString(R.string.hud_request_card));
    // The HUD cannot be cancelled while the request is running.
    hud.setCancellable(false);
    hud.show();

    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }

    subscription = VelrivelService.service(VelrivelServiceUsers.requestStoreCards(mContext.get()), response -> {
      Theme.hudDismiss(hud);
      // On success the stored card number is cleared, so init queries with no number and shows
      // whatever card comes back first.
      me.setStoreCardNumber(null);
      init();
    }, error -> {
      Theme.hudDismiss(hud);
      if (error != null) {
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(mContext.get());
        alertDialogBuilder1.setMessage(error.getErrorMessage())
            .setPositiveButton(getResources().getString(R.string.ok), null);

        alertDialogBuilder1.create();
        alertDialogBuilder1.show();
      }
    });
  }

  private boolean doesRequireStoreCardPin() {
    if (storeCardSettings != null && storeCardSettings.has("store_card_number_pin")) {
      String storeCardNumberPin = storeCardSettings.get("store_card_number_pin").getAsString();
      // The PIN is needed when the value is "required" or "optional". Any other value, or a
      // missing key, gives false.
      return storeCardNumberPin.equals("required") || storeCardNumberPin.equals("optional");
    }
    return false;
  }

  private boolean doesRequireStore() {
    // The request button shows when the key is present and its value is anything but "hide"; a
    // missing key hides it.
    return storeCardSettings != null && storeCardSettings.has("store_request_new_card") &&
        !storeCardSettings.get("store_request_new_card").getAsString().equals("hide");
  }

  private boolean doesEditCard() {
    if (storeCardSettings != null && storeCardSettings.has("store_card_number")) {
      String storeCardNumber = storeCardSettings.get("store_card_number").getAsString();
      // Returns true for "hide" or "partial", and false for any other value or a missing key.
      return storeCardNumber.equals("hide") || storeCardNumber.equals("partial");
    }
    return false;
  }

}
