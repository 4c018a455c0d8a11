/*
 * Serialises a key with DataOutputStream as id, secret, property count, then each property name
 * and value, and reads them back in that order; encrypt and decrypt only wrap this in Base64.
 * PassphraseApiKeyCryptor encrypts the output of toBytes and decodes with fromBytes, so changing
 * this layout changes both text forms.
 */
package io.dalbero.enigma;

import com.google.common.collect.ImmutableMap;

import io.dalbero.invoker.security.ApiKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

/** Base64 of the key's id, secret and properties, in their order; the encrypted form's plaintext. */
@Immutable
final class PlaintextApiKeyCryptor implements IApiKeyCryptor {

  static final PlaintextApiKeyCryptor INSTANCE = new PlaintextApiKeyCryptor();

  private PlaintextApiKeyCryptor() {}

  @Override
  public EncryptedApiKey encrypt(ApiKey apiKey) {
    return EncryptedApiKey.of(Base64.getEncoder().encodeToString(toBytes(apiKey)));
  }

  @Override
  public ApiKey decrypt(EncryptedApiKey encryptedApiKey) {
    return fromBytes(Base64.getDecoder().decode(encryptedApiKey.toString()));
  }

  static byte[] toBytes(ApiKey apiKey) {
    var bytes = new ByteArrayOutputStream();
    try (var output = new DataOutputStream(bytes)) {
      output.writeUTF(apiKey.getId());
      output.writeUTF(apiKey.getSecret());
      // writeUTF prefixes a two-byte length, so each string is limited to 65,535 encoded bytes; a
      // longer one throws UTFDataFormatException, rethrown here unchecked.
      output.writeInt(apiKey.getProperties().size());
      for (Map.Entry<String, String> property : apiKey.getProperties().entrySet()) {
        output.writeUTF(property.getKey());
        output.writeUTF(property.getValue());
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }

  static ApiKey fromBytes(byte[] bytes) {
    try (var input = new DataInputStream(new ByteArrayInputStream(bytes))) {
      var builder = ApiKey.newBuilder().setId(input.readUTF()).setSecret(input.readUTF());
      var properties = ImmutableMap.<String, String>builder();
      // A zero or negative count reads no properties, and truncated input ends in EOFException,
      // reported as not an encoded key.
      for (int i = input.readInt(); i > 0; i--) {
        properties.put(input.readUTF(), input.readUTF());
      }
      // buildOrThrow rejects a repeated property name with IllegalArgumentException.
      return builder.setProperties(properties.buildOrThrow()).build();
    } catch (IOException e) {
      throw new IllegalArgumentException("Not an encoded API key", e);
    }
  }
}
