/*
 * Encrypts an API key in two steps: PlaintextApiKeyCryptor.toBytes serialises it, then AES-GCM
 * seals those bytes under a key derived from the passphrase and a fresh random salt. Decrypt
 * splits the Base64 back into salt, IV and ciphertext, derives the same key from the stored salt,
 * and reverses both steps. The only instance state is the passphrase, and the shared SecureRandom
 * supplies each salt and IV. A wrong passphrase surfaces as IncorrectPassphraseException; any
 * other crypto failure surfaces as IllegalStateException.
 */
package io.dalbero.enigma;

import com.google.common.primitives.Bytes;

import io.dalbero.invoker.security.ApiKey;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.concurrent.Immutable;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM under a key derived from the passphrase by PBKDF2WithHmacSHA256 with a random salt;
 * the text form is Base64 of salt, IV and ciphertext.
 */
@Immutable
public final class PassphraseApiKeyCryptor implements IApiKeyCryptor {

  private static final int SALT_BYTES = 16;
  private static final int IV_BYTES = 12;
  private static final int ITERATIONS = 65_536;
  private static final int KEY_BITS = 256;
  private static final int TAG_BITS = 128;
  private static final SecureRandom random = new SecureRandom();

  private final Passphrase passphrase;

  public PassphraseApiKeyCryptor(Passphrase passphrase) {
    this.passphrase = passphrase;
  }

  @Override
  public EncryptedApiKey encrypt(ApiKey apiKey) {
    // A new salt and IV on every call make encrypting the same key twice give different text.
    byte[] salt = new byte[SALT_BYTES];
    byte[] iv = new byte[IV_BYTES];
    random.nextBytes(salt);
    random.nextBytes(iv);
    try {
      byte[] cipherText =
          cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(PlaintextApiKeyCryptor.toBytes(apiKey));
      // Decoded, the value is bytes 0-15 salt, 16-27 IV, then the ciphertext with GCM's 16-byte
      // tag appended; a 20-byte serialised key gives 28 + 36 = 64 bytes before Base64.
      return EncryptedApiKey.of(Base64.getEncoder().encodeToString(Bytes.concat(salt, iv, cipherText)));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public ApiKey decrypt(EncryptedApiKey encryptedApiKey) {
    // These offsets must mirror encrypt's layout, because the key cannot be derived without the
    // salt stored in front.
    byte[] bytes = Base64.getDecoder().decode(encryptedApiKey.toString());
    byte[] salt = Arrays.copyOfRange(bytes, 0, SALT_BYTES);
    byte[] iv = Arrays.copyOfRange(bytes, SALT_BYTES, SALT_BYTES + IV_BYTES);
    try {
      return PlaintextApiKeyCryptor.fromBytes(cipher(Cipher.DECRYPT_MODE, salt, iv)
          .doFinal(bytes, SALT_BYTES + IV_BYTES, bytes.length - SALT_BYTES - IV_BYTES));
    } catch (AEADBadTagException e) {
      // GCM's tag does not match: another passphrase (or an altered value).
      throw new IncorrectPassphraseException(e);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private Cipher cipher(int mode, byte[] salt, byte[] iv) throws GeneralSecurityException {
    // Key derivation runs again on each call, so every encrypt or decrypt costs 65,536 PBKDF2
    // iterations.
    var spec = new PBEKeySpec(passphrase.getStringValue().toCharArray(), salt, ITERATIONS, KEY_BITS);
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    var cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
    return cipher;
  }
}
