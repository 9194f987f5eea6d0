package co.infinum.goldfinger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Stand-in for Goldfinger 1.x (co.infinum.goldfinger; only 2.x, with another API, is served).
 * There is no fingerprint sensor here: hasFingerprintHardware and hasEnrolledFingerprint answer
 * from the static flags below (false unless a test sets them), and encrypt/decrypt go straight
 * to the CryptoFactory and Crypto as if the finger had been read, answering the callback on the
 * main thread. cancel drops an answer not yet delivered.
 */
public class Goldfinger {

    public static boolean hardwarePresent = false;
    public static boolean fingerprintEnrolled = false;

    private final CryptoFactory cryptoFactory;
    private final Crypto crypto;
    private final boolean logEnabled;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Goldfinger(Builder builder) {
        cryptoFactory = builder.cryptoFactory;
        crypto = builder.crypto;
        logEnabled = builder.logEnabled;
    }

    /**
     * Answers from a static flag alone; the real library asks the device's fingerprint manager
     * whether a sensor is present.
     */
    public boolean hasFingerprintHardware() {
        return hardwarePresent;
    }

    public boolean hasEnrolledFingerprint() {
        return hardwarePresent && fingerprintEnrolled;
    }

    public void encrypt(String keyName, String value, Callback callback) {
        run(keyName, value, true, callback);
    }

    public void decrypt(String keyName, String value, Callback callback) {
        run(keyName, value, false, callback);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike the library, no finger is read: the cipher is used at once, and only the answer is
     * delayed to the main thread.
     */
    private void run(String keyName, String value, boolean encrypt, final Callback callback) {
        final Error error;
        String result = null;
        if (!hasEnrolledFingerprint()) {
            error = Error.HARDWARE_UNAVAILABLE;
        } else {
            FingerprintManagerCompat.CryptoObject cryptoObject = encrypt
                    ? cryptoFactory.createEncryptionCryptoObject(keyName)
                    : cryptoFactory.createDecryptionCryptoObject(keyName);
            if (cryptoObject == null) {
                error = Error.CRYPTO_OBJECT_INIT;
            } else {
                result = encrypt ? crypto.encrypt(cryptoObject, value) : crypto.decrypt(cryptoObject, value);
                error = result == null ? (encrypt ? Error.ENCRYPTION_FAILED : Error.DECRYPTION_FAILED) : null;
            }
        }
        if (logEnabled) {
            Log.d("Goldfinger", (encrypt ? "encrypt " : "decrypt ") + keyName + ": " + (error == null ? "success" : error));
        }
        final String answer = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(answer);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public interface Callback {

        void onSuccess(String value);

        void onError(Error error);
    }

    public static class Builder {
        private CryptoFactory cryptoFactory;
        private Crypto crypto;
        private boolean logEnabled;

        /** The context is not needed without a sensor. */
        public Builder(Context context) {
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setCryptoFactory(CryptoFactory cryptoFactory) {
            this.cryptoFactory = cryptoFactory;
            return this;
        }

        public Builder setCrypto(Crypto crypto) {
            this.crypto = crypto;
            return this;
        }

        public Goldfinger build() {
            return new Goldfinger(this);
        }
    }
}
