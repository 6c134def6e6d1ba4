// Stand-in for Fabric's kit loader (crash-reporting service, not served by any registry):
// only the call that ProgramActivity makes. It starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
