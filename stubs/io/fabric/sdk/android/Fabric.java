/*
 * Stand-in for Fabric (not served): starts the kits it is given, which report nothing here.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
