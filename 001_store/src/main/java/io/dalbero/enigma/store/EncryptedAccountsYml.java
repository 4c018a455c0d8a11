/*
 * Mutable shape that the YAML parser fills, mapping account names to entries with key fields,
 * properties and tags.
 */
package io.dalbero.enigma.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class EncryptedAccountsYml {

  @NotThreadSafe
  public static final class Account {
    public String api_key_id;
    public String api_key_secret;
    public String encrypted_api_key;
    public Map<String, String> properties = new LinkedHashMap<>();
    public List<String> tags = new ArrayList<>();
  }

  /**
   * Insertion order is kept, so parsed accounts keep file order.
   */
  public LinkedHashMap<String, Account> accounts = new LinkedHashMap<>();
}
