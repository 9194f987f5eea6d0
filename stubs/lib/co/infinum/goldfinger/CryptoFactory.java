package co.infinum.goldfinger;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import javax.crypto.Cipher;

/**
 * Stand-in for Goldfinger 1.x's CryptoFactory (co.infinum.goldfinger; only 2.x, with another API,
 * is served). Builds the CryptoObject for each kind of operation under a key name; null means it
 * could not be built. Mode says which Cipher mode each operation initialises its cipher with.
 */
public interface CryptoFactory {

    FingerprintManagerCompat.CryptoObject createAuthenticationCryptoObject(String key);

    FingerprintManagerCompat.CryptoObject createDecryptionCryptoObject(String key);

    FingerprintManagerCompat.CryptoObject createEncryptionCryptoObject(String key);

    enum Mode {
        AUTHENTICATION(Cipher.ENCRYPT_MODE),
        DECRYPTION(Cipher.DECRYPT_MODE),
        ENCRYPTION(Cipher.ENCRYPT_MODE);

        private final int cipherMode;

        Mode(int cipherMode) {
            this.cipherMode = cipherMode;
        }

        public int cipherMode() {
            return cipherMode;
        }
    }
}
