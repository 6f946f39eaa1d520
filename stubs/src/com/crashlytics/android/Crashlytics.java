// Stand-in for the Crashlytics kit of Fabric, which no registry here serves:
// it reports no crash anywhere; Fabric.with only logs that it was given.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
