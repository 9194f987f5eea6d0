/*
 * Implements the Goldfinger Crypto interface using the cipher in an already initialised
 * CryptoObject. decrypt Base64-decodes the input and then runs doFinal. encrypt runs doFinal and
 * then Base64-encodes the result. On any exception, either method logs it and returns null.
 */
package com.velrivel.android.consumer.utils;

import android.util.Base64;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import co.infinum.goldfinger.Crypto;

public class VelrivelCrypto implements Crypto {

  @Override
  public String decrypt(FingerprintManagerCompat.CryptoObject crypto, String encrypted) {
    try {
      final byte[] encryptedData = Base64.decode(encrypted, Base64.DEFAULT);
      final byte[] decryptedData = crypto.getCipher().doFinal(encryptedData);
      // Bytes become text in the platform default charset, the same charset that getBytes uses in
      // encrypt.
      return new String(decryptedData);
    } catch (Exception e) {
      Log.e("VelrivelCrypto", String.format("Failed to decrypt: %s %s", e.toString(), e.getMessage()));
    }
    return null;
  }

  @Override
  public String encrypt(FingerprintManagerCompat.CryptoObject crypto, String decrypted) {
    try {
      final byte[] encryptedData = crypto.getCipher().doFinal(decrypted.getBytes());
      return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    } catch (Exception e) {
      Log.e("VelrivelCrypto", String.format("Failed to encrypt: %s %s", e.toString(), e.getMessage()));
    }
    return null;
  }
}
