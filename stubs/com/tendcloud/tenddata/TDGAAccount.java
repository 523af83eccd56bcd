/*
 * Stand-in for TalkingData's player account: each call is recorded in TalkingDataGA.calls.
 */
package com.tendcloud.tenddata;

/**
 * Reports nothing to TalkingData's servers, unlike the real SDK; each setter only records a line.
 */
public class TDGAAccount {
    public enum AccountType {
        TYPE1, TYPE2, TYPE3, TYPE4
    }

    private final String mAccountId;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setGameServer(String gameServer) {
        TalkingDataGA.record("setGameServer " + mAccountId + " " + gameServer);
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.record("setAccountType " + mAccountId + " " + type);
    }

    public void setLevel(int level) {
        TalkingDataGA.record("setLevel " + mAccountId + " " + level);
    }
}
