/*
 * Screen for adding, editing or deleting the user's store card. newInstance stores the existing
 * card code, its id, whether a PIN is required and an optional JSON settings string; onCreateView
 * binds the views, loads the cached user session, builds a non-cancellable spinner and calls
 * prepareViewTheme to fill the form. onSave validates the input and then updates the card when an
 * id exists or creates one when it does not, while onDelete removes it. All requests share one
 * subscription field, which each new request cancels first and which the teardown callbacks
 * unsubscribe; on success the host activity is finished.
 */
package com.velrivel.android.consumer.fragments.mycard;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCard;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.Validation;
import com.velrivel.android.consumer.utils.color.AssetColorDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.functions.Action1;

public class MyCardEditFragment extends Fragment {
    private View rootView;
    private KProgressHUD hud;
    private Me me;
    /**
     * Callbacks read the activity through mContext.get() for dialogs and preferences, and get null
     * once the activity has been collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Holds at most one in-flight request, because each onSave or onDelete call replaces it after
     * cancelling the previous one.
     */
    private Subscription subscription;
    /**
     * Raw JSON text; only its "store_card_number_hint" key is read.
     */
    private String storeCardSettings;

    private String codetxt;
    /**
     * Server id of an existing card; null or empty means this screen creates a new card and keeps
     * the delete button hidden.
     */
    private String id;
    private String cardnumber;
    /**
     * Starts null and is set only when the PIN field holds text at save time; the create and
     * update calls receive whatever it holds then.
     */
    private String pin = null;
    private boolean hasPin = false;

    /**
     * These view fields are filled by the view binder in onCreateView and nulled again in
     * onDestroyView, so they are only usable between those two calls.
     */
    TextInputLayout il_store_card;
    TextInputLayout l_store_card_pin;

    EditText store_card;
    EditText store_card_pin;
    Button save;
    Button delete;

    public MyCardEditFragment() {
    }

    /**
     * hasPin must not be null, because it is unboxed into the primitive field. The values are set
     * directly on the instance, not passed as arguments.
     */
    public static MyCardEditFragment newInstance(String codetxt, String id, Boolean hasPin, String storeCardSettings) {
        MyCardEditFragment mInstance = new MyCardEditFragment();
        mInstance.codetxt = codetxt;
        mInstance.id = id;
        mInstance.hasPin = hasPin;
        mInstance.storeCardSettings = storeCardSettings;
        return mInstance;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured first because the spinner built below and every request callback use this
        // reference.
        mContext = new WeakReference<Context>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_my_card_edit, container, false);
        ButterKnife.bind(this, rootView);
        // The session user object; the save callbacks change it and write it back to preferences.
        me = Preferences.getUserMeSessions(getContext());
        hud = KProgressHUD.create(mContext.get());
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // The spinner cannot be dismissed by the user, so it stays up until a request callback or
        // onDestroyView closes it.
        hud.setCancellable(false);
        prepareViewTheme();
        return rootView;
    }

    public void prepareViewTheme() {
        il_store_card.setVisibility(View.VISIBLE);
        store_card.setVisibility(View.VISIBLE);
        store_card.setText(codetxt);
        // A non-empty settings string is parsed for the hint. For example,
        // {"store_card_number_hint":"Card no."} sets the hint to "Card no.", while a string
        // without that key keeps the layout's own hint.
        if (!DataHelper.isNullOrEmpty(storeCardSettings)) {
            JsonParser parser = new JsonParser();
            JsonObject settingsjson = parser.parse(storeCardSettings).getAsJsonObject();
            if (settingsjson != null) {
                if (settingsjson.isJsonObject()) {
                    if (settingsjson.has("store_card_number_hint")) {
                        il_store_card.setHint(settingsjson.get("store_card_number_hint").getAsString());
                    }
                }
            }
        }
        // The PIN input is only made visible when a PIN is required; otherwise it keeps the
        // layout's default visibility.
        if (hasPin) {
            l_store_card_pin.setVisibility(View.VISIBLE);
        }
        // On API 21 and above the button gets a drawable built from both primary and dark colours;
        // older versions get a flat primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AssetColorDrawable.setButtonBackgroundDrawable(save, Theme.primaryColor, Theme.primaryDarkColor);
        } else {
            save.setBackgroundColor(Theme.primaryColor);
        }

        // Delete is offered only for a card that already exists on the server.
        if (!DataHelper.isNullOrEmpty(id)) {
            delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when there is no id. Otherwise it shows the spinner and sends the delete
     * request. On success it clears the session's cached card number and finishes the activity; on
     * failure it closes the spinner and shows the error message in a dialog.
     */
    public void onDelete() {
        if (!DataHelper.isNullOrEmpty(id)) {
            // Unsubscribing stops the older request's callbacks, so only the latest request can
            // close the spinner or finish the activity.
            if (this.subscription != null && !this.subscription.isUnsubscribed()) {
                this.subscription.unsubscribe();
            }
            hud.setLabel(this.getResources().getString(R.string.hud_deleting_card));
            hud.show();
            this.subscription = VelrivelService.service(VelrivelServiceUsers.deleteUserStoreCard(this.mContext.get(), id),
                    new Action1<UserStoreCard>() {
                        @Override
                        public void call(UserStoreCard deletedCard) {
                            Theme.hudDismiss(hud);
                            me.setStoreCardNumber(null);
                            getActivity().finish();
                        }
                    }, new Action1<ResponseError>() {
                        @Override
                        public void call(ResponseError error) {
                            Theme.hudDismiss(hud);
                            // A null error only closes the spinner, with no message shown.
                            if (error != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                                builder.setMessage(error.getErrorMessage())
                                        .setPositiveButton(getResources().getString(R.string.ok), null);
                                builder.create();
                                builder.show();
                            }
                        }
                    });
        }
    }

    /**
     * Checks the card number first, then the PIN when one is required; only the first failing
     * check shows an error, and no request is sent. Example: hasPin true, card "1234" and an empty
     * PIN field give the PIN-required error and no network call.
     */
    public void onSave() {

        // Clears the last card-number error so a corrected field does not keep showing the old
        // message.
        il_store_card.setError(null);

        // This runs before validation, so a save that fails validation still cancels any request
        // in flight.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }


        cardnumber = store_card.getText().toString();
        if (!DataHelper.isNullOrEmpty(store_card_pin.getText().toString())) {
            pin = store_card_pin.getText().toString();
        }

        if (Validation.isEmpty(mContext.get(), store_card)) {
            il_store_card.setError(getResources().getString(R.string.store_card) + " " + getResources().getString(R.string.cap_required));

        } else if (hasPin && Validation.isEmpty(mContext.get(), store_card_pin)) {
            l_store_card_pin.setError(getResources().getString(R.string.store_card_pin_required));

        } else {

            // The presence of an id chooses the update path over the create path.
            if (!DataHelper.isNullOrEmpty(id)) {

                hud.setLabel(this.getResources().getString(R.string.hud_updating_card));
                hud.show();
                this.subscription = VelrivelService.service(VelrivelServiceUsers.updateUserStoreCards(this.mContext.get(), id, cardnumber, pin),
                        new Action1<UserStoreCards>() {
                            @Override
                            public void call(UserStoreCards savedCards) {
                                Theme.hudDismiss(hud);
                                // The session is saved again with its store card number cleared
                                // before the activity finishes.
                                me.setStoreCardNumber(null);
                                Preferences.setUserMeSessions(mContext.get(), me);
                                getActivity().finish();
                            }
                        }, new Action1<ResponseError>() {
                            @Override
                            public void call(ResponseError error) {
                                Theme.hudDismiss(hud);
                                if (error != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                                    builder.setMessage(error.getErrorMessage())
                                            .setPositiveButton(getResources().getString(R.string.ok), null);
                                    builder.create();
                                    builder.show();
                                }
                            }
                        });

            } else {

                hud.setLabel(this.getResources().getString(R.string.hud_adding_card));
                hud.show();
                this.subscription = VelrivelService.service(VelrivelServiceUsers.createUserStoreCards(mContext.get(), cardnumber, pin),
                        new Action1<UserStoreCards>() {
                            @Override
                            public void call(UserStoreCards s) {
                                Theme.hudDismiss(hud);
                                me.setStoreCardNumber(null);
                                Preferences.setUserMeSessions(mContext.get(), me);
                                getActivity().finish();
                            }
                        }, new Action1<ResponseError>() {
                            @Override
                            public void call(ResponseError error) {
                                Theme.hudDismiss(hud);
                                if (error != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                                    builder.setMessage(error.getErrorMessage())
                                            .setPositiveButton(getResources().getString(R.string.ok), null);
                                    builder.create();
                                    builder.show();
                                }
                            }
                        });

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onDestroyView has already unsubscribed, isUnsubscribed is true, so this guard
        // skips a second unsubscribe.
        if (this.subscription != null && !subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.subscription != null && !subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        // Closes the spinner so it does not stay on screen without the view, then unbinds to null
        // the view fields.
        Theme.hudDismiss(hud);
        ButterKnife.unbind(this);
    }
}
