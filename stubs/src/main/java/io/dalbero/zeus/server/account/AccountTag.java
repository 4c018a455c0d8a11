// Stand-in for the maker's io.dalbero.zeus library, which no registry serves: only the members this
// project calls.
package io.dalbero.zeus.server.account;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class AccountTag {

  private final String value;

  private AccountTag(String value) {
    this.value = value;
  }

  public static AccountTag of(String value) {
    return new AccountTag(value);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    return other instanceof AccountTag && ((AccountTag) other).value.equals(value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
