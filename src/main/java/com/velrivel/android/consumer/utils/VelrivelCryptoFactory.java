/*
 * Builds CryptoObjects for the Goldfinger fingerprint flow from AES/CBC/PKCS7 keys kept in the
 * Android Keystore. Authentication and encryption generate a new key under the given alias and
 * save the cipher's new IV, Base64-encoded, in private SharedPreferences under the same alias.
 * Decryption loads that key and that stored IV. Decrypting an alias therefore needs an earlier
 * encryption or authentication call for it, and a later one replaces both the key and the IV. Any
 * failure along the way yields a null CryptoObject.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import co.infinum.goldfinger.CryptoFactory;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class VelrivelCryptoFactory implements CryptoFactory {

  private static final String KEY_KEYSTORE = "AndroidKeyStore";
  /**
   * This is the SharedPreferences file name, not a key; the IVs inside it are keyed by alias.
   */
  private static final String KEY_SHARED_PREFS = "<Goldfinger IV>";
  private static final String KEY_ALGORITHM_AES = "AES";
  private static final String KEY_BLOCK_MODE_CBC = "CBC";
  private static final String KEY_PADDING_PKCS7 = "PKCS7Padding";

  private final SharedPreferences sharedPrefs;

  /**
   * Both fields stay null if the constructor's lookup fails, and createCryptoObject then returns
   * null at once.
   */
  private KeyGenerator keyGenerator;
  private KeyStore keyStore;

  public VelrivelCryptoFactory(@NonNull final Context context) {
    sharedPrefs = context.getSharedPreferences(KEY_SHARED_PREFS, Context.MODE_PRIVATE);

    try {
      keyStore = KeyStore.getInstance(KEY_KEYSTORE);
      keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM_AES, KEY_KEYSTORE);
    } catch (Exception e) {
      Log.e("VelrivelCryptoFactory", e.getMessage());
    }
  }

  @Override
  public FingerprintManagerCompat.CryptoObject createAuthenticationCryptoObject(@NonNull final String key) {
    return createCryptoObject(key, Mode.AUTHENTICATION);
  }

  @Override
  public FingerprintManagerCompat.CryptoObject createDecryptionCryptoObject(@NonNull final String key) {
    return createCryptoObject(key, Mode.DECRYPTION);
  }

  @Override
  public FingerprintManagerCompat.CryptoObject createEncryptionCryptoObject(@NonNull final String key) {
    return createCryptoObject(key, Mode.ENCRYPTION);
  }

  private Cipher createCipher(final String key, final Mode mode, final Key secretKey) throws Exception {
    final String transformation = String.format("%s/%s/%s", KEY_ALGORITHM_AES, KEY_BLOCK_MODE_CBC, KEY_PADDING_PKCS7);

    final Cipher cipher = Cipher.getInstance(transformation);

    // CBC decryption needs the exact IV used at encryption time. Encryption initialises without an
    // IV, so the cipher picks one, which is then saved.
    if (mode == Mode.DECRYPTION) {
      final byte[] iv = loadIv(key);
      cipher.init(mode.cipherMode(), secretKey, new IvParameterSpec(iv));

    } else {
      cipher.init(mode.cipherMode(), secretKey);
      saveIv(key, cipher.getIV());
    }

    return cipher;
  }

  private FingerprintManagerCompat.CryptoObject createCryptoObject(final String key, final Mode mode) {
    if (keyStore == null || keyGenerator == null) {
      return null;
    }
    try {
      final Key secretKey =  mode == Mode.DECRYPTION ? loadKey(key) : createKey(key);
      final Cipher cipher = createCipher(key, mode, secretKey);

      return new FingerprintManagerCompat.CryptoObject(cipher);
    }
    catch (Exception e) {
      Log.e("VelrivelCryptoFactory", e.getMessage());
      return null;
    }
  }

  private Key createKey(final String key) throws Exception {
    // The key needs user authentication for each use, so its cipher works only through the
    // fingerprint flow. On API 24 and above, enrolling a new biometric invalidates the key.
    final KeyGenParameterSpec.Builder specBuilder = new KeyGenParameterSpec.Builder(key, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes(KEY_BLOCK_MODE_CBC)
        .setUserAuthenticationRequired(true)
        .setEncryptionPaddings(KEY_PADDING_PKCS7);
    if (Build.VERSION.SDK_INT >= 24) {
      specBuilder.setInvalidatedByBiometricEnrollment(true);
    }
    keyGenerator.init(specBuilder.build());
    keyGenerator.generateKey();

    return loadKey(key);
  }

  private byte[] loadIv(final String key) {
    // An alias with no saved IV falls back to an empty string before it is decoded.
    final String base64Iv = sharedPrefs.getString(key, "");
    return Base64.decode(base64Iv, Base64.DEFAULT);
  }

  private Key loadKey(final String key) throws Exception {
    // load(null) initialises the Android Keystore, which has to happen before getKey. These keys
    // have no password, so getKey gets null.
    keyStore.load(null);
    return keyStore.getKey(key, null);
  }

  /**
   * apply writes to disk in the background, but the in-memory preferences already hold the IV for
   * a following loadIv.
   */
  private void saveIv(final String key, final byte[] iv) {
    sharedPrefs.edit()
        .putString(key, Base64.encodeToString(iv, Base64.DEFAULT))
        .apply();
  }
}
