/*
 * Shows the signed-in user's referral code and counts, and lets the user copy the code, copy a
 * sign-up link or email the code. onCreateView binds the views and reads the cached store
 * configuration and user. It then calls prepareViewTheme, which applies the theme and optional
 * labels and then calls setUp to load the code and counts from two combined requests. The button
 * handlers read what setUp put on screen, or the cached user, and subscriptionCall tracks the
 * latest request so it can be cancelled when the view or fragment goes away.
 */
package com.velrivel.android.consumer.fragments.referal;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.MobileUrl;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import rx.Subscription;

public class ReferalFragment extends Fragment {

    private static final int REQUEST_CODE = 1;
    /**
     * Holds the host activity from onCreateView onward; every get() can return null once that
     * activity is gone.
     */
    private WeakReference<Context> mContext;
    /**
     * Both setUp and the email send assign this field, so a send replaces the reference to the
     * loading request, and only the latest request is cancelled on teardown.
     */
    private Subscription subscriptionCall;
    /**
     * Created once per view in prepareViewTheme and reused by setUp and the email send, each
     * setting its own label before show.
     */
    private KProgressHUD hud;
    private Referral referral;
    private Configuration storeConfiguration;
    /**
     * Starts as the cached session user and is replaced by the user returned from setUp's first
     * request.
     */
    private Me user;
    private View rootView;
    /**
     * Set only through newInstance as a plain field, not through fragment arguments.
     */
    private ServiceProviderConfigurations spcReferrals;

    // Views are bound by ReferalFragment$$ViewBinder
    LinearLayout l_referral;
    TextView referralLabel;
    TextView referralDescription;
    TextView referralCode;
    TextView usedRewardCount;
    TextView referralCount;
    TextView btnCopyReferralCode;
    TextView btnCopyReferralLink;
    TextView btnEmailCode;

    public static ReferalFragment newInstance(ServiceProviderConfigurations spcReferrals) {
        ReferalFragment instance = new ReferalFragment();
        instance.spcReferrals = spcReferrals;
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The order matters: views must be bound before prepareViewTheme uses them, and
     * storeConfiguration must be loaded before copyReferralLink can read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_referal, container, false);
        ButterKnife.bind(this, rootView);
        storeConfiguration = Preferences.getStoreConfiguration(mContext.get());
        user = Preferences.getUserMeSessions(mContext.get());
        prepareViewTheme();
        return rootView;
    }

    /**
     * Runs on every onCreateView and ends by calling setUp, so each new view starts a fresh
     * network load.
     */
    public void prepareViewTheme() {
        hud = KProgressHUD.create(mContext.get());

        // Add primary color to text
        btnCopyReferralCode.setTextColor(Theme.primaryColor);
        btnCopyReferralLink.setTextColor(Theme.primaryColor);
        btnEmailCode.setTextColor(Theme.primaryColor);

        // The first service provider configuration supplies the optional label and description. If
        // spcReferrals is null (recreated fragment), the "config" object or either key is absent, the
        // layout's own text stays.
        JsonObject json = spcReferrals != null ? spcReferrals.getItems().get(0).getJson() : null;
        if (json != null && json.has("config") && json.get("config") != null) {
            JsonObject config = json.getAsJsonObject("config");
            if (config.has("name") && !DataHelper.isNullOrEmpty(config.get("name").getAsString())) {
                referralLabel.setText(config.get("name").getAsString());
            }
            if (config.has("description") && !DataHelper.isNullOrEmpty(config.get("description").getAsString())) {
                referralDescription.setText(config.get("description").getAsString());
            }
        }

        setUp();

    }

    /**
     * Starts two requests whose results arrive together; the casts rely on argument order, with
     * object1 from postReferralCode as a Me and object2 from getReferral as a Referral. On failure
     * the hud is closed and, when an exception is present, its message is shown in an OK-only
     * dialog; a null error only closes the hud.
     */
    public void setUp() {
        hud.setLabel(getResources().getString(R.string.hud_getting_referral_info));
        hud.show();

        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceUsers.postReferralCode(mContext.get()),
                VelrivelServiceUsers.getReferral(mContext.get()),
                response -> {
                    user = (Me) response.object1;
                    referral = (Referral) response.object2;

                    // The displayed code comes from the fresh user returned here, not from the
                    // cached session user.
                    referralCode.setText(user.getReferralCode());
                    usedRewardCount.setText(referral.getUsedRewardCount());
                    referralCount.setText(referral.getReferralCount());

                    Theme.hudDismiss(hud);
                },
                e -> {
                    Theme.hudDismiss(hud);
                    if (e != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
                        builder.setMessage(e.getMessage())
                                .setPositiveButton(getResources().getString(R.string.ok), null);
                        builder.create();
                        builder.show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isUnsubscribed check leaves alone a request already cancelled in onDestroyView.
        if (subscriptionCall != null && !subscriptionCall.isUnsubscribed())
            subscriptionCall.unsubscribe();
    }

    /**
     * Unsubscribing before unbinding keeps a late callback from writing to views whose fields are
     * about to be cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptionCall != null && !subscriptionCall.isUnsubscribed())
            subscriptionCall.unsubscribe();
        ButterKnife.unbind(this);
    }

    /**
     * Copies whatever referralCode currently shows, so before setUp succeeds it copies the
     * layout's own text.
     */
    public void copyReferralCode() {
        final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText(getResources().getString(R.string.lbl_referral_code), referralCode.getText());
        clipboard.setPrimaryClip(clip);
        AlertDialogs.showToast(mContext.get(), getResources().getString(R.string.lbl_referral_code_copied));
    }

    public void copyReferralLink() {
        final MobileUrl mobileUrl = storeConfiguration.getMobileUrlByIdentifier("privacyPolicy");
        // With no such URL configured, a snackbar on the activity's root view reports it and
        // nothing is copied.
        if (mobileUrl == null) {
            AlertDialogs.showSnackbar(getActivity().getWindow().getDecorView().getRootView(), getResources().getString(R.string.err_failed_to_get_url));
            return;
        }

        try {
            final URL url = new URL(mobileUrl.getUrl());
            final String referralLink = url.getProtocol() + "://" + url.getHost() + "/my-account/?create=true&referral_code=" + referralCode.getText();

            final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText(getResources().getString(R.string.lbl_referral_code), referralLink);
            clipboard.setPrimaryClip(clip);
            AlertDialogs.showToast(mContext.get(), getResources().getString(R.string.lbl_referral_link_copied));
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialogs.showToast(mContext.get(), getResources().getString(R.string.err_failed_copying_referral));
        }

    }

    /**
     * Asks for a recipient name and email in a non-cancelable dialog and, on Send, posts them with
     * the user's referral code for the user's id. Nothing is sent when user is null. Name and
     * email go as typed, with no check in this method.
     */
    public void emailCode() {
        final View dialogView = LayoutInflater.from(mContext.get()).inflate(R.layout.dialog_email_to, null);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext.get());
        builder.setView(dialogView);
        final TextView title = dialogView.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);
        title.setText(R.string.dialog_email_referral_title);
        final TextInputEditText recipientEmailAddress = dialogView.findViewById(R.id.recipient_email_address);
        final TextInputEditText recipientName = dialogView.findViewById(R.id.recipient_name);
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_btn_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int id) {
                        if (user != null) {
                            // Starts from whatever the Params constructor fills in for this
                            // context and adds the three referral fields on top.
                            final HashMap<String, String> params = new Params<>(mContext.get());
                            params.put("referral_code", user.getReferralCode());
                            params.put("to_name", recipientName.getText().toString());
                            params.put("to_email", recipientEmailAddress.getText().toString());
                            hud.setLabel(getResources().getString(R.string.hud_emailing_referral));
                            // The hud is shown only while the activity is not finishing, so no
                            // dialog window is attached to a closing activity.
                            if (!getActivity().isFinishing())
                                hud.show();
                            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.emailReferralCode(mContext.get(), params, user.getId()), result -> {
                                Theme.hudDismiss(hud);
                                // The success toast is skipped if the activity began finishing
                                // while the request ran.
                                if (!getActivity().isFinishing()) {
                                    di.dismiss();
                                    AlertDialogs.showToast(mContext.get(), getResources().getString(R.string.msg_email_sent));
                                }
                            }, e -> {
                                Theme.hudDismiss(hud);
                                // As in setUp, only a non-null error produces a message dialog;
                                // either way the hud is closed first.
                                if (e != null) {
                                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mContext.get());
                                    errorBuilder.setMessage(e.getMessage())
                                            .setPositiveButton(getResources().getString(R.string.ok), null);
                                    errorBuilder.create();
                                    errorBuilder.show();
                                }
                            });

                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int id) {
                        di.cancel();
                    }
                });
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Button colours are set in the show listener because getButton returns the dialog's
        // buttons only once the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Theme.primaryColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor);
            }
        });
        dialog.show();
    }
}
