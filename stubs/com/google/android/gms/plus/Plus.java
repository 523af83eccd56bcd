/*
 * Stand-in for Google+ sign-in in Google Play services (sign-in is not rebuilt here): the current
 * person is made from the client's signed-in account.
 */
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Object API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : new Person(account.name);
        }
    }

    public static class Accounts {
        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccount();
        }

        /**
         * Always succeeds here with status 0 and only clears local state; the real call also
         * revokes the app's access on Google's servers.
         */
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.clearAccount();
            client.disconnect();
            return new PendingResult<Status>(new Status(0));
        }
    }
}
