import io.dalbero.enigma.Passphrase;
import io.dalbero.enigma.store.AccountNotFoundException;
import io.dalbero.enigma.store.EncryptedAccountStore;
import io.dalbero.zeus.AccountName;
import io.dalbero.zeus.server.account.Account;
import io.dalbero.zeus.server.account.IAccountStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

/**
 * The account server's part: hosts EncryptedAccountStore through IAccountStore. Run as
 * java -cp 002_tools/target/enigma-tools.jar examples/AccountStoreExample.java accounts.yml
 * with PASSPHRASE optional, then type account names; the store reloads the file when it changes.
 */
public final class AccountStoreExample {

  public static void main(String[] args) throws IOException {
    String passphrase = System.getenv("PASSPHRASE");
    IAccountStore store = new EncryptedAccountStore(
        Path.of(args[0]), passphrase == null ? null : Passphrase.of(passphrase));
    for (Account account : store.getAllAccounts().values()) {
      System.out.println(account.getName() + ": key " + account.getApiKey().getId()
          + ", tags " + account.getTags());
    }
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String name = input.readLine(); name != null; name = input.readLine()) {
      try {
        System.out.println(name + ": key " + store.getAccount(AccountName.of(name)).getApiKey().getId());
      } catch (AccountNotFoundException e) {
        System.out.println(e.getMessage());
      }
    }
  }
}
