package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which can't be had here. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
