// Stand-in for the maker's io.dalbero.zeus library, which no registry serves: the look-ups an
// account server makes of its store.
package io.dalbero.zeus.server.account;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.dalbero.zeus.AccountName;

public interface IAccountStore {

  /** Throws an unchecked exception when there is no account of that name. */
  Account getAccount(AccountName accountName);

  ImmutableSet<AccountName> getAllAccountNames();

  ImmutableMap<AccountName, Account> getAllAccounts();
}
