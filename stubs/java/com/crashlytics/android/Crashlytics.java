// Plain stand-in for Crashlytics (crash reporter, not served): a kit Fabric can be started with; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
