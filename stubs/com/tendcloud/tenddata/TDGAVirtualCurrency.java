/*
 * Stand-in for TalkingData's virtual currency: each call is recorded in TalkingDataGA.calls.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
    public static void onReward(double virtualCurrencyAmount, String reason) {
        TalkingDataGA.record("TDGAVirtualCurrency.onReward " + virtualCurrencyAmount + " " + reason);
    }
}
