// Stand-in for Stetho, a debugging bridge to desktop developer tools: nothing connects to it here, so it does nothing.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
