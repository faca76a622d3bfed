/*
 * An immutable pair: doBilling sends the ppid with each order, while sign-out and server-code
 * binding send the token.
 */
package com.meldenia.android.sdk.model;

/** A signed-in account: its uid (ppid) and the token of this sign-in. */
public class User {
    private final String ppid;
    private final String token;

    public User(String ppid, String token) {
        this.ppid = ppid;
        this.token = token;
    }

    public String getPpid() {
        return ppid;
    }

    public String getToken() {
        return token;
    }
}
