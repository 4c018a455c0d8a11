// Stand-in for the maker's io.dalbero.zeus library, which no registry serves: only the members this
// project calls.
package io.dalbero.zeus.server.account;

import com.google.common.collect.ImmutableSet;

import io.dalbero.invoker.security.ApiKey;
import io.dalbero.zeus.AccountName;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Account {

  private final AccountName name;
  private final ApiKey apiKey;
  private final ImmutableSet<AccountTag> tags;

  public Account(AccountName name, ApiKey apiKey, ImmutableSet<AccountTag> tags) {
    this.name = name;
    this.apiKey = apiKey;
    this.tags = tags;
  }

  public AccountName getName() {
    return name;
  }

  public ApiKey getApiKey() {
    return apiKey;
  }

  public ImmutableSet<AccountTag> getTags() {
    return tags;
  }
}
