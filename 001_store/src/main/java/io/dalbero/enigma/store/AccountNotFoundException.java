/*
 * Signals that no account exists under a given name, keeping that name for callers and putting it
 * in the message.
 */
package io.dalbero.enigma.store;

import io.dalbero.zeus.AccountName;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class AccountNotFoundException extends IllegalStateException {

  private final AccountName accountName;

  public AccountNotFoundException(AccountName accountName) {
    super(String.format("Could not find account %s", accountName));
    this.accountName = accountName;
  }

  public AccountName getAccountName() {
    return accountName;
  }
}
