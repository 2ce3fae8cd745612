// Plain stand-in for Fabric (crash reporting SDK, not served): remembers the kits it was started with; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
