package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/** Stand-in for the StartApp ad SDK, which can't be had here: no ad ever loads. */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void showAd() {
        Log.i("StartAppAd", "showAd: no ad is loaded");
    }

    public void onBackPressed() {
        Log.i("StartAppAd", "onBackPressed: no ad is loaded");
    }
}
