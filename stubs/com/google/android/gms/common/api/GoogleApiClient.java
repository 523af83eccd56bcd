/*
 * Stand-in for Google Play services' API client (sign-in is not rebuilt here). connect answers
 * on the main thread: connected when the device has a Google account, else sign-in required, with
 * the account-adding screen as its resolution.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        /**
         * The API and the scope passed to addScope are ignored, unlike the real builder, so
         * connect's outcome depends only on whether the device has a Google account.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private Account mAccount;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType(ACCOUNT_TYPE);
                if (accounts.length > 0) {
                    mAccount = accounts[0];
                    mConnected = true;
                    mBuilder.mCallbacks.onConnected(null);
                } else {
                    Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
                    addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {ACCOUNT_TYPE});
                    mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(mBuilder.mContext, 0, addAccount, PendingIntent.FLAG_UPDATE_CURRENT)));
                }
            }
        });
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /** The signed-in account, or null. */
    public Account getAccount() {
        return mConnected ? mAccount : null;
    }

    public void clearAccount() {
        mAccount = null;
    }
}
