// Stand-in for the crash-report SDK's entry point, which no registry here serves. It starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
