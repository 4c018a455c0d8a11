/*
 * Loads named accounts from a YAML file into an immutable map that the inherited reloading store
 * holds, and logs the outcome of each load. The constructor passes the path and a private parser
 * to the base store, registers itself as listener, then calls start. The parser turns each YAML
 * entry into an Account. It takes the API key either from a plain id and secret or by decrypting
 * an encrypted key, and uses the plaintext cryptor when no passphrase is given. Lookups read the
 * current map and turn an unknown name into AccountNotFoundException.
 */
package io.dalbero.enigma.store;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.dalbero.enigma.EncryptedApiKey;
import io.dalbero.enigma.IApiKeyCryptor;
import io.dalbero.enigma.Passphrase;
import io.dalbero.enigma.PassphraseApiKeyCryptor;
import io.dalbero.invoker.security.ApiKey;
import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.zeus.AccountName;
import io.dalbero.zeus.server.account.Account;
import io.dalbero.zeus.server.account.AccountTag;
import io.dalbero.zeus.server.account.IAccountStore;

import java.nio.file.Path;
import java.time.Instant;
import java.util.NoSuchElementException;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public final class EncryptedAccountStore extends ReloadingMapStore<AccountName, Account>
    implements IAccountStore, ReloadingMapStore.IListener<AccountName, Account> {

  private static final Logger log = LoggerFactory.getLogger(EncryptedAccountStore.class);

  public EncryptedAccountStore(
      Path ymlPath,
      @Nullable Passphrase passphrase) {
    super(ymlPath, new Parser(passphrase));
    // The listener is added before start is called, so this store is registered before loading
    // begins.
    addListener(this).start();
  }

  @Override
  public void onError(Throwable t) {
    log.error("Failed to load accounts.", t);
  }

  @Override
  public void onReload(Path path, ImmutableMap<AccountName, Account> newValue, @Nullable ImmutableMap<AccountName, Account> oldValue, Instant modifiedTime) {
    log.info("Successfully loaded {} accounts: {}.", newValue.size(), newValue.keySet());
  }


  public ImmutableSet<AccountName> getAllAccountNames() {
    return getMap().keySet();
  }

  public ImmutableMap<AccountName, Account> getAllAccounts() {
    return getMap();
  }

  public Account getAccount(AccountName accountName) throws AccountNotFoundException {
    try {
      // A NoSuchElementException from get is rethrown as AccountNotFoundException, which carries
      // the requested name.
      return get(accountName);
    } catch (NoSuchElementException e) {
      throw new AccountNotFoundException(accountName);
    }
  }

  @Immutable
  private static final class Parser extends YamlMapParser<EncryptedAccountsYml, AccountName, Account> {

    private final IApiKeyCryptor cryptor;

    private Parser(@Nullable Passphrase passphrase) {
      // A null passphrase selects the plaintext cryptor; otherwise encrypted keys are decrypted
      // with the passphrase.
      this.cryptor = passphrase == null
          ? IApiKeyCryptor.plaintext()
          : new PassphraseApiKeyCryptor(passphrase);
    }

    @Override
    protected Class<EncryptedAccountsYml> getYamlType() {
      return EncryptedAccountsYml.class;
    }

    @Override
    protected ImmutableMap<AccountName, Account> parse(Path path, @Nullable EncryptedAccountsYml yml) {
      // A null parsed document yields an empty map instead of an error.
      if (yml == null) {
        return ImmutableMap.of();
      }
      // Results are keyed by each built Account's name; toImmutableMap throws if two accounts end
      // up with equal names, failing the whole parse.
      return yml.accounts.entrySet().stream()
          .map(entry -> readAccount(AccountName.of(entry.getKey()), entry.getValue()))
          .collect(ImmutableMap.toImmutableMap(Account::getName, Function.identity()));
    }

    private Account readAccount(AccountName name, EncryptedAccountsYml.Account account) {
      ApiKey apiKey;
      // A complete plain id and secret pair wins over an encrypted key, and the properties map is
      // applied only in this branch.
      if (account.api_key_id != null && account.api_key_secret != null) {
        apiKey = ApiKey.newBuilder()
            .setId(account.api_key_id)
            .setSecret(account.api_key_secret)
            .setProperties(account.properties)
            .build();
      } else if (account.encrypted_api_key != null) {
        apiKey = cryptor.decrypt(EncryptedApiKey.of(account.encrypted_api_key));
      } else {
        // An entry with neither a full id and secret pair nor an encrypted key fails the parse.
        throw new IllegalStateException();
      }
      // Each tag string becomes an AccountTag, and repeated tags collapse into one in the set.
      ImmutableSet<AccountTag> tags = account.tags.stream()
          .map(AccountTag::of)
          .collect(ImmutableSet.toImmutableSet());
      return new Account(name, apiKey, tags);
    }
  }
}
