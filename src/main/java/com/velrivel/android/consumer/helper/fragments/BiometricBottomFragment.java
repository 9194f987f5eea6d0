/*
 * Runs a fingerprint prompt in a bottom sheet that either encrypts or decrypts one string under a
 * fixed key name and reports the outcome to an optional listener. newInstance stores the mode and
 * the string in the arguments, and onCreate reads them back. setupDialog then sets the texts for
 * that mode, builds the Goldfinger instance and starts the prompt straight away. A success, a
 * critical error or a cancel tap each report to the listener and dismiss, and onDismiss cancels
 * whatever prompt is still running.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.infinum.goldfinger.Error;
import co.infinum.goldfinger.Goldfinger;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.VelrivelCrypto;
import com.velrivel.android.consumer.utils.VelrivelCryptoFactory;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

public class BiometricBottomFragment extends BottomSheetDialogFragment {

    private static WeakReference<Context> context;
    /**
     * Optional; every callback checks it for null, so outcomes that arrive while it is unset reach
     * no one.
     */
    private BiometricFragmentListener listener;

    /**
     * The string to encrypt or decrypt; it stays null when no arguments are set.
     */
    private String password;
    /**
     * Defaults to true. onCreate overwrites it only when arguments exist: a Bundle without
     * "ENCRYPT" gives false, while no Bundle at all keeps true.
     */
    private boolean encrypt = true;
    /**
     * Built in setupDialog, then used by fingerprintPrompt and by onDismiss.
     */
    private Goldfinger goldfinger;
    /**
     * Kept in a field so that later non-critical error callbacks can find the error text view.
     */
    private View contentView;
    /**
     * Set by getCancellationSignal.
     */
    private CancellationSignal cancellationSignal;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before setupDialog, so the mode read here decides both the texts and which
        // prompt starts.
        Bundle bundle = getArguments();
        if (bundle != null) {
            encrypt = bundle.getBoolean("ENCRYPT", false);
            password = bundle.getString("PASSWORD");
        }
    }

    @Override
    public void setupDialog(@NonNull final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.fragment_modal_biometric, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        TextView title = contentView.findViewById(R.id.title);
        TextView message = contentView.findViewById(R.id.message);
        TextView cancel = contentView.findViewById(R.id.cancel);

        // Encrypt mode uses fixed English texts; decrypt mode takes its texts from string
        // resources.
        if (encrypt) {
            title.setText("Touch ID");
            message.setText("Scan your fingerprint to enable Touch ID");
            cancel.setText("Cancel");
        } else {
            title.setText(getString(R.string.txt_touch_id_sign_in));
            message.setText(getString(R.string.txt_touch_id_faster));
            cancel.setText(getString(R.string.txt_touch_id_email));
        }

        // The crypto factory and the crypto object are handed to the builder below, which uses
        // them for every encrypt and decrypt call.
        VelrivelCryptoFactory factory = new VelrivelCryptoFactory(getContext());
        VelrivelCrypto crypto = new VelrivelCrypto();

        // Built from the fragment's own context, with logging turned on.
        goldfinger = new Goldfinger.Builder(getContext())
                .setLogEnabled(true)
                .setCryptoFactory(factory)
                .setCrypto(crypto)
                .build();

        // The prompt starts as soon as the dialog is set up, without waiting for a tap.
        fingerprintPrompt();
    }

    /**
     * Turns the recoverable read errors into text shown under the prompt; every other error gets
     * the generic message.
     */
    private String errorToMessage (Error e) {
        switch (e) {
            case PARTIAL:
                return "Partial fingerprint";
            case INSUFFICIENT:
                return "Insufficient fingerprint";
            case DIRTY:
                return "Dirty fingerprint imager";
            case TOO_SLOW:
                return "Fingerprint too slow";
            case TOO_FAST:
                return "Fingerprint too fast";
            default:
                return "Failed reading fingerprint";
        }
    }

    private void fingerprintPrompt() {

        if (encrypt) {
            // Both branches use the key name "password_key", so decrypting reads under the same
            // name that encrypting wrote.
            goldfinger.encrypt("password_key", password, new Goldfinger.Callback() {
                @Override
                public void onSuccess(String value) {
                    if (listener != null) listener.onBiometricEncryptSuccess(value);
                    BiometricBottomFragment.this.dismiss();
                }

                @Override
                public void onError(Error error) {
                    // A critical error ends the attempt: it is reported and the sheet closes. Any
                    // other error only updates the error text and leaves the sheet open for
                    // another try.
                    if (error.isCritical()) {
                        if (listener != null) listener.onBiometricEncryptFailure(error);
                        BiometricBottomFragment.this.dismiss();
                    } else {
                        TextView textView = contentView.findViewById(R.id.error);
                        textView.setText(errorToMessage(error));
                    }
                }
            });
        } else {
            goldfinger.decrypt("password_key", password, new Goldfinger.Callback() {
                @Override
                public void onSuccess(String value) {
                    if (listener != null) listener.onBiometricDecryptSuccess(value);
                    BiometricBottomFragment.this.dismiss();
                }

                @Override
                public void onError(co.infinum.goldfinger.Error error) {
                    // Same split as the encrypt branch, reporting through the decrypt callbacks
                    // instead.
                    if (error.isCritical()) {
                        if (listener != null) listener.onBiometricDecryptFailure(error);
                        BiometricBottomFragment.this.dismiss();
                    } else {
                        TextView textView = contentView.findViewById(R.id.error);
                        textView.setText(errorToMessage(error));
                    }
                }
            });
        }
    }

    /**
     * Each call makes a fresh signal, replaces the stored one and returns it; its cancel listener
     * only writes a debug log.
     */
    private CancellationSignal getCancellationSignal() {
        // logs when the user cancels the authentication
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("LoginActivity", "Biometric authentication cancelled");
            }
        });
        return cancellationSignal;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancelling here stops the reader whichever way the sheet closes: a drag, a cancel tap or
        // a finished result.
        goldfinger.cancel();
        super.onDismiss(dialog);
    }

    /**
     * data is the value to encrypt or decrypt, depending on encrypt. The context is also kept
     * statically.
     */
    public static BiometricBottomFragment newInstance(Context context, boolean encrypt, String data) {
        BiometricBottomFragment.context = new WeakReference<Context>(context);
        BiometricBottomFragment fragment = new BiometricBottomFragment();
        Bundle args = new Bundle();
        // These keys are exactly the ones onCreate reads back.
        args.putBoolean("ENCRYPT", encrypt);
        args.putString("PASSWORD", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set this before showing the sheet, because the prompt starts during dialog setup.
     */
    public void setListener(BiometricFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the cancel that matches the current mode, then dismisses; onDismiss then cancels the
     * running prompt.
     */
    public void onCancelClick() {
        if (this.listener != null) {
            if (encrypt) this.listener.onBiometricEncryptCancel();
            else this.listener.onBiometricDecryptCancel();
        }
        this.dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each mode has three outcomes: success with the resulting string, failure with the critical
     * error, and a cancel from the cancel view.
     */
    public interface BiometricFragmentListener {
        void onBiometricEncryptSuccess(String value);
        void onBiometricEncryptFailure(Error error);
        void onBiometricEncryptCancel();
        void onBiometricDecryptSuccess(String value);
        void onBiometricDecryptFailure(Error error);
        void onBiometricDecryptCancel();
    }
}
