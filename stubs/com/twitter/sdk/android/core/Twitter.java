/*
 * Stand-in for Twitter Kit's Twitter, which no registry serves: only the member the app calls.
 * The stand-in composer needs no keys or session, so there is nothing to set up.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}
