/*
 * Stand-in for TalkingData's missions: each call is recorded in TalkingDataGA.calls.
 */
package com.tendcloud.tenddata;

/**
 * Reports nothing to TalkingData's servers, unlike the real SDK.
 */
public class TDGAMission {
    public static void onBegin(String missionId) {
        TalkingDataGA.record("TDGAMission.onBegin " + missionId);
    }

    public static void onCompleted(String missionId) {
        TalkingDataGA.record("TDGAMission.onCompleted " + missionId);
    }

    public static void onFailed(String missionId, String cause) {
        TalkingDataGA.record("TDGAMission.onFailed " + missionId + " " + cause);
    }
}
