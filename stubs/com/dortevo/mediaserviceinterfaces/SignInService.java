/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.oauth.Account;
import io.reactivex.Observable;
import java.util.List;

/** Accounts: device sign-in, listing, selecting and removing. */
public interface SignInService {
    interface OnAccountChange {
        void onAccountChanged(Account account);
    }

    /** Emits the user code to show, and completes once the code was activated and the account stored. */
    Observable<String> signInObserve();

    Account getSelectedAccount();

    List<Account> getAccounts();

    /** Refreshes the selected account's access token when it ran out. */
    void checkAuth();

    void selectAccount(Account account);

    void removeAccount(Account account);

    void addOnAccountChange(OnAccountChange listener);
}
