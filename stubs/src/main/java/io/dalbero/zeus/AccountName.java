// Stand-in for the maker's io.dalbero.zeus library, which no registry serves: only the members this
// project calls.
package io.dalbero.zeus;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class AccountName {

  private final String name;

  private AccountName(String name) {
    this.name = name;
  }

  public static AccountName of(String name) {
    return new AccountName(name);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    return other instanceof AccountName && ((AccountName) other).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
