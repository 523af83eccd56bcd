/*
 * Stand-in for a Google+ person (sign-in is not rebuilt here): its id is computed from the
 * account name, so the same account always has the same id.
 */
package com.google.android.gms.plus.model.people;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Person {
    private final String mAccountName;

    public Person(String accountName) {
        mAccountName = accountName;
    }

    public String getName() {
        return mAccountName;
    }

    public String getAboutMe() {
        return "";
    }

    public String getId() {
        long bits = UUID.nameUUIDFromBytes(mAccountName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        return Long.toString(bits & Long.MAX_VALUE);
    }

    public String getUrl() {
        return "https://plus.google.com/" + getId();
    }
}
