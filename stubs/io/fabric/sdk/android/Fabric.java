/*
 * Stand-in for Fabric's Fabric: with() starts no kit and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * The real with() takes Kit objects and returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
