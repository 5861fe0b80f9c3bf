package com.appnext.core.callbacks;

/** Stand-in for the Appnext ad SDK, which can't be had here. */
public interface OnAdError {
    void adError(String error);
}
