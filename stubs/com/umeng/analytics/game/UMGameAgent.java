/*
 * Stand-in for Umeng's game analytics agent, which the served Umeng jar lacks: each call is
 * logged and recorded in calls.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends nothing to Umeng, unlike the real agent, which reports each event to Umeng's servers.
 * Every method only logs and appends one space-separated line to calls, so overloads share a
 * prefix: pay(1.0, 2.0, 3) records "pay 1.0 2.0 3", and a bonus line is told apart only by its
 * field count.
 */
public class UMGameAgent {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.i("UMGameAgent", call);
        calls.add(call);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void startLevel(String level) {
        record("startLevel " + level);
    }

    public static void finishLevel(String level) {
        record("finishLevel " + level);
    }

    public static void failLevel(String level) {
        record("failLevel " + level);
    }

    public static void buy(String item, int amount, double price) {
        record("buy " + item + " " + amount + " " + price);
    }

    public static void pay(double money, String item, int amount, double price, int source) {
        record("pay " + money + " " + item + " " + amount + " " + price + " " + source);
    }

    public static void pay(double money, double coin, int source) {
        record("pay " + money + " " + coin + " " + source);
    }

    public static void exchange(double currencyAmount, String currencyType, double virtualAmount, int channel, String orderId) {
        record("exchange " + currencyAmount + " " + currencyType + " " + virtualAmount + " " + channel + " " + orderId);
    }

    public static void use(String item, int amount, double price) {
        record("use " + item + " " + amount + " " + price);
    }

    public static void bonus(String item, int amount, double price, int trigger) {
        record("bonus " + item + " " + amount + " " + price + " " + trigger);
    }

    public static void bonus(double coin, int trigger) {
        record("bonus " + coin + " " + trigger);
    }

    public static void setPlayerLevel(int level) {
        record("setPlayerLevel " + level);
    }
}
