package co.infinum.goldfinger;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Stand-in for Goldfinger 1.x's Crypto (co.infinum.goldfinger; only 2.x, with another API, is
 * served). Turns a value into its encrypted form and back with the cipher of an authenticated
 * CryptoObject; null means the step failed.
 */
public interface Crypto {

    String decrypt(FingerprintManagerCompat.CryptoObject crypto, String encrypted);

    String encrypt(FingerprintManagerCompat.CryptoObject crypto, String decrypted);
}
